/*
 * Shows a group's owner and managers, and lets the owner promote members to manager or demote
 * managers through the user picker. onCreate reads the group id, wires the list and buttons,
 * observes the view model's LiveData and asks for the member list. Each successful member load
 * refills both members and managers. The buttons start IMSelectUserActivity with the ids that may
 * not be picked, and onActivityResult passes the picked ids to setManager or removeManager by
 * request code. A successful change starts a fresh member load, and that load redraws the list.
 */
package com.ixbebex.crm.im.acitivty

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.im.model.GroupMember
import com.ixbebex.crm.im.service.GroupMemberDB
import com.ixbebex.crm.im.viewmodel.GroupManagementViewModel
import com.ixbebex.crm.util.showShortToast

/**
 * 群管理: the owner and the managers of a group ("group_id"); the owner ("GROUP_ROLE" 2) names
 * managers among the members or removes them.
 */
class GroupManagerActivity : BaseTitleActivity() {

    /**
     * Created on first use, after onCreate has attached the activity; ViewModelProvider scoped to
     * this activity returns the same view model across configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(GroupManagementViewModel::class.java) }
    /**
     * The owner and managers shown in the list; refilled in place from each successful member
     * load.
     */
    private val managers = mutableListOf<GroupMemberDB>()
    /**
     * Every member from the last successful load; the pickers take their excluded ids from it, so
     * before the first load both pickers get an empty exclusion list.
     */
    private val members = mutableListOf<GroupMemberDB>()
    private lateinit var groupId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_manager_activity)
        titleBarTitle.text = "群管理"
        // Without a group id the activity finishes and onCreate returns before any view, listener
        // or observer is set up.
        groupId = intent.getStringExtra("group_id") ?: return finish()
        // A missing GROUP_ROLE extra falls back to the manager role, so only a caller that passes
        // the owner role gets the add and remove buttons.
        val isOwner = intent.getIntExtra("GROUP_ROLE", GroupMember.Role.MANAGEMENT.value) == GroupMember.Role.GROUP_OWNER.value

        // The adapter is given the managers list, which the member observer below refills and then
        // notifies.
        val adapter = GroupMemberAdapter(this, managers)
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        val addManager = findViewById<TextView>(R.id.tv_add_manager)
        val removeManager = findViewById<TextView>(R.id.tv_remove_manager)
        addManager.visibility = if (isOwner) View.VISIBLE else View.GONE
        removeManager.visibility = if (isOwner) View.VISIBLE else View.GONE
        // The picker lists the group's members; those that cannot be picked come as SELECTED_USER.
        addManager.setOnClickListener {
            // Managers and the owner are excluded, leaving only plain members to promote.
            pickMembers(members.filter { it.role != GroupMember.Role.MEMBER.value }, REQUEST_ADD_MANAGER)
        }
        removeManager.setOnClickListener {
            // Everyone but the managers is excluded, so neither the owner nor plain members can be
            // picked for removal.
            pickMembers(members.filter { it.role != GroupMember.Role.MANAGEMENT.value }, REQUEST_REMOVE_MANAGER)
        }

        viewModel.groupMemberLiveData.observe(this, Observer {
            // Loading and error results are ignored here and leave the current list on screen.
            if (it.status == Status.SUCCESS && it.data != null) {
                members.clear()
                members.addAll(it.data!!)
                managers.clear()
                // Keeps everyone whose role is not the plain-member role and orders them by role
                // value, highest first; the sort is stable, so equal roles keep the load order.
                managers.addAll(members.filter { m -> m.role != GroupMember.Role.MEMBER.value }.sortedByDescending { m -> m.role })
                adapter.notifyDataSetChanged()
            }
        })
        // Shared by set and remove: success reloads the members so the list shows the new roles,
        // an error shows the server message, and any other status does nothing.
        val refresh = Observer<Resource<Void>> {
            if (it.status == Status.SUCCESS) {
                viewModel.getGroupMember(groupId)
            } else if (it.status == Status.ERROR) {
                showShortToast(this, it.message)
            }
        }
        viewModel.setManagerLiveData.observe(this, refresh)
        viewModel.removeManagerLiveData.observe(this, refresh)
        // Initial load; later loads come only from the refresh observer after a successful change.
        viewModel.getGroupMember(groupId)
    }

    private fun pickMembers(notSelectable: List<GroupMemberDB>, requestCode: Int) {
        val intent = Intent(this, IMSelectUserActivity::class.java)
        intent.putExtra(IMSelectUserActivity.SHOW_SELECT, true)
        // Int.MAX_VALUE puts no practical cap on how many members can be picked at once.
        intent.putExtra(IMSelectUserActivity.SELECT_NUM, Int.MAX_VALUE)
        intent.putExtra(IMSelectUserActivity.SELECT_GROUP_MEMBER, true)
        intent.putExtra(IMSelectUserActivity.TARGER_ID, groupId)
        // The picker gets these ids as already selected, which keeps them out of the choice.
        intent.putStringArrayListExtra(IMSelectUserActivity.SELECTED_USER, ArrayList(notSelectable.map { it.userId }))
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // A result without SELECT_RESULT also returns early; an empty selection still reaches the
        // view model as an empty id list.
        val ids = data.getParcelableArrayListExtra<UserInfo>(IMSelectUserActivity.SELECT_RESULT)?.map { it.id } ?: return
        // Only the request code tells whether the picked ids are promoted or demoted; any other
        // code is ignored.
        when (requestCode) {
            REQUEST_ADD_MANAGER -> viewModel.setManager(groupId, ids)
            REQUEST_REMOVE_MANAGER -> viewModel.removeManager(groupId, ids)
        }
    }

    /**
     * Request codes that tell the two picker launches apart in onActivityResult; they must stay
     * distinct.
     */
    companion object {
        private const val REQUEST_ADD_MANAGER = 1
        private const val REQUEST_REMOVE_MANAGER = 2
    }
}
