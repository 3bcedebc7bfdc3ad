/*
 * Shows a paged list of work reports filtered by period type (DAY, WEEK or MONTH), by tab (created
 * by me, reviewed by me, copied to me) and by a date range, and lets the user open, delete or
 * write reports. The fields type, dataType, startDate, endDate and pageNo hold the current query.
 * Each tab switch, filter, type choice, pull-to-refresh, deletion or RefreshReportList event
 * updates them and calls initReportListData, which asks WorkViewModel for the page. Results arrive
 * through the reportListData observer, which fills reportList and advances pageNo. The filter
 * popup and the type popup are opened as toggles, and opening one dismisses the other.
 */
package com.ixbebex.crm.ui.work

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.BusinessConfigure
import com.ixbebex.crm.entity.RefreshReportList
import com.ixbebex.crm.entity.Report
import com.ixbebex.crm.entity.TabEntity
import com.ixbebex.crm.interfaces.CustomClickListener
import com.ixbebex.crm.ui.dialog.ReportFiltrateDialog
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerDialog
import com.ixbebex.crm.ui.work.adapter.ReportListAdapter
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.CalendarUtil
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.WorkViewModel
import kotlinx.android.synthetic.main.activity_report_type.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReportTypeActivity : BaseActivity() {
    /**
     * Created lazily on first use, so it is only built when initViewModel or a click handler first
     * touches it.
     */
    private val workViewModel by lazy { ViewModelProvider(this).get(WorkViewModel::class.java) }

    /**
     * startDate and endDate both start at yesterday's date in DateUtils.getDateToYMD format, so
     * the first query covers a single day.
     */
    private var startDate = DateUtils.getDateToYMD(CalendarUtil.getCalendarOfYesterday())
    private var endDate = DateUtils.getDateToYMD(CalendarUtil.getCalendarOfYesterday())
    /**
     * Period type sent with every list request. The PAGE_TYPE extra replaces it only for WEEK or
     * MONTH, and the report type popup can replace it later.
     */
    private var type = "DAY"
    /**
     * Tab filter sent with every list request; onTabSelect maps tab positions 0, 1 and 2 to
     * CREATE, REVIEW and CC.
     */
    private var dataType = "CREATE"
    /**
     * Page number for the next request. It is reset to 1 before every fresh query and incremented
     * after each successful non-empty page.
     */
    private var pageNo = 1
    /**
     * Stays true until the first pull-to-refresh or load-more. Nothing in this class sets it back,
     * so after that gesture later loads show no loading dialog.
     */
    private var isRefreshLoad = true
    /**
     * Passed to the adapter. It is mutated in place and each change is followed by
     * notifyDataSetChanged.
     */
    private var reportList = mutableListOf<Report>()

    /**
     * Non-null only while the filter popup is showing. dismissCallBack clears it, and
     * showFiltrateDialog uses it as an open/close toggle.
     */
    private var reportFiltrateDialog: ReportFiltrateDialog? = null
    /**
     * Non-null only while the type popup is showing; showReportTypeDialog uses it the same way.
     */
    private var choiceCustomerDialog: ChoiceCustomerDialog? = null

    private lateinit var reportListAdapter: ReportListAdapter

    /**
     * Tab order must match the position-to-dataType mapping in onTabSelect.
     */
    private val tabLayout = mutableListOf(
            TabEntity("我创建的", 0, 0),
            TabEntity("我审阅的", 0, 0),
            TabEntity("抄送给我的", 0, 0)
    )

    private var flag = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_type)
        // Transparent status bar with a white colour and dark icons, with the toolbar pushed below
        // it.
        ImmersionBar.with(this).apply {
            transparentBar()
            statusBarColor(R.color.c_FFF)
            statusBarDarkFont(true, 0.2f)
            titleBarMarginTop(rlToolbar)
            fullScreen(false)
        }.init()

        val stringExtra = intent.getStringExtra("PAGE_TYPE")
        EventBus.getDefault().register(this)

        // DAY keeps the default type and only sets the title. A null or unknown extra leaves type
        // as DAY and the title as laid out.
        if (stringExtra != null && stringExtra == "DAY") {
            tvSelectTitle.text = "日报"
        } else if (stringExtra != null && stringExtra == "WEEK") {
            type = stringExtra
            tvSelectTitle.text = "周报"
        } else if (stringExtra != null && stringExtra == "MONTH") {
            type = stringExtra
            tvSelectTitle.text = "月报"
        }
        // Marks as checked only the entry whose type equals the extra, so the type popup opens
        // with the current type selected. A null extra leaves every flag untouched.
        BusinessConfigure.selectReportList.forEach {
            if (stringExtra != null) {
                it.check = it.type == stringExtra
            }
        }

        // initViewModel runs last because it attaches the observers and then issues the first
        // request.
        initView()
        initAdapter()
        initViewModel()
    }

    /**
     * 初始化列表adapter
     */
    private fun initAdapter() {
        reportListAdapter = ReportListAdapter(this, reportList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = reportListAdapter

        // The detail screen gets the author's real name and the report id.
        reportListAdapter.onItemClick = { position, report ->
            val intent = Intent(this, ReportDetailActivity::class.java)
            intent.putExtra("REPORT_USER", report.userVO.realname)
            intent.putExtra("REPORT_ID", report.id)
            startActivity(intent)
        }
        // Deletion runs only after confirmation. Its result is handled by the reportDeleteData
        // observer, which reloads page 1.
        reportListAdapter.onDeleteClick = { position, report ->
            XPopup.Builder(this)
                    .asConfirm("", "确认是否删除该报告？", "取消", "确认", {
                        workViewModel.deleteReportDetail(report.id)
                    }, {
                    }, false, R.layout.dialog_layout)
                    .show()
        }
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        //获取列表数据
        workViewModel.reportListData.observe(this, Observer {
            // Pull gestures show SmartRefresh's own indicator, so the blocking dialog appears only
            // while isRefreshLoad is still true.
            if (it?.status == Status.LOADING && isRefreshLoad) {
                showLoadingDialog("")
            }
            if (it?.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // If records is null, the list and pageNo stay as they were.
                if (it.data?.records != null) {
                    // Page 1 replaces the list. An empty first page shows the no-data view and
                    // returns before pageNo is incremented, so pageNo stays at 1.
                    if (pageNo == 1) {
                        reportList.clear()
                        smartRefresh.finishRefresh()
                        if (it.data!!.records.size <= 0) {
                            noData.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                            smartRefresh.setEnableLoadMore(false)
                            return@Observer
                        } else {
                            noData.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                            smartRefresh.setEnableLoadMore(true)
                        }
                    } else {
                        // Later pages are appended after the existing items.
                        smartRefresh.finishLoadMore()
                    }
                    pageNo += 1
                    // A page is treated as the last one when it holds 1 to 39 records. For
                    // example, 25 records disable load-more, while 40 records keep it on for the
                    // next page. An empty later page appends nothing and leaves load-more as it
                    // was.
                    if (it.data!!.records.isNotEmpty() && it.data!!.records.size < 40) {
                        reportListAdapter.setNoMoreData(true)
                        smartRefresh.setEnableLoadMore(false)
                    }
                    reportList.addAll(it.data!!.records)
                    reportListAdapter.notifyDataSetChanged()
                }
            }
            // pageNo is not changed on error, so the next load-more asks for the same page again.
            if (it?.status == Status.ERROR) {
                smartRefresh.finishRefresh()
                smartRefresh.finishLoadMore()
                dismissLoadingDialog()
            }
        })
        //删除报告
        workViewModel.reportDeleteData.observe(this, Observer {
            if (it?.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it?.status == Status.SUCCESS) {
                dismissLoadingDialog()
                //刷新列表
                pageNo = 1
                initReportListData()
            }
            if (it?.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })

        // First load uses yesterday's dates, the CREATE tab and the type taken from the extra.
        initReportListData()
    }

    private fun initView() {

        // The write button is shown only if the add-report permission is granted.
        tvWriteReport.visibility = AllAuthorityUtil.instant.getWorkReportAdd().viewVisibleOrGone()
        // Open popups are closed first so they are not left anchored over the next screen. The
        // current period type is passed on to the write screen.
        tvWriteReport.setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick(fast: Boolean) {
                reportFiltrateDialog?.dismiss()
                choiceCustomerDialog?.dismiss()
                val intent = Intent(this@ReportTypeActivity, ReportWriteActivity::class.java)
                intent.putExtra("PAGE_TYPE", type)
                startActivity(intent)
            }
        })

        cTabLayout.setTabData(tabLayout as ArrayList<CustomTabEntity>)
        cTabLayout.currentTab = 0
        cTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                reportFiltrateDialog?.dismiss()
                choiceCustomerDialog?.dismiss()
                // Changing the tab keeps the period type and date range and restarts at page 1.
                when (position) {
                    0 -> {
                        dataType = "CREATE"
                    }
                    1 -> {
                        dataType = "REVIEW"

                    }
                    2 -> {
                        dataType = "CC"
                    }
                }
                pageNo = 1
                initReportListData()
            }

            override fun onTabReselect(position: Int) {}
        })

        imgBack.setOnClickListener {
            finish()
        }

        linearSelect.setOnClickListener {
            showReportTypeDialog()
        }

        llFiltrate.setOnClickListener {
            showFiltrateDialog()
        }

        // Refresh restarts at page 1, while load-more requests the current pageNo, which is the
        // page after the last one loaded.
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                isRefreshLoad = false
                initReportListData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefreshLoad = false
                initReportListData()
            }
        })
    }

    /**
     * 获取报告列表
     */
    private fun initReportListData() {
        workViewModel.getReportListData(dataType, type, startDate, endDate, pageNo)
    }

    /**
     * 筛选框
     */
    private fun showFiltrateDialog() {
        // A second tap on the filter closes the open popup instead of opening another.
        if (reportFiltrateDialog != null) {
            reportFiltrateDialog?.dismiss()
            return
        }
        choiceCustomerDialog?.dismiss()
        // The popup is seeded with the current range so it reflects the active filter.
        reportFiltrateDialog = ReportFiltrateDialog(this, startDate, endDate)
        reportFiltrateDialog?.let {
            it.cancelCallBack = {
            }
            // The lambda's type is the preset label code (1 today, 2 yesterday, 3 the day before,
            // 0 custom). It shadows the period type field and does not change it.
            it.ensureCallBack = { mStartData, mEndDate, type ->
                if (type == 1) {
                    tvFiltrate.text = "今天"
                }
                if (type == 2) {
                    tvFiltrate.text = "昨天"
                }
                if (type == 3) {
                    tvFiltrate.text = "前天"
                }
                if (type == 0) {
                    tvFiltrate.text = "自定义时间"
                }
                startDate = mStartData
                endDate = mEndDate
                pageNo = 1
                initReportListData()
            }
            // Restores the idle look and clears the reference so the next tap builds a fresh
            // popup.
            it.dismissCallBack = {
                imgFiltrate.setImageResource(R.mipmap.icon_filtrate_unselected)
                tvFiltrate.setTextColor(ContextCompat.getColor(this, R.color.c_222))
                reportFiltrateDialog = null
            }
            // Highlights the filter entry while the popup is open.
            imgFiltrate.setImageResource(R.mipmap.icon_filtrate_selected)
            tvFiltrate.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))

            // Outside touches do not close it and touches pass through, so the popup closes only
            // through its own callbacks or the toggles. It is destroyed on dismiss and rebuilt
            // each time.
            XPopup.Builder(this)
                .atView(llFiltrate)
                .offsetY(-10)
                .isClickThrough(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .asCustom(it).show()
        }
    }

    /**
     * 报告类型选择框
     */
    private fun showReportTypeDialog() {
        // Same toggle as the filter popup: a second tap closes it.
        if (choiceCustomerDialog != null) {
            choiceCustomerDialog?.dismiss()
            return
        }
        reportFiltrateDialog?.dismiss()
        choiceCustomerDialog = ChoiceCustomerDialog(this, BusinessConfigure.selectReportList)
        choiceCustomerDialog?.let {
            // Picking a type changes only the period type and title, keeps dataType and dates, and
            // restarts at page 1.
            it.onClick = { position ->
                tvSelectTitle.text = BusinessConfigure.selectReportList[position].name
                type = BusinessConfigure.selectReportList[position].type
                pageNo = 1
                initReportListData()
            }
            // Resets the arrow and clears the reference so the next tap creates a new popup.
            it.dimssCallBack = {
                img_status.setImageResource(R.mipmap.title_pull_down_icon)
                choiceCustomerDialog = null
            }
            img_status.setImageResource(R.mipmap.title_pull_up_icon)

            // Anchored under the toolbar with no animation.
            XPopup.Builder(this).atView(rlToolbar)
                .offsetY(-10).popupAnimation(PopupAnimation.NoAnimation)
                .isClickThrough(true)
                .dismissOnTouchOutside(false).asCustom(it).show()
        }
    }

    /**
     * Runs on the main thread when any sender posts RefreshReportList, and reloads page 1 with the
     * current filters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(refreshReportList: RefreshReportList) {
        pageNo = 1
        initReportListData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
}
