// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: own code, written from the
// app's callers, holding only what they use.
package com.github.mikephil.charting.data;

/**
 * What a pie chart shows: one data set.
 */
public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
