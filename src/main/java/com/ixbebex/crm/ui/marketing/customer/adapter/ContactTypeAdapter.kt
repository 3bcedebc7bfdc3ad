/*
 * Binds one editable contact row per ContactTypeData item. Each row shows the item's name, limits
 * input length by the item's code, and writes typed text back into the item. Deleting a row goes
 * through deletePositionData, and if that leaves the list empty the listener is called. Taps on
 * checkName pass the row's item to the optional callback set through setCheckCustomerNameCallBack.
 */
package com.ixbebex.crm.ui.marketing.customer.adapter

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.ContactTypeData

class ContactTypeAdapter(
    context: Context,
    layoutRes: Int,
    mData: MutableList<ContactTypeData>
) : BaseAdapter<ContactTypeData>(context, layoutRes, mData, true) {

    var context: Context
    var layoutRes: Int
    /**
     * Lateinit with no default, so a delete that empties the list before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: () -> Unit

    init {
        this.context = context
        this.layoutRes = layoutRes
    }

    override fun convert(
        holder: BaseHolder,
        position: Int
    ) {
        val tvName = holder.getView<TextView>(R.id.tvName)
        val etContactType = holder.getView<EditText>(R.id.etContactType)
        val imgDeleteType = holder.getView<ImageView>(R.id.imgDeleteType)
        val checkName = holder.getView<View>(R.id.checkName)
        // Every branch sets the filters again because rows are reused: a PHONE row allows 11
        // characters, a FAX row 24, and any other code, such as EMAIL, allows 50.
        when (mData[position].code) {
            "PHONE" -> {
                etContactType!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                etContactType!!.hint = "请输入"
            }
            "FAX" -> {
                etContactType!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(24))
                etContactType!!.hint = "请输入"
            }
            else -> {
                etContactType!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
                etContactType!!.hint = "请输入"
            }
        }
        etContactType!!.setText(mData[position].contact)
        tvName!!.text = mData[position].name
        etContactType!!.isFocusable = true
        etContactType!!.isFocusableInTouchMode = true
        etContactType!!.requestFocus()
        // Edits reach mData only when the field loses focus, by copying its text into the contact
        // of the item at this position.
        etContactType!!.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    mData[position].contact = etContactType!!.text.toString()
                }
            }
        imgDeleteType!!.setOnClickListener {
            deletePositionData(position)
            // Checked after the deletion, so the listener fires only when the last row has just
            // been removed.
            if (mData.size < 1) {
                listener.invoke()
            }
        }
        // 客户名称点击
        checkName!!.setOnClickListener {
            checkCustomerNameCallBack?.invoke(mData[position])
        }
    }

    private var checkCustomerNameCallBack: ((ContactTypeData) -> Unit)? = null

    fun getCheckCustomerNameCallBack(): ((ContactTypeData) -> Unit)? {
        return checkCustomerNameCallBack
    }

    fun setCheckCustomerNameCallBack(checkCustomerNameCallBack: ((ContactTypeData) -> Unit)?) {
        this.checkCustomerNameCallBack = checkCustomerNameCallBack
    }
}
