/*
 * Shows the about screen: it sets the title, shows the installed version name looked up from this
 * package, and styles the privacy-protocol label as an underlined link. Tapping the link opens
 * WebViewActivity, passing the page title and URL as extras.
 */
package com.ixbebex.crm.ui.mine

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.WebViewActivity
import com.ixbebex.crm.util.getAppVersionName

class AboutAppActivity : BaseTitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)
        getTitleBarTitle().text = "关于云帆"
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvVersionNumber).text =
            "版本号 v${getAppVersionName(packageName)}"
        // Setting flags replaces all of the paint's existing flags with only the underline flag,
        // including anti-aliasing, so the next line turns anti-aliasing back on.
        findViewById<TextView>(R.id.tvSecurityProtocol).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tvSecurityProtocol).paint.isAntiAlias = true
        findViewById<TextView>(R.id.tvSecurityProtocol).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("PARAMS_TITLE", "隐私协议")
            intent.putExtra("PARAMS_URL", "https://app.example/#/policy/privacy")
            startActivity(intent)
        }
    }
}
