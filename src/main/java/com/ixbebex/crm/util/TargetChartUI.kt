/*
 * Builds AAChartCore options for the target screens from parallel lists of categories and values.
 * Each function fills an AAChartModel with the chart type, colours, axis and series settings. It
 * then converts the model with aa_toAAOptions for the chart view.
 */
package com.ixbebex.crm.util

import com.ixbebex.AAChartCoreLib.AAChartCreator.AAChartModel
import com.ixbebex.AAChartCoreLib.AAChartCreator.AAOptions
import com.ixbebex.AAChartCoreLib.AAChartCreator.AASeriesElement

/**
 * Chart options of the target screens: a histogram of completion rates (%) by name, and the
 * monthly chart with target and completed columns and the completion rate (%) as a line on its
 * own scale. Touching a chart reports the category under the finger.
 */
object TargetChartUI {

    /**
     * rates is matched to categories by index, so it needs one value per category in the same
     * order. Data labels are on, so each column shows its rate. The single theme colour applies to
     * every column.
     */
    fun chartHistogram(categories: List<String>, rates: List<Any?>): AAOptions =
        AAChartModel()
            .chartType("column")
            .backgroundColor("#FFFFFF")
            .title("")
            .dataLabelsEnabled(true)
            .legendEnabled(false)
            .yAxisTitle("")
            .tooltipValueSuffix("%")
            .borderRadius(6f)
            .colorsTheme(arrayOf("#5969FF"))
            .touchEventEnabled(true)
            .categories(categories.toTypedArray())
            .series(arrayOf(AASeriesElement().name("完成率").data(rates.toTypedArray())))
            .aa_toAAOptions()

    /**
     * The three value lists are matched to categories by index, so each must have as many entries
     * as categories. The theme colours go to the series in order: target, completed, then the rate
     * line. yAxis(1) puts the rate line on a second axis, so percentages are not scaled against
     * amounts.
     */
    fun chartCoreUi(
        categories: List<String>,
        targets: List<Any?>,
        completions: List<Any?>,
        completionRates: List<Any?>
    ): AAOptions =
        AAChartModel()
            .chartType("column")
            .backgroundColor("#FFFFFF")
            .title("")
            .dataLabelsEnabled(false)
            .legendEnabled(true)
            .yAxisTitle("")
            .yAxisGridLineWidth(0.5f)
            .borderRadius(4f)
            .colorsTheme(arrayOf("#C4D0FF", "#5969FF", "#FFC750"))
            .touchEventEnabled(true)
            .categories(categories.toTypedArray())
            .series(
                arrayOf(
                    AASeriesElement().name("目标(万元)").data(targets.toTypedArray()),
                    AASeriesElement().name("已完成(万元)").data(completions.toTypedArray()),
                    AASeriesElement().name("完成率(%)").type("line").yAxis(1).data(completionRates.toTypedArray())
                )
            )
            .aa_toAAOptions()
}
