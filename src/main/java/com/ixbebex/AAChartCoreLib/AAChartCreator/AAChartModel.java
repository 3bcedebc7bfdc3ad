/*
 * Holds chart settings as public fields that chained setters fill, each setter returning this so
 * calls can be strung together. AAChartView reads these fields directly on every draw. Boolean
 * fields are tested with Boolean.TRUE.equals, so a null flag counts as false. aa_toAAOptions wraps
 * the model for the view.
 */
package com.ixbebex.AAChartCoreLib.AAChartCreator;

import com.ixbebex.AAChartCoreLib.AAOptionsModel.AAScrollablePlotArea;

/**
 * What a chart shows: its type ("column", "bar", "line", "pie"), colours, categories (x-axis
 * labels) and series (AASeriesElement, or AAPie for a pie), set through chained calls.
 */
public class AAChartModel {
    /**
     * "pie" sends drawing to the pie path and "bar" lays bars horizontally. Any other value draws
     * vertical columns, and "line", "spline" or "area" turn every series without its own type into
     * a polyline.
     */
    public String chartType = "column";
    public String title;
    public String backgroundColor = "#ffffff";
    /**
     * Series take colours by index modulo the array length: with these six, series 7 gets the
     * second colour. An empty or null array falls back to one fixed colour.
     */
    public String[] colorsTheme = {"#5969ff", "#2ec551", "#ffc750", "#25d5f2", "#ff407b", "#ffa534"};
    public String[] categories;
    /**
     * Entries that are AASeriesElement feed column, bar and line charts, while AAPie entries feed
     * a pie chart. The view skips any other object.
     */
    public Object[] series;
    /**
     * Also turns on pie slice labels, even when the pie's own labels are off.
     */
    public Boolean dataLabelsEnabled = false;
    public Boolean legendEnabled = true;
    public Boolean xAxisLabelsEnabled = true;
    public Boolean xAxisVisible = true;
    public Boolean yAxisVisible = true;
    public String yAxisTitle;
    /**
     * Only yAxisGridLineWidth is read when drawing: a value above 0 adds five horizontal grid
     * lines and sets their stroke in dp.
     */
    public Float xAxisGridLineWidth = 0f;
    public Float yAxisGridLineWidth = 0f;
    public Float yAxisLineWidth = 0f;
    /**
     * In dp. Half of it is used as the corner radius of each bar, so 8 gives 4dp corners.
     */
    public Float borderRadius = 0f;
    public String tooltipValueSuffix;
    public Boolean touchEventEnabled = false;
    public AAScrollablePlotArea scrollablePlotArea;
    public String animationType;
    public Integer animationDuration;

    public AAChartModel chartType(String prop) {
        chartType = prop;
        return this;
    }

    public AAChartModel title(String prop) {
        title = prop;
        return this;
    }

    public AAChartModel backgroundColor(String prop) {
        backgroundColor = prop;
        return this;
    }

    public AAChartModel colorsTheme(String[] prop) {
        colorsTheme = prop;
        return this;
    }

    public AAChartModel categories(String[] prop) {
        categories = prop;
        return this;
    }

    public AAChartModel series(Object[] prop) {
        series = prop;
        return this;
    }

    public AAChartModel dataLabelsEnabled(Boolean prop) {
        dataLabelsEnabled = prop;
        return this;
    }

    public AAChartModel legendEnabled(Boolean prop) {
        legendEnabled = prop;
        return this;
    }

    public AAChartModel xAxisLabelsEnabled(Boolean prop) {
        xAxisLabelsEnabled = prop;
        return this;
    }

    public AAChartModel xAxisVisible(Boolean prop) {
        xAxisVisible = prop;
        return this;
    }

    public AAChartModel yAxisVisible(Boolean prop) {
        yAxisVisible = prop;
        return this;
    }

    public AAChartModel yAxisTitle(String prop) {
        yAxisTitle = prop;
        return this;
    }

    public AAChartModel xAxisGridLineWidth(Float prop) {
        xAxisGridLineWidth = prop;
        return this;
    }

    public AAChartModel yAxisGridLineWidth(Float prop) {
        yAxisGridLineWidth = prop;
        return this;
    }

    public AAChartModel yAxisLineWidth(Float prop) {
        yAxisLineWidth = prop;
        return this;
    }

    public AAChartModel borderRadius(Float prop) {
        borderRadius = prop;
        return this;
    }

    public AAChartModel tooltipValueSuffix(String prop) {
        tooltipValueSuffix = prop;
        return this;
    }

    public AAChartModel touchEventEnabled(Boolean prop) {
        touchEventEnabled = prop;
        return this;
    }

    public AAChartModel scrollablePlotArea(AAScrollablePlotArea prop) {
        scrollablePlotArea = prop;
        return this;
    }

    public AAChartModel animationType(String prop) {
        animationType = prop;
        return this;
    }

    public AAChartModel animationDuration(Integer prop) {
        animationDuration = prop;
        return this;
    }

    /**
     * Passes this same instance rather than a copy, so later edits to the model show on the view's
     * next redraw.
     */
    public AAOptions aa_toAAOptions() {
        return new AAOptions(this);
    }
}
