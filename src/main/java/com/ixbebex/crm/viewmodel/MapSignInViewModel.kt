/*
 * Backs the clock-in flow. querySignInState and signIn each wrap one MapSignInApiService call in a
 * NetWorkOnlyResource and hand its asLive() output to their own SingleSourceLiveData, so state
 * checks and clock-in results arrive on separate fields. Both pass a fixed version "1.0".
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
import com.ixbebex.crm.entity.SignInStateInfo

class MapSignInViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created once per ViewModel from the HttpClientManager client.
     */
    private var mapSignInApiService =
        HttpClientManager.getInstance().client.createService(MapSignInApiService::class.java)

    var querySignInStateLiveData = SingleSourceLiveData<Resource<SignInStateInfo>>()

    var signInLiveData = SingleSourceLiveData<Resource<Void?>>()

    fun querySignInState(backlogId: Int) {
        querySignInStateLiveData.setSource(object :
            NetWorkOnlyResource<SignInStateInfo, Result<SignInStateInfo>>() {
            override fun callNet(): LiveData<Result<SignInStateInfo>> {
                return mapSignInApiService.querySignInStateLiveData(
                    "1.0",
                    backlogId
                )
            }
        }.asLive())
    }

    /**
     * All four values go out as form strings; address maps to the "addr" field, and coordinates
     * are not checked or formatted here.
     */
    fun signIn(backlogId: String, latitude: String, address: String, longitude: String) {
        signInLiveData.setSource(object :
            NetWorkOnlyResource<Void?, Result<Void?>>() {
            override fun callNet(): LiveData<Result<Void?>> {
                return mapSignInApiService.signIn(
                    "1.0",
                    backlogId,
                    latitude,
                    address,
                    longitude
                )
            }
        }.asLive())
    }
}
