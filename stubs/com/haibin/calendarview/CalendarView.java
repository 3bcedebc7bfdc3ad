// Stand-in for CalendarView (com.haibin.calendarview), which the registry doesn't serve: a week bar
// over a grid of days. It shows a month, or only the selected day's week once its CalendarLayout is
// shrunk; a sideways fling moves a month (a week), a tap selects a day, a long press reports it;
// days in the scheme map get a dot in their colour. It starts on today. There is no year view, so
// OnYearViewChangeListener is never told anything, and no range limit, so nothing is out of range.
// Layout attribute: week_bar_view, the class name of a WeekBar subclass with a (Context) constructor.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixbebex.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnViewChangeListener {
        /** @param isMonthView true for the month grid, false for the week row */
        void onViewChange(boolean isMonthView);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarLongClickListener {
        void onCalendarLongClickOutOfRange(Calendar calendar);

        void onCalendarLongClick(Calendar calendar);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnYearViewChangeListener {
        void onYearViewChange(boolean isClose);
    }

    private final WeekBar weekBar;
    private final MonthGridView grid;
    /**
     * Always Sunday here; the library takes the first day of the week from its week_start_with
     * attribute and can change it later.
     */
    private final int weekStart = java.util.Calendar.SUNDAY;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private boolean monthView = true;

    private OnViewChangeListener viewChangeListener;
    private OnYearChangeListener yearChangeListener;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarLongClickListener longClickListener;
    private boolean preventLongPressedSelected;
    private OnWeekChangeListener weekChangeListener;
    private OnYearViewChangeListener yearViewChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String barClass = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
            // Only week_bar_view is read; the library also reads attributes such as month_view and
            // week_view, which name the classes that draw the days, and this stub always draws
            // with MonthGridView.
            barClass = a.getString(R.styleable.CalendarView_week_bar_view);
            a.recycle();
        }
        weekBar = newWeekBar(context, barClass);
        if (weekBar.getChildCount() == 0) weekBar.addDefaultLabels();
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid = new MonthGridView(context, this);
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        selected = today();
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        weekBar.onWeekStartChange(weekStart);
        weekBar.onDateSelected(selected, weekStart, false);
    }

    private static WeekBar newWeekBar(Context context, String className) {
        if (className == null || className.isEmpty()) return new WeekBar(context);
        try {
            return (WeekBar) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("week_bar_view " + className, e);
        }
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /** @param preventLongPressedSelected true: a long press only reports the day, without selecting it */
    public void setOnCalendarLongClickListener(OnCalendarLongClickListener listener, boolean preventLongPressedSelected) {
        longClickListener = listener;
        this.preventLongPressedSelected = preventLongPressedSelected;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        weekChangeListener = listener;
    }

    public void setOnYearViewChangeListener(OnYearViewChangeListener listener) {
        yearViewChangeListener = listener;
    }

    /** Marks the days whose toString() is a key of the map with their schemeColor. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) schemes.putAll(schemeDates);
        grid.invalidate();
    }

    public Calendar getSelectedCalendar() {
        return decorate(selected.getYear(), selected.getMonth(), selected.getDay());
    }

    /** The days of the month shown, from the 1st on. */
    public List<Calendar> getCurrentMonthCalendars() {
        int days = javaCalendar(shownYear, shownMonth, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        List<Calendar> list = new ArrayList<>();
        for (int d = 1; d <= days; d++) list.add(decorate(shownYear, shownMonth, d));
        return list;
    }

    /** Today's year. */
    public int getCurYear() {
        return today().getYear();
    }

    /** Today's month, 1-12. */
    public int getCurMonth() {
        return today().getMonth();
    }

    /** Shows today's month (week) and selects today. */
    public void scrollToCurrent() {
        select(today(), false);
    }

    // ---- used by CalendarLayout and the grid

    boolean isMonthView() {
        return monthView;
    }

    void setMonthView(boolean month) {
        if (monthView == month) return;
        monthView = month;
        if (!month) showMonthOf(selected);
        grid.requestLayout();
        grid.invalidate();
        if (viewChangeListener != null) viewChangeListener.onViewChange(month);
    }

    int getWeekStart() {
        return weekStart;
    }

    int getShownMonth() {
        return shownMonth;
    }

    Calendar getSelected() {
        return selected;
    }

    Calendar schemeOf(Calendar day) {
        return schemes.get(day.toString());
    }

    /** The days the grid shows: whole weeks of the shown month, or the selected day's week. */
    List<Calendar> visibleDays() {
        java.util.Calendar first = monthView
                ? javaCalendar(shownYear, shownMonth, 1)
                : javaCalendar(selected.getYear(), selected.getMonth(), selected.getDay());
        int lead = (first.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        first.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        int count = 7;
        if (monthView) {
            int days = javaCalendar(shownYear, shownMonth, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            count = (lead + days + 6) / 7 * 7;
        }
        List<Calendar> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(decorate(first.get(java.util.Calendar.YEAR), first.get(java.util.Calendar.MONTH) + 1,
                    first.get(java.util.Calendar.DAY_OF_MONTH)));
            first.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    void onDayClick(Calendar day) {
        select(day, true);
    }

    void onDayLongClick(Calendar day) {
        if (longClickListener != null) longClickListener.onCalendarLongClick(day);
        if (!preventLongPressedSelected) select(day, true);
    }

    /** Moves a month (a week in the week row) forwards or backwards. */
    void page(int direction) {
        // The new page appears at once; the library moves between months and weeks with sliding
        // pages.
        java.util.Calendar target;
        if (monthView) {
            target = javaCalendar(shownYear, shownMonth, 1);
            target.add(java.util.Calendar.MONTH, direction);
        } else {
            target = javaCalendar(selected.getYear(), selected.getMonth(), selected.getDay());
            target.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
            int lead = (target.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
            target.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        }
        Calendar day = decorate(target.get(java.util.Calendar.YEAR), target.get(java.util.Calendar.MONTH) + 1,
                target.get(java.util.Calendar.DAY_OF_MONTH));
        // the new page starts on today when today is on it
        Calendar today = today();
        boolean todayShown = monthView
                ? today.getYear() == day.getYear() && today.getMonth() == day.getMonth()
                : sameWeek(today, day);
        select(todayShown ? today : day, false);
        if (!monthView && weekChangeListener != null) {
            weekChangeListener.onWeekChange(visibleDays());
        }
    }

    private boolean sameWeek(Calendar a, Calendar b) {
        java.util.Calendar x = javaCalendar(a.getYear(), a.getMonth(), a.getDay());
        x.add(java.util.Calendar.DAY_OF_MONTH, -((x.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7));
        java.util.Calendar y = javaCalendar(b.getYear(), b.getMonth(), b.getDay());
        y.add(java.util.Calendar.DAY_OF_MONTH, -((y.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7));
        return x.equals(y);
    }

    /** Selects the day, showing its month first; the month listener hears of it before the select one. */
    private void select(Calendar day, boolean isClick) {
        selected = decorate(day.getYear(), day.getMonth(), day.getDay());
        showMonthOf(selected);
        grid.requestLayout();
        grid.invalidate();
        weekBar.onDateSelected(selected, weekStart, isClick);
        if (selectListener != null) selectListener.onCalendarSelect(getSelectedCalendar(), isClick);
    }

    private void showMonthOf(Calendar day) {
        if (day.getYear() == shownYear && day.getMonth() == shownMonth) return;
        boolean yearChanged = day.getYear() != shownYear;
        shownYear = day.getYear();
        shownMonth = day.getMonth();
        if (monthChangeListener != null) monthChangeListener.onMonthChange(shownYear, shownMonth);
        if (yearChanged && yearChangeListener != null) yearChangeListener.onYearChange(shownYear);
    }

    private Calendar decorate(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        Calendar scheme = schemes.get(calendar.toString());
        if (scheme != null) calendar.setSchemeColor(scheme.getSchemeColor());
        Calendar today = todayPlain();
        calendar.setCurrentDay(today.equals(calendar));
        return calendar;
    }

    private Calendar today() {
        Calendar plain = todayPlain();
        return decorate(plain.getYear(), plain.getMonth(), plain.getDay());
    }

    private static Calendar todayPlain() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar calendar = new Calendar();
        calendar.setYear(now.get(java.util.Calendar.YEAR));
        calendar.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        return calendar;
    }

    private static java.util.Calendar javaCalendar(int year, int month, int day) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }
}
