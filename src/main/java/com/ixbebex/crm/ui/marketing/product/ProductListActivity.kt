/*
 * Shows a paged product list that the user can refresh, page through, filter and sort.
 * initViewModel observes ProductViewModel.productListData and then starts the first request
 * through initProductData. That request sends the current filter fields (invalid, categoryId,
 * sortColumn, sortRule) together with pageNo. A successful response replaces the list when pageNo
 * is 1 and appends to it otherwise, then advances pageNo, so the next load-more asks for the
 * following page. Pull-to-refresh, the two XPopup pickers (through autoRefresh), a category picked
 * in ProductClassifyActivity and an "updateProductGoods" event each restart from page 1.
 */
package com.ixbebex.crm.ui.marketing.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.entity.ProductClassify
import com.ixbebex.crm.interfaces.CustomClickListener
import com.ixbebex.crm.ui.marketing.product.adapter.ProductListAdapter
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.FilterPopupWindowDialog
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.setImageDrawable
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.ProductViewModel

import io.rong.eventbus.EventBus

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductListActivity : BaseTitleActivity() {
    private lateinit var productListAdapter: ProductListAdapter
    private val productViewModel by lazy { ViewModelProvider(this).get(ProductViewModel::class.java) }
    /**
     * The page to request next. When it is 1, the next successful response replaces the list
     * instead of appending to it.
     */
    private var pageNo = 1
    private var targetType = ""
    /**
     * When true, a LOADING state shows the loading dialog. It is set false before refresh and
     * load-more gestures, which show their own indicator, and is set back to true on success or
     * error.
     */
    private var isRefreshLoad = true
    /**
     * Empty until a category is picked. It is also sent to ProductClassifyActivity as "sortId".
     */
    private var categoryId = ""
    /**
     * Set by the sort popup: position 0 gives "", 1 gives "0" and 2 gives "1".
     */
    var invalid: String = ""//	状态（0启用  1停用  )
    /**
     * The default matches allFilterTypeList[2], which is the same index as the default
     * allFilterPosition of 2.
     */
    var sortColumn: String = "updateTime"//排序字段
    var sortRule: String = "DESC"//排序方式 (ASC DESC)


    /**
     * The adapter holds this same list object. The observer clears it and adds to it, then calls
     * notifyDataSetChanged, and the click handler indexes into it.
     */
    private var productList = mutableListOf<Product>()

    companion object {
        // Request code for the category picker. onActivityResult matches it before it reads
        // PRODUCT_CLASSIFY.
        const val TAG_PAGE_SELECT_PRODUCT = 800//返回
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check keeps the activity from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)//注册
        }
        setContentView(R.layout.activity_product_list)
        // initViewModel runs last because it sends the first request, and its observer uses
        // productListAdapter, which must already exist.
        initView()
        initAdapter()
        initViewModel()
    }

    private fun initAdapter() {
        productListAdapter = ProductListAdapter(this, productList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = productListAdapter

        // The adapter passes a position, and the product id is read from productList, so positions
        // must follow the order of that list.
        productListAdapter.onClick = {
            startActivity(Intent(this, ProductDetailActivity::class.java).putExtra("PRODUCT_ID", productList[it].id))
        }
    }

    private fun initViewModel() {
        productViewModel.productListData.observe(this, Observer {
            Log.i("result_data", "产品列表：${Gson().toJson(it)}")
            if (it.status === Status.LOADING && isRefreshLoad) {
                showLoadingDialog("")
            }
            if (it.status === Status.SUCCESS) {
                dismissLoadingDialog()
                // Reset so that later loads not started by a gesture, such as a category pick or
                // the update event, show the dialog again.
                isRefreshLoad = true
                it.data?.let { it1 ->
                    // a page holds 40 records; fewer means this was the last page
                    productListAdapter.noMoreData = it.data!!.records.size < 40

                    // A first-page response clears the stale records before the new ones are
                    // added.
                    if (pageNo == 1) {
                        productList.clear()
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                        if (it.data!!.records.size <= 0) {
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            findViewById<View>(R.id.noData1).visibility = View.VISIBLE
                            findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                            // Returning here skips pageNo++ and addAll, so pageNo stays 1 and the
                            // list stays empty. Load-more is disabled.
                            return@Observer
                        } else {
                            findViewById<View>(R.id.noData1).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
                        }
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()

                    }
                    // For example, a first page of 40 records sets pageNo to 2, so the next
                    // onLoadMore requests page 2.
                    pageNo++
                    productList.addAll(it1.records)
                    productListAdapter.notifyDataSetChanged()
                }
            }
            // pageNo is not changed on error, so the next load-more asks for the same page again.
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                if (pageNo == 1) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                }
                isRefreshLoad = true

            }
        })
        initProductData()
    }

    private fun initView() {
        titleBarTitle.text = "产品"
        titleBarRightImg.setImageResource(R.mipmap.title_search_icon)
        titleBarRightNextImg.setImageResource(R.mipmap.icon_home_more)
        // Visibility follows the boolean returned by getGoodsAdd, passed through
        // viewVisibleOrGone.
        titleBarRightNextImg.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getGoodsAdd.invoke())
        titleBarRightNextImg.setOnClickListener {
            startActivity(Intent(this, AddEditProductActivity::class.java))
        }
        titleBarRightLayout.setOnClickListener {
            startActivity(Intent(this, ProductSearchActivity::class.java))
        }
        // At most one of the sort and filter popups is open at a time. Opening one dismisses the
        // other if it is showing, and tapping the same tab again closes its own popup.
        findViewById<TextView>(R.id.tv_all_sort).setOnClickListener {
            if (allFilterPopupWindow != null && allFilterPopupWindow!!.isShow) {
                allFilterPopupWindow?.dismiss()
                allFilterPopupWindow = null
            }
            // A null field means no popup is open. The popup's dismiss callback also sets the
            // field to null, so this toggle stays in step when the popup closes itself.
            if (allSortPopupWindow == null) {
                allSortPopupWindow = allSortDialog()
                allSortPopupWindow?.show()
            } else {
                allSortPopupWindow?.dismiss()
                allSortPopupWindow = null
            }
        }

        findViewById<TextView>(R.id.tv_all_filter).setOnClickListener {
            if (allSortPopupWindow != null && allSortPopupWindow!!.isShow) {
                allSortPopupWindow?.dismiss()
                allSortPopupWindow = null
            }
            if (allFilterPopupWindow == null) {
                allFilterPopupWindow = allFilterDialog()
                allFilterPopupWindow?.show()
            } else {
                allFilterPopupWindow?.dismiss()
                allFilterPopupWindow = null
            }
        }

        findViewById<TextView>(R.id.tvClassifyName).setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick(fast: Boolean) {
                val intent = Intent(this@ProductListActivity, ProductClassifyActivity::class.java)//分类
                intent.putExtra("sortId", categoryId)
                startActivityForResult(intent, TAG_PAGE_SELECT_PRODUCT)
            }
        })

        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNo is left as it is because the previous success already advanced it.
                isRefreshLoad = false
                initProductData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarts from page 1, and the successful response replaces the list.
                pageNo = 1
                isRefreshLoad = false
                initProductData()
            }
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_PAGE_SELECT_PRODUCT && resultCode == Activity.RESULT_OK) { //分类
            // Acts only when the result carries a PRODUCT_CLASSIFY parcel. pageNo is set to 1 so
            // the new category replaces the list, and isRefreshLoad is left unchanged.
            data?.getParcelableExtra<ProductClassify>("PRODUCT_CLASSIFY")?.let {
                categoryId = it.id
                findViewById<TextView>(R.id.tvClassifyName).text = it.name
                pageNo = 1
                initProductData()

            }
        }
    }

    /**
     * Every filter field is read at call time, so callers must set the fields before they call
     * this.
     */
    fun initProductData() {
        productViewModel.getProductList(targetType, invalid = invalid, categoryId = categoryId, pageNo = pageNo, sortRule = sortRule, sortColumn = sortColumn)

    }

    //上一次选中的排序
    var allSortPosition = 0
    /**
     * The index of each entry matches the invalid mapping in the sort callback.
     */
    val allSortList = arrayListOf("全部", "上架", "下架")

    //排序
    private val allSortDialog = {
        val popup = (XPopup.Builder(this)
                .atView(findViewById<RelativeLayout>(R.id.llClassify)))
                .isClickThrough(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
        popup.asCustom(FilterPopupWindowDialog(
                this
        ).also {
            // callBack stores the index, maps it to invalid, updates the tab label and then calls
            // autoRefresh. autoRefresh fires onRefresh, which resets pageNo to 1 and reloads the
            // list. The tab stays highlighted for any choice except "全部".
            it.builder(
                    dismiss = {
                        findViewById<TextView>(R.id.tv_all_sort).setSelected(false)
                        allSortPopupWindow = null
                    },
                    show = {
                        findViewById<TextView>(R.id.tv_all_sort).setSelected(true)
                    },
                    callBack = { i, _ ->
                        allSortPosition = i
                        invalid = when (i) {
                            0 -> {
                                ""
                            }
                            // For example, picking "上架" at index 1 sets invalid to "0", the
                            // enabled state according to the field's comment.
                            1 -> {
                                "0"
                            }
                            else -> {
                                "1"
                            }
                        }
                        findViewById<TextView>(R.id.tv_all_sort).text = allSortList[i]
                        findViewById<TextView>(R.id.tv_all_sort).isSelected = allSortList[i] != "全部"
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
                        allSortPopupWindow?.dismiss()
                    },
                    selectItem = {
                        allSortPosition
                    },
                    list = { allSortList }
            )
        })
    }

    //上一次选中的筛选
    var allFilterPosition = 2
    /**
     * This list and allFilterTypeList run in parallel: index i picks both the label and the sort
     * column. For example, i = 1 gives "单价" and "price".
     */
    val allFilterList = arrayListOf("创建时间", "单价", "更新时间")
    val allFilterTypeList = arrayListOf("createTime", "price", "updateTime")


    ////筛选
    var allSortPopupWindow: BasePopupView? = null
    /**
     * Null whenever the filter popup is not shown.
     */
    var allFilterPopupWindow: BasePopupView? = null


    //筛选
    private val allFilterDialog = {
        val popup = (XPopup.Builder(this)
                .atView(findViewById<RelativeLayout>(R.id.llClassify)))
                .isClickThrough(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
        popup.asCustom(FilterPopupWindowDialog(
                this
        ).also {
            // callBack receives an index and a direction string. The direction becomes sortRule
            // and the index picks sortColumn. visibleSortUI and sortRule give the popup the
            // current direction, and the arrow icon is chosen after the refresh has started.
            it.builder(
                    dismiss = {
                        findViewById<TextView>(R.id.tv_all_filter).setSelected(false)
                        allFilterPopupWindow = null
                    },
                    show = {
                        findViewById<TextView>(R.id.tv_all_filter).setSelected(true)
                    },
                    callBack = { i, type ->
                        allFilterPosition = i
                        sortRule = type
                        sortColumn = allFilterTypeList[i]
                        findViewById<TextView>(R.id.tv_all_filter).text = allFilterList[i]
                        findViewById<TextView>(R.id.tv_all_filter).isSelected = true
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
                        allFilterPopupWindow?.dismiss()
                        findViewById<TextView>(R.id.tv_all_filter).setImageDrawable(if (sortRule == "DESC" || sortRule == "Desc") {
                            // The down arrow is shown for "DESC" or "Desc", and the up arrow for
                            // any other value.
                            R.mipmap.tip_dowm_icon
                        } else {
                            R.mipmap.tip_up_icon
                        })
                    },
                    selectItem = {
                        allFilterPosition
                    },
                    visibleSortUI = {
                        true
                    },
                    sortRule = { sortRule },
                    list = { allFilterList }
            )
        })
    }

    /**
     * Receives any posted object. Only the string "updateProductGoods" reloads page 1, with the
     * loading dialog shown if isRefreshLoad is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(any: Any) {
        if (any == "updateProductGoods") {//刷新
            pageNo = 1
            initProductData()
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so the bus keeps no reference to the destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)//取消
        }
        super.onDestroy()
    }
}
