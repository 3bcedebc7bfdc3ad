/*
 * Shows a list of CustomerInfo rows and marks the checked ones with a visible tick image and a
 * highlight text colour. Row taps are passed on by position through onClick, and the caller then
 * changes the check flags and refreshes the list.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerInfo

class SelectSuperiorCustomerAdapter(val source:List<CustomerInfo>,val context:Context): RecyclerView.Adapter<SelectSuperiorCustomerAdapter.SelectSuperiorCustomerViewHolder>() {

    /**
     * This must be assigned before any row is tapped, because invoking an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick:((Int) -> Unit)
    override fun getItemCount(): Int {
        return source.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectSuperiorCustomerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.select_superior_customer_view_holder,parent,false)
        return SelectSuperiorCustomerViewHolder(view)
    }

    override fun onBindViewHolder(holder: SelectSuperiorCustomerViewHolder, position: Int) {
        val customerInfo = source[position]
        if(customerInfo.check){
            holder.imgSelect.visibility = View.VISIBLE
            holder.tvCustomerName.setTextColor(ContextCompat.getColor(context, R.color.select_text))
        }else{
            // INVISIBLE rather than GONE keeps the image's space, so names stay aligned whether a
            // row is checked or not.
            holder.imgSelect.visibility = View.INVISIBLE
            holder.tvCustomerName.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        }
        holder.tvCustomerName.text = customerInfo.name

        holder.itemView.setOnClickListener {
            // This passes the position captured at bind time, which refers to the source list as
            // it was when the row was last bound.
            onClick.invoke(position)
        }
    }


    class SelectSuperiorCustomerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSelect: ImageView = itemView.findViewById(R.id.imgSelect)
        val tvCustomerName: TextView = itemView.findViewById(R.id.tvCustomerName)
    }
}
