// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: a popup in the middle of
// the window, at most 80% of its width unless XPopup.Builder.maxWidth says otherwise.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getMaxWidth() {
        int maxWidth = super.getMaxWidth();
        return maxWidth > 0 ? maxWidth : (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    @Override
    protected int placeInWindow(FrameLayout.LayoutParams layer, FrameLayout.LayoutParams content,
                                int windowWidth, int windowHeight) {
        content.gravity = Gravity.CENTER;
        return 0;
    }
}
