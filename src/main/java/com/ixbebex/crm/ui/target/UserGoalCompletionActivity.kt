/*
 * Shows goal-completion figures (amount done, target, rate on a clock view) for users, products or
 * customers, filtered by department or staff, target rule and time range. Mutable filter fields on
 * the activity hold the current selection, and getTargetData copies them into a fresh request map
 * each time it is called. The startup chain is: onCreate sets defaults to the current user and
 * current month and attaches the user fragment. The department list then triggers the rule list,
 * and the rule list triggers the completion rate and a refresh of the active fragment. Four popups
 * share one toolbar, and opening any one dismisses the others.
 */
package com.ixbebex.crm.ui.target

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.commonlibrary.control.SplitTextView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.GsonUtils
import com.ixbebex.commonlibrary.util.MMkvUtils
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.DepartmentChildren
import com.ixbebex.crm.entity.DepartmentSelect
import com.ixbebex.crm.entity.Record
import com.ixbebex.crm.entity.SelectCustomer
import com.ixbebex.crm.entity.UserDepartmentBean
import com.ixbebex.crm.fragment.CustomerGoalCompletionFragment
import com.ixbebex.crm.fragment.ProductCompletionFragment
import com.ixbebex.crm.fragment.UserGoalCompletionFragment
import com.ixbebex.crm.util.TimeUtil
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.millionFormat
import com.ixbebex.crm.viewmodel.TargetManagerViewModel
import com.ixbebex.crm.widget.ClockView
import com.ixbebex.crm.widget.DepartmentTreePopupView
import com.ixbebex.crm.widget.TargetRulePopupWindow
import java.util.LinkedHashSet
import java.util.LinkedList

/**
 * Handles clicks for itself, so all toolbar buttons go through the single onClick dispatcher
 * below.
 */
class UserGoalCompletionActivity : BaseActivity(), View.OnClickListener {
    /**
     * Each call builds a new dialog. A pick (UserGoalPositionSelected) first resets the time
     * filter, then shows the fragment for the chosen type; the position is stored in
     * userGoalCompletionPosition.
     */
    private val userGoalCompletionDialog = UserGoalCompletionDialog(this)

    /**
     * Returns the time filter to the same defaults the fields start with. TimeUtil.getMoon() must
     * return "start,end" with a comma, otherwise times[1] throws. This sets the label text
     * directly but leaves targetTimeStr unchanged, so typeMoreTitle keeps its previous time part.
     */
    fun resetFilter() {
        targetTimePosition = 9
        targetTimeCustomize = false
        targetTime = TimeUtil.getMoon()
        val times = targetTime.split(",")
        targetStartTime = times[0]
        targetEndTime = times[1]
        targetTimeCustomize = false
        findViewById<TextView>(R.id.tv_time).text = "本月"
    }

    /**
     * Index of the type chosen in the type dialog; the dialog writes it and reads it back.
     */
    var userGoalCompletionPosition: Int = 0
    var index = 0

    /**
     * Selects the fragment in getTargetCompletionRate and the title in typeMoreTitle: "USER",
     * "PRODUCT", or any other value for customers. It is also sent as both "targetType" and the
     * rule-list "target".
     */
    var targetAccomplishmentType = "USER"

    /**
     * Holds the tree view from the most recent departmentTreeDialog call, so departSearchLiveData
     * results reach the tree currently on screen.
     */
    private var departmentRootView: DepartmentTreePopupView? = null

    private val departmentView = DepartmentViewFactory(this)

    /**
     * Builds a new department tree popup on every call, anchored under the department button.
     * Because isDestroyOnDismiss is set, a dismissed popup cannot be shown again, which is why
     * onClick drops its reference and builds another.
     */
    private val departmentTreeDialog = {
        val rootView = departmentView()
        departmentRootView = rootView
        XPopup.Builder(this)
            .atView(findViewById(R.id.layout_department_staff))
            .offsetY(-10)
            .isClickThrough(true)
            .dismissOnTouchOutside(false)
            .isDestroyOnDismiss(true)
            .asCustom(rootView)
    }

    /**
     * Comma-free ids sent as "departIds" and "userIds". They default to empty and the current
     * user's id, set in onCreate.
     */
    var departmentId = ""
    var departmentUserId = ""
    val userDepartmentList: LinkedList<UserDepartmentBean> by lazy(UserDepartmentList)

    val departmentSelectList: LinkedHashSet<DepartmentSelect> by lazy {
        LinkedHashSet<DepartmentSelect>()
    }

