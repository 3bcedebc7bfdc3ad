/*
 * Hosts the five tab fragments in a pager driven by CommonTabLayout, with a message header shown
 * only on the messages tab. At start it registers with greenrobot EventBus and sets up the
 * observers of the splash and IM view models. It then starts the update check, the device
 * registration, the reminder fetch, the department fetch and the unread count. The messages badge
 * adds up two counts from different sources, UnreadCount events and ImViewModel, and each source
 * rewrites only its own part before showMessageBadge. Creating a group goes through
 * IMSelectUserActivity and onActivityResult before createGroup.
 */
package com.ixbebex.crm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.UpdateDialog
import com.ixbebex.commonlibrary.network.SharedPreferencesHelper
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.GsonUtils
import com.ixbebex.commonlibrary.util.MMkvUtils
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.GloableCallBack
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.MessageUnm
import com.ixbebex.crm.entity.TabEntity
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.fragment.HomeFragment
import com.ixbebex.crm.fragment.MarketingFragment
import com.ixbebex.crm.fragment.MineFragment
import com.ixbebex.crm.fragment.WorkFragment
import com.ixbebex.crm.im.acitivty.IMMorePopWindow
import com.ixbebex.crm.im.acitivty.IMSelectUserActivity
import com.ixbebex.crm.im.acitivty.MessageDialog
import com.ixbebex.crm.im.acitivty.MessageSystemActivity
import com.ixbebex.crm.im.acitivty.NoticeAnnouncementActivity
import com.ixbebex.crm.im.rebuildkit.ConversationListFragment
import com.ixbebex.crm.im.rebuildkit.UnreadCount
import com.ixbebex.crm.im.task.GroupTask
import com.ixbebex.crm.im.viewmodel.ImViewModel
import com.ixbebex.crm.ui.mine.AddressListActivity
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.viewmodel.SplashViewModel
import com.ixbebex.crm.widget.NoScrollViewPager
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页: the five tabs (home, CRM, work, messages, mine). On start it checks for a new version,
 * registers the device, fetches the forced to-do reminders (which MessageDialog shows) and the
 * user's department path. Over the messages tab it offers the announcements, the system messages,
 * the address book and creating a group chat; the tab's badge counts the unread IM messages,
 * system messages and announcements.
 */
class MainActivity : BaseActivity() {

    /**
     * Both view models are scoped to this activity and created on first use.
     */
    private val splashViewModel by lazy { ViewModelProvider(this).get(SplashViewModel::class.java) }
    private val imViewModel by lazy { ViewModelProvider(this).get(ImViewModel::class.java) }

    /**
     * The badge's two parts are kept apart so either can change without losing the other.
     */
    private var imUnreadCount = 0
    private var messageCentreUnreadCount = 0

    /**
     * The order must match fragments and MESSAGE_TAB: index 3 is the messages page.
     */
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
    private val llMessageHeader by lazy { findViewById<LinearLayout>(R.id.llMessageHeader) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initTabs()
        initMessageHeader()
        initViewModel()
        EventBus.getDefault().register(this)

        // 强制提醒: fetched now, and again whenever something asks for them.
        GloableCallBack.showDialogCall = { splashViewModel.getWrokNotice() }
        splashViewModel.updateApp()
        splashViewModel.postDevice()
        // Called through the callback rather than directly, so this first fetch and any later one
        // take the same path.
        GloableCallBack.showDialogCall()
        // Only a non-empty department id starts the department fetch; otherwise the stored path is
        // left as it was.
        UserCacheUtil.userData.departId?.takeIf { it.isNotEmpty() }?.let { splashViewModel.getUserDepartment(it) }
        imViewModel.getUnreadNum()
    }

    override fun onDestroy() {
        // Unregistered before super, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The unread IM messages (the conversation list counts them). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(unreadCount: UnreadCount) {
        // The event's count replaces the previous IM part instead of adding to it.
        imUnreadCount = unreadCount.count
        showMessageBadge()
    }

