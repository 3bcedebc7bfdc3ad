/*
 * Lists the red (reverse) orders from queryReverseLiveData on the activity-scoped MoneyViewModel.
 * It reuses the enclosure fragment layout, with its fileRecycle list and noData view. As in the
 * enclosure fragment, onCreate registers the observer and onViewCreated wires the RecyclerView.
 * Successful results either show noData or replace the contents of the list that the adapter
 * shares.
 */
package com.ixbebex.crm.ui.marketing.money

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceivableOrderDetailEntity
import com.ixbebex.crm.ui.marketing.money.adapter.RedOrderAdapter
import com.ixbebex.crm.viewmodel.MoneyViewModel

class RedFragment : Fragment() {
    /**
     * This list is shared by reference with the adapter, so it is only cleared and refilled, never
     * replaced.
     */
    private val receivableOrderDetailEntitys = mutableListOf<ReceivableOrderDetailEntity>()

    /**
     * A RedOrderAdapter, built lazily on first use in initView.
     */
    private val customerEncloseAdapter by lazy {
        RedOrderAdapter(context!!, receivableOrderDetailEntitys)
    }

    private val moneyViewModel by lazy {
        ViewModelProvider(activity!!)[MoneyViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // The layout is the same one the enclosure fragment uses, so the ids fileRecycle and
        // noData come from it.
        return LayoutInflater.from(context).inflate(R.layout.customer_enclosure_fragment,container,false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initModel()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.fileRecycle).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.fileRecycle).adapter = customerEncloseAdapter
    }

    private fun initModel() {
        // Delivered only once the fragment is STARTED, which comes after onViewCreated, so
        // requireView() is available here.
        moneyViewModel.queryReverseLiveData.observe(this, Observer {
            if(it.status == Status.SUCCESS){
                it.data?.run {
                    // An empty result swaps in the noData view but leaves the previous entries in
                    // the list.
                    if(this.isEmpty()){
                        requireView().findViewById<NestedScrollView>(R.id.noData).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.fileRecycle).visibility = View.GONE
                    }else{
                        // Clearing before addAll makes each non-empty result replace the rows. For
                        // example, 2 orders after 4 leaves 2 rows.
                        receivableOrderDetailEntitys.clear()
                        requireView().findViewById<NestedScrollView>(R.id.noData).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.fileRecycle).visibility = View.VISIBLE
                        receivableOrderDetailEntitys.addAll(this)
                    }
                }
                // This runs for every SUCCESS result, including empty or null data.
                customerEncloseAdapter.notifyDataSetChanged()
            }
        })
    }


}
