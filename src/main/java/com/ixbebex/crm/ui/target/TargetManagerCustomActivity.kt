/*
 * Shows a paged, pull-to-refresh list of per-customer targets for one rule and fiscal year, with
 * year switching, locking or unlocking the year, search and edit-record entry points. onCreate
 * reads the intent and requests the rule detail, then wires the views and observes the view model.
 * The detail result, or the intent values on error, fixes year and lockYear and triggers the first
 * page request. The page observer merges pages into targetManagerList, which the adapter shows,
 * while pageNo, year and lockYear are shared by every request and by the extras handed to the
 * detail, search and record screens. Lock results rewrite lockYear locally and broadcast it
 * through EventBus.
 */
package com.ixbebex.crm.ui.target

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.TargetManagerTypeCustomAdapter
import com.ixbebex.crm.entity.CustomerType
import com.ixbebex.crm.entity.TargetEvent
import com.ixbebex.crm.entity.TargetManageTypeByCustomData
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerTypeDialog
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.util.startActivityByKt
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.YearSelectUtil
import com.ixbebex.crm.viewmodel.TargetManagerViewModel
import com.ixbebex.crm.widget.list.TargetManagerCustomPopup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.acivity_target_manager_custom.*
import org.greenrobot.eventbus.EventBus

class TargetManagerCustomActivity : BaseActivity(), View.OnClickListener {
    private var customerMorePopup: TargetManagerCustomPopup? = null
    /**
     * Cached result of lockYear.contains(year), refreshed whenever year changes; it drives imgOpt
     * visibility, while the other checks recompute contains directly.
     */
    private var isLockYear = false
    var selectDialog = false
    private var selectYearDialog: ChoiceCustomerTypeDialog? = null
    /**
     * Gates the blocking loading dialog for LOADING states; requestTypeData clears it, so
     * pull-to-refresh and load-more rely on the refresh layout's own indicators.
     */
    var showLoadingDialog = false
    private var title = ""
    private var year = ""
    private var searchKey = ""

    /**
     * Comma-separated list of locked years, tested with a substring contains(year); e.g.
     * "2022,2023" marks 2023 as locked.
     */
    private var lockYear = ""
    private var startMonth = ""
    private var target = ""
    /**
     * Stays -1 when the intent has no ruleId, and is passed unchanged to every request and child
     * screen.
     */
    private var ruleId = -1

    /**
     * Years offered in the year picker, filled by setYearData.
     */
    private var allYear = mutableListOf<String>()

    /**
     * 1-based page of the last list request; requestTypeData advances or resets it and a failed
     * load-more rolls it back.
     */
    private var pageNo = 1
    private val targetManagerViewModel by lazy {
        ViewModelProvider(this)[TargetManagerViewModel::class.java]
    }

    private val targetManagerList = mutableListOf<TargetManageTypeByCustomData>()
    /**
     * Built lazily on first use in initView, so it captures target after initData has read it from
     * the intent; a later change to target would not reach the adapter.
     */
    private val targetManagerTypeAdapter by lazy {
        Log.e("TAG", "lazy")
        TargetManagerTypeCustomAdapter(this, target, targetManagerList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acivity_target_manager_custom)
        ImmersionBar.with(this).transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(includeHead)
            .fullScreen(false)
            .init()
        // Order matters: initData must fill target before initView touches the lazy adapter, and
        // the observers are attached last.
        initData()
        initView()
        initModel()
    }

