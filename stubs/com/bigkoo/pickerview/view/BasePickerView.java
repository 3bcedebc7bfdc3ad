// Stand-in for Android-PickerView (com.bigkoo.pickerview), which the registry doesn't serve: the
// frame shared by the time and options pickers. A top bar (cancel, title, submit) over a row of
// wheels, shown either in a Dialog (isDialog(true)) or laid over the given decor view, by default
// the activity's content view. Submit hands the choice to the listener and closes the picker.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;
import com.ixbebex.crm.R;

public abstract class BasePickerView {

    protected final PickerOptions options;
    protected final Context context;
    /** The whole picker: outside area holding the content container. */
    private final ViewGroup rootView;
    private final ViewGroup contentContainer;
    protected final LinearLayout wheelsLayout;
    private Dialog dialog;
    private View clickView;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        this.context = options.context;
        rootView = (ViewGroup) View.inflate(context, R.layout._pickerview_base, null);
        contentContainer = rootView.findViewById(R.id._pickerview_content);
        wheelsLayout = rootView.findViewById(R.id._pickerview_wheels);

        TextView cancel = rootView.findViewById(R.id._pickerview_cancel);
        TextView submit = rootView.findViewById(R.id._pickerview_submit);
        TextView title = rootView.findViewById(R.id._pickerview_title);
        cancel.setText(options.cancelText);
        submit.setText(options.submitText);
        title.setText(options.titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        cancel.setOnClickListener(v -> {
            if (options.cancelListener != null) options.cancelListener.onClick(v);
            dismiss();
        });
        submit.setOnClickListener(v -> {
            if (options.clickSubmitListener != null) options.clickSubmitListener.onClick(v);
            returnData(clickView);
            dismiss();
        });

        if (options.dialog) {
            rootView.setBackgroundColor(0);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    context.getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            params.leftMargin = margin;
            params.rightMargin = margin;
            contentContainer.setLayoutParams(params);
            dialog = new Dialog(context, R.style._pickerview_dialog);
            dialog.setContentView(rootView);
            dialog.setCancelable(options.outSideCancelable);
            dialog.setCanceledOnTouchOutside(options.outSideCancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            rootView.setBackgroundColor(options.outSideColor);
        }
        rootView.setOnClickListener(v -> {
            if (options.outSideCancelable) dismiss();
        });
    }

    /** Hands the current choice to the select listener. */
    protected abstract void returnData(View clickView);

    protected WheelView newWheel() {
        WheelView wheel = new WheelView(context);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                context.getResources().getDisplayMetrics());
        wheel.setTextSize(px, options.selectTextSize);
        wheel.setItemsVisibleCount(options.itemsVisibleCount);
        wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
        wheel.setAlphaGradient(options.alphaGradient);
        wheel.setCyclic(options.cyclic);
        wheel.setTextColorCenter(options.textColorCenter);
        wheel.setTextColorOut(options.textColorOut);
        wheel.setDividerColor(options.dividerColor);
        wheel.setCenterBold(options.centerBold);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void show() {
        show(true);
    }

    /** @param v handed back to the select listener */
    public void show(View v, boolean withAnim) {
        clickView = v;
        show(withAnim);
    }

    private void show(boolean withAnim) {
        if (dialog != null) {
            dialog.show();
            return;
        }
        if (rootView.getParent() != null) return;
        ViewGroup parent = options.decorView;
        if (parent == null && context instanceof Activity) {
            parent = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (parent == null) return;
        parent.addView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (withAnim) {
            contentContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim._pickerview_slide_in_bottom));
        }
    }

    /**
     * This dismiss removes the picker at once with no slide-out animation and is package-private,
     * whereas the library's public dismiss first plays its out animation and then removes the
     * view.
     */
    void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** The picker's dialog when built with isDialog(true), else null. */
    public Dialog getDialog() {
        return dialog;
    }

    /** The box holding the top bar (id rv_topbar) and the wheels; its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }
}
