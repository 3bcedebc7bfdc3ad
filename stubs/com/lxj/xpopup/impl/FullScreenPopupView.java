// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: a popup whose content
// fills the whole window.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.core.BasePopupView;

public class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
    }

    @Override
    protected int placeInWindow(FrameLayout.LayoutParams layer, FrameLayout.LayoutParams content,
                                int windowWidth, int windowHeight) {
        content.width = ViewGroup.LayoutParams.MATCH_PARENT;
        content.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return 0;
    }
}
