/*
 * Reads and writes IM user rows in im_users through Room. Inserts replace any row with the same
 * key. A user can be looked up by userId as observable LiveData or synchronously. Each update sets
 * a few columns for one userId and returns the number of rows changed.
 */
package com.ixbebex.crm.im.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixbebex.crm.im.model.ImUserInfo;

import java.util.List;

/**
 * IM users' profiles of the legacy user API (table im_users, UserTask).
 */
@Dao
public interface ImUserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(ImUserInfo user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserList(List<ImUserInfo> users);

    @Query("SELECT * FROM im_users WHERE userId = :id")
    LiveData<ImUserInfo> getUserById(String id);

    /**
     * Blocking lookup that returns null when no row matches. Room rejects it on the main thread
     * unless the database allows that.
     */
    @Query("SELECT * FROM im_users WHERE userId = :id")
    ImUserInfo getUserByIdSync(String id);

    @Query("SELECT * FROM im_users WHERE gId = :groupId")
    List<ImUserInfo> getUsersByGroupIdSync(String groupId);

    /**
     * A return value of 0 means no row has this userId, so the update had no effect and the row
     * must be inserted instead.
     */
    @Query("UPDATE im_users SET name = :name, nameSpelling = :nameSpelling, portraitUri = :portraitUri WHERE userId = :id")
    int updateNameAndPortrait(String id, String name, String nameSpelling, String portraitUri);

    /**
     * Sets alias rather than nameSpelling, which keeps its stored value.
     */
    @Query("UPDATE im_users SET name = :name, alias = :alias, portraitUri = :portraitUri WHERE userId = :id")
    int updateName(String id, String name, String alias, String portraitUri);

    @Query("UPDATE im_users SET stAccount = :stAccount WHERE userId = :id")
    int updateSAccount(String id, String stAccount);

    @Query("UPDATE im_users SET gender = :gender WHERE userId = :id")
    int updateGender(String id, String gender);

    /**
     * The value comes before the id here, which is the reverse of updateSAccount and updateGender.
     * Room binds by parameter name, so callers must keep to this order.
     */
    @Query("UPDATE im_users SET bigPortraitUri = :bigPortraitUri WHERE userId = :id")
    int updateBigPortrait(String bigPortraitUri, String id);

    @Query("UPDATE im_users SET homepage = :homepage WHERE userId = :id")
    int updateHomePage(String homepage, String id);

    @Query("UPDATE im_users SET userRole = :userRole WHERE userId = :id")
    int updateUserRole(int userRole, String id);

    @Query("UPDATE im_users SET signature = :signature WHERE userId = :id")
    int updateSignature(String signature, String id);
}
