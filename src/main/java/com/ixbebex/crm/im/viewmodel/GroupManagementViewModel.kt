/*
 * Each method starts an ImTask request and points its own SingleSourceLiveData at it, so the
 * screen observes one LiveData per action. Setting and removing managers both wrap the group id
 * and member ids in AddGroupMemberRequest, while a transfer names a single user.
 */
package com.ixbebex.crm.im.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.im.service.AddGroupMemberRequest
import com.ixbebex.crm.im.service.GroupMemberDB
import com.ixbebex.crm.im.task.ImTask

/**
 * The group managers screen (GroupManagerActivity): the members with their roles, and naming or
 * removing managers and handing the group over, through ImTask.
 */
class GroupManagementViewModel(application: Application) : AndroidViewModel(application) {

    private val imTask = ImTask(application)

    val groupMemberLiveData = SingleSourceLiveData<Resource<List<GroupMemberDB>>>()
    val setManagerLiveData = SingleSourceLiveData<Resource<Void>>()
    val removeManagerLiveData = SingleSourceLiveData<Resource<Void>>()
    val transferGroupLiveData = SingleSourceLiveData<Resource<Void>>()

    fun getGroupMember(groupId: String) {
        groupMemberLiveData.setSource(imTask.getGroupMember(groupId))
    }

    fun setManager(groupId: String, memberIds: List<String>) {
        // memberIds may name several users; all of them go into one request.
        setManagerLiveData.setSource(imTask.setGroupMannger(AddGroupMemberRequest(groupId, memberIds)))
    }

    fun removeManager(groupId: String, memberIds: List<String>) {
        removeManagerLiveData.setSource(imTask.removeManger(AddGroupMemberRequest(groupId, memberIds)))
    }

    fun transferGroup(groupId: String, userId: String) {
        transferGroupLiveData.setSource(imTask.transferGroup(groupId, userId))
    }
}
