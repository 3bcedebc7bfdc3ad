/*
 * Turns each contact action in the UI into a network request through one shared service instance
 * and publishes the outcome on a dedicated observable field. Each public method builds an
 * anonymous NetWorkOnlyResource whose callNet supplies the service call. It converts that resource
 * with asLive() and passes the result to setSource on its own SingleSourceLiveData, so a screen
 * observes the field and then calls the method. Apart from the service, the methods share no
 * state, and each one writes only to its own field, so list, detail, team and edit results never
 * mix. Every request passes the literal "1.0" as its first argument.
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
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.entity.CContactTeam
import com.ixbebex.crm.entity.CapitalAccount
import com.ixbebex.crm.entity.ResultCContact

class CContactViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Created once per view model from the client held by the HttpClientManager singleton, and
     * used by every request method below.
     */
    private var cContactService = HttpClientManager.getInstance().client.createService(CContactService::class.java)

    /**
     * Pages from initCContactList and getOtherCContactList go to separate fields, so a screen
     * showing both lists can observe each without one page overwriting the other.
     */
    val cContactList = SingleSourceLiveData<Resource<ResultCContact>>()
    val cOtherContactList = SingleSourceLiveData<Resource<ResultCContact>>()
    /**
     * Add, update and delete each report through their own Resource<Void> field, so observers
     * learn only the status of the write, not a returned body.
     */
    val addCContactData = SingleSourceLiveData<Resource<Void>>()
    val updateCContactData = SingleSourceLiveData<Resource<Void>>()
    val deleteCContactData = SingleSourceLiveData<Resource<Void>>()
    /**
     * Filled by getCContactDetailData with a single CContact; cContactTeamData is filled by
     * getCContactTeam.
     */
    val cContactDetailData = SingleSourceLiveData<Resource<CContact>>()
    val cContactTeamData = SingleSourceLiveData<Resource<CContactTeam>>()

    //变更主负责人
    val changePrincipal = SingleSourceLiveData<Resource<Void>>()

    //新增协同人
    val addParticipant = SingleSourceLiveData<Resource<Void>>()
    
    //删除协同人
    val deleteParticipant = SingleSourceLiveData<Resource<Void>>()



    /**
     * Filled by getCapitalAccount, which takes no arguments, so this list is not tied to any
     * contact.
     */
    val capitalAccountData = SingleSourceLiveData<Resource<List<CapitalAccount>>>()

    /**
     * Sends a new contact as a flat map of 20 string entries. Because every parameter defaults to
     * "", any field the caller leaves out is still sent as an empty string rather than omitted.
     * Several keys differ from the parameter names: phoneNumber goes out as phone, fixedLine as
     * telephone, departName as depart, birthDay as birthday, email as mail and weChat as wechat.
     */
    fun submitCCustomerData(
        name: String = "",
        customerId: String = "",
        customerName: String = "",
        leaderId: String? = "",
        leaderName: String = "",
        phoneNumber: String = "",
        relation: String = "",
        fixedLine: String = "",
        departName: String = "",
        post: String = "",
        gender: String = "",
        birthDay: String = "",
        email: String = "",
        qq: String = "",
        weChat: String = "",
        province: String = "",
        city: String = "",
        area: String = "",
        address: String = "",
        remark: String = "") {

        addCContactData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                // leaderId is the only nullable parameter. The elvis turns null into "", so a call
                // with leaderId = null sends "leaderId" to "" and every map value stays a String.
                return cContactService.submitCCustomerData("1.0", mapOf(
                    "name" to name,
                    "customerId" to customerId,
                    "customerName" to customerName,
                    "leaderId" to (leaderId?:""),
                    "leaderName" to leaderName,
                    "phone" to phoneNumber,
                    "relation" to relation,
                    "telephone" to fixedLine,
                    "depart" to departName,
                    "post" to post,
                    "gender" to gender,
                    "birthday" to birthDay,
                    "mail" to email,
                    "qq" to qq,
                    "wechat" to weChat,
                    "province" to province,
                    "city" to city,
                    "area" to area,
                    "address" to address,
                    "remark" to remark))
            }
        }.asLive())
    }

    /**
     * Builds the same map as submitCCustomerData with an extra "id" entry in front, 21 entries in
     * all. The id names the record to change and, like the other fields, defaults to "" when
     * omitted.
     */
    fun modifyCCustomerData(
        id: String = "",
        name: String = "",
        customerId: String = "",
        customerName: String = "",
        leaderId: String? = "",
        leaderName: String = "",
        phoneNumber: String = "",
        relation: String = "",
        fixedLine: String = "",
        departName: String = "",
        post: String = "",
        gender: String = "",
        birthDay: String = "",
        email: String = "",
        qq: String = "",
        weChat: String = "",
        province: String = "",
        city: String = "",
        area: String = "",
        address: String = "",
        remark: String = "") {

        updateCContactData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                // As in the add request, a null leaderId is sent as "".
                return cContactService.modifyCCustomerData("1.0", mapOf(
                    "id" to id,
                    "name" to name,
                    "customerId" to customerId,
                    "customerName" to customerName,
                    "leaderId" to (leaderId?:""),
                    "leaderName" to leaderName,
                    "phone" to phoneNumber,
                    "relation" to relation,
                    "telephone" to fixedLine,
                    "depart" to departName,
                    "post" to post,
                    "gender" to gender,
                    "birthday" to birthDay,
                    "mail" to email,
                    "qq" to qq,
                    "wechat" to weChat,
                    "province" to province,
                    "city" to city,
                    "area" to area,
                    "address" to address,
                    "remark" to remark))
            }
        }.asLive())
    }

    /**
     * Sends only the id; when the default is used, the request goes out with an empty id.
     */
    fun deleteCCustomerData(id: String = "") {
        deleteCContactData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return cContactService.deleteCCustomerData("1.0", id)
            }
        }.asLive())
    }

    /**
     * Forwards the filters positionally in this exact order, so the service method's parameter
     * order must match. The defaults ask for the first page of 40 with dataType "ALL", and every
     * other filter defaults to null and is passed through unchanged. For example,
     * initCContactList(search = "x", pageNo = 2) requests page 2, 40 per page, with only the
     * search filter set.
     */
    fun initCContactList(
        dataType: String?="ALL",
        customerId: String?=null,
        createBy: String?=null,
        beginCreateDate: String?=null,
        endCreateDate: String?=null,
        beginFollowUpDate: String?=null,
        endFollowUpDate: String?=null,
        leaderId: String?=null,
        pageNo: Int=1,
        pageSize: Int=40,
        sortColumn: String?=null,
        sortRule: String?=null,
        search: String?=null) {

        cContactList.setSource(object : NetWorkOnlyResource<ResultCContact, Result<ResultCContact>>() {
            override fun callNet(): LiveData<Result<ResultCContact>> {
                return cContactService.getCContactList("1.0",
                    dataType,
                    customerId,
                    createBy,
                    beginCreateDate,
                    endCreateDate,
                    beginFollowUpDate,
                    endFollowUpDate,
                    leaderId,
                    pageNo,
                    pageSize,
                    sortColumn,
                    sortRule,
                    search)
            }
        }.asLive())
    }

    /**
     * Takes the same parameters and defaults as initCContactList, but calls getOtherCContactList
     * on the service and publishes to cOtherContactList, leaving cContactList untouched.
     */
    fun getOtherCContactList(
        dataType: String?="ALL",
        customerId: String?=null,
        createBy: String?=null,
        beginCreateDate: String?=null,
        endCreateDate: String?=null,
        beginFollowUpDate: String?=null,
        endFollowUpDate: String?=null,
        leaderId: String?=null,
        pageNo: Int=1,
        pageSize: Int=40,
        sortColumn: String?=null,
        sortRule: String?=null,
        search: String?=null) {

        cOtherContactList.setSource(object : NetWorkOnlyResource<ResultCContact, Result<ResultCContact>>() {
            override fun callNet(): LiveData<Result<ResultCContact>> {
                return cContactService.getOtherCContactList("1.0",
                    dataType,
                    customerId,
                    createBy,
                    beginCreateDate,
                    endCreateDate,
                    beginFollowUpDate,
                    endFollowUpDate,
                    leaderId,
                    pageNo,
                    pageSize,
                    sortColumn,
                    sortRule,
                    search)
            }
        }.asLive())
    }
    
    /**
     * cContactId may be null and is passed on as it is.
     */
    fun getCContactDetailData(cContactId: String?) {
        cContactDetailData.setSource(object : NetWorkOnlyResource<CContact, Result<CContact>>() {
            override fun callNet(): LiveData<Result<CContact>> {
                return cContactService.getCContactDetailData("1.0", cContactId)
            }
        }.asLive())
    }

    /**
     * Unlike the detail request, this one requires a non-null contact id.
     */
    fun getCContactTeam(cContactId: String) {
        cContactTeamData.setSource(object : NetWorkOnlyResource<CContactTeam, Result<CContactTeam>>() {
            override fun callNet(): LiveData<Result<CContactTeam>> {
                return cContactService.getCContactTeam("1.0", cContactId)
            }
        }.asLive())
    }

    /**
     * The function shares its name with the changePrincipal field. Inside the body, the name used
     * as a value with setSource refers to the property, because Kotlin keeps properties and
     * functions in separate namespaces. The id goes as the third argument, followed by the fixed
     * literal "1".
     */
    fun changePrincipal(cContactId: String?, id: String) {
        changePrincipal.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return cContactService.changePrincipal("1.0", cContactId, id, "1")
            }
        }.asLive())
    }

    /**
     * ids is a single string passed through unchanged, and the status is published on
     * addParticipant.
     */
    fun addCContactParticipant(cContactId: String?, ids: String) {
        addParticipant.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return cContactService.addCContactParticipant("1.0", cContactId, ids)
            }
        }.asLive())
    }

    /**
     * Takes the same arguments as addCContactParticipant but calls the delete endpoint and
     * publishes to deleteParticipant.
     */
    fun deleteCContactParticipant(cContactId: String?, ids: String) {
        deleteParticipant.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return cContactService.deleteCContactParticipant("1.0", cContactId, ids)
            }
        }.asLive())
    }

    
    /**
     * Sends no filters, only the fixed first argument.
     */
    fun getCapitalAccount() {
        capitalAccountData.setSource(object : NetWorkOnlyResource<List<CapitalAccount>, Result<List<CapitalAccount>>>() {
            override fun callNet(): LiveData<Result<List<CapitalAccount>>> {
                return cContactService.getCapitalAccount("1.0")
            }
        }.asLive())
    }
}
