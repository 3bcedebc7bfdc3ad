/*
 * Shows receipt plans in a RecyclerView, one row per ReceiptPlans entry, with its plan code and
 * its amount in yuan. The adapter reads the caller's mutable list directly, so the list size sets
 * the row count. A tap on a row is passed to onClick as that row's position.
 */
package com.ixbebex.crm.ui.marketing.money.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceiptPlans

class PaymentPlanAdapter(
    val context: Context,
    val source: MutableList<ReceiptPlans>
) : RecyclerView.Adapter<PaymentPlanAdapter.PaymentPlanViewHolder>() {

    class PaymentPlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCode = itemView.findViewById<TextView>(R.id.tv_code)
        val tvMoney = itemView.findViewById<TextView>(R.id.tv_money)
    }

    /**
     * Must be assigned before any row is tapped, because reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick: ((position: Int) -> Unit)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentPlanViewHolder {
        return PaymentPlanViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.payment_plan_view_holder, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: PaymentPlanViewHolder, position: Int) {
        with(source[position]) {
            holder.tvCode.text = "回款计划编号：$repayPlanCode"
            holder.tvMoney.text = "金额：${price}元"
            holder.itemView.setOnClickListener { onClick.invoke(position) }
        }
    }
}
