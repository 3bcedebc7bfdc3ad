/*
 * Shows a paged, filterable list of contracts in a pull-to-refresh layout, loaded through
 * ContractViewModel and shown by ContractOrderAdapter. initView reads the filters from the Bundle
 * that newInstance builds, then wires the refresh and load-more listeners, the adapter and the
 * LiveData observer. Every request goes through initContactOrder with the current pageNo and
 * filters. The observer then replaces the list when pageNo is 1 and appends to it otherwise.
 * pageNo and isRefreshLoad are shared between the listeners and the observer. The host activity
 * must be a ContractOrderActivity, because it is cast for the loading dialog and for the request's
 * data type.
 */
package com.ixbebex.crm.ui.marketing.contract.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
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

// the fragment initialization parameters
private const val ARG_CONTRACT_TYPE = "CONTRACT_TYPE"
/**
 * Bundle keys shared by newInstance and initView; the other arguments use string literals that
 * must match in both places.
 */
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_GOODS_ID = "GOODS_ID"
private const val ARG_CHANCE_ID = "CHANCE_ID"

/**
 * A simple [Fragment] subclass.
 */
class ContractAllFragment : BaseFragment() {

    private var customerId: String? = null
    private var goodsId: String? = null
    private var dataType: String? = null
    private var chanceId: String? = null
    /**
     * Empty strings are sent to the request as they are; showRefresh overwrites these filters.
     */
    private var status: String = ""
    private var sortColumn: String = ""
    /**
     * Starts as "Desc", but a showRefresh call that omits sortRule sets it to "".
     */
    private var sortRule: String = "Desc"
    private var startTime: String = ""
    private var endTime: String = ""
    private var departmentId: String = ""//所属部门
    private var levelId: String = ""//客户等级
    private var leaderId: String = ""//销售负责人

    /**
     * Created on first use and scoped to this fragment, so it is only touched once the fragment is
     * attached.
     */
    private val contractViewModel: ContractViewModel by lazy {
        ViewModelProvider(this@ContractAllFragment).get(ContractViewModel::class.java)
    }

    /**
     * The adapter keeps the same contractOrderList instance, so rows change only through
     * clear/addAll followed by notifyDataSetChanged; the list must not be reassigned.
     */
    private val contractOrderAdapter: ContractOrderAdapter by lazy {
        ContractOrderAdapter(requireContext(), contractOrderList, false,true)

    }
    //合同单列表
    private var contractOrderList = mutableListOf<Contract>()

    /**
     * When true, a LOADING state shows the activity's dialog; the refresh and load-more listeners
     * set it false because the refresh layout shows its own indicator.
     */
    private var isRefreshLoad = true

    private var pageNo = 1

    override fun getLayoutId() = R.layout.fragment_layout_contract_all

