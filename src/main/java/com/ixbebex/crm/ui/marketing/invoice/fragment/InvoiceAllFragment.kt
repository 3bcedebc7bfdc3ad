/*
 * Lists invoices page by page in a RecyclerView for the status, customer id and contract id given
 * to newInstance. Setup runs in a fixed order: read the arguments, create the adapter over
 * invoiceList, observe the ViewModel's LiveData, then attach the SmartRefresh listener. Every
 * fetch goes through initInvoiceData with the current pageNo. The observer either replaces the
 * list (page 1) or appends to it, then advances pageNo. A loading dialog appears only while
 * isRefreshLoad is true; lifecycle callbacks set and clear it, and gestures clear it.
 */
package com.ixbebex.crm.ui.marketing.invoice.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Invoice
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.invoice.adapter.InvoiceListAdapter
import com.ixbebex.crm.viewmodel.InvoiceViewModel
import kotlinx.android.synthetic.main.frament_invoice.*

private const val ARG_INVOICE_STATUS = "INVOICE_STATUS" // 发票状态

private const val ARG_CUSTOMER_ID = "CUSTOMER_ID" // 客户主档id
/**
 * Read in initView and written by newInstance under the same key.
 */
private const val ARG_CONTRACT_ID = "CONTRACT_ID"

/**
 *描述：全部
 */
class InvoiceAllFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.frament_invoice
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first access.
     */
    private val invoiceViewModel: InvoiceViewModel by lazy {
        ViewModelProvider(this).get(InvoiceViewModel::class.java)
    }

    /**
     * Page sent with the next request, starting at 1.
     */
    private var pageNo = 1
    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null
    /**
     * Shared by reference with InvoiceListAdapter, so it must be changed in place rather than
     * reassigned.
     */
    private var invoiceList = mutableListOf<Invoice>()
    private lateinit var invoiceListAdapter: InvoiceListAdapter

    override fun initView() {
        arguments?.let {
            status = it.getString(ARG_INVOICE_STATUS)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
        }

        initAdapter()

        initViewModel()

        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more keeps pageNo, which the last success already advanced to the next
                // page.
                isRefreshLoad = false
                initInvoiceData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                isRefreshLoad = false
                initInvoiceData()
            }
        })
    }

    private fun initAdapter() {
        // activity!! throws if the fragment is detached at this point.
        invoiceListAdapter = InvoiceListAdapter(activity!!, invoiceList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = invoiceListAdapter
    }

    /**
     * Starts true here, so a LOADING state before onResume also opens the dialog.
     */
    private var isRefreshLoad = true

    override fun onResume() {
        super.onResume()
        isRefreshLoad=true
    }

    override fun onPause() {
        super.onPause()
        // Cleared while paused so that results arriving in the background open no dialog.
        isRefreshLoad = false
    }

    private fun initViewModel() {
        invoiceViewModel.invoiceListLiveData.observe(this, Observer { resource ->
            when {
                resource.status == Status.LOADING -> {
                    //显示加载框
                    if (isRefreshLoad) {
                        showLoadingDialog("")
                    }
                }
                resource.status == Status.SUCCESS -> {
                    dismissLoadingDialog()
                    resource.data?.let {
                        //判断返回内容是否为空
                        it.records?.let {
                            //判断页码
                            if (pageNo == 1) {
                                invoiceList.clear()
                                smartRefresh.finishRefresh()
                                if (it.size <= 0) {
                                    noData.visibility = View.VISIBLE
                                    recyclerView.visibility = View.GONE
                                    smartRefresh.setEnableLoadMore(false)
                                    return@Observer
                                }
                                noData.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                                smartRefresh.setEnableLoadMore(true)
                            } else {
                                smartRefresh.finishLoadMore()
                            }
                            // Reached for a non-empty first page or any later page. Example: after
                            // page 2, pageNo becomes 3.
                            pageNo++
                            if (it.isNotEmpty()) {
                                // Fewer than 40 records marks the end: the adapter shows
                                // no-more-data and load-more is switched off. A page of exactly 40
                                // keeps load-more on.
                                if (it.size < 40) {
                                    invoiceListAdapter.setNoMoreData(true)
                                    smartRefresh.setEnableLoadMore(false)
                                }
                            }

                            // Records are appended after the existing rows, so on later pages
                            // earlier results stay on screen.
                            invoiceList.addAll(it.toMutableList())
                            invoiceListAdapter.notifyDataSetChanged()
                        }
                    }
                }
                resource.status == Status.ERROR -> {
                    dismissLoadingDialog()
                    // Ends refresh and load-more as failed without touching the list or pageNo.
                    smartRefresh.finishRefresh(false)
                    smartRefresh.finishLoadMore(false)
                }
            }
        })
    }

    override fun refreshUI() {
        // Resets paging so the next success replaces the whole list.
        pageNo = 1
        initInvoiceData()
    }

    /**
     * Public, so it can be called from outside this fragment; it always sends the stored filters
     * with the current pageNo.
     */
    fun initInvoiceData() {
        //获取发票列表数据
        invoiceViewModel.getInvoiceList(
            status = status,
            customerId = customerId,
            contractId = contractId,
            pageNo = pageNo
        )
    }

    companion object {
        /**
         * Lets Java callers use InvoiceAllFragment.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(type: String?, customerId: String?, contractId: String?) =
            InvoiceAllFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_INVOICE_STATUS, type)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_CONTRACT_ID, contractId)
                }
            }
    }
}
