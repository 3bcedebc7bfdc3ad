/*
 * Shows a paged, pull-to-refresh list of contracts requested with status "STOP" and filtered by
 * the customer, goods and chance ids from the fragment arguments. Swipe callbacks and refreshUI
 * call initContactOrder with the current pageNo. The ViewModel's contractListData then reaches the
 * observer, which replaces the list on page one, appends on later pages and advances pageNo.
 * isRefreshLoad decides whether the host's loading dialog appears. The host activity must be a
 * ContractOrderActivity, because every dialog call and the request cast to it.
 */
package com.ixbebex.crm.ui.marketing.contract.fragment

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
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.contract.ContractDetailActivity
import com.ixbebex.crm.ui.marketing.contract.ContractOrderActivity
import com.ixbebex.crm.ui.marketing.contract.adapter.ContractOrderAdapter
import com.ixbebex.crm.viewmodel.ContractViewModel

/**
 * initView reads these same keys as string literals, so a renamed constant must also be changed
 * there.
 */
private const val ARG_CONTRACT_TYPE = "CONTRACT_TYPE"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_GOODS_ID = "GOODS_ID"
private const val ARG_CHANCE_ID = "CHANCE_ID"

@Suppress("UNCHECKED_CAST", "unused")
class ContractEndFragment : BaseFragment() {

    private val contractViewModel: ContractViewModel by lazy {
        ViewModelProvider(this).get(ContractViewModel::class.java)
    }

    /**
     * The adapter and the click handler both index into this list, so it is changed in place
     * rather than reassigned.
     */
    private var contractOrderList: MutableList<Contract> = mutableListOf()

    /**
     * Next page to request. Refresh paths reset it to 1, and it rises after each response with a
     * non-null records list, except an empty first page.
     */
    private var pageNo = 1
    /**
     * When true, a LOADING status shows the host's dialog. Swipe gestures clear it because
     * SmartRefreshLayout draws its own indicator.
     */
    private var isRefreshLoad = false
    private lateinit var contractOrderAdapter: ContractOrderAdapter
    private var dataType: String? = null

    private var customerId: String? = null
    private var goodsId: String? = null
    private var chanceId: String? = null

    /**
     * No request is made here. Data arrives only after refreshUI or a swipe calls
     * initContactOrder.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAdapter()
        initViewModel()
    }

    private fun initAdapter() {
        contractOrderAdapter = ContractOrderAdapter(activity!!, contractOrderList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = contractOrderAdapter
        // The callback receives a position in contractOrderList and forwards that contract's ids
        // to the detail screen.
        contractOrderAdapter.onClick = {
            val intent = Intent(activity, ContractDetailActivity::class.java)
            intent.putExtra("CONTRACT_ID", contractOrderList[it].id)
            intent.putExtra("CUSTOMER_ID", contractOrderList[it].customerId)
            intent.putExtra("SALE_CHANCE_ID", contractOrderList[it].saleChanceId)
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

    private fun initViewModel() {
        contractViewModel.contractListData.observe(viewLifecycleOwner, Observer {
            // The dialog is skipped for swipe-driven loads, where isRefreshLoad was cleared.
            if (it.status == Status.LOADING && isRefreshLoad) {
                (activity as ContractOrderActivity).showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                (activity as ContractOrderActivity).dismissLoadingDialog()
                // Restored so a later refreshUI load shows the dialog again.
                isRefreshLoad = true
                it.data?.let {
                    if (null != it.records) {
                        // Page one replaces the old rows. This happens only once the response
                        // arrives, so the old rows stay visible during a refresh.
                        if (pageNo == 1) {
                            contractOrderList.clear()
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                .finishRefresh()
                            if (it.records.size > 0) {
                                requireView().findViewById<View>(R.id.noData).visibility =
                                    View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                    View.VISIBLE
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                    .setEnableLoadMore(true)
                            } else {
                                requireView().findViewById<View>(R.id.noData).visibility =
                                    View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                    View.GONE
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                    .setEnableLoadMore(false)
                                // An empty first page returns before pageNo++, so pageNo stays 1
                                // and nothing is appended.
                                return@Observer
                            }
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                .finishLoadMore()
                        }
                        pageNo++
                        val dataList = it.records
                        // A short page marks the end. For example, 25 records disable load more,
                        // while a full 40 keeps it enabled and the next swipe asks for the
                        // following page.
                        if (dataList.isNotEmpty() && dataList.size < 40) {
                            contractOrderAdapter.setNoMoreData(true)
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                .setEnableLoadMore(false)
                        }
                        // Rows are appended after the end-of-data check, and notifyDataSetChanged
                        // redraws the whole list.
                        contractOrderList.addAll(it.records.toMutableList())
                        contractOrderAdapter.notifyDataSetChanged()
                    }
                }
            }
            // Both swipe indicators are stopped because either gesture may have caused the
            // failure. pageNo is unchanged, so a retry asks for the same page.
            if (it.status == Status.ERROR) {
                (activity as ContractOrderActivity).dismissLoadingDialog()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                    .finishRefresh().finishLoadMore()
                isRefreshLoad = true
            }
        })
    }

    override fun initView() {
        arguments?.apply {
            dataType = getString("CONTRACT_TYPE")
            customerId = getString("CUSTOMER_ID")
            goodsId = getString("GOODS_ID")
            chanceId = getString("CHANCE_ID")
        }

        // One listener handles both gestures. Both clear isRefreshLoad, so only the layout's own
        // indicator shows.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    isRefreshLoad = false
                    initContactOrder()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Starts again from page one; rows already loaded are cleared in the observer.
                    pageNo = 1
                    isRefreshLoad = false
                    initContactOrder()
                }
            })
    }

    /**
     * Unlike the swipe paths, this leaves isRefreshLoad as it is, so the dialog appears while the
     * fragment is resumed.
     */
    override fun refreshUI() {
        pageNo = 1
        initContactOrder()
    }

    /**
     * The status is fixed to "STOP", and dataType is read from the host activity at call time.
     */
    private fun initContactOrder() {
        contractViewModel.getContractOrderList(
            dataType = (activity as ContractOrderActivity).dataType,
            pageNo = pageNo,
            customerId = customerId,
            goodsId = goodsId,
            chanceId = chanceId,
            status = "STOP"
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_contract_all
    }

    /**
     * Builds the fragment with its filter ids stored as arguments, which initView reads when the
     * view is created.
     */
    companion object {
        /**
         * @param goodsId 商品Id
         * @param chanceId 机会Id
         */
        @JvmStatic
        fun newInstance(customerId: String?, goodsId: String?, dataType: String?, chanceId: String?) =
            ContractEndFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONTRACT_TYPE, dataType)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_GOODS_ID, goodsId)
                    putString(ARG_CHANCE_ID, chanceId)
                }
            }
    }
}
