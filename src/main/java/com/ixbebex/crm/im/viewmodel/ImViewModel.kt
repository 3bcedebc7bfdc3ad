/*
 * Each public method starts a request and points the matching SingleSourceLiveData at it, so
 * screens observe the LiveData fields rather than return values. Most requests go through ImTask.
 * The group notice goes through GroupTask, history clearing goes straight to RongIMClient, and the
 * forward picker's conversation info is read synchronously from ImTask. getGroupMemberAddress
 * feeds a mapping LiveData that turns members into address-book rows and also updates
 * selectLetterLiveData, so a screen with a letter index observes both.
 */
package com.ixbebex.crm.im.viewmodel

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.commonlibrary.network.SingleSourceMapLiveData
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.im.model.ChatListEntity
import com.ixbebex.crm.im.model.MessageContent
import com.ixbebex.crm.im.model.TargetId
import com.ixbebex.crm.im.service.AddGroupMemberRequest
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.im.service.GroupEntity
import com.ixbebex.crm.im.service.GroupInfo
import com.ixbebex.crm.im.service.GroupMemberDB
import com.ixbebex.crm.im.service.UnReadMessage
import com.ixbebex.crm.im.task.GroupTask
import com.ixbebex.crm.im.task.ImTask
import io.rong.eventbus.EventBus
import io.rong.imkit.model.Event
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

/**
 * The IM screens' view model: groups and their members, group management, pinned chats, the
 * forward targets and the message centre's unread counts, all through ImTask.
 */
class ImViewModel(application: Application) : AndroidViewModel(application) {

    private val imTask = ImTask(application)
    private val groupTask = GroupTask(application)

    val groupListLiveData = SingleSourceLiveData<Resource<List<GroupEntity>>>()
    val allUserLiveData = SingleSourceLiveData<Resource<List<UserInfo>>>()
    val getGroupInfoLiveData = SingleSourceLiveData<Resource<GroupInfo>>()
    val getGroupMemberLiveData = SingleSourceLiveData<Resource<List<GroupMemberDB>>>()
    val getGroupMemberSortLiveData = SingleSourceLiveData<Resource<List<GroupMemberDB>>>()
    val addGroupMemberLiveData = SingleSourceLiveData<Resource<Void>>()
    val kickMemberLiveData = SingleSourceLiveData<Resource<Void>>()
    val renameGroupNameLiveData = SingleSourceLiveData<Resource<Void>>()
    val setGroupNoticeLiveData = SingleSourceLiveData<Resource<Void>>()
    val quitGroupLiveData = SingleSourceLiveData<Resource<Void>>()
    val initTopLiveData = SingleSourceLiveData<Resource<List<ChatListEntity>>>()
    val forwardMsgLiveData = SingleSourceLiveData<Resource<Void>>()
    val clearUnReadMessageLiveData = SingleSourceLiveData<Resource<Void>>()
    val unreadNumLiveData = SingleSourceLiveData<Resource<UnReadMessage>>()
    /**
     * A plain MutableLiveData: cleanHistoryMessage sets it directly instead of through a source.
     */
    val cleanMessageResult = MutableLiveData<Resource<Boolean>>()
    val conversationInfoLiveData = MutableLiveData<List<ConversationInfo>>()
    val selectLetterLiveData = MutableLiveData<Resource<List<String>>>()
    /**
     * Kept private and exposed read-only through isTopLiveData().
     */
    private val isTopLiveData = SingleSourceLiveData<Resource<Boolean>>()

    /**
     * A group's members as address-book rows: a letter header (a UserInfo with an empty id) before
     * the members of each letter, "#" last; the letters go to selectLetterLiveData.
     */
    val getGroupMemberLiveDataAddress: SingleSourceMapLiveData<Resource<List<GroupMemberDB>>, Resource<List<UserInfo>>> =
        SingleSourceMapLiveData(Function {
            // Only SUCCESS builds rows; ERROR keeps the message and code but drops the data, and
            // any other status becomes loading.
            when (it.status) {
                Status.SUCCESS -> {
                    val rows = mutableListOf<UserInfo>()
                    val letters = mutableListOf<String>()
                    // Sorting by sortPingying first puts members of one letter next to each other,
                    // which the header check below relies on; null data gives no rows and no
                    // letters.
                    val members = it.data.orEmpty().sortedBy { m -> m.sortPingying }
                    // Members filed under "#" move behind all lettered ones and keep their sort
                    // order. Example: sort keys 1x, li and wang, with letters #, L and W, come out
                    // as li, wang, 1x.
                    val (others, lettered) = members.partition { m -> m.firstPinyinLetter == "#" }
                    for (m in lettered + others) {
                        val letter = m.firstPinyinLetter ?: "#"
                        // A header is added only when the letter changes, so the example gives
                        // rows L, li, W, wang, #, 1x and letters L, W, #.
                        if (letters.lastOrNull() != letter) {
                            letters.add(letter)
                            rows.add(UserInfo("", "", "", "", letter, "", "", "", "", 0))
                        }
                        rows.add(UserInfo(m.userId, m.pinyinLetter ?: "", m.portraitUri ?: "", m.nickname ?: "", letter, "", "",
                            m.sortPingying ?: "", "", m.deleted))
                    }
                    // Published before the rows are returned, so the letter index can update ahead
                    // of the list.
                    selectLetterLiveData.value = Resource.success(letters)
                    Resource.success(rows)
                }
                Status.ERROR -> Resource.error(it.message, it.code, null)
                else -> Resource.loading(null)
            }
        })

