/*
 * Popup that lists CustomerPhase entries through ChoiceCustomerPhaseAdapter in a list that cannot
 * scroll. On a tap it unchecks every entry, checks the tapped one, reports the index through
 * onClick and closes. Unlike the customer popup it pre-checks nothing, so the caller's existing
 * flags decide which row is highlighted. It also supplies its own slide animation. dimssCallBack
 * and onClick must both be set before the popup is shown.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerPhase

class ChoiceCustomerPhaseDialog(context: Context, val source: List<CustomerPhase>) :
    PartShadowPopupView(context) {
    lateinit var dimssCallBack: () -> Unit
    lateinit var onClick: (Int) -> Unit
    override fun onCreate() {
        super.onCreate()
        val rvChoiceCustomer = findViewById<RecyclerView>(R.id.selectRecycle)
        rvChoiceCustomer.layoutManager = object : LinearLayoutManager(context, VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val adapter = ChoiceCustomerPhaseAdapter(context, source)
        rvChoiceCustomer.adapter = adapter
        // Exactly one phase is left checked after a tap, and this state remains on the caller's
        // list once the popup is gone.
        adapter.onClick = {
            for (i in 0 until source.size) {
                source[i].check = false
            }
            source[it].check = true
            onClick.invoke(it)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_close).setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after the base dismissal on every close path, whether from a row tap or the close
        // button.
        dimssCallBack.invoke()
    }
    override fun getPopupAnimator(): PopupAnimator? {
        // Slides in from the bottom when isShowUp is true and from the top otherwise.
        return CustomerTranslateAnimator(popupImplView,  if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.choice_customer_dialog
    }
}
