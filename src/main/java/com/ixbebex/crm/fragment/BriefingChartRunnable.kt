/*
 * Sets up the marketing column chart after its view has been laid out, then asks for its data. It
 * styles the fragment's shared aaChartModelMarketing and attaches arrayAllMarketing; the
 * fragment's three marketing observers later fill that model and redraw it. A hover callback maps
 * the touched column to the same index in the chance, contract and receipt lists. It writes that
 * level's three values into the totals and keeps each level id on the fragment for the total-tap
 * handlers in onClick.
 */
package com.ixbebex.crm.fragment

import android.widget.LinearLayout
import android.widget.TextView
import com.ixbebex.AAChartCoreLib.AAChartCreator.AAChartView
import com.ixbebex.AAChartCoreLib.AAChartCreator.AAMoveOverEventMessageModel
import com.ixbebex.AAChartCoreLib.AAOptionsModel.AAScrollablePlotArea
import com.ixbebex.commonlibrary.control.SplitTextView
import com.ixbebex.crm.R
import com.ixbebex.crm.util.digitalInterval

/**
 * Posted to the marketing chart view, so run sees a measured width rather than 0.
 */
class BriefingChartRunnable(private val fragment: BriefingFragment) : Runnable {


    override fun run() {
        fragment
                .requireView()
                .findViewById<AAChartView>(R.id.marketingChartView)
                .apply {
                    // Makes the chart square by using the measured width for both sides; before
                    // layout this width would be 0.
                    val layoutParams = LinearLayout.LayoutParams(width, width)
                    this.layoutParams = layoutParams
                    val plotArea = AAScrollablePlotArea().apply {
                        minWidth = 10
                        minHeight = 10
                        opacity = 1f
                        scrollPositionY = 0f//设置滚动Y轴偏移量
                    }
                    // Only styling is set here. Series are attached on the next line; categories
                    // and values arrive later through the marketing observers.
                    fragment.aaChartModelMarketing
                            .chartType("column")
                            .backgroundColor("#FFFFFF")
                            .title("")
                            .dataLabelsEnabled(false)
                            .yAxisGridLineWidth(0.5f)
                            .legendEnabled(true)
                            .borderRadius(6f)
                            .touchEventEnabled(true)
                            .yAxisLineWidth(1f)//y轴线
                            .scrollablePlotArea(plotArea)!!
                            .yAxisVisible(true)
                            .colorsTheme(arrayOf("#4B5DFF", "#7385FF", "#C4D0FF"))
                            .animationType("easeInCubic")
                            .yAxisTitle("")
                            .animationDuration(1200)
                            .xAxisGridLineWidth(0f)
                    fragment.aaChartModelMarketing.series(fragment.arrayAllMarketing)
                    fragment
                            .requireView()
                            .findViewById<AAChartView>(R.id.marketingChartView)
                            .setCallBack(object : AAChartView.AAChartViewCallBack {
                                override fun chartViewDidFinishLoad(aaChartView: AAChartView?) {

                                }

                                // Reads the three lists at the same index, so they must hold the
                                // same levels in the same order. An index past the end of any
                                // LinkedList throws IndexOutOfBoundsException.
                                override fun chartViewMoveOverEventMessage(aaChartView: AAChartView?, messageModel: AAMoveOverEventMessageModel?) {
                                    fragment.marketingSelectItemName = messageModel?.category ?: ""
                                    // A missing model falls back to the first column, index 0.
                                    val index = messageModel?.index ?:0
                                    // The money tab's selected state picks prices or counts here,
                                    // not marketingSelectType; the tab handlers always set both
                                    // together.
                                    val hasSelectMoney = fragment.requireView().findViewById<TextView>(R.id.tvSelectMoney).isSelected
                                    val chanceData = fragment.chanceStatisticsList[index]
                                    var chanceMoney = if (hasSelectMoney) chanceData.saleChancePrice else chanceData.saleChanceCount
                                    val contractData = fragment.contractStatisticsList[index]
                                    var contractMoney = if (hasSelectMoney) contractData.contractPrice else contractData.contractCount
                                    val receiptData = fragment.receiptStatisticsList[index]
                                    var receiptMoney = if (hasSelectMoney) receiptData.receiptPrice else receiptData.receiptCount
                                    // The unit is yuan in money mode and the count unit otherwise.
                                    // Chance and contract share it; the receipt block below makes
                                    // the same choice itself.
                                    var chuan = "个"
                                    if (hasSelectMoney)
                                        chuan = "元"
                                    var chanceMoneyDanWei = chuan
                                    // The digitalInterval result is read as [0] number text and
                                    // [1] unit; a null result shows blank text.
                                    val chancePriceAndUtils = chanceMoney.digitalInterval(chanceMoneyDanWei)
                                    chanceMoneyDanWei = chancePriceAndUtils?.get(1)?:""
                                    chanceMoney = chancePriceAndUtils?.get(0)?:""
                                    // Stored so that tapping a total opens its list filtered by
                                    // the hovered level. The chance observer resets these ids to
                                    // empty on every reload.
                                    fragment.marketingSelectItemChangeCustomerId = fragment.chanceStatisticsList[index]?.customerLevelId ?: ""
                                    fragment.requireView().findViewById<SplitTextView>(R.id.tvNewChangeMoney).setText("$chanceMoney$chanceMoneyDanWei",16f)


                                    var contractMoneyDanWei = chuan
                                    val contractPriceAndUtils = contractMoney.digitalInterval(contractMoneyDanWei)
                                    contractMoneyDanWei = contractPriceAndUtils?.get(1)?:""
                                    contractMoney = contractPriceAndUtils?.get(0)?:""
                                    fragment.marketingSelectItemContractCustomerId = fragment.contractStatisticsList[index]?.customerLevelId ?: ""
                                    fragment.requireView().findViewById<SplitTextView>(R.id.tvNewContractMoney).setText("$contractMoney$contractMoneyDanWei",16f)

                                    var receiptMoneyDanWei = "元"
                                    if (!hasSelectMoney)
                                        receiptMoneyDanWei = "个"
                                    val receiptPriceAndUtils = receiptMoney.digitalInterval(receiptMoneyDanWei)
                                    receiptMoneyDanWei = receiptPriceAndUtils?.get(1)?:""
                                    receiptMoney = receiptPriceAndUtils?.get(0)?:""
                                    fragment.marketingSelectItemReceiptCustomerId = fragment.receiptStatisticsList[index]?.customerLevelId ?: ""
                                    fragment.requireView().findViewById<SplitTextView>(R.id.tvNewReplayMoney).setText("$receiptMoney$receiptMoneyDanWei",16f)



                                }

                            })
                    // The first marketing request goes out only after styling, so the observers
                    // always draw onto a configured model.
                    fragment.refreshNet(marketingData = true)
                }
    }
}
