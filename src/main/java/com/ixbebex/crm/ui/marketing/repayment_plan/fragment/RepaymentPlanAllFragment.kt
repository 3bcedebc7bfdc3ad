/*
 * Shows a pull-to-refresh, paged list of repayment-plan records for one status, customer and
 * contract. Those filters arrive as fragment arguments and can be replaced later through
 * showRefresh. Each fetch goes through RepaymentPlanViewModel with the current filters and pageNo.
 * The LiveData observer then merges the returned page into a list that the adapter shares, and
 * updates the refresh layout and the empty-state view. pageNo and isRefreshLoad are shared by the
 * refresh callbacks, refreshUI and the observer, and they decide which page is requested and
 * whether a blocking loading dialog appears.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RepaymentPlanInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.RepaymentPlanListAdapter
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel

/**
 * Bundle keys that newInstance writes and initView reads back.
 */
private const val ARG_PLAN_STATUS = "PLAN_STATUS"

private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"

private const val ARG_CONTRACT_ID = "CONTRACT_ID"

class RepaymentPlanAllFragment : BaseFragment() {

    companion object {
        /**
         * Any of the three values may be null; initView then leaves the matching filter null.
         */
        @JvmStatic
        fun newInstance(type: String?, customerId: String?, contractId: String?) =
            RepaymentPlanAllFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PLAN_STATUS, type)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_CONTRACT_ID, contractId)
                }
            }
    }

    /**
     * Created on first use and scoped to this fragment, so the same instance survives
     * configuration changes.
     */
    private val repaymentPlanViewModel: RepaymentPlanViewModel by lazy {
        ViewModelProvider(this).get(
            RepaymentPlanViewModel::class.java
        )
    }

    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null
    private var sortColumn: String? = null
    /**
     * Sort direction sent with every request; showRefresh overwrites it, with an empty string when
     * the caller omits it.
     */
    private var sortRule = "DESC"
    /**
     * Next page to request: refreshes reset it to 1 and each successful page advances it.
     */
    private var pageNo = 1
    /**
     * The adapter holds this same list object, so it is cleared and filled in place rather than
     * replaced.
     */
    private var repaymentPlanInfoRecordList: MutableList<RepaymentPlanInfo.Record> = ArrayList()
    private lateinit var repaymentPlanAdapter: RepaymentPlanListAdapter
    /**
     * True only while a load should show the blocking loading dialog; gesture-driven loads and a
     * paused fragment clear it.
     */
    private var isRefreshLoad = true

    override fun initView() {
        arguments?.let {
            status = it.getString(ARG_PLAN_STATUS)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
        }
        // The adapter must exist before the observer is registered, because the observer uses the
        // lateinit adapter.
        initAdapter()
        initViewModel()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnRefreshLoadMoreListener(object :
                OnRefreshLoadMoreListener {
                // Restarting at page 1 makes the observer clear the old records before adding the
                // new ones.
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    pageNo = 1
                    isRefreshLoad = false
                    initRepaymentPlanData()
                }

                // pageNo is not changed here; it already points past the last loaded page.
                override fun onLoadMore(refreshlayout: RefreshLayout) {
                    isRefreshLoad = false
                    initRepaymentPlanData()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_repayment_plan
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
     * activity!! requires the fragment to be attached when initView runs.
     */
    private fun initAdapter() {
        repaymentPlanAdapter = RepaymentPlanListAdapter(
            activity!!, repaymentPlanInfoRecordList
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = repaymentPlanAdapter
    }

    /**
     * Reloads from page 1 with the current filters; isRefreshLoad is left unchanged.
     */
    override fun refreshUI() {
        pageNo = 1
        initRepaymentPlanData()
    }

    fun initViewModel() {
        repaymentPlanViewModel.repaymentPlanInfoLiveData.observe(viewLifecycleOwner) {
            if (it.status == Status.LOADING) {
                if (isRefreshLoad) {
                    showLoadingDialog("")
                }
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                it.data?.let { repaymentPlanInfo ->
                    repaymentPlanInfo.records?.let { repaymentPlanInfos ->
                        if (pageNo == 1) {
                            // A first page replaces everything loaded before it.
                            repaymentPlanInfoRecordList.clear()
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                .finishRefresh()
                            if (repaymentPlanInfos.isEmpty()) {
                                requireView().findViewById<View>(R.id.noData).visibility =
                                    View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                    View.GONE
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                    .setEnableLoadMore(false)
                                // Returning here skips pageNo++, so the next refresh still asks
                                // for page 1.
                                return@observe
                            } else {
                                requireView().findViewById<View>(R.id.noData).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                    View.VISIBLE
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                    .setEnableLoadMore(true)
                            }
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                .finishLoadMore()
                        }
                        // A non-empty page with fewer than 40 records is treated as the last one.
                        // For example, 25 records on page 1 make pageNo 2 and disable load-more,
                        // while exactly 40 records keep load-more enabled.
                        pageNo++
                        if (repaymentPlanInfos.isNotEmpty() && repaymentPlanInfos.size < 40) {
                            repaymentPlanAdapter.setNoMoreData(true)
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                .setEnableLoadMore(false)
                        }
                        repaymentPlanInfoRecordList.addAll(repaymentPlanInfos.toMutableList())
                        // A full rebind, because a first page may have replaced every item.
                        repaymentPlanAdapter.notifyDataSetChanged()
                    }
                }
            }
            // finishRefresh(false) and finishLoadMore(false) end whichever indicator is running
            // and mark it as failed; the list and pageNo keep their previous values.
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore(false)
            }
        }
    }

    fun initRepaymentPlanData() {
        Log.i("devuser", "刷新所有数据")

        // The positional nulls are passed unchanged; only status, the sort values, pageNo,
        // customerId and contractId vary.
        repaymentPlanViewModel.getRepaymentPlanList(
            null,
            status,
            null,
            null,
            sortColumn,
            sortRule,
            pageNo,
            null,
            null,
            customerId,
            contractId,
            null
        )
    }

    /**
     * 刷新页面
     */
    fun showRefresh(
        any: String?,
        customerId: String?,
        contractId: String?,
        sortColumn: String = "",
        sortRule: String = ""
    ) {
        // All filters are replaced before the refresh starts, so the refresh request uses the new
        // values.
        this.status = any
        this.customerId = customerId
        this.contractId = contractId
        this.sortColumn = sortColumn
        this.sortRule = sortRule
        // Starts the refresh animation after 500 ms. This runs onRefresh, which resets pageNo and
        // turns off the loading dialog.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh(500)
    }

}
