/*
 * Lists organizations with a selection icon, a name and an invalid-status label. Row taps and icon
 * taps go to two separate callbacks with the bound position. The adapter never changes isSelect
 * itself, so the icon changes only after the caller updates the item and the row is bound again.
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
import com.ixbebex.crm.entity.OrganizationInfo

class SelectOrganizationAdapter(
    val context: Context,
    val mutableList: MutableList<OrganizationInfo>
) :
    RecyclerView.Adapter<SelectOrganizationAdapter.SelectOrganizationViewHolder>() {
    /**
     * Both callbacks are lateinit. A tap before they are assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: ((position: Int) -> Unit)
    lateinit var onSelectListener: ((position: Int) -> Unit)


    /**
     * The three child views are looked up once per holder and reused on every rebind.
     */
    class SelectOrganizationViewHolder(departmentView: View) :
        RecyclerView.ViewHolder(departmentView) {
        val selectImg: ImageView = departmentView.findViewById(R.id.check_img)
        val tvName: TextView = departmentView.findViewById(R.id.tv_name)
        val tvStatus: TextView = departmentView.findViewById(R.id.tv_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectOrganizationViewHolder {
        // Passing parent with false applies the parent's layout params without attaching the view,
        // since RecyclerView attaches it itself.
        val departmentView =
            LayoutInflater.from(context)
                .inflate(R.layout.select_organization_view_holder, parent, false)
        return SelectOrganizationViewHolder(departmentView)
    }

    override fun getItemCount(): Int {
        return mutableList.size
    }

    override fun onBindViewHolder(holder: SelectOrganizationViewHolder, position: Int) {

        if (mutableList[position].isSelect) {
            holder.selectImg.setImageResource(R.mipmap.icon_add_people_selected)
        } else {
            holder.selectImg.setImageResource(R.mipmap.icon_add_people_unselected)
        }

        holder.tvName.text = mutableList[position].departName
        // Only the exact value 1 shows the status label.
        if (mutableList[position].invalid == 1) {
            holder.tvStatus.visibility = View.VISIBLE
        } else {
            holder.tvStatus.visibility = View.GONE
        }


        // The lambdas capture the position from binding time. If the list changes without a
        // rebind, they report a stale index.
        holder.itemView.setOnClickListener {
            onClickListener(position)
        }

        holder.selectImg.setOnClickListener {
            onSelectListener(position)
        }
    }
}
