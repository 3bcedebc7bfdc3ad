/*
 * Renders invoice search results with the same row layout and status handling as the invoice list.
 * It goes through BaseAdapter, which receives the layout id and the mutable result list and calls
 * convert for each row. convert fills the row, adds a top margin to the first card, and opens
 * InvoiceDetailActivity with the invoice id on tap.
 */
package com.ixbebex.crm.ui.marketing.invoice.adapter

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixbebex.commonlibrary.util.convertDpToPixel
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.Invoice
import com.ixbebex.crm.ui.marketing.invoice.InvoiceDetailActivity

import kotlinx.android.synthetic.main.layout_item_invoice_list.*

/**
 * 搜索发票结果列表
 * Seek invoices outcome list
 */
class InvoiceSearchListAdapter(val context: Context, val source: MutableList<Invoice>)
    : BaseAdapter<Invoice>(context, R.layout.layout_item_invoice_list, source, true) {
    override fun convert(holder: BaseHolder, position: Int) {
        val item = source[position]
        if (item != null) {
            // Only position 0 gets the 10dp top margin, converted to pixels. Other positions leave
            // the card's margin unchanged.
            if (position == 0) {
                // The params are cast to MarginLayoutParams to reach topMargin. They are then
                // assigned back, because setting layoutParams makes the view request a new layout.
                val layoutParams = holder.cardView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = convertDpToPixel(context,10)
                holder.cardView.layoutParams = layoutParams
            }

            holder.tvInvoiceId.text = item.code
            holder.tvContract.text = item.contractName
            holder.tvInvoiceAmount.text = item.price
            holder.tvApplicant.text = item.applyUser
            holder.tvInvoiceDate.text = item.invoiceDate
            // This is called before the amount colour is set. It fills the status label, its
            // colour and the amount caption.
            getInvoiceStatusStr(holder.tvInvoiceStatus,holder.tvInvoiceType,item.status)
            // The amount colour is reset on every bind. REVERSE gets c_FF4038 and every other
            // status gets c_222.
            when(item.status) {
                "REVERSE" -> {
                    holder.tvInvoiceAmount.setTextColor(ContextCompat.getColor(context,R.color.c_FF4038))
                }
                else -> {
                    holder.tvInvoiceAmount.setTextColor(ContextCompat.getColor(context,R.color.c_222))
                }
            }

            holder.itemView.setOnClickListener {
                val intent = Intent(context ,InvoiceDetailActivity::class.java)
                intent.putExtra("INVOICE_ID",item.id)
                context.startActivity(intent)
            }
        }
    }

    /***
     * 获取发票状态名称
     * param -> status 状态 Status
     */
    private fun getInvoiceStatusStr(tvInvoiceStatus: TextView , tvInvoiceType: TextView ,status: String) {
        // Only NORMAL, INVALID and REVERSE change the views. Any other status leaves the label and
        // caption as the holder's previous row left them.
        when(status) {
            "NORMAL" -> {
                tvInvoiceStatus.text = "正常"
                tvInvoiceStatus.setTextColor(ContextCompat.getColor(context,R.color.c_222))
                tvInvoiceType.text = "开票金额(元)"
            }
            "INVALID" -> {
                tvInvoiceStatus.text = "作废"
                tvInvoiceStatus.setTextColor(ContextCompat.getColor(context,R.color.c_999))
                tvInvoiceType.text = "开票金额(元)"
            }
            "REVERSE" -> {
                tvInvoiceStatus.text = "红冲"
                tvInvoiceStatus.setTextColor(ContextCompat.getColor(context,R.color.c_FF4038))
                tvInvoiceType.text = "红冲金额(元)"
            }
        }
    }
}
