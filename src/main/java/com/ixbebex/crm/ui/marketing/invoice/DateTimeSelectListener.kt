/*
 * Writes a picked date into the given TextView, formatted by DateUtils.getDateToYMD, as a
 * time-picker select callback; the View argument is ignored.
 */
package com.ixbebex.crm.ui.marketing.invoice

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.ixbebex.commonlibrary.util.DateUtils

import java.util.Date

internal class DateTimeSelectListener(private val targetView: TextView) : OnTimeSelectListener {

    override fun onTimeSelect(date: Date, v: View?) {//选中事件回调
        targetView.text = DateUtils.getDateToYMD(date)
    }

}
