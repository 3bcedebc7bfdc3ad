/*
 * Declares the Room queries that read and write cached users, group members and groups. Every
 * insert replaces a row that conflicts with it. Every read returns its result directly and blocks
 * the caller, except the group list, which is returned as LiveData.
 */
package com.ixbebex.crm.im.rebuildkit

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CacheDao {
    /**
     * On a conflict the existing row is replaced, so inserting the same record again updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(userInfo: UserCache)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(userInfos: List<UserCache>)

    /**
     * Users are matched by their rongToken column, not by a user id.
     */
    @Query("DELETE FROM user_cache where rongToken = (:userCode)")
    fun delUserInfo(userCode:String)

    @Query("SELECT * FROM user_cache where rongToken = (:userCode)")
    fun getUserInfo(userCode:String): UserCache

    @Query("SELECT * FROM user_cache")
    fun getUserInfos(): List<UserCache>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroupMember(groupMenber: GroupMemberCache)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroupMember(groupMenbers: List<GroupMemberCache>)

    /**
     * Returns null when no member matches both the user id and the group id.
     */
    @Query("SELECT * FROM group_membe_cache where userId = (:userCode) and groupId = (:groupId)")
    fun getGroupMember(userCode:String,groupId:String): GroupMemberCache?

    @Query("SELECT * FROM group_membe_cache")
    fun getGroupMembers(): List<GroupMemberCache>

    @Query("SELECT * FROM group_membe_cache where groupId = (:groupId)")
    fun getGroupMembers(groupId: String): List<GroupMemberCache>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroup(groupInfo: GroupCache)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroup(groupInfos: List<GroupCache>)

    @Query("SELECT * FROM group_cache where groupCode = (:groupCode)")
    fun getGroupInfo(groupCode:String): GroupCache?

    @Query("SELECT * FROM group_cache")
    fun getGroupInfos():List<GroupCache>

    /**
     * Room runs this query again and emits a new list whenever group_cache changes.
     */
    @Query("SELECT * FROM group_cache order by openIm DESC")
    fun getLiveGroupInfos(): LiveData<List<GroupCache>>

}
