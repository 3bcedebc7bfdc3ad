/*
 * Shows a single-choice list of conversations to forward to: a tap posts a SingleFroward event for
 * that conversation and changes no selection state. Data comes from the LiveData of the
 * activity-scoped ImViewModel and goes into allConversationList, while conversationInfos holds the
 * filtered subset that the adapter renders.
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
import androidx.recyclerview.widget.RecyclerView

import com.valdato.chat.message.SingleFroward
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.im.viewmodel.ImViewModel

import io.rong.eventbus.EventBus

/**
 * 单选转发会话列表
 */
class SingleForwardFragment : Fragment() {

    val imViewModel: ImViewModel by lazy {
        ViewModelProvider(activity!!).get(ImViewModel::class.java)
    }

    /**
     * Created eagerly and handed to the adapter by reference, so filtering this list in place is
     * what the screen shows.
     */
    val conversationInfos: MutableList<ConversationInfo> = ArrayList()

    private var searchKey: String? = ""

    private val allConversationList: MutableList<ConversationInfo> by lazy{
        ArrayList<ConversationInfo>()
    }


    val forwardConversationAdapter: ForwardConversationAdapter by lazy {
        ForwardConversationAdapter(context!!, conversationInfos, false)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.forward_single_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = forwardConversationAdapter
        // The index points into the filtered conversationInfos, so it picks the row as currently
        // shown.
        forwardConversationAdapter.onClick = {
            EventBus.getDefault().post(SingleFroward(conversationInfos[it]))
        }
        // Refreshes both lists and reruns the stored search, so the filter survives new data.
        imViewModel.conversationInfoLiveData.observe(viewLifecycleOwner, Observer {
            conversationInfos.clear()
            conversationInfos.addAll(it)
            allConversationList.clear()
            allConversationList.addAll(it)
            searchData(searchKey)
        })
    }

    /**
     * Works like the multi-select search: an empty or null search restores all conversations when
     * the counts differ. Otherwise it keeps only names containing the text, with case matched
     * exactly, so "Bo" keeps Bob but not bob.
     */
    fun searchData(search: String? = "") {
        searchKey = search
        if (search.isNullOrEmpty()){
            if (conversationInfos.size != allConversationList.size){
                conversationInfos.clear()
                conversationInfos.addAll(allConversationList)
            }
            forwardConversationAdapter.notifyDataSetChanged()
        }else{
            conversationInfos.clear()
            allConversationList.forEach {
                if (it.name.contains(search)){
                    conversationInfos.add(it)
                }
            }
            forwardConversationAdapter.notifyDataSetChanged()
        }
    }

}
