/*
 * Lists CustomUpdateRecord entries as the body rows of a NoMoreBaseAdapter, each showing when a
 * target was updated and who updated it. Rows have no click handling.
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
import com.ixbebex.crm.entity.CustomUpdateRecord
import com.ixbebex.crm.util.YearSelectUtil

import io.rong.imkit.utils.TimeUtils

class TargetManagerCustomUpdateRecordAdapter(context: Context, val mData: List<CustomUpdateRecord>) : NoMoreBaseAdapter<TargetManagerCustomUpdateRecordAdapter.TargetManagerTypeViewHolder>(context) {
    override fun getBodyItemCount(): Int {
        // An empty list yields no body rows.
        return if (mData.isNullOrEmpty()) 0 else mData.size
    }

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_target_manager_custom_update_record, parent, false)
        return TargetManagerTypeViewHolder(view)
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData[position]
        if (holder is TargetManagerTypeViewHolder) {
            // targetUpdateTime is parsed with the pattern yyyy-MM-dd HH:mm, and the result is
            // multiplied by 1000, scaling a seconds value to milliseconds before
            // TimeUtils.formatDataNowDay turns it into display text.
            holder.updateTime.text = TimeUtils.formatDataNowDay(YearSelectUtil.date2TimeStamp(bean.targetUpdateTime, "yyyy-MM-dd HH:mm") * 1000)
            holder.userName.text = String.format("修改人：%s", bean.targetUpdateUser)
        }
    }

    class TargetManagerTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val updateTime: TextView = itemView.findViewById<TextView>(R.id.update_time)
        val userName: TextView = itemView.findViewById<TextView>(R.id.user_name)
    }
}
