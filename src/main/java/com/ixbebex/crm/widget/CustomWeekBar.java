/*
 * Week header for the calendar library: it inflates its day labels from a layout, relabels them
 * when the first day of the week changes and marks the label of the selected date as selected.
 * onDateSelected keeps the previous column in mPreSelectedIndex, so one label at a time carries
 * the selected state.
 */
package com.ixbebex.crm.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.ixbebex.crm.R;

public class CustomWeekBar extends WeekBar {

    /**
     * Starts at 0, so the first selection clears child 0 before marking the new column.
     */
    private int mPreSelectedIndex;

    public CustomWeekBar(Context context) {
        super(context);
        // Attaches the layout's labels as direct children; the methods below expect each child to
        // be a TextView, one per column.
        LayoutInflater.from(context).inflate(R.layout.custom_week_bar, this, true);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        //getChildAt 可以拿到对应位置的view,从而直接设置是否选中
        getChildAt(mPreSelectedIndex).setSelected(false);
        // Library helper that maps the date to its column under the given week start.
        int currentSelectedIndex = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(currentSelectedIndex).setSelected(true);
        mPreSelectedIndex = currentSelectedIndex;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setText(getWeekString(i, weekStart));
        }
    }

    /**
     * Reads the array on each call and shifts it by the week start; e.g. with start 2 column 0
     * reads entry 1 and column 6 wraps to 0, and any other start reads column 0 from entry 6.
     */
    private String getWeekString(int index, int weekStart) {
        String[] weekStrings = getContext().getResources().getStringArray(R.array.chinese_week_string_array);
        // 1: 周日开始
        if (weekStart == 1) {
            return weekStrings[index];
        }
        // 2: 周一开始
        if (weekStart == 2) {
            return weekStrings[index == 6 ? 0 : index + 1];
        }
        return weekStrings[index == 0 ? 6 : index - 1];
    }

}
