/*
 * Maps each group operation to one HTTP request to the IM server, whose answer comes back as
 * LiveData wrapping the common Result type. Three request styles appear: a JSON RequestBody for
 * the calls whose body fields are noted beside them, @FormUrlEncoded form fields for short
 * parameter sets, and typed request objects for the mute calls. Path parameters fill placeholders
 * such as {group_id}, {groupId} and {memberId} in the SealTalkUrl constants, and @Query parameters
 * are appended to the URL.
 */
package com.ixbebex.crm.im.service;

import androidx.lifecycle.LiveData;

import com.ixbebex.commonlibrary.network.Result;
import com.ixbebex.crm.im.SealTalkUrl;
import com.ixbebex.crm.im.model.ActionMuteEntity;
import com.ixbebex.crm.im.model.AddMemberResult;
import com.ixbebex.crm.im.model.CopyGroupResult;
import com.ixbebex.crm.im.model.GroupEntity;
import com.ixbebex.crm.im.model.GroupExitedMemberInfo;
import com.ixbebex.crm.im.model.GroupMemberInfoDes;
import com.ixbebex.crm.im.model.GroupMemberInfoResult;
import com.ixbebex.crm.im.model.GroupNoticeInfoResult;
import com.ixbebex.crm.im.model.GroupNoticeResult;
import com.ixbebex.crm.im.model.GroupResult;
import com.ixbebex.crm.im.model.MuteTimeItem;
import com.ixbebex.crm.im.model.StopMuteRequest;
import com.ixbebex.crm.im.model.UserMuteRequest;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The group management calls of the IM server (GroupTask), at the paths of SealTalkUrl. Every call
 * takes the version header first; the request bodies are the JSON maps GroupTask builds.
 */
public interface GroupService {

    /**
     * Answers the new group as GroupResult; because the body is an opaque RequestBody, nothing
     * here checks its fields.
     */
    @POST(SealTalkUrl.GROUP_CREATE)
    LiveData<Result<GroupResult>> createGroup(@Header("version") String version, @Body RequestBody body);

