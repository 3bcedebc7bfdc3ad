/*
 * Shows invoices as rows with the code, contract name, amount, applicant, date and a status label.
 * Tapping a row opens InvoiceDetailActivity for that invoice. Binding reads the status string in
 * two steps: getInvoiceStatusStr first sets the status label, its colour and the amount caption. A
 * separate check then colours the amount itself. Only NORMAL, INVALID and REVERSE are mapped to
 * labels.
 */
package com.ixbebex.crm.ui.marketing.invoice.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.Invoice
import com.ixbebex.crm.ui.marketing.invoice.InvoiceDetailActivity

import kotlinx.android.synthetic.main.layout_item_invoice_list.*

/**
 * 发票列表
 * Invoice list
 */
class InvoiceListAdapter(context: Context ,val source: List<Invoice>) : NoMoreBaseAdapter<BaseHolder>(context = context) {

    override fun getBodyItemCount(): Int {
        return source.size
    }

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_item_invoice_list,
                parent,
                false)
        )
    }
    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseHolder) {
            val item = source[position]
            if (item != null) {
                holder.tvInvoiceId.text = item.code
                holder.tvContract.text = item.contractName
                holder.tvInvoiceAmount.text = item.price
                holder.tvApplicant.text = item.applyUser
                holder.tvInvoiceDate.text = item.invoiceDate
                // The status decides both the label and the caption above the amount. REVERSE gets
                // its own caption, while NORMAL and INVALID share one.
                getInvoiceStatusStr(holder.tvInvoiceStatus,holder.tvInvoiceType,item.status)

                // Both branches set the amount colour on every bind, so a recycled row that last
                // showed a REVERSE invoice does not keep that colour.
                when(item.status) {
                    "REVERSE" -> {
                        holder.tvInvoiceAmount.setTextColor(ContextCompat.getColor(context,R.color.c_FF4038))
                    }
                    else -> {
                        holder.tvInvoiceAmount.setTextColor(ContextCompat.getColor(context,R.color.c_222))
                    }
                }

                holder.itemView.setOnClickListener {
                    var intent = Intent(context ,InvoiceDetailActivity::class.java)
                    // Only the invoice id goes to the detail screen under INVOICE_ID.
                    intent.putExtra("INVOICE_ID",item.id)
                    context.startActivity(intent)
                }
            }
        }
    }

    /***
     * 获取发票状态名称
     * param -> status 状态 Status
     */
    private fun getInvoiceStatusStr(tvInvoiceStatus: TextView , tvInvoiceType: TextView ,status: String) {
        // Each mapped status sets all three properties. Any other value sets nothing, so the views
        // keep the text and colour from the item this holder showed before.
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
