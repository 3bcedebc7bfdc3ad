/*
 * Declares the app's HTTP endpoints for account, profile, contacts, chat settings, moments,
 * emoticons and favourites as a Retrofit interface, so Retrofit generates the implementation and
 * each method call describes one request. Every call returns LiveData holding a Result, so the
 * outcome reaches observers on their lifecycle rather than through a callback or a blocking call.
 * That requires a call adapter able to produce LiveData to be registered when the Retrofit
 * instance is built. Most methods put their first argument into a "version" header. Form methods
 * send url-encoded fields; the rest send a converter-serialised body or only path and query
 * values.
 */
package com.ixbebex.crm.im.service;

import androidx.lifecycle.LiveData;

import com.ixbebex.commonlibrary.network.Result;
import com.ixbebex.crm.im.SealTalkUrl;
import com.ixbebex.crm.im.model.ActionEmotion;
import com.ixbebex.crm.im.model.AddEmoticon;
import com.ixbebex.crm.im.model.AddFavRequest;
import com.ixbebex.crm.im.model.ChatListEntity;
import com.ixbebex.crm.im.model.CollectionFileItem;
import com.ixbebex.crm.im.model.CommentItem;
import com.ixbebex.crm.im.model.ContactGroupResult;
import com.ixbebex.crm.im.model.DelFavRequest;
import com.ixbebex.crm.im.model.EmoticonItem;
import com.ixbebex.crm.im.model.FriendBlackInfo;
import com.ixbebex.crm.im.model.FriendCircleContent;
import com.ixbebex.crm.im.model.FriendsCircleItem;
import com.ixbebex.crm.im.model.FrowardRequest;
import com.ixbebex.crm.im.model.GetPokeResult;
import com.ixbebex.crm.im.model.ImUserInfo;
import com.ixbebex.crm.im.model.InitTopEntity;
import com.ixbebex.crm.im.model.LoginEntity;
import com.ixbebex.crm.im.model.PlatFormSendMessage;
import com.ixbebex.crm.im.model.RegionResult;
import com.ixbebex.crm.im.model.UpdateInfoEntiy;
import com.ixbebex.crm.im.model.UploadTokenResult;
import com.ixbebex.crm.im.model.UserInfoEntity;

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
 * Relative paths resolve against the Retrofit base URL, so a base URL without a trailing slash
 * would lose its last path segment, while paths beginning with a slash ignore the base path
 * entirely.
 */
public interface UserService {

    @FormUrlEncoded
    @POST("user/login")
    LiveData<Result<LoginEntity>> getTestLogin(@Header("version") String version, @Field("username") String username, @Field("password") String password);

    @GET("user/regionlist")
    LiveData<Result<List<RegionResult>>> getRegionList(@Header("version") String version);

    @FormUrlEncoded
    @POST("msg/sms/send")
    LiveData<Result<String>> sendCode(@Header("version") String version, @Field("phone") String phone, @Field("scene") String scene, @Field("inviteCode") String inviteCode);

    @FormUrlEncoded
    @POST("msg/sms/validate")
    LiveData<Result<Void>> checkCheckCode(@Header("version") String mVersion, @Field("phone") String phone, @Field("scene") String scene, @Field("smsCode") String smsCode);

    @FormUrlEncoded
    @POST("user/reset-pwd")
    LiveData<Result> changePwd(@Header("version") String mVersion, @Field("password") String password, @Field("confirmPassword") String confirmPassword, @Field("smsCode") String smsCode, @Field("phone") String phone);
    @GET("chat/list")
    LiveData<Result<List<ChatListEntity>>> getChatStatus(@Header("version") String version);
    /**
     * The RequestBody is sent exactly as given, with its own media type, so callers must build it,
     * for example as JSON, before calling.
     */
    @POST("user/check_phone_available")
    LiveData<Result<Boolean>> checkPhoneAvailable(@Header("version") String version, @Body RequestBody phone);

