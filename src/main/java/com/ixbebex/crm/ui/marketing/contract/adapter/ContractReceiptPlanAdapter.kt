/*
 * Binds receipt plan entries into rows showing the planned amount and the expected receipt date.
 * The isDelete flag on each entry controls whether its delete icon is visible. A tap on that icon
 * reports the position through deleteListener, which must be assigned before a tap.
 */
package com.ixbebex.crm.ui.marketing.contract.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.ContractReceiptPlanList
import com.ixbebex.crm.entity.ReceiptForm

/**
 * 合同回款计划适配器
 */
class ContractReceiptPlanAdapter(context: Context, mData: MutableList<ContractReceiptPlanList>) :
    BaseAdapter<ContractReceiptPlanList>(context, R.layout.layout_item_contract_receipt, mData, true) {

    lateinit var listener: (pos: Int, data: ReceiptForm) -> Unit
    lateinit var deleteListener: (pos: Int) -> Unit

    override fun convert(holder: BaseHolder, position: Int) {
        val tvAmount = holder.getView(R.id.tvAmount) as TextView
        val tvDate = holder.getView(R.id.tvDate) as TextView
        val imgDelete = holder.getView(R.id.imgDelete) as ImageView

        tvAmount.text = "回款计划金额：" + mData[position].contractReceiptPlan.price
        tvDate.text = "预计回款日期：" + mData[position].contractReceiptPlan.planDate
        // Visibility is set on every bind so a recycled row does not keep the icon state of the
        // entry it showed before.
        if (mData[position].isDelete) {
            imgDelete.visibility = View.VISIBLE
        } else {
            imgDelete.visibility = View.GONE
        }
        imgDelete.setOnClickListener {
            // The flag is checked again when the tap happens, so the position is passed on only if
            // the entry still allows deletion at that moment.
            if (mData[position].isDelete) {
                deleteListener.invoke(position)
            }
        }
    }
}
