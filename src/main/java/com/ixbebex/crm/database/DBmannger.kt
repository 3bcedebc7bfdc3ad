/*
 * Keeps one process-wide handle to a per-user Room database and hands out its DAOs. openDataBase
 * must run before any getter, and every getter returns null while no database is open. Opening for
 * a different user closes the current database first, so at most one user's file is open at a
 * time. Some getters log when they return null, while others return null without logging.
 */
package com.ixbebex.crm.database

import android.content.Context
import android.util.Log
import androidx.room.Room
import com.ixbebex.crm.im.dao.FriendDao
import com.ixbebex.crm.im.dao.GroupDao
import com.ixbebex.crm.im.dao.GroupMemberDao
import com.ixbebex.crm.im.dao.ImUserDao
import com.ixbebex.crm.im.rebuildkit.CacheDao
import com.ixbebex.crm.im.rebuildkit.HelpCenterSearchDao
import com.ixbebex.crm.im.rebuildkit.TopDao

class DBmannger private constructor(context: Context) {

    private var database:CrmDataBase?=null
    var context: Context = context
    private var currentUserId:String?=null

    init {
        // Keeps the application context, so the singleton holds no Activity.
        this.context=context.applicationContext
    }
    companion object{
        private var _instance:DBmannger?=null
        /**
         * Only the first caller's context is used; later calls ignore their argument.
         */
        fun getInstance(context: Context):DBmannger{
            if (_instance==null){
                _instance= DBmannger(context)
            }
            return _instance!!
        }
    }
    fun openDataBase(userId:String){
        // An empty id is ignored and leaves any open database as it is.
        if(userId=="") return
        // The same id reuses the open instance; a different id closes it before the new one is
        // built.
        if(currentUserId!=null){
            if(currentUserId==userId) {
                Log.d("db===>", "database open")
                return
            }else{
                closeDataBase()
            }
        }
        currentUserId=userId
        // The file is named by userId, so each user gets a separate database. Allowing main-thread
        // queries lets synchronous DAO calls such as getUserByIdSync run on the UI thread.
        database= Room.databaseBuilder(context,CrmDataBase::class.java,userId)
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries() //不推荐，允许主线程查询
                .build()
        Log.d("db==>", "database open success $currentUserId")
    }
    /**
     * Clearing currentUserId means the next openDataBase always builds a new database, even for
     * the same id.
     */
    fun closeDataBase(){
        database?.close()
        database=null
        currentUserId=null
    }

    // Callers reach these DAOs both as properties and through the get functions below.
    @get:JvmName("authorityDao")
    val authorityDao: AuthorityDao?
        get() = getAuthorityDao()
    @get:JvmName("cacheDao")
    val cacheDao: CacheDao?
        get() = getCacheDao()
    @get:JvmName("topDao")
    val topDao: TopDao?
        get() = getTopDao()
    @get:JvmName("groupMemberDbDao")
    val groupMemberDbDao: ImGroupMemberDao?
        get() = getGroupMemberDbDao()
    @get:JvmName("imGroupEntityDao")
    val imGroupEntityDao: ImGroupEntityDao?
        get() = getImGroupEntityDao()

    fun getUserDao(): UserDao? {
        // Logs, then returns null.
        if(database==null) return null.also { Log.e("db===>", "database was close") }
        return database?.getUserDao()
    }

    fun getHelpCenterSearchDao(): HelpCenterSearchDao? {
        // Returns null without logging.
        return if(database!=null) database?.getHelpCenterSearchDao() else null
    }

    fun getAuthorityDao(): AuthorityDao? {
        if(database==null) return null.also { Log.e("db===>", "database was close") }
        return database?.getAuthority()
    }

    fun getCacheDao():CacheDao?{
        if(database==null) return null.also { Log.e("db===>", "Get Dao need openDb first.") }
        return database?.getCacheDao()
    }

    fun getTopDao():TopDao?{
        if(database==null) return null.also { Log.e("db===>", "Get Dao need openDb first.") }
        return database?.getTopDap()
    }

    // -------------- im 数据库表  -----------------
    fun getGroupDao(): GroupDao? {
        // This IM getter and the ones below return null without logging.
        return if(database==null) null else database?.getGroupDao()
    }

    fun getImUserDao(): ImUserDao? {
        return if(database==null) null else database?.getImUserDao()
    }

    fun getFriendDao(): FriendDao? {
        return if(database==null) null else database?.getFriendDao()
    }

    fun getGroupMemberDao(): GroupMemberDao? {
        return if(database==null) null else database?.getGroupMemberDao()
    }

        fun getGroupMemberDbDao(): ImGroupMemberDao? {
        return if(database==null) null else database?.getGroupMemberDbDao()
        }

    fun getImGroupEntityDao():ImGroupEntityDao? {
        return if(database==null) null else database?.getImGroupEntityDao()
    }
}
