/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The bar data sets of a BarChart and the bar width (in x steps). */
public class BarData extends ChartData<BarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public BarData(List<BarDataSet> dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public float getBarWidth() {
        return mBarWidth;
    }
}
