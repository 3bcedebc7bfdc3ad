/*
 * A new model is stored through aa_drawChartWithChartOptions, which also clears the touch state
 * and requests a redraw. onDraw then branches to drawPie or drawCartesian. drawCartesian fills the
 * shared plot rectangle on every draw, and onTouchEvent maps finger positions into that same
 * rectangle, so touches are ignored until a cartesian chart has been drawn once. Values pass
 * through value(), colours through color() and themeColor(), and numbers print through number() in
 * all drawing paths.
 */
package com.ixbebex.AAChartCoreLib.AAChartCreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixbebex.AAChartCoreLib.AAOptionsModel.AADataLabels;
import com.ixbebex.AAChartCoreLib.AAOptionsModel.AAPie;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws the series of an AAChartModel on a canvas: columns ("column"), horizontal bars ("bar"),
 * lines (a series of type "line", or chartType "line") or a pie / ring ("pie"), with category
 * labels, a value axis, data labels and a legend as the model asks. The plot is fitted to the
 * view. With touchEventEnabled, touching the plot reports the category under the finger through
 * chartViewMoveOverEventMessage.
 */
public class AAChartView extends View {

    /**
     * chartViewDidFinishLoad is posted to the UI thread's queue, so it runs after
     * aa_drawChartWithChartOptions has returned. chartViewMoveOverEventMessage fires from
     * onTouchEvent.
     */
    public interface AAChartViewCallBack {
        void chartViewDidFinishLoad(AAChartView aaChartView);

        void chartViewMoveOverEventMessage(AAChartView aaChartView, AAMoveOverEventMessageModel messageModel);
    }

    private AAChartViewCallBack callBack;
    private AAChartModel model;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converts dp to pixels in dp(). It is read once in the constructor, so every size in this
     * view scales with screen density.
     */
    private final float density;
    /**
     * Set by drawCartesian on each draw and read by onTouchEvent. It stays empty until the first
     * cartesian draw.
     */
    private final RectF plot = new RectF();
    /**
     * The category index last reported to the callback. -1 means none, so after a new chart the
     * first touch always reports.
     */
    private int lastIndex = -1;

    public AAChartView(Context context) {
        this(context, null);
    }

    public AAChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AAChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    public AAChartViewCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(AAChartViewCallBack callBack) {
        this.callBack = callBack;
    }

    public void aa_drawChartWithChartModel(AAChartModel chartModel) {
        aa_drawChartWithChartOptions(chartModel.aa_toAAOptions());
    }

    /**
     * Keeps only the model reference and resets lastIndex. invalidate only schedules onDraw; it
     * does not draw now.
     */
    public void aa_drawChartWithChartOptions(AAOptions options) {
        model = options.chartModel;
        lastIndex = -1;
        invalidate();
        post(() -> {
            if (callBack != null) callBack.chartViewDidFinishLoad(this);
        });
    }

    private float dp(float v) {
        return v * density;
    }

