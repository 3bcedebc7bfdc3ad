/*
 * Exposes CRM statistics requests to the UI as observable LiveData, with one field per kind of
 * report. Each public method builds an anonymous NetWorkOnlyResource. Its callNet forwards the
 * method's arguments to the matching BriefingService endpoint. The object is then turned into
 * LiveData of Resource with asLive() and passed to setSource on the field named after the same
 * report. A screen observes a field and calls the matching method to load it, and calling again
 * with other arguments hands that same field a new source. Every endpoint gets the literal "1.0"
 * as its first argument, and no method returns a value.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.Expand
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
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

/**
 * Holds no state besides the service proxy and the LiveData fields. Extending AndroidViewModel
 * keeps it in the owner's ViewModelStore, so the fields outlive a configuration change of the
 * screen that observes them.
 */
class BriefingViewModel(application: Application) : AndroidViewModel(application)  {
    /**
     * Created once per view model from the shared HttpClientManager client, and every request
     * below goes through this one proxy.
     */
    private val briefingService = HttpClientManager.getInstance().client
        .createService(BriefingService::class.java)

    /**
     * Each field holds whatever Resource asLive() produces. Each is written only by the method
     * with the matching name below, except performanceLiveData.
     */
    val customerStatisticsCountLiveData = SingleSourceLiveData<Resource<CustomerStatisticsCount>>()
    val customerStatisticsLevelLiveData = SingleSourceLiveData<Resource<MutableList<CustomerStatisticsLevel>>>()
    val customerStatisticsUserLiveData = SingleSourceLiveData<Resource<PerformanceBean>>()
    val contractStatisticsUserLiveData = SingleSourceLiveData<Resource<PerformanceBean>>()
    /**
     * Both getContractStatisticsUserNew and getContractStatisticCustomerNew write here. An
     * observer therefore sees the result of whichever of the two last set its source and cannot
     * tell from the field alone which endpoint answered.
     */
    val performanceLiveData = SingleSourceLiveData<Resource<PerformanceBean>>()
    val chanceStatisticsSalePhaseLiveData = SingleSourceLiveData<Resource<MutableList<ChanceStatisticsSalePhase>>>()
    val chanceStatisticsCustomerLevelLiveData = SingleSourceLiveData<Resource<MutableList<ChanceStatisticsCustomerLevel>>>()
    val contractStatisticsCountLiveData = SingleSourceLiveData<Resource<ContractStatisticsCount>>()
    val contractStatisticsCustomerLevelLiveData = SingleSourceLiveData<Resource<MutableList<ContractStatisticsCustomerLevel>>>()
    val receiptStatisticsCustomerLevelLiveData = SingleSourceLiveData<Resource<MutableList<ReceiptStatisticsCustomerLevel>>>()
    val receiptStatisticsCustomerPhaseLiveData = SingleSourceLiveData<Resource<MutableList<CustomerLevelStatisticsVO>>>()
    val contractStatisticsContractLiveData = SingleSourceLiveData<Resource<CustomerCountStatisticsVO>>()
    val customerStatisticsTrendsLiveData = SingleSourceLiveData<Resource<CustomerStatisticsTrends>>()
    val salesChanceStatisticsLiveData = SingleSourceLiveData<Resource<SaleChanceStatistics>>()
    val userAuthLiveData = SingleSourceLiveData<Resource<Expand>>()

    /**
     * Watch the argument order: departId comes before dateType here, while
     * getContractStatisticsCount takes dateType before departId. Both are nullable Strings, so a
     * call with the two swapped still compiles and sends each value in the other's place.
     */
    fun getCustomerStatisticsCount(startDate: String, endDate: String, departId: String?, dateType: String?) {
        customerStatisticsCountLiveData.setSource(object :
            NetWorkOnlyResource<CustomerStatisticsCount, Result<CustomerStatisticsCount>>() {
            // callNet captures startDate, endDate, departId and dateType from the enclosing call,
            // so each source object carries the values it was created with.
            override fun callNet(): LiveData<Result<CustomerStatisticsCount>> {
                return briefingService.getCustomerStatisticsCount("1.0", startDate, endDate, departId, dateType)
            }
        }.asLive())
    }

