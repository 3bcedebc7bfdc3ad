/*
 * Binds each repayment plan record from the search results into a row built from
 * layout_item_repayment_plan, and opens the plan's detail screen when the row is tapped. convert
 * takes the record at the given position from source and fills in its code, contract name,
 * formatted price, leader name and plan date. It then hands the status text and color to
 * getStatusStr. Only the first row's card gets an extra top margin.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.adapter

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.ixbebex.commonlibrary.util.convertDpToPixel
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.RepaymentPlanInfo
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanDetailActivity
import com.ixbebex.crm.util.Util

class RepaymentPlanSearchListAdapter(val context: Context, val source: MutableList<RepaymentPlanInfo.Record>) :
    BaseAdapter<RepaymentPlanInfo.Record>(context, R.layout.layout_item_repayment_plan, source, true)  {

    override fun convert(holder: BaseHolder, position: Int) {

        var item = source.get(position)
        item?.let {
            // The first row's card gets a 10dp top margin, converted to pixels for the screen
            // density.
            if (position == 0) {
                val cardViewParams = holder.containerView.findViewById<CardView>(R.id.cardView)
                    .layoutParams as ViewGroup.MarginLayoutParams
                cardViewParams.topMargin =  convertDpToPixel(context, 10)
                // Assigning the params back to the card is what makes it lay out again with the
                // new margin; changing the object alone does not.
                holder.containerView.findViewById<CardView>(R.id.cardView).layoutParams = cardViewParams
            }
            holder.containerView.findViewById<TextView>(R.id.tvCode).text = item.code
            holder.containerView.findViewById<TextView>(R.id.tvContractName).text = item.contractName
            holder.containerView.findViewById<TextView>(R.id.tvPrice).text = Util.formatPrice(item.price)
            holder.containerView.findViewById<TextView>(R.id.tvLeaderName).text = item.leaderName
            holder.containerView.findViewById<TextView>(R.id.tvPlanDate).text = item.planDate

            val tvStatus = holder.containerView.findViewById<TextView>(R.id.tvStatus)
            getStatusStr(tvStatus, item.status)

            // The click opens RepaymentPlanDetailActivity and passes the record's id as a string
            // under the REPAYMENT_PLAN_ID extra, using the item captured in this bind.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, RepaymentPlanDetailActivity::class.java)
                intent.putExtra("REPAYMENT_PLAN_ID", item.id.toString())
                context.startActivity(intent)
            }
        }
    }

    /**
     * Maps a status code to a label and a color. UNREPAY, REPAY and PART_REPAY use c_222, while
     * PART_BAD_DEBT and BAD_DEBT use c_FF4038. Any other code matches no branch and leaves
     * tvStatus's text and color as they were.
     */
    private fun getStatusStr(tvStatus: TextView, status: String) {
        when(status) {
            "UNREPAY" -> {
                tvStatus.text = "未收款"
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.c_222))
            }
            "REPAY" -> {
                tvStatus.text = "已收款"
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.c_222))
            }
            "PART_REPAY" -> {
                tvStatus.text = "部分收款"
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.c_222))
            }
            "PART_BAD_DEBT" -> {
                tvStatus.text = "部分坏账"
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.c_FF4038))
            }
            "BAD_DEBT" -> {
                tvStatus.text = "已坏账"
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.c_FF4038))
            }
        }
    }

}
