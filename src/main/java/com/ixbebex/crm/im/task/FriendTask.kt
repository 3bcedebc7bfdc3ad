/*
 * Reads friend profiles from the Room friend table and refreshes them through
 * NetworkBoundResource. The database LiveData serves as the local source, the profile request is
 * the network call, and a successful answer is written back as a FriendDB row for loadFromDb to
 * read. Both paths use the same friendId, so the row written is the one the query reads.
 */
package com.ixbebex.crm.im.task

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetworkBoundResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.database.DBmannger
import com.ixbebex.crm.im.model.FriendShipInfo
import com.ixbebex.crm.im.service.FriendDB
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.viewmodel.MineApiService
import io.rong.imlib.RongIMClient

/**
 * The current user's friends (colleagues), kept in the friend table: read from there, and
 * refreshed from the colleague's profile (GET /sys/user/{id}).
 */
class FriendTask(context: Context) {

    private val dbManager = DBmannger.getInstance(context.applicationContext)
    private val mineApiService: MineApiService = HttpClientManager.getInstance().client.createService(MineApiService::class.java)

    /**
     * When getFriendDao() gives null, a LiveData already holding null stands in, so observers
     * receive null instead of never receiving anything.
     */
    fun getFriendShipInfoFromDB(friendId: String): LiveData<FriendShipInfo> =
        dbManager.getFriendDao()?.getFriendInfo(friendId) ?: MutableLiveData<FriendShipInfo>(null)

    fun getFriendInfo(friendId: String): LiveData<Resource<FriendShipInfo>> {
        return object : NetworkBoundResource<FriendShipInfo, Result<UserData>>() {
            override fun saveCallResult(item: Result<UserData>) {
                // A Result without data writes nothing, so any stored row stays as it was.
                val user = item.data ?: return
                // ownerId is the current IM user, and (id, ownerId) is the key, so the same friend
                // fetched under two logins gives two rows.
                dbManager.getFriendDao()?.insertFriend(
                    FriendDB(friendId, RongIMClient.getInstance().currentUserId ?: "", user.realname, user.avatar)
                )
            }

            override fun loadFromDb(): LiveData<FriendShipInfo> = getFriendShipInfoFromDB(friendId)

            override fun createCall(): LiveData<Result<UserData>> = mineApiService.requestPersonalInfo("1.0", friendId)
        }.asLiveData()
    }
}
