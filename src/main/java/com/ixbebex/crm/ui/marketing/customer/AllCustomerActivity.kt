/*
 * Shows a paged customer list, either the normal list or the public pool when the FROM_SEA extra
 * is true, configured by intent extras read in onCreate. Filter state lives in fields (many
 * internal so helper listeners and factories built with this activity can change them). Every load
 * goes through initCustomer, which sends that state plus pageNo to the view model. Refresh,
 * load-more, EventBus events and a successful WeChat bind set pageNo first. The
 * allCustomerLiveData observer then replaces customerInfos when pageNo is 1 and appends otherwise.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.core.BasePopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.constant.BusinessConfigure
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.CustomerLevel
import com.ixbebex.crm.entity.CustomerType
import com.ixbebex.crm.entity.RefreshCustomerList
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.entity.ResultCustomerInfo
import com.ixbebex.crm.entity.TagGroupInfo
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.widget.BindWeChatPopupWindow
import com.ixbebex.crm.widget.CustomerMorePopup

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also serves as the listener for CustomerMorePopup, whose three item callbacks at the end open
 * the matching create or import screen.
 */
class AllCustomerActivity : BaseActivity(), CustomerMorePopup.OnPopWindowItemClickListener {

    internal val bindWeChatPopupWindow: (Int) -> BindWeChatPopupWindow = BindWeChatPopupWindowFactory(this)

    /**
     * Scoped to this activity through ViewModelProvider and created on first use, which is the
     * observer setup in initModel.
     */
    internal val allCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    /**
     * Built lazily by the factory from this activity, so it is first created when initView
     * attaches it to the RecyclerView.
     */
    private val allCustomerAdapter by lazy(AllCustomerAdapterFactory(this))

    /**
     * Set by isWeChatLayout from the authority for the current list kind, then passed to the
     * adapter and to the search screen.
     */
    private var weChatLayoutVisible = false
    /**
     * Only ever switched to true, by isWeChatWork when the menu authority holds a WEWORK entry.
     */
    private var isWeChatWork: Boolean = false
    /**
     * When either this or transactionCustomer is true, initCustomer sends the map-based request
     * instead of the compound query, and initView does not copy the selected customer category
     * into the title.
     */
    private var isFollowTime = false
    private var transactionCustomer = false
    private var isNewCustomer = false
    internal var fromSea = false//是否是公海
    internal var homeClick = false//是否是首页跳转而来
    /**
     * Empty selects the "全部" entry in customerLevelList, and "0" selects the "无级别" entry.
     */
    internal var levelId = ""
    private var levelName = ""
    internal var phaseId = ""
    internal var tagIds = ""
    internal var hasWxRemark: Int? = 0
    /**
     * Besides sorting the query, this is stamped on each loaded record as searchTimeType unless
     * isFollowTime is set.
     */
    internal var sortColumn = "updateTime"//复合查询-排序列
    internal var sortRule = "DESC"//复合查询-排序类型
    private var numberTransactions: String? = null//成交客户-成交次数
    private var search: String? = null//复合查询-搜索关键字
    internal var type: String? = null//复合查询-客户类型
    private var beginCreateDate: String? = null //开始时间
    private var endCreateDate: String? = null//结束时间
    private var beginFollowUpDate: String? = null //开始时间
    private var endFollowUpDate: String? = null//结束时间
    private var beginUpdateDate: String? = null //开始时间
    private var endUpdateDate: String? = null//结束时间
    private var departId: String? = null//部门ID
    private var createById: String? = null//归属人ID
    private var leaderId: String? = null//负责人ID
    private var tradeStatus: String? = null//成交状态
    private var tipName: String = "" //标题
    internal var dataType: String? = null//成交客户-客户分类

