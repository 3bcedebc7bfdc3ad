/*
 * Wraps the IM backend calls (users, groups, members, pinned chats, unread counts, recall and
 * forwarding) so each one returns LiveData of a Resource that callers can observe. Most methods
 * build an anonymous NetWorkOnlyResource whose callNet issues the request and whose optional
 * saveCall copies the result into the local caches and the RongIM in-memory caches. The group
 * member and group info lookups use NetworkBoundResource instead, pairing a Room-style DAO query
 * with the network call and writing the response back through the DAO. The two sync methods and
 * getConversationInfo read the database directly on the caller's thread. All methods share the
 * three service proxies and the single DBmannger instance held in fields.
 */
package com.ixbebex.crm.im.task

import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.github.promeg.pinyinhelper.Pinyin
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.NetworkBoundResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.database.DBmannger
import com.ixbebex.crm.im.model.ChatListEntity
import com.ixbebex.crm.im.model.MessageContent
import com.ixbebex.crm.im.model.PlatFormSendMessage
import com.ixbebex.crm.im.model.TargetId
import com.ixbebex.crm.im.rebuildkit.DGroupInfoCrash
import com.ixbebex.crm.im.rebuildkit.DGroupUserInfoCrash
import com.ixbebex.crm.im.rebuildkit.DUserInfoCrash
import com.ixbebex.crm.im.rebuildkit.GroupCache
import com.ixbebex.crm.im.rebuildkit.GroupMemberCache
import com.ixbebex.crm.im.rebuildkit.UserCache
import com.ixbebex.crm.im.service.AddGroupMemberRequest
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.im.service.CreateGroupEntity
import com.ixbebex.crm.im.service.CreateGroupRequset
import com.ixbebex.crm.im.service.GroupEntity
import com.ixbebex.crm.im.service.GroupInfo
import com.ixbebex.crm.im.service.GroupMember
import com.ixbebex.crm.im.service.GroupMemberDB
import com.ixbebex.crm.im.service.ImService
import com.ixbebex.crm.im.service.UnReadMessage
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.viewmodel.MineApiService
import com.ixbebex.crm.viewmodel.UserApiService

import io.rong.imkit.RongIM
import io.rong.imkit.model.GroupUserInfo
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Group
import io.rong.imlib.model.UserInfo

import java.util.Locale

class ImTask constructor(val context: Context) {

    /**
     * The three service proxies come from the same shared HTTP client, so they use one
     * configuration and connection pool.
     */
    val imService: ImService = HttpClientManager.getInstance().client.createService(ImService::class.java)
    val userApiService: UserApiService = HttpClientManager.getInstance().client.createService(UserApiService::class.java)
    private var mineApiService: MineApiService = HttpClientManager.getInstance().client.createService(MineApiService::class.java)

    /**
     * The shared database handle. Its DAO accessors are nullable, so every use below is guarded
     * with ?. or !!.
     */
    val dbManager = DBmannger.getInstance(context)


    /**
     * Fetches one user's profile and copies name and avatar into the local user cache and RongIM's
     * user cache, so chat views render the fresh values.
     */
    fun getUserInfo(userId: String): LiveData<Resource<UserData>> {
        return object : NetWorkOnlyResource<UserData, Result<UserData>>() {

            override fun callNet(): LiveData<Result<UserData>> {
                return mineApiService.requestPersonalInfo("1.0", userId)
            }

            override fun saveCall(response: Result<UserData>?) {
                response?.data?.let {
                    // A null realname is stored locally as an empty string, while RongIM below
                    // receives the raw value.
                    DUserInfoCrash.instance(context).updateUserInfo(it.userId, it.realname ?: "", it.avatar!!)
                    RongIM.getInstance().refreshUserInfoCache(UserInfo(it.userId, it.realname, Uri.parse(it.avatar!!)))

                }
            }
        }.asLive()
    }

