/*
 * Shows one invoice's attachments as a paged list with pull-to-refresh and load-more. newInstance
 * puts the invoice id in the arguments, and initView reads it back, builds the adapter over
 * mAttachmentList, subscribes to the view model and then wires the refresh listener. refreshUI
 * requests the page held in mPageNo. The observer on invoiceAnnexInfoLiveData replaces the list on
 * page 1 or appends to it on later pages, advances the page, and ends the refresh or load-more
 * state.
 */
package com.ixbebex.crm.ui.marketing.invoice.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.InvoiceAnnexInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.invoice.adapter.InvoiceAttachmentAdapter
import com.ixbebex.crm.viewmodel.InvoiceViewModel
import kotlinx.android.synthetic.main.fragment_invoice_detail_attachment.view.*

private const val ARG_INVOICE_ID = "INVOICE_ID"

class InvoiceDetailAttachmentFragment : BaseFragment() {
    private lateinit var mAttachmentAdapter: InvoiceAttachmentAdapter

    private var mInvoiceId: String? = null

    private val mInvoiceViewModel by lazy {
        ViewModelProvider(this).get(InvoiceViewModel::class.java)
    }

    /**
     * Backing list given to the adapter when it is created; the observer clears and fills it in
     * place, then calls notifyDataSetChanged.
     */
    private var mAttachmentList: MutableList<InvoiceAnnexInfo.Record> = ArrayList()

    /**
     * Page to request next; the observer advances it after each successful response that has
     * records, so it always points one past the last page loaded.
     */
    private var mPageNo = 1 // 附件列表页码

    override fun initView() {
        arguments?.let {
            mInvoiceId = it.getString(ARG_INVOICE_ID)
        }

        // The adapter must be created first, because the observer set up in initViewModel uses the
        // lateinit mAttachmentAdapter.
        initAdapter()
        initViewModel()

        // 上下拉刷新
        requireView().smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // No page change is needed here, since the observer already advanced mPageNo when
                // the previous page arrived.
                refreshUI()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 1 makes the observer clear the list and check the empty state
                // again.
                mPageNo = 1
                refreshUI()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_invoice_detail_attachment
    }

    companion object {
        @JvmStatic
        fun newInstance(invoiceId: String?) =
            InvoiceDetailAttachmentFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_INVOICE_ID, invoiceId)
                }
            }
    }

    override fun refreshUI() {
        // Without an invoice id nothing is requested, so the list stays as it is.
        mInvoiceId?.let {
            mInvoiceViewModel.getInvoiceAnnexList(
                it,
                pageNo = mPageNo
            )
        }
    }

    /**
     * 初始化adapter
     */
    private fun initAdapter() {
        mAttachmentAdapter = InvoiceAttachmentAdapter(requireActivity(), mAttachmentList)
        requireView().recyclerView.run {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAttachmentAdapter
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViewModel() {

        mInvoiceViewModel.invoiceAnnexInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                val data = it.data
                if (data != null) {
                    if (data.records != null) {
                        if (mPageNo == 1) {
                            mAttachmentList.clear()
                            requireView().smartRefresh.finishRefresh()
                            // An empty first page shows noData and turns load-more off; the early
                            // return keeps mPageNo at 1.
                            if (data.records.size <= 0) {
                                requireView().noData.visibility = View.VISIBLE
                                requireView().recyclerView.visibility = View.GONE
                                requireView().smartRefresh.setEnableLoadMore(false)
                                return@Observer
                            } else {
                                requireView().noData.visibility = View.GONE
                                requireView().recyclerView.visibility = View.VISIBLE
                                requireView().smartRefresh.setEnableLoadMore(true)
                            }
                        } else {
                            requireView().smartRefresh.finishLoadMore()
                        }
                        mPageNo++ // 自增

                        if (data.records.size > 0) {
                            // Fewer than 40 records marks the last page. For example, page 1 with
                            // 40 records moves mPageNo to 2 and keeps load-more on; page 2 with 15
                            // records moves it to 3, calls setNoMoreData and turns load-more off.
                            if (data.records.size < 40) {
                                mAttachmentAdapter.setNoMoreData(true)
                                requireView().smartRefresh.setEnableLoadMore(false)
                            }
                        }
                        mAttachmentList.addAll(data.records)
                        mAttachmentAdapter.notifyDataSetChanged()
                    }
                }
            }
            // Both refresh and load-more are finished because either one may have started the
            // request; mPageNo is not advanced, so the next pull asks for the same page again.
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                requireView().smartRefresh.finishRefresh()
                requireView().smartRefresh.finishLoadMore()
            }
        })
    }
}
