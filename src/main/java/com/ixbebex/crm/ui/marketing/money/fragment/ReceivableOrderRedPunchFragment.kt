/*
 * Shows a paged list of receipt orders filtered by the type, customer, contract and repay plan
 * code passed in through fragment arguments. newInstance packs these filters into a Bundle, and
 * initView reads them back. initView then builds the adapter over a shared mutable list,
 * subscribes to the view model's LiveData, and wires pull-to-refresh and load-more to a request
 * for page pageNo. Responses arrive only through the observer, which clears the list on page 1,
 * appends records and advances pageNo. Tapping a row opens a detail screen with that order's id
 * and type.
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
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceiptOrder
import com.ixbebex.crm.entity.ReceiptOrderList
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderDetailActivity
import com.ixbebex.crm.ui.marketing.money.adapter.ReceivableOrderAdapter
import com.ixbebex.crm.viewmodel.MoneyViewModel
import kotlinx.android.synthetic.main.fragment_receivable_order.*
import kotlin.jvm.JvmStatic

/**
 * These keys are written by newInstance and read by initView, so both sides must use the same
 * constants.
 */
private const val ARG_RECEIPT_TYPE = "RECEIPT_TYPE"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_ID = "CONTRACT_ID"
private const val ARG_REPAY_PLAN_CODE = "REPAY_PLAN_CODE"

/**
 * A simple [Fragment] subclass.
 * Use the [ReceivableOrderRedPunchFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ReceivableOrderRedPunchFragment : BaseFragment() {
    private var type: String? = ""
    private var customerId: String? = null
    private var contractId: String? = null
    private var repayPlanCode: String? = null

    /**
     * The adapter holds this same list instance, so clear and addAll here, followed by
     * notifyDataSetChanged, update the rows; reassigning the field would detach it from the
     * adapter.
     */
    private var receivableOrderList: MutableList<ReceiptOrder> = mutableListOf()
    private lateinit var receivableOrderAdapter: ReceivableOrderAdapter

    private val moneyViewModel: MoneyViewModel by lazy { ViewModelProvider(this).get(MoneyViewModel::class.java) }

    /**
     * The next page to request; it is advanced only after a successful non-empty response and
     * reset to 1 by refresh.
     */
    private var pageNo: Int = 1
    /**
     * True only between onResume and onPause, so the loading dialog appears only while the
     * fragment is in the foreground.
     */
    private var isRefreshLoad: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_receivable_order
    }

    /**
     * The adapter is created before the observer is attached, because LiveData may deliver a held
     * value as soon as observe is called.
     */
    override fun initView() {
        arguments?.let {
            type = it.getString(ARG_RECEIPT_TYPE)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
            repayPlanCode = it.getString(ARG_REPAY_PLAN_CODE)
        }

        initAdapter()

        initViewModel()

        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting first makes the observer treat the reply as page 1, which clears the
                // old rows.
                pageNo = 1
                initReceiptOrder()
            }

            // Uses the pageNo already advanced by the previous success, so no increment is needed
            // here.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                initReceiptOrder()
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
     * Reloads from the first page with the filters read in initView.
     */
    override fun refreshUI() {
        pageNo = 1
        initReceiptOrder()
    }

    private fun initReceiptOrder() {
        // Only these filters are set; every other parameter keeps its default
        moneyViewModel.getReceiptOrderList(
                type = type,
                contractId = contractId,
                customerId = customerId,
                pageNo = pageNo,
                repayPlanCode = repayPlanCode)
    }

    private fun initViewModel() {
        moneyViewModel.receiptOrderListData.observe(this, object : Observer<Resource<ReceiptOrderList>> {
            override fun onChanged(it: Resource<ReceiptOrderList>) {

                if (it.status == Status.LOADING) {
                    if (isRefreshLoad) {
                        showLoadingDialog("")
                    }
                }

                if (it.status == Status.SUCCESS) {
                    dismissLoadingDialog()

                    if (it.data != null && it.data!!.records != null) {

                        // pageNo has not yet been incremented for this response, so it still names
                        // the page just received; after the first success it is 2, and later
                        // responses append.
                        if (pageNo == 1) {
                            receivableOrderList.clear();
                            smartRefresh.finishRefresh()
                            // An empty first page returns early, so pageNo stays 1 and load-more
                            // stays disabled.
                            if (it.data!!.records.size <= 0) {
                                noData.visibility = View.VISIBLE
                                recyclerView.visibility = View.GONE
                                smartRefresh.setEnableLoadMore(false)
                                return
                            } else {
                                noData.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                                smartRefresh.setEnableLoadMore(true)
                            }
                        } else {
                            smartRefresh.finishLoadMore()
                        }

                        pageNo += 1

                        // A non-empty page with fewer than 40 records is taken as the last one;
                        // for example, 25 rows turn load-more off, while exactly 40 leave it on.
                        if (it.data!!.records.isNotEmpty() && it.data!!.records.size < 40) {
                            receivableOrderAdapter.setNoMoreData(true)
                            smartRefresh.setEnableLoadMore(false)
                        }

                        receivableOrderList.addAll(it.data!!.records)
                        receivableOrderAdapter.notifyDataSetChanged()
                    }

                }

                // Both spinners are finished as failed, because either a refresh or a load-more
                // may be pending; pageNo is unchanged, so a retry asks for the same page.
                if (it.status == Status.ERROR) {
                    dismissLoadingDialog()
                    smartRefresh.finishRefresh(false)
                    smartRefresh.finishLoadMore(false)
                }
            }

        })
    }

    private fun initAdapter() {
        // activity!! requires the fragment to be attached when initView runs.
        receivableOrderAdapter = ReceivableOrderAdapter(activity!!, receivableOrderList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = receivableOrderAdapter

        // The callback receives a row position and indexes the shared list with it.
        receivableOrderAdapter.onClick = {
            val intent = Intent(activity, ReceivableOrderDetailActivity::class.java)
            intent.putExtra("ORDER_ID",receivableOrderList[it].id)
            intent.putExtra("ORDER_TYPE",receivableOrderList[it].type)
            startActivity(intent)

        }
    }

    companion object {
        /**
         * Builds the fragment with its filters in arguments; customerId, contractId and
         * repayPlanCode may be null.
         */
        @JvmStatic
        fun newInstance(type: String,customerId: String?,contractId: String?,repayPlanCode: String?) =
                ReceivableOrderRedPunchFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_RECEIPT_TYPE, type)
                        putString(ARG_CUSTOMER_ID, customerId)
                        putString(ARG_CONTRACT_ID,contractId)
                        putString(ARG_REPAY_PLAN_CODE,repayPlanCode)
                    }
                }
    }
}
