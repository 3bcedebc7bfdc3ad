/*
 * Runs when the time popup closes: it clears the activity's popup reference, deselects the time
 * label and restores its date and pull-down icons.
 */
package com.ixbebex.crm.ui.target

import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.util.setImageDrawable

class TargetTimeDismiss(private val dialog: TargetTimeDialog) : () -> Unit {

    override fun invoke() {
        dialog.activity.targetTimePopWindow = null
        dialog.activity.findViewById<TextView>(R.id.tv_time).isSelected = false
        dialog.activity.findViewById<TextView>(R.id.tv_time)
            .setImageDrawable(R.mipmap.jb_date_icon, R.mipmap.pull_down_icon)
    }
}