    private fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = contractOrderAdapter
        // The adapter passes a row position, which indexes contractOrderList directly.
        contractOrderAdapter.onClick = { it ->
            //合同单详情
            Intent(activity, ContractDetailActivity::class.java).apply {
                putExtra("CONTRACT_ID", contractOrderList[it].id)
                putExtra("CUSTOMER_ID", contractOrderList[it].customerId)
                putExtra("SALE_CHANCE_ID", contractOrderList[it].saleChanceId)
                startActivity(this)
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

    private fun initViewModel() {
        contractViewModel.contractListData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.LOADING -> {
                    //加载数据
                    //判断是刷新还是加载更多
                    if (isRefreshLoad) {
                        (activity as ContractOrderActivity).showLoadingDialog("")
                    }
                }
                Status.SUCCESS -> {
                    (activity as ContractOrderActivity).dismissLoadingDialog()
                    // Reset so that the next load that doesn't come from a listener shows the
                    // dialog again.
                    isRefreshLoad = true
                    if (it.data != null) {
                        if (it.data?.records != null) {
                            //数据landing成功
                            if (pageNo == 1) {
                                contractOrderList.clear()
                                smartRefresh.finishRefresh()
                                if (it.data!!.records.size <= 0) {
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
                            // Advanced after each handled page; for example, after page 1 loads,
                            // the next load-more requests page 2.
                            pageNo++

                            if (it.data!!.records.isNotEmpty()) {
                                // A page shorter than 40 is taken as the last one: for example, 25
                                // records on page 3 marks no more data and disables load-more. An
                                // empty later page skips this check but still increments pageNo.
                                if (it.data!!.records.size < 40) {     //不足40条说明没有更多数据
                                    contractOrderAdapter.setNoMoreData(true)
                                    smartRefresh.setEnableLoadMore(false)
                                }
                            }


                            contractOrderList.addAll(it.data!!.records.toMutableList())
                            contractOrderAdapter.notifyDataSetChanged()

                        }
                    }

                }
                // Both indicators are stopped because either could be running; pageNo is
                // unchanged, so a retry requests the same page.
                Status.ERROR -> {
                    (activity as ContractOrderActivity).dismissLoadingDialog()
                    smartRefresh.finishRefresh()
                    smartRefresh.finishLoadMore()

                    isRefreshLoad = true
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
            // Literal keys that must match those written in newInstance; getString falls back to
            // "" when a key is absent.
            startTime = it.getString("start_time", "")
            endTime = it.getString("end_time", "")
            departmentId = it.getString("departmentId", "")
            levelId = it.getString("levelId", "")
            leaderId = it.getString("leaderId", "")
        }
        //设置刷新监听以及加载更多
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //加载更多
                isRefreshLoad = false
                initContactOrder()

            }

            // Unlike load-more, refresh restarts from page 1 so the observer clears the list.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新
                pageNo = 1
                isRefreshLoad = false
                initContactOrder()

            }
        })
        initAdapter()
        initViewModel()


    }

    /**
     * Leaves isRefreshLoad as it is, so whether the dialog shows depends on the last lifecycle or
     * response change.
     */
    override fun refreshUI() {
        //刷新页面
        //设置数据更新
        pageNo = 1
        initContactOrder()
    }

    /**
     * Arguments are positional; the data type comes from the host activity, not from the dataType
     * field, and null is passed for filters this screen does not use.
     */
    private fun initContactOrder() {
        contractViewModel.getContractOrderList(
            (activity as ContractOrderActivity).dataType,
            null,
            null,
            customerId,
            chanceId,
            status,
            startTime,
            endTime,
            null,
            null,
            goodsId,
            null,
            pageNo,
            null,
            null,
            sortColumn,
            sortRule,
            null,
            null,
            departmentId,
            levelId,
            leaderId
        )
    }

    /**
     *  筛选后刷新列表
     */
    fun showRefresh(
        customerId: String?,
        goodsId: String?,
        dataType: String,
        chanceId: String?,
        status: String,
        sortColumn: String = "",
        sortRule: String = "",
        startTime:String="",
        endTime: String ="",
        departmentId : String = "",
        leaderId: String= ""

    ) {
        // Replaces the filters; levelId keeps its current value because it is not a parameter
        // here.
        this.customerId = customerId
        this.goodsId = goodsId
        this.dataType = dataType
        this.chanceId = chanceId
        this.status = status
        this.sortColumn = sortColumn
        this.sortRule = sortRule
        this.startTime = startTime
        this.endTime = endTime
        this.departmentId = departmentId
        this.leaderId = leaderId

        // Triggers the layout's refresh after 500 ms, which runs onRefresh and so resets pageNo to
        // 1 and reloads with the new filters.
        smartRefresh.autoRefresh(500)
    }


    companion object {
        /**
         * Stores all filters in the arguments Bundle that initView reads; nullable values are
         * stored as null and read back as null.
         */
        @JvmStatic
        fun newInstance(customerId: String?, goodsId: String?, dataType: String?, chanceId: String?, startTime: String?,
                        endTime: String, departmentId: String,levelId: String,signUserId: String="",leaderId: String="") =
                ContractAllFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_CONTRACT_TYPE, dataType)
                        putString(ARG_CUSTOMER_ID, customerId)
                        putString(ARG_GOODS_ID, goodsId)
                        putString(ARG_CHANCE_ID, chanceId)
                        putString("start_time", startTime)
                        putString("end_time", endTime)
                        putString("departmentId",departmentId)
                        putString("levelId",levelId)
                        putString("signUserId",signUserId)
                        putString("leaderId",leaderId)
                    }
                }
    }
}
