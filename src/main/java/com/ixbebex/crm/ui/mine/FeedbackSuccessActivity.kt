/*
 * Confirmation screen: the title bar's left area only closes this screen, while the confirm button
 * first asks ActivityManager to finish SuggestionFeedbackActivity and then closes this one.
 */
package com.ixbebex.crm.ui.mine

import android.os.Bundle
import android.widget.TextView

import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R

class FeedbackSuccessActivity :BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_success)
        titleBarLeftLayout.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvComfirm).setOnClickListener {
            ActivityManager.finishActivity(SuggestionFeedbackActivity::class.java)
            finish()
        }
    }
}
