/*
 * Shows signed-up contracts as a paged pull-to-refresh list and opens a contract's detail screen
 * when one is tapped. refreshUI and the swipe listeners call initContactOrder, which asks
 * ContractViewModel for page pageNo. The observer merges each result into contractOrderList,
 * advances pageNo and toggles the empty view and load-more. isRefreshLoad decides whether a
 * loading dialog appears. The host must be a ContractOrderActivity, since it supplies the
 * request's dataType and the dialog.
 */
package com.ixbebex.crm.ui.marketing.contract.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import kotlinx.android.synthetic.main.fragment_layout_contract_all.view.*

private const val ARG_CONTRACT_TYPE = "CONTRACT_TYPE"
private const val ARG_CUSTOMER_ID= "CUSTOMER_ID"

private const val ARG_CHANCE_ID= "CHANCE_ID"
private const val ARG_GOODS_ID="GOODS_ID"

/**
 * A simple [Fragment] subclass.
 * Use the [ContractSignFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ContractSignFragment : BaseFragment() {

    /**
     * Filled from arguments in initView, but requests take dataType from the host activity
     * instead.
     */
    private var dataType: String? = null
    /**
     * True while resumed and after each finished load; false while paused or when a swipe started
     * the load, so swipe loads get no dialog on top of the layout's own indicator.
     */
    private var isRefreshLoad = false
    private var customerId: String? = null
    private var goodsId: String? = null
    private var chanceId: String? = null

    private val contractViewModel: ContractViewModel by lazy {
        ViewModelProvider(this).get(ContractViewModel::class.java)
    }

    private var contractOrderList = mutableListOf<Contract>()
    private lateinit var contractOrderAdapter: ContractOrderAdapter
    /**
     * Next page to request: reset to 1 on refresh, advanced after each success that carries
     * records.
     */
    private var pageNo = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_layout_contract_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAdapter()
        initViewModel()

    }

    private fun initAdapter() {
        // The adapter holds this same list, so clear/addAll followed by notifyDataSetChanged is
        // enough to update it.
        contractOrderAdapter = ContractOrderAdapter(activity!!, contractOrderList)

        view!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        view!!.recyclerView.adapter = contractOrderAdapter
        // The callback receives a position in contractOrderList and passes that contract's ids to
        // the detail screen.
        contractOrderAdapter.onClick = { i ->
            //合同详情
            val intent = Intent(activity, ContractDetailActivity::class.java)
            intent.putExtra("CONTRACT_ID", contractOrderList[i].id)
            intent.putExtra("CUSTOMER_ID", contractOrderList[i].customerId)
            intent.putExtra("SALE_CHANCE_ID", contractOrderList[i].saleChanceId)
            startActivity(intent)
        }
    }

    private fun initViewModel() {
        contractViewModel.contractListData.observe(this.viewLifecycleOwner, Observer {
            if (it.status == Status.LOADING && isRefreshLoad)
                (activity as ContractOrderActivity).showLoadingDialog("")

            if (it.status == Status.SUCCESS) {
                (activity as ContractOrderActivity).dismissLoadingDialog()
                isRefreshLoad = true
                if (it.data?.records != null) {
                    // Page 1 replaces the list. An empty first page shows noData, turns off
                    // load-more and returns before pageNo is advanced, so pageNo stays 1.
                    if (pageNo == 1) {
                        contractOrderList.clear()
                        view!!.smartRefresh.finishRefresh()
                        if (it.data!!.records.size <= 0) {
                            view!!.noData.visibility = View.VISIBLE
                            view!!.recyclerView.visibility = View.GONE
                            view!!.smartRefresh.setEnableLoadMore(false)
                            return@Observer
                        } else {
                            view!!.noData.visibility = View.GONE
                            view!!.recyclerView.visibility = View.VISIBLE
                            view!!.smartRefresh.setEnableLoadMore(true)

                        }
                    } else view!!.smartRefresh.finishLoadMore()
                    // Example: page 1 returns 40 records, so pageNo becomes 2 and load-more stays
                    // on.
                    pageNo += 1

                    // Fewer than 40 records marks the last page; for example, 25 on page 2 turns
                    // load-more off. An empty later page leaves load-more on, yet pageNo still
                    // advances.
                    if (it.data!!.records.isNotEmpty() && it.data!!.records.size < 40) {
                        contractOrderAdapter.setNoMoreData(true)
                        view!!.smartRefresh.setEnableLoadMore(false)
                    }

                    contractOrderList.addAll(it.data!!.records.toMutableList())
                    contractOrderAdapter.notifyDataSetChanged()
                }
            }
            if (it.status == Status.ERROR) {
                (activity as ContractOrderActivity).dismissLoadingDialog()
                // Both indicators are closed because either a refresh or a load-more may have
                // failed. pageNo is unchanged, so a retry asks for the same page.
                view!!.smartRefresh.finishRefresh().finishLoadMore()
                isRefreshLoad = true
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Loads started by refreshUI while resumed show the dialog.
        isRefreshLoad = true
    }

    override fun onPause() {
        super.onPause()
        // No dialog is shown for results that arrive while paused.
        isRefreshLoad = false
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_contract_all
    }

    override fun initView() {
        arguments?.let {
            dataType = it.getString(ARG_CONTRACT_TYPE)
            customerId = it.getString(ARG_CUSTOMER_ID)
            goodsId = it.getString(ARG_GOODS_ID)
            chanceId = it.getString(ARG_CHANCE_ID)
        }

        view!!.smartRefresh.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefreshLoad = false
                initContactOrder()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh restarts at page 1. Load-more keeps the current pageNo, which the last
                // success already advanced.
                pageNo = 1
                isRefreshLoad = false
                initContactOrder()
            }
        })
    }

    private fun initContactOrder() {
        contractViewModel.getContractOrderList(
            dataType = (activity as ContractOrderActivity).dataType,
            pageNo = pageNo,
            customerId = customerId,
            chanceId = chanceId,
            status = "SIGN_UP",
            goodsId = goodsId
        )
    }

    override fun refreshUI() {
        // isRefreshLoad is left as is, so this reload shows the dialog when the fragment is
        // resumed.
        pageNo = 1
        initContactOrder()
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment ContractSignFragment.
         */
        @JvmStatic
        fun newInstance(
            customerId: String?,
            goodsId: String?,
            dataType: String?,
            chanceId: String?
        ) =
            ContractSignFragment().apply {
                // Null arguments are stored as null and read back as null in initView.
                arguments = Bundle().apply {
                    putString(ARG_CONTRACT_TYPE, dataType)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_GOODS_ID, goodsId)
                    putString(ARG_CHANCE_ID, chanceId)

                }
            }
    }
}
