/*
 * Grid adapter for the home-page calendar, one cell per CalendarDate. getView inflates a cell once
 * and caches its child views in a CalendarViewHolder stored in the view's tag, so recycled cells
 * skip the lookups. While the MyGridView parent reports that it is measuring, the cell is returned
 * without binding; otherwise the dot is shown when the date has a scheduled task.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CalendarDate
import com.ixbebex.crm.widget.MyGridView

import java.util.Calendar

/**
 * 首页日历
 */
class CalendarAdapter(var context: Context, var calendars: List<CalendarDate>) : android.widget.BaseAdapter() {
    private var selectedCalendar: Calendar? = null

    /**
     * getItem and getItemId index straight into calendars, so the item id is simply the position.
     */
    override fun getItem(position: Int): Any = calendars[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = calendars.size

    fun setSelectedCalendar(calendar: Calendar) {
        selectedCalendar = calendar
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val calendarViewHolder: CalendarViewHolder
        if (convertView == null) {
            calendarViewHolder = CalendarViewHolder()
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_calendar, parent, false)
            calendarViewHolder.llRootView = convertView.findViewById<View>(R.id.llRootView) as LinearLayout
            calendarViewHolder.tvDate = convertView.findViewById<View>(R.id.tvDate) as TextView
            calendarViewHolder.tvWeek = convertView.findViewById<View>(R.id.tvWeek) as TextView
            calendarViewHolder.vPoint = convertView.findViewById(R.id.vPoint)
            convertView.tag = calendarViewHolder
        } else {
            calendarViewHolder = convertView.tag as CalendarViewHolder
        }
        // The parent must be a MyGridView, or this cast throws ClassCastException. Skipping
        // binding during measurement returns the cell as inflated or as last bound.
        if ((parent as MyGridView).isOnMeasure) {
            return convertView
        }
        if (calendars[position].hasScheduleTask) {
            calendarViewHolder.vPoint.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so cells with and without tasks
            // stay the same size.
            calendarViewHolder.vPoint.visibility = View.INVISIBLE
        }
        return convertView
    }

    //    内层vh
    class CalendarViewHolder {
        lateinit var llRootView: LinearLayout
        lateinit var tvDate: TextView
        lateinit var tvWeek: TextView
        lateinit var vPoint: View
    }

    /**
     * Maps 0 to Sunday through 6 to Saturday; for example 3 gives "周三", and any other number gives
     * an empty string.
     */
    private fun getWeekStr(weekNumber: Int): String {
        var weekStr: String = ""
        when (weekNumber) {
            0 -> weekStr = "周日"
            1 -> weekStr = "周一"
            2 -> weekStr = "周二"
            3 -> weekStr = "周三"
            4 -> weekStr = "周四"
            5 -> weekStr = "周五"
            6 -> weekStr = "周六"
        }
        return weekStr
    }
}
