/*
 * Shows the first-run guide. It clears the stored user, disconnects and logs out of RongIM, fills
 * a banner with four guide images and wires buttons to the login and free-trial screens.
 */
package com.ixbebex.crm.ui

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.ixbebex.commonlibrary.network.AppInfo
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.GuideImageAdapter
import com.ixbebex.crm.interfaces.CustomClickListener
import io.rong.imkit.RongIM

class GuideActivity : BaseActivity() {

    companion object {
        const val RC_CAMERA_AND_LOCATION = 10000
    }

    private var urls = listOf(R.mipmap.icon_guide_one,R.mipmap.icon_guide_two, R.mipmap.icon_guide_three,R.mipmap.icon_guide_four)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        // 清空登录用户信息
        AppInfo.writeFirstUser("")
        // 清空登录用户融云Token
        RongIM.getInstance().disconnect()//断开连接
        RongIM.getInstance().logout()    // 断开融云连接
        initAdapter()
        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            startActivity(Intent(this,LoginActivity::class.java))
        }
        // CustomClickListener delivers taps through onSingleClick, and the trial screen is opened
        // from there rather than from a plain click listener.
        findViewById<LinearLayout>(R.id.llFreeUse).setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick(fast: Boolean) {
                startActivity(Intent(this@GuideActivity,ApplyTrialActivity::class.java))
            }

        })
    }

    private fun initAdapter(){
        val adapter= GuideImageAdapter(this, urls)
        // The adapter is set on the typed Banner. The later calls look up the same view again with
        // wildcard types, registering it with this activity's lifecycle and attaching the separate
        // CircleIndicator from the layout.
        findViewById<Banner<Int, GuideImageAdapter>>(R.id.banner).setAdapter(adapter)
        findViewById<Banner<*, *>>(R.id.banner).addBannerLifecycleObserver(this)
        findViewById<Banner<*, *>>(R.id.banner).setIndicatorGravity(1)
        findViewById<Banner<*, *>>(R.id.banner).setIndicator(findViewById<CircleIndicator>(R.id.indicator),false)
    }

}
