/*
 * Opens the period picker below the date selector and applies the choice to the fragment. While
 * the picker is open, the selector is disabled and drawn as active; the dismiss callback restores
 * it. Confirming either stores a custom range with selectType -1 or stores a preset index, and
 * then reloads every section.
 */
package com.ixbebex.crm.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.R
import java.util.Calendar

class BriefingSelectDataClickListener(private val fragment: BriefingFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment
                .requireView()
                .findViewById<ImageView>(R.id.selectArrow)
                .setImageResource(R.mipmap.jb_sxon_data_icon)
        // Disabled so that a second tap cannot open another picker before this one is dismissed.
        fragment
                .requireView()
                .findViewById<LinearLayout>(R.id.selectData)
                .isEnabled = false
        fragment
                .requireView()
                .findViewById<TextView>(R.id.tvMoth)
                .setTextColor(ContextCompat.getColor(fragment.context!!, R.color.select_text))
        // The last flag tells the dialog whether the custom range is the current choice, judged by
        // the label's text.
        val popupWindow = SelectTimeDialog(fragment.context!!, Calendar.getInstance(), fragment.endTimeStr, fragment.startTimeStr, fragment.selectType, fragment.selectTimeSource, fragment.requireView().findViewById<TextView>(R.id.tvMoth).text == "自定义")
        popupWindow.onEnsure = { item, start, end ->
            if (item == null) {
                fragment.startTimeStr = start
                fragment.endTimeStr = end
                // -1 makes refreshNet keep these dates exactly as given instead of deriving them.
                fragment.selectType = -1
                fragment.requireView().findViewById<TextView>(R.id.tvMoth).text = "自定义"
                fragment.timeNameStr = "${fragment.startTimeStr} ~ ${fragment.endTimeStr}"
            } else {
                fragment.timeNameStr = item.name ?: ""
                // Cleared because refreshNet derives both dates from selectType; timeNameStr takes
                // the preset's label for the detail-screen titles.
                fragment.startTimeStr = ""
                fragment.endTimeStr = ""
                fragment.selectType = item.value
                fragment.requireView().findViewById<TextView>(R.id.tvMoth).text = item.name
            }

            fragment.refreshNet(true, true, true, true, true)
        }
        // Restores the selector's enabled state, arrow icon and label colour, whether the pick was
        // confirmed or not.
        popupWindow.dimssCallBack = {
            fragment
                    .requireView()
                    .findViewById<LinearLayout>(R.id.selectData)
                    .isEnabled = true
            fragment
                    .requireView()
                    .findViewById<ImageView>(R.id.selectArrow)
                    .setImageResource(R.mipmap.jb_sx_data_icon)
            fragment
                    .requireView()
                    .findViewById<TextView>(R.id.tvMoth)
                    .setTextColor(ContextCompat.getColor(fragment.context!!, R.color.c_222222))
        }
        XPopup.Builder(fragment.context)
                .atView(fragment.requireView().findViewById<LinearLayout>(R.id.selectData))
                .offsetY(-10)
                .isClickThrough(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(true)
                .asCustom(popupWindow)
                .show()

    }
}