    @POST("user/reset_password")
    LiveData<Result<String>> resetPassword(@Header("version") String version, @Body RequestBody json);
    @FormUrlEncoded
    @POST("user/set_portrait_uri")
    LiveData<Result> setPortrait(@Header("version") String version, @Field("portraitUri") String userCode);
    @FormUrlEncoded
    @POST("user/set_gender")
    LiveData<Result>setGender(@Header("version") String version, @Field("gender") String gender);
    @POST("user/info/update")
    @FormUrlEncoded
    LiveData<Result<UpdateInfoEntiy>> infoUpdate(@Header("version") String token, @Field("nickname") String nickname, @Field("avatar") String avatar, @Field("gender") int gender);
    @FormUrlEncoded
    @POST("user/set_nickname")
   LiveData<Result>setMyNickName(@Header("version") String version, @Field("nickname") String nickName);
    /**
     * The leading slash makes this path resolve from the host root, discarding any path in the
     * base URL, and unlike most methods here no version header is sent.
     */
    @GET("/api/user/concern")
    LiveData<Result>myFollow();
    @POST("user/set_st_account")
    LiveData<Result>setStAccount(@Header("version") String version, @Body RequestBody request);
    /**
     * The user id is URL-encoded into the path segment, so an id containing a slash or space
     * cannot split or break the path.
     */
    @GET("user/{user_id}")
    LiveData<Result<ImUserInfo>> getUserInfo(@Header("version") String version, @Path("user_id") String userId);


    @GET("user/blacklist")
    LiveData<Result<List<FriendBlackInfo>>> getFriendBlackList(@Header("version") String version);
    @FormUrlEncoded
    @POST("user/add_to_blacklist")
    LiveData<Result> addToBlackList(@Header("version") String version, @Field("friendId") String uid);
    @FormUrlEncoded
    @POST("user/remove_from_blacklist")
    LiveData<Result> removeFromBlackList(@Header("version") String version, @Field("friendId") String friendId);
    @POST("user/complaint")
    LiveData<Result>uploadComplaintsData(@Header("version") String version, @Body RequestBody json);

    /**
     * The path comes from a compile-time constant in SealTalkUrl, and a null status leaves the
     * query parameter out of the URL.
     */
    @GET(SealTalkUrl.GROUP_GET_ALL_IN_CONTACT)
    LiveData<Result<ContactGroupResult>> getGroupListInContact(@Header("version") String token, @Query("status") String status);

    @FormUrlEncoded
    @POST("user/change_password")
    LiveData<Result>changePassword(@Header("version") String version, @Field("newPassword") String newPassword, @Field("oldPassword") String oldPassword);

    /**
     * The annotations above the blank line still apply to this method, so the password and SMS
     * code go as form fields.
     */
    @FormUrlEncoded
    @POST("user/close")

    LiveData<Result<Void>>closeAccount(@Header("version") String version, @Field("password") String pwd, @Field("smsCode") String sms_code);

    @GET("user/register/step")
    LiveData<Result<Integer>>registStep(@Header("version") String version);
    /**
     * Query parameters follow declaration order and ints are written in decimal, so index 2 and
     * pageSize 20 end the URL with pageIndex=2&pageSize=20 after queryTime.
     */
    @GET("moment/list")
    LiveData<Result<FriendCircleContent>> friendsCircle(@Header("version") String token, @Query("queryTime") String queryTime, @Query("pageIndex") int index, @Query("pageSize") int pageSize);

    @GET("moment/listByUser")
    LiveData<Result<FriendCircleContent>> userFriendCircle(@Header("version") String token, @Query("userCode") String code, @Query("queryTime") String queryTime, @Query("pageIndex") int index, @Query("pageSize") int pageSize);

    @GET("moment/{id}")
    LiveData<Result<FriendsCircleItem>> friendCircleDetail(@Header("version") String token, @Path("id") String id);

    @FormUrlEncoded
    @POST("moment/comment/reply")
    LiveData<Result<CommentItem>> replayFriend(@Header("version") String token, @Field("commentId") String commentId, @Field("content") String content, @Field("displayName") String displayName);

    @FormUrlEncoded
    @POST("moment/comment")
    LiveData<Result<CommentItem>> commentFriend(@Header("version") String token, @Field("momentId") String momentId, @Field("content") String content);

    @POST("moment")
    LiveData<Result> sendFriend(@Header("version")String token, @Body RequestBody body);

    @POST("moment/like/{id}")
    LiveData<Result> friendLike(@Header("version") String token, @Path("id") String id);


