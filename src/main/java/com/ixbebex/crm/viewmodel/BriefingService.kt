/*
 * Declares the read-only statistics endpoints behind the briefing screens, covering customers,
 * sales chances, receipts and contracts, plus one user-permission lookup. Every method sends the
 * caller's version string as the "version" header and returns LiveData wrapping the shared Result
 * type. So the Retrofit instance that builds this interface must have a call adapter that turns
 * calls into LiveData. Most methods take a start and end date and an optional department id; the
 * trend and count methods also take an optional dateType. No method holds state, so calls can be
 * made in any order.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Expand
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.ChanceStatisticsCustomerLevel
import com.ixbebex.crm.entity.ChanceStatisticsSalePhase
import com.ixbebex.crm.entity.ContractStatisticsCount
import com.ixbebex.crm.entity.ContractStatisticsCustomerLevel
import com.ixbebex.crm.entity.CustomerCountStatisticsVO
import com.ixbebex.crm.entity.CustomerLevelStatisticsVO
import com.ixbebex.crm.entity.CustomerStatisticsCount
import com.ixbebex.crm.entity.CustomerStatisticsLevel
import com.ixbebex.crm.entity.CustomerStatisticsTrends
import com.ixbebex.crm.entity.PerformanceBean
import com.ixbebex.crm.entity.ReceiptStatisticsCustomerLevel
import com.ixbebex.crm.entity.SaleChanceStatistics
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface BriefingService {

    //客户统计count
    @GET("/crm/cs/customer/statistics/count")
    fun getCustomerStatisticsCount(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?,
        @Query("dateType") dateType: String?
    ): LiveData<Result<CustomerStatisticsCount>>

    //客户按等级统计
    @GET("/crm/cs/customer/statistics/level")
    fun getCustomerStatisticsLevel(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?
    ): LiveData<Result<MutableList<CustomerStatisticsLevel>>>

    //【客户】销售阶段分布统计
    @GET("/crm/cs/customer/statistics/customer-phase")
    fun getReceiptStatisticsCustomerPhase(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?
    ): LiveData<Result<MutableList<CustomerLevelStatisticsVO>>>

    //客户趋势
    @GET("/crm/cs/customer/statistics/trends")
    fun getCustomerStatisticsTrends(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?,
        @Query("dateType") dateType: String?
    ): LiveData<Result<CustomerStatisticsTrends>>


    //新增客户排行
    @GET("/crm/cs/customer/statistics/user")
    fun getCustomerStatisticsUser(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?
    ): LiveData<Result<PerformanceBean>>

    //销售机会统计
    @GET("/crm/sales/chance/statistics/sale-chance")
    fun getSalesChanceStatistics(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?,
        @Query("dateType") dateType: String?
    ): LiveData<Result<SaleChanceStatistics>>

    //【销售机会】销售阶段分布统计
    @GET("/crm/sales/chance/statistics/sale-phase")
    fun getChanceStatisticsSalePhase(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?
    ): LiveData<Result<MutableList<ChanceStatisticsSalePhase>>>

    //【销售机会】客户等级分布统计
    @GET("/crm/sales/chance/statistics/customer-level")
    fun getChanceStatisticsCustomerLevel(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?
    ): LiveData<Result<MutableList<ChanceStatisticsCustomerLevel>>>

    //【回款】回款客户等级统计|回款次数分布统计
    @GET("/crm/sales/receipt/statistics/customer-level")
    fun getReceiptStatisticsCustomerLevel(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?
    ): LiveData<Result<MutableList<ReceiptStatisticsCustomerLevel>>>

    //【合同】客户等级统计|合同总额分布统计
    @GET("/crm/sales/contract/statistics/customer-level")
    fun getContractStatisticsCustomerLevel(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?
    ): LiveData<Result<MutableList<ContractStatisticsCustomerLevel>>>

    //【合同】合同历史统计
    @GET("/crm/sales/contract/statistics/contract")
    fun getContractStatisticsContract(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("departId") departId: String?,
        @Query("dateType") dateType: String?
    ): LiveData<Result<CustomerCountStatisticsVO>>

    //【合同】合同信息统计
    @GET("/crm/sales/contract/statistics/count")
    fun getContractStatisticsCount(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("dateType") dateType: String?,
        @Query("departId") departId: String?
    ): LiveData<Result<ContractStatisticsCount>>

    //【合同】查询合同统计数据
    @GET("/crm/sales/contract/statistics/user")
    fun getContractStatisticsUser(
        @Header("version") platFromVersion: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("type") type: String,
        @Query("departId") departId: String?
    ): LiveData<Result<PerformanceBean>>

    /**
     * 【合同】查询合同统计数据
     */
    @GET("/crm/sales/contract/statistics/user")
    fun getContractStatisticsUserNew(
        @Header("version") platFromVersion: String,
        @QueryMap map:Map<String,String>
    ): LiveData<Result<PerformanceBean>>

    /**
     * 【客户】查询客户统计数据
     */
    @GET("/crm/cs/customer/statistics/user")
    fun getContractStatisticCustomerNew(
        @Header("version") platFromVersion: String,
        @QueryMap map:Map<String,String>
    ): LiveData<Result<PerformanceBean>>

    //查询用户权限
    @GET("/sys/user/auth")
    fun getUserAuth(@Header("version") platFromVersion: String): LiveData<Result<Expand>>
}