    private var customerMorePopup: CustomerMorePopup? = null
    internal var choiceCustomerDialog: ChoiceCustomerDialog? = null
    internal var customerAllFilterDialog: CustomerAllFilterDialog? = null
    internal var customerAllTypeDialog: ChoiceCustomerTypeDialog? = null
    internal var choiceTimeDialog: ChoiceTimeDialog? = null
    internal var checkDuplicateDialog: BasePopupView? = null
    /**
     * One-based page index; the value 1 means the next successful result replaces the list instead
     * of extending it.
     */
    var pageNo: Int = 1
    /**
     * Backing list for the adapter; the item click handler indexes it by adapter position, so it
     * must stay in step with what was last notified.
     */
    internal val customerInfos = ArrayList<CustomerInfo>()
    /**
     * Evaluated once on first access, so isWeChatWork must already have run (it does in initView)
     * or the WeChat-name option is left out for the life of the screen.
     */
    internal val checkDuplicateList by lazy {
        if (isWeChatWork) {
            arrayListOf("客户名", "微信名", "联系信息")
        } else arrayListOf("客户名", "联系信息")
    }
    /**
     * Starts at -1, which is outside every index of checkDuplicateList.
     */
    internal var checkDuplicateNamePosition = -1
    /**
     * Both lists are filled by the observers in initModel, each with two fixed leading entries
     * followed by the server data.
     */
    internal val customerLevelList = mutableListOf<CustomerLevel>()
    internal val customerPhaseList = mutableListOf<CustomerLevel>()
    internal var mTagList = mutableListOf<TagGroupInfo>()
    internal var mSelectedTagIdList = mutableListOf<Int>()
    /**
     * Invoked only when the duplicate-check button is tapped while checkDuplicateDialog is null.
     */
    private val checkDuplicatePop: () -> BasePopupView = CheckDuplicatePopupProvider(this)
    internal var bindWeChatPosition: Int = 0
    internal var selectDialog1 = false
    internal var selectDialog2 = false
    internal var selectDialog3 = false
    internal var selectUserAvatar: String = ""

