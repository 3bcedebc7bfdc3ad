/*
 * Lets the user pick contracts from a paged list, with a text search, and hands the picks back as
 * the activity result. Picks live in selectDataList, seeded from the "selectList" extra; clicks on
 * either adapter toggle a contract's flag and its entry in that set. Each page from
 * InvoiceViewModel goes to the full-list adapter when searchKey is empty and to the search adapter
 * otherwise, and each row's flag is then re-matched against the set by id. Confirm returns the
 * set, and back first clears an active search before leaving.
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
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.SelectBean
import com.ixbebex.crm.ui.work.adapter.SelectContractAdapter
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.util.switchThread
import com.ixbebex.crm.viewmodel.InvoiceViewModel
import kotlinx.android.synthetic.main.activity_select_sales_opportunity.*
import java.util.LinkedHashSet

class SelectNewContractActivity : BaseTitleActivity() {

    // 搜索回调key
    private var searchKey = ""
    private var isContract = false
    /**
     * Adapter for the paged full list; a click flips the row's selected flag and keeps the shared
     * set in step with it.
     */
    internal val mAllAdapter: SelectContractAdapter by lazy {
        SelectContractAdapter().apply {
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int) {
                    val bean = getListT(position)
                    val selectBea = SelectBean(bean?.id ?: "", bean?.name ?: "")
                    // The entry is dropped first and added back only when the flip leaves the row
                    // selected, so a deselect removes it from the result.
                    val remove = selectDataList.remove(selectBea)
                    LogUtils.e("移除---->$remove")
                    bean?.selected = bean?.selected != true
                    notifyItemChanged(position)
                    if (bean?.selected == true) selectDataList.add(selectBea)
                }
            })
        }
    }

    private var ids = ""
    private val mSearchAdapter: SelectContractAdapter by lazy {
        SelectContractAdapter().apply {
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int) {
                    val bean = getListT(position)
                    val selectBea = SelectBean(bean?.id ?: "", bean?.name ?: "")
                    val remove = selectDataList.remove(selectBea)
                    LogUtils.e("移除---->$remove")
                    bean?.selected = bean?.selected != true
                    notifyItemChanged(position)

                    if (bean?.selected == true) selectDataList.add(selectBea)

                    // The full list holds its own Contract objects, so its flags are re-matched
                    // after a pick made in the search results.
                    matchAllDataSelect(mAllAdapter.list)
                }
            })
        }
    }

    /**
     * Insertion order is kept, so the returned list starts with the seeded picks and then follows
     * the order of clicks.
     */
    internal val selectDataList: LinkedHashSet<SelectBean> by lazy {
        LinkedHashSet<SelectBean>()
    }


    private val invoiceViewModel by lazy {
        ViewModelProvider(this).get(InvoiceViewModel::class.java)
    }

    /**
     * Page of the full list to request next, starting at 1.
     */
    private var mPageNo = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_sales_opportunity)

        ids = intent?.getStringExtra("ids") ?: ""

        // Seed entries are copied by id and name; a null entry becomes a bean with empty id and
        // name.
        val arrayList = intent?.getParcelableArrayListExtra<SelectBean>("selectList")

        arrayList?.let { it1 ->
            it1.forEach {
                val newId = it?.id ?: ""
                val newName = it?.name ?: ""
                val selectBean = SelectBean(newId, newName)
                selectDataList.add(selectBean)
            }
        }
        isContract = intent?.getBooleanExtra("isContract", false) ?: false
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        // Pages arrive here for both the full list and the search, and searchKey at delivery time
        // decides which adapter receives them.
        invoiceViewModel.constantsNoPowerLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // A search result or page 1 replaces the list: with no submitted search the full
                // list is loaded, otherwise the search list, so only that adapter is emptied.
                if (searchKey.isNotEmpty() || mPageNo == 1) {
                    if (searchKey.isEmpty()) {
                        mAllAdapter.clear()
                    } else {
                        mSearchAdapter.clear()
                    }
                }

                if (searchKey.isEmpty()) {
                    // 添加无更多数据
                    layout_refresh.setEnableLoadMore(it?.data?.size == 40)
                }

                // The full list's page number advances only when a full page of 40 comes back, so
                // after a short page a load-more asks for the same page again.
                if (searchKey.isEmpty() && (it?.data?.size ?: 0) >= 40)
                    mPageNo++

                it?.data?.let { body ->
                    body.records?.let { records ->
                        records.forEach {
                            // Records whose id is already in the set are flagged before they reach
                            // the adapter, so earlier picks show as selected.
                            selectDataList.forEach {bean ->
                                if(bean.id == it.id) {
                                    it.selected = true
                                }
                            }
                        }

                        if (searchKey.isEmpty()) {
                            mAllAdapter.addAllList(records)
                            // The empty-data view is driven only by the full list; search results
                            // never toggle it.
                            tv_no_data.visibility = if (mAllAdapter.size() == 0) View.VISIBLE else View.GONE
                            rc_list.visibility = if (mAllAdapter.size() == 0) View.GONE else View.VISIBLE
                            matchAllDataSelect(mAllAdapter.list)
                        } else {
                            mSearchAdapter.addAllList(records)
                            matchAllDataSelect(mSearchAdapter.getList(), isSearch = true)
                        }
                    }
                }
            }
            // Runs on any status, so a failed load also stops the refresh or load-more animation.
            layout_refresh.closeHeaderOrFooter()
        })
    }

    // 匹配已选中数据
    private fun matchAllDataSelect(list: List<Contract>?, isSearch: Boolean = false) {
        // The first block resets every contract's flag and sets it again when any set entry has
        // the same id; the second block notifies the matching adapter and closes the refresh
        // header or footer.
        switchThread(
            {
                list?.forEach { first ->
                    first.selected = false
                    selectDataList.forEach { second ->
                        if (first.id == second.id) {
                            first.selected = true
                            // This ends only the current pass of the inner lambda; once set, the
                            // flag stays true because later passes can only set it again.
                            return@forEach
                        }
                    }
                }
            },
            {
                if (isSearch) mSearchAdapter.notifyDataSetChanged() else mAllAdapter.notifyDataSetChanged()
                layout_refresh.closeHeaderOrFooter()
            }
        )
    }

    private fun initView() {
        titleBarTitle.text = "选择关联合同订单"
        titleBarRightTxt.text = "确定"
        titleBarRightTxt.setTextColor(resources.getColor(R.color.select_text))

        etInput.hint = "合同名称、编号搜索"
        initListener()

        // Both lists are wired at once, and searchUiVisible decides which one is on screen.
        RecycleViewManager.recycleVerticalLayout(rc_list, mAllAdapter)
        RecycleViewManager.recycleVerticalLayout(rc_search_list, mSearchAdapter)

        layout_refresh.apply {
            // Pull-to-refresh restarts the full list at page 1, while load-more keeps mPageNo.
            setOnRefreshListener {
                initSalesChance()
            }
            setOnLoadMoreListener {
                initSalesChance(false)
            }
        }

        initSalesChance()

        // 监听编辑框数据变化，当数据为空的时候显示所有数据
        etInput.addTextChangedListenerEx { editable ->
            searchKey = ""
            if (editable.isNullOrEmpty()) {
                searchUiVisible()
            }
        }

        // 搜索监听
        etInput.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // For example, typing a name and pressing search requests page 1 with that text
                // and swaps the refresh layout for the search list.
                searchKey = etInput.text.toString()
                initSalesChance()
                searchUiVisible(false)
            }
            // Returning false leaves the IME action unconsumed.
            false
        }
    }

    private fun initListener() {
        titleBarLeftLayout.setOnClickListener {
            onBackPressed()
        }

        titleBarRightTxt.setOnClickListener {
            // 点击确认完成选中合同订单操作
            val intent = Intent()
            // The set is copied into an ArrayList because the intent extra takes an ArrayList of
            // parcelables.
            intent.putParcelableArrayListExtra("RESULT_DATA", ArrayList(selectDataList))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * True shows the refresh layout holding the full list and hides the search list; false does
     * the reverse.
     */
    private fun searchUiVisible(isVisible: Boolean = true) {
        layout_refresh.visibility = if (isVisible) View.VISIBLE else View.GONE
        rc_search_list.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    private fun initSalesChance(isRefresh: Boolean = true) {
        // Load-more keeps the current page, which the observer advanced after the last full page.
        // A search always asks for page 1 and leaves the full list's page alone.
        mPageNo = if (isRefresh && searchKey.isEmpty()) 1 else mPageNo
        // Customer id is always sent empty; only the page number and search text vary.
        invoiceViewModel.getContractNoPower(customerId = "", pageNo = if (searchKey.isEmpty()) mPageNo else 1, search = searchKey)
    }

    override fun onBackPressed() {
        // With text in the box, back exits search instead of leaving: setText("") fires the text
        // listener, which clears searchKey, so the reload that follows restarts the full list at
        // page 1.
        if (etInput.text.isEmpty()) {
            super.onBackPressed()
        } else {
            etInput.setText("")
            searchUiVisible()
            initSalesChance()
        }
    }
}
