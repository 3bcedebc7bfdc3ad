/*
 * Wraps the app's user-side backend work (group lists, favourites, moments, emoticons,
 * registration, chat top/mute state, complaints and user profiles) so that most methods return a
 * LiveData of Resource. Single requests wrap one UserService call in a NetWorkOnlyResource. Cached
 * data uses NetworkBoundResource, whose saveCallResult writes the reply into DAOs taken from
 * DBmannger and whose loadFromDb reads them back as LiveData. Flows that first upload files to OSS
 * through FileManager chain two sources on a MediatorLiveData: it starts at loading, then forwards
 * the upload's error or the second request's final state. Image, GIF and video messages go through
 * RongIM, and FileManager performs the real upload inside the SDK's attach callback, reporting
 * progress and the resulting URL back to it.
 */
package com.ixbebex.crm.im.task;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.tencent.bugly.crashreport.CrashReport;
import com.ixbebex.commonlibrary.network.HttpClientManager;
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource;
import com.ixbebex.commonlibrary.network.NetworkBoundResource;
import com.ixbebex.commonlibrary.network.Resource;
import com.ixbebex.commonlibrary.network.Result;
import com.ixbebex.commonlibrary.network.Status;
import com.ixbebex.commonlibrary.network.ThreadManager;
import com.ixbebex.commonlibrary.util.MD5Util;
import com.ixbebex.crm.CrmApp;
import com.ixbebex.crm.control.OssService;
import com.ixbebex.crm.database.DBmannger;
import com.ixbebex.crm.im.IMManager;
import com.ixbebex.crm.im.SearchUtils;
import com.ixbebex.crm.im.dao.GroupDao;
import com.ixbebex.crm.im.dao.ImUserDao;
import com.ixbebex.crm.im.model.ActionEmotion;
import com.ixbebex.crm.im.model.AddEmoticon;
import com.ixbebex.crm.im.model.AddFavRequest;
import com.ixbebex.crm.im.model.ChatListEntity;
import com.ixbebex.crm.im.model.CollectionFileItem;
import com.ixbebex.crm.im.model.CommentItem;
import com.ixbebex.crm.im.model.ContactGroupResult;
import com.ixbebex.crm.im.model.DelFavRequest;
import com.ixbebex.crm.im.model.EmoticonItem;
import com.ixbebex.crm.im.model.FrowardRequest;
import com.ixbebex.crm.im.model.GroupEntity;
import com.ixbebex.crm.im.model.ImUserInfo;
import com.ixbebex.crm.im.model.InitTopEntity;
import com.ixbebex.crm.im.model.MessageContent;
import com.ixbebex.crm.im.model.PlatFormSendMessage;
import com.ixbebex.crm.im.model.TargetId;
import com.ixbebex.crm.im.model.UpdateInfoEntiy;
import com.ixbebex.crm.im.rebuildkit.CacheDao;
import com.ixbebex.crm.im.rebuildkit.DGroupInfoCrash;
import com.ixbebex.crm.im.rebuildkit.DUserInfoCrash;
import com.ixbebex.crm.im.rebuildkit.GroupCache;
import com.ixbebex.crm.im.rebuildkit.TopDao;
import com.ixbebex.crm.im.rebuildkit.TopEntity;
import com.ixbebex.crm.im.service.UserService;
import com.ixbebex.crm.util.FileManager;
import com.ixbebex.crm.util.RetrofitUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

//用户数据获取模块
public class UserTask {
    /**
     * Built from the shared HttpClientManager client. Every request in this class passes the
     * version string "1.0" as its first argument.
     */
    private UserService               userService;
    /**
     * Always holds the application context (see the constructor), so a long-lived task never keeps
     * an Activity alive. It is used when getUserInfo updates DUserInfoCrash.
     */
    private Context                   context;
    /**
     * Source of every DAO used here. Several methods null-check the DAO they get from it before
     * use, and a null DAO makes them skip the write or return an empty LiveData.
     */
    private DBmannger                 dbManager;
    private IMManager                 imManager;
    private FileManager               fileManager;
    /**
     * Static and created without an explicit Looper, so it binds to the Looper of the thread that
     * first loads this class, normally the main thread. All instances share it, and only the
     * delayed image send uses it.
     */
    private static Handler            handler= new Handler();
    /**
     * 用来控制发送图片的回调
     */
    public interface NextCallBack  {
        /**
         * Invoked once when a callback-style image, GIF or video send ends in success or error.
         * This lets a caller send a queue of media one at a time.
         */
        public void doNext();
    }

