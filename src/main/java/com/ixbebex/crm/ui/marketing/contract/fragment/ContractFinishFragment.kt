/*
 * Shows a pull-to-refresh, paged list of contracts requested with status "DONE", filtered by the
 * customer, chance and goods ids passed in through newInstance. initView reads the arguments and
 * wires the swipe gestures, initAdapter binds contractOrderList to the RecyclerView, and
 * initViewModel observes the view model's list LiveData. Every request, whether from refreshUI or
 * a swipe, goes through initContactOrder with the current pageNo. The observer replaces the list
 * for page 1 and appends for later pages. isRefreshLoad decides whether the host activity's
 * loading dialog appears, so swipe-started loads rely on the layout's own indicator instead.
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
 * Bundle keys written by newInstance and read back in initView; both sides must use the same
 * constants.
 */
private const val ARG_CONTRACT_TYPE = "CONTRACT_TYPE"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_GOODS_ID = "GOODS_ID"
private const val ARG_CHANCE_ID = "CHANCE_ID"

class ContractFinishFragment : BaseFragment() {

    private lateinit var contractOrderAdapter: ContractOrderAdapter
    /**
     * Scoped to this fragment through ViewModelProvider(this), so its list LiveData belongs to
     * this fragment alone and is not shared through the activity.
     */
    private val contractViewModel by lazy { ViewModelProvider(this).get(ContractViewModel::class.java) }
    /**
     * True when the next LOADING should show the dialog: set on resume and after each SUCCESS or
     * ERROR, cleared on pause and whenever a swipe starts a load.
     */
    private var isRefreshLoad = false

    private var customerId: String? = null
    private var chanceId: String? = null
    private var goodsId: String? = null
    private var dataType: String? = null
    /**
     * One-based page to request next; reset to 1 by a refresh and incremented only after a page is
     * accepted.
     */
    private var pageNo = 1

    /**
     * The adapter holds this same list instance, so it must be changed in place with clear and
     * addAll and never reassigned.
     */
    private var contractOrderList: MutableList<Contract> = mutableListOf()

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
        // The click passes a position into contractOrderList; the contract, customer and sale
        // chance ids at that position are forwarded as extras.
        contractOrderAdapter.onClick = {
            val intent = Intent(activity, ContractDetailActivity::class.java)
            intent.putExtra("CONTRACT_ID", contractOrderList[it].id)
            intent.putExtra("CUSTOMER_ID", contractOrderList[it].customerId)
            intent.putExtra("SALE_CHANCE_ID", contractOrderList[it].saleChanceId)
            startActivity(intent)
        }

    }

    private fun initViewModel() {
        contractViewModel.contractListData
            .observe(viewLifecycleOwner, Observer {
                // Swipe-started loads clear isRefreshLoad first, so only loads started through
                // refreshUI while the fragment is resumed show the dialog.
                if(it.status== Status.LOADING&&isRefreshLoad){
                   (activity as ContractOrderActivity)!!.showLoadingDialog("")
                }
                if (it.status == Status.SUCCESS) {
                    (activity as ContractOrderActivity)!!.dismissLoadingDialog()
                    isRefreshLoad =true

                    // A null body or null records ends both swipe animations but leaves pageNo and
                    // the list untouched, so the next request asks for the same page.
                    if (it.data == null) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                        return@Observer
                    }
                    if (it.data!!.records == null) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                        return@Observer
                    }
                    // Page 1 replaces everything; an empty first page shows the empty view,
                    // disables load-more and returns before pageNo moves, so the next request is
                    // for page 1 again.
                    if (pageNo == 1) {
                        contractOrderList.clear()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                        if (it.data!!.records.size > 0) {
                            requireView().findViewById<View>(R.id.noData).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
                        } else {
                            requireView().findViewById<View>(R.id.noData).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                            return@Observer
                        }
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                    }
                    // Example: page 1 returns 40 rows, so pageNo becomes 2 and load-more stays on;
                    // page 2 returns 15, which is under 40, so pageNo becomes 3 and load-more is
                    // switched off.
                    ++pageNo
                    // A page shorter than 40 records means there is nothing more to load
                    if (it.data!!.records.isNotEmpty()) {
                        if (it.data!!.records.size < 40) {
                            contractOrderAdapter.setNoMoreData(true)
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                        }
                    }

                    // Records are copied with toMutableList before appending, and
                    // notifyDataSetChanged redraws the whole list rather than just the appended
                    // range.
                    contractOrderList.addAll(it.data!!.records.toMutableList())
                    contractOrderAdapter.notifyDataSetChanged()
                }

                // An error ends both animations without changing pageNo or the list, so a retry
                // requests the same page.
                if(it.status== Status.ERROR){
                    (activity as ContractOrderActivity)!!.dismissLoadingDialog()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()

                    isRefreshLoad =true
                }

            })

    }


    /**
     * Arguments are stored before the listener is attached; onRefresh restarts from page 1, while
     * onLoadMore requests the current pageNo, which the observer has already advanced past the
     * last accepted page.
     */
    override fun initView() {
        arguments?.let {
            dataType =it.getString(ARG_CONTRACT_TYPE)
            customerId =it.getString(ARG_CUSTOMER_ID)
            goodsId =it.getString(ARG_GOODS_ID)
            chanceId =it.getString(ARG_CHANCE_ID)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                isRefreshLoad =false
                initContactOrder()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefreshLoad =false
                initContactOrder()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        isRefreshLoad =true
    }
    override fun onPause() {
        super.onPause()
        isRefreshLoad =false
    }
    /**
     * Reloads from the first page; the resulting LOADING shows the dialog only if isRefreshLoad is
     * true at that moment.
     */
    override fun refreshUI() {
        pageNo = 1
        initContactOrder()
    }

    /**
     * The contract type comes from the host activity's dataType, not from the dataType argument
     * stored in initView; the cast means the host must be a ContractOrderActivity or the call
     * throws.
     */
    private fun initContactOrder() {
         contractViewModel.getContractOrderList(
            (activity as ContractOrderActivity)!!.dataType,
            null,
            null,
            customerId,
            chanceId,
            "DONE",
            null,
            null, null, null, goodsId,
            null,
            pageNo,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_layout_contract_all

    /**
     * Builds the fragment with its filters in arguments, so they are read back from the Bundle
     * when the view is created.
     */
    companion object {
        @JvmStatic
        fun newInstance(customerId: String?, goodsId: String?, dataType: String?,chanceId:String?) =
            ContractFinishFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONTRACT_TYPE, dataType)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_GOODS_ID, goodsId)
                    putString(ARG_CHANCE_ID, chanceId)
                }
            }
    }
}
