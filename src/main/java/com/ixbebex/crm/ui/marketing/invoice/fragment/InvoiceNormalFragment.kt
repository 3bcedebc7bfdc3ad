/*
 * Shows a paged invoice list filtered by the status, customer id and contract id passed in through
 * newInstance, with pull-to-refresh and load-more from a SmartRefreshLayout. initView reads the
 * arguments, attaches the adapter, subscribes to the view model's list LiveData and only then
 * installs the gesture listener, so the observer exists before any gesture can request a page.
 * Every request goes through initInvoiceData with the current pageNo. The observer merges each
 * successful page into invoiceList, advances pageNo and switches between the list and the empty
 * view. The gesture callbacks, refreshUI and the observer share pageNo, invoiceList and
 * isRefreshLoad.
 */
package com.ixbebex.crm.ui.marketing.invoice.fragment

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
import com.ixbebex.crm.entity.Invoice
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.invoice.adapter.InvoiceListAdapter
import com.ixbebex.crm.viewmodel.InvoiceViewModel

private const val ARG_INVOICE_STATUS = "INVOICE_STATUS"
private const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
private const val ARG_CONTRACT_ID = "CONTRACT_ID"

class InvoiceNormalFragment : BaseFragment() {
    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null
    /**
     * Page to request next; starts at 1, is reset to 1 by refresh and refreshUI, and is advanced
     * by the observer after each successful page except an empty first page.
     */
    private var pageNo: Int = 1

    private lateinit var invoiceListAdapter: InvoiceListAdapter
    /**
     * This list object is handed to the adapter's constructor; the observer clears and appends to
     * it, then calls notifyDataSetChanged.
     */
    private var invoiceList = mutableListOf<Invoice>()
    /**
     * Scoped to this fragment and created on first use, which is the observe call in
     * initViewModel.
     */
    private val invoiceViewModel: InvoiceViewModel by lazy {
        ViewModelProvider(this).get(InvoiceViewModel::class.java)
    }


    override fun getLayoutId(): Int {
        return R.layout.frament_invoice
    }

    override fun initView() {
        arguments?.let {
            status = it.getString(ARG_INVOICE_STATUS)
            customerId = it.getString(ARG_CUSTOMER_ID)
            contractId = it.getString(ARG_CONTRACT_ID)
        }
        initAdapter()
        initViewModel()
        // Swipe gestures clear isRefreshLoad so the observer shows no loading dialog for them, and
        // it stays false until the next onResume. Only refresh resets pageNo, so load-more asks
        // for whatever page the last success left in pageNo.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshLoadMoreListener(object:OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefreshLoad=false
                initInvoiceData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo=1
                isRefreshLoad=false
                initInvoiceData()
            }
        })
    }

    private fun initAdapter() {
        val context = requireActivity()
        invoiceListAdapter = InvoiceListAdapter(context, invoiceList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter=invoiceListAdapter
    }

    /**
     * Set true on each resume and false on pause and on any swipe; it gates only the LOADING
     * dialog in the observer.
     */
    private var isRefreshLoad=false
    override fun onResume() {
        super.onResume()
        isRefreshLoad=true
    }

    override fun onPause() {
        super.onPause()
        isRefreshLoad=false
    }

    private fun initViewModel() {
        invoiceViewModel.invoiceListLiveData.observe(this, Observer {
            if (it.status==Status.LOADING&&isRefreshLoad){
                showLoadingDialog("")
            }
            if (it.status==Status.SUCCESS){
                dismissLoadingDialog()
                if (it.data!=null&&it.data!!.records!=null){
                    // pageNo is still 1 here only for the first load or after a reset, so this
                    // branch replaces the list instead of appending to it.
                    if (pageNo==1){
                        invoiceList.clear()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                        // An empty first page shows the noData view, hides the RecyclerView and
                        // disables load-more, then returns before pageNo advances or the adapter
                        // is notified.
                        if (it.data!!.records!!.size<=0){
                            requireView().findViewById<View>(R.id.noData).visibility=View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                            return@Observer
                        }else{
                            requireView().findViewById<View>(R.id.noData).visibility=View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
                        }
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                    }
                    // Example: page 1 returns 40 records, pageNo becomes 2 and load-more stays
                    // enabled; page 2 returns 12, pageNo becomes 3, noMoreData is set and
                    // load-more is disabled. An empty later page adds nothing and leaves load-more
                    // as it was.
                    pageNo+=1
                    // A page shorter than 40 records is the last one
                    if (it.data!!.records!!.isNotEmpty()&&it.data!!.records!!.size<40){
                        invoiceListAdapter.noMoreData=true
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                    }
                    invoiceList.addAll(it.data!!.records!!)
                    invoiceListAdapter.notifyDataSetChanged()
                }
            }
            // Both the refresh and load-more indicators finish as failed; pageNo is untouched, so
            // the next gesture requests the same page again.
            if (it.status==Status.ERROR){
                dismissLoadingDialog()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore(false)
            }
        })
    }
    override fun refreshUI() {
        pageNo = 1
        initInvoiceData()
    }

    /**
     * Puts status, customerId, contractId and pageNo into fixed argument positions of
     * getInvoiceList, with null in the others; this method reads no result, and the observer on
     * invoiceListLiveData handles the states.
     */
    fun initInvoiceData(){
        invoiceViewModel.getInvoiceList(null,status,null,customerId,contractId
            ,null,null,pageNo,null)
    }

    companion object {
        /**
         * 传status
         * @param type status
         * @return A new instance of fragment InvoiceNormalFragment.
         */
        @JvmStatic
        fun newInstance(type: String?,customerId: String?,contractId: String?) =
            InvoiceNormalFragment().apply {
                // Null arguments are stored as null, read back as null by getString in initView
                // and then passed to getInvoiceList as null.
                arguments = Bundle().apply {
                    putString(ARG_INVOICE_STATUS,type)
                    putString(ARG_CUSTOMER_ID,customerId)
                    putString(ARG_CONTRACT_ID,contractId)
                }
            }
    }
}
