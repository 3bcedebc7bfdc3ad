/*
 * Room access to the top table of pinned chats: rows are upserted by targetId, read all at once,
 * marked as sent through updateState, and deleted one at a time or all together.
 */
package com.ixbebex.crm.im.rebuildkit

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TopDao {

    /**
     * A conversation has one row; pinning it again replaces the row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(topEntity: TopEntity)

    @Query("SELECT * FROM top")
    fun getTop(): List<TopEntity>

    /**
     * Changes nothing when no row has that targetId.
     */
    @Query("UPDATE top SET state = :state WHERE targetId = :targetId")
    fun updateState(state: Int, targetId: String)

    @Query("DELETE FROM top WHERE targetId = :targetId")
    fun deleteTop(targetId: String)

    @Query("DELETE FROM top")
    fun deleteAll()
}
