/*
 * Shows the detail screen for one repayment plan: header fields, a two-page ViewPager with data
 * and attachment fragments, and a title-bar menu of plan actions. The plan id from the intent is
 * passed to both fragments. The public updateUI stores the detail info and status that the menu
 * and the repayment-order row depend on. Restore and delete go through RepaymentPlanViewModel,
 * whose LiveData observers show a loading dialog and then refresh the fragments or close the
 * screen. EventBus is registered in initView and unregistered in onDestroy, so a
 * RefreshRepaymentPlanDetailInfoEvent triggers the same refresh as a successful restore.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RefreshRepaymentPlanDetailInfoEvent
import com.ixbebex.crm.entity.RefreshRepaymentPlanListEvent
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.fragment.RepaymentPlanDetailAttachmentFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.fragment.RepaymentPlanDetailDataFragment
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel
import com.ixbebex.crm.widget.RepaymentPlanDetailMorePopup

import kotlinx.android.synthetic.main.activity_repayment_plan_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RepaymentPlanDetailActivity : BaseTitleActivity() {
    /**
     * Created lazily on first access, in initViewModel, and scoped to this activity through
     * ViewModelProvider.
     */
    private val mRepaymentPlanViewModel: RepaymentPlanViewModel by lazy {
        ViewModelProvider(this).get(RepaymentPlanViewModel::class.java)
    }

    /**
     * Read from the "REPAYMENT_PLAN_ID" extra; because toString is called on the nullable result,
     * a missing extra becomes the text "null" instead of throwing.
     */
    private lateinit var mRepaymentPlanId: String

    /**
     * Page fragments in tab order: index 0 is data and index 1 is attachment. instantiateItem
     * overwrites these entries with the attached instances, so refreshUI reaches the live
     * fragments.
     */
    private var mFragmentList = mutableListOf<BaseFragment>()

    /* 回款计划详情 */
    private lateinit var mRepaymentPlanDetailInfo: RepaymentPlanDetailInfo

    /**
     * Last plan status copied in updateUI; it stays empty until then and feeds the authority check
     * when the menu is tapped.
     */
    private var status = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repayment_plan_detail)

        initView()
        initViewModel()
    }

    private fun initView() {
        // Hidden until updateUI decides from the plan status whether the menu may be shown.
        titleBarRightLayout.visibility = View.GONE
        // Paired with unregister in onDestroy, so refresh events arrive for as long as the screen
        // exists.
        EventBus.getDefault().register(this)

        mRepaymentPlanId = intent.getStringExtra("REPAYMENT_PLAN_ID").toString()
        
        titleBarTitle.text = "回款计划详情"
        titleBarRightImg.setImageResource(R.mipmap.icon_title_more)

        titleBarRightLayout.setOnClickListener {
            // Repeats the status authority check at tap time, using the status last stored by
            // updateUI.
            if (!AllAuthorityUtil.instant
                            .repayPlanUnOperationAuthority.invoke(status)) {
                return@setOnClickListener
            }
            showPopUpWindow()
        }

        // This handler, like showPopUpWindow, reads mRepaymentPlanDetailInfo, which is only set by
        // updateUI; taps before that are ignored.
        llLookOverRepaymentOrder.setOnClickListener {
            if (::mRepaymentPlanDetailInfo.isInitialized) goRepaymentOrderPage()
        }

        /* ViewPager管理fragment */
        mFragmentList.add(RepaymentPlanDetailDataFragment.newInstance(mRepaymentPlanId))
        mFragmentList.add(RepaymentPlanDetailAttachmentFragment.newInstance(mRepaymentPlanId))

        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older setUserVisibleHint callbacks on the
        // fragments instead of capping off-screen pages at STARTED.
        viewPager.adapter = object : FragmentStatePagerAdapter(
                supportFragmentManager,
                FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT
        ) {
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }

            // After state restoration the adapter can return a restored fragment without calling
            // getItem. Writing it back keeps mFragmentList pointing at the fragment actually
            // attached.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                mFragmentList[position] = fragment as BaseFragment
                return fragment
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }
        }

        // With two pages the limit is 2, so neither page is destroyed when the user swipes between
        // them.
        viewPager.offscreenPageLimit = mFragmentList.size

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            // Restyles the tab headers: the selected tab gets a visible underline, bold text and
            // c_222, and the other tab gets an invisible underline, normal weight and c_666.
            // Positions other than 0 and 1 change nothing.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        lineData.visibility = View.VISIBLE
                        lineAttachment.visibility = View.INVISIBLE
                        tvData.paint.setFakeBoldText(true)
                        tvAttachment.paint.setFakeBoldText(false)
                        tvData.setTextColor(ContextCompat.getColor(this@RepaymentPlanDetailActivity, R.color.c_222))
                        tvAttachment.setTextColor(ContextCompat.getColor(this@RepaymentPlanDetailActivity, R.color.c_666))
                    }
                    1 -> {
                        lineData.visibility = View.INVISIBLE
                        lineAttachment.visibility = View.VISIBLE
                        tvData.paint.setFakeBoldText(false)
                        tvAttachment.paint.setFakeBoldText(true)
                        tvData.setTextColor(ContextCompat.getColor(this@RepaymentPlanDetailActivity, R.color.c_666))
                        tvAttachment.setTextColor(ContextCompat.getColor(this@RepaymentPlanDetailActivity, R.color.c_222))
                    }
                }
            }
        })

        // Header taps only change the page; onPageSelected then applies the header styling.
        relativeData.setOnClickListener {
            viewPager.currentItem = 0
        }

        relativeAttachment.setOnClickListener {
            viewPager.currentItem = 1
        }

        // The initial page 0 does not fire onPageSelected, so the data tab starts bold here to
        // match.
        tvData.paint.setFakeBoldText(true)


        Util.showClipPopup(this, tvCode)
        Util.showClipPopup(this, tvStatus)
        Util.showClipPopup(this, tvContractName)
        Util.showClipPopup(this, tvCustomerName)
        Util.showClipPopup(this, tvPlanDate)
        Util.showClipPopup(this, tvLeaderName)
        Util.showClipPopup(this, tvPrice)
        
    }

    /**
     * Passes the customer id as a string and the plan code. It is only reached once updateUI has
     * set mRepaymentPlanDetailInfo.
     */
    private fun goRepaymentOrderPage() {
        val intent = Intent(this, ReceivableOrderActivity::class.java)
        intent.putExtra("CUSTOMER_ID", mRepaymentPlanDetailInfo.customerId.toString())
        intent.putExtra("REPAYMENT_PLAN_CODE", mRepaymentPlanDetailInfo.code)
        startActivity(intent)
    }

    private fun initViewModel() {
        /* 还原 */
        mRepaymentPlanViewModel.restoreRepaymentPlanLiveData.observe(this) {
            // The three checks are independent: LOADING shows the dialog, SUCCESS and ERROR both
            // dismiss it, and any other status is ignored.
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }

            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()

                ToastUtils.s(this, "还原成功")

                // A restored plan changes status, so the list is notified and each fragment
                // reloads.
                refreshUI()
            }

            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }

        /* 删除 */
        mRepaymentPlanViewModel.deleteRepaymentPlanLiveData.observe(this) {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }

            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()

                ToastUtils.s(this, "删除成功")

                // The list is told to refresh before finish closes this screen, so the deleted
                // plan is not left showing there.
                notifyRefreshRepaymentPlanList()

                finish()
            }

            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
    }

    /* 刷新列表 */
    private fun notifyRefreshRepaymentPlanList() {
        EventBus.getDefault().post(RefreshRepaymentPlanListEvent())
    }

    /* 弹窗 */
    private fun showPopUpWindow() {
        // The popup receives the current detail info. The listener is assigned right after show(),
        // which is still before the user can pick an item.
        RepaymentPlanDetailMorePopup(this, mRepaymentPlanDetailInfo).apply {
            XPopup.Builder(this@RepaymentPlanDetailActivity)
                    .atView(titleBarRightImg)
                    .asCustom(this)
                    .show()

            // 监听 Popup 回调
            listener = {
                when (it) {
                    RepaymentPlanDetailMorePopup.RepaymentPlanStatus.ADD -> GeneralRepaymentOrderCreateActivity.start(
                            this@RepaymentPlanDetailActivity,
                            mRepaymentPlanDetailInfo
                    )
                    RepaymentPlanDetailMorePopup.RepaymentPlanStatus.BAD_DEBT -> BadDebtRepaymentOrderCreateActivity.start(
                            this@RepaymentPlanDetailActivity,
                            mRepaymentPlanDetailInfo
                    )
                    // Restore is keyed by the plan code, while delete below uses the id taken from
                    // the intent.
                    RepaymentPlanDetailMorePopup.RepaymentPlanStatus.RESTORE -> mRepaymentPlanViewModel.restoreRepaymentPlan(
                            mRepaymentPlanDetailInfo.code
                    )
                    RepaymentPlanDetailMorePopup.RepaymentPlanStatus.EDIT -> RepaymentPlanEditActivity.start(
                            this@RepaymentPlanDetailActivity,
                            mRepaymentPlanDetailInfo
                    )
                    RepaymentPlanDetailMorePopup.RepaymentPlanStatus.DELETE -> mRepaymentPlanViewModel.deleteRepaymentPlan(
                            mRepaymentPlanId
                    )
                }
            }
        }
    }

    /**
     * Public entry that fills the header from fetched detail info. It stores the status first so
     * that the menu visibility and the tap-time check agree. It is also the only place that
     * initializes mRepaymentPlanDetailInfo, which enables the menu and the repayment-order row.
     */
    fun updateUI(data: RepaymentPlanDetailInfo) {
        status = data.status
        titleBarRightLayout.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.repayPlanUnOperationAuthority.invoke(data.status))

        mRepaymentPlanDetailInfo = data

        tvCode.text = data.code
        // A status outside these five leaves llStatus and tvStatus as they were. For example, the
        // first call keeps the layout defaults.
        when (data.status) {
            "UNREPAY" -> {
                llStatus.visibility = View.VISIBLE
                llStatus.setBackgroundResource(R.drawable.shape_btn_type_gray)
                tvStatus.text = "未收款"
                tvStatus.setTextColor(resources.getColor(R.color.c_222))
            }
            "PART_REPAY" -> {
                llStatus.visibility = View.VISIBLE
                llStatus.setBackgroundResource(R.drawable.shape_btn_type_gray)
                tvStatus.text = "部分收款"
                tvStatus.setTextColor(resources.getColor(R.color.c_222))
            }
            "REPAY" -> {
                llStatus.visibility = View.VISIBLE
                llStatus.setBackgroundResource(R.drawable.shape_btn_type_green)
                tvStatus.text = "已收款"
                tvStatus.setTextColor(resources.getColor(R.color.c_2EC551))
            }
            "PART_BAD_DEBT" -> {
                llStatus.visibility = View.VISIBLE
                llStatus.setBackgroundResource(R.drawable.shape_btn_type_red)
                tvStatus.text = "部分坏账"
                tvStatus.setTextColor(resources.getColor(R.color.c_FF4038))
            }
            "BAD_DEBT" -> {
                llStatus.visibility = View.VISIBLE
                llStatus.setBackgroundResource(R.drawable.shape_btn_type_red)
                tvStatus.text = "已坏账"
                tvStatus.setTextColor(resources.getColor(R.color.c_FF4038))
            }
        }
        tvContractName.text = data.contractName
        tvCustomerName.text = data.customerName
        tvPlanDate.text = data.planDate
        tvLeaderName.text = data.leaderName
        // The price is shown through Util.formatPrice rather than as its raw value.
        tvPrice.text = Util.formatPrice(data.price)
    }

    /**
     * Notifies the plan list first, then lets each fragment reload its own data. The header here
     * changes only when updateUI is called again.
     */
    override fun refreshUI() {
        // 刷新回款计划列表
        notifyRefreshRepaymentPlanList()

        mFragmentList.forEach { it.refreshUI() }
    }

    /**
     * MAIN delivery means refreshUI touches views on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(refreshEvent: RefreshRepaymentPlanDetailInfoEvent) {
        refreshUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the registration made in initView, so the destroyed activity no longer receives
        // refresh events.
        EventBus.getDefault().unregister(this)
    }
}
