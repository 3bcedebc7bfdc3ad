/*
 * Lets the user pick products from a paged list and passes the selection on to
 * SetSaleProductActivity, then hands that screen's OK result back to its own caller.
 * ProductViewModel supplies the pages, and the observer appends each one to the source list, which
 * the adapter renders directly. Taps reported by the adapter toggle a product's selected flag and
 * recount the whole list to drive the confirm button. Confirm starts the follow-up screen with the
 * selected products; when it returns RESULT_OK, this activity passes the same data back and
 * finishes.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.refresh_recycle_view.*

class AddSaleProductActivity: BaseTitleActivity() {
    companion object {
        /**
         * Request code for SetSaleProductActivity; onActivityResult acts only on results that
         * carry it.
         */
        const val SET_PRODUCT = 2006
    }
    private val productViewModel by lazy { ViewModelProvider(this).get(ProductViewModel::class.java) }
    // Page last requested: it starts at 1 for the first load, is incremented before each load-more
    // and is decremented again on error.
    var pageNo = 1
    // The adapter reads this same list instance, so appending pages or toggling flags here needs
    // only notifyDataSetChanged.
    private val source = mutableListOf<Product>()

    private val addSaleProductAdapter by lazy {
        AddSaleProductAdapter(this, source)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.refresh_recycle_view)

        initView()
        initModel()
    }

    fun initView() {
        titleBarTitle.text = "添加产品"
        // Pull-to-refresh is off, so pages are only ever appended through load-more.
        smartRefresh.setEnableRefresh(false)
        smartRefresh.setOnLoadMoreListener {
            pageNo++
            productViewModel.getProductNoPower(pageNo)
        }

        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = addSaleProductAdapter
        // Receives the adapter position of the tapped row and flips that product's selection
        // before recounting.
        addSaleProductAdapter.onClick = {
            source[it].selected = !source[it].selected
            addSaleProductAdapter.notifyDataSetChanged()
            var num = 0
            source.forEach {
                if (it.selected) {
                    num++
                }
            }

            if (num==0) {
                tvEnsure.isEnabled = false
                tvEnsure.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
                tvSelectNum.visibility = View.INVISIBLE
            } else {
                tvEnsure.isEnabled = true
                tvEnsure.setTextColor(ContextCompat.getColor(this, R.color.select_text))
                tvSelectNum.visibility = View.VISIBLE
                tvSelectNum.text = "(${num})"
            }
        }
        // Gathers the selected products in list order and sends them as an ArrayList under
        // "PRODUCT_DATA".
        tvEnsure.setOnClickListener {
            val selectProduct = mutableListOf<Product>()
            source.forEach {
                if (it.selected) {
                    selectProduct.add(it)
                }
            }
            startActivityForResult(Intent(this, SetSaleProductActivity::class.java).apply {
                putExtra("PRODUCT_DATA", ArrayList(selectProduct))
            }, SET_PRODUCT)
        }
    }

    fun initModel() {
        productViewModel.productNoPowerLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.run {
                    // When the response reports noMore, load-more is switched off so no further
                    // page is requested.
                    if (noMore) smartRefresh.setEnableLoadMore(false) else smartRefresh.setEnableLoadMore(true)
                    source.addAll(records)
                    addSaleProductAdapter.notifyDataSetChanged()
                    smartRefresh.finishLoadMore()
                }
            } else if (it.status == Status.ERROR) {
                // The failed page is requested again on the next load-more.
                pageNo--
                smartRefresh.finishLoadMore(false)
            }
        })
        // Requests page 1; later pages come only from the load-more listener.
        productViewModel.getProductNoPower(pageNo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the set screen closes this one; any other result leaves the
        // current selection on screen.
        if (resultCode == Activity.RESULT_OK && requestCode == SET_PRODUCT) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
