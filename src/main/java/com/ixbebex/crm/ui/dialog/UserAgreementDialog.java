/*
 * Shows a modal agreement prompt that the user can only answer through its two buttons, because
 * back presses are swallowed and outside taps do not cancel it. onCreateDialog builds a titleless
 * window with a transparent background from onCreateDialogView. That view links the two bracketed
 * labels in the rules text to a web view screen and wires the accept and decline buttons. onStart
 * then centers the window and stretches it across the screen. Callers register an OnClickEnsure
 * before showing the dialog to learn that the user accepted.
 */
package com.ixbebex.crm.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixbebex.commonlibrary.control.TextSpannableUtil;
import com.ixbebex.commonlibrary.util.ActivityManager;
import com.ixbebex.crm.R;
import com.ixbebex.crm.ui.WebViewActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UserAgreementDialog extends DialogFragment {
    private TextView tvRules;

    /**
     * Optional; when it is null, accepting only dismisses the dialog.
     */
    private OnClickEnsure onClickEnsure;

    public void setOnClickEnsure(OnClickEnsure onClickEnsure) {
        this.onClickEnsure = onClickEnsure;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        // Color 0 is fully transparent, so only the inflated layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // onStart runs after onCreateDialog, so this full width replaces the narrower width set
        // there.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = new Dialog(getContext());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(onCreateDialogView());
        d.setCanceledOnTouchOutside(false);
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Consuming the back key stops back from closing the dialog, while other keys fall
                // through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        // The width is the screen width minus 20 dp; for example, 1080 px at density 3 gives 1080
        // - 60 = 1020 px.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().density * 20);
        d.getWindow().setAttributes(params);
        return d;
    }

    public View onCreateDialogView() {
        // 进行布局的引用
        View view = LayoutInflater.from(getContext()).inflate(R.layout.user_agreement_dialog, null);

        tvRules = view.findViewById(R.id.profile_tv_dialog_group_notice_content);
        // The callback compares the string it receives with the two bracketed labels and, on a
        // match, opens WebViewActivity with that label's title and page address. Any other string
        // opens nothing.
        TextSpannableUtil.INSTANCE.getAddTextClick().invoke(tvRules, "《用户协议》|《隐私条款》", R.color.c_5969FF, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                if ("《用户协议》".equals(s)) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("PARAMS_TITLE", "用户协议");
                    intent.putExtra("PARAMS_URL", "https://agreement.example/#/policy/service");
                    startActivity(intent);
                }
                if ("《隐私条款》".equals(s)) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("PARAMS_TITLE", "隐私协议");
                    intent.putExtra("PARAMS_URL", "https://agreement.example/#/policy/privacy");
                    startActivity(intent);
                }
                return null;
            }
        });

        // Declining neither dismisses the dialog nor notifies the listener; it only calls
        // ActivityManager.finishAllActivity.
        view.findViewById(R.id.tv_out).setOnClickListener(v -> {
            ActivityManager.finishAllActivity();
        });

        view.findViewById(R.id.tv_in).setOnClickListener(v -> {
            // The listener is called before dismiss, and a missing listener is skipped.
            if (onClickEnsure != null) {
                onClickEnsure.onClick();
            }
            dismiss();
        });
        return view;
    }


    /**
     * A single callback for the accept button that takes no arguments, so it only signals that the
     * user agreed.
     */
    public interface OnClickEnsure {
        void onClick();
    }
}
