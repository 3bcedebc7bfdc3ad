/*
 * Shows a list of receivable orders in a single paged fragment and lets the user narrow it by
 * order type, approval status, and a sort column with direction. onCreate reads the launch extras
 * into fields, and those fields seed the lazily created ReceivableOrderAllFragment, so the extras
 * must be read before initView touches that fragment. Three popup menus share the bar under the
 * title. Opening one closes the others, and each pick updates its own field and then passes the
 * whole current filter and sort state to the fragment's showRefresh. A RefreshReceivableOrderList
 * event on EventBus, received while the activity is registered between onCreate and onDestroy,
 * makes every held fragment call refreshUI.
 */
package com.ixbebex.crm.ui.marketing.money

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceiptOrder
import com.ixbebex.crm.entity.RefreshReceivableOrderList
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.money.adapter.ReceivableOrderAdapter
import com.ixbebex.crm.ui.marketing.money.fragment.ReceivableOrderAllFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.FilterPopupWindowDialog
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.util.setImageDrawable
import com.ixbebex.crm.viewmodel.MoneyViewModel

import kotlinx.android.synthetic.main.activity_receivable_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReceivableOrderActivity : BaseTitleActivity() {

    private var receivableOrderList: MutableList<ReceiptOrder> = mutableListOf()
    private var receivableOrderAdapter: ReceivableOrderAdapter? = null

    private val moneyViewModel by lazy {
        ViewModelProvider(this)[MoneyViewModel::class.java]
    }
    private var type = ""
    private var pageNo = 1

    var repayPlanCode: String? = null
    var customerId: String? = null
    var contractId: String? = null
    var selectPosition: Int = 0
    private var selectStatusPosition = 0
    private var fragmentList: MutableList<BaseFragment> = mutableListOf()
    /**
     * dataList and dataTypeList are parallel. The position chosen in the type menu picks the label
     * from the first and the type code sent to the fragment from the second, so both lists must
     * keep the same length and order.
     */
    val dataList by lazy { arrayListOf("全部", "已核销", "红冲", "坏帐") }
    val dataTypeList by lazy { arrayListOf("", "VEFIRY", "REVERSE", "BAD_DEBT") }

    private var statusDialog: BasePopupView? = null
    private var filterDialog: BasePopupView? = null//筛选数据菜单弹窗
    /**
     * Starts at -1, which matches no index of customizeList, until a sort column is picked. It is
     * handed to the menu as its selected item.
     */
    private var customizePosition = -1//自定义的位置
    private val customizeList by lazy {
        arrayListOf("回款金额", "回款日期", "创建时间", "更新时间")
    }
    private val customizeTypeList by lazy {
        arrayListOf("price", "repayDate", "createTime", "updateTime")
    }
    private var customizeType = ""
    /**
     * Sort direction sent with every refresh. It starts as DESC and is replaced by the text the
     * sort menu returns in its callback.
     */
    private var customizeRule = "DESC"
    private var customizeDialog: BasePopupView? = null//筛选数据菜单弹窗
    /**
     * Type code actually sent to the fragment. It starts equal to the intent's type, and only the
     * type menu changes it afterwards.
     */
    private var filterType = ""//筛选的类型
    var startTime = ""
    private var tipName = ""
    var endTime = ""
    var departmentId = ""
    var levelId = ""
    /**
     * Parallel to statusTypeList in the same way as dataList and dataTypeList: one position gives
     * both the label shown and the status code sent.
     */
    private val statusList by lazy {
        arrayListOf("全部", "未提交", "待审核", "已审核", "已驳回")
    }
    private val statusTypeList by lazy {
        arrayListOf("", "UN_SUBMIT", "SUBMIT", "PASS", "REFUSE")
    }
    private var statusType = ""
    private var isReplayNumber = false
    /**
     * "1" is the default whenever the caller sends no includeBadDebtFlag extra.
     */
    private var includeBadDebtFlag = "1"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receivable_order)

        // These three stay null when the extra is absent, while the extras read below fall back to
        // an empty string.
        repayPlanCode = intent.getStringExtra("REPAYMENT_PLAN_CODE")
        customerId = intent.getStringExtra("CUSTOMER_ID")
        contractId = intent.getStringExtra("CONTRACT_ID")
        departmentId = intent?.getStringExtra("department_id") ?: ""
        levelId = intent?.getStringExtra("levelId") ?: ""
        startTime = intent?.getStringExtra("start_time") ?: ""
        endTime = intent?.getStringExtra("end_time") ?: ""
        tipName = intent?.getStringExtra("tipName") ?: ""
        type = intent?.getStringExtra("type") ?: ""
        filterType = type
        statusType = intent?.getStringExtra("status") ?: ""
        includeBadDebtFlag = intent?.getStringExtra("includeBadDebtFlag") ?: "1"
        // Finds the type extra in dataTypeList and shows its label as already chosen. For example,
        // type REVERSE matches index 2, so selectPosition becomes 2 and the type button shows
        // dataList[2]. A type that matches no entry leaves selectPosition at 0 and the label as
        // laid out.
        for ((i, s) in dataTypeList.withIndex()) {
            if (s == type) {
                selectPosition = i
                tv_all_filter.text = dataList[selectPosition]
                tv_all_filter.isSelected = true
            }
        }
        isReplayNumber = intent?.getBooleanExtra("isReplayNumber", false) ?: false
        // A non-empty start_time extra switches to a fixed view: the tip line with tipName shows,
        // while the filter bar and both title icons are hidden, so the filters passed in cannot be
        // changed here.
        tv_home_tip.visibility = if (startTime.isNotEmpty()) View.VISIBLE else View.GONE
        layout_filter.visibility = if (startTime.isNotEmpty()) View.GONE else View.VISIBLE
        titleBarRightImg?.visibility = if (startTime.isNotEmpty()) View.GONE else View.VISIBLE
        titleBarRightNextImg?.visibility = if (startTime.isNotEmpty()) View.GONE else View.VISIBLE
        tv_home_tip.text = tipName
        // onDestroy unregisters this subscriber again, and the two calls must stay paired so the
        // bus does not keep delivering to a destroyed activity.
        EventBus.getDefault().register(this)
        // Order matters here: initView reaches the lazy fragment, which captures the fields set
        // above at its first access.
        initView()
        initViewModel()
        initAdapter()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so refreshUI may touch views. It reaches only fragments
     * already added to fragmentList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshReceivableOrderList) {
        for (fragment in fragmentList) {
            fragment.refreshUI()
        }
    }

    private fun initView() {
        //标题栏的初始化
        titleBarTitle?.text = "回款单"
        titleBarRightImg?.setImageResource(R.mipmap.title_search_icon)
        titleBarRightNextImg?.setImageResource(R.mipmap.icon_home_more)
        titleBarRightLayout?.setOnClickListener {
            startActivity(
                Intent(
                    this, SearchReceivbleOrderActivity::class.java
                )
            )
        }
        // The add button appears only when the receipt-add permission from AllAuthorityUtil maps
        // to visible.
        titleBarRightNextLayout?.visibility =
            AllAuthorityUtil.instant.getReceiptAdd().viewVisibleOrGone()
        titleBarRightNextLayout?.setOnClickListener {
            startActivity(Intent(this, AddReceivableOrderActivity::class.java))
        }
        // Reading fragment here runs its lazy initializer. The pager adapter built in
        // initViewPager serves pages from fragmentList, so this add must come before
        // initViewPager.
        fragmentList.add(fragment)
        // Each radio button jumps straight to its page index without animation. onPageSelected
        // keeps the buttons in step when the page changes by swiping.
        rBtnAll.setOnClickListener {
            viewPager.setCurrentItem(0, false);
        }
        rBtnConsumed.setOnClickListener {
            viewPager.setCurrentItem(1, false);
        }
        rBtnRedPunch.setOnClickListener {
            viewPager.setCurrentItem(2, false);
        }
        rBtnBadDebts.setOnClickListener {
            viewPager.setCurrentItem(3, false);
        }
        // Each filter button toggles its popup: it first dismisses the other two, then either
        // builds and shows a new popup or dismisses the open one.
        tv_all_filter.setOnClickListener {//类型的筛选
            customizeDialog?.dismiss()
            statusDialog?.dismiss()
            if (filterDialog == null) {
                filterDialog = getFilterDialog()
                filterDialog?.let {
                    filterDialog?.show()
                }
            } else {
                filterDialog?.dismiss()
                // Cleared here as well as in the popup's dismiss callback, so the next tap builds
                // a fresh popup. The popups are built with isDestroyOnDismiss and are not reused.
                filterDialog = null
            }
        }
        imgFilter.setOnClickListener {//筛选自定义
            filterDialog?.dismiss()
            statusDialog?.dismiss()
            if (customizeDialog == null) {
                customizeDialog = getCustomizeDialog()
                customizeDialog?.let {
                    customizeDialog?.show()
                }
            } else {
                customizeDialog?.dismiss()
                customizeDialog = null
            }
        }
        tv_status_filter.setOnClickListener {
            filterDialog?.dismiss()
            customizeDialog?.dismiss()
            if (statusDialog == null) {
                statusDialog = getStatusDialog()
                statusDialog?.let {
                    statusDialog?.show()
                }
            } else {
                statusDialog?.dismiss()
            }
        }
        initViewPager()
    }

    /**
     * Reuses a ReceivableOrderAllFragment that the fragment manager already holds, such as one
     * restored after the activity is recreated, and otherwise creates one from the launch filters.
     * The first access fixes which instance every later showRefresh call goes to.
     */
    private val fragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<ReceivableOrderAllFragment>().firstOrNull()
            ?: ReceivableOrderAllFragment.newInstance(
                type,
                customerId,
                contractId,
                repayPlanCode,
                startTime,
                endTime,
                departmentId,
                levelId,
                statusType,
                includeBadDebtFlag,
            )
    }
    //全部回款单
    private fun initViewPager() {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state. getItem and getCount read fragmentList directly.
        viewPager.adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        // Keeps every page in fragmentList alive off screen, so switching pages does not rebuild a
        // fragment.
        viewPager.offscreenPageLimit = fragmentList.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Checks the radio button matching the new page. Positions outside 0 to 3 change
            // nothing.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        rBtnAll.isChecked = true
                    }
                    1 -> {
                        rBtnConsumed.isChecked = true
                    }

                    2 -> {
                        rBtnRedPunch.isChecked = true
                    }

                    3 -> {
                        rBtnBadDebts.isChecked = true
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun initViewModel() {}
    private fun initAdapter() {

    }

    //获取流程下拉框
    private fun getStatusDialog(): BasePopupView {
        // The popup is anchored under layout_filter and lets touches pass through. It stays open
        // when the user taps outside it and is destroyed on dismiss. Its dismiss callback restores
        // the arrow icon, marks the status button selected whenever its label is not the first
        // status label, and clears statusDialog so a later tap builds a new popup. A picked
        // position sets both the label and statusType from the parallel lists before the refresh.
        return XPopup.Builder(this).atView(
            layout_filter
        ).isClickThrough(true).dismissOnTouchOutside(false).isDestroyOnDismiss(true)
            .asCustom(FilterPopupWindowDialog(this).builder(
                dismiss = {
                    tv_status_filter.setImageDrawable(0, R.mipmap.jb_sx_data_icon, 0, 0)
                    tv_status_filter.isSelected = "全部" != tv_status_filter.text.toString()
                    statusDialog = null
                },
                show = {
                    tv_status_filter.setImageDrawable(0, R.mipmap.jb_sxon_data_icon, 0, 0)
                },
                callBack = { position, text ->
                    selectStatusPosition = position
                    tv_status_filter.text = statusList[selectStatusPosition]
                    statusType = statusTypeList[position]
                    fragment.showRefresh(
                        any = filterType,
                        customerId = customerId,
                        contractId = contractId,
                        repayPlanCode = repayPlanCode,
                        sortColumn = customizeType,
                        sortRule = customizeRule,
                        startTime = startTime,
                        endTime = endTime,
                        departmentId = departmentId,
                        levelId = levelId,
                        status = statusType,
                        includeBadDebtFlag = includeBadDebtFlag,
                    )
                },
                selectItem = { selectStatusPosition },
                list = { statusList })
            )
    }

    //获取漏斗下拉框
    private fun getFilterDialog(): BasePopupView {
        // Each callBack sends the full current filter set, so changing one filter keeps the
        // others. filterType starts from the intent's type, matching the label.
        return XPopup.Builder(this).atView(
            layout_filter
        ).isClickThrough(true).dismissOnTouchOutside(false).isDestroyOnDismiss(true)
            .asCustom(FilterPopupWindowDialog(this).builder(
                dismiss = {
                    tv_all_filter.setImageDrawable(0, R.mipmap.jb_sx_data_icon, 0, 0)
                    tv_all_filter.isSelected = "全部" != tv_all_filter.text.toString()
                    filterDialog = null
                },
                show = {
                    tv_all_filter.setImageDrawable(0, R.mipmap.jb_sxon_data_icon, 0, 0)
                },
                callBack = { position, text ->
                    selectPosition = position
                    tv_all_filter.text = dataList[selectPosition]
                    filterType = dataTypeList[position]
                    fragment.showRefresh(
                        any = filterType,
                        customerId = customerId,
                        contractId = contractId,
                        repayPlanCode = repayPlanCode,
                        sortColumn = customizeType,
                        sortRule = customizeRule,
                        startTime = startTime,
                        endTime = endTime,
                        departmentId = departmentId,
                        levelId = levelId,
                        status = statusType,
                        includeBadDebtFlag = includeBadDebtFlag,
                    )

                },
                selectItem = { selectPosition },
                list = { dataList },
            )
            )
    }

    //自定义下拉弹窗
    private fun getCustomizeDialog(): BasePopupView {
        // Unlike the other two menus, this one passes visibleSortUI as true and changes no label
        // or icon. Its callback returns the chosen column's position plus a direction text that
        // becomes customizeRule. For example, picking position 1 sets customizeType to repayDate,
        // and the refresh then asks for that column in the returned direction.
        return XPopup.Builder(this).atView(
            layout_filter
        ).isClickThrough(true).dismissOnTouchOutside(false).isDestroyOnDismiss(true)
            .asCustom(FilterPopupWindowDialog(this).builder(
                dismiss = {
                    customizeDialog = null
                },
                show = {

                },
                callBack = { position, text ->
                    customizePosition = position
                    customizeType = customizeTypeList[position]
                    customizeRule = text
                    fragment.showRefresh(
                        any = filterType,
                        customerId = customerId,
                        contractId = contractId,
                        repayPlanCode = repayPlanCode,
                        sortColumn = customizeType,
                        sortRule = customizeRule,
                        startTime = startTime,
                        endTime = endTime,
                        departmentId = departmentId,
                        levelId = levelId,
                        status = statusType,
                        includeBadDebtFlag = includeBadDebtFlag,
                    )
                },
                selectItem = { customizePosition },
                visibleSortUI = { true },
                sortRule = { customizeRule },
                list = { customizeList },
            )
            )
    }
}
