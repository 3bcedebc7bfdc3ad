// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the dialog of
// XPopup.Builder.asConfirm. Its layout (the given bindLayoutId, else _xpopup_confirm) holds
// TextViews tv_title and tv_content (hidden when their text is empty), tv_cancel and tv_confirm.
// Each button calls its listener and then dismisses.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private final int bindLayoutId;
    private CharSequence title;
    private CharSequence content;
    private CharSequence cancelText;
    private CharSequence confirmText;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;
    private boolean isHideCancel;

    /** @param bindLayoutId the layout to use, 0 for the plain one */
    public ConfirmPopupView(Context context, int bindLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
    }

    /** Texts and listeners may be null: the layout's own button texts stay, the buttons just close. */
    public ConfirmPopupView setContent(CharSequence title, CharSequence content, CharSequence cancelText,
                                       CharSequence confirmText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener, boolean isHideCancel) {
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId != 0 ? bindLayoutId : R.layout._xpopup_confirm;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        showText(findViewById(R.id.tv_title), title);
        showText(findViewById(R.id.tv_content), content);
        TextView cancel = findViewById(R.id.tv_cancel);
        if (cancel != null) {
            if (cancelText != null) cancel.setText(cancelText);
            if (isHideCancel) cancel.setVisibility(View.GONE);
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            });
        }
        TextView confirm = findViewById(R.id.tv_confirm);
        if (confirm != null) {
            if (confirmText != null) confirm.setText(confirmText);
            confirm.setOnClickListener(v -> {
                if (confirmListener != null) confirmListener.onConfirm();
                dismiss();
            });
        }
    }

    private static void showText(TextView view, CharSequence text) {
        if (view == null) return;
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
