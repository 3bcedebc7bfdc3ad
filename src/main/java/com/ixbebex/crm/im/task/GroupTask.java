/*
 * Wraps the group calls of GroupService and keeps the local database and the IM display caches in
 * step with their results. Calls that need only the server are built as NetWorkOnlyResource
 * objects: callNet issues the request, and an optional saveCall applies the returned Result to
 * GroupDao or GroupMemberDao. Reads that can be served locally use NetworkBoundResource. These
 * pair a database source in loadFromDb with a server call in createCall, and saveCallResult writes
 * the response into the tables that loadFromDb reads. Member lists from the server go through one
 * naming rule that picks a friend remark, the group display name or a nickname. The chosen name
 * goes to the member table, to IMManager's cache and, in some paths, to DGroupUserInfoCrash. All
 * shared state is the GroupService proxy and the DBmannger instance, both created once in the
 * constructor.
 */
package com.ixbebex.crm.im.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixbebex.commonlibrary.network.HttpClientManager;
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource;
import com.ixbebex.commonlibrary.network.NetworkBoundResource;
import com.ixbebex.commonlibrary.network.Resource;
import com.ixbebex.commonlibrary.network.Result;
import com.ixbebex.commonlibrary.network.Status;
import com.ixbebex.commonlibrary.network.ThreadManager;
import com.ixbebex.crm.CrmApp;
import com.ixbebex.crm.database.DBmannger;
import com.ixbebex.crm.database.UserDao;
import com.ixbebex.crm.im.IMManager;
import com.ixbebex.crm.im.SearchUtils;
import com.ixbebex.crm.im.dao.FriendDao;
import com.ixbebex.crm.im.dao.GroupDao;
import com.ixbebex.crm.im.dao.GroupMemberDao;
import com.ixbebex.crm.im.model.ActionMuteEntity;
import com.ixbebex.crm.im.model.AddMemberResult;
import com.ixbebex.crm.im.model.CopyGroupResult;
import com.ixbebex.crm.im.model.FriendShipInfo;
import com.ixbebex.crm.im.model.GroupEntity;
import com.ixbebex.crm.im.model.GroupExitedMemberInfo;
import com.ixbebex.crm.im.model.GroupMember;
import com.ixbebex.crm.im.model.GroupMemberInfoDes;
import com.ixbebex.crm.im.model.GroupMemberInfoEntity;
import com.ixbebex.crm.im.model.GroupMemberInfoResult;
import com.ixbebex.crm.im.model.GroupNoticeInfo;
import com.ixbebex.crm.im.model.GroupNoticeInfoResult;
import com.ixbebex.crm.im.model.GroupNoticeResult;
import com.ixbebex.crm.im.model.GroupResult;
import com.ixbebex.crm.im.model.GroupUserEntity;
import com.ixbebex.crm.im.model.MuteTimeItem;
import com.ixbebex.crm.im.model.SearchGroupMember;
import com.ixbebex.crm.im.model.StopMuteRequest;
import com.ixbebex.crm.im.model.UserMuteRequest;
import com.ixbebex.crm.im.rebuildkit.DGroupInfoCrash;
import com.ixbebex.crm.im.rebuildkit.DGroupUserInfoCrash;
import com.ixbebex.crm.im.rebuildkit.GroupMemberCache;
import com.ixbebex.crm.im.service.GroupService;
import com.ixbebex.crm.util.FileManager;
import com.ixbebex.crm.util.RetrofitUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.tools.CharacterParser;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

/**
 * Holds one GroupService proxy and one DBmannger. Each network method builds a new resource object
 * per call, so two calls to the same method make two separate requests.
 */
public class GroupTask {

    /**
     * Passed to DGroupInfoCrash.Companion.instance and DGroupUserInfoCrash.Companion.instance
     * whenever those caches are refreshed from a server result.
     */
    private Context context;

    /**
     * Service proxy created from the shared HTTP client. Every network call in this class goes
     * through it, and each one passes "1.0" as its first argument.
     */
    private GroupService groupService;

    /**
     * Source of every DAO used here. Most methods null-check the DAO they get. getGroupInfoSync,
     * getGroupInfoListSync, the three search methods, getAllGroupInfoList, getGroupInfoFromDB and
     * getGroupMemberSyncToDB call it directly.
     */
    private DBmannger dbManager;

    public GroupTask(Context context){
        // Keeping the application context instead of the one passed in stops a long-lived
        // GroupTask from holding a reference to an Activity.
        this.context = context.getApplicationContext();
        groupService = HttpClientManager.Companion.getInstance().getClient().createService(GroupService.class);
        dbManager = DBmannger.Companion.getInstance(context);
    }

