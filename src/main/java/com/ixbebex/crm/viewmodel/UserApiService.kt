/*
 * Declares the Retrofit endpoints for the department tree and the user directory: reading the
 * tree, listing the users of a department, and adding, editing and toggling a department. Every
 * method takes the version header as its first argument. The three write calls send form-encoded
 * fields, and each method returns a LiveData of Result.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.OrganizationInfo
import com.ixbebex.crm.entity.UserInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

@Suppress("KDocMissingDocumentation")
interface UserApiService {

    /**
     * Retrofit omits a null invalid or departId from the query string, so both filters are
     * optional here, unlike departId in getAllUserList.
     */
    @GET("/sys/user/depart/tree")
    fun getDepartmentInfo(
            @Header("version") platFromVersion: String,
            @Query("invalid") invalid: Int?,
            @Query("departId") departId: String?
                         ): LiveData<Result<List<OrganizationInfo>>>


    @GET("/sys/user/list/all")
    fun getAllUserList(@Header("version") platFromVersion: String, @Query("departId") departId: String): LiveData<Result<List<UserInfo>>>


    /**
     * Because the body is form-encoded, every value, including weight, goes out as a string field;
     * the response carries a Result of String instead of Void.
     */
    @FormUrlEncoded
    @POST("/sys/user/depart/add")
    fun addDepart(
            @Header("version") platFromVersion: String,
            @Field("parentId") parentId: String,
            @Field("departName") departName: String,
            @Field("weight")weight:String,
            @Field("leader")leader:String,
                 ): LiveData<Result<String>>


    @FormUrlEncoded
    @POST("/sys/user/depart/edit")
    fun editDepart(
            @Header("version") platFromVersion: String,
            @Field("id") id: String,
            @Field("departName") departName: String,
            @Field("weight")weight:String,
            @Field("leader")leader:String,
                  ): LiveData<Result<Void>>

    /**
     * invalid is a required Int here, whereas getDepartmentInfo accepts it as nullable.
     */
    @FormUrlEncoded
    @POST("/sys/user/depart/updown")
    fun actionDepart(
            @Header("version") platFromVersion: String,
            @Field("id") id: String,
            @Field("invalid") invalid: Int):LiveData<Result<Void>>



}
