/*
 * Shows contracts in a RecyclerView, reading straight from the list the owner passes in, so the
 * owner's edits and notify calls drive what is displayed. Taps are reported back as positions: a
 * row tap goes to onClick, and a tap on the selection image goes to selectMoreClick. The adapter
 * itself changes no state. isMoreSelect decides whether the selection image is shown. It should be
 * set before items are bound.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract

/**
 *   description: 选择合同
 */
class SelectContractAdapter(val context: Context, val source:MutableList<Contract>): RecyclerView.Adapter<SelectContractAdapter.SelectContractViewHolder>() {

    /**
     * Declared lateinit: a row tap before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick: (Int) -> Unit
    var isMoreSelect = false
    /**
     * Optional; while null, taps on the selection image do nothing.
     */
    var selectMoreClick: ((Int) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectContractViewHolder {
        return SelectContractViewHolder(LayoutInflater.from(context).inflate(
            R.layout.select_contract_view_holder,
            parent,
            false
        ))
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: SelectContractViewHolder, position: Int) {
        val data = source[position]

        holder.tvContractName.text = data.name
        holder.tvCode.text = "编号：${data.code}"
        holder.tvChargeName.text = "负责人：${data.leaderName}"
        holder.tvMoney.text = data.price
        holder.tvDate.text = "签约日期：${data.createTime}"
        // The selection image appears only in multi-select mode, and its selected state mirrors
        // the contract's flag.
        holder.imageSelect.visibility = if (isMoreSelect) View.VISIBLE else View.GONE
        holder.imageSelect.isSelected = data.selected

        // Only these four status codes set the text and colour.
        when(data.status) {
            "SIGN_UP" -> {
                holder.tvStatus.text = "签约"
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.c_222222));
            }
            "DONE" -> {
                holder.tvStatus.text = "完毕"
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.no_select_text));
            }
            "STOP" -> {
                holder.tvStatus.text = "终止"
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.no_select_text));
            }
            "ACTIVE" -> {
                holder.tvStatus.text = "执行中"
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.c_222222));
            }
        }
        // The listener captures the position at bind time. The owner rebinds rows with
        // notifyDataSetChanged after each change.
        holder.itemView.setOnClickListener{
            onClick(position)
        }
        holder.imageSelect.setOnClickListener{
            selectMoreClick?.invoke(position)
        }

    }

    /**
     * Looks up the row views once per holder so that binding does not search the layout again.
     */
    class SelectContractViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        val tvContractName = itemView.findViewById<TextView>(R.id.tv_contract_name)
        val tvCode = itemView.findViewById<TextView>(R.id.tv_code)
        val tvChargeName = itemView.findViewById<TextView>(R.id.tv_charge_name)
        val tvMoney = itemView.findViewById<TextView>(R.id.tv_money)
        val tvDate = itemView.findViewById<TextView>(R.id.tv_date)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
        var imageSelect = itemView.findViewById<View>(R.id.image_select)
    }
}
