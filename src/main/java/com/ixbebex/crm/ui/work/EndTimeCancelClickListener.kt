/*
 * Only logs an info message under tag pvTime when clicked; nothing else happens.
 */
package com.ixbebex.crm.ui.work

import android.util.Log
import android.view.View

object EndTimeCancelClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Log.i("pvTime", "onCancelClickListener")
    }
}