    /**
     * Numbers convert directly and other objects are parsed from toString. Null or unparsable
     * input gives 0: "12.5" gives 12.5, while "abc" and null both give 0.
     */
    private static double value(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o != null) {
            try {
                return Double.parseDouble(o.toString());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    /**
     * Null or a string Color.parseColor rejects returns the fallback instead of throwing.
     */
    private static int color(String c, int fallback) {
        try {
            return c == null ? fallback : Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Wraps by modulo, so any non-negative index is in range: with six colours, index 7 reads
     * theme[1].
     */
    private int themeColor(int i) {
        String[] theme = model.colorsTheme;
        if (theme == null || theme.length == 0) return Color.parseColor("#5969ff");
        return color(theme[i % theme.length], Color.GRAY);
    }

    /**
     * Whole values print without decimals and others with two, using Locale.US so the separator is
     * always a dot: 3.0 gives "3" and 2.5 gives "2.50".
     */
    private static String number(double v) {
        if (v == Math.rint(v)) return String.valueOf((long) v);
        return String.format(Locale.US, "%.2f", v);
    }

    /**
     * Keeps only AASeriesElement entries, so AAPie objects in series are ignored on cartesian
     * charts.
     */
    private List<AASeriesElement> elements() {
        List<AASeriesElement> list = new ArrayList<>();
        if (model.series != null) {
            for (Object o : model.series) {
                if (o instanceof AASeriesElement) list.add((AASeriesElement) o);
            }
        }
        return list;
    }

    /**
     * Slot count is the larger of the category count and the longest data array: 3 categories and
     * a 5-point series give 5 slots.
     */
    private int categoryCount(List<AASeriesElement> series) {
        int n = model.categories == null ? 0 : model.categories.length;
        for (AASeriesElement s : series) {
            if (s.data != null) n = Math.max(n, s.data.length);
        }
        return n;
    }

    /**
     * A series' own type overrides the chart type; "line", "spline" and "area" are all drawn the
     * same way, as straight segments.
     */
    private boolean isLine(AASeriesElement s) {
        String type = s.type != null ? s.type : model.chartType;
        return "line".equals(type) || "spline".equals(type) || "area".equals(type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no model nothing is drawn, not even the background.
        if (model == null) return;
        canvas.drawColor(color(model.backgroundColor, Color.WHITE));
        if ("pie".equals(model.chartType)) {
            drawPie(canvas);
        } else {
            drawCartesian(canvas);
        }
    }

    /**
     * Each AAPie is drawn centred in the view, so several pies overlap. Slices start at -90
     * degrees, the top, and run clockwise in data order.
     */
    private void drawPie(Canvas canvas) {
        if (model.series == null) return;
        for (Object o : model.series) {
            if (!(o instanceof AAPie)) continue;
            AAPie pie = (AAPie) o;
            if (pie.data == null) continue;
            double total = 0;
            // Non-numeric values count as 0 in the total, so they take no angle.
            for (Object point : pie.data) total += value(pair(point)[1]);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // A positive size gives its half as radius; otherwise 60% of the shorter half-side is
            // used. The result is capped to fit: in a 400x300 view the default is 90, and size 500
            // becomes 250, capped to 150.
            float radius = pie.size != null && pie.size > 0 ? pie.size / 2f : Math.min(cx, cy) * 0.6f;
            radius = Math.min(radius, Math.min(cx, cy));
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float start = -90f;
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < pie.data.length; i++) {
                Object[] point = pair(pie.data[i]);
                double v = value(point[1]);
                // Each slice gets its share of 360 degrees: values 1 and 3 give 90 and 270. A zero
                // total gives every slice a sweep of 0.
                float sweep = total > 0 ? (float) (v / total * 360) : 0;
                paint.setColor(themeColor(i));
                canvas.drawArc(oval, start, sweep, true, paint);
                AADataLabels labels = pie.dataLabels;
                // Labels show when the model flag or the pie's own labels are on, and never for
                // empty slices.
                if (sweep > 0 && (Boolean.TRUE.equals(model.dataLabelsEnabled) || labels != null && Boolean.TRUE.equals(labels.enabled))) {
                    double mid = Math.toRadians(start + sweep / 2);
                    // Distance is measured outward from the rim in dp, 10dp when not set.
                    float distance = labels != null && labels.distance != null ? dp(labels.distance) : dp(10);
                    float lx = cx + (float) Math.cos(mid) * (radius + distance);
                    float ly = cy + (float) Math.sin(mid) * (radius + distance);
                    String text = label(labels == null ? null : labels.format, String.valueOf(point[0]), v, total);
                    paint.setColor(Color.parseColor("#666666"));
                    paint.setTextSize(dp(10));
                    // Labels on the right half grow rightward and those on the left grow leftward,
                    // so text runs away from the pie.
                    paint.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(text, lx, ly, paint);
                }
                start += sweep;
            }
            // A ring is made by painting a background-coloured circle over the centre after all
            // slices are drawn: "60%" covers 0.6 of the radius.
            float inner = innerRatio(pie.innerSize);
            if (inner > 0) {
                paint.setColor(color(model.backgroundColor, Color.WHITE));
                canvas.drawCircle(cx, cy, radius * inner, paint);
            }
        }
    }

    /**
     * Arrays with at least two entries pass through as [name, value]; anything else becomes an
     * unnamed value, so 5 becomes ["", 5].
     */
    private static Object[] pair(Object point) {
        if (point instanceof Object[] && ((Object[]) point).length >= 2) return (Object[]) point;
        return new Object[]{"", point};
    }

    /**
     * Only strings ending in "%" count: "50%" gives 0.5. Null, other forms or an unparsable number
     * give 0, which means no ring.
     */
    private static float innerRatio(String innerSize) {
        if (innerSize == null || !innerSize.endsWith("%")) return 0;
        try {
            return Float.parseFloat(innerSize.substring(0, innerSize.length() - 1)) / 100f;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Without a format the label is "name: value". Otherwise placeholders are replaced and tags
     * stripped: "{point.name} {point.percentage:.2f}%" for A, value 1 and total 4 gives "A
     * 25.00%".
     */
    private static String label(String format, String name, double v, double total) {
        double percentage = total > 0 ? v / total * 100 : 0;
        if (format == null) return name + ": " + number(v);
        return format.replace("{point.name}", name)
                .replace("{point.y}", number(v))
                .replace("{point.percentage:.2f}", String.format(Locale.US, "%.2f", percentage))
                .replaceAll("<[^>]*>", "")
                .trim();
    }

    private void drawCartesian(Canvas canvas) {
        List<AASeriesElement> series = elements();
        int n = categoryCount(series);
        boolean horizontal = "bar".equals(model.chartType);
        float textSize = dp(10);
        paint.setTextSize(textSize);
        // The top margin leaves the 8–16dp band free for the legend row.
        float top = Boolean.TRUE.equals(model.legendEnabled) ? dp(24) : dp(8);
        float left = Boolean.TRUE.equals(model.yAxisVisible) && !horizontal ? dp(40) : dp(8);
        // Bar charts put category labels on the left, so they need the wider margin.
        if (horizontal && Boolean.TRUE.equals(model.xAxisLabelsEnabled)) left = dp(64);
        float bottom = dp(24);
        plot.set(left, top, getWidth() - dp(8), getHeight() - bottom);
        // When the view is too small, nothing past the background is drawn, and the non-positive
        // plot size later makes onTouchEvent ignore touches.
        if (plot.width() <= 0 || plot.height() <= 0) return;

        // Line series on yAxis 1 get their own scale, lineMax; every other series shares max.
        // Values 2 and 8 give max 8, and a secondary line up to 100 gives lineMax 100.
        double max = 0;
        double lineMax = 0;
        for (AASeriesElement s : series) {
            if (s.data == null) continue;
            for (Object o : s.data) {
                if (isLine(s) && s.yAxis != null && s.yAxis == 1) lineMax = Math.max(lineMax, value(o));
                else max = Math.max(max, value(o));
            }
        }
        // All values zero or below still give a scale of 1, which avoids dividing by zero. Without
        // a secondary line, lineMax falls back to the shared scale.
        if (max <= 0) max = 1;
        if (lineMax <= 0) lineMax = max;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#E5E5E5"));
        // Stroke is at least 1px. The same stroke also draws the x-axis line below.
        paint.setStrokeWidth(Math.max(1f, dp(model.yAxisGridLineWidth == null ? 0 : model.yAxisGridLineWidth)));
        if (model.yAxisGridLineWidth != null && model.yAxisGridLineWidth > 0) {
            // Five lines at 0, 25, 50, 75 and 100% of the plot height.
            for (int i = 0; i <= 4; i++) {
                float y = plot.bottom - plot.height() * i / 4f;
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
        }
        if (Boolean.TRUE.equals(model.xAxisVisible)) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#999999"));
        if (Boolean.TRUE.equals(model.yAxisVisible) && !horizontal) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= 4; i++) {
                float y = plot.bottom - plot.height() * i / 4f;
                // Labels step by a quarter of max, so max 8 gives 0, 2, 4, 6, 8. Adding textSize/3
                // roughly centres the text on its line.
                canvas.drawText(number(max * i / 4), plot.left - dp(4), y + textSize / 3, paint);
            }
        }
        // With no slots only the axes are drawn, with no bars, labels or legend.
        if (n == 0) return;

        // Each slot uses 70% of its length for a group split evenly among the column series. Width
        // 300 with 3 slots gives slots of 100 and a group of 70; with 2 column series each bar is
        // 35 wide, the first starting 15 into its slot.
        int columns = 0;
        for (AASeriesElement s : series) if (!isLine(s)) columns++;
        float slot = (horizontal ? plot.height() : plot.width()) / n;
        float group = slot * 0.7f;
        float barWidth = columns == 0 ? 0 : group / columns;
        float radius = model.borderRadius == null ? 0 : dp(model.borderRadius) / 2;

        // columnIndex advances only after a bar series with data has been drawn, so line series
        // and empty series take no bar position.
        int columnIndex = 0;
        for (int si = 0; si < series.size(); si++) {
            AASeriesElement s = series.get(si);
            // An unparsable series colour falls back to the theme colour of its index.
            int c = s.color != null ? color(s.color, themeColor(si)) : themeColor(si);
            paint.setColor(c);
            if (s.data == null) continue;
            if (isLine(s)) {
                // Points sit at slot centres and are scaled by the chosen maximum: value 4 on
                // scale 8 with a plot height of 200 sits 100px above the bottom.
                double scale = s.yAxis != null && s.yAxis == 1 ? lineMax : max;
                paint.setStrokeWidth(dp(2));
                float px = 0, py = 0;
                for (int i = 0; i < s.data.length; i++) {
                    float x = plot.left + slot * i + slot / 2;
                    float y = plot.bottom - (float) (value(s.data[i]) / scale * plot.height());
                    if (i > 0) canvas.drawLine(px, py, x, y, paint);
                    canvas.drawCircle(x, y, dp(3), paint);
                    px = x;
                    py = y;
                }
                continue;
            }
            for (int i = 0; i < s.data.length; i++) {
                double v = value(s.data[i]);
                // Bar length is proportional to max, so the largest value fills the plot's length.
                float length = (float) (v / max * (horizontal ? plot.width() : plot.height()));
                RectF bar;
                if (horizontal) {
                    float y = plot.top + slot * i + (slot - group) / 2 + barWidth * columnIndex;
                    bar = new RectF(plot.left, y, plot.left + length, y + barWidth);
                } else {
                    float x = plot.left + slot * i + (slot - group) / 2 + barWidth * columnIndex;
                    bar = new RectF(x, plot.bottom - length, x + barWidth, plot.bottom);
                }
                paint.setColor(c);
                canvas.drawRoundRect(bar, radius, radius, paint);
                if (Boolean.TRUE.equals(model.dataLabelsEnabled)) {
                    paint.setColor(Color.parseColor("#666666"));
                    paint.setTextAlign(horizontal ? Paint.Align.LEFT : Paint.Align.CENTER);
                    if (horizontal) canvas.drawText(number(v), bar.right + dp(4), bar.centerY() + textSize / 3, paint);
                    else canvas.drawText(number(v), bar.centerX(), bar.top - dp(2), paint);
                }
            }
            columnIndex++;
        }

        // Labels sit at the same slot centres as the bars and points above them.
        if (Boolean.TRUE.equals(model.xAxisLabelsEnabled) && model.categories != null) {
            paint.setColor(Color.parseColor("#666666"));
            for (int i = 0; i < model.categories.length; i++) {
                String text = String.valueOf(model.categories[i]);
                if (horizontal) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(text, plot.left - dp(4), plot.top + slot * i + slot / 2 + textSize / 3, paint);
                } else {
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, plot.left + slot * i + slot / 2, plot.bottom + textSize + dp(4), paint);
                }
            }
        }

        // Each swatch and name is placed after the previous one, moving x by 24dp plus the name's
        // width, all on one row with no wrapping.
        if (Boolean.TRUE.equals(model.legendEnabled)) {
            float x = plot.left;
            paint.setTextAlign(Paint.Align.LEFT);
            for (int si = 0; si < series.size(); si++) {
                AASeriesElement s = series.get(si);
                paint.setColor(s.color != null ? color(s.color, themeColor(si)) : themeColor(si));
                canvas.drawRect(x, dp(8), x + dp(8), dp(16), paint);
                paint.setColor(Color.parseColor("#666666"));
                String name = s.name == null ? "" : s.name;
                canvas.drawText(name, x + dp(12), dp(16), paint);
                x += dp(24) + paint.measureText(name);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch falls back to default handling when touch is off or the chart is a pie.
        if (model == null || !Boolean.TRUE.equals(model.touchEventEnabled) || "pie".equals(model.chartType)) {
            return super.onTouchEvent(event);
        }
        List<AASeriesElement> series = elements();
        int n = categoryCount(series);
        // Also falls back before any cartesian draw or when there are no slots.
        if (n == 0 || plot.width() <= 0) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                boolean horizontal = "bar".equals(model.chartType);
                float offset = horizontal ? event.getY() - plot.top : event.getX() - plot.left;
                float length = horizontal ? plot.height() : plot.width();
                // The offset is divided by the slot length: plot width 300 with 3 slots and x 150
                // past plot.left gives index 1. Clamping maps touches outside the plot to the
                // first or last slot.
                int index = (int) Math.floor(offset / (length / n));
                index = Math.max(0, Math.min(n - 1, index));
                // ACTION_DOWN always reports; ACTION_MOVE reports only when the slot changes.
                if (index != lastIndex || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastIndex = index;
                    if (callBack != null) callBack.chartViewMoveOverEventMessage(this, message(series, index));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting the finger counts as a click, so click listeners and accessibility still
                // work. Every other event returns true to keep receiving the gesture.
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The index is always set. The category is set only when it is within categories, and the name
     * and y come from the first series only, with y as the raw data object.
     */
    private AAMoveOverEventMessageModel message(List<AASeriesElement> series, int index) {
        AAMoveOverEventMessageModel message = new AAMoveOverEventMessageModel();
        message.index = index;
        if (model.categories != null && index < model.categories.length) {
            message.category = model.categories[index];
        }
        if (!series.isEmpty()) {
            AASeriesElement first = series.get(0);
            message.name = first.name;
            if (first.data != null && index < first.data.length) message.y = first.data[index];
        }
        return message;
    }
}
