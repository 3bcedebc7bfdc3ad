/*
 * Shows a target rule's yearly targets broken down by department and by user, with a breadcrumb of
 * the departments drilled into. onCreate runs initData (intent extras, then a detail request),
 * initView (toolbar and three lists) and initModel (LiveData observers), in that order. The detail
 * response sets the year and the locked years, and setYearData then requests the breakdown. The
 * breakdown observer splits the records into user rows and department rows. Tapping a department
 * pushes it onto the breadcrumb and tapping a breadcrumb entry trims back to it; both reset
 * searchKey and call request(), while the top-right popup locks or unlocks the selected year and
 * opens the change history.
 */
package com.ixbebex.crm.ui.target

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.youth.banner.util.LogUtils
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.DepartmentAdapter
import com.ixbebex.crm.adapter.OrganizationAdapter
import com.ixbebex.crm.adapter.TargetManagerTypeCustomAdapter
import com.ixbebex.crm.entity.CustomerType
import com.ixbebex.crm.entity.DepartmentInfo
import com.ixbebex.crm.entity.OrganizationInfo
import com.ixbebex.crm.entity.TargetEvent
import com.ixbebex.crm.entity.TargetManageTypeByCustomData
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerTypeDialog
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.YearSelectUtil
import com.ixbebex.crm.util.numberRounding
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.startActivityByKt
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.TargetManagerViewModel
import com.ixbebex.crm.widget.list.TargetManagerCustomPopup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own View.OnClickListener for the back, options and search icons.
 */
class TargetManagerUserActivity : BaseActivity(), View.OnClickListener {
    private var title = ""
    /**
     * Non-null only while the popup opened from onClick is up; a second tap on imgOpt dismisses it
     * and clears this field.
     */
    internal var customerMorePopup: TargetManagerCustomPopup? = null           // 右上角更多弹窗
    internal var selectYearDialog: ChoiceCustomerTypeDialog? = null
    /**
     * Starts as the detail's fiscalYears, which may be a comma-separated list, and setYearData
     * then narrows it to the single year shown in yearTv.
     */
    internal var year: String = ""
    /**
     * Id of the department whose breakdown is requested; it starts from the intent and is replaced
     * by breadcrumb and department taps.
     */
    private var searchKey: String = ""
    /**
     * Comma-separated locked years, such as "2022,2024"; lock state is tested with contains(year)
     * and edited by the lock observer.
     */
    internal var lockYear: String = ""
    internal var target: String = ""
    /**
     * Stays -1 when the intent carries no ruleId.
     */
    private var ruleId: Int = -1
    /**
     * Years offered in the year picker, filled by setYearData.
     */
    private var allYear = mutableListOf<String>()
    /**
     * Only read, never reassigned, so the empty-state check in the list observer always sees page
     * 1.
     */
    private var pageNo = 1
    private var startMonth = ""

    /**
     * Keeps the searchKey received in the intent.
     */
    private var copyTargetId = ""

    /**
     * True when started with the isSearch extra, which hides the options and search icons.
     */
    private var isSearch = false

    private val targetManagerViewModel by lazy {
        ViewModelProvider(this).get(TargetManagerViewModel::class.java)
    }

    /**
     * Breadcrumb of the departments drilled into, shown as a horizontal row; index 0 is the
     * starting scope.
     */
    private val departmentInfoSource = mutableListOf<DepartmentInfo>()
    /**
     * Child department rows of the current scope, rebuilt on each successful list response.
     */
    private val organizationSource = mutableListOf<OrganizationInfo>()

    private val organizationAdapter by lazy {
        OrganizationAdapter(this, organizationSource)
    }

    private val departmentAdapter by lazy {
        DepartmentAdapter(this, departmentInfoSource)
    }

    private val targetManagerList = mutableListOf<TargetManageTypeByCustomData>()
    /**
     * Lazy, so target is captured at first access in initView, which runs after initData has read
     * it; building it earlier would pass an empty target.
     */
    private val userAdapter by lazy {
        Log.e("TAG", "lazy")
        TargetManagerTypeCustomAdapter(this, target, targetManagerList)
    }

