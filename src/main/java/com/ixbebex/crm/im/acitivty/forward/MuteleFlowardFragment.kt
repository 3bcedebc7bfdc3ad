/*
 * Shows a multi-select list of conversations to forward to, and keeps it in step with other
 * screens through EventBus. Conversations come from the LiveData of the activity-scoped
 * ImViewModel and go into two lists. allConversationList holds every conversation, while
 * conversationInfos holds the filtered subset that the adapter renders. Both lists hold the same
 * objects, so toggling isSelect through one is visible in the other. Taps, outside selection
 * events and select-all requests all flip isSelect and then redraw the whole list. The fragment
 * registers with EventBus in onCreateView and unregisters in onDestroyView, so its subscribers
 * fire only while its view exists.
 */
package com.ixbebex.crm.im.acitivty.forward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdato.chat.message.ChangePage
import com.valdato.chat.message.ForwardSelectGroupEvent
import com.valdato.chat.message.ForwardSelectUserEvent
import com.valdato.chat.message.FrowardSelect
import com.valdato.chat.message.MuteleForwardEvent
import com.valdato.chat.message.SelectAll
import com.valdato.chat.message.SelectAllSource
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.im.viewmodel.ImViewModel

import io.rong.eventbus.EventBus

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 多选转发会话列表
 */
class MuteleFlowardFragment : Fragment() {

    /**
     * Scoped to the host activity, so every fragment in it shares this conversation data; reading
     * it before the fragment is attached throws.
     */
    val imViewModel: ImViewModel by lazy {
        ViewModelProvider(activity!!).get(ImViewModel::class.java)
    }

    val forwardConversationAdapter: ForwardConversationAdapter by lazy{
        // Wraps conversationInfos by reference, so any in-place change to that list appears once
        // notifyDataSetChanged runs.
        ForwardConversationAdapter(context!!, conversationInfos, true)
    }

    val conversationInfos: MutableList<ConversationInfo> by lazy {
        ArrayList<ConversationInfo>()
    }
    private val allConversationList: MutableList<ConversationInfo> by lazy {
        ArrayList<ConversationInfo>()
    }
    private var searchKey: String? = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EventBus.getDefault().register(this)
        return LayoutInflater.from(context).inflate(R.layout.mutele_floward_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = forwardConversationAdapter
        // The index is the position in the filtered conversationInfos; the same conversation
        // object is sent in all three events after its flag flips.
        forwardConversationAdapter.onClick = {
            conversationInfos[it].isSelect = !conversationInfos[it].isSelect
            forwardConversationAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(FrowardSelect(conversationInfos[it]))
            EventBus.getDefault().post(ForwardSelectUserEvent(conversationInfos[it]))
            EventBus.getDefault().post(ForwardSelectGroupEvent(conversationInfos[it]))
        }
        // Each emission replaces both lists and then reapplies the last search, so a filter typed
        // before the data arrived still holds.
        imViewModel.conversationInfoLiveData.observe(viewLifecycleOwner, Observer {
            conversationInfos.clear()
            allConversationList.clear()
            conversationInfos.addAll(it)
            allConversationList.addAll(it)
            searchData(searchKey)
        })
        requireView().findViewById<RelativeLayout>(R.id.relativeMoreUser)
                .setOnClickListener {
                    EventBus.getDefault().post(ChangePage(2))
                }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: MuteleForwardEvent) {
        // Matches by targetId, so the event may carry a different object for the same
        // conversation; if nothing matches, nothing changes.
        conversationInfos.find { frowardSelect.conversation.targetId == it.targetId }?.let {
            it.isSelect = !it.isSelect
            forwardConversationAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: SelectAll) {
        // Only the rows currently shown are touched; the posted list holds all of them when
        // selecting and is empty when clearing.
        val list = ArrayList<ConversationInfo>()
        if (frowardSelect.all) {
            conversationInfos.forEach {
                it.isSelect = true
                list.add(it)
            }
            EventBus.getDefault().post(SelectAllSource(list))
        } else {
            conversationInfos.forEach {
                it.isSelect = false
            }
            EventBus.getDefault().post(SelectAllSource(list))
        }
        forwardConversationAdapter.notifyDataSetChanged()
    }

    /**
     * Filters by case-sensitive substring of the name: with all = [Alice, Bob] and key "li", only
     * Alice stays. An empty or null key copies the full list back when the counts differ and
     * otherwise leaves it as is.
     */
    fun searchData(key: String? = "") {
        searchKey = key
        if (key.isNullOrEmpty()) {
            if (conversationInfos.size != allConversationList.size){
                conversationInfos.clear()
                conversationInfos.addAll(allConversationList)
            }
            forwardConversationAdapter.notifyDataSetChanged()
        } else {
            conversationInfos.clear()
            allConversationList.forEach {
                if (it.name.contains(key)) {
                    conversationInfos.add(it)
                }
            }
            forwardConversationAdapter.notifyDataSetChanged()
        }
    }
}
