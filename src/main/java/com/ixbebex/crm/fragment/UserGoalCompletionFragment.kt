/*
 * Shows goal-completion dashboards: a monthly target-versus-completion chart with summary figures,
 * and two bar charts, one for staff and one for departments. onRefresh stores the filter map and
 * title, then asks TargetManagerViewModel for three datasets. Each observer in initViewModel
 * copies its result into its own list and redraws the matching chart. The monthly list is shared
 * between that redraw and the chart's hover callback, which rewrites the summary for the hovered
 * month, and the stored filters are forwarded to the detail screen opened by the two "more" links.
 */
package com.ixbebex.crm.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.AAChartCoreLib.AAChartCreator.AAChartView
import com.ixbebex.AAChartCoreLib.AAChartCreator.AAMoveOverEventMessageModel
import com.ixbebex.commonlibrary.control.SplitTextView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TargetEachMonthBean
import com.ixbebex.crm.entity.TargetStaffRankBean
import com.ixbebex.crm.ui.LazyLoadBaseFragment
import com.ixbebex.crm.ui.target.UserGoalCompletionMoreActivity
import com.ixbebex.crm.util.TargetChartUI
import com.ixbebex.crm.util.formationLength
import com.ixbebex.crm.util.millionFormat
import com.ixbebex.crm.util.priceFormatTenThousand
import com.ixbebex.crm.viewmodel.TargetManagerViewModel
import java.util.ArrayList
import java.util.LinkedList

class UserGoalCompletionFragment : LazyLoadBaseFragment(), View.OnClickListener {

    /**
     * Created in initView; the fetch helpers use safe calls, so a refresh made before then sends
     * no request.
     */
    private var targetManagerViewModel: TargetManagerViewModel? = null
    override fun getLayoutRes(): Int {
        return R.layout.fragment_user_goal_completion
    }

    /**
     * Filled only by the monthly observer; the hover callback reads it by chart point index, so it
     * must keep the same order as the x-axis values drawn from it.
     */
    private val targetEachMonthList by lazy { LinkedList<TargetEachMonthBean>() }
    private val targetCompletionRateRankingList by lazy { LinkedList<TargetStaffRankBean>() }
    private val targetDepartmentGoalList by lazy { LinkedList<TargetStaffRankBean>() }
    /**
     * Last filters given to onRefresh; while null, no request is sent and every filter extra for
     * the detail screen is null.
     */
    private var map: MutableMap<String, String?>? = null
    /**
     * Prefix of the title passed to the detail screen.
     */
    private var titleMore: String = ""

