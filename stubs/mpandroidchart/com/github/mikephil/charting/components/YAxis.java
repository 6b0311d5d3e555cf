/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or right side; a range from the data gets 10% space above and below. */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
        mSpacePercent = 0.1f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }
}
