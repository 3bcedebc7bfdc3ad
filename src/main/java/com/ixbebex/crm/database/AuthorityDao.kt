/*
 * Room DAO for authority records; the read returns only the row with the highest id, or null when
 * the table is empty.
 */
package com.ixbebex.crm.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.ixbebex.crm.entity.AuthorityInfoDataBase

@Dao
interface AuthorityDao {

    /**
     * REPLACE overwrites an existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = REPLACE)
    fun insertUser(authorityInfoDataBase: AuthorityInfoDataBase)

    //获取用户权限
    @Query("SELECT * FROM AuthorityInfoDataBase ORDER BY id DESC LIMIT 1")
    fun getAuthority(): AuthorityInfoDataBase?
}
