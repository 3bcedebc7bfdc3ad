/*
 * Chained setters fill plain fields and return this. AAChartView reads enabled, distance and
 * format for pie slices: distance in dp, 10 when null, and a null format gives "name: value".
 */
package com.ixbebex.AAChartCoreLib.AAOptionsModel;

/**
 * Data labels of a series: whether they show, their distance from a pie slice and their format
 * ({point.name}, {point.y}, {point.percentage:.2f}; HTML tags are dropped when drawn).
 */
public class AADataLabels {
    public Boolean enabled;
    public Boolean useHTML;
    public Float distance;
    public String format;

    public AADataLabels enabled(Boolean prop) {
        enabled = prop;
        return this;
    }

    public AADataLabels useHTML(Boolean prop) {
        useHTML = prop;
        return this;
    }

    public AADataLabels distance(Float prop) {
        distance = prop;
        return this;
    }

    public AADataLabels format(String prop) {
        format = prop;
        return this;
    }
}
