// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the busy indicator of
// XPopup.Builder.asLoading. Its layout (the given bindLayoutId, else _xpopup_loading) may hold a
// TextView tv_title for the title, hidden when the title is empty.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
    private final int bindLayoutId;
    private CharSequence title;

    /** @param bindLayoutId the layout to use, 0 for the plain one */
    public LoadingPopupView(Context context, int bindLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
    }

    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        showTitle();
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId != 0 ? bindLayoutId : R.layout._xpopup_loading;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        showTitle();
    }

    private void showTitle() {
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView == null) return;
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
