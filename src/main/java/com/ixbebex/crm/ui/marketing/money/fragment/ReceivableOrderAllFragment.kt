/*
 * Shows a paged list of receipt orders from MoneyViewModel, filtered by type, customer, contract,
 * repay plan, time range, department, level, status and bad-debt flag. Filters come from the
 * argument Bundle built by newInstance, or later from showRefresh. initReceiptOrder requests the
 * page in pageNo. The observer on receiptOrderListData fills the shared list and moves pageNo
 * forward. Pull-to-refresh resets pageNo to 1, while load-more reuses the already advanced value.
 * No request is sent from initView itself; loading starts through refreshUI, showRefresh or the
 * refresh layout's listener.
 */
package com.ixbebex.crm.ui.marketing.money.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceiptOrder
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderDetailActivity
import com.ixbebex.crm.ui.marketing.money.adapter.ReceivableOrderAdapter
import com.ixbebex.crm.viewmodel.MoneyViewModel
import kotlinx.android.synthetic.main.fragment_receivable_order.*

/**
 * 账单记录
 */
private const val ARG_RECEIPT_TYPE = "RECEIPT_TYPE"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_ID = "CONTRACT_ID"
private const val ARG_REPAY_PLAN_CODE = "REPAY_PLAN_CODE"

class ReceivableOrderAllFragment : BaseFragment() {


    /**
     * Filter fields are sent unchanged on every request, so they must be set before a refresh
     * starts.
     */
    private var type: String? = ""
    private var customerId: String? = null
    private var contractId: String? = null
    private var repayPlanCode: String? = null
    /**
     * Stays "updateTime" / "DESC" until showRefresh overwrites them; a null sortColumn is sent as
     * "".
     */
    private var sortColumn: String? = "updateTime"
    private var sortRule: String? = "DESC"


    private var startTime: String? = ""
    private var endTime: String? = ""
    private var departmentId: String? = ""
    private var levelId: String? = ""
    private var status: String? = ""
    /**
     * Defaults to "1" from arguments, but showRefresh's default for it is "".
     */
    private var includeBadDebtFlag: String? = "1"

