// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: a popup along the
// bottom edge of the window.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int placeInWindow(FrameLayout.LayoutParams layer, FrameLayout.LayoutParams content,
                                int windowWidth, int windowHeight) {
        // Unlike XPopup, this stub's bottom popup cannot be dragged down.
        content.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return 0;
    }
}
