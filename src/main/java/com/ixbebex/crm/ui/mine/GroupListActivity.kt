/*
 * Lists group chats and opens a RongIM group conversation when one is tapped. onCreate binds the
 * RecyclerView to an adapter backed by groupInfos, sets the tap callback and observes the view
 * model's group LiveData, and only then requests the list. Each successful result replaces
 * groupInfos in place and updates the count label.
 */
package com.ixbebex.crm.ui.mine

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.GroupEntity
import com.ixbebex.crm.im.viewmodel.ImViewModel

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.recycle_view.*

/**
 * <pre>
 *     desc   : 群聊Activity
 * </pre>
 */
class GroupListActivity : BaseTitleActivity() {
    val imViewModel by lazy { ViewModelProvider(this).get(ImViewModel::class.java) }
    val groupInfos: MutableList<GroupEntity> = arrayListOf<GroupEntity>()
    val groupListAdapter by lazy { GroupListAdapter(this,groupInfos) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycle_view)
        titleBarTitle.text="我的群聊"
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = groupListAdapter
        tv_group_number.visibility = View.VISIBLE
        // The callback receives the tapped adapter position, which indexes groupInfos. The
        // conversation is opened with that group's id and an empty title string.
        groupListAdapter.onClick = {
            RongIM.getInstance().startConversation(this , Conversation.ConversationType.GROUP, groupInfos[it].groupId, "")
        }
        imViewModel.groupListLiveData.observe(this, Observer {
          if(it.status == Status.SUCCESS){
              it.data?.let {
                  // The list is refilled in place because the adapter holds this same instance;
                  // the label then shows the new size, such as 3 for three groups.
                  groupInfos.clear()
                  groupInfos.addAll(it)
                  groupListAdapter.notifyDataSetChanged()
                  tv_group_number.text="${groupInfos.size}个群聊"
              }
          }
        })
        imViewModel.getGroupList()
    }
}
