/*
 * Exposes the app's startup network requests as observable LiveData: the version check, device
 * registration, loading and closing work notices, and the user's departments. Each public method
 * wraps one ApiService call in a NetWorkOnlyResource and passes that resource's LiveData to the
 * setSource of its own SingleSourceLiveData field, which observers read. Calling a method again
 * builds a new resource and hands it to the same field. The service is created in init, before any
 * method can run.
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
import com.ixbebex.commonlibrary.network.UpdateEntity
import com.ixbebex.crm.entity.MessageNotice
import com.ixbebex.crm.entity.UserDepartmentBean

class SplashViewModel(application: Application) : AndroidViewModel(application) {
    private var apiService: ApiService
    val updateLiveData = SingleSourceLiveData<Resource<UpdateEntity>>()
    /**
     * This property shares its name with the postDevice() method; Kotlin allows this because one
     * is a property and the other a function.
     */
    val postDevice = SingleSourceLiveData<Resource<Void>>()
    val getWrokNoticeLiveData = SingleSourceLiveData<Resource<List<MessageNotice>>>()
    val closeWorkNoticeLiveData = SingleSourceLiveData<Resource<String>>()
    val userDepartmentLiveData = SingleSourceLiveData<Resource<List<UserDepartmentBean>>>()

    init {
        // This is created once per ViewModel instance, so all five requests reuse the same service
        // object.
        apiService = HttpClientManager.getInstance().client.createService(ApiService::class.java)
    }

    fun updateApp() {
        updateLiveData.setSource(object : NetWorkOnlyResource<UpdateEntity, Result<UpdateEntity>>() {
            public override fun callNet(): LiveData<Result<UpdateEntity>> {
                return apiService.getAppVersion("1.0")
            }
        }.asLive())
    }

    fun postDevice() {
        postDevice.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            public override fun callNet(): LiveData<Result<Void>> {
                // Unlike the other requests, this call takes no arguments, not even the "1.0"
                // literal.
                return apiService.postDevice()
            }
        }.asLive())
    }

    /**
     * 获取用户通知
     */
    fun getWrokNotice() {
        getWrokNoticeLiveData.setSource(object : NetWorkOnlyResource<List<MessageNotice>, Result<List<MessageNotice>>>() {
            public override fun callNet(): LiveData<Result<List<MessageNotice>>> {
                return apiService.getWrokNotice("1.0")
            }
        }.asLive())
    }

    fun closeWorkNotice(ids: String) {
        closeWorkNoticeLiveData.setSource(object : NetWorkOnlyResource<String, Result<String>>() {
            public override fun callNet(): LiveData<Result<String>> {
                // ids is passed through unchanged as one string, so its format is decided by the
                // caller.
                return apiService.closeWorkNotice("1.0", ids)
            }
        }.asLive())
    }

    /**
     * 获取用户所在部门
     */
    fun getUserDepartment(id: String) {
        userDepartmentLiveData.setSource(object : NetWorkOnlyResource<List<UserDepartmentBean>, Result<List<UserDepartmentBean>>>() {
            public override fun callNet(): LiveData<Result<List<UserDepartmentBean>>> {
                return apiService.getUserDepartment("1.0", id)
            }
        }.asLive())
    }
}
