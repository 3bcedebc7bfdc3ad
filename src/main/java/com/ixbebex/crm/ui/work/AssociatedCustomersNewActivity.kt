/*
 * Lets the user pick customers from a paged full list or from a keyword search, and returns the
 * picks to the caller. initSalesChance asks AllCustomerViewModel for a page, and the observer
 * sends the records to one of two adapters. Which adapter gets them depends on searchKey, which is
 * set only when a search is submitted. Before the records are shown, items already in
 * selectDataList are marked, and tapping an item adds it to that shared set or removes it. The
 * confirm button sends the set back as "CUSTOMER_DATA".
 */
package com.ixbebex.crm.ui.work

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import com.youth.banner.util.LogUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.SelectBean
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.work.adapter.AssociatedCustomersAdapter
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.util.switchThread
import kotlinx.android.synthetic.main.activity_select_sales_opportunity.*
import java.util.ArrayList
import java.util.LinkedHashSet

class AssociatedCustomersNewActivity: BaseTitleActivity() {

    private var ids: String = ""
    private var isContract: Boolean = false
    /**
     * Holds text only after the search action is submitted. While it is empty, responses go to the
     * full list and the page counting applies.
     */
    private var searchKey = ""
    /**
     * Each tap first removes the item's SelectBean from the set and flips selected. It adds the
     * bean back only when the item is now selected. So tapping an unselected customer with id 5
     * adds ("5", name), and tapping it again drops it.
     */
    private val mAllAdapter: AssociatedCustomersAdapter by lazy {
        AssociatedCustomersAdapter().also { adapter ->
            adapter.setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(p: Int) {
                    val bean = adapter.getListT(p)
                    val id = if (bean == null) "" else "${bean.id}"
                    val name = bean?.name ?: ""
                    val selectBean = SelectBean(id, name)
                    LogUtils.e("移除---->${selectDataList.remove(selectBean)}")
                    bean?.selected = !(bean?.selected ?: false)
                    adapter.notifyItemChanged(p)
                    if (bean?.selected == true) {
                        selectDataList.add(selectBean)
                    }
                }
            })
        }
    }
    /**
     * Same toggle as the full list. It also re-marks the full list's items so that picks made
     * during a search show there after the search is left.
     */
    private val mSearchAdapter: AssociatedCustomersAdapter by lazy {
        AssociatedCustomersAdapter().also { adapter ->
            adapter.setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(p: Int) {
                    val bean = adapter.getListT(p)
                    val id = if (bean == null) "" else "${bean.id}"
                    val name = bean?.name ?: ""
                    val selectBean = SelectBean(id, name)
                    LogUtils.e("移除---->${selectDataList.remove(selectBean)}")
                    bean?.selected = !(bean?.selected ?: false)
                    adapter.notifyItemChanged(p)
                    if (bean?.selected == true) {
                        selectDataList.add(selectBean)
                    }
                    matchAllDataSelect(mAllAdapter.list)
                }
            })
        }
    }
    /**
     * Insertion order is kept, so the returned list follows the order of the picks.
     */
    val selectDataList: LinkedHashSet<SelectBean> by lazy { LinkedHashSet<SelectBean>() }
    private val allCustomerViewModel: AllCustomerViewModel by lazy { ViewModelProvider(this@AssociatedCustomersNewActivity)[AllCustomerViewModel::class.java] }

    /**
     * Page number of the full list only; searches always request page 1.
     */
    private var mPageNo: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_sales_opportunity)
        ids = intent?.getStringExtra("ids") ?: ""
        val list = intent?.getParcelableArrayListExtra<SelectBean>("selectList")
        // Incoming picks are copied with null ids or names turned into empty strings, so they
        // compare against the "${id}" strings built on tap.
        list?.forEach { selectDataList.add(SelectBean(it?.id ?: "",  it?.name ?: "")) }
        isContract = intent?.getBooleanExtra("isContract", false) ?: false
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        allCustomerViewModel.getCustomerNoPowerLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                // A search result or page 1 replaces the list instead of adding to it. The same
                // submitted-search check decides which adapter receives the results.
                if (searchKey.isNotEmpty() || mPageNo == 1)
                    (if (searchKey.isEmpty()) mAllAdapter else mSearchAdapter).clear()

                if (searchKey.isEmpty())
                    layout_refresh.setEnableLoadMore((it?.data?.size ?: 0) == 40)
                // The full list's page number moves on only after a full page of 40.
                if (searchKey.isEmpty() && (it?.data?.size ?: 0) >= 40) mPageNo++
                it?.data?.records?.let { list ->
                        selectDataList.forEach { data->
                            list.forEach {info->
                                if (data.id == "${info.id}") {
                                    info.selected = true
                                }
                            }
                        }
                    if (searchKey.isEmpty()) {
                        mAllAdapter.addAllList(list)
                        // The empty-state view applies only to the full list; search results have
                        // no such view.
                        tv_no_data.visibility = if (mAllAdapter.size() == 0) View.VISIBLE else View.GONE
                        rc_list.visibility = if (mAllAdapter.size() == 0) View.GONE else View.VISIBLE
                        matchAllDataSelect(list)
                    } else {
                        mSearchAdapter.addAllList(list)
                        matchAllDataSelect(list, true)
                    }
                }
            }
            // Runs for every status, so the refresh header or footer closes even when the request
            // did not succeed.
            layout_refresh.closeHeaderOrFooter()
        }
    }

    private fun initView() {
        titleBarTitle.text = "选择关联客户"
        titleBarRightTxt.text = "确定"
        titleBarRightTxt.setTextColor(resources.getColor(R.color.select_text))
        etInput.hint = "客户名称、编号搜索"
        titleBarLeftLayout.setOnClickListener { onBackPressed() }
        titleBarRightTxt.setOnClickListener {
            // The set is copied into an ArrayList because the extra needs a list.
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra("CUSTOMER_DATA", ArrayList(selectDataList)))
            finish()
        }
        RecycleViewManager.recycleVerticalLayout(rc_list, mAllAdapter)
        RecycleViewManager.recycleVerticalLayout(rc_search_list, mSearchAdapter)
        // Pull-to-refresh reloads page 1, while load-more keeps the current mPageNo.
        layout_refresh
            .setOnRefreshListener { initSalesChance() }
            .setOnLoadMoreListener { initSalesChance(false) }

        initSalesChance()
        // Any edit clears searchKey, so later responses are treated as the full list until the
        // search is submitted again. Clearing the text also switches the view back to the full
        // list.
        etInput.addTextChangedListenerEx {
            searchKey = ""
            if (it.isNullOrEmpty()) {
                searchUiVisible()
            }
        }
        etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchKey = etInput.text.toString()
                initSalesChance()
                searchUiVisible(false)
            }
            // Returning false leaves the editor action to its default handling after the search
            // starts.
            false
        }
    }

    /**
     * The default shows the refreshable full list and hides the search results; false does the
     * reverse.
     */
    private fun searchUiVisible(isVisible: Boolean = true) {
        layout_refresh.visibility = if (isVisible) View.VISIBLE else View.GONE
        rc_search_list.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    private fun initSalesChance(isRefresh: Boolean = true) {
        // A refresh of the full list starts again at page 1, load-more asks for the current page,
        // and a search always asks for page 1.
        mPageNo = if (isRefresh && searchKey.isEmpty()) 1 else mPageNo
        allCustomerViewModel.getCustomerNoPower(searchKey, if (searchKey.isEmpty()) mPageNo else 1, 40)
    }

    // Marks the items that are in selectDataList off the main thread, then refreshes the list.
    private fun matchAllDataSelect(list: List<CustomerInfo?>?, isSearch: Boolean = false) {
        switchThread({
            list?.forEach {
                it?.let {
                    // Every item is reset before matching, so an item dropped from the set
                    // elsewhere, for example in search, shows as unpicked here.
                    it.selected = false
                    selectDataList.forEach {data->
                        if ("${it.id}" == data.id) {
                            it.selected = true
                        }
                    }
                }
            }
        },{
            // Runs after the marking finishes and redraws only the adapter that the list belongs
            // to.
            if (isSearch) mSearchAdapter.notifyDataSetChanged() else mAllAdapter.notifyDataSetChanged()
            layout_refresh.closeHeaderOrFooter()
        })
    }

    /**
     * While the search box has text, back clears it and reloads page 1 of the full list instead of
     * closing the screen.
     */
    override fun onBackPressed() {
        if (etInput.text.isEmpty())
            super.onBackPressed()
        else {
            etInput.setText("")
            searchUiVisible()
            initSalesChance()
        }
    }
}
