// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: how a popup's content
// enters and leaves. A popup asks getPopupAnimator() for one when it shows, calls initAnimator()
// and animateShow() once the content is in the window, and animateDismiss() when it goes (the
// content leaves the window at once, so a dismiss animation is not waited for).
package com.lxj.xpopup.animator;

import android.view.View;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

public abstract class PopupAnimator {
    /** The view to move: the popup's content (getPopupImplView()). */
    public View targetView;
    public PopupAnimation popupAnimation;
    /** In milliseconds, XPopup.getAnimationDuration() when the animator was made. */
    public int animationDuration = XPopup.getAnimationDuration();

    public PopupAnimator(View target, PopupAnimation popupAnimation) {
        this.targetView = target;
        this.popupAnimation = popupAnimation;
    }

    /** Puts the target where the show animation starts. */
    public abstract void initAnimator();

    public abstract void animateShow();

    public abstract void animateDismiss();
}
