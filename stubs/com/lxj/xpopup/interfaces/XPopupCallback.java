// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the life of a popup as
// XPopup.Builder.setPopupCallback reports it. The stand-in neither watches the keyboard nor lets
// popups be dragged, so onKeyBoardStateChanged and onDrag are never called.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    /** Once, after the content is inflated and onCreate has run. */
    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void beforeDismiss(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    /** @return true to keep the back press from dismissing the popup */
    boolean onBackPressed(BasePopupView popupView);

    void onKeyBoardStateChanged(BasePopupView popupView, int height);

    void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft);
}
