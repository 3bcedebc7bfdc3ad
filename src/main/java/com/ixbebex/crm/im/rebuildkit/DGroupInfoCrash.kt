/*
 * Keeps group info in a process-wide LruCache backed by the database, with dGroupInfoProvider as
 * the last fallback. On a cache miss, getGroupInfo returns an empty GroupCache at once while a
 * worker thread reads the database. A database hit fills the cache and posts UpdateGroupInfoEvent,
 * so callers must query again when that event arrives.
 */
package com.ixbebex.crm.im.rebuildkit

import android.content.Context
import android.util.LruCache

import com.ixbebex.commonlibrary.network.ThreadManager
import com.ixbebex.crm.database.DBmannger

import org.greenrobot.eventbus.EventBus

/**
 * 三级缓存：cache->database->server
 */

class DGroupInfoCrash private constructor(val context: Context?) {

    /**
     * Total heap in KB divided by 16 becomes an entry count, since sizeOf is not overridden; for
     * example, 65536 KB gives 4096 entries.
     */
    private val maxMemory = (Runtime.getRuntime().totalMemory() / 1024).toInt()
    private val cacheSize = maxMemory / 16

    private val memoryCrash = LruCache<String, GroupCache>(cacheSize)
    /**
     * Throws if the first instance call passes a null context.
     */
    private val dbManager = DBmannger.getInstance(context!!)


    fun initCache(){
        ThreadManager.runOnWorkThread {
            dbManager.cacheDao?.getGroupInfos()?.forEach {
                memoryCrash.put(it.groupCode, it)
            }
        }
    }

    @Synchronized
    fun getGroupInfo(groupId: String):GroupCache {

        val groupCache = memoryCrash.get(groupId)


        if (groupCache == null) {
            ThreadManager.runOnWorkThread {
                val cacheDao = dbManager.cacheDao
                if (cacheDao != null) {
                    val info = cacheDao.getGroupInfo(groupId)
                    if (info == null) {
                        // The default provider does nothing, so the group stays empty unless a
                        // provider is assigned.
                        dGroupInfoProvider.invoke(groupId)//not in db, ask the provider
                    } else {
                        memoryCrash.put(info.groupCode, info)

                        noticeUI(groupId)//which is get from db
                    }
                }
            }

            return GroupCache("", "","")
        } else {
            return groupCache
        }
    }

    @Synchronized
    fun updateGroupInfo(groupId: String, groupName: String, portraitUri: String){

        memoryCrash.put(groupId, GroupCache(groupId, groupName, portraitUri))

        dbManager.cacheDao?.insertGroup(GroupCache(groupId, groupName, portraitUri))

        noticeUI(groupId)
    }


    private fun noticeUI(groupId: String){
        EventBus.getDefault().post(UpdateGroupInfoEvent(groupId))
    }


    fun initGroupInfo(groupCahces:List<GroupCache>){
        groupCahces.forEach {
            memoryCrash.put(it.groupCode, it)
        }

         // Unlike updateGroupInfo, this posts no UI event.
         dbManager.cacheDao?.insertGroup(groupCahces)
    }


    /**
     * Empties memory only; database rows remain, and initCache can reload them.
     */
    fun clear(){
        memoryCrash.evictAll()
    }

    companion object {

        private var instance:DGroupInfoCrash ?=null

        public var dGroupInfoProvider:(id:String) -> Unit ={
        }
        @Synchronized
        fun instance(context: Context?): DGroupInfoCrash {
            if (instance == null) {
                instance = DGroupInfoCrash(context)
            }
            return instance as DGroupInfoCrash
        }
    }

}
