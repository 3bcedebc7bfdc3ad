/*
 * Shows a paged list of contacts for the customer id passed in the CUSTOMER_ID extra, and returns
 * the tapped contact to the caller. Pull-to-refresh and load-more both call getData, which asks
 * CContactViewModel for one page. The observer on cOtherContactList merges that page into
 * cContactList, toggles the empty view, and decides whether another page may be loaded. pageNum is
 * shared state between sending the request and handling its response.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.viewmodel.CContactViewModel

class SelectContactsActivity : BaseTitleActivity() {

    /**
     * This is the page to request next. It is reset to 1 on refresh and advanced only after a full
     * page arrives.
     */
    private var pageNum = 1
    private val pageSize = 40

    val cContactList = mutableListOf<CContact>()
    val selectContactsAdapter: SelectContactsAdapter by lazy {
        SelectContactsAdapter(this, cContactList)
    }

    private val cContactViewModel: CContactViewModel by lazy {
        ViewModelProvider(this)[CContactViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycle_view)
        initView()
        initModel()
    }

    private fun initView() {
        getTitleBarTitle().text = "选择联系人"
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = selectContactsAdapter
        // Picking a contact ends the screen with RESULT_OK and the chosen CContact stored under
        // CONTACTS_INFO.
        selectContactsAdapter.onClick = {
            val intent = Intent()
            intent.putExtra(CONTACTS_INFO, cContactList[it])
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<SmartRefreshLayout>(R.id.layout_refresh)
            .setOnRefreshListener {
                getData()
            }.setOnLoadMoreListener {
                getData(false)
            }
        // autoRefresh fires the refresh listener, so the first page loads without any user action.
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).autoRefresh()
    }

    private fun getData(isRefresh: Boolean = true) {
        // A load-more keeps pageNum, which the observer already advanced after the previous full
        // page.
        pageNum = if (isRefresh) 1 else pageNum
        cContactViewModel.getOtherCContactList(
            customerId = intent.getStringExtra(CUSTOMER_ID),
            pageNo = pageNum,
            pageSize = pageSize,
            sortColumn = "createTime",
            sortRule = "DESC"
        )
    }

    private fun initModel() {
        cContactViewModel.cOtherContactList.observe(this, {
            if (it.status == Status.SUCCESS) {
                findViewById<SmartRefreshLayout>(R.id.layout_refresh).closeHeaderOrFooter()
                it.data?.let { data ->
                    if (pageNum == 1)
                        cContactList.clear()
                    cContactList.addAll(data.records)
                    findViewById<NestedScrollView>(R.id.noData2).visibility =
                        if (cContactList.isEmpty()) View.VISIBLE else View.GONE
                    findViewById<RecyclerView>(R.id.recycleView).visibility =
                        if (cContactList.isEmpty()) View.GONE else View.VISIBLE
                    selectContactsAdapter.notifyDataSetChanged()
                    // A full page means more may exist. For example, 40 records move pageNum from
                    // 1 to 2 and enable load-more, while 15 records disable it and leave pageNum
                    // unchanged.
                    if (data.records.size >= pageSize) {
                        pageNum++
                        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setEnableLoadMore(true)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setEnableLoadMore(false)
                    }
                }
            }
            // On error pageNum is not changed, so the next load-more requests the same page again.
            if (it.status == Status.ERROR) {
                findViewById<SmartRefreshLayout>(R.id.layout_refresh).closeHeaderOrFooter()

            }
        })
    }

    companion object {
        const val REQUEST_CODE = 2010
        const val CUSTOMER_ID = "CUSTOMER_ID"
        const val CONTACTS_INFO = "CONTACTS_INFO"
    }
}
