/*
 * Applies a time choice from the time popup to the activity's state and time label, then reloads
 * the completion rate.
 */
package com.ixbebex.crm.ui.target

import android.widget.TextView
import com.ixbebex.crm.R

class TargetTimeCallBack(private val dialog: TargetTimeDialog) : (String, String, Int, Boolean) -> Unit {

    override fun invoke(time: String, timeStr: String, position: Int, customize: Boolean) {
        dialog.activity.targetTimePosition = position
        dialog.activity.targetTimeCustomize = customize
        dialog.activity.targetTime = time
        dialog.activity.findViewById<TextView>(R.id.tv_time).text = if (customize) "自定义" else timeStr
        // The time is split on a comma; with fewer than two parts, the previous start and end
        // values are kept.
        val arrays = dialog.activity.targetTime.split(",")
        if (arrays.size > 1) {
            dialog.activity.targetStartTime = arrays[0]
            dialog.activity.targetEndTime = arrays[1]
        }
        // For a custom range, the text is built from the start and end fields, so start A and end
        // B give "A ~ B".
        dialog.activity.targetTimeStr =
            if (customize) "${dialog.activity.targetStartTime} ~ ${dialog.activity.targetEndTime}" else timeStr
        dialog.activity.getTargetCompletionRate()
    }
}
