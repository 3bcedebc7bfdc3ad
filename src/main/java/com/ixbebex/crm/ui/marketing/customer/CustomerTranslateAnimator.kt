/*
 * Plugs into XPopup's PopupAnimator lifecycle. initAnimator places the content one full height
 * past its edge, animateShow slides it to 0, and animateDismiss slides it back. Both moves
 * decelerate over animationDuration.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.view.View
import android.view.animation.DecelerateInterpolator
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation

/**
 * Slides a drop-down popup's content in from the top (TranslateFromTop, the panel opens under its
 * anchor) or from the bottom (TranslateFromBottom, it opens above), and back out the same way.
 */
class CustomerTranslateAnimator(target: View, popupAnimation: PopupAnimation) :
    PopupAnimator(target, popupAnimation) {

    // The content's height, above it or below it according to the side it enters from.
    private fun hiddenTranslationY(): Float {
        // Before layout the height is 0, so the measured height is used instead. Example: a
        // 300-pixel panel entering from the top starts at -300 and ends at 0.
        val height = (if (targetView.height > 0) targetView.height else targetView.measuredHeight).toFloat()
        // Every animation other than TranslateFromBottom is treated as entering from the top.
        return if (popupAnimation == PopupAnimation.TranslateFromBottom) height else -height
    }

    override fun initAnimator() {
        targetView.translationY = hiddenTranslationY()
    }

    override fun animateShow() {
        targetView.animate().translationY(0f)
            .setInterpolator(DecelerateInterpolator())
            .setDuration(animationDuration.toLong())
            .start()
    }

    override fun animateDismiss() {
        targetView.animate().translationY(hiddenTranslationY())
            .setInterpolator(DecelerateInterpolator())
            .setDuration(animationDuration.toLong())
            .start()
    }
}
