/*
 * Wraps one REST service in a view model for the login and tenant flow, and for account, message,
 * notice and area lookups. Each public method builds an anonymous NetWorkOnlyResource whose
 * callNet returns the service call's LiveData of Result. It turns that into a LiveData of Resource
 * with asLive and sets it as the source of one SingleSourceLiveData field. Screens observe those
 * fields, which are created with the view model, so a method's result arrives through its field
 * rather than as a return value. apiService is created in the init block, and every method sends
 * the literal "1.0" as the call's first argument.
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
import com.ixbebex.crm.entity.ApplyAccountBean
import com.ixbebex.crm.entity.Area
import com.ixbebex.crm.entity.NoticeAnnouncement
import com.ixbebex.crm.entity.NoticeAnnouncementList
import com.ixbebex.crm.entity.TenantBean
import com.ixbebex.crm.im.service.MessageSystemList
import com.ixbebex.crm.model.UserResult

/**
 * 登录、获取在职租户相关接口
 */
class CommonViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Has no initializer, so it must be assigned during construction; the init block below does so
     * before any request method can run.
     */
    private var apiService: ApiService

    init {
        // The service is built from the client property of the instance returned by getInstance,
        // so every request here goes through that client's configuration.
        val instance = HttpClientManager.getInstance()
        // createService is given the ApiService interface class and returns an implementation
        // whose methods return LiveData of Result, which is the type each callNet below returns.
        apiService = instance.client.createService(ApiService::class.java)
    }

    /**
     * 登录
     * @param imei 绑定手机IMEI号码
     */
    fun gotoLogin(username: String, password: String, imei: String?, tenantId: String) {
        // Each login attempt sets a new source on the same userLogin field, so an observer
        // attached once sees the Resource of every attempt.
        userLogin.setSource(object : NetWorkOnlyResource<UserResult, Result<UserResult>>() {
            override fun callNet(): LiveData<Result<UserResult>> {
                // imei may be null and is forwarded as given, together with tenantId.
                return apiService.gotoLogin(
                        "1.0",
                        username,
                        password,
                        imei,
                        tenantId
                )
            }
        }.asLive())
    }

    // region 登录流程

    /**
     * 登录 - 查询在职租户
     */
    fun getMultiTenancy(username: String, password: String, imei: String? = "", isSetting: Boolean = false) {
        // getMultiTenancy and getMultiTenancyNoPassword both feed multiTenancyLiveData, so an
        // observer cannot tell from the field alone which of the two requests produced a given
        // tenant list.
        multiTenancyLiveData.setSource(object : NetWorkOnlyResource<MutableList<TenantBean>, Result<MutableList<TenantBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TenantBean>>> {
                // isSetting picks the endpoint with the same username and password:
                // getMultiTenancy("u", "p") leaves it false and calls getMultiTenancy, while
                // passing isSetting = true calls getMultiTenancySetting instead.
                return if (!isSetting){
                    apiService.getMultiTenancy(
                            "1.0",
                            username,
                            password
                    )
                } else {
                    apiService.getMultiTenancySetting(
                            "1.0",
                            username,
                            password
                    )
                }
            }
        }.asLive()
        )
    }

    /**
     * 获取企业名称
     */
    fun getMultiTenancyNoPassword(username: String, imei: String? = "") {
        multiTenancyLiveData.setSource(object : NetWorkOnlyResource<MutableList<TenantBean>, Result<MutableList<TenantBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TenantBean>>> {
                // Only the username is sent, so this lookup needs no password.
                return apiService.getMultiTenancyNoPassword(
                        "1.0",
                        username
                )
            }
        }.asLive()
        )
    }


    /**
     * 重置密码
     * @param phoneNumber 手机号码 string (phone)
     * @param verificationCode 验证码 string
     * @param newPassword 新密码 string
     * @param confirmPassword 新密码 string
     * @param tenantId 租户Id string
     */
    fun resetPassword(phoneNumber: String?, verificationCode: String?, newPassword: String, confirmPassword: String, tenantId: String) {
        // The payload type is Void, so the response carries no data and observers of
        // resetPassword can only act on the Resource it arrives in.
        resetPassword.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                // newPassword and confirmPassword are both sent as given; this method does not
                // compare them.
                return apiService.resetPassword("1.0", phoneNumber, verificationCode, newPassword, confirmPassword, tenantId)
            }
        }.asLive())
    }

    /**
     * 验证手机号码
     * @param phoneNumber 手机号码 string (phone)
     */
    fun verifyPhoneNumber(phoneNumber: String) {
        verifyPhoneNumber.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return apiService.verifyPhoneNumber("1.0", phoneNumber)
            }
        }.asLive())
    }

    /**
     * 审核中
     */
    fun appAudit() {
        // The Boolean carried in appAudit's Resource is the on/off switch described on that field;
        // only the literal is sent.
        appAudit.setSource(object : NetWorkOnlyResource<Boolean, Result<Boolean>>() {
            override fun callNet(): LiveData<Result<Boolean>> {
                return apiService.appAudit(
                        "1.0"
                )
            }
        }.asLive()
        )
    }
    //endregion

    /**
     * 验证验证码
     * @param phoneNumber
     * @param code
     */
    fun verifyPhoneCode(phoneNumber: String, code: String) {
        // Unlike verifyPhoneNumber and sendPhoneCode, whose payload is Void, this request yields a
        // Boolean.
        verifyPhoneCode.setSource(object : NetWorkOnlyResource<Boolean, Result<Boolean>>() {
            override fun callNet(): LiveData<Result<Boolean>> {
                return apiService.verifyPhoneCode(
                        "1.0",
                        phoneNumber,
                        code
                )
            }

        }.asLive()
        )
    }

    /**
     * 提交免费申请账号
     * @param enterprise
     * @param phoneNumber
     * @param verificationCode
     * @param userName
     * @param sex
     */
    fun submitApplyFreeUse(enterprise: String, phoneNumber: String, verificationCode: String, userName: String, sex: String) {
        applyFreeUse.setSource(object : NetWorkOnlyResource<ApplyAccountBean, Result<ApplyAccountBean>>() {
            override fun callNet(): LiveData<Result<ApplyAccountBean>> {
                // Arguments go in the order enterprise, phoneNumber, verificationCode, userName,
                // sex, and the service's parameters must match it. All five are Strings, so the
                // compiler cannot catch a swap.
                return apiService.submitApplyFreeUse("1.0", enterprise, phoneNumber, verificationCode, userName, sex)
            }
        }.asLive())
    }

    /**
     * 发送验证码
     * @param phoneNumber
     * @param scene
     */
    fun sendPhoneCode(phoneNumber: String, scene: String) {
        // scene is passed through unchanged beside the phone number. With a Void payload, the
        // sendPhoneCode field reports only the request's Resource.
        sendPhoneCode.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return apiService.sendPhoneCode("1.0", phoneNumber, scene)
            }
        }.asLive())
    }

    /**
     * 获取省市区编码list
     */
    fun getAreaData_2() {
        // The output type is List<Area>? while the call yields Result<List<Area>>, so areaData is
        // typed to allow a null list and its observers must handle that case.
        areaData.setSource(object : NetWorkOnlyResource<List<Area>?, Result<List<Area>>>() {
            override fun callNet(): LiveData<Result<List<Area>>> {
                return apiService.getAreaData("1.0")
            }
        }.asLive()
        )
    }

    /**
     * 系统消息
     */
    fun getSystemMessage(pageNo: Int, pageSize: Int = 40) {
        // pageSize defaults to 40, so getSystemMessage(2) asks for page 2 with 40 entries; whether
        // pageNo starts at 0 or 1 is decided by the service.
        messageSystemData.setSource(object : NetWorkOnlyResource<MessageSystemList, Result<MessageSystemList>>() {
            override fun callNet(): LiveData<Result<MessageSystemList>> {
                return apiService.getSystemMessage(
                        "1.0",
                        pageNo,
                        pageSize
                )
            }
        }.asLive()
        )
    }

    /**
     * 公告
     */
    fun getNoticeAnnouncement(pageNo: Int, pageSize: Int = 40) {
        // Paging works as in getSystemMessage: getNoticeAnnouncement(1, 20) sends pageNo 1 and
        // pageSize 20, and each response carries one page in noticeAnnouncementData.
        noticeAnnouncementData.setSource(object : NetWorkOnlyResource<NoticeAnnouncementList, Result<NoticeAnnouncementList>>() {
            override fun callNet(): LiveData<Result<NoticeAnnouncementList>> {
                return apiService.getNoticeAnnouncement(
                        "1.0",
                        pageNo,
                        pageSize
                )
            }
        }.asLive()
        )
    }

    /**
     * Sends the fixed string "UPGRADE" as the second argument; the Boolean result goes to
     * upgradeCostData.
     */
    fun queryUpgradeCost() {
        upgradeCostData.setSource(object : NetWorkOnlyResource<Boolean, Result<Boolean>>() {
            override fun callNet(): LiveData<Result<Boolean>> {
                return apiService.queryUpgradeCost(
                        "1.0","UPGRADE"
                )
            }
        }.asLive())

    }

    /**
     * 公告详情
     */
    fun noticeAnnouncementDetail(id: String) {
        // The detail goes to its own field, separate from noticeAnnouncementData, so loading a
        // detail does not feed the list observers.
        noticeAnnouncementDetailLiveData.setSource(object : NetWorkOnlyResource<NoticeAnnouncement, Result<NoticeAnnouncement>>() {
            override fun callNet(): LiveData<Result<NoticeAnnouncement>> {
                return apiService.getNoticeAnnouncementDetail(
                        "1.0",
                        id
                )
            }
        }.asLive())
    }

    fun channelPromotion(map: Map<String, String>) {
        // The result type is Any, so observers of channelPromotionLiveData receive an untyped
        // payload they must cast themselves.
        channelPromotionLiveData.setSource(object : NetWorkOnlyResource<Any, Result<Any>>() {
            override fun callNet(): LiveData<Result<Any>> {
                // The map is passed to the service as given, with no keys added or checked here.
                return apiService.channelPromotion(
                    "1.0", map)
            }
        }.asLive())
    }

    // region 活跃数据
    /**
     * 登录请求返回值
     */
    val userLogin: SingleSourceLiveData<Resource<UserResult>> = SingleSourceLiveData()

    /**
     * 多租户列表
     */
    val multiTenancyLiveData: SingleSourceLiveData<Resource<MutableList<TenantBean>>> = SingleSourceLiveData()

    /**
     * 重置密码返回值
     */
    val resetPassword: SingleSourceLiveData<Resource<Void>> = SingleSourceLiveData()

    /**
     * 验证手机号码返回值
     */
    val verifyPhoneNumber: SingleSourceLiveData<Resource<Void>> = SingleSourceLiveData()

    /**
     * 审核开关
     * true 开启
     * false 关闭
     */
    val appAudit: SingleSourceLiveData<Resource<Boolean>> = SingleSourceLiveData()

    /**
     * 验证验证码的返回值
     */
    val verifyPhoneCode: SingleSourceLiveData<Resource<Boolean>> = SingleSourceLiveData()

    /**
     * 提交申请等待审核，返回账号信息
     */
    val applyFreeUse: SingleSourceLiveData<Resource<ApplyAccountBean>> = SingleSourceLiveData()

    /**
     * 发送验证码
     */
    val sendPhoneCode: SingleSourceLiveData<Resource<Void>> = SingleSourceLiveData()

    /**
     * 推广渠道
     */
    val channelPromotionLiveData: SingleSourceLiveData<Resource<Any>> = SingleSourceLiveData()

    /**
     * 地区code
     */
    val areaData: SingleSourceLiveData<Resource<List<Area>?>> = SingleSourceLiveData()

    /**
     * 系统消息
     */
    val messageSystemData: SingleSourceLiveData<Resource<MessageSystemList>> = SingleSourceLiveData()

    /**
     * 公告
     */
    val noticeAnnouncementData: SingleSourceLiveData<Resource<NoticeAnnouncementList>> = SingleSourceLiveData()
    /**
     * Fed only by noticeAnnouncementDetail(id).
     */
    val noticeAnnouncementDetailLiveData: SingleSourceLiveData<Resource<NoticeAnnouncement>> = SingleSourceLiveData()

    /**
     * 升级费用
     */
    val upgradeCostData: SingleSourceLiveData<Resource<Boolean>> = SingleSourceLiveData()
    // endregion
}
