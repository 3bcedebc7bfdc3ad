// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: a popup against its
// anchor (XPopup.Builder.atView, or the last touch on watchView). It opens below the anchor, or
// above it (isShowUp) when PopupPosition.Top says so or the content does not fit below and there
// is more room above; it lines up with the anchor's left edge, or with its right edge when the
// anchor is in the right half. offsetX/offsetY shift it; negative offsetY pulls it onto the anchor.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public class AttachPopupView extends BasePopupView {
    /** Whether the popup opened above its anchor; set on each show. */
    public boolean isShowUp;

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected int placeInWindow(FrameLayout.LayoutParams layer, FrameLayout.LayoutParams content,
                                int windowWidth, int windowHeight) {
        Rect anchor = anchorInWindow();
        if (anchor == null) {
            isShowUp = false;
            content.gravity = Gravity.CENTER;
            return 0;
        }
        int offsetX = popupInfo.offsetX;
        int offsetY = popupInfo.offsetY;
        int below = windowHeight - anchor.bottom - offsetY;
        int above = anchor.top - offsetY;
        if (popupInfo.popupPosition == PopupPosition.Top) {
            isShowUp = true;
        } else if (popupInfo.popupPosition == PopupPosition.Bottom) {
            isShowUp = false;
        } else {
            isShowUp = measureContentHeight(windowWidth, windowHeight) > below && above > below;
        }
        boolean alignRight = anchor.centerX() > windowWidth / 2;
        content.gravity = (isShowUp ? Gravity.BOTTOM : Gravity.TOP) | (alignRight ? Gravity.RIGHT : Gravity.LEFT);
        content.leftMargin = alignRight ? 0 : Math.max(0, anchor.left + offsetX);
        content.rightMargin = alignRight ? Math.max(0, windowWidth - anchor.right - offsetX) : 0;
        content.topMargin = isShowUp ? 0 : Math.max(0, windowHeight - below);
        content.bottomMargin = isShowUp ? Math.max(0, windowHeight - above) : 0;
        return Math.max(0, isShowUp ? above : below);
    }
}
