/*
 * Shows the change records for one rule and year, page by page, with pull-to-refresh and
 * load-more. onCreate reads ruleId and targetYear from the intent, wires the list and the refresh
 * callbacks, registers the observer, and only then calls autoRefresh to load page 1. pageNo is
 * shared between requestData, which sets it, and the updateRecodeLiveData observer, which uses it
 * to replace or append results and rolls it back after a failure.
 */
package com.ixbebex.crm.ui.target

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.TargetManagerCustomUpdateRecordAdapter
import com.ixbebex.crm.entity.CustomUpdateRecord
import com.ixbebex.crm.viewmodel.TargetManagerViewModel
import kotlinx.android.synthetic.main.activity_target_manager_custom_update_record.*

/**
 * 修改记录: who changed the targets of a rule in a year, and when, newest first.
 */
class TargetManagerCustomUpdateRecordActivity : BaseActivity(), View.OnClickListener {

    private val targetManagerViewModel by lazy {
        ViewModelProvider(this)[TargetManagerViewModel::class.java]
    }

    // Shared with recordAdapter. It is only changed in place by the observer.
    private val recordList = mutableListOf<CustomUpdateRecord>()
    private val recordAdapter by lazy { TargetManagerCustomUpdateRecordAdapter(this, recordList) }

    // Stays -1 when the extra is missing, and that value is sent to customUpdateRecord unchanged.
    private var ruleId = -1
    private var targetYear = ""
    // The page of the latest request. The observer assumes each result belongs to it.
    private var pageNo = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_target_manager_custom_update_record)
        ImmersionBar.with(this).transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(includeHead)
            .fullScreen(false)
            .init()
        ruleId = intent?.getIntExtra("ruleId", -1) ?: -1
        // The extra is named "targetYear". A missing extra leaves an empty string.
        targetYear = intent?.getStringExtra("targetYear") ?: ""

        imgBack.setOnClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = recordAdapter
        smartRefresh.setOnRefreshListener { requestData() }
        smartRefresh.setOnLoadMoreListener { requestData(true) }
        initModel()
        // Runs last, so the observer from initModel is already registered when the first page
        // arrives.
        smartRefresh.autoRefresh()
    }

    private fun initModel() {
        targetManagerViewModel.updateRecodeLiveData.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // A success without data returns here and leaves the list unchanged.
                    val data = it.data ?: return@observe
                    // Page 1 replaces the list, later pages are appended.
                    if (pageNo == 1) {
                        recordList.clear()
                        smartRefresh.finishRefresh()
                    } else {
                        smartRefresh.finishLoadMore()
                    }
                    recordList.addAll(data.records)
                    // The noData flag goes to the adapter and, through the next line, turns off
                    // load-more once the result says there is no more data.
                    recordAdapter.setNoMoreData(data.noData)
                    recordAdapter.notifyDataSetChanged()
                    smartRefresh.setEnableLoadMore(!data.noData)
                    // Only the no-data view toggles here, shown when recordList is empty after any
                    // successful page.
                    linearNoData.visibility = if (recordList.isEmpty()) View.VISIBLE else View.GONE
                }
                Status.LOADING -> {
                }
                else -> {
                    // Any non-success, non-loading status lands here. A failed page 4 returns
                    // pageNo to 3, so the next load-more asks for 4 again, while page 1 stays 1.
                    if (pageNo > 1) pageNo--
                    smartRefresh.finishRefresh()
                    smartRefresh.finishLoadMore()
                }
            }
        }
    }

    private fun requestData(isLoadMore: Boolean = false) {
        // Refresh restarts at 1, and load-more adds one, for example 1 becomes 2.
        pageNo = if (isLoadMore) pageNo + 1 else 1
        targetManagerViewModel.customUpdateRecord(pageNo, ruleId, targetYear)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack -> finish()
        }
    }
}
