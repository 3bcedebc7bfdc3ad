/*
 * Holds main-screen state: a new-friend count, a one-shot private-chat lookup, the user's emoticon
 * list with delete, move and add-from-photo actions, and the group contact list. Each action
 * method turns its input into a request on UserTask or FriendTask and attaches the resulting
 * LiveData to a field. The UI observes that field through the matching getter, so a result shows
 * up there rather than as a return value. Both tasks are created in the constructor, before any
 * method can run.
 */
package com.ixbebex.crm.im.viewmodel;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.ixbebex.commonlibrary.network.Resource;
import com.ixbebex.commonlibrary.network.SingleSourceLiveData;
import com.ixbebex.crm.im.model.ActionEmotion;
import com.ixbebex.crm.im.model.EmoticonItem;
import com.ixbebex.crm.im.model.FriendShipInfo;
import com.ixbebex.crm.im.model.GroupEntity;
import com.ixbebex.crm.im.task.FriendTask;
import com.ixbebex.crm.im.task.UserTask;

import java.util.List;

public class MainViewModel extends AndroidViewModel {

    private UserTask userTask;

    public MainViewModel(Application application) {
        super(application);
        friendTask = new FriendTask(application);
        userTask = new UserTask(application);
    }

    private MutableLiveData<Integer> newFriendNum = new MutableLiveData<>();

    private LiveData<String> userId = new MutableLiveData<>();

    private MediatorLiveData<FriendShipInfo> privateChatLiveData = new MediatorLiveData<>();

    private FriendTask friendTask;

    public LiveData<Integer> getNewFriendNum() {
        return newFriendNum;
    }

    public void setNewFriendNum(int newFriendNum) {
        // postValue allows calls from a background thread; the value reaches observers later on
        // the main thread, and if several posts land before then, only the last is delivered.
        this.newFriendNum.postValue(newFriendNum);
    }

    public void startPrivateChat(String friendId) {
        // Null or empty ids are ignored, so the mediator emits nothing for them.
        if (TextUtils.isEmpty(friendId)) {
            return;
        }
        // Each call fetches its own database LiveData, so calls for different friends each attach
        // a separate source to the same mediator.
        LiveData<FriendShipInfo> friendShipInfoLiveData = friendTask.getFriendShipInfoFromDB(friendId);
        // Forward only the first value from the database, then detach the source
        privateChatLiveData.addSource(friendShipInfoLiveData, new Observer<FriendShipInfo>() {
            @Override
            public void onChanged(FriendShipInfo friendShipInfo) {
                // MediatorLiveData observes its sources only while it has active observers, so
                // this lookup runs only once something observes getPrivateChatLiveData.
                privateChatLiveData.removeSource(friendShipInfoLiveData);
                privateChatLiveData.setValue(friendShipInfo);
            }
        });
    }

    public MediatorLiveData<FriendShipInfo> getPrivateChatLiveData() {
        return privateChatLiveData;
    }

    private SingleSourceLiveData<Resource<List<EmoticonItem>>> emoticonItemLiveData = new SingleSourceLiveData<>();

    public SingleSourceLiveData<Resource<List<EmoticonItem>>> getEmoticonItemLiveData() {
        return emoticonItemLiveData;
    }

    public void setEmoticonItemLiveData() {
        emoticonItemLiveData.setSource(userTask.userEmoticons());
    }

    private SingleSourceLiveData<Resource<Void>> delEmoticon = new SingleSourceLiveData<>();

    public SingleSourceLiveData<Resource<Void>> getDelEmoticon() {
        return delEmoticon;
    }

    public void setDelEmoticon(List<EmoticonItem> items) {
        // Only the id of each chosen item goes into the request; an empty list still sends a
        // request with no ids, and a null list throws in the loop.
        ActionEmotion emotion = new ActionEmotion();
        for (EmoticonItem num:items){
            emotion.ids.add(num.id);
        }
        delEmoticon.setSource(userTask.delEmoticons(emotion));
    }

    private SingleSourceLiveData<Resource<Void>> moveEmoticon = new SingleSourceLiveData<>();

    public SingleSourceLiveData<Resource<Void>> getMoveEmoticon() {
        return moveEmoticon;
    }

    public void setMoveEmoticon(List<EmoticonItem> items) {
        // The request is built the same way as in setDelEmoticon but sent to moveEmoticons
        // instead.
        ActionEmotion emotion = new ActionEmotion();
        for (EmoticonItem num:items){
            emotion.ids.add(num.id);
        }
        moveEmoticon.setSource(userTask.moveEmoticons(emotion));
    }


    private SingleSourceLiveData<Resource<List<EmoticonItem>>> addEmoFromePhoto = new SingleSourceLiveData<>();

    public SingleSourceLiveData<Resource<List<EmoticonItem>>> getAddEmoFromePhoto() {
        return addEmoFromePhoto;
    }

    public void setAddEmoFromePhoto(List<Uri> uris) {
        // The uri list is passed to UserTask as is, and the result arrives as a list of
        // EmoticonItem on this holder.
        addEmoFromePhoto.setSource(userTask.addEmoticonsFromPhoto(uris));
    }


    private SingleSourceLiveData<Resource<List<GroupEntity>>> groupContactList = new SingleSourceLiveData<>();

    public void requestGroupContactList() {
        groupContactList.setSource(userTask.getAllGroupList());
    }

    /**
     * The return type is plain LiveData, so callers can observe the list but cannot attach a new
     * source themselves.
     */
    public LiveData<Resource<List<GroupEntity>>> getGroupContactList() {
        return groupContactList;
    }
}
