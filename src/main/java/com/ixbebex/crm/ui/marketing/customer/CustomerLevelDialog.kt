/*
 * Shows the customer levels as a popup attached to an anchor, with its width set from outside
 * through customerWidth. On creation it builds the list with CustomerLevelAdapter. A tap makes
 * that level the only checked one in the shared source list, passes the index to onClick and
 * closes the popup. Closing the popup then runs dimssCallBack, so both callbacks must be set
 * before the popup is created or closed.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerLevel

class CustomerLevelDialog(context: Context, val source: MutableList<CustomerLevel>) :
    AttachPopupView(context) {

    lateinit var onClick: (Int) -> Unit
    lateinit var dimssCallBack: () -> Unit
    /**
     * Used as both the maximum and the actual popup width, and it stays 0 unless it is set before
     * the popup is shown.
     */
    var customerWidth: Int = 0


    override fun getImplLayoutId(): Int {
        return R.layout.choice_customer_dialog_wx
    }

    override fun getMaxWidth(): Int {
        return customerWidth
    }

    override fun getPopupWidth(): Int {
        return customerWidth
    }

    override fun onCreate() {
        super.onCreate()
        val rcCustomer: RecyclerView = findViewById(R.id.selectRecycle)
        // Vertical scrolling is turned off, so the list does not scroll inside the popup.
        rcCustomer.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        val adapter = CustomerLevelAdapter(context, source)
        rcCustomer.adapter = adapter
        // Keep a single checked level, report it and close the popup
        adapter.onClick = {
            for(i in 0..source.size - 1){
                source[i].check = false
            }
            source[it].check = true
            onClick(it)
            dismiss()
        }


    }

    override fun dismiss() {
        super.dismiss()
        dimssCallBack()
    }

    /**
     * Slides in from the bottom when the popup opens above its anchor, and from the top otherwise.
     */
    override fun getPopupAnimator(): PopupAnimator {
        val translateAnimator = CustomerTranslateAnimator(
            this.popupImplView,
            if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop
        )
        return translateAnimator
    }
}
