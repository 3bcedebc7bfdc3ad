/*
 * Sends user searches through a service made by the shared HTTP client and publishes the results
 * through one LiveData that the screen observes.
 */
package com.ixbebex.crm.viewmodel.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.entity.UserSearchBean

/**
 * The search screens' requests: the departments and users matching a search text.
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created once per view model from the shared HTTP client.
     */
    private val searchService: SearchService =
        HttpClientManager.getInstance().client.createService(SearchService::class.java)

    /**
     * Observers attach to this one LiveData once. Each search hands it a new source through
     * setSource.
     */
    val searchTargetMangerUserLiveData: SingleSourceLiveData<Resource<List<UserSearchBean>>> = SingleSourceLiveData()

    /**
     * map is passed unchanged to searchTargetMangerUser of the service. callNet is where the
     * resource gets the network LiveData that asLive turns into the Resource stream.
     */
    fun searchTargetMangerUser(map: Map<String, String>) {
        searchTargetMangerUserLiveData.setSource(object : NetWorkOnlyResource<List<UserSearchBean>, Result<List<UserSearchBean>>>() {
            override fun callNet(): LiveData<Result<List<UserSearchBean>>> {
                return searchService.searchTargetMangerUser(map)
            }
        }.asLive())
    }
}
