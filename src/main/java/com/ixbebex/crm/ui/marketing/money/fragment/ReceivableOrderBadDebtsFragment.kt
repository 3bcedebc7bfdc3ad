/*
 * Shows a paged list of receipt orders, filtered by the type, customer, contract and repay-plan
 * values passed in through the fragment arguments, and loaded through MoneyViewModel. A
 * pull-to-refresh or a refreshUI call sets pageNo back to 1 and requests a page. The observer on
 * receiptOrderListData then replaces or extends the shared receivableOrderList that the adapter
 * shows, and moves pageNo forward. Load-more requests reuse pageNo as it stands. Tapping a row
 * opens the detail screen with that order's id and type.
 */
package com.ixbebex.crm.ui.marketing.money.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceiptOrder
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderDetailActivity
import com.ixbebex.crm.ui.marketing.money.adapter.ReceivableOrderAdapter
import com.ixbebex.crm.viewmodel.MoneyViewModel

/**
 * newInstance writes these keys and initView reads them, so both sides must use the same strings.
 */
private const val ARG_RECEIPT_TYPE = "RECEIPT_TYPE"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_ID = "CONTRACT_ID"
private const val ARG_REPAY_PLAN_CODE = "REPAY_PLAN_CODE"

/**
 * @description 坏账回款
 */
class ReceivableOrderBadDebtsFragment : BaseFragment() {
    private lateinit var receivableOrderAdapter: ReceivableOrderAdapter
    /**
     * The adapter holds this same list, which is changed in place, so new rows appear only after
     * notifyDataSetChanged.
     */
    private var receivableOrderList: MutableList<ReceiptOrder> = mutableListOf()
    private val moneyViewModel by lazy {
        ViewModelProvider(this).get(MoneyViewModel::class.java)
    }

    /**
     * Holds the page the next request asks for; while it is 1, a successful response replaces the
     * list instead of appending to it.
     */
    private var pageNo = 1
    /**
     * True only between onResume and onPause, so the loading dialog is shown only while the
     * fragment is in the foreground.
     */
    private var isRefreshLoad = false

    /**
     * Starts empty, but initView sets it to the argument value, which is null when the key is
     * missing.
     */
    private var type: String? = ""
    private var customerId: String? = null
    private var contractId: String? = null
    private var repayPlanCode: String? = null

    companion object {
        @JvmStatic
        fun newInstance(type: String, customerId: String?, contractId: String?, repayPlanCode: String?) =
                ReceivableOrderBadDebtsFragment().apply {
                    // The ids may be null and are stored as given.
                    arguments = Bundle().apply {
                        putString(ARG_RECEIPT_TYPE, type)
                        putString(ARG_CUSTOMER_ID, customerId)
                        putString(ARG_CONTRACT_ID, contractId)
                        putString(ARG_REPAY_PLAN_CODE, repayPlanCode)
                    }
                }
    }

    override fun getLayoutId(): Int = R.layout.fragment_receivable_order

    override fun initView() {
        // The filters are read here so that every later request built by initReceiptOrder carries
        // them.
        arguments?.let {
            type = it.getString(ARG_RECEIPT_TYPE)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
            repayPlanCode = it.getString(ARG_REPAY_PLAN_CODE)
        }
        // The adapter must exist before the observer is set up, because the observer uses the
        // lateinit receivableOrderAdapter.
        initAdapter()
        initViewModel()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        pageNo = 1
                        initReceiptOrder()
                    }

                    // pageNo is not reset here, since the last successful response has already
                    // advanced it to the next page.
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        initReceiptOrder()
                    }
                })
    }

    /**
     * 观察回款列表的数据
     */
    private fun initViewModel() {
        moneyViewModel.receiptOrderListData.observe(this, Observer {
            if (it?.status == Status.LOADING) {
                if (isRefreshLoad) {
                    showLoadingDialog("")
                }
            }

            if (it?.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // If data or records is null, handling stops after the dialog is closed; the
                // refresh or load-more indicator is left running and pageNo stays the same.
                if (it.data == null || it.data!!.records == null) {
                    return@Observer
                }

                // On the first page an empty result shows the noData view, hides the list and
                // turns load-more off.
                if (pageNo == 1) {
                    receivableOrderList.clear()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                    if (it.data!!.records.size <= 0) {
                        requireView().findViewById<View>(R.id.noData).visibility = View.VISIBLE
                        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                        return@Observer
                    } else {
                        requireView().findViewById<View>(R.id.noData).visibility = View.GONE
                        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                }

                // For example, after page 1 succeeds pageNo becomes 2, so the next onLoadMore
                // requests page 2.
                pageNo += 1

                // A non-empty page with fewer than 40 records is treated as the last one. For
                // example, 25 records marks no more data and turns load-more off, while a full 40
                // leaves it on.
                if (it.data!!.records.isNotEmpty() && it.data!!.records.size < 40) {
                    receivableOrderAdapter.setNoMoreData(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                }
                receivableOrderList.addAll(it.data!!.records)
                receivableOrderAdapter.notifyDataSetChanged()
            }

            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                // Both indicators are finished as failed, because the code does not record which
                // one started. pageNo is unchanged, so a retry asks for the same page.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore(false)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        isRefreshLoad = true
    }

    override fun onPause() {
        super.onPause()
        isRefreshLoad = false
    }

    /**
     * 初始化Adapter
     */
    private fun initAdapter() {
        receivableOrderAdapter = ReceivableOrderAdapter(requireActivity(), receivableOrderList)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter = receivableOrderAdapter

        // The adapter passes a row position, which indexes into receivableOrderList.
        receivableOrderAdapter.onClick = {
            val intent = Intent(requireActivity(), ReceivableOrderDetailActivity::class.java)
            intent.putExtra("ORDER_ID", receivableOrderList[it].id)
            intent.putExtra("ORDER_TYPE", receivableOrderList[it].type)
            startActivity(intent)
        }
    }

    /**
     * 重置回款列表并刷新
     */
    override fun refreshUI() {
        pageNo = 1
        initReceiptOrder()
    }

    /**
     * 根据回款筛选条件请求回款列表
     */
    private fun initReceiptOrder() {
        // The current pageNo and the stored filters are sent, and the result comes back through
        // receiptOrderListData.
        moneyViewModel.getReceiptOrderList(type = type,
                contractId = contractId,
                customerId = customerId, pageNo = pageNo,
                repayPlanCode = repayPlanCode)
    }
}
