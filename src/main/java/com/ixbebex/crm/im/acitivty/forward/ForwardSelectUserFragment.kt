/*
 * Shows a list of users that can be picked as forward targets, and keeps their selection in step
 * with other pages through EventBus. User data comes from the activity-shared AddressListViewModel
 * into two lists: allUserInfoList keeps the full set, and userInfoList holds what the adapter
 * shows, which searchData filters by realname. Tapping a row flips its isSelect flag and posts
 * three events, each carrying a PRIVATE ConversationInfo for that user. ForwardSelectUserEvent and
 * SelectAllSource events change the flags from outside. The fragment registers with EventBus at
 * the end of onViewCreated and unregisters in onDestroyView, so it handles events only while its
 * view exists.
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
import com.valdato.chat.message.SelectAllSource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.im.adapter.ImSelectUserAdapter
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.im.viewmodel.ImViewModel
import com.ixbebex.crm.viewmodel.AddressListViewModel
import io.rong.eventbus.EventBus
import io.rong.imlib.model.Conversation
import java.util.LinkedList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ForwardSelectUserFragment : Fragment() {
    /**
     * Both view models are scoped to the host activity, so this fragment shares their instances
     * with the activity and its other fragments; activity!! throws if they are first read before
     * the fragment is attached.
     */
    val imViewModel: ImViewModel by lazy {
        ViewModelProvider(activity!!).get(ImViewModel::class.java)
    }
    val addressListViewModel: AddressListViewModel by lazy {
        ViewModelProvider(activity!!).get(AddressListViewModel::class.java)
    }
    /**
     * The adapter is built with this same list instance, so changes show after
     * notifyDataSetChanged; clear and refill it rather than reassigning it.
     */
    val userInfoList: LinkedList<UserInfo> by lazy { LinkedList<UserInfo>() }
    /**
     * Holds the full, unfiltered result of the last successful load; each search rebuilds
     * userInfoList from these same UserInfo objects.
     */
    private val allUserInfoList: LinkedList<UserInfo> by lazy { LinkedList<UserInfo> () }
    val imSelectUserAdapter: ImSelectUserAdapter by lazy {
        ImSelectUserAdapter(userInfoList, context!!, true)
    }
    /**
     * Last search key, reapplied when new data arrives so that a reload keeps the current filter.
     */
    private var searchKey: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context)
            .inflate(R.layout.forward_select_user_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = imSelectUserAdapter

        // The index refers to the filtered userInfoList. The events carry only the conversation
        // and not the new isSelect value, so receivers must track the toggle themselves.
        imSelectUserAdapter.onClick = {
            userInfoList.get(it).isSelect = !userInfoList.get(it).isSelect
            imSelectUserAdapter.notifyDataSetChanged()
            val selectUserInfo = userInfoList.get(it)
            EventBus.getDefault().post(
                FrowardSelect(
                    ConversationInfo(
                        selectUserInfo.id,
                        Conversation.ConversationType.PRIVATE,
                        selectUserInfo.avatar,
                        selectUserInfo.realname
                    )
                )
            )
            EventBus.getDefault().post(
                MuteleForwardEvent(
                    ConversationInfo(
                        selectUserInfo.id,
                        Conversation.ConversationType.PRIVATE,
                        selectUserInfo.avatar,
                        selectUserInfo.realname
                    )
                )
            )
            EventBus.getDefault().post(
                ForwardSelectGroupEvent(
                    ConversationInfo(
                        selectUserInfo.id,
                        Conversation.ConversationType.PRIVATE,
                        selectUserInfo.avatar,
                        selectUserInfo.realname
                    )
                )
            )
        }
        addressListViewModel.allUserLiveData.observe(
            viewLifecycleOwner,
            Observer<Resource<List<UserInfo>>> {
                // Only SUCCESS replaces the lists, so other statuses leave the current rows on
                // screen; data!! throws if a success arrives with null data.
                if (it.status == Status.SUCCESS) {
                    userInfoList.clear()
                    allUserInfoList.clear()
                    userInfoList.addAll(it.data!!)
                    allUserInfoList.addAll(it.data!!)

                    //刷新列表
                    searchData(searchKey)
                }
            })
        requireView().findViewById<RelativeLayout>(R.id.relativeMoreUser).setOnClickListener {
            EventBus.getDefault().post(
                ChangePage(3)
            )
        }
        // Registering here pairs with the unregister in onDestroyView, giving one registration per
        // view lifetime after the adapter and list are already wired.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: ForwardSelectUserEvent) {
        // Looks only in the displayed list, so a user hidden by the current search is not toggled.
        // This toggles rather than sets, so an already selected user becomes unselected.
        val info = userInfoList.firstOrNull() {
            frowardSelect.conversation.targetId == it.id
        }
        if (info != null) {
            info.isSelect = !info.isSelect
            imSelectUserAdapter.notifyDataSetChanged()
        }
    }

    fun searchData(key: String? = "") {
        searchKey = key
        // A null or empty key restores the full list. The copy is skipped when the sizes match,
        // for example 10 shown out of 10 loaded.
        if (key.isNullOrEmpty()) {
            if (allUserInfoList.size != userInfoList.size) {
                userInfoList.clear()
                userInfoList.addAll(allUserInfoList)
            }
            imSelectUserAdapter.notifyDataSetChanged()
            return
        }
        // The match is a case-sensitive substring test: key "an" matches "Chan" but not "Ann".
        userInfoList.clear()
        allUserInfoList.forEach {
            if (it.realname.contains(key))
                userInfoList.add(it)
        }
        imSelectUserAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: SelectAllSource) {

        // Clears every shown flag, then sets true for each targetId found. Users hidden by the
        // search exist only in allUserInfoList and keep their previous flag.
        userInfoList.forEach { it.isSelect = false }

        frowardSelect.mutableList.forEach {

            val info= userInfoList.firstOrNull { info -> info.id == it.targetId  }
            if(info!=null){
                info.isSelect=true
            }
        }
        imSelectUserAdapter.notifyDataSetChanged()
    }
}
