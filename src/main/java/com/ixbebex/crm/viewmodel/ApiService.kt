package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.UpdateEntity
import com.ixbebex.crm.entity.ApplyAccountBean
import com.ixbebex.crm.entity.Area
import com.ixbebex.crm.entity.MessageNotice
import com.ixbebex.crm.entity.NoticeAnnouncement
import com.ixbebex.crm.entity.NoticeAnnouncementList
import com.ixbebex.crm.entity.TenantBean
import com.ixbebex.crm.entity.UserDepartmentBean
import com.ixbebex.crm.im.service.MessageSystemList
import com.ixbebex.crm.model.UserResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Description: 接口
 */
interface ApiService {

    /**
     * 密码登录接口
     */
    @POST("/sys/user/login")
    fun gotoLogin(
    @Header("version") version:String,
    @Query("username") username:String,
    @Query("password") password:String,
    @Query("imei") imei:String?,
    @Query("tenantId") tenant_id:String
    ): LiveData<Result<UserResult>>

    /**
     * 渠道推广
     */
    @POST("/sys/user/channel-monitoring/extension")
    fun channelPromotion(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String>
    ): LiveData<Result<Any>>


    /**
     * 重置密码
     */
    @POST("/sys/user/reset-pwd")
    fun resetPassword(
        @Header("version") version:String,
        @Query("phone") userId:String?,
        @Query("smsCode") password:String?,
        @Query("password") newPassword:String,
        @Query("confirmPassword") confirmPassword:String,
        @Query("tenantId") tenantId:String
    ): LiveData<Result<Void>>

    /**
     * 检查手机验证码
     */
    @POST("/sys/user/check-sms-code")
    fun verifyPhoneCode(
        @Header("version") platFromVersion: String,
        @Query("phone") phoneNumber:String,
        @Query("smsCode") code: String
    ): LiveData<Result<Boolean>>

    /**
     * 找回密码获取验证码
     */
    @POST("/sys/user/reset-password")
    fun verifyPhoneNumber(
        @Header("version") platFromVersion: String,
        @Query("ids") phoneNumber:String
    ): LiveData<Result<Void>>

    /**
     * 发送手机验证码
     */
    @POST("/sys/message/sms/send")
    fun sendPhoneCode(
        @Header("version") platFromVersion: String,
        @Query("phone") phoneNumber:String,
        @Query("scene") verificationCode: String
    ): LiveData<Result<Void>>

    /**
     * 查询app版本信息
     */
    @GET("/sys/user/app/version")
    fun getAppVersion(@Header("version") platFromVersion: String):LiveData<Result<UpdateEntity>>

    /**
     * app是否已审核
     */
    @GET("/sys/user/app/audit-android")
    fun appAudit(@Header("version") platFromVersion: String):LiveData<Result<Boolean>>

    /**
     * 提交申请免费使用
     */
    @POST("/sys/user/apply-app")
    fun submitApplyFreeUse(
        @Header("version") platFromVersion: String,
        @Query("company") enterprise: String,
        @Query("phone") phoneNumber: String,
        @Query("smsCode") verificationCode: String,
        @Query("contacts") contacts: String,
        @Query("gender") gender: String
    ): LiveData<Result<ApplyAccountBean>>

    /**
     * 查询多租户
     */
    @GET("/sys/user/get-tenant")
    fun getMultiTenancyNoPassword(@Header("version") version:String,@Query("username") username: String): LiveData<Result<MutableList<TenantBean>>>

    /**
     * 查询多租户
     */
    @GET("/sys/user/tenant-list")
    fun getMultiTenancy(@Header("version") version:String,@Query("username") username: String, @Query("password") password: String): LiveData<Result<MutableList<TenantBean>>>

    /**
     *查询个人多租户信息（设置）
     */
    @GET("/sys/user/tenant-list-auth")
    fun getMultiTenancySetting(@Header("version") version:String,@Query("username") username: String, @Query("password") password: String): LiveData<Result<MutableList<TenantBean>>>


    /**
     * 查询用户企业
     */
    @GET("/sys/user/depart/parentPath")
    fun getUserDepartment(@Header("version") platFromVersion: String, @Query("departId") departId: String): LiveData<Result<List<UserDepartmentBean>>>

    /**
     * 通知公告列表
     */
    @GET("/work/office/announcement/list-active")
    fun getNoticeAnnouncement(@Header("version") platFromVersion: String, @Query("pageNo") pageNo: Int,@Query("pageSize") pageSize: Int): LiveData<Result<NoticeAnnouncementList>>

    /**
     * 获取通知公告详情
     */
    @GET("/work/office/announcement/detail")
    fun getNoticeAnnouncementDetail(@Header("version") platFromVersion: String, @Query("id") id: String): LiveData<Result<NoticeAnnouncement>>

    /**
     * 消息记录
     */
    @GET("/sys/message/record")
    fun getSystemMessage(@Header("version") platFromVersion: String, @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): LiveData<Result<MessageSystemList>>

    /**
     *工作通知栏(未读工作)
     */
    @GET("/work/office/backlog/unread")
    fun getWrokNotice(@Header("version") platFromVersion: String): LiveData<Result<List<MessageNotice>>>

    /**
     * 关闭指定工作通知
     */
    @FormUrlEncoded
    @POST("/work/office/backlog/unread/update")
    fun closeWorkNotice(@Header("version") platFromVersion: String, @Field("ids") ids: String): LiveData<Result<String>>


    /**
     * 添加设备
     */
    @POST("/sys/user/device/add")
    fun postDevice(): LiveData<Result<Void>>


    /**
     * 查询省市区接口
     */
    @GET("/sys/user/area/query/tree")
    fun getAreaData(@Header("version") platFromVersion: String): LiveData<Result<List<Area>>>


    /**
     * 查询升级费用
     */
    @GET("/sys/user/upgrade/upgrade-query")
    fun queryUpgradeCost(@Header("version") platFromVersion: String, @Query("product") product: String): LiveData<Result<Boolean>>



}
