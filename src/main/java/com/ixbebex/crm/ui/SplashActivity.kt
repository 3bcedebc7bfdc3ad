/*
 * Routes the app's launch. onCreate either starts at once when the agreement flag is stored, or
 * waits on UserAgreementDialog, whose confirm stores the flag and then starts. start() opens
 * MainActivity only when both a refresh token and a cached user id exist, reconnecting IM first if
 * a rong code is cached, and it finishes the splash in both branches.
 */
package com.ixbebex.crm.ui

import android.content.Intent
import android.os.Bundle
import com.ixbebex.commonlibrary.network.Token
import com.ixbebex.commonlibrary.util.Preference
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.im.IMManager
import com.ixbebex.crm.ui.dialog.UserAgreementDialog
import com.ixbebex.crm.util.UserCacheUtil

/**
 * 启动页: asks once for the user agreement (declining closes the app), then opens the main
 * screen for a user who is still logged in (a stored refresh token and user), else the guide.
 */
class SplashActivity : BaseActivity() {

    /**
     * Persisted by the Preference delegate under USER_AGREEMENT, so the dialog comes back on every
     * launch until the first confirm.
     */
    private var agreed by Preference("USER_AGREEMENT", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BaseActivity finishes a second launch from the icon over a running task.
        if (isFinishing) return
        setContentView(R.layout.activity_splash)
        if (agreed) {
            start()
        } else {
            val dialog = UserAgreementDialog()
            // Not cancelable, so back or an outside tap cannot close the dialog without a choice.
            dialog.isCancelable = false
            dialog.setOnClickEnsure {
                agreed = true
                start()
            }
            dialog.show(supportFragmentManager, "UserAgreementDialog")
        }
    }

    private fun start() {
        if (Token.refreshToken.isNotEmpty() && UserCacheUtil.userId.isNotEmpty()) {
            // CrmApp has reopened the user's database; the IM session is opened again here.
            if (UserCacheUtil.rongCode.isNotEmpty()) {
                IMManager.getInstance().connectIM(UserCacheUtil.rongCode)
            }
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, GuideActivity::class.java))
        }
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish()
    }
}