    /**
     * The constructor only wires dependencies and makes no network or database call. The DAOs are
     * fetched later, on each use, rather than cached here.
     */
    public UserTask(Context context){
        this.context=context.getApplicationContext();
        this.userService=HttpClientManager.Companion.getInstance().getClient().createService(UserService.class);
        dbManager= DBmannger.Companion.getInstance(context.getApplicationContext());
        imManager=IMManager.getInstance();
        fileManager=FileManager.INSTANCE;
    }
    /**
     * 获取通讯录群组列表。
     */
    public LiveData<Resource<List<GroupEntity>>> getContactGroupList(){
        // Contact groups: the server reply (called with a null scope) is stored with the
        // in-contact flag set, and the UI observes the stored list rather than the raw reply.
        NetworkBoundResource<List<GroupEntity>,Result<ContactGroupResult>> net=new
                NetworkBoundResource<List<GroupEntity>, Result<ContactGroupResult>>() {
                    @Override
                    protected LiveData<Result<ContactGroupResult>> createCall() {
                        return userService.getGroupListInContact("1.0",null);
                    }
                    @Override
                    protected void saveCallResult(Result<ContactGroupResult> item0) {
                        // Without a GroupDao there is nowhere to persist, so the reply is dropped.
                        // loadFromDb then falls back to its null value.
                        GroupDao groupDao=dbManager.getGroupDao();
                        if(groupDao==null){
                            return;
                        }
                        // The clear runs before the data check, so it takes effect even when the
                        // reply carries no data and nothing is inserted afterwards.
                        groupDao.clearAllGroupContact();
                        ContactGroupResult item=item0.getData();
                        if(item==null){
                            return;
                        }
                        List<GroupEntity> list=item.getList();
                        if(list!=null&&list.size()>0){
                            for(GroupEntity groupEntity:list){
                                // Flag value 1 marks these rows as contact groups. getAllGroupList
                                // writes 0 for the groups it stores.
                                groupEntity.setIsInContact(1);
                            }
                            groupDao.insertGroup(list);
                        }
                    }
                    @Override
                    protected LiveData<List<GroupEntity>> loadFromDb() {
                        GroupDao groupDao=dbManager.getGroupDao();
                        if(groupDao!=null){
                            return groupDao.getContactGroupInfoList();
                        }
                        // A LiveData that already holds null gives observers one null emission.
                        // This differs from getUserInfo's fallback, which never emits.
                        return new MutableLiveData<>(null);
                    }
                };
        return net.asLiveData();
    }
    /**
     * 获取全部群组列表。
     */
    public LiveData<Resource<List<GroupEntity>>> getAllGroupList(){
        // Same flow as getContactGroupList, but it requests scope "ALL", stores each group with
        // in-contact flag 0, and reads back every stored group.
        NetworkBoundResource<List<GroupEntity>,Result<ContactGroupResult>> net=new
                NetworkBoundResource<List<GroupEntity>, Result<ContactGroupResult>>() {
                    @Override
                    protected LiveData<Result<ContactGroupResult>> createCall() {
                        return userService.getGroupListInContact("1.0","ALL");
                    }
                    @Override
                    protected void saveCallResult(Result<ContactGroupResult> item0) {
                        GroupDao groupDao=dbManager.getGroupDao();
                        if(groupDao==null){
                            return;
                        }
                        groupDao.clearAllGroupContact();
                        ContactGroupResult item=item0.getData();
                        if(item==null){
                            return;
                        }
                        List<GroupEntity> list=item.getList();
                        if(list!=null&&list.size()>0){
                            for(GroupEntity groupEntity:list){
                                groupEntity.getPortraitUri();
                                // Example: a group that arrives here is saved with flag 0, while
                                // the same group from getContactGroupList is saved with 1. The
                                // last writer decides the flag.
                                groupEntity.setIsInContact(0);
                            }
                            groupDao.insertGroup(list);
                        }
                    }
                    @Override
                    protected LiveData<List<GroupEntity>> loadFromDb() {
                        GroupDao groupDao=dbManager.getGroupDao();
                        if(groupDao!=null){
                            // This reads every stored group, not only the contact groups.
                            return groupDao.getAllGroupInfoList();
                        }
                        return new MutableLiveData<>(null);
                    }
                };
        return net.asLiveData();
    }
    /**
     * 收藏列表
     * @return
     */
    public LiveData<Resource<List<CollectionFileItem>>> collectionList(final String collectId, final String searchText, final String type){
        // One network page of favourites, with no local cache. The page size 30 is fixed here, and
        // collectId, searchText and type go to the server unchanged.
        NetWorkOnlyResource<List<CollectionFileItem>,Result<List<CollectionFileItem>>> netWorkOnlyResource= new NetWorkOnlyResource<List<CollectionFileItem>,Result<List<CollectionFileItem>>>(){
            @Override
            public LiveData<Result<List<CollectionFileItem>>> callNet() {
                return userService.collectionList("1.0",collectId,searchText,type,30);
            }
        };
        return netWorkOnlyResource.asLive();
    }
    /**
     * 添加收藏
     * @param addFavRequest
     * @return
     */
    public LiveData<Resource<Void>> addFav(final AddFavRequest addFavRequest){
        // The raw Result type carries no typed data, so success arrives as Resource<Void>.
        NetWorkOnlyResource<Void,Result> res=new NetWorkOnlyResource<Void,Result>(){
            @Override
            public LiveData<Result> callNet() {
                return userService.addFav("1.0",addFavRequest);
            }
        };
        return res.asLive();
    }
    /**
     * 删除收藏
     * @param id
     * @return
     */
    public LiveData<Resource<Void>> delCollection(final String id){
        // Deletes one favourite by id. Nothing local is touched, so callers must refresh any list
        // they hold.
        NetWorkOnlyResource<Void,Result> res=new NetWorkOnlyResource<Void,Result>(){

            @Override
            public LiveData<Result> callNet() {
                return userService.delCollection("1.0",id);
            }
        };
        return res.asLive();
    }
    /**
     * 点赞
     * @param id
     * @return
     */
    public LiveData<Resource<Integer>> likeFriend(final String id, final int value){
        // Sends only the moment id to the like endpoint. The Integer in the resource comes from
        // the reply as NetWorkOnlyResource maps it.
        NetWorkOnlyResource<Integer,Result> res=new NetWorkOnlyResource<Integer,Result>(){
            @Override
            public LiveData<Result> callNet() {
                return userService.friendLike("1.0",id);
            }
        };
        return res.asLive();
    }

    /**
     * 评论
     * @param momentId
     * @param content
     * @return
     */
    public LiveData<Resource<CommentItem>> commentFriend(final String momentId, final String content,final int postion){
        // Posts a comment and returns the created CommentItem for the UI to insert.
        NetWorkOnlyResource<CommentItem,Result<CommentItem>> res=new NetWorkOnlyResource<CommentItem,Result<CommentItem>>(){
            @Override
            public LiveData<Result<CommentItem>> callNet() {
                return userService.commentFriend("1.0",momentId,content);
            }
            @Override
            protected CommentItem transformRequestType(Result<CommentItem> request) {
                CommentItem commentItem=request.getData();
                commentItem.postion=postion;
                return commentItem;
            }
        };
        return res.asLive();
    }

    /**
     * 回复评论
     * @param commentId
     * @param content
     * @param displayName
     * @return
     */
    public LiveData<Resource<CommentItem>> replayFriend(final String commentId, final String content, final String displayName,final int postion){
        // Same as commentFriend, except it targets an existing comment and sends the display name
        // of the person being answered.
        NetWorkOnlyResource<CommentItem,Result<CommentItem>> res=new NetWorkOnlyResource<CommentItem,Result<CommentItem>>(){
            @Override
            public LiveData<Result<CommentItem>> callNet() {
                return userService.replayFriend("1.0",commentId,content,displayName);
            }
            @Override
            public CommentItem transformRequestType(Result<CommentItem> request) {
                // As in commentFriend, the caller's postion is copied onto the reply so the
                // observer knows which row to refresh.
                CommentItem commentItem=request.getData();
                commentItem.postion=postion;
                return commentItem;
            }
        };
        return res.asLive();
    }