    private fun initModel() {

        //目标详情
        targetManagerViewModel.targetDetail.observe(this) { it ->
            if (it.status == Status.SUCCESS) {
                // Server detail overrides the intent values; missing fields become empty, and
                // setYearData turns an empty year into the current calendar year.
                lockYear = it.data?.lockYear ?: ""
                year = it.data?.fiscalYears ?: ""
                setYearData()
            }
            if (it.status == Status.ERROR) {
                // If the detail request fails, fall back to the year and lockYear passed in by the
                // caller.
                year = intent?.getStringExtra("year") ?: ""
                lockYear = intent?.getStringExtra("lockYear") ?: ""
                setYearData()
            }
        }

        targetManagerViewModel.targetTypeListLiveData.observe(this) { it ->
            when (it.status) {
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    // A refresh re-enables load-more that an earlier last page (noData) had
                    // switched off.
                    if (smartRefresh.isRefreshing) {
                        smartRefresh.setEnableLoadMore(true)
                    }
                    val data = it.data
                    if (data != null) {
                        if (data.records.isNullOrEmpty() && pageNo == 1) { //没有数据显示缺省值
                            linearNoData.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                            smartRefresh.finishRefresh()
                        } else {
                            // An empty page after the first also lands here: it appends nothing
                            // and only finishes the load-more.
                            linearNoData.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                            targetManagerTypeAdapter.setNoMoreData(data.noData)
                            // Page 1 replaces the list; later pages are appended after the
                            // load-more indicator is finished.
                            if (pageNo == 1) {
                                Log.e("TAG", "pageOn == $pageNo")
                                if (smartRefresh.isRefreshing) smartRefresh.finishRefresh()
                                targetManagerList.clear()
                            } else {
                                smartRefresh.finishLoadMore()
                            }

                            // Each record's targetTotal is the sum of its twelve monthly targets
                            // with two decimals; e.g. twelve months of 100.25 give "1203.00".
                            data.records.forEach { record ->
                                val total = record.januaryTarget + record.februaryTarget + record.marchTarget +
                                        record.aprilTarget + record.mayTarget + record.juneTarget +
                                        record.julyTarget + record.augustTarget + record.septemberTarget +
                                        record.octoberTarget + record.novemberTarget + record.decemberTarget
                                record.targetTotal = String.format("%.2f", total)
                            }
                            targetManagerList.addAll(data.records)
                            targetManagerTypeAdapter.notifyDataSetChanged()
                        }
                        // The last page turns load-more off until a refresh or a year change turns
                        // it back on.
                        if (data.noData) {
                            smartRefresh.setEnableLoadMore(false)
                        }
                    }
                }
                Status.LOADING -> {
                    // The blocking dialog appears only for loads that are not pull-to-refresh and
                    // only while showLoadingDialog is true.
                    if (smartRefresh != null && !smartRefresh.isRefreshing && showLoadingDialog) {
                        showLoadingDialog("")
                    }
                }
                else -> {
                    // Any status other than success or loading counts as a failure: hide the
                    // dialog, roll back the page and stop both the refresh and load-more
                    // indicators.
                    dismissLoadingDialog()
                    // A failed load-more keeps the same page for the next attempt.
                    if (pageNo > 1) pageNo--
                    smartRefresh.finishRefresh()
                    smartRefresh.finishLoadMore()
                }
            }
        }

