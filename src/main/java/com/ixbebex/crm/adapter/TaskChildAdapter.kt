/*
 * Binds scheduled tasks into cards that show a completed or pending icon, the task content and a
 * deadline. Tapping a card opens TaskDetailActivity with the task id and this adapter's date as
 * extras.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ScheduleTask
import com.ixbebex.crm.ui.home.TaskDetailActivity

/**
 * 类描述：任务列表
 *
 */
class TaskChildAdapter(val context:Context,layoutRes:Int, schedule: MutableList<ScheduleTask>,val date:String) : BaseAdapter<ScheduleTask>(context,layoutRes, schedule,true) {

    override fun convert(holder: BaseHolder, position: Int) {
        val itemImg = holder.getView<View>(R.id.imgTaskStatus) as ImageView
        val itemLay = holder.getView<View>(R.id.itemTaskContent) as CardView
        val itemTime = holder.getView<View>(R.id.tvHomeTaskTime) as TextView

        // Only the exact status "COMPLETED" shows the selected icon; any other value, including
        // null, shows the unselected dot.
        if("COMPLETED" == mData.get(position).status){ //完成
            itemImg.setImageResource(R.mipmap.icon_add_people_selected)
        }else{
            itemImg.setImageResource(R.mipmap.icon_task_dot_unselected)
        }

        val endTime = mData[position].endTime
        // A 16-character yyyy-MM-dd HH:mm value loses its first five characters and becomes MM/dd
        // HH:mm; values of 14 characters or fewer are shown unchanged.
        if(endTime.length > 14){ //去掉年份并把"-"换成"/"
            itemTime.text = "截止到${endTime.substring(5,endTime.length).replace("-","/")}"
        }else{
            itemTime.text = "截止到$endTime"
        }

        val itemText = holder.getView<View>(R.id.tvTaskName) as TextView //任务名称
        itemText.text = mData[position].content
        // The task is looked up by position when the card is tapped, not when it is bound.
        itemLay.setOnClickListener {
            val intent = Intent(context,TaskDetailActivity::class.java)
            intent.putExtra("TASK_ID",mData[position].id)
            intent.putExtra("TASK_DATE",date)
            context.startActivity(intent)
        }
    }



}
