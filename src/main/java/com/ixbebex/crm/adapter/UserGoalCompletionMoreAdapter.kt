/*
 * Binds ranked staff goal rows through BaseAdapter. Each row shows its rank, the target name, the
 * completion rate and, optionally, a product or customer code. A tap reports the target id to
 * onItemClickListener when one is set.
 */
package com.ixbebex.crm.adapter

import android.view.View
import android.widget.TextView

import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TargetStaffRankBean

class UserGoalCompletionMoreAdapter : BaseAdapter<TargetStaffRankBean, BaseAdapter.MyViewHolder>() {
    var isCodeVisible = false //是否显示编码
    var isProduct = false //是否显示产品编码，否则显示客户编码
    override fun onBaseBindViewHolder(position: Int, bean: TargetStaffRankBean, viewHolder: MyViewHolder) {
        val itemView: View = viewHolder.itemView
        // The rank is 1-based: position 0 shows 1.
        val index: String = (position + 1).toString()
        val tv_1 = itemView.findViewById<TextView>(R.id.tv_1)
        tv_1.setText(index)
        val name = bean.targetName
        val tv_2 = itemView.findViewById<TextView>(R.id.tv_2)
        tv_2.setText(name)
        val completionRateTv3 = bean.completionRate
        val tv_3 = itemView.findViewById<TextView>(R.id.tv_3)
        tv_3.setText(completionRateTv3)
        // These two steps fetch the same tv_3 view again, so the code written here replaces the
        // completion rate set above. That text is the product or customer code, empty when null,
        // and the view stays hidden unless isCodeVisible.
        val tv_3_vis = itemView.findViewById<TextView>(R.id.tv_3)
        tv_3_vis.setVisibility(if (isCodeVisible) View.VISIBLE else View.GONE)
        val tv_3_code = itemView.findViewById<TextView>(R.id.tv_3)
        tv_3_code.setText(if (isProduct) bean.productCode ?: "" else bean.customerCode ?: "")
        val completionRateTv4 = bean.completionRate
        val tv_4 = itemView.findViewById<TextView>(R.id.tv_4)
        tv_4.setText(completionRateTv4)
        // With no listener set, the safe call makes the tap do nothing.
        itemView.setOnClickListener(View.OnClickListener { onItemClickListener?.onClick(position, bean.targetId) })
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_user_goal_completion_more
    }
}