    /**
     * 发布动态
     * @param content
     * @return
     */
    public LiveData<Resource<Void>> sendFriend(final String content, List<Uri> list,final String
            type,final String share_url){
        // Publishes a moment in up to two steps: upload the images, then post the text with their
        // URLs. The result starts at loading and ends at the first error or the post's success.
        MediatorLiveData<Resource<Void>> result= new MediatorLiveData<>();
        result.setValue(Resource.Companion.loading(null));

        // A null list skips uploading and goes straight to the post. A non-null list, even an
        // empty one, goes through uploadToOSSList first.
        if(list!=null){
            LiveData<Resource<List<String>>> netWorkOnlyResource=fileManager.uploadToOSSList(list,CrmApp.Companion.get_isntance());
            result.addSource(netWorkOnlyResource, new Observer<Resource<List<String>>>() {
                @Override
                public void onChanged(Resource<List<String>> listResource) {
                    // The finished upload source is detached once it leaves loading. A repeat
                    // emission from it therefore cannot launch a second post.
                    if (listResource.getStatus() != Status.LOADING) {
                        result.removeSource(netWorkOnlyResource);
                    }
                    if (listResource.getStatus() == Status.ERROR) {
                        // Only the upload's error code is forwarded. The post is never attempted
                        // after a failed upload.
                        result.setValue(Resource.Companion.error(listResource.getCode(),null));
                    } else if (listResource.getStatus() == Status.SUCCESS) {
                        // Example: three URIs upload to a list of three URL strings, which are
                        // passed on as the "url" field of the post body.
                        LiveData<Resource<Void>> res= uploadFriendImgs(content,listResource.getData(),type,share_url);
                        result.addSource(res, new Observer<Resource<Void>>() {
                            @Override
                            public void onChanged(Resource<Void> friendResource) {
                                // The same detach-on-finish rule applies to the post request.
                                if(friendResource.getStatus() != Status.LOADING){
                                    result.removeSource(res);
                                }
                                if(friendResource.getStatus()==Status.ERROR){
                                    result.setValue(Resource.Companion.error(friendResource.getCode(),null));
                                }else if(friendResource.getStatus()==Status.SUCCESS){
                                    // The post's own success resource is forwarded as is, so its
                                    // data and code reach the caller unchanged.
                                    result.setValue(friendResource);
                                }
                            }
                        });
                    }
                }
            });
        }else{
            // With no images, the post is sent with a null url list.
            LiveData<Resource<Void>> res= uploadFriendImgs(content,null,type,share_url);
            result.addSource(res, new Observer<Resource<Void>>() {
                @Override
                public void onChanged(Resource<Void> friendResource) {
                    if(friendResource.getStatus() != Status.LOADING){
                        result.removeSource(res);
                    }
                    if(friendResource.getStatus()==Status.ERROR){
                        result.setValue(Resource.Companion.error(friendResource.getCode(),null));
                    }else if(friendResource.getStatus()==Status.SUCCESS){
                        result.setValue(friendResource);
                    }
                }
            });
        }


        return result;
    }

    private LiveData<Resource<Void>> uploadFriendImgs(final String content,final List<String> url,final String type,
                                                      final String share_url){
            // Builds the post's JSON body from four fields and returns the request's resource. The
            // sendFriend chain observes it.
            return new NetWorkOnlyResource<Void,Result>(){
                    @Override
                    public LiveData<Result> callNet() {
                        // Keys are the server's field names. url is either the uploaded URL list
                        // or null, and share_url and type are passed through untouched.
                        HashMap<String,Object> jsonObject=new HashMap<>();
                        jsonObject.put("content",content);
                        jsonObject.put("url",url);
                        jsonObject.put("type",type);
                        jsonObject.put("share_url",share_url);
                        // The map is turned into the request body by RetrofitUtil.createValueNull
                        // before the call. The body is built inside callNet, so it exists only
                        // once the request is made.
                        RequestBody requestBody = RetrofitUtil.INSTANCE.createValueNull(jsonObject);
                        return userService.sendFriend("1.0",requestBody);
                    }
                }.asLive();

    }
    /**
     * 设置签名
     * @param sign
     * @return
     */
    public LiveData<Resource<Void>> setSignature(final String sign){
        // Single request that updates the user's signature. No local profile row is changed here.
        NetWorkOnlyResource<Void,Result<Void>> res=new NetWorkOnlyResource<Void,Result<Void>>(){
            @Override
            public LiveData<Result<Void>> callNet()  {
                return userService.setSignature("1.0",sign);
            }}; return res.asLive();
    }

    /**
     * 获取表情
     */
    public LiveData<Resource<List<EmoticonItem>>> userEmoticons(){
        // Fetches the user's emoticon list straight from the server each time, with no local
        // cache.
        NetWorkOnlyResource<List<EmoticonItem>,Result<List<EmoticonItem>>> netWorkOnlyResource=new
                NetWorkOnlyResource<List<EmoticonItem>, Result<List<EmoticonItem>>>() {
                    @Override
                    public LiveData<Result<List<EmoticonItem>>> callNet()  {
                        return userService.userEmoticons("1.0");
                    }
                };
        return netWorkOnlyResource.asLive();
    }

    /**
     * 添加网络表情
     * @param addEmoticon
     * @return
     */
    public LiveData<Resource<List<EmoticonItem>>>  addEmoticons(AddEmoticon addEmoticon){
        // Adds emoticons by URL. The reply carries the emoticon list the server returns, which
        // addEmoticonsFromPhoto forwards to its caller.
        NetWorkOnlyResource<List<EmoticonItem>,Result<List<EmoticonItem>>> netWorkOnlyResource=new NetWorkOnlyResource<List<EmoticonItem>, Result<List<EmoticonItem>>>(){
            @Override
            public LiveData<Result<List<EmoticonItem>>> callNet() {
                return userService.addEmoticons("1.0",addEmoticon);
            }
        };
        return netWorkOnlyResource.asLive();
    }

    /**
     * 移动表情
     * @param emoticon
     * @return
     */
    public LiveData<Resource<Void>> moveEmoticons(ActionEmotion emoticon){
        // Sends the move description in ActionEmotion as is. Ordering rules are applied on the
        // server side.
        NetWorkOnlyResource<Void,Result<Void>> netWorkOnlyResource=new NetWorkOnlyResource<Void, Result<Void>>(){
            @Override
            public LiveData<Result<Void>> callNet() {
                return userService.moveEmoticon("1.0",emoticon);
            }
        };
        return netWorkOnlyResource.asLive();
    }

    /**
     * 删除表情
     * @param addEmoticon
     * @return
     */
    public LiveData<Resource<Void>> delEmoticons(ActionEmotion addEmoticon){
        // Deletes the emoticons described in the ActionEmotion and returns no data.
        NetWorkOnlyResource<Void,Result<Void>> netWorkOnlyResource=new NetWorkOnlyResource<Void, Result<Void>>(){
            @Override
            public LiveData<Result<Void>> callNet() {
                return userService.delEmoticon("1.0",addEmoticon);
            }
        };
        return netWorkOnlyResource.asLive();
    }

