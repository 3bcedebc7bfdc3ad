/*
 * Shows a paged list of repayment plan records for the status, customer and contract passed in as
 * arguments. initView reads the arguments, binds the adapter, and registers the LiveData observer.
 * It then hooks pull-to-refresh and load-more, and both gestures call initRepaymentPlanData with
 * the current pageNo. The observer replaces the shared record list on page 1 and appends to it
 * otherwise. It then advances pageNo and turns off load-more once a page holds fewer than 40
 * records.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.fragment

import android.os.Bundle
import android.view.View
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

class RepaymentPlanNotFragment : BaseFragment() {
    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null
    /**
     * Set true by onResume and cleared by either swipe gesture or onPause, so the loading dialog
     * appears only for loads started outside a gesture, such as refreshUI.
     */
    private var isRefreshLoad = false
    private lateinit var repaymentPlanAdapter: RepaymentPlanListAdapter

    private val repaymentPlanViewModel: RepaymentPlanViewModel by lazy {
        ViewModelProvider(this)[RepaymentPlanViewModel::class.java]
    }
    /**
     * Next page to request. The observer reads it when a response arrives, not when the request is
     * sent, so a value of 1 then means the response replaces the list.
     */
    private var pageNo = 1
    /**
     * The adapter holds this same instance, so clear and addAll change what it shows; reassigning
     * the field would detach it from the adapter.
     */
    private var repaymentPlanInfoRecordList = mutableListOf<RepaymentPlanInfo.Record>()

    override fun initView() {
        this.arguments?.let {
            status = it.getString(ARG_PLAN_STATUS)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
        }
        initAdapter()
        initViewModel()
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNo is left as is because the observer already advanced it after the previous
                // page.
                isRefreshLoad = false
                initRepaymentPlanData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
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
        // The non-null assertion throws if the fragment is not attached to an activity.
        repaymentPlanAdapter = RepaymentPlanListAdapter(activity!!, repaymentPlanInfoRecordList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = repaymentPlanAdapter
    }

    override fun refreshUI() {
        // Resetting to page 1 makes the next response replace the list instead of appending to it.
        pageNo = 1
        initRepaymentPlanData()
    }

    fun initViewModel() {
        repaymentPlanViewModel.repaymentPlanInfoLiveData.observe(viewLifecycleOwner)
        { resource ->
            if (resource.status === Status.LOADING && isRefreshLoad) {
                showLoadingDialog("")
            }
            if (resource.status === Status.SUCCESS) {
                dismissLoadingDialog()
                if (resource.data != null) {
                    resource.data.let { it ->
                        if (it!!.records != null) {
                            if (pageNo == 1) {
                                repaymentPlanInfoRecordList.clear()
                                smartRefresh.finishRefresh()
                                if (it.records.isEmpty()) {
                                    noData.visibility = View.VISIBLE
                                    recyclerView.visibility = View.GONE
                                    smartRefresh.setEnableLoadMore(false)
                                    // Returning here skips pageNo++, so an empty first page leaves
                                    // pageNo at 1.
                                    return@observe
                                }
                                noData.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                                smartRefresh.setEnableLoadMore(true)
                            } else {
                                smartRefresh.finishLoadMore()
                            }
                            // For example, a first page of 40 records moves pageNo to 2 and keeps
                            // load-more enabled. A second page of 12 records moves it to 3 and
                            // disables load-more.
                            pageNo++
                            // A page shorter than 40 records is the last one
                            if (it.records.isNotEmpty()) {
                                if (it.records.size < 40) {
                                    repaymentPlanAdapter.setNoMoreData(true)
                                    smartRefresh.setEnableLoadMore(false)
                                }
                            }
                            // Records are appended after the header or footer is finished, then
                            // the whole list is redrawn.
                            repaymentPlanInfoRecordList.addAll(it.records.toMutableList())
                            repaymentPlanAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            if (resource.status === Status.ERROR) {
                dismissLoadingDialog()
                // Both are finished as failed, so whichever indicator is active stops. pageNo is
                // unchanged, so a retry asks for the same page.
                smartRefresh.finishRefresh(false)
                smartRefresh.finishLoadMore(false)
            }
        }
    }

    fun initRepaymentPlanData() {
        repaymentPlanViewModel.getRepaymentPlanList(status = status, pageNo = pageNo, customerId = customerId, contractId = contractId)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_repayment_plan
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String?, customerId: String?, contractId: String?): RepaymentPlanNotFragment {
            val fragment = RepaymentPlanNotFragment()
            val args = Bundle()
            args.putString(ARG_PLAN_STATUS, type)
            args.putString(ARG_CUSTOMER_ID, customerId)
            args.putString(ARG_CONTRACT_ID, contractId)
            fragment.arguments = args
            return fragment
        }
    }
}
