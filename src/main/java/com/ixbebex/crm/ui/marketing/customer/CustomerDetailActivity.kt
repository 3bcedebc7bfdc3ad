/*
 * Shows the detail screen for one customer. onCreate reads the customer id, the sea flag and the
 * initial chat type from the launching intent, then sets up the header, the tab pager and the
 * buttons. It asks AllCustomerViewModel for the detail, attachments and team. The answers come
 * back through the LiveData observers registered in initModel. Those observers refill the header
 * through updateUIData, rebuild the team lists, or post RefreshCustomerList and close the screen
 * after an operation finishes. The sea flag changes the page count, the tabs shown and the
 * permission checks used. RefreshCustomerDetail and RefreshToDo events, and some activity results,
 * run initData again.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.tools.ToastUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.convertDpToPixel
import com.ixbebex.commonlibrary.util.metrics
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Constants
import com.ixbebex.crm.entity.CustomerDetail
import com.ixbebex.crm.entity.CustomerLevel
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.RefreshCustomerList
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.entity.SelectStatistic
import com.ixbebex.crm.entity.TagInfo
import com.ixbebex.crm.entity.TrendsCreateInfo
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.entity.WeChat
import com.ixbebex.crm.entity.WeworkCustomer
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.marketing.trends.TrendsWriteFollowUpCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.trends.fragment.TrendsListFragment
import com.ixbebex.crm.ui.work.CreateToDoListActivity
import com.ixbebex.crm.ui.work.ToDoListActivity
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.viewVisibleOrGone
import kotlinx.android.synthetic.main.customer_detail_activity.*
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 客户详情页
 * */
class CustomerDetailActivity : BaseTitleActivity() {

    /**
     * Keys for the intent extras this screen reads or forwards, plus request codes that
     * onActivityResult compares with the incoming requestCode to choose a reaction.
     */
    companion object {
        const val LEARD_ID = "LEARD_ID"
        const val FROM_SEA = "FROM_SEA"
        const val USER_ID = "USER_ID"
        const val WECHAT_TYPE = "WECHAT_TYPE"
        const val PAGE_TYPE_PARTICIPANT = 0x2713 //参与人页面
        const val PAGE_TYPE_PARTICIPANT_ADD = 0x2714 //参与人添加页面

        const val ASSIGN_CHARGE = 2
        const val DISTRI_BUTION = 3
    }

    /**
     * Set from FROM_SEA in onCreate. When true, the pager has three pages instead of four, the
     * team tab, charge row and bottom bar are hidden, and the Oc permission checks are used
     * instead of the normal ones.
     */
    var fromSea: Boolean = false
    /**
     * 0 means no bound chat account, 1 means enterprise chat and 2 means personal WeChat. It
     * starts from the WECHAT_TYPE extra so the badge can show before data arrives. updateUIData
     * then overwrites it from the loaded detail.
     */
    private var status = 0
    /**
     * Holds the import permission chosen in isWeChatLayout. When true, the chat record entry is
     * always shown, and the value is forwarded to WxUserChatActivity as IS_ENTERPRISE_WE_CHAT.
     */
    private var weChatLayoutVisible = false
    private var followUpRecordVisible = false
    /**
     * Customer id from the USER_ID extra. The non-null assertion in onCreate throws if the extra
     * is missing, so every later use can rely on a non-null value.
     */
    private var userId = ""

    /**
     * Null until the pager builds page 0. initData calls refreshUI on it through a safe call, so a
     * reload before the trends page exists only skips that refresh.
     */
    private var mTrendsListFragment: TrendsListFragment? = null
    /**
     * Null until the first successful detail result. Click handlers read it with safe calls, so
     * the to-do button does nothing before loading, and other buttons forward null fields.
     */
    var customerDetail: CustomerDetail? = null //客户详情
    /**
     * principalList and participantList are cleared and refilled on every successful team result.
     * principalList ends with at most one entry, the leader.
     */
    val principalList = ArrayList<UserData>()
    val participantList = ArrayList<UserData>()
    /**
     * Copy of the loaded tags, cleared and refilled in updateUIData before it is turned into the
     * CustomerLevel list the tag view shows.
     */
    private var mTagList = mutableListOf<TagInfo>()   //标签列表
    /**
     * Only assigned when the loaded follow-up time is non-empty, so it keeps the last non-empty
     * value across reloads.
     */
    private var followUpRecordTime = ""

