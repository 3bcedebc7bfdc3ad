/*
 * Room DAO for im_group_member. Every read shares the MEMBER select, joined to im_users for the
 * portrait, and the ORDER clause, so all lists have the same columns and the same sort. Writes go
 * to im_group_member alone.
 */
package com.ixbebex.crm.im.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixbebex.crm.im.model.GroupMember;
import com.ixbebex.crm.im.model.GroupMemberInfoEntity;

import java.util.List;

/**
 * Members of the groups of the group API (table im_group_member, GroupTask). The lists read them
 * as GroupMember, with the portrait from im_users, the owner first, then the managers, then by
 * time of joining.
 */
@Dao
public interface GroupMemberDao {

    /**
     * The LEFT JOIN keeps members with no im_users row and gives them a null portraitUri; the
     * trailing space separates the WHERE clause appended after it.
     */
    String MEMBER = "SELECT m.groupId, m.userId, m.nickName, m.displayName, m.role, m.joinTime, u.portraitUri "
            + "FROM im_group_member m LEFT JOIN im_users u ON u.userId = m.userId ";

    /**
     * role DESC puts higher role values first, and within one role the earliest joinTime comes
     * first; the leading space keeps the clause apart from the WHERE text.
     */
    String ORDER = " ORDER BY m.role DESC, m.joinTime";

    /**
     * A member already stored for the group is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupMemberList(List<GroupMemberInfoEntity> members);

    /**
     * All of one group's members as LiveData.
     */
    @Query(MEMBER + "WHERE m.groupId = :groupId" + ORDER)
    LiveData<List<GroupMember>> getGroupMemberList(String groupId);

    /**
     * Members whose shown name, or its spelling, contains the text.
     */
    @Query(MEMBER + "WHERE m.groupId = :groupId AND (m.nickName LIKE '%' || :filterByName || '%' OR m.nickNameSpelling LIKE '%' || :filterByName || '%')" + ORDER)
    LiveData<List<GroupMember>> getGroupMemberList(String groupId, String filterByName);

    /**
     * The plain members (role 1).
     */
    @Query(MEMBER + "WHERE m.groupId = :groupId AND m.role = 1" + ORDER)
    LiveData<List<GroupMember>> getGroupWithOutMannagerList(String groupId);

    /**
     * The managers (role 2).
     */
    @Query(MEMBER + "WHERE m.groupId = :groupId AND m.role = 2" + ORDER)
    LiveData<List<GroupMember>> getGroupMannagerList(String groupId);

    /**
     * Blocking form of getGroupMemberList.
     */
    @Query(MEMBER + "WHERE m.groupId = :groupId" + ORDER)
    List<GroupMember> getSyncGroupMemberList(String groupId);

    /**
     * Returns null when the user is not a stored member of the group.
     */
    @Query(MEMBER + "WHERE m.groupId = :groupId AND m.userId = :userId")
    GroupMember getSyncGroupMember(String groupId, String userId);

    /**
     * Parameters come in the order nickName, groupId, userId, unlike the other methods here.
     */
    @Query("UPDATE im_group_member SET nickName = :nickName WHERE groupId = :groupId AND userId = :userId")
    void updateMemberNickName(String nickName, String groupId, String userId);

    /**
     * Removes every member of the group.
     */
    @Query("DELETE FROM im_group_member WHERE groupId = :groupId")
    void deleteGroupMember(String groupId);

    /**
     * Removes only the listed members of this group; ids that are not stored are ignored.
     */
    @Query("DELETE FROM im_group_member WHERE groupId = :groupId AND userId IN (:memberIds)")
    void deleteGroupMember(String groupId, List<String> memberIds);
}
