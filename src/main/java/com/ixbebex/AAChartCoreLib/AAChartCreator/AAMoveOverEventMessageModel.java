/*
 * Filled by AAChartView for each reported touch. Fields other than index stay null when the index
 * falls outside the categories or the first series.
 */
package com.ixbebex.AAChartCoreLib.AAChartCreator;

/**
 * What the finger is over: the category (x-axis label) and its index, with the series name and
 * the value there.
 */
public class AAMoveOverEventMessageModel {
    public String name;
    public String category;
    public Integer index;
    public Object y;
}
