/*
 * Shows a paged, pull-to-refresh list of repayment plan records filtered by a plan status,
 * customer id and contract id taken from the fragment arguments. newInstance packs those three
 * values into a Bundle, and initView reads them back. initView then binds the adapter to a record
 * list, starts observing the view model's LiveData and hooks up the refresh and load-more
 * gestures. Each request sends the current pageNo. The observer clears the list on page one,
 * appends the records, advances pageNo and turns load-more off when a page comes back short.
 * isRefreshLoad decides whether a loading dialog appears.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RepaymentPlanInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.RepaymentPlanListAdapter
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel

import kotlinx.android.synthetic.main.fragment_repayment_plan.*

private const val ARG_PLAN_STATUS = "PLAN_STATUS"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_ID = "CONTRACT_ID"

class RepaymentPlanEndFragment : BaseFragment() {


    private val repaymentPlanViewModel by lazy {
        ViewModelProvider(this).get(RepaymentPlanViewModel::class.java)
    }

    private lateinit var repaymentPlanAdapter: RepaymentPlanListAdapter
    private var pageNo = 1

    /**
     * Handed to the adapter in initAdapter and only changed in place by the observer, followed by
     * notifyDataSetChanged.
     */
    private var repaymentPlanInfoRecordList = mutableListOf<RepaymentPlanInfo.Record>()

    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null
    /**
     * Set true in onResume and cleared by either gesture and by onPause; the observer shows the
     * loading dialog only while it is true, so swipe loads rely on the refresh layout's own
     * indicator.
     */
    private var isRefreshLoad = false

    override fun initView() {
        arguments?.let {
            status = it.getString(ARG_PLAN_STATUS)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
        }
        initAdapter()
        initViewModel()

        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // With pageNo at 1, the observer clears the old records and re-enables load-more
                // when this response arrives.
                pageNo = 1
                isRefreshLoad = false
                initRepaymentPlanData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNo is not touched here because the observer already advanced it past the
                // last loaded page.
                isRefreshLoad = false
                initRepaymentPlanData()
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

    private fun initAdapter() {
        // activity!! throws if the fragment is not attached when initView runs.
        repaymentPlanAdapter = RepaymentPlanListAdapter(activity!!, repaymentPlanInfoRecordList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = repaymentPlanAdapter
    }

    override fun refreshUI() {
        pageNo = 1
        initRepaymentPlanData()
    }

    fun initViewModel() {
        // Bound to viewLifecycleOwner, so updates reach the observer only while the fragment's
        // view exists.
        repaymentPlanViewModel.repaymentPlanInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status == Status.LOADING && isRefreshLoad) showLoadingDialog("")
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (it.data != null && it.data?.records != null) {
                    // An empty first page shows noData and returns before pageNo++, so pageNo
                    // stays at 1.
                    if (pageNo == 1) {
                        repaymentPlanInfoRecordList.clear()
                        smartRefresh.finishRefresh()
                        if (it.data!!.records.isEmpty()) {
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
                    // Example: after page 1 loads 40 records, pageNo becomes 2, so the next
                    // load-more asks for page 2.
                    pageNo++
                    if (it.data!!.records.isNotEmpty() && it.data!!.records.size < 40) {
                        // A page with 1 to 39 records counts as the last one, for example 25
                        // records here; exactly 40 records leaves load-more on.
                        repaymentPlanAdapter.setNoMoreData(true)
                        smartRefresh.setEnableLoadMore(false)
                    }
                    repaymentPlanInfoRecordList.addAll(it.data!!.records)
                    repaymentPlanAdapter.notifyDataSetChanged()
                }
            }
            // An error closes the dialog and ends any swipe indicator; the list and pageNo stay as they were.
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                smartRefresh.finishRefresh(false)
                smartRefresh.finishLoadMore(false)
            }
        })
    }

    fun initRepaymentPlanData() {
        // Only status, pageNo, customerId and contractId are filled in, and every other argument
        // is null. The result comes back through the LiveData observed in initViewModel, not as a
        // return value.
        repaymentPlanViewModel.getRepaymentPlanList(null, status, null,
            null, null, null, pageNo, null, null,
            customerId, contractId, null)
    }

    override fun getLayoutId(): Int = R.layout.fragment_repayment_plan

    companion object {
        /**
         * 实例化fragment
         */
        @JvmStatic
        fun newInstance(type: String?, customerId: String?, contractId: String?) =
            RepaymentPlanEndFragment().apply {
                // Any of the three values may be null; initView then leaves the matching field
                // null and passes null on in the request.
                arguments = Bundle().apply {
                    putString(ARG_PLAN_STATUS, type)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_CONTRACT_ID, contractId)
                }
            }

    }
}
