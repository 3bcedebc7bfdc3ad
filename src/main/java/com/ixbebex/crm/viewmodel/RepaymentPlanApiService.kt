/*
 * Declares the Retrofit endpoints for repayment receipts and repayment plans, and each one returns
 * LiveData<Result<T>>, which Retrofit can only produce when its client registers a call adapter
 * for LiveData. Creating orders or plans and editing a plan send request bodies through the
 * converter. Deletion sends a form-encoded id, while restoring and the detail and by-contract
 * queries send query parameters. The list query also adds a version header.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.RepaymentOrderCreateInfo
import com.ixbebex.crm.entity.RepaymentPlanCreateInfo
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.entity.RepaymentPlanInfo
import com.ixbebex.crm.entity.RepaymentPlanWithContractInfo

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface RepaymentPlanApiService{


    /**
     * 普通回款
     */
    @POST("/crm/sales/receipt/add-verify")
    fun addGeneralRepaymentOrder(@Body info: RepaymentOrderCreateInfo): LiveData<Result<Void>>

    /**
     * 坏账回款
     */
    @POST("/crm/sales/receipt/add-bad-debt")
    fun addBadDebtRepaymentOrder(@Body info: RepaymentOrderCreateInfo): LiveData<Result<Void>>

    /**
     * 新增回款计划
     */
    @POST("/crm/sales/repay-plan/add")
    fun addRepaymentPlan(@Body info: RepaymentPlanCreateInfo): LiveData<Result<RepaymentPlanCreateInfo>>

    /**
     * 删除回款计划
     */
    @FormUrlEncoded
    @POST("/crm/sales/repay-plan/delete")
    fun deleteRepaymentPlan(@Field("id") id: String):LiveData<Result<Void>>

    /**
     * 还原回款计划
     */
    @POST("/crm/sales/receipt/revert")
    fun restoreRepaymentPlan(@Query("repayPlanCode") repayPlanCode:String):LiveData<Result<Void>>

    /**
     * 编辑回款计划
     */
    @POST("/crm/sales/repay-plan/edit")
    fun editRepaymentPlan(@Body map: Map<String, String>):LiveData<Result<Void>>

    /**
     * 查询回款计划详细信息
     */
    @GET("/crm/sales/repay-plan/query/detail")
    fun getRepaymentPlanDetailInfo(@Query("id") id: String): LiveData<Result<RepaymentPlanDetailInfo>>

    /**
     * 查询回款计划信息（列表）
     */
    @GET("/crm/sales/repay-plan/query/list")
    fun getRepaymentPlanInfo(
        @Header("version") platFromVersion:String,
        @Query("search") search:String?,
        @Query("leaderId") leaderId:String?,
        @Query("status") status:String?,
        @Query("type") type:String? ,
        @Query("beginPlanDate") beginPlanDate:String? ,
        @Query("sortColumn") sortColumn: String?,
        @Query("sortRule") sortRule: String?,
        @Query("pageNo") pageNo:Int?,
        @Query("pageSize") pageSize:Int?,
        @Query("endPlanDate") endPlanDate:String? ,
        @Query("customerId") customerId:String? ,
        @Query("contractId") contractId:String?):LiveData<Result<RepaymentPlanInfo>>

    /**
     * 根据合同ID获取合同下的回款计划
     */
    @GET("/crm/sales/repay-plan/query/list-by-contract")
    fun getRepaymentPlanInfoByContractId(@Query("contractId") contractId:String): LiveData<Result<RepaymentPlanWithContractInfo>>



}
