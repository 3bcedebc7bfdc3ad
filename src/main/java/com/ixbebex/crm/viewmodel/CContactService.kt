/*
 * Declares the Retrofit endpoints for contact records: two filtered, paged list queries, detail
 * and team lookups, add, edit and delete, participant changes, a leader change and a
 * capital-account list. Every method sends the caller's string as a "version" header and returns
 * LiveData of Result, so callers observe the response instead of waiting on it.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.entity.CContactTeam
import com.ixbebex.crm.entity.CapitalAccount
import com.ixbebex.crm.entity.ResultCContact

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path starts with "/", so Retrofit resolves it from the root of the base URL's host and
 * drops any path segment the base URL has.
 */
interface CContactService {

    /**
     * Retrofit leaves out any query parameter whose value is null, so passing null for a filter
     * removes it from the URL instead of sending an empty value.
     */
    @GET("/crm/cs/contacts/list")
    fun getCContactList(
        @Header("version") platFromVersion: String,
        @Query("dataType") dataType: String?,
        @Query("customerId") customerId: String?,
        @Query("createBy") createBy: String?,
        @Query("beginCreateDate") beginCreateDate: String?,
        @Query("endCreateDate") endCreateDate: String?,
        @Query("beginFollowUpDate") beginFollowUpDate: String?,
        @Query("endFollowUpDate") endFollowUpDate: String?,
        @Query("leaderId") leaderId: String?,
        @Query("pageNo") pageNo: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("sortColumn") sortColumn: String?,
        @Query("sortRule") sortRule: String?,
        @Query("search") search: String?
    ): LiveData<Result<ResultCContact>>

    /**
     * Takes exactly the same parameters as getCContactList and differs only in the path it calls.
     */
    @GET("/crm/cs/contacts/anon-list")
    fun getOtherCContactList(
        @Header("version") platFromVersion: String,
        @Query("dataType") dataType: String?,
        @Query("customerId") customerId: String?,
        @Query("createBy") createBy: String?,
        @Query("beginCreateDate") beginCreateDate: String?,
        @Query("endCreateDate") endCreateDate: String?,
        @Query("beginFollowUpDate") beginFollowUpDate: String?,
        @Query("endFollowUpDate") endFollowUpDate: String?,
        @Query("leaderId") leaderId: String?,
        @Query("pageNo") pageNo: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("sortColumn") sortColumn: String?,
        @Query("sortRule") sortRule: String?,
        @Query("search") search: String?
    ): LiveData<Result<ResultCContact>>

    /**
     * The map is written as the request body by the Retrofit converter, and a null value inside it
     * goes to that converter unchanged.
     */
    @POST("/crm/cs/contacts/add")
    fun submitCCustomerData(@Header("version") platFromVersion: String, @Body map: Map<String, String?>): LiveData<Result<Void>>

    /**
     * The id is nullable, and with null Retrofit sends the request with no id parameter.
     */
    @GET("/crm/cs/contacts/detail")
    fun getCContactDetailData(@Header("version") platFromVersion: String, @Query("id") cContactId: String?): LiveData<Result<CContact>>

    @GET("/crm/cs/contacts/detail/team")
    fun getCContactTeam(@Header("version") platFromVersion: String, @Query("id") cContactId: String): LiveData<Result<CContactTeam>>

    @FormUrlEncoded
    @POST("/crm/cs/contacts/delete")
    fun deleteCCustomerData(@Header("version") platFromVersion: String, @Field("id") id: String): LiveData<Result<Void>>

    @POST("/crm/cs/contacts/edit")
    fun modifyCCustomerData(@Header("version") platFromVersion: String, @Body map: Map<String, String?>): LiveData<Result<Void>>

    /**
     * userIds is a single String, so several user ids must be combined by the caller first.
     */
    @FormUrlEncoded
    @POST("/crm/cs/contacts/partake/add")
    fun addCContactParticipant(@Header("version") platFromVersion: String, @Field("contactsId") cContactId: String?, @Field("userIds") ids: String): LiveData<Result<Void>>

    @FormUrlEncoded
    @POST("/crm/cs/contacts/partake/delete")
    fun deleteCContactParticipant(@Header("version") platFromVersion: String, @Field("contactsId") cContactId: String?, @Field("userIds") ids: String): LiveData<Result<Void>>

    /**
     * A null contactsIds is left out of the form body, while leaderId and isMoved are always sent.
     */
    @FormUrlEncoded
    @POST("/crm/cs/contacts/change-leader/single")
    fun changePrincipal(@Header("version") platFromVersion: String, @Field("contactsIds") cContactId: String?, @Field("leaderId") id: String, @Field("isMoved") isMoved: String): LiveData<Result<Void>>

    /**
     * Sends only the version header and gets the whole account list in one response, with no
     * paging parameters.
     */
    @GET("/crm/sales/capital-account/anon-list")
    fun getCapitalAccount(@Header("version") platFromVersion: String): LiveData<Result<List<CapitalAccount>>>
}
