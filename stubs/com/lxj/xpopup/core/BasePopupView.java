// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: the popup itself. It is
// a full-window layer added to the activity's decor view, so activity.findViewById reaches the
// content. show() inflates getImplLayoutId() once (then onCreate), places the content as the
// popup type says, dims the rest with the shadow colour and calls onShow; dismiss() takes the
// layer away and calls onDismiss. A touch outside the content dismisses when allowed and passes
// to the views underneath with isClickThrough; back dismisses unless dismissOnBackPressed(false).
// show() called off the main thread (e.g. from a page's JavaScript) is carried out on the main thread.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout {
    /** What XPopup.Builder set (asCustom hands its own over); defaults otherwise. */
    public PopupInfo popupInfo = new PopupInfo();

    private View implView;
    private boolean created;
    private boolean showing;
    private boolean destroyed;
    private PopupAnimator animator;
    /** Height left for the content beside its anchor; 0: no limit. */
    private int roomHeight;
    /** Whether the current gesture started on the content, or outside it. */
    private boolean touchOnContent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingDismiss;
    private Runnable afterDismiss;
    private OnBackPressedCallback backCallback;
    private LifecycleOwner lifecycleOwner;
    private final LifecycleEventObserver lifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss();
            destroy();
        }
    };

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout of the content; 0 shows an empty layer. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Once, after the content is inflated and the popup is in the window. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** On dismiss with isDestroyOnDismiss, or when the activity is destroyed. */
    protected void onDestroy() {
    }

    /** Upper bound of the content width in px; 0: none. */
    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    /** Upper bound of the content height in px; 0: none. */
    protected int getMaxHeight() {
        // Always 0 in this stub, unlike XPopup, where the default returns the max height set
        // through XPopup.Builder.
        return 0;
    }

    /** Fixed content width in px, 0: as the layout says. */
    protected int getPopupWidth() {
        return 0;
    }

    /** Fixed content height in px, 0: as the layout says. */
    protected int getPopupHeight() {
        return 0;
    }

    /** Moves the content in and out; the default shows and hides it at once. */
    protected PopupAnimator getPopupAnimator() {
        // The default animator in this stub does nothing, so the content appears at once, unlike
        // XPopup, which by default animates a popup in according to its type or popupAnimation.
        return new AtOnceAnimator(implView, popupInfo.popupAnimation);
    }

    /** The inflated getImplLayoutId() (null before the first show). */
    public View getPopupImplView() {
        return implView;
    }

    public boolean isShow() {
        return showing;
    }

    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::show);
            return this;
        }
        cancelPendingDismiss();
        if (showing) return this;
        Activity activity = activityOf(getContext());
        if (activity == null) return this;
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this);
        window.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        destroyed = false;
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (!created) {
            created = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                implView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
                addView(implView);
            }
            onCreate();
            if (callback != null) callback.onCreated(this);
        }
        if (callback != null) callback.beforeShow(this);
        place(window);
        // The dim colour is set at once here, where XPopup fades the shadow in.
        setBackgroundColor(popupInfo.hasShadowBg ? XPopup.getShadowBgColor() : Color.TRANSPARENT);
        showing = true;
        listenForBack(activity);
        if (activity instanceof LifecycleOwner && lifecycleOwner == null) {
            lifecycleOwner = (LifecycleOwner) activity;
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
        animator = implView != null ? getPopupAnimator() : null;
        if (animator != null) {
            animator.initAnimator();
            animator.animateShow();
        }
        onShow();
        if (callback != null) callback.onShow(this);
        return this;
    }

    public void dismiss() {
        cancelPendingDismiss();
        if (!showing) return;
        showing = false;
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null) callback.beforeDismiss(this);
        if (animator != null) animator.animateDismiss();
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        setOnKeyListener(null);
        ViewParent parent = getParent();
        // The layer is removed at once, before any dismiss animation, whereas XPopup waits out the
        // animation before it removes the popup and reports onDismiss.
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this);
        onDismiss();
        if (callback != null) callback.onDismiss(this);
        Runnable after = afterDismiss;
        afterDismiss = null;
        if (after != null) after.run();
        if (popupInfo.isDestroyOnDismiss) destroy();
    }

    /** Dismisses after the delay; a later timed dismiss, show() or dismiss() cancels it. */
    public void delayDismiss(long delay) {
        delayDismissWith(delay, null);
    }

    /** As delayDismiss, then runs the runnable once the popup is gone. */
    public void delayDismissWith(long delay, Runnable runnable) {
        cancelPendingDismiss();
        pendingDismiss = () -> {
            pendingDismiss = null;
            if (!showing) return;
            afterDismiss = runnable;
            dismiss();
        };
        handler.postDelayed(pendingDismiss, delay);
    }

    private void cancelPendingDismiss() {
        if (pendingDismiss != null) handler.removeCallbacks(pendingDismiss);
        pendingDismiss = null;
    }

    private void destroy() {
        if (destroyed) return;
        destroyed = true;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleOwner = null;
        }
        onDestroy();
    }

    private void onBackPressedInPopup() {
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null && callback.onBackPressed(this)) return;
        if (popupInfo.dismissOnBackPressed) dismiss();
    }

    /** While shown, the popup takes the back press, through the activity's dispatcher if it has one. */
    private void listenForBack(Activity activity) {
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onBackPressedInPopup();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        } else {
            setFocusableInTouchMode(true);
            requestFocus();
            setOnKeyListener((v, keyCode, event) -> {
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                if (event.getAction() == KeyEvent.ACTION_UP) onBackPressedInPopup();
                return true;
            });
        }
    }

    // ---- placing -------------------------------------------------------------------------------

    private void place(ViewGroup window) {
        int width = window.getWidth();
        int height = window.getHeight();
        if (width == 0 || height == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        FrameLayout.LayoutParams layer = (FrameLayout.LayoutParams) getLayoutParams();
        roomHeight = 0;
        if (implView != null) {
            FrameLayout.LayoutParams content = (FrameLayout.LayoutParams) implView.getLayoutParams();
            if (getPopupWidth() > 0) content.width = getPopupWidth();
            if (getPopupHeight() > 0) content.height = getPopupHeight();
            roomHeight = placeInWindow(layer, content, width, height);
            implView.setLayoutParams(content);
        }
        setLayoutParams(layer);
    }

    /**
     * Sets the gravity and margins of the layer (in the decor view) and of the content (in the
     * layer) for this popup type; window size in px.
     *
     * @return the height the content may take, 0 for no limit
     */
    protected int placeInWindow(FrameLayout.LayoutParams layer, FrameLayout.LayoutParams content,
                                int windowWidth, int windowHeight) {
        content.gravity = Gravity.CENTER;
        return 0;
    }

    /** The anchor (atView, else the last touch on watchView, else watchView) in window px, or null. */
    protected Rect anchorInWindow() {
        View anchor = popupInfo.atView;
        if (anchor == null && popupInfo.touchPoint != null) {
            int x = (int) popupInfo.touchPoint.x;
            int y = (int) popupInfo.touchPoint.y;
            return new Rect(x, y, x, y);
        }
        if (anchor == null) anchor = popupInfo.watchView;
        if (anchor == null) return null;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        return new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
    }

    /** The content's height as it would measure in a window of this size. */
    protected int measureContentHeight(int windowWidth, int windowHeight) {
        if (implView == null) return 0;
        ViewGroup.LayoutParams lp = implView.getLayoutParams();
        implView.measure(
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(windowWidth, MeasureSpec.AT_MOST), 0, lp.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(windowHeight, MeasureSpec.AT_MOST), 0, lp.height));
        return implView.getMeasuredHeight();
    }

    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed,
                                           int heightSpec, int heightUsed) {
        if (child != implView) {
            super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
            return;
        }
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int childWidth = getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight()
                + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        int childHeight = getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom()
                + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        int maxHeight = getMaxHeight();
        if (roomHeight > 0 && (maxHeight <= 0 || roomHeight < maxHeight)) maxHeight = roomHeight;
        child.measure(limit(childWidth, getMaxWidth()), limit(childHeight, maxHeight));
    }

    private static int limit(int spec, int max) {
        if (max <= 0) return spec;
        int mode = MeasureSpec.getMode(spec);
        if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        return MeasureSpec.getSize(spec) > max ? MeasureSpec.makeMeasureSpec(max, mode) : spec;
    }

    // ---- touches outside the content -----------------------------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect bounds = new Rect();
            if (implView != null) implView.getHitRect(bounds);
            touchOnContent = bounds.contains((int) ev.getX(), (int) ev.getY());
            if (!touchOnContent && popupInfo.isClickThrough) {
                if (popupInfo.dismissOnTouchOutside) handler.post(this::dismiss);
                return false;
            }
        }
        if (touchOnContent) {
            super.dispatchTouchEvent(ev);
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside) dismiss();
        return true;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static final class AtOnceAnimator extends PopupAnimator {
        AtOnceAnimator(View target, PopupAnimation popupAnimation) {
            super(target, popupAnimation);
        }

        @Override
        public void initAnimator() {
        }

        @Override
        public void animateShow() {
        }

        @Override
        public void animateDismiss() {
        }
    }
}
