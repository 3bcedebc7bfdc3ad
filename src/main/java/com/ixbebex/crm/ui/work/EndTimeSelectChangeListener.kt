/*
 * Only logs under tag pvTime when the picker's selected time changes. The passed date is ignored.
 */
package com.ixbebex.crm.ui.work

import android.util.Log

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener

import java.util.Date

object EndTimeSelectChangeListener : OnTimeSelectChangeListener {
    override fun onTimeSelectChanged(date: Date?) {
        Log.i("pvTime", "onTimeSelectChanged")
    }
}
