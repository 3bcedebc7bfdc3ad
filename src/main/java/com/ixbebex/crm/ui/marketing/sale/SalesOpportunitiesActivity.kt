/*
 * Shows a paged, pull-to-refresh list of sales opportunities. The list is filtered by a data type,
 * a sales phase, and the customer, creation-time range, department and level passed in the
 * launching intent, and it is sorted by a column and direction the user toggles in a popup. Every
 * filter or sort change goes through initSalesChance, which asks SaleViewModel for a page. The
 * observer on salesChangeListData then either replaces chanceList (first page) or appends to it,
 * and it is the only place pageNo advances. Each of the three popups is held in a nullable field
 * that marks it as open until its dismiss callback clears it, and EventBus refresh events reload
 * from page 1.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.app.Activity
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
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.BusinessConfigure
import com.ixbebex.crm.entity.RefreshSaleChanceList
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.entity.SalesChance
import com.ixbebex.crm.entity.SalesPhaseLevel
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerDialog
import com.ixbebex.crm.ui.marketing.sale.adapter.SalesOpportunitiesAdapter
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.SaleViewModel
import com.ixbebex.crm.widget.SalesPhasePopup
import com.ixbebex.crm.widget.SalesTimePopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 销售机会列表
 */
class SalesOpportunitiesActivity : BaseActivity() {

    /**
     * Created on first access; because it comes from ViewModelProvider scoped to this activity,
     * the same instance survives configuration changes.
     */
    private val saleViewModel: SaleViewModel by lazy {
        ViewModelProvider(this).get(SaleViewModel::class.java)
    }
    /**
     * Assigned in initAdapter, which onCreate runs before initViewModel, so the list observer can
     * use it.
     */
    private lateinit var salesOpportunitiesAdapter: SalesOpportunitiesAdapter
    private var pageType: String? = null
    private var customerId: String? = null
    /**
     * The adapter is built with this same list instance, so the list must be cleared and filled in
     * place, never reassigned.
     */
    private var chanceList: MutableList<SalesChance> = arrayListOf()
    /**
     * Non-null only while the type dialog is open; its dismiss callback sets it back to null, so a
     * second click on the selector closes it instead of opening another.
     */
    private var choiceContractDialog: ChoiceCustomerDialog? = null
    /**
     * Overwritten in initView by the checked entry of BusinessConfigure.selectSaleChanceList, and
     * later by the type dialog.
     */
    private var dataType = "ALL"

    /**
     * Same open/closed convention as choiceContractDialog: non-null while shown, reset in the
     * popup's dismiss callback.
     */
    var salesTimePopup: SalesTimePopup? = null
    var salesPhasePopup: SalesPhasePopup? = null

    /**
     * Sent with every list request; the sort popup callbacks switch the column or flip the
     * direction.
     */
    var sortColumn = "followUpTime"
    var sortRule = "DESC"
    /**
     * The page the next request asks for: reset to 1 on refresh, incremented only after a
     * successful non-empty response.
     */
    var pageNo = 1
    /**
     * Comes from the intent (empty if absent) until the phase popup replaces it with the chosen
     * entry's id.
     */
    var salePhaseId: String? = null
    //销售阶段列表
    val phaseLevelList = mutableListOf<SalesPhaseLevel>(SalesPhaseLevel("0", "全部阶段", "", true))
    /**
     * A non-empty start time switches the page to a fixed-range view: the tip text shows, and the
     * tabs, type selector and add/search bar are hidden.
     */
    private var startTime: String = ""
    private var endTime: String = ""

