/*
 * Lists the target rules page by page, with pull-to-refresh and load-more, filtered by a keyword
 * from the search box. A tapped rule opens its target screen. pageNo ties requests to results:
 * requestData sets it before calling the view model, and the targetListLiveData observer reads it
 * to decide between replacing and appending, stepping it back on failure. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy. Between those, onTargetEvent copies new
 * lock years into the listed rules, so the next openRule passes the updated value.
 */
package com.ixbebex.crm.ui.target

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.TargetManagerAdapter
import com.ixbebex.crm.entity.TargetEvent
import com.ixbebex.crm.entity.TargetManageDataBean
import com.ixbebex.crm.viewmodel.TargetManagerViewModel
import kotlinx.android.synthetic.main.activity_target_manager.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 目标管理: the published target rules. A rule for employees opens the department / employee
 * targets (TargetManagerUserActivity), any other rule the targets of its objects
 * (TargetManagerCustomActivity).
 */
class TargetManagerActivity : BaseActivity(), View.OnClickListener {

    private val targetManagerViewModel by lazy {
        ViewModelProvider(this)[TargetManagerViewModel::class.java]
    }

    /**
     * Shared with targetManagerAdapter. openRule and onTargetEvent read and patch the same objects
     * the rows show.
     */
    private val targetManagerList = mutableListOf<TargetManageDataBean>()
    private val targetManagerAdapter by lazy { TargetManagerAdapter(this, targetManagerList) }

    /**
     * The 1-based page of the latest request. The observer assumes the result it receives belongs
     * to this page.
     */
    private var pageNo = 1
    /**
     * The keyword of the last search action. Refresh and load-more keep sending it, so paging
     * stays inside the same search.
     */
    private var searchKey = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_target_manager)
        ImmersionBar.with(this).transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(includeHead)
            .fullScreen(false)
            .init()
        // Other screens post the lock years of a rule after locking or unlocking one.
        EventBus.getDefault().register(this)
        initView()
        initModel()
        // Triggers the refresh listener, which requests page 1. initModel has already run, so that
        // first result is observed.
        smartRefresh.autoRefresh()
    }

    private fun initView() {
        imgBack.setOnClickListener(this)
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action starts a query, and returning true consumes every editor
                // action. The text is trimmed, so a box of spaces gives an empty key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = etSearch.text.toString().trim()
                    requestData()
                }
                return true
            }
        })
        smartRefresh.setOnRefreshListener {
            requestData()
        }
        smartRefresh.setOnLoadMoreListener {
            requestData(true)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        targetManagerAdapter.onClick = { position ->
            openRule(targetManagerList[position])
        }
        recyclerView.adapter = targetManagerAdapter
    }

    private fun initModel() {
        targetManagerViewModel.targetListLiveData.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // A SUCCESS without data returns here and leaves the list as it was.
                    val data = it.data ?: return@observe
                    // Page 1 replaces the list, later pages are appended.
                    if (pageNo == 1) {
                        targetManagerList.clear()
                        smartRefresh.finishRefresh()
                    } else {
                        smartRefresh.finishLoadMore()
                    }
                    targetManagerList.addAll(data.records)
                    // One noData flag both goes to the adapter and turns load-more off, so no
                    // later page is asked for once the result says there is no more data.
                    targetManagerAdapter.setNoMoreData(data.noData)
                    targetManagerAdapter.notifyDataSetChanged()
                    smartRefresh.setEnableLoadMore(!data.noData)
                    linearNoData.visibility = if (targetManagerList.isEmpty()) View.VISIBLE else View.GONE
                    recyclerView.visibility = if (targetManagerList.isEmpty()) View.GONE else View.VISIBLE
                }
                Status.LOADING -> {
                }
                else -> {
                    // Any status other than SUCCESS or LOADING lands here. A failed load-more
                    // steps the page back, so if page 3 fails, pageNo returns to 2 and the next
                    // load-more asks for 3 again.
                    if (pageNo > 1) pageNo--
                    smartRefresh.finishRefresh()
                    smartRefresh.finishLoadMore()
                }
            }
        }
    }

    private fun requestData(isLoadMore: Boolean = false) {
        // Refresh and search restart at page 1. Load-more asks for the next page, for example 2
        // becomes 3.
        pageNo = if (isLoadMore) pageNo + 1 else 1
        // An empty target asks for the rules of every target.
        targetManagerViewModel.requestTargetManagerData(pageNo, searchKey, "")
    }

    /**
     * Only a target of exactly "USER" opens TargetManagerUserActivity. Every other target opens
     * TargetManagerCustomActivity, and both receive the same extras.
     */
    private fun openRule(rule: TargetManageDataBean) {
        val intent = Intent(
            this,
            if (rule.target == "USER") TargetManagerUserActivity::class.java else TargetManagerCustomActivity::class.java
        )
        intent.putExtra("title", rule.name)
        intent.putExtra("year", rule.fiscalYears)
        // An empty key starts the employee targets at the top department.
        intent.putExtra("searchKey", "")
        intent.putExtra("target", rule.target)
        intent.putExtra("ruleId", rule.id)
        intent.putExtra("lockYear", rule.lockYear)
        intent.putExtra("startMonth", rule.startMonth)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTargetEvent(event: TargetEvent) {
        // Every listed rule with the event's id takes the new lockYear. If no id matches, nothing
        // changes.
        targetManagerList.forEach {
            if (it.id == event.id) {
                it.lockYear = event.lockYear
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onCreate, so the bus holds no reference to this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