    private lateinit var receivableOrderAdapter: ReceivableOrderAdapter
    /**
     * The same list instance is handed to the adapter, so it is cleared and appended in place and
     * never reassigned.
     */
    private var receivableOrderList: MutableList<ReceiptOrder> = mutableListOf()
    private val moneyViewModel: MoneyViewModel by lazy {
        ViewModelProvider(this).get(MoneyViewModel::class.java)
    }
    /**
     * Page to request next; it is 1 for a refresh and is incremented after each successful
     * non-empty response.
     */
    private var pageNo = 1
    /**
     * True only between onResume and onPause, so the loading dialog is not shown while the
     * fragment is paused.
     */
    private var isRefreshLoad = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_receivable_order
    }

    override fun initView() {
        arguments?.let {
            type = it.getString(ARG_RECEIPT_TYPE)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
            repayPlanCode = it.getString(ARG_REPAY_PLAN_CODE)


            // These keys are plain strings, matching those put by newInstance; a missing or null
            // value becomes "".
            departmentId = it.getString("departmentId") ?: ""
            startTime = it.getString("startTime") ?: ""
            endTime = it.getString("endTime") ?: ""
            levelId = it.getString("levelId") ?: ""
            status = it.getString("status") ?: ""
            includeBadDebtFlag = it.getString("includeBadDebtFlag") ?: "1"
        }

        // initAdapter runs before initViewModel, so the adapter exists before any response can
        // reach the observer.
        initAdapter()
        initViewModel()


        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                initReceiptOrder()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting pageNo makes the observer clear the list when the response arrives.
                pageNo = 1
                initReceiptOrder()
            }

        })
    }

    private fun initViewModel() {
        moneyViewModel.receiptOrderListData.observe(this, Observer {

            if (it.status == Status.LOADING && isRefreshLoad) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (it.data != null && it.data!!.records != null) {
                    // A first-page response replaces the list; later pages only finish the
                    // load-more animation and are appended.
                    if (pageNo == 1) {
                        receivableOrderList.clear()
                        smartRefresh.finishRefresh()
                        // An empty first page shows the empty view and returns before pageNo++, so
                        // pageNo stays 1.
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
                        smartRefresh.finishLoadMore()
                    }
                    // For example, a first page of 25 records moves pageNo to 2; since 25 < 40,
                    // load-more is then turned off and the 25 records are added.
                    pageNo++
                    // A short page means there is nothing more to load
                    if (it.data!!.records.isNotEmpty() && it.data!!.records.size < 40) {
                        receivableOrderAdapter.noMoreData = true
                        smartRefresh.setEnableLoadMore(false)
                    }
                    receivableOrderList.addAll(it.data!!.records)

                    receivableOrderAdapter.notifyDataSetChanged()

                }
            }
            // Errors close the dialog and end the refresh or load-more; the list and pageNo stay as they were.
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                smartRefresh.finishRefresh(false)
                smartRefresh.finishLoadMore(false)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the loading dialog for requests made once the fragment is visible again.
        isRefreshLoad = true
    }

    override fun onPause() {
        super.onPause()
        isRefreshLoad = false
    }

    private fun initAdapter() {
        // Needs an attached activity, because activity!! throws if initView runs while detached.
        receivableOrderAdapter =
            ReceivableOrderAdapter(activity!!, receivableOrderList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = receivableOrderAdapter
        // The adapter passes a list position, which is used to read the order's id and type for
        // the detail screen.
        receivableOrderAdapter.onClick = {
            var intent = Intent(activity, ReceivableOrderDetailActivity::class.java)
            intent.putExtra("ORDER_ID", receivableOrderList[it].id)
            intent.putExtra("ORDER_TYPE", receivableOrderList[it].type)
            startActivity(intent)

        }
    }

    /**
     * Always reloads from page 1 with the filters currently stored.
     */
    override fun refreshUI() {
        pageNo = 1
        initReceiptOrder()
    }

    /**
     * pageNo is read at call time, so the value it holds when the request is made decides which
     * page is fetched.
     */
    private fun initReceiptOrder() {
        moneyViewModel.getReceiptOrderList(
            type = type, startTime = startTime, endTime = endTime, contractId = contractId, customerId = customerId, pageNo = pageNo, repayPlanCode = repayPlanCode,
            sortColumn = sortColumn ?: "", sortRule = sortRule,
            departId = departmentId,
            customerLevelId = levelId, status = status, includeBadDebtFlag = includeBadDebtFlag
        )
    }

    /**
     * 外部通知刷新，加载默认参数的数据
     */
    fun showRefresh(
        any: String,
        customerId: String?,
        contractId: String?,
        repayPlanCode: String?,

        sortColumn: String = "",
        sortRule: String = "",

        startTime: String? = "",
        endTime: String? = "",
        departmentId: String? = "",
        levelId: String? = "",
        status: String? = "",
        includeBadDebtFlag: String? = "",
    ) {
        // Every filter is overwritten, and any argument left out falls back to its default instead
        // of keeping the earlier value.
        this.type = any
        this.customerId = customerId
        this.contractId = contractId
        this.repayPlanCode = repayPlanCode

        this.sortColumn = sortColumn
        this.sortRule = sortRule

        this.startTime = startTime ?: ""
        this.endTime = endTime ?: ""
        this.departmentId = departmentId ?: ""
        this.levelId = levelId ?: ""
        this.status = status ?: ""
        this.includeBadDebtFlag = includeBadDebtFlag ?: ""

        // The refresh layout's auto-refresh calls onRefresh after 500 ms, which resets pageNo and
        // sends the request with the new filters.
        smartRefresh.autoRefresh(500)
    }

    companion object {

        /**
         * Builds the fragment with its filters stored in arguments, where they are read back in
         * initView.
         */
        @JvmStatic
        fun newInstance(
            type: String, customerId: String?, contractId: String?, repayPlanCode: String?,
            startTime: String? = "",
            endTime: String? = "",
            departmentId: String? = "",
            levelId: String? = "",
            status: String?,
            includeBadDebtFlag: String?
        ) =
            ReceivableOrderAllFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString(ARG_RECEIPT_TYPE, type)
                        putString(ARG_CUSTOMER_ID, customerId)
                        putString(ARG_CONTRACT_ID, contractId)
                        putString(ARG_REPAY_PLAN_CODE, repayPlanCode)
                        putString("startTime", startTime)
                        putString("endTime", endTime)
                        putString("departmentId", departmentId)
                        putString("levelId", levelId)
                        putString("status", status)
                        putString("includeBadDebtFlag", includeBadDebtFlag)


                    }
                }
    }
}
