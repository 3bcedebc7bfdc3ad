/*
 * Declares the Retrofit endpoints for trend records: a paged trend list for a target, adding a
 * follow-up record as a form post, and one receipt order detail. Each method returns a LiveData of
 * Result rather than a call, so the service only works from a client set up to adapt calls to
 * LiveData.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.ReceivableOrderDetailEntity
import com.ixbebex.crm.entity.TrendsInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

@Suppress("KDocMissingDocumentation")
interface TrendsApiService {

    /**
     * Retrofit leaves a null pageNo or pageSize out of the query string, so the server's own
     * paging applies in that case.
     */
    @GET("/crm/cs/trends/list")
    fun getTrendsInfo(
            @Query("targetId") targetId: Int,
            @Query("type") type: String,
            @Query("pageNo") pageNum: Int?,
            @Query("pageSize") pageSize: Int?
                     ): LiveData<Result<TrendsInfo>>


    @FormUrlEncoded
    @POST("/crm/cs/trends/add")
    fun addFollowUpRecord(
            @Field("customerId") customerId: String,
            @Field("contactsId") contactsId: String,
            @Field("saleChanceId") saleChanceId: String,
            @Field("contractId") contractId: String,
            @Field("followUpTime") followUpTime: String,
            @Field("followUpType") followUpType: String,
            @Field("content") content: String
                         ): LiveData<Result<Void>>


    /**
     * This is the only method here that sends a version header, and its caller must supply the
     * value.
     */
    @GET("/crm/sales/receipt/query/detail")
    fun getReceiptOrderDetail(@Header("version") platFromVersion: String, @Query("id") id: String): LiveData<Result<ReceivableOrderDetailEntity>>

}
