/*
 * Shows the products passed in SELECTED_PRODUCT_DATA in an editable list. When the title bar's
 * right button is tapped, it hands the same list back as SETTING_PRODUCT_DATA with RESULT_OK. A
 * touch-down outside the focused EditText hides the soft keyboard and clears that field's focus.
 * isShouldHideInput makes this decision and records the field in editText.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.ui.marketing.contract.adapter.ProductEditorAdapter

import kotlinx.android.synthetic.main.activity_product_editor.*

import java.util.ArrayList

class ProductEditorActivity : BaseTitleActivity() {

    private var selectedProductData: ArrayList<Product>? = null
    private lateinit var productEditorAdapter: ProductEditorAdapter

    /**
     * Holds the last focused EditText seen by isShouldHideInput, so its focus can be cleared after
     * the keyboard is hidden.
     */
    var editText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_editor)

        val immersionBar = ImmersionBar.with(this)
        immersionBar.keyboardEnable(true)
        immersionBar.init()

        selectedProductData = intent.getParcelableArrayListExtra<Product>("SELECTED_PRODUCT_DATA")

        titleBarTitle.text = "产品设置"
        titleBarRightTxt.text = "确定"
        titleBarRightLayout.setOnClickListener {
            val intent = Intent()
            // Returns selectedProductData, the list given to the adapter, which is null if the
            // launching intent had no such extra.
            intent.putParcelableArrayListExtra("SETTING_PRODUCT_DATA", selectedProductData)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        initAdapter()
    }

    private fun initAdapter() {
        // With no list, no adapter is created and the screen stays empty.
        selectedProductData?.let {
            productEditorAdapter = ProductEditorAdapter(this, it)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = productEditorAdapter
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val currentFocus = currentFocus
            if (isShouldHideInput(currentFocus, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm != null) {
                    assert(currentFocus != null)
                    KeyboardUtils.hideSoftInput(currentFocus!!)
                    editText?.let {
                        editText!!.clearFocus()
                    }
                }
            }
            // Down events still go through normal dispatch after the keyboard check.
            return super.dispatchTouchEvent(ev)
        }
        // Other events go to the window first, then to this activity
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            editText = v
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            // The bounds are strict and in window coordinates, so a touch on the edge counts as
            // outside. For a field at left 40, top 300, 200 wide and 50 high, a touch at (100,
            // 320) keeps the keyboard and a touch at (100, 400) hides it.
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        // If nothing has focus, or the focused view is not an EditText, the keyboard is never
        // hidden.
        return false
    }

}