    /**
     * The List type argument makes the converter read the answer's data as an array of
     * AddMemberResult.
     */
    @POST(SealTalkUrl.GROUP_ADD_MEMBER)
    LiveData<Result<List<AddMemberResult>>> addGroupMember(@Header("version") String version, @Body RequestBody body);

    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_JOIN)
    LiveData<Result> joinGroup(@Header("version") String version, @Field("shareUserId") String shareUserId, @Field("groupId") String groupId);

    @POST(SealTalkUrl.GROUP_KICK_MEMBER)
    LiveData<Result> kickMember(@Header("version") String version, @Body RequestBody body);

    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_QUIT)
    LiveData<Result> quitGroup(@Header("version") String version, @Field("groupId") String groupId);

    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_DISMISS)
    LiveData<Result> dismissGroup(@Header("version") String version, @Field("groupId") String groupId);

    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_TRANSFER)
    LiveData<Result> transferGroup(@Header("version") String version, @Field("groupId") String groupId, @Field("userId") String userId);

    /**
     * Takes name before groupId, the reverse of ImService.renameGroupName, but both send the same
     * two form keys.
     */
    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_RENAME)
    LiveData<Result> renameGroup(@Header("version") String version, @Field("name") String name, @Field("groupId") String groupId);

    /** Body: groupId, bulletin. */
    @POST(SealTalkUrl.GROUP_SET_BULLETIN)
    LiveData<Result> setGroupBulletin(@Header("version") String version, @Body RequestBody body);

    /** Sends the group's bulletin to the group as a message. */
    @POST(SealTalkUrl.GROUP_SEND_NOTICE)
    LiveData<Result> sendGroupBulletin(@Header("version") String version, @Path("groupId") String groupId);

    @GET(SealTalkUrl.GROUP_GET_BULLETIN)
    LiveData<Result<GroupNoticeResult>> getGroupBulletin(@Header("version") String version, @Query("groupId") String groupId);

    /** Body: groupId, portraitUri. */
    @POST(SealTalkUrl.GROUP_SET_PORTRAIT_URL)
    LiveData<Result> setGroupPortraitUri(@Header("version") String version, @Body RequestBody body);

    /** The current user's display name in the group. */
    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_SET_DISPLAY_NAME)
    LiveData<Result> setMemberDisplayName(@Header("version") String version, @Field("groupId") String groupId, @Field("displayName") String displayName);

    @GET(SealTalkUrl.GROUP_GET_INFO)
    LiveData<Result<GroupEntity>> getGroupInfo(@Header("version") String version, @Path("group_id") String groupId);

    /**
     * Uses the same group_id placeholder as getGroupInfo and answers a list of
     * GroupMemberInfoResult.
     */
    @GET(SealTalkUrl.GROUP_GET_MEMBER_INFO)
    LiveData<Result<List<GroupMemberInfoResult>>> getGroupMemberList(@Header("version") String version, @Path("group_id") String groupId);

    /** Body: groupId, memberIds. */
    @POST(SealTalkUrl.GROUP_REMOVE_MANAGER)
    LiveData<Result> removeManager(@Header("version") String version, @Body RequestBody body);

    /** Body: groupId, memberIds. */
    @POST(SealTalkUrl.GROUP_ADD_MANAGER)
    LiveData<Result> addManager(@Header("version") String version, @Body RequestBody body);

    /** muteStatus 1 mutes every member but the owner and the managers, 0 lifts it. */
    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_MUTE_ALL)
    LiveData<Result> muteAll(@Header("version") String version, @Field("muteStatus") int muteStatus, @Field("groupId") String groupId);

    /** Body: groupId, memberProtection. */
    @POST(SealTalkUrl.GROUP_MEMBER_PROTECTION)
    LiveData<Result> setGroupProtection(@Header("version") String version, @Body RequestBody body);

    /**
     * Sends certiStatus as a String field, while muteAll passes an int that Retrofit turns into
     * text; both arrive as form text.
     */
    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_SET_CERTIFICATION)
    LiveData<Result<Void>> setCertification(@Header("version") String version, @Field("groupId") String groupId, @Field("certiStatus") String certiStatus);

    /** Body: groupId. Keeps the group in the user's group address book. */
    @POST(SealTalkUrl.GROUP_SAVE_TO_CONTACT)
    LiveData<Result> saveToContact(@Header("version") String version, @Body RequestBody body);

    /** Body: groupId. */
    @POST(SealTalkUrl.GROUP_SAVE_TO_CONTACT + "/remove")
    LiveData<Result> removeFromContact(@Header("version") String version, @Body RequestBody body);

    /** The group notices (invitations waiting for a decision) of the user. */
    @GET(SealTalkUrl.GROUP_GET_NOTICE_INFO)
    LiveData<Result<List<GroupNoticeInfoResult>>> getGroupNoticeInfo(@Header("version") String version, @Query("userCodes") String userCodes);

    /** Body: groupId, receiverId, status, noticeId, recordId. */
    @POST(SealTalkUrl.GROUP_SET_NOTICE_STATUS)
    LiveData<Result<Void>> setGroupNoticeStatus(@Header("version") String version, @Body RequestBody body);

    /**
     * Sends only the version header; the POST has no body and no parameters.
     */
    @POST(SealTalkUrl.GROUP_CLEAR_NOTICE)
    LiveData<Result<Void>> clearGroupNotice(@Header("version") String version);

    /** Body: groupId, name, portraitUri. */
    @POST(SealTalkUrl.GROUP_COPY)
    LiveData<Result<CopyGroupResult>> copyGroup(@Header("version") String version, @Body RequestBody body);

    /** Body: groupId. */
    @POST(SealTalkUrl.GROUP_GET_EXITED)
    LiveData<Result<List<GroupExitedMemberInfo>>> getGroupExitedMemberInfo(@Header("version") String version, @Body RequestBody body);

    /**
     * Despite its name, this is a form POST, keyed by groupId and memberId like setGroupInfoDes.
     */
    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_GET_MEMBER_INFO_DES)
    LiveData<Result<GroupMemberInfoDes>> getGroupInfoDes(@Header("version") String version, @Field("groupId") String groupId, @Field("memberId") String memberId);

    /**
     * Writes groupNickname for the member that the same two keys select in getGroupInfoDes.
     */
    @FormUrlEncoded
    @POST(SealTalkUrl.GROUP_SET_MEMBER_INFO_DES)
    LiveData<Result<Void>> setGroupInfoDes(@Header("version") String version, @Field("groupId") String groupId, @Field("memberId") String memberId,
                                           @Field("groupNickname") String groupNickname);

    /**
     * The Retrofit converter serializes StopMuteRequest, unlike the calls that take a prebuilt
     * RequestBody; setUserMute works the same way.
     */
    @POST(SealTalkUrl.STOP_MUTE)
    LiveData<Result> stopMute(@Header("version") String version, @Body StopMuteRequest request);

    @GET(SealTalkUrl.ACTION_MUTE)
    LiveData<Result<ActionMuteEntity>> actionMute(@Header("version") String version, @Path("groupId") String groupId, @Path("memberId") String memberId);

    /**
     * Takes no input but the header; the answer lists MuteTimeItem entries.
     */
    @GET(SealTalkUrl.MUTE_TIME)
    LiveData<Result<List<MuteTimeItem>>> muteTimes(@Header("version") String version);

    @POST(SealTalkUrl.USER_MUTE)
    LiveData<Result> setUserMute(@Header("version") String version, @Body UserMuteRequest request);

    /**
     * Every field is a String, so a numeric sent time must be turned into text before the call;
     * ImService.reCall sends the same keys to the same path.
     */
    @FormUrlEncoded
    @POST(SealTalkUrl.RE_CALL)
    LiveData<Result> reCall(@Header("version") String version, @Field("fromUserId") String fromUserId, @Field("targetId") String targetId,
                            @Field("conversationType") String conversationType, @Field("messageUID") String messageUID, @Field("sentTime") String sentTime);

    /** 1 when the sender may still recall in the group (not muted). */
    @GET(SealTalkUrl.CAN_RE_CALL)
    LiveData<Result<Integer>> canReCall(@Header("version") String version, @Query("groupId") String groupId, @Query("fromUserId") String fromUserId,
                                        @Query("sentTime") String sentTime);

    /** 1 when the current user is a member of the group. */
    @GET(SealTalkUrl.IN_GROUP)
    LiveData<Result<Integer>> inGroup(@Header("version") String version, @Path("groupId") String groupId);

    /**
     * Single-member counterpart of getGroupMemberList, addressed by {groupId} and {memberId}
     * instead of {group_id}.
     */
    @GET(SealTalkUrl.SINGLE_MEMBER)
    LiveData<Result<GroupMemberInfoResult>> singleGroupMember(@Header("version") String version, @Path("groupId") String groupId, @Path("memberId") String memberId);
}
