/*
 * Room access to the groupinfo and groupentity tables. Inserts replace rows that have a matching
 * primary key. The LiveData queries re-run and emit again whenever their table changes, and the
 * plain return types run once on the calling thread.
 */
package com.ixbebex.crm.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.ixbebex.crm.im.service.GroupEntity
import com.ixbebex.crm.im.service.GroupInfo

@Dao
interface ImGroupEntityDao {

    /**
     * Writes the list in one call; any conflicting row is replaced.
     */
    @Insert(onConflict = REPLACE)
    fun insertGroupInfo(groupMemberDao: List<GroupInfo>)

    @Insert(onConflict = REPLACE)
    fun insertGroupInfo(groupMemberDao: GroupInfo)

    @Query("SELECT * FROM groupinfo WHERE groupId=:groupId")
    fun getGroupInfo(groupId:String): LiveData<GroupInfo>

    /**
     * Returns null when the group has no row.
     */
    @Query("SELECT * FROM groupinfo WHERE groupId=:groupId")
    fun getGroupInfoSync(groupId:String): GroupInfo?

    @Query("SELECT * FROM groupentity ORDER BY lastTime DESC")
    fun getGroupEntityList(): LiveData<List<GroupEntity>>

    /**
     * Emits null while no row matches groupId.
     */
    @Query("SELECT * FROM groupentity WHERE groupId=:groupId")
    fun getGroupEntity(groupId:String): LiveData<GroupEntity?>

    /**
     * Deletes only the groupentity row; the group's groupinfo row stays.
     */
    @Query("DELETE FROM groupentity WHERE groupId=:groupId")
    fun delGroup(groupId:String)

    //更新群名字
    @Query("UPDATE groupentity SET name=:name WHERE groupId=:id")
    fun updateGroupName(name:String,id:String):Int

}
