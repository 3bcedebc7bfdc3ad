/*
 * Shows a paged list of receipt orders in a pull-to-refresh list, opening a detail screen when a
 * row is tapped. initView reads the filter arguments, binds the adapter to a list the fragment
 * keeps, and subscribes to the view model's receipt-order data. Refresh, load-more and refreshUI
 * all call initReceiptOrder with the current pageNo. The observer then clears the list on page one
 * or appends to it, and advances pageNo. The adapter must exist before the observer runs, since
 * the observer uses it.
 */
package com.ixbebex.crm.ui.marketing.money.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
 * Bundle keys shared by newInstance, which writes them, and initView, which reads them back.
 */
private const val ARG_RECEIPT_TYPE = "RECEIPT_TYPE"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_ID = "CONTRACT_ID"
private const val ARG_REPAY_PLAN_CODE = "REPAY_PLAN_CODE"

/**
 * 已核销的订单
 */
class ReceivableOrderConsumedFragment : BaseFragment() {
    private var type: String? = ""
    private var customerId: String? = null
    private var contractId: String? = null
    private var repayPlanCode: String? = null
    private lateinit var receivableOrderAdapter: ReceivableOrderAdapter
    /**
     * True only between onResume and onPause, so the loading dialog is shown only while the
     * fragment is in the foreground.
     */
    private var isRefreshLoad = false //是否显示等待框
    /**
     * The adapter holds this same list object, so it is cleared and appended to in place rather
     * than replaced.
     */
    private var receivableOrderList = mutableListOf<ReceiptOrder>()
    private val moneyViewModel: MoneyViewModel by lazy { ViewModelProvider(this).get(MoneyViewModel::class.java) }
    /**
     * The page the next request asks for; it starts at 1 and grows by one after each successful
     * page.
     */
    private var pageNo = 1


    override fun initView() {
        arguments?.let {
            type = it.getString(ARG_RECEIPT_TYPE)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
            repayPlanCode = it.getString(ARG_REPAY_PLAN_CODE)
        }
        // The adapter is set up before the observer, because the observer calls
        // notifyDataSetChanged on it.
        initAdapter()
        initViewModel()
        //刷新/加载更多回调
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                    // No reset here: pageNo was already advanced by the last successful response.
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        initReceiptOrder()
                    }

                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        pageNo = 1
                        initReceiptOrder()
                    }

                })

    }

    private fun initViewModel() {
        moneyViewModel.receiptOrderListData.observe(this, Observer {
            if (it.status == Status.LOADING) if (isRefreshLoad) showLoadingDialog("")
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (it.data != null) {
                    if (it.data!!.records != null) {
                        // Page one means a fresh load, so earlier rows are dropped before the new
                        // ones are added.
                        if (pageNo == 1) {
                            receivableOrderList.clear()
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                            if (it.data!!.records.size <= 0) {
                                requireView().findViewById<View>(R.id.noData).visibility = android.view.View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = android.view.View.GONE
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                                // Returning here leaves pageNo at 1 and shows the empty view
                                // instead of the list.
                                return@Observer
                            } else {
                                requireView().findViewById<View>(R.id.noData).visibility = android.view.View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = android.view.View.VISIBLE
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
                            }
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                        }

                        // For example, after page 1 loads, the next load-more asks for page 2.
                        pageNo += 1
                        // Fewer than 40 records is taken as the last page. For example, if page 1
                        // returns 40 rows, load-more stays on; if page 2 then returns 15, the list
                        // reaches 55 rows and load-more turns off.
                        if (it.data!!.records.isNotEmpty() && it.data!!.records.size < 40) {
                            receivableOrderAdapter.setNoMoreData(true)
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                        }

                        // New records go after the existing ones, so pages build up in order.
                        receivableOrderList.addAll(it.data!!.records.toMutableList())
                        receivableOrderAdapter.notifyDataSetChanged()
                    }
                }
            }
            // An error closes the dialog and finishes the refresh and load-more indicators.
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore(false)
            }
        })
    }

    private fun initAdapter() {
        // Passes the fragment's host activity with a non-null assertion; the list passed in is the
        // shared one above.
        receivableOrderAdapter = ReceivableOrderAdapter(activity!!, receivableOrderList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = receivableOrderAdapter
        // The adapter reports a position, which indexes the shared list to pick the order's id and
        // type for the detail screen.
        receivableOrderAdapter.onClick = {
            val intent = Intent(activity, ReceivableOrderDetailActivity::class.java)
            intent.putExtra("ORDER_ID", receivableOrderList[it].id)
            intent.putExtra("ORDER_TYPE", receivableOrderList[it].type)
            startActivity(intent)
        }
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
     * Restarts from page one, so the next success replaces the whole list.
     */
    override fun refreshUI() {
        pageNo = 1
        initReceiptOrder()
    }

    /**
     * All four filters come from the arguments, any of which may be null; only pageNo changes
     * between calls.
     */
    private fun initReceiptOrder() {
        moneyViewModel.getReceiptOrderList(type = type, contractId = contractId, customerId = customerId, pageNo = pageNo, repayPlanCode = repayPlanCode)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_receivable_order
    }

    companion object {

        /**
         * @param type 当前订单类型
         * @param customerId 客户id
         * @param contractId 合同id
         * @param repayPlanCode 回款编号
         *
         */
        @JvmStatic
        fun newInstance(type:String, customerId :String?, contractId :String?, repayPlanCode :String?) =
                ReceivableOrderConsumedFragment().apply {
                    // The nullable ids are stored as given, so a null here reads back as null in
                    // initView.
                    arguments = Bundle().apply {
                        putString(ARG_RECEIPT_TYPE, type)
                        putString(ARG_CUSTOMER_ID, customerId)
                        putString(ARG_CONTRACT_ID, contractId)
                        putString(ARG_REPAY_PLAN_CODE, repayPlanCode)
                    }
                }
    }
}