    /**
     * Passed through unchanged as leaderDepartIdList and customerLevelId; empty when the intent
     * lacks them.
     */
    private var departmentId: String = ""
    private var levelId = ""
    private var tipName: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_opportunities)
        ImmersionBar.with(this).run {
            transparentBar()
            statusBarColor(R.color.c_FFF)
            statusBarDarkFont(true, 0.2f)
            titleBarMarginTop(findViewById<RelativeLayout>(R.id.rlToolbar))
            fullScreen(false)
            init()
        }
        //CRM_INDEX
        pageType = intent.getStringExtra("PAGE_TYPE")
        customerId = intent.getStringExtra("CUSTOMER_ID")
        startTime = intent?.getStringExtra("start_time") ?: ""
        endTime = intent?.getStringExtra("end_time") ?: ""
        departmentId = intent?.getStringExtra("department_id") ?: ""
        levelId = intent?.getStringExtra("levelId") ?: ""
        salePhaseId = intent?.getStringExtra("salePhaseId") ?: ""
        tipName = intent?.getStringExtra("tipName") ?: ""
        // The result of this read is discarded.
        intent?.getBooleanExtra("isChangeNumber", false)
        findViewById<TextView>(R.id.tv_home_tip).visibility =
            if (startTime.isEmpty()) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.linearTab).visibility =
            if (startTime.isEmpty()) View.VISIBLE else View.GONE
        // The type selector replaces the title only in the unfiltered CRM_INDEX mode.
        if (startTime.isEmpty()) {
            if (pageType == "CRM_INDEX") {
                findViewById<LinearLayout>(R.id.linearSelect).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linearSelect).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.linearSelect).visibility = View.GONE
        }
        // This runs after the branch above, so tvTitle ends up visible only when startTime is
        // non-empty, whatever pageType is.
        findViewById<TextView>(R.id.tvTitle).visibility =
            if (startTime.isEmpty()) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_add_search).visibility =
            if (startTime.isEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_home_tip).text = tipName

        // Order matters: the adapter must exist before initViewModel starts the first request,
        // because the list observer touches salesOpportunitiesAdapter, a lateinit.
        initView()
        initAdapter()
        initViewModel()
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener {
            val intent = Intent(this, SearchSealChangeActivity::class.java)
            startActivity(intent)
        }
        // Registered after the views are set up, so onEvent can reload immediately; unregistered
        // in onDestroy.
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        // If several entries are checked, the last one wins; if none is, dataType stays "ALL" and
        // the title keeps its layout text.
        BusinessConfigure.selectSaleChanceList.forEach {
            if (it.check) {
                findViewById<TextView>(R.id.tvSelectTitle).text = it.name
                dataType = it.type
            }
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Passing false keeps pageNo, so load-more requests the page after the last one
                // received.
                initSalesChance(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                initSalesChance()
            }
        })
        // The add button shows only when the authority check allows adding a sales opportunity.
        findViewById<ImageView>(R.id.imgAdd).visibility =
            viewVisibleOrGone(AllAuthorityUtil.instant.getSaleChanceAdd.invoke())
        findViewById<ImageView>(R.id.imgAdd).setOnClickListener {
            val intent = Intent(this, AddSaleChangeActivity::class.java)
            startActivity(intent)
        }
        //返回
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        //销售机会类型选择
        findViewById<LinearLayout>(R.id.linearSelect).setOnClickListener {
            showSaleChanceTypeDialog()
        }
        //时间筛选
        findViewById<LinearLayout>(R.id.llTimeSelect).setOnClickListener {
            // Tapping the tab while the popup is open closes it; the dismiss callback then resets
            // the arrow and the field.
            if (salesTimePopup != null) {
                salesTimePopup?.dismiss()
            } else {
                salesTimePopup = SalesTimePopup(this, sortColumn, sortRule)
                //消失回调
                salesTimePopup?.dismissCallBack = {
                    findViewById<ImageView>(R.id.imgTimeStatus).setImageResource(R.mipmap.pull_down_icon)
                    salesTimePopup = null
                }
                // Each sort callback either flips the direction of the current column or switches
                // to a new column in ascending order. For example, with followUpTime/DESC a tap
                // gives followUpTime/ASC, while a tap on creation time gives createTime/ASC. It
                // then reloads from page 1.
                salesTimePopup?.onFollowTimeClick = {
                    findViewById<TextView>(R.id.tvTimeTitle).text = "最后跟进时间"
                    if (sortColumn == "followUpTime") {
                        if (sortRule == "ASC") {
                            sortRule = "DESC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                        } else {
                            sortRule = "ASC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                        }
                    } else {
                        sortColumn = "followUpTime"
                        sortRule = "ASC"
                        findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                    }
                    initSalesChance()
                }
                // Same toggle rule as above, for the createTime column.
                salesTimePopup?.onCreateTimeClick = {
                    findViewById<TextView>(R.id.tvTimeTitle).text = "创建时间"
                    if (sortColumn == "createTime") {
                        if (sortRule == "ASC") {
                            sortRule = "DESC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                        } else {
                            sortRule = "ASC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                        }
                    } else {
                        sortColumn = "createTime"
                        sortRule = "ASC"
                        findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                    }
                    initSalesChance()
                }
                // Same toggle rule, for the statementTime column.
                salesTimePopup?.onEndTimeCallBack = {
                    findViewById<TextView>(R.id.tvTimeTitle).text = "结单时间"
                    if (sortColumn == "statementTime") {
                        if (sortRule == "ASC") {
                            sortRule = "DESC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                        } else {
                            sortRule = "ASC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                        }
                    } else {
                        sortColumn = "statementTime"
                        sortRule = "ASC"
                        findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                    }
                    initSalesChance()
                }
                // Same toggle rule, for the chanceMoney column.
                salesTimePopup?.onSalesAmountCallBack = {
                    findViewById<TextView>(R.id.tvTimeTitle).text = "销售金额"
                    if (sortColumn == "chanceMoney") {
                        if (sortRule == "ASC") {
                            sortRule = "DESC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                        } else {
                            sortRule = "ASC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                        }
                    } else {
                        sortColumn = "chanceMoney"
                        sortRule = "ASC"
                        findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                    }
                    initSalesChance()
                }
                findViewById<ImageView>(R.id.imgTimeStatus).setImageResource(R.mipmap.pull_up_icon)//箭头向上
                // Anchored under the tab row with dismissOnTouchOutside(false), so the popup stays
                // up until the tab is tapped again.
                XPopup.Builder(this)
                    .atView(findViewById<LinearLayout>(R.id.linearTab))
                    .offsetY(-10)
                    .isClickThrough(true)
                    .dismissOnTouchOutside(false)
                    .asCustom(salesTimePopup)
                    .show()
                // Closes the phase popup if it is open, so at most one of the two filter popups
                // shows at a time.
                salesPhasePopup?.dismiss()
            }
        }
        findViewById<LinearLayout>(R.id.llPhase).setOnClickListener {
            if (salesPhasePopup != null) {
                salesPhasePopup?.dismiss()
            } else {
                // Built from phaseLevelList as it stands at click time, which holds the "all
                // phases" entry plus any phases already loaded.
                salesPhasePopup = SalesPhasePopup(this, phaseLevelList);
                // position indexes phaseLevelList; choosing the first entry sends its id "0" as
                // salePhaseId.
                salesPhasePopup?.onClick = { position ->
                    findViewById<TextView>(R.id.tvPhase).text = phaseLevelList[position].name
                    salePhaseId = phaseLevelList[position].id
                    pageNo = 1
                    initSalesChance()
                }
                //消失回调
                salesPhasePopup?.dismissCallBack = {
                    findViewById<ImageView>(R.id.imgCustomerStatus).setImageResource(R.mipmap.pull_down_icon)
                    salesPhasePopup = null
                }
                findViewById<ImageView>(R.id.imgCustomerStatus).setImageResource(R.mipmap.pull_up_icon)
                XPopup.Builder(this)
                    .atView(findViewById<LinearLayout>(R.id.linearTab))
                    .offsetY(-10)
                    .isClickThrough(true)
                    .dismissOnTouchOutside(false)
                    .asCustom(salesPhasePopup)
                    .show()
                // Closes the time popup if it is open, mirroring the time tab handler.
                salesTimePopup?.dismiss()
            }
        }
    }

    /**
     * Registers both observers, then starts the phase request and the first list page.
     */
    private fun initViewModel() {
        //销售机会列表集合
        saleViewModel.salesChangeListData.observe(this@SalesOpportunitiesActivity, Observer {
            //loading
            if (it.status == Status.LOADING) showLoadingDialog("")
            //success
            if (it.status == Status.SUCCESS) {
                // The loading dialog shown on LOADING is dismissed on both success and error.
                dismissLoadingDialog()
                if (it.data != null) {
                    val zhrPage = it.data!!
                    // pageNo is still 1 here only for a refresh response, because it advances only
                    // after a response. For example, a refresh answer arrives with pageNo 1,
                    // clears the list and leaves pageNo at 2; load-more then requests page 2 and
                    // appends.
                    if (pageNo == 1) {
                        chanceList.clear()
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                        // An empty first page shows the empty view, disables load-more and returns
                        // before pageNo++, so pageNo stays 1.
                        if (zhrPage.records.size <= 0) {
                            findViewById<View>(R.id.noData).visibility = View.VISIBLE//空
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                            return@Observer
                        }
                        findViewById<View>(R.id.noData).visibility = View.GONE//空
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                    }
                    // Advanced before the records are appended, ready for the next onLoadMore.
                    pageNo ++
                    if(zhrPage.records.isNotEmpty()){
                        // A page with fewer than 40 records is treated as the last one; for
                        // example, 25 records mark noMoreData and disable load-more. An empty
                        // later page skips this check.
                        if(zhrPage.records.size < 40){
                            salesOpportunitiesAdapter.noMoreData = true
                            findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                        }
                    }
                    chanceList.addAll(zhrPage.records)
                    salesOpportunitiesAdapter.notifyDataSetChanged()
                }
            }
            //error
            if (it.status == Status.ERROR) {
                // Both finish calls report failure. pageNo is unchanged, so the next pull or
                // load-more asks for the same page again.
                dismissLoadingDialog()
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(false)
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore(false)
            }
        })
        //销售阶段
        saleViewModel.phaseStateData.observe(this@SalesOpportunitiesActivity, Observer {
            // Loaded phases are appended unchecked after the initial "all phases" entry, which
            // stays at index 0.
            if(it.status == Status.SUCCESS && it.data != null && it.data!!.isNotEmpty()){
                it.data!!.forEach { phaseState ->
                    phaseLevelList.add(SalesPhaseLevel(phaseState.code, phaseState.name, phaseState.phaseStatus, false))
                }
            }
        })
        // Both requests start after the observers are attached; initSalesChance() with its default
        // loads page 1.
        saleViewModel.getPhaseState()
        initSalesChance()
    }

    private fun initAdapter() {
        salesOpportunitiesAdapter = SalesOpportunitiesAdapter(this, chanceList)
        // Passes a display mode flag into the adapter before it is attached to the RecyclerView.
        salesOpportunitiesAdapter.isUpcoming = true
        // it is a position in chanceList. In CONTRACT_ADD mode the tapped opportunity goes back to
        // the caller as SALE_CHANCE_DATA with RESULT_OK; otherwise its detail screen opens.
        salesOpportunitiesAdapter.onClick = {
            if (pageType == "CONTRACT_ADD") {
                val intent = Intent()
                intent.putExtra("SALE_CHANCE_DATA", chanceList[it])
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                val intent = Intent(this, SaleChangeDetailActivity::class.java)
                intent.putExtra("SALE_ID", chanceList[it].id)
                intent.putExtra("CUSTOMER_ID", chanceList[it].customerId)
                startActivity(intent)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = salesOpportunitiesAdapter
    }


    /**
     * isRefresh defaults to true, which restarts at page 1. Load-more passes false to reuse the
     * pageNo advanced by the last successful response. All current filter and sort fields are read
     * at call time.
     */
    fun initSalesChance(isRefresh: Boolean = true) {
        pageNo = if (isRefresh) 1 else pageNo
        saleViewModel.getSalesChanceList(
            dataType = dataType,
            customerId = customerId,
            salePhaseId = salePhaseId,
            beginCreateTime = startTime,
            endCreateTime = endTime,
            pageNo = pageNo,
            sortColumn = sortColumn,
            sortRule = sortRule,
            leaderDepartIdList = departmentId,
            customerLevelId = levelId
        )
    }


    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Receives every posted event type on the main thread; only the two refresh event classes
     * reload the list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        //刷新列表
        if (event is RefreshSaleChanceList || event is RefreshToDo) initSalesChance()
    }

    /**
     * 选择销售机会的类型
     */
    private fun showSaleChanceTypeDialog() {
        // Toggle behaviour: a click while the dialog is open only dismisses it.
        if (choiceContractDialog != null) {
            choiceContractDialog?.dismiss()
        } else {
            choiceContractDialog =
                ChoiceCustomerDialog(this, BusinessConfigure.selectSaleChanceList)
            // it indexes BusinessConfigure.selectSaleChanceList. autoRefresh triggers the layout's
            // onRefresh listener, which reloads from page 1 with the new dataType.
            choiceContractDialog?.onClick = {
                findViewById<TextView>(R.id.tvSelectTitle).text =
                    BusinessConfigure.selectSaleChanceList[it].name
                dataType = BusinessConfigure.selectSaleChanceList[it].type
                findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.autoRefresh()
                choiceContractDialog?.dismiss()
            }
            //消失回调
            choiceContractDialog?.dimssCallBack = {
                findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.title_pull_down_icon)//在关闭弹窗下调到箭头向下
                choiceContractDialog = null
            }
            // The arrow points up while the dialog is open; dimssCallBack turns it back down and
            // clears the field.
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.title_pull_up_icon)
            // Anchored under the toolbar with no animation and no outside-touch dismissal, so it
            // closes only on selection or a second tap on the selector.
            XPopup.Builder(this)
                .atView(findViewById<RelativeLayout>(R.id.rlToolbar))
                .offsetY(-10)
                .popupAnimation(PopupAnimation.NoAnimation)//设置弹窗动画
                .isClickThrough(true)
                .dismissOnTouchOutside(false)
                .asCustom(choiceContractDialog)
                .show()
        }
    }
}
