/*
 * Declares the Retrofit endpoints for receipt orders: deleting, editing, submitting, auditing,
 * listing, detail and reversal queries, and creating normal or reversal orders. Each method sends
 * platFromVersion as the "version" header and returns LiveData of a Result, which requires a
 * LiveData call adapter on the Retrofit instance. Methods marked @FormUrlEncoded send their @Field
 * arguments as a form body. The @Body methods serialize a map or entity through the configured
 * converter. In the list query, every filter except sortColumn is nullable, and Retrofit omits
 * query parameters whose value is null.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.ReceiptOrderList
import com.ixbebex.crm.entity.ReceivableOrderDetailEntity
import com.ixbebex.crm.entity.RepaymentOrderCreateInfos
import com.ixbebex.crm.entity.ReplayOrderReplayPlane
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface MoneyApiService {

    /**
     * Sends only the id as a form field; the server returns no payload.
     */
    @FormUrlEncoded
    @POST("/crm/sales/receipt/delete")
    fun delReceipt(
        @Header("version") platFromVersion: String,
        @Field("id") id: String
    ): LiveData<Result<Void>>

    /**
     * Edits are sent as a string map body rather than form fields, so any key in the map reaches
     * the server unchanged.
     */
    @POST("/crm/sales/receipt/edit")
    fun postEditReplayOrder(@Header("version") platFromVersion: String,@Body map: Map<String, String>): LiveData<Result<Void>>

    //提交请求
    @FormUrlEncoded
    @POST("/crm/sales/receipt/submit")
    open fun submitReceivableOrder(
        @Header("version") platFromVersion: String,
        @Field("id") id: String
    ): LiveData<Result<Void>>

    /**
     * Carries both the order id and the audit value as form fields.
     */
    @FormUrlEncoded
    @POST("/crm/sales/receipt/audit")
    fun submitReceivableOrderAudit(
        @Header("version") platFromVersion: String,
        @Field("id") id: String, @Field("audit") audit: String
    ): LiveData<Result<Void>>

    //回款计划列表
    @GET("/crm/sales/repay-plan/anon-list")
    open fun getReplayOrderReplayPlane(
        @Header("version") platFromVersion: String,
        @Query("contractId") contractId: String, @Query("ids") ids: String
    ): LiveData<Result<ReplayOrderReplayPlane>>

    //回款列表筛选
    @GET("/crm/sales/receipt/query/list")
    open fun getReceiptOrderList(
        @Header("version") platFromVersion: String,
        @Query("code") code: String?,
        @Query("type") type: String?,
        @Query("startTime") startTime: String?,
        @Query("endTime") endTime: String?,
        @Query("contractId") contractId: String?,
        @Query("customerId") customerId: String?,
        @Query("customerName") customerName: String?,
        @Query("pageNo") pageNo: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("leaderId") leaderId: String?,
        @Query("repayPlanCode") repayPlanCode: String?,
        @Query("verifyReceiptCode") verifyReceiptCode: String?,
        @Query("search") search: String?,
        @Query("sortColumn") sortColumn: String,
        @Query("sortRule") sortRule: String?,
        @Query("departId") departId: String?,
        @Query("customerLevelId") customerLevelId: String?,
        @Query("status") status: String?,
        @Query("includeBadDebtFlag") includeBadDebtFlag: String?
    ): LiveData<Result<ReceiptOrderList>>

    //回款单详情
    @GET("/crm/sales/receipt/query/detail")
    open fun getReceiptOrderDetail(
        @Header("version") platFromVersion: String,
        @Query("id") id: String
    ): LiveData<Result<ReceivableOrderDetailEntity>>

    //红冲记录
    @GET("/crm/sales/receipt/query/reverse")
    open fun getQueryReverse(
        @Header("version") platFromVersion: String,
        @Query("id") id: String
    ): LiveData<Result<List<ReceivableOrderDetailEntity>>>

    /**
     * Creates a normal receipt order from a RepaymentOrderCreateInfos body.
     */
    @POST("/crm/sales/receipt/add-verify")
    open fun postNomalReplayOrder(
        @Header("version") platFromVersion: String,
        @Body info: RepaymentOrderCreateInfos
    ): LiveData<Result<Void>>

    /**
     * Uses the same body type as postNomalReplayOrder but targets the reversal endpoint, so the
     * same info object can be posted either way.
     */
    @POST("/crm/sales/receipt/add-reverse")
    fun postRedReplayOrder(
        @Header("version") platFromVersion: String,
        @Body info: RepaymentOrderCreateInfos
    ): LiveData<Result<Void>>

}
