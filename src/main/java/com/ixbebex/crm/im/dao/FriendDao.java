/*
 * Room DAO for the friend table. It stores friends, joins a user's friends to their im_users
 * profiles, and reads one friend as FriendShipInfo, either as LiveData or by a blocking call.
 */
package com.ixbebex.crm.im.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixbebex.crm.im.model.FriendShipInfo;
import com.ixbebex.crm.im.model.ImUserInfo;
import com.ixbebex.crm.im.service.FriendDB;

import java.util.List;

/**
 * Friends of IM users (table friend): whose friend (ownerId), and the friend's name and portrait.
 */
@Dao
public interface FriendDao {

    /**
     * Aliases friend columns to the names FriendShipInfo is read from; name fills both displayName
     * and user_nickname, and the trailing space lets a WHERE clause follow.
     */
    String FRIEND_SHIP = "SELECT name AS displayName, id AS user_id, name AS user_nickname, portraitUri AS user_portraitUri FROM friend ";

    /**
     * A friend with the same primary key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFriend(FriendDB friend);

    /**
     * The profiles (im_users) of ownerId's friends; emits again whenever either table changes.
     */
    @Query("SELECT im_users.* FROM im_users INNER JOIN friend ON friend.id = im_users.userId WHERE friend.ownerId = :ownerId")
    LiveData<List<ImUserInfo>> getFriends(String ownerId);

    /**
     * Emits null while no such friend is stored.
     */
    @Query(FRIEND_SHIP + "WHERE id = :id LIMIT 1")
    LiveData<FriendShipInfo> getFriendInfo(String id);

    /**
     * Returns null when no such friend is stored; blocks the calling thread.
     */
    @Query(FRIEND_SHIP + "WHERE id = :id LIMIT 1")
    FriendShipInfo getFriendInfoSync(String id);
}