    /**
     * Posts the name and initial member ids as one request body built by
     * RetrofitUtil.createValueNull and returns the server's GroupResult. Nothing is written to the
     * local database here.
     */
    public LiveData<Resource<GroupResult>> createGroup(String name, List<String> memberIds){
        return new NetWorkOnlyResource<GroupResult, Result<GroupResult>>(){
            @Override
            public LiveData<Result<GroupResult>> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("name",name);
                map.put("memberIds",memberIds);
                RequestBody requestBody = RetrofitUtil.INSTANCE.createValueNull(map);
                return groupService.createGroup("1.0", requestBody);
            }
        }.asLive();
    }

    /**
     * Returns one AddMemberResult per requested id as the server reports it. The local member
     * table is not touched, so new members appear locally only after a member list is fetched
     * again.
     */
    public LiveData<Resource<List<AddMemberResult>>> addGroupMember(String groupId, List<String> memberIds){
        return new NetWorkOnlyResource<List<AddMemberResult>, Result<List<AddMemberResult>>>(){
            @Override
            public LiveData<Result<List<AddMemberResult>>> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("memberIds",memberIds);
                RequestBody requestBody = RetrofitUtil.INSTANCE.createValueNull(map);
                return groupService.addGroupMember("1.0",requestBody);
            }
        }.asLive();
    }

    /**
     * shareUserId and groupId are sent as separate arguments. saveCall sets the group's contact
     * state to 1, the same value saveGroupToContact writes through updateGroupContactStateInDB.
     */
    public LiveData<Resource<Void>> joinGroup(String shareUserId, String groupId){
        return new NetWorkOnlyResource<Void, Result>(){
            @Override
            public void saveCall(Result result) {
                GroupDao gm = dbManager.getGroupDao();
                gm.updateGroupContactState(groupId,1);
            }
            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                return groupService.joinGroup("1.0",shareUserId,groupId);
            }
        }.asLive();
    }

    /**
     * Sends the group id and the list of ids to remove.
     */
    public LiveData<Resource<Void>> kickGroupMember(String groupId,List<String> memberIds){

        return new NetWorkOnlyResource<Void, Result>(){
            @Override
            public void saveCall(Result result) {
                GroupMemberDao db = dbManager.getGroupMemberDao();
                if(db != null){
                    // Removes only the listed member ids from this group's rows and leaves the
                    // other members stored.
                    db.deleteGroupMember(groupId,memberIds);
                }
            }

            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("memberIds",memberIds);

                RequestBody body = RetrofitUtil.INSTANCE.createValueNull(map);
                return groupService.kickMember("1.0",body);
            }
        }.asLive();
    }

    /**
     * Asks the server to remove the current user from the group. saveCall then removes every local
     * trace of the group.
     */
    public LiveData<Resource<Void>> quitGroup(String groupId){

        return new NetWorkOnlyResource<Void, Result>(){
            @Override
            public void saveCall(Result result) {
                GroupDao db = dbManager.getGroupDao();
                if(db != null){
                    // The group row, its member rows and the IM conversation with its messages are
                    // cleared in that order. Each DAO step is null-checked on its own, so the
                    // conversation is still cleared when a DAO is missing.
                    db.deleteGroup(groupId);
                }
                GroupMemberDao memDb =  dbManager.getGroupMemberDao();
                if(memDb != null){
                    memDb.deleteGroupMember(groupId);
                }
                IMManager.getInstance().clearConversationAndMessage(groupId, Conversation.ConversationType.GROUP);
            }

            @Override
            public LiveData<Result> callNet() {
                return groupService.quitGroup("1.0",groupId);
            }
        }.asLive();
    }

    /**
     * Uses a different endpoint from quitGroup but the same local cleanup: the group row, all
     * member rows, then the GROUP conversation and its messages.
     */
    public LiveData<Resource<Void>> dismissGroup(String groupId){

        return new NetWorkOnlyResource<Void, Result>(){
            @Override
            public void saveCall(Result result) {
                GroupDao db = dbManager.getGroupDao();
                if(db != null){
                    db.deleteGroup(groupId);
                }
                GroupMemberDao memDb =  dbManager.getGroupMemberDao();
                if(memDb != null){
                    memDb.deleteGroupMember(groupId);
                }
                IMManager.getInstance().clearConversationAndMessage(groupId, Conversation.ConversationType.GROUP);
            }

            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                return groupService.dismissGroup("1.0",groupId);
            }
        }.asLive();
    }

    /**
     * Passes the group and the new owner's user id. No local write follows, so stored member roles
     * keep their old values until a member list is fetched again.
     */
    public LiveData<Resource<Void>> transferGroup(String groupId, String userId){

        return new NetWorkOnlyResource<Void, Result>(){

            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("userId",userId);
                return groupService.transferGroup("1.0",groupId,userId);
            }
        }.asLive();
    }

    /**
     * Sends the new name with the group id. saveCall updates the stored name and, if the group is
     * stored, the IM group cache.
     */
    public LiveData<Resource<Void>> renameGroup(String groupId, String newName){
        return new NetWorkOnlyResource<Void, Result>(){
            @Override
            public void saveCall(Result result) {
                GroupDao groupDao = dbManager.getGroupDao();
                if(groupDao != null ){
                    // updateGroupName returns the number of rows changed, and the searchable form
                    // of the name is stored with it. A count of 0 means the group is not in the
                    // database, and then the IM cache is left alone.
                    if(groupDao.updateGroupName(groupId,newName, SearchUtils.fullSearchableString(newName)) > 0){
                        GroupEntity groupEntity = groupDao.getGroupInfoSync(groupId);
                        if(groupEntity != null){
                            // The portrait is taken from the stored row. A null URI string becomes
                            // a null Uri rather than being passed to Uri.parse, which would throw
                            // on null.
                            IMManager.getInstance().updateGroupInfoCache(groupId,newName,
                                    groupEntity.getPortraitUri() == null ? null : Uri.parse(groupEntity.getPortraitUri()));
                        }
                    }
                }
            }

            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("name",newName);
                return groupService.renameGroup("1.0",newName,groupId);
            }
        }.asLive();
    }

    /**
     * The notice text is sent under the key "bulletin" with the group id. Nothing is stored
     * locally.
     */
    public LiveData<Resource<Void>> setGroupNotice(String groupId, String notice){
        return new NetWorkOnlyResource<Void, Result>(){
            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("bulletin",notice);
                return groupService.setGroupBulletin("1.0", RetrofitUtil.INSTANCE.createValueNull(map));
            }
        }.asLive();
    }

    /**
     * Sends only the group id. The text to send is whatever the server already holds from
     * setGroupNotice.
     */
    public LiveData<Resource<Void>> sendGroupNotice(String groupId){
        return new NetWorkOnlyResource<Void, Result>(){
            @Override
            public LiveData<Result> callNet() {
                return groupService.sendGroupBulletin("1.0", groupId);
            }
        }.asLive();
    }

    /**
     * Network-only read. The result is handed to the caller and not cached in the database.
     */
    public LiveData<Resource<GroupNoticeResult>> getGroupNotice(String groupId){
        return new NetWorkOnlyResource<GroupNoticeResult,Result<GroupNoticeResult>>(){

            @Override
            public LiveData<Result<GroupNoticeResult>> callNet() {
                return groupService.getGroupBulletin("1.0",groupId);
            }
        }.asLive();
    }

    /**
     * Chains two asynchronous steps into one LiveData: upload the image, then set the uploaded URL
     * as the group portrait. Observers of the result see only the final ERROR or SUCCESS, because
     * LOADING values are never copied into it.
     */
    public LiveData<Resource<Void>> uploadAndSetGroupPortrait(final String groupId, final Uri imageUri){
        MediatorLiveData<Resource<Void>> result = new MediatorLiveData<>();
        // The upload uses the application instance from CrmApp and yields the uploaded file's URL
        // as its data.
        LiveData<Resource<String>> uploadLiveData = FileManager.INSTANCE.uploadToOSS(imageUri, CrmApp.Companion.get_isntance());
        result.addSource(uploadLiveData, uploadResource -> {
            // The upload source is detached as soon as it leaves LOADING. A later emission from
            // the same LiveData therefore cannot start a second setGroupPortrait call.
            if (uploadResource.getStatus() != Status.LOADING) {
                result.removeSource(uploadLiveData);
            }
            if (uploadResource.getStatus() == Status.ERROR) {
                // Only the error code is forwarded, and the data is null. The second step is not
                // started.
                result.setValue(Resource.Companion.error(uploadResource.getCode(), null));
            } else if (uploadResource.getStatus() == Status.SUCCESS) {
                String ossURL= uploadResource.getData();
                // The URL from the upload becomes the portraitUri field of the second request.
                LiveData<Resource<Void>> liveData = setGroupPortrait(groupId, ossURL);
                result.addSource(liveData, resource -> {
                    // The same detachment rule applies to the second stage, so the mediator drops
                    // both sources once the final status arrives.
                    if (resource.getStatus() != Status.LOADING) {
                        result.removeSource(liveData);
                    }
                    if (resource.getStatus() == Status.ERROR) {
                        result.setValue(Resource.Companion.error(resource.getCode(), null));
                    } else if (resource.getStatus() == Status.SUCCESS) {
                        // Success carries no data. Neither the local group row nor the IM group
                        // cache is updated in this chain.
                        result.setValue(Resource.Companion.success(null));
                    }
                });
            }
        });

        return result;
    }

    /**
     * Used only by uploadAndSetGroupPortrait. It posts the group id and the already-uploaded URL
     * as one body.
     */
    private LiveData<Resource<Void>> setGroupPortrait(String gid, String ossUrl){
        return new NetWorkOnlyResource<Void,Result>(){
            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",gid);
                map.put("portraitUri",ossUrl);
                RequestBody body = RetrofitUtil.INSTANCE.createValueNull(map);
                return groupService.setGroupPortraitUri("1.0", body);
            }
        }.asLive();
    }

    /**
     * The request carries only the group id and the name. saveCall therefore takes RongIM's
     * current user id to pick which member row gets the new nickname.
     */
    public LiveData<Resource<Void>> setMemberDisplayName(String groupId, String userName){
        return new NetWorkOnlyResource<Void, Result>(){

            @Override
            public void saveCall(Result result) {
              GroupMemberDao memberDao = dbManager.getGroupMemberDao();
              if(memberDao != null){
                  memberDao.updateMemberNickName(userName,groupId, RongIM.getInstance().getCurrentUserId());
              }
            }

            @Override
            public LiveData<Result> callNet() {
                return groupService.setMemberDisplayName("1.0",groupId,userName);
            }
        }.asLive();
    }

    /**
     * Database-backed read of one group. loadFromDb supplies the stored row, and saveCallResult
     * replaces it with the server's version, adding values that exist only locally.
     */
    public LiveData<Resource<GroupEntity>> getGroupInfo(String gid){
        return new NetworkBoundResource<GroupEntity,Result<GroupEntity>>() {

            @Override
            protected LiveData<Result<GroupEntity>> createCall() {
                return groupService.getGroupInfo("1.0",gid);
            }

            @Override
            public void saveCallResult(Result<GroupEntity> item) {
                // A response without data leaves the stored row and both caches untouched.
                if(item.getData() == null){
                    return;
                }
                final GroupEntity groupEntity = item.getData();
                GroupDao groupDao =  dbManager.getGroupDao();
                if(groupDao != null ){
                    // The contact flag and regular-clear state are read from the existing row and
                    // copied into the fetched entity. Without this, insertGroup would store
                    // whatever those fields hold in the server object.
                    int isInContact = groupDao.getGroupIsContactSync(gid);
                    int regularClearState = groupDao.getRegularClearSync(gid);
                    // The spelling of the group name from CharacterParser is stored as
                    // orderSpelling, for sorting groups by name.
                    String orderSpelling = CharacterParser.getInstance().getSelling(groupEntity.getName());
                    groupEntity.setOrderSpelling(orderSpelling);
                    groupEntity.setIsInContact(isInContact);
                    groupEntity.setRegularClearState(regularClearState);
                    groupDao.insertGroup(groupEntity);
                }

                // The IM group cache and DGroupInfoCrash are updated on the UI thread after the
                // database write. A null portrait URI is passed to the IM cache as a null Uri, and to
                // DGroupInfoCrash as "".
                ThreadManager.INSTANCE.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        IMManager.getInstance().updateGroupInfoCache(groupEntity.getId(),groupEntity.getName(),
                                groupEntity.getPortraitUri() == null ? null : Uri.parse(groupEntity.getPortraitUri()));
                        Log.e("GroupTask","getGroupInfo");
                        DGroupInfoCrash.Companion.instance(context).updateGroupInfo(groupEntity.getId(),groupEntity.getName(),
                                groupEntity.getPortraitUri() == null ? "" : groupEntity.getPortraitUri());
                    }
                });
            }

            @Override
            public LiveData<GroupEntity> loadFromDb() {
                GroupDao groupDao =  dbManager.getGroupDao();
                if(groupDao != null){
                    // When the DAO is missing, a LiveData holding null stands in, so callers still
                    // get an observable source.
                    return groupDao.getGroupInfo(gid);
                }
                return new MutableLiveData<>(null);
            }
        }.asLiveData();
    }

    /**
     * Reads the stored row on the caller's thread, with no network step and no null check on the
     * DAO.
     */
    public GroupEntity getGroupInfoSync(String gid){
        return dbManager.getGroupDao().getGroupInfoSync(gid);
    }

    /**
     * Returns the stored rows for the given ids in one DAO query. Ids not in the database simply
     * yield no row.
     */
    public List<GroupEntity> getGroupInfoListSync(String[] groupIds){
        return dbManager.getGroupDao().getGroupInfoListSync(groupIds);
    }

    /**
     * Observable form of getGroupInfoListSync. It falls back to a LiveData holding null when the
     * DAO is missing.
     */
    public LiveData<List<GroupEntity>> getGroupInfoList(String[] groupIds){
        GroupDao groupDao =  dbManager.getGroupDao();
        if(groupDao != null){
            return groupDao.getGroupInfoList(groupIds);
        }
        return new MutableLiveData<>(null);
    }

    /**
     * Database-only observable of one group, used when a server refresh is not wanted.
     */
    public LiveData<GroupEntity> getGroupInfoInDB(String gid){
        GroupDao groupDao =  dbManager.getGroupDao();
        if(groupDao != null){
            return groupDao.getGroupInfo(gid);
        }
        return new MutableLiveData<>(null);
    }

    /**
     * Member list of a group, read from the database and refreshed from the server. filterByName
     * narrows only the local query; the server call always returns the full list.
     */
    public LiveData<Resource<List<GroupMember>>> getGroupMemberInfoList(String groupId, String filterByName){
        return new NetworkBoundResource<List<GroupMember>,Result<List<GroupMemberInfoResult>>>(){

            @Override
            public void saveCallResult(Result<List<GroupMemberInfoResult>> item) {
                if(item.getData() == null){
                    return;
                }
                GroupMemberDao memberDao = dbManager.getGroupMemberDao();
                UserDao userDao = dbManager.getUserDao();
                FriendDao friendDao = dbManager.getFriendDao();
                if(memberDao != null){
                    // All of the group's rows are deleted before the new list is inserted, so
                    // members the server no longer returns drop out of the table. The delete and
                    // the insert are separate calls.
                    memberDao.deleteGroupMember(groupId);
                }
                List<GroupMemberInfoResult> members = item.getData();
                List<GroupMemberInfoEntity> infoList = new ArrayList<>();
                List<GroupMemberCache> list = new ArrayList<>();
                for(GroupMemberInfoResult i:members){
                    GroupUserEntity entity = i.getUser();
                    GroupMemberInfoEntity info = new GroupMemberInfoEntity();
                    info.setGroupId(groupId);
                    // A null display name is turned into "" so the checks below treat null and
                    // empty alike.
                    String displayName = TextUtils.isEmpty(i.getDisplayName()) ? "" : i.getDisplayName();
                    String showName = null;

                    // Name rule, first match wins. For a friend: remark, then group display name,
                    // then the friend's own nickname. For a non-friend: group display name, then
                    // the group user's nickname. Example: a friend with remark "Ann W", group name
                    // "Annie" and nickname "ann" shows "Ann W"; with no remark they show "Annie".
                    FriendShipInfo info1 = friendDao.getFriendInfoSync(entity.id);
                    if(info1 != null){
                        String showDisplayName =  info1.getDisplayName();
                        if(TextUtils.isEmpty(showDisplayName)){
                            if(TextUtils.isEmpty(displayName)){
                                showName =  info1.getUser().getNickname();
                            }else{
                                showName = displayName;
                            }
                        }else{
                            showName = showDisplayName;
                        }
                    }else {
                        if (TextUtils.isEmpty(displayName)) {
                            showName = entity.nickname;
                        } else {
                            showName = displayName;
                        }
                    }

                    // After showName is chosen, an empty group display name is replaced by the
                    // user's nickname. This value only goes into the GroupMemberCache entry below.
                    if(TextUtils.isEmpty(displayName)){
                        displayName = entity.nickname;
                    }
                    info.setNickName(showName);
                    // The row keeps the server's raw display name, which may be null or empty,
                    // separately from the resolved nickname.
                    info.setDisplayName(i.getDisplayName());
                    info.setUserId(entity.id);
                    info.setRole(i.getRole());
                    info.setCreateTime(i.getCreatedTime());
                    info.setUpdateTime(i.getUpdatedTime());
                    // The join time comes from the user object's timestamp, not from the member
                    // record's own timestamp as in getGroupMemberWithOutMannagerInfoList.
                    info.setJoinTime(i.getUser().timestamp);
                    infoList.add(info);
                    // showName is reassigned above, so it is not effectively final and cannot be
                    // captured by the Runnable. This final copy is what the posted task reads.
                    String cacheDisplayName = showName;
                    // The IM cache update is posted to the UI thread. It may run after the
                    // database insert below, so the two are not updated at the same moment.
                    ThreadManager.INSTANCE.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            IMManager.getInstance().updateGroupMemberInfoCache(groupId,entity.id,cacheDisplayName);
                        }
                    });
                    // Each cache entry holds the user id, the resolved showName, the portrait and
                    // the display name with its nickname fallback.
                    list.add(new GroupMemberCache(i.getUser().id,groupId,showName,i.getUser().portraitUri,displayName));
                }
                // DGroupUserInfoCrash receives the whole list once the loop ends, before the
                // member rows are inserted.
                DGroupUserInfoCrash.Companion.instance(context).updateGroupMemberInfo(groupId,list);
                if(memberDao != null){
                    memberDao.insertGroupMemberList(infoList);
                }
            }

            @Override
            public boolean shouldFetch(List<GroupMember> data) {
                // Fetches when the stored list is null or empty, or when no filter is given.
                // Example: with filter "an" and 12 stored members, no request is made; with filter
                // "" a request is made even when members are stored.
                return data == null || (data != null  && data.size() <= 0) || TextUtils.isEmpty(filterByName);
            }

            @Override
            public LiveData<List<GroupMember>> loadFromDb() {
                GroupMemberDao memberDao = dbManager.getGroupMemberDao();
                if(memberDao != null){
                    // An empty filter reads every member of the group; otherwise the DAO's
                    // filtered query is used.
                    if(TextUtils.isEmpty(filterByName)){
                        return memberDao.getGroupMemberList(groupId);
                    }else{
                        return memberDao.getGroupMemberList(groupId,filterByName);
                    }
                }
                return new MutableLiveData<>(null);
            }

            @Override
            public LiveData<Result<List<GroupMemberInfoResult>>> createCall() {
                return groupService.getGroupMemberList("1.0",groupId);
            }
        }.asLiveData();
    }

    /**
     * Same fetch and shouldFetch rules as getGroupMemberInfoList, but the database side reads
     * getGroupWithOutMannagerList. This path does not update DGroupUserInfoCrash.
     */
    public LiveData<Resource<List<GroupMember>>> getGroupMemberWithOutMannagerInfoList(String groupId, String filterByName){
        return new NetworkBoundResource<List<GroupMember>,Result<List<GroupMemberInfoResult>>>(){

            @Override
            public void saveCallResult(Result<List<GroupMemberInfoResult>> item) {
                if(item.getData() == null){
                    return;
                }
                GroupMemberDao memberDao = dbManager.getGroupMemberDao();
                UserDao userDao = dbManager.getUserDao();
                FriendDao friendDao = dbManager.getFriendDao();
                if(memberDao != null){
                    memberDao.deleteGroupMember(groupId);
                }
                List<GroupMemberInfoResult> members = item.getData();
                List<GroupMemberInfoEntity> infoList = new ArrayList<>();
                for(GroupMemberInfoResult i:members){
                    GroupUserEntity entity = i.getUser();
                    GroupMemberInfoEntity info = new GroupMemberInfoEntity();
                    info.setGroupId(groupId);
                    String displayName = TextUtils.isEmpty(i.getDisplayName()) ? "" : i.getDisplayName();
                    String showName = null;

                    FriendShipInfo info1 = friendDao.getFriendInfoSync(entity.id);
                    if(info1 != null){
                        String showDisplayName =  info1.getDisplayName();
                        if(TextUtils.isEmpty(showDisplayName)){
                            if(TextUtils.isEmpty(displayName)){
                                showName =  info1.getUser().getNickname();
                            }else{
                                showName = displayName;
                            }
                        }else{
                            showName = showDisplayName;
                        }
                    }else {
                        if (TextUtils.isEmpty(displayName)) {
                            showName = entity.nickname;
                        } else {
                            showName = displayName;
                        }
                    }

                    info.setDisplayName(i.getDisplayName());
                    // Here the stored nickname is the group display name, or "" when there is
                    // none. The resolved showName goes only to the IM cache.
                    info.setNickName(displayName);
                    info.setUserId(entity.id);
                    info.setRole(i.getRole());
                    info.setCreateTime(i.getCreatedTime());
                    info.setUpdateTime(i.getUpdatedTime());
                    // The join time is taken from the member record's timestamp, not from the
                    // nested user's.
                    info.setJoinTime(i.getTimestamp());
                    infoList.add(info);
                    // This path calls the IM cache directly on the thread running saveCallResult
                    // instead of posting to the UI thread as the other list paths do.
                    IMManager.getInstance().updateGroupMemberInfoCache(groupId,entity.id,showName);

                }
                if(memberDao != null){
                    memberDao.insertGroupMemberList(infoList);
                }
            }

            @Override
            public boolean shouldFetch(List<GroupMember> data) {
                return data == null || (data != null  && data.size() <= 0) || TextUtils.isEmpty(filterByName);
            }

            @Override
            public LiveData<List<GroupMember>> loadFromDb() {
                GroupMemberDao memberDao = dbManager.getGroupMemberDao();
                if(memberDao != null){
                    if(TextUtils.isEmpty(filterByName)){
                        return memberDao.getGroupWithOutMannagerList(groupId);
                    }else{
                        return memberDao.getGroupWithOutMannagerList(groupId);
                    }
                }
                return new MutableLiveData<>(null);
            }

            @Override
            public LiveData<Result<List<GroupMemberInfoResult>>> createCall() {
                return groupService.getGroupMemberList("1.0",groupId);
            }
        }.asLiveData();
    }

    /**
     * Passing a null filter makes shouldFetch true on every call, so this overload always requests
     * the full list from the server.
     */
    public LiveData<Resource<List<GroupMember>>> getGroupMemberInfoList(String groupId){
        return getGroupMemberInfoList(groupId,null);
    }

    /**
     * The database side reads the manager list, but saveCallResult replaces and stores the group's
     * full member list.
     */
    public LiveData<Resource<List<GroupMember>>> getGroupMannager(String groupId){
        return new NetworkBoundResource<List<GroupMember>,Result<List<GroupMemberInfoResult>>>(){

            @Override
            public void saveCallResult(Result<List<GroupMemberInfoResult>> item) {
                if(item.getData() == null){
                    return;
                }
                GroupMemberDao memberDao = dbManager.getGroupMemberDao();
                UserDao userDao = dbManager.getUserDao();
                FriendDao friendDao = dbManager.getFriendDao();
                if(memberDao != null){
                    // The whole group's member rows are cleared here as well, not just the
                    // managers, before every returned member is inserted again.
                    memberDao.deleteGroupMember(groupId);
                }
                List<GroupMemberInfoResult> members = item.getData();
                List<GroupMemberInfoEntity> infoList = new ArrayList<>();
                for(GroupMemberInfoResult i:members){
                    GroupUserEntity entity = i.getUser();
                    GroupMemberInfoEntity info = new GroupMemberInfoEntity();
                    info.setGroupId(groupId);

                    String displayName = TextUtils.isEmpty(i.getDisplayName()) ? "" : i.getDisplayName();
                    String showName = null;

                    FriendShipInfo info1 = friendDao.getFriendInfoSync(entity.id);
                    if(info1 != null){
                        String showDisplayName =  info1.getDisplayName();
                        if(TextUtils.isEmpty(showDisplayName)){
                            if(TextUtils.isEmpty(displayName)){
                                showName =  info1.getUser().getNickname();
                            }else{
                                showName = displayName;
                            }
                        }else{
                            showName = showDisplayName;
                        }
                    }else {
                        if (TextUtils.isEmpty(displayName)) {
                            showName = entity.nickname;
                        } else {
                            showName = displayName;
                        }
                    }

                    // Unlike getGroupMemberInfoList, the raw display name is not stored on the
                    // row, and no DGroupUserInfoCrash update is made.
                    info.setNickName(showName);
                    info.setUserId(entity.id);
                    info.setRole(i.getRole());
                    info.setCreateTime(i.getCreatedTime());
                    info.setUpdateTime(i.getUpdatedTime());
                    info.setJoinTime(i.getTimestamp());
                    infoList.add(info);
                    String cacheDisplayName = showName;

                    ThreadManager.INSTANCE.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            IMManager.getInstance().updateGroupMemberInfoCache(groupId, entity.id, cacheDisplayName);
                        }
                    });

                }
                if(memberDao != null){
                    memberDao.insertGroupMemberList(infoList);
                }
            }

            @Override
            public LiveData<List<GroupMember>> loadFromDb() {
                GroupMemberDao memberDao = dbManager.getGroupMemberDao();
                if(memberDao != null){
                    return memberDao.getGroupMannagerList(groupId);
                }
                return new MutableLiveData<>(null);
            }

            @Override
            public LiveData<Result<List<GroupMemberInfoResult>>> createCall() {
                return groupService.getGroupMemberList("1.0",groupId);
            }
        }.asLiveData();
    }


    /**
     * Returns null itself, not a LiveData holding null, when the DAO is missing, so callers must
     * check for null before observing.
     */
    public LiveData<List<GroupMember>> getGroupMemberInfoListInDB(String groupId){
        GroupMemberDao memberDao = dbManager.getGroupMemberDao();
        if(memberDao != null){
            return memberDao.getGroupMemberList(groupId);
        }
        return null;
    }

    /**
     * Database-only search passthrough. It calls the DAO without a null check, as do the two
     * methods below.
     */
    public LiveData<List<SearchGroupMember>> searchGroup(String name){
        return dbManager.getGroupDao().searchGroup(name);
    }

    public LiveData<List<GroupEntity>> searchGroupByName(String name){
        return dbManager.getGroupDao().searchGroupByName(name);
    }

    public LiveData<List<GroupEntity>> searchGroupContactByName(String name){
        return dbManager.getGroupDao().searchGroupContactByName(name);
    }

    /**
     * Sends the group id and the array of member ids. No local role change is written; roles
     * refresh with the next member list fetch.
     */
    public LiveData<Resource<Void>> removeManager(String groupId, String[] memberIds){
        return new NetWorkOnlyResource<Void,Result>(){
            @Override
            public LiveData callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("memberIds",memberIds);
                RequestBody requestBody = RetrofitUtil.INSTANCE.createValueNull(map);
                return groupService.removeManager("1.0", requestBody);
            }
        }.asLive();
    }

    /**
     * muteAll and the group id go to the muteAll endpoint. saveCall then stores the same int as
     * the group's mute state.
     */
    public LiveData<Resource<Void>> setMuteAll(String groupId, int muteAll, String userId){
        return new NetWorkOnlyResource<Void,Result>(){
            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("muteStatus",muteAll);
                if(!TextUtils.isEmpty(userId)){
                    map.put("userId",userId);
                }
                return groupService.muteAll("1.0", muteAll, groupId);
            }

            @Override
            public void saveCall(Result result) {
                GroupDao db = dbManager.getGroupDao();
                if(db != null){
                    db.updateMuteAllState(groupId, muteAll);
                }
            }
        }.asLive();
    }

    /**
     * Sends memberProtection in a JSON body and stores the same int in the group row through
     * saveCall.
     */
    public LiveData<Resource<Void>> setMemberProtection(String groupId ,int memberProtection){
        return new NetWorkOnlyResource<Void,Result>(){
            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("memberProtection", memberProtection);
                return groupService.setGroupProtection("1.0", RetrofitUtil.INSTANCE.createValueNull(map));
            }

            @Override
            public void saveCall(Result result) {
                GroupDao db = dbManager.getGroupDao();
                if(db != null){
                    db.updateMemberProtectionState(groupId, memberProtection);
                }
            }
        }.asLive();
    }

    /**
     * The status goes to the server as its decimal string, for example 1 becomes "1", and is
     * stored locally as the int.
     */
    public LiveData<Resource<Void>> setCertification(String groupId, int cetiStatus){
        return new NetWorkOnlyResource<Void,Result<Void>>(){

            @Override
            public LiveData<Result<Void>> callNet() {
                return groupService.setCertification("1.0",groupId, String.valueOf(cetiStatus));
            }

            @Override
            public void saveCall(Result<Void> result) {
                GroupDao db = dbManager.getGroupDao();
                if(db != null){
                    db.updateCertiStatus(groupId, cetiStatus);
                }
            }
        }.asLive();
    }

    /**
     * Mirror of removeManager on the addManager endpoint. It also writes no roles locally.
     */
    public LiveData<Resource<Void>> addManager(String groupId, String[] memberIds){
        return new NetWorkOnlyResource<Void,Result>(){
            @Override
            public LiveData callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("memberIds",memberIds);
                RequestBody requestBody = RetrofitUtil.INSTANCE.createValueNull(map);
                return groupService.addManager("1.0", requestBody);
            }
        }.asLive();
    }

    /**
     * Observable of every stored group, read without a network step or DAO null check.
     */
    public LiveData<List<GroupEntity>> getAllGroupInfoList(){
        return dbManager.getGroupDao().getAllGroupInfoList();
    }

    /**
     * Same DAO query as getGroupInfoInDB, but without the null fallback.
     */
    public LiveData<GroupEntity> getGroupInfoFromDB(String groupId){
        return  dbManager.getGroupDao().getGroupInfo(groupId);
    }

    /**
     * 存入群聊通讯录
     */
    public LiveData<Resource<Void>> saveGroupToContact(String groupId){
        // saveCall sets the local contact state to 1 through updateGroupContactStateInDB.
        return new NetWorkOnlyResource<Void,Result>(){

            @Override
            public void saveCall(Result result) {
                updateGroupContactStateInDB(groupId,true);
            }

            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                return groupService.saveToContact("1.0", RetrofitUtil.INSTANCE.createValueNull(map));
            }
        }.asLive();
    }

    /**
     * 将群聊移出群聊通讯录
     */
    public LiveData<Resource<Void>> removeGroupFromContact(String groupId){
        // saveCall sets the local contact state to 0, undoing saveGroupToContact.
        return new NetWorkOnlyResource<Void,Result>(){

            @Override
            public void saveCall(Result result) {
                updateGroupContactStateInDB(groupId,false);
            }

            @Override
            public LiveData<Result> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                return groupService.removeFromContact("1.0", RetrofitUtil.INSTANCE.createValueNull(map));
            }
        }.asLive();
    }

    /**
     * Maps the flag to the stored int: true becomes 1, false becomes 0. A missing DAO skips the
     * write.
     */
    private void updateGroupContactStateInDB(String groupId, boolean isContact){
        GroupDao groupDao = dbManager.getGroupDao();
        if(groupDao != null){
            groupDao.updateGroupContactState(groupId,isContact ? 1 : 0);
        }
    }

    /**
     * Group notices for the current user, read from the database and replaced from the server
     * list.
     */
    public LiveData<Resource<List<GroupNoticeInfo>>> getGroupNoticeInfo(){
        return new NetworkBoundResource<List<GroupNoticeInfo>, Result<List<GroupNoticeInfoResult>>>(){

            @Override
            public void saveCallResult(Result<List<GroupNoticeInfoResult>> item) {
                if(item.getData() == null){
                    return;
                }
                GroupDao groupDao = dbManager.getGroupDao();
                List<GroupNoticeInfoResult> result = item.getData();
                List<GroupNoticeInfo> list = new ArrayList<>();

                // A non-empty list is converted field by field. Receiver, requester and group are
                // each optional, and their fields stay unset when null.
                if(result != null  && result.size() > 0){
                    List<String> ids = new ArrayList<>();
                    for(GroupNoticeInfoResult re : result){
                        GroupNoticeInfo info = new GroupNoticeInfo();
                        info.setId(re.id);
                        ids.add(re.id);
                        info.setCreatedAt(re.createdAt);
                        info.setCreatedTime(re.timestamp);
                        info.setType(re.type);
                        info.setStatus(re.status);
                        if(re.receiver != null){
                            info.setReceiverId(re.receiver.id);
                            info.setReceiverNickName(re.receiver.nickname);
                        }
                        if(re.requester != null){
                            info.setRequesterId(re.requester.id);
                            info.setRequesterNickName(re.requester.nickname);
                        }
                        if(re.group != null){
                            info.setGroupId(re.group.id);
                            info.setGroupNickName(re.group.name);
                        }
                        list.add(info);
                    }
                    // The DAO's id-list delete runs before insertGroupNotice with the rebuilt
                    // list.
                    groupDao.deleteAllGroupNotice(ids);
                    groupDao.insertGroupNotice(list);
                }else if(result != null){
                    // An empty server list clears every stored notice. Because null data returns
                    // early above, result is never null here.
                    groupDao.deleteAllGroupNotice();
                }
            }

            @Override
            public LiveData<List<GroupNoticeInfo>> loadFromDb() {
                GroupDao db = dbManager.getGroupDao();
                if(db != null){
                    return db.getGroupNoticeList();
                }
                return new MutableLiveData<>(null);
            }

            @Override
            public LiveData<Result<List<GroupNoticeInfoResult>>> createCall() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("userCodes",null);
                // Calls the same endpoint as ensureGroupFrined, with null where that method passes
                // user ids.
                return groupService.getGroupNoticeInfo("1.0", null);
            }
        }.asLiveData();
    }

    /**
     * Network-only call to the notice endpoint with the given user ids. Unlike getGroupNoticeInfo,
     * the result is not stored.
     */
    public LiveData<Resource<List<GroupNoticeInfoResult>>> ensureGroupFrined(String userIds){
        return new NetWorkOnlyResource<List<GroupNoticeInfoResult>,Result<List<GroupNoticeInfoResult>>>(){
            @Override
            public LiveData<Result<List<GroupNoticeInfoResult>>> callNet() {
                return groupService.getGroupNoticeInfo("1.0",userIds);
            }
        }.asLive();
    }

    /**
     * The request itself is sent with a null body. saveCall updates the stored notice's status by
     * noticeId.
     */
    public LiveData<Resource<Void>> setNoticeStatus(String id, String recordId, String status, String noticeId){
        return new NetWorkOnlyResource<Void,Result<Void>>(){

            @Override
            public LiveData<Result<Void>> callNet() {
                return groupService.setGroupNoticeStatus("1.0",null);
            }

            @Override
            public void saveCall(Result<Void> result) {
                GroupDao groupDao = dbManager.getGroupDao();
                if(groupDao != null ){
                    // status must be a decimal integer string. Integer.valueOf throws
                    // NumberFormatException otherwise, for example "2" works but "" or "ok"
                    // throws.
                    groupDao.updateGroupNoticeStatus(noticeId,Integer.valueOf(status));
                }
            }
        }.asLive();
    }

    /**
     * Sends all five values in one body to the same endpoint as setNoticeStatus. No local notice
     * row is changed.
     */
    public LiveData<Resource<Void>> ensureJoinGroup(String groupId,List<String> receiverId, String status, String noticeId, String recordId){
        return new NetWorkOnlyResource<Void,Result<Void>>(){

            @Override
            public LiveData<Result<Void>> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("receiverId",receiverId);
                map.put("status",status);
                map.put("noticeId",noticeId);
                map.put("recordId",recordId);
                return groupService.setGroupNoticeStatus("1.0", RetrofitUtil.INSTANCE.createValueNull(map));
            }
        }.asLive();
    }

    /**
     * After the server call, saveCall deletes every stored notice with the no-argument DAO delete.
     */
    public LiveData<Resource<Void>> clearGroupNotice(){
        return new NetWorkOnlyResource<Void,Result<Void>>(){

            @Override
            public LiveData<Result<Void>> callNet() {
                return groupService.clearGroupNotice("1.0");
            }

            @Override
            public void saveCall(Result<Void> result) {
                GroupDao groupDao = dbManager.getGroupDao();
                if(groupDao != null ){
                    groupDao.deleteAllGroupNotice();
                }
            }
        }.asLive();
    }

    /**
     * portraitUri is left out of the body when it is null or empty, so only the group id and name
     * are sent in that case.
     */
    public LiveData<Resource<CopyGroupResult>> copyGroup(String groupId, String name, String portraitUri){
        return new NetWorkOnlyResource<CopyGroupResult,Result<CopyGroupResult>>(){

            @Override
            public LiveData<Result<CopyGroupResult>> callNet() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("name",name);
                if(!TextUtils.isEmpty(portraitUri)){
                    map.put("portraitUri",portraitUri);
                }
                return groupService.copyGroup("1.0",RetrofitUtil.INSTANCE.createValueNull(map));
            }
        }.asLive();
    }

    /**
     * Exited-member list for one group, fetched with the group id in a body.
     */
    public LiveData<Resource<List<GroupExitedMemberInfo>>> getGroupExitedMemberInfo(String groupId){
        return new NetworkBoundResource<List<GroupExitedMemberInfo>,Result<List<GroupExitedMemberInfo>>>(){

            @Override
            public void saveCallResult(Result<List<GroupExitedMemberInfo>> item) {
                if(item.getData() == null){
                    return;
                }
                GroupDao groupDao = dbManager.getGroupDao();
                List<GroupExitedMemberInfo> result = item.getData();
                if(groupDao != null ){
                    // deleteAllGroupExited takes no group id, and the new rows are inserted only
                    // when the list is non-empty. An empty response leaves the table cleared.
                    groupDao.deleteAllGroupExited();
                }
                if(result != null  && result.size() > 0){
                    groupDao.insertGroupExited(result);
                }
            }

            @Override
            public LiveData<List<GroupExitedMemberInfo>> loadFromDb() {
                GroupDao db = dbManager.getGroupDao();
                if(db != null){
                    return db.getGroupExitedList();
                }
                return new MutableLiveData<>(null);
            }

            @Override
            public LiveData<Result<List<GroupExitedMemberInfo>>> createCall() {
                HashMap<String,Object> map = new HashMap<>();
                map.put("groupId",groupId);
                return groupService.getGroupExitedMemberInfo("1.0", RetrofitUtil.INSTANCE.createValueNull(map));
            }
        }.asLiveData();
    }

    /**
     * One member's descriptive details, cached in the database under the group and user id pair.
     */
    public LiveData<Resource<GroupMemberInfoDes>> getGroupMemberInfoDes(String groupId, String userId){
        return new NetworkBoundResource<GroupMemberInfoDes, Result<GroupMemberInfoDes>>(){

            @Override
            public void saveCallResult(Result<GroupMemberInfoDes> item) {
                if(item.getData() == null){
                    return;
                }
                GroupDao groupDao = dbManager.getGroupDao();
                GroupMemberInfoDes result = item.getData();
                // The response is stamped with the requested group and user ids so that
                // loadFromDb, which queries by that pair, finds the stored row.
                result.setGroupId(groupId);
                result.setMemberId(userId);
                if(groupDao != null && result != null){
                    groupDao.insertGroupMemberInfoDes(result);
                }
            }

            @Override
            public LiveData<GroupMemberInfoDes> loadFromDb() {
                GroupDao db = dbManager.getGroupDao();
                if(db != null){
                    return db.getGroupMemberInfoDes(groupId,userId);
                }
                return new MutableLiveData<>(null);
            }

            @Override
            public LiveData<Result<GroupMemberInfoDes>> createCall() {
                return groupService.getGroupInfoDes("1.0", groupId, userId);
            }
        }.asLiveData();
    }

    /**
     * Sends only the group id, user id and group nickname. saveCall builds a local record from the
     * non-null arguments.
     */
    public LiveData<Resource<Void>> setGroupMemberInfoDes(String groupId, String userId, String groupNickname, String region,
                                                          String phone, String WeChat, String Alipay, ArrayList<String> tags){
        return new NetWorkOnlyResource<Void,Result<Void>>(){

            @Override
            public LiveData<Result<Void>> callNet() {
                return groupService.setGroupInfoDes("1.0", groupId, userId,groupNickname);
            }

            @Override
            public void saveCall(Result<Void> result) {
                GroupMemberInfoDes item = new GroupMemberInfoDes();
                item.setGroupId(groupId);
                item.setMemberId(userId);
                // A non-null nickname is also written to the member row through
                // updateMemberNickName, without a null check on that DAO.
                if(groupNickname != null){
                    item.setGroupNickname(groupNickname);
                    GroupMemberDao dao = dbManager.getGroupMemberDao();
                    dao.updateMemberNickName(groupNickname,groupId,userId);
                }
                // Null region, phone, WeChat or Alipay values are left unset on the new record
                // rather than copied as null.
                if(region != null){
                    item.setRegion(region);
                }
                if(phone != null){
                    item.setPhone(phone);
                }
                if(WeChat != null){
                    item.setWeChat(WeChat);
                }
                if(Alipay != null){
                    item.setAlipay(Alipay);
                }
                GroupDao dao = dbManager.getGroupDao();
                // The record stored here holds only the fields set above.
                dao.insertGroupMemberInfoDes(item);
            }
        }.asLive();
    }

    /**
     * The request object is passed to the service as it is, with no local write.
     */
    public LiveData<Resource<Void>> stopMute(StopMuteRequest request){
        return new NetWorkOnlyResource<Void,Result>(){

            @Override
            public LiveData<Result> callNet() {
                return groupService.stopMute("1.0",request);
            }
        }.asLive();
    }

    /**
     * Returns the ActionMuteEntity for the given group and user as the server sends it.
     */
    public LiveData<Resource<ActionMuteEntity>> actionMute(String groupId, String userId){
        return new NetWorkOnlyResource<ActionMuteEntity,Result<ActionMuteEntity>>(){
            @Override
            public LiveData<Result<ActionMuteEntity>> callNet() {
                return groupService.actionMute("1.0",groupId,userId);
            }
        }.asLive();
    }

    /**
     * The list of MuteTimeItem entries from the server, not cached.
     */
    public LiveData<Resource<List<MuteTimeItem>>> muteTime(){
        return new NetWorkOnlyResource<List<MuteTimeItem>,Result<List<MuteTimeItem>>>(){
            @Override
            public LiveData<Result<List<MuteTimeItem>>> callNet() {
                return groupService.muteTimes("1.0");
            }
        }.asLive();
    }

    /**
     * Passes the UserMuteRequest through unchanged, with nothing stored locally.
     */
    public LiveData<Resource<Void>> setUserMute(UserMuteRequest request){
        return new NetWorkOnlyResource<Void,Result>(){
            @Override
            public LiveData<Result> callNet() {
                return groupService.setUserMute("1.0",request);
            }
        }.asLive();
    }

    /**
     * All five message identifiers are forwarded as strings, and no local message is changed here.
     */
    public LiveData<Resource<Void>> reCall(String fromUserId, String targetId, String conversationType, String messageUID, String sentTime){
        return new NetWorkOnlyResource<Void,Result>(){
            @Override
            public LiveData<Result> callNet() {
                return groupService.reCall("1.0",fromUserId,targetId,conversationType,messageUID,sentTime);
            }
        }.asLive();
    }

    /**
     * Returns the server's Integer answer for this group, sender and send time, uninterpreted.
     */
    public LiveData<Resource<Integer>> canReCall(String gid, String fromUserId, String sendTime){
        return new NetWorkOnlyResource<Integer,Result<Integer>>(){
            @Override
            public LiveData<Result<Integer>> callNet() {
                return groupService.canReCall("1.0",gid,fromUserId,sendTime);
            }
        }.asLive();
    }

    /**
     * Returns the server's Integer for the group, with no local state consulted or written.
     */
    public LiveData<Resource<Integer>> inGroup(String groupId){
        return new NetWorkOnlyResource<Integer,Result<Integer>>(){
            @Override
            public LiveData<Result<Integer>> callNet() {
                return groupService.inGroup("1.0",groupId);
            }
        }.asLive();
    }

    /**
     * Synchronous member read. It returns null, not an empty list, when the DAO is missing.
     */
    public List<GroupMember> getSyncGroupMemberList (String gid) {
        GroupMemberDao memberDao = dbManager.getGroupMemberDao();
        if(memberDao != null){
            return memberDao.getSyncGroupMemberList(gid);
        }
        return null;
    }


    /**
     * loadFromDb supplies only a LiveData holding null, so this method yields no cached members.
     * Its work is the save step: filling the member table, the IMManager cache, RongIM's group
     * user cache and DGroupUserInfoCrash.
     */
    public LiveData<Resource<List<GroupMember>>> initGroupMemberInfoList(String groupId){
        return new NetworkBoundResource<List<GroupMember>,Result<List<GroupMemberInfoResult>>>(){

            @Override
            public void saveCallResult(Result<List<GroupMemberInfoResult>> item) {
                if(item.getData() == null){
                    return;
                }
                List<GroupMemberInfoResult> list = item.getData();
                List<GroupMemberCache> result = new ArrayList<>();
                GroupMemberDao memberDao = dbManager.getGroupMemberDao();
                UserDao userDao = dbManager.getUserDao();
                FriendDao friendDao = dbManager.getFriendDao();

                List<GroupMemberInfoEntity> infoList = new ArrayList<>();
                // No delete runs first, unlike the other list paths. Rows for members missing from
                // the response are kept unless the insert replaces them.
                for(GroupMemberInfoResult i:list){
                    GroupUserEntity entity = i.getUser();
                    GroupMemberInfoEntity info = new GroupMemberInfoEntity();
                    info.setGroupId(groupId);
                    String displayName = TextUtils.isEmpty(i.getDisplayName()) ? "" : i.getDisplayName();
                    String showName = null;

                    FriendShipInfo info1 = friendDao.getFriendInfoSync(entity.id);
                    if(info1 != null){
                        String showDisplayName =  info1.getDisplayName();
                        if(TextUtils.isEmpty(showDisplayName)){
                            if(TextUtils.isEmpty(displayName)){
                                showName =  info1.getUser().getNickname();
                            }else{
                                showName = displayName;
                            }
                        }else{
                            showName = showDisplayName;
                        }
                    }else {
                        if (TextUtils.isEmpty(displayName)) {
                            showName = entity.nickname;
                        } else {
                            showName = displayName;
                        }
                    }

                    if(TextUtils.isEmpty(displayName)){
                        displayName = entity.nickname;
                    }
                    info.setNickName(showName);
                    info.setDisplayName(i.getDisplayName());
                    // The searchable form of the resolved name is stored so that name searches can
                    // match it.
                    info.setNickNameSpelling(SearchUtils.fullSearchableString(showName));
                    info.setUserId(entity.id);
                    info.setRole(i.getRole());
                    info.setCreateTime(i.getCreatedTime());
                    info.setUpdateTime(i.getUpdatedTime());
                    info.setJoinTime(i.getUser().timestamp);
                    infoList.add(info);
                    String cacheDisplayName = showName;
                    ThreadManager.INSTANCE.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            IMManager.getInstance().updateGroupMemberInfoCache(groupId,entity.id,cacheDisplayName);
                        }
                    });
                    result.add(new GroupMemberCache(i.getUser().id,groupId,showName,i.getUser().portraitUri,displayName));
                    // RongIM's own group user cache is refreshed directly with the resolved name,
                    // alongside the posted IMManager update.
                    RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(groupId,i.getUser().id,cacheDisplayName));
                }
                if(memberDao != null){
                    memberDao.insertGroupMemberList(infoList);
                }
                // initGroupMemberInfo is called with the whole list after the database insert,
                // where getGroupMemberInfoList calls updateGroupMemberInfo before it.
                DGroupUserInfoCrash.Companion.instance(context).initGroupMemberInfo(groupId,result);

            }

            @Override
            public LiveData<List<GroupMember>> loadFromDb() {
                // A LiveData holding null, so the result carries no database copy of the members.
                return new MutableLiveData<>(null);
            }

            @Override
            public LiveData<Result<List<GroupMemberInfoResult>>> createCall() {
                return groupService.getGroupMemberList("1.0",groupId);
            }
        }.asLiveData();
    }

    /**
     * Reads one member row by group and user id on the caller's thread, with no null check on the
     * DAO.
     */
    public GroupMember getGroupMemberSyncToDB (String gid, String member) {
        GroupMemberDao groupMemberDao = dbManager.getGroupMemberDao();
        return groupMemberDao.getSyncGroupMember(gid, member);
    }

    /**
     * 获取群成员信息
     */
    public LiveData<Resource<GroupMember>> singleGroupMember(String gid, String uid) {
        // Fetches one member and applies the same name rule as the list paths. The result goes to
        // the IMManager cache and DGroupUserInfoCrash; the member table is not written.
        return new NetworkBoundResource<GroupMember,Result<GroupMemberInfoResult>>(){

            @Override
            public void saveCallResult(Result<GroupMemberInfoResult> item) {
                if (item.getData() == null) {
                    return;
                }
                UserDao userDao = dbManager.getUserDao();
                FriendDao friendDao = dbManager.getFriendDao();
                List<GroupMemberInfoEntity> infoList = new ArrayList<>();
                GroupMemberInfoResult memberInfoResult = item.getData();
                GroupUserEntity entity = memberInfoResult.getUser();
                GroupMemberInfoEntity info = new GroupMemberInfoEntity();
                info.setGroupId(gid);
                String displayName = TextUtils.isEmpty(memberInfoResult.getDisplayName()) ? "" : memberInfoResult.getDisplayName();
                String showName = null;

                FriendShipInfo info1 = friendDao.getFriendInfoSync(entity.id);
                if(info1 != null){
                    String showDisplayName =  info1.getDisplayName();
                    if(TextUtils.isEmpty(showDisplayName)){
                        if(TextUtils.isEmpty(displayName)){
                            showName =  info1.getUser().getNickname();
                        }else{
                            showName = displayName;
                        }
                    }else{
                        showName = showDisplayName;
                    }
                }else {
                    if (TextUtils.isEmpty(displayName)) {
                        showName = entity.nickname;
                    } else {
                        showName = displayName;
                    }
                }

                if(TextUtils.isEmpty(displayName)){
                    displayName = entity.nickname;
                }
                info.setNickName(showName);
                info.setDisplayName(memberInfoResult.getDisplayName());
                info.setNickNameSpelling(SearchUtils.fullSearchableString(showName));
                info.setUserId(entity.id);
                info.setRole(memberInfoResult.getRole());
                info.setCreateTime(memberInfoResult.getCreatedTime());
                info.setUpdateTime(memberInfoResult.getUpdatedTime());
                info.setJoinTime(memberInfoResult.getUser().timestamp);
                infoList.add(info);
                String cacheDisplayName = showName;
                ThreadManager.INSTANCE.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        IMManager.getInstance().updateGroupMemberInfoCache(gid,entity.id,cacheDisplayName);
                    }
                });
                GroupMemberCache cache = new GroupMemberCache(memberInfoResult.getUser().id,gid,showName,memberInfoResult.getUser().portraitUri,displayName);
                // Only this one member's entry is passed to DGroupUserInfoCrash, using the
                // single-entry form of updateGroupMemberInfo.
                DGroupUserInfoCrash.Companion.instance(context).updateGroupMemberInfo(gid,cache);

            }

            @Override
            public LiveData<GroupMember> loadFromDb() {
                // A LiveData holding null, so the result carries no database copy of this member.
                return new MutableLiveData<>(null);
            }

            @Override
            public LiveData<Result<GroupMemberInfoResult>> createCall() {
                return groupService.singleGroupMember("1.0",gid,uid);
            }
        }.asLiveData();
    }
}
