/*
 * Lets the user pick several sales opportunities, from a paged full list or from search results,
 * and returns the picks to the caller. Both lists share one selection set, selectDataList, which
 * is seeded from the launching intent and updated on each item click. SaleViewModel responses go
 * to the full-list adapter or the search adapter depending on searchKey, and the selected flags
 * are re-marked from the set. Confirming returns the set as a list; pressing back either clears
 * the search or closes the screen.
 */
package com.ixbebex.crm.ui.work

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.youth.banner.util.LogUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.entity.SalesChance
import com.ixbebex.crm.entity.SelectBean
import com.ixbebex.crm.ui.work.adapter.SelectSalesOpportunityAdapter
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.util.switchThread
import com.ixbebex.crm.viewmodel.SaleViewModel
import kotlinx.android.synthetic.main.activity_select_sales_opportunity.*

class SelectSalesOpportunityActivity : BaseTitleActivity() {

    // Full-list adapter: a click flips the item's selected flag and keeps selectDataList in step
    // with it.
    internal val mAllAdapter: SelectSalesOpportunityAdapter by lazy {
        val adapter = SelectSalesOpportunityAdapter()
        adapter.setOnItemClickListener(object : BaseAdapter.OnClickListener() {
            override fun onClick(position: Int) {
                var listT = adapter.getListT(position)

                // A null id or name becomes an empty string in the bean.
                val bean = SelectBean(listT?.id ?: "", listT?.name ?: "")

                // The bean is removed first and added back only if the item ends up selected. For
                // example, clicking a selected item removes it, sets the flag to false, and leaves
                // it out of the set.
                LogUtils.e("移除---->${selectDataList.remove(bean)}")


                listT?.selected = !(listT?.selected ?: false)
                adapter.notifyItemChanged(position)

                if (listT?.selected == true) {

                    selectDataList.add(bean)
                }
            }
        })
        adapter
    }
    // Search-result adapter: a click toggles an item the same way the full-list adapter does.
    private val mSearchAdapter: SelectSalesOpportunityAdapter by lazy {
        val adapter = SelectSalesOpportunityAdapter()
        adapter.setOnItemClickListener(object : BaseAdapter.OnClickListener() {
            override fun onClick(position: Int) {
                var listT = adapter.getListT(position)

                val bean = SelectBean(listT?.id ?: "", listT?.name ?: "")

                LogUtils.e("移除---->${selectDataList.remove(bean)}")


                listT?.selected = !(listT?.selected ?: false)
                adapter.notifyItemChanged(position)

                if (listT?.selected == true) {
                    selectDataList.add(bean)
                }

                // keep the full list's selection state in step with the search results
                matchAllDataSelect(mAllAdapter.list)
            }

        })
        adapter
    }

    // Resets every item's selected flag and sets it again when its id matches any bean in
    // selectDataList, so the cost grows with list size times selection count. The second block
    // then refreshes the search adapter when isSearch is true, otherwise the full adapter, and
    // closes the refresh header or footer.
    private fun matchAllDataSelect(list: List<SalesChance>?, isSearch: Boolean = false) {
        switchThread({
            list?.let {
                for (salesChance in it) {
                    salesChance.selected = false
                    selectDataList.forEach { bean ->
                        if (salesChance.id == bean.id) {
                            salesChance.selected = true
                        }
                    }
                }
            }
        }) {

            if (isSearch) {
                mSearchAdapter.notifyDataSetChanged()
            } else {
                mAllAdapter.notifyDataSetChanged()
            }
            layout_refresh.closeHeaderOrFooter()
        }
    }