    /**
     * Shared by reference with customerSelectAdapter. updateUIData mutates it in place and then
     * calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    val selectSource = mutableListOf<SelectStatistic>()
    /**
     * Created on first access. Its constructor asserts that the USER_ID extra is non-null, like
     * onCreate does.
     */
    val customerSelectAdapter: CustomerSelectAdapter by lazy {
        CustomerSelectAdapter(
            this,
            selectSource,
            intent.getStringExtra(USER_ID)!!
        )
    }


    /**
     * Scoped to this activity through ViewModelProvider(this), so the same instance, and its
     * LiveData, survives a configuration change. It is created on first access.
     */
    internal val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    /**
     * Chooses between the normal and sea import permission. It must run after fromSea is read and
     * before initView, because weChatRecordVisible reads the result.
     */
    private fun isWeChatLayout() {
        weChatLayoutVisible = if (!fromSea) {
            AllAuthorityUtil.instant.getCustomerImportWework.invoke()
        } else {
            AllAuthorityUtil.instant.getOcCustomerImportWework.invoke()
        }
    }

    /**
     * The order matters here. The extras must be read before isWeChatLayout and initView use
     * fromSea, userId and status. initView fires requests before initModel attaches observers, but
     * LiveData gives its latest value to an observer once the activity is started, so those
     * results still arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_detail_activity)
        fromSea = intent.getBooleanExtra(FROM_SEA, false)
        userId = intent.getStringExtra(USER_ID)!!

        status = intent.getIntExtra(WECHAT_TYPE, 0)
        isWeChatLayout()
        initView()
        initModel()

        // Subscribes the two onEvent handlers. The subscription is removed in onDestroy before the
        // base class tears down.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    //EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshCustomerDetail) {
        // Reloads attachments, the team and the trends list. The header detail is not fetched
        // again here.
        initData()
    }

    private fun initView() {
        getTitleBarTitle().text = "客户详情"
        getTitleBarRightImg().setImageResource(R.mipmap.icon_title_more)
        // Hidden first and then decided by weChatRecordVisible a few lines below. line1 always
        // mirrors tvShowChatRecord.
        tvShowChatRecord.visibility = View.GONE
        line1.visibility = View.GONE
        // Exactly one of layout_bottom_do and tv_write_follow_up is visible: the bottom bar in
        // normal mode, the standalone follow-up button in sea mode.
        layout_bottom_do.visibility = if (fromSea) {
            View.GONE
        } else {
            View.VISIBLE
        }
        tv_write_follow_up.visibility = if (!fromSea) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // This mapping of status to badge text is repeated in updateUIData. Both copies must stay
        // in sync.
        tv_bind_wechat_type.text = when (status) {
            1 -> "企微"
            2 -> "微信"
            else -> ""
        }

        tv_bind_wechat_type.visibility = if (status != 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Does nothing until customerDetail is loaded. The customer id is sent as a string.
        tvCreateToDo.setOnClickListener {
            customerDetail?.let {
                val toDoIntent = Intent(this@CustomerDetailActivity, CreateToDoListActivity::class.java)
                toDoIntent.putExtra("CUSTOMER_NAME", it.name)
                toDoIntent.putExtra("CUSTOMER_ID", it.id.toString())
                startActivity(toDoIntent)
            }
        }

        weChatRecordVisible()
        // The more-actions icon is shown according to customerUnOperationAuthority, which is given
        // the sea flag.
        getTitleBarRightImg().visibility = viewVisibleOrGone(AllAuthorityUtil.instant.customerUnOperationAuthority.invoke(fromSea))
        getTitleBarRightImg().setOnClickListener {
            // In sea mode the menu opens OcMorePopMenuActivity with the id, nickname and phone.
            // Otherwise it opens CustomerOperateActivity, which also receives the role key and the
            // current phase name.
            val intent = if (fromSea) {
                Intent(this@CustomerDetailActivity, OcMorePopMenuActivity::class.java).apply {
                    putExtra(CustomerOperateActivity.FROM_WHERE, CustomerOperateActivity.SEA_CUSTOMER_DETAIL)
                    putExtra(LEARD_ID, intent.getStringExtra(LEARD_ID))
                    putExtra(CustomerOperateActivity.CUSTOMER_ID, userId)
                    putExtra(CustomerOperateActivity.WECHAT_NAME, customerDetail?.wechat?.nickname)
                    putExtra(CustomerOperateActivity.TELEPHONE, customerDetail?.phone)
                }
            } else {
                Intent(this@CustomerDetailActivity, CustomerOperateActivity::class.java).apply {
                    putExtra(CustomerOperateActivity.FROM_WHERE, CustomerOperateActivity.PERSONAL_CENTER)
                    putExtra(CustomerOperateActivity.ROLET_KEY, CRMCacheUtil.getRoletKey())
                    putExtra(LEARD_ID, intent.getStringExtra(LEARD_ID))
                    putExtra(CustomerOperateActivity.CUSTOMER_STATUS, customerDetail?.phaseName)
                    putExtra(CustomerOperateActivity.CUSTOMER_ID, userId)
                    putExtra(CustomerOperateActivity.WECHAT_NAME, customerDetail?.wechat?.nickname)
                    putExtra(CustomerOperateActivity.TELEPHONE, customerDetail?.phone)
                }
            }
            // Handing over a WeakReference lets CustomerOperateActivity reach this screen without
            // keeping it from being garbage-collected once it is destroyed.
            CustomerOperateActivity.opener = java.lang.ref.WeakReference(this)
            startActivity(intent)
        }

        //代办列表
        img_upcoming.setOnClickListener {
            val mIntent = Intent(this, ToDoListActivity::class.java)
            // Falls back to an empty business id when the detail has not loaded yet.
            val cid: String = customerDetail?.id?.toString() ?: ""
            mIntent.putExtra("businessId", cid)
            mIntent.putExtra("businessType", "customer")
            startActivity(mIntent)
        }

        // Page 0 starts selected, and onPageSelected does not fire for the initial page, so the
        // trends tab is bolded by hand here.
        val tvTrends = findViewById<TextView>(R.id.tvTrends)
        tvTrends.paint.isFakeBoldText = true
        // Tabs map to pager positions. Attachments sit at index 2 in sea mode, where the team page
        // is absent, and at index 3 otherwise. relativeTeam is hidden in sea mode, so its index 2
        // is only reachable in normal mode.
        relativeTrends.setOnClickListener {
            viewPager.currentItem = 0
        }
        relativeData.setOnClickListener {
            viewPager.currentItem = 1
        }

        relativeTeam.setOnClickListener {
            viewPager.currentItem = 2
        }
        relativeEnclosure.setOnClickListener {
            if (fromSea) {
                viewPager.currentItem = 2
            } else {
                viewPager.currentItem = 3
            }
        }

        // 顶部切换选项
        val linearLayoutManager = LinearLayoutManager(this)
        // Lays the statistics items out in one horizontal row. The scroll listener in updateUIData
        // moves viewFlag as this row scrolls.
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        selectRecycle.layoutManager = linearLayoutManager
        selectRecycle.adapter = customerSelectAdapter

        // Sets up the pager and its tab styling, then requests attachments and the team.
        initFragment()

        initData()

        //客户阶段实时跟进
        llCustomerStatus.setOnClickListener {
            val intent = Intent(this@CustomerDetailActivity, CustomerStatusActivity::class.java)
            intent.putExtra("CUSTOMER_ID", userId)
            intent.putExtra("PHASE_ID", customerDetail?.phaseId)
            intent.putExtra("CUSTOMER_ID", customerDetail?.id.toString())
            intent.putExtra("CUSTOMER_NAME", customerDetail?.name)
            intent.putExtra("LEADER_ID", customerDetail?.leaderId)
            intent.putExtra("LEADER_NAME", customerDetail?.leaderName)
            startActivity(intent)
        }
        // This handler and the one on tv_write_follow_up open the same follow-up editor, with an
        // empty TrendsCreateInfo and the customer id used as both target and customer. A toast
        // replaces the navigation when the id is empty.
        tvWriteFollowUp.setOnClickListener {
            if (userId.isNotEmpty()) {
                TrendsWriteFollowUpCreateOrEditActivity.start(
                    context = this@CustomerDetailActivity,
                    targetId = userId,
                    customerId = userId,
                    info = TrendsCreateInfo("", "", "", "", ""),
                    source = Constants.TrendsPageJumpSource.CUSTOMER
                )
            } else {
                showShortCenterToast("客户ID不能为空")
            }
        }
        tv_write_follow_up.setOnClickListener {
            if (userId.isNotEmpty()) {
                TrendsWriteFollowUpCreateOrEditActivity.start(
                    context = this@CustomerDetailActivity,
                    targetId = userId,
                    customerId = userId,
                    info = TrendsCreateInfo("", "", "", "", ""),
                    source = Constants.TrendsPageJumpSource.CUSTOMER
                )
            } else {
                showShortCenterToast("客户ID不能为空")
            }
        }

        // The 500 ms spin runs once per click and only as feedback. The synced data comes back
        // through syncWechatInfoData in initModel.
        llUpdateInfo.setOnClickListener {
            val rotation = ObjectAnimator.ofFloat(ivSyncWeChatData, "rotation", 0f, 360f).setDuration(500)
            rotation.start()
            allCustomerViewModel.syncWeChatInfo(userId)
        }
        tvShowChatRecord.setOnClickListener {
            showChatRecord()
        }

        // Hands each of these header text views to Util.showClipPopup, including the WeChat name
        // and number shown by the chat sections.
        Util.showClipPopup(this@CustomerDetailActivity, tvWeChatName)
        Util.showClipPopup(this@CustomerDetailActivity, tvWeChatNumber)
        Util.showClipPopup(this@CustomerDetailActivity, tvCustomerNo)
        Util.showClipPopup(this@CustomerDetailActivity, tvCustomerLevele)
        Util.showClipPopup(this@CustomerDetailActivity, tvchargeName)
        Util.showClipPopup(this@CustomerDetailActivity, tvFollowTime)
        // Starts the header load. The customerDetailLiveData observer passes the result to
        // updateUIData or closes the screen.
        allCustomerViewModel.getCustomerDetail(userId, fromSea)
    }

    /**
     * Shows the chat record entry whenever the import permission was granted. Otherwise it falls
     * back to the chat-record permission. showEnterpriseWeChatUI may later force it visible.
     */
    private fun weChatRecordVisible() {
        if (weChatLayoutVisible) {
            tvShowChatRecord.visibility = View.VISIBLE
        } else {
            tvShowChatRecord.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getCustomerChatRecord.invoke())
        }
        line1.visibility = tvShowChatRecord.visibility
    }


    /**
     * Opens the tag editor with the whole loaded detail and the sea flag. It is reached only from
     * tag clicks while the edit permission is held.
     */
    private fun editTag() {
        val intent = Intent(this, TagEditActivity::class.java)
        intent.putExtra("CUSTOMER_DETAIL", customerDetail)
        intent.putExtra(CustomerDetailActivity.FROM_SEA, fromSea)
        startActivity(intent)
    }

    /**
     * 【微信记录】
     */
    private fun showChatRecord() {
        // Sends the current detail, the import-permission flag and the current status code to the
        // chat record screen. Those values reflect the last detail load.
        val intent = Intent(this, WxUserChatActivity::class.java)
        intent.putExtra("CUSTOMER_DETAIL", customerDetail)
        intent.putExtra("IS_ENTERPRISE_WE_CHAT", weChatLayoutVisible)
        intent.putExtra("IS_ENTERPRISE_WE_CHAT_RECORD", status)
        startActivity(intent)
    }

    /**
     * 更新跟进时间
     * */
    fun updateFollowUpTime(time: String) {
        // Refreshes the follow-up time by reloading the whole detail. The new time reaches
        // tvFollowTime through updateUIData.
        allCustomerViewModel.getCustomerDetail(userId, fromSea)
    }

    /**
     * Page layout in normal mode is trends, data, team, attachments. In sea mode it is trends,
     * data, attachments, and the team tab and charge row are hidden to match.
     */
    private fun initFragment() {
        if (fromSea) {
            linear_charge.visibility = View.GONE
            relativeTeam.visibility = View.GONE
        } else {
            linear_charge.visibility = View.VISIBLE
            relativeTeam.visibility = View.VISIBLE
        }
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, pages get setUserVisibleHint calls rather than
        // lifecycle capping. A state pager adapter may destroy pages and call getItem again later.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

            // Must agree with getItem and with the tab click indexes: 3 pages in sea mode, 4
            // otherwise.
            override fun getCount(): Int {//将要加载的页面的总个数
                return if (fromSea) {
                    3
                } else {
                    4
                }
            }

            // Each call builds a new fragment. Rebuilding page 0 replaces mTrendsListFragment, so
            // initData always refreshes the most recently created trends fragment.
            override fun getItem(position: Int): Fragment {//每个条目的内容

                return when (position) {
                    0 -> {
                        // The customer id is given both to newInstance and to setCustomerId.
                        mTrendsListFragment = TrendsListFragment.newInstance(
                            intent.getStringExtra(USER_ID)!!,
                            Constants.TrendsPageJumpSource.CUSTOMER
                        )
                        mTrendsListFragment?.setCustomerId(intent.getStringExtra(USER_ID)!!)
                        mTrendsListFragment!!
                    }
                    1 -> {
                        CustomerDataFragment()
                    }
                    2 -> {
                        if (fromSea) {
                            CustomerEnclosureFragment.getFragment(intent.getStringExtra(USER_ID)!!)
                        } else {
                            CustomerTeamFragment()
                        }
                    }
                    else -> {
                        CustomerEnclosureFragment.getFragment(intent.getStringExtra(USER_ID)!!)
                    }
                }
            }

        }



        // Only onPageSelected does any work: it underlines and bolds the tab for the selected page
        // and greys the others.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {

                        lineTrends.visibility = View.VISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.INVISIBLE

                        tvTrends.paint.isFakeBoldText = true
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = false

                        tvTrends.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_222))
                        tvData.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                        tvEnclosure.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                    }
                    1 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.VISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.INVISIBLE

                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = true
                        tvTeam.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = false

                        tvTrends.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                        tvData.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_222))
                        tvTeam.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                        tvEnclosure.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                    }
                    // Position 2 is the attachments tab in sea mode and the team tab otherwise,
                    // matching the page table in getItem.
                    2 -> {
                        if (fromSea) {
                            lineTrends.visibility = View.INVISIBLE
                            lineData.visibility = View.INVISIBLE
                            lineTeam.visibility = View.INVISIBLE
                            lineEnclosure.visibility = View.VISIBLE

                            tvTrends.paint.isFakeBoldText = false
                            tvData.paint.isFakeBoldText = false
                            tvTeam.paint.isFakeBoldText = false
                            tvEnclosure.paint.isFakeBoldText = true

                            tvTrends.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                            tvData.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                            tvTeam.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                            tvEnclosure.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_222222))
                        } else {
                            lineTrends.visibility = View.INVISIBLE
                            lineData.visibility = View.INVISIBLE
                            lineTeam.visibility = View.VISIBLE
                            lineEnclosure.visibility = View.INVISIBLE

                            tvTrends.paint.isFakeBoldText = false
                            tvData.paint.isFakeBoldText = false
                            tvTeam.paint.isFakeBoldText = true
                            tvEnclosure.paint.isFakeBoldText = false

                            tvTrends.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                            tvData.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                            tvTeam.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_222222))
                            tvEnclosure.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                        }
                    }
                    3 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.VISIBLE

                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = true

                        tvTrends.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                        tvData.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_666))
                        tvEnclosure.setTextColor(ContextCompat.getColor(this@CustomerDetailActivity, R.color.c_222222))
                    }
                    else -> {
                    }
                }
            }

        })
    }


    /**
     * Attachments are requested in both modes, the team only outside the sea. The trends list
     * refreshes only if its fragment already exists.
     */
    private fun initData() {
        allCustomerViewModel.getCustomerEnclose(intent.getStringExtra(USER_ID)!!, 1, null, fromSea) //附件
        if (!fromSea) allCustomerViewModel.getCustomerTeam(intent.getStringExtra(USER_ID)!!) //客户团队

        mTrendsListFragment?.refreshUI()
    }

    /**
     * Registers one observer per ViewModel stream. The observers are tied to this activity, so
     * results stop arriving after it is destroyed.
     */
    private fun initModel() {
        allCustomerViewModel.customerTeamLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let { team ->
                    participantList.clear()
                    principalList.clear()

                    // Each member is copied into UserData with its userId used as both id and
                    // userId, and realname as username.
                    for (user in team.partakeList) {
                        participantList.add(
                            UserData(
                                userId = user.userId,
                                username = user.realname,
                                id = user.userId,
                                avatar = user.avatar,
                                realname = user.realname,
                                post = user.post
                            )
                        )
                    }
                    // The leader is added only when present and its userId is not an empty string.
                    team.lead?.let { mLead ->
                        if (mLead.userId != "") {
                            principalList.add(
                                UserData(
                                    userId = mLead.userId,
                                    username = mLead.realname,
                                    id = mLead.userId,
                                    avatar = mLead.avatar,
                                    realname = mLead.realname
                                )
                            )
                        }
                    }
                }
            }
        })

        // A loading state shows the dialog. A success without data closes the screen instead of
        // showing an empty header.
        allCustomerViewModel.customerDetailLiveData.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> showLoadingDialog("")
                Status.ERROR -> dismissLoadingDialog()
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    it.data?.let { data ->
                        updateUIData(data)
                    } ?: let {
                        finish()
                    }
                }
            }
        })

        // After a delete succeeds, the list screen is told to refresh, this screen closes, and a
        // toast confirms.
        allCustomerViewModel.delCustomerLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                EventBus.getDefault().post(RefreshCustomerList())
                finish()
                ToastUtils.s(this@CustomerDetailActivity, "删除成功")

            }
        })

        // Only the first entry of resultData is checked. success equal to 1 reloads attachments,
        // team and trends. Any other value shows the server's result text as a toast.
        allCustomerViewModel.updateCustomerChargeLiveData.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> showLoadingDialog("")
                Status.ERROR -> dismissLoadingDialog()
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    it.data?.let { data ->
                        val result = data.resultData[0]
                        if (result.success == 1) {
                            initData()
                        } else {
                            ToastUtils.s(this@CustomerDetailActivity, result.result)
                        }
                    }
                }
            }
        })

        // Return to sea, receive, distribute and sea delete all end the same way on success: the
        // list is told to refresh and this screen closes. Other states are ignored, with no
        // loading dialog.
        allCustomerViewModel.backSeaLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                EventBus.getDefault().post(RefreshCustomerList())
                finish()
            }
        })

        allCustomerViewModel.receiveCustomerLiveDeta.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                EventBus.getDefault().post(RefreshCustomerList())
                finish()
            }
        })

        allCustomerViewModel.distributionCustomerLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                EventBus.getDefault().post(RefreshCustomerList())
                finish()
            }
        })

        allCustomerViewModel.delSeaCustomerLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                EventBus.getDefault().post(RefreshCustomerList())
                finish()
            }
        })

        // 同步微信数据
        allCustomerViewModel.syncWechatInfoData.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                showShortCenterToast("同步数据成功")
                it.data?.let { data ->
                    updateUIData(data)
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
    }

    //查询成功后，更新页面UI
    private fun updateUIData(detail: CustomerDetail) {
        // Fills the header from a loaded detail and keeps it as customerDetail for the click
        // handlers. GOVERNMENT and COMPANY get their own logos, and any other type, including
        // null, gets the personal one.
        if (detail.type == "GOVERNMENT") {
            imgDetailLogo.setImageResource(R.mipmap.icon_detail_government)
        } else if (detail.type == "COMPANY") {
            imgDetailLogo.setImageResource(R.mipmap.icon_detail_company)
        } else {
            imgDetailLogo.setImageResource(R.mipmap.icon_detial_personal)
        }
        tvCustomerName.text = detail.name
        val taskList = detail.backlogVOS

        // The to-do icon is shown only when the customer has at least one backlog entry.
        if (taskList.isNullOrEmpty()) {
            img_upcoming.visibility = View.GONE
        } else {
            img_upcoming.visibility = View.VISIBLE
        }

        // The code is written only when non-empty, so an empty code leaves whatever text the view
        // already had.
        if (!detail.code.isNullOrEmpty()) {
            tvCustomerNo.text = detail.code
        }

        if (!detail.level.isNullOrEmpty()) {
            tvCustomerLevele.text = detail.level
        } else {
            tvCustomerLevele.text = "无级别"
        }
        if (detail.leaderName != "") {
            tvchargeName.text = detail.leaderName
        } else {
            tvchargeName.text = "--"
        }

        if (!detail.followUpTime.isNullOrEmpty()) {
            followUpRecordTime = detail.followUpTime
            tvFollowTime.text = followUpRecordTime
        } else {
            tvFollowTime.text = "--"
        }

        // Click handlers see the new detail only from this point on.
        customerDetail = detail

        // A phase is shown only when both its id and its name are non-empty. Otherwise the text
        // shows the none label.
        if (detail.phaseId.isNotEmpty() && detail.phaseName.isNotEmpty()) {
            val str = "客户阶段：${detail.phaseName}"
            tvCustomerStatusTxt.text = str
        } else {
            tvCustomerStatusTxt.text = "客户阶段：暂无"
        }

        // Recomputes chat record visibility from permissions. The enterprise branch below can
        // still force it visible.
        weChatRecordVisible()

        // The account block is hidden first and shown again only by whichever account branch
        // applies below.
        llWeChatInfo.visibility = View.GONE

        val weWorkCustomer = detail.weworkCustomerVO

        // An enterprise external id takes precedence over a WeChat id. For example, externalId "a"
        // and wechatId "b" give 1, and only the enterprise section is drawn.
        status = if (!weWorkCustomer?.externalId.isNullOrEmpty()) {
            1
        } else if (detail.wechatId.isNotEmpty()) {
            2
        } else {
            0
        }

        tv_bind_wechat_type.text = when (status) {
            1 -> "企微"
            2 -> "微信"
            else -> ""
        }

        tv_bind_wechat_type.visibility = if (status != 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Status 2 occurs exactly when there is no external id and wechatId is non-empty, so the
        // else-if here draws the personal WeChat section in that case.
        if (status == 1) {
            showEnterpriseWeChatUI(detail.weworkCustomerVO)

        } else if (detail.wechatId.isNotEmpty()) {
            showWeChatUI(detail.wechat)
        }

        // The six statistics keys are rebuilt from scratch on every call, so repeated loads never
        // duplicate entries.
        selectSource.clear()
        selectSource.add(SelectStatistic("saleChanceCount", "销售机会"))
        selectSource.add(SelectStatistic("contractCount", "合同订单"))
        selectSource.add(SelectStatistic("contactsCount", "联系人"))
        selectSource.add(SelectStatistic("payPlanCount", "回款计划"))
        selectSource.add(SelectStatistic("payOrderCount", "回款单"))
        selectSource.add(SelectStatistic("invoiceCount", "发票"))
        customerSelectAdapter.notifyDataSetChanged()
        // The row shows four items per screen width. The listener moves viewFlag in proportion to
        // how far the row has scrolled over the items beyond the first four.
        if (selectSource.size > 4) {
            selectRecycle.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                val outMetrics = metrics(this@CustomerDetailActivity)
                val widthPixels = outMetrics?.widthPixels
                // Each item is a quarter of the screen width minus 30. For example, a width of
                // 1080 gives (1050 × 0.25) = 262 per item, and two extra items give a sumWidth of
                // 524.
                val sumWidth = ((widthPixels!! - 30) * 0.25).toInt() * (selectSource.size - 4)
                var mmRvScrollx = 0

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // mmRvScrollx accumulates dx into the total horizontal offset. With 262 of 524
                    // scrolled, the ratio is 0.50 at two decimals. Times a 45 px value for 15 dp,
                    // that moves viewFlag 22.5 px.
                    this.mmRvScrollx += dx
                    var mSlidePercent = BigDecimal(mmRvScrollx).divide(BigDecimal(sumWidth), 2, BigDecimal.ROUND_HALF_UP)
                    mSlidePercent = mSlidePercent.multiply(BigDecimal(convertDpToPixel(this@CustomerDetailActivity, 15)))
                    val position = mmRvScrollx / sumWidth

                    viewFlag.translationX = mSlidePercent.toFloat()

                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }
            })
        } else {
            viewFlag.visibility = View.INVISIBLE
        }

        // The edit permission decides both whether the extra edit chip is added and whether tag
        // clicks open the editor.
        val isCustomerEditAuth = if (fromSea) AllAuthorityUtil.instant.getOcCustomerEdit.invoke() else AllAuthorityUtil.instant.getCustomerEdit.invoke()

        // mTagList is cleared first so a reload replaces the tags rather than appending to them.
        mTagList.clear()
        detail.tagList?.let {
            if (it.isNotEmpty()) mTagList.addAll(it)
        }
        // Each tag becomes an unchecked CustomerLevel with weight 0 that keeps its id, name and
        // color.
        val tagList = mutableListOf<CustomerLevel>().apply {
            for (tag in mTagList) {
                add(CustomerLevel(tag.id, tag.name, weight = 0, check = false, color = tag.color))
            }
        }
        // A pseudo-tag with id -1 acts as the edit entry and is appended only when editing is
        // allowed.
        if (isCustomerEditAuth) {
            tagList.add(CustomerLevel(-1, "+编辑标签", weight = 0, check = false))
        }

        // Clicking any chip, not only the edit entry, opens the tag editor when the permission is
        // held.
        tflTag.adapter = CustomerAllFilterDialog.MyTagAdapter(this, tagList, false, false, false, isCustomerEditAuth) { _, _ ->
            if (isCustomerEditAuth) {
                editTag()
            }
        }


    }

    /**
     * Draws the personal WeChat block and shows the sync button, which only this branch makes
     * visible. Names longer than eight characters are cut to the first eight plus an ellipsis; a
     * ten-character name keeps eight.
     */
    private fun showWeChatUI(wechat: WeChat) {
        llUpdateInfo.visibility = View.VISIBLE
        llWeChatInfo.visibility = View.VISIBLE
        Glide.with(this)
            .load(wechat.avatar)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(8)))
            .placeholder(R.drawable.common_default_item_avatar)
            .error(R.drawable.common_default_item_avatar)
            .into(imgWeChat)
        tvWeChatName.text = if (wechat.nickname.length in 0..8) {
            wechat.nickname
        } else {
            "${wechat.nickname.subSequence(0, 8)}..."
        }
        // An empty or null remark or WeChat number is shown as "--".
        tvRemark.text = "备注名：${if (wechat.conRemark.isNullOrEmpty()) "--" else wechat.conRemark}"
        tvWeChatNumber.text = "微信号：${if (wechat.wechatNo.isNullOrEmpty()) "--" else wechat.wechatNo}"
    }

    /**
     * Draws the enterprise chat block. A null customer leaves the section as updateUIData set it,
     * hidden. Hides the sync button and forces the chat record entry visible.
     */
    private fun showEnterpriseWeChatUI(weworkCustomer: WeworkCustomer?) {
        weworkCustomer ?: return

        // A null avatar becomes an empty string, and the placeholder and error drawable cover the
        // missing image.
        Glide.with(this)
            .load(weworkCustomer.avatar ?: "")
            .apply(RequestOptions.bitmapTransform(RoundedCorners(8)))
            .placeholder(R.drawable.common_default_item_avatar)
            .error(R.drawable.common_default_item_avatar)
            .into(imgWeChat)
        llUpdateInfo.visibility = View.GONE
        // The block is shown only with an external id. When called from updateUIData, status 1
        // already requires one.
        llWeChatInfo.visibility = if (weworkCustomer.externalId.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvShowChatRecord.visibility = View.VISIBLE
        line1.visibility = tvShowChatRecord.visibility
        tvWeChatName.text = if (weworkCustomer.name.length in 0..8) {
            weworkCustomer.name
        } else {
            "${weworkCustomer.name.subSequence(0, 8)}..."
        }
        tvRemark.text = "备注名：${if (weworkCustomer.remark.isNullOrEmpty()) "--" else weworkCustomer.remark}"
        // The number label's prefix follows status, and a missing external id prints "--".
        tvWeChatNumber.text = "${if (status == 1) "企微" else "微信"}号：${if (weworkCustomer.externalId.isNullOrEmpty()) "--" else weworkCustomer.externalId}"

    }

    /**
     * Only results with RESULT_OK are handled. From a non-empty SELECTED_USER_LIST only the first
     * user is used. ASSIGN_CHARGE sets that user as the person in charge, and DISTRI_BUTION
     * distributes the customer to them. Note that the two ViewModel calls take the customer and
     * user ids in opposite order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            val dataList = data?.getParcelableArrayListExtra<UserInfoClick>("SELECTED_USER_LIST")
            if (!dataList.isNullOrEmpty() && dataList.size > 0) {
                if (requestCode == ASSIGN_CHARGE) {
                    allCustomerViewModel.updateCustomerCharge(intent.getStringExtra(USER_ID)!!, dataList[0].id) //指定负责人
                    // The list refresh is posted right after the request is started, before its
                    // result arrives.
                    EventBus.getDefault().post(RefreshCustomerList())
                } else if (requestCode == DISTRI_BUTION) {

                    allCustomerViewModel.distributionCustomer(dataList[0].id, intent.getStringExtra(USER_ID)!!) //分配
                    EventBus.getDefault().post(RefreshCustomerList())
                }
            }

            // Both participant request codes reload attachments, the team and the trends list,
            // whether or not a user list came back.
            if (requestCode == PAGE_TYPE_PARTICIPANT) {
                initData()
            }
            if (requestCode == PAGE_TYPE_PARTICIPANT_ADD) {
                initData()
            }

        }

    }

    //EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(any: RefreshToDo) {
        // Same reload as for RefreshCustomerDetail. The header, including the to-do icon, is not
        // fetched again.
        initData()
    }

}