    /**
     * 从图片里增加表情
     * @param list
     * @return
     */
    public LiveData<Resource<List<EmoticonItem>>> addEmoticonsFromPhoto(List<Uri> list){
        // Turns local images into emoticons: upload to OSS, put the returned URLs into an
        // AddEmoticon, then call addEmoticons. The same two-source MediatorLiveData pattern as
        // sendFriend is used.
        MediatorLiveData<Resource<List<EmoticonItem>>> result= new MediatorLiveData<>();
        result.setValue(Resource.Companion.loading(null));

        // Only a non-null list starts any work. The returned LiveData emits its initial loading
        // value first.
        if(list!=null){
            LiveData<Resource<List<String>>> netWorkOnlyResource=fileManager.uploadToOSSList(list,CrmApp.Companion.get_isntance());
            result.addSource(netWorkOnlyResource, new Observer<Resource<List<String>>>() {
                @Override
                public void onChanged(Resource<List<String>> listResource) {
                    // The upload source is detached once finished, so a late repeat emission
                    // cannot add the emoticons twice.
                    if (listResource.getStatus() != Status.LOADING) {
                        result.removeSource(netWorkOnlyResource);
                    }
                    if (listResource.getStatus() == Status.ERROR) {
                        result.setValue(Resource.Companion.error(listResource.getCode(),null));
                    } else if (listResource.getStatus() == Status.SUCCESS) {
                        AddEmoticon addEmoticon=new AddEmoticon();
                        // Appends to the emoticons list held by the new AddEmoticon. Example: two
                        // uploaded images give two URL entries in one add request.
                        addEmoticon.emoticons.addAll(listResource.getData());
                        LiveData<Resource<List<EmoticonItem>>> res= addEmoticons(addEmoticon);
                        result.addSource(res, new Observer<Resource<List<EmoticonItem>>>() {
                            @Override
                            public void onChanged(Resource<List<EmoticonItem>> listItem) {
                                // The second request is detached in the same way after it leaves
                                // loading.
                                if(listItem.getStatus() != Status.LOADING){
                                    result.removeSource(res);
                                }
                                if(listItem.getStatus()==Status.ERROR){
                                    result.setValue(Resource.Companion.error(listItem.getCode(),null));
                                }else if(listItem.getStatus()==Status.SUCCESS){
                                    // The emitted list is the server's emoticon list after the
                                    // add, not just the new items.
                                    result.setValue(listItem);
                                }
                            }
                        });
                    }
                }
            });
        }

        return result;
    }

    /**
     * 注册第几步
     * @return
     */
    public LiveData<Resource<Integer>> registStep(){
        // Asks the server which registration step the user has reached, returned as an Integer.
        NetWorkOnlyResource<Integer,Result<Integer>> netWorkOnlyResource=new NetWorkOnlyResource<Integer, Result<Integer>>(){

            @Override
            public LiveData<Result<Integer>> callNet() {
                return userService.registStep("1.0");
            }};return netWorkOnlyResource.asLive();
    }

    /**
     * 注册用户信息
     * @param nickName
     * @param headImg
     * @param sex
     * @return
     */
    private LiveData<Resource<UpdateInfoEntiy>> infoUpdate(final String nickName, final String headImg, final int sex) {
        // Second half of infoUpdate1: it sends the profile with an already-uploaded head image URL
        // rather than a local URI.
        NetWorkOnlyResource<UpdateInfoEntiy, Result<UpdateInfoEntiy>> result = new NetWorkOnlyResource<UpdateInfoEntiy, Result<UpdateInfoEntiy>>() {
            @Override
            public LiveData<Result<UpdateInfoEntiy>> callNet() {
                return userService.infoUpdate("1.0", nickName, headImg, sex);
            }
        };
        return result.asLive();
    }
    /**
     * 注册用户信息
     * @param nickName
     * @param headImgUri
     * @param sex
     * @return
     */
    public LiveData<Resource<UpdateInfoEntiy>> infoUpdate1(final String nickName, Uri headImgUri, final int sex) {
        // Uploads the head image to OSS first, then calls infoUpdate with the returned URL,
        // forwarding the first error or the final success.
        MediatorLiveData<Resource<UpdateInfoEntiy>> result= new MediatorLiveData<>();
        result.setValue(Resource.Companion.loading(null));
        // Only a non-null headImgUri starts the upload and update chain.
        if(headImgUri!=null){
            LiveData<Resource<String>> netWorkOnlyResource=fileManager.uploadToOSS(headImgUri,CrmApp.Companion.get_isntance());
            result.addSource(netWorkOnlyResource, new Observer<Resource<String>>() {
                @Override
                public void onChanged(Resource<String> stringResource) {

                    // The upload source is detached once it is no longer loading, so infoUpdate
                    // runs at most once per upload.
                    if (stringResource.getStatus() != Status.LOADING) {
                        result.removeSource(netWorkOnlyResource);
                    }
                    if (stringResource.getStatus() == Status.ERROR) {
                        result.setValue(Resource.Companion.error(stringResource.getCode(), null));
                    } else if (stringResource.getStatus() == Status.SUCCESS) {
                        // Example: an upload that succeeds with a URL string passes that string as
                        // headImg, together with the caller's nickName and sex.
                        LiveData<Resource<UpdateInfoEntiy>> res= infoUpdate(nickName,stringResource.getData(),sex);
                        result.addSource(res, new Observer<Resource<UpdateInfoEntiy>>() {
                            @Override
                            public void onChanged(Resource<UpdateInfoEntiy> updateInfoEntiyResource) {
                                // The update request is detached in the same way after it leaves
                                // loading.
                                if(updateInfoEntiyResource.getStatus() != Status.LOADING){
                                    result.removeSource(res);
                                }
                                if(updateInfoEntiyResource.getStatus()==Status.ERROR){
                                    result.setValue(Resource.Companion.error(updateInfoEntiyResource.getCode(),null));
                                }else if(updateInfoEntiyResource.getStatus()==Status.SUCCESS){
                                    result.setValue(updateInfoEntiyResource);
                                }
                            }
                        });
                    }
                }
            });
        }
        return result;


    }

    /**
     * 注册校验验证码
     * @param phone
     * @param scene
     * @param smsCode
     * @return
     */
    public LiveData<Resource<Void>> checkCheckCode(final String phone, final String scene, final String smsCode) {
        // Verifies an SMS code for the given phone and scene. Success carries no data.
        NetWorkOnlyResource<Void, Result<Void>> resultNetWorkOnlyResource = new NetWorkOnlyResource<Void, Result<Void>>() {
            @Override
            public LiveData<Result<Void>> callNet() {
                return userService.checkCheckCode("1.0", phone, scene, smsCode);
            }
        };
        return resultNetWorkOnlyResource.asLive();

    }

    /**
     * 会话列表置顶
     */
    public LiveData<Resource<Boolean>> postChatTop(Conversation.ConversationType type, final String targetId, final int isTop){
        // Sets or clears a conversation's top flag on the server, then reconciles the local top
        // table and reports a Boolean.
        MediatorLiveData<Resource<Boolean>> result= new MediatorLiveData<>();
        result.setValue(Resource.Companion.loading(null));
        NetWorkOnlyResource<Integer,Result<Integer>> netWorkOnlyResource=new NetWorkOnlyResource<Integer, Result<Integer>>(){

            @Override
            public LiveData<Result<Integer>> callNet() {
                return userService.postChatTop("1.0",targetId,isTop);
            }
        };
        LiveData<Resource<Integer>> netWorkOnlyResourceLiveData=netWorkOnlyResource.asLive();
        result.addSource(netWorkOnlyResourceLiveData, new Observer<Resource<Integer>>() {
            @Override
            public void onChanged(Resource<Integer> integerResource) {
                // Loading emissions are ignored because the result already starts at loading.
                if(integerResource.getStatus()== Status.SUCCESS){
                    // The local record is first updated with state 1 for this target, then
                    // deleted.
                    dbManager.getTopDao().updateState(1,targetId);
                    dbManager.getTopDao().deleteTop(targetId);
                      // The Integer reply is reduced to a Boolean: 1 gives true, and any other
                      // value such as 0 gives false.
                      result.setValue(Resource.Companion.success(integerResource.getData()==1));
                }else if(integerResource.getStatus()== Status.ERROR){
                     result.setValue(Resource.Companion.error(integerResource.getCode(),null));
                }
            }
        });

        return result;
    }