    /**
     * Same pattern without a dateType, and a null departId is handed to the service as is.
     */
    fun getCustomerStatisticsLevel(startDate: String, endDate: String, departId: String?) {
        customerStatisticsLevelLiveData.setSource(object :
            NetWorkOnlyResource<MutableList<CustomerStatisticsLevel>, Result<MutableList<CustomerStatisticsLevel>>>() {
            override fun callNet(): LiveData<Result<MutableList<CustomerStatisticsLevel>>> {
                return briefingService.getCustomerStatisticsLevel("1.0", startDate, endDate, departId)
            }
        }.asLive())
    }

    fun getCustomerStatisticsUser(startDate: String, endDate: String, departId: String?) {
        customerStatisticsUserLiveData.setSource(object :
            NetWorkOnlyResource<PerformanceBean, Result<PerformanceBean>>() {
            override fun callNet(): LiveData<Result<PerformanceBean>> {
                return briefingService.getCustomerStatisticsUser("1.0", startDate, endDate, departId)
            }
        }.asLive())
    }

    /**
     * type is the only required String besides the dates, and it goes between endDate and departId
     * in the service call.
     */
    fun getContractStatisticsUser(startDate: String, endDate: String, type: String, departId: String?) {
        contractStatisticsUserLiveData.setSource(object :
            NetWorkOnlyResource<PerformanceBean, Result<PerformanceBean>>() {
            override fun callNet(): LiveData<Result<PerformanceBean>> {
                return briefingService.getContractStatisticsUser("1.0", startDate, endDate, type, departId)
            }
        }.asLive())
    }

    /**
     * Takes all request parameters as a map instead of named arguments. The map is captured by
     * reference, not copied, so changing it after this call changes what callNet sends if callNet
     * runs later.
     */
    fun getContractStatisticsUserNew( map: MutableMap<String, String>) {
        performanceLiveData.setSource(object :
            NetWorkOnlyResource<PerformanceBean, Result<PerformanceBean>>() {
            override fun callNet(): LiveData<Result<PerformanceBean>> {
                return briefingService.getContractStatisticsUserNew("1.0", map)
            }
        }.asLive())
    }

    /**
     * Writes to performanceLiveData just like getContractStatisticsUserNew, but calls a different
     * endpoint with the map forwarded unchanged.
     */
    fun getContractStatisticCustomerNew( map: MutableMap<String, String>) {
        performanceLiveData.setSource(object :
            NetWorkOnlyResource<PerformanceBean, Result<PerformanceBean>>() {
            override fun callNet(): LiveData<Result<PerformanceBean>> {
                return briefingService.getContractStatisticCustomerNew("1.0", map)
            }
        }.asLive())
    }

    fun getChanceStatisticsSalePhase(startDate: String, endDate: String, departId: String?) {
        chanceStatisticsSalePhaseLiveData.setSource(object :
            NetWorkOnlyResource<MutableList<ChanceStatisticsSalePhase>, Result<MutableList<ChanceStatisticsSalePhase>>>() {
            override fun callNet(): LiveData<Result<MutableList<ChanceStatisticsSalePhase>>> {
                return briefingService.getChanceStatisticsSalePhase("1.0", startDate, endDate, departId)
            }
        }.asLive())
    }

    fun getChanceStatisticsCustomerLevel(startDate: String, endDate: String, departId: String?) {
        chanceStatisticsCustomerLevelLiveData.setSource(object :
            NetWorkOnlyResource<MutableList<ChanceStatisticsCustomerLevel>, Result<MutableList<ChanceStatisticsCustomerLevel>>>() {
            override fun callNet(): LiveData<Result<MutableList<ChanceStatisticsCustomerLevel>>> {
                return briefingService.getChanceStatisticsCustomerLevel("1.0", startDate, endDate, departId)
            }
        }.asLive())
    }

    /**
     * Here dateType precedes departId, the reverse of getCustomerStatisticsCount, and the service
     * call keeps that same order.
     */
    fun getContractStatisticsCount(startDate: String, endDate: String, dateType: String?, departId: String?) {
        contractStatisticsCountLiveData.setSource(object :
            NetWorkOnlyResource<ContractStatisticsCount, Result<ContractStatisticsCount>>() {
            override fun callNet(): LiveData<Result<ContractStatisticsCount>> {
                return briefingService.getContractStatisticsCount("1.0", startDate, endDate, dateType, departId)
            }
        }.asLive())
    }

