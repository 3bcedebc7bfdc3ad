/*
 * Shows CustomerType entries in a RecyclerView inside an XPopup partial-shadow popup and reports
 * which one was tapped. A selection updates the check flags in the caller's own source list, calls
 * onClick, then dismisses. Every dismissal calls dimssCallBack, and show runs showCallBack first.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerType
import com.ixbebex.crm.util.DensityUtil

class ChoiceCustomerTypeDialog(context: Context, val source: List<CustomerType>) : PartShadowPopupView(context) {

    var showCallBack: (() -> Unit)? = null
    /**
     * Must be assigned before any item is tapped; it receives the chosen entry's index into
     * source.
     */
    lateinit var onClick: (Int) -> Unit
    /**
     * Must be assigned before the popup closes, because dismiss calls it without a check.
     */
    lateinit var dimssCallBack: () -> Unit

    override fun onCreate() {
        super.onCreate()

        val recycler = this.findViewById<RecyclerView>(R.id.selectRecycle)
        val layoutManager = LinearLayoutManager(context)
        recycler.layoutManager = layoutManager

        // Cap the list height when there are many entries
        if (source.size > 10) {
            val layoutParams = recycler.layoutParams
            // With 11 entries the list is fixed at 400 dp; with 10 or fewer it keeps the layout's
            // height.
            layoutParams.height = DensityUtil.dp2px(400)
            recycler.layoutParams = layoutParams
        }

        val adapter = ChoiceCustomerTypeAdapter(context, source)
        recycler.adapter = adapter

        // Only the tapped entry keeps check set, so the caller's list reflects the choice.
        adapter.onClick = { position ->
            for (i in 0 until source.size) {
                source[i].check = false
            }
            source[position].check = true
            this.onClick.invoke(position)
            dismiss()
        }

        // Closes the popup with no selection, though dimssCallBack still runs.
        this.findViewById<LinearLayout>(R.id.choice_customer_type_parent).setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        dimssCallBack.invoke()
    }

    override fun show(): BasePopupView {
        showCallBack?.invoke()
        return super.show()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.choice_customer_dialog
    }

    override fun getPopupAnimator(): PopupAnimator {
        return CustomerTranslateAnimator(
            popupImplView,
            if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop
        )
    }
}
