/*
 * Shows repayment plan records as the body rows of a NoMoreBaseAdapter list, one
 * layout_item_repayment_plan row per entry in source. Each row shows code, contract name,
 * formatted price, leader, plan date and a status label whose text and color come from
 * getStatusStr. Tapping a row opens RepaymentPlanDetailActivity with that record's id.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.RepaymentPlanInfo
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanDetailActivity
import com.ixbebex.crm.util.Util

import kotlinx.android.synthetic.main.layout_item_repayment_plan.*

class RepaymentPlanListAdapter(
    context: Context,
    val source:List<RepaymentPlanInfo.Record>
):NoMoreBaseAdapter<BaseHolder>(context) {

    // Body rows map one to one onto source by position.
    override fun getBodyItemCount(): Int {
        return source.size
    }

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_repayment_plan, parent,false))
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders that are not BaseHolder are left untouched; onBodyCreateViewHolder only ever
        // creates BaseHolder.
        if (holder is BaseHolder) {
            val data = source.get(position)
            data?.apply {
                holder.tvCode.text = data.code
                holder.tvContractName.text = data.contractName
                holder.tvPrice.text=Util.formatPrice(data.price)
                holder.tvLeaderName.text=data.leaderName
                holder.tvPlanDate.text=data.planDate
                getStatusStr(holder.tvStatus,data.status)

                holder.itemView.setOnClickListener(View.OnClickListener {
                    val intent = Intent(context, RepaymentPlanDetailActivity::class.java)
                    // The id is sent as a String under "REPAYMENT_PLAN_ID", whatever its type on
                    // the record.
                    intent.putExtra("REPAYMENT_PLAN_ID",data.id.toString())
                    context.startActivity(intent)
                })
            }
        }
    }

    // Maps a status code to a Chinese label and a color: BAD_DEBT and PART_BAD_DEBT use c_FF4038,
    // and REPAY, UNREPAY and PART_REPAY use c_222. An unknown code sets nothing, so a reused view
    // would keep the label and color from an earlier row.
    private fun getStatusStr(textView: TextView, status: String) {
        when(status){
            "BAD_DEBT" -> {
                textView.text = "已坏账"
                textView.setTextColor(ContextCompat.getColor(context, R.color.c_FF4038))
            }
            "REPAY" -> {
                textView.text = "已收款"
                textView.setTextColor(ContextCompat.getColor(context, R.color.c_222))
            }
            "PART_BAD_DEBT" -> {
                textView.text = "部分坏账"
                textView.setTextColor(ContextCompat.getColor(context, R.color.c_FF4038))
            }
            "UNREPAY" -> {
                textView.text = "未收款"
                textView.setTextColor(ContextCompat.getColor(context, R.color.c_222))
            }
            "PART_REPAY" -> {
                textView.text = "部分收款"
                textView.setTextColor(ContextCompat.getColor(context, R.color.c_222))
            }
        }
    }
}
