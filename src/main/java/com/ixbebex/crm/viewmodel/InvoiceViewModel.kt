/*
 * Exposes invoice operations and a contract lookup as LiveData, each backed by a network-only
 * request through one InvoiceApiService. Every public method follows the same path: it wraps the
 * matching service call in an anonymous NetWorkOnlyResource whose callNet issues the request,
 * converts that to LiveData with asLive(), and hands it to setSource on a SingleSourceLiveData
 * field reserved for that operation. No two methods write the same field, so a screen observes
 * only the operations it cares about. Calling a method again hands a new source to that same
 * field.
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
import com.ixbebex.crm.entity.BatchDeleteInvoiceResultInfo
import com.ixbebex.crm.entity.ContractAssociatedInvoiceInfo
import com.ixbebex.crm.entity.ContractList
import com.ixbebex.crm.entity.InvoiceAnnexInfo
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.entity.InvoiceList

class InvoiceViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once per ViewModel from the client returned by HttpClientManager.getInstance(); every
     * request method below goes through this instance.
     */
    private var invoiceApiService =
        HttpClientManager.getInstance().client.createService(InvoiceApiService::class.java)

    /**
     * Filled only by getContractNoPower; unlike the other result fields it is declared var.
     */
    var constantsNoPowerLiveData = SingleSourceLiveData<Resource<ContractList>>()

    val invoiceListLiveData = SingleSourceLiveData<Resource<InvoiceList>>()

    val invoiceDetailInfoLiveData = SingleSourceLiveData<Resource<InvoiceDetailInfo>>()

    val invoiceAnnexInfoLiveData = SingleSourceLiveData<Resource<InvoiceAnnexInfo>>()

    val contractAssociatedInvoiceInfoLiveData =
        SingleSourceLiveData<Resource<ContractAssociatedInvoiceInfo>>()

    val abandonInvoiceLiveData = SingleSourceLiveData<Resource<Void>>()

    val addInvoiceLiveData = SingleSourceLiveData<Resource<String>>()

    val editInvoiceLiveData = SingleSourceLiveData<Resource<Void>>()

    val restoreInvoiceLiveData = SingleSourceLiveData<Resource<Void>>()

    val reverseInvoiceLiveData = SingleSourceLiveData<Resource<Void>>()

    val editReverseInvoiceLiveData = SingleSourceLiveData<Resource<Void>>()

    val batchDeleteInvoiceLiveData = SingleSourceLiveData<Resource<BatchDeleteInvoiceResultInfo>>()

    val deleteInvoiceLiveData = SingleSourceLiveData<Resource<Void>>()

    /**
     * Every filter defaults to null and paging to page 1 with size 40, so a bare call sends no
     * filter values; callers may also pass null for pageNo or pageSize explicitly.
     */
    fun getInvoiceList(
        searchKey: String? = null, status: String? = null, applyUserId: String? = null, customerId: String? = null,
        contractId: String? = null, invoiceStartDate: String? = null, invoiceEndDate: String? = null,
        pageNo: Int? = 1, pageSize: Int? = 40
    ) {
        // The anonymous resource only overrides callNet; asLive() turns it into the LiveData that
        // setSource receives.
        invoiceListLiveData.setSource(object :
            NetWorkOnlyResource<InvoiceList, Result<InvoiceList>>() {
            override fun callNet(): LiveData<Result<InvoiceList>> {
                // Arguments are positional, so their order must match the parameters of
                // InvoiceApiService.getInvoiceList; the leading "1.0" is a fixed version string.
                return invoiceApiService.getInvoiceList(
                    "1.0", searchKey, status, applyUserId,
                    customerId, contractId, invoiceStartDate, invoiceEndDate, pageNo, pageSize
                )
            }
        }.asLive())
    }

    /**
     * Passes only the id, with no version string, unlike getInvoiceList and getContractNoPower.
     */
    fun getInvoiceDetailInfo(id: String) {
        invoiceDetailInfoLiveData.setSource(object :
            NetWorkOnlyResource<InvoiceDetailInfo, Result<InvoiceDetailInfo>>() {
            override fun callNet(): LiveData<Result<InvoiceDetailInfo>> {
                return invoiceApiService.getInvoiceDetailInfo(id)
            }
        }.asLive())
    }

    /**
     * pageNo has no default and must be supplied, though null is accepted; pageSize defaults to 40
     * as in getInvoiceList.
     */
    fun getInvoiceAnnexList(id: String, pageNo: Int?, pageSize: Int? = 40) {
        invoiceAnnexInfoLiveData.setSource(object :
            NetWorkOnlyResource<InvoiceAnnexInfo, Result<InvoiceAnnexInfo>>() {
            override fun callNet(): LiveData<Result<InvoiceAnnexInfo>> {
                return invoiceApiService.getInvoiceAnnexList(id, pageNo, pageSize)
            }
        }.asLive())
    }

    /**
     * The result lands in contractAssociatedInvoiceInfoLiveData, not invoiceListLiveData, so it
     * can be observed separately from the general list.
     */
    fun getInvoiceListByContractId(contractId: String) {
        contractAssociatedInvoiceInfoLiveData.setSource(object :
            NetWorkOnlyResource<ContractAssociatedInvoiceInfo, Result<ContractAssociatedInvoiceInfo>>() {
            override fun callNet(): LiveData<Result<ContractAssociatedInvoiceInfo>> {
                return invoiceApiService.getInvoiceListByContractId(contractId)
            }
        }.asLive())
    }

    fun abandonInvoice(id: String) {
        abandonInvoiceLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return invoiceApiService.abandonInvoice(id)
            }
        }.asLive())
    }

    /**
     * The whole InvoiceDetailInfo is handed to the service, and the response is typed String,
     * unlike the other single-invoice writes, which return Void.
     */
    fun addInvoice(invoiceDetailInfo: InvoiceDetailInfo) {
        addInvoiceLiveData.setSource(object :
            NetWorkOnlyResource<String, Result<String>>() {
            override fun callNet(): LiveData<Result<String>> {
                return invoiceApiService.addInvoice(invoiceDetailInfo)
            }
        }.asLive())
    }

    fun editInvoice(invoiceDetailInfo: InvoiceDetailInfo) {
        editInvoiceLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return invoiceApiService.editInvoice(invoiceDetailInfo)
            }
        }.asLive())
    }

    /**
     * Named revert but calls restoreInvoice and writes restoreInvoiceLiveData, so observers must
     * watch that field for its outcome.
     */
    fun revertInvoice(id: String) {
        restoreInvoiceLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return invoiceApiService.restoreInvoice(id)
            }
        }.asLive())
    }

    /**
     * reverseInvoice and editReverseInvoice both send a full InvoiceDetailInfo but report through
     * separate fields, so the two outcomes can be told apart.
     */
    fun reverseInvoice(invoiceDetailInfo: InvoiceDetailInfo) {
        reverseInvoiceLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return invoiceApiService.reverseInvoice(invoiceDetailInfo)
            }
        }.asLive())
    }

    fun editReverseInvoice(invoiceDetailInfo: InvoiceDetailInfo) {
        editReverseInvoiceLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return invoiceApiService.editReverseInvoice(invoiceDetailInfo)
            }
        }.asLive())
    }

    /**
     * ids is forwarded unchanged as a single string; the response is typed
     * BatchDeleteInvoiceResultInfo rather than the Void of deleteInvoice.
     */
    fun batchDeleteInvoice(ids: String) {
        batchDeleteInvoiceLiveData.setSource(object :
            NetWorkOnlyResource<BatchDeleteInvoiceResultInfo, Result<BatchDeleteInvoiceResultInfo>>() {
            override fun callNet(): LiveData<Result<BatchDeleteInvoiceResultInfo>> {
                return invoiceApiService.batchDeleteInvoice(ids)
            }
        }.asLive())
    }

    fun deleteInvoice(id: String) {
        deleteInvoiceLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return invoiceApiService.deleteInvoice(id)
            }
        }.asLive())
    }

    /**
     * The defaults request dataType "ALL" with customerId and chanceId "0"; search may be null.
     * The page size is fixed at 20 in the call below, while the invoice list defaults to 40.
     */
    fun getContractNoPower(
        dataType: String = "ALL",
        customerId: String = "0",
        chanceId: String = "0",
        pageNo: Int = 1,
        search: String? = null
    ) {
        constantsNoPowerLiveData.setSource(object :
            NetWorkOnlyResource<ContractList, Result<ContractList>>() {
            override fun callNet(): LiveData<Result<ContractList>> {
                return invoiceApiService.getContractNoPower(
                    "1.0",
                    dataType,
                    customerId,
                    chanceId,
                    20,
                    pageNo,
                    search
                )
            }
        }.asLive())
    }




}