    var targetRuleId = ""
    /**
     * Rules from the latest unsearched rule-list load. Element 0 becomes the selected rule, and
     * the list is mirrored as JSON in the "RULE_LIST" cache.
     */
    val targetRuleRecords: LinkedList<Record> by lazy {
        LinkedList<Record>()
    }

    /**
     * Set by the rule popup; receives search results when targetRuleSearch is non-empty.
     */
    var targetRulePopupWindow: TargetRulePopupWindow? = null

    private val targetRuleDialog = TargetRuleDialog(this)

    var targetRuleSearch = ""

    /**
     * Only the first page of up to 200 active rules for the current type is fetched. A non-empty
     * targetRuleSearch makes the observer treat the reply as a search result instead of
     * reselecting a rule.
     */
    fun getTargetRuleList() {
        val map = mutableMapOf<String, String?>(
            "searchKey" to targetRuleSearch,
            "pageNo" to "1",
            "pageSize" to "200",
            "status" to "ACTIVE",
            "target" to targetAccomplishmentType
        )
        targetManagerViewModel.getTargetRuleList(map)
    }

    /**
     * Results arrive through departSearchLiveData and are pushed into departmentRootView.
     */
    fun searchDepartTree(search: String) {
        //关键字搜索部门/员工树
        val map = mutableMapOf<String, String?>("searchValue" to search)
        targetManagerViewModel.departSearch(map)
    }

    /**
     * Start and end of the range, taken from the two comma-separated halves of a time string such
     * as targetTime.
     */
    var targetStartTime = ""
    var targetEndTime = ""
    var targetTimeCustomize = false

    var departmentStr = ""
    var targetRuleStr = ""
    var targetTimeStr = "本月"
    /**
     * Selected row in the time dialog; 9 is the starting value and the value resetFilter restores.
     */
    var targetTimePosition = 9

    private val targetTimeDialog = TargetTimeDialog(this)

    var targetTime = TimeUtil.getMoon()

    val dialogList: LinkedList<SelectCustomer> by lazy(DialogListFactory)

    private val targetManagerViewModel by lazy {
        ViewModelProvider(this).get(TargetManagerViewModel::class.java)
    }

    /**
     * Reuses a fragment the FragmentManager already holds under the class simple name, for example
     * after recreation, instead of creating a duplicate.
     */
    val userGoalCompletionFragment by lazy {
        supportFragmentManager.findFragmentByTag(UserGoalCompletionFragment::class.java.simpleName)
                as? UserGoalCompletionFragment ?: UserGoalCompletionFragment()
    }
    /**
     * Unlike the user fragment, these are always created new; addFragment still prefers an
     * existing tagged instance when one is attached.
     */
    val productGoalCompletionFragment by lazy {
        ProductCompletionFragment()
    }
    val customerGoalCompletionFragment by lazy {
        CustomerGoalCompletionFragment()
    }

