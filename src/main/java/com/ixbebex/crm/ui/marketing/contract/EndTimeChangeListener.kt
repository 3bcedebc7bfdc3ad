/*
 * Date-change callback for a picker that only logs under the pvTime tag and ignores the date, even
 * when null.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.util.Log

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener

import java.util.Date

object EndTimeChangeListener : OnTimeSelectChangeListener {

    override fun onTimeSelectChanged(date: Date?) {
        Log.i("pvTime", "onTimeSelectChanged")
    }

}