    /**
     * Same server request as postChatTop, but the local top table is left untouched and the raw
     * Integer reply is returned.
     */
    public LiveData<Resource<Integer>> onlyPostChat(Conversation.ConversationType conversationType, final String targetId, final int isTop){
        NetWorkOnlyResource<Integer,Result<Integer>> netWorkOnlyResource=new NetWorkOnlyResource<Integer, Result<Integer>>(){
            @Override
            public LiveData<Result<Integer>> callNet() {
                return userService.postChatTop("1.0",targetId,isTop);
            }
        };
        return  netWorkOnlyResource.asLive();
    }

    /**
     * 会话消息免打扰
     */
    public LiveData<Resource<Integer>> postChatMute(Conversation.ConversationType type, final String targetId, final int isMute){
        // Sets the mute flag on the server and returns the server's Integer reply. Nothing local
        // is stored.
        NetWorkOnlyResource<Integer,Result<Integer>> netWorkOnlyResource=new NetWorkOnlyResource<Integer, Result<Integer>>(){
            @Override
            public LiveData<Result<Integer>> callNet() {
                return userService.postChatMute("1.0",targetId,isMute);
            }
        };
        return netWorkOnlyResource.asLive();
    }

    /**
     * 获取会话状态
     */
    public LiveData<Resource<List<ChatListEntity>>> getChatList(){
        // Fetches every conversation's status from the server, with no local caching of the list
        // itself.
        NetWorkOnlyResource<List<ChatListEntity>,Result<List<ChatListEntity>>> netWorkOnlyResource=new NetWorkOnlyResource<List<ChatListEntity>,Result<List<ChatListEntity>>>() {
            @Override
            public LiveData<Result<List<ChatListEntity>>> callNet(){
                // The whole local top table is emptied when the request is created, before any
                // reply arrives. This happens whether or not the request later succeeds.
                dbManager.getTopDao().deleteAll();
                return userService.getChatStatus("1.0");
            }
        };
        return netWorkOnlyResource.asLive();
    }

