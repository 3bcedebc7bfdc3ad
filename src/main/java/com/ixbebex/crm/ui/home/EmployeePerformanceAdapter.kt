/*
 * Binds ContractStatisticsUser rows into item_employee_performance, showing the rank, the name,
 * and either the contract price or the customer count. Both kinds of tap are reported through the
 * inherited onItemClickListener.
 */
package com.ixbebex.crm.ui.home

import android.widget.TextView
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ContractStatisticsUser

class EmployeePerformanceAdapter : BaseAdapter<ContractStatisticsUser, BaseAdapter.MyViewHolder>() {
    /**
     * The activity sets this value. Only "CONTRACT_PRICE" switches tv_3 to contractPrice, and any
     * other value shows customerCount.
     */
    var type = ""

    override fun onBaseBindViewHolder(position: Int, bean: ContractStatisticsUser, viewHolder: BaseAdapter.MyViewHolder) {
        viewHolder.itemView.findViewById<TextView>(R.id.tv_1).text = bean.rankIndex.toString()
        viewHolder.itemView.findViewById<TextView>(R.id.tv_2).text = bean.realname ?: ""
        viewHolder.itemView.findViewById<TextView>(R.id.tv_3).text =
            if (type != "CONTRACT_PRICE") bean.customerCount else bean.contractPrice

        // A tap on the name calls the two-argument onClick with the userId, or "" if it is null. A
        // tap anywhere else in the row calls the position-only overload.
        viewHolder.itemView.findViewById<TextView>(R.id.tv_2).setOnClickListener {
            onItemClickListener?.onClick(position, bean.userId ?: "")
        }
        viewHolder.itemView.setOnClickListener {
            onItemClickListener?.onClick(position)
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_employee_performance
    }
}
