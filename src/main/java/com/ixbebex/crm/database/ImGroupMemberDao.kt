/*
 * Room access to group member rows in groupmemberentity, matched on groupId and user_id. Inserts
 * replace conflicting rows. Role filters compare the numeric role column, where 2 marks the group
 * owner. The LIKE search matches user_id against matchSearch as given, so the caller supplies any
 * % wildcards.
 */
package com.ixbebex.crm.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.ixbebex.crm.im.service.GroupMemberDB

@Dao
interface ImGroupMemberDao {

    @Insert(onConflict = REPLACE)
    fun insertGroupMember(groupMemberDao: List<GroupMemberDB>)

    @Insert(onConflict = REPLACE)
    fun insertGroupMember(groupMemberDao: GroupMemberDB)

    @Query("SELECT * FROM groupmemberentity WHERE groupId=:groupId")
    fun getGroupMember(groupId:String):LiveData<List<GroupMemberDB>>

    /**
     * Returns null when that user is not in the group.
     */
    @Query("SELECT * FROM groupmemberentity WHERE groupId=:groupId and user_id=:userId")
    fun getGroupMember(groupId:String, userId:String):GroupMemberDB?

    @Query("SELECT * FROM groupmemberentity WHERE groupId=:groupId and user_id like :matchSearch")
    fun getSearchGroupMember(groupId:String, matchSearch:String):LiveData<List<GroupMemberDB>>


    /**
     * Synchronous and unfiltered beyond role; it relies on main-thread queries being allowed or a
     * background caller.
     */
    @Query("SELECT * FROM groupmemberentity WHERE groupId=:groupId and role=:role")
    fun getGroupMemberForRole(groupId:String,role:Int):List<GroupMemberDB>

    /**
     * 获取群主
     */
    @Query("SELECT * FROM groupmemberentity WHERE groupId=:groupId and role=2")
    fun getGroupMemberOnlyManager(groupId:String):LiveData<List<GroupMemberDB>>

    /**
     * 获取非群成员
     */
    @Query("SELECT * FROM groupmemberentity WHERE groupId=:groupId and role!=0")
    fun getGroupMemberRole(groupId:String):LiveData<List<GroupMemberDB>>


    /**
     * Removes every member row of the group.
     */
    @Query("DELETE FROM groupmemberentity WHERE groupId=:groupId")
    fun delGroupMember(groupId:String)

    /**
     * Removes a single member of the group.
     */
    @Query("DELETE FROM groupmemberentity WHERE groupId=:groupId AND user_id=:user_id")
    fun delGroupMember(groupId:String,user_id:String)

}
