/*
 * Runs when the goal-type popup closes: it clears the activity's popup reference and resets the
 * header arrow to point down.
 */
package com.ixbebex.crm.ui.target

import android.widget.ImageView
import com.ixbebex.crm.R

class UserGoalDismiss(private val dialog: UserGoalCompletionDialog) : () -> Unit {

    override fun invoke() {
        dialog.activity.popWindow = null
        dialog.activity.findViewById<ImageView>(R.id.img_status)
            .setImageResource(R.mipmap.title_pull_down_icon)
    }
}
