/*
 * Shows a paged list of repayment plan records, filtered by the status, customer and contract
 * passed in the arguments. initView reads those arguments, binds the adapter, subscribes to the
 * view model and connects pull-to-refresh and load-more to initRepaymentPlanData.
 * initRepaymentPlanData requests page pageNo. The observer then replaces or appends records,
 * advances pageNo, and switches the empty view and load-more on or off. isRefreshLoad decides
 * whether a loading dialog appears for a request.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RepaymentPlanInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.RepaymentPlanListAdapter
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel

/**
 * These keys are written by newInstance and read back by initView, so both must use the same
 * constants.
 */
private const val ARG_CONTRACT_ID = "CONTRACT_ID"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_PLAN_STATUS = "PLAN_STATUS"


class RepaymentPlanSectionBadDebtsFragment : BaseFragment() {

    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null
    private val repaymentPlanViewModel by lazy {
        ViewModelProvider(this)[RepaymentPlanViewModel::class.java]
    }
    /**
     * Next page to request, starting at 1. The observer treats 1 as "replace the list" and raises
     * it after each response that has records.
     */
    private var pageNo = 1
    /**
     * The observer only changes this list in place, by clearing and appending, and then calls
     * notifyDataSetChanged on the adapter built over it.
     */
    private var repaymentPlanInfoRecordList: MutableList<RepaymentPlanInfo.Record> = mutableListOf()
    private lateinit var repaymentPlanAdapter: RepaymentPlanListAdapter


    companion object {

        /**
         * All three values are stored even when null, and initView then reads them back as null.
         */
        @JvmStatic
        fun newInstance(type: String?, customerId: String?, contractId: String?) =
            RepaymentPlanSectionBadDebtsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PLAN_STATUS, type)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_CONTRACT_ID, contractId)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_repayment_plan
    }

    override fun initView() {
        arguments?.let {
            status = it.getString(ARG_PLAN_STATUS)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
        }
        // Must run before initViewModel, because the observer uses the lateinit
        // repaymentPlanAdapter.
        initAdapter()

        initViewModel()

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Swipe-triggered loads clear the flag, so the observer shows no loading
                    // dialog for them.
                    isRefreshLoad = false
                    initRepaymentPlanData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to 1 makes the observer clear the list instead of appending to it.
                    pageNo = 1
                    isRefreshLoad = false
                    initRepaymentPlanData()
                }
            })
    }


    private fun initAdapter() {
        repaymentPlanAdapter =
            RepaymentPlanListAdapter(
                requireActivity(),
                repaymentPlanInfoRecordList
            )

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireActivity())

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = repaymentPlanAdapter
    }

    /**
     * Reloads from page 1. isRefreshLoad is left as is, so a dialog appears only while the
     * fragment is resumed and no swipe has cleared the flag.
     */
    override fun refreshUI() {
        pageNo = 1
        initRepaymentPlanData()
    }


    fun initViewModel() {

        repaymentPlanViewModel.repaymentPlanInfoLiveData.observe(viewLifecycleOwner, object : Observer<Resource<RepaymentPlanInfo>> {
            override fun onChanged(it: Resource<RepaymentPlanInfo>?) {
                // A dialog needs both a LOADING state and the flag set by onResume.
                if (it?.status == Status.LOADING && isRefreshLoad) {
                    showLoadingDialog("")
                }
                if (it?.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    // When records is null, the list and pageNo stay as they were.
                    if (it.data?.records != null) {
                        // A pageNo of 1 means this response is the first page, so it replaces the
                        // current content.
                        if (pageNo == 1) {
                            repaymentPlanInfoRecordList.clear()
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                .finishRefresh()
                            if (it.data!!.records.isEmpty()) {
                                run {

                                    requireView().findViewById<View>(R.id.noData).visibility = View.VISIBLE
                                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                        .setEnableLoadMore(false)
                                }
                                // Returning here skips the pageNo increment, so the next request
                                // asks for page 1 again.
                                return
                            } else {
                                requireView().findViewById<View>(R.id.noData).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                    View.VISIBLE
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                    .setEnableLoadMore(true)

                            }

                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                        }
                        // For example, after page 1 arrives pageNo becomes 2, so the next
                        // load-more asks for page 2.
                        pageNo += 1
                        // A page with fewer than 40 records is the last one
                        if (!it.data!!.records.isEmpty() && it.data!!.records.size < 40) {

                            // With 25 records, load-more is turned off. With exactly 40 it stays
                            // on, and a later empty page adds nothing and leaves it on.
                            repaymentPlanAdapter.setNoMoreData(true)
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                        }

                        repaymentPlanInfoRecordList.addAll(it.data!!.records)
                        repaymentPlanAdapter.notifyDataSetChanged()
                    }
                }
                if (it?.status == Status.ERROR) {
                    dismissLoadingDialog()
                    // pageNo is not changed on error, so the next attempt asks for the same page
                    // again.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(false).finishLoadMore(false)
                }
            }
        })
    }

    fun initRepaymentPlanData() {
        // The result is not returned here. It arrives only through repaymentPlanInfoLiveData,
        // which initViewModel observes.
        repaymentPlanViewModel.getRepaymentPlanList(
            status = status,
            pageNo = pageNo,
            customerId = customerId,
            contractId = contractId
        )
    }


    /**
     * True only between onResume and onPause, unless a swipe handler clears it first.
     */
    private var isRefreshLoad = false
    override fun onResume() {
        super.onResume()
        isRefreshLoad = true
    }

    override fun onPause() {
        super.onPause()
        isRefreshLoad = false
    }
}
