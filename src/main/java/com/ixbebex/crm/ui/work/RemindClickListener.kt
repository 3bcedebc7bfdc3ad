/*
 * On click, opens a RemindSelectPopup preselected with the activity's current selectedRemind. The
 * chosen reminder is written back to the activity, and its name is shown in tvNoticeTime.
 */
package com.ixbebex.crm.ui.work

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R
import com.ixbebex.crm.widget.RemindSelectPopup

class RemindClickListener(private val activity: CreateToDoListActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val p = RemindSelectPopup(activity, activity.selectedRemind).apply {
            setListener {
                activity.selectedRemind = it
                activity.findViewById<TextView>(R.id.tvNoticeTime).text = activity.selectedRemind.name
                //如果是不提醒 提醒人员不可操作
                activity.findViewById<LinearLayout>(R.id.layout_is_mandatory).alpha = if (it.type == "UNREMIND") 0.5f else 1f
                activity.findViewById<SwitchCompat>(R.id.switchCompat).apply {
                    isClickable = it.type != "UNREMIND"
                    // UNREMIND also forces the switch off. Any other type makes it clickable again
                    // but keeps its current checked state.
                    if(it.type == "UNREMIND"){
                        isChecked = false
                    }
                }
            }
        }
        // Sets XPopup's shadow colour before the popup is built and shown.
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(activity).asCustom(p).show()
    }
}
