/*
 * Binds each ContractReceiptPlanList entry into a row built from layout_item_sub_repayment_plan.
 * The row shows the plan price, the expected date and the status, in grey when the entry is not
 * enabled. The status label is looked up in Util.repaymentPlanStatusItemList and is hidden for
 * UNREPAY. The delete icon appears only for entries flagged isDelete, and tapping it passes the
 * row position to deleteListener.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.ContractReceiptPlanList
import com.ixbebex.crm.util.Util

class SubRepaymentPlanAdapter(val context: Context, val source: MutableList<ContractReceiptPlanList>) :
    BaseAdapter<ContractReceiptPlanList>(context, R.layout.layout_item_sub_repayment_plan, source, true) {

    /**
     * The owner must assign this before any delete tap reaches it; because it is lateinit, calling
     * it while unset throws UninitializedPropertyAccessException.
     */
    lateinit var deleteListener: (position: Int) -> Unit
    override fun convert(holder: BaseHolder, position: Int) {
        var item = source.get(position)
        item?.let {
            holder.containerView.findViewById<TextView>(R.id.tvPrice).text = "回款计划金额:" + Util.formatPrice(it.contractReceiptPlan.price) + "元"
            holder.containerView.findViewById<TextView>(R.id.tvDate).text = "预计回款日期:" + it.contractReceiptPlan.planDate
            // Price, date and status all share one rule: enabled entries use c_222, disabled ones
            // c_999.
            holder.containerView.findViewById<TextView>(R.id.tvPrice).setTextColorByStatus(it.isEnable)
            holder.containerView.findViewById<TextView>(R.id.tvDate).setTextColorByStatus(it.isEnable)
            holder.containerView.findViewById<TextView>(R.id.tvStatus).setTextColorByStatus(it.isEnable)

            holder.containerView.findViewById<TextView>(R.id.tvStatus).text = Util.getItemDataValueByKey(it.contractReceiptPlan.status, Util.repaymentPlanStatusItemList)
            // Both branches set the visibility, so the result depends only on this entry's status:
            // hidden for UNREPAY, visible for every other status.
            if(it.contractReceiptPlan.status.equals("UNREPAY")) {
                holder.containerView.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
            } else {
                holder.containerView.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
            }

            if (it.isDelete) {
                holder.containerView.findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
            } else {
                holder.containerView.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
            }

            holder.containerView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
                // The listener checks isDelete again, so a click reports only for deletable
                // entries. It passes the position captured when this row was bound.
                if (item.isDelete) {
                    deleteListener(position)
                }
            }
        }
    }

    /**
     * Extension used only inside this adapter; it reads the color from the TextView's own
     * resources.
     */
    private fun TextView.setTextColorByStatus(enable: Boolean) {
        if(enable) {
            this.setTextColor(resources.getColor(R.color.c_222))
        } else {
            this.setTextColor(resources.getColor(R.color.c_999))
        }
    }
}
