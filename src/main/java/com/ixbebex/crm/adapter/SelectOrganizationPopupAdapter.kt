/*
 * Shows a list of DepartmentChildren rows in a popup, each with a title and a selection image,
 * plus a department icon and a second selection image when isUser is false. Taps are not handled
 * here. The row and the selection image each pass the bound position to a lambda the caller sets,
 * so any change to mutableList is left to the caller.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.DepartmentChildren
import com.ixbebex.crm.util.setImageDrawable

class SelectOrganizationPopupAdapter(val context: Context, val mutableList: MutableList<DepartmentChildren>, var isUser: Boolean = true) :
        RecyclerView.Adapter<SelectOrganizationPopupAdapter.SelectOrganizationViewHolder>() {
    /**
     * Called with the row position when an unselected row is tapped; while null, row taps do
     * nothing.
     */
    var onClickListener: ((position: Int) -> Unit)? = null
    /**
     * Called with the row position whenever selectImg is tapped, whether or not the item is
     * selected.
     */
    var onSelectListener: ((position: Int) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectOrganizationViewHolder {
        val departmentView = LayoutInflater.from(context).inflate(R.layout.select_organization_view_holder, parent, false)
        return SelectOrganizationViewHolder(departmentView)
    }

    override fun getItemCount(): Int {
        return mutableList.size
    }

    override fun onBindViewHolder(holder: SelectOrganizationViewHolder, position: Int) {
        // Set on every bind, so a recycled holder never keeps the selected state of the item it
        // showed before.
        holder.selectImg.isSelected = mutableList[position].isSelect
        holder.tvName.text = mutableList[position].title
        //只有 isUser 为 false 且未选中时才显示可点击的选择框
        holder.selectImg1.visibility = if (isUser || mutableList[position].isSelect) View.GONE else View.VISIBLE
        // isUser == false 时才显示部门图标
        holder.tvName.setImageDrawable(if (isUser) 0 else R.mipmap.ib_organization_icon)

        // Taps on selected rows do nothing, so onClickListener fires only for unselected items,
        // with the position captured at this bind.
        holder.itemView.setOnClickListener {
            if (mutableList[position].isSelect) {
                return@setOnClickListener
            }
            onClickListener?.invoke(position)
        }
        holder.selectImg.setOnClickListener {
            onSelectListener?.invoke(position)
        }
    }

    class SelectOrganizationViewHolder(departmentView: View) : RecyclerView.ViewHolder(departmentView) {
        val tvName: TextView = departmentView.findViewById(R.id.tv_name)
        val tvStatus: TextView = departmentView.findViewById(R.id.tv_status)
        val selectImg: ImageView = departmentView.findViewById(R.id.select_img)
        val selectImg1: ImageView = departmentView.findViewById(R.id.select_img1)
    }
}
