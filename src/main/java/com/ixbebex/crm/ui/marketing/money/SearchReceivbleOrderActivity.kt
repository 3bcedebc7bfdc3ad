/*
 * Searches receipt orders by the number typed into etInput. The search button passes the text to
 * MoneyViewModel.getReceiptOrderList, and the observer on receiptOrderListData reacts to each
 * status change. A successful result replaces receivableOrderList and switches between the list
 * and the no-data text. Tapping a result opens ReceivableOrderDetailActivity for that order. The
 * observer uses the lateinit receivableOrderAdapter from initView. LiveData delivers only once the
 * activity is started, which is after onCreate has run both methods.
 */
package com.ixbebex.crm.ui.marketing.money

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
import com.ixbebex.crm.entity.ReceiptOrder
import com.ixbebex.crm.ui.marketing.money.adapter.ReceivableOrderAdapter
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.MoneyViewModel

class SearchReceivbleOrderActivity : BaseActivity() {
    private val moneyViewModel by lazy {
        ViewModelProvider(this)[MoneyViewModel::class.java]
    }
    private var receivableOrderList = mutableListOf<ReceiptOrder>()
    private lateinit var receivableOrderAdapter: ReceivableOrderAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_contact_search)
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
        // On LOADING a dialog is shown, and SUCCESS and ERROR dismiss it. On ERROR the previous
        // results stay on screen unchanged.
        moneyViewModel.receiptOrderListData.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                val data = it.data
                if (data != null) {
                    // Results replace the list rather than being appended. A SUCCESS with null
                    // data leaves the list and the visibility as they were.
                    receivableOrderList.clear()
                    // When records is empty, the no-data text is shown in place of the list.
                    if (data.records.size > 0) {
                        findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

                    } else {
                        findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                    receivableOrderList.addAll(data.records)
                    receivableOrderAdapter.notifyDataSetChanged()

                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
    }

    private fun initView() {
        // The list stays hidden until the first search returns.
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while the input has text.
                findViewById<LinearLayout>(R.id.llClearText).visibility =
                    if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        // Clearing the input keeps the last results and shows them again, hiding any no-data
        // message.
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
        findViewById<EditText>(R.id.etInput).hint = "请输入回款单编号"
        findViewById<EditText>(R.id.etInput).requestFocus()

        receivableOrderAdapter = ReceivableOrderAdapter(this, receivableOrderList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = receivableOrderAdapter
        // The callback receives a position in receivableOrderList. That order's id and type go to
        // the detail screen as ORDER_ID and ORDER_TYPE.
        receivableOrderAdapter.onClick = {
            val intent = Intent(this, ReceivableOrderDetailActivity::class.java)
            intent.putExtra("ORDER_ID", receivableOrderList[it].id)
            intent.putExtra("ORDER_TYPE", receivableOrderList[it].type)
            startActivity(intent)
        }
    }

    /**
     * Sends the raw input text with no trimming, so input of only spaces is still sent. Empty
     * input only shows a toast, and no request is made.
     */
    private fun initReceiptOrder() {
        val s = findViewById<EditText>(R.id.etInput)
        if (s!!.editableText.toString().isNotEmpty()) {
            moneyViewModel.getReceiptOrderList(s.editableText!!.toString())
        } else {
            showShortCenterToast(this, "请输入回款单编号")
        }
    }
}
