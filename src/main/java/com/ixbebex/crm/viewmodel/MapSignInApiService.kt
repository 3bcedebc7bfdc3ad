/*
 * Declares the Retrofit endpoints for clocking in on a backlog item: a GET that asks whether that
 * item already has a clock record, and a form-encoded POST that records one with coordinates and
 * an address. Both send the version in the "version" header and return LiveData of Result.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.SignInStateInfo

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * backlogId is an Int in the query but a String in the form, so callers convert it for signIn.
 */
interface MapSignInApiService {

    /**
     * 查询是否已签到
     * platFromVersion 版本号
     * backlogId 签到Id
     */
    @GET("/work/office/backlog-clock/has-clock")
    fun querySignInStateLiveData(
        @Header("version") platFromVersion: String,
        @Query("backlogId") backlogId: Int
    ): LiveData<Result<SignInStateInfo>>

    /**
     * 签到
     * platFromVersion 版本号
     * backlogId 签到Id
     * latitude 纬度
     * addr 签到地点
     * longitude 经度
     */
    @POST("/work/office/backlog-clock/clock")
    @FormUrlEncoded
    fun signIn(
        @Header("version") platFromVersion: String,
        @Field("backlogId") backlogId: String,
        @Field("latitude") latitude: String,
        @Field("addr") addr: String,
        @Field("longitude") longitude: String
    ): LiveData<Result<Void?>>
}
