/*
 * Manages help center search: a search history stored locally and read or edited through a
 * nullable DAO, plus a network list request whose results are published through
 * helpCenterListLiveData. Each helpCenterList call swaps in a new source, so observers see only
 * the latest request.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.database.DBmannger
import com.ixbebex.crm.entity.HelpCenterBean
import com.ixbebex.crm.entity.HelpCenterSearchBean
import com.ixbebex.crm.im.rebuildkit.HelpCenterSearchDao
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.viewmodel.service.HelpCenterSearchService

class HelpCenterSearchViewModel (application: Application): AndroidViewModel(application){
    /**
     * Resolved on first use; if it is null, every history method below silently does nothing or
     * returns null.
     */
    private val helpCenterSearchDao: HelpCenterSearchDao? by lazy {
        DBmannger.getInstance(application).getHelpCenterSearchDao()
    }

    private val service: HelpCenterSearchService = HttpClientManager.getInstance().client.createService(HelpCenterSearchService::class.java)
    var helpCenterListLiveData = SingleSourceLiveData<Resource<List<HelpCenterBean>>>()
    /**
     * Read on the first insert and kept for this ViewModel's lifetime, so a later change of user
     * is not picked up.
     */
    private val userId: String by lazy {
        UserCacheUtil.getUserId()
    }

    /**
     * 查询搜索历史
     */
    fun getHelpCenterHistorySearch(): LiveData<List<HelpCenterSearchBean>>? {
        return helpCenterSearchDao?.getList()
    }

    /**
     * 清空搜索历史
     */
    fun clearHelpCenterHistorySearch() {
        helpCenterSearchDao?.deleteAll()
    }

    /**
     * 删除搜索历史
     */
    fun deleteHelpCenterHistorySearch(value: String) {
        helpCenterSearchDao?.deleteValue(value)
    }

    /**
     * 插入搜索历史
     */
    fun insertHelpCenterHistorySearch(value: String) {
        // Blank input such as "   " is dropped, but other values are stored untrimmed, so " faq"
        // and "faq" become separate entries.
        if (value.trim().isEmpty()) return
        // An existing entry with the same value is deleted first, so repeating a search rewrites
        // it with the current timestamp.
        if (helpCenterSearchDao?.queryValue(value) == true) {
            helpCenterSearchDao?.deleteValue(value)
        }
        helpCenterSearchDao?.insertBean(
            HelpCenterSearchBean(
                0L,
                value,
                userId,
                System.currentTimeMillis()
            )
        )
    }

    fun helpCenterList(map: Map<String, String>){
        helpCenterListLiveData.setSource(object : NetWorkOnlyResource<List<HelpCenterBean>, Result<List<HelpCenterBean>>>(){
            override fun callNet(): LiveData<Result<List<HelpCenterBean>>> {
                // The caller's map is passed through unchanged with the fixed "1.0" argument.
                return service.helpCenterList("1.0",map)
            }
        }.asLive())
    }
}
