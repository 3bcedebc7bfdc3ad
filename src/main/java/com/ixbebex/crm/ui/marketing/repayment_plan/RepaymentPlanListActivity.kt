/*
 * Shows the repayment plan list for the customer and contract ids taken from the intent, hosting
 * one RepaymentPlanAllFragment in a ViewPager under a title bar with search and, when permitted,
 * create actions. Two FilterPopupWindowDialog dropdowns share the layout_filter anchor: one picks
 * a payment status, the other a sort field and direction. Both store their choice in activity
 * fields, and every pick resends status, customer, contract, sort field and sort rule together to
 * the fragment's showRefresh, so the two choices combine instead of replacing each other. An
 * EventBus subscription, registered in onCreate and dropped in onDestroy, makes the fragments
 * redraw when a RefreshRepaymentPlanListEvent arrives.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RefreshRepaymentPlanListEvent
import com.ixbebex.crm.entity.RepaymentPlanInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.RepaymentPlanListAdapter
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.ConditionScreeningPopup
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.FilterPopupWindowDialog
import com.ixbebex.crm.ui.marketing.repayment_plan.fragment.RepaymentPlanAllFragment
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.setImageDrawable
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel
import kotlinx.android.synthetic.main.activity_repayment_plan_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 回款计划列表页面 */
class RepaymentPlanListActivity : BaseTitleActivity() {
    private var repaymentPlanInfoRecordList: MutableList<RepaymentPlanInfo.Record> = mutableListOf()
    private var repaymentPlanAdapter: RepaymentPlanListAdapter? = null
    private val repaymentPlanViewModel by lazy { ViewModelProvider(this).get(RepaymentPlanViewModel::class.java) }
    private var pageNo = 1

    /**
     * Null when the intent lacks the extra; passed to the fragment when it is created and again on
     * every filter or sort refresh.
     */
    private var customerId: String? = null
    private var contractId: String? = null

    /**
     * Each field holds the popup that is currently open, or null when it is closed; the toggle
     * listeners read null as closed, so the dismiss callbacks must keep these fields in step.
     */
    private var filterDialog: BasePopupView? = null
    private var customizeDialog: BasePopupView? = null
    private var conditionScreeningPopup: ConditionScreeningPopup? = null

