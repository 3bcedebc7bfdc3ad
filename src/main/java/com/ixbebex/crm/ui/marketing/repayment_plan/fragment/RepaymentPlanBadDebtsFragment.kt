/*
 * Shows a paged list of repayment plan records filtered by the status, customer id and contract id
 * passed in through newInstance. initView reads those arguments, binds the adapter to the shared
 * record list, observes the view model's LiveData and hooks up pull-to-refresh and load-more. Each
 * request goes through initRepaymentPlanData with the current pageNo. The observer appends the
 * returned records, advances pageNo and switches the empty view and load-more state. pageNo and
 * isRefreshLoad are shared between the gesture callbacks, the lifecycle hooks and the observer.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.fragment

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
import com.ixbebex.crm.entity.RepaymentPlanInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.RepaymentPlanListAdapter
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel
import kotlinx.android.synthetic.main.fragment_repayment_plan.*
import kotlin.jvm.JvmStatic

/**
 * Bundle keys written by newInstance and read back in initView, so both sides must use these same
 * constants.
 */
private const val ARG_PLAN_STATUS = "PLAN_STATUS"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_ID = "CONTRACT_ID"

/**
 * 坏账计划Fragment
 */
@Suppress("DEPRECATION")
class RepaymentPlanBadDebtsFragment : BaseFragment(){

    /**
     * These filters are forwarded on every list request and stay null when the argument was
     * absent.
     */
    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null

    private val repaymentPlanViewModel: RepaymentPlanViewModel by lazy {
        ViewModelProvider(this).get(RepaymentPlanViewModel::class.java)
    }
    private lateinit var repaymentPlanAdapter: RepaymentPlanListAdapter
    /**
     * This is the next 1-based page to request. Pull-to-refresh and refreshUI reset it to 1, and
     * the observer increments it after each successful response, except an empty first page.
     */
    private var pageNo: Int = 1
    /**
     * The adapter holds this same list by reference, so the observer clears or appends to it and
     * then calls notifyDataSetChanged.
     */
    private var repaymentPlanInfoRecordList: MutableList<RepaymentPlanInfo.Record> = mutableListOf()
    /**
     * Gates the loading dialog: onResume sets it, while onPause and both pull gestures clear it,
     * so gesture-driven loads show only the refresh header or footer.
     */
    private var isRefreshLoad = false

    companion object {
        /**
         * 创建坏账管理页Fragment，以区分不同的坏账管理页面
         */
        @JvmStatic
        fun newInstance(type: String?,customerId: String?,contractId: String?): RepaymentPlanBadDebtsFragment = RepaymentPlanBadDebtsFragment().apply {

            arguments = Bundle().apply {
                putString(ARG_PLAN_STATUS, type)
                putString(ARG_CUSTOMER_ID,customerId)
                putString(ARG_CONTRACT_ID,contractId)
            }
        }
    }

    override fun initView() {
        arguments?.let {
            status = it.getString(ARG_PLAN_STATUS)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
        }

        // Must run before the observer can deliver data, because repaymentPlanAdapter is lateinit.
        initAdapter()

        initViewModel()

        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            // Load more keeps pageNo, which the previous successful response already advanced to
            // the next page.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefreshLoad = false
                initRepaymentPlanData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarting at page 1 makes the observer clear the list only when the response
                // arrives, so the old rows stay visible until then.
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

    private fun initAdapter(){
        repaymentPlanAdapter = RepaymentPlanListAdapter(activity!!,repaymentPlanInfoRecordList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = repaymentPlanAdapter
    }

    /**
     * Reloads from the first page; the dialog appears only if isRefreshLoad is still set.
     */
    override fun refreshUI() {
        pageNo = 1
        initRepaymentPlanData()
    }

    fun initViewModel() {
        repaymentPlanViewModel.repaymentPlanInfoLiveData.observe(viewLifecycleOwner, Observer<Resource<RepaymentPlanInfo>> {
            if (it.status == Status.LOADING && isRefreshLoad) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if(it.data?.records != null){
                    // A first-page result replaces the list and ends the refresh animation, while
                    // a later page only ends the load-more footer.
                    if(pageNo == 1){
                        repaymentPlanInfoRecordList.clear()
                        smartRefresh.finishRefresh()
                        if(it.data!!.records.isEmpty()){
                            noData.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                            smartRefresh.setEnableLoadMore(false)
                            // Returning here skips pageNo++, so the next request still asks for
                            // page 1.
                            return@Observer
                        }
                        noData.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        smartRefresh.setEnableLoadMore(true)
                    }else{
                        smartRefresh.finishLoadMore()
                    }
                    pageNo++
                    if(it.data!!.records.isNotEmpty()){
                        // A page with fewer than 40 records is treated as the last one. For
                        // example, 25 records marks no more data and disables load more, while a
                        // full page of 40 keeps it enabled.
                        if(it.data!!.records.size < 40){
                            repaymentPlanAdapter.setNoMoreData(true)
                            smartRefresh.setEnableLoadMore(false)
                        }
                    }
                    repaymentPlanInfoRecordList.addAll(it.data!!.records.toMutableList())
                    repaymentPlanAdapter.notifyDataSetChanged()
                }
            }
            // Both animations are stopped, whichever gesture started the request, and pageNo is
            // left as is, so a retry asks for the same page.
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                smartRefresh.finishRefresh()
                smartRefresh.finishLoadMore()
            }
        })
    }

    fun initRepaymentPlanData() {
        // All four values are read at call time, so pageNo must already hold the wanted page.
        repaymentPlanViewModel.getRepaymentPlanList(status = status, pageNo = pageNo, customerId = customerId, contractId = contractId)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_repayment_plan
    }
}
