/*
 * Chained setters set public fields and return this. AAChartView reads name, type, data, color and
 * yAxis.
 */
package com.ixbebex.AAChartCoreLib.AAChartCreator;

/**
 * One series of a column, bar or line chart: a name and one number per category, with an optional
 * own chart type ("line" over columns), colour and bar width.
 */
public class AASeriesElement {
    public String name;
    /**
     * Overrides the model's chartType for this series alone.
     */
    public String type;
    /**
     * Entries may be numbers or numeric strings; anything else draws as 0.
     */
    public Object[] data;
    public String color;
    public String fillColor;
    public Float lineWidth;
    public Float size;
    public Float innerSize;
    /**
     * When set to 1 on a line series, the series is scaled against its own maximum rather than the
     * shared one.
     */
    public Integer yAxis;

    public AASeriesElement name(String prop) {
        name = prop;
        return this;
    }

    public AASeriesElement type(String prop) {
        type = prop;
        return this;
    }

    public AASeriesElement data(Object[] prop) {
        data = prop;
        return this;
    }

    public AASeriesElement color(String prop) {
        color = prop;
        return this;
    }

    public AASeriesElement fillColor(String prop) {
        fillColor = prop;
        return this;
    }

    public AASeriesElement lineWidth(Float prop) {
        lineWidth = prop;
        return this;
    }

    public AASeriesElement size(Float prop) {
        size = prop;
        return this;
    }

    public AASeriesElement innerSize(Float prop) {
        innerSize = prop;
        return this;
    }

    public AASeriesElement yAxis(Integer prop) {
        yAxis = prop;
        return this;
    }
}
