package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.ContractList
import com.ixbebex.crm.entity.ContractProduct
import com.ixbebex.crm.entity.ContractTeam

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 合同
 */
interface ContractApiService {

    /**
     * 合同管理列表查询
     *
     * @param search 关键字搜索 string (search)
     * @param signUserId 负责人id/责任人id string (signUserId)
     * @param customerId 客户id string (customerId)
     * @param chanceId 商机id string (chanceId)
     * @param status 状态 string (status)
     * @param signDate 签约日期(开始) string (signDate)
     * @param signEndDate 签约日期(结束) string (signEndDate)
     * @param expireDate 到期日期(开始) string (expireDate)
     * @param expireEndDate 到期日期(结束) string (expireEndDate)
     * @param goodsId 产品id string (goodsId)
     * @param archive 归档状态 integer (archive)
     * @param pageNo 当前页  number (pageNo)
     * @param pageSize 每页显示条数 number (pageSize)
     * @param userId 用户id string (userId)
     * @param leaderUserIdList 负责人id string (leaderUserIdList)
     * @param partakeUserIdList 团队成员id string (partakeUserIdList)
     * @param leaderDepartIdList 部门id string (leaderDepartIdList)
     * @param customerLevelId  客户级别（id） id（id）
     * @param dataType 列表类型 string (dataType)
     * @param departId 部门 string (departId)
     * @param leaderId 负责人 string (leaderId)
     *
     Get /crm/sales/contract/query/list
     */
    @GET("/crm/sales/contract/query/list")
    fun getContractOrderList(
        @Header("version") platFromVersion: String?,
        @Query("dataType") dataType: String?,
        @Query("search") search: String?,
        @Query("signUserId") signUserId: String?,
        @Query("customerId") customerId: String?,
        @Query("chanceId") chanceId: String?,
        @Query("status") status: String?,
        @Query("signDate") signDate: String?,
        @Query("signEndDate") signEndDate: String?,
        @Query("expireDate") expireDate: String?,
        @Query("expireEndDate") expireEndDate: String?,
        @Query("goodsId") goodsId: String?,
        @Query("archive") archive: Int?,
        @Query("pageNo") pageNo: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("userId") userId: String?,
        @Query("sortColumn") sortColumn: String?,
        @Query("sortRule") sortRule: String?,
        @Query("leaderUserIdList") leaderUserIdList: String?,
        @Query("partakeUserIdList") partakeUserIdList: String?,
        @Query("leaderDepartIdList") leaderDepartIdList: String?,
        @Query("customerLevelId") customerLevelId: String?,
        @Query("departId") departId: String?,
        @Query("leaderId") leaderId: String?
    ): LiveData<Result<ContractList>>

    /**
     * 合同详情
     * Get  /crm/sales/contract/query/detail
     */
    @GET("/crm/sales/contract/query/detail")
    fun getContractDetail(
            @Header("version") platFromVersion: String?,
            @Query("id") contractId: String?,
    ): LiveData<Result<Contract>>

    /**
     * 合同编辑详情
     * Get  /crm/sales/contract/query/detail/edit
     */
    @GET("/crm/sales/contract/query/detail/edit")
    fun getContractEditorData(
            @Header("version") platFromVersion: String?,
            @Query("id") contractId: String?,
    ): LiveData<Result<Contract>>

    /**
     * 销售团队
     * Get  /crm/sales/contract/query/detail/team
     */
    @GET("/crm/sales/contract/query/detail/team")
    fun getContractTeam(
            @Header("version") platFromVersion: String?,
            @Query("id") contractId: String?,
    ): LiveData<Result<ContractTeam>>

    /**
     * 查询合同产品
     * Get  /crm/sales/goods/query/list-by-contract
     */
    @GET("/crm/sales/goods/query/list-by-contract")
    fun queryContractProductData(
            @Header("version") platFromVersion: String?,
            @Query("id") contractId: String?,
    ): LiveData<Result<ContractProduct>>

    /**
     * 创建-提交
     * @param body 请求体
     use :   LiveData<Result<Contract>>
     M : POST
     url : /crm/sales/contract/add
     */
    @POST("/crm/sales/contract/add")
    fun createContractData(
            @Header("version") platFromVersion: String?,
            @Body body: RequestBody
    ): LiveData<Result<Contract>>

    /**
     * 编辑-提交
     * @param body 请求体
     use :   LiveData<Result<Void>>
     M : POST
     url : /crm/sales/contract/edit
     */
    @POST("/crm/sales/contract/edit")
    fun editorContractData(
            @Header("version") platFromVersion: String?,
            @Body body: RequestBody
    ): LiveData<Result<Void>>

    /**
     * 删除合同信息
     * @param contractId 主键 string (id)
     * use :   LiveData<Result<Void>>
     * M : POST
     * url : /crm/sales/contract/delete
     */
    @POST("/crm/sales/contract/delete")
    fun deleteContract(
            @Header("version") platFromVersion: String?,
            @Query("id") contractId: String?,
    ): LiveData<Result<Void>>

    /**
     * 删除合同参与人
     * @param contractId 合同id string (id)
     * @param userId 用户id string (userId)
     * use :   LiveData<Result<Void>>
     * M : POST
     * url : /crm/sales/contract/partake/delete/one
     */
    @POST("/crm/sales/contract/partake/delete/one")
    fun deleteContractParticipants(
            @Header("version") platFromVersion: String?,
            @Query("id") contractId: String?,
            @Query("userId") userId: String?

    ): LiveData<Result<Void>>

    /**
     * 负责人变更
     * @param contractId 主键 string (id)
     * @param leaderId 负责人 string (leaderId)
     * @param isMoved 是否转移 string (isMoved)
     * use :   LiveData<Result<Void>>
     * M : POST
     * url : /crm/sales/contract/change/leader/one
     */
    @POST("/crm/sales/contract/change/leader/one")
    fun changePrincipal(
            @Header("version") platFromVersion: String?,
            @Query("id") contractId: String?,
            @Query("leaderId") leaderId: String?,
            @Query("isMoved") isMoved: String?
    ): LiveData<Result<Void>>

    /**
     * 添加合同参与人
     * @param contractId 合同id string (id)
     * @param userIds 用户id string (userIds)
     * use :   LiveData<Result<Void>>
     * M : POST
     * url : /crm/sales/contract/partake/add/one
     */
    @POST("/crm/sales/contract/partake/add/one")
    fun addContractParticipant(
            @Header("version") platFromVersion: String?,
            @Query("id") contractId: String?,
            @Query("userIds") userIds: String?
    ): LiveData<Result<Void>>

}
