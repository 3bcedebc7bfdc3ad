/*
 * Reports to the time popup whether the activity's current time choice is custom.
 */
package com.ixbebex.crm.ui.target

class TargetTimeCustomizeGetter(private val dialog: TargetTimeDialog) : () -> Boolean {

    override fun invoke(): Boolean {
        return dialog.activity.targetTimeCustomize
    }
}
