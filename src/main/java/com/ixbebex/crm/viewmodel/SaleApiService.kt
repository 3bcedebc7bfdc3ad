/*
 * Declares the Retrofit endpoints for sales opportunities: filtered and paged lists, detail, team,
 * goods, phases and failure reasons, plus phase changes, helper and leader changes, and create,
 * edit and delete. Every method sends a caller-supplied value in the version header. Reads use
 * @Query parameters, and Retrofit leaves out any query parameter whose value is null, so unused
 * filters can be passed as null. Simple writes are form-encoded @Field posts, while create and
 * edit send an AddSaleReq body through the configured converter. Every method returns
 * LiveData<Result<...>>, which needs a LiveData call adapter registered on the Retrofit instance
 * that builds this service.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.AddSaleReq
import com.ixbebex.crm.entity.CustomerTeam
import com.ixbebex.crm.entity.LostReason
import com.ixbebex.crm.entity.PhaseState
import com.ixbebex.crm.entity.SaleDetail
import com.ixbebex.crm.entity.SaleProduct
import com.ixbebex.crm.entity.SaleStage
import com.ixbebex.crm.entity.SalesChanceList

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The wire names come from the annotations, not from the Kotlin parameter names. addSalePart sends
 * its leaderId parameter as userIds, and delSalePart sends it as userId. getSaleStage and
 * getPhaseState call the same phase list path but read the response as different element types.
 * The anon-list variant accepts fewer filters than the full list. leaderDepartIdList defaults to
 * null and isMoved defaults to 0, so callers may omit them: the first is then not sent, and the
 * second is sent as 0. addSaleChange reads a Result<Any>, while the other writes read
 * Result<Void>.
 */
interface SaleApiService {

    //员工销售机会列表
    @GET("/crm/sales/chance/list")
    fun getSalesChanceList(@Header("version") platFromVersion: String?,
                           @Query("dataType") dataType: String?,
                           @Query("search") search: String?,
                           @Query("leaderId") leaderId: String?,
                           @Query("customerId") customerId: String?,
                           @Query("salePhaseId") salePhaseId: String?,
                           @Query("chanceMoney") chanceMoney: String?,
                           @Query("beginStatementTime") beginStatementTime: String?,
                           @Query("endStatementTime") endStatementTime: String?,
                           @Query("beginCreateTime") beginCreateTime: String?,
                           @Query("endCreateTime") endCreateTime: String?,
                           @Query("beginFollowUpTime") beginFollowUpTime: String?,
                           @Query("endFollowUpTime") endFollowUpTime: String?,
                           @Query("pageNo") pageNo: Int?,
                           @Query("pageSize") pageSize: Int?,
                           @Query("userId") userId: String?,
                           @Query("sortColumn") sortColumn: String?,
                           @Query("sortRule") sortRule: String?,
                           @Query("expired") expired: String?,
                           @Query("leaderUserIdList") leaderUserIdList: String?,
                           @Query("partakeUserIdList") partakeUserIdList: String?,
                           @Query("leaderDepartIdList") leaderDepartIdList: String? = null,
                           @Query("departId") departId: String?,
                           @Query("customerLevelId") customerLevelId: String?): LiveData<Result<SalesChanceList>>


    //员工销售机会列表（无权限）
    @GET("/crm/sales/chance/anon-list")
    fun getSalesChanceListNoPower(@Header("version") platFromVersion: String?,
                                  @Query("dataType") dataType: String?,
                                  @Query("search") search: String?,
                                  @Query("leaderId") leaderId: String?,
                                  @Query("customerId") customerId: String?,
                                  @Query("salePhaseId") salePhaseId: String?,
                                  @Query("chanceMoney") chanceMoney: String?,
                                  @Query("beginStatementTime") beginStatementTime: String?,
                                  @Query("endStatementTime") endStatementTime: String?,
                                  @Query("beginCreateTime") beginCreateTime: String?,
                                  @Query("endCreateTime") endCreateTime: String?,
                                  @Query("beginFollowUpTime") beginFollowUpTime: String?,
                                  @Query("endFollowUpTime") endFollowUpTime: String?,
                                  @Query("pageNo") pageNo: Int?,
                                  @Query("pageSize") pageSize: Int?,
                                  @Query("userId") userId: String?,
                                  @Query("sortColumn") sortColumn: String?,
                                  @Query("sortRule") sortRule: String?,
                                  @Query("expired") expired: String?): LiveData<Result<SalesChanceList>>


