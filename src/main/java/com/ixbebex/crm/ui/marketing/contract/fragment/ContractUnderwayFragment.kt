/*
 * Shows a paged, pull-to-refresh list of contracts with status "ACTIVE" and opens a contract's
 * detail screen when a row is tapped. newInstance stores the filter ids in the fragment arguments,
 * and initView reads them back and wires the refresh and load-more gestures. Both gestures and
 * refreshUI set pageNo and call initContactOrder. initViewModel observes the results and either
 * replaces the list (page 1) or appends to it. The host activity must be a ContractOrderActivity,
 * because it is cast to one to read dataType and to show or dismiss the loading dialog.
 */
package com.ixbebex.crm.ui.marketing.contract.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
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
import kotlinx.android.synthetic.main.fragment_layout_contract_all.*

private const val ARG_CHANCE_ID = "CHANCE_ID"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_TYPE = "CONTRACT_TYPE"
private const val ARG_GOODS_ID = "GOODS_ID"

/**
 * 合同订单列表
 */
class ContractUnderwayFragment : BaseFragment() {
    private var dataType: String? = null
    /**
     * Filter ids read from the arguments in initView and sent with every list request.
     */
    private var customerId: String? = null
    private var goodsId: String? = null
    private var chanceId: String? = null
    private val contractViewModel: ContractViewModel by lazy {
        ViewModelProvider(this).get(ContractViewModel::class.java)
    }
    /**
     * The adapter is built over this same list object, so clear and addAll here, followed by
     * notifyDataSetChanged, change what is shown. The click handler also indexes into this list by
     * position.
     */
    private var contractOrderList: MutableList<Contract> = ArrayList()
    private lateinit var contractOrderAdapter: ContractOrderAdapter
    /**
     * Page to request next. Refresh and refreshUI reset it to 1, and each successful non-empty
     * page increments it, so after page 1 loads the next load-more asks for page 2.
     */
    private var pageNo = 1
    /**
     * Decides whether LOADING shows the host's loading dialog. It is set to false while paused and
     * during swipe gestures, where the refresh header already shows progress. It is set to true on
     * resume and after any result.
     */
    private var isRefreshLoad = false

    override fun getLayoutId() = R.layout.fragment_layout_contract_all


    companion object {
        /**
         * 合同管理
         * @param customerId String 客户ID
         * @param goodsId String
         * @param dataType String
         * @param chanceId String
         */
        @JvmStatic
        fun newInstance(customerId: String?, goodsId: String?, dataType: String?, chanceId: String?) =
            ContractUnderwayFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONTRACT_TYPE, dataType)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_GOODS_ID, goodsId)
                    putString(ARG_CHANCE_ID, chanceId)
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The adapter must exist before the observer can deliver data into it.
        initAdapter()
        initViewModel()
    }

    private fun initAdapter() {
        // Requires the fragment to be attached, since activity is force-unwrapped.
        contractOrderAdapter = ContractOrderAdapter(activity!!, contractOrderList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = contractOrderAdapter
        // Receives the tapped position and passes that contract's id, customerId and saleChanceId
        // to the detail screen.
        contractOrderAdapter.onClick = {
            val intent = Intent(
                activity,
                ContractDetailActivity::class.java
            )
            intent.putExtra(
                "CONTRACT_ID",
                contractOrderList[it].id
            )
            intent.putExtra(
                "CUSTOMER_ID",
                contractOrderList[it].customerId
            )
            intent.putExtra(
                "SALE_CHANCE_ID",
                contractOrderList[it].saleChanceId
            )
            startActivity(intent)
        }
    }

    private fun initViewModel() {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        contractViewModel.contractListData.observe(viewLifecycleOwner, { result->
            when (result.status) {
                Status.SUCCESS -> {
                    (activity as ContractOrderActivity).dismissLoadingDialog()
                    isRefreshLoad = true
                    result.data?.records?.let { res ->
                        if (pageNo == 1) {
                            contractOrderList.clear()
                            smartRefresh.finishRefresh()
                            // An empty first page shows noData, disables load-more and returns
                            // before pageNo++, so pageNo stays 1.
                            if (result.data!!.records!!.size <= 0){

                                noData.visibility = View.VISIBLE
                                recyclerView.visibility = View.GONE
                                smartRefresh.setEnableLoadMore(false)
                                return@observe
                            }else{
                                noData.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                                smartRefresh.setEnableLoadMore(true)
                            }
                        } else {
                            smartRefresh.finishLoadMore()
                        }
                        // Incremented before appending, so it already points at the following
                        // page.
                        pageNo++
                        // 如果小于每页pageSize条就让其不可再上拉加载
                        if (result.data?.records?.isNotEmpty()!!
                            && result.data?.records?.size!! < 40
                        ) {
                            contractOrderAdapter.noMoreData = true
                            smartRefresh.setEnableLoadMore(false)
                        }
                        contractOrderList.addAll(result.data!!.records!!.toMutableList())
                        contractOrderAdapter.notifyDataSetChanged()
                    }
                }
                Status.ERROR -> {
                    // Only the animation matching the request is stopped. pageNo is unchanged, so
                    // the next attempt requests the same page.
                    if (pageNo == 1) smartRefresh.finishRefresh() else smartRefresh.finishLoadMore()
                    isRefreshLoad = true
                    (activity as ContractOrderActivity).dismissLoadingDialog()
                }
                Status.LOADING ->
                    if (isRefreshLoad) {
                        (activity as ContractOrderActivity).showLoadingDialog("")
                    }
            }
        })
    }

    override fun initView() {
        arguments?.let {
            dataType = it.getString(ARG_CONTRACT_TYPE)
            customerId = it.getString(ARG_CUSTOMER_ID)
            goodsId = it.getString(ARG_GOODS_ID)
            chanceId = it.getString(ARG_CHANCE_ID)
        }
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Cleared so the gesture's own indicator is used instead of the dialog.
                isRefreshLoad = false
                initContactOrder()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarting at page 1 makes the success branch clear the list instead of
                // appending to it.
                pageNo = 1
                isRefreshLoad = false
                initContactOrder()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Loads started programmatically while visible show the dialog.
        isRefreshLoad = true
    }

    override fun onPause() {
        super.onPause()
        isRefreshLoad = false
    }

    /**
     * Reloads from the first page without touching isRefreshLoad, so the dialog appears only if
     * the fragment has resumed.
     */
    override fun refreshUI() {
        pageNo = 1
        initContactOrder()
    }

    /**
     * 合同模块-合同管理(进行中)
     */
    private fun initContactOrder() {
        // dataType comes from the host activity rather than the argument field, and status is
        // fixed to "ACTIVE".
        contractViewModel.getContractOrderList(
            dataType = (activity as ContractOrderActivity).dataType,
            customerId = customerId,
            chanceId = chanceId,
            status = "ACTIVE",
            goodsId = goodsId,
            pageNo = pageNo
        )
    }
}
