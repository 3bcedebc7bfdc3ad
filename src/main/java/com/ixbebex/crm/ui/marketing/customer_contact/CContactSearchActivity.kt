/*
 * Searches the contacts by the text in the input box and lists the matches, and a tapped row opens
 * that contact's detail screen. onCreate sets up the screen, then runs initView before initModel,
 * so commonSearchAdapter exists before the observer can touch it. A tap on the search text sends
 * the query to CContactViewModel. The cContactList LiveData of that view model shows the loading
 * dialog and refills contactList, which is the same list object the adapter draws from.
 */
package com.ixbebex.crm.ui.marketing.customer_contact

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.ui.marketing.customer_contact.adapter.CommonSearchAdapter
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.CContactViewModel

/**
 * 联系人搜索：searches the contacts the user may see by the typed text; a result opens the contact.
 */
class CContactSearchActivity : BaseActivity() {

    /**
     * The list that backs commonSearchAdapter. It is cleared and refilled in place on every
     * successful result, so the adapter keeps the same object and only needs notifyDataSetChanged.
     */
    private val contactList: MutableList<CContact> = ArrayList()
    /**
     * Built on first use through ViewModelProvider, so this activity gets the same view model
     * instance on every access.
     */
    private val cContactViewModel: CContactViewModel by lazy { ViewModelProvider(this)[CContactViewModel::class.java] }
    /**
     * Assigned in initView. The observer in initModel calls it, so initView must run first, as
     * onCreate does.
     */
    private lateinit var commonSearchAdapter: CommonSearchAdapter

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
        initView()
        initModel()
    }

    private fun initModel() {
        // LOADING opens the loading dialog, and SUCCESS and ERROR close it. An ERROR leaves the
        // previous results on screen unchanged.
        cContactViewModel.cContactList.observe(this) {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // A SUCCESS with null data only closes the dialog. The list and the visibility of
                // the views stay as they were.
                it.data?.let { data ->
                    contactList.clear()
                    contactList.addAll(data.records)
                    // An empty result hides the list and shows the no-data text.
                    findViewById<TextView>(R.id.tvNoData).visibility = if (contactList.isEmpty()) View.VISIBLE else View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = if (contactList.isEmpty()) View.GONE else View.VISIBLE
                    commonSearchAdapter.notifyDataSetChanged()
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
    }

    private fun initView() {
        val etInput = findViewById<EditText>(R.id.etInput)
        etInput.hint = "请输入联系人姓名"
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The clear button is visible only while the box holds text, including right after
                // setText("") below empties it.
                findViewById<LinearLayout>(R.id.llClearText).visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        findViewById<LinearLayout>(R.id.llClearText).setOnClickListener {
            // Emptying the box only hides the clear button through the watcher. The last results
            // stay listed until the next search.
            etInput.setText("")
        }
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            val search = etInput.text.toString()
            // The text is not trimmed, so a query of only spaces is still sent. An empty box shows
            // a toast and makes no request.
            if (search.isNotEmpty()) {
                // The first argument is passed as the literal "ALL", and the typed text goes in as
                // the named search argument.
                cContactViewModel.initCContactList("ALL", search = search)
            } else {
                showShortCenterToast("请输入联系人姓名")
            }
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        commonSearchAdapter = CommonSearchAdapter(this, R.layout.layout_item_associated_customers, contactList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = commonSearchAdapter
        // position indexes contactList, the list the adapter shows, so the ids sent to the detail
        // screen belong to the tapped row.
        commonSearchAdapter.setOnItemClickListener(BaseAdapter.OnItemClickListener { position ->
            val intent = Intent(this, CContactDetailActivity::class.java)
            intent.putExtra("C_CONTACT_ID", contactList[position].id)
            intent.putExtra("CUSTOMER_ID", contactList[position].customerId)
            startActivity(intent)
        })
        // The box takes focus as the screen opens, and keyboardEnable above keeps the layout
        // adjusted for the keyboard.
        etInput.requestFocus()
    }
}
