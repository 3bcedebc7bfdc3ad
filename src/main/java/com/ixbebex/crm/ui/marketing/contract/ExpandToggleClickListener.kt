/*
 * Shows or hides the expandable form section on each click, keeping the arrow selection and the
 * isExpandOpen flag in step, and scrolls to the bottom.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.ixbebex.crm.R

class ExpandToggleClickListener(private val activity: ContractAddActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Both lines read the old flag, which is flipped only at the end; "open" hides the section
        // and deselects the arrow.
        activity.findViewById<LinearLayout>(R.id.layout_expand).visibility = if (activity.isExpandOpen) View.GONE else View.VISIBLE
        activity.findViewById<TextView>(R.id.tv_expand).isSelected = !activity.isExpandOpen

        // 滚动到底部
        activity.findViewById<NestedScrollView>(R.id.layout_scroll).post { activity.findViewById<NestedScrollView>(R.id.layout_scroll).fullScroll(View.FOCUS_DOWN) }

        activity.isExpandOpen = !activity.isExpandOpen
    }
}