    var isPersonnelGoals = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_goal_completion_progress)
        ImmersionBar.with(this).apply {
            fitsSystemWindows(true)
            statusBarDarkFont(true, 0.2f)
            statusBarColor(R.color.white)
            navigationBarDarkIcon(true)
            navigationBarColorTransform(R.color.c_FFF)
            init()
        }
        // Defaults the filter to the signed-in user, with an empty name when realname is null.
        departmentUserId = UserCacheUtil.getUserId()
        departmentStr = UserCacheUtil.getUserData().realname ?: ""
        // The user view is shown first, matching the "USER" default of targetAccomplishmentType.
        addFragment(UserGoalCompletionFragment::class.java, userGoalCompletionFragment)
        targetStartTime = TimeUtil.getMoon().split(",")[0]
        targetEndTime = TimeUtil.getMoon().split(",")[1]
        findViewById<TextView>(R.id.tv_time).text = targetTimeStr
        // Listeners and observers are set up after the defaults, because the first request chain
        // in initViewModel reads these fields.
        initListener()
        initViewModel()

    }

    /**
     * Builds a new map per call, so the ViewModel and the fragment in getTargetCompletionRate each
     * get their own copy. Unselected filters are sent as empty strings, not left out.
     */
    private val getTargetData =
        {
            mutableMapOf<String, String?>().apply {
                this["targetType"] = targetAccomplishmentType
                this["startTime"] = targetStartTime
                this["endTime"] = targetEndTime
                this["ruleId"] = targetRuleId
                this["userIds"] = departmentUserId
                this["departIds"] = departmentId
            }
        }

    /**
     * Requests the headline rate and, in parallel, refreshes only the fragment that matches the
     * current type with the same filters and title.
     */
    fun getTargetCompletionRate() {
        targetManagerViewModel.getTargetCompletionRate(getTargetData())
        when (targetAccomplishmentType) {
            "USER" -> {
                userGoalCompletionFragment.onRefresh(
                    getTargetData(),
                    typeMoreTitle
                )
            }
            "PRODUCT" -> {
                productGoalCompletionFragment.onRefresh(
                    getTargetData(),
                    typeMoreTitle
                )
            }
            else -> {
                customerGoalCompletionFragment.onRefresh(
                    getTargetData(),
                    typeMoreTitle
                )
            }
        }

    }

    /**
     * Only the user view puts the department or staff name in front. For example, department
     * "Sales", time "本月" and rule "Q1" give "Sales本月Q1" for USER and "本月Q1" otherwise.
     */
    private val typeMoreTitle: String
        get() = when (targetAccomplishmentType) {
            "USER" -> {
                departmentStr + targetTimeStr + targetRuleStr
            }
            else -> {
                targetTimeStr + targetRuleStr
            }
        }

    private fun initViewModel() {
        // Rules are requested only after a non-empty department list arrives. An empty or failed
        // list loads neither rules nor a completion rate here. Every success replaces what list
        // holds.
        targetManagerViewModel.departmentChildrenList.observe(this, {
            if (it.status == Status.SUCCESS) {
                val data = it.data
                if (data != null && data.isNotEmpty()) {
                    list.clear()
                    list.addAll(data)
                    getTargetRuleList()
                }

            }
        })
        // Starts the chain: departments, then rules, then completion rate.
        targetManagerViewModel.getAllDepartmentInfo()
        targetManagerViewModel.targetCompletionRate.observe(this, {
            when (it.status) {
                Status.SUCCESS -> {
                    val data = it.data
                    if (data != null) {
                        // Both amounts go through millionFormat with the "元" unit before display.
                        val completionValue = data.completionValue.millionFormat("元")
                        val targetValue =
                            data.targetValue.millionFormat("元")
                        findViewById<SplitTextView>(R.id.tv_carry_out).setText(
                            completionValue,
                            23.0F
                        )
                        findViewById<SplitTextView>(R.id.tv_goal).setText(
                            targetValue,
                            23.0F
                        )
                        // The rate arrives as text such as "85.5%". The "%" is stripped, giving
                        // 85.5F, and any non-numeric text falls back to 0F. Success with null data
                        // leaves every view unchanged.
                        findViewById<ClockView>(R.id.view_clock).setProgress(
                            data.completionRate.replace("%", "").toFloatOrNull() ?: 0F
                        )
                        findViewById<ClockView>(R.id.view_clock).setPerformanceText(
                            data.achievement,
                            targetAccomplishmentType == "USER"
                        )
                        findViewById<ClockView>(R.id.view_clock).setCompletionRateText(
                            data.completionRate
                        )
                    }
                }
                // A failed request shows zeros, so figures from an earlier filter are not left on
                // screen.
                Status.ERROR -> {
                    findViewById<SplitTextView>(R.id.tv_carry_out).setText(
                        "0.00",
                        23.0F
                    )
                    findViewById<SplitTextView>(R.id.tv_goal).setText(
                        "0.00",
                        23.0F
                    )
                    findViewById<ClockView>(R.id.view_clock).setProgress(
                        0F
                    )
                    findViewById<ClockView>(R.id.view_clock).setPerformanceText(
                        "0.00",
                        targetAccomplishmentType == "USER"
                    )
                    findViewById<ClockView>(R.id.view_clock).setCompletionRateText(
                        "0.00"
                    )
                }
                else -> {
                }
            }
        })

        targetManagerViewModel.targetRuleList.observe(this, {

            // For an unsearched load this runs on every emission, LOADING included, before the
            // status check. It clears the selection, the cache and the label even when the request
            // then fails.
            if (targetRuleSearch.isEmpty()) {
                targetRuleId = ""
                targetRuleStr = ""
                MMkvUtils.instant.setValue("RULE_LIST", "")
                targetRuleRecords.clear()
                findViewById<TextView>(R.id.tv_target_rule).text = ""
            }
            when (it.status) {
                Status.SUCCESS -> {
                    if (targetRuleSearch.isEmpty()) {
                        targetRuleRecords.clear()
                        it.data?.records?.let { records ->
                            targetRuleRecords.addAll(records)
                        }
                        // The first rule becomes the selection; an empty reply leaves id and name
                        // empty.
                        targetRuleId = if (targetRuleRecords.size > 0) {
                            targetRuleRecords[0].id.toString()
                        } else {
                            ""
                        }
                        targetRuleStr = if (targetRuleRecords.size > 0) {
                            targetRuleRecords[0].name
                        } else ""
                        MMkvUtils.instant
                            .setValue("RULE_LIST", GsonUtils.toJson(targetRuleRecords))
                        findViewById<TextView>(R.id.tv_target_rule).text = targetRuleStr
                        // Completion is requested only after the rule id is settled, so its
                        // request carries the chosen rule.
                        getTargetCompletionRate()
                    } else {
                        //搜索的结果
                        targetRulePopupWindow?.searchList(it.data?.records?.toMutableList())
                    }
                }
                // A failed rule load still fetches completion, with the rule id cleared just
                // above.
                Status.ERROR -> {
                    if (targetRuleSearch.isEmpty()) {
                        getTargetCompletionRate()
                    }
                }
                else -> {
                }
            }
        })
        // Only successful searches update the tree; failures and loading are ignored.
        targetManagerViewModel.departSearchLiveData.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    departmentRootView?.searchUI(true, it.data)
                }
                else -> {
                }
            }
        })
    }

    private fun initListener() {
        findViewById<LinearLayout>(R.id.linearSelect).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_department_staff).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_target_rule).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_time).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    var popWindow: BasePopupView? = null
    var targetRulePopWindow: BasePopupView? = null
    var departmentTreePopWindow: BasePopupView? = null
    var targetTimePopWindow: BasePopupView? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> {
                // Back first closes an open department or rule popup and only finishes when
                // neither is showing. The type and time popups are not checked here.
                if (departmentTreePopWindow?.isShow == true || targetRulePopWindow?.isShow == true) {
                    departmentTreePopWindow?.dismiss()
                    targetRulePopWindow?.dismiss()
                } else finish()
            }
            R.id.linearSelect -> {
                departmentTreePopWindow?.dismiss()
                targetRulePopWindow?.dismiss()
                targetTimePopWindow?.dismiss()
                // Each button toggles its own popup: a null reference builds and shows a new one,
                // and a non-null one is dismissed and dropped.
                if (popWindow == null) {
                    popWindow = userGoalCompletionDialog().apply {
                        show()
                    }
                } else {
                    popWindow?.dismiss()
                    popWindow = null
                }
            }
            R.id.layout_department_staff -> {
                popWindow?.dismiss()
                targetRulePopWindow?.dismiss()
                targetTimePopWindow?.dismiss()
                if (departmentTreePopWindow == null) {
                    departmentTreePopWindow = departmentTreeDialog().apply {
                        show()
                    }
                } else {
                    departmentTreePopWindow?.dismiss()
                    departmentTreePopWindow = null
                }


            }
            R.id.layout_target_rule -> {
                popWindow?.dismiss()
                targetTimePopWindow?.dismiss()
                departmentTreePopWindow?.dismiss()
                // With no rules in memory, the rules are restored from the "RULE_LIST" JSON cache
                // and the first one is selected. The tv_target_rule label is not updated here.
                if (targetRuleRecords.isEmpty()) {
                    val value = MMkvUtils.instant.getValue("RULE_LIST")
                    GsonUtils.fromJsonList(value, Record::class.java)?.let {
                        targetRuleRecords.addAll(it)
                    }
                    targetRuleId = if (targetRuleRecords.size > 0) {
                        targetRuleRecords[0].id.toString()
                    } else ""
                    targetRuleStr = if (targetRuleRecords.size > 0) {
                        targetRuleRecords[0].name
                    } else ""
                }
                if (targetRulePopWindow == null) {
                    targetRulePopWindow = targetRuleDialog().apply {
                        show()
                    }
                } else {
                    targetRulePopWindow?.dismiss()
                    targetRulePopWindow = null
                }

            }
            R.id.layout_time -> {
                popWindow?.dismiss()
                targetRulePopWindow?.dismiss()
                departmentTreePopWindow?.dismiss()
                if (targetTimePopWindow == null) {
                    targetTimePopWindow = targetTimeDialog().apply {
                        show()
                    }
                } else {
                    targetTimePopWindow?.dismiss()
                    targetTimePopWindow = null
                }
            }
        }

    }

    /**
     * The fragment already tagged with the class simple name wins over the one passed in. replace
     * swaps whatever is in layout_fragment, and commit runs asynchronously.
     */
    fun addFragment(f: Class<*>, fragment: Fragment) {
        val fragment1 = supportFragmentManager.findFragmentByTag(f.simpleName)
        val fragment = fragment1 ?: fragment
        supportFragmentManager.beginTransaction().replace(
            R.id.layout_fragment, fragment, f.simpleName
        ).commit()
    }

    /**
     * Replaced wholesale by each successful non-empty department load in initViewModel; it is
     * never appended to.
     */
    var list: MutableList<DepartmentChildren> = ArrayList()

}
