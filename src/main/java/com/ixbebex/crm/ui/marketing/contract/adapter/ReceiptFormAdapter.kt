/*
 * Shows a contract's receipt entries, each wrapping a `ReceiptForm`, with its amount and date. A
 * delete icon appears only when the entry's `isDelete` flag is true. Taps on it report the row
 * position through `deleteListener`.
 */
package com.ixbebex.crm.ui.marketing.contract.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.ReceiptForm
import com.ixbebex.crm.entity.ReceiptFormList

/**
 * 合同回款单
 */
class ReceiptFormAdapter(context: Context, mData: MutableList<ReceiptFormList>) :
    BaseAdapter<ReceiptFormList>(context, R.layout.layout_item_contract_receipt, mData, true) {

    lateinit var listener: (Int, ReceiptForm) -> Unit

    /**
     * Must be set before a visible delete icon is tapped.
     */
    lateinit var deleteListener: (Int) -> Unit             //删除

    override fun convert(holder: BaseHolder, position: Int) {
        val tvDCAmount = holder.getView<TextView>(R.id.tvDCAmount)
        val tvDCDate = holder.getView<TextView>(R.id.tvDCDate)
        val imgDelete = holder.getView<ImageView>(R.id.imgDelete)

        tvDCAmount.text = "回款单金额：${mData[position].receiptForm.repayTotalPrice}"
        tvDCDate.text = "回款日期：${mData[position].receiptForm.repayDate}"
        if (mData[position].isDelete) {
            imgDelete.visibility = View.VISIBLE
        } else {
            imgDelete.visibility = View.GONE
        }

        imgDelete.setOnClickListener {
            // Checks the flag again at tap time, so the listener runs only for entries that are
            // currently deletable.
            if (mData[position].isDelete) {
                deleteListener(position)
            }
        }
    }
}