    /** The message centre was read: its unread counts are fetched again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageUnm: MessageUnm) {
        imViewModel.getUnreadNum()
    }

    private fun showMessageBadge() {
        // Example: 3 IM unread messages plus 2 system messages and 1 announcement show 6; a total
        // of 0 hides the badge.
        val total = imUnreadCount + messageCentreUnreadCount
        if (total > 0) tabMain.showMsg(MESSAGE_TAB, total) else tabMain.hideMsg(MESSAGE_TAB)
    }

    private fun initTabs() {
        val vpMain = findViewById<NoScrollViewPager>(R.id.vpMain)
        // A limit equal to the page count keeps all five fragments once they are created, so
        // switching tabs does not rebuild them.
        vpMain.offscreenPageLimit = fragments.size
        // With this behavior only the current page is resumed and the others stay started.
        vpMain.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]
        }
        tabMain.setTabData(ArrayList<CustomTabEntity>(tabTitles.map { TabEntity(it, 0, 0) }))
        tabMain.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Switches without animation, and shows the header only on the messages tab.
                vpMain.setCurrentItem(position, false)
                llMessageHeader.visibility = if (position == MESSAGE_TAB) View.VISIBLE else View.GONE
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun initMessageHeader() {
        // Pads the header below the status bar.
        ImmersionBar.with(this).titleBarMarginTop(llMessageHeader).init()
        findViewById<TextView>(R.id.tvNoticeEntry).setOnClickListener {
            startActivity(Intent(this, NoticeAnnouncementActivity::class.java))
        }
        findViewById<TextView>(R.id.tvSystemMessageEntry).setOnClickListener {
            startActivity(Intent(this, MessageSystemActivity::class.java))
        }
        findViewById<TextView>(R.id.tvAddressListEntry).setOnClickListener {
            startActivity(Intent(this, AddressListActivity::class.java))
        }
        val ivMessageMore = findViewById<ImageView>(R.id.ivMessageMore)
        ivMessageMore.setOnClickListener {
            IMMorePopWindow(this).apply {
                // 发起群聊: pick the colleagues, then the group is created with them.
                onClick = {
                    startActivityForResult(
                        Intent(this@MainActivity, IMSelectUserActivity::class.java)
                            .putExtra(IMSelectUserActivity.SHOW_SELECT, true)
                            .putExtra(IMSelectUserActivity.SELECT_NUM, Int.MAX_VALUE),
                        REQUEST_CREATE_GROUP
                    )
                }
            }.showPopupWindow(ivMessageMore)
        }
    }

    private fun initViewModel() {
        splashViewModel.updateLiveData.observe(this, Observer {
            val update = it.data
            // Only a successful check that reports an upgrade goes on.
            if (it.status != Status.SUCCESS || update == null || update.upgrade != 1) return@Observer
            // A version the user chose to skip is not offered again, unless it is forced.
            val skipped = SharedPreferencesHelper.getInstance(this).getString("NO_UPDATE")
            // Example: if the stored skipped version equals the offered one and forceUpgrade is
            // not 1, no dialog appears; a different version, or a forced one, shows it.
            if (update.forceUpgrade == 1 || skipped != update.version) {
                // The dialog can't be closed by touching outside, and touches don't pass through
                // to the screen.
                XPopup.Builder(this)
                    .isClickThrough(false)
                    .dismissOnTouchOutside(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(UpdateDialog(this, update))
                    .show()
            }
        })
        splashViewModel.getWrokNoticeLiveData.observe(this, Observer {
            // A failed fetch leaves the earlier reminders in CrmApp as they were.
            if (it.status != Status.SUCCESS) return@Observer
            val notices = it.data ?: emptyList()
            val app = CrmApp._isntance
            // Cleared before filling, so a refetch replaces the reminders instead of appending to
            // them.
            app.messageId.clear()
            app.messageCreate.clear()
            app.messageNotice.clear()
            app.createTime.clear()
            app.scene.clear()
            // The five lists are parallel, with index i of each belonging to the same notice, so
            // they are filled together in one pass.
            notices.forEach { notice ->
                app.messageId.add(notice.id)
                app.messageCreate.add(notice.realname)
                app.messageNotice.add(notice.title)
                app.createTime.add(notice.backlogTime)
                app.scene.add(notice.scene)
            }
            // An empty result clears the lists without opening the dialog.
            if (notices.isNotEmpty()) {
                startActivity(Intent(this, MessageDialog::class.java))
            }
        })
        imViewModel.unreadNumLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // Null data counts as 0, so the IM part alone then sets the badge.
                messageCentreUnreadCount = it.data?.let { unread -> unread.systemCount + unread.announcementCount } ?: 0
                showMessageBadge()
            }
        })
        // The department path (root first) that the target screens open their department tree on.
        splashViewModel.userDepartmentLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // Stored as JSON under user_department; null data is stored as an empty array.
                MMkvUtils.instant.setValue("user_department", GsonUtils.toJson(it.data ?: emptyList<Any>()))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CREATE_GROUP && resultCode == Activity.RESULT_OK) {
            // An empty or missing selection creates nothing.
            val members = data?.getParcelableArrayListExtra<UserInfo>(IMSelectUserActivity.SELECT_RESULT)
            if (!members.isNullOrEmpty()) createGroup(members)
        }
    }

    /**
     * The group is named after its members, the creator first; once created its conversation
     * opens.
     */
    private fun createGroup(members: List<UserInfo>) {
        // Example: creator A with picked members B and C gives "A、B、C". Empty names are dropped,
        // so no doubled separators appear, and only the picked ids are sent as members.
        val name = (listOf(UserCacheUtil.userData.realname ?: "") + members.map { it.realname })
            .filter { it.isNotEmpty() }
            .joinToString("、")
        // Observed with this activity's lifecycle; the conversation opens only if the response
        // carries a group id.
        GroupTask(this).createGroup(name, members.map { it.id }).observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.id?.let { groupId ->
                    RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, groupId, name)
                }
            }
        })
    }

    companion object {
        /**
         * Must equal the messages page's index in tabTitles and fragments.
         */
        private const val MESSAGE_TAB = 3
        /**
         * Request code for the user picker, matched in onActivityResult.
         */
        private const val REQUEST_CREATE_GROUP = 1001
    }
}
