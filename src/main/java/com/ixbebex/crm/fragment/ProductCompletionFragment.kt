/*
 * Shows a product goal dashboard with three charts: a monthly chart of target, completed value and
 * completion rate, and two top-ten histograms, one ranking products and one ranking product
 * categories. onRefresh stores the filter map and title prefix, then asks TargetManagerViewModel
 * for the three data sets. The observers set up in initViewModel refill the matching LinkedList
 * and redraw its chart. Hovering on the monthly chart reads the same month list to update three
 * summary fields. The two "more" links open UserGoalCompletionMoreActivity using the stored
 * filters.
 */
package com.ixbebex.crm.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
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
import java.util.LinkedList

/***
 *  目标管理 - 产品目标完成
 *
 */
class ProductCompletionFragment : LazyLoadBaseFragment(), View.OnClickListener {
    /**
     * Created in initView; every request and observer goes through it with a safe call, so nothing
     * happens before it exists.
     */
    private var targetManagerViewModel: TargetManagerViewModel? = null
    /**
     * Filter parameters from the last onRefresh. The same object is sent with the requests, gets a
     * "limit" key written into it, and is read again in onClick for the detail screen extras.
     */
    private var map: MutableMap<String, String?>? = null

    /**
     * The months in the order received; a chart point's index is used directly as a position in
     * this list.
     */
    private val targetEachMonthList by lazy { LinkedList<TargetEachMonthBean>() }
    private val targetCompletionRateRankingList by lazy { LinkedList<TargetStaffRankBean>() }
    private val targetDepartmentGoalList by lazy { LinkedList<TargetStaffRankBean>() }
    /**
     * Prefix put before the ranking label to build the title of the detail screen.
     */
    private var titleMore = ""

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<TextView>(R.id.tv_label_11)
                .text = "产品目标完成率排行"

        requireView().findViewById<TextView>(R.id.tv_label_12)
                .text = "产品分类目标完成率排行"
        targetManagerViewModel = ViewModelProvider(this)[TargetManagerViewModel::class.java]

