/*
 * When its view is created, requests candidate contacts for the customer id in its arguments
 * through AllCustomerViewModel and fills BindWeChatAdapter from queryWeChatCustomerLiveData. The
 * holder registers its callback with setOnDismissDialog before the page is used. A row tap checks
 * that row, calls the callback and dismisses the parent fragment if it is a DialogFragment. On an
 * error or an empty result, the no-data text replaces the list.
 */
package com.ixbebex.crm.ui.marketing.customer.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BindWeChatAdapter
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel

/**
 * 绑定企业微信: lists the enterprise-WeChat contacts that may belong to one customer (matched by the
 * server, e.g. on the phone number). Tapping one reports its externalId and avatar through
 * setOnDismissDialog and closes the bind dialog that holds this page.
 */
class BindWechatFragment : Fragment() {

    companion object {
        private const val CUSTOMER_ID = "CUSTOMER_ID"
        private const val FROM_SEA = "FROM_SEA"

        /**
         * The values travel in the arguments Bundle, so they are kept if the fragment is
         * recreated; onViewCreated reads CUSTOMER_ID back.
         */
        fun instant(customerId: String, fromSea: Boolean): BindWechatFragment {
            return BindWechatFragment().apply {
                arguments = Bundle().apply {
                    putString(CUSTOMER_ID, customerId)
                    putBoolean(FROM_SEA, fromSea)
                }
            }
        }
    }

    /**
     * Scoped to this fragment, so the query and its LiveData belong to this page.
     */
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    private val mAdapter = BindWeChatAdapter()

    /**
     * Null until the holder sets it. A tap before then still checks the row and closes the dialog,
     * but reports nothing.
     */
    private var onDismissDialog: ((userId: String, avatar: String) -> Unit)? = null

    fun setOnDismissDialog(onDismissDialog: (userId: String, avatar: String) -> Unit) {
        this.onDismissDialog = onDismissDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bind_wechat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvBindWeChat)
        val tvNoData = view.findViewById<TextView>(R.id.tvNoData)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnClickListener() {
            override fun onClick(x: Int) {
                // Only the tapped contact stays checked.
                mAdapter.getList().forEachIndexed { index, info -> info.checked = if (index == x) 1 else 0 }
                mAdapter.notifyDataSetChanged()
                val info = mAdapter.getListT(x)
                onDismissDialog?.invoke(info.externalId, info.avatar)
                (parentFragment as? DialogFragment)?.dismiss()
            }
        })
        // Observing with viewLifecycleOwner ties the observer to this view, so a recreated view
        // does not leave an older observer behind.
        allCustomerViewModel.queryWeChatCustomerLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status == Status.SUCCESS) {
                val list = it.data ?: emptyList()
                mAdapter.addList(list)
                tvNoData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                recyclerView.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
            } else if (it.status == Status.ERROR) {
                tvNoData.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
        })
        // A missing customer id is sent as an empty string.
        allCustomerViewModel.queryWeChatCustomer(arguments?.getString(CUSTOMER_ID) ?: "")
    }
}
