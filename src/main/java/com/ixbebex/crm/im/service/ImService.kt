/*
 * Declares Retrofit calls whose answers each come back as LiveData of Result. The group calls here
 * take typed Kotlin request objects and send no version header. The pinned-chat, recall,
 * forwarding and message-centre calls send the version header first. Two message-centre paths are
 * written inline rather than taken from SealTalkUrl.
 */
package com.ixbebex.crm.im.service

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.im.SealTalkUrl
import com.ixbebex.crm.im.model.ChatListEntity
import com.ixbebex.crm.im.model.PlatFormSendMessage
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The IM calls of the app's server (ImTask): the user's groups and their members, group
 * management, pinned chats, recall and server-side forwarding, and the message-centre unread
 * counts. The group and chat paths are those of SealTalkUrl.
 */
interface ImService {

    /** The groups the current user is in. */
    @GET(SealTalkUrl.GROUP_GET_ALL_IN_CONTACT)
    fun getGroupEntity(): LiveData<Result<List<GroupEntity>>>

    /**
     * Same path and group_id placeholder as GroupService.getGroupInfo, but the answer is parsed
     * into GroupInfo instead of GroupEntity.
     */
    @GET(SealTalkUrl.GROUP_GET_INFO)
    fun getGroupInfo(@Path("group_id") groupId: String): LiveData<Result<GroupInfo>>

    /**
     * Parsed into GroupMember, whose user field nests the member's profile beside the
     * group-specific role and name.
     */
    @GET(SealTalkUrl.GROUP_GET_MEMBER_INFO)
    fun getGroupMember(@Path("group_id") groupId: String): LiveData<Result<List<GroupMember>>>

    @POST(SealTalkUrl.GROUP_CREATE)
    fun createGroup(@Body createGroupRequset: CreateGroupRequset): LiveData<Result<CreateGroupEntity>>

    /**
     * addGroupMember, kickMember, setGroupMannger and removeManger all send an
     * AddGroupMemberRequest; only the path decides which action the server takes.
     */
    @POST(SealTalkUrl.GROUP_ADD_MEMBER)
    fun addGroupMember(@Body addGroupMemberRequest: AddGroupMemberRequest): LiveData<Result<Void>>

    @POST(SealTalkUrl.GROUP_KICK_MEMBER)
    fun kickMember(@Body addGroupMemberRequest: AddGroupMemberRequest): LiveData<Result<Void>>

    @POST(SealTalkUrl.GROUP_ADD_MANAGER)
    fun setGroupMannger(@Body addGroupMemberRequest: AddGroupMemberRequest): LiveData<Result<Void>>

    @POST(SealTalkUrl.GROUP_REMOVE_MANAGER)
    fun removeManger(@Body addGroupMemberRequest: AddGroupMemberRequest): LiveData<Result<Void>>

    /**
     * Uses the same GROUP_QUIT path and groupId form key as GroupService.quitGroup, but without
     * the version header.
     */
    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_QUIT)
    fun quitGroup(@Field("groupId") groupId: String): LiveData<Result<Void>>

    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_RENAME)
    fun renameGroupName(@Field("groupId") groupId: String, @Field("name") name: String): LiveData<Result<Void>>

    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_TRANSFER)
    fun transferGroup(@Field("groupId") groupId: String, @Field("userId") userId: String): LiveData<Result<Void>>

    /** The user's pinned chats. */
    @GET(SealTalkUrl.GET_CHAT_LIST)
    fun getTopChat(): LiveData<Result<List<ChatListEntity>>>

    /** Pins (isTop 1) or unpins (0) a chat; answers 1 when it is pinned now. */
    @FormUrlEncoded
    @POST(SealTalkUrl.POST_CHAT_TOP)
    fun topChat(@Header("version") platFromVersion: String, @Field("targetId") targetId: String, @Field("isTop") isTop: Int): LiveData<Result<Int>>

    /**
     * The parameters are non-null Kotlin Strings, so callers must supply every field, and sentTime
     * must already be text.
     */
    @FormUrlEncoded
    @POST(SealTalkUrl.RE_CALL)
    fun reCall(
        @Header("version") platFromVersion: String,
        @Field("fromUserId") fromUserId: String,
        @Field("targetId") targetId: String,
        @Field("conversationType") conversationType: String,
        @Field("messageUID") messageUID: String,
        @Field("sentTime") sentTime: String
    ): LiveData<Result<Void>>

    /** Sends the messages to each target on behalf of the current user. */
    @POST(SealTalkUrl.PLATFORM_SEND_MSG)
    fun platFromSendSMS(@Header("version") platFromVersion: String, @Body platFormSendMessage: PlatFormSendMessage): LiveData<Result<Void>>

    /** Marks the message centre's SYSTEM messages or ANNOUNCEMENTs as read. */
    @FormUrlEncoded
    @POST("/sys/message/clear-unread")
    fun clearUnread(@Header("version") platFromVersion: String, @Field("type") type: String): LiveData<Result<Void>>

    /**
     * Answers both counts in a single UnReadMessage, whereas clearUnread resets one kind at a
     * time, chosen by its type.
     */
    @GET("/sys/message/unread")
    fun getUnreadNum(@Header("version") platFromVersion: String): LiveData<Result<UnReadMessage>>
}
