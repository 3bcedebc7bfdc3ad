/*
 * Holds trend, follow-up and receipt detail state for a screen and fetches each over
 * TrendsApiService. Each public method wraps one service call in a NetWorkOnlyResource and sets
 * its asLive() result as the source of one exposed SingleSourceLiveData field. The methods return
 * nothing, so callers observe the matching field rather than a return value. Calling a method
 * again sets a new source on the same field.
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
import com.ixbebex.crm.entity.ReceivableOrderDetailEntity
import com.ixbebex.crm.entity.TrendsCreateInfo
import com.ixbebex.crm.entity.TrendsInfo

@Suppress("KDocMissingDocumentation")
class TrendsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created once per view model from HttpClientManager.getInstance() and used by all three
     * requests below.
     */
    private var mTrendsApiService: TrendsApiService = HttpClientManager.getInstance().client.createService(TrendsApiService::class.java)

    val trendsInfoLiveData: SingleSourceLiveData<Resource<TrendsInfo>> = SingleSourceLiveData()
    val addFollowUpRecordLiveData: SingleSourceLiveData<Resource<Void>> = SingleSourceLiveData()
    val receivableOrderDetailLiveData: SingleSourceLiveData<Resource<ReceivableOrderDetailEntity>> = SingleSourceLiveData()

    /**
     * pageSize defaults to 400 when omitted, but passing null explicitly drops it from the query
     * instead.
     */
    fun getTrendsInfo(targetId: Int, type: String, pageNo: Int?, pageSize: Int? = 400) {
        trendsInfoLiveData.setSource(object : NetWorkOnlyResource<TrendsInfo, Result<TrendsInfo>>() {
            override fun callNet(): LiveData<Result<TrendsInfo>> {
                return mTrendsApiService.getTrendsInfo(targetId, type, pageNo, pageSize)
            }
        }.asLive())
    }

    fun addFollowUpRecord(info: TrendsCreateInfo) {
        addFollowUpRecordLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                // Each TrendsCreateInfo property is passed positionally into the form fields, so
                // the argument order here must match the parameter order of addFollowUpRecord in
                // TrendsApiService.
                return mTrendsApiService.addFollowUpRecord(info.customerId, info.contactsId, info.saleChanceId, info.targetId, info.followUpTime, info.followUpType, info.content)
            }
        }.asLive())
    }

    fun getReceiptOrderDetail(id: String){
        receivableOrderDetailLiveData.setSource(object : NetWorkOnlyResource<ReceivableOrderDetailEntity, Result<ReceivableOrderDetailEntity>>() {
            override fun callNet(): LiveData<Result<ReceivableOrderDetailEntity>> {
                // The version header is fixed at "1.0" here rather than taken from the caller.
                return mTrendsApiService.getReceiptOrderDetail("1.0",id)
            }
        }.asLive())
    }

}