        // Runs the current fields, so the map is still null on first creation and no requests are
        // sent. The observers are registered only after this call.
        onRefresh(map, titleMore)
        initViewModel()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_more_employee_goals)
                .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more_department_goals)
                .setOnClickListener(this)

        //月度交叉点监听事件
        requireView().findViewById<AAChartView>(R.id.aa_monthly_goal_chart_view)
                .setCallBack(object : AAChartView.AAChartViewCallBack {
                    override fun chartViewDidFinishLoad(aaChartView: AAChartView?) {
                    }

                    // Runs when the pointer moves over a point of the monthly chart. It shows that
                    // month's figures in the three summary fields instead of the latest month's
                    // figures.
                    override fun chartViewMoveOverEventMessage(
                        aaChartView: AAChartView?, messageModel: AAMoveOverEventMessageModel?
                    ) {
                        // A missing message falls back to the first month.
                        val index = messageModel?.index ?: 0

                        if (targetEachMonthList.isNotEmpty()) {
                            val bean = targetEachMonthList[index]
                            val monthMoney = bean.completionValue.millionFormat("元")
                            val monthTarget = bean.targetValue.millionFormat("元")
                            // A rate that is not numeric shows as 0.00%. "85.5" shows as "85.50%"
                            // after the two-decimal format below.
                            val monthRate = bean.completionRate.toDoubleOrNull() ?: 0.0
                            requireView().findViewById<SplitTextView>(R.id.tv_monthly_goal)
                                    .setText(monthTarget)
                            requireView().findViewById<SplitTextView>(R.id.tv_month_completed)
                                    .setText(monthMoney)
                            requireView().findViewById<SplitTextView>(R.id.tv_completion_rate)
                                    .setText("${String.format("%.2f", monthRate)}%")

                        }
                    }
                })
    }

    private fun initViewModel() {
        targetManagerViewModel?.targetCompletionEachMonth?.observe(this) {
            // LOADING results are ignored, so the chart keeps its old data while a request is
            // running.
            if (it.status == Status.LOADING) {
                return@observe
            }
            // The list is cleared for both success and failure, so a failed request redraws an
            // empty chart instead of keeping stale data.
            targetEachMonthList.clear()
            if (it.status == Status.SUCCESS) {
                it.data?.let { it1 -> targetEachMonthList.addAll(it1) }
            }
            monthlyGoalChartCoreDataDealWith()
        }

        // Product ranking; it draws into the staff chart view because isEmployeeGoals defaults to
        // true.
        targetManagerViewModel?.targetCompletionRateRanking?.observe(this) {
            if (it.status == Status.LOADING) {
                return@observe
            }
            targetCompletionRateRankingList.clear()
            if (it.status == Status.SUCCESS) {
                it.data?.let { it1 -> targetCompletionRateRankingList.addAll(it1) }
            }
            initStaffGoalChartCore()
        }

        // Product category ranking; it draws into the department chart view.
        targetManagerViewModel?.targetDepartmentRanking?.observe(this) {
            if (it.status == Status.LOADING) {
                return@observe
            }
            targetDepartmentGoalList.clear()
            if (it.status == Status.SUCCESS) {
                it.data?.let { it1 -> targetDepartmentGoalList.addAll(it1) }
            }
            initStaffGoalChartCore(false)
        }
    }

    /**
     * Called with the filters; a null map only stores the title and clears the stored filters,
     * without any request.
     */
    fun onRefresh(map: MutableMap<String, String?>?, title: String) {
        this.map = map
        titleMore = title
        if (map != null) {
            getTargetCompletionEachMonth(map)
            getEmployeeGoalsRanking(map)
            getTargetDepartmentRanking(map)
        }
    }

    private fun getTargetDepartmentRanking(map: MutableMap<String, String?>) {
        // Writes into the caller's map, which is also the stored one, so later uses of that map
        // carry this key too.
        map["limit"] = "10"
        targetManagerViewModel?.getTargetProductDepartmentRanking(map)
    }

    private fun getEmployeeGoalsRanking(map: MutableMap<String, String?>) {
        map["limit"] = "10"
        targetManagerViewModel?.getTargetProductCompletionRateRanking(map)
    }

    private fun getTargetCompletionEachMonth(map: MutableMap<String, String?>) {
        targetManagerViewModel?.getTargetCompletionEachMonth(map)
    }

    /**
     * true draws the product ranking and false draws the category ranking. Each histogram gets
     * parallel lists of labels and values built from one of the two lists.
     */
    private fun initStaffGoalChartCore(isEmployeeGoals: Boolean = true) {
        val list = LinkedList<String>()
        val list1 = LinkedList<Any>()
        if (isEmployeeGoals) {
            var i = 0

            for (item in targetCompletionRateRankingList) {
                // i runs from 0 to 9, so at most ten bars are drawn even if the server sends more.
                if (i > 9) {
                    break
                }
                // A null name becomes empty, and the label is passed through formationLength with
                // 5 and "...".
                list.add((item.targetName ?: "")
                        .formationLength(5, "..."))
                // The values list is typed Any, so a rate that is not numeric is added as the Int
                // 0 rather than a Double.
                list1.add(item.completionRate.toDoubleOrNull() ?: 0)
                i++
            }
        } else {
            var i = 0

            for (item in targetDepartmentGoalList) {
                if (i > 9) {
                    break
                }
                list.add((item.targetName ?: "")
                        .formationLength(5, "..."))
                list1.add(item.completionRate.toDoubleOrNull() ?: 0)
                i++
            }
        }

        if (isEmployeeGoals) {
            requireView().findViewById<AAChartView>(R.id.aa_staff_goal_chart_view)
                    .aa_drawChartWithChartOptions(TargetChartUI.chartHistogram(list, list1))
        } else {
            requireView().findViewById<AAChartView>(R.id.aa_department_goal_chart_view)
                    .aa_drawChartWithChartOptions(TargetChartUI.chartHistogram(list, list1))
        }
    }

    /**
     * Turns the month list into four parallel series (labels, target, completed, rate) for the
     * monthly chart. It also fills the summary fields with the last month, so the newest month
     * shows before any hover.
     */
    private fun monthlyGoalChartCoreDataDealWith() {
        val list = LinkedList<String>()
        val list1 = LinkedList<Any>()
        val list2 = LinkedList<Any>()
        val list3 = LinkedList<Any>()
        // With no data the summary is reset to zeros. The chart is still redrawn below with empty
        // series.
        if (targetEachMonthList.isEmpty()) {
            requireView().findViewById<SplitTextView>(R.id.tv_monthly_goal).setText("0.00")
            requireView().findViewById<SplitTextView>(R.id.tv_month_completed).setText("0.00")
            requireView().findViewById<SplitTextView>(R.id.tv_completion_rate).setText("0.00%")
        }
        targetEachMonthList.forEachIndexed { index, bean ->
            list.add(bean.month)
            // Target and completed values are passed through priceFormatTenThousand before
            // parsing. A null or unparseable result becomes 0, so the series keeps one entry per
            // month.
            list1.add(bean.targetValue
                    .priceFormatTenThousand()
                    ?.toDoubleOrNull() ?: 0)
            list2.add(bean.completionValue
                    .priceFormatTenThousand()
                    ?.toDoubleOrNull() ?: 0)
            list3.add(bean.completionRate.toDoubleOrNull() ?: 0)

            // Only the last element fills the summary. With three months, index 2 matches size -
            // 1.
            if (index == targetEachMonthList.size - 1) {
                val monthMoney = bean.completionValue.millionFormat("元")
                val monthTarget = bean.targetValue.millionFormat("元")
                val monthRate = bean.completionRate.toDoubleOrNull() ?: 0.0
                requireView().findViewById<SplitTextView>(R.id.tv_monthly_goal)
                        .setText(monthTarget)
                requireView().findViewById<SplitTextView>(R.id.tv_month_completed)
                        .setText(monthMoney)
                requireView().findViewById<SplitTextView>(R.id.tv_completion_rate)
                        .setText("${String.format("%.2f", monthRate)}%")

            }
        }
        initMonthlyGoalChartCore(list, list1, list2, list3)
    }

    /**
     * The defaults are never used here, because the only caller passes all four lists.
     */
    private fun initMonthlyGoalChartCore(
            moonList: MutableList<String> = arrayListOf(),
            targetList: MutableList<Any> = arrayListOf(),
            completionList: MutableList<Any> = arrayListOf(),
            completionRateList: MutableList<Any> = arrayListOf()
    ) {
        requireView().findViewById<AAChartView>(R.id.aa_monthly_goal_chart_view)
                .aa_drawChartWithChartOptions(
                        TargetChartUI.chartCoreUi(
                                moonList, targetList, completionList, completionRateList
                        )
                )
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_user_goal_completion
    }

    /**
     * Both links open the same detail screen. They differ only in the type, the second sort column
     * title and the title text.
     */
    override fun onClick(v: View) {
        when (v?.id) {
            R.id.tv_more_employee_goals,
            R.id.tv_more_department_goals -> {
                // The department link sends "department" and the product link sends "user".
                val type = when (v.id) {
                    R.id.tv_more_department_goals -> "department"
                    R.id.tv_more_employee_goals -> "user"
                    else -> "customer"
                }
                startActivity(
                        Intent(context, UserGoalCompletionMoreActivity::class.java)
                                .putExtra("type", type)
                                .putExtra("targetType", map?.get("targetType"))
                                .putExtra("startTime", map?.get("startTime"))
                                .putExtra("endTime", map?.get("endTime"))
                                .putExtra("ruleId", map?.get("ruleId"))
                                .putExtra("userIds", map?.get("userIds"))
                                .putExtra("departIds", map?.get("departIds"))
                                .putExtra("isProduct", true)
                                .putExtra(
                                        "sortSecondTitle",
                                        if (v.id == R.id.tv_more_employee_goals) {
                                            "产品名称"
                                        } else {
                                            "产品分类"
                                        }
                                )
                                .putExtra(
                                        "title",
                                        titleMore + "${if (v.id == R.id.tv_more_employee_goals) {
                                            requireView().findViewById<TextView>(R.id.tv_label_11)
                                                    .text.toString()
                                        } else {
                                            requireView().findViewById<TextView>(R.id.tv_label_12)
                                                    .text.toString()
                                        }}"
                                )
                )
            }
        }
    }
}
