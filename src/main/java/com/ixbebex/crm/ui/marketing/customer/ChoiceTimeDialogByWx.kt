/*
 * Drop-down panel offering one sort option, recent chat time, whose row is styled from the
 * sortColumn and sortRule passed in. onCreate sets the label and arrow icons and wires the clicks.
 * Tapping the option runs onFollowTimeClick and then dismisses. Every dismiss, including a tap on
 * the blank area, runs dimssCallBack afterwards. Both callbacks are lateinit, so the caller must
 * assign them before the panel can be tapped or closed.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R

/**
 * 跟进时间选择
 */
class ChoiceTimeDialogByWx(
    context: Context,
    val sortColumn: String?,
    val sortRule: String?,
    val isSea: Boolean = false
) : PartShadowPopupView(context) {

    /**
     * Must be set before the option row is tapped, otherwise invoking it throws.
     */
    lateinit var onFollowTimeClick: () -> Unit
    lateinit var dimssCallBack: () -> Unit

    override fun onCreate() {
        super.onCreate()
        val mPhoneTime = findViewById<TextView>(R.id.tv_follow_time)
        mPhoneTime.text = "最近聊天时间"
        // Only null and "chatTime" are handled; any other column leaves the label colour and icons
        // as the layout defines them.
        when (sortColumn) {
            null -> {
                findViewById<TextView>(R.id.tv_follow_time).setTextColor(
                    ContextCompat.getColor(context, R.color.c_222222)
                )
                // With no sort column, the arrow row is hidden entirely.
                findViewById<LinearLayout>(R.id.linear_follow_rlue).visibility = View.GONE
            }

            "chatTime" -> {
                findViewById<TextView>(R.id.tv_follow_time).setTextColor(
                    ContextCompat.getColor(context, R.color.select_text)
                )
                findViewById<TextView>(R.id.tv_follow_time).setTextColor(
                    ContextCompat.getColor(context, R.color.select_text)
                )
                findViewById<LinearLayout>(R.id.linear_follow_rlue).visibility = View.VISIBLE
                // "ASC" highlights the up arrow; any other rule, null included, highlights the
                // down arrow.
                if ("ASC" == sortRule) {
                    findViewById<ImageView>(R.id.img_follow_time_up).setImageResource(R.mipmap.pull_up_on_icon)
                    findViewById<ImageView>(R.id.img_follow_time_down).setImageResource(R.mipmap.pull_down_icon)
                } else {
                    findViewById<ImageView>(R.id.img_follow_time_up).setImageResource(R.mipmap.pull_up_icon)
                    findViewById<ImageView>(R.id.img_follow_time_down).setImageResource(R.mipmap.pull_down_on_icon)
                }
            }
        }

        findViewById<RelativeLayout>(R.id.follow_time).setOnClickListener {
            onFollowTimeClick.invoke()
            // Dismissing here also fires dimssCallBack through the dismiss override.
            dismiss()
        }
        // 点击空白处关闭
        findViewById<FrameLayout>(R.id.frameContent).setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after the base dismiss on every close path, and throws if dimssCallBack was never
        // assigned.
        dimssCallBack.invoke()
    }

    override fun getPopupAnimator(): PopupAnimator {
        // The slide direction follows isShowUp from the base popup: from the bottom when it is
        // set, from the top otherwise.
        return CustomerTranslateAnimator(
            popupImplView,
            if (isShowUp) {
                PopupAnimation.TranslateFromBottom
            } else {
                PopupAnimation.TranslateFromTop
            }
        )
    }

    override fun getImplLayoutId(): Int {
        return R.layout.choice_time_dialog_by_wx
    }
}
