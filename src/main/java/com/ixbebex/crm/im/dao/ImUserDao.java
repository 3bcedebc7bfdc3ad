package com.ixbebex.crm.im.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixbebex.crm.im.model.ImUserInfo;

import java.util.List;

@Dao
public interface ImUserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(ImUserInfo user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserList(List<ImUserInfo> users);

    /**
     * Rows whose key already exists are left untouched, unlike insertUserList.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertUserListIgnoreExist(List<ImUserInfo> users);

    /**
     * Emits null while no row with this userId exists.
     */
    @Query("SELECT *FROM im_users WHERE userId = :id")
    LiveData<ImUserInfo> getUserById(String id);

    /**
     * Returns null when absent; this blocks the calling thread.
     */
    @Query("SELECT *FROM im_users WHERE userId = :id")
    ImUserInfo getUserByIdSync(String id);

    @Query("SELECT * FROM im_users WHERE gId = :groupId")
    List<ImUserInfo> getUsersByGroupIdSync(String groupId);

    /**
     * Each update returns the number of rows changed, so 0 means no row matched.
     */
    @Query("UPDATE  im_portrait_cache SET name = :name , portrait = :portrait WHERE userId = :id AND mId = :ownerId")
    int updateNameAndPortrait(String id, String name, String portrait, String ownerId);

    @Query("UPDATE  im_portrait_cache SET name = :name WHERE userId = :id AND mId = :ownerId")
    int updateName(String id, String name, String ownerId);

    @Query("UPDATE  im_portrait_cache SET name = :name WHERE userId = :id AND mId = :ownerId AND gId = :groupId")
    int updateName(String id, String name, String ownerId, String groupId);

    /**
     * These updates filter on userId only, so they change that user's row for every owner mId.
     */
    @Query("UPDATE  im_portrait_cache SET portrait = :portrait WHERE userId = :id")
    int updatePortrait(String id, String portrait);

    @Query("UPDATE im_portrait_cache SET s_account = :sAccount  WHERE userId = :id")
    int updateSAccount(String id, String sAccount);

    @Query("UPDATE im_portrait_cache SET homepage = :homePage WHERE userId = :id")
    int updateHomePage(String id, String homePage);

    @Query("UPDATE im_portrait_cache SET gender = :gender WHERE userId = :id")
    int updateGender(String id, String gender);

    /**
     * No userId filter: this sets the role on every row owned by ownerId.
     */
    @Query("UPDATE im_portrait_cache SET user_role = :userRole WHERE mId = :ownerId")
    int updateUserRole(int userRole, String ownerId);

    @Query("UPDATE im_portrait_cache SET friendShip = :friendShip WHERE userId = :id ")
    int updateFriendStatus(String id, int friendShip);

    @Query("UPDATE im_portrait_cache SET alias = :ailas WHERE userId = :id ")
    int updateAlias(String id, String ailas);

    @Query("UPDATE im_portrait_cache SET alias = :ailas WHERE userId = :id AND mId = :ownerId")
    int updateAlias(String id, String ailas, String ownerId);

    @Query("UPDATE im_portrait_cache SET edMainImResUri = :bigPortrait WHERE userId = :id")
    int updateBigPortrait(String id, String bigPortrait);

    @Query("UPDATE im_portrait_cache SET signature = :signature WHERE userId = :id")
    int updateSignature(String id, String signature);

    @Query("UPDATE im_portrait_cache SET friendShip = :friendShip WHERE userId IN (:ids)")
    int updateFriendsStatus(List<String> ids, int friendShip);

}
