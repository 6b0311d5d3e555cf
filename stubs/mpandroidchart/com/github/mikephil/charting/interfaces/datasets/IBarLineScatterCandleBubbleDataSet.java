/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** A data set of a line, bar or candle chart (in the library this also covers the base IDataSet). */
public interface IBarLineScatterCandleBubbleDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The entry whose x is closest to xValue, or null when the set is empty. */
    T getEntryForXValue(float xValue);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    void calcMinMax();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    int getColor(int index);

    boolean isHighlightEnabled();

    void setHighlightEnabled(boolean enabled);

    int getHighLightColor();

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);

    float getValueTextSize();

    void setValueTextSize(float size);

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter f);
}