        targetManagerViewModel.targetLockOrUnLockLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                // The toast wording is picked before lockYear changes, so it names the action just
                // done: unlock if the year was already listed, lock otherwise.
                showShortCenterToast("${if (lockYear.contains(year)) "解锁" else "锁定"}成功")
                // Locking appends the year, without a comma when the list is empty; unlocking
                // removes it and collapses the doubled comma, e.g. "2021,2022,2023" minus 2022
                // gives "2021,,2023", then "2021,2023".
                lockYear = if (lockYear.contains(year)) {
                    val temp = lockYear.replace(year, "")
                    if (temp.contains(",,")) temp.replace(",,", ",") else temp
                } else {
                    "$lockYear${if (lockYear.isEmpty()) year else ",${year}"}"
                }
                // Other screens receive the rule id and the updated lock list through EventBus.
                EventBus.getDefault().post(TargetEvent(ruleId, lockYear))
                dismissLoadingDialog()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
    }

    private fun setYearData() {
        //初始化年份选择器
        if (TextUtils.isEmpty(year)) {
            // With no year from the server or the caller, only the current calendar year is
            // offered.
            allYear.add(SimpleDateFormat("yyyy", Locale.CHINA).format(Date()))
        } else {
            // A comma list replaces allYear, while a single year is appended to it.
            if (year.contains(",")) {
                allYear = year.split(",").toMutableList()
            } else {
                allYear.add(year)
            }
        }
        // The label comes from YearSelectUtil, and year is then read back from it so requests use
        // exactly the year shown.
        yearTv.text = YearSelectUtil.getSimilarYears(allYear)
        year = yearTv.text.toString()
        isLockYear = lockYear.contains(year)
        initYearSelectDialog()

        //根据未锁定权限显示操作按钮
        imgOpt.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.targetUnOperationAuthority(isLockYear))

        // First page request for the resolved year; it runs each time the detail result or its
        // fallback arrives.
        targetManagerViewModel.requestTargetManagerTypeData(year, pageNo, searchKey, ruleId, target)
    }

    private fun initView() {
        // Titles longer than eight characters are cut to their first eight plus "..."; e.g. a
        // ten-character title loses its last two.
        tvTitle.text = if (title.length > 8) "${title.substring(0, 8)}..." else title
        imgBack.setOnClickListener(this)
        imgOpt.setOnClickListener(this)
        imgSearch.setOnClickListener(this)

        // Pull-down reloads page 1; pull-up asks for the next page.
        smartRefresh.setOnRefreshListener {
            requestTypeData()
        }
        smartRefresh.setOnLoadMoreListener {
            requestTypeData(true)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Tapping an item opens its detail with the current year, lock state and the item itself;
        // request code 100 lets onActivityResult reload the list when the detail reports success.
        targetManagerTypeAdapter.onClick = { i ->
            try {
                val data = targetManagerTypeAdapter.mData[i]
                if (data != null) {
                    val intent = Intent(this, TargetManagerCustomDetailActivity::class.java).apply {
                        val bundle = Bundle()
                        bundle.putInt("ruleId", ruleId)
                        bundle.putString("year", year)
                        bundle.putString("targetType", target)
                        bundle.putString("startMonth", startMonth)
                        bundle.putBoolean("isLockYear", lockYear.contains(year))
                        bundle.putSerializable("custom_data", data)
                        putExtras(bundle)
                    }
                    startActivityForResult(intent, 100)
                } else {
                    showShortCenterToast("数据错误")
                }
            } catch (e: Exception) {
            }
        }
        recyclerView.adapter = targetManagerTypeAdapter
    }

    private fun initData() {
        intent?.let {
            Log.e("TAG", "apply start")
            title = it.getStringExtra("title").toString()
            year = it.getStringExtra("year").toString()
            searchKey = it.getStringExtra("searchKey").toString()
            target = it.getStringExtra("target").toString()
            ruleId = it.getIntExtra("ruleId", -1)
            lockYear = it.getStringExtra("lockYear").toString()
            startMonth = it.getStringExtra("startMonth") ?: ""
            Log.e("TAG", "apply end")
        }
        // Starts the chain: the targetDetail observer set up in initModel handles the result and
        // issues the first list request.
        getTargetDetail()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack -> finish()
            R.id.imgSearch -> {
                val bundle = Bundle()
                bundle.putString("year", year)
                bundle.putInt("ruleId", ruleId)
                bundle.putString("target", target)
                bundle.putString("startMonth", startMonth)
                // The search screen gets the same year, rule, target type and lock state as this
                // list.
                bundle.putBoolean("isLockYear", lockYear.contains(year))
                startActivityByKt(TargetManagerCustomSearchActivity::class.java, bundle)
            }
            R.id.imgOpt -> {
                //显示 更多的 弹框
                selectYearDialog?.dismiss()
                if (customerMorePopup != null) {
                    customerMorePopup?.dismiss()
                    customerMorePopup = null
                    return
                }
                customerMorePopup = TargetManagerCustomPopup(
                    this,
                    if (lockYear.contains(year)) true else false,
                    object : TargetManagerCustomPopup.OnPopWindowItemClickListener {
                        override fun onLockClick() {
                            // Locking an unlocked year needs lock authority and unlocking a locked
                            // year needs unlock authority; lockOrUnLock gets the current locked
                            // state, and its result arrives in targetLockOrUnLockLiveData.
                            if (!AllAuthorityUtil.instant.getLockAuthority() && lockYear.contains(year) == false) {
                                CallBack.errorToask("暂无权限")
                                return
                            }

                            if (!AllAuthorityUtil.instant.getUnLockAuthority() && lockYear.contains(year)) {
                                CallBack.errorToask("暂无权限")
                                return
                            }
                            showLoadingDialog("请稍后...")
                            targetManagerViewModel.lockOrUnLock(lockYear.contains(year), ruleId, year)
                        }

                        override fun onUpdateListListener() {
                            // Editing records needs edit-record authority; the record screen gets
                            // ruleId and the year under the key targetYear.
                            if (!AllAuthorityUtil.instant.getEditRecordAuthority()) {
                                CallBack.errorToask("暂无权限")
                                return
                            }
                            val bundle = Bundle()
                            bundle.putInt("ruleId", ruleId)
                            bundle.putString("targetYear", year)
                            startActivityByKt(
                                TargetManagerCustomUpdateRecordActivity::class.java,
                                bundle
                            )
                        }
                    })

                customerMorePopup?.showPopupWindow(imgOpt)

            }
        }
    }

    /**
     * 年份选择弹框
     */
    private fun initYearSelectDialog() {
        // Each year becomes an option with the year as both values and a flag set only for the
        // year shown when this runs; the list is built once here and reused by every dialog opened
        // from allYearTv.
        val list = mutableListOf<CustomerType>()
        allYear.forEach {
            list.add(CustomerType(it, it, it == yearTv.text.toString()))
        }
        // Opening the picker closes the more-popup and any previous dialog, so only one overlay is
        // shown.
        allYearTv.setOnClickListener {
            customerMorePopup?.dismiss()
            customerMorePopup = null
            selectYearDialog?.dismiss()
            selectYearDialog = ChoiceCustomerTypeDialog(this, list)
            selectYearDialog?.dimssCallBack = {}
            // Picking a year updates the lock state and imgOpt visibility, then restarts paging at
            // page 1 with load-more turned back on.
            selectYearDialog?.onClick = { position ->
                val type = list[position]
                year = type.key
                yearTv.text = year
                isLockYear = lockYear.contains(year)
                imgOpt.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.targetUnOperationAuthority(isLockYear))
                pageNo = 1
                smartRefresh.setEnableLoadMore(true)
                targetManagerViewModel.requestTargetManagerTypeData(year, pageNo, searchKey, ruleId, target)
            }
            selectYearDialog?.show()
        }
    }

    /**
     * 获取目标详情
     */
    private fun getTargetDetail() {
        targetManagerViewModel.requestTargetDetail(ruleId.toString())
    }

    private fun requestTypeData(isLoadMore: Boolean = false) {
        showLoadingDialog = false
        // Refresh resets to page 1 and load-more advances, e.g. page 3 becomes 4; if that load
        // fails, the error branch rolls it back to 3.
        pageNo = if (isLoadMore) pageNo + 1 else 1
        targetManagerViewModel.requestTargetManagerTypeData(year, pageNo, searchKey, ruleId, target)
    }

    //接收详情页面返回的数据
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the detail screen (code 100) that carry isSuccess true reload page 1.
        if (requestCode == 100) {
            if (data != null) {
                val isSuccess = data.getBooleanExtra("isSuccess", false)
                Log.e("TAG", "isSuccess $isSuccess")
                if (isSuccess) {
                    requestTypeData()
                }
            }
        }
    }
}
