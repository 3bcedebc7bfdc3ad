/*
 * Binds a list of OrganizationInfo entries to rows that show a department name and a rounded
 * target total, with connector lines above and below each row. The top line is hidden on the first
 * row and the bottom line on the last, so a one-item list shows neither. isVisibleTargetTotal is
 * read only while binding, so changing it needs a rebind before rows reflect it. Taps send the row
 * position to onClickListener, which is lateinit and must be assigned before any row is tapped.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.control.TextSpannableUtil
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.OrganizationInfo
import com.ixbebex.crm.util.numberRounding

class OrganizationAdapter(val context: Context, val mutableList: MutableList<OrganizationInfo>) :
    RecyclerView.Adapter<OrganizationAdapter.OrganizationViewHolder>() {

    lateinit var onClickListener: (Int) -> Unit

    var isVisibleTargetTotal:Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationViewHolder {
        val departmentView =
            LayoutInflater.from(context).inflate(R.layout.organization_view_holder, parent, false)
        return OrganizationViewHolder(departmentView)
    }

    override fun getItemCount(): Int {
        return mutableList.size
    }

    class OrganizationViewHolder(departmentView: View) : RecyclerView.ViewHolder(departmentView) {
        val topLine: View = departmentView.findViewById(R.id.topLine)
        val bottomLine: View = departmentView.findViewById(R.id.bottomLine)
        val tvName: TextView = departmentView.findViewById(R.id.tv_name)
        val tvTargetTotal: TextView = departmentView.findViewById(R.id.tv_total_target)
    }

    override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) {
        val organizationInfo = mutableList[position]

        if (position == 0) {
            holder.topLine.visibility = View.INVISIBLE
        } else {
            holder.topLine.visibility = View.VISIBLE
        }

        if (position == mutableList.size - 1) {
            holder.bottomLine.visibility = View.INVISIBLE
        } else {
            holder.bottomLine.visibility = View.VISIBLE
        }

        // Names longer than 8 characters keep their first 8 plus "...", so a 10-character name
        // shows 8 characters and the ellipsis.
        holder.tvName.text = if (organizationInfo.departName.length > 8) {
            "${
                organizationInfo.departName.substring(
                    0,
                    8
                )
            }..."
        } else organizationInfo.departName
        holder.tvTargetTotal.visibility = if (isVisibleTargetTotal) View.VISIBLE else View.GONE
        // A null targetTotal falls back to the string "0.00" before numberRounding runs.
        holder.tvTargetTotal.text = (organizationInfo.targetTotal ?: "0.00").numberRounding()

        // An invalid entry replaces the shortened name with the full name plus a suffix. The regex
        // escapes the parentheses so that only the suffix is coloured red, and the total is forced
        // to 0.00.
        if (organizationInfo.invalid == 1) {
            val organStr = "${organizationInfo.departName}(停用)"
            holder.tvName.text = organStr
            TextSpannableUtil.textRegexReplaceColor(holder.tvName, "\\(停用\\)", color = R.color.red_FA2E2E)
            holder.tvTargetTotal.text = "0.00"
        }
        // The position is captured at bind time, so the listener gets the index this row had when
        // it was last bound.
        holder.itemView.setOnClickListener {
            onClickListener(position)
        }
    }
}
