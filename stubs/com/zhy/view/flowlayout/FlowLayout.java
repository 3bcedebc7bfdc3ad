// Stand-in for hongyang's FlowLayout (com.zhy.view.flowlayout), which the registry doesn't serve,
// with the members of the app's fork: lays its children left to right in lines, starting a new line
// when the next child (with its margins) no longer fits. setMaxLine hides the lines after the given
// number; a width given with TagFlowLayout.setAdapter is the line width used instead of its own.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    private int maxLine = Integer.MAX_VALUE;
    /** Line width given by the owner; 0 for the layout's own width. */
    int fixedLineWidth;
    /** The 1-based line of each child after the last measure; 0 for a gone child. */
    private final List<Integer> childLines = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows at most this many lines. */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine <= 0 ? Integer.MAX_VALUE : maxLine;
        requestLayout();
    }

    /** Width of a child with its horizontal margins, after it has been measured. */
    static int outerWidth(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    static int outerHeight(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = fixedLineWidth > 0 ? fixedLineWidth
                : widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : specWidth;
        available -= getPaddingLeft() + getPaddingRight();

        childLines.clear();
        int line = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                childLines.add(0);
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int w = outerWidth(child);
            int h = outerHeight(child);
            if (line == 0 || lineWidth + w > available) {
                if (line > 0 && line <= maxLine) height += lineHeight;
                line++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            if (line <= maxLine) widest = Math.max(widest, lineWidth);
            childLines.add(line);
        }
        if (line > 0 && line <= maxLine) height += lineHeight;

        int width = widthMode == MeasureSpec.EXACTLY ? specWidth : widest + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) width = Math.min(width, specWidth);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every line starts at the left padding; hongyang's FlowLayout reads a tag_gravity
        // attribute to place lines left, center or right, and mirrors them for right-to-left
        // layouts.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int currentLine = 1;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount() && i < childLines.size(); i++) {
            View child = getChildAt(i);
            int line = childLines.get(i);
            if (line == 0) continue;
            if (line > maxLine) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            if (line != currentLine) {
                currentLine = line;
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += outerWidth(child);
            lineHeight = Math.max(lineHeight, outerHeight(child));
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
