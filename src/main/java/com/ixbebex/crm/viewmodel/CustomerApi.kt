/*
 * Declares the Retrofit HTTP endpoints for customer records and the WeChat chat data tied to them.
 * Most customer operations come in pairs: one under /crm/cs/customer for the main customer list
 * and one under /crm/cs/oc-customer for the sea list. Every method sends a "version" header and
 * returns LiveData<Result<T>>, so Retrofit can only build this interface if a call adapter factory
 * that produces that type is registered. Parameters travel in one of four ways: as single @Query
 * values, as @QueryMap maps, as form fields on @FormUrlEncoded posts, or as @Body objects
 * converted by the configured converter.
 */
package com.ixbebex.crm.viewmodel

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.Amr2Mp3
import com.ixbebex.crm.entity.CheckCustomerNameBean
import com.ixbebex.crm.entity.CheckCustomerNameDetailBean
import com.ixbebex.crm.entity.ContactType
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
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CustomerApi {

    /**
     * 客户销售线索
     */
    @GET("/crm/cs/customer/list")
    fun getCustomerList(
        @Header("version") platFromVersion: String,
        @Query("dataType") dataType: String?,//客户类别
        @Query("search") search: String?,//客户名称和电话
        @Query("levelId") levelId: String?,//客户等级ID
        @Query("tradeId") tradeId: String?,//客户所属行业ID
        @Query("sourceId") sourceId: String?,//客户来源ID
        @Query("beginCreateDate") beginCreateDate: String?,//创建时间-开始
        @Query("endCreateDate") endCreateDate: String?,//创建时间-结束
        @Query("beginFollowUpTime") beginFollowUpDate: String?,//维护时间-开始
        @Query("endFollowUpTime") endFollowUpDate: String?,//维护时间-结束
        @Query("leaderId") leaderId: String?,//负责人ID
        @Query("createBy") createById: String?,//创建人ID
        @Query("phaseId") phaseId: String?,//客户阶段ID
        @Query("sortColumn") sortColumn: String?,//排序的字段
        @Query("sortRule") sortRule: String?,//排序规则
        @Query("pageNo") pageNo: Int,//页码
        @Query("pageSize") pageSize: Int,//每页大小
        @Query("searchType") searchType: String? = null,//搜索类型
        @Query("type") type: String? = null,//客户类型
        @Query("hasWxRemark") hasWxRemark: Int? = 0,//是否查询有电话或者有未标记的微信
        @Query("tagIds") tagIds: String? = null,//标签ID,逗号分割
        @Query("beginUpdateDate") beginUpdateDate: String? = null,//更新时间-开始
        @Query("endUpdateDate") endUpdateDate: String? = null,//更新时间-结束
        @Query("departId") departId: String? = null,//数据范围为部门时传递
        @Query("tradeCount") tradeCount: String? = null
    ): LiveData<Result<ResultCustomerInfo>>
    /**公海*/
    @GET("/crm/cs/oc-customer/list")
    fun getSeaCustomerList(
        @Header("version") platFromVersion: String,
        @Query("dataType") dataType: String?,//客户数据类型
        @Query("search") search: String?,//搜索关键字
        @Query("levelId") levelId: String?,//客户等级
        @Query("tradeId") tradeId: String?,//行业
        @Query("sourceId") sourceId: String?,//客户来源
        @Query("beginCreateDate") beginCreateDate: String?,//创建时间
        @Query("endCreateDate") endCreateDate: String?,//创建时间
        @Query("beginFollowUpTime") beginFollowUpDate: String?,//跟进时间
        @Query("endFollowUpTime") endFollowUpDate: String?,//跟进时间
        @Query("leaderId") leaderId: String?,//负责人
        @Query("createBy") createById: String?,//创建人
        @Query("phaseId") tradeStatus: String?,//阶段
        @Query("sortColumn") sortColumn: String?,
        @Query("sortRule") sortRule: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("hasWxRemark") hasWxRemark: Int? = 0,//是否查询有电话或者有未标记的微信
        @Query("beginUpdateDate") beginUpdateDate: String? = null,//更新时间-开始
        @Query("endUpdateDate") endUpdateDate: String? = null,//更新时间-结束
        @Query("departId") departId: String? = null,//数据范围为部门时传递
        @Query("tradeCount") tradeCount: String? = null
    ): LiveData<Result<ResultCustomerInfo>>
    /**客户详细*/
    @GET("/crm/cs/customer/detail")
    fun getCustomerDetail(
        @Header("version") platFromVersion: String,
        @Query("id") id: String?//客户ID
    ): LiveData<Result<CustomerDetail>>
    /**公海详情*/
    @GET("/crm/cs/oc-customer/detail")
    fun getSeaCustomerDetail(
        @Header("version") platFromVersion: String,
        @Query("id") id: String?//客户ID
    ): LiveData<Result<CustomerDetail>>

    /**
     * 拉取进入微信信息
     */
    @POST("/crm/cs/customer/import/sync-wechat")
    fun syncWeChatInfo(
        @Header("version") platFromVersion: String,
        @Query("customerId") userId: String?//客户ID
    ): LiveData<Result<CustomerDetail>>

    /**客户阶段变更*/
    @POST("/crm/cs/customer/change-phase")
    fun saveCustomerPhase(
        @Header("version") platFromVersion: String,
        @Query("phaseId") phaseId: String?,//阶段ID
        @Query("customerId") customerId: String?,//客户ID
        @Query("lostReason") lostReason: String?//输单原因
    ): LiveData<Result<Void>>

    /**公海客户名称查重详情*/
    @GET("/crm/cs/oc-customer/list/repeat")
    fun checkSeaCustomerNameRepeatDetail(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String?>
    ): LiveData<Result<CheckCustomerNameDetailBean>>

    /**客户名称查重详情*/
    @GET("/crm/cs/customer/list/repeat")
    fun checkCustomerNameRepeatDetail(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String?>
    ): LiveData<Result<CheckCustomerNameDetailBean>>

    /**公海客户名称查重*/
    @GET("/crm/cs/oc-customer/search-repeat")
    fun checkSeaCustomerNameRepeat(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String?>
    ): LiveData<Result<CheckCustomerNameBean>>

    /**客户名称查重*/
    @GET("/crm/cs/customer/search-repeat")
    fun checkCustomerNameRepeat(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String?>
    ): LiveData<Result<CheckCustomerNameBean>>

    /**
     * 获取客户等级
     */
    @GET("/crm/cs/level/list")
    fun getCustomerLevel(
        @Header("version") platFromVersion: String
    ): LiveData<Result<List<CustomerLevel>>>

    /**
     * 获取客户阶段
     */
    @GET("/crm/cs/customer-phase/list")
    fun getCustomerPhase(
        @Header("version") platFromVersion: String
    ): LiveData<Result<List<CustomerPhase>>>

    /**
     * 获取客户标签组
     */
    @GET("/crm/cs/tag-pool/list")
    fun getTagGroupInfo(
        @Header("version") platFromVersion: String
    ): LiveData<Result<List<TagGroupInfo>>>

    /**
     * 更新客户标签
     */
    @FormUrlEncoded
    @POST("/crm/cs/customer/edit-tag")
    fun editTag(
        @Header("version") platFromVersion: String,
        @Field("customerId") customerId: String?,//客户Id
        @Field("tagIds") tagIds: String?//标签Id
    ): LiveData<Result<Void>>

    /**
     * 公海更新客户标签
     */
    @FormUrlEncoded
    @POST("/crm/cs/oc-customer/edit-tag")
    fun editOcCustomerTag(
        @Header("version") platFromVersion: String,
        @Field("customerId") customerId: String?,//客户Id
        @Field("tagIds") tagIds: String?//标签Id
    ): LiveData<Result<Void>>

    /**
     * 获取客户来源
     */
    @GET("/crm/cs/source/list")
    fun getCustomerSource(
        @Header("version") platFromVersion: String
    ): LiveData<Result<List<CustomerLevel>>>

    /**
     * 获取客户所属行业
     */
    @GET("/crm/cs/trade/list")
    fun getCustomerTrade(
        @Header("version") platFromVersion: String
    ): LiveData<Result<List<CustomerLevel>>>

    /**
     * 查询客户关联微信
     */
    @GET("/crm/cs/customer/wework-customer-phone")
    fun getQueryWeChatCustomer(
        @Header("version") platFromVersion: String,
        @Query("customerId") customerId: String?
    ): LiveData<Result<List<WeChatBindInfo>>>

    /**
     * 查询客户关联的企业微信用户
     */
    @GET("/wx/wework/user/query/list-by-customer")
    fun getEnterpriseWxUser(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String>
    ): LiveData<Result<WeChatRecord>>

    /**
     * 查询客户微信信息
     */
    @GET("/crm/cs/customer/wechat-friend")
    fun queryAllWeChatPeople(
        @Header("version") platFromVersion: String,
        @Query("userId") userId: String?,//用户ID
        @Query("gender") gender: String?,//客户性别,性别 0:男 1:女
        @Query("searchKey") searchKey: String?,//搜索关键字
        @Query("searchColumn") searchColumn: String?,//搜索字段
        @Query("status") status: String?,//添加状态
        @Query("hasPhone") hasPhone: String?,//是否有电话
        @Query("hasConRemark") hasConRemark: String?,//是否有联系人备注
        @Query("sortColumn") sortColumn: String?,//排序列(可选"customerNum" 客户编号
        @Query("sortRule") sortRule: String?,//排序规则
        @Query("pageNo") pageNo: Int,//页码
        @Query("pageSize") pageSize: Int//每页长度
    ): LiveData<Result<WeChatCustomerList>>

    /**
     * 查询客户微信信息
     */
    @GET("/crm/cs/oc-customer/wework-customer")
    fun queryAllWeChatPeopleFromSea(
        @Header("version") platFromVersion: String,
        @Query("userId") userId: String?,//用户ID
        @Query("gender") gender: String?,//客户性别,性别 0:男 1:女
        @Query("searchKey") searchKey: String?,//搜索关键字
        @Query("searchColumn") searchColumn: String?,//搜索字段
        @Query("status") status: String?,//添加状态
        @Query("hasPhone") hasPhone: String?,//是否有电话
        @Query("hasConRemark") hasConRemark: String?,//是否有联系人备注
        @Query("sortColumn") sortColumn: String?,//排序列(可选"customerNum" 客户编号
        @Query("sortRule") sortRule: String?,//排序规则
        @Query("pageNo") pageNo: Int,//页码
        @Query("pageSize") pageSize: Int//每页长度
    ): LiveData<Result<WeChatCustomerList>>

    /**
     * 批量导入客户
     */
    @POST("/crm/cs/customer/import/wechat")
    fun importWeChatCustomer(
        @Header("version") platFromVersion: String,
        @Body importWxChatRequest: ImportWxChatRequest
    ): LiveData<Result<Void>>

    /**
     * 公海导入微信
     */
    @POST("/crm/cs/oc-customer/import/wechat")
    fun importWeChatCustomerFromSea(
        @Header("version") platFromVersion: String,
        @Body importWxChatRequest: ImportWxChatRequest
    ): LiveData<Result<Void>>

    /**
     * 绑定微信运营中心客户
     */
    @POST("/crm/cs/customer/bind/single")
    fun bindWeChatCustomer(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String>
    ): LiveData<Result<Any>>

    /**
     * 绑定微信公海客户
     */
    @POST("/crm/cs/oc-customer/bind/single")
    fun bindWeChatCustomerSea(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String>
    ): LiveData<Result<Any>>

    /**
     * 企业微信接口
     */
    @GET("/crm/cs/customer/wework-customer")
    fun queryEnterpriseWeChatPeople(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String>
    ): LiveData<Result<EnterpriseMicroList>>

    /**
     * 逻辑删除运维中心客户
     */
    @FormUrlEncoded
    @POST("/crm/cs/customer/delete")
    fun delCustomer(
        @Header("version") platFromVersion: String,
        @Field("id") id: String?//客户ID
    ): LiveData<Result<DelCustomerEntity>>

    /**
     * 逻辑删除公海客户
     */
    @FormUrlEncoded
    @POST("/crm/cs/oc-customer/delete")
    fun delSeaCustomer(
        @Header("version") platFromVersion: String,
        @Field("id") id: String?//客户ID
    ): LiveData<Result<Void>>

    /**
     * 客户移交
     */
    @FormUrlEncoded
    @POST("/crm/cs/customer/change-leader")
    fun updateCharge(
        @Header("version") platFromVersion: String,
        @Field("customerIds") customerIds: String?,//客户ID
        @Field("leaderId") leaderId: String?,//原负责人id
        @Field("isMoved") isMoved: Int,
        @Field("changeContacts") changeContacts: Int,
        @Field("changeContract") changeContract: Int,
        @Field("changeSaleChance") changeSaleChance: Int
    ): LiveData<Result<DelCustomerEntity>>

    /**
     * 新增客户
     */
    @POST("/crm/cs/customer/add-customers")
    fun postAddCustomer(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<Int>>

    /**
     * 编辑客户
     */
    @POST("/crm/cs/customer/edit-customers")
    fun editCustomer(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<Void>>

    /**
     * 获取客户联系方式类型
     */
    @GET("/crm/cs/customer/anon-contacts-type")
    fun getCustomerContractType(
        @Header("version") platFromVersion: String
    ): LiveData<Result<List<ContactType>>>

    /**
     * 获取客户没权限的线索
     */
    @GET("/crm/cs/customer/anon-list")
    fun getCustomerNoPower(
        @Header("version") platFromVersion: String,
        @Query("search") search: String?,//客户名称和电话
        @Query("pageNo") pageNo: Int,//页码
        @Query("pageSize") pageSize: Int//每页大小
    ): LiveData<Result<ResultCustomerInfo>>

    /**
     * 获取客户成功客户
     */
    @GET("/crm/sales/contract/statistics/count-list")
    fun getCustomerSuccessCustomer(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String>
    ): LiveData<Result<ResultCustomerInfo>>

    /**
     * 获取客户跟进动态成交客户
     */
    @GET("/crm/cs/customer/trends-list")
    fun getFollowUpCustomerSuccessCustomer(
        @Header("version") platFromVersion: String,
        @QueryMap map: Map<String, String>
    ): LiveData<Result<ResultCustomerInfo>>

    /**
     * 获取客户附件
     */
    @GET("/crm/cs/customer/detail/annex")
    fun getCustomerEnclose(
        @Header("version") platFromVersion: String,
        @Query("id") id: String?,
        @Query("pageNo") pageNo: Int,//页码
        @Query("pageSize") pageSize: Int,//每页大小
        @Query("sourceType") sourceType: String?
    ): LiveData<Result<CustomerEnclose>>

    /**
     * 获取公海客户附件
     */
    @GET("/sys/user/file/query/annex")
    fun getSeaCustomerEnclose(
        @Header("version") platFromVersion: String,
        @Query("sourceId") id: String?,
        @Query("pageNo") pageNo: Int,//页码
        @Query("pageSize") pageSize: Int,//每页大小
        @Query("sourceType") sourceType: String?
    ): LiveData<Result<CustomerEnclose>>

    /**
     * 获取客户团队信息
     */
    @GET("/crm/cs/customer/detail/team")
    fun getCustomerTeam(
        @Header("version") platFromVersion: String,
        @Query("id") id: String?
    ): LiveData<Result<CustomerTeam>>

    /**
     * 批量添加客户（任意类型）关联小微组织
     */
    @FormUrlEncoded
    @POST("/crm/cs/customer/partake/add")
    fun addCustomerPartake(
        @Header("version") platFromVersion: String,
        @Field("customerId") customerId: String?,//客户Id
        @Field("userIds") userIds: String?,//参与者的用户ids，多个用逗号分隔
        @Field("changeContacts") changeContacts: String? = "0",
        @Field("changeContract") changeContract: String? = "0",
        @Field("changeSaleChance") changeSaleChance: String? = "0"
    ): LiveData<Result<Void>>

    /**
     * 批量删除客户（任意类型）关联小微组织
     */
    @FormUrlEncoded
    @POST("/crm/cs/customer/partake/delete")
    fun delCustomerPartake(
        @Header("version") platFromVersion: String,
        @Field("customerId") customerId: String?,//客户Id
        @Field("userIds") userIds: String?//参与者的用户ids，多个用逗号分隔
    ): LiveData<Result<Void>>

    /********************************************************************************************************群发消息
     * ***************************************************************************************************
     */
    /**
     * 群态消息列表
     */
    @GET("/crm/surround/market/activity")
    fun marketList(
        @Header("version") platFromVersion: String,
        @Query("name") name: String?,//活动名称
        @Query("startTime") startTime: String?,//开始时间
        @Query("endTime") endTime: String?,//结束时间
        @Query("status") status: String?,//活动状态
        @Query("pageNo") pageNo: Int,//页码
        @Query("pageSize") pageSize: Int//每页长度
    ): LiveData<Result<MarketActionResult>>


    /**
     * 群态消息详情
     */
    @GET("/crm/surround/market/activity/{id}")
    fun marketDetail(
        @Header("version") platFromVersion: String,
        @Path("id") id: String//id
    ): LiveData<Result<MarketDetail>>

    @POST("/crm/surround/activity-partake/share-activity")
    fun crmShare(
        @Header("version") platFromVersion: String,
        @Query("activityId") activityId: String?//id
    ): LiveData<Result<ShareData>>

    //公海调配
    @FormUrlEncoded
    @POST("/crm/cs/oc-customer/distribution/single")
    fun distributionCustomer(
        @Header("version") platFromVersion: String,
        @Field("customerId") customerId: String?,//客户Id
        @Field("userId") userId: String?
    ): LiveData<Result<Void>>

    //公海获取
    @FormUrlEncoded
    @POST("/crm/cs/oc-customer/receive/single")
    fun receiveCustomer(
        @Header("version") platFromVersion: String,
        @Field("id") id: String?
    ): LiveData<Result<Void>>

    //公海释放
    @FormUrlEncoded
    @POST("/crm/cs/customer/back")
    fun backSea(
        @Header("version") platFromVersion: String,
        @Field("id") id: String?,
        @Field("reason") reason: String?
    ): LiveData<Result<Void>>

    //公海-更新客户
    @POST("/crm/cs/oc-customer/update-oc")
    fun editSeaCustomer(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<SeaCustomer>>

    //公海-创建客户
    @POST("/crm/cs/oc-customer/add-oc")
    fun postAddSeaCustomer(
        @Header("version") platFromVersion: String,
        @Body body: RequestBody
    ): LiveData<Result<SeaCustomer>>

    //公海批量导入微信客户
    @POST("crm/cs/oc-customer/bind/batch")
    fun importEnterpriseMicroCustomerFromSea(
        @Header("version") platFromVersion: String,
        @Body request: ImportEnterpriseMicroRequest
    ): LiveData<Result<Void>>

    /**
     * 批量导入企业微信客户
     */
    @POST("/crm/cs/customer/bind/batch")
    fun importEnterpriseMicroCustomer(
        @Header("version") platFromVersion: String,
        @Body
        request: ImportEnterpriseMicroRequest
    ): LiveData<Result<Void>>

    //进入会话-新-备注
    @GET("/wx/wx-assistant/user-list")
    fun getWxUser(
        @Header("version") platFromVersion: String,
        @Query("friendWechatId") friendWechatId: String?
    ): LiveData<Result<List<WxUserEntity>>>

    //查询聊天记录
    @GET("/wx/wx-assistant/query/list")
    fun searchChatMsg(
        @Header("version") platFromVersion: String,
        @Query("queryKey") queryKey: String?,//查询关键字
        @Query("targetId") targetId: String?,//对方微信好友id
        @Query("sendId") sendId: String?,//我们保存的微信id
        @Query("pageNo") pageNo: Int,//页码
        @Query("type") type: String? = "PRIVATE",
        @Query("pageSize") pageSize: Int = 40,//每页长度
        @Query("search") search: Boolean = true//是否高级搜索
    ): LiveData<Result<WorkWeChatResponse>>

    /**
     * Loads a page of wx-assistant messages anchored on one message id, paging in the given
     * direction; searchChatMsg instead finds messages by keyword. includeMsg is a string flag: "1"
     * includes the anchor message and the default "0" leaves it out. audioAndVideo is a non-null
     * Boolean, so it is always sent as "true" or "false". For example, pageNo = 1 with the
     * defaults produces pageNo=1&includeMsg=0&pageSize=40. Any of type, targetId, sendId, id or
     * direction that is null is dropped from the query.
     */
    @GET("/wx/wx-assistant/query/locate-msg")
    fun getWxChatMsg(
        @Header("version") platFromVersion: String,
        @Query("type") type: String?,//类型
        @Query("targetId") targetId: String?,//targetId Android是在微信用户中，iOS是在群聊里面
        @Query("sendId") sendId: String?,//我们保存的微信id
        @Query("audioAndVideo") audioAndVideo: Boolean,
        @Query("id") id: String?,//微信消息id
        @Query("direction") direction: String?,//微信消息方向
        @Query("pageNo") pageNo: Int,//页码
        @Query("includeMsg") includeMsg: String? = "0",//是否包含消息本身 1:包含, 0:不包含
        @Query("pageSize") pageSize: Int = 40//每页长度
    ): LiveData<Result<WorkWeChatResponse>>

    //获取语音文件流
    @GET("/wx/wx-assistant/resource/amr2mp3")
    fun amr2mp3(
        @Header("version") platFromVersion: String,
        @Query("msgId") msgId: String?//消息id
    ): LiveData<Result<Amr2Mp3>>

    //查询聊天记录
    @GET("/wx/wework/msg/query/list")
    fun searchWorkWeChatMsg(
        @Header("version") platFromVersion: String,
        @Query("queryKey") queryKey: String?,//查询关键字
        @Query("targetId") targetId: String?,//对方微信好友id
        @Query("sendId") sendId: String?,//我们保存的微信id
        @Query("pageNo") pageNo: Int,//页码
        @Query("type") type: String? = "PRIVATE",
        @Query("pageSize") pageSize: Int = 40,//每页长度
        @Query("search") search: Boolean = true//是否高级搜索
    ): LiveData<Result<WorkWeChatResponse>>

    /**
     * Has the same parameter shape and defaults as getWxChatMsg but reads from the /wx/wework/msg
     * endpoints, pairing with searchWorkWeChatMsg the way getWxChatMsg pairs with searchChatMsg.
     * Both calls return WorkWeChatResponse, so one parser covers either source. For example, a
     * call with pageNo = 2, includeMsg = "1" and no pageSize sends
     * pageNo=2&includeMsg=1&pageSize=40, which returns the anchor message together with its
     * neighbours. Because audioAndVideo has no default, every caller must choose it explicitly.
     */
    @GET("/wx/wework/msg/query/locate-msg")
    fun getEnterpriseWxChatMsg(
        @Header("version") platFromVersion: String,
        @Query("type") type: String?,//类型
        @Query("targetId") targetId: String?,//targetId Android是在微信用户中，iOS是在群聊里面
        @Query("sendId") sendId: String?,//我们保存的微信id
        @Query("audioAndVideo") audioAndVideo: Boolean,
        @Query("id") id: String?,//微信消息id
        @Query("direction") direction: String?,//微信消息方向
        @Query("pageNo") pageNo: Int,//页码
        @Query("includeMsg") includeMsg: String? = "0",//是否包含消息本身 1:包含, 0:不包含
        @Query("pageSize") pageSize: Int = 40//每页长度
    ): LiveData<Result<WorkWeChatResponse>>

}
