/*
 * Declares the Retrofit endpoints for invoices and their related contracts. Each method maps to
 * one HTTP path under /crm/sales and returns LiveData of a Result, which requires the Retrofit
 * client to have a LiveData call adapter. Reads use @Query parameters; Retrofit leaves out of the
 * URL any nullable one passed as null. Add, edit, reverse and edit-reverse send a whole
 * InvoiceDetailInfo as the request body. Delete, abandon, restore and batch delete send
 * form-encoded fields.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.BatchDeleteInvoiceResultInfo
import com.ixbebex.crm.entity.ContractAssociatedInvoiceInfo
import com.ixbebex.crm.entity.ContractList
import com.ixbebex.crm.entity.InvoiceAnnexInfo
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.entity.InvoiceList

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Only getInvoiceList and getContractNoPower carry the version header. getContractNoPower requires
 * dataType, customerId, chanceId, pageSize and pageNo to be non-null, while search may be null.
 * batchDeleteInvoice takes every id in one string field, so any joining of several ids happens
 * before the call.
 */
interface InvoiceApiService {

    //获取发票列表
    @GET("/crm/sales/invoice/query/list")
    fun getInvoiceList(
        @Header("version") platFromVersion: String,
        @Query("searchKey") searchKey: String?,
        @Query("status") status: String?,
        @Query("applyUserId") applyUserId: String?,
        @Query("customerId") customerId: String?,
        @Query("contractId") contractId: String?,
        @Query("invoiceStartDate") invoiceStartDate: String?,
        @Query("invoiceEndDate") invoiceEndDate: String?,
        @Query("pageNo") pageNo: Int?,
        @Query("pageSize") pageSize: Int?
    ): LiveData<Result<InvoiceList>>

    //获取合同列表
    @GET("/crm/sales/contract/anon-list")
    fun getContractNoPower(
        @Header("version") platFromVersion: String,
        @Query("dataType") dataType: String,
        @Query("customerId") customerId: String,
        @Query("chanceId") chanceId: String,
        @Query("pageSize") pageSize: Int,
        @Query("pageNo") pageNo: Int,
        @Query("search") search: String?
    ): LiveData<Result<ContractList>>

    //新增发票
    @POST("/crm/sales/invoice/add")
    fun addInvoice(@Body body: InvoiceDetailInfo): LiveData<Result<String>>

    //编辑发票
    @POST("/crm/sales/invoice/edit")
    fun editInvoice(@Body body: InvoiceDetailInfo): LiveData<Result<Void>>

    //获取发票详情
    @GET("/crm/sales/invoice/query/detail")
    fun getInvoiceDetailInfo(@Query("id") id: String): LiveData<Result<InvoiceDetailInfo>>

    //获取发票详情-附件列表
    @GET("/crm/sales/invoice/query/detail/annex")
    fun getInvoiceAnnexList(
        @Query("id") id: String,
        @Query("pageNo") pageNo: Int?,
        @Query("pageSize") pageSize: Int?
    ): LiveData<Result<InvoiceAnnexInfo>>

    //删除发票
    @FormUrlEncoded
    @POST("/crm/sales/invoice/delete")
    fun deleteInvoice(@Field("id") id: String): LiveData<Result<Void>>

    //做废发票
    @FormUrlEncoded
    @POST("/crm/sales/invoice/abandon")
    fun abandonInvoice(@Field("id") id: String): LiveData<Result<Void>>


    //批量删除发票
    @FormUrlEncoded
    @POST("/crm/sales/invoice/delete-batch")
    fun batchDeleteInvoice(@Field("ids") ids: String): LiveData<Result<BatchDeleteInvoiceResultInfo>>

    //还原发票
    @FormUrlEncoded
    @POST("/crm/sales/invoice/revert")
    fun restoreInvoice(@Field("id") id: String): LiveData<Result<Void>>

    //红冲发票
    @POST("/crm/sales/invoice/reverse")
    fun reverseInvoice(@Body body: InvoiceDetailInfo): LiveData<Result<Void>>

    //编辑红冲发票
    @POST("/crm/sales/invoice/edit-reverse")
    fun editReverseInvoice(@Body body: InvoiceDetailInfo): LiveData<Result<Void>>

    //获取合同关联的发票列表
    @GET("/crm/sales/invoice/query/ist-by-contract")
    fun getInvoiceListByContractId(@Query("contractId") contractId: String): LiveData<Result<ContractAssociatedInvoiceInfo>>
}
