/*
 * Passes a menu request back to CustomerDetailActivity. onCreate reads the weak opener reference
 * and checks that the detail screen is alive and shows the same customer. It then posts the
 * CustomerActionClickListener menu onto that screen and finishes with no transition animation.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * The "more" menu of a customer, opened from the title bar of CustomerDetailActivity. It has no
 * screen of its own: the actions are those of CustomerActionClickListener, shown over the detail
 * screen that opened it (the detail then handles the results: pickers, refresh, close after a
 * delete), and this activity closes at once.
 */
open class CustomerOperateActivity : AppCompatActivity() {

    /**
     * Extra keys and FROM_WHERE values for callers; onCreate here reads only CUSTOMER_ID.
     */
    companion object {
        const val FROM_WHERE = "FROM_WHERE"
        const val PERSONAL_CENTER = "PERSONAL_CENTER"//私海客户详情
        const val SEA_CUSTOMER_DETAIL = "SEA_CUSTOMER_DETAIL"//公海客户详情
        const val ROLET_KEY = "ROLET_KEY"
        const val CUSTOMER_STATUS = "CUSTOMER_STATUS"
        const val CUSTOMER_ID = "CUSTOMER_ID"
        const val WECHAT_NAME = "WECHAT_NAME"
        const val TELEPHONE = "TELEPHONE"

        /**
         * The detail screen that opens the menu; CustomerDetailActivity sets it just before
         * starting this activity.
         */
        internal var opener: WeakReference<CustomerDetailActivity>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the reference is weak, this static field does not keep a closed detail screen
        // alive; get() returns null once that screen has been collected.
        val detail = opener?.get()
        // Only the detail screen of the same customer gets the menu.
        if (detail != null && !detail.isFinishing &&
            detail.intent.getStringExtra(CustomerDetailActivity.USER_ID) == intent.getStringExtra(CUSTOMER_ID)
        ) {
            // Posting to the detail's view queue builds the menu later, on the detail's own
            // window, after this onCreate returns.
            detail.window.decorView.post { CustomerActionClickListener(detail).onClick(null) }
        }
        finish()
        // Zero enter and exit animations make the open-and-close invisible.
        overridePendingTransition(0, 0)
    }
}
