/*
 * Shows a contract list screen whose filtering and sorting are driven by launch extras and popup
 * menus, with the list itself in a single ContractAllFragment. onCreate reads the extras into
 * fields, sets which toolbar parts are visible, and then builds the pager; this order matters
 * because the lazily created fragment reads those fields. The status, sort and contract-type
 * popups each store their choice in activity fields and ask the fragment to reload, passing the
 * full set of current filters every time. EventBus refresh events, and a pick in the contract-type
 * popup, call refreshUI on every fragment in fragmentList.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.BusinessConfigure
import com.ixbebex.crm.entity.RefreshContractList
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.contract.adapter.ContractOrderAdapter
import com.ixbebex.crm.ui.marketing.contract.fragment.ContractAllFragment
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerDialog
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.FilterPopupWindowDialog
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.setImageDrawable
import com.ixbebex.crm.util.viewVisibleOrGone
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContractOrderActivity : BaseActivity() {

    /**
     * Set from the PAGE_TYPE extra; when no start_time extra is given, a non-empty value shows the
     * contract-type selector and an empty or missing one shows the plain title.
     */
    private var pageType: String? = null
    private var customerId: String? = null
    private var goodsId: String? = null
    private var chanceId: String? = null
    /**
     * Index of the current status choice, returned through selectItem so the status popup reopens
     * with it highlighted.
     */
    private var selectPosition = 0
    /**
     * Index into timeList and timeTypeList for the current sort column, starting at the first
     * entry.
     */
    private var timePosition = 0
    private var filterDialog: BasePopupView? = null
    private var timeDialog: BasePopupView? = null
    private var contractOrderAdapter: ContractOrderAdapter? = null
    private var isRefreshLoad = true

    private var fragmentList: MutableList<BaseFragment> = arrayListOf()

    /**
     * Contract-type key sent to the fragment; it stays "ALL" unless a checked entry in
     * BusinessConfigure.selectContracttList or a contract-type popup pick replaces it.
     */
    internal var dataType = "ALL"

    private var pageNo = 1

    /**
     * Labels for the status popup, matched by index to dataTypeList.
     */
    private val dataList by lazy { arrayListOf("全部", "签约", "执行中", "完毕", "终止") }
    /**
     * Status keys matched to dataList by index; index 0 is empty, so choosing the first label
     * sends no status filter.
     */
    private val dataTypeList by lazy { arrayListOf("", "SIGN_UP", "ACTIVE", "DONE", "STOP") }
    private val timeList by lazy { arrayListOf("更新时间", "创建时间", "合同金额", "最近跟进时间") }
    /**
     * Sort-column keys matched to timeList by index; index 3, for example, sends "followUpTime".
     */
    private val timeTypeList by lazy { arrayListOf("updateTime", "createTime", "price", "followUpTime") }
    private var filterDataType = ""
    private var timeDataType = "updateTime"
    private var timeDataTypeRule = "Desc"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract_order)
        pageType = intent.getStringExtra("PAGE_TYPE")
        customerId = intent.getStringExtra("CUSTOMER_ID")
        goodsId = intent.getStringExtra("PRODUCT_ID")
        chanceId = intent.getStringExtra("CHANCE_ID")
        // A non-empty start_time switches the screen into a preset view: the tip and title are
        // shown, and the filter bar, add/search buttons and type selector are hidden.
        startTime = intent?.getStringExtra("start_time") ?: ""
        endTime = intent?.getStringExtra("end_time") ?: ""
        departmentId = intent?.getStringExtra("department_id") ?: ""
        levelId = intent?.getStringExtra("levelId") ?: ""
        leaderId = intent?.getStringExtra("leaderId") ?: ""
        tipName = intent?.getStringExtra("tipName") ?: ""
        intent?.getBooleanExtra("isOrderNumber", false)

        if(startTime.isEmpty()){
            findViewById<TextView>(R.id.tv_home_tip).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_home_tip).visibility = View.VISIBLE
        }
        if(startTime.isNotEmpty()){
            findViewById<RelativeLayout>(R.id.layout_filter).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.layout_filter).visibility = View.VISIBLE
        }
        // Without a start time, the type selector replaces the title only when pageType is set;
        // with a start time, the selector is always hidden.
        findViewById<LinearLayout>(R.id.linearSelect).visibility = if(startTime.isEmpty()){
            if(!pageType.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                View.GONE
            }
        } else {
            View.GONE
        }
        // This runs after the branch above, so it alone decides the title's visibility: shown only
        // when startTime is non-empty.
        findViewById<TextView>(R.id.tvTitle).visibility = if(startTime.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.layout_add_search).visibility = if(startTime.isNotEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_home_tip).text = tipName
        // Registers for the subscriber method Event; onDestroy unregisters to match.
        EventBus.getDefault().register(this)

        val immersionBar = ImmersionBar.with(this)
        immersionBar.transparentBar()
        immersionBar.statusBarColor(R.color.c_FFF)
        immersionBar.statusBarDarkFont(true, 0.2f)
        // Adds top margin to the toolbar so it sits below the transparent status bar; none of
        // these settings take effect until init runs.
        immersionBar.titleBarMarginTop(findViewById<RelativeLayout>(R.id.rlToolbar))
        immersionBar.fullScreen(false)
        immersionBar.init()
        initView()
        initViewModel()
        initAdapter()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }

        // The add button appears only when the contract-add permission check returns true.
        findViewById<ImageView>(R.id.imgAdd).visibility = (AllAuthorityUtil.instant.getContractAdd.invoke()).viewVisibleOrGone()
        findViewById<ImageView>(R.id.imgAdd).setOnClickListener {
            startActivity(Intent(this, ContractAddActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener {
            startActivity(Intent(this, ContractSearchActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.linearSelect).setOnClickListener {
            showContractTypeDialog()
        }
        // Every checked entry overwrites the title and dataType, so the last checked one wins; if
        // none is checked, both keep their defaults.
        for (item in BusinessConfigure.selectContracttList) {
            if (item.check) {
                findViewById<TextView>(R.id.tvSelectTitle).text = item.name
                dataType = item.type
            }
        }
        // First use of the lazy fragment, so it is built here from the extras read in onCreate and
        // from dataType as set by the loop above.
        fragmentList.add(fragment)
        initViewPager()

        // Works as a toggle: tapping once opens the status popup, tapping again closes it. The
        // sort popup is closed first so that only one is open at a time.
        findViewById<TextView>(R.id.tv_all_filter).setOnClickListener {
            timeDialog?.dismiss()
            timeDialog = null
            if (filterDialog == null) {
                filterDialog = getFilterDialog.invoke()
                filterDialog?.show()
            } else {
                filterDialog?.dismiss()
                filterDialog = null
            }
        }
        // Same toggle for the sort popup, which closes the status popup first.
        findViewById<TextView>(R.id.tv_filter_time).setOnClickListener {
            filterDialog?.dismiss()
            filterDialog = null
            if (timeDialog == null) {
                timeDialog = getTimeDialog.invoke()
                timeDialog?.show()
            } else {
                timeDialog?.dismiss()
                timeDialog = null
            }
        }
    }

    /**
     * Builds the status popup under the filter bar; each call makes a new popup that is destroyed
     * when dismissed. Picking position 2 sets the label to dataList[2] and filterDataType to
     * "ACTIVE", then reloads the fragment with every current filter and the current sort. On
     * dismiss, the bar is marked selected only when its label differs from dataList's first entry,
     * and filterDialog is cleared so the next tap builds a new popup.
     */
    private val getFilterDialog = {
        val timePopupWindow =
            XPopup.Builder(this).atView(findViewById<RelativeLayout>(R.id.layout_filter))
                .isClickThrough(true).dismissOnTouchOutside(false).isDestroyOnDismiss(true)
        val view = FilterPopupWindowDialog(this)
        timePopupWindow.asCustom(
            view.builder(dismiss = {
                findViewById<TextView>(R.id.tv_all_filter).setImageDrawable(
                    end = R.mipmap.jb_sx_data_icon
                )
                findViewById<TextView>(R.id.tv_all_filter).isSelected = "全部" != findViewById<TextView>(R.id.tv_all_filter).text.toString()
                filterDialog = null
            }, show = {
                findViewById<TextView>(R.id.tv_all_filter).setImageDrawable(
                    end = R.mipmap.jb_sxon_data_icon
                )
            }, callBack = { position, _ ->
                selectPosition = position
                findViewById<TextView>(R.id.tv_all_filter).text = dataList[position]
                filterDataType = dataTypeList[position]
                fragment.showRefresh(
                    customerId = customerId, goodsId = goodsId, dataType = dataType, chanceId = chanceId,
                    filterDataType, sortColumn = timeDataType, sortRule = timeDataTypeRule,
                    startTime = startTime,
                    endTime = endTime,
                    departmentId = departmentId,
                    leaderId = leaderId
                )
            }, selectItem = {
                selectPosition
            }, list = {
                dataList
            })
        )
    }

    /**
     * timeDataTypeRule comes from the popup's order value and starts as "Desc"; sortRule
     * hands it back so the popup reopens with the current order.
     */
    private val getTimeDialog = {
        val timePopupWindow =
            XPopup.Builder(this).atView(findViewById<RelativeLayout>(R.id.layout_filter))
                .isClickThrough(true).dismissOnTouchOutside(false).isDestroyOnDismiss(true)
        val view = FilterPopupWindowDialog(this)
        timePopupWindow.asCustom(
            view.builder(dismiss = {
                findViewById<TextView>(R.id.tv_filter_time).isSelected = true
                findViewById<TextView>(R.id.tv_filter_time).text = timeList[timePosition]
                findViewById<TextView>(R.id.tv_filter_time).setImageDrawable(
                    end = R.mipmap.jb_sx_data_icon
                )
                filterDialog = null
            }, show = {
                findViewById<TextView>(R.id.tv_filter_time).setImageDrawable(
                    end = R.mipmap.jb_sxon_data_icon
                )
            }, callBack = { position, type ->
                timePosition = position
                timeDataType = timeTypeList[position]
                timeDataTypeRule = type
                fragment.showRefresh(
                    customerId = customerId, goodsId = goodsId, dataType = dataType, chanceId = chanceId,
                    filterDataType, sortColumn = timeDataType, sortRule = timeDataTypeRule,
                    startTime = startTime,
                    endTime = endTime,
                    departmentId = departmentId,
                    leaderId = leaderId
                )
            }, visibleSortUI = {
                true
            }, selectItem = {
                timePosition
            }, sortRule = {
                timeDataTypeRule
            }, list = {
                timeList
            })
        )
    }

    /**
     * Filled from launch extras in onCreate, with empty strings when an extra is absent; later
     * they are passed on to the fragment when it is created and when it reloads.
     */
    private var startTime: String = ""
    private var endTime: String = ""
    private var departmentId: String = ""
    private var levelId: String = ""
    private var leaderId: String = ""
    private var tipName: String =""


    /**
     * Reuses a ContractAllFragment that the fragment manager already holds, such as one restored
     * with the activity, and otherwise creates one from the current fields. Because it is lazy,
     * the values are captured on first access.
     */
    private val fragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<ContractAllFragment>().firstOrNull()
            ?: ContractAllFragment.newInstance(customerId = customerId, goodsId = goodsId, dataType = dataType, chanceId = chanceId, startTime = startTime, endTime =  endTime, departmentId = departmentId, levelId = levelId, leaderId = leaderId)
    }

    private fun initViewPager() {
        // Only the currently shown page is resumed; getItem hands out the shared fragment
        // instances kept in fragmentList.
        val adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragmentList[position]
            override fun getCount(): Int = fragmentList.size
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // Keeps every page in fragmentList alive off screen; with the single page added in
        // initView, the limit is one.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragmentList.size
        //设置滑动监听事件
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(p: Int) {
                // Keeps the radio group in step with swipes; positions outside 0 to 4 change
                // nothing.
                when (p) {
                    0 -> findViewById<RadioButton>(R.id.rBtnAll).isChecked = true
                    1 -> findViewById<RadioButton>(R.id.rBtnSigning).isChecked = true
                    2 -> findViewById<RadioButton>(R.id.rBtnUnderway).isChecked = true
                    3 -> findViewById<RadioButton>(R.id.rBtnFinish).isChecked = true
                    4 -> findViewById<RadioButton>(R.id.rBtnEnd).isChecked = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }
        })
        // Each radio button jumps to its page with no scroll animation, mirroring onPageSelected.
        findViewById<RadioButton>(R.id.rBtnAll).setOnClickListener { findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, false) }
        findViewById<RadioButton>(R.id.rBtnSigning).setOnClickListener { findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false) }
        findViewById<RadioButton>(R.id.rBtnUnderway).setOnClickListener { findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2, false) }
        findViewById<RadioButton>(R.id.rBtnFinish).setOnClickListener { findViewById<ViewPager>(R.id.viewPager).setCurrentItem(3, false) }
        findViewById<RadioButton>(R.id.rBtnEnd).setOnClickListener { findViewById<ViewPager>(R.id.viewPager).setCurrentItem(4, false) }
    }

    /**
     * Runs on the main thread for any posted event object, but only RefreshToDo and
     * RefreshContractList trigger a reload of every fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(any: Any) {
        if ((any is RefreshToDo) || (any is RefreshContractList)) {
            fragmentList.forEach { fragment ->
                fragment.refreshUI()
            }
        }
    }

    private var choiceContractDialog: ChoiceCustomerDialog? = null
    /**
     * Works as a toggle: if the contract-type popup is open it is dismissed, and otherwise a new
     * one is built and shown below the toolbar.
     */
    private fun showContractTypeDialog() {
        if (choiceContractDialog != null) {
            choiceContractDialog?.dismiss()
        } else {
            choiceContractDialog = ChoiceCustomerDialog(this, BusinessConfigure.selectContracttList)
            // A pick updates the title and dataType from the same list index and reloads all
            // fragments.
            choiceContractDialog?.onClick = { position ->
                findViewById<TextView>(R.id.tvSelectTitle).text = BusinessConfigure.selectContracttList[position].name
                dataType = BusinessConfigure.selectContracttList[position].type
                fragmentList.forEach { fragment ->
                    fragment.refreshUI()
                }
            }
            // Restores the down arrow and clears the reference, so the next tap builds a new popup
            // rather than dismissing a stale one.
            choiceContractDialog?.dimssCallBack = {
                findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.title_pull_down_icon)
                choiceContractDialog = null
            }
            // The up arrow shows while the popup is open; the dismiss callback above switches it
            // back.
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.title_pull_up_icon)
            // With click-through enabled and outside-touch dismissal turned off, the popup closes
            // only by a selection or by tapping the selector again.
            val placementPopupWindow =
                XPopup.Builder(this).atView(findViewById<RelativeLayout>(R.id.rlToolbar))
                    .offsetY(-10).popupAnimation(PopupAnimation.NoAnimation).isClickThrough(true)
                    .dismissOnTouchOutside(false)
            placementPopupWindow.asCustom(choiceContractDialog).show()
        }
    }

    private fun initAdapter() {}

    /**
     * Unregisters the subscriber registered in onCreate, so the event bus stops delivering events
     * to this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initViewModel() {}
}
