/*
 * Shows a list of contacts in a RecyclerView and reports row taps by position through onClick.
 * onCreateViewHolder inflates the row layout, the holder looks up its four text views once, and
 * onBindViewHolder fills them from the matching list item. The onClick callback must be assigned
 * before any bound row is tapped.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CContact

class SelectContactsAdapter(val context: Context, val source: List<CContact>) :
    RecyclerView.Adapter<SelectContactsAdapter.SelectContactsViewHolder>() {
    /**
     * Left unset, a tap throws UninitializedPropertyAccessException, because lateinit gives this
     * callback no default.
     */
    lateinit var onClick: ((position: Int) -> Unit)

    class SelectContactsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.item_contact_name)
        val tvCharge = itemView.findViewById<TextView>(R.id.tv_charge_name)
        val tvCustomer = itemView.findViewById<TextView>(R.id.tv_customer)
        val tvData = itemView.findViewById<TextView>(R.id.tv_data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectContactsAdapter.SelectContactsViewHolder {
        return SelectContactsViewHolder(
            (LayoutInflater.from(context)
                .inflate(R.layout.select_contacts_view_holder, parent, false))
        )
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(
        holder: SelectContactsAdapter.SelectContactsViewHolder,
        position: Int
    ) {
        val bean = source[position]

        holder.tvName.text = bean.name
        // These labels are fixed prefixes followed by the field. A Kotlin string template prints a
        // null field as the text null.
        holder.tvCharge.text = "负责人：${bean.leaderName}"
        holder.tvCustomer.text = "关联客户：${bean.customerName}"
        holder.tvData.text = "创建时间：${bean.createTime}"

        // The listener captures the position this holder was bound at, and that position is what
        // the callback receives.
        holder.itemView.setOnClickListener {
            onClick.invoke(position)
        }
    }
}