    companion object {
        /**
         * Same text as the literal key onCreate and the launched screens use for the public-pool
         * flag.
         */
        const val FROM_SEA = "FROM_SEA"//是否来自公海
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All extras are copied into fields before initModel and initView, because the first
        // initCustomer call and the initial check flags read them.
        setContentView(R.layout.all_customer_activity)

        fromSea = intent.getBooleanExtra("FROM_SEA", false)
        isFollowTime = intent?.getBooleanExtra("isFollowTime", false) ?: false
        homeClick = intent?.getBooleanExtra("home_click", false) ?: false
        levelId = intent?.getStringExtra("levelId") ?: ""
        levelName = intent?.getStringExtra("levelName") ?: ""
        numberTransactions = intent?.getStringExtra("number_transactions")
        departId = intent?.getStringExtra("department_id") ?: ""
        createById = intent?.getStringExtra("createById") ?: ""
        phaseId = intent?.getStringExtra("phaseId") ?: ""
        tipName = intent?.getStringExtra("tipName") ?: ""
        transactionCustomer = intent?.getBooleanExtra("transactionCustomer", false) ?: false
        isNewCustomer = intent?.getBooleanExtra("isNewCustomer", false) ?: false

        // A home-screen launch hides the tabs, status icon, search bar and filters, and shows the
        // tip and centre title instead.
        findViewById<TextView>(R.id.tv_home_tip).visibility = if (homeClick) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.linearTab).visibility = if (!homeClick) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.img_status).visibility = if (!homeClick) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.layout_add_search).visibility = if (!homeClick) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.linearSelect).visibility = if (!homeClick) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvCenterTitle).visibility = if (homeClick) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_home_tip).text = tipName

        // Chooses which date range start_time and end_time fill. Without a levelId they go to the
        // follow-up range when isFollowTime is set, else to the creation range. With a levelId
        // such as "3" they always go to the creation range.
        if (levelId.isEmpty()) {
            if (!isFollowTime) {
                beginCreateDate = intent?.getStringExtra("start_time") ?: ""
                endCreateDate = intent?.getStringExtra("end_time") ?: ""
            } else {
                beginFollowUpDate = intent?.getStringExtra("start_time") ?: ""
                endFollowUpDate = intent?.getStringExtra("end_time") ?: ""
            }
        } else {
            beginCreateDate = intent?.getStringExtra("start_time") ?: ""
            endCreateDate = intent?.getStringExtra("end_time") ?: ""
        }

        // Observers are attached before initView issues the first list and reference-data
        // requests.
        initModel()
        initView()
        initFilterDialog()
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        ImmersionBar.with(this)
            .transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(findViewById<RelativeLayout>(R.id.includeHead))
            .fullScreen(false)
            .init()
        // The add button is shown only with the operation authority for the current list kind.
        findViewById<ImageView>(R.id.imgAdd).visibility = if (fromSea) {
            viewVisibleOrGone(AllAuthorityUtil.instant.ocCustomerListUnOperationAuthority.invoke())
        } else {
            viewVisibleOrGone(AllAuthorityUtil.instant.customerListUnOperationAuthority.invoke())
        }
        // Both checks must run before the adapter is configured and before anything reads
        // checkDuplicateList.
        isWeChatLayout()
        isWeChatWork()
        findViewById<TextView>(R.id.tvSelectNumber).visibility = View.VISIBLE
        // Authority is checked again on tap, then any open filter dialog is dismissed so only the
        // more-popup stays on screen.
        findViewById<ImageView>(R.id.imgAdd).setOnClickListener {
            if (fromSea) {
                if (!AllAuthorityUtil.instant.ocCustomerListUnOperationAuthority.invoke()) {
                    CallBack.errorToask("暂无权限！")
                    return@setOnClickListener
                }
            } else {
                if (!AllAuthorityUtil.instant.customerListUnOperationAuthority.invoke()) {
                    CallBack.errorToask("暂无权限！")
                    return@setOnClickListener
                }
            }
            choiceCustomerDialog?.dismiss()
            customerAllTypeDialog?.dismiss()
            customerAllFilterDialog?.dismiss()
            choiceTimeDialog?.dismiss()
            checkDuplicateDialog?.dismiss()
            customerMorePopup = CustomerMorePopup(this, this, fromSea, isWeChatWork)
            customerMorePopup?.showPopupWindow(findViewById<ImageView>(R.id.imgAdd))
        }
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener {
            val intent = Intent(this@AllCustomerActivity, CustomerSearchActivity::class.java)
            intent.putExtra("WHERE_FROM", "")
            intent.putExtra("FROM_SEA", fromSea)
            intent.putExtra("WE_CHAT_JURISDICTION", weChatLayoutVisible)
            startActivity(intent)
        }
        // The public pool gets a fixed "公海" title and has no customer-category selector.
        if (fromSea) {
            findViewById<ImageView>(R.id.img_status).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvCenterTitle).text = "公海"
            findViewById<TextView>(R.id.tvCenterTitle).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearSelect).visibility = View.GONE
        } else {
            // Copies the checked category's name and type into the selector. If several entries
            // are checked, the last one wins, and dataType then feeds the request.
            for (customer in BusinessConfigure.selectCustomerList) {
                if (customer.check && !transactionCustomer && !isFollowTime) {
                    findViewById<TextView>(R.id.tvSelectTitle).text = customer.name
                    dataType = customer.type
                }
            }
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.customerRecycle).apply {
            layoutManager = LinearLayoutManager(this@AllCustomerActivity)
            adapter = allCustomerAdapter
        }
        allCustomerAdapter.apply {
            setBindWeChatVisible(weChatLayoutVisible)
            // Opens the detail screen for the tapped record, passing its id, leader id, the pool
            // flag and the type value the adapter reports.
            onClick = { position, type ->
                val intent = Intent(this@AllCustomerActivity, CustomerDetailActivity::class.java)
                intent.putExtra("USER_ID", customerInfos[position].id.toString())
                intent.putExtra("LEARD_ID", customerInfos[position].leaderId)
                intent.putExtra("FROM_SEA", fromSea)
                intent.putExtra("WECHAT_TYPE", type)
                startActivity(intent)
            }
        }
        // Load-more raises pageNo before requesting, and the failure branch of the list observer
        // lowers it again. For example, a failed load of page 3 leaves pageNo at 2, so the next
        // pull asks for page 3 again.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNo += 1
                initCustomer()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                initCustomer()
            }
        })
        initCustomer()
        // Reference data for the filter dialogs; the level, phase and tag results land in the
        // lists fed by initModel.
        allCustomerViewModel.getCustomerLevel()
        allCustomerViewModel.getCustomerTrade()
        allCustomerViewModel.getCustomerSource()
        allCustomerViewModel.getCustomerPhase()
        allCustomerViewModel.getTagGroupInfoLiveData()
    }

    private fun isWeChatLayout() {
        weChatLayoutVisible = if (!fromSea) {
            //客户列表接入微信、更多批量导入接入微信
            AllAuthorityUtil.instant.getCustomerImportWework()
        } else {
            //客户公海列表接入微信、更多批量导入接入微信
            AllAuthorityUtil.instant.getOcCustomerImportWework()
        }
    }

    private fun isWeChatWork() {
        val authority = Authority.getInstance(this@AllCustomerActivity).menuAuth
        // A null menuAuth or no WEWORK entry leaves isWeChatWork false.
        val code = authority?.let { authority.find { it.code == "WEWORK" } }
        code?.let { isWeChatWork = true }
    }

    private fun initModel() {
        allCustomerViewModel.allCustomerLiveData.observe(this, Observer<Resource<ResultCustomerInfo>> {
            when (it.status) {
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    it.data?.let { data ->
                        if (data.records.isEmpty() && pageNo == 1) {
                            findViewById<LinearLayout>(R.id.linearNoData).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.customerRecycle).visibility = View.GONE
                            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                            findViewById<TextView>(R.id.tvSelectNumber).text = ""
                        } else {
                            findViewById<LinearLayout>(R.id.linearNoData).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.customerRecycle).visibility = View.VISIBLE
                            allCustomerAdapter.noMoreData = data.noData
                            if (pageNo == 1) {
                                // Clearing happens only on a successful page-1 result, so a failed
                                // refresh keeps the old rows visible.
                                customerInfos.clear()
                                findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                            } else {
                                findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                            }
                            data.records.forEach {
                                it.searchTimeType = if (isFollowTime) "followUpTime" else sortColumn
                                customerInfos.add(it)
                            }
                            if (data.total > 0) {
                                findViewById<TextView>(R.id.tvSelectNumber).text = "(${data.total})"
                            } else findViewById<TextView>(R.id.tvSelectNumber).text = ""
                            allCustomerAdapter.notifyDataSetChanged()
                        }
                        // Load-more stays enabled only while the server reports more data.
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(!data.noData)
                    }
                }
                Status.LOADING -> showLoadingDialog("")
                else -> {
                    dismissLoadingDialog()
                    // Rolls back the page advanced by onLoadMore so the same page is requested
                    // next time; page 1 is never lowered.
                    if (pageNo > 1) pageNo -= 1
                    findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                }
            }
        })
        allCustomerViewModel.customerPhaseListData.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // The two leading entries are "全部", with a null id and checked when phaseId is
                    // empty, and "未开始", with id 0. Server phases follow, checked by string match
                    // against phaseId, with id and weight converted by toInt, which throws if they
                    // are not integer text.
                    customerPhaseList.add(CustomerLevel(null, "全部", 0, phaseId.isEmpty()))
                    customerPhaseList.add(CustomerLevel(0, "未开始", 0, phaseId == "0"))
                    it.data?.let { data ->
                        for (phase in data) {
                            phase.check = phaseId == phase.id
                            val level = CustomerLevel(phase.id.toInt(), phase.name, phase.weight.toInt(), phase.check)
                            customerPhaseList.add(level)
                        }
                    }
                }
                else -> {
                }
            }
        })
        allCustomerViewModel.customerLevelLiveData.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    customerLevelList.add(CustomerLevel(null, "全部", 0, levelId.isEmpty()))
                    customerLevelList.add(CustomerLevel(0, "无级别", 0, levelId == "0"))
                    it.data?.let { data ->

                        customerLevelList.addAll(data)

                        // Check flags are recomputed over the whole list, including the leading
                        // entries. A null id compares as "", so an empty levelId checks only "全部".
                        for (level in customerLevelList) {
                            level.check = levelId == (level.id?.toString() ?: "")
                        }
                    }
                }
                else -> {}
            }
        })
        allCustomerViewModel.tagGroupInfoLiveData.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.isNotEmpty()) {
                            mTagList.clear()
                            mTagList.addAll(data)
                        }
                    }
                }
                else -> {
                }
            }
        })
        allCustomerViewModel.bindWeChatCustomerLiveData.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // Reloads from page 1, so the list is replaced instead of appended.
                    pageNo = 1
                    initCustomer()
                }
                else -> {}
            }
        })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread; only list and to-do refresh events trigger a reload from page
     * 1, and other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(any: Any) {
        when (any) {
            is RefreshCustomerList, is RefreshToDo -> {
                pageNo = 1
                initCustomer()
            }
        }
    }

    private fun initFilterDialog() {
        // The category selector gets no listener in the public pool, matching its hidden state
        // from initView.
        if (!fromSea) findViewById<LinearLayout>(R.id.linearSelect).setOnClickListener(FilterDialogClickListener(this))
        findViewById<LinearLayout>(R.id.linearCreateTime).setOnClickListener(TimeFilterClickListener(this))
        val list = mutableListOf<CustomerType>()
        for (data in Util.customerTypeItemList) {
            list.add(CustomerType(data.type, data.title))
        }
        findViewById<LinearLayout>(R.id.linearAllType).setOnClickListener(AllTypeClickListener(this, list))
        findViewById<LinearLayout>(R.id.linearAllFilter).setOnClickListener(AllFilterClickListener(this))
        // Closes the other dialogs first. While checkDuplicateDialog is null, a tap creates and
        // shows the popup; once it is set, a tap only dismisses it.
        findViewById<TextView>(R.id.tv_check_duplicate).setOnClickListener {
            choiceCustomerDialog?.dismiss()
            choiceTimeDialog?.dismiss()
            customerAllTypeDialog?.dismiss()
            customerMorePopup?.dismiss()
            if (checkDuplicateDialog == null) {
                checkDuplicateDialog = checkDuplicatePop()
                checkDuplicateDialog?.show()
            } else checkDuplicateDialog?.dismiss()
        }
    }

    internal fun initCustomer() {
        // The compound query is used unless the screen was opened for transaction or follow-time
        // customers.
        if (!transactionCustomer && !isFollowTime) {
            allCustomerViewModel.initAllCustomerLiveData(
                dataType, search, levelId, phaseId, null, type,
                null, beginCreateDate, endCreateDate,
                beginFollowUpDate, endFollowUpDate, leaderId, createById, tradeStatus,sortColumn, sortRule, pageNo, 0, fromSea,
                null, hasWxRemark, tagIds,
                beginUpdateDate, endUpdateDate, departId, numberTransactions
            )
        } else {
            // Alternate request with a fixed page size of "40". Missing values are sent as "", and
            // dateType falls back to "ALL". For example, transactionCustomer with no
            // number_transactions extra sends tradeCount "".
            val map = mutableMapOf<String, String>()
            if (transactionCustomer) {
                map["dateType"] = dataType ?: "ALL"
                map["tradeCount"] = numberTransactions ?: ""
                map["endDate"] = endCreateDate ?: ""
                map["startDate"] = beginCreateDate ?: ""
                map["pageNo"] = pageNo.toString()
                map["userId"] = createById ?: ""
                map["pageSize"] = "40"
                map["departId"] = departId ?: ""
            } else {
                map["dateType"] = dataType ?: "ALL"
                map["endDate"] = endFollowUpDate ?: ""
                map["startDate"] = beginFollowUpDate ?: ""
                map["pageNo"] = pageNo.toString()
                map["pageSize"] = "40"
                map["departId"] = departId ?: ""
            }
            // isFollowTime tells the view model which of the two map-based requests to make; the
            // result is still observed through the same list handler.
            allCustomerViewModel.getCustomerSuccessCustomer(map, isFollowTime)
        }
    }

    /**
     * Each menu callback forwards fromSea so the opened screen works on the same list kind.
     */
    override fun onManualCreateClick() {//手动创建
        val intent = Intent(this, AddCustomerActivity::class.java)
        intent.putExtra("FROM_SEA", fromSea)
        startActivity(intent)
    }

    override fun onFastImportClick() {//快速导入
        val intent = Intent(this, WxImportContactActivity::class.java)
        intent.putExtra("FROM_SEA", fromSea)
        startActivity(intent)
    }

    /**
     * Opens the same import screen as onFastImportClick, differing only by the isEnterpriseWeChat
     * flag.
     */
    override fun onEnterpriseWeChatClick() {//企业微信
        val intent = Intent(this, WxImportContactActivity::class.java)
        intent.putExtra("isEnterpriseWeChat", true)
        intent.putExtra("FROM_SEA", fromSea)
        startActivity(intent)
    }
}
