/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.CandleData (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.data;

/** The candle data sets of a CombinedChart. */
public class CandleData extends ChartData<CandleDataSet> {

    public CandleData() {
        super();
    }
}