    /**
     *  转发
     * @param favId
     * @param targId
     * @return
     */
    public LiveData<Resource<Void>> frowdMsg(List<String> favId, List<TargetId> targId) {
        // Forwards favourites (by id) to the listed targets. The request object is built only when
        // the call is made.
        NetWorkOnlyResource<Void, Result<Void>> netWorkOnlyResource = new NetWorkOnlyResource<Void, Result<Void>>() {
            @Override
            public LiveData<Result<Void>> callNet() {
                FrowardRequest frowardRequest = new FrowardRequest(favId, targId);
                return userService.frowdMsg("1.0", frowardRequest);
            }
        };
        return netWorkOnlyResource.asLive();
    }
    /**
     * Removes favourites through the delfrowdMsg endpoint, using the caller-supplied DelFavRequest
     * unchanged.
     */
    public LiveData<Resource<Void>> delFavNew(DelFavRequest delFavRequest) {
        NetWorkOnlyResource<Void, Result<Void>> netWorkOnlyResource = new NetWorkOnlyResource<Void, Result<Void>>() {
            @Override
            public LiveData<Result<Void>> callNet() {
                return userService.delfrowdMsg("1.0", delFavRequest);
            }
        };
        return netWorkOnlyResource.asLive();
    }
    /**
     * 发送图片消息
     * @param uri
     * @param message
     * @return
     */
    public  LiveData<Resource<Message>> sendImageMessage(Uri uri, Message message){return sendImageMessage(uri,message,0);}
    /**
     * Sends an image after a delay of step * 250 ms on the shared handler. Example: step 0 runs at
     * once and step 3 waits 750 ms, which spaces out a batch. The two-argument overload uses step
     * 0.
     */
    public  LiveData<Resource<Message>> sendImageMessage(Uri uri, Message message,int step){
        MediatorLiveData<Resource<Message>> data = new MediatorLiveData<>();
        data.setValue(Resource.Companion.loading(null));
        // Inside onAttached, FileManager uploads the file and feeds progress, the remote URL or
        // failure back to the SDK listener. Example: progress 42.9 is reported as 42 by the int
        // cast. Any send error becomes code 2013.
        handler.postDelayed(()->RongIM.getInstance().sendImageMessage(message, "[图片]", "[图片]", new RongIMClient.SendImageMessageWithUploadListenerCallback() {
                                                                          @Override public void onError(Message message, RongIMClient.ErrorCode code) { data.setValue(Resource.Companion.error(2013,null));}
                                                                          @Override public void onSuccess(Message message) { data.setValue(Resource.Companion.success(message)); }
                                                                          @Override public void onProgress(Message message, int progress) {}
                                                                          @Override public void onAttached(Message message, RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
                                                                       FileManager.INSTANCE.uploadMedia(uri, new OssService.UploadCallBack() {
                                                                           @Override public void onProgressCallback(double v) { uploadImageStatusListener.update((int) v); }
                                                                           @Override public void onSuccess(String callBackUrl) {uploadImageStatusListener.success(Uri.parse(callBackUrl)); }
                                                                           @Override public void onFailure() { uploadImageStatusListener.error();}},CrmApp.Companion.get_isntance());
                          }}),step*250);

        return data;
    }
    /**
     * Callback variant with no delay and no LiveData: both error and success just call doNext so
     * the caller's queue advances.
     */
    public void sendImageMessage(Uri uri, Message message, NextCallBack nextCallBack) {
        RongIM.getInstance().sendImageMessage(message, "[图片]", "[图片]", new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override public void onError(Message message, RongIMClient.ErrorCode code) {
                nextCallBack.doNext();
            }
            @Override public void onSuccess(Message message) {
                nextCallBack.doNext();
            }
            @Override public void onProgress(Message message, int progress) {}
            @Override public void onAttached(Message message, RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
                // The upload wiring is the same as in the LiveData variant. Without a success call
                // on the listener, the SDK has no remote URI for the message.
                FileManager.INSTANCE.uploadMedia(uri, new OssService.UploadCallBack() {
                    @Override public void onProgressCallback(double v) { uploadImageStatusListener.update((int) v); }
                    @Override public void onSuccess(String callBackUrl) {uploadImageStatusListener.success(Uri.parse(callBackUrl)); }
                    @Override public void onFailure() { uploadImageStatusListener.error();}},CrmApp.Companion.get_isntance());
            }

        });
    }
    /**
     * 发送视频消息
     * @param uri
     * @param message
     * @return
     */
    public LiveData<Resource<Message>> sendVideoMessage(Uri uri, Message message){
        // Sends a video through RongIM's media-message path with this class's uploader. Success
        // yields the sent Message, and an error yields code 2013.
        MediatorLiveData<Resource<Message>> result = new MediatorLiveData<>();
        result.setValue(Resource.Companion.loading(null));
        RongIM.getInstance().sendMediaMessage(message, "[视频]", "[视频]", new IRongCallback.ISendMediaMessageCallbackWithUploader() {
            @Override
            public void onAttached(Message message, IRongCallback.MediaMessageUploader mediaMessageUploader) {
                // FileManager performs the upload. Its progress, final URL or failure is relayed
                // to the SDK's MediaMessageUploader.
                FileManager.INSTANCE.uploadMedia(uri, new OssService.UploadCallBack() {
                    @Override
                    public void onProgressCallback(double v) {
                        mediaMessageUploader.update((int) v);
                    }

                    @Override
                    public void onSuccess(String callBackUrl) {
                        mediaMessageUploader.success(Uri.parse(callBackUrl));
                    }

                    @Override
                    public void onFailure() {
                        mediaMessageUploader.error();
                    }
                }, CrmApp.Companion.get_isntance());
            }

            // Cancellation sets no value, so the result keeps its last emitted state.
            @Override
            public void onCanceled(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                result.setValue(Resource.Companion.success(message));
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                result.setValue(Resource.Companion.error(2013, null));
            }
        });
        return result;
    }
    /**
     * Callback variant of the video send: success and error each call doNext, and cancellation
     * does not.
     */
    public void sendVideoMessage(Uri uri, Message message, NextCallBack nextCallBack) {
        RongIM.getInstance().sendMediaMessage(message, "[视频]", "[视频]", new IRongCallback.ISendMediaMessageCallbackWithUploader() {
            @Override
            public void onAttached(Message message, IRongCallback.MediaMessageUploader mediaMessageUploader) {
                // The upload relay is identical to the LiveData variant above.
                FileManager.INSTANCE.uploadMedia(uri, new OssService.UploadCallBack() {
                    @Override
                    public void onProgressCallback(double v) {
                        mediaMessageUploader.update((int) v);
                    }

                    @Override
                    public void onSuccess(String callBackUrl) {
                        mediaMessageUploader.success(Uri.parse(callBackUrl));
                    }

                    @Override
                    public void onFailure() {
                        mediaMessageUploader.error();
                    }
                }, CrmApp.Companion.get_isntance());
            }

            @Override
            public void onCanceled(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                nextCallBack.doNext();
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                nextCallBack.doNext();
            }
        });
    }
    /**
     * 发送gif消息
     * @param uri
     * @param message
     * @return
     */
    public LiveData<Resource<Message>> sendGifMessage(Uri uri, Message message){
        // GIFs go through the image send path with the same upload relay, but unlike
        // sendImageMessage there is no delay.
        MediatorLiveData<Resource<Message>> result = new MediatorLiveData<>();
        result.setValue(Resource.Companion.loading(null));
        RongIM.getInstance().sendImageMessage(message, "[图片]", "[图片]", new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(Message message, RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
                // The upload result is relayed to the SDK listener. Its error path is what turns
                // the send into the 2013 error below.
                FileManager.INSTANCE.uploadMedia(uri, new OssService.UploadCallBack() {
                    @Override
                    public void onProgressCallback(double v) {
                        uploadImageStatusListener.update((int) v);
                    }

                    @Override
                    public void onSuccess(String callBackUrl) {
                        uploadImageStatusListener.success(Uri.parse(callBackUrl));
                    }

                    @Override
                    public void onFailure() {
                        uploadImageStatusListener.error();
                    }
                }, CrmApp.Companion.get_isntance());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                result.setValue(Resource.Companion.error(2013, null));
            }

            @Override
            public void onSuccess(Message message) {
                result.setValue(Resource.Companion.success(message));
            }

            @Override
            public void onProgress(Message message, int i) {

            }
        });
        return result;
    }
    /**
     * Callback variant of the GIF send: both outcomes call doNext.
     */
    public void sendGifMessage(Uri uri, Message message, NextCallBack nextCallBack) {
        RongIM.getInstance().sendImageMessage(message, "[图片]", "[图片]", new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(Message message, RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
                // The upload relay is the same as in the other media sends.
                FileManager.INSTANCE.uploadMedia(uri, new OssService.UploadCallBack() {
                    @Override
                    public void onProgressCallback(double v) {
                        uploadImageStatusListener.update((int) v);
                    }

                    @Override
                    public void onSuccess(String callBackUrl) {
                        uploadImageStatusListener.success(Uri.parse(callBackUrl));
                    }

                    @Override
                    public void onFailure() {
                        uploadImageStatusListener.error();
                    }
                }, CrmApp.Companion.get_isntance());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                nextCallBack.doNext();
            }

            @Override
            public void onSuccess(Message message) {
                nextCallBack.doNext();
            }

            @Override
            public void onProgress(Message message, int i) {

            }
        });
    }

    /**
     * 注销账户
     * @param password
     * @param smsCode
     * @return
     */
    public LiveData<Resource<Void>> closeAccount(final String password, final  String smsCode){
        // Closes the account. The password is passed through MD5Util.encrypt before the request,
        // so the plain value is not part of the call arguments.
        NetWorkOnlyResource<Void,Result<Void>> netWorkOnlyResource=new NetWorkOnlyResource<Void,Result<Void>>(){
            @Override
            public LiveData<Result<Void>> callNet() {
                return userService.closeAccount("1.0", MD5Util.encrypt(password),smsCode);
            }};
        return  netWorkOnlyResource.asLive();
    }

    /**
     * 粉丝白名单
     * @param targeId
     * @return
     */
    public LiveData<Resource<Void>> chatFount(final String targeId){
        // Single request that adds targeId to the fan whitelist and returns no data.
        NetWorkOnlyResource<Void,Result<Void>> netWorkOnlyResource=new NetWorkOnlyResource<Void,Result<Void>>(){
            @Override
            public LiveData<Result<Void>> callNet() {
                return userService.chatFount("1.0", targeId);
            }};
        return netWorkOnlyResource.asLive();
    }

    /**
     * 初始化群组信息
     */
    public LiveData<Resource<List<GroupCache>>> initGroupInfoCache(){
        // Loads contact groups from the server and fills three stores: GroupDao rows,
        // DGroupInfoCrash's cache list and IMManager's in-memory group info. Observers read back
        // CacheDao's group cache.
        NetworkBoundResource<List<GroupCache>,Result<ContactGroupResult>> net=new NetworkBoundResource<List<GroupCache>,Result<ContactGroupResult>>() {
            @Override
            protected LiveData<Result<ContactGroupResult>> createCall() {
                return userService.getGroupListInContact("1.0",null);
            }
            @Override
            protected void saveCallResult(Result<ContactGroupResult> item0) {
                // The cache instance is fetched even if the reply later turns out to be empty.
                DGroupInfoCrash dGroupInfoCrash= DGroupInfoCrash.Companion.instance(null);
                GroupDao groupDao=dbManager.getGroupDao();
                ContactGroupResult item=item0.getData();
                if(item==null){
                    return;
                }
                List<GroupEntity> list=item.getList();
                List<GroupCache> cacheList=new ArrayList<>();
                // When the list is null or empty, initGroupInfo is never called, so an earlier
                // cache is left as it was.
                if(list!=null&&list.size()>0){
                    for(GroupEntity groupEntity:list){
                        // Groups are inserted one at a time with contact flag 1 and clear state 0.
                        // Unlike getContactGroupList, no clear step runs first.
                        if(groupDao!=null){
                            groupEntity.getPortraitUri();
                            groupEntity.setIsInContact(1);
                            groupEntity.setRegularClearState(0);
                            groupDao.insertGroup(groupEntity);
                        }
                        // A null portrait becomes "" in the cache entry but a null Uri in
                        // IMManager. Example: a group without a portrait never reaches Uri.parse.
                        GroupCache groupCache= new GroupCache(groupEntity.getId(),groupEntity.getName(),
                                groupEntity.getPortraitUri() == null ? "" : groupEntity.getPortraitUri());
                        cacheList.add(groupCache);
                        IMManager.getInstance().updateGroupInfoCache(groupEntity.getId(),groupEntity.getName(),
                                groupEntity.getPortraitUri() == null ? null : Uri.parse(groupEntity.getPortraitUri()));
                    }
                    // The cache list is handed over once, after the loop, with one entry per group
                    // received.
                    dGroupInfoCrash.initGroupInfo(cacheList);
                }
            }
            @Override
            protected LiveData<List<GroupCache>> loadFromDb() {
                CacheDao groupCacheDao=dbManager.getCacheDao();
                if(groupCacheDao!=null){
                    // Observers see the group cache from CacheDao, not the GroupDao rows written
                    // above.
                    return groupCacheDao.getLiveGroupInfos();
                }
                return new MutableLiveData<>(null);
            }
        };
        return net.asLiveData();
    }

    /**
     * 获取好友列表
     */
    public LiveData<List<ImUserInfo>> getFriend(){
        // Database only, with no network call. Rows are filtered by the RongIM user currently
        // logged in.
        return dbManager.getFriendDao().getFriends(RongIMClient.getInstance().getCurrentUserId());
    }

    /**
     * 获取群组列表
     */
    public LiveData<List<GroupEntity>> getGroup(){
        // Database only: every stored group, whatever its contact flag.
        return dbManager.getGroupDao().getAllGroupInfoList();
    }

    /**
     * 发送本地已有的置顶
     */
    public LiveData<Resource<Void>> initTop(){
        // Uploads the locally stored top states so the server matches the device. The table is
        // read when the request is made, not when this method is called.
        NetWorkOnlyResource<Void,Result<Void>> netWorkOnlyResource=new NetWorkOnlyResource<Void,Result<Void>>(){
            @Override
            public LiveData<Result<Void>> callNet() {
                TopDao topDao = dbManager.getTopDao();
                List<InitTopEntity> topEntityList = new ArrayList<>();
                // With no TopDao the request is still sent, with an empty list. Example: two
                // stored tops become two InitTopEntity items holding each target id and top
                // status.
                if (topDao != null) {
                    List<TopEntity> topEntities = topDao.getTop();
                    for (TopEntity topEntity : topEntities) {
                        InitTopEntity initTopEntity = new InitTopEntity();
                        initTopEntity.isTop = topEntity.getTopStatue();
                        initTopEntity.targetId = topEntity.getTargetId();
                        topEntityList.add(initTopEntity);
                    }
                }
                return userService.initPostChat("1.0",topEntityList);
            }};
            return netWorkOnlyResource.asLive();
    }


    /**
     * 根据群组的id 获取当前群组下的成员
     * @param groudId
     * @return
     */
    public List<ImUserInfo> getUsersByGroupIdSync(String groudId){
       // Synchronous read on the calling thread, unlike the LiveData getters.
       return dbManager.getImUserDao().getUsersByGroupIdSync(groudId);
    }

    public void updateUserInfoById(String id,String name,String alias,String portraitUri){
           // Writes name, alias and portrait of one stored user directly, with no network call.
           dbManager.getImUserDao().updateName(id,name,alias,portraitUri);
    }
    /**
     * 提交投诉内容
     */
    public LiveData<Resource<Void>> uploadComplaintContent(String userId,String code,String content,List<Uri> list){
        // Files a complaint, optionally with images uploaded to OSS first, and forwards the first
        // error or the final success.
        MediatorLiveData<Resource<Void>> result= new MediatorLiveData<>();
        result.setValue(Resource.Companion.loading(null));

        // Unlike sendFriend, an empty list also skips the upload. Example: zero images means a
        // direct submit with a null url field.
        if(list!=null&&list.size()>0){
            LiveData<Resource<List<String>>> netUpload=FileManager.INSTANCE.uploadToOSSList(list,CrmApp.Companion.get_isntance());
            result.addSource(netUpload, new Observer<Resource<List<String>>>() {
                @Override
                public void onChanged(Resource<List<String>> listResource) {
                    // The upload source is detached once finished, so the complaint is submitted
                    // once.
                    if (listResource.getStatus() != Status.LOADING) {
                        result.removeSource(netUpload);
                    }
                    if (listResource.getStatus() == Status.ERROR) {
                        result.setValue(Resource.Companion.error(listResource.getCode(),null));
                    } else if (listResource.getStatus() == Status.SUCCESS) {
                        // The uploaded URL list is passed as the complaint's url field.
                        LiveData<Resource<Void>> res= uploadComplaintData(content,listResource.getData(),code,userId);
                        result.addSource(res, new Observer<Resource<Void>>() {
                            @Override
                            public void onChanged(Resource<Void> friendResource) {
                                // The submit request is detached in the same way after it leaves
                                // loading.
                                if(friendResource.getStatus() != Status.LOADING){
                                    result.removeSource(res);
                                }
                                if(friendResource.getStatus()==Status.ERROR){
                                    result.setValue(Resource.Companion.error(friendResource.getCode(),null));
                                }else if(friendResource.getStatus()==Status.SUCCESS){
                                    result.setValue(friendResource);
                                }
                            }
                        });
                    }
                }
            });
        }else{
            // No images: the complaint is submitted directly with url null.
            LiveData<Resource<Void>> res= uploadComplaintData(content,null,code,userId);
            result.addSource(res, new Observer<Resource<Void>>() {
                @Override
                public void onChanged(Resource<Void> voidResource) {
                    // Same detach-on-finish rule for the direct submit.
                    if(voidResource.getStatus() != Status.LOADING){
                        result.removeSource(res);
                    }
                    if(voidResource.getStatus()==Status.ERROR){
                        result.setValue(Resource.Companion.error(voidResource.getCode(),null));
                    }else if(voidResource.getStatus()==Status.SUCCESS){
                        result.setValue(voidResource);
                    }
                }
            });
        }
        return result;
    }
    /**
     * Builds the complaint body and returns the request's resource for the caller to chain.
     */
    private LiveData<Resource<Void>> uploadComplaintData(final String content,final List<String> url,final String code,final String userId) {
        return new NetWorkOnlyResource<Void,Result>(){
            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> jsonObject=new HashMap<>();
                // The user id is sent as "userCode" and the code as "reasonCode". These are the
                // server's field names, not this method's parameter names.
                jsonObject.put("userCode",userId);
                jsonObject.put("reasonCode",code);
                jsonObject.put("content",content);
                jsonObject.put("url",url);
                RequestBody requestBody = RetrofitUtil.INSTANCE.createValueNull(jsonObject);
                return userService.uploadComplaintsData("1.0",requestBody);
            }
        }.asLive();

    }

    /**
     * 批量转发
     */
    public LiveData<Resource<Void>> forwardMsg(List<MessageContent> contents, List<TargetId> targetIds){
        // The request object is built once when this method runs, not inside callNet as in
        // frowdMsg.
        PlatFormSendMessage platFormSendMessage = new PlatFormSendMessage(contents, targetIds);
        NetWorkOnlyResource<Void, Result<Void>> netWorkOnlyResource = new NetWorkOnlyResource<Void, Result<Void>>() {
            @Override
            public LiveData<Result<Void>> callNet() {
                return userService.platFromSendSMS("1.0", platFormSendMessage);
            }
        };
        return netWorkOnlyResource.asLive();
    }

    /**
     * 根据用户id获取用户
     * @param userId
     * @return
     */
    public LiveData<Resource<ImUserInfo>> getUserInfo(String userId){
        // Fetches one user from the server, merges the reply into the stored row, and refreshes
        // the IM and DUserInfoCrash caches with the display name. Observers read the stored row.
        NetworkBoundResource<ImUserInfo,Result<ImUserInfo>> net=new NetworkBoundResource<ImUserInfo,Result<ImUserInfo>>() {
            @Override
            protected LiveData<Result<ImUserInfo>> createCall() {
                // A null or empty id, or one containing "GROUP", is reported to Bugly as a caught
                // exception, but the request is still made with it.
                if (userId == null || userId.equals("") || userId.contains("GROUP")) {
                    CrashReport.postCatchedException(new RuntimeException());
                }
                return userService.getUserInfo("1.0",userId);
            }
            @Override
            protected void saveCallResult(Result<ImUserInfo> item0) {
                if (item0.getData() == null) {
                    return;
                }
                final ImUserInfo imUserInfo = item0.getData();
                ImUserDao imUserDao = dbManager.getImUserDao();
                if (imUserDao != null) {
                    // The searchable spelling is derived from the server name and stored with it
                    // for local search.
                    String fullSearchName = SearchUtils.fullSearchableString(imUserInfo.getName());
                    imUserInfo.setNameSpelling(fullSearchName);
                    String portraitUri = imUserInfo.getPortraitUri();
                    String stAccount = imUserInfo.getStAccount();
                    // Each optional field overwrites the stored value only when the reply has a
                    // non-empty value, so a sparse reply keeps known data. The user role is always
                    // written.
                    if (!TextUtils.isEmpty(stAccount)) {
                        imUserDao.updateSAccount(imUserInfo.getId(), stAccount);
                    }
                    String gender = imUserInfo.getGender();
                    if (!TextUtils.isEmpty(gender)) {
                        imUserDao.updateGender(imUserInfo.getId(), gender);
                    }
                    String bigPortraltUri = imUserInfo.getBigPortraitUri();
                    if (!TextUtils.isEmpty(bigPortraltUri)) {
                        imUserDao.updateBigPortrait(bigPortraltUri, imUserInfo.getId());
                    }
                    String homePageStr = imUserInfo.getHomepage();
                    if (!TextUtils.isEmpty(homePageStr)) {
                        imUserDao.updateHomePage(homePageStr, imUserInfo.getId());
                    }
                    imUserDao.updateUserRole(imUserInfo.getUserRole(), imUserInfo.getId());
                    String signature = imUserInfo.getSignature();
                    if (!TextUtils.isEmpty(signature)) {
                        imUserDao.updateSignature(signature, imUserInfo.getId());
                    }
                    // The update reports how many rows changed. Example: 0 means the user is not
                    // stored yet, so the full record is inserted.
                    int updateLine = imUserDao.updateNameAndPortrait(imUserInfo.getId(), imUserInfo.getName(), fullSearchName, portraitUri);
                    if (updateLine == 0) {
                        imUserDao.insertUser(imUserInfo);
                    }
                }
                final String name;
                if (imUserDao != null) {
                    // 这必须是最新的 userInfo
                    ImUserInfo userInfo = imUserDao.getUserByIdSync(imUserInfo.getId());
                    name = userInfo.getAlias();
                } else {
                    name = "";
                }
                final String updateName;
                // Example: an empty alias falls back to the server name. A non-empty alias is used
                // as is.
                if (TextUtils.isEmpty(name)) {
                    updateName = imUserInfo.getName();
                } else {
                    updateName = name;
                }
                // The two cache updates are posted to the UI thread rather than made on the thread
                // running saveCallResult.
                ThreadManager.INSTANCE.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        IMManager.getInstance().updateUserInfoCache(imUserInfo.getId(), updateName, Uri.parse(imUserInfo.getPortraitUri()));
                        Log.e("userdebug","updateUserInfo");
                        DUserInfoCrash.Companion.instance(context).updateUserInfo(imUserInfo.getId(),updateName,imUserInfo.getPortraitUri());
                    }
                });
            }
            @Override
            protected LiveData<ImUserInfo> loadFromDb() {
                // Observers follow the stored row, which the save above keeps current.
                ImUserDao dao=dbManager.getImUserDao();
                if(dao!=null){
                    return dao.getUserById(userId);
                }
                // A MediatorLiveData with no value never emits. The group loaders instead return a
                // LiveData that already holds null.
                return new MediatorLiveData<>();
            }
        };
        return net.asLiveData();
    }
}
