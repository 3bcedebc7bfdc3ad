/*
 * Shows a product's attachments in a list, fed by the productDetailData of a ProductViewModel
 * scoped to the host activity, so it shares the product detail that the activity's other fragments
 * see. onViewCreated sets up the RecyclerView before it subscribes, so the adapter is in place
 * when the first emission arrives. Each emission either replaces the whole list or, when there are
 * no attachments, shows the empty-state view in its place.
 */
package com.ixbebex.crm.ui.marketing.product.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EncloseRecords
import com.ixbebex.crm.ui.marketing.customer.CustomerEncloseAdapter
import com.ixbebex.crm.viewmodel.ProductViewModel

class ProductEnclosureFragment : Fragment() {

    /**
     * Lazy, so it is built on first use in initAdapter, once the fragment has a context. It is
     * handed encloseRecords itself, so whatever that list holds is what it renders.
     */
    private val customerEncloseAdapter: CustomerEncloseAdapter by lazy {  CustomerEncloseAdapter(context!!,encloseRecords) }
    private val encloseRecords: MutableList<EncloseRecords> = mutableListOf()
    /**
     * Keyed to the activity, not the fragment, so every fragment of that activity gets the same
     * ViewModel instance and the same data.
     */
    private val productViewModel by lazy { ViewModelProvider(activity!!)[ProductViewModel::class.java] }
    private var pageNo = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_product_enclosure, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        initViewModel()
    }

    private fun initAdapter(){
        requireView().findViewById<RecyclerView>(R.id.fileRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.fileRecyclerView).adapter = customerEncloseAdapter
    }

    private fun initViewModel(){
        productViewModel.productDetailData.observe(viewLifecycleOwner) { it ->
            it.data?.let { productDetail ->
                if (productDetail.annexList.isNullOrEmpty()) {
                    requireView().findViewById<NestedScrollView>(R.id.noData).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.fileRecyclerView).visibility = View.GONE
                    return@observe
                }
                // Clearing before adding makes each emission replace the earlier rows rather than
                // append to them. The adapter reads this same list, so notifyDataSetChanged must
                // follow.
                encloseRecords.clear()
                encloseRecords.addAll(productDetail.annexList!!)
                customerEncloseAdapter.onNoMoreClick = {  }
                customerEncloseAdapter.notifyDataSetChanged()
            }
        }
    }

}
