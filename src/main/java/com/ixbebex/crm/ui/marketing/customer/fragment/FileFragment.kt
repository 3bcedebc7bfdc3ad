/*
 * Shows a customer's enclosure records in a paged list, fed by a view model shared with the host
 * activity. onCreate registers the live-data observer, and onViewCreated then attaches the adapter
 * and reads the type argument. Each successful result either shows the empty view for an empty
 * first page or appends the records, clearing the list first on page 1, and then sets the adapter
 * footer. A click on the load-more footer increments pageNo and requests the next page with the
 * stored type.
 */
package com.ixbebex.crm.ui.marketing.customer.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EncloseRecords
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer.CustomerEncloseAdapter
import com.ixbebex.crm.ui.marketing.customer.CustomerEnclosureFragment

class FileFragment : Fragment() {

    /**
     * Scoped to the activity, so every fragment that gets this view model from the same activity
     * observes the same customerEncloseLiveData; the activity must be attached when this is first
     * read.
     */
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(activity!!).get(AllCustomerViewModel::class.java) }

    /**
     * Page of the latest result; the value 1 decides both clearing the list and showing the empty
     * view.
     */
    var pageNo : Int = 1
    private var type : String = ""
    /**
     * Handed to the adapter by reference, so changes made here show once notifyDataSetChanged
     * runs.
     */
    val encloseRecords = mutableListOf<EncloseRecords>()
    internal val customerEncloseAdapter : CustomerEncloseAdapter by lazy { CustomerEncloseAdapter(context!!,encloseRecords) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return LayoutInflater.from(context).inflate(R.layout.customer_enclosure_fragment, container, false)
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

        view!!.findViewById<RecyclerView>(R.id.fileRecycle).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.fileRecycle).adapter = customerEncloseAdapter

        arguments?.getString(USER_ID, "")


        // A missing bundle or key gives "", which is then sent with every next-page request.
        type = arguments?.getString(TYPE,"") ?: ""
    }

    private fun initModel() {

        allCustomerViewModel.customerEncloseLiveData.observe(this,{
            when(it.status){
                Status.SUCCESS->{
                    it.data?.let { customerEnclose->
                        if(pageNo == 1&&customerEnclose.records.size==0){
                            view!!.findViewById<NestedScrollView>(R.id.noData).visibility = View.VISIBLE
                            view!!.findViewById<RecyclerView>(R.id.fileRecycle).visibility = View.GONE

                        }else{
                            if(pageNo == 1){
                                // A fresh first page replaces the earlier rows instead of adding
                                // to them.
                                encloseRecords.clear()
                            }
                            view!!.findViewById<NestedScrollView>(R.id.noData).visibility = View.GONE
                            view!!.findViewById<RecyclerView>(R.id.fileRecycle).visibility = View.VISIBLE

                            encloseRecords.addAll(customerEnclose.records)
                            // The footer shows the no-more layout with no click handler, or the
                            // load-more layout whose click asks for the next page.
                            if(customerEnclose.noMore){
                                customerEncloseAdapter.noMoreId = R.layout.no_more_view_holder
                                customerEncloseAdapter.onNoMoreClick = null
                            }else{
                                customerEncloseAdapter.noMoreId = R.layout.load_more
                                customerEncloseAdapter.onNoMoreClick = {
                                    pageNo++
                                    allCustomerViewModel.getCustomerEnclose(arguments?.getString(USER_ID, "") ?: "", pageNo, type, true)
                                }
                            }

                            // Refreshes everything because both the rows and the footer layout may
                            // have changed.
                            customerEncloseAdapter.notifyDataSetChanged()
                        }
                    }
                }
                else -> {}
            }
        })

    }

    companion object {

        const val USER_ID = "USER_ID"
        const val TYPE = "TYPE"

        /**
         * Stores userId and type under USER_ID and TYPE, the keys this class reads back from its
         * arguments.
         */
        fun getFragment(userId: String? = "", type : String): CustomerEnclosureFragment {
            val fragment = CustomerEnclosureFragment()
            val bundle = Bundle()
            bundle.putString(USER_ID, userId)
            bundle.putString(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
