/*
 * Builds a department tree popup for a UserGoalCompletionActivity and wires its callbacks into
 * that activity's state. Showing or dismissing the popup toggles the department label's selected
 * state and arrow icon, and dismissal also clears the activity's popup reference. A confirmed
 * selection replaces the activity's selection set, is split into comma-joined department and user
 * ids plus a short label, and then triggers a completion-rate reload. The popup reads and edits
 * that same set through the getter and default-user callbacks, and hands searches to the activity.
 */
package com.ixbebex.crm.ui.target

import com.ixbebex.crm.R
import com.ixbebex.crm.util.setImageDrawable
import com.ixbebex.crm.widget.DepartmentTreePopupView

import android.widget.TextView

internal class DepartmentViewFactory(private val activity: UserGoalCompletionActivity) : () -> DepartmentTreePopupView {
    override fun invoke() = DepartmentTreePopupView(activity, activity.list, activity.userDepartmentList).apply {
        onDialogDismiss = {
            activity.departmentTreePopWindow = null
            activity.findViewById<TextView>(R.id.tv_department_staff).isSelected = false
            activity.findViewById<TextView>(R.id.tv_department_staff).setImageDrawable(
                    R.mipmap.ib_organization_icon, R.mipmap.pull_down_icon,
            )
        }
        onDialogShow = {
            activity.findViewById<TextView>(R.id.tv_department_staff).isSelected = true
            activity.findViewById<TextView>(R.id.tv_department_staff).setImageDrawable(
                    R.mipmap.ib_organization_icon, R.mipmap.pull_up_on_icon,
            )
        }
        // Example: selections DEPART 3, USER 7, DEPART 5 with first title A give departmentId
        // "3,5", departmentUserId "7" and departmentStr "A...". Both id strings are reset first so
        // earlier picks do not pile up.
        onCallBack = {
            activity.departmentSelectList.clear()
            activity.departmentSelectList.addAll(it)
            activity.departmentUserId = ""
            activity.departmentId = ""
            it.forEachIndexed { index, departmentSelect ->
                if (departmentSelect.dataType == "DEPART") {
                    activity.departmentId += "${departmentSelect.key},"
                } else if (departmentSelect.dataType == "USER") {
                    activity.departmentUserId += "${departmentSelect.key},"
                }
                if (index == 0) {
                    activity.departmentStr = departmentSelect.title
                }
                if (index == 1) {
                    activity.departmentStr += "..."
                }
            }
            // Drop the trailing comma from the joined ids
            if (activity.departmentId.isNotEmpty()) {
                activity.departmentId = activity.departmentId.substring(0, activity.departmentId.length - 1)
            }
            if (activity.departmentUserId.isNotEmpty()) {
                activity.departmentUserId = activity.departmentUserId.substring(
                        0, activity.departmentUserId.length - 1,
                )
            }
            activity.getTargetCompletionRate()
        }
        onGetSelectList = {
            activity.departmentSelectList
        }
        onSetDefaultUserData = {
            if (it.isSelect) {
                activity.departmentSelectList.add(it)
            } else {
                activity.departmentSelectList.remove(it)
            }
        }
        onSearch = {
            activity.searchDepartTree(it)
        }
    }
}
