/*
 * Searches contracts by keyword and lists the results, and tapping a row opens the contract
 * detail. The search button sends the typed text, with the customer and product ids from the
 * launching intent, to ContractViewModel. The answer comes back through contractListData, whose
 * observer shows or closes a loading dialog and refills contractOrderList. The adapter built in
 * initAdapter is given that list and is refreshed with notifyDataSetChanged after each non-empty
 * result.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.ContractList
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.contract.adapter.ContractOrderAdapter
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.ContractViewModel

import kotlinx.android.synthetic.main.activity_contract_search.*

class ContractSearchActivity : BaseActivity() {

    private val contractViewModel by lazy {
        ViewModelProvider(this).get(ContractViewModel::class.java)
    }

    private lateinit var contractOrderAdapter: ContractOrderAdapter
    // Holds the rows for the adapter and for the row-click lookup, and is cleared and refilled
    // only when a search returns records.
    private var contractOrderList = mutableListOf<Contract>()

    private var pageType: String? = null
    private var customerId: String? = null
    private var goodsId: String? = null

    private var fragmentList = mutableListOf<BaseFragment>()
    internal var dataType = "ALL"
    // Sent as the page number of every search, and nothing here changes it, so only the first page
    // is requested.
    private var pageNo: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract_search)

        val immersionBar = ImmersionBar.with(this)
        immersionBar.transparentBar()
        immersionBar.statusBarColor(R.color.c_FFF)
        immersionBar.statusBarDarkFont(true, 0.2f)
        // Adds the status-bar height as top margin to the search row, so the row sits below the
        // transparent status bar.
        immersionBar.titleBarMarginTop(findViewById<LinearLayout>(R.id.llSearchContainer))
        immersionBar.fullScreen(false)
        immersionBar.keyboardEnable(true, 20)
        immersionBar.init()

        pageType = intent.getStringExtra("PAGE_TYPE")
        customerId = intent.getStringExtra("CUSTOMER_ID")
        goodsId = intent.getStringExtra("PRODUCT_ID")

        imgBack.setOnClickListener {
            finish()
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the clear button only while the box holds text. Emptying the box through
                // llClearText fires this too, which hides the button again.
                llClearText.isVisible = s!!.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        llClearText.setOnClickListener {
            etInput.setText("")
            // Shows the list again, which may still hold the rows of the last non-empty search.
            recyclerView.isVisible = true
            tvNoData.isVisible = false
        }

        tvSearch.setOnClickListener {
            // Empty input sends no request and only shows a toast.
            if (etInput.text.toString().isNotEmpty()) {
                contractViewModel.getContractOrderList(
                    "", etInput.text.toString(), null,
                    customerId, null, "", null, null, null, null,
                    goodsId, null, pageNo, null, null, null, null, null, null,
                    null, null, null
                )
            } else {
                showShortCenterToast(this, "请输入搜索词")
            }
        }

        etInput.requestFocus()

        // The observer is registered before initAdapter runs. LiveData delivers to a lifecycle
        // owner only once it is started, which is after onCreate returns, so the lateinit adapter
        // exists by the first callback.
        initViewModel()
        initAdapter()
    }

    private fun initAdapter() {
        contractOrderAdapter = ContractOrderAdapter(this, contractOrderList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        contractOrderAdapter.isUpcoming = true
        recyclerView.adapter = contractOrderAdapter

        // it is the clicked position, used to index contractOrderList for the contract, customer
        // and sale-chance ids passed to the detail screen.
        contractOrderAdapter.onClick = {
            val intent = Intent(this, ContractDetailActivity::class.java)
            intent.putExtra("CONTRACT_ID", contractOrderList[it].id)
            intent.putExtra("CUSTOMER_ID", contractOrderList[it].customerId)
            intent.putExtra("SALE_CHANCE_ID", contractOrderList[it].saleChanceId)
            startActivity(intent)
        }
    }

    private fun initViewModel() {
        contractViewModel.contractListData.observe(this, Observer<Resource<ContractList>> {
            // Each state is checked in turn, and the dialog opened on LOADING is closed on SUCCESS
            // or ERROR.
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }

            if (it.status == Status.SUCCESS) {

                dismissLoadingDialog()

                // A null result, or one with no records, leaves contractOrderList untouched and
                // replaces the list with the no-data text.
                if (it.data != null && it.data!!.records.isNotEmpty()) {
                    contractOrderList.clear()
                    recyclerView.isVisible = true
                    tvNoData.isVisible = false

                    contractOrderList.addAll(it.data!!.records.toMutableList())
                    contractOrderAdapter.notifyDataSetChanged()
                } else {
                    recyclerView.isVisible = false
                    tvNoData.isVisible = true
                }
            }

            if (it.status == Status.ERROR) {

                // On ERROR only the dialog is closed, and the list and its visibility stay as they
                // were.
                dismissLoadingDialog()
            }
        })
    }

}
