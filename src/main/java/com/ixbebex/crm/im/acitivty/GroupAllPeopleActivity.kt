/*
 * Shows a group's members in a list with a search box that narrows it. It reads the group id from
 * the launching Intent and asks the shared ImViewModel for the sorted member list. On each
 * successful result it refills the list the adapter was built on and redraws it. Every edit of the
 * search field sends the same request with the typed text, so one observer handles both the first
 * load and the filtered results.
 */
package com.ixbebex.crm.im.acitivty

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.GroupMemberDB
import com.ixbebex.crm.im.viewmodel.ImViewModel

/**
 * 描述: 群成员列表页面
 */
class GroupAllPeopleActivity : BaseTitleActivity() {

    val imViewModel: ImViewModel by lazy {
        ViewModelProvider(this).get(ImViewModel::class.java)
    }

    /**
     * The adapter keeps a reference to this same list object, so results are copied into it in
     * place rather than assigned as a new list.
     */
    val groupMembers: MutableList<GroupMemberDB> = mutableListOf()

    companion object {
        const val GROUP_ID = "GROUP_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_all_people_activity)
        titleBarTitle.text = "群成员"
        val groupMemberAdapter = GroupMemberAdapter(this, groupMembers)
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = groupMemberAdapter
        // Results whose status is not SUCCESS, or whose data is null, leave the current rows and
        // title unchanged.
        imViewModel.getGroupMemberSortLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let {
                    // The count is the size of the latest result, so after a filtered request
                    // returning three members the title reads 群成员(3).
                    titleBarTitle.text = "群成员(${it.size})"
                    groupMembers.clear()
                    groupMembers.addAll(it)
                    groupMemberAdapter.notifyDataSetChanged()
                }
            }
        })
        val groupId = intent.getStringExtra(GROUP_ID)
        // Without the GROUP_ID extra no request is made, and the list stays empty.
        groupId?.let {
            imViewModel.getGroupSortMember(it)
        }

        findViewById<EditText>(R.id.title_and_search_tv_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The id is read again on every edit, so a missing extra also makes searching do
                // nothing.
                val groupId = intent.getStringExtra(GROUP_ID)
                groupId?.let {
                    imViewModel.getGroupSortMember(it, s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
    }

}
