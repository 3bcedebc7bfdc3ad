package com.ixbebex.crm.im.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixbebex.crm.im.service.GroupEntity;

import java.util.List;

/**
 * IM groups the user is in (table groupentity, shared with ImGroupEntityDao).
 */
@Dao
public interface GroupDao {

    /**
     * Both overloads overwrite the row of a group that is already stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroup(GroupEntity group);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroup(List<GroupEntity> groups);

    @Query("SELECT * FROM groupentity WHERE groupId = :groupId")
    LiveData<GroupEntity> getGroupInfo(String groupId);

    /**
     * Returns null when the group is not stored; blocks the calling thread.
     */
    @Query("SELECT * FROM groupentity WHERE groupId = :groupId")
    GroupEntity getGroupInfoSync(String groupId);

    @Query("SELECT * FROM groupentity WHERE groupId IN (:groupIds)")
    LiveData<List<GroupEntity>> getGroupInfoList(String[] groupIds);

    @Query("SELECT * FROM groupentity WHERE groupId IN (:groupIds)")
    List<GroupEntity> getGroupInfoListSync(String[] groupIds);

    @Query("SELECT * FROM groupentity ORDER BY lastTime DESC")
    LiveData<List<GroupEntity>> getAllGroupInfoList();

    /**
     * Groups whose name contains the text.
     */
    @Query("SELECT * FROM groupentity WHERE name LIKE '%' || :name || '%'")
    LiveData<List<GroupEntity>> searchGroup(String name);

    @Query("DELETE FROM groupentity WHERE groupId = :groupId")
    void deleteGroup(String groupId);
}
