// Stand-in for hongyang's FlowLayout (com.zhy.view.flowlayout), which the registry doesn't serve, with
// the members of the app's fork: a FlowLayout filled from a TagAdapter. Tapping a tag turns it on
// (adapter.onSelected) or, when on, off (adapter.unSelected); rebuilding the views turns all off.
// setAdapter(adapter, width, callBack) breaks the tags into lines of the given width at once, tells
// the callback each tag's 1-based line, and hides the tags for which it answers false.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnFlowLayoutLineCallBack {
        /** @return whether the tag on this line (1-based) is shown */
        boolean onLine(int line);
    }

    private TagAdapter adapter;
    private OnFlowLayoutLineCallBack lineCallBack;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter adapter) {
        setAdapter(adapter, 0, null);
    }

    public void setAdapter(TagAdapter adapter, int width, OnFlowLayoutLineCallBack callBack) {
        if (this.adapter != null && this.adapter.owner == this) this.adapter.owner = null;
        this.adapter = adapter;
        fixedLineWidth = width;
        lineCallBack = callBack;
        if (adapter != null) adapter.owner = this;
        rebuild();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        selected.clear();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            // The adapter's view is added as it is; the library wraps each tag in a checkable
            // TagView frame.
            addView(tag);
            // Selection has no limit and reports to no listener; the library caps it with
            // max_select, tells OnTagClickListener and OnSelectListener, and offers
            // getSelectedList.
            tag.setOnClickListener(v -> {
                if (selected.remove(position)) {
                    tag.setSelected(false);
                    adapter.unSelected(position, tag);
                } else {
                    selected.add(position);
                    tag.setSelected(true);
                    adapter.onSelected(position, tag);
                }
            });
        }
        if (lineCallBack != null) assignLines();
        requestLayout();
    }

    /** Breaks the tags into lines of fixedLineWidth and asks the callback which to show. */
    private void assignLines() {
        int available = (fixedLineWidth > 0 ? fixedLineWidth : Integer.MAX_VALUE) - getPaddingLeft() - getPaddingRight();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int line = 0;
        int lineWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, unspecified, 0, unspecified, 0);
            int w = outerWidth(child);
            if (line == 0 || lineWidth + w > available) {
                line++;
                lineWidth = 0;
            }
            lineWidth += w;
            child.setVisibility(lineCallBack.onLine(line) ? VISIBLE : GONE);
        }
    }
}
