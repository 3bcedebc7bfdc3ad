/*
 * Room DAO over im_group and the group_notice, group_exited and group_member_info_des tables.
 * Reads come as LiveData, which emits again after writes to the queried table, or as Sync methods
 * that block the calling thread. Updates change single columns of one group, found by id. Group
 * lists are sorted by orderSpelling, while notices and members who left are sorted newest first.
 */
package com.ixbebex.crm.im.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixbebex.crm.im.model.GroupEntity;
import com.ixbebex.crm.im.model.GroupExitedMemberInfo;
import com.ixbebex.crm.im.model.GroupMemberInfoDes;
import com.ixbebex.crm.im.model.GroupNoticeInfo;
import com.ixbebex.crm.im.model.SearchGroupMember;

import java.util.List;

/**
 * The groups of the group API as kept locally (table im_group, GroupTask / UserTask), with the
 * user's group notices, the members who left, and the members' profile cards in a group.
 */
@Dao
public interface GroupDao {

    /**
     * Both overloads overwrite the row of a group that is already stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroup(GroupEntity group);

    /**
     * Inserts the whole list; each group that is already stored is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroup(List<GroupEntity> groups);

    /**
     * Emits null while the group is not stored, and emits again after writes to im_group.
     */
    @Query("SELECT * FROM im_group WHERE id = :groupId")
    LiveData<GroupEntity> getGroupInfo(String groupId);

    /**
     * Returns null when the group is not stored; blocks the calling thread.
     */
    @Query("SELECT * FROM im_group WHERE id = :groupId")
    GroupEntity getGroupInfoSync(String groupId);

    /**
     * Room expands the array into one placeholder per id; unknown ids are simply missing, and with
     * no ORDER BY the rows need not follow the array's order.
     */
    @Query("SELECT * FROM im_group WHERE id IN (:groupIds)")
    LiveData<List<GroupEntity>> getGroupInfoList(String[] groupIds);

    /**
     * Blocking form of getGroupInfoList.
     */
    @Query("SELECT * FROM im_group WHERE id IN (:groupIds)")
    List<GroupEntity> getGroupInfoListSync(String[] groupIds);

    /**
     * Every stored group, ordered by orderSpelling.
     */
    @Query("SELECT * FROM im_group ORDER BY orderSpelling")
    LiveData<List<GroupEntity>> getAllGroupInfoList();

    /**
     * The groups kept in the group address book.
     */
    @Query("SELECT * FROM im_group WHERE isInContact = 1 ORDER BY orderSpelling")
    LiveData<List<GroupEntity>> getContactGroupInfoList();

    /**
     * Clears the contact flag on every stored group at once.
     */
    @Query("UPDATE im_group SET isInContact = 0")
    void clearAllGroupContact();

    /**
     * isInContact is stored as an int, and 1 is the value the contact lists select.
     */
    @Query("UPDATE im_group SET isInContact = :isInContact WHERE id = :groupId")
    void updateGroupContactState(String groupId, int isInContact);

    /**
     * 0 when the group is not stored.
     */
    @Query("SELECT isInContact FROM im_group WHERE id = :groupId")
    int getGroupIsContactSync(String groupId);

    /**
     * Like getGroupIsContactSync, a group that is not stored reads as 0.
     */
    @Query("SELECT regularClearState FROM im_group WHERE id = :groupId")
    int getRegularClearSync(String groupId);

    /**
     * Returns the number of rows changed: 0 when the group is not stored.
     */
    @Query("UPDATE im_group SET name = :name, nameSpelling = :nameSpelling WHERE id = :groupId")
    int updateGroupName(String groupId, String name, String nameSpelling);

    /**
     * Mute-all is an int column on the group row; nothing changes when the group is not stored.
     */
    @Query("UPDATE im_group SET isMute = :muteAll WHERE id = :groupId")
    void updateMuteAllState(String groupId, int muteAll);

    /**
     * Like updateMuteAllState, sets a single int column of one group.
     */
    @Query("UPDATE im_group SET memberProtection = :memberProtection WHERE id = :groupId")
    void updateMemberProtectionState(String groupId, int memberProtection);

    /**
     * Sets a single int column of one group; nothing changes when the group is not stored.
     */
    @Query("UPDATE im_group SET certiStatus = :certiStatus WHERE id = :groupId")
    void updateCertiStatus(String groupId, int certiStatus);

    /**
     * Groups whose name, or its spelling, contains the text.
     */
    @Query("SELECT * FROM im_group WHERE name LIKE '%' || :name || '%' OR nameSpelling LIKE '%' || :name || '%'")
    LiveData<List<SearchGroupMember>> searchGroup(String name);

    /**
     * Same filter as searchGroup, read as full GroupEntity rows. The text is placed between %
     * wildcards, so a % or _ inside it also acts as a wildcard.
     */
    @Query("SELECT * FROM im_group WHERE name LIKE '%' || :name || '%' OR nameSpelling LIKE '%' || :name || '%'")
    LiveData<List<GroupEntity>> searchGroupByName(String name);

    /**
     * The parentheses keep the contact test over both name tests; without them, a group outside
     * the address book whose spelling matched would be listed too.
     */
    @Query("SELECT * FROM im_group WHERE isInContact = 1 AND (name LIKE '%' || :name || '%' OR nameSpelling LIKE '%' || :name || '%')")
    LiveData<List<GroupEntity>> searchGroupContactByName(String name);

    /**
     * Only the im_group row is removed; rows in other tables, such as im_group_member, stay.
     */
    @Query("DELETE FROM im_group WHERE id = :groupId")
    void deleteGroup(String groupId);

    // ---- group notices

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupNotice(List<GroupNoticeInfo> notices);

    /**
     * All notices, with the newest createdTime first.
     */
    @Query("SELECT * FROM group_notice ORDER BY createdTime DESC")
    LiveData<List<GroupNoticeInfo>> getGroupNoticeList();

    /**
     * Changes the status of one notice, found by id.
     */
    @Query("UPDATE group_notice SET status = :status WHERE id = :noticeId")
    void updateGroupNoticeStatus(String noticeId, int status);

    /**
     * Removes the stored notices that are not among [ids] (the ones the server still has).
     */
    @Query("DELETE FROM group_notice WHERE id NOT IN (:ids)")
    void deleteAllGroupNotice(List<String> ids);

    /**
     * Clears every notice, whatever its id.
     */
    @Query("DELETE FROM group_notice")
    void deleteAllGroupNotice();

    // ---- members who left

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupExited(List<GroupExitedMemberInfo> members);

    /**
     * Newest quitTime first.
     */
    @Query("SELECT * FROM group_exited ORDER BY quitTime DESC")
    LiveData<List<GroupExitedMemberInfo>> getGroupExitedList();

    /**
     * Clears the members who left, across all groups.
     */
    @Query("DELETE FROM group_exited")
    void deleteAllGroupExited();

    // ---- a member's card in a group

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupMemberInfoDes(GroupMemberInfoDes info);

    /**
     * Emits null until a card for this group and member is stored.
     */
    @Query("SELECT * FROM group_member_info_des WHERE groupId = :groupId AND memberId = :memberId")
    LiveData<GroupMemberInfoDes> getGroupMemberInfoDes(String groupId, String memberId);
}
