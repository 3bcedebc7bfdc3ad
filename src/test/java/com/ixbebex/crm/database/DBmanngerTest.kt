/*
 * Opens a database named after a user id through the DBmannger singleton, stores one UserInfo row
 * through its DAO and reads it back by id. It then checks that a database file with that name
 * exists before closing it.
 */
package com.ixbebex.crm.database

import com.ixbebex.crm.entity.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBmanngerTest {

    @Test
    fun opensTheUsersDatabaseAndKeepsAnAddressBookRow() {
        val context = RuntimeEnvironment.getApplication()
        val manager = DBmannger.getInstance(context)
        manager.openDataBase("1001")

        // getUserDao returns a nullable value; the !! makes the test fail at once if no DAO is
        // available after openDataBase.
        val userDao = manager.getUserDao()!!
        userDao.insertUser(UserInfo("7", "ZHANG|SAN", "", "张三", "Z", "销售部", "经理", "ZHANGSAN", "3", 0))
        val stored = userDao.getUserByIdSync("7")!!

        assertEquals("张三", stored.realname)
        assertEquals("3", stored.departId)
        assertTrue(context.getDatabasePath("1001").exists())
        manager.closeDataBase()
    }
}
