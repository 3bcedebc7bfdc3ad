// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the settings that
// XPopup.Builder collects and a popup reads when it shows.
package com.lxj.xpopup.core;

import android.graphics.PointF;
import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    /** The view an attached or part-shadow popup sits against. */
    public View atView;
    /** A view whose last touch point anchors an attached popup when there is no atView. */
    public View watchView;
    public PointF touchPoint;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    /** Touches outside the content go on to the views underneath. */
    public boolean isClickThrough = false;
    public boolean isDestroyOnDismiss = false;
    public boolean hasShadowBg = true;
    public boolean isDarkTheme = false;
    public int offsetX;
    public int offsetY;
    /** 0: no limit. */
    public int maxWidth;
    public PopupAnimation popupAnimation;
    /** null: chosen by the room around the anchor. */
    public PopupPosition popupPosition;
    public XPopupCallback xPopupCallback;
}