    override fun initView(rootView: View) {
        super.initView(rootView)
        targetManagerViewModel = ViewModelProvider(this).get(TargetManagerViewModel::class.java)
        // Uses whatever an earlier onRefresh stored; on first creation map is null, so nothing is
        // fetched until onRefresh is called with a map.
        onRefresh(map, titleMore)
        initViewModel()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_more_employee_goals).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more_department_goals).setOnClickListener(this)
        requireView().findViewById<AAChartView>(R.id.aa_monthly_goal_chart_view).setCallBack(object:AAChartView.AAChartViewCallBack{
            override fun chartViewDidFinishLoad(aaChartView: AAChartView?) {
            }

            override fun chartViewMoveOverEventMessage(aaChartView: AAChartView?, messageModel: AAMoveOverEventMessageModel?) {
                // A null message falls back to the first month.
                val index = messageModel?.index ?: 0
                if(targetEachMonthList.isNotEmpty()){
                    val targetEachMonthBean = targetEachMonthList[index]
                    val completedFormat = targetEachMonthBean.completionValue.millionFormat("元")
                    val targetFormat = targetEachMonthBean.targetValue.millionFormat("元")
                    val rateDou = (targetEachMonthBean.completionRate.toDoubleOrNull() ?: 0).toDouble()
                    requireView().findViewById<SplitTextView>(R.id.tv_monthly_goal).setText(targetFormat)
                    requireView().findViewById<SplitTextView>(R.id.tv_month_completed).setText(completedFormat)
                    // Two decimals plus a percent sign, e.g. 85.5 shows as "85.50%".
                    requireView().findViewById<SplitTextView>(R.id.tv_completion_rate).setText(String.format("%.2f", rateDou).plus("%"))
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // Clicks from any other view stop here, so after this guard the id is one of the two
        // links.
        if (v?.id != R.id.tv_more_employee_goals && v?.id != R.id.tv_more_department_goals) {
            return
        }
        val type = when (v?.id) {
            R.id.tv_more_employee_goals -> "user"
            R.id.tv_more_department_goals -> "department"
            else -> "customer"
        }
        val sortSecondTitle = if (v?.id == R.id.tv_more_employee_goals) {
            "员工姓名"
        } else {
            "部门"
        }
        // Each filter is read from the stored map by key; a missing key or a null map yields a
        // null extra. The title joins titleMore with the visible label text of the section that
        // was clicked.
        startActivity(Intent(context, UserGoalCompletionMoreActivity::class.java)
                .putExtra("type", type)
                .putExtra("targetType", map?.get("targetType"))
                .putExtra("startTime", map?.get("startTime"))
                .putExtra("endTime", map?.get("endTime"))
                .putExtra("ruleId", map?.get("ruleId"))
                .putExtra("userIds", map?.get("userIds"))
                .putExtra("departIds", map?.get("departIds"))
                .putExtra("departIds", map?.get("departIds"))
                .putExtra("sortSecondTitle", sortSecondTitle)
                .putExtra("title", titleMore + if (v?.id == R.id.tv_more_employee_goals) {
                    (requireView().findViewById<TextView>(R.id.tv_label_11).text.toString())
                } else {
                    (requireView().findViewById<TextView>(R.id.tv_label_12).text.toString())
                }))

    }

    private fun initViewModel() {
        // The LiveData is observed with the fragment as lifecycle owner. LOADING is skipped, so
        // the old chart stays visible. SUCCESS replaces the list, and any other status leaves it
        // empty, so the chart is redrawn blank instead of showing stale rows.
        targetManagerViewModel?.targetCompletionEachMonth?.observe(this, Observer {
            if (it.status == Status.LOADING) {
                return@Observer
            }
            targetEachMonthList.clear()
            if (it.status == Status.SUCCESS) {
                it.data?.also { list ->
                    targetEachMonthList.addAll(list)
                }
            }
            // Runs even for an empty list, so the summary is reset to zeros.
            monthlyGoalChartCoreDataDealWith()
        })
        targetManagerViewModel?.targetCompletionRateRanking?.observe(this, Observer {
            if (it.status == Status.LOADING) {
                return@Observer
            }
            targetCompletionRateRankingList.clear()
            if (it.status == Status.SUCCESS) {
                it.data?.also { list ->
                    targetCompletionRateRankingList.addAll(list)
                }
            }
            initStaffGoalChartCore()
        })
        targetManagerViewModel?.targetDepartmentRanking?.observe(this, Observer {
            if (it.status == Status.LOADING) {
                return@Observer
            }
            targetDepartmentGoalList.clear()
            if (it.status == Status.SUCCESS) {
                it.data?.also { list ->
                    targetDepartmentGoalList.addAll(list)
                }
            }
            // false selects the department list and the department chart.
            initStaffGoalChartCore(false)
        })
    }

    /**
     * Each call replaces the stored filters and title. When map is non-null, it issues three
     * requests in this order: monthly, staff, department.
     */
    fun onRefresh(map: MutableMap<String, String?>?, title: String) {
        this.map = map
        this.titleMore = title
        map?.also {
            getTargetCompletionEachMonth(it)
            getEmployeeGoalsRanking(it)
            getTargetDepartmentRanking(map)
        }
    }

    private fun getTargetDepartmentRanking(it: MutableMap<String, String?>) {
        // Writes limit into the caller's own map. After the call the map keeps limit=10, and every
        // later request built from it carries that entry, including the monthly one on the next
        // refresh.
        it.put("limit", "10")
        targetManagerViewModel?.getTargetDepartmentRanking(it)
    }

    private fun getEmployeeGoalsRanking(it: MutableMap<String, String?>) {
        it.put("limit", "10")
        targetManagerViewModel?.getTargetCompletionRateRanking(it)
    }

    private fun getTargetCompletionEachMonth(it: MutableMap<String, String?>) {
        targetManagerViewModel?.getTargetCompletionEachMonth(it)
    }

    /**
     * Builds one histogram; the default draws the staff chart from the staff list.
     */
    private fun initStaffGoalChartCore(isEmployeeGoals: Boolean = true) {
        val xAxisValues: MutableList<String> = LinkedList()
        val yValues: MutableList<Any> = LinkedList()
        var index = 0
        if (isEmployeeGoals) {
            targetCompletionRateRankingList.forEach {
                // return@forEach skips only the current element, so the loop still visits every
                // row but adds none after the tenth; with 15 rows, indexes 0–9 are charted and 5
                // are skipped.
                if (index > 9) {
                    return@forEach
                }
                // A null name becomes an empty label, and formationLength is given 5 and "..." to
                // keep axis labels short.
                xAxisValues.add((it.targetName ?: "").formationLength(5, "..."))
                // An unparsable rate becomes 0, so the label list and value list always stay the
                // same length.
                yValues.add(it.completionRate.toDoubleOrNull() ?: 0)
                index++
            }
        } else {
            targetDepartmentGoalList.forEach {
                if (index > 9) {
                    return@forEach
                }
                xAxisValues.add((it.targetName ?: "").formationLength(5, "..."))
                yValues.add(it.completionRate.toDoubleOrNull() ?: 0)
                index++
            }
        }
        if (isEmployeeGoals) {
            requireView().findViewById<AAChartView>(R.id.aa_staff_goal_chart_view).aa_drawChartWithChartOptions(TargetChartUI.chartHistogram(xAxisValues, yValues))
        } else {
            requireView().findViewById<AAChartView>(R.id.aa_department_goal_chart_view).aa_drawChartWithChartOptions(TargetChartUI.chartHistogram(xAxisValues, yValues))
        }

    }

    private fun monthlyGoalChartCoreDataDealWith() {
        val xAxisValue: MutableList<String> = LinkedList()
        val yValueTarget: MutableList<Any> = LinkedList()
        val yValueCompleted: MutableList<Any> = LinkedList()
        val yValueCompletionRate: MutableList<Any> = LinkedList()
        // With no months, the loop below never reaches its last-element branch, so zero
        // placeholders are set here.
        if (targetEachMonthList.isEmpty()) {
            requireView().findViewById<SplitTextView>(R.id.tv_monthly_goal).setText("0.00")
            requireView().findViewById<SplitTextView>(R.id.tv_month_completed).setText("0.00")
            requireView().findViewById<SplitTextView>(R.id.tv_completion_rate).setText("0.00%")
        }
        targetEachMonthList.forEachIndexed { index, targetEachMonthBean ->
            xAxisValue.add(targetEachMonthBean.month)
            // Amounts are rescaled by priceFormatTenThousand and parsed back to numbers; a null or
            // unparsable result becomes 0.
            yValueTarget.add(targetEachMonthBean.targetValue.priceFormatTenThousand()?.toDoubleOrNull() ?: 0)
            yValueCompleted.add(targetEachMonthBean.completionValue.priceFormatTenThousand()?.toDoubleOrNull() ?: 0)
            yValueCompletionRate.add(targetEachMonthBean.completionRate.toDoubleOrNull() ?: 0)
            // After loading, the summary shows the last month in the list, using the same
            // formatting as the hover callback.
            if (index == targetEachMonthList.size - 1) {
                val completedFormat = targetEachMonthBean.completionValue.millionFormat("元")
                val targetFormat = targetEachMonthBean.targetValue.millionFormat("元")
                val rateDou = (targetEachMonthBean.completionRate.toDoubleOrNull() ?: 0).toDouble()
                requireView().findViewById<SplitTextView>(R.id.tv_monthly_goal).setText(targetFormat)
                requireView().findViewById<SplitTextView>(R.id.tv_month_completed).setText(completedFormat)
                requireView().findViewById<SplitTextView>(R.id.tv_completion_rate).setText(String.format("%.2f", rateDou).plus("%"))
            }
        }
        // Drawn even when the lists are empty, which clears the previous chart.
        initMonthlyGoalChartCore(xAxisValue, yValueTarget, yValueCompleted, yValueCompletionRate)
    }

    /**
     * The four lists are parallel: entry i of each belongs to the month at moonList[i], and
     * TargetChartUI.chartCoreUi turns them into the options for the monthly chart.
     */
    private fun initMonthlyGoalChartCore(
            moonList: MutableList<String> = ArrayList(),
            targetList: MutableList<Any> = ArrayList(),
            completionList: MutableList<Any> = ArrayList(),
            completionRateList: MutableList<Any> = ArrayList()
    ) {
        requireView().findViewById<AAChartView>(R.id.aa_monthly_goal_chart_view).aa_drawChartWithChartOptions(TargetChartUI.chartCoreUi(moonList, targetList, completionList, completionRateList))
    }

}
