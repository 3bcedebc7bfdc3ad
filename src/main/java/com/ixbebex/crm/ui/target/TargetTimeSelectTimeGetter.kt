/*
 * Gives the time popup the activity's current time string to preselect.
 */
package com.ixbebex.crm.ui.target

class TargetTimeSelectTimeGetter(private val dialog: TargetTimeDialog) : () -> String {

    override fun invoke(): String {
        return dialog.activity.targetTime
    }
}
