/*
 * Shows a paged list of repayment plan records, filtered by plan status, customer and contract,
 * inside a pull-to-refresh layout. newInstance stores the three filters as arguments, and initView
 * reads them back. initView then sets up the adapter and the LiveData observer, and hooks the
 * refresh and load-more gestures to initRepaymentPlanData, which asks the view model for page
 * pageNo. The observer adds each successful page to one shared list that backs the adapter,
 * advances pageNo, and switches between the empty view and the list. isRefreshLoad decides whether
 * a loading dialog appears while a request is pending.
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
 * Keys shared by newInstance, which writes the filters, and initView, which reads them; both sides
 * must use the same key.
 */
private const val ARG_PLAN_STATUS = "PLAN_STATUS"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_ID = "CONTRACT_ID"

/**
 * A simple [Fragment] subclass.
 * Use the [RepaymentPlanSectionFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class RepaymentPlanSectionFragment : BaseFragment() {

    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null
    private lateinit var repaymentPlanAdapter: RepaymentPlanListAdapter
    private val repaymentPlanViewModel: RepaymentPlanViewModel by lazy {
        ViewModelProvider(this).get(
            RepaymentPlanViewModel::class.java
        )
    }
    /**
     * Next page to request. When it is 1, the next success replaces the list; larger values
     * append. It is incremented after each success, except an empty first page.
     */
    private var pageNo = 1
    /**
     * Set true in onResume and false in onPause and at the start of each gesture, so refreshUI
     * while resumed shows the dialog, while pull or load-more relies on the layout's own
     * indicator.
     */
    private var isRefreshLoad: Boolean = false
    /**
     * The adapter holds this same instance, so it is changed in place with clear and addAll;
     * reassigning it would leave the adapter showing the old list.
     */
    private var repaymentPlanInfoRecordList: MutableList<RepaymentPlanInfo.Record> = arrayListOf()

    companion object {
        @JvmStatic
        fun newInstance(
            type: String?,
            customerId: String?,
            contractId: String?
        ): RepaymentPlanSectionFragment {
            // Null filters are stored as given and read back as null in initView.
            return RepaymentPlanSectionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PLAN_STATUS, type)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_CONTRACT_ID, contractId)
                }
            }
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

    override fun initView() {

        // With no arguments, all three filters stay null and are passed to the view model as null.
        arguments?.let {
            status = it.getString(ARG_PLAN_STATUS)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
        }


        // The adapter must exist before any result reaches the observer, which uses the lateinit
        // repaymentPlanAdapter.
        initAdapter()
        initViewModel()

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // pageNo is not changed here, because the last success already advanced it to the
                // next page.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    isRefreshLoad = false
                    initRepaymentPlanData()
                }

                // Resetting pageNo to 1 makes the next success clear the list instead of appending
                // to it.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNo =1
                    isRefreshLoad = false
                    initRepaymentPlanData()
                }

            })

    }

    private fun initAdapter() {
        // activity!! throws if the fragment is not attached to an activity.
        repaymentPlanAdapter =
            RepaymentPlanListAdapter(activity!!, repaymentPlanInfoRecordList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = repaymentPlanAdapter
    }

    /**
     * Reloads from the first page; the dialog shows when this runs while resumed.
     */
    override fun refreshUI() {
        pageNo = 1
        initRepaymentPlanData()
    }

    fun initViewModel() {
        repaymentPlanViewModel.repaymentPlanInfoLiveData.observe(
            viewLifecycleOwner,
            object : Observer<Resource<RepaymentPlanInfo>> {
                override fun onChanged(repaymentPlanInfoResource: Resource<RepaymentPlanInfo>) {

                    if (repaymentPlanInfoResource.status === Status.LOADING) {
                        if (isRefreshLoad) {
                            showLoadingDialog("")
                        }
                    }
                    if (repaymentPlanInfoResource.status === Status.SUCCESS) {
                        dismissLoadingDialog()
                        repaymentPlanInfoResource.data?.let { data ->
                            data.records?.let {
                                // A first page clears old records and ends the refresh animation.
                                // An empty first page shows noData, disables load-more and returns
                                // before pageNo advances.
                                if (pageNo == 1) {
                                    repaymentPlanInfoRecordList.clear()
                                    //刷新
                                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                        .finishRefresh()
                                    if (repaymentPlanInfoResource.data!!.records
                                            .isNotEmpty()
                                    ) {
                                        requireView().findViewById<View>(R.id.noData).visibility =
                                            View.GONE
                                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
                                    } else {
                                        requireView().findViewById<View>(R.id.noData).visibility = View.VISIBLE
                                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                                        return
                                    }
                                } else {
                                    //加载更多
                                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                        .finishLoadMore()
                                }
                                // Example: page 1 returns 40 records, so pageNo becomes 2 and
                                // load-more stays on. Page 2 returns 15, fewer than 40, so the
                                // adapter is marked as having no more data and load-more is
                                // disabled. An empty later page still advances pageNo but leaves
                                // load-more enabled.
                                pageNo++
                                if (repaymentPlanInfoResource.data!!.records.isNotEmpty() && repaymentPlanInfoResource.data!!.records.size < 40) {
                                    repaymentPlanAdapter!!.setNoMoreData(true)
                                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                                }
                                repaymentPlanInfoRecordList!!.addAll(repaymentPlanInfoResource.data!!.records.toMutableList())
                                repaymentPlanAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                    // Errors stop both indicators and leave the list and pageNo unchanged, so a
                    // retry requests the same page again.
                    if (repaymentPlanInfoResource.status === Status.ERROR) {
                        dismissLoadingDialog()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                            .finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                            .finishLoadMore()
                    }
                }
            })
    }


    /**
     * The result is not returned here; it arrives through repaymentPlanInfoLiveData to the
     * observer set in initViewModel.
     */
    fun initRepaymentPlanData() {
        repaymentPlanViewModel.getRepaymentPlanList(
            status = status,
            pageNo = pageNo,
            customerId = customerId,
            contractId = contractId
        )
    }

    /**
     * This layout must contain smartRefresh, recyclerView and noData, since requireView looks them
     * up by these ids.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_repayment_plan
    }
}
