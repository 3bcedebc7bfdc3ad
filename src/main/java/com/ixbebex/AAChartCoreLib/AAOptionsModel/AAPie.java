/*
 * Chained setters fill plain fields and return this. A positive size is capped to the view's
 * shorter half, and innerSize takes effect only when it ends in "%".
 */
package com.ixbebex.AAChartCoreLib.AAOptionsModel;

/**
 * A pie series: data is an array of [name, value] pairs; innerSize ("60%") makes it a ring and
 * size is the diameter in pixels.
 */
public class AAPie {
    public String name;
    public String innerSize;
    public Float size;
    public AADataLabels dataLabels;
    /**
     * Entries that are not arrays of two or more are drawn as unnamed values.
     */
    public Object[] data;

    public AAPie name(String prop) {
        name = prop;
        return this;
    }

    public AAPie innerSize(String prop) {
        innerSize = prop;
        return this;
    }

    public AAPie size(Float prop) {
        size = prop;
        return this;
    }

    public AAPie dataLabels(AADataLabels prop) {
        dataLabels = prop;
        return this;
    }

    public AAPie data(Object[] prop) {
        data = prop;
        return this;
    }
}
