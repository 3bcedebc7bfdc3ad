/*
 * Caches user name and portrait by userCode in an LruCache over the cacheDao user table, with
 * dUserInfoProvider as the fallback when both miss. Misses return an empty UserCache at once and
 * resolve on a worker thread, which posts UpdateUserInfoEvent once the stored row is cached.
 */
package com.ixbebex.crm.im.rebuildkit

import android.content.Context
import android.util.LruCache
import com.ixbebex.commonlibrary.network.ThreadManager
import com.ixbebex.crm.database.DBmannger
import org.greenrobot.eventbus.EventBus

class DUserInfoCrash private constructor(val context: Context?) {

    private val maxMemory = (Runtime.getRuntime().totalMemory() / 1024).toInt()
    private val cacheSize = maxMemory / 8
    /**
     * Without a sizeOf override, cacheSize counts users, not kilobytes.
     */
    private val memoryCrash = LruCache<String, UserCache>(cacheSize)
    private val dbManager = DBmannger.getInstance(context!!)

    fun noticeUI(userCode: String) {
        EventBus.getDefault().post(UpdateUserInfoEvent(userCode))
    }

    fun initCache() {
        ThreadManager.runOnWorkThread {
            dbManager.cacheDao?.getUserInfos()?.forEach {
                memoryCrash.put(it.userCode, it)
            }
        }
    }

    @Synchronized
    fun getUserInfo(userCode: String): UserCache {
        val userCache = memoryCrash.get(userCode)
        // On a miss the caller gets the placeholder below; the worker thread either caches the
        // stored row and notifies, or calls dUserInfoProvider, which by default does nothing.
        if (userCache == null) {
            ThreadManager.runOnWorkThread {
                dbManager.cacheDao?.let { cacheDao ->
                    val tempUserCache = cacheDao.getUserInfo(userCode)
                    if (tempUserCache == null) {
                        dUserInfoProvider(userCode)
                    } else {
                        memoryCrash.put(tempUserCache.userCode, tempUserCache)
                        noticeUI(userCode)
                    }
                }
            }
            return UserCache("", "", "")
        } else {
            return userCache
        }

    }

    @Synchronized
    fun updateUserInfo(userCode: String, userName: String, portraitUri: String) {
        // Updates memory and database and posts an event, so the UI re-reads the new values.
        memoryCrash.put(userCode, UserCache(userCode, userName, portraitUri))

        dbManager.cacheDao?.insertUser(UserCache(userCode, userName, portraitUri))
        noticeUI(userCode)
    }

    /**
     * Bulk load that posts no events, unlike updateUserInfo.
     */
    fun initUserCache(userCaches: List<UserCache>) {
        userCaches.forEach {
            memoryCrash.put(it.userCode, it)
        }

        dbManager.cacheDao?.insertUser(userCaches)
    }

    fun clear() {
        memoryCrash.evictAll()
    }

    /**
     * Removing from both stores makes the next getUserInfo for this id go to dUserInfoProvider.
     */
    fun remove(id: String) {
        memoryCrash.remove(id)
        dbManager.cacheDao?.delUserInfo(id)
    }

    companion object {
        var dUserInfoProvider: (id: String) -> Unit = { id -> }
        private var instance: DUserInfoCrash? = null

        @Synchronized
        fun instance(context: Context?): DUserInfoCrash {
            if (instance == null) {
                // The private constructor makes this the only way in; the first context is kept.
                instance = DUserInfoCrash(context);
            }
            return instance as DUserInfoCrash
        }
    }
}
