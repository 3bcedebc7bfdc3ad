/*
 * Shows the attachment files of a receivable order as a list, fed by the
 * receivableOrderDetailLiveData of a MoneyViewModel shared with the activity. onCreate registers
 * the observer and onViewCreated attaches the layout manager and adapter to the RecyclerView. Each
 * successful result either shows the no-data view or copies its files into encloseRecords, which
 * the adapter also holds, and then notifies the adapter. Results that are not SUCCESS change
 * nothing on screen.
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
import com.ixbebex.crm.entity.EncloseRecords
import com.ixbebex.crm.ui.marketing.customer.CustomerEncloseAdapter
import com.ixbebex.crm.viewmodel.MoneyViewModel

class CustomerEnclosureFragment : Fragment() {
    /**
     * The adapter is built over this same list object, so it is changed in place and never
     * reassigned; otherwise the adapter would stop seeing updates.
     */
    private val encloseRecords = mutableListOf<EncloseRecords>()

    /**
     * Lazy, so the context is first read in initView, when the fragment is attached.
     */
    private val customerEncloseAdapter by lazy {
        CustomerEncloseAdapter(context!!, encloseRecords)
    }

    /**
     * Scoped to the activity, so this fragment gets the same MoneyViewModel instance and LiveData
     * as the activity and other fragments that use it.
     */
    private val moneyViewModel by lazy {
        ViewModelProvider(activity!!)[MoneyViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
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
        // The observer is bound to the fragment lifecycle, and LiveData only delivers once the
        // owner is STARTED. That comes after onViewCreated, so requireView() in the callback finds
        // the inflated layout.
        moneyViewModel.receivableOrderDetailLiveData.observe(this, Observer {
            if(it.status == Status.SUCCESS){
                it.data?.run {
                    // With no files, the list is hidden and the no-data view is shown, but old
                    // records stay in encloseRecords.
                    if(files.size == 0){
                        requireView().findViewById<RecyclerView>(R.id.fileRecycle).visibility = View.GONE
                        requireView().findViewById<NestedScrollView>(R.id.noData).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<RecyclerView>(R.id.fileRecycle).visibility = View.VISIBLE
                        requireView().findViewById<NestedScrollView>(R.id.noData).visibility = View.GONE
                        // The list is cleared first so that a later result replaces the rows
                        // instead of adding to them. For example, a detail with 3 files after one
                        // with 5 leaves 3 rows.
                        encloseRecords.clear()
                        files.forEach {
                            // Each file is mapped field by field into an EncloseRecords, in
                            // constructor order.
                            encloseRecords.add(EncloseRecords(it.id, it.fileName, it.suffix, it.size, it.url, it.createUser, it.createTime))
                        }
                        customerEncloseAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }


}
