/*
 * Binds ReceiptOrder records into list rows, with NoMoreBaseAdapter given the body count, view
 * creation and binding. Each row shows the code, contract, amount, leader, date, status text and
 * customer. getOrderStatusStr then restyles the row from the record's type: the status label, the
 * amount and date captions, the amount color and the strike-through. Rows are recycled, so the
 * branches reset paint flags instead of assuming a fresh view. Taps pass the bind-time position to
 * onClick.
 */
package com.ixbebex.crm.ui.marketing.money.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceiptOrder

/**
 * <pre>
 * desc  应收账款列表适配器
 * </pre>
 */
class ReceivableOrderAdapter(context: Context, val source: MutableList<ReceiptOrder>) :
    NoMoreBaseAdapter<ReceivableOrderAdapter.OrderViewHolder>(context) {

    /**
     * Called with the tapped row's position. It must be assigned before any click, or reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onClick: ((position: Int) -> Unit)
    lateinit var onMoreClick: ((position: Int) -> Unit)

    class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOrderId: TextView = itemView.findViewById(R.id.tvOrderId)
        var tvContract: TextView = itemView.findViewById(R.id.tvContract)  //应收账款 合同名称
        var tvOrderAmount: TextView = itemView.findViewById(R.id.tvOrderAmount)  //应收账款 款项项目金额
        var tvDateTypeTitle: TextView = itemView.findViewById(R.id.tvDateTypeTitle)  //应收账款 日期标题
        var tvPrincipal: TextView = itemView.findViewById(R.id.tvPrincipal)  //应收账款 负责人
        var tvAmountType: TextView = itemView.findViewById(R.id.tvAmountType)  //应收账款 金额种类  type
        var tvReceivableDate: TextView = itemView.findViewById(R.id.tvReceivableDate) //应收账款 日期 repayDate
        var tvOrderStatus: TextView = itemView.findViewById(R.id.tvOrderStatus) //应收账款状态  状态颜色
        var tvAssociatedCustomers: TextView = itemView.findViewById(R.id.tv_associated_customers) //应收账款 关联客户
        var tvApprovalStatus: TextView = itemView.findViewById(R.id.tv_approval_status)  //应收账款 状态
    }

    override fun getBodyItemCount(): Int = source.size

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.layout_item_receivable_order,
                parent,
                false
            )
        )
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base class passes a plain RecyclerView.ViewHolder, so this smart cast is needed to
        // reach the row views. A holder of any other type is left untouched.
        if (holder is OrderViewHolder) {
            with(source[position]) {
                holder.tvOrderId.text = this.code
                holder.tvContract.text = "关联合同：${this.contractName}"
                holder.tvOrderAmount.text = this.price
                holder.tvPrincipal.text = this.leaderName
                // When type is one of the three handled values, getOrderStatusStr replaces this
                // code with a status label.
                holder.tvOrderStatus.text = this.code
                holder.tvReceivableDate.text = this.repayDate
                // A null statusStr shows as empty text rather than the word null.
                holder.tvApprovalStatus.text =this.statusStr?:""
                holder.tvAssociatedCustomers.text = "关联客户：${this.customerName}"
                getOrderStatusStr(
                    holder.tvOrderStatus,
                    holder.tvAmountType,
                    this.type,
                    holder.tvDateTypeTitle,
                    holder.tvOrderAmount
                )
                holder.itemView.setOnClickListener(View.OnClickListener {
                    onClick.invoke(position)
                })
            }
        }
    }

    /**
     * 实现 回款状态、日期
     */
    private fun getOrderStatusStr(
        tvOrderStatus: TextView,
        tvAmountType: TextView,
        type: String,
        tvReceivableTypeTitle: TextView,
        tvOrderAmount: TextView
    ) {
        // Each handled type sets its own label, captions, color and paint flags, so a recycled row
        // does not keep another type's look. A type that matches no branch leaves whatever the
        // view's previous binding set, such as a strike-through from a BAD_DEBT row.
        when (type) {
            //已核销
            "VEFIRY" -> {
                tvOrderStatus.text = "已核销"
                tvOrderStatus.setTextColor(ContextCompat.getColor(context, R.color.c_999))
                tvAmountType.text = "回款金额(元)"
                tvReceivableTypeTitle.text = "回款日期："
                tvOrderAmount.setTextColor(ContextCompat.getColor(context, R.color.c_222))
                // Clearing all paint flags removes any strike-through that a BAD_DEBT binding put
                // on this reused view. invalidate then redraws it.
                tvOrderAmount.paintFlags = 0
                tvOrderAmount.invalidate()
            }
            //已坏账
            "BAD_DEBT" -> {
                tvOrderStatus.text = "已坏账"
                tvOrderStatus.setTextColor(ContextCompat.getColor(context, R.color.c_999))
                tvReceivableTypeTitle.text = "坏账日期："
                tvAmountType.text = "坏账金额(元)"
                tvOrderAmount.setTextColor(ContextCompat.getColor(context, R.color.c_999))
                // Assigning paintFlags replaces every flag with strike-through alone, so the
                // anti-alias flag has to be turned back on in the next line.
                tvOrderAmount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                tvOrderAmount.paint.isAntiAlias = true //抗锯齿
            }
            //红冲已核销
            "REVERSE" -> {
                tvOrderStatus.text = "红冲已核销"
                tvOrderStatus.setTextColor(ContextCompat.getColor(context, R.color.c_FF4038))

                tvReceivableTypeTitle.text = "红冲日期："
                tvAmountType.text = "红冲金额(元)"
                tvOrderAmount.setTextColor(ContextCompat.getColor(context, R.color.c_FF4038))
                tvOrderAmount.paintFlags = 0
                tvOrderAmount.invalidate()
            }
        }
    }
}
