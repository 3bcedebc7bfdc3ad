/*
 * Serves group-notice, chat-list, pin and friend data to the UI by wrapping LiveData produced by
 * GroupTask, UserTask and FriendTask. The four SingleSourceLiveData fields are long-lived holders
 * that the UI observes through their getters, and the matching request or setter methods give them
 * a new task source. The other methods hand back the task's LiveData directly, so each call yields
 * a separate stream that only its caller sees. The notice list is requested as soon as the
 * ViewModel is built.
 */
package com.ixbebex.crm.im.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixbebex.commonlibrary.network.Resource;
import com.ixbebex.commonlibrary.network.SingleSourceLiveData;
import com.ixbebex.crm.im.model.ChatListEntity;
import com.ixbebex.crm.im.model.FriendShipInfo;
import com.ixbebex.crm.im.model.GroupEntity;
import com.ixbebex.crm.im.model.GroupNoticeInfo;
import com.ixbebex.crm.im.model.ImUserInfo;
import com.ixbebex.crm.im.task.FriendTask;
import com.ixbebex.crm.im.task.GroupTask;
import com.ixbebex.crm.im.task.UserTask;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class GroupNoticeInfoViewModel extends AndroidViewModel {

    private GroupTask groupTask;

    private SingleSourceLiveData<Resource<List<GroupNoticeInfo>>> groupNoticeInfo = new SingleSourceLiveData<>();

    private SingleSourceLiveData<Resource<Boolean>> isTopLiveData = new SingleSourceLiveData<>();

    private UserTask userTask;

    private SingleSourceLiveData<Resource<List<ChatListEntity>>> chatStatus = new SingleSourceLiveData<>();

    private SingleSourceLiveData<Resource<FriendShipInfo>> userInfoLiveDate = new SingleSourceLiveData<>();

    private FriendTask friendTask;

    public GroupNoticeInfoViewModel(Application application) {
        super(application);
        groupTask = new GroupTask(application);
        userTask = new UserTask(application);
        friendTask = new FriendTask(application);
        // This call must come after groupTask is assigned, since requestNoticeInfo reads it;
        // observers of getGroupNoticeInfo then receive data without asking first.
        requestNoticeInfo();
    }

    public void requestNoticeInfo() {
        groupNoticeInfo.setSource(groupTask.getGroupNoticeInfo());
    }

    public SingleSourceLiveData<Resource<List<GroupNoticeInfo>>> getGroupNoticeInfo() {
        return groupNoticeInfo;
    }

    /**
     * The result is returned unwrapped rather than stored in a field, so only whoever observes
     * this returned object sees the outcome.
     */
    public LiveData<Resource<Void>> setGroupNoticeStatus(String noticeId, String groupId, String status, String remark) {
        return groupTask.setNoticeStatus(noticeId, groupId, status, remark);
    }

    public LiveData<Resource<GroupEntity>> getGroupInfo(String groupId) {
        return groupTask.getGroupInfo(groupId);
    }

    public SingleSourceLiveData<Resource<Boolean>> getIsTopLiveData() {
        return isTopLiveData;
    }

    public void setIsTopLiveData(Conversation.ConversationType type, String targetId, boolean isTop) {
        // The flag is sent as an int, so true becomes 1 and false becomes 0.
        isTopLiveData.setSource(userTask.postChatTop (type, targetId, isTop ? 1 : 0));
    }

    public LiveData<Resource<ImUserInfo>> getUserInfo(String userId) {
        // Like getGroupInfo, each call returns a fresh LiveData that is not kept in a holder.
        return userTask.getUserInfo(userId);
    }

    public SingleSourceLiveData<Resource<List<ChatListEntity>>> getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus() {
        chatStatus.setSource(userTask.getChatList());
    }

    public SingleSourceLiveData<Resource<FriendShipInfo>> getUserInfoLiveDate() {
        return userInfoLiveDate;
    }

    public void setUserInfoLiveDate(String friendId) {
        // The friend is read through FriendTask as FriendShipInfo, unlike getUserInfo, which
        // returns ImUserInfo from UserTask.
        userInfoLiveDate.setSource( friendTask.getFriendInfo(friendId));
    }
}