    @GET("user/emoticons")
    LiveData<Result<List<EmoticonItem>>> userEmoticons(@Header("version") String token);

    @FormUrlEncoded
    @POST("user/homepage")
    LiveData<Result<String>>setHomeImg(@Header("version") String token,@Field("homepage") String homepage);

    @GET("moment/listPicture")
    LiveData<Result<List<String>>> userFriendImg(@Header("version") String token, @Query("userCode") String code);

    @GET("user/get_image_token")
    LiveData<Result<UploadTokenResult>> getImageUploadToken(@Header("version") String token);

    /**
     * Like myFollow, this resolves from the host root and sends no version header.
     */
    @GET("/api/user")
    LiveData<Result<UserInfoEntity>> userInfo();

    @GET("user/get_poke")
    LiveData<Result<GetPokeResult>> getReceivePokeMessageStatus(@Header("version") String token);

    @POST("user/set_poke")
    LiveData<Result> setReceivePokeMessageStatus(@Header("version") String token, @Body RequestBody body);

    @FormUrlEncoded
    @POST("user/signature")
    LiveData<Result<Void>>setSignature(@Header("version") String token,@Field("signature") String words);


    @POST("msg/send")
    LiveData<Result<Void>>platFromSendSMS(@Header("version") String token,@Body PlatFormSendMessage request);

    @POST("user/fav/add")
    LiveData<Result>addFav(@Header("version") String token,@Body AddFavRequest request);

    /**
     * A null collectId, searchText or type is omitted from the URL, while the int pageSize is
     * always sent.
     */
    @GET("user/fav/list")
    LiveData<Result<List<CollectionFileItem>>>collectionList(@Header("version") String token,@Query("collectId") String collectId, @Query("searchText") String searchText, @Query("type") String type,
                                                             @Query("pageSize") int pageSize);

    @POST("chat/front/{targetId}")
    LiveData<Result<Void>>chatFount(@Header("version") String token, @Path("targetId") String tagrgetId);

    @POST("moment/comment/del/{id}")
    LiveData<Result<Integer>> delFriendComment(@Header("version") String token, @Path("id") String id);

    @POST("moment/del/{id}")
    LiveData<Result<Void>> delFriendCircleMoment(@Header("version") String token, @Path("id") String id);

    /**
     * The ActionEmotion body is serialised by the converter; deletion and move-front share this
     * request type and differ only in path.
     */
    @POST("user/emoticon/delete")
    LiveData<Result<Void>>delEmoticon(@Header("version") String token,@Body ActionEmotion actionEmotion);

    @POST("user/emoticon/add")
    LiveData<Result<List<EmoticonItem>>>addEmoticons(@Header("version") String token, @Body AddEmoticon addEmoticon);

    @POST("user/emoticon/move-front")
    LiveData<Result<Void>> moveEmoticon(@Header("version") String token,@Body ActionEmotion actionEmotion);

    @FormUrlEncoded
    @POST("chat/mute")
    LiveData<Result<Integer>> postChatMute(@Header("version")String token,@Field("targetId") String targetId,@Field("isMute") int isMute);

    /**
     * The int argument named isMute is sent as the isTop field, so passing 1 puts isTop=1 in the
     * form.
     */
    @FormUrlEncoded
    @POST("chat/top")
    LiveData<Result<Integer>> postChatTop(@Header("version")String token,@Field("targetId") String targetId,@Field("isTop") int isMute);

    /**
     * This posts to the same chat/top path as postChatTop, but the whole list is serialised as the
     * body by the converter instead of being sent as form fields.
     */
    @POST("chat/top")
    LiveData<Result<Void>> initPostChat(@Header("version")String token, @Body List<InitTopEntity> targetId);



    @POST("msg/fav/send")
    LiveData<Result<Void>>frowdMsg(@Header("version")String token,@Body FrowardRequest request);

    @POST("user/fav/delete")
    LiveData<Result<Void>>delfrowdMsg(@Header("version")String token,@Body DelFavRequest request);

    /**
     * Unlike delfrowdMsg, this puts the id in the path instead of a request body.
     */
    @POST("user/fav/delete/{id}")
    LiveData<Result> delCollection(@Header("version")String token,@Path("id") String id);

}
