/*
 * Shows a paged product list from ProductViewModel, lets the user toggle products into a selection
 * list received from the caller, and passes that selection to ProductEditorActivity.
 * Pull-to-refresh and load-more call initProductData, and the observer in initViewModel appends
 * each returned page. The observer also resets each product's editable fields, marks products
 * whose id is already selected and updates the adapter and confirm button. pageNo, isRefreshLoad,
 * productList and selectedProductList are shared between the listeners, the observer and the click
 * handler. When the editor returns a list, that list is handed back to this screen's caller and
 * the screen closes.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.ui.marketing.contract.adapter.ProductSelectAdapter
import com.ixbebex.crm.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.activity_product_select.*

class ProductSelectActivity : BaseTitleActivity() {


    // Read from the intent extra "SELECTED_PRODUCT_DATA" and changed in place by item clicks; it
    // is null when the extra is absent.
    private var selectedProductList: ArrayList<Product>? = null

    // The same instance is given to the adapter, so it is cleared and appended to in place and
    // never reassigned.
    private var productList = ArrayList<Product>()

    private lateinit var productSelectAdapter: ProductSelectAdapter

     private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }

    //页码
    private var pageNo = 1

    // While true, a LOADING state shows the dialog; refresh and load-more gestures set it false,
    // and every success or error sets it back to true.
    private var isRefreshLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_select)

        // Must be read before initViewModel, because the first page is matched against this
        // selection.
        selectedProductList = intent.getParcelableArrayListExtra("SELECTED_PRODUCT_DATA")

        initView()

        initAdapter()

        // Runs last because it starts the first load, which needs the views and the adapter to
        // exist.
        initViewModel()
    }

    private fun initViewModel() {

        productViewModel.productListDataNoPower.observe(this, Observer {
            Log.i("result_data", "产品列表：" + Gson().toJson(it))
            if (it.status == Status.LOADING && isRefreshLoad) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                isRefreshLoad = true;
                it.data?.let { data ->
                    productSelectAdapter.setNoMoreData(data.records.size < 40)
                    // Page 1 means either the first load or a refresh, so the old rows are
                    // dropped.
                    if (pageNo == 1) {
                        productList.clear()
                        smartRefresh.finishRefresh()
                        if (data.records.size <= 0) {
                            recyclerView.visibility = View.GONE
                            noData.visibility = View.VISIBLE
                            smartRefresh.setEnableLoadMore(false)
                            // Returning here skips pageNo++, so pageNo stays 1 after an empty
                            // result.
                            return@Observer
                        } else {
                            noData.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                            smartRefresh.setEnableLoadMore(true)
                        }
                    } else {
                        smartRefresh.finishLoadMore()
                    }
                    // Advanced only on success, so a failed load-more asks for the same page
                    // again.
                    pageNo++

                    productList.addAll(data.records)

                    // Walks the whole list, not only the new page, so earlier rows are also reset
                    // to quantity 1, discount "100" and prices equal to price. The selected flag
                    // is only ever set true here, so earlier toggles are kept.
                    for (product in productList) {
                        product.total = product.price
                        product.number = 1
                        product.discount = "100"
                        product.sellPrice = product.price

                        // Matches by id because the selection came from a parcel and holds
                        // separate object instances.
                        selectedProductList?.run {
                            this.forEach {
                                if (product.id == it.id) {
                                    product.selected = true
                                }
                            }
                        }
                    }
                    productSelectAdapter.notifyDataSetChanged()

                    changeUIState()
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()

                if (pageNo == 1) {
                    smartRefresh.finishRefresh()
                } else {
                    smartRefresh.finishLoadMore()
                }
                isRefreshLoad = true;
            }
        })

        initProductData()
    }


    private fun initAdapter() {
        productSelectAdapter = ProductSelectAdapter(this, productList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = productSelectAdapter

        // Flips the row's flag, then mirrors it in the selection by removing the first entry with
        // the same id or appending the product.
        productSelectAdapter.onClick = { position, product ->
            product.selected = !product.selected

            if (!product.selected) {
                selectedProductList!!.run {
                    val iterator = iterator()
                    while (iterator.hasNext()) {
                        val cProduct = iterator.next()
                        if (cProduct.id == product.id) {
                            iterator.remove()
                            break
                        }
                    }
                }
            } else {
                selectedProductList?.add(product)
            }
            productSelectAdapter.notifyItemChanged(position, "select")
            changeUIState()
        }
    }

    // Shows the count and enables confirm only while something is selected.
    private fun changeUIState() {
        if (selectedProductList!!.size > 0) {
            tvProductNumber.visibility = View.VISIBLE
            tvProductNumber.text = "(${selectedProductList?.size})"
            tvConfirm.isEnabled = true
            tvConfirm.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        } else {
            // INVISIBLE rather than GONE keeps the count's space in the layout.
            tvProductNumber.visibility = View.INVISIBLE
            tvConfirm.isEnabled = false
            tvConfirm.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        }
    }

    private fun initView() {
        titleBarTitle.text = "添加产品"
        tvConfirm.setOnClickListener {
            var intent = Intent(this, ProductEditorActivity::class.java)
            intent.putParcelableArrayListExtra("SELECTED_PRODUCT_DATA", selectedProductList)
            // The editor's answer comes back through onActivityResult under
            // TAG_PAGE_PRODUCT_SETTING.
            startActivityForResult(intent, TAG_PAGE_PRODUCT_SETTING)
        }


        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefreshLoad = false;
                initProductData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Load-more leaves pageNo alone because a successful load has already advanced it
                // to the next page.
                pageNo = 1;
                isRefreshLoad = false;
                initProductData()
            }

        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_PAGE_PRODUCT_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            var product = data.getParcelableExtra<Product>("SEARCH_PRODUCT_DATA")
        }

        if (requestCode == TAG_PAGE_PRODUCT_SETTING && resultCode == Activity.RESULT_OK) {
            // With no returned list the screen stays open; otherwise the list is passed to the
            // caller as "SELECT_PRODUCT_DATA".
            data?.getParcelableArrayListExtra<Product>("SETTING_PRODUCT_DATA")?.run {
                var intent = Intent(this@ProductSelectActivity, ProductEditorActivity::class.java)
                intent.putParcelableArrayListExtra("SELECT_PRODUCT_DATA", this as ArrayList<Product>)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }


    fun initProductData() {
        // Only the page number changes between calls; the other arguments are fixed.
        productViewModel.getProductListNoPower(null, null, "0", null, null, pageNo)
    }


    // Request codes that onActivityResult uses to tell the results apart.
    companion object {
        const val TAG_PAGE_PRODUCT_SEARCH = 900
        const val TAG_PAGE_PRODUCT_SETTING = 901
    }
}
