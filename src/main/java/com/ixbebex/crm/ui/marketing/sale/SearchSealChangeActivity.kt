/*
 * Lets the user search sales opportunities by name and open one. Tapping tvSearch sends the typed
 * text to SaleViewModel, and the observer on salesChangeListData swaps the contents of chanceList,
 * switches between the list and the tvNoData text, and refreshes the adapter. The list starts
 * hidden until a result arrives. Tapping a row starts SaleChangeDetailActivity with that row's
 * sale and customer ids.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent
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
import com.ixbebex.crm.entity.SalesChance
import com.ixbebex.crm.ui.marketing.sale.adapter.SalesOpportunitiesAdapter
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.SaleViewModel

class SearchSealChangeActivity : BaseActivity() {

    /**
     * This is the list handed to the adapter. It is refilled in place rather than replaced, and
     * the row click handler indexes into it by position.
     */
    private var chanceList: MutableList<SalesChance> = ArrayList()
    private val saleViewModel: SaleViewModel by lazy { ViewModelProvider(this)[SaleViewModel::class.java] }
    private lateinit var salesOpportunitiesAdapter: SalesOpportunitiesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_contact_search)
        ImmersionBar.with(this).apply {
            transparentBar()
            statusBarColor(R.color.c_FFF)
            statusBarDarkFont(true, 0.2f)
            titleBarMarginTop(findViewById<LinearLayout>(R.id.llSearchContainer))
            fullScreen(false)
            keyboardEnable(true, 20)
        }.init()
        // initModel can register its observer before initView creates the adapter. LiveData only
        // delivers values once the activity is at least started, which is after onCreate has run
        // initView.
        initModel()
        initView()
    }


    private fun initModel() {
        saleViewModel.salesChangeListData.observe(this, Observer {
            // A loading state shows the dialog, and both success and error dismiss it. Any other
            // status leaves the dialog as it is.
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                it.data?.let { data ->
                    chanceList.clear()
                    if (data.records.size > 0) {
                        findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                    chanceList.addAll(data.records)
                    salesOpportunitiesAdapter.notifyDataSetChanged()
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }

        })
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // The clear button is shown only while the field holds at least one character. It
                // hides again whenever the field becomes empty, whether by typing or by
                // llClearText.
                findViewById<LinearLayout>(R.id.llClearText).visibility =
                    if (p0!!.length > 0) View.VISIBLE else View.GONE
            }

        })
        // Clearing the field leaves chanceList untouched, so the last results are shown again in
        // the list rather than removed.
        findViewById<LinearLayout>(R.id.llClearText).setOnClickListener {
            findViewById<EditText>(R.id.etInput).setText("")
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            initReceiptOrder()
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.etInput).hint = "请输入销售机会名称"
        findViewById<EditText>(R.id.etInput).requestFocus()

        salesOpportunitiesAdapter = SalesOpportunitiesAdapter(this, chanceList)
        salesOpportunitiesAdapter.isUpcoming = true
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = salesOpportunitiesAdapter
        // it is the tapped row position, used to look up the matching item in chanceList for both
        // extras.
        salesOpportunitiesAdapter.onClick = {
            val intent = Intent(this, SaleChangeDetailActivity::class.java).apply {
                putExtra("SALE_ID", chanceList[it].id)
                putExtra("CUSTOMER_ID", chanceList[it].customerId)
            }
            startActivity(intent)
        }
    }

    private fun initReceiptOrder() {
        // An empty field is rejected with a toast and no request is sent. Non-empty text is sent
        // together with the fixed first argument "ALL".
        if (findViewById<EditText>(R.id.etInput).editableText.toString().isNotEmpty()) {
            saleViewModel.getSalesChanceList(
                "ALL",
                findViewById<EditText>(R.id.etInput).editableText.toString()
            )
        } else {
            showShortCenterToast("请输入销售机会名称")
        }
    }

}
