/*
 * Pages through getCustomerNoPower 40 customers at a time. loadCustomers sets pageNo and calls
 * AllCustomerViewModel. The single LiveData observer replaces the list on page 1 and appends on
 * later pages, marks the SELECT_ID customer, and advances pageNo. The first load, pull-to-refresh
 * and the search key all restart at page 1, while load-more asks for the current pageNo.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerInfo
import kotlinx.android.synthetic.main.activity_select_superior_customer.*

/**
 * 选择客户：lists every customer of the tenant; a tap returns that customer as CUSTOMER_INFO.
 * SELECT_ID marks the customer already chosen.
 */
class SelectSuperiorCustomerActivity : BaseTitleActivity() {

    // Compared with each record's id as a string; when it is null, every row stays unchecked.
    private var selectId: String? = null
    // The page the next request asks for. The observer increments it after each successful page.
    private var pageNo = 1
    private val customerList = mutableListOf<CustomerInfo>()
    private lateinit var selectSuperiorCustomerAdapter: SelectSuperiorCustomerAdapter

    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_superior_customer)
        selectId = intent.getStringExtra("SELECT_ID")
        initView()
        initViewModel()
        loadCustomers(true)
    }

    private fun initView() {
        titleBarTitle.text = "选择客户"
        selectSuperiorCustomerAdapter = SelectSuperiorCustomerAdapter(customerList, this)
        // position indexes customerList, the same list the adapter displays, so the returned
        // customer is the tapped row.
        selectSuperiorCustomerAdapter.onClick = { position ->
            setResult(RESULT_OK, Intent().putExtra("CUSTOMER_INFO", customerList[position]))
            finish()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = selectSuperiorCustomerAdapter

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
            // pageNo still holds the page just loaded at this point, so page 1 replaces the list
            // and later pages append to it.
            if (pageNo == 1) customerList.clear()
            records.forEach { customer -> customer.check = customer.id.toString() == selectId }
            customerList.addAll(records)
            // A short page is the last one.
            smartRefresh.setEnableLoadMore(records.size >= PAGE_SIZE)
            // Example: a first page of 40 keeps load-more on and sets pageNo to 2; a second page
            // of 12 is appended and turns load-more off.
            pageNo++
            selectSuperiorCustomerAdapter.notifyDataSetChanged()
            tvNoData.visibility = if (customerList.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun loadCustomers(isRefresh: Boolean) {
        if (isRefresh) pageNo = 1
        // The current trimmed search text is sent with every page, so load-more continues the same
        // search.
        allCustomerViewModel.getCustomerNoPower(etInput.text.toString().trim(), pageNo, PAGE_SIZE)
    }

    companion object {
        private const val PAGE_SIZE = 40
    }
}
