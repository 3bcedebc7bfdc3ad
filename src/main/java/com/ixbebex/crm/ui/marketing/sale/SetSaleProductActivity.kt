/*
 * Lets the user set the sale terms for a list of products passed in through an intent extra, then
 * returns the edited list as the activity result. The incoming products go into source, which the
 * adapter shares by reference and edits in place as rows change. Tapping the right-hand title-bar
 * text puts a new list built from source into the result intent under the same key and finishes
 * with RESULT_OK. Scrolling hides the soft keyboard.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product
import kotlinx.android.synthetic.main.recycle_view.*
import java.io.Serializable
import java.util.ArrayList

class SetSaleProductActivity : BaseTitleActivity() {

    companion object {
        /**
         * Key used both for reading the incoming product list and for writing the returned one.
         */
        const val PRODUCT_DATA = "PRODUCT_DATA"
    }

    /**
     * Shared by reference with the adapter, which writes each row's edits into these same Product
     * objects, so the returned list carries them.
     */
    private val source = mutableListOf<Product>()
    private val setSaleProductAdapter by lazy { SetSaleProductAdapter(this@SetSaleProductActivity, source) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycle_view)
        initView()
        // With no extra the list stays empty and the screen shows no rows.
        intent.getParcelableArrayListExtra<Product>(PRODUCT_DATA)?.let {
            source.addAll(it)
            setSaleProductAdapter.notifyDataSetChanged()
        }
    }

    private fun initView() {
        titleBarTitle.text = "产品设置"
        titleBarRightTxt.text = "确定"
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = setSaleProductAdapter
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dragging or flinging hides the keyboard so a row's editor does not stay open
                // while rows move under it.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideSoftInput(this@SetSaleProductActivity)
                }
            }
        })
        titleBarRightTxt.setOnClickListener {
            val intent = Intent()
            // A new ArrayList is built from source to go into the extra; its elements are the
            // Product objects the adapter edited.
            intent.putExtra(PRODUCT_DATA, ArrayList(source) as Serializable)
            this@SetSaleProductActivity.setResult(Activity.RESULT_OK, intent)
            this@SetSaleProductActivity.finish()
        }

    }
}
