package com.ixbebex.crm.im.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixbebex.crm.im.service.GroupMemberDB;

import java.util.List;

/**
 * Members of IM groups (table groupmemberentity, shared with ImGroupMemberDao).
 */
@Dao
public interface GroupMemberDao {

    /**
     * A member already stored for the group is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupMemberList(List<GroupMemberDB> members);

    @Query("SELECT * FROM groupmemberentity WHERE groupId = :groupId ORDER BY sort_pingying")
    LiveData<List<GroupMemberDB>> getGroupMemberList(String groupId);

    /**
     * Members whose group display name contains the text.
     */
    @Query("SELECT * FROM groupmemberentity WHERE groupId = :groupId AND nickname LIKE '%' || :filterByName || '%' ORDER BY sort_pingying")
    LiveData<List<GroupMemberDB>> getGroupMemberList(String groupId, String filterByName);

    @Query("SELECT * FROM groupmemberentity WHERE groupId = :groupId ORDER BY sort_pingying")
    List<GroupMemberDB> getSyncGroupMemberList(String groupId);

    /**
     * Returns null when the user is not a stored member of the group.
     */
    @Query("SELECT * FROM groupmemberentity WHERE groupId = :groupId AND user_id = :userId")
    GroupMemberDB getSyncGroupMember(String groupId, String userId);

    @Query("DELETE FROM groupmemberentity WHERE groupId = :groupId")
    void deleteGroupMember(String groupId);

    @Query("DELETE FROM groupmemberentity WHERE groupId = :groupId AND user_id IN (:memberIds)")
    void deleteGroupMember(String groupId, List<String> memberIds);
}
