// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: a drop-down panel the
// width of the window right under its anchor (above it when isShowUp), with the shadow only on
// that side of the anchor, so the anchor and everything beyond it stay uncovered and touchable.
// It opens upward when PopupPosition.Top says so, or when the anchor is in the lower half.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.enums.PopupPosition;

public class PartShadowPopupView extends AttachPopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected int placeInWindow(FrameLayout.LayoutParams layer, FrameLayout.LayoutParams content,
                                int windowWidth, int windowHeight) {
        Rect anchor = anchorInWindow();
        if (anchor == null) {
            isShowUp = false;
            content.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            return 0;
        }
        int offsetY = popupInfo.offsetY;
        if (popupInfo.popupPosition == PopupPosition.Top) {
            isShowUp = true;
        } else if (popupInfo.popupPosition == PopupPosition.Bottom) {
            isShowUp = false;
        } else {
            isShowUp = anchor.centerY() > windowHeight / 2;
        }
        if (isShowUp) {
            layer.height = Math.max(0, anchor.top - offsetY);
            content.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            return layer.height;
        }
        layer.topMargin = Math.max(0, anchor.bottom + offsetY);
        layer.height = ViewGroup.LayoutParams.MATCH_PARENT;
        content.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        return Math.max(0, windowHeight - layer.topMargin);
    }
}
