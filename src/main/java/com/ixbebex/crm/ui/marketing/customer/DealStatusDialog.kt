/*
 * A drop-down popup built on XPopup's PartShadowPopupView lets the user pick one of four
 * deal-status filters. onCreate first resets all four rows to the plain colour with hidden check
 * icons, then highlights the row that matches tradeStatus. Each row click dismisses the popup and
 * then calls that row's lambda, while tapping the outer frame only dismisses. The caller must
 * assign all five lateinit lambdas before the popup can be closed or clicked.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R

/**
 * 成交状态选择弹窗
 */
class DealStatusDialog(context: Context, private val tradeStatus: String?) : PartShadowPopupView(context) {
    /**
     * These are row callbacks, each invoked after dismiss(), so dimssCallBack runs before the
     * chosen row's callback; an unassigned one throws UninitializedPropertyAccessException when
     * its row is tapped.
     */
    lateinit var onAllClick: () -> Unit
    lateinit var onNoClick: () -> Unit
    lateinit var onSingleClick: () -> Unit
    lateinit var onMoreClick: () -> Unit

    /**
     * This is called on every dismiss, whether from a row click or a tap on the frame.
     */
    lateinit var dimssCallBack: () -> Unit

    override fun getPopupAnimator(): PopupAnimator {
        // The popup slides in from the bottom when it is shown above its anchor, and from the top
        // otherwise.
        return CustomerTranslateAnimator(popupImplView, if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.deal_status_dialog
    }

    override fun dismiss() {
        super.dismiss()
        // This runs after the parent's dismiss, so it fires for each dismiss() call.
        dimssCallBack()
    }

    override fun onCreate() {
        super.onCreate()
        // 设置默认选择
        findViewById<TextView>(R.id.tvAllDeal).setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        findViewById<ImageView>(R.id.imgAllStatus).visibility = View.GONE

        findViewById<TextView>(R.id.tvNoDeal).setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        findViewById<ImageView>(R.id.imgNoDealStatus).visibility = View.GONE

        findViewById<TextView>(R.id.tvSingleDeal).setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        findViewById<ImageView>(R.id.imgSingleDealStatus).visibility = View.GONE

        findViewById<TextView>(R.id.tvMoreDeal).setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        findViewById<ImageView>(R.id.imgMoreDealStatus).visibility = View.GONE

        // Null means the "all" row, so for example "TRAEDE" highlights the single-deal row; any
        // other string leaves all four rows unselected.
        when (tradeStatus) {
            null -> {
                findViewById<TextView>(R.id.tvAllDeal).setTextColor(ContextCompat.getColor(context, R.color.select_text))
                findViewById<ImageView>(R.id.imgAllStatus).visibility = View.VISIBLE
            }
            "NOTTRAEDE" -> {
                findViewById<TextView>(R.id.tvNoDeal).setTextColor(ContextCompat.getColor(context, R.color.select_text))
                findViewById<ImageView>(R.id.imgNoDealStatus).visibility = View.VISIBLE
            }
            "TRAEDE" -> {
                findViewById<TextView>(R.id.tvSingleDeal).setTextColor(ContextCompat.getColor(context, R.color.select_text))
                findViewById<ImageView>(R.id.imgSingleDealStatus).visibility = View.VISIBLE
            }
            "MULTITRAEDE" -> {
                findViewById<TextView>(R.id.tvMoreDeal).setTextColor(ContextCompat.getColor(context, R.color.select_text))
                findViewById<ImageView>(R.id.imgMoreDealStatus).visibility = View.VISIBLE
            }
        }

        findViewById<RelativeLayout>(R.id.allDeal).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                onAllClick()
            }
        })

        findViewById<RelativeLayout>(R.id.noDeal).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                onNoClick()
            }
        })

        findViewById<RelativeLayout>(R.id.singleDeal).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                onSingleClick()
            }
        })

        findViewById<RelativeLayout>(R.id.moreDeal).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                onMoreClick()
            }
        })

        // Tapping the content frame outside the rows closes the popup without calling any row
        // callback.
        findViewById<FrameLayout>(R.id.frameContent).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }
}
