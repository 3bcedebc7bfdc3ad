/*
 * Room database holding the user, authority, cache, help-center search, top and IM tables, at
 * schema version 6, with no schema export. AuthConverters converts column types Room cannot store
 * directly. Room generates the abstract DAO accessors. DBmannger opens this class once per user
 * and hands out the DAOs. Because DBmannger builds it with destructive fallback, raising the
 * version drops and recreates every table listed here rather than migrating them. ImUserInfo and
 * GroupEntity are each registered from two packages, so each class must resolve to its own table
 * name.
 */
package com.ixbebex.crm.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.ixbebex.crm.entity.AuthConverters
import com.ixbebex.crm.entity.AuthorityInfoDataBase
import com.ixbebex.crm.entity.HelpCenterSearchBean
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.im.dao.FriendDao
import com.ixbebex.crm.im.dao.GroupDao
import com.ixbebex.crm.im.dao.GroupMemberDao
import com.ixbebex.crm.im.dao.ImUserDao
import com.ixbebex.crm.im.rebuildkit.CacheDao
import com.ixbebex.crm.im.rebuildkit.GroupCache
import com.ixbebex.crm.im.rebuildkit.GroupMemberCache
import com.ixbebex.crm.im.rebuildkit.HelpCenterSearchDao
import com.ixbebex.crm.im.rebuildkit.TopDao
import com.ixbebex.crm.im.rebuildkit.TopEntity
import com.ixbebex.crm.im.rebuildkit.UserCache
import com.ixbebex.crm.im.service.FriendDB
import com.ixbebex.crm.im.service.GroupEntity
import com.ixbebex.crm.im.service.GroupInfo
import com.ixbebex.crm.im.service.GroupMemberDB
import com.ixbebex.crm.im.service.ImUserInfo

// 版本变更注意删除旧的表
@Database(entities = [UserInfo::class,AuthorityInfoDataBase::class,UserCache::class,GroupCache::class,GroupMemberCache::class,GroupEntity::class,FriendDB::class,ImUserInfo::class,com.ixbebex.crm.im.model.ImUserInfo::class,GroupMemberDB::class,GroupInfo::class,HelpCenterSearchBean::class,TopEntity::class,com.ixbebex.crm.im.model.GroupEntity::class,com.ixbebex.crm.im.model.GroupMemberInfoEntity::class,com.ixbebex.crm.im.model.GroupNoticeInfo::class,com.ixbebex.crm.im.model.GroupExitedMemberInfo::class,com.ixbebex.crm.im.model.GroupMemberInfoDes::class], version = 6, exportSchema = false)
@TypeConverters(AuthConverters::class)
abstract class CrmDataBase: RoomDatabase() {

    // -------- 用户信息表 -----------
    abstract fun getUserDao(): UserDao

    // -------- 用户权限表 -----------
    abstract fun getAuthority(): AuthorityDao

    // -------- 浏览缓存表 -----------
    abstract fun getCacheDao(): CacheDao

    // -------- 帮助中心浏览缓存表 -----------
    abstract fun getHelpCenterSearchDao(): HelpCenterSearchDao

    // -------- 群组 --------------
    abstract fun getGroupDao(): GroupDao

    // -------- 用户 --------------
    abstract fun getImUserDao(): ImUserDao
    // -------- 好友 --------------
    abstract fun getFriendDao(): FriendDao
    // -------- 群组成员 --------------
    abstract fun getGroupMemberDao(): GroupMemberDao
    /**
     * Returns the DAO for TopEntity rows; DBmannger reaches it through getTopDao.
     */
    abstract fun getTopDap(): TopDao
    /**
     * Member DAO over the groupmemberentity table, distinct from the im.dao GroupMemberDao above.
     */
    abstract fun getGroupMemberDbDao(): ImGroupMemberDao

    /**
     * DAO over the groupinfo and groupentity tables.
     */
    abstract fun getImGroupEntityDao():ImGroupEntityDao
}
