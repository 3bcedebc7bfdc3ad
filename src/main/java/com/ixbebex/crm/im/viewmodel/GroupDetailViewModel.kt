/*
 * Holds one group's detail requests, each feeding its own SingleSourceLiveData; calling a method
 * points that LiveData at a new request from GroupTask or ImTask. One no-op observer is attached
 * to every request LiveData at construction and detached in onCleared, which keeps them active in
 * between. The group id and conversation type come in through Factory, which the screen must use
 * because the constructor takes more than the Application.
 */
package com.ixbebex.crm.im.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.im.model.GroupEntity
import com.ixbebex.crm.im.model.GroupMemberInfoDes
import com.ixbebex.crm.im.service.GroupInfo
import com.ixbebex.crm.im.task.GroupTask
import com.ixbebex.crm.im.task.ImTask
import io.rong.imlib.model.Conversation

/**
 * The group detail screen's group actions through GroupTask: refreshing the group (its name and
 * portrait in the IM caches), the current user's card, certification and the group address book.
 * The requests run while the view model lives, whether or not the screen observes their results.
 */
class GroupDetailViewModel(application: Application, private val groupId: String, val conversationType: Conversation.ConversationType) :
    AndroidViewModel(application) {

    private val groupTask = GroupTask(application)
    private val imTask = ImTask(application)

    val groupInfoLiveData = SingleSourceLiveData<Resource<GroupEntity>>()
    /** The group's stored info (ImTask), which the screen shows: fetched again on a refresh too. */
    val storedGroupInfoLiveData = SingleSourceLiveData<Resource<GroupInfo>>()
    val memberInfoDesLiveData = SingleSourceLiveData<Resource<GroupMemberInfoDes>>()
    val certificationLiveData = SingleSourceLiveData<Resource<Void>>()
    val saveToContactLiveData = SingleSourceLiveData<Resource<Void>>()

    /** The do-not-disturb switch of the conversation, as last set. */
    val isNotifyConversationLiveData = MutableLiveData<Boolean>()

    /**
     * Ignores the values it gets; it exists only so the LiveData fields count as observed and keep
     * their sources running.
     */
    private val keepRunning = Observer<Any?> { }

    /**
     * A single observer instance serves all five, which is why that same reference is passed to
     * removeObserver in onCleared.
     */
    init {
        groupInfoLiveData.observeForever(keepRunning)
        storedGroupInfoLiveData.observeForever(keepRunning)
        memberInfoDesLiveData.observeForever(keepRunning)
        certificationLiveData.observeForever(keepRunning)
        saveToContactLiveData.observeForever(keepRunning)
    }

    /**
     * Detaches the forever observers, which have no lifecycle owner to remove them, so the
     * LiveData stop holding them once the view model is gone.
     */
    override fun onCleared() {
        groupInfoLiveData.removeObserver(keepRunning)
        storedGroupInfoLiveData.removeObserver(keepRunning)
        memberInfoDesLiveData.removeObserver(keepRunning)
        certificationLiveData.removeObserver(keepRunning)
        saveToContactLiveData.removeObserver(keepRunning)
    }

    fun refreshGroupInfo() {
        // Both fetches start together and neither waits for the other, so their results may arrive
        // in either order.
        groupInfoLiveData.setSource(groupTask.getGroupInfo(groupId))
        storedGroupInfoLiveData.setSource(imTask.getGroupInfo(groupId))
    }

    /**
     * Uses the groupId argument, not the one the view model was built with.
     */
    fun requestMemberInfoDes(groupId: String, userId: String) {
        memberInfoDesLiveData.setSource(groupTask.getGroupMemberInfoDes(groupId, userId))
    }

    fun setCerification(certiStatus: Int) {
        certificationLiveData.setSource(groupTask.setCertification(groupId, certiStatus))
    }

    /**
     * Saving and removing both report into saveToContactLiveData, so an observer gets both
     * actions' results on one stream and must know which one it asked for.
     */
    fun saveToContact() {
        saveToContactLiveData.setSource(groupTask.saveGroupToContact(groupId))
    }

    fun removeFromContact() {
        saveToContactLiveData.setSource(groupTask.removeGroupFromContact(groupId))
    }

    /**
     * Only records the switch here; no request is made.
     */
    fun setIsNotifyConversation(isNotify: Boolean) {
        isNotifyConversationLiveData.value = isNotify
    }

    class Factory(private val application: Application, private val groupId: String, private val conversationType: Conversation.ConversationType) :
        ViewModelProvider.Factory {
        /**
         * The cast is unchecked because the factory builds a GroupDetailViewModel whatever class
         * it is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = GroupDetailViewModel(application, groupId, conversationType) as T
    }
}
