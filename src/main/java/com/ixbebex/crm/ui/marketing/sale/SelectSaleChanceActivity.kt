/*
 * Shows a paged, pull-to-refresh list of sales chances for one customer and returns the choice to
 * the calling screen as an activity result. initSalesChance asks SaleViewModel for a page. The
 * observer on salesChangeListData replaces or extends mChanceList, marks the entries named in the
 * ids extra as selected and refreshes the adapter, which holds the same list instance. In single
 * mode a row tap returns that item. In multi mode taps toggle selected flags and update a counter,
 * and the title-bar action returns the loaded list.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SalesChance
import com.ixbebex.crm.ui.marketing.sale.adapter.SalesOpportunitiesAdapter
import com.ixbebex.crm.viewmodel.SaleViewModel
import kotlinx.android.synthetic.main.activity_select_sale_chance.*

/**
 * 选择销售机会
 * */
class SelectSaleChanceActivity : BaseTitleActivity() {

    private val isMoreSelect by lazy {
        intent?.getBooleanExtra("isMoreSelect", false) ?: false
    }

    // Comma-separated ids of chances to show as already selected, or empty when the extra is
    // missing.
    private val ids by lazy {
        intent?.getStringExtra("ids") ?: ""
    }

    // In multi mode this counts the selected chances. It starts at the number of entries in ids
    // and moves by one on each toggle.
    private var selectNumber = 0

    private val mSaleViewModel: SaleViewModel by lazy {
        ViewModelProvider(this).get(SaleViewModel::class.java)
    }

    /** adapter */
    private lateinit var mSaleChanceAdapter: SalesOpportunitiesAdapter
    private var mChanceList = mutableListOf<SalesChance>()

    // The query always asks for dataType ALL, sorted by followUpTime in ascending order.
    private var mDataType = "ALL"
    private var mSortColumn = "followUpTime"
    private var mSortRule = "ASC"

    // Page to request next. A refresh resets it to 1, and a full page of 40 records advances it.
    private var mPageNo = 1
    private lateinit var mCustomerId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_sale_chance)
        mCustomerId = intent.getStringExtra("CUSTOMER_ID") ?: ""
        initView()
        initViewModel()
        initAdapter()

    }

    //初始化view
    private fun initView() {
        titleBarTitle.text = "选择${if(isMoreSelect) "关联" else ""}销售机会"

        if (isMoreSelect) {
            if (ids.isNotEmpty()) {
                // For example, "a,b,c" gives 3. The guard matters because splitting an empty
                // string still yields one element.
                selectNumber = ids.split(",").size
            }

            titleBarRightTxt.text = "确定"

            titleBarRightTxt.setTextColor(
                resources.getColor(
                    if (ids.isEmpty()) R.color.gray_99
                    else R.color.blue_5969ff
                )
            )

            // The enabled state is set once from ids, and later toggles change only the text
            // colour.
            titleBarRightTxt.isEnabled = ids.isNotEmpty()

            titleBarRightLayout.setOnClickListener {
                if(selectNumber > 0){
                    startReturnData()
                }
            }
        }

        //smartRefreshLayout回调
        layout_refresh.setOnRefreshListener {
            initSalesChance()
        }.setOnLoadMoreListener {
            initSalesChance(false)
        }
        initSalesChance()
    }

    // p is used only in single mode, where it indexes mChanceList.
    private fun startReturnData(p: Int = 0) {
        val intent = Intent()
        if (isMoreSelect) {
            // Multi mode returns every loaded chance, and each one carries its own selected flag.
            intent.putParcelableArrayListExtra(
                "SALE_CHANCE_INFO",
                ArrayList(mChanceList)
            )
        } else {
            intent.putExtra(
                "SALE_CHANCE_INFO",
                mChanceList[p]
            )
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 初始化 ViewModel
     * */
    private fun initViewModel() {
        mSaleViewModel.salesChangeListData.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    showLoadingDialog("")
                }
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    // Page 1 replaces the list, and later pages are appended to it.
                    if (mPageNo == 1) {
                        mChanceList.clear()
                    }
                    it.data?.let { list ->
                        if (list.records.size == 40) {
                            //判断当前页面返回数量，如果等于 --> 可加载更多
                            mPageNo++
                            layout_refresh.setEnableLoadMore(true)
                            mSaleChanceAdapter.noMoreData = false
                        } else {
                            //判断当前返回数量，如果小于 --> 禁止加载更多
                            layout_refresh.setEnableLoadMore(false)
                            mSaleChanceAdapter.noMoreData = true
                        }

                        // Every record whose id appears in ids gets selected set before it is
                        // added to the list. Records on later pages are checked the same way.
                        ids.split(",").forEach { id ->
                            it.data?.records?.forEach { chance ->
                                if (id == chance.id) {
                                    chance.selected = true
                                }
                            }
                        }
                        mChanceList.addAll(it.data!!.records.toMutableList())
                        mSaleChanceAdapter.notifyDataSetChanged()
                    }
                    // An empty result shows the noData2 view instead of the list. Both branches
                    // close the refresh header or footer.
                    if (mChanceList.size <= 0) {
                        noData2.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                        layout_refresh.closeHeaderOrFooter()
                    } else {
                        noData2.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        layout_refresh.closeHeaderOrFooter()
                    }
                }
                Status.ERROR -> {
                    dismissLoadingDialog()
                    layout_refresh.closeHeaderOrFooter()
                }
            }
        }
    }

    /**
     * 销售机会列表Adapter
     * */
    private fun initAdapter() {
        // The adapter is given mChanceList itself, so the observer's clear and addAll calls reach
        // it through notifyDataSetChanged.
        mSaleChanceAdapter = SalesOpportunitiesAdapter(this, mChanceList)
        mSaleChanceAdapter.isMoreSelect = isMoreSelect
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mSaleChanceAdapter
        // In multi mode a row tap does nothing here, and selection goes through selectMoreClick
        // instead.
        mSaleChanceAdapter.onClick = { p ->
            if (!isMoreSelect) {
                startReturnData(p)
            }
        }
        // This toggles the tapped item and adjusts the counter. For example, at 1 selected,
        // unticking that item drops the count to 0 and turns the action grey.
        mSaleChanceAdapter.selectMoreClick = { p ->
            mChanceList[p].selected = !mChanceList[p].selected
            mSaleChanceAdapter.notifyDataSetChanged()

            selectNumber = if (mChanceList[p].selected) selectNumber + 1 else selectNumber - 1
            titleBarRightTxt.setTextColor(
                resources.getColor(
                    if (selectNumber <= 0) R.color.gray_99
                    else R.color.blue_5969ff
                )
            )
        }
    }

    /**
     * 获取销售机会列表数据
     * */
    private fun initSalesChance(isRefresh: Boolean = true) {
        // A refresh starts again at page 1, while load-more keeps the page already advanced by the
        // observer.
        mPageNo = if (isRefresh) 1 else mPageNo
        mSaleViewModel.getSalesChanceListNoPower(
            dataType = mDataType,
            customerId = mCustomerId,
            pageNo = mPageNo,
            sortColumn = mSortColumn,
            sortRule = mSortRule
        )
    }
}
