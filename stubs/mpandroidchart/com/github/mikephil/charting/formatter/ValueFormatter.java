/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns values into text: subclasses override getFormattedValue, getAxisLabel or both. */
public abstract class ValueFormatter {

    /** Text for a value drawn on the chart; also the default axis label. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** Text for an axis label at value. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