    fun getContractStatisticsCustomerLevel(startDate: String, endDate: String, departId: String?) {
        contractStatisticsCustomerLevelLiveData.setSource(object :
            NetWorkOnlyResource<MutableList<ContractStatisticsCustomerLevel>, Result<MutableList<ContractStatisticsCustomerLevel>>>() {
            override fun callNet(): LiveData<Result<MutableList<ContractStatisticsCustomerLevel>>> {
                return briefingService.getContractStatisticsCustomerLevel("1.0", startDate, endDate, departId)
            }
        }.asLive())
    }

    fun getReceiptStatisticsCustomerLevel(startDate: String, endDate: String, departId: String?) {
        receiptStatisticsCustomerLevelLiveData.setSource(object :
            NetWorkOnlyResource<MutableList<ReceiptStatisticsCustomerLevel>, Result<MutableList<ReceiptStatisticsCustomerLevel>>>() {
            override fun callNet(): LiveData<Result<MutableList<ReceiptStatisticsCustomerLevel>>> {
                return briefingService.getReceiptStatisticsCustomerLevel("1.0", startDate, endDate, departId)
            }
        }.asLive())
    }

    /**
     * Although the name says customer phase, the payload is a list of CustomerLevelStatisticsVO,
     * so observers of receiptStatisticsCustomerPhaseLiveData must read that type.
     */
    fun getReceiptStatisticsCustomerPhase(startDate: String, endDate: String, departId: String?) {
        receiptStatisticsCustomerPhaseLiveData.setSource(object :
            NetWorkOnlyResource<MutableList<CustomerLevelStatisticsVO>, Result<MutableList<CustomerLevelStatisticsVO>>>() {
            override fun callNet(): LiveData<Result<MutableList<CustomerLevelStatisticsVO>>> {
                return briefingService.getReceiptStatisticsCustomerPhase("1.0", startDate, endDate, departId)
            }
        }.asLive())
    }

    /**
     * Contract statistics arrive as a CustomerCountStatisticsVO, and the arguments go in the order
     * departId then dateType, as in getCustomerStatisticsCount.
     */
    fun getContractStatisticsContract(startDate: String, endDate: String, departId: String?, dateType: String?) {
        contractStatisticsContractLiveData.setSource(object :
            NetWorkOnlyResource<CustomerCountStatisticsVO, Result<CustomerCountStatisticsVO>>() {
            override fun callNet(): LiveData<Result<CustomerCountStatisticsVO>> {
                return briefingService.getContractStatisticsContract("1.0", startDate, endDate, departId, dateType)
            }
        }.asLive())
    }

    /**
     * Uses the departId-then-dateType order too, passed through in the same positions to the
     * service.
     */
    fun getCustomerStatisticsTrends(startDate: String, endDate: String, departId: String?, dateType: String?) {
        customerStatisticsTrendsLiveData.setSource(object :
            NetWorkOnlyResource<CustomerStatisticsTrends, Result<CustomerStatisticsTrends>>() {
            override fun callNet(): LiveData<Result<CustomerStatisticsTrends>> {
                return briefingService.getCustomerStatisticsTrends("1.0", startDate, endDate, departId, dateType)
            }
        }.asLive())
    }

    /**
     * Same order again, with departId before dateType, and the result lands in
     * salesChanceStatisticsLiveData.
     */
    fun getSalesChanceStatistics(startDate: String, endDate: String, departId: String?, dateType: String?) {
        salesChanceStatisticsLiveData.setSource(object :
            NetWorkOnlyResource<SaleChanceStatistics, Result<SaleChanceStatistics>>() {
            override fun callNet(): LiveData<Result<SaleChanceStatistics>> {
                return briefingService.getSalesChanceStatistics("1.0", startDate, endDate, departId, dateType)
            }
        }.asLive())
    }

    /**
     * Takes no arguments, so the request carries only the fixed "1.0". The Expand result lands in
     * userAuthLiveData.
     */
    fun getUserAuth() {
        userAuthLiveData.setSource(object :
            NetWorkOnlyResource<Expand, Result<Expand>>() {
            override fun callNet(): LiveData<Result<Expand>> {
                return briefingService.getUserAuth("1.0")
            }
        }.asLive())
    }

}
