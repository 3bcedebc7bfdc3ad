/*
 * Room data access for the conversations table. Inserts overwrite any row that conflicts on a key,
 * and reads return LiveData that re-emits when the table changes.
 */
package com.ixbebex.crm.im.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixbebex.crm.im.model.ChatListEntity;

import java.util.List;

@Dao
public interface ConversationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConversationInfo(ChatListEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConversationInfos(List<ChatListEntity> entities);

    @Query(value = "SELECT *FROM conversations")
    LiveData<List<ChatListEntity>> conversationInfos();

    /**
     * Returns a list, which is empty when no row has that targetId.
     */
    @Query(value = "SELECT *FROM conversations WHERE targetId = :id")
    LiveData<List<ChatListEntity>> conversationInfosForId(String id);
}
