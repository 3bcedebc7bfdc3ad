/*
 * Caches group members in memory per groupId over the cacheDao table, falling back to the
 * companion provider callbacks when both miss. Misses return an empty placeholder at once and
 * resolve on a worker thread, which either caches the database rows and posts
 * UpdateGroupMemberInfoEvent or hands off to a provider. Updates write both stores and post the
 * same event.
 */
package com.ixbebex.crm.im.rebuildkit

import android.content.Context
import android.util.Log
import android.util.LruCache
import com.ixbebex.commonlibrary.network.ThreadManager
import com.ixbebex.crm.database.DBmannger
import org.greenrobot.eventbus.EventBus

class DGroupUserInfoCrash(val context: Context?) {

    private val maxMemory = (Runtime.getRuntime().totalMemory() / 1024).toInt()
    private val cacheSize = maxMemory / 8
    /**
     * Without a sizeOf override, cacheSize limits the number of groups held, not kilobytes.
     */
    private val memoryCrash = LruCache<String, List<GroupMemberCache>>(cacheSize)
    private val dbManager = DBmannger.getInstance(context!!)

    fun initCache() {
        // Until this worker-thread load finishes, lookups take the database paths below.
        ThreadManager.runOnWorkThread {
            val groupMemberInfos = dbManager.cacheDao?.getGroupMembers()
            groupMemberInfos?.groupBy { it.groupId }?.forEach {
                memoryCrash.put("${it.key}", it.value)
            }
        }
    }

    @Synchronized
    fun getGroupMemberInfo(userCode: String, groupId: String): GroupMemberCache {
        val memberList = memoryCrash.get(groupId) as MutableList<GroupMemberCache>?
        if (memberList != null) {
            var groupMember = memberList.firstOrNull { it.userCode == userCode }
            if (groupMember != null) {
                return groupMember
            }
            // The group is cached but lacks the member: query the database while holding the lock,
            // then fall back to the single-member provider on a worker thread.
            dbManager.cacheDao?.let { cacheDao ->
                groupMember = cacheDao.getGroupMember(userCode, groupId)
                if (groupMember != null) {
                    return groupMember as GroupMemberCache
                }
                // 内存和数据库中都没有该成员，交给外部获取
                ThreadManager.runOnWorkThread {
                    dGroupMemberInfoProvide(groupId, userCode)
                }
            }
        } else {
            // The group is not cached: the worker caches the stored group and notifies if the
            // member is in it, otherwise it calls a provider, the all-members one when the group
            // query returns null.
            ThreadManager.runOnWorkThread {
                dbManager.cacheDao?.let { cacheDao ->
                    val groupMembers = cacheDao.getGroupMembers(groupId)
                    if (groupMembers == null) {
                        dGroupAllMemberInfoProvide(groupId)
                    } else {
                        memoryCrash.put(groupId, groupMembers)
                        val gm = groupMembers.firstOrNull { it.userCode == userCode }
                        if (gm == null) {
                            //不存在该groupMember
                            dGroupMemberInfoProvide(groupId, userCode)
                        } else {
                            noticeUI(groupId)
                        }
                    }
                }
            }
        }
        return GroupMemberCache("", "", "", "", "")
    }

    @Synchronized
    fun updateGroupMemberInfo(groupId: String, groupMembers: List<GroupMemberCache>) {
        (memoryCrash.get(groupId) as MutableList<GroupMemberCache>?)?.let {
            // Refills the list already cached, keeping the same object under groupId.
            it.clear()
            it.addAll(groupMembers)
        } ?: memoryCrash.put(groupId, groupMembers)

        dbManager.cacheDao?.insertGroupMember(groupMembers)

        noticeUI(groupId)
    }

    @Synchronized
    fun updateGroupMemberInfo(groupId: String, groupMember: GroupMemberCache) {
        Log.e("tangdi", "更新单个群成员")
        (memoryCrash.get(groupId) as MutableList<GroupMemberCache>?)?.let {
            // Leaves exactly one entry for this userCode; an uncached group gets no change, no
            // database write and no event.
            it.removeAll { m -> m.userCode == groupMember.userCode }
            it.add(groupMember)

            dbManager.cacheDao?.insertGroupMember(groupMember)

            noticeUI(groupId)
        }

    }

    private fun noticeUI(groupId: String) {
        EventBus.getDefault().post(UpdateGroupMemberInfoEvent(groupId))
    }

    fun initGroupMemberInfo(groupId: String, groupMembers: List<GroupMemberCache>) {
        memoryCrash.put(groupId, groupMembers)

        dbManager.cacheDao?.insertGroupMember(groupMembers)

    }

    fun clear() {
        // Clears memory only; database rows stay and refill the cache on later lookups.
        memoryCrash.evictAll()
    }

    companion object {
        /**
         * Both default to doing nothing until other code assigns them.
         */
        var dGroupAllMemberInfoProvide: (gid: String) -> Unit = { gropId -> }
        var dGroupMemberInfoProvide: (gid: String, uid: String) -> Unit = { gid, uid -> }

        private var instance: DGroupUserInfoCrash? = null

        @Synchronized
        fun instance(context: Context?): DGroupUserInfoCrash {
            // Only the first call's context is kept; a null one throws at context!!.
            if (instance == null) {
                instance = DGroupUserInfoCrash(context);
            }
            return instance as DGroupUserInfoCrash
        }
    }

}
