/*
 * Binds a mutable list of Report entries into RecyclerView rows through the NoMoreBaseAdapter body
 * hooks: getBodyItemCount sizes the body from source, onBodyCreateViewHolder inflates a row, and
 * onBodyBindViewHolder fills it. The owner must assign onItemClick and onDeleteClick before any
 * row is clicked, because both lateinit lambdas are called from row listeners.
 */
package com.ixbebex.crm.ui.work.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Report
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.Util

class ReportListAdapter(context: Context,val source: MutableList<Report>) : NoMoreBaseAdapter<ReportListAdapter.ReportListViewHolder>(context){
    /**
     * Finds the six row views once when the row is inflated, so binding only sets their content.
     */
    class ReportListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgReportUser : ImageView = itemView.findViewById(R.id.imgReportUser)
        val tvReportUserName : TextView = itemView.findViewById(R.id.tvReportUserName)
        val tvReportUserDepart : TextView = itemView.findViewById(R.id.tvReportUserDepart)
        val tvReportContent : TextView = itemView.findViewById(R.id.tvReportContent)
        val tvSubmitTime : TextView = itemView.findViewById(R.id.tvSubmitTime)
        val imgItemMore : ImageView = itemView.findViewById(R.id.imgItemMore)
    }

    override fun getBodyItemCount(): Int = source.size

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReportListViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_report_list,parent,false))
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ReportListViewHolder){
            val report = source[position]
            Glide.with(context)
                    .asBitmap()
                    .load(report.userVO.avatar)
                    .circleCrop()
                    .placeholder(R.mipmap.icon_defult_avatar)
                    .into(holder.imgReportUser)
            // The title suffix comes from three chained checks, each falling back to the previous
            // value. With type WEEK, typeStr is empty, weekStr becomes the weekly suffix and
            // monthStr keeps it. Any type other than DAY, WEEK or MONTH leaves the suffix empty.
            val typeStr = if(report.type == "DAY") "的日报" else ""
            val weekStr = if(report.type == "WEEK") "的周报" else typeStr
            val monthStr = if(report.type == "MONTH") "的月报" else weekStr
            val reportTitle =  report.userVO.realname + monthStr
            holder.tvReportUserName.text = reportTitle
            holder.tvReportContent.text = report.content
            // The hyphen is added only when both department and post are non-empty; otherwise the
            // two are joined directly, so an empty post shows just the department name.
            val departName = if(report.userVO.departName.isNotEmpty() && report.userVO.post.isNotEmpty()) {
                report.userVO.departName + "-" + report.userVO.post
            } else {
                report.userVO.departName + report.userVO.post
            }
            holder.tvReportUserDepart.text = departName

            // createTime must not be null here. A non-empty value needs at least 16 characters,
            // because it is cut to its first 16 before DateUtils parses it and formats it with the
            // weekday.
            if(report.createTime!!.isNotEmpty()) {
                val dateStr = report.createTime!!.substring(0, 16)  //报告提交时间
                holder.tvSubmitTime.text = "提交时间：" + DateUtils.getDateToWeekStr(DateUtils.getYMDHMStrToDate(dateStr))
            } else {
                holder.tvSubmitTime.text = "提交时间：" + report.createTime
            }
            // The more icon shows only on reports whose user id matches the cached current user
            // id.
            if (report.userVO.userId==UserCacheUtil.getUserId()){
                holder.imgItemMore.visibility=View.VISIBLE
            }else{
                holder.imgItemMore.visibility=View.GONE
            }
          
            // Both click listeners capture the bound position and read source at that index when
            // clicked.
            holder.imgItemMore.setOnClickListener {
                onDeleteClick.invoke(position,source[position])
            }

            holder.itemView.setOnClickListener {
               onItemClick.invoke(position,source[position])
            }
            Util.showClipPopup(context,holder.tvReportContent)

        }
    }
    lateinit var onItemClick:((Int,Report)->Unit)
    lateinit var onDeleteClick:((Int,Report)->Unit)
}
