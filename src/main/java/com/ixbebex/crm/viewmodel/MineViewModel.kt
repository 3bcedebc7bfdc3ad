/*
 * Runs the profile-related server requests and exposes each result as observable LiveData. Each
 * action wraps one MineApiService call in a NetWorkOnlyResource, turns it into LiveData of
 * Resource with asLive(), and passes it to the matching SingleSourceLiveData field with setSource.
 * Feedback with pictures and avatar changes take two steps. Files are first uploaded through
 * FileManager, then a MediatorLiveData chains that upload into the follow-up API call. The
 * mediator emits loading first, then either the first error or the API's own success resource.
 * Every request passes "1.0" as its first argument.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.util.FileManager
import com.ixbebex.crm.util.RetrofitUtil

class MineViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once per view model from the shared client, and reused by every request method below.
     */
    private var mineApiService: MineApiService =
        HttpClientManager.getInstance().client.createService(MineApiService::class.java)

    val workingState    //修改员工办公状态
            = SingleSourceLiveData<Resource<Void>>()

    val personalInfo    //获取个人信息
            = SingleSourceLiveData<Resource<UserData>>()
    val feedbackData //提交意见反馈
            = SingleSourceLiveData<Resource<Void>>()
    val personalAvatar //头像修改
            = SingleSourceLiveData<Resource<Void>>()

    val callRemindLiveData    //电话来信提醒开关
            = SingleSourceLiveData<Resource<Void>>()
    val uploadQrcodeLiveData = SingleSourceLiveData<Resource<Void>>()  //上传二维码
    /**
     * Carries a Boolean from the server rather than Void, unlike the other result fields.
     */
    val helpCenterStatusLiveData =
        SingleSourceLiveData<Resource<Boolean>>()  //帮助按钮，用于控制，帮助中心的按钮是否添加到应用中心。
    /**
     * Application context, not an Activity's, so handing it to FileManager uploads cannot hold a
     * destroyed screen.
     */
    var context = getApplication<Application>().getApplicationContext()

    /**
     * 电话来信提醒开关
     */
    fun callRemind() {
        val observer = object : NetWorkOnlyResource<Void, Result<Void>>() {
            public override fun callNet(): LiveData<Result<Void>> {
                return mineApiService.callRemind("1.0")
            }
        }.asLive()
        // Only the LiveData passed here reaches observers of callRemindLiveData; the local
        // observer is not kept anywhere else.
        callRemindLiveData.setSource(observer)
    }

    /**
     * 修改员工办公状态
     */
    fun saveWorkingState(stateText: String, stateType: String) {
        val observer = object : NetWorkOnlyResource<Void, Result<Void>>() {
            public override fun callNet(): LiveData<Result<Void>> {
                return mineApiService.saveWorkingState("1.0", stateText, stateType)
            }
        }.asLive()
        this.workingState.setSource(observer)
    }

    /**
     * 获取个人信息
     */
    fun requestPersonalInfo(userId: String) {
        val observer = object : NetWorkOnlyResource<UserData, Result<UserData>>() {
            public override fun callNet(): LiveData<Result<UserData>> {
                return mineApiService.requestPersonalInfo("1.0", userId)
            }
        }.asLive()
        this.personalInfo.setSource(observer)
    }

    /**
     * 提交意见反馈
     */
    fun submitOpinion(type: String, content: String, pictures: List<String>, network: String) {
        // With no pictures there is nothing to upload, so the opinion is sent directly with the
        // empty list.
        if (pictures.isNotEmpty()) {
            val listSource = FileManager.uploadToOSSList(context, pictures)
            val result = MediatorLiveData<Resource<Void>>()
            // Observers see loading immediately, before the upload source has emitted anything.
            result.value = Resource.loading(null)
            result.addSource(listSource) { listResource ->
                if (listResource.status != Status.LOADING) {
                    // Once the upload reports a final state, later emissions from it are ignored,
                    // so the follow-up request starts at most once per upload.
                    result.removeSource(listSource)
                }
                // Only the error code is forwarded; the upload's data is dropped. The submit
                // request is never made on this path.
                if (listResource.status == Status.ERROR) {
                    result.value =
                        Resource.error(listResource.code, null)
                } else if (listResource.status == Status.SUCCESS) {
                    val source = listResource.data
                    val observer: LiveData<Resource<Void>>? =
                        source?.let { uploadOpinion(content, type, it, network) }
                    if (null != observer) {
                        // The submit request is also detached once it reaches a final state. Its
                        // success resource is emitted as is, so observers of feedbackData see a
                        // single success.
                        result.addSource(observer) { resource ->
                            if (resource.status != Status.LOADING) {
                                result.removeSource(observer)
                            }
                            if (resource.status == Status.ERROR) {
                                result.value =
                                    Resource.error(resource.code, null)
                            } else if (resource.status == Status.SUCCESS) {
                                result.value = resource
                            }
                        }
                    }
                }

            }
            this.feedbackData.setSource(result)
        } else {
            // Here the request LiveData is attached directly, with no mediator in between.
            val observer = uploadOpinion(content, type, pictures, network)
            this.feedbackData.setSource(observer)
        }
    }

    /**
     * 上传意见
     */
    fun uploadOpinion(
        content: String,
        type: String,
        data: List<String>,
        network: String
    ): LiveData<Resource<Void>> {
        return object : NetWorkOnlyResource<Void, Result<Void>>() {
            public override fun callNet(): LiveData<Result<Void>> {
                val createParams =
                    HashMap<String, Any>()
                createParams["content"] = content
                createParams["type"] = type
                // Converted to an array before being handed to RetrofitUtil.create to build the
                // request body.
                createParams["picture"] = data.toTypedArray()
                createParams["network"] = network
                return mineApiService.submitOpinion(
                    "1.0",
                    RetrofitUtil.create(createParams)
                )
            }
        }.asLive()
    }

    /**
     * 上传修改头像
     */
    fun modifyPersonalAvatar(pictureUrl: String) {
        // Uploads a single file. On success, its data is the string later sent to settingAvatar.
        val listSource = FileManager.uploadToOSS(context, pictureUrl)
        val result = MediatorLiveData<Resource<Void>>()
        result.value = Resource.loading(null)
        result.addSource(listSource) { listResource ->
            if (listResource.status != Status.LOADING) {
                result.removeSource(listSource)
            }
            if (listResource.status == Status.ERROR) {
                result.value = Resource.error(listResource.code, null)
            } else if (listResource.status == Status.SUCCESS) {
                // The non-null assertion throws if a successful upload carries no data.
                val observer = updateAvatarData(listResource.data!!)
                result.addSource(observer) { resource ->
                    if (resource.status != Status.LOADING) {
                        result.removeSource(observer)
                    }
                    if (resource.status == Status.ERROR) {
                        result.value = Resource.error(resource.code, null)
                    } else if (resource.status == Status.SUCCESS) {
                        result.value = resource
                    }
                }
            }
        }
        // Same two-step pattern as submitOpinion, except there is no path that skips the upload.
        this.personalAvatar.setSource(result)
    }

    /**
     * 更新头像后台数据
     */
    fun updateAvatarData(url: String): LiveData<Resource<Void>> {
        return object : NetWorkOnlyResource<Void, Result<Void>>() {
            public override fun callNet(): LiveData<Result<Void>> {
                return mineApiService.settingAvatar("1.0", url)
            }
        }.asLive()
    }

    /**
     * 上传二维码
     */
    fun uploadQrcode(url: String) {
        val observer = object : NetWorkOnlyResource<Void, Result<Void>>() {
            public override fun callNet(): LiveData<Result<Void>> {
                return mineApiService.uploadQrcode("1.0", url)
            }
        }.asLive()
        this.uploadQrcodeLiveData.setSource(observer)
    }

    /**
     * 帮助按钮，控制帮助中心的按钮，是否出现在应用中心。
     */
    fun helpCenterStatus() {
        // The Boolean in the success resource is the server's switch for showing the help-center
        // entry.
        val observer = object : NetWorkOnlyResource<Boolean, Result<Boolean>>() {
            public override fun callNet(): LiveData<Result<Boolean>> {
                return mineApiService.helpCenterStatus("1.0")
            }
        }.asLive()
        this.helpCenterStatusLiveData.setSource(observer)
    }
}