    /**
     *获取销售机会详情
     */
    @GET("/crm/sales/chance/detail")
    fun getSaleDetail(@Header("version") platFromVersion: String?,
                      @Query("id") id: String): LiveData<Result<SaleDetail>>


    /**
     *获取销售机会阶段
     */
    @GET("/crm/sales/phase/query/list")
    fun getSaleStage(@Header("version") platFromVersion: String?): LiveData<Result<List<SaleStage>>>

    /**
     * 获取团队列表
     */
    @GET("/crm/sales/chance/detail/team")
    fun getSaleTeam(@Header("version") platFromVersion: String?,
                    @Query("id") id: String // 销售机会id
    ): LiveData<Result<CustomerTeam>>


    /**
     * 获取商品列表
     */
    @GET("/crm/sales/goods/query/list-by-chance")
    fun getSaleChangeProduct(@Header("version") platFromVersion: String?,
                             @Query("id") saleId: String // 销售机会id
    ): LiveData<Result<SaleProduct>>


    /**
     * 获取变更阶段
     */
    @GET("/crm/sales/phase/query/list")
    fun getPhaseState(@Header("version") platFromVersion: String?
    ): LiveData<Result<List<PhaseState>>>

    /**
     * 获取失败原因
     */
    @GET("/crm/sales/phase/query/result")
    fun getLostReason(@Header("version") platFromVersion: String?
    ): LiveData<Result<List<LostReason>>>


    /**
     * 变更阶段
     */
    @FormUrlEncoded
    @POST("/crm/sales/chance/change-phase")
    fun postChangePhase(@Header("version") platFromVersion: String?,
                        @Field("id") id: String,
                        @Field("salePhaseId") salePhaseId: String,
                        @Field("reason") reason: String,
                        @Field("desc") desc: String): LiveData<Result<Void>>

    /**
     * 添加协办人
     */
    @FormUrlEncoded
    @POST("/crm/sales/chance/partake/add/one")
    fun addSalePart(@Header("version") platFromVersion: String?,
                    @Field("id") saleId: String,
                    @Field("userIds") leaderId: String
    ): LiveData<Result<Void>>

    /**
     * 删除协办人
     */
    @FormUrlEncoded
    @POST("/crm/sales/chance/partake/delete/one")
    fun delSalePart(@Header("version") platFromVersion: String?,
                    @Field("id") saleId: String,
                    @Field("userId") leaderId: String
    ): LiveData<Result<Void>>

    /**
     * 负责人变更
     */
    @FormUrlEncoded
    @POST("/crm/sales/chance/change/leader/one")
    fun updateSaleCharge(@Header("version") platFromVersion: String?,
                         @Field("id") saleId: String,
                         @Field("leaderId") leaderId: String,
                         @Field("isMoved") isMoved: Int = 0
    ): LiveData<Result<Void>>

    /**
     * 新增销售机会
     */
    @POST("/crm/sales/chance/add")
    fun addSaleChange(@Header("version") platFromVersion: String?,
                      @Body addSaleReq: AddSaleReq
    ): LiveData<Result<Any>>

    /**
     * 销售机会编辑（销售机会包含产品时）
     */
    @POST("/crm/sales/chance/edit")
    fun editSaleChangeProduct(@Header("version") platFromVersion: String?,
                              @Body addSaleReq: AddSaleReq
    ): LiveData<Result<Void>>

    /**
     * 销售机会删除
     */
    @FormUrlEncoded
    @POST("/crm/sales/chance/delete")
    fun delSaleChange(@Header("version") platFromVersion: String?,
                      @Field("id") saleId: String
    ): LiveData<Result<Void>>

}
