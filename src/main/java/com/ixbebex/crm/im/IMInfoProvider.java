/*
 * Connects IM profile lookups to backend requests and keeps those request LiveData objects
 * observed without any UI observer. init must run first, on the main thread: it creates the task
 * objects, attaches a no-op forever observer to triggerLiveData, registers lambdas with the user,
 * group and member provider hooks and the RongIM group-member provider, and then obtains the
 * database manager. Each update method switches to the UI thread and adds the task's LiveData as a
 * source of triggerLiveData so the request is observed. It removes the source once a SUCCESS or
 * ERROR arrives. Some results also delete conversations. The database methods run on a worker
 * thread and refresh cached group data.
 */
package com.ixbebex.crm.im;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.ixbebex.commonlibrary.network.MagicNumKt;
import com.ixbebex.commonlibrary.network.Resource;
import com.ixbebex.commonlibrary.network.SingleSourceLiveData;
import com.ixbebex.commonlibrary.network.Status;
import com.ixbebex.commonlibrary.network.ThreadManager;
import com.ixbebex.crm.CrmApp;
import com.ixbebex.crm.database.DBmannger;
import com.ixbebex.crm.database.ImGroupEntityDao;
import com.ixbebex.crm.database.ImGroupMemberDao;
import com.ixbebex.crm.im.rebuildkit.DGroupInfoCrash;
import com.ixbebex.crm.im.rebuildkit.DGroupUserInfoCrash;
import com.ixbebex.crm.im.rebuildkit.DUserInfoCrash;
import com.ixbebex.crm.im.model.GroupNoticeInfo;
import com.ixbebex.crm.im.rebuildkit.DelConversationEvent;
import com.ixbebex.crm.im.service.GroupInfo;
import com.ixbebex.crm.im.service.GroupMemberDB;
import com.ixbebex.crm.im.task.FriendTask;
import com.ixbebex.crm.im.task.GroupTask;
import com.ixbebex.crm.im.task.ImTask;
import com.ixbebex.crm.im.task.UserTask;
import com.ixbebex.crm.model.UserData;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IMInfoProvider {
    /**
     * 挂一个空观察者，使添加的数据源保持活跃
     */
    private final MediatorLiveData<Resource> triggerLiveData = new MediatorLiveData<>();
    /**
     * This observer makes triggerLiveData active, and a MediatorLiveData observes its added
     * sources only while active. Without it the sources added below would never deliver values.
     */
    private volatile Observer<Resource> emptyObserver;

    //一些请求task，没有进行注入
    private GroupTask groupTask;
    private FriendTask friendTask;
    private UserTask userTask;
    private ImTask imTask;
    private DBmannger dbManager;
    /**
     * One flag is shared by updateGroupMember, updateSingleGroupMember and updateIMGroupMember. It
     * is true when any of them starts a request and false when any of them finishes, so it
     * reflects the latest start or finish among them.
     */
    private volatile boolean groupMemberIsRequest;


    /**
     * dbManager is assigned last, so updateGroupNameInDb or deleteGroupInfoInDb would see a null
     * manager if called before init completes.
     */
    public void init(Context context) {
        initTask(context);
        initInfoProvider(context);
        initData();
        dbManager = DBmannger.Companion.getInstance(context);
    }

    private void initTask(Context context) {
        groupTask = new GroupTask(context.getApplicationContext());
        friendTask = new FriendTask(context.getApplicationContext());
        userTask = new UserTask(context.getApplicationContext());
        imTask = new ImTask(context.getApplicationContext());
        emptyObserver = resource -> {
        };
        // observeForever must be called on the main thread, which makes init a main-thread call.
        triggerLiveData.observeForever(emptyObserver);
    }


    private void initInfoProvider(final Context context) {
        //用户信息提供者
        DUserInfoCrash.Companion.setDUserInfoProvider(input -> {
            if (!input.equals("__group_apply__")) {
                updateUserInfo(input);
            }
            Log.e("tangdi", "updateUserInfo===>" + input);
            return null;
        });

        //群全部成员信息提供者
        DGroupUserInfoCrash.Companion.setDGroupAllMemberInfoProvide(input -> {
            Log.e("tangdi", "updateGroupMember===>" + input);
            if (!input.equals("__group_apply__")) {
                updateGroupMember(input);
            }
            return null;
        });
        //群组信息提供者
        DGroupInfoCrash.Companion.setDGroupInfoProvider(input -> {
            Log.e("tangdi", "updateGroupInfo===>" + input);
            if (!input.equals("__group_apply__")) {
                updateGroupInfo(input);
            }
            return null;
        });
        //群成员信息提供者
        DGroupUserInfoCrash.Companion.setDGroupMemberInfoProvide((groupId, userId) -> {
            updateSingleGroupMember(groupId, userId);
            Log.e("tangdi", "updateSingleGroupMember===>" + groupId);
            return null;
        });
        //融云群成员列表提供者
        RongIM.getInstance().setGroupMembersProvider((s, iGroupMemberCallback) -> {
            updateIMGroupMember(s, iGroupMemberCallback);
        });
    }

    private void initData() {
        refreshReceivePokeMessageStatus();
    }

    public void updateUserInfo(final String userId) {
        // addSource and removeSource must run on the main thread, so each update method posts its
        // work to the UI thread and may be called from any thread.
        ThreadManager.INSTANCE.runOnUIThread(() -> {
            final LiveData<Resource<UserData>> userInfo = imTask.getUserInfo(userId);
            triggerLiveData.addSource(userInfo, resource -> {
                if (resource.getStatus() == Status.SUCCESS || resource.getStatus() == Status.ERROR) {
                    // For code 20014 the private conversation is removed first. Its history is
                    // cleared only after that succeeds, and DelConversationEvent is posted only
                    // after both succeed. Errors from either step are ignored.
                    if (resource.getCode() == 20014) {
                        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                RongIMClient.getInstance().cleanHistoryMessages(Conversation.ConversationType.PRIVATE, userId, 0, true, new RongIMClient.OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        EventBus.getDefault().post(new DelConversationEvent(userId, Conversation.ConversationType.PRIVATE));
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {

                            }
                        });
                    }
                    // Detaching after a terminal status stops further callbacks. A LOADING
                    // resource keeps the source attached.
                    triggerLiveData.removeSource(userInfo);
                }
                // This check does not depend on the status, so any resource carrying code 20014,
                // whatever its status, starts the same remove, clear and post chain.
                if (resource.getCode() == 20014) {
                    RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            RongIMClient.getInstance().cleanHistoryMessages(Conversation.ConversationType.PRIVATE, userId, 0, true, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    EventBus.getDefault().post(new DelConversationEvent(userId, Conversation.ConversationType.PRIVATE));
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {

                        }
                    });
                }
            });
        });

    }

    public void updateGroupInfo(final String groupId) {
        ThreadManager.INSTANCE.runOnUIThread(() -> {
            Log.e("tangdi", "IMInProvider==>updateGroupInfo");
            final LiveData<Resource<GroupInfo>> groupInfo = imTask.getGroupInfo(groupId);
            triggerLiveData.addSource(groupInfo, resource -> {
                // Both SUCCESS and ERROR detach the source. LOADING keeps it attached until a
                // final result arrives.
                if (resource.getStatus() == Status.SUCCESS) {
                    triggerLiveData.removeSource(groupInfo);
                }
                // An ERROR answered by the server removes the group conversation and its history
                // and posts DelConversationEvent; a failed connection (NETWORK_ERROR) keeps them.
                if (resource.getStatus() == Status.ERROR) {
                    triggerLiveData.removeSource(groupInfo);
                }
                if (resource.getStatus() == Status.ERROR && resource.getCode() != MagicNumKt.NETWORK_ERROR) {
                    RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            RongIMClient.getInstance().cleanHistoryMessages(Conversation.ConversationType.GROUP, groupId, 0, true, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    EventBus.getDefault().post(new DelConversationEvent(groupId, Conversation.ConversationType.GROUP));
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {

                        }
                    });
                }
            });
        });
    }


    public void updateGroupMember(final String gourpId) {
        ThreadManager.INSTANCE.runOnUIThread(() -> {
            Log.e("tangdi", "IMInProvider==>updateGroupMember");
            groupMemberIsRequest = true;
            // The group member request is made with null and an empty string as the extra
            // arguments. The result is only observed here, not read.
            final LiveData<Resource<List<GroupMemberDB>>> groupMemberInfo = imTask.getGroupMember(gourpId, null, "");

            triggerLiveData.addSource(groupMemberInfo, resource -> {
                if (resource.getStatus() == Status.SUCCESS || resource.getStatus() == Status.ERROR) {
                    triggerLiveData.removeSource(groupMemberInfo);
                    groupMemberIsRequest = false;
                }
            });

        });

    }

    public void updateSingleGroupMember(final String groupId, final String memberId) {
        ThreadManager.INSTANCE.runOnUIThread(() -> {
            groupMemberIsRequest = true;
            // Same pattern as updateGroupMember, but for one member of one group, with the shared
            // flag cleared on SUCCESS or ERROR.
            final LiveData<Resource<UserData>> groupMemberInfo = imTask.getGroupMemberInfo(groupId, memberId);

            triggerLiveData.addSource(groupMemberInfo, resource -> {
                if (resource.getStatus() == Status.SUCCESS || resource.getStatus() == Status.ERROR) {
                    triggerLiveData.removeSource(groupMemberInfo);
                    groupMemberIsRequest = false;
                }
            });
        });
    }

    /**
     * 这个方法是给融云IM用的
     *
     * @param groupId
     * @param iGroupMemberCallback
     */
    private void updateIMGroupMember(final String groupId, RongIM.IGroupMemberCallback iGroupMemberCallback) {
        ThreadManager.INSTANCE.runOnUIThread(() -> {
            Log.e("tangdi", "IMInProvider==>updateIMGroupMember");
            groupMemberIsRequest = true;
            final LiveData<Resource<List<GroupMemberDB>>> groupMemberInfo = imTask.getGroupMember(groupId, null, "");
            triggerLiveData.addSource(groupMemberInfo, resource -> {
                if (resource.getStatus() == Status.SUCCESS || resource.getStatus() == Status.ERROR) {
                    triggerLiveData.removeSource(groupMemberInfo);
                    groupMemberIsRequest = false;
                }
                // The list is sent only on SUCCESS with non-null data. An empty member list
                // produces an empty UserInfo list, and member order is kept.
                if (resource.getStatus() == Status.SUCCESS && resource.getData() != null) {

                    List<GroupMemberDB> groupMembers = resource.getData();
                    List<UserInfo> userInfo = new ArrayList<>();
                    for (GroupMemberDB groupMemberDB : groupMembers) {
                        String nickName;
                        nickName = groupMemberDB.getNickname();
                        // Each member becomes a RongIM UserInfo with the member's nickname as the
                        // display name and the parsed portrait string as the avatar.
                        userInfo.add(new UserInfo(groupMemberDB.getUserId(), nickName, Uri.parse(groupMemberDB.getPortraitUri())));
                    }


                    iGroupMemberCallback.onGetGroupMembersResult(userInfo);
                }
            });
        });
    }

    public void updateFriendInfo(String friendId) {
        ThreadManager.INSTANCE.runOnUIThread(() -> {
            // This uses the same request as updateUserInfo but only keeps it observed until it
            // ends. There is no 20014 handling here.
            final LiveData<Resource<UserData>> friendInfo = imTask.getUserInfo(friendId);
            triggerLiveData.addSource(friendInfo, resource -> {
                if (resource.getStatus() == Status.SUCCESS || resource.getStatus() == Status.ERROR) {
                    triggerLiveData.removeSource(friendInfo);
                }
            });
        });
    }

    public void getFriendAll() {
        ThreadManager.INSTANCE.runOnUIThread(() -> {
            // The list holds the app's own entity UserInfo type, not the RongIM UserInfo imported
            // above.
            final LiveData<Resource<List<com.ixbebex.crm.entity.UserInfo>>> allUser = imTask.getAllUser("");
            Log.e("tangdi", "getFriendAll1");
            triggerLiveData.addSource(allUser, resource -> {
                if (resource.getStatus() == Status.SUCCESS || resource.getStatus() == Status.ERROR) {
                    triggerLiveData.removeSource(allUser);
                }
            });

        });
    }

    /**
     * 刷新通知数据
     */
    public void refreshGroupNotideInfo() {
        ThreadManager.INSTANCE.runOnUIThread(() -> {
            // Refreshes group notices through groupTask. The result is not read, only kept
            // observed until SUCCESS or ERROR.
            final LiveData<Resource<List<GroupNoticeInfo>>> groupNoticeInfo = groupTask.getGroupNoticeInfo();
            triggerLiveData.addSource(groupNoticeInfo, resource -> {
                if (resource.getStatus() == Status.SUCCESS || resource.getStatus() == Status.ERROR) {
                    triggerLiveData.removeSource(groupNoticeInfo);
                }
            });
        });
    }

    public void refreshGroupExitedInfo(String groupId) {
        ThreadManager.INSTANCE.runOnUIThread(() -> {
            // The task is called directly on the UI thread. Nothing it returns is attached to
            // triggerLiveData.
            groupTask.getGroupExitedMemberInfo(groupId);
        });
    }

    public void updateGroupNameInDb(final String groupId, final String groupName) {
        // The DAO calls return their results synchronously, so they run on a worker thread rather
        // than the UI thread.
        ThreadManager.INSTANCE.runOnWorkThread(() -> {
            ImGroupEntityDao imGroupEntityDao = dbManager.getImGroupEntityDao();
            if (imGroupEntityDao != null) {
                int ret = imGroupEntityDao.updateGroupName(groupName, groupId);
                // ret counts the updated rows. For a groupId with no stored row it is 0, and
                // neither the IMManager cache nor the DGroupInfoCrash data is touched. Otherwise
                // both get the new name and the stored portrait.
                if (ret > 0) {
                    GroupInfo groupInfoSync = imGroupEntityDao.getGroupInfoSync(groupId);
                    if (groupInfoSync != null) {
                        IMManager.getInstance().updateGroupInfoCache(groupId, groupName, Uri.parse(groupInfoSync.getPortraitUri()));
                        DGroupInfoCrash.Companion.instance(CrmApp._isntance).updateGroupInfo(groupId, groupName, groupInfoSync.getPortraitUri());
                    }
                }
            }
        });
    }

    public void deleteGroupInfoInDb(final String groupId) {
        ThreadManager.INSTANCE.runOnWorkThread(() -> {
            // Group rows and member rows are deleted independently. A null DAO skips only its own
            // table.
            ImGroupEntityDao imGroupEntityDao = dbManager.getImGroupEntityDao();
            if (imGroupEntityDao != null) {
                imGroupEntityDao.delGroup(groupId);
            }
            ImGroupMemberDao groupMemberDbDao = dbManager.getGroupMemberDbDao();
            if (groupMemberDbDao != null) {
                groupMemberDbDao.delGroupMember(groupId);
            }
        });

    }

    public void reCall(String messageId, String senderId, String targetId, String sendTime, String messageContent) {
        // Unlike the update methods, this is not posted to the UI thread, so callers must already
        // be on the main thread for addSource. The result is received but not inspected.
        LiveData<Resource<Void>> liveData = imTask.reCall(messageId, senderId, targetId, sendTime, messageContent);
        triggerLiveData.addSource(liveData, resource -> {
            Log.d("", "");
        });
    }

    /**
     * Every canReCall call returns this same instance. All callers therefore observe one object
     * whose source is set to the newest request.
     */
    private SingleSourceLiveData<Resource<Integer>> singleSourceLiveData = new SingleSourceLiveData<>();

    public SingleSourceLiveData<Resource<Integer>> canReCall(String messageId,String senderId, String targetId) {
        LiveData<Resource<Integer>> liveData = groupTask.canReCall(messageId,senderId, targetId);
        singleSourceLiveData.setSource(liveData);

        return singleSourceLiveData;
    }


    public void refreshReceivePokeMessageStatus() {
    }
}
