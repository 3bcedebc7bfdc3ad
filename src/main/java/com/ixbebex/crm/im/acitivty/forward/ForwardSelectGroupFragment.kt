/*
 * Lists group conversations as forward targets and keeps their selection state in sync over the
 * event bus. Group entities from the activity-shared ImViewModel become allConversationList, and
 * searchData filters that into conversationInfos, the list the adapter displays. A tap toggles an
 * item and posts FrowardSelect and MuteleForwardEvent, while ForwardSelectGroupEvent and
 * SelectAllSource events change the selection from outside. The bus subscription lasts from
 * onViewCreated to onDestroyView.
 */
package com.ixbebex.crm.im.acitivty.forward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdato.chat.message.ForwardSelectGroupEvent
import com.valdato.chat.message.FrowardSelect
import com.valdato.chat.message.MuteleForwardEvent
import com.valdato.chat.message.SelectAllSource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.im.service.GroupEntity
import com.ixbebex.crm.im.viewmodel.ImViewModel
import com.ixbebex.crm.viewmodel.AddressListViewModel
import io.rong.eventbus.EventBus
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.forward_select_user_fragment.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ForwardSelectGroupFragment : Fragment() {

    /**
     * Both ViewModels are scoped to the activity, so their data is shared with its other
     * fragments; activity!! throws if first read while detached.
     */
    val imViewModel: ImViewModel by lazy {
        ViewModelProvider(activity!!).get(ImViewModel::class.java)
    }

    val addressListViewModel: AddressListViewModel by lazy {
        ViewModelProvider(activity!!).get(AddressListViewModel::class.java)
    }

    val forwardConversationAdapter: ForwardConversationAdapter by lazy {
        // The adapter is given conversationInfos itself, so the display changes by mutating that
        // list and then calling notifyDataSetChanged.
        ForwardConversationAdapter(context!!, conversationInfos, true)
    }

    val conversationInfos: MutableList<ConversationInfo> by lazy {
        mutableListOf()
    }

    /**
     * Holds every group, unfiltered; conversationInfos holds the same objects, so a selection flag
     * set through either list shows in both.
     */
    private val allConversationList: MutableList<ConversationInfo> by lazy {
        mutableListOf()
    }

    /**
     * Kept so that fresh group data is filtered by the last search again.
     */
    private var searchKey: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.forward_select_user_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = forwardConversationAdapter
        // The index is a position in the filtered conversationInfos, not in allConversationList.
        forwardConversationAdapter.onClick = {
            conversationInfos[it].isSelect = !conversationInfos[it].isSelect
            forwardConversationAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(FrowardSelect(conversationInfos[it]))
            EventBus.getDefault().post(MuteleForwardEvent(conversationInfos[it]))
        }

        // Only a SUCCESS with non-null data rebuilds the lists; other states leave the current
        // list as it is.
        imViewModel.groupListLiveData.observe(viewLifecycleOwner, Observer<Resource<List<GroupEntity>>> {
            if (it.status == Status.SUCCESS) {
                val data = it.data
                if (data != null) {
                    allConversationList.clear()
                    for (entity in data) {
                        allConversationList.add(ConversationInfo(entity.groupId, Conversation.ConversationType.GROUP, entity.portraitUri, entity.name))
                    }
                    // Clearing first makes the sizes differ, so the empty-key branch of searchData
                    // copies the new list even when the group count is unchanged.
                    conversationInfos.clear()
                    searchData(searchKey)
                }
            }
        })

        relativeMoreUser.visibility = View.GONE

        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: ForwardSelectGroupEvent) {
        // Matches on targetId and toggles the flag; a target that is not in the filtered list is
        // ignored.
        conversationInfos.find {
            frowardSelect.conversation.targetId == it.targetId
        }?.apply {
            isSelect = !isSelect
            forwardConversationAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: SelectAllSource) {

        // Clearing first makes the visible selection match the event's list exactly; items hidden
        // by the filter keep their old flag.
        for (info in conversationInfos) {
            info.isSelect = false
        }

        for (selected in frowardSelect.mutableList) {
            conversationInfos.find {
                selected.targetId == it.targetId
            }?.apply {
                isSelect = true
            }
        }


        forwardConversationAdapter.notifyDataSetChanged()
    }


    fun searchData(key: String? = "") {

        searchKey = key

        if (key.isNullOrEmpty()) {
            // For example, after a filter that shows 2 of 5 groups, the sizes are 2 and 5, so all
            // 5 are copied back.
            if (allConversationList.size != conversationInfos.size) {
                conversationInfos.clear()
                conversationInfos.addAll(allConversationList)
            }
            forwardConversationAdapter.notifyDataSetChanged()

            return
        }

        conversationInfos.clear()
        for (info in allConversationList) {

            // The match is a case-sensitive substring test: "Sales" matches "ale" but not "sal".
            if (!info.name.contains(key)) {
                continue
            }

            conversationInfos.add(info)
        }

        forwardConversationAdapter.notifyDataSetChanged()

    }
}
