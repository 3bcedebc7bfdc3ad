/*
 * Switches the page to the goal type picked in the goal-type popup. It resets the filters, then
 * sets the title, type and personnel flag from activity.dialogList, aligns the rule label, reloads
 * the rule list and swaps in the matching fragment. Index 0 means personnel goals, 1 customer
 * goals, and any other index products.
 */
package com.ixbebex.crm.ui.target

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.fragment.CustomerGoalCompletionFragment
import com.ixbebex.crm.fragment.ProductCompletionFragment
import com.ixbebex.crm.fragment.UserGoalCompletionFragment

class UserGoalPositionSelected(private val dialog: UserGoalCompletionDialog) : (Int) -> Unit {

    override fun invoke(position: Int) {
        dialog.activity.resetFilter()
        dialog.activity.findViewById<LinearLayout>(R.id.layout_department_staff).visibility =
            if (position == 0) View.VISIBLE else View.GONE
        dialog.activity.userGoalCompletionPosition = position
        // The position indexes dialogList directly, so it must be within the list's bounds.
        dialog.activity.findViewById<TextView>(R.id.tvSelectTitle).text =
            dialog.activity.dialogList[position].name
        dialog.activity.targetAccomplishmentType = dialog.activity.dialogList[position].type
        dialog.activity.isPersonnelGoals = position == 0
        // Only personnel goals keep the department filters; every other type clears the department
        // id, the user id and the label text.
        if (position != 0) {
            dialog.activity.departmentId = ""
            dialog.activity.departmentUserId = ""
            dialog.activity.departmentStr = ""
        }
        val tvTargetRule = dialog.activity.findViewById<TextView>(R.id.tv_target_rule)
        val params = tvTargetRule.layoutParams
        // Gravity changes only when the label sits in a LinearLayout; the params are reassigned
        // below so the change takes effect.
        if (params is LinearLayout.LayoutParams) {
            params.gravity =
                if (dialog.activity.isPersonnelGoals) Gravity.CENTER_HORIZONTAL else Gravity.START
        }
        dialog.activity.findViewById<TextView>(R.id.tv_target_rule).layoutParams = params
        dialog.activity.getTargetRuleList()
        // For example, position 2 adds ProductCompletionFragment with
        // activity.productGoalCompletionFragment.
        dialog.activity.addFragment(
            when (position) {
                0 -> UserGoalCompletionFragment::class.java
                1 -> CustomerGoalCompletionFragment::class.java
                else -> ProductCompletionFragment::class.java
            },
            when (position) {
                0 -> dialog.activity.userGoalCompletionFragment
                1 -> dialog.activity.customerGoalCompletionFragment
                else -> dialog.activity.productGoalCompletionFragment
            }
        )
    }
}
