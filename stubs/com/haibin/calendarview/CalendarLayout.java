// Stand-in for CalendarView (com.haibin.calendarview), which the registry doesn't serve: a vertical
// box holding a CalendarView and the content below it. Expanded, the calendar shows the whole month;
// shrunk, only the selected day's week, leaving the room to the content.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        CalendarView calendar = findCalendar(this);
        return calendar == null || calendar.isMonthView();
    }

    /**
     * The switch happens at once; the library's CalendarLayout animates the calendar between its
     * month and week forms.
     */
    public boolean expand() {
        return show(true);
    }

    public boolean shrink() {
        return show(false);
    }

    private boolean show(boolean month) {
        CalendarView calendar = findCalendar(this);
        if (calendar == null || calendar.isMonthView() == month) return false;
        calendar.setMonthView(month);
        return true;
    }

    private static CalendarView findCalendar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) return (CalendarView) child;
            if (child instanceof ViewGroup) {
                CalendarView inner = findCalendar((ViewGroup) child);
                if (inner != null) return inner;
            }
        }
        return null;
    }
}
