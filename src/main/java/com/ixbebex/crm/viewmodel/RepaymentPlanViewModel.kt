/*
 * Creates a ViewModel that fetches, creates, edits, restores and deletes repayment plans, and
 * records bad-debt and general repayment orders. Each request method wraps one
 * RepaymentPlanApiService call in an anonymous NetWorkOnlyResource. It then hands that resource's
 * asLive() result to setSource on the SingleSourceLiveData property for that operation. The
 * service instance is built in init and shared by every request method. Screens read outcomes as
 * Resource values from the public properties, not from return values.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.entity.RepaymentOrderCreateInfo
import com.ixbebex.crm.entity.RepaymentPlanCreateInfo
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.entity.RepaymentPlanInfo
import com.ixbebex.crm.entity.RepaymentPlanWithContractInfo

class RepaymentPlanViewModel(application: Application) : AndroidViewModel(application) {

  /**
   * Assigned only in the init block; every request method below goes through this single instance.
   */
  private var repaymentPlanApiService: RepaymentPlanApiService

  init {
    // Built once per ViewModel from the shared HttpClientManager client. Kotlin runs initializers
    // in declaration order, so this runs before the properties below exist.
    repaymentPlanApiService = HttpClientManager.getInstance().client.createService(RepaymentPlanApiService::class.java)
  }

  /**
   * There is one holder per operation, and each request method sets the source of only its own
   * holder. A screen therefore keeps observing the same property however often the request is
   * repeated.
   */
  val repaymentPlanInfoLiveData = SingleSourceLiveData<Resource<RepaymentPlanInfo>>()
  val repaymentPlanDetailInfoLiveData = SingleSourceLiveData<Resource<RepaymentPlanDetailInfo>>()
  val addRepaymentPlanLiveData = SingleSourceLiveData<Resource<RepaymentPlanCreateInfo>>()
  /**
   * These Void-typed holders carry no payload, only the Resource state of the call.
   */
  val restoreRepaymentPlanLiveData = SingleSourceLiveData<Resource<Void>>()
  val editRepaymentPlanEditorLiveData = SingleSourceLiveData<Resource<Void>>()
  val deleteRepaymentPlanLiveData = SingleSourceLiveData<Resource<Void>>()
  val addBadDebtRepaymentOrderLiveData = SingleSourceLiveData<Resource<Void>>()
  val addGeneralRepaymentOrderLiveData = SingleSourceLiveData<Resource<Void>>()
  val getRepaymentPlanWithContractInfoLiveData = SingleSourceLiveData<Resource<RepaymentPlanWithContractInfo>>()
  /**
   * The defaults ask for page 1 with 40 rows. Any filter left null is passed to the service call
   * unchanged.
   */
  fun getRepaymentPlanList(leaderId: String? = null,
                           status: String? = null,
                           type: String? = null,
                           beginPlanDate: String? = null,
                           sortColumn: String? = null,
                           sortRule: String? = null,
                           pageNo: Int? = 1,
                           pageSize: Int? = 40,
                           endPlanDate: String? = null,
                           customerId: String? = null,
                           contractId: String? = null,
                           search: String? = null) {
    repaymentPlanInfoLiveData.setSource(object : NetWorkOnlyResource<RepaymentPlanInfo, Result<RepaymentPlanInfo>>() {
      // callNet uses the argument values captured when getRepaymentPlanList was called.
      override fun callNet(): LiveData<Result<RepaymentPlanInfo>> {
        // Only the sort column and sort rule are logged, under the tag devlog. A null value
        // appears as the text null through string concatenation.
        Log.i("devlog","请求参数：sortColumn："+sortColumn+
                "｜｜｜｜sortRule：："+sortRule)
        // The arguments are positional. The literal "1.0" comes first and search second, even
        // though search is this method's last parameter, so this order has to follow the parameter
        // order of RepaymentPlanApiService.getRepaymentPlanInfo.
        return repaymentPlanApiService.getRepaymentPlanInfo(
                "1.0", search, leaderId, status,
                type, beginPlanDate, sortColumn, sortRule, pageNo, pageSize, endPlanDate, customerId, contractId)
      }
    }.asLive())
  }

  fun getRepaymentPlanDetailInfo(id: String) {
    repaymentPlanDetailInfoLiveData.setSource(object : NetWorkOnlyResource<RepaymentPlanDetailInfo, Result<RepaymentPlanDetailInfo>>() {
      override fun callNet(): LiveData<Result<RepaymentPlanDetailInfo>> {
        return repaymentPlanApiService.getRepaymentPlanDetailInfo(id)
      }
    }.asLive())
  }

  /**
   * Results go to getRepaymentPlanWithContractInfoLiveData, not to repaymentPlanInfoLiveData, so a
   * contract lookup does not disturb the paged list.
   */
  fun getRepaymentPlanInfoByContractId(contractId: String) {
    getRepaymentPlanWithContractInfoLiveData.setSource(object : NetWorkOnlyResource<RepaymentPlanWithContractInfo, Result<RepaymentPlanWithContractInfo>>() {
      override fun callNet(): LiveData<Result<RepaymentPlanWithContractInfo>> {
        return repaymentPlanApiService.getRepaymentPlanInfoByContractId(contractId)
      }
    }.asLive())
  }

  fun addRepaymentPlan(info: RepaymentPlanCreateInfo) {
    addRepaymentPlanLiveData.setSource(object : NetWorkOnlyResource<RepaymentPlanCreateInfo, Result<RepaymentPlanCreateInfo>>() {
      override fun callNet(): LiveData<Result<RepaymentPlanCreateInfo>> {
        return repaymentPlanApiService.addRepaymentPlan(info)
      }
    }.asLive())
  }

  /**
   * Restore takes a plan code, while detail and delete take an id.
   */
  fun restoreRepaymentPlan(repayPlanCode: String) {
    restoreRepaymentPlanLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
      override fun callNet(): LiveData<Result<Void>> {
        return repaymentPlanApiService.restoreRepaymentPlan(repayPlanCode)
      }
    }.asLive())
  }

  fun editRepaymentPlan(id: String, price: String, status: String, type: String, planDate: String, remark: String) {
    editRepaymentPlanEditorLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
      override fun callNet(): LiveData<Result<Void>> {
        // All six values are non-null Strings, so every key is always present in the map. An empty
        // string is sent as it is rather than left out.
        val map = mapOf("id" to id,
                "price" to price,
                "status" to status,
                "type" to type,
                "planDate" to planDate,
                "remark" to remark)
        // The map keys are the field names the service receives, so renaming a key changes what is
        // sent.
        return repaymentPlanApiService.editRepaymentPlan(map)
      }
    }.asLive())
  }

  fun deleteRepaymentPlan(id: String) {
    deleteRepaymentPlanLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
      override fun callNet(): LiveData<Result<Void>> {
        return repaymentPlanApiService.deleteRepaymentPlan(id)
      }
    }.asLive())
  }

  /**
   * Bad-debt and general orders take the same RepaymentOrderCreateInfo but call separate service
   * methods.
   */
  fun addBadDebtRepaymentOrder(info:RepaymentOrderCreateInfo){
    // Results go to a holder used only by bad-debt orders, so observers of
    // addGeneralRepaymentOrderLiveData never see them.
    addBadDebtRepaymentOrderLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
      override fun callNet(): LiveData<Result<Void>> {
        return repaymentPlanApiService.addBadDebtRepaymentOrder(info)
      }
    }.asLive())
  }

  fun addGeneralRepaymentOrder(info:RepaymentOrderCreateInfo){
    addGeneralRepaymentOrderLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
      override fun callNet(): LiveData<Result<Void>> {
        return repaymentPlanApiService.addGeneralRepaymentOrder(info)
      }
    }.asLive())
  }

}
