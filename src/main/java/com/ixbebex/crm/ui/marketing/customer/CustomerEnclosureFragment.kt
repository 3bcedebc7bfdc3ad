/*
 * Lists a customer's attachments page by page, using the AllCustomerViewModel shared with the host
 * activity. The fragment observes the enclosure LiveData; each successful page is appended to
 * encloseRecords, which the adapter holds by reference, and the adapter is then notified. The
 * footer state and tap action are reset on every page, and a tap requests the next page. The
 * observer is registered in onCreate, but updates arrive only once the fragment is started, which
 * is after onViewCreated has bound the RecyclerView.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EncloseRecords
import com.ixbebex.crm.ui.marketing.customer.fragment.FileFragment

import kotlinx.android.synthetic.main.customer_enclosure_fragment.*

class CustomerEnclosureFragment : Fragment() {

    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        // Activity scope gives this fragment the same view model instance as its host, so results
        // the host requested reach this observer; activity!! throws if first touched while
        // detached.
        ViewModelProvider(activity!!).get(AllCustomerViewModel::class.java)
    }

    /**
     * 页面
     * */
    var pageNo: Int = 1

    /**
     * 附件列表
     * */
    private val encloseRecords: MutableList<EncloseRecords> = mutableListOf()

    /**
     * 附件适配器
     * */
    private val customerEncloseAdapter: CustomerEncloseAdapter by lazy {
        // The adapter gets this very list, so adding to or clearing encloseRecords shows after the
        // next notify call.
        CustomerEncloseAdapter(context!!, encloseRecords)
    }

    companion object {
        const val USER_ID = "USER_ID"
        /**
         * The customer id stored here is read back under USER_ID for every later page request; if
         * it is missing, an empty string is sent.
         */
        fun getFragment(id: String): CustomerEnclosureFragment {
            val customerEnclosureFragment = CustomerEnclosureFragment()
            val bundle = Bundle()
            bundle.putString(USER_ID, id)
            customerEnclosureFragment.arguments = bundle
            return customerEnclosureFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(R.layout.customer_enclosure_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate means one observer per fragment instance, tied to the fragment's
        // own lifecycle rather than its view.
        initModel()
    }

    //初始化view
    private fun initView() {
        fileRecycle.layoutManager = LinearLayoutManager(context)
        fileRecycle.adapter = customerEncloseAdapter
    }

    //初始化liveData
    private fun initModel() {
        allCustomerViewModel.customerEncloseLiveData.observe(this, Observer {
            // Only successful results change the list; loading and error states leave the screen
            // as it was.
            if (it.status == Status.SUCCESS) {
                it.data?.let { customerEnclose ->
                    if (pageNo == 1 && customerEnclose.records.size == 0) {
                        noData.visibility = View.VISIBLE
                        fileRecycle.visibility = View.GONE
                    } else {
                        if (pageNo == 1) {
                            // Clearing only on page 1 makes a first-page result replace the list,
                            // while later pages append to it.
                            encloseRecords.clear()
                        }
                        noData.visibility = View.GONE
                        fileRecycle.visibility = View.VISIBLE
                        encloseRecords.addAll(customerEnclose.records)
                        // When there is no more data, the footer becomes the end marker and
                        // ignores taps. Otherwise it becomes the load-more row, and tapping it
                        // asks for the next page as the host asked for the first.
                        if (customerEnclose.noMore) {
                            customerEncloseAdapter.noMoreId = R.layout.no_more_view_holder
                            customerEncloseAdapter.onNoMoreClick = null
                        } else {
                            customerEncloseAdapter.noMoreId = R.layout.load_more
                            customerEncloseAdapter.onNoMoreClick = {
                                pageNo++
                                allCustomerViewModel.getCustomerEnclose(arguments?.getString(USER_ID) ?: "", pageNo,
                                    arguments?.getString(FileFragment.TYPE), (activity as? CustomerDetailActivity)?.fromSea ?: true)
                            }
                        }
                        // Rebinds the whole list, since rows were appended and the footer layout
                        // may have changed.
                        customerEncloseAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }
}
