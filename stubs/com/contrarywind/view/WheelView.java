// Stand-in for Android-PickerView's wheel (com.contrarywind.view), which the registry doesn't serve:
// a vertical list of strings that scrolls, flings and settles on one item, drawn in the middle
// between two divider lines; the pickers in com.bigkoo.pickerview put one per column.
package com.contrarywind.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    /** Told the new index once the wheel has settled on an item. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final List<String> items = new ArrayList<>();
    private int selected;
    /** Scroll past the selected item, in pixels, positive upwards; |offset| < itemHeight. */
    private float offset;
    private boolean cyclic;
    private int visibleCount = 7;
    private float lineSpacing = 1.6f;
    private boolean alphaGradient;
    private String label;
    private boolean centerLabel = true;
    private int centerColor = 0xFF2A2A2A;
    private int outColor = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private float outTextSize;
    private float centerTextSize;
    private boolean centerBold;
    private OnItemSelectedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private ValueAnimator settle;
    private int lastFlingY;

    public WheelView(Context context) {
        super(context);
        outTextSize = sp(18);
        centerTextSize = outTextSize;
        paint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopMotion();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollByPixels(dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                lastFlingY = 0;
                scroller.fling(0, 0, 0, (int) -vy, 0, 0, -1000000, 1000000);
                postOnAnimation(flingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // a tap above or below the middle moves that item into the middle
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
                if (rows != 0) {
                    animateTo(rows * itemHeight() - offset);
                } else {
                    settle();
                }
                return true;
            }
        });
    }

    /**
     * The library's WheelView has no setItems; it takes its items through setAdapter with a
     * WheelAdapter, and its position through setCurrentItem.
     */
    public void setItems(List<String> list, int index) {
        stopMotion();
        items.clear();
        if (list != null) items.addAll(list);
        offset = 0;
        selected = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return selected;
    }

    public int getItemsCount() {
        return items.size();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        listener = l;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        // an even count is rounded up, so that one item sits in the middle
        visibleCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier > 0) lineSpacing = multiplier;
        requestLayout();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    /**
     * The library splits this into setLabel(String) and isCenterLabel(boolean).
     */
    public void setLabel(String label, boolean centerOnly) {
        this.label = label;
        this.centerLabel = centerOnly;
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        centerColor = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        outColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** Text size of every item, in pixels; the middle one too unless setCenterTextSize is given. */
    public void setTextSize(float px, float centerPx) {
        // Sizes here are taken as pixels, unlike the library's setTextSize(float), which
        // multiplies its argument by the display density.
        if (px > 0) outTextSize = px;
        centerTextSize = centerPx > 0 ? centerPx : outTextSize;
        requestLayout();
    }

    public void setCenterBold(boolean bold) {
        centerBold = bold;
        invalidate();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float itemHeight() {
        return Math.max(outTextSize, centerTextSize) * lineSpacing;
    }

    private String textAt(int index) {
        String text = items.get(index);
        if (label != null && !label.isEmpty() && !centerLabel) text = text + label;
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(Math.max(outTextSize, centerTextSize));
        float widest = 0;
        for (int i = 0; i < items.size(); i++) widest = Math.max(widest, paint.measureText(textAt(i)));
        if (centerLabel && label != null) widest += 2 * paint.measureText(label);
        int width = (int) (widest + sp(16)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        dividerPaint.setColor(dividerColor);
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, dividerPaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, dividerPaint);
        if (items.isEmpty()) return;
        int half = visibleCount / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = selected + row;
            if (cyclic) {
                index = ((index % items.size()) + items.size()) % items.size();
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + row * h - offset;
            float distance = Math.abs(y - centerY) / h;
            boolean middle = distance < 0.5f;
            paint.setColor(middle ? centerColor : outColor);
            paint.setTextSize(middle ? centerTextSize : outTextSize);
            paint.setTypeface(middle && centerBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (alphaGradient) {
                paint.setAlpha((int) (alphaOf(paint.getColor()) * Math.max(0f, 1f - distance / half)));
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = y - (fm.ascent + fm.descent) / 2;
            canvas.drawText(textAt(index), centerX, baseline, paint);
        }
        if (centerLabel && label != null && !label.isEmpty()) {
            paint.setColor(centerColor);
            paint.setAlpha(alphaOf(centerColor));
            paint.setTextSize(centerTextSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textWidth = paint.measureText(items.get(selected));
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, centerX + textWidth / 2 + sp(2), centerY - (fm.ascent + fm.descent) / 2, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private static int alphaOf(int color) {
        return color >>> 24;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return false;
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()
                && (settle == null || !settle.isRunning())) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    /** One frame of a fling; the wheel settles on an item when the fling ends or hits an end. */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) return;
            int y = scroller.getCurrY();
            boolean moved = scrollByPixels(y - lastFlingY);
            lastFlingY = y;
            if (!moved) scroller.forceFinished(true);
            if (scroller.isFinished()) {
                settle();
            } else {
                postOnAnimation(this);
            }
        }
    };

    /** Moves the wheel; returns false when a non-cyclic wheel is held at its first or last item. */
    private boolean scrollByPixels(float dy) {
        float h = itemHeight();
        float before = offset;
        int beforeIndex = selected;
        offset += dy;
        while (offset >= h / 2) {
            if (!cyclic && selected >= items.size() - 1) {
                offset = Math.min(offset, h / 2 - 0.01f);
                break;
            }
            selected = cyclic ? (selected + 1) % items.size() : selected + 1;
            offset -= h;
        }
        while (offset <= -h / 2) {
            if (!cyclic && selected <= 0) {
                offset = Math.max(offset, -h / 2 + 0.01f);
                break;
            }
            selected = cyclic ? (selected - 1 + items.size()) % items.size() : selected - 1;
            offset += h;
        }
        invalidate();
        return before != offset || beforeIndex != selected;
    }

    private void settle() {
        if (offset == 0) {
            notifySelected();
        } else {
            animateTo(-offset);
        }
    }

    private void animateTo(float distance) {
        stopMotion();
        final float[] done = {0};
        settle = ValueAnimator.ofFloat(0, distance);
        settle.setDuration(200);
        settle.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            scrollByPixels(value - done[0]);
            done[0] = value;
        });
        settle.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (Math.abs(offset) < 1f) offset = 0;
                invalidate();
                notifySelected();
            }
        });
        settle.start();
    }

    private void stopMotion() {
        if (!scroller.isFinished()) scroller.forceFinished(true);
        if (settle != null && settle.isRunning()) {
            ValueAnimator running = settle;
            settle = null;
            running.removeAllListeners();
            running.cancel();
        }
    }

    private void notifySelected() {
        if (listener != null && !items.isEmpty()) listener.onItemSelected(selected);
    }
}
