/*
 * Room DAO over table help_center_search_record that keeps the help-center search history. It
 * reads the ten newest rows by create_time as observable LiveData. It writes rows by replacing any
 * conflicting row, and removes rows by substring match, by id or all at once.
 */
package com.ixbebex.crm.im.rebuildkit

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.ixbebex.crm.entity.HelpCenterSearchBean

@Dao
interface HelpCenterSearchDao {

    /**
     * 加载最近的搜索记录
     */
    @Query("SELECT * FROM help_center_search_record ORDER BY create_time DESC LIMIT 10")
    fun getList(): LiveData<List<HelpCenterSearchBean>>


    /**
     * A new row that clashes with an existing key overwrites that row rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBean(helpBean: HelpCenterSearchBean)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(helpBeanList: MutableList<HelpCenterSearchBean>)


    /**
     * Matches by substring, so "pay" finds "repayment". A null value makes the LIKE pattern NULL,
     * so no row matches and the result is false.
     */
    @Query("SELECT EXISTS (SELECT * FROM help_center_search_record  WHERE search_value LIKE '%' || :value || '%')")
    fun queryValue(value: String?): Boolean

    /**
     * Deletes every record containing value, so "pay" also removes "repayment".
     */
    @Query("DELETE FROM help_center_search_record WHERE search_value LIKE '%' || :value || '%'")
    fun deleteValue(value: String?)


    /**
     * 根据id进行更新
     * @param id
     * @param value
     */
    @Query("UPDATE  help_center_search_record SET create_time = :value WHERE id LIKE  :id")
    fun update(id: Long, value: String): Unit

    /**
     * 根据id删除
     */
    @Query("DELETE FROM help_center_search_record WHERE id = :id")
    fun delete(id: Long)

    /**
     * Empties the table, so LiveData from getList then emits an empty list.
     */
    @Query("DELETE FROM help_center_search_record ")
    fun deleteAll()

}
