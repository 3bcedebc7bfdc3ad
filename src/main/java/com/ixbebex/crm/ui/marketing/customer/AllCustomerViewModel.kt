/*
 * Runs the network requests behind the customer screens and publishes each result on a public
 * holder that observers read. Every request method builds an anonymous NetWorkOnlyResource whose
 * callNet picks one CustomerApi endpoint, then passes that resource's asLive() stream to a holder
 * through setSource. Many methods use a fromSea flag to choose between a regular endpoint and a
 * sea endpoint. Several methods feed the same holder, so a holder's latest value comes from
 * whichever of them was called last. The customer-list holder and the enclosure holder pass each
 * Resource through a mapping Function that marks the last page, then re-emit it with the same
 * status.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.commonlibrary.network.SingleSourceMapLiveData
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.entity.Amr2Mp3
import com.ixbebex.crm.entity.CheckCustomerNameBean
import com.ixbebex.crm.entity.CheckCustomerNameDetailBean
import com.ixbebex.crm.entity.ContactType
import com.ixbebex.crm.entity.ContactTypeData
import com.ixbebex.crm.entity.CustomerDetail
import com.ixbebex.crm.entity.CustomerEnclose
import com.ixbebex.crm.entity.CustomerLevel
import com.ixbebex.crm.entity.CustomerPhase
import com.ixbebex.crm.entity.CustomerTeam
import com.ixbebex.crm.entity.DelCustomerEntity
import com.ixbebex.crm.entity.EnterpriseMicroList
import com.ixbebex.crm.entity.ImportEnterpriseMicroRequest
import com.ixbebex.crm.entity.ImportWxChatRequest
import com.ixbebex.crm.entity.MarketActionResult
import com.ixbebex.crm.entity.MarketDetail
import com.ixbebex.crm.entity.ResultCustomerInfo
import com.ixbebex.crm.entity.SeaCustomer
import com.ixbebex.crm.entity.ShareData
import com.ixbebex.crm.entity.TagGroupInfo
import com.ixbebex.crm.entity.WeChatBindInfo
import com.ixbebex.crm.entity.WeChatCustomerList
import com.ixbebex.crm.entity.WeChatRecord
import com.ixbebex.crm.entity.WorkWeChatResponse
import com.ixbebex.crm.entity.WxUserEntity
import com.ixbebex.crm.util.RetrofitUtil
import com.ixbebex.crm.viewmodel.CustomerApi

/**
 * Extends AndroidViewModel only so that it can take the Application, which is passed straight to
 * the base constructor and not read by any shown method. All requests go through the single
 * customerApi instance and report through the public holder fields below.
 */
class AllCustomerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once when the view model is created, from the client of the shared HttpClientManager
     * instance. Every request method below calls through this one service object, and every call
     * passes the same "1.0" string as its first argument.
     */
    private val customerApi = HttpClientManager.getInstance().client.createService(CustomerApi::class.java)

    /**
     * Receives the results of getCustomerSuccessCustomer, moreAllCustomerLiveData and
     * initAllCustomerLiveData. A first page, a later page and the success-customer list therefore
     * all arrive here, and each emission carries only the records of the request that produced it.
     * The Function wraps each Resource around a freshly built ResultCustomerInfo instead of
     * passing the incoming object through.
     */
    val allCustomerLiveData = SingleSourceMapLiveData<Resource<ResultCustomerInfo>, Resource<ResultCustomerInfo>>(
        androidx.arch.core.util.Function { input ->
            var info = ResultCustomerInfo()
            if (input != null) {
                if (input.data != null) {
                    info.total = input.data!!.total
                    info.records = input.data!!.records

                    // Last-page test: any page whose record count is not exactly 40 is flagged as
                    // the last, and 40 is the default pageSize of both list-loading methods. For
                    // example, 40 records leave noData untouched, while 17 or 0 records set it to
                    // true. noData is never set to false here, so a full page keeps the
                    // constructor's value. The comparison uses 40 whatever page size the request
                    // actually asked for.
                    if (input.data!!.records.size != 40) {
                        info.noData = true
                    }
                }
            }
            // The mapped Resource keeps the incoming status: SUCCESS and LOADING go to their
            // matching factories. Every other status becomes an error that carries the incoming
            // code along with the rebuilt info.
            when (input.status) {
                Status.SUCCESS -> Resource.success(info)
                Status.LOADING -> Resource.loading(info)
                else -> Resource.error(input.code, info)
            }
        }
    )

    /**
     * The level, trade and source options all use CustomerLevel as their element type. Each is
     * filled by its own getter: getCustomerLevel, getCustomerTrade and getCustomerSource.
     */
    val customerLevelLiveData = SingleSourceLiveData<Resource<List<CustomerLevel>>>()
    val customerTradeLiveData = SingleSourceLiveData<Resource<List<CustomerLevel>>>()
    val customerSourceLiveData = SingleSourceLiveData<Resource<List<CustomerLevel>>>()

    /**
     * Filled by getCustomerDetail for both regular and sea customers; the fromSea flag only picks
     * the endpoint, so the holder alone does not reveal which kind was loaded.
     */
    val customerDetailLiveData = SingleSourceLiveData<Resource<CustomerDetail>>()

    /**
     * Receives the pages requested by getCustomerEnclose. Unlike allCustomerLiveData, this
     * Function forwards the same CustomerEnclose object it received, after possibly changing one
     * flag on it.
     */
    val customerEncloseLiveData =
        SingleSourceMapLiveData<Resource<CustomerEnclose>, Resource<CustomerEnclose>>(
            Function {
                if (it != null) {
                    // Marks the last page by mutating the incoming data: noMore becomes true when
                    // the number of records differs from the object's own size field. For example,
                    // 15 records with size 15 leave noMore as it was, while 6 records with size 15
                    // set it. A null data skips the check and is forwarded as null.
                    if (it.data != null && it.data!!.records.size != it.data!!.size) {
                        it.data!!.noMore = true
                    }
                }

                // Status is kept the same way as in allCustomerLiveData. Any status other than
                // success or loading becomes an error carrying the incoming code and the possibly
                // marked data.
                when (it.status) {
                    Status.SUCCESS -> Resource.success(it.data)
                    Status.LOADING -> Resource.loading(it.data)
                    else -> Resource.error(it.code, it.data)
                }
            })

    val customerTeamLiveData = SingleSourceLiveData<Resource<CustomerTeam>>()
    /**
     * The regular branch of addCustomer reports here with an Int payload; its sea branch reports
     * to addSeaCustomerDetailLiveData instead.
     */
    val addCustomerDetailLiveData = SingleSourceLiveData<Resource<Int>>()
    /**
     * Shared by the sea branches of both addCustomer and editCustomer, so results of adding and of
     * editing a sea customer arrive on the same stream.
     */
    val addSeaCustomerDetailLiveData = SingleSourceLiveData<Resource<SeaCustomer>>()
    /**
     * Regular deletion returns a DelCustomerEntity, the same type that
     * updateCustomerChargeLiveData carries. Sea deletion reports a Void payload on
     * delSeaCustomerLiveData.
     */
    val delCustomerLiveData = SingleSourceLiveData<Resource<DelCustomerEntity>>()
    val delSeaCustomerLiveData = SingleSourceLiveData<Resource<Void>>()
    val updateCustomerChargeLiveData = SingleSourceLiveData<Resource<DelCustomerEntity>>()
    /**
     * Only the regular branch of editCustomer reports here; the sea branch uses
     * addSeaCustomerDetailLiveData.
     */
    val editCustomerLiveData = SingleSourceLiveData<Resource<Void>>()
    val backSeaLiveData = SingleSourceLiveData<Resource<Void>>()

    //领取
    val receiveCustomerLiveDeta = SingleSourceLiveData<Resource<Void>>()

    //分配
    val distributionCustomerLiveData = SingleSourceLiveData<Resource<Void>>()

    //删除干系人
    val delCustomerPartakeLiveData = SingleSourceLiveData<Resource<Void>>()

    //添加干系人
    val addCustomerPartakeLiveData = SingleSourceLiveData<Resource<Void>>()

    //个人信息-客户权限-客户列表
    val getCustomerNoPowerLiveData = SingleSourceLiveData<Resource<ResultCustomerInfo>>()
    /**
     * Shared by queryAllWeChatPeople and queryAllWeChatPeopleFromSea, so whichever of the two was
     * called last decides what this holder carries.
     */
    val allWeChatData = SingleSourceLiveData<Resource<WeChatCustomerList>>()
    /**
     * Filled only by queryEnterpriseWeChatPeople.
     */
    val enterpriseWeChatData = SingleSourceLiveData<Resource<EnterpriseMicroList>>()

    //获取 客户阶段列表
    val customerPhaseListData = SingleSourceLiveData<Resource<List<CustomerPhase>>>()

    //保存 客户阶段
    val customerPhaseSaveData = SingleSourceLiveData<Resource<Void>>()

    //导入微信客户
    val importWeChatCustomerData = SingleSourceLiveData<Resource<Void>>()
    /**
     * Filled by syncWeChatInfo. It carries a CustomerDetail, like customerDetailLiveData, but on a
     * separate stream, so a sync does not overwrite the value of a detail load.
     */
    val syncWechatInfoData = SingleSourceLiveData<Resource<CustomerDetail>>()

    //获取联系人类型
    val contactTypeData = SingleSourceLiveData<Resource<List<ContactType>>>()

    /**
     * Filled by getWxUserLiveData for one friendWechatId at a time.
     */
    val wxUserLiveData = SingleSourceLiveData<Resource<List<WxUserEntity>>>()

    //系统微信 企业微信
    val wxEnterpriseUserLiveData = SingleSourceLiveData<Resource<WeChatRecord>>()
    /**
     * Shared by getWxChatMsgLiveData and getEnterpriseWxChatMsgLiveData.
     */
    val wxChatMsgLiveData = SingleSourceLiveData<Resource<WorkWeChatResponse>>()
    /**
     * Shared by getSearchWxMsg and searchWorkWeChatMsg.
     */
    val searchWxMsgLiveData = SingleSourceLiveData<Resource<WorkWeChatResponse>>()
    /**
     * Filled by amr2mp3, one msgId per call.
     */
    val amr2mp3LiveData = SingleSourceLiveData<Resource<Amr2Mp3>>()
    /**
     * Filled by getTagGroupInfoLiveData.
     */
    val tagGroupInfoLiveData = SingleSourceLiveData<Resource<List<TagGroupInfo>>>()
    /**
     * Both the sea tag endpoint and the regular tag endpoint of editTag report here.
     */
    val editTagLiveData = SingleSourceLiveData<Resource<Void>>()
    /**
     * Filled by marketList, which always asks for pages of 20.
     */
    val marketListLiveData = SingleSourceLiveData<Resource<MarketActionResult>>()
    val marketDetailLiveData = SingleSourceLiveData<Resource<MarketDetail>>()
    /**
     * Filled by crmShare for a single id.
     */
    val crmShareLiveData = SingleSourceLiveData<Resource<ShareData>>()
    /**
     * Filled by queryWeChatCustomer with a list of bindings for one id.
     */
    val queryWeChatCustomerLiveData = SingleSourceLiveData<Resource<List<WeChatBindInfo>>>()
    /**
     * Shared by bindWeChatCustomer and bindWeChatCustomerSea; the payload is typed Any, so
     * observers get no typed result.
     */
    val bindWeChatCustomerLiveData = SingleSourceLiveData<Resource<Any>>()

    //查询是否已有相同名称公司客户
    val checkCustomerNameRepeatLiveData = SingleSourceLiveData<Resource<CheckCustomerNameBean>>()
    /**
     * Filled by checkCustomerNameRepeatDetail for both regular and sea lookups.
     */
    val checkCustomerNameRepeatDetailLiveData =
        SingleSourceLiveData<Resource<CheckCustomerNameDetailBean>>()

    /**
     * Loads the tag groups with no filters and publishes the list on tagGroupInfoLiveData.
     */
    fun getTagGroupInfoLiveData() {
        // The anonymous subclass only supplies callNet. asLive() then yields the Resource stream
        // that setSource receives, and the methods below all use this same pattern.
        val liveData = object : NetWorkOnlyResource<List<TagGroupInfo>, Result<List<TagGroupInfo>>>() {
            override fun callNet(): LiveData<Result<List<TagGroupInfo>>> {
                return customerApi.getTagGroupInfo("1.0")
            }
        }
        // setSource runs on every call, so calling the method again attaches a new request's
        // stream to the same holder.
        tagGroupInfoLiveData.setSource(liveData.asLive())
    }

    /**
     * Sends the tag id string exactly as given. fromSea switches between the sea tag endpoint and
     * the regular one, and both report to editTagLiveData.
     */
    fun editTag(customerId: String, tagIds: String, fromSea: Boolean) {
        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return if (fromSea) {
                    customerApi.editOcCustomerTag("1.0", customerId, tagIds)
                }else{
                    customerApi.editTag("1.0", customerId, tagIds)
                }
            }
        }
        editTagLiveData.setSource(liveData.asLive())
    }

    /**
     * Passes the caller's map through unchanged as the query, and uses the follow-up variant when
     * followUpCustomer is true. Results go to allCustomerLiveData, so they are subject to its
     * 40-record last-page test.
     */
    fun getCustomerSuccessCustomer(map: Map<String, String>, followUpCustomer: Boolean = false) {
        val liveData = object : NetWorkOnlyResource<ResultCustomerInfo, Result<ResultCustomerInfo>>() {
            override fun callNet(): LiveData<Result<ResultCustomerInfo>> {
                return if (followUpCustomer) customerApi.getFollowUpCustomerSuccessCustomer("1.0", map)
                else customerApi.getCustomerSuccessCustomer("1.0", map)
            }
        }
        allCustomerLiveData.setSource(liveData.asLive())
    }

    /**
     * Requests a further page of the customer list with a smaller set of filters than
     * initAllCustomerLiveData. pageNo defaults to 1, so a caller paging forward must pass the next
     * page number itself. Both branches send an empty string in the createById slot and omit the
     * phase, type, tag, update-date and department filters. Each emission on allCustomerLiveData
     * holds only this page's records, so joining pages together is left to the observer.
     */
    fun moreAllCustomerLiveData(
        dataType: String? = "ALL",
        search: String? = null,
        levelId: String? = null,
        tradeId: String? = null,
        sourceId: String? = null,
        beginCreateDate: String? = null,
        endCreateDate: String? = null,
        beginFollowUpDate: String? = null,
        endFollowUpDate: String? = null,
        leaderId: String? = null,
        tradeStatus: String? = null,
        sortColumn: String? = null,
        sortRule: String? = null,
        pageNo: Int = 1,
        pageSize: Int = 40,
        fromSea: Boolean = false
    ) {
        // fromSea only selects the sea list endpoint; apart from the endpoint, the two branches
        // pass identical argument lists.
        if (fromSea) {
            //加载更多
            allCustomerLiveData.setSource(object :
                NetWorkOnlyResource<ResultCustomerInfo, Result<ResultCustomerInfo>>() {

                override fun callNet(): LiveData<Result<ResultCustomerInfo>> {
                    return customerApi.getSeaCustomerList(
                        "1.0", dataType, search,
                        levelId, tradeId, sourceId, beginCreateDate, endCreateDate,
                        beginFollowUpDate, endFollowUpDate, leaderId, "", tradeStatus, sortColumn, sortRule, pageNo, pageSize
                    )
                }
            }.asLive())

        } else {
            allCustomerLiveData.setSource(object :
                NetWorkOnlyResource<ResultCustomerInfo, Result<ResultCustomerInfo>>() {

                override fun callNet(): LiveData<Result<ResultCustomerInfo>> {
                    return customerApi.getCustomerList(
                        "1.0", dataType, search,
                        levelId, tradeId, sourceId, beginCreateDate, endCreateDate,
                        beginFollowUpDate, endFollowUpDate, leaderId, "", tradeStatus, sortColumn, sortRule, pageNo, pageSize
                    )
                }
            }.asLive())

        }
    }

    /**
     * Loads the first page of the customer list with the full set of filters, sorted by updateTime
     * unless the caller gives another sortColumn. hasWxRemark defaults to 0 rather than null. The
     * sea endpoint and the regular endpoint take different argument lists, so a given parameter
     * does not reach both of them.
     */
    fun initAllCustomerLiveData(
        dataType: String? = "ALL",
        search: String? = null,
        levelId: String? = null,
        phaseId: String? = null,
        tradeId: String? = null,
        type: String? = null,
        sourceId: String? = null,
        beginCreateDate: String? = null,
        endCreateDate: String? = null,
        beginFollowUpDate: String? = null,
        endFollowUpDate: String? = null,
        leaderId: String? = null,
        createById: String? = null,
        tradeStatus: String? = null,
        sortColumn: String = "updateTime",
        sortRule: String? = null,
        pageNo: Int = 1,
        pageSize: Int = 40,
        fromSea: Boolean = false,

        searchType: String? = null,
        hasWxRemark: Int? = 0,
        tagIds: String? = null,
        beginUpdateDate: String? = null,
        endUpdateDate: String? = null,
        departId: String? = null,
        tradeCount: String? = null
    ) {
        // The sea branch sends tradeStatus after createById and passes no phaseId, searchType,
        // type or tagIds. The regular branch below sends phaseId in that position and no
        // tradeStatus. A filter set by the caller can therefore take effect in one branch and be
        // dropped in the other.
        if (fromSea) {
            allCustomerLiveData.setSource(object :
                NetWorkOnlyResource<ResultCustomerInfo, Result<ResultCustomerInfo>>() {

                override fun callNet(): LiveData<Result<ResultCustomerInfo>> {
                    return customerApi.getSeaCustomerList(
                        "1.0", dataType, search,
                        levelId, tradeId, sourceId, beginCreateDate, endCreateDate,
                        beginFollowUpDate, endFollowUpDate, leaderId, createById, tradeStatus,
                        sortColumn, sortRule, pageNo, pageSize, hasWxRemark,
                        beginUpdateDate, endUpdateDate, departId, tradeCount
                    )
                }
            }.asLive())
        } else {
            allCustomerLiveData.setSource(object :
                NetWorkOnlyResource<ResultCustomerInfo, Result<ResultCustomerInfo>>() {

                override fun callNet(): LiveData<Result<ResultCustomerInfo>> {
                    return customerApi.getCustomerList(
                        "1.0", dataType, search,
                        levelId, tradeId, sourceId, beginCreateDate, endCreateDate,
                        beginFollowUpDate, endFollowUpDate, leaderId, createById, phaseId,
                        sortColumn, sortRule, pageNo, pageSize,
                        searchType, type, hasWxRemark, tagIds,
                        beginUpdateDate, endUpdateDate, departId, tradeCount
                    )
                }
            }.asLive())
        }
    }

    /**
     * Fetches the level options with no parameters and publishes the list on
     * customerLevelLiveData.
     */
    fun getCustomerLevel() {
        val liveData = object : NetWorkOnlyResource<List<CustomerLevel>, Result<List<CustomerLevel>>>() {
            override fun callNet(): LiveData<Result<List<CustomerLevel>>> {
                return customerApi.getCustomerLevel("1.0")
            }
        }
        customerLevelLiveData.setSource(liveData.asLive())
    }

    /**
     * Same shape as getCustomerLevel, but for the trade options on customerTradeLiveData.
     */
    fun getCustomerTrade() {
        val liveData = object : NetWorkOnlyResource<List<CustomerLevel>, Result<List<CustomerLevel>>>() {
            override fun callNet(): LiveData<Result<List<CustomerLevel>>> {
                return customerApi.getCustomerTrade("1.0")
            }
        }
        customerTradeLiveData.setSource(liveData.asLive())
    }

    /**
     * Same shape again, for the source options on customerSourceLiveData.
     */
    fun getCustomerSource() {
        val liveData = object : NetWorkOnlyResource<List<CustomerLevel>, Result<List<CustomerLevel>>>() {
            override fun callNet(): LiveData<Result<List<CustomerLevel>>> {
                return customerApi.getCustomerSource("1.0")
            }
        }
        customerSourceLiveData.setSource(liveData.asLive())
    }

    /**
     * Fetches one customer by id, using the sea endpoint when fromSea is true. Both paths report
     * to customerDetailLiveData.
     */
    fun getCustomerDetail(id: String, fromSea: Boolean = false) {

        val liveData = object : NetWorkOnlyResource<CustomerDetail, Result<CustomerDetail>>() {

            override fun callNet(): LiveData<Result<CustomerDetail>> {
                return if (fromSea) {
                    customerApi.getSeaCustomerDetail("1.0", id)
                } else {
                    customerApi.getCustomerDetail("1.0", id)
                }
            }
        }

        customerDetailLiveData.setSource(liveData.asLive())
    }

    /**
     * Loads one page of the customer's enclosures with a fixed page size of 15; sourceType
     * defaults to "CUSTOMER" and is sent as given. The page then goes through the noMore test of
     * customerEncloseLiveData, which compares the record count with the response's own size field,
     * not with this 15.
     */
    fun getCustomerEnclose(id: String, pageNo: Int, sourceType: String? = "CUSTOMER", fromSea: Boolean) {
        val liveData = object : NetWorkOnlyResource<CustomerEnclose, Result<CustomerEnclose>>() {

            override fun callNet(): LiveData<Result<CustomerEnclose>> {
                return if (fromSea) {
                    customerApi.getSeaCustomerEnclose("1.0", id, pageNo, 15, sourceType)
                } else {
                    customerApi.getCustomerEnclose("1.0", id, pageNo, 15, sourceType)
                }
            }
        }

        customerEncloseLiveData.setSource(liveData.asLive())
    }

    fun getCustomerTeam(id: String) {
        val liveData = object : NetWorkOnlyResource<CustomerTeam, Result<CustomerTeam>>() {
            override fun callNet(): LiveData<Result<CustomerTeam>> {
                return customerApi.getCustomerTeam("1.0", id)
            }
        }
        customerTeamLiveData.setSource(liveData.asLive())
    }

    /**
     * Packs the form values into a string-keyed map and posts it as one body. fromSea decides both
     * the endpoint and the holder: sea customers report a SeaCustomer on
     * addSeaCustomerDetailLiveData, and regular ones report an Int on addCustomerDetailLiveData.
     */
    fun addCustomer(name: String,
        levelId: String,
        level: String,
        leaderId: String,
        leaderName: String,
        phone: String,
        sourceId: String,
        source: String,
        tradeId: String,
        trade: String,
        parentId: String,
        parentName: String,
        fax: String,
        mail: String,
        website: String,
        nation: String,
        province: String,
        city: String,
        area: String,
        address: String,
        remark: String,
        fromSea: Boolean = false,
        customerType: String,
        gender: String,
        contactTypeList: MutableList<ContactTypeData>) {

        // The map keys are the body's field names; customerType is sent under "type". Every
        // parameter is non-null, so every key is present on every call.
        val mapParam = hashMapOf<String, Any>()
        mapParam["name"] = name
        mapParam["levelId"] = levelId
        mapParam["level"] = level
        mapParam["leaderId"] = leaderId
        mapParam["leaderName"] = leaderName
        mapParam["phone"] = phone
        mapParam["sourceId"] = sourceId
        mapParam["source"] = source
        mapParam["tradeId"] = tradeId
        mapParam["trade"] = trade
        mapParam["parentId"] = parentId
        mapParam["parentName"] = parentName
        mapParam["fax"] = fax
        mapParam["mail"] = mail
        mapParam["website"] = website
        mapParam["nation"] = nation
        mapParam["province"] = province
        mapParam["city"] = city
        mapParam["area"] = area
        mapParam["address"] = address
        mapParam["remark"] = remark
        mapParam["type"] = customerType
        mapParam["gender"] = gender

        // The list is stored by reference and RetrofitUtil.create runs inside callNet. The body
        // therefore reflects the list's contents at the moment callNet runs, not at the moment
        // addCustomer was called.
        mapParam["customerContactInfoForms"] = contactTypeList

        if (fromSea) {
            val liveData = object : NetWorkOnlyResource<SeaCustomer, Result<SeaCustomer>>() {
                override fun callNet(): LiveData<Result<SeaCustomer>> {
                    return customerApi.postAddSeaCustomer("1.0", RetrofitUtil.create(mapParam))
                }
            }
            addSeaCustomerDetailLiveData.setSource(liveData.asLive())
        } else {
            val liveData = object : NetWorkOnlyResource<Int, Result<Int>>() {
                override fun callNet(): LiveData<Result<Int>> {
                    return customerApi.postAddCustomer("1.0", RetrofitUtil.create(mapParam))
                }
            }
            addCustomerDetailLiveData.setSource(liveData.asLive())
        }
    }

    /**
     * Builds the same body as addCustomer, plus the customer's id under "id". The sea branch
     * expects a SeaCustomer and reports on addSeaCustomerDetailLiveData, which it shares with sea
     * creation. The regular branch expects Void and reports on editCustomerLiveData.
     */
    fun editCustomer(id: String,
        name: String,
        levelId: String,
        level: String,
        leaderId: String,
        leaderName: String,
        phone: String,
        sourceId: String,
        source: String,
        tradeId: String,
        trade: String,
        parentId: String,
        parentName: String,
        fax: String,
        mail: String,
        website: String,
        nation: String,
        province: String,
        city: String,
        area: String,
        address: String,
        remark: String,
        fromSea: Boolean = false,
        customerType: String,
        gender: String,
        contactTypeList: MutableList<ContactTypeData>) {

        val mapParam = hashMapOf<String, Any>()
        mapParam["id"] = id
        mapParam["name"] = name
        mapParam["levelId"] = levelId
        mapParam["level"] = level
        mapParam["leaderId"] = leaderId
        mapParam["leaderName"] = leaderName
        mapParam["phone"] = phone
        mapParam["sourceId"] = sourceId
        mapParam["source"] = source
        mapParam["tradeId"] = tradeId
        mapParam["trade"] = trade
        mapParam["parentId"] = parentId
        mapParam["parentName"] = parentName
        mapParam["fax"] = fax
        mapParam["mail"] = mail
        mapParam["website"] = website
        mapParam["nation"] = nation
        mapParam["province"] = province
        mapParam["city"] = city
        mapParam["area"] = area
        mapParam["address"] = address
        mapParam["remark"] = remark
        mapParam["type"] = customerType
        mapParam["gender"] = gender

        mapParam["customerContactInfoForms"] = contactTypeList

        if (fromSea) {
            val liveData = object : NetWorkOnlyResource<SeaCustomer, Result<SeaCustomer>>() {
                override fun callNet(): LiveData<Result<SeaCustomer>> {
                    return customerApi.editSeaCustomer("1.0", RetrofitUtil.create(mapParam))
                }
            }
            addSeaCustomerDetailLiveData.setSource(liveData.asLive())
        } else {
            val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
                override fun callNet(): LiveData<Result<Void>> {
                    return customerApi.editCustomer("1.0", RetrofitUtil.create(mapParam))
                }
            }
            editCustomerLiveData.setSource(liveData.asLive())
        }
    }

    /**
     * Deletes a regular customer by id. Sea customers go through delSeaCustomer, which reports a
     * Void payload on a separate holder.
     */
    fun delCustomer(id: String) {
        val liveData = object : NetWorkOnlyResource<DelCustomerEntity, Result<DelCustomerEntity>>() {
            override fun callNet(): LiveData<Result<DelCustomerEntity>> {
                return customerApi.delCustomer("1.0", id)
            }
        }
        delCustomerLiveData.setSource(liveData.asLive())
    }

    fun delSeaCustomer(id: String) {
        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.delSeaCustomer("1.0", id)
            }
        }
        delSeaCustomerLiveData.setSource(liveData.asLive())
    }

    /**
     * Sends customerId and chargeId to updateCharge, followed by the fixed values 1, 0, 0 and 0,
     * which a caller of this method cannot change.
     */
    fun updateCustomerCharge(customerId: String, chargeId: String) {
        val liveData = object : NetWorkOnlyResource<DelCustomerEntity, Result<DelCustomerEntity>>() {
            override fun callNet(): LiveData<Result<DelCustomerEntity>> {
                return customerApi.updateCharge("1.0", customerId, chargeId, 1, 0, 0, 0)
            }
        }
        updateCustomerChargeLiveData.setSource(liveData.asLive())
    }

    /**
     * Sends the id with an empty string as the third argument; a caller cannot supply that value.
     */
    fun backSea(id: String) {
        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.backSea("1.0", id, "")
            }
        }
        backSeaLiveData.setSource(liveData.asLive())
    }

    /**
     * Takes only the id and reports on receiveCustomerLiveDeta.
     */
    fun receiveCustomer(id: String) {
        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.receiveCustomer("1.0", id)
            }
        }
        receiveCustomerLiveDeta.setSource(liveData.asLive())
    }

    /**
     * The signature takes userId first, but the API call receives customerId first. Callers must
     * follow this method's parameter order, not the endpoint's.
     */
    fun distributionCustomer(userId: String, customerId: String) {
        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.distributionCustomer("1.0", customerId, userId)
            }
        }
        distributionCustomerLiveData.setSource(liveData.asLive())
    }

    /**
     * Uses the same swapped order as distributionCustomer: customerId is passed to the API before
     * userId.
     */
    fun delCustomerPartake(userId: String, customerId: String) {
        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.delCustomerPartake("1.0", customerId, userId)
            }
        }
        delCustomerPartakeLiveData.setSource(liveData.asLive())
    }

    /**
     * Also passes customerId before userId, in reverse of this method's own parameter order.
     */
    fun addCustomerPartake(userId: String, customerId: String) {
        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.addCustomerPartake("1.0", customerId, userId)
            }
        }
        addCustomerPartakeLiveData.setSource(liveData.asLive())
    }

    /**
     * With its defaults, asks for the first 200 matches with an empty search string. Results go to
     * getCustomerNoPowerLiveData rather than allCustomerLiveData, so they do not get the 40-record
     * last-page test.
     */
    fun getCustomerNoPower(search: String = "", pageNo: Int = 1, pageSize: Int = 200) {
        val liveData = object : NetWorkOnlyResource<ResultCustomerInfo, Result<ResultCustomerInfo>>() {
            override fun callNet(): LiveData<Result<ResultCustomerInfo>> {
                return customerApi.getCustomerNoPower("1.0", search, pageNo, pageSize)
            }
        }
        getCustomerNoPowerLiveData.setSource(liveData.asLive())
    }

    /**
     * Forwards the caller's map unchanged as the query and publishes on enterpriseWeChatData.
     */
    fun queryEnterpriseWeChatPeople(map: Map<String, String>) {
        val liveData = object : NetWorkOnlyResource<EnterpriseMicroList, Result<EnterpriseMicroList>>() {
            override fun callNet(): LiveData<Result<EnterpriseMicroList>> {
                return customerApi.queryEnterpriseWeChatPeople("1.0", map)
            }
        }
        enterpriseWeChatData.setSource(liveData.asLive())
    }

    /**
     * Passes every filter straight through in the order given, with a default page size of 20;
     * userId is the only nullable one.
     */
    fun queryAllWeChatPeople(
        userId: String?,
        gender: String,
        searchKey: String,
        searchColumn: String,
        status: String,
        hasPhone: String,
        hasConRemark: String,
        sortColumn: String,
        sortRule: String,
        pageNo: Int = 1,
        pageSize: Int = 20
    ) {
        val liveData = object : NetWorkOnlyResource<WeChatCustomerList, Result<WeChatCustomerList>>() {
            override fun callNet(): LiveData<Result<WeChatCustomerList>> {
                return customerApi.queryAllWeChatPeople(
                    "1.0",
                    userId,
                    gender,
                    searchKey,
                    searchColumn,
                    status,
                    hasPhone,
                    hasConRemark,
                    sortColumn,
                    sortRule,
                    pageNo,
                    pageSize
                )
            }
        }
        allWeChatData.setSource(liveData.asLive())
    }
    /**
     * Takes the same parameters and defaults as queryAllWeChatPeople but calls the sea endpoint;
     * both report on allWeChatData.
     */
    fun queryAllWeChatPeopleFromSea(
        userId: String?,
        gender: String,
        searchKey: String,
        searchColumn: String,
        status: String,
        hasPhone: String,
        hasConRemark: String,
        sortColumn: String,
        sortRule: String,
        pageNo: Int = 1,
        pageSize: Int = 20
    ) {
        val liveData = object : NetWorkOnlyResource<WeChatCustomerList, Result<WeChatCustomerList>>() {
            override fun callNet(): LiveData<Result<WeChatCustomerList>> {
                return customerApi.queryAllWeChatPeopleFromSea(
                    "1.0",
                    userId,
                    gender,
                    searchKey,
                    searchColumn,
                    status,
                    hasPhone,
                    hasConRemark,
                    sortColumn,
                    sortRule,
                    pageNo,
                    pageSize
                )
            }
        }
        allWeChatData.setSource(liveData.asLive())
    }

    /**
     * Fetches the list of phases with no parameters and publishes it on customerPhaseListData.
     */
    fun getCustomerPhase() {

        val liveData = object : NetWorkOnlyResource<List<CustomerPhase>, Result<List<CustomerPhase>>>() {
            override fun callNet(): LiveData<Result<List<CustomerPhase>>> {
                return customerApi.getCustomerPhase("1.0")
            }
        }
        customerPhaseListData.setSource(liveData.asLive())
    }

    /**
     * lostReason defaults to an empty string and is sent alongside phaseId and customerId whether
     * or not the caller supplies it.
     */
    fun saveCustomerPhase(phaseId: String, customerId: String, lostReason: String = "") {
        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.saveCustomerPhase("1.0", phaseId, customerId, lostReason)
            }
        }
        customerPhaseSaveData.setSource(liveData.asLive())
    }

    /**
     * Four import methods report on importWeChatCustomerData. This one and its sea variant take an
     * ImportWxChatRequest, and the two enterprise ones take an ImportEnterpriseMicroRequest. The
     * request object is captured by callNet and sent as given.
     */
    fun importWeChatCustomer(importWxChatRequest: ImportWxChatRequest) {

        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.importWeChatCustomer("1.0", importWxChatRequest)
            }
        }
        importWeChatCustomerData.setSource(liveData.asLive())
    }

    /**
     * Sea variant of importWeChatCustomer; it reports on the same holder, so the two cannot be
     * told apart by their results there.
     */
    fun importWeChatCustomerFromSea(importWxChatRequest: ImportWxChatRequest) {

        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.importWeChatCustomerFromSea("1.0", importWxChatRequest)
            }
        }
        importWeChatCustomerData.setSource(liveData.asLive())
    }

    /**
     * Takes an ImportEnterpriseMicroRequest and shares importWeChatCustomerData with the regular
     * WeChat imports.
     */
    fun importEnterpriseMicroCustomer(importWxChatRequest: ImportEnterpriseMicroRequest) {

        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.importEnterpriseMicroCustomer("1.0", importWxChatRequest)
            }
        }
        importWeChatCustomerData.setSource(liveData.asLive())
    }

    /**
     * Sea variant of importEnterpriseMicroCustomer, reporting on the same shared holder.
     */
    fun importEnterpriseMicroCustomerFromSea(importWxChatRequest: ImportEnterpriseMicroRequest) {

        val liveData = object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return customerApi.importEnterpriseMicroCustomerFromSea("1.0", importWxChatRequest)
            }
        }
        importWeChatCustomerData.setSource(liveData.asLive())
    }

    /**
     * Sends only userId and receives a full CustomerDetail on syncWechatInfoData.
     */
    fun syncWeChatInfo(userId: String) {

        val liveData = object : NetWorkOnlyResource<CustomerDetail, Result<CustomerDetail>>() {
            override fun callNet(): LiveData<Result<CustomerDetail>> {
                return customerApi.syncWeChatInfo("1.0", userId)
            }
        }
        syncWechatInfoData.setSource(liveData.asLive())
    }

    /**
     * Fetches the contact types with no parameters and publishes them on contactTypeData.
     */
    fun getCustomerContractType() {

        val liveData = object : NetWorkOnlyResource<List<ContactType>, Result<List<ContactType>>>() {
            override fun callNet(): LiveData<Result<List<ContactType>>> {
                return customerApi.getCustomerContractType("1.0")
            }
        }
        contactTypeData.setSource(liveData.asLive())
    }

    /**
     * Sends friendWechatId alone and publishes the returned list on wxUserLiveData.
     */
    fun getWxUserLiveData(friendWechatId: String) {
        val liveData = object : NetWorkOnlyResource<List<WxUserEntity>, Result<List<WxUserEntity>>>() {
            override fun callNet(): LiveData<Result<List<WxUserEntity>>> {
                return customerApi.getWxUser("1.0", friendWechatId)
            }
        }
        wxUserLiveData.setSource(liveData.asLive())
    }

    /**
     * Forwards the caller's map unchanged and publishes the WeChatRecord on
     * wxEnterpriseUserLiveData.
     */
    fun getEnterpriseWxUser(map: Map<String, String>) {

        val liveData = object : NetWorkOnlyResource<WeChatRecord, Result<WeChatRecord>>() {
            override fun callNet(): LiveData<Result<WeChatRecord>> {
                return customerApi.getEnterpriseWxUser("1.0", map)
            }
        }
        wxEnterpriseUserLiveData.setSource(liveData.asLive())
    }

    /**
     * Pages chat messages. id may be null, and direction, id and pageNo are forwarded unchanged;
     * includeMsg defaults to the string "0". Reports on wxChatMsgLiveData, which
     * getEnterpriseWxChatMsgLiveData also feeds.
     */
    fun getWxChatMsgLiveData(
        type: String,
        targetId: String,
        sendId: String,
        audioAndVideo: Boolean,
        id: String?,
        direction: String,
        pageNo: Int,
        includeMsg: String = "0"
    ) {
        val liveData = object : NetWorkOnlyResource<WorkWeChatResponse, Result<WorkWeChatResponse>>() {
            override fun callNet(): LiveData<Result<WorkWeChatResponse>> {
                return customerApi.getWxChatMsg(
                    "1.0",
                    type,
                    targetId,
                    sendId,
                    audioAndVideo,
                    id,
                    direction,
                    pageNo,
                    includeMsg
                )
            }
        }
        wxChatMsgLiveData.setSource(liveData.asLive())
    }

    /**
     * Takes the same parameters and defaults as getWxChatMsgLiveData, but calls
     * getEnterpriseWxChatMsg and reports on the same holder.
     */
    fun getEnterpriseWxChatMsgLiveData(
        type: String,
        targetId: String,
        sendId: String,
        audioAndVideo: Boolean,
        id: String?,
        direction: String,
        pageNo: Int,
        includeMsg: String = "0"
    ) {
        val liveData = object : NetWorkOnlyResource<WorkWeChatResponse, Result<WorkWeChatResponse>>() {
            override fun callNet(): LiveData<Result<WorkWeChatResponse>> {
                return customerApi.getEnterpriseWxChatMsg(
                    "1.0",
                    type,
                    targetId,
                    sendId,
                    audioAndVideo,
                    id,
                    direction,
                    pageNo,
                    includeMsg
                )
            }
        }
        wxChatMsgLiveData.setSource(liveData.asLive())
    }

    /**
     * 搜索聊天信息
     */
    fun getSearchWxMsg(
        queryKey: String,
        targetId: String,
        sendId: String,
        pageNo: Int
    ) {
        // Calls searchChatMsg with the query, both ids and the page number; searchWorkWeChatMsg
        // posts to the same searchWxMsgLiveData.
        val liveData = object : NetWorkOnlyResource<WorkWeChatResponse, Result<WorkWeChatResponse>>() {
            override fun callNet(): LiveData<Result<WorkWeChatResponse>> {
                return customerApi.searchChatMsg("1.0", queryKey, targetId, sendId, pageNo)
            }
        }
        searchWxMsgLiveData.setSource(liveData.asLive())
    }

    fun searchWorkWeChatMsg(
        queryKey: String,
        targetId: String,
        sendId: String,
        pageNo: Int
    ) {
        // Same arguments as getSearchWxMsg, sent to searchWorkWeChatMsg instead.
        val liveData = object : NetWorkOnlyResource<WorkWeChatResponse, Result<WorkWeChatResponse>>() {
            override fun callNet(): LiveData<Result<WorkWeChatResponse>> {
                return customerApi.searchWorkWeChatMsg("1.0", queryKey, targetId, sendId, pageNo)
            }
        }
        searchWxMsgLiveData.setSource(liveData.asLive())
    }

    /**
     * Sends msgId alone; the result lands on amr2mp3LiveData.
     */
    fun amr2mp3(msgId: String) {
        val liveData = object : NetWorkOnlyResource<Amr2Mp3, Result<Amr2Mp3>>() {
            override fun callNet(): LiveData<Result<Amr2Mp3>> {
                return customerApi.amr2mp3("1.0", msgId)
            }
        }
        amr2mp3LiveData.setSource(liveData.asLive())
    }

    /**
     * Only the page index varies: the four filter arguments are always null and the page size is
     * fixed at 20.
     */
    fun marketList(pageIndex: Int) {
        val liveData =
            object : NetWorkOnlyResource<MarketActionResult, Result<MarketActionResult>>() {
                override fun callNet(): LiveData<Result<MarketActionResult>> {
                    return customerApi.marketList("1.0", null, null, null, null, pageIndex, 20)
                }
            }
        marketListLiveData.setSource(liveData.asLive())
    }

    /**
     * Sends the id alone and publishes the ShareData on crmShareLiveData.
     */
    fun crmShare(id: String) {
        val liveData =
            object : NetWorkOnlyResource<ShareData, Result<ShareData>>() {
                override fun callNet(): LiveData<Result<ShareData>> {
                    return customerApi.crmShare("1.0", id)
                }
            }
        crmShareLiveData.setSource(liveData.asLive())
    }

    /**
     * Sends the id alone and publishes the list of bindings on queryWeChatCustomerLiveData.
     */
    fun queryWeChatCustomer(id: String) {
        val liveData =
            object : NetWorkOnlyResource<List<WeChatBindInfo>, Result<List<WeChatBindInfo>>>() {
                override fun callNet(): LiveData<Result<List<WeChatBindInfo>>> {
                    return customerApi.getQueryWeChatCustomer("1.0", id)
                }
            }
        queryWeChatCustomerLiveData.setSource(liveData.asLive())
    }

    /**
     * Forwards the map unchanged to the sea binding endpoint. bindWeChatCustomer uses the regular
     * endpoint, and both report on bindWeChatCustomerLiveData.
     */
    fun bindWeChatCustomerSea(map: Map<String, String>) {
        val liveData =
            object : NetWorkOnlyResource<Any, Result<Any>>() {
                override fun callNet(): LiveData<Result<Any>> {
                    return customerApi.bindWeChatCustomerSea("1.0", map)
                }
            }
        bindWeChatCustomerLiveData.setSource(liveData.asLive())
    }

    /**
     * Regular counterpart of bindWeChatCustomerSea, sharing its holder.
     */
    fun bindWeChatCustomer(map: Map<String, String>) {
        val liveData =
            object : NetWorkOnlyResource<Any, Result<Any>>() {
                override fun callNet(): LiveData<Result<Any>> {
                    return customerApi.bindWeChatCustomer("1.0", map)
                }
            }
        bindWeChatCustomerLiveData.setSource(liveData.asLive())
    }

    /**
     * The map allows null values and is forwarded as is; fromSea selects the sea check. Both
     * branches report on checkCustomerNameRepeatLiveData.
     */
    fun checkCustomerNameRepeat(fromSea: Boolean, map: Map<String, String?>) {
        val liveData =
            object : NetWorkOnlyResource<CheckCustomerNameBean, Result<CheckCustomerNameBean>>() {
                override fun callNet(): LiveData<Result<CheckCustomerNameBean>> {
                    return if (fromSea) {
                        customerApi.checkSeaCustomerNameRepeat("1.0", map)
                    } else {
                        customerApi.checkCustomerNameRepeat("1.0", map)
                    }
                }
            }
        checkCustomerNameRepeatLiveData.setSource(liveData.asLive())
    }

    /**
     * Branches the same way as checkCustomerNameRepeat, but returns the detail bean on its own
     * holder, checkCustomerNameRepeatDetailLiveData.
     */
    fun checkCustomerNameRepeatDetail(fromSea: Boolean, map: Map<String, String?>) {
        val liveData =
            object : NetWorkOnlyResource<CheckCustomerNameDetailBean, Result<CheckCustomerNameDetailBean>>() {
                override fun callNet(): LiveData<Result<CheckCustomerNameDetailBean>> {
                    return if (fromSea) {
                        customerApi.checkSeaCustomerNameRepeatDetail("1.0", map)
                    } else {
                        customerApi.checkCustomerNameRepeatDetail("1.0", map)
                    }
                }
            }
        checkCustomerNameRepeatDetailLiveData.setSource(liveData.asLive())
    }
}
