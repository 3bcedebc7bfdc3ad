/*
 * Declares the Retrofit endpoints under /sys/user for user profiles, the full user list, call
 * reminders, guide status, work status, avatar, QR code and feedback. Each call takes the version
 * string for the "version" header from its caller and returns LiveData of Result.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.model.UserData

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * getUserInfo and requestPersonalInfo hit the same path and differ only in result type, UserInfo
 * versus UserData. saveWorkingState and settingAvatar are POSTs that carry their values as query
 * parameters. uploadQrcode sends a form field, and submitOpinion takes a prebuilt RequestBody
 * whose media type the caller sets.
 */
interface MineApiService {
    /**
     * 获取个人信息
     */
    @GET("/sys/user/{userId}")
    fun getUserInfo(
        @Header("version") platFromVersion: String,
        @Path("userId") userId: String
    ): LiveData<Result<UserInfo>>

    /**
     * 获取指定用户信息
     */
    @GET("/sys/user/{userId}")
    fun requestPersonalInfo(
        @Header("version") platFromVersion: String, @Path("userId") userId: String
    ): LiveData<Result<UserData>>

    /**
     * 获取工作台日程用户
     */
    @GET("/sys/user/list/all")
    fun getScheduleAllUser(
        @Header("version") platFromVersion: String
    ): LiveData<Result<List<UserData>>>

    /**
     * 触发电话提醒
     */
    @POST("/sys/user/call-remind")
    fun callRemind(
        @Header("version") platFromVersion: String,
    ): LiveData<Result<Void>>

    /**
     * 帮助中新开关状态
     */
    @GET("/sys/user/guide/switch")
    fun helpCenterStatus(
        @Header("version") platFromVersion: String
    ): LiveData<Result<Boolean>>

    /**
     * 保存工作状态
     */
    @POST("/sys/user/work-status")
    fun saveWorkingState(
        @Header("version") platFromVersion: String,
        @Query("workStatus") workStatus: String,
        @Query("workStatusPeriod") workStatusPeriod: String
    ): LiveData<Result<Void>>

    /**
     * 设置头像
     */
    @POST("/sys/user/edit-avatar")
    fun settingAvatar(
        @Header("version") platFromVersion: String,
        @Query("avatarUrl") url: String
    ): LiveData<Result<Void>>

    /**
     * 保存二维码
     */
    @FormUrlEncoded
    @POST("/sys/user/upload-qrcode")
    fun uploadQrcode(
        @Header("version") platFromVersion: String, @Field("url") url: String
    ): LiveData<Result<Void>>

    /**
     * 提交意见反馈
     */
    @POST("/sys/user/feedback")
    fun submitOpinion(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<Void>>

}