    var selectDialog = false
    private var isLockYear = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acivity_target_manager_user)
        // Transparent bars with a white, dark-font status bar, plus a top margin on includeHead so
        // the header sits below the status bar.
        val mImmersionBar: ImmersionBar = ImmersionBar.with(this)
        mImmersionBar.transparentBar()
        mImmersionBar.statusBarColor(R.color.c_FFF)
        mImmersionBar.statusBarDarkFont(true, 0.2f)
        mImmersionBar.titleBarMarginTop(findViewById<RelativeLayout>(R.id.includeHead))
        mImmersionBar.fullScreen(false)
        mImmersionBar.init()

        // Order matters: userAdapter in initView needs target from initData, and the observers
        // attached afterwards still receive the latest LiveData value set before they attached.
        initData()
        initView()
        initModel()
    }

    private var id_2 = ""


    /**
     * The result arrives through targetDetail in initModel, which then calls setYearData.
     */
    private fun getTargetDetail() {
        targetManagerViewModel.requestTargetDetail(ruleId.toString())
    }

    private fun initView() {
        // Titles longer than 8 characters are cut, so a 10-character title shows its first 8
        // characters plus "...".
        findViewById<TextView>(R.id.tvTitle).text = if (title.length > 8) {
            title.substring(0, 8) + "..."
        } else {
            title
        }

        isSearch = intent?.getBooleanExtra("isSearch", false) ?: false
        findViewById<ImageView>(R.id.imgOpt).visibility = if (isSearch) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.imgSearch).visibility = if (isSearch) View.GONE else View.VISIBLE

        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgOpt).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener(this)

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.departmentRecycle).let { recyclerView ->
            recyclerView.layoutManager = manager
            // Tapping breadcrumb entry it drops every entry after it, removing from the end so
            // indices stay valid: with 4 entries, tapping index 1 removes 3 then 2, leaving 2. The
            // tapped department becomes searchKey and the list is reloaded.
            departmentAdapter.onClickListener = {
                if (it < departmentInfoSource.size - 1) {
                    for (i in (departmentInfoSource.size - 1) downTo it + 1) {
                        departmentInfoSource.removeAt(i)
                    }
                }
                departmentAdapter.notifyDataSetChanged()
                searchKey = departmentInfoSource[it].id
                request()
            }
            recyclerView.adapter = departmentAdapter
        }

        findViewById<RecyclerView>(R.id.organizationRecycleView).let { recyclerView ->
            recyclerView.layoutManager = object : LinearLayoutManager(this) {
                override fun canScrollVertically() = false
            }
            // Tapping a child department appends it to the breadcrumb, scrolls the breadcrumb to
            // its end, and reloads the breakdown with that department's id.
            organizationAdapter.onClickListener = {
                departmentInfoSource.add(
                    DepartmentInfo(
                        organizationSource[it].id,
                        organizationSource[it].departName,
                        organizationSource[it].weight,
                        organizationSource[it].leader,
                        organizationSource[it].leaderName,
                        organizationSource[it].invalid
                    )
                )
                departmentAdapter.notifyDataSetChanged()
                val position = departmentInfoSource.size - 1
                findViewById<RecyclerView>(R.id.departmentRecycle).scrollToPosition(if (position < 0) 0 else position)
                searchKey = organizationSource[it].id
                request()
            }
            recyclerView.adapter = organizationAdapter
        }

        findViewById<RecyclerView>(R.id.userRecycleView).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this)
            // Opens the user's detail screen with request code 100, and onActivityResult reloads
            // when it reports success. Any exception, such as an out-of-range index, is swallowed.
            userAdapter.onClick = {
                try {
                    val bean = targetManagerList[it]
                    if (null != bean) {
                        val intent = Intent(this, TargetManagerCustomDetailActivity::class.java)
                        intent.putExtras(Bundle().also { bundle ->
                            bundle.putInt("ruleId", ruleId)
                            bundle.putString("year", year)
                            bundle.putString("targetType", target)
                            bundle.putString("startMonth", startMonth)
                            // Lock state of the selected year, found by a substring test on
                            // lockYear.
                            bundle.putBoolean("isLockYear", lockYear.contains(year))
                            bundle.putSerializable("custom_data", bean)
                        })
                        startActivityForResult(intent, 100)
                    } else {
                        showShortCenterToast(this, "数据错误")
                    }
                } catch (e: Exception) {

                }
            }
            recyclerView.adapter = userAdapter
        }
    }


    private fun initModel() {
        Log.e("TAG", "exception = $year $searchKey $ruleId $target")
        targetManagerViewModel.targetTypeListLiveData.observe(this, { result ->
            when (result.status) {
                Status.LOADING -> showLoadingDialog("")
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    result.data?.let { data ->
                        var total = 0.00
                        // Reset first so the header shows 0.00 unless the records below set it.
                        findViewById<TextView>(R.id.tv_all_target).text = "0.00"
                        data.records.let {
                            // Only an empty first page shows the empty view, and since pageNo
                            // stays 1 this covers every empty response.
                            if (it.isNullOrEmpty() && pageNo == 1) {
                                findViewById<NestedScrollView>(R.id.scorllEmpty).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.userRecycleView).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.organizationRecycleView).visibility = View.GONE
                            } else {
                                findViewById<NestedScrollView>(R.id.scorllEmpty).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.userRecycleView).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.organizationRecycleView).visibility = View.VISIBLE

                                organizationSource.clear()
                                targetManagerList.clear()
                                // Each record's total is the sum of its twelve monthly targets.
                                // USER records become user rows with that total to two decimals,
                                // and DEPART records become department rows; both type tests
                                // ignore case.
                                it.forEachIndexed { index, value ->
                                    val itemTotal = value.januaryTarget + value.februaryTarget + value.marchTarget + value.aprilTarget +
                                        value.mayTarget + value.juneTarget + value.julyTarget + value.augustTarget + value.septemberTarget +
                                        value.octoberTarget + value.novemberTarget + value.decemberTarget
                                    // 总目标取第一条记录的合计
                                    if (index == 0) {
                                        total = itemTotal
                                    }
                                    if (value.type.contains("USER", true)) {
                                        value.targetTotal = String.format("%.2f", itemTotal)
                                        targetManagerList.add(value)
                                    } else if (value.type.contains("DEPART", true)) {
                                        organizationSource.add(
                                            OrganizationInfo(
                                                value.targetId,
                                                "",
                                                value.targetName,
                                                0,
                                                "",
                                                value.targetStatus.toInt(),
                                                "", "", "", "", false, null, String.format("%.2f", itemTotal)
                                            )
                                        )
                                    }
                                }
                                // Totals of zero or below show 0.00; others go through
                                // numberRounding on the Double's text.
                                val str = total.toString().numberRounding()
                                findViewById<TextView>(R.id.tv_all_target).text = if (total <= 0.00) "0.00" else str
                                // On the first response the breadcrumb is seeded with the current
                                // searchKey, named and filled from the first department row.
                                if (departmentInfoSource.isEmpty()) {
                                    departmentInfoSource.add(
                                        DepartmentInfo(
                                            searchKey,
                                            organizationSource[0].departName,
                                            organizationSource[0].weight,
                                            organizationSource[0].leader,
                                            organizationSource[0].leaderName,
                                            organizationSource[0].invalid
                                        )
                                    )
                                }
                                // The first department row is removed from the child list on every
                                // response, so it never appears as a tappable child.
                                organizationSource.removeAt(0)
                                departmentAdapter.notifyDataSetChanged()
                                organizationAdapter.notifyDataSetChanged()
                                userAdapter.notifyDataSetChanged()
                            }


                        }
                    }
                }
                else -> {
                    // Other statuses only close the loading dialog, and the lists keep their
                    // previous content.
                    dismissLoadingDialog(); Unit
                }
            }
        })

        targetManagerViewModel.targetLockOrUnLockLiveData.observe(this, {
            if (it.status == Status.SUCCESS) {
                showShortCenterToast(this, "${if (lockYear.contains(year)) "解锁" else "锁定"}成功")
                // Unlocking removes the year and collapses the doubled comma, so "2022,2023,2024"
                // without 2023 becomes "2022,,2024" and then "2022,2024". Locking appends, so ""
                // becomes "2024" and "2022" becomes "2022,2024".
                if (lockYear.contains(year)) {
                    lockYear = lockYear.replace(year, "")
                    if (lockYear.contains(",,")) {
                        lockYear = lockYear.replace(",,", ",")
                    }
                    LogUtils.e("--------->$lockYear")
                } else {
                    lockYear += if (lockYear.isEmpty()) year else ",$year"
                }
                // Broadcasts the new lock list for ruleId over EventBus.
                EventBus.getDefault().post(TargetEvent(ruleId, lockYear))
                dismissLoadingDialog()
            } else if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })

        // Success takes the years from the detail, and failure falls back to the intent's year and
        // lockYear extras. Either way setYearData runs and starts the list request.
        targetManagerViewModel.targetDetail.observe(this, {
            if (it.status == Status.SUCCESS) {
                lockYear = it.data?.lockYear ?: ""
                year = it.data?.fiscalYears ?: ""
                setYearData()
            }
            if (it.status == Status.ERROR) {
                year = intent?.getStringExtra("year") ?: ""
                lockYear = intent?.getStringExtra("lockYear") ?: ""
                setYearData()
            }
        })
    }

    /**
     * No year means the current calendar year, a comma list replaces allYear with its parts, and a
     * single year is appended. YearSelectUtil picks the displayed year from allYear, and that text
     * becomes year, so every later request uses one year.
     */
    private fun setYearData() {
        if (TextUtils.isEmpty(year)) {
            val sdf = SimpleDateFormat("yyyy", Locale.CHINA)
            val data = sdf.format(Date())
            allYear.add(data)
        } else {
            if (year.contains(",")) {
                allYear = year.split(",").toMutableList()
            } else {
                allYear.add(year)
            }
        }
        findViewById<TextView>(R.id.yearTv).text = YearSelectUtil.getSimilarYears(allYear)
        year = findViewById<TextView>(R.id.yearTv).text.toString()
        isLockYear = lockYear.contains(year)
        // Recomputed from the lock state through the authority check, after initView set it from
        // isSearch.
        findViewById<ImageView>(R.id.imgOpt).visibility = viewVisibleOrGone(
            AllAuthorityUtil.instant.targetUnOperationAuthority(
                isLockYear
            )
        )
        initYearSelectDialog()
        targetManagerViewModel.requestTargetManagerTypeData(year, 1, searchKey, ruleId, target)
    }

    private fun initData() {
        intent?.let {
            // A missing title, searchKey or target extra becomes the text "null" through the
            // string template, while a missing startMonth falls back to empty.
            title = "${it.getStringExtra("title")}"
            searchKey = "${it.getStringExtra("searchKey")}"
            copyTargetId = searchKey
            target = "${it.getStringExtra("target")}"
            ruleId = it.getIntExtra("ruleId", -1)
            startMonth = it.getStringExtra("startMonth") ?: ""
        }
        getTargetDetail()
    }

    /**
     * Always asks for page 1 with the current year, searchKey, ruleId and target, and the results
     * land in targetTypeListLiveData.
     */
    internal fun request() {
        targetManagerViewModel.requestTargetManagerTypeData(year, 1, searchKey, ruleId, target)
    }

    private fun initYearSelectDialog() {
        // One entry per year in allYear, marked selected when it equals the displayed year; the
        // picker itself is handled by YearSelectClickListener.
        val typeList: MutableList<CustomerType> = ArrayList()
        for (s in allYear) {
            typeList.add(CustomerType(s, s, s == findViewById<TextView>(R.id.yearTv).text.toString()))
        }
        findViewById<LinearLayout>(R.id.allYearTv).setOnClickListener(YearSelectClickListener(this, typeList))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack -> finish()  //返回
            R.id.imgOpt -> { //右上角选项
                // Opening the options closes any year dialog. If the popup is already up, this tap
                // only dismisses it and clears the field.
                selectYearDialog?.let { it.dismiss(); }
                customerMorePopup?.let {
                    it.dismiss();customerMorePopup = null;return
                }
                customerMorePopup = TargetManagerCustomPopup(this, lockYear.contains(year), object : TargetManagerCustomPopup.OnPopWindowItemClickListener {
                    /**
                     * 锁定/解锁
                     */
                    override fun onLockClick() {
                        // Locking needs lock authority and unlocking needs unlock authority; the
                        // current lock state of the year decides which check applies.
                        if (!AllAuthorityUtil.instant.getLockAuthority.invoke() && !lockYear.contains(year)) {
                            CallBack.errorToask.invoke("暂无权限");return
                        }
                        if (!AllAuthorityUtil.instant.getUnLockAuthority.invoke() && lockYear.contains(year)) {
                            CallBack.errorToask.invoke("暂无权限");return
                        }
                        showLoadingDialog("请稍后...")
                        // The first argument tells the view model whether the year is locked now,
                        // and the result lands in targetLockOrUnLockLiveData.
                        targetManagerViewModel.lockOrUnLock(lockYear.contains(year), ruleId, year)
                    }

                    /**
                     * 修改记录
                     */
                    override fun onUpdateListListener() {
                        //目标-修改记录
                        if (!AllAuthorityUtil.instant.getEditRecordAuthority.invoke()) {
                            CallBack.errorToask.invoke("暂无权限")
                            return
                        }
                        // Opens the change history for this rule and the selected year.
                        startActivityByKt(
                            TargetManagerCustomUpdateRecordActivity::class.java,
                            Bundle().also { it.putInt("ruleId", ruleId); it.putString("targetYear", year) }
                        )
                    }
                })
                customerMorePopup?.showPopupWindow(findViewById<ImageView>(R.id.imgOpt))
            }

            R.id.imgSearch -> { //搜索
                // Carries the selected year, the lock list and the rule data to the search screen.
                startActivityByKt(
                    TargetManagerUserSearchActivity::class.java,
                    Bundle().also {
                        it.putString("year", year)
                        it.putInt("ruleId", ruleId)
                        it.putString("target", target)
                        it.putString("title", title)
                        it.putString("lockYear", lockYear)
                        it.putString("startMonth", startMonth)
                    }
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result from the detail screen (code 100) with isSuccess true triggers a reload.
        if (requestCode == 100 && null != data) {
            val isSuccess = data.getBooleanExtra("isSuccess", false)
            Log.e("TAG", "isSuccess $isSuccess")
            if (isSuccess) {
                request()
            }
        }
    }
}
