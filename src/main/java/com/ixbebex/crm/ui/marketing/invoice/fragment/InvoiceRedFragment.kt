/*
 * Lists invoices page by page for the status, customer id and contract id given to newInstance,
 * with swipe refresh and load-more handled by a SmartRefreshLayout. initView copies the arguments
 * into fields, wires the adapter, starts observing the view model's invoice list LiveData and only
 * then registers the gesture listener. Requests always go out through initInvoiceData with the
 * current pageNo. The observer folds each successful page into invoiceList, moves pageNo forward
 * and chooses between the list and the noData view. The gesture callbacks, refreshUI and the
 * observer all read or write pageNo, invoiceList and isRefreshLoad.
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

class InvoiceRedFragment : BaseFragment() {
    private var status: String? = null
    private var customerId: String? = null
    private var contractId: String? = null
    /**
     * Next page to fetch; set back to 1 by refresh and refreshUI, and moved forward by the
     * observer on each success except an empty first page.
     */
    private var pageNo: Int = 1

    private lateinit var invoiceListAdapter: InvoiceListAdapter
    /**
     * Passed to the adapter's constructor and afterwards mutated in place by the observer, which
     * then calls notifyDataSetChanged.
     */
    private var invoiceList = mutableListOf<Invoice>()
    /**
     * Obtained from a provider scoped to this fragment the first time initViewModel touches it.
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
        // Both gestures clear isRefreshLoad, suppressing the loading dialog until the next
        // onResume. Refresh also resets pageNo to 1, while load-more keeps the page the last
        // success stored.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshLoadMoreListener(object:
            OnRefreshLoadMoreListener {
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
     * True from onResume until onPause or the next swipe; the observer shows the LOADING dialog
     * only while it is true.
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
        // Observed with the view's lifecycle owner, so the observer is tied to the fragment's
        // view.
        invoiceViewModel.invoiceListLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status== Status.LOADING&&isRefreshLoad){
                showLoadingDialog("")
            }
            if (it.status== Status.SUCCESS){
                dismissLoadingDialog()
                if (it.data!=null&&it.data!!.records!=null){
                    // pageNo equals 1 only on the first load or after a reset, so this path clears
                    // the list before the new records are added.
                    if (pageNo==1){
                        invoiceList.clear()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                        // With no records, noData is shown, the list hidden and load-more turned
                        // off, and the return skips the pageNo increment and the adapter update.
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
                    // Example: a first page of 40 records moves pageNo to 2 and keeps load-more
                    // on; a second page of 7 moves it to 3, sets noMoreData and turns load-more
                    // off. An empty later page appends nothing and changes no flag.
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
            // Refresh and load-more are both finished as failed, and because pageNo is unchanged,
            // a retry requests the same page.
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
     * Sends status, customerId, contractId and pageNo in fixed positions of getInvoiceList, with
     * null for the remaining arguments; outcomes are handled by the observer on
     * invoiceListLiveData.
     */
    fun initInvoiceData(){
        invoiceViewModel.getInvoiceList(null,status,null,customerId,contractId
            ,null,null,pageNo,null)
    }

    companion object {
        /**
         * 传status
         * @param type status
         * @return A new instance of fragment InvoiceRedFragment.
         */
        @JvmStatic
        fun newInstance(type: String?,customerId: String?,contractId: String?) =
            InvoiceRedFragment().apply {
                // Any null id is kept as null, comes back as null from getString in initView, and
                // is forwarded as null to getInvoiceList.
                arguments = Bundle().apply {
                    putString(ARG_INVOICE_STATUS,type)
                    putString(ARG_CUSTOMER_ID,customerId)
                    putString(ARG_CONTRACT_ID,contractId)
                }
            }
    }
}
