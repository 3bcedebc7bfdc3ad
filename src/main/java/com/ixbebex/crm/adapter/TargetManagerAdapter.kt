/*
 * Lists TargetManageDataBean records as the body rows of a NoMoreBaseAdapter. Each row is filled
 * with labelled text for the assessment object, dimension, fiscal years, indicators, last editor
 * and last change date. Row taps go to the onClick lambda, which the caller must assign before any
 * row can be tapped.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TargetManageDataBean

import kotlin.text.replace

class TargetManagerAdapter(context: Context, val mData: List<TargetManageDataBean>) : NoMoreBaseAdapter<TargetManagerAdapter.TargetManagerViewHolder>(context) {

    /**
     * Declared lateinit, so tapping a row before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick: (position: Int) -> Unit

    override fun getBodyItemCount(): Int {
        // An empty list yields no body rows.
        return if (mData.isNullOrEmpty()) 0 else mData.size
    }

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_target_manager, parent, false)
        return TargetManagerViewHolder(view)
    }

    /**
     * position indexes mData directly, so body positions run from 0 to mData.size - 1.
     */
    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData[position]
        if (holder is TargetManagerViewHolder) {
            holder.targetManagerTitle.text = bean.name
            holder.targetObject.text = String.format("考核对象：%s", bean.targetStr)
            holder.targetWd.text = String.format("考核维度：%s", bean.dimensionStr)
            // Commas in fiscalYears become the Chinese enumeration comma, so "2021,2022" shows as
            // "2021、2022".
            holder.targetYear.text = "统计财年：" + bean.fiscalYears.replace(",", "、")
            holder.targetChangeName.text = String.format("最后修改人：%s", bean.updateUser)
            holder.targetChangeTime.text = String.format("最后修改日期：%s", bean.updateTime)
            holder.tvAssessmentIndex.text = "考核指标：" + bean.quotaStr
        }
        // The listener is set even when holder is not a TargetManagerViewHolder, and it passes the
        // position captured at this bind.
        holder.itemView.setOnClickListener {
            onClick(position)
        }
    }

    class TargetManagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val targetManagerTitle: TextView = itemView.findViewById<TextView>(R.id.target_manager_title)
        val targetObject: TextView = itemView.findViewById<TextView>(R.id.target_object)
        val targetWd: TextView = itemView.findViewById<TextView>(R.id.target_wd)
        val targetYear: TextView = itemView.findViewById<TextView>(R.id.target_year)
        val targetChangeName: TextView = itemView.findViewById<TextView>(R.id.target_change_name)
        val targetChangeTime: TextView = itemView.findViewById<TextView>(R.id.target_change_time)
        val tvAssessmentIndex: TextView = itemView.findViewById<TextView>(R.id.tv_assessment_index)
    }
}
