/*
 * Exposes the CRM contract operations to the UI as observable data: listing, detail, team,
 * deletion, creation, editing, leader change, participant changes and product lookup. Each public
 * method builds an anonymous NetWorkOnlyResource whose callNet calls one ContractApiService
 * endpoint, always with "1.0" as the first argument. It then hands that resource's asLive() result
 * to setSource on its own SingleSourceLiveData field, which screens observe for the Resource
 * outcome. Create and edit are the only calls that send a HashMap body, passed through
 * RetrofitUtil.createValueNull; every other call passes plain values.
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
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.ContractGoodsForms
import com.ixbebex.crm.entity.ContractList
import com.ixbebex.crm.entity.ContractProduct
import com.ixbebex.crm.entity.ContractReceiptPlan
import com.ixbebex.crm.entity.ContractTeam
import com.ixbebex.crm.entity.ReceiptForm
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.RetrofitUtil

/**
 * AndroidViewModel holding one result field per operation, so each screen can observe only the
 * request it triggers; fields are declared just above the method that feeds them.
 */
class ContractViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once per ViewModel from the shared HttpClientManager client; every request in this
     * class goes through this one service instance.
     */
    private var contractApiService =
        HttpClientManager.getInstance().client.createService(ContractApiService::class.java)

    // contract list data
    val contractListData: SingleSourceLiveData<Resource<ContractList>> =
        SingleSourceLiveData()

    /**
     * Fetches a page of contracts into contractListData. Omitted arguments fall back to dataType
     * "ALL", page 1 and 40 rows per page, with every filter null. So a bare call asks for the
     * first 40 contracts with no search or filters.
     */
    fun getContractOrderList(
        dataType: String? = "ALL",
        search: String? = null,//搜索关键字
        signUserId: String? = null,//签约人id
        customerId: String? = null,//客户id
        chanceId: String? = null,//商机id
        status: String? = null,//状态
        signDate: String? = null,//签约开始时间
        signEndDate: String? = null,//签约结束时间
        expireDate: String? = null,//到期开始时间
        expireEndDate: String? = null,//到期结束时间
        goodsId: String? = null,//商品id
        archive: Int? = null,//归档
        pageNo: Int? = 1,
        pageSize: Int? = 40,
        userId: String? = null,
        sortColumn: String? = null,
        sortRule: String? = null,
        leaderUserIdList: String? = null,
        partakeUserIdList: String? = null,
        leaderDepartIdList: String? = null,
        customerLevelId: String? = null,
        leaderId: String? = null
    ) {
        // The resource is network-only, so the list comes from callNet alone, with no local cache
        // in this class.
        contractListData.setSource(object : NetWorkOnlyResource<ContractList, Result<ContractList>>() {

            override fun callNet(): LiveData<Result<ContractList>> {
                // Arguments are positional, so their order must follow the service method's
                // declaration, not this function's parameter list. Here customerLevelId comes
                // before leaderDepartIdList, and an explicit null fills the slot between
                // partakeUserIdList and customerLevelId; reordering them would send values under
                // the wrong query names.
                return contractApiService.getContractOrderList(
                    "1.0",
                    dataType,
                    search,
                    signUserId,
                    customerId,
                    chanceId,
                    status,
                    signDate,
                    signEndDate,
                    expireDate,
                    expireEndDate,
                    goodsId,
                    archive,
                    pageNo,
                    pageSize,
                    userId,
                    sortColumn,
                    sortRule,
                    leaderUserIdList,
                    partakeUserIdList,
                    null,
                    customerLevelId,
                    leaderDepartIdList,
                    leaderId
                )
            }

        }.asLive())
    }

    // contract detail data
    val contractDetailData: SingleSourceLiveData<Resource<Contract>> =
        SingleSourceLiveData()

    /**
     * Loads one contract into contractDetailData; a null contractId is passed to the service
     * unchanged.
     */
    fun getContractDetail(contractId: String?) {
        contractDetailData.setSource(object : NetWorkOnlyResource<Contract, Result<Contract>>() {

            override fun callNet(): LiveData<Result<Contract>> {
                return contractApiService.getContractDetail(
                    "1.0",
                    contractId
                )
            }

        }.asLive())
    }

    // contract detail member team data
    val contractDetailTeam: SingleSourceLiveData<Resource<ContractTeam>> =
        SingleSourceLiveData()

    /**
     * Loads the member team of a contract into contractDetailTeam, keyed only by contractId.
     */
    fun getContractTeam(contractId: String?) {
        contractDetailTeam.setSource(object : NetWorkOnlyResource<ContractTeam, Result<ContractTeam>>() {

            override fun callNet(): LiveData<Result<ContractTeam>> {
                return contractApiService.getContractTeam(
                    "1.0",
                    contractId
                )
            }

        }.asLive())
    }


    //===============================================================================
    //  创建合同
    //===============================================================================

    val contractDelete: SingleSourceLiveData<Resource<Void>> =
        SingleSourceLiveData()

    /**
     * Deletes a contract; the Void payload means observers of contractDelete learn only the
     * request status, not any returned data.
     */
    fun deleteContract(
        contractId: String?
    ) {
        contractDelete.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return contractApiService.deleteContract(
                    "1.0",
                    contractId
                )
            }

        }.asLive())
    }

    // contract create contract
    val contractCreateData: SingleSourceLiveData<Resource<Contract>> =
        SingleSourceLiveData()

    /**
     * Creates a contract from form values and publishes the returned Contract on
     * contractCreateData. Several local names differ from the keys sent: contactId becomes
     * contactsId, signId becomes signUserId, principalId becomes leaderId, discount becomes
     * discountRate, coupon becomes discountPrice and contractType becomes type. remark and
     * partakeIds default to "" when omitted.
     */
    fun createContractData(
        contractName: String, //        合同名称
        customerId: String, //客户id
        customerName: String, //        客户名称
        contactId: String, //        联系人id
        saleChanceId: String, //        商机id
        signId: String, //        合同签约人id
        signName: String, //        合同签约人名称
        principalId: String, //        负责人id
        principalName: String, //        负责人名称
        signDate: String, //        合同签约日期
        contractStatus: String, //        合同状态
        expireDate: String, //        失效日期
        discount: String, //        合同优惠折扣
        otherFee: String, //        其他费用
        coupon: String, //        优惠金额
        contractType: String, //        合同类型
        payType: String, //        合同付款类型
        deliveryStatus: String, //        交付状态
        expressCompany: String, //        快递公司
        expressNo: String, //        快递单号
        productList: List<ContractGoodsForms>?,//合同商品关联表单
        receiptOrderList: List<ReceiptForm>?,//实际回款计划单
        receiptPlanList: List<ContractReceiptPlan>?,//合同回款计划
        remark: String? = "", //        备注
        partakeIds: String? = ""
    ) {
        // The map is built inside callNet, so it is filled from the values captured when this
        // method was called.
        contractCreateData.setSource(object : NetWorkOnlyResource<Contract, Result<Contract>>() {

            override fun callNet(): LiveData<Result<Contract>> {

                // Values are typed Any? because the body mixes strings, nullable strings and
                // nullable lists of form objects.
                val params = HashMap<String, Any?>()

                params["name"] = contractName
                params["customerId"] = customerId
                params["customerName"] = customerName
                params["contactsId"] = contactId
                params["saleChanceId"] = saleChanceId
                params["signUserId"] = signId
                params["signName"] = signName
                // The principal is sent under the leader keys; editorContractData uses the same
                // keys, so a rename must be made in both maps.
                params["leaderId"] = principalId
                params["leaderName"] = principalName
                params["signDate"] = signDate
                params["status"] = contractStatus
                params["expireDate"] = expireDate
                // Both discount values stay strings here; any number parsing is left to the
                // server.
                params["discountRate"] = discount
                params["otherFee"] = otherFee
                params["discountPrice"] = coupon
                params["type"] = contractType
                params["payType"] = payType
                params["deliveryStatus"] = deliveryStatus
                params["expressCompany"] = expressCompany
                params["expressNo"] = expressNo
                // The three list keys may hold null when the caller has no goods, receipts or
                // repayment plans; the null entry is still put into the map before conversion.
                params["contractGoodsForms"] = productList
                params["receiptForms"] = receiptOrderList
                params["repayPlanForms"] = receiptPlanList
                params["remark"] = remark
                params["partakeIds"] = partakeIds

                // The whole map becomes the request body through RetrofitUtil.createValueNull, not
                // as separate query parameters.
                return contractApiService.createContractData(
                    "1.0",
                    RetrofitUtil.createValueNull(params)
                )
            }

        }.asLive())
    }
    //===============================================================================
    //  编辑合同
    //===============================================================================

    // contract editor detail data
    val contractDetailEditorData: SingleSourceLiveData<Resource<Contract>> =
        SingleSourceLiveData()

    /**
     * Loads the contract for the edit form into its own field, so a load here does not notify
     * observers of contractDetailData.
     */
    fun getContractEditorData(contractId: String?) {
        contractDetailEditorData.setSource(object : NetWorkOnlyResource<Contract, Result<Contract>>() {

            override fun callNet(): LiveData<Result<Contract>> {
                return contractApiService.getContractEditorData(
                    "1.0",
                    contractId
                )
            }

        }.asLive())
    }

    // contract change principal
    val contractChangePrincipal: SingleSourceLiveData<Resource<Void>> =
        SingleSourceLiveData()

    /**
     * Moves a contract to a new leader. The fourth argument is always the constant "1"; callers
     * cannot change it.
     */
    fun changePrincipal(contractId: String, leaderId: String) {
        contractChangePrincipal.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return contractApiService.changePrincipal(
                    "1.0",
                    contractId,
                    leaderId,
                    "1"
                )
            }

        }.asLive())
    }

    // contract delete participants
    val contractDeleteParticipant: SingleSourceLiveData<Resource<Void>> =
        SingleSourceLiveData()

    /**
     * Removes a single participant, identified by userId, from the contract.
     */
    fun deleteContractParticipants(contractId: String, userId: String) {
        contractDeleteParticipant.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return contractApiService.deleteContractParticipants(
                    "1.0",
                    contractId,
                    userId
                )
            }

        }.asLive())
    }

    // contract add participants
    val contractAddParticipant: SingleSourceLiveData<Resource<Void>> =
        SingleSourceLiveData()

    /**
     * Adds participants; userIds is sent as one string, exactly as the caller built it.
     */
    fun addContractParticipant(contractId: String, userIds: String) {
        contractAddParticipant.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {
                return contractApiService.addContractParticipant(
                    "1.0",
                    contractId,
                    userIds
                )
            }

        }.asLive())
    }

    // contract editor contract
    val contractEditorData: SingleSourceLiveData<Resource<Void>> =
        SingleSourceLiveData()

    /**
     * Saves edits to an existing contract and publishes only a Void status on contractEditorData.
     * The body uses the same keys and name mapping as createContractData, plus id, so both maps
     * must change together when a field is added or renamed.
     */
    fun editorContractData(
        contractId: String,
        contractName: String, //        合同名称
        customerId: String, //客户id
        customerName: String, //        客户名称
        contactId: String, //        联系人id
        saleChanceId: String, //        商机id
        signId: String, //        合同签约人id
        signName: String, //        合同签约人名称
        principalId: String, //        负责人id
        principalName: String, //        负责人名称
        signDate: String, //        合同签约日期
        contractStatus: String, //        合同状态
        expireDate: String, //        失效日期
        discount: String, //        合同优惠折扣
        otherFee: String, //        其他费用
        coupon: String, //        优惠金额
        contractType: String, //        合同类型
        payType: String, //        合同付款类型
        deliveryStatus: String, //        交付状态
        expressCompany: String, //        快递公司
        expressNo: String, //        快递单号
        productList: List<ContractGoodsForms>?,//合同商品关联表单
        receiptOrderList: List<ReceiptForm>?,//实际回款计划单
        receiptPlanList: List<ContractReceiptPlan>?,//合同回款计划
        remark: String? = "", //        备注
        partakeIds: String? = ""
    ) {
        contractEditorData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {

            override fun callNet(): LiveData<Result<Void>> {

                val params = HashMap<String, Any?>()

                // The id key is the only addition over the create body.
                params["id"] = contractId
                params["name"] = contractName
                params["customerId"] = customerId
                params["customerName"] = customerName
                params["contactsId"] = contactId
                params["saleChanceId"] = saleChanceId
                params["signUserId"] = signId
                params["signName"] = signName
                params["leaderId"] = principalId
                params["leaderName"] = principalName
                params["signDate"] = signDate
                params["status"] = contractStatus
                params["expireDate"] = expireDate
                params["discountRate"] = discount
                params["otherFee"] = otherFee
                params["discountPrice"] = coupon
                params["type"] = contractType
                params["payType"] = payType
                params["deliveryStatus"] = deliveryStatus
                params["expressCompany"] = expressCompany
                params["expressNo"] = expressNo
                params["contractGoodsForms"] = productList
                params["receiptForms"] = receiptOrderList
                params["repayPlanForms"] = receiptPlanList
                params["remark"] = remark
                params["partakeIds"] = partakeIds



                // Converted through RetrofitUtil.createValueNull the same way as the create body
                // before it is sent.
                return contractApiService.editorContractData(
                    "1.0",
                    RetrofitUtil.createValueNull(params)
                )
            }

        }.asLive())
    }

    //===============================================================================
    //  查看合同产品信息
    //===============================================================================

    // contract product
    val contractProductData: SingleSourceLiveData<Resource<ContractProduct>> =
        SingleSourceLiveData()

    /**
     * Loads the goods tied to a contract into contractProductData, but only for users allowed to
     * query goods.
     */
    fun queryContractProductData(contractId: String?) {

        // getGoodsQuery is a function-typed property, invoked on each call. When it returns false,
        // no source is set, so contractProductData keeps whatever it last held and its observers
        // get no new value and no error.
        if(!AllAuthorityUtil.instant.getGoodsQuery.invoke()){
            return
        }

        contractProductData.setSource(object : NetWorkOnlyResource<ContractProduct, Result<ContractProduct>>() {

            override fun callNet(): LiveData<Result<ContractProduct>> {
                // Only contractId is sent with the version, so all filtering of products happens
                // on the server.
                return contractApiService.queryContractProductData("1.0", contractId)
            }

        }.asLive())
    }

}
