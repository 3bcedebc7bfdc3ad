/*
 * Shows a paged list of invoices in a RecyclerView, filtered by the status, customer id and
 * contract id passed in through the fragment arguments. initView reads those arguments, builds the
 * adapter and registers the LiveData observer, then wires SmartRefresh pull-to-refresh and
 * load-more to initInvoiceData. Each request sends the current pageNo. The observer clears the
 * shared invoiceList when pageNo is 1, appends the returned records and advances pageNo.
 * isRefreshLoad decides whether a loading dialog appears; onResume and onPause set it, and the
 * gesture listeners clear it. initView itself sends no request; pages come from refreshUI or the
 * gestures.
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

private const val ARG_INVOICE_STATUS = "INVOICE_STATUS"
/**
 * These keys, together with ARG_INVOICE_STATUS, are written by newInstance and read back in
 * initView, so both sides must use the same constants.
 */
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_ID = "CONTRACT_ID"

/**
 *描述：作废
 */
class InvoiceAbolishFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.frament_invoice
    }

    private val invoiceViewModel: InvoiceViewModel by lazy {
        ViewModelProvider(this).get(InvoiceViewModel::class.java)
    }

    /**
     * Next page to request; refresh resets it to 1 and the observer advances it only after a
     * successful non-empty first page or any later page.
     */
    private var pageNo = 1
    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null
    /**
     * The adapter holds this same list object, so the observer changes it in place and then
     * notifies the adapter.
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
                // The gesture shows its own header or footer, so the LOADING state should not also
                // open a dialog.
                isRefreshLoad = false
                initInvoiceData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 1 makes the observer clear the list before adding the fresh records.
                pageNo = 1
                isRefreshLoad = false
                initInvoiceData()
            }
        })
    }

    /**
     * Starts false here, so a LOADING state before the first onResume shows no dialog.
     */
    private var isRefreshLoad = false

    private fun initAdapter() {
        // Throws if the fragment is not attached to an activity when initView runs.
        invoiceListAdapter = InvoiceListAdapter(activity!!, invoiceList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = invoiceListAdapter
    }

    override fun onResume() {
        super.onResume()
        // After resuming, the next LOADING state shows the dialog unless a gesture clears this
        // flag first.
        isRefreshLoad=true
    }
    override fun onPause() {
        super.onPause()
        isRefreshLoad=false
    }


    private fun initViewModel() {
        invoiceViewModel.invoiceListLiveData.observe(this, Observer { resource ->
            when {
                resource.status == Status.LOADING -> {
                    //显示加载框
                    if(isRefreshLoad){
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
                                    // An empty first page exits before pageNo++, so pageNo stays 1
                                    // and the adapter is not notified.
                                    return@Observer
                                }
                                noData.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                                smartRefresh.setEnableLoadMore(true)
                            } else {
                                smartRefresh.finishLoadMore()
                            }
                            pageNo++
                            if (it.isNotEmpty()) {
                                // A page with fewer than 40 records is treated as the last one. An
                                // empty later page skips this check, so load-more stays enabled.
                                if (it.size < 40) {
                                    invoiceListAdapter.setNoMoreData(true)
                                    smartRefresh.setEnableLoadMore(false)
                                }
                            }

                            invoiceList.addAll(it.toMutableList())
                            invoiceListAdapter.notifyDataSetChanged()
                        }
                    }
                }
                resource.status == Status.ERROR -> {
                    dismissLoadingDialog()
                    // Both indicators are ended as failed because either gesture may have started
                    // the request. pageNo is unchanged, so a retry asks for the same page.
                    smartRefresh.finishRefresh(false)
                    smartRefresh.finishLoadMore(false)
                }
            }
        })
    }

    override fun refreshUI() {
        // Restarts paging from the first page with the same filters.
        pageNo = 1
        initInvoiceData()
    }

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
         * Null arguments are stored as well, and getString in initView returns them as null.
         */
        @JvmStatic
        fun newInstance(type: String?, customerId: String?, contractId: String?) =
            InvoiceAbolishFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_INVOICE_STATUS, type)
                    putString(ARG_CUSTOMER_ID, customerId)
                    putString(ARG_CONTRACT_ID, contractId)
                }
            }
    }
}
