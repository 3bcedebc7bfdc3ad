/*
 * Observes the sale-detail load result and, on success, stores the detail on the activity, fills
 * the header views and wires the stage card to a screen chosen by the stage status code. The
 * saleDetail, salePhaseStatus and salePhaseStatusCode fields set here are what the other actions
 * in this package read, so those actions stay inert until a successful result has arrived. On
 * error, the activity closes only when it was opened as a to-do task.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SaleDetail
import com.ixbebex.crm.widget.TextDrawable

/**
 * T is never used; the observed type is fixed to Resource<SaleDetail>.
 */
class InitModelObserver<T>(private val activity: SaleChangeDetailActivity) : Observer<Resource<SaleDetail>> {
    override fun onChanged(it: Resource<SaleDetail>?) {
        if (it?.status == Status.SUCCESS) {

            // Sale stages are requested on every success, even when data turns out null.
            activity.saleViewModel.getSaleStage()
            val data = it.data
            if (data != null) {
                // Stored before the views are filled, so the edit, contract and leader actions see
                // the latest detail.
                activity.saleDetail = data

                // The right icon is set only when backlogVOs is non-null and non-empty; otherwise
                // 0 is passed.
                activity.findViewById<TextDrawable>(R.id.tvSalesName).setDrawableRight(if (data.backlogVOs?.isNotEmpty() == true) R.mipmap.daib_icon else 0)
                activity.findViewById<TextDrawable>(R.id.tvSalesName).text = data.name
                activity.findViewById<TextDrawable>(R.id.tvSalesName).visibility = View.VISIBLE

                activity.mTrendsListFragment?.setCustomerId(data.customerId)
                activity.findViewById<TextView>(R.id.tvCompanyName).text = "客户：${data.customerName}"
                activity.findViewById<TextView>(R.id.tvMoney).text = "金额：${data.chanceMoneyStr}元"
                activity.findViewById<TextView>(R.id.tvChangeName).text = "负责人：${data.leaderName}"
                // Keeps the first 10 characters, so a 19-character timestamp is cut to 10; the !!
                // and substring throw if the value is null or shorter than 10.
                activity.findViewById<TextView>(R.id.tvOverTime).text = "结单日期：${data.statementTime!!.substring(0, 10)}"

                activity.salePhaseStatus = data.salePhaseId
                activity.salePhaseStatusCode = data.salePhaseStatusCode

                // Each branch replaces the card's previous listener, so a refresh points it at the
                // screen for the newest status; an unknown code leaves the texts and listener as
                // they were.
                when (data.salePhaseStatusCode) {
                    "PROCESS" -> {//进行中

                        activity.findViewById<TextView>(R.id.tvStageControl).text = "阶段推进"

                        activity.findViewById<TextView>(R.id.tvStage).text = "进行中：" + data.salePhaseName

                        activity.findViewById<CardView>(R.id.advanceStage).setOnClickListener {
                            val intent = Intent(activity, AdvanceStageActivity::class.java)
                            intent.putExtra("CHANGE_ID", data.id)
                            intent.putExtra("STAGE_CODE", data.salePhaseId)
                            // Only the PROCESS branch also passes the whole detail object.
                            intent.putExtra("DETAIL_DATA", data)
                            intent.putExtra("STAGE_STATUS", data.salePhaseStatusCode)
                            activity.startActivity(intent)
                        }
                    }
                    "INVALID"->{
                        // INVALID and WIN_ORDER set the same texts and extras, and neither passes
                        // DETAIL_DATA.
                        activity.findViewById<TextView>(R.id.tvStageControl).text = "查看"

                        activity.findViewById<TextView>(R.id.tvStage).text = data.salePhaseName

                        activity.findViewById<CardView>(R.id.advanceStage).setOnClickListener {
                            val intent = Intent(activity, AdvanceStageActivity::class.java)
                            intent.putExtra("CHANGE_ID", data.id)
                            intent.putExtra("STAGE_CODE", data.salePhaseId)
                            intent.putExtra("STAGE_STATUS", data.salePhaseStatusCode)
                           activity.startActivity(intent)
                        }
                    }
                    "WIN_ORDER" -> {//赢单

                        activity.findViewById<TextView>(R.id.tvStageControl).text = "查看"

                        activity.findViewById<TextView>(R.id.tvStage).text = data.salePhaseName

                        activity.findViewById<CardView>(R.id.advanceStage).setOnClickListener {
                            val intent = Intent(activity, AdvanceStageActivity::class.java)
                            intent.putExtra("CHANGE_ID", data.id)
                            intent.putExtra("STAGE_CODE", data.salePhaseId)
                            intent.putExtra("STAGE_STATUS", data.salePhaseStatusCode)
                           activity.startActivity(intent)
                        }
                    }
                    "LOSE_ORDER" -> {//输单
                        activity.findViewById<TextView>(R.id.tvStageControl).text = "查看"

                        activity.findViewById<TextView>(R.id.tvStage).text = data.salePhaseName

                        activity.findViewById<CardView>(R.id.advanceStage).setOnClickListener {
                            // A lost sale opens LostOrderActivity instead, and STAGE_CODE carries
                            // the lose-reason id, not the phase id.
                            val intent = Intent(activity, LostOrderActivity::class.java)
                            intent.putExtra("CHANGE_ID", data.id)
                            intent.putExtra("STAGE_CODE", data.loseOrderReasonId)
                            intent.putExtra("STAGE_REASON", data.loseOrderDesc)
                            activity.startActivity(intent)
                        }

                    }else->{

                    }
                }
            }

        }

        // Errors outside to-do mode leave the screen as it is; other statuses and a null resource
        // reach neither branch.
        if (it?.status == Status.ERROR) {
            if (activity.isToDoTask) {
                activity.finish()
            }
        }
    }
}
