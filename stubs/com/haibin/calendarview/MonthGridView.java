// Stand-in for CalendarView (com.haibin.calendarview), which the registry doesn't serve: the grid of
// days that CalendarView shows under its week bar, seven columns, one row per week. Days of the
// neighbouring months are greyed; the selected day sits in a filled circle, today is in the accent
// colour, and a day with a scheme gets a dot in its scheme colour.
package com.haibin.calendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The library draws days with the MonthView and WeekView classes named in its layout attributes,
 * and takes colours such as the selected theme colour from attributes; this grid ignores them and
 * always draws with the fixed colours below.
 */
@SuppressLint("ViewConstructor")
class MonthGridView extends View {

    private static final int ACCENT = 0xFF5969FF;

    private final CalendarView calendarView;
    private final GestureDetector gestures;
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private List<Calendar> days;

    MonthGridView(Context context, CalendarView calendarView) {
        super(context);
        this.calendarView = calendarView;
        density = getResources().getDisplayMetrics().density;
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar day = dayAt(e.getX(), e.getY());
                if (day != null) calendarView.onDayClick(day);
                return day != null;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Calendar day = dayAt(e.getX(), e.getY());
                if (day != null) calendarView.onDayLongClick(day);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                calendarView.page(vx < 0 ? 1 : -1);
                return true;
            }
        });
    }

    private float rowHeight() {
        return 52 * density;
    }

    private List<Calendar> days() {
        days = calendarView.visibleDays();
        return days;
    }

    private Calendar dayAt(float x, float y) {
        if (days == null || getWidth() == 0) return null;
        int column = (int) (x / (getWidth() / 7f));
        int row = (int) (y / rowHeight());
        int index = row * 7 + Math.max(0, Math.min(6, column));
        return index >= 0 && index < days.size() ? days.get(index) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = days().size() / 7;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rows * rowHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Calendar> list = days();
        float cell = getWidth() / 7f;
        float row = rowHeight();
        Calendar selected = calendarView.getSelected();
        boolean monthView = calendarView.isMonthView();
        Paint.FontMetrics fm = text.getFontMetrics();
        for (int i = 0; i < list.size(); i++) {
            Calendar day = list.get(i);
            float cx = (i % 7 + 0.5f) * cell;
            float cy = (i / 7 + 0.5f) * row;
            boolean isSelected = day.equals(selected);
            boolean otherMonth = monthView && day.getMonth() != calendarView.getShownMonth();
            if (isSelected) {
                fill.setColor(ACCENT);
                canvas.drawCircle(cx, cy, Math.min(cell, row) * 0.38f, fill);
            }
            int color = isSelected ? 0xFFFFFFFF : otherMonth ? 0xFFC8C8C8 : day.isCurrentDay() ? ACCENT : 0xFF333333;
            text.setColor(color);
            canvas.drawText(String.valueOf(day.getDay()), cx, cy - (fm.ascent + fm.descent) / 2, text);
            Calendar scheme = calendarView.schemeOf(day);
            if (scheme != null) {
                fill.setColor(isSelected ? 0xFFFFFFFF : scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + row * 0.26f, 2.5f * density, fill);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
