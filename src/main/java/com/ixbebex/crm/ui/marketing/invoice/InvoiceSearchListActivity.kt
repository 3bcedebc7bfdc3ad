/*
 * Searches invoices by a keyword and lists the results. If the screen was started with
 * CUSTOMER_ID, only that customer's invoices are searched. onCreate registers the observer in
 * initModel before initView creates the adapter. This order works because a LiveData observer tied
 * to the activity gets no value until the activity is started, which is after onCreate returns.
 * search() checks the box and calls InvoiceViewModel.getInvoiceList. The result then flows back
 * through invoiceListLiveData into invoiceList, the list the adapter shares.
 */
package com.ixbebex.crm.ui.marketing.invoice

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Invoice
import com.ixbebex.crm.ui.marketing.invoice.adapter.InvoiceSearchListAdapter
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.InvoiceViewModel

/**
 * 搜索发票：按关键字查询发票列表（限定 CUSTOMER_ID 时只查该客户的发票），点击结果进入发票详情
 */
class InvoiceSearchListActivity : BaseActivity() {
    private val invoiceViewModel by lazy {
        ViewModelProvider(this)[InvoiceViewModel::class.java]
    }
    /**
     * Null when the extra is missing. It is then passed to getInvoiceList as null, which leaves
     * the search without a customer filter, as the class comment describes.
     */
    private val customerId by lazy { intent.getStringExtra("CUSTOMER_ID") }
    /**
     * Shared with invoiceSearchListAdapter. It is only changed in place, so the adapter always
     * sees the current results.
     */
    private val invoiceList = mutableListOf<Invoice>()
    private lateinit var invoiceSearchListAdapter: InvoiceSearchListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity_contract_search layout, so every view id looked up below must exist in
        // that layout.
        setContentView(R.layout.activity_contract_search)
        ImmersionBar.with(this)
            .transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(findViewById<LinearLayout>(R.id.llSearchContainer))
            .fullScreen(false)
            .keyboardEnable(true, 20)
            .init()
        initModel()
        initView()
    }

    private fun initModel() {
        // LOADING opens the dialog, and SUCCESS and ERROR close it. An error keeps whatever
        // results were listed before.
        invoiceViewModel.invoiceListLiveData.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // Each search replaces the previous results.
                invoiceList.clear()
                // If data or records is null, the list stays empty, and the no-data text is shown
                // instead of the list.
                it.data?.records?.let { records -> invoiceList.addAll(records) }
                findViewById<TextView>(R.id.tvNoData).visibility = if (invoiceList.isEmpty()) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = if (invoiceList.isEmpty()) View.GONE else View.VISIBLE
                invoiceSearchListAdapter.notifyDataSetChanged()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
    }

    private fun initView() {
        // The results list starts hidden, so nothing shows until the first successful search
        // decides between the list and the no-data text.
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Toggles the clear button on every edit: it is hidden once the text is empty and
                // shown as soon as there is any text.
                findViewById<LinearLayout>(R.id.llClearText).visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        findViewById<LinearLayout>(R.id.llClearText).setOnClickListener {
            // Clearing the text only hides the clear button. The results from the last search stay
            // on screen.
            findViewById<EditText>(R.id.etInput).setText("")
        }
        findViewById<TextView>(R.id.tvSearch).setOnClickListener { search() }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        findViewById<EditText>(R.id.etInput).hint = "请输入发票编号或客户名称"
        findViewById<EditText>(R.id.etInput).requestFocus()

        // The adapter opens the invoice detail itself when a row is tapped.
        invoiceSearchListAdapter = InvoiceSearchListAdapter(this, invoiceList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = invoiceSearchListAdapter
    }

    private fun search() {
        val key = findViewById<EditText>(R.id.etInput).text.toString()
        // The key is not trimmed. Only a fully empty box is refused, with a toast and no request.
        if (key.isEmpty()) {
            showShortCenterToast(this, "请输入搜索词")
            return
        }
        // Named arguments. customerId may be null when the screen was opened without a customer.
        invoiceViewModel.getInvoiceList(searchKey = key, customerId = customerId)
    }
}
