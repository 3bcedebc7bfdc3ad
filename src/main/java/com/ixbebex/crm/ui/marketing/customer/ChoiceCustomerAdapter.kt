/*
 * RecyclerView adapter that shows a list of SelectCustomer entries by name, marking checked ones
 * with a visible status icon and the select_text color. It never changes the check flag itself. A
 * row tap only reports its position through onClick, so any selection change must be made to the
 * list from outside and then rebound.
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
import com.ixbebex.crm.entity.SelectCustomer

class ChoiceCustomerAdapter(val context: Context,val lists: List<SelectCustomer>    ):RecyclerView.Adapter<ChoiceCustomerAdapter.ChoiceCustomerViewHolder>() {


    /**
     * Must be assigned before any row is tapped, or reading the lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick : (pos:Int)->Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceCustomerViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.choice_customer_view_holder,parent,false)
        return ChoiceCustomerViewHolder(view)
    }

    override fun getItemCount()=lists.size

    override fun onBindViewHolder(holder: ChoiceCustomerViewHolder, position: Int) {
        val item = lists[position]
        // Both branches set visibility and color because holders are reused, so leaving out the
        // unchecked branch would let a recycled row keep a checked look.
        if (item.check){
            holder.imgStatus.visibility = (View.VISIBLE)
            holder.tvSelect.setTextColor(ContextCompat.getColor(context,R.color.select_text))
        }else{
            holder.imgStatus.visibility = (View.GONE)
            holder.tvSelect.setTextColor(ContextCompat.getColor(context,R.color.c_222222))
        }
        holder.tvSelect.text = item.name
        holder.itemView.setOnClickListener {
            // Passes the position captured at bind time, so rows must be rebound after the list
            // changes for the reported index to stay correct.
            onClick.invoke(position)
        }
    }

    class ChoiceCustomerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSelect:TextView = itemView.findViewById(R.id.tv_select)
        val imgStatus:ImageView = itemView.findViewById(R.id.imgStatus)
        val viewLine:View = itemView.findViewById(R.id.viewLine)
    }

}
