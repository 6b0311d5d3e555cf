/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.data;

/** A bar: its x position and its height. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
