/*
 * Only public fields with no setters or logic. Every field is a boxed type, so each one stays null
 * until assigned.
 */
package com.ixbebex.AAChartCoreLib.AAOptionsModel;

/**
 * Scrolling of the plot area: the minimum width / height in dp per category below which the plot
 * scrolls instead of squeezing, the opacity of the fixed parts and the starting scroll offset.
 */
public class AAScrollablePlotArea {
    public Integer minWidth;
    public Integer minHeight;
    public Float opacity;
    public Float scrollPositionX;
    public Float scrollPositionY;
}
