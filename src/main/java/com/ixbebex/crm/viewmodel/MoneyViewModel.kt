/*
 * Sends the receipt and repayment requests of the money API and exposes each result as an
 * observable field for the UI. Every public method pairs with its own SingleSourceLiveData field.
 * The method wraps one moneyApiService call in an anonymous NetWorkOnlyResource and passes that
 * resource's asLive() result to the field's setSource, so a screen observes the field and then
 * calls the method. Every request passes the literal "1.0" as its first argument, and all requests
 * share the one moneyApiService instance.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.entity.ReceiptOrderList
import com.ixbebex.crm.entity.ReceivableOrderDetailEntity
import com.ixbebex.crm.entity.RepaymentOrderCreateInfos
import com.ixbebex.crm.entity.ReplayOrderReplayPlane

/**
 * 回款相关
 */
class MoneyViewModel(application: Application):AndroidViewModel(application) {
    /**
     * Built once per ViewModel from the client held by the HttpClientManager singleton, and used
     * by every request below. Because it is an internal var, code in the same module can assign
     * another implementation.
     */
    internal var moneyApiService= HttpClientManager.getInstance().client.createService(MoneyApiService::class.java)
    /**
     * Every getReceiptOrderList call passes this field a new source, so all pages and filter
     * changes report through this one field.
     */
    val receiptOrderListData = SingleSourceLiveData<Resource<ReceiptOrderList>>()
    /**
     * Every filter defaults to null or "", except pageNo 1, pageSize 40 and includeBadDebtFlag
     * "1". For example, calling with only customerId = "c1" asks for the first 40 rows of that
     * customer, with bad debt included. Only sortColumn is non-nullable.
     */
    fun getReceiptOrderList(code: String?=null,
                            type: String?=null,
                            startTime: String?=null,
                            endTime: String?=null,
                            contractId: String?=null,
                            customerId: String?=null,
                            customerName: String?=null,
                            pageNo: Int?=1,
                            pageSize: Int?=40,
                            leaderId: String?=null,
                            repayPlanCode: String?=null,
                            verifyReceiptCode: String?=null,
                            search : String?=null,
                            sortColumn: String="",
                            sortRule: String?="",
                            departId: String?="",
                            customerLevelId: String?="",
                            status: String?="",
                            includeBadDebtFlag: String?="1"
    ) {
        receiptOrderListData.setSource(object : NetWorkOnlyResource<ReceiptOrderList, Result<ReceiptOrderList>>() {
            override fun callNet(): LiveData<Result<ReceiptOrderList>> {
                // Arguments are passed by position, so this order must match the parameter order
                // of MoneyApiService.getReceiptOrderList. Swapping two String arguments would
                // still compile but would send each value under the wrong name.
                return moneyApiService.getReceiptOrderList(
                    "1.0",code,type,startTime,endTime,contractId,customerId,customerName,pageNo,pageSize,leaderId,repayPlanCode,verifyReceiptCode,search,sortColumn,sortRule,
                    departId,customerLevelId,status,includeBadDebtFlag)
            }
        }.asLive())
    }

    //获取收款单详情
    val receivableOrderDetailLiveData = SingleSourceLiveData<Resource<ReceivableOrderDetailEntity>>()
    fun getReceiptOrderDetail(id: String) {
        receivableOrderDetailLiveData.setSource(object : NetWorkOnlyResource<ReceivableOrderDetailEntity, Result<ReceivableOrderDetailEntity>>() {
            override fun callNet(): LiveData<Result<ReceivableOrderDetailEntity>> {
                // The id is read from the anonymous object's captured parameter when callNet runs,
                // not when getReceiptOrderDetail is called.
                return moneyApiService.getReceiptOrderDetail("1.0",id)
            }
        }.asLive())
    }

    /**
     * Holds a list of detail entities for one id, unlike receivableOrderDetailLiveData, which
     * holds a single entity.
     */
    val queryReverseLiveData = SingleSourceLiveData<Resource<List<ReceivableOrderDetailEntity>>>()
    fun getQueryReverse(id: String) {
        queryReverseLiveData.setSource(object : NetWorkOnlyResource<List<ReceivableOrderDetailEntity>, Result<List<ReceivableOrderDetailEntity>>>() {
            override fun callNet(): LiveData<Result<List<ReceivableOrderDetailEntity>>> {
                return moneyApiService.getQueryReverse("1.0",id)
            }
        }.asLive())
    }

    /**
     * The Void payload carries no body, so observers can react only to the Resource wrapper, not
     * to returned data.
     */
    val delReceiptLiveData = SingleSourceLiveData<Resource<Void>>()
    fun delReceipt(id: String){
        delReceiptLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return moneyApiService.delReceipt("1.0",id)
            }
        }.asLive())
    }

    //获取回款填写信息
    val replayOrderReplayPlaneLiveData = SingleSourceLiveData<Resource<ReplayOrderReplayPlane>>()
    /**
     * Omitted arguments are sent as empty strings rather than null.
     */
    fun getReplayOrderReplayPlane(contractId: String = "",ids: String = "") {
        replayOrderReplayPlaneLiveData.setSource(object : NetWorkOnlyResource<ReplayOrderReplayPlane, Result<ReplayOrderReplayPlane>>() {
            override fun callNet(): LiveData<Result<ReplayOrderReplayPlane>> {
                return moneyApiService.getReplayOrderReplayPlane("1.0",contractId,ids)
            }
        }.asLive())
    }

    val postNomalReplayOrderLiveData = SingleSourceLiveData<Resource<Void>>()
    fun postNomalReplayOrder( info: RepaymentOrderCreateInfos) {
        postNomalReplayOrderLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return moneyApiService.postNomalReplayOrder("1.0",info)
            }
        }.asLive())
    }

    /**
     * Kept separate from postNomalReplayOrderLiveData even though both take the same
     * RepaymentOrderCreateInfos. This way, observers of a normal order never receive the result of
     * a red order, and the reverse.
     */
    val postRedReplayOrderLiveData = SingleSourceLiveData<Resource<Void>>()
    fun postRedReplayOrder( info: RepaymentOrderCreateInfos) {
        postRedReplayOrderLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return moneyApiService.postRedReplayOrder("1.0",info)
            }
        }.asLive())
    }

    val postEditReplayOrderLiveData = SingleSourceLiveData<Resource<Void>>()
    fun postEditReplayOrder(id: String,repayType: String, remark: String = "") {
        postEditReplayOrderLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                // The map always has exactly these three keys. A remark left out by the caller is
                // sent as "", not dropped.
                val map= mapOf("id" to id,"repayType" to repayType, "remark" to remark)
                return moneyApiService.postEditReplayOrder("1.0",map)
            }
        }.asLive())
    }

    val submitReceivableOrderLiveData = SingleSourceLiveData<Resource<Void>>()
    fun submitReceivableOrder(id: String) {
        submitReceivableOrderLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return moneyApiService.submitReceivableOrder("1.0",id)
            }
        }.asLive())
    }

    val submitReceivableOrderAuditLiveData = SingleSourceLiveData<Resource<Void>>()
    /**
     * Both id and audit are passed straight through to submitReceivableOrderAudit, with no check
     * here on what audit contains.
     */
    fun submitReceivableOrderAudit(id: String,audit: String) {
        submitReceivableOrderAuditLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return moneyApiService.submitReceivableOrderAudit("1.0",id,audit)
            }
        }.asLive())
    }
}
