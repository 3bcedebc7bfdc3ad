package com.ixbebex.crm.im.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.ixbebex.crm.im.service.FriendDB;

import java.util.List;

/**
 * Friends of IM users (table friend).
 */
@Dao
public interface FriendDao {

    /**
     * The friends of ownerId; emits again whenever the table changes.
     */
    @Query("SELECT * FROM friend WHERE ownerId = :ownerId")
    LiveData<List<FriendDB>> getFriends(String ownerId);

    /**
     * Returns null when no such friend is stored; blocks the calling thread.
     */
    @Query("SELECT * FROM friend WHERE id = :id LIMIT 1")
    FriendDB getFriendInfoSync(String id);
}
