/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** A bar chart's entries; bar i takes colour i (see setColors). */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Bars grow from zero, so zero is always inside the range. */
    @Override
    protected float entryLow(BarEntry e) {
        return Math.min(0f, e.getY());
    }

    @Override
    protected float entryHigh(BarEntry e) {
        return Math.max(0f, e.getY());
    }
}
