/*
 * Shows the goods lines of a contract and their formatted total, read from a ContractViewModel
 * shared at activity scope, so whatever loads contract products there fills this view. The
 * observer is registered in onCreate against the fragment itself, while the adapter and views are
 * set up in onViewCreated, so the adapter must exist before the first delivery reaches the
 * observer. Without the goods-query authority the empty view is shown in place of the list.
 */
package com.ixbebex.crm.ui.marketing.contract.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ContractProductItem
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.viewmodel.ContractViewModel

class ContractProductFragment : Fragment() {

    /**
     * Taken from the activity's ViewModelProvider, so this instance and its contractProductData
     * are the same ones other users of ContractViewModel in that activity see.
     */
    private val contractViewModel: ContractViewModel by lazy { ViewModelProvider(activity!!).get(ContractViewModel::class.java) }
    /**
     * Backing list handed to the adapter; refilled in place on each SUCCESS so the adapter keeps
     * seeing the same instance.
     */
    private val source = mutableListOf<ContractProductItem>()

    private lateinit var contractProductAdapter: ContractDetailProductAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = LayoutInflater.from(context).inflate(R.layout.fragment_contract_product, container, false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    private fun initViewModel() {
        // Non-SUCCESS states and a SUCCESS with null data are ignored, leaving the previous rows
        // on screen.
        contractViewModel.contractProductData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                val data = it.data ?: return@Observer
                // Each SUCCESS replaces the rows already shown.
                source.clear()
                source.addAll(data.contractGoods)
                if(source.isNotEmpty()) {
                    contractProductAdapter.notifyDataSetChanged()
                    requireView().findViewById<NestedScrollView>(R.id.noData).visibility =View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.dataSrollView).visibility =View.VISIBLE

                    if (!data.totalPrice.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.tvSubTol).text = "产品合计：" + String.format(
                            "%.2f",
                            data.totalPrice.toDouble()
                        ) + "元"
                    }
                }else {
                    requireView().findViewById<NestedScrollView>(R.id.noData).visibility =View.VISIBLE
                    requireView().findViewById<NestedScrollView>(R.id.dataSrollView).visibility =View.GONE

                }
            }

        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        // Checked once when the view is created, after the adapter is attached.
        if(!AllAuthorityUtil.instant.getGoodsQuery()){
            requireView().findViewById<NestedScrollView>(R.id.noData).visibility =View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.dataSrollView).visibility =View.GONE
        }
    }

    private fun initAdapter() {
        contractProductAdapter = ContractDetailProductAdapter(activity!!,source)
        requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = contractProductAdapter
    }


}