    /**
     * The pager's data source and the set that refresh walks; initView adds exactly one fragment.
     */
    private var fragmentList: MutableList<BaseFragment> = mutableListOf()
    private var status: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repayment_plan_list)
        initView()
        initAdapter()
    }

    private fun initView() {
        // Paired with the unregister in onDestroy, so initView must run only once per activity
        // instance.
        EventBus.getDefault().register(this)
        // Read before the fragment is first touched further down, because its lazy initializer
        // passes both ids to newInstance.
        customerId = intent.getStringExtra("CUSTOMER_ID")
        contractId = intent.getStringExtra("CONTRACT_ID")
        titleBarTitle.text = "回款计划"
        titleBarRightImg.setImageResource(R.mipmap.title_search_icon)
        titleBarRightNextImg.setImageResource(R.mipmap.icon_home_more)
        titleBarRightLayout.setOnClickListener { goRepaymentPlanSearchPage() }
        // The create button shows only when the repayment-plan-add permission check returns true.
        titleBarRightNextLayout.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getRepayPlanAdd.invoke())
        titleBarRightNextLayout.setOnClickListener { goRepaymentPlanCreatePage() }
        fragmentList.add(fragment)
        tvAll.setOnClickListener { conditionScreeningPopup?.dismiss() }
        tvEndReceipt.setOnClickListener { conditionScreeningPopup?.dismiss() }
        tvSectionReceipt.setOnClickListener { conditionScreeningPopup?.dismiss() }
        tvNotReceipt.setOnClickListener { conditionScreeningPopup?.dismiss() }
        tvBadDebts.setOnClickListener { conditionScreeningPopup?.dismiss() }
        tvSectionBadDebts.setOnClickListener { conditionScreeningPopup?.dismiss() }
        initViewPager()
        // Tapping toggles the sort popup and first closes the status popup, so only one is open
        // over layout_filter at a time. Its dismiss callback nulls the field, so the next tap reopens
        // it.
        imgFilter.setOnClickListener {
            filterDialog?.dismiss()
            filterDialog = null
            if (customizeDialog == null) {
                customizeDialog = getCustomizeDialog()
                customizeDialog?.show()
            } else {
                customizeDialog?.dismiss()
                customizeDialog = null
            }
        }
        // Mirrors the sort toggle for the status popup: it closes the sort popup first, then opens
        // or closes this one.
        tv_all_filter.setOnClickListener {
                customizeDialog?.dismiss()
                customizeDialog = null
                if(filterDialog == null){
                    filterDialog = getFilterDialog()
                    filterDialog?.show()
                }else{
                    filterDialog?.dismiss()
                    filterDialog = null
                }
        }
    }

    /**
     * Order must match the index-to-status mapping in getFilterDialog's callBack; reordering
     * changes which status each label sends.
     */
    private val dataList : ArrayList<String> by lazy {
        arrayListOf("全部","已收款","部分收款","未收款","已坏帐","部分坏账")
    }

    /**
     * Status code sent to the fragment; null means all statuses.
     */
    var selectType : String? = null
    /**
     * Index of the chosen status label, where 0 is 全部; selectItem hands it back so a reopened
     * popup highlights the current choice.
     */
    private var selectPosition = 0
    /**
     * A factory instead of a single instance because isDestroyOnDismiss(true) discards the popup
     * when it closes, so each opening builds a new one. dismissOnTouchOutside(false) leaves
     * closing to the toggles and to the popup itself. On dismiss the icon is reset and
     * tv_all_filter stays selected while its text isn't 全部. The callback maps the index to a code,
     * for example 3 gives "UNREPAY" and 0 gives null, then refreshes with the current sort.
     */
    private val getFilterDialog : () -> BasePopupView  = {
        val builder = XPopup.Builder(this)
            .atView(findViewById<RelativeLayout>(R.id.layout_filter))
            .isClickThrough(true) //点击透传
            .dismissOnTouchOutside(false)
            .isDestroyOnDismiss(true)
        val dialog = FilterPopupWindowDialog(this)
        dialog.builder(
                dismiss = {
                    tv_all_filter.setImageDrawable(top = R.mipmap.jb_sx_data_icon)
                    tv_all_filter.isSelected = "全部" != tv_all_filter.text.toString()
                    filterDialog = null
                },
                show = {
                    tv_all_filter.setImageDrawable(top = R.mipmap.jb_sxon_data_icon)
                },
                callBack = {index,_ ->
                    selectPosition = index
                    tv_all_filter.text = dataList[index]
                    selectType = if (selectPosition == 1) "REPAY" else if (selectPosition == 2) "PART_REPAY" else if (selectPosition == 3) "UNREPAY" else if (selectPosition == 4) "BAD_DEBT" else if (selectPosition == 5) "PART_BAD_DEBT" else null
                    fragment.showRefresh(selectType,customerId,contractId,customizeType,customizeRule)
                },
                selectItem = {selectPosition}, list = {dataList})

        builder.asCustom(dialog)
    }
    /**
     * Sort popup built the same way. visibleSortUI shows the direction controls and the current
     * rule is passed in so they open in that state. Picking index 4 with "ASC" sets customizeType
     * to "planDate" and customizeRule to "ASC". It then refreshes, resending the current
     * selectType unchanged.
     */
    private val getCustomizeDialog : () -> BasePopupView  = {
        val builder = XPopup.Builder(this)
                .atView(findViewById<RelativeLayout>(R.id.layout_filter))
                .isClickThrough(true) //点击透传
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
        val dialog = FilterPopupWindowDialog(this)
        dialog.builder(
                dismiss = {
                    customizeDialog = null
                },
                show = {
                },
                callBack = {index,rule ->
                    customizePosition = index
                    customizeRule = rule
                    customizeType = customizeListType[index]
                    fragment.showRefresh(selectType,customerId,contractId,customizeType,customizeRule)
                             },
                selectItem = {customizePosition}, visibleSortUI = {true}, {customizeRule},
                list = {customizeList})

        builder.asCustom(dialog)
    }

    /**
     * -1 means no sort field has been chosen yet, so the popup highlights nothing; customizeType
     * stays "" until the first pick.
     */
    private var customizePosition = -1
    private var customizeRule = "DESC"
    /**
     * Parallel to customizeListType: the label at index i sorts by the key at index i, so both
     * lists must keep the same length and order.
     */
    private val customizeList : ArrayList<String> by lazy { arrayListOf("计划收款金额","已收金额","未收金额","坏账金额","预计回款日期") }
    private val customizeListType : ArrayList<String> by lazy { arrayListOf("price","repay_price","unRepayPrice","badDebtPrice","planDate") }
    private var customizeType = ""

    /**
     * Reuses a RepaymentPlanAllFragment the fragment manager already holds after recreation. That
     * way showRefresh reaches the instance the pager shows, not a new one that is never attached.
     */
    private val fragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<RepaymentPlanAllFragment>().firstOrNull()
            ?: RepaymentPlanAllFragment.newInstance(null, customerId, contractId)
    }

    private fun goRepaymentPlanCreatePage() {
        RepaymentPlanCreateMainActivity.start(this)
    }

    private fun initViewPager() {

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        // Keeps every page in fragmentList alive, so a page's loaded list is not rebuilt when the
        // user swipes back.
        viewPager.setOffscreenPageLimit(fragmentList.size)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Checks the status radio button for the selected page. The sort button is enabled
            // with the active icon only on page 0; every other page disables it and shows the
            // inactive icon.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        tvAll.isChecked = true
                        imgFilter.setImageResource(R.mipmap.icon_repayment_plan_filter_clicked)
                        imgFilter.isEnabled = true
                    }
                    1 -> {
                        tvEndReceipt.isChecked = true
                        imgFilter.setImageResource(R.mipmap.icon_repayment_plan_filter_unclicked)
                        imgFilter.isEnabled = false
                    }
                    2 -> {
                        tvSectionReceipt.isChecked = true
                        imgFilter.setImageResource(R.mipmap.icon_repayment_plan_filter_unclicked)
                        imgFilter.isEnabled = false
                    }
                    3 -> {
                        tvNotReceipt.isChecked = true
                        imgFilter.setImageResource(R.mipmap.icon_repayment_plan_filter_unclicked)
                        imgFilter.isEnabled = false
                    }
                    4 -> {
                        tvBadDebts.isChecked = true
                        imgFilter.setImageResource(R.mipmap.icon_repayment_plan_filter_unclicked)
                        imgFilter.isEnabled = false
                    }
                    5 -> {
                        tvSectionBadDebts.isChecked = true
                        imgFilter.setImageResource(R.mipmap.icon_repayment_plan_filter_unclicked)
                        imgFilter.isEnabled = false
                    }
                }
            }
        })
    }

    private fun goRepaymentPlanSearchPage() {
        // Only the customer id is forwarded; the search page gets no contract id.
        startActivity(Intent(this, RepaymentPlanSearchListActivity::class.java).putExtra("CUSTOMER_ID", customerId))
    }

    private fun initViewModel() {}

    /** 初始化adapter */
    private fun initAdapter() {}

    /**
     * Delivered on the main thread, so the fragments can touch their views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(refreshEvent: RefreshRepaymentPlanListEvent) {
        for (baseFragment in fragmentList) {
            baseFragment.refreshUI()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Unlike refresh, this only reaches fragments of type RepaymentPlanAllFragment.
     */
    fun refreshAll() {
        for (baseFragment in fragmentList) {
            if (baseFragment is RepaymentPlanAllFragment) {
                baseFragment.refreshUI()
            }
        }
    }
}
