/*
 * Warms a local cache in a fixed chain: the group list first, then the full user list, then each
 * group's member list one group at a time. Progress is reported on a single MediatorLiveData. Each
 * step observes one LiveData source and removes it at its first SUCCESS or ERROR. LOADING
 * emissions are therefore ignored, and the chain moves on even after a failure. Every finished
 * step posts success(1) or an error, and success(2) is posted only when the last step is done.
 * getInitTop separately forwards the result of UserTask.initTop to its own LiveData.
 */
package com.ixbebex.crm.im.rebuildkit

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.im.service.GroupEntity
import com.ixbebex.crm.im.service.GroupMemberDB
import com.ixbebex.crm.im.task.ImTask
import com.ixbebex.crm.im.task.UserTask

class ConversationListViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Progress stream for initCache; the value 2 is posted only at the very end of the chain, so
     * observers can wait for it.
     */
    val liveData = MediatorLiveData<Resource<Int>>()
    val initTopLiveData = SingleSourceLiveData<Resource<Void>>()

    private val userTask: UserTask = UserTask(application)
    private val imTask: ImTask = ImTask(application)
    /**
     * Both the group and user LiveData are requested up front, but the user list is only observed
     * after the group step has ended.
     */
    fun initCache() {

        // Filled by the group observer and then passed to initFriend; on ERROR it stays empty,
        // which makes the later steps skip member loading.
        val groupEntitys: MutableList<GroupCache> = ArrayList()

        liveData.setValue(Resource.loading(0))
        val groupLive = imTask.getGroupList()
        val friendLive = imTask.getAllUser("")
            Log.e("cachedev","initFriendsCache")
        liveData.addSource<Resource<List<GroupEntity>>>(
            groupLive,
            object : Observer<Resource<List<GroupEntity>>> {
                override fun onChanged(resource: Resource<List<GroupEntity>>) {
                    if (resource.status == com.ixbebex.commonlibrary.network.Status.SUCCESS) {
                        // Removing the source first means later emissions of the group list cannot
                        // run this step again.
                        liveData.removeSource(groupLive)
                        resource.data?.forEach { entity ->
                            groupEntitys.add(
                                GroupCache(
                                    entity.groupId,
                                    entity.name,
                                    entity.portraitUri
                                )
                            )
                        }
                        initFriend(liveData, friendLive, groupEntitys)
                        liveData.value = (Resource.success(1))
                    } else if (resource.status == Status.ERROR) {
                        liveData.removeSource(groupLive)
                        liveData.value = (Resource.error(0, 1))
                        initFriend(liveData, friendLive, groupEntitys)
                    }
                }
            })
    }

    private fun initFriend(
        liveData: MediatorLiveData<Resource<Int>>,
        friendLive: LiveData<Resource<List<UserInfo>>>,
        groupEntitys: List<GroupCache>
    ) {

        val groupInfoLives: MutableList<LiveData<Resource<List<GroupMemberDB>>>> = ArrayList()
        // One member LiveData per cached group, all obtained here before the user result arrives,
        // but observed one at a time by initMember.
        groupEntitys.forEach { cache -> groupInfoLives.add(imTask.getGroupMember(cache.groupCode)) }
        liveData.addSource<Resource<List<UserInfo>>>(
            friendLive,
            object : Observer<Resource<List<UserInfo>>> {
                override fun onChanged(resource: Resource<List<UserInfo>>) {
                    if (resource.status == com.ixbebex.commonlibrary.network.Status.SUCCESS) {
                        liveData.removeSource(friendLive)
                        liveData.value = (Resource.success(1))
                        // With no groups there is nothing for initMember to walk, so the chain
                        // ends here with success(2).
                        if (groupEntitys.isEmpty()) {
                            liveData.setValue(Resource.success(2))
                        } else {
                            initMember(liveData, groupInfoLives, 0)
                        }
                    } else if (resource.status == Status.ERROR) {
                        liveData.removeSource(friendLive)
                        liveData.value = (Resource.error(0, 1))
                        if (groupEntitys.isEmpty()) {
                            liveData.setValue(Resource.success(2))
                        } else {
                            initMember(liveData, groupInfoLives, 0)
                        }
                    }
                }
            })
    }

    private fun initMember(
        liveData: MediatorLiveData<Resource<Int>>,
        groupInfoLives: List<LiveData<Resource<List<GroupMemberDB>>>>,
        index: Int
    ) {
        // Walks the list recursively: each observer removes its own source and calls initMember
        // with index + 1. For three groups, indexes 0, 1 and 2 each post one result, and index 3
        // equals the size, so success(2) is posted.
        if (index < groupInfoLives.size) {
            liveData.addSource<Resource<List<GroupMemberDB>>>(
                groupInfoLives[index],
                object : Observer<Resource<List<GroupMemberDB>>> {

                    override fun onChanged(resource: Resource<List<GroupMemberDB>>) {
                        Log.e("cachedev", "index " + index)
                        if (resource.status == com.ixbebex.commonlibrary.network.Status.SUCCESS) {
                            // index is captured by the closure, so this removes exactly the source
                            // that was added for it.
                            liveData.removeSource(groupInfoLives[index])
                            liveData.value = (Resource.success(1))
                            initMember(liveData, groupInfoLives, index + 1)

                        } else if (resource.status == Status.ERROR) {
                            liveData.removeSource(groupInfoLives[index])
                            liveData.value = (Resource.error(0, 1))
                            initMember(liveData, groupInfoLives, index + 1)
                        }
                    }


                })
        } else {
            liveData.value = Resource.success(2)
        }
    }

    fun getInitTop() {

        // Hands the LiveData returned by userTask.initTop to initTopLiveData; callers observe
        // initTopLiveData rather than the task.
        initTopLiveData.setSource(userTask.initTop())
    }


}
