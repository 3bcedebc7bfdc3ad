/*
 * Holds the model by reference, so edits made to that model after conversion still reach the view.
 */
package com.ixbebex.AAChartCoreLib.AAChartCreator;

/**
 * The options an AAChartView draws, made from an AAChartModel by aa_toAAOptions().
 */
public class AAOptions {
    final AAChartModel chartModel;

    AAOptions(AAChartModel chartModel) {
        this.chartModel = chartModel;
    }
}