    /**
     * Fetches a user's profile in the context of one group and stores it as that member's
     * group-scoped entry, where the realname fills both the name and the display-name slots.
     */
    fun getGroupMemberInfo(groupId: String, userId: String): LiveData<Resource<UserData>> {
        return object : NetWorkOnlyResource<UserData, Result<UserData>>() {

            override fun callNet(): LiveData<Result<UserData>> {
                return mineApiService.requestPersonalInfo("1.0", userId)
            }

            override fun saveCall(response: Result<UserData>?) {
                response?.data?.let {
                    DGroupUserInfoCrash.instance(context).updateGroupMemberInfo(groupId, GroupMemberCache(it.userId, groupId, it.realname
                            ?: "", it.avatar!!, it.realname ?: ""))
                    RongIM.getInstance().refreshGroupUserInfoCache(GroupUserInfo(groupId, it.userId, it.realname))

                }
            }
        }.asLive()
    }

    /**
     * Loads every group the user belongs to and replaces the local group cache with the whole
     * list, while refreshing each group in RongIM one at a time.
     */
    fun getGroupList(): LiveData<Resource<List<GroupEntity>>> {
        return object : NetWorkOnlyResource<List<GroupEntity>, Result<List<GroupEntity>>>() {

            override fun saveCall(response: Result<List<GroupEntity>>?) {
                val cacheData: MutableList<GroupCache> = ArrayList<GroupCache>()
                response?.data?.let {
                    it.forEach {
                        cacheData.add(GroupCache(it.groupId, it.name, it.portraitUri))
                        RongIM.getInstance().refreshGroupInfoCache(Group(it.groupId, it.name, Uri.parse(it.portraitUri)))
                    }
                    // The local cache is rebuilt only when the response carries data; a null
                    // payload leaves the previous cache in place.
                    DGroupInfoCrash.instance(context).initGroupInfo(cacheData)
                }
            }

            override fun callNet(): LiveData<Result<List<GroupEntity>>> {
                return imService.getGroupEntity()
            }
        }.asLive()
    }

