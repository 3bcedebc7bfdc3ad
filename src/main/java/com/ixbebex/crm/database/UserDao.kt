/*
 * Room access to the UserInfo table. The list queries skip rows with isDelete set and order by
 * idType descending, then sort descending, then _id. The LIKE parameters are used as given, so
 * callers add % wildcards themselves; for example, "%Li%" matches any name containing Li.
 */
package com.ixbebex.crm.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.ixbebex.crm.entity.UserInfo

@Dao
interface UserDao {

    /**
     * REPLACE overwrites the stored user that has the same primary key.
     */
    @Insert(onConflict = REPLACE)
    fun insertUser(userInfo: UserInfo)

    /**
     * Clears the whole table, including rows marked deleted.
     */
    @Query("DELETE FROM UserInfo")
    fun delAllUser()

    /**
     * Each list element that conflicts on the primary key replaces the stored row.
     */
    @Insert(onConflict = REPLACE)
    fun insertUserList(userInfo: List<UserInfo>)

    // TODO : ---------- 用户信息 --------------
    //获取用户信息
    @Query("SELECT * FROM UserInfo WHERE userId=:id LIMIT 1")
    fun getUserById(id: String): LiveData<UserInfo?>

    // 同步获取用户信息
    @Query("SELECT * FROM UserInfo WHERE userId=:id LIMIT 1")
    fun getUserByIdSync(id: String): UserInfo?

    // 按姓名搜索未删除的用户
    @Query("SELECT * FROM UserInfo where isDelete=0 and Name like :matchSearch order by idType DESC,sort DESC,_id")
    fun getSearchAllUser(matchSearch:String): LiveData<List<UserInfo>>

    /**
     * The same filter and order as the name search, with no name condition.
     */
    @Query("SELECT * FROM UserInfo where isDelete=0 order by idType DESC,sort DESC,_id")
    fun getAllUser(): LiveData<List<UserInfo>>

    // 获取所有用户 并根据部门ID 筛选
    @Query("SELECT * FROM UserInfo where isDelete=0 and departmentId like :departId order by idType desc,sort desc,_id")
    fun getAllUserDepart(departId: String): LiveData<List<UserInfo>>
}
