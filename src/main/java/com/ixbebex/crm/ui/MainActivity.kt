package com.ixbebex.crm.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.UpdateDialog
import com.ixbebex.commonlibrary.network.SharedPreferencesHelper
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.GloableCallBack
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TabEntity
import com.ixbebex.crm.fragment.HomeFragment
import com.ixbebex.crm.fragment.MarketingFragment
import com.ixbebex.crm.fragment.MineFragment
import com.ixbebex.crm.fragment.WorkFragment
import com.ixbebex.crm.im.acitivty.MessageDialog
import com.ixbebex.crm.im.rebuildkit.ConversationListFragment
import com.ixbebex.crm.viewmodel.SplashViewModel
import com.ixbebex.crm.widget.NoScrollViewPager

/**
 * 主页: the five tabs (home, CRM, work, messages, mine). On start it checks for a new version,
 * registers the device and fetches the forced to-do reminders, which MessageDialog shows.
 */
class MainActivity : BaseActivity() {

    private val splashViewModel by lazy { ViewModelProvider(this).get(SplashViewModel::class.java) }

    private val tabTitles = arrayOf("首页", "CRM", "工作", "消息", "我的")

    private val fragments: List<Fragment> by lazy {
        listOf(
            HomeFragment.newInstance("home"),
            MarketingFragment.newInstance("crm"),
            WorkFragment.newInstance("work"),
            ConversationListFragment(),
            MineFragment.newInstance("mine")
        )
    }

    private val tabMain by lazy { findViewById<CommonTabLayout>(R.id.tabMain) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initTabs()
        initViewModel()

        // 强制提醒: fetched now, and again whenever something asks for them.
        GloableCallBack.showDialogCall = { splashViewModel.getWrokNotice() }
        splashViewModel.updateApp()
        splashViewModel.postDevice()
        GloableCallBack.showDialogCall()
    }

    private fun initTabs() {
        val vpMain = findViewById<NoScrollViewPager>(R.id.vpMain)
        vpMain.offscreenPageLimit = fragments.size
        vpMain.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]
        }
        tabMain.setTabData(ArrayList<CustomTabEntity>(tabTitles.map { TabEntity(it, 0, 0) }))
        tabMain.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vpMain.setCurrentItem(position, false)
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun initViewModel() {
        splashViewModel.updateLiveData.observe(this, Observer {
            val update = it.data
            if (it.status != Status.SUCCESS || update == null || update.upgrade != 1) return@Observer
            // A version the user chose to skip is not offered again, unless it is forced.
            val skipped = SharedPreferencesHelper.getInstance(this).getString("NO_UPDATE")
            if (update.forceUpgrade == 1 || skipped != update.version) {
                XPopup.Builder(this)
                    .isClickThrough(false)
                    .dismissOnTouchOutside(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(UpdateDialog(this, update))
                    .show()
            }
        })
        splashViewModel.getWrokNoticeLiveData.observe(this, Observer {
            if (it.status != Status.SUCCESS) return@Observer
            val notices = it.data ?: emptyList()
            val app = CrmApp._isntance
            app.messageId.clear()
            app.messageCreate.clear()
            app.messageNotice.clear()
            app.createTime.clear()
            app.scene.clear()
            notices.forEach { notice ->
                app.messageId.add(notice.id)
                app.messageCreate.add(notice.realname)
                app.messageNotice.add(notice.title)
                app.createTime.add(notice.backlogTime)
                app.scene.add(notice.scene)
            }
            if (notices.isNotEmpty()) {
                startActivity(Intent(this, MessageDialog::class.java))
            }
        })
    }
}
