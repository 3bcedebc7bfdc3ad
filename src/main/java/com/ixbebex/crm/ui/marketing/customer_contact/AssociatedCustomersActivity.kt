/*
 * Uses the same paging as the other customer pickers. loadCustomers asks
 * AllCustomerViewModel.getCustomerNoPower for 40 customers matching the search text, and the
 * observer replaces or appends them and advances pageNo. Selection works differently here: a row
 * tap calls the adapter's refresh and records that row's id in customerId, and 确定 returns the
 * first checked customer. Because customerId follows the taps, a later refresh or search keeps the
 * new choice checked.
 */
package com.ixbebex.crm.ui.marketing.customer_contact

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer_contact.adapter.AssociatedCustomersAdapter
import kotlinx.android.synthetic.main.activity_associated_customers.*

/**
 * 选择关联客户：picks one customer, out of every customer of the tenant, for a contact, contract,
 * invoice or repayment form. CUSTOMER_ID marks the customer already chosen; 确定 returns the
 * checked one as CUSTOMER_DATA.
 */
class AssociatedCustomersActivity : BaseTitleActivity() {

    // Starts as the CUSTOMER_ID extra and is replaced by the id of each tapped row. The observer
    // compares it with each record's id string.
    private var customerId: String? = null
    private var pageNo = 1
    private val customerList = mutableListOf<CustomerInfo>()
    private lateinit var associatedCustomersAdapter: AssociatedCustomersAdapter

    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_associated_customers)
        customerId = intent.getStringExtra("CUSTOMER_ID")
        initView()
        initViewModel()
        loadCustomers(true)
    }

    private fun initView() {
        titleBarTitle.text = "选择关联客户"
        titleBarRightTxt.text = "确定"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        titleBarRightLayout.setOnClickListener {
            // If no customer is checked, the button does nothing and the screen stays open.
            val customer = customerList.firstOrNull { it.check } ?: return@setOnClickListener
            setResult(RESULT_OK, Intent().putExtra("CUSTOMER_DATA", customer))
            finish()
        }

        associatedCustomersAdapter =
            AssociatedCustomersAdapter(this, R.layout.layout_item_associated_customers, customerList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = associatedCustomersAdapter
        // Besides the adapter's refresh, customerId is updated so that pages loaded later mark the
        // same customer as checked.
        associatedCustomersAdapter.setOnItemClickListener(BaseAdapter.OnItemClickListener { position ->
            associatedCustomersAdapter.refresh(position)
            customerId = customerList[position].id.toString()
        })

        smartRefresh.setOnRefreshListener { loadCustomers(true) }
        smartRefresh.setOnLoadMoreListener { loadCustomers(false) }
        // The keyboard's search key reloads the list from page 1 with the typed text.
        etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadCustomers(true)
            }
            false
        }
    }

    private fun initViewModel() {
        // LOADING is ignored. Any other status stops both spinners, but only SUCCESS changes the
        // list.
        allCustomerViewModel.getCustomerNoPowerLiveData.observe(this) {
            if (it.status == Status.LOADING) return@observe
            smartRefresh.finishRefresh()
            smartRefresh.finishLoadMore()
            if (it.status != Status.SUCCESS) return@observe
            val records = it.data?.records ?: mutableListOf()
            // pageNo still holds the page just loaded, so page 1 replaces the list and later pages
            // append to it.
            if (pageNo == 1) customerList.clear()
            // The customer already chosen shows checked, on whichever page it comes.
            records.forEach { customer -> customer.check = customer.id.toString() == customerId }
            customerList.addAll(records)
            // A short page is the last one.
            smartRefresh.setEnableLoadMore(records.size >= PAGE_SIZE)
            // Example: a first page of 40 leaves load-more on and sets pageNo to 2; a second page
            // of 5 is appended and ends paging.
            pageNo++
            associatedCustomersAdapter.notifyDataSetChanged()
            // The no-data text follows the whole list, not just the latest page.
            tvNoData.visibility = if (customerList.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun loadCustomers(isRefresh: Boolean) {
        if (isRefresh) pageNo = 1
        // Every page request carries the current trimmed search text along with pageNo and a page
        // size of 40.
        allCustomerViewModel.getCustomerNoPower(etInput.text.toString().trim(), pageNo, PAGE_SIZE)
    }

    companion object {
        private const val PAGE_SIZE = 40
    }
}
