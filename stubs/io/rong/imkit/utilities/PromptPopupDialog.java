// Part of the stand-in for RongCloud IMKit (io.rong.imkit), which the registry doesn't serve: a
// confirm dialog with a message, OK and cancel. A layout given by setLayoutRes holds the views
// rc_popup_message (TextView), rc_popup_ok and rc_popup_cancel (as rc_dialog_popup_prompt does).
package io.rong.imkit.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.rong.imkit.R;

public class PromptPopupDialog {

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();
    }

    private final Context context;
    private final String message;
    private int layoutRes = R.layout.rc_dialog_popup_prompt;
    private OnPromptButtonClickedListener listener;

    private PromptPopupDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public static PromptPopupDialog newInstance(Context context, String message) {
        return new PromptPopupDialog(context, message);
    }

    public PromptPopupDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public PromptPopupDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        ((TextView) view.findViewById(R.id.rc_popup_message)).setText(message);
        view.findViewById(R.id.rc_popup_ok).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onPositiveButtonClicked();
        });
        view.findViewById(R.id.rc_popup_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
