/*
 * Click handler that only writes an info log under the pvTime tag.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.util.Log
import android.view.View

object EndTimeCancelListener : View.OnClickListener {

    override fun onClick(v: View?) {
        Log.i("pvTime", "onCancelClickListener")
    }

}