    private var ids: String = ""
    // Both adapters share these selections. A LinkedHashSet keeps them in insertion order, so the
    // result returned on confirm follows that order.
    internal val selectDataList: LinkedHashSet<SelectBean> by lazy { LinkedHashSet<SelectBean>() }
    private var isContract: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_sales_opportunity)

        ids = intent?.getStringExtra("ids") ?: ""
        // Fills the set with the selections passed in by the caller before any page loads.
        intent?.getParcelableArrayListExtra<SelectBean>("selectList")?.forEach {
            selectDataList.add(SelectBean(it?.id ?: "", it?.name ?: ""))
        }
        isContract = intent?.getBooleanExtra("isContract", false) ?: false
        initView()
        initViewModel()
    }

    private val mSaleViewModel: SaleViewModel by lazy { ViewModelProvider(this).get(SaleViewModel::class.java) }

    private fun initViewModel() {
        // One observer serves both modes. searchKey at the time the response arrives decides which
        // adapter is cleared and filled.
        mSaleViewModel.salesChangeListData.observe(this, Observer { netData ->
            if (netData.status == Status.SUCCESS) {
                // On the first page, the list for the current mode is cleared: the full list when
                // no search is submitted, the search list otherwise.
                if (mPageNo == 1) {
                    if (searchKey.isEmpty()) {
                        mAllAdapter.clear()
                    } else {
                        mSearchAdapter.clear()
                    }
                }
                if (searchKey.isEmpty()) {
                    // In the full list, load-more stays enabled only when the page held exactly 40
                    // items.
                    layout_refresh.setEnableLoadMore(netData.data?.size == 40)
                }
                // The page number advances only on a full page of 40. After a shorter page,
                // mPageNo stays the same, so the next load-more asks for that page again.
                if ((netData.data?.size ?: 0) >= 40) mPageNo++
                netData?.data?.let { dataList ->

                    dataList.records?.let { salesChangLis ->


                        selectDataList.forEach { bean ->
                            salesChangLis.forEach { salesChance ->
                                if (bean.id == salesChance.id) {
                                    // Records already in selectDataList are marked as selected
                                    // before they reach an adapter.
                                    salesChance.selected = true
                                }
                            }
                        }
                        if (searchKey.isEmpty()) {
                            mAllAdapter.addAllList(salesChangLis)
                            // The empty-state text and the list visibility are switched only for
                            // the full list.
                            tv_no_data.visibility = if (mAllAdapter.size() == 0) View.VISIBLE else View.GONE
                            rc_list.visibility = if (mAllAdapter.size() == 0) View.GONE else View.VISIBLE


                            matchAllDataSelect(mAllAdapter.list)
                        } else {
                            mSearchAdapter.addAllList(salesChangLis)
                            matchAllDataSelect(mSearchAdapter.list, true)
                        }


                    }

                }
            }
            // Runs for any status, so a failed request still closes the refresh indicator.
            layout_refresh.closeHeaderOrFooter()
        })
    }

    // The full list and the search share this page counter. initSalesChance resets it to 1 on a
    // refresh.
    private var mPageNo: Int = 1
    private fun initView() {
        titleBarTitle.text = "选择关联销售机会"
        titleBarRightTxt.text = "确定"
        titleBarRightTxt.setTextColor(resources.getColor(R.color.select_text))
        etInput.hint = "销售机会名称、编号搜索"
        titleBarLeftLayout.setOnClickListener { onBackPressed() }
        titleBarRightTxt.setOnClickListener {
            // Returns a copy of the selections under SALE_CHANCE_INFO with RESULT_OK.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("SALE_CHANCE_INFO", ArrayList(selectDataList)))
            finish()

        }
        RecycleViewManager.recycleVerticalLayout(rc_list, mAllAdapter)
        RecycleViewManager.recycleVerticalLayout(rc_search_list, mSearchAdapter)
        // Pull-to-refresh reloads from page 1. Load-more asks for the current mPageNo.
        layout_refresh.setOnRefreshListener { initSalesChance() }
            .setOnLoadMoreListener { initSalesChance(false) }

        initSalesChance()
        etInput.addTextChangedListenerEx(afterTextChanged = {
            searchKey = ""
            if (it.isNullOrEmpty()) {
                // A search reset the shared page counter, so the full list is reloaded from page 1.
                val wasSearching = rc_search_list.visibility == View.VISIBLE
                searchUiVisible()
                if (wasSearching) initSalesChance()
            }

        })
        // The keyboard search action submits the query and shows the search list. It returns
        // false, so the event is not marked as handled.
        etInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchKey = etInput.text.toString()
                initSalesChance()
                searchUiVisible(false)
            }
            false
        }
    }

    // true shows the full-list refresh layout and hides the search list, and false does the
    // opposite.
    private fun searchUiVisible(isVisible: Boolean = true) {
        layout_refresh.visibility = if (isVisible) View.VISIBLE else View.GONE
        rc_search_list.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    // The request always uses the current searchKey, and the page number is reset only when
    // isRefresh is true.
    private fun initSalesChance(isRefresh: Boolean = true) {
        if (isRefresh) {
            mPageNo = 1
        }
        mSaleViewModel.getSalesChanceListNoPower(pageNo = mPageNo, search = searchKey)
    }
    private var searchKey: String = ""

    // If text is present, back clears the search instead of leaving. searchUiVisible runs before
    // setText, so the text watcher sees the search list already hidden and does not reload. The
    // single reload comes from initSalesChance.
    override fun onBackPressed() {
        if (etInput.text.isEmpty()) {
            super.onBackPressed()
        } else {
            searchUiVisible()
            etInput.setText("")
            initSalesChance()
        }
    }
}
