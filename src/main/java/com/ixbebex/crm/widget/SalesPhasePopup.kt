/*
 * A dropdown with a partial shadow that lists sales-phase levels and lets the user pick one. A tap
 * on a row marks only that entry as checked in the caller's own source list, reports its position
 * through onClick and closes the popup. A tap on the llMain background only closes it. Every close
 * runs dismissCallBack, so both callbacks must be set before the popup is shown.
 */
package com.ixbebex.crm.widget

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SalesPhaseLevel
import com.ixbebex.crm.ui.marketing.customer.CustomerTranslateAnimator
import com.ixbebex.crm.ui.marketing.sale.adapter.PhaseStatusLevelAdapter

/**
 * 销售阶段popup
 */
@SuppressLint("ViewConstructor")
class SalesPhasePopup(
    context: Context,
    val source: List<SalesPhaseLevel>,

    ) : PartShadowPopupView(context) {

    lateinit var onClick: (Int) -> Unit
    lateinit var dismissCallBack: () -> Unit

    override fun onCreate() {
        super.onCreate()
        val selectRecycle = findViewById<RecyclerView>(R.id.selectRecycle)
        // Vertical scrolling is turned off in the layout manager, so the list itself never
        // scrolls.
        val manager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        selectRecycle.layoutManager = manager

        val adapter = PhaseStatusLevelAdapter(context, source)
        selectRecycle.adapter = adapter

        adapter.onClick = {position->
            repeat(source.size){
                source[it].check = false
            }
            source[position].check = true
            onClick(position)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.llMain).setOnClickListener {
            dismiss()
        }

    }

    override fun dismiss() {
        // The callback runs on every dismissal, including the one after a row is picked.
        super.dismiss()
        dismissCallBack()
    }

    override fun getPopupAnimator(): PopupAnimator {
        // The slide direction follows isShowUp: when true the popup slides from the bottom,
        // otherwise from the top.
        return CustomerTranslateAnimator(
            popupImplView, if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop
        )
    }

    override fun getImplLayoutId(): Int {
        return R.layout.choice_customer_dialog
    }
}
