/*
 * Declares the Retrofit calls behind target management: the department tree and search, published
 * target rules, per-rule customer target lists, rule detail, adding a custom target, its change
 * records, locking and unlocking a rule for a year, and nine completion statistics views. Each
 * call returns a LiveData of Result wrapping the decoded payload, and the write calls return
 * Result<Void>. Paged lists take pageNo and pageSize. Most statistics and search calls take a
 * version header plus a free-form query map. The pub-list path serves two methods,
 * requestTargetManagerData and targetRuleList, which decode the reply into different types.
 */
package com.ixbebex.crm.viewmodel.service

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.CustomUpdateRecord
import com.ixbebex.crm.entity.DepartmentBean
import com.ixbebex.crm.entity.DepartmentChildren
import com.ixbebex.crm.entity.TargetDetailBean
import com.ixbebex.crm.entity.TargetEachMonthBean
import com.ixbebex.crm.entity.TargetLevelCustomerBean
import com.ixbebex.crm.entity.TargetManageBean
import com.ixbebex.crm.entity.TargetManageDataBean
import com.ixbebex.crm.entity.TargetManageTypeByCustomData
import com.ixbebex.crm.entity.TargetRateBean
import com.ixbebex.crm.entity.TargetRuleBean
import com.ixbebex.crm.entity.TargetStaffRankBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface TargetManagerService {
    //部门列表    部门  全局
    @GET("sys/user/depart/tree/depart-user")
    fun getAllDepartmentInfo(): LiveData<Result<MutableList<DepartmentChildren>>>

    //    户信息    部门  全局
    @GET("/sys/user/depart/search")
    fun departSearch(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String?>
    ): LiveData<Result<MutableList<DepartmentBean>>>

//    目标发布    列表

    @GET("/crm/surround/target-rule/pub-list")
    fun requestTargetManagerData(
        @Header("version") platFromVersion: String,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("searchKey") searchKey: String,
        @Query("target") target: String,
        @Query("status") status: String
    ): LiveData<Result<TargetManageBean<TargetManageDataBean>>>

    //    自定义列表   目标类型下，客户列表

    @GET("/crm/surround/target/query/list")
    fun requestTargetTypeList(
        @Query("year") year: String,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("searchKey") searchKey: String,
        @Query("ruleId") ruleId: Int,
        @Query("target") target: String
    ): LiveData<Result<TargetManageBean<TargetManageTypeByCustomData>>>

    //    目标规则关联详情
    @GET("/crm/surround/target-rule/detail")
    fun requestTargetDetail(@Query("id") year: String): LiveData<Result<TargetDetailBean>>


    //    自定义目标    添加
    @POST("crm/surround/target/add")
    fun saveCustomTarget(@Body requestBody: RequestBody): LiveData<Result<Void>>

    //修改记录
    @GET("crm/surround/target-modify-record/query/list")
    fun customUpdateRecord(
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("ruleId") ruleId: Int,
        @Query("targetYear") targetYear: String
    ): LiveData<Result<TargetManageBean<CustomUpdateRecord>>>

    //自定义目标  锁定
    @FormUrlEncoded
    @POST("crm/surround/target-rule/lock")
    fun customTargetLock(
        @Field("year") year: String,
        @Field("ruleId") ruleId: Int
    ): LiveData<Result<Void>>

    //    自定义目标  解锁
    @FormUrlEncoded
    @POST("crm/surround/target-rule/unlock")
    fun customTargetUnLock(
        @Field("year") year: String,
        @Field("ruleId") ruleId: Int
    ): LiveData<Result<Void>>

    //    目标管理     目标规则关联列表
    @GET("/crm/surround/target-rule/pub-list")
    fun targetRuleList(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<TargetRuleBean>>

/***********************目标效能********************************/

    //    目标效能-目标完成度（视图1）    视图1
    @GET("/crm/surround/target/statistics/total-completion-rate")
    fun getTargetCompletionRate(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<TargetRateBean>>

    //    目标效能-目标完成度（视图2）    视图2
    @GET("/crm/surround/target/statistics/target-completion-by-month")
    fun getTargetCompletionEachMonth(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<MutableList<TargetEachMonthBean>>>

    //    目标效能-目标完成度（视图3）    视图3
    @GET("/crm/surround/target/statistics/user-completion-rate-rank")
    fun getTargetCompletionRateRanking(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<MutableList<TargetStaffRankBean>>>

    //    目标效能-目标完成度（视图4）    视图4
    @GET("/crm/surround/target/statistics/depart-completion-rate-rank")
    fun getTargetDepartmentRanking(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<MutableList<TargetStaffRankBean>>>

    //    目标效能-重点客户目标达成（视图5）    视图5
    @GET("/crm/surround/target/statistics/customer-completion-rate-rank")
    fun getTargetCustomerGoals(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<MutableList<TargetStaffRankBean>>>

    //    目标效能-重点客户目标达成（视图6）    视图6
    @GET("/crm/surround/target/statistics/target-completion-by-level")
    fun getTargetLevelCustomerGoals(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<MutableList<TargetLevelCustomerBean>>>

    //    目标效能-重点客户目标达成（视图7）    视图7
    @GET("/crm/surround/target/statistics/target-completion-by-customer-type")
    fun getTargetTypeCustomerGoals(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<MutableList<TargetLevelCustomerBean>>>

    //    目标效能-考核指标分类（视图8）    视图8
    @GET("/crm/surround/target/statistics/product-completion-rate-rank")
    fun getTargetProductCompletionRateRanking(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<MutableList<TargetStaffRankBean>>>

    //    目标效能-考核指标分类（视图9）    视图9
    @GET("/crm/surround/target/statistics/product-category-completion-rate-rank")
    fun getTargetProductDepartmentRanking(@Header("version") platFromVersion: String,@QueryMap map: Map<String, String?>): LiveData<Result<MutableList<TargetStaffRankBean>>>


}