    fun getGroupList() {
        groupListLiveData.setSource(imTask.getGroupList())
    }

    fun getAllUser(departId: String) {
        allUserLiveData.setSource(imTask.getAllUser(departId))
    }

    fun getGroupInfo(groupId: String) {
        getGroupInfoLiveData.setSource(imTask.getGroupInfo(groupId))
    }

    fun getGroupMember(groupId: String) {
        getGroupMemberLiveData.setSource(imTask.getGroupMember(groupId))
    }

    /** The stored members of the group, all of them or those matching [search]. */
    fun getGroupSortMember(groupId: String, search: String = "") {
        getGroupMemberSortLiveData.setSource(imTask.getGroupMemberSort(groupId, search))
    }

    /** The members as the user picker shows them; [filterRule] ONLY_MANNAGER keeps the managers only. */
    fun getGroupMemberAddress(groupId: String, filterRule: String?, search: String = "") {
        getGroupMemberLiveDataAddress.setSource(imTask.getGroupMember(groupId, filterRule, search))
    }

    fun addGroupMember(request: AddGroupMemberRequest) {
        addGroupMemberLiveData.setSource(imTask.addGroupMember(request))
    }

    fun kickMember(request: AddGroupMemberRequest) {
        kickMemberLiveData.setSource(imTask.kickMember(request))
    }

    fun renameGroupName(groupId: String, name: String) {
        renameGroupNameLiveData.setSource(imTask.renameGroupName(groupId, name))
    }

    fun setGroupNotice(groupId: String, notice: String) {
        setGroupNoticeLiveData.setSource(groupTask.setGroupNotice(groupId, notice))
    }

    fun quitGroup(groupId: String) {
        quitGroupLiveData.setSource(imTask.quitGroup(groupId))
    }

    /** The server's pinned chats. */
    fun initTop() {
        initTopLiveData.setSource(imTask.initTop())
    }

    /**
     * A read-only view of the pin result for observers.
     */
    fun isTopLiveData(): LiveData<Resource<Boolean>> = isTopLiveData

    /** Mirrors a pin ([isTop]) or unpin of the conversation to the server. */
    fun setIsTopLiveData(conversationType: Conversation.ConversationType, targetId: String, isTop: Boolean) {
        // The flag is sent as 1 for pinned and 0 for unpinned; only targetId goes with it.
        isTopLiveData.setSource(imTask.postChatTop(targetId, if (isTop) 1 else 0))
    }

    /** Clears the conversation's history; the conversation list hears of it. */
    fun cleanHistoryMessage(conversationType: Conversation.ConversationType, targetId: String) {
        // Loading is set at once on the calling thread; the callbacks use postValue, which works
        // from whichever thread they run on.
        cleanMessageResult.value = Resource.loading(null)
        RongIMClient.getInstance().cleanHistoryMessages(conversationType, targetId, 0, true, object : RongIMClient.OperationCallback() {
            override fun onSuccess() {
                cleanMessageResult.postValue(Resource.success(true))
                // The event goes to Rong's own EventBus, not the greenrobot one MainActivity
                // registers with.
                EventBus.getDefault().post(Event.MessagesClearEvent(targetId, conversationType))
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                // The error carries the enum's ordinal as its code and false as its data.
                cleanMessageResult.postValue(Resource.error(errorCode.ordinal, false))
            }
        })
    }

    /** Names and portraits of the conversations, from the cache (the forward picker). */
    fun getConversationInfo(conversations: MutableList<Conversation>) {
        // Set with value, so this must run on the main thread; the list is ready before the method
        // returns.
        conversationInfoLiveData.value = imTask.getConversationInfo(conversations)
    }

    fun forwardMsg(messageContents: MutableList<MessageContent>, targetIds: MutableList<TargetId>) {
        // All messages and all targets go in one ImTask call.
        forwardMsgLiveData.setSource(imTask.forwardMsg(messageContents, targetIds))
    }

    /** Marks the message centre's SYSTEM messages or ANNOUNCEMENTs read. */
    fun clearUnread(type: String) {
        clearUnReadMessageLiveData.setSource(imTask.clearUnread(type))
    }

    fun getUnreadNum() {
        // MainActivity calls this at start and after a MessageUnm event, and adds the system and
        // announcement counts into the message tab's badge.
        unreadNumLiveData.setSource(imTask.getUnreadNum())
    }
}
