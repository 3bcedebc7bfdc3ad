/*
 * Wraps each sale-related SaleApiService call as a one-off NetWorkOnlyResource and hands the
 * LiveData from its asLive() to the setSource of a dedicated SingleSourceLiveData field, which the
 * UI observes for results. Each public method is paired with exactly one field, so calling a
 * method again gives that field a new source. The only shared state is the service instance and
 * these fields, and the methods need no particular call order. The create and edit paths build the
 * same AddSaleReq and differ only in its first two values, the endpoint and the result type.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.entity.AddSaleReq
import com.ixbebex.crm.entity.CustomerTeam
import com.ixbebex.crm.entity.LostReason
import com.ixbebex.crm.entity.ProductEntity
import com.ixbebex.crm.entity.SaleDetail
import com.ixbebex.crm.entity.SaleProduct
import com.ixbebex.crm.entity.SaleStage
import com.ixbebex.crm.viewmodel.SaleApiService

class SaleViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Created once per view model from the shared HttpClientManager client, and used by every
     * method below.
     */
    private var saleApiService = HttpClientManager.getInstance().client.createService(SaleApiService::class.java)
    /**
     * Typed Resource<Any>, while the matching edit result in editSaleLiveData is Resource<Void>,
     * so observers of the two fields receive different payload types.
     */
    val addSaleLiveData = SingleSourceLiveData<Resource<Any>>()
    val saleStageLiveData = SingleSourceLiveData<Resource<List<SaleStage>>>()
    val lostReasonLiveData = SingleSourceLiveData<Resource<List<LostReason>>>()
    val saleTeamLiveData = SingleSourceLiveData<Resource<CustomerTeam>>()
    val saleDetailLiveData = SingleSourceLiveData<Resource<SaleDetail>>()
    /**
     * Fields typed Resource<Void> carry only the request's status and no body.
     */
    val changePhaseLiveData = SingleSourceLiveData<Resource<Void>>()
    val changeSaleChargeLiveData = SingleSourceLiveData<Resource<Void>>()
    val addSaleParticipantsLiveData = SingleSourceLiveData<Resource<Void>>()
    val removeSaleParticipantsLiveData = SingleSourceLiveData<Resource<Void>>()
    val delSaleChangeLiveData = SingleSourceLiveData<Resource<Void>>()
    val saleProductLiveData = SingleSourceLiveData<Resource<SaleProduct>>()
    val editSaleLiveData = SingleSourceLiveData<Resource<Void>>()
    /**
     * Parameters defaulting to "" or to an empty list are optional, and the rest must be supplied;
     * callers that skip optional ones have to use named arguments for any later required ones,
     * such as salePhaseName and chanceMoney. The default list is a new mutableListOf() on each
     * call.
     */
    fun addSale(
        name: String,
        leaderId: String,
        leaderName: String,
        customerId: String,
        customerName: String,
        statementTimeStr: String,
        contactId: String = "",
        contactName: String = "",
        salePhaseId: String,
        chanceCost: String = "",
        goodsTotalStr: String = "",
        salePhaseName: String,
        loseOrderReasonId: String = "",
        loseOrderReason: String = "",
        loseOrderDesc: String = "",
        chanceMoney: String,
        competitor: String = "",
        partakeIds: String = "",
        chanceGoodsForms: MutableList<ProductEntity> = mutableListOf()
    ) {
        // The request object is built inside callNet, so it uses the parameter values captured
        // when addSale was called, whenever the resource runs callNet.
        addSaleLiveData.setSource(object : NetWorkOnlyResource<Any, Result<Any>>() {
            override fun callNet(): LiveData<Result<Any>> {
                // The two leading nulls take the positions that editSale fills with id and code;
                // every other argument is in the same order in both methods, so a change to
                // AddSaleReq's constructor has to be made in both places at the same position.
                val addSaleReq = AddSaleReq(
                    null,
                    null,
                    name,
                    leaderId,
                    leaderName,
                    customerId,
                    customerName,
                    statementTimeStr,
                    contactId,
                    contactName,
                    salePhaseId,
                    chanceCost,
                    goodsTotalStr,
                    salePhaseName,
                    loseOrderReasonId,
                    loseOrderReason,
                    loseOrderDesc,
                    chanceMoney,
                    competitor,
                    partakeIds,
                    chanceGoodsForms
                )
                // The same "1.0" string is the first argument of every service call in this class,
                // so changing it means changing every method.
                return saleApiService.addSaleChange("1.0", addSaleReq)
            }
        }.asLive())
    }

    /**
     * Takes the same parameters and defaults as addSale, with id and code in front, and sends them
     * in those first two constructor slots.
     */
    fun editSale(
        id: String,
        code: String,
        name: String,
        leaderId: String,
        leaderName: String,
        customerId: String,
        customerName: String,
        statementTimeStr: String,
        contactId: String = "",
        contactName: String = "",
        salePhaseId: String,
        chanceCost: String = "",
        goodsTotalStr: String = "",
        salePhaseName: String,
        loseOrderReasonId: String = "",
        loseOrderReason: String = "",
        loseOrderDesc: String = "",
        chanceMoney: String,
        competitor: String = "",
        partakeIds: String = "",
        chanceGoodsForms: MutableList<ProductEntity> = mutableListOf()
    ) {
        // Unlike addSale's Resource<Any>, the result here is Resource<Void>, so observers learn
        // only whether the edit succeeded.
        editSaleLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                val addSaleReq = AddSaleReq(
                    id,
                    code,
                    name,
                    leaderId,
                    leaderName,
                    customerId,
                    customerName,
                    statementTimeStr,
                    contactId,
                    contactName,
                    salePhaseId,
                    chanceCost,
                    goodsTotalStr,
                    salePhaseName,
                    loseOrderReasonId,
                    loseOrderReason,
                    loseOrderDesc,
                    chanceMoney,
                    competitor,
                    partakeIds,
                    chanceGoodsForms
                )
                // Sent to editSaleChangeProduct, not to addSaleChange, although the request type
                // is the same.
                return saleApiService.editSaleChangeProduct("1.0", addSaleReq)
            }
        }.asLive())
    }

    /**
     * Takes no arguments; each call starts a new request and replaces the source that
     * saleStageLiveData follows.
     */
    fun getSaleStage() {
        saleStageLiveData.setSource(
            object : NetWorkOnlyResource<List<SaleStage>, Result<List<SaleStage>>>() {
                override fun callNet(): LiveData<Result<List<SaleStage>>> {
                    return saleApiService.getSaleStage("1.0")
                }
            }.asLive())

    }

    fun getLostReason() {
        lostReasonLiveData.setSource(
            object : NetWorkOnlyResource<List<LostReason>, Result<List<LostReason>>>() {
                override fun callNet(): LiveData<Result<List<LostReason>>> {
                    return saleApiService.getLostReason("1.0")
                }
            }.asLive())
    }

    /**
     * The id is forwarded unchanged; it is not checked for blank values here.
     */
    fun getSaleTeam(id: String) {
        saleTeamLiveData.setSource(
            object : NetWorkOnlyResource<CustomerTeam, Result<CustomerTeam>>() {
                override fun callNet(): LiveData<Result<CustomerTeam>> {
                    return saleApiService.getSaleTeam("1.0", id)
                }
            }.asLive())
    }

    /**
     * Results land in saleDetailLiveData; calling again with another id replaces the source that
     * the field follows.
     */
    fun getSaleDetail(id: String) {
        saleDetailLiveData.setSource(
            object : NetWorkOnlyResource<SaleDetail, Result<SaleDetail>>() {
                override fun callNet(): LiveData<Result<SaleDetail>> {
                    return saleApiService.getSaleDetail("1.0", id)
                }
            }.asLive())
    }

    /**
     * All four strings are forwarded in this order; reason and desc are sent as given even when
     * empty.
     */
    fun postChangePhase(
        id: String,
        salePhaseId: String,
        reason: String,
        desc: String
    ) {
        changePhaseLiveData.setSource(
            object : NetWorkOnlyResource<Void, Result<Void>>() {
                override fun callNet(): LiveData<Result<Void>> {
                    return saleApiService.postChangePhase("1.0", id, salePhaseId, reason, desc)
                }
            }.asLive())
    }

    /**
     * Both ids are forwarded in order, and only the request status comes back through
     * changeSaleChargeLiveData.
     */
    fun updateSaleCharge(
        id: String,
        leaderId: String
    ) {
        changeSaleChargeLiveData.setSource(
            object : NetWorkOnlyResource<Void, Result<Void>>() {
                override fun callNet(): LiveData<Result<Void>> {
                    return saleApiService.updateSaleCharge("1.0", id, leaderId)
                }
            }.asLive())
    }

    /**
     * The second argument is forwarded as given to addSalePart, and the outcome is published on
     * addSaleParticipantsLiveData.
     */
    fun addSalePart(
        id: String,
        leaderId: String
    ) {
        addSaleParticipantsLiveData.setSource(
            object : NetWorkOnlyResource<Void, Result<Void>>() {
                override fun callNet(): LiveData<Result<Void>> {
                    return saleApiService.addSalePart("1.0", id, leaderId)
                }
            }.asLive())
    }

    /**
     * The outcome is published on removeSaleParticipantsLiveData, not on a field named after this
     * method.
     */
    fun delSalePart(
        id: String,
        leaderId: String
    ) {
        removeSaleParticipantsLiveData.setSource(
            object : NetWorkOnlyResource<Void, Result<Void>>() {
                override fun callNet(): LiveData<Result<Void>> {
                    return saleApiService.delSalePart("1.0", id, leaderId)
                }
            }.asLive())
    }

    /**
     * Only the id is sent; the status arrives on delSaleChangeLiveData.
     */
    fun delSaleChange(
        id: String
    ) {
        delSaleChangeLiveData.setSource(
            object : NetWorkOnlyResource<Void, Result<Void>>() {
                override fun callNet(): LiveData<Result<Void>> {
                    return saleApiService.delSaleChange("1.0", id)
                }
            }.asLive())
    }

    /**
     * The result is published on saleProductLiveData, whose name differs from this method's name.
     */
    fun getSaleChangeProduct(
        id: String
    ) {
        saleProductLiveData.setSource(
            object : NetWorkOnlyResource<SaleProduct, Result<SaleProduct>>() {
                override fun callNet(): LiveData<Result<SaleProduct>> {
                    return saleApiService.getSaleChangeProduct("1.0", id)
                }
            }.asLive())
    }
}
