// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the shared shadow colour
// and XPopup.Builder, which collects the settings of one popup and makes it (asCustom for the
// project's own popups, asConfirm, asLoading, asAttachList for the built-in ones). Nothing shows
// until the popup's show() is called.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public final class XPopup {
    private static int shadowBgColor = Color.parseColor("#7F000000");

    private XPopup() {
    }

    /** The colour that dims the window behind every popup shown from now on. */
    public static void setShadowBgColor(int color) {
        shadowBgColor = color;
    }

    public static int getShadowBgColor() {
        return shadowBgColor;
    }

    /** Milliseconds a show or dismiss animation takes. */
    public static int getAnimationDuration() {
        // Always 300 here; the library lets the app change this with XPopup.setAnimationDuration.
        return 300;
    }

    public static class Builder {
        private final PopupInfo popupInfo = new PopupInfo();
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** The anchor of an attached or part-shadow popup. */
        public Builder atView(View view) {
            popupInfo.atView = view;
            return this;
        }

        /** Attached popups made by this builder open at the last point where the view was touched. */
        public Builder watchView(View view) {
            popupInfo.watchView = view;
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    popupInfo.touchPoint = new PointF(location[0] + event.getX(), location[1] + event.getY());
                }
                return false;
            });
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            popupInfo.dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            popupInfo.dismissOnBackPressed = dismiss;
            return this;
        }

        /** Touches outside the content reach the views underneath. */
        public Builder isClickThrough(boolean clickThrough) {
            popupInfo.isClickThrough = clickThrough;
            return this;
        }

        /** The popup's onDestroy runs each time it is dismissed. */
        public Builder isDestroyOnDismiss(boolean destroy) {
            popupInfo.isDestroyOnDismiss = destroy;
            return this;
        }

        public Builder offsetX(int offsetX) {
            popupInfo.offsetX = offsetX;
            return this;
        }

        public Builder offsetY(int offsetY) {
            popupInfo.offsetY = offsetY;
            return this;
        }

        /** In px. */
        public Builder maxWidth(int maxWidth) {
            popupInfo.maxWidth = maxWidth;
            return this;
        }

        /** Handed to the popup's PopupAnimator; the default one shows at once whatever it says. */
        public Builder popupAnimation(PopupAnimation animation) {
            popupInfo.popupAnimation = animation;
            return this;
        }

        public Builder popupPosition(PopupPosition position) {
            popupInfo.popupPosition = position;
            return this;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            popupInfo.hasShadowBg = hasShadowBg;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            popupInfo.xPopupCallback = callback;
            return this;
        }

        /** Kept for the popup; the plain built-in layouts have a single (light) look. */
        public Builder isDarkTheme(boolean dark) {
            popupInfo.isDarkTheme = dark;
            return this;
        }

        /** Gives the popup these settings; show it with show(). */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content,
                                          OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false, 0);
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                          CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            return asConfirm(title, content, cancelBtnText, confirmBtnText, confirmListener, cancelListener,
                    isHideCancel, 0);
        }

        /** @param bindLayoutId a layout with the ids ConfirmPopupView looks up, 0 for the plain one */
        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                          CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel,
                                          int bindLayoutId) {
            ConfirmPopupView popup = new ConfirmPopupView(context, bindLayoutId);
            popup.setContent(title, content, cancelBtnText, confirmBtnText, confirmListener, cancelListener,
                    isHideCancel);
            asCustom(popup);
            return popup;
        }

        /** @param bindLayoutId a layout with the ids LoadingPopupView looks up, 0 for the plain one */
        public LoadingPopupView asLoading(CharSequence title, int bindLayoutId) {
            LoadingPopupView popup = new LoadingPopupView(context, bindLayoutId);
            popup.setTitle(title);
            asCustom(popup);
            return popup;
        }

        /** @param iconIds drawables by row, or null */
        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener selectListener) {
            return asAttachList(data, iconIds, selectListener, 0, 0);
        }

        /** @param bindLayoutId, bindItemLayoutId layouts with the ids AttachListPopupView looks up, 0 for the plain ones */
        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener selectListener,
                                                int bindLayoutId, int bindItemLayoutId) {
            AttachListPopupView popup = new AttachListPopupView(context, bindLayoutId, bindItemLayoutId);
            popup.setStringData(data, iconIds).setOnSelectListener(selectListener);
            asCustom(popup);
            return popup;
        }
    }
}
