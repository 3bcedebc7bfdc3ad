/*
 * Builds a product search on BaseSearchActivity, which supplies dataList. This class adds the
 * request map, the hint, the row click, and the ProductViewModel that fetches matching products.
 * search() forwards non-empty text to getProductList, sorted by updateTime in descending order.
 * The productListData observer registered in initData replaces dataList and redraws through
 * showResult.
 */
package com.ixbebex.crm.ui.marketing.product

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.ui.marketing.product.adapter.ProductListAdapter
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.viewmodel.ProductViewModel
import com.ixbebex.crm.widget.list.BaseSearchActivity

/**
 * 搜索产品: the products whose name holds the search text (first page); a row opens the product.
 */
class ProductSearchActivity : BaseSearchActivity<Product>() {

    private val productViewModel by lazy { ViewModelProvider(this)[ProductViewModel::class.java] }

    /**
     * Created lazily around dataList itself. Clearing and refilling dataList in place is what
     * keeps the adapter and the row click on the same data.
     */
    private val productListAdapter by lazy { ProductListAdapter(this, dataList) }

    override fun generateRequestMap(): HashMap<String, Any> {
        // The map holds only queryName, read from the box at the moment of the call, so it always
        // reflects the current text.
        return hashMapOf<String, Any>("queryName" to findViewById<EditText>(R.id.etInput).text.toString())
    }

    override fun initView() {
        super.initView()
        findViewById<EditText>(R.id.etInput).hint = "请输入产品名称"
        // it is the tapped position in dataList. Its id is sent to the detail screen as
        // PRODUCT_ID.
        productListAdapter.onClick = {
            startActivity(Intent(this, ProductDetailActivity::class.java).putExtra("PRODUCT_ID", dataList[it].id))
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = productListAdapter
        findViewById<EditText>(R.id.etInput).addTextChangedListenerEx {
            // Emptying the box clears the old results.
            if (it.isNullOrEmpty()) {
                dataList.clear()
                showResult()
            }
        }
    }

    override fun initData() {
        super.initData()
        productViewModel.productListData.observe(this) {
            // Only SUCCESS is handled. Loading and error results change nothing on screen.
            if (it.status == Status.SUCCESS) {
                dataList.clear()
                // If data or records is null, dataList stays empty, and showResult then shows the
                // no-data text.
                it.data?.records?.let { records -> dataList.addAll(records) }
                showResult()
            }
        }
    }

    /**
     * Redraws the adapter, then shows exactly one of the list or the no-data text, depending on
     * whether dataList is empty.
     */
    private fun showResult() {
        productListAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recyclerView).isVisible = dataList.isNotEmpty()
        findViewById<TextView>(R.id.tvNoData).isVisible = dataList.isEmpty()
    }

    override fun search(searchContent: String) {
        // The base search runs first for every call. Only non-empty text then reaches the view
        // model.
        super.search(searchContent)
        if (searchContent.isNotEmpty()) {
            productViewModel.getProductList(queryName = searchContent, sortRule = "DESC", sortColumn = "updateTime")
        }
    }
}
