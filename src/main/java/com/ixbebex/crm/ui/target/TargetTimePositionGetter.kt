/*
 * Gives the time popup the index of the activity's currently selected time option.
 */
package com.ixbebex.crm.ui.target

class TargetTimePositionGetter(private val dialog: TargetTimeDialog) : () -> Int {

    override fun invoke(): Int {
        return dialog.activity.targetTimePosition
    }
}
