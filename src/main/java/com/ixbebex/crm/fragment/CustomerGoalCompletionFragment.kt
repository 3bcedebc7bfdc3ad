/*
 * Shows three goal-completion views for customers: a bar chart of up to ten per-customer
 * completion rates, and two combined charts that break targets down by customer level and by
 * customer type. `onRefresh` stores the filter map and asks `TargetManagerViewModel` for all three
 * datasets. An observer for each dataset copies a finished result into its own list, then rebuilds
 * the matching chart. Hover callbacks on the level and type charts read those same lists by point
 * index, so chart order and list order must match. `onClick` forwards the stored filters to a
 * detail screen.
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
import com.ixbebex.crm.entity.TargetLevelCustomerBean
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

class CustomerGoalCompletionFragment : LazyLoadBaseFragment(), View.OnClickListener {
    /**
     * Prefix for the detail screen's title; `onClick` joins it with the label text of
     * `tv_label_13`.
     */
    private var titleMore: String = ""
    /**
     * Per-customer completion rows. Only the observer in `initViewModel` rewrites this list, and
     * `initClientChartCore` reads it.
     */
    private val targetCustomerGoalsList: LinkedList<TargetStaffRankBean> by lazy { LinkedList<TargetStaffRankBean>() }
    /**
     * Rows grouped by customer level. The level chart is built from this list in order, so its
     * hover callback can index it directly.
     */
    private val targetLevelCustomerList: LinkedList<TargetLevelCustomerBean> by lazy {
        LinkedList<TargetLevelCustomerBean>()
    }
    /**
     * Rows grouped by customer type, with the same indexing link to the type chart as the level
     * list.
     */
    private val targetTypeCustomerList: LinkedList<TargetLevelCustomerBean> by lazy {
        LinkedList<TargetLevelCustomerBean>()
    }
    private var targetManagerViewModel: TargetManagerViewModel? = null
    /**
     * Filter map from the last `onRefresh`. It is the caller's own instance, so the "limit" key
     * written by `getTargetCustomerGoals` stays in it. `onClick` reads the filter values back from
     * it for the detail screen.
     */
    private var map: MutableMap<String, String?>? = null

    override fun initView(view: View) {
        super.initView(view)
        // The view model must exist before `onRefresh`, because each fetch is a null-safe call on
        // it that would silently do nothing otherwise.
        targetManagerViewModel = ViewModelProvider(this).get(TargetManagerViewModel::class.java)
        // Requests go out before the observers are attached, so results arriving early reach the
        // screen only if the observed source gives its latest value to a newly attached observer.
        // While `map` is still null, nothing is requested.
        onRefresh(map, titleMore)
        initViewModel()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_more_customer_goals)
            .setOnClickListener(this)
        requireView().findViewById<AAChartView?>(R.id.aa_type_client_goal_chart_view).callBack =
            object : AAChartView.AAChartViewCallBack {
                override fun chartViewDidFinishLoad(aaChartView: AAChartView) {
                }

                override fun chartViewMoveOverEventMessage(
                    aaChartView: AAChartView,
                    messageModel: AAMoveOverEventMessageModel?
                ) {
                    // A missing message or index falls back to the first point, which is also the
                    // point shown by default after the data is processed.
                    val index = messageModel?.index?:0
                    // If the list is empty, hovering leaves the "0.00" placeholders in place.
                    if (targetTypeCustomerList.isNotEmpty()) {
                        val level = targetTypeCustomerList[index]
                        val completeness = level.completionValue.millionFormat("元")
                        val target = level.targetValue.millionFormat("元")
                        // A completion rate that does not parse becomes 0.0. For example, "abc" is
                        // shown as "0.00%", and "85.5" as "85.50%".
                        var rate = level.completionRate.toDoubleOrNull() ?: 0.0
                        requireView().findViewById<SplitTextView>(R.id.tv_type_client_goal)
                            .setText(target)
                        requireView().findViewById<SplitTextView>(R.id.tv_type_client_completed)
                            .setText(completeness)
                        requireView().findViewById<SplitTextView>(R.id.tv_type_client_rate)
                            .setText("${String.format("%.2f", rate)}%")
                    }
                }
            }

        requireView().findViewById<AAChartView?>(R.id.aa_levels_client_goal_chart_view).callBack =
            object : AAChartView.AAChartViewCallBack {
                override fun chartViewDidFinishLoad(aaChartView: AAChartView) {
                }

                override fun chartViewMoveOverEventMessage(
                    aaChartView: AAChartView,
                    messageModel: AAMoveOverEventMessageModel?
                ) {
                    // Same handling as the type chart: the hovered point index picks the row of
                    // `targetLevelCustomerList` whose figures fill the three level summary fields.
                    val index = messageModel?.index ?: 0
                    if (targetLevelCustomerList.isNotEmpty()) {
                        val level = targetLevelCustomerList[index]
                        val completeness = level.completionValue.millionFormat("元")
                        val target = level.targetValue.millionFormat("元")
                        var rate = level.completionRate.toDoubleOrNull() ?: 0.0
                        requireView().findViewById<SplitTextView>(R.id.tv_levels_client_goal)
                            .setText(target)
                        requireView().findViewById<SplitTextView>(R.id.tv_levels_client_completed)
                            .setText(completeness)
                        requireView().findViewById<SplitTextView>(R.id.tv_levels_client_rate)
                            .setText(String.format("%.2f", rate) + "%")
                    }
                }
            }


    }

    private fun initViewModel() {
        targetManagerViewModel?.targetCustomerGoals?.observe(this, androidx.lifecycle.Observer {
            // Loading states are skipped, so the chart keeps its old content until a final status
            // arrives.
            if (it.status == Status.LOADING) return@Observer
            // Any non-loading result clears the list first. A failure or null data therefore
            // redraws the chart empty instead of keeping stale rows.
            targetCustomerGoalsList.clear()
            if (it.status == Status.SUCCESS && it.data != null) targetCustomerGoalsList.addAll(it.data!!)
            initClientChartCore()
        })

        targetManagerViewModel?.targetLevelCustomerGoals?.observe(this, androidx.lifecycle.Observer {
            if (it.status == Status.LOADING) return@Observer
            targetLevelCustomerList.clear()
            if (it.status == Status.SUCCESS && it.data != null) targetLevelCustomerList.addAll(it.data!!)
            levelClientChartCoreDataDealWith()
        })

        targetManagerViewModel?.targetTypeCustomerGoals?.observe(this, androidx.lifecycle.Observer {
            if (it.status == Status.LOADING) return@Observer
            targetTypeCustomerList.clear()
            if (it.status == Status.SUCCESS && it.data != null) targetTypeCustomerList.addAll(it.data!!)
            typeClientChartCoreDataDealWith()

        })

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_customer_goal_completion
    }

    fun onRefresh(map: MutableMap<String, String?>?, title: String) {
        this.map = map
        this.titleMore = title
        // A null map stores the title but triggers no fetch. The customer fetch runs first and
        // adds "limit" to the shared map, so the level and type requests also carry it.
        map?.let {
            getTargetCustomerGoals(it)
            getCustomerGoalsLevels(it)
            getCustomerGoalsType(it)
        }
    }

    private fun getCustomerGoalsType(map: MutableMap<String, String?>) {
        targetManagerViewModel?.getTargetTypeCustomerGoals(map)
    }

    private fun getCustomerGoalsLevels(map: MutableMap<String, String?>) {
        targetManagerViewModel?.getTargetLevelCustomerGoals(map)
    }

    /**
     * 获取客户目标完成率
     */

    private fun getTargetCustomerGoals(map: MutableMap<String, String?>) {
        // Writes into the caller's map, not a copy. Any key called "limit" that is already there
        // is overwritten with "10".
        map["limit"] = "10"
        targetManagerViewModel?.getTargetCustomerGoals(map)
    }

    /**
     * 客户等级客户目标完成情况数据处理
     */
    private fun levelClientChartCoreDataDealWith() {

        val customerLevelName = LinkedList<String>()
        val targetList = LinkedList<Number>()
        val completionValue = LinkedList<Number>()
        val completionRate = LinkedList<Number>()
        // Empty data only resets the summary fields. The loop below then adds nothing, and the
        // chart is drawn with empty series.
        if (targetLevelCustomerList.isEmpty()) {
            requireView().findViewById<SplitTextView>(R.id.tv_levels_client_goal).setText("0.00")
            requireView().findViewById<SplitTextView>(R.id.tv_levels_client_completed).setText("0.00")
            requireView().findViewById<SplitTextView>(R.id.tv_levels_client_rate).setText("0.00%")
        }
        targetLevelCustomerList.forEachIndexed { index, value ->
            customerLevelName.add(value.customerLevelName ?: "")
            // Target and completed amounts go through `priceFormatTenThousand` and are parsed back
            // to a double. A null value or unparsable text becomes 0, so every row adds exactly
            // one entry to each of the four parallel lists.
            targetList.add(value.targetValue?.priceFormatTenThousand()?.toDoubleOrNull() ?: 0)
            completionValue.add(
                value.completionValue?.priceFormatTenThousand()?.toDoubleOrNull() ?: 0
            )
            // The rate is parsed as is, without the amount formatting, and defaults to 0 in the
            // same way.
            completionRate.add(value.completionRate?.toDoubleOrNull() ?: 0)
            // The first row fills the summary fields by default, matching the index-0 fallback in
            // the hover callback.
            if (index == 0) {
                val completeness = value.completionValue.millionFormat("元")
                val target = value.targetValue.millionFormat("元")
                var rate = value.completionRate.toDoubleOrNull() ?: 0.0
                requireView().findViewById<SplitTextView>(R.id.tv_levels_client_goal)
                    .setText(target)
                requireView().findViewById<SplitTextView>(R.id.tv_levels_client_completed)
                    .setText(completeness)
                requireView().findViewById<SplitTextView>(R.id.tv_levels_client_rate).setText(
                    String.format(
                        "%.2f",
                        rate
                    ) + "%"
                )
            }
        }
        initLevelClientChartCore(
            customerLevelName,
            targetList,
            completionValue,
            completionRate
        )
    }


    /**
     * The empty-list defaults let it be called with no arguments. The four lists are passed in the
     * same order to `TargetChartUI.chartCoreUi`, which builds the options drawn on the level
     * chart.
     */
    private fun initLevelClientChartCore(
        titleList: List<String> = ArrayList<String>(),
        targetList: List<Number?> = ArrayList<Number?>(),
        completionValueList: List<Number?> = ArrayList<Number?>(),
        completionRateList: List<Number?> = ArrayList<Number?>(),

        ) {
        requireView().findViewById<AAChartView?>(R.id.aa_levels_client_goal_chart_view)
            .aa_drawChartWithChartOptions(
                TargetChartUI.chartCoreUi(
                    titleList,
                    targetList,
                    completionValueList,
                    completionRateList
                )
            )
    }
    private fun initClientChartCore() {
        val nameList = LinkedList<String>()
        val rateList = LinkedList<Number>()
        // `return@breaking` leaves the whole `run` block, not just one iteration. Only indices 0
        // to 9 are charted; for example, 15 rows give 10 bars.
        run breaking@{
            targetCustomerGoalsList.forEachIndexed { index, targetStaffRankBean ->
                if (index > 9) return@breaking
                // A null name becomes empty, and each name is passed through `formationLength`
                // with 5 and a "..." suffix before it becomes an axis label.
                nameList.add((targetStaffRankBean.targetName ?: "").formationLength(5, "..."))
                // An unparsable rate is plotted as 0, so names and rates stay the same length.
                rateList.add(targetStaffRankBean.completionRate.toDoubleOrNull() ?: 0)
            }
        }
        requireView().findViewById<AAChartView>(R.id.aa_client_goal_chart_view)
            .aa_drawChartWithChartOptions(
                TargetChartUI.chartHistogram(
                    nameList,
                    rateList,
                )
            )
    }


    /**
     * 客户类型客户目标完成情况数据处理
     */
    private fun typeClientChartCoreDataDealWith() {

        val customerLevelName = LinkedList<String>()
        val targetList = LinkedList<Number>()
        val completionValue = LinkedList<Number>()
        val completionRate = LinkedList<Number>()
        // Mirrors the level handling but uses `customerType` for the labels and writes to the type
        // summary fields and the type chart.
        if (targetTypeCustomerList.isEmpty()) {
            requireView().findViewById<SplitTextView>(R.id.tv_type_client_goal).setText("0.00")
            requireView().findViewById<SplitTextView>(R.id.tv_type_client_completed).setText("0.00")
            requireView().findViewById<SplitTextView>(R.id.tv_type_client_rate).setText("0.00%")
        }
        targetTypeCustomerList.forEachIndexed { index, value ->
            customerLevelName.add(value.customerType ?: "")
            targetList.add(value.targetValue?.priceFormatTenThousand()?.toDoubleOrNull() ?: 0)
            completionValue.add(
                value.completionValue?.priceFormatTenThousand()?.toDoubleOrNull() ?: 0
            )
            completionRate.add(value.completionRate?.toDoubleOrNull() ?: 0)
            if (index == 0) {
                val completeness = value.completionValue.millionFormat("元")
                val target = value.targetValue.millionFormat("元")
                var rate = value.completionRate.toDoubleOrNull() ?: 0.0
                requireView().findViewById<SplitTextView>(R.id.tv_type_client_goal)
                    .setText(target)
                requireView().findViewById<SplitTextView>(R.id.tv_type_client_completed)
                    .setText(completeness)
                requireView().findViewById<SplitTextView>(R.id.tv_type_client_rate).setText(
                    String.format(
                        "%.2f",
                        rate
                    ) + "%"
                )
            }
        }
        initTypeClientChartCore(
            customerLevelName,
            targetList,
            completionValue,
            completionRate
        )
    }

    /**
     * Same as `initLevelClientChartCore`, but it draws on the type chart view.
     */
    private fun initTypeClientChartCore(
        titleList: List<String> = ArrayList<String>(),
        targetList: List<Number?> = ArrayList<Number?>(),
        completionValueList: List<Number?> = ArrayList<Number?>(),
        completionRateList: List<Number?> = ArrayList<Number?>(),

        ) {
        requireView().findViewById<AAChartView?>(R.id.aa_type_client_goal_chart_view)
            .aa_drawChartWithChartOptions(
                TargetChartUI.chartCoreUi(
                    titleList,
                    targetList,
                    completionValueList,
                    completionRateList
                )
            )
    }

    override fun onClick(v: View) {
        // `tv_more_customer_goals` is the only view this fragment registers, so this is the only
        // branch that runs.
        when (v?.id) {
            R.id.tv_more_customer_goals -> {
                // This `when` tests the same id that already matched the outer branch, so it
                // always falls through to "customer" here.
                val type = when (v.id) {
                    R.id.tv_more_staff_goals -> {
                        "user"
                    }
                    R.id.tv_more_deart_goals -> {
                        "department"
                    }
                    else -> {
                        "customer"
                    }
                }
                // Each filter extra is null when `map` is null or lacks that key. The title joins
                // `titleMore` with the current text of `tv_label_13`.
                startActivity(
                    Intent(context,UserGoalCompletionMoreActivity::class.java)
                        .putExtra("type",type)
                        .putExtra("targetType",map?.get("targetType"))
                        .putExtra("startTime",map?.get("startTime"))
                        .putExtra("endTime",map?.get("endTime"))
                        .putExtra("ruleId",map?.get("ruleId"))
                        .putExtra("userIds",map?.get("userIds"))
                        .putExtra("departIds",map?.get("departIds"))
                        .putExtra("sortSecondTitle","客户名称")
                        .putExtra("title",titleMore+requireView().findViewById<TextView>(R.id.tv_label_13).text)
                )
            }
        }
    }
}
