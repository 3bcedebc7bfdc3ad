// Stand-in for Android-PickerView (com.bigkoo.pickerview), which the registry doesn't serve: a date
// and time picker with one wheel per field that setType turns on (year, month, day, hours, minutes,
// seconds), kept inside the range given by setRangDate (default 1900-01-01 to 2100-12-31).
// Fields without a wheel keep the value of the start date given by setDate (default now).
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Settling a wheel re-clamps only the fields after it: moving from 31 March to February turns day
 * 31 into 28 or 29, since the day limit comes from the chosen year and month. A field is held to
 * the start or end date's value only while every field before it equals that date's. Otherwise it
 * spans its full range, with years up to 9999.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    /** year, month (1-12), day, hour, minute, second */
    private final int[] value = new int[6];
    private final int[] start;
    private final int[] end;
    private final int[] min = new int[6];
    private final WheelView[] wheels = new WheelView[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar from = options.startDate;
        Calendar to = options.endDate;
        if (from == null) from = calendarOf(1900, 1, 1, 0, 0, 0);
        if (to == null) to = calendarOf(2100, 12, 31, 23, 59, 59);
        start = fieldsOf(from);
        end = fieldsOf(to);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        System.arraycopy(fieldsOf(date), 0, value, 0, 6);
        if (compare(value, start) < 0) System.arraycopy(start, 0, value, 0, 6);
        if (compare(value, end) > 0) System.arraycopy(end, 0, value, 0, 6);

        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) continue;
            final int field = i;
            wheels[i] = newWheel();
            wheels[i].setLabel(options.labels[i], options.centerLabel);
            wheels[i].setOnItemSelectedListener(index -> {
                value[field] = min[field] + index;
                refresh(field + 1);
                if (options.timeSelectChangeListener != null) {
                    options.timeSelectChangeListener.onTimeSelectChanged(calendarOf(value).getTime());
                }
            });
        }
        refresh(0);
    }

    /** Clamps the fields from the given one on to the range and fills their wheels. */
    private void refresh(int from) {
        for (int i = from; i < 6; i++) {
            boolean atStart = true;
            boolean atEnd = true;
            for (int j = 0; j < i; j++) {
                atStart &= value[j] == start[j];
                atEnd &= value[j] == end[j];
            }
            int low = atStart ? start[i] : (i == 1 || i == 2 ? 1 : 0);
            int high = atEnd ? end[i] : maxOf(i);
            if (i == 2) high = Math.min(high, maxOf(2));
            min[i] = low;
            value[i] = Math.max(low, Math.min(high, value[i]));
            if (wheels[i] != null) {
                List<String> items = new ArrayList<>();
                for (int v = low; v <= high; v++) items.add(String.valueOf(v));
                wheels[i].setItems(items, value[i] - low);
            }
        }
    }

    private int maxOf(int field) {
        switch (field) {
            case 0: return 9999;
            case 1: return 12;
            case 2: return calendarOf(value[0], value[1], 1, 0, 0, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3: return 23;
            default: return 59;
        }
    }

    @Override
    protected void returnData(View clickView) {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(calendarOf(value).getTime(), clickView);
        }
    }

    private static int[] fieldsOf(Calendar calendar) {
        int[] result = new int[6];
        for (int i = 0; i < 6; i++) result[i] = calendar.get(FIELDS[i]);
        result[1] += 1;
        return result;
    }

    private static Calendar calendarOf(int... fields) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
        return calendar;
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < 6; i++) {
            if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
        }
        return 0;
    }
}