    /**
     * Plain network-only operations follow: the returned LiveData reports the call's status, and
     * nothing local changes.
     */
    fun addGroupMember(addGroupMemberRequest: AddGroupMemberRequest): LiveData<Resource<Void>> {
        return object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return imService.addGroupMember(addGroupMemberRequest)
            }
        }.asLive()
    }

    fun quitGroup(groupId: String): LiveData<Resource<Void>> {
        return object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return imService.quitGroup(groupId)
            }
        }.asLive()
    }

    fun renameGroupName(groupId: String, groupName: String): LiveData<Resource<Void>> {
        return object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return imService.renameGroupName(groupId, groupName)
            }
        }.asLive()
    }


    /**
     * Member list backed by the database: the DAO query supplies what the UI shows and the network
     * result is written back into the same table. filterRole only applies when matchSearch is
     * empty.
     */
    fun getGroupMember(groupId: String, filterRole: String? = "", matchSearch: String = ""): LiveData<Resource<List<GroupMemberDB>>> {
        return object : NetworkBoundResource<List<GroupMemberDB>, Result<List<GroupMember>>>() {

            /**
             * Rebuilds this group's member rows from the response and pushes each member into the
             * group-user caches.
             */
            override fun saveCallResult(response: Result<List<GroupMember>>) {

                val cacheData: MutableList<GroupMemberCache> = ArrayList<GroupMemberCache>()

                val dbData = ArrayList<GroupMemberDB>()

                dbManager.groupMemberDbDao?.apply {

                    // Existing rows for the group are deleted first, so members who left
                    // disappear. If response.data is null, the empty dbData is inserted and the
                    // group ends up with no stored members.
                    delGroupMember(groupId)

                    response.data?.let { data ->
                        data.forEach {
                            // TinyPinyin splits the nickname into syllables joined by "|". For
                            // example, a two-character Chinese name becomes "ZHANG|SAN"; any Latin
                            // letters pass through unchanged.
                            val string = Pinyin.toPinyin(it.user.nickname, "|")
                            val finalLetter = string.toUpperCase(Locale.ROOT).split("|").joinToString { it.substring(0, 1) }.replace(",", "|").toUpperCase(Locale.ROOT)
                            // For "ZHANG|SAN" this gives "ZHANGSAN", which is the joined form
                            // stored for search matching.
                            val pinyinNoSpce = string.toUpperCase(Locale.ROOT).replace("|", "")
                            // Takes the first character of the first syllable as the index letter.
                            // For "ZHANG|SAN" this gives "Z".
                            val type = string.toUpperCase(Locale.ROOT).split("|")[0].substring(0, 1).toUpperCase(Locale.ROOT)

                            var t = type

                            // Members whose name does not start with a Latin letter are grouped under "#"
                            if (!type.matches(Regex("[A-Z]"))) {
                                t = "#"
                            }

                            // The stored row keeps the upper-cased syllable string ("ZHANG|SAN"),
                            // the joined form ("ZHANGSAN") and the index letter t.
                            dbData.add(GroupMemberDB(groupId, it.user.id, it.displayName, it.role, it.createdAt, it.createdTime,
                                    it.updatedAt, it.updatedTime, it.user.portraitUri, it.user.gender, it.user.phone, it.user.deleted,
                                    string.toUpperCase(Locale.ROOT), pinyinNoSpce, t))
                            cacheData.add(GroupMemberCache(it.user.id, groupId, it.user.nickname, it.user.portraitUri, it.displayName))

                            RongIM.getInstance().refreshGroupUserInfoCache(GroupUserInfo(groupId, it.user.id, it.displayName))
                        }

                        // The group-user cache for this group is replaced with the collected
                        // members only when the response has data.
                        DGroupUserInfoCrash.instance(context).initGroupMemberInfo(groupId, cacheData)
                    }

                    // Runs even when the response had no data, which keeps the delete above and
                    // this insert paired.
                    insertGroupMember(dbData)
                }
            }

            /**
             * Chooses the query: a search term takes priority over the role filter, so a search
             * always covers all roles.
             */
            override fun loadFromDb(): LiveData<List<GroupMemberDB>> {
                if (matchSearch == "") {
                    // Only the exact string "ONLY_MANNAGER" selects managers. Any other value,
                    // including the "" default or null, falls through to the full member list.
                    if (filterRole != null && filterRole == "ONLY_MANNAGER") {
                        dbManager.groupMemberDbDao?.let {
                            return it.getGroupMemberOnlyManager(groupId)
                        }
                    }
                    dbManager.groupMemberDbDao?.let {
                        return it.getGroupMember(groupId)
                    }
                } else {
                    dbManager.groupMemberDbDao?.let {
                        return it.getSearchGroupMember(groupId, matchSearch)
                    }
                }

                // When the DAO is unavailable, an empty MediatorLiveData is returned. It never
                // emits, so the resource receives no local data.
                return MediatorLiveData()
            }

            override fun createCall(): LiveData<Result<List<GroupMember>>> {
                return imService.getGroupMember(groupId)
            }
        }.asLiveData()
    }

    /**
     * Same queries as getGroupMember without the role filter. Its saveCallResult writes nothing,
     * so the rows it shows are the ones stored by getGroupMember.
     */
    fun getGroupMemberSort(groupId: String, matchSearch: String = ""): LiveData<Resource<List<GroupMemberDB>>> {
        return object : NetworkBoundResource<List<GroupMemberDB>, Result<List<GroupMember>>>() {

            override fun loadFromDb(): LiveData<List<GroupMemberDB>> {
                if (matchSearch == "") {
                    dbManager.groupMemberDbDao?.let {
                        return it.getGroupMember(groupId)
                    }
                } else {
                    dbManager.groupMemberDbDao?.let {
                        return it.getSearchGroupMember(groupId, matchSearch)
                    }
                }

                return MediatorLiveData()

            }

            override fun createCall(): LiveData<Result<List<GroupMember>>> {
                return imService.getGroupMember(groupId)
            }

            override fun saveCallResult(response: Result<List<GroupMember>>) {
            }
        }.asLiveData()
    }


    /**
     * Group details backed by the local group table. The response is stored through the DAO and
     * also pushed into the group cache and RongIM so the name and portrait update everywhere.
     */
    fun getGroupInfo(groupId: String): LiveData<Resource<GroupInfo>> {
        return object : NetworkBoundResource<GroupInfo, Result<GroupInfo>>() {
            override fun saveCallResult(item: Result<GroupInfo>) {

                dbManager.imGroupEntityDao?.apply {
                    item.data?.let {
                        insertGroupInfo(it)
                    }
                }

                // Runs outside the DAO block, so the caches are refreshed even if imGroupEntityDao
                // is null.
                item.data?.let {
                    DGroupInfoCrash.instance(context).updateGroupInfo(it.id, it.name, it.portraitUri)
                    RongIM.getInstance().refreshGroupInfoCache(Group(it.id, it.name, Uri.parse(it.portraitUri)))
                }

            }

            override fun loadFromDb(): LiveData<GroupInfo> {
                dbManager.imGroupEntityDao?.let {
                    return it.getGroupInfo(groupId)
                }
                return MediatorLiveData()

            }

            override fun createCall(): LiveData<Result<GroupInfo>> {
                return imService.getGroupInfo(groupId)
            }

        }.asLiveData()

    }


    /**
     * Each of the following reuses AddGroupMemberRequest as the payload for a different member
     * operation.
     */
    fun kickMember(addGroupMemberRequest: AddGroupMemberRequest): LiveData<Resource<Void>> {
        return object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return imService.kickMember(addGroupMemberRequest)
            }
        }.asLive()

    }

    fun setGroupMannger(addGroupMemberRequest: AddGroupMemberRequest): LiveData<Resource<Void>> {
        return object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return imService.setGroupMannger(addGroupMemberRequest)
            }
        }.asLive()
    }


    fun removeManger(addGroupMemberRequest: AddGroupMemberRequest): LiveData<Resource<Void>> {

        return object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return imService.removeManger(addGroupMemberRequest)
            }
        }.asLive()
    }


    /**
     * Sends a request to transfer the group to userId. Local member rows are untouched until
     * getGroupMember reloads them.
     */
    fun transferGroup(groupId: String, userId: String): LiveData<Resource<Void>> {
        return object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return imService.transferGroup(groupId, userId)
            }
        }.asLive()

    }

    //获取所有员工
    fun getAllUser(departId: String): LiveData<Resource<List<com.ixbebex.crm.entity.UserInfo>>> {
        // Loads users for a department and replaces the local user cache with the result,
        // refreshing each user in RongIM along the way.
        return object : NetWorkOnlyResource<List<com.ixbebex.crm.entity.UserInfo>, Result<List<com.ixbebex.crm.entity.UserInfo>>>() {

            override fun saveCall(response: Result<List<com.ixbebex.crm.entity.UserInfo>>?) {
                val list: ArrayList<UserCache> = ArrayList()
                response?.data?.let {
                    it.forEach {
                        RongIM.getInstance().refreshUserInfoCache(UserInfo(it.id, it.realname, Uri.parse(it.avatar)))
                        list.add(UserCache(it.id, it.realname, it.avatar))
                    }
                    DUserInfoCrash.instance(context).initUserCache(list)
                }
            }

            override fun callNet(): LiveData<Result<List<com.ixbebex.crm.entity.UserInfo>>> {
                return userApiService.getAllUserList("1.0", departId)
            }
        }.asLive()

    }

    /**
     * Returns the server's CreateGroupEntity. The new group is not written to any local store
     * here.
     */
    fun createGroup(createGroupRequset: CreateGroupRequset): LiveData<Resource<CreateGroupEntity>> {
        return object : NetWorkOnlyResource<CreateGroupEntity, Result<CreateGroupEntity>>() {
            override fun callNet(): LiveData<Result<CreateGroupEntity>> {
                return imService.createGroup(createGroupRequset)
            }
        }.asLive()
    }

    /**
     * Blocking DAO read for one stored member. It returns null when the DAO is missing or the
     * member has no row.
     */
    fun syncGetGroupMember(groupId: String, userId: String): GroupMemberDB? {
        dbManager.groupMemberDbDao?.let {
            return it.getGroupMember(groupId, userId)
        }
        return null
    }

    /**
     * Blocking read of a group's stored members that have the given numeric role, with null when
     * the DAO is missing.
     */
    fun syncGetGroupMemberFroRole(groupId: String, role: Int): List<GroupMemberDB>? {
        dbManager.groupMemberDbDao?.let {
            return it.getGroupMemberForRole(groupId, role)
        }
        return null
    }


    //获取星标人
    fun initTop(): LiveData<Resource<List<ChatListEntity>>> {

        // Fetches the pinned (starred) chat list. Local storage for that list is not refilled
        // here.
        return object : NetWorkOnlyResource<List<ChatListEntity>, Result<List<ChatListEntity>>>() {
            override fun callNet(): LiveData<Result<List<ChatListEntity>>> {
                // The local pinned table is cleared when the request is built, before any response
                // arrives, so it stays empty even if the call fails.
                dbManager.topDao?.let {
                    it.deleteAll()
                }

                return imService.getTopChat()
            }
        }.asLive()
    }

    //收藏或者取消收藏
    fun postChatTop(targetId: String, isTop: Int): LiveData<Resource<Boolean>> {
        // A separate MediatorLiveData is used so the Int response can be mapped to a Boolean and
        // local rows changed before observers see success.
        val result = MediatorLiveData<Resource<Boolean>>()
        // Observers get the loading state at once. This is why the LOADING branch below does
        // nothing.
        result.setValue(Resource.loading(null))
        result.addSource(object : NetWorkOnlyResource<Int, Result<Int>>() {
            override fun callNet(): LiveData<Result<Int>> {
                return imService.topChat("1.0", targetId, isTop)
            }
        }.asLive()) {
            when (it.status) {
                Status.SUCCESS -> {
                    // Both DAO calls run on success whatever isTop was, and they run in this
                    // order: the state update for targetId comes first, then its pinned row is
                    // deleted.
                    dbManager.topDao!!.updateState(1, targetId)
                    dbManager.topDao!!.deleteTop(targetId)

                    //如果是0  去掉收藏
                    result.setValue(Resource.success(it.data == 1))
                }

                Status.LOADING -> {
                }
                // Keeps the error code from the network resource but drops its data.
                Status.ERROR -> {
                    result.setValue(Resource.error(it.code, null))
                }
            }
        }

        return result

    }


    /**
     * Maps RongIM conversations to display info using only cached names and portraits, with no
     * network access. Conversations whose target is not in the cache are skipped, so the result
     * can be shorter than the input.
     */
    fun getConversationInfo(conversations: MutableList<Conversation>): List<ConversationInfo> {
        val list: MutableList<ConversationInfo> = ArrayList()
        conversations.forEach { conversation ->
            if (conversation.conversationType == Conversation.ConversationType.GROUP) {
                dbManager.cacheDao?.let {
                    it.getGroupInfo(conversation.targetId)?.let { groupInfo ->
                        list.add(ConversationInfo(conversation.targetId, Conversation.ConversationType.GROUP, groupInfo.portraitUri, groupInfo.groupName))
                    }
                }
            } else {
                dbManager.cacheDao?.let {
                    it.getUserInfo(conversation.targetId)?.let { userInfo ->
                        list.add(ConversationInfo(conversation.targetId, Conversation.ConversationType.PRIVATE, userInfo.portraitUri, userInfo.userName))
                    }
                }
            }
        }

        return list
    }

    /**
     * Sends recall parameters to the backend as strings. Removing the message from the local
     * conversation is not done here.
     */
    fun reCall(fromUserId: String, targetId: String, conversationType: String, messageUID: String, sentTime: String): LiveData<Resource<Void>> {
        return object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return imService.reCall("1.0", fromUserId, targetId, conversationType, messageUID, sentTime)
            }
        }.asLive()

    }


    fun forwardMsg(messageContents: MutableList<MessageContent>, targetIds: MutableList<TargetId>): LiveData<Resource<Void>> {
        // The payload object is built when forwardMsg is called, not inside callNet.
        val platFormSendMessage = PlatFormSendMessage(messageContents, targetIds)
        return object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return imService.platFromSendSMS("1.0", platFormSendMessage)
            }
        }.asLive()

    }

    //清除未读
    fun clearUnread(type: String): LiveData<Resource<Void>> {
        // type is passed through to the server unchanged to choose which unread counts to clear.
        return object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return imService.clearUnread("1.0", type )
            }
        }.asLive()

    }

    //获取未读
    fun getUnreadNum(): LiveData<Resource<UnReadMessage>>{
        // Fetches the current unread counts from the server. No result is cached locally.
        return object : NetWorkOnlyResource<UnReadMessage, Result<UnReadMessage>>() {

            override fun callNet(): LiveData<Result<UnReadMessage>> {
                return imService.getUnreadNum("1.0")
            }
        }.asLive()
    }

}
