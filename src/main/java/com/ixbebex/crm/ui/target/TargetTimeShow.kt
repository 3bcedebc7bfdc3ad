/*
 * Runs when the time popup opens: it marks the time label as selected and sets its drawables to
 * the date icon and the pull-up icon.
 */
package com.ixbebex.crm.ui.target

import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.util.setImageDrawable

class TargetTimeShow(private val dialog: TargetTimeDialog) : () -> Unit {

    override fun invoke() {
        dialog.activity.findViewById<TextView>(R.id.tv_time).isSelected = true
        dialog.activity.findViewById<TextView>(R.id.tv_time)
            .setImageDrawable(R.mipmap.jb_date_icon, R.mipmap.pull_up_on_icon)
    }
}
