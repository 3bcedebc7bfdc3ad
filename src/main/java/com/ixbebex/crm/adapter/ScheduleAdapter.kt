/*
 * Binds each planning row that holds a nested list. For rows of type "schedule", it gives the
 * inner RecyclerView a vertical list of that row's tasks through ScheduleChildAdapter, which also
 * receives the row's date. The child adapter gets a new list copied from scheduleTaskData.
 */
package com.ixbebex.crm.adapter

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.commonlibrary.R
import com.ixbebex.crm.entity.PlanningBill

/**
 * @Description 日程父Adapter
 */
class ScheduleAdapter(var context: Context, var layoutRes: Int, mData: MutableList<PlanningBill>) :
    BaseAdapter<PlanningBill>(context, layoutRes, mData, false) {

    override fun convert(holder: BaseHolder, position: Int) {
        val recyclerView = (holder.getView(R.id.recyclerView) as RecyclerView)
        // Only rows of type "schedule" get a layout manager and child adapter; other rows have
        // the child adapter cleared.
        if (mData[position].type == "schedule") {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter =
                ScheduleChildAdapter(
                    context,
                    com.ixbebex.crm.R.layout.layout_item_schedule_child,
                    mData[position].scheduleTaskData.toMutableList(),
                    mData[position].date
                )
        } else {
            // Holders are recycled. Without this, a reused non-schedule row would keep showing the
            // tasks of the schedule row it last displayed.
            recyclerView.adapter = null
        }
    }
}
