/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * An axis: its range (set by the caller or taken from the data), labels, granularity, grid lines
 * and label formatter.
 */
public abstract class AxisBase extends ComponentBase {

    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    public float mAxisRange = 0f;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    /** Share of the data range added below and above when the range comes from the data. */
    protected float mSpacePercent = 0f;

    protected boolean mDrawGridLines = true;
    protected DashPathEffect mGridDashPathEffect = null;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled = false;
    protected ValueFormatter mAxisValueFormatter;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - min);
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - mAxisMinimum);
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** Between 2 and 25 labels, as in the library. */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** Smallest step between two labels; setting it turns granularity on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setValueFormatter(ValueFormatter f) {
        mAxisValueFormatter = f;
    }

    /** The caller's formatter, or a plain one with up to two decimals. */
    public ValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            final DecimalFormat format = new DecimalFormat("#.##");
            mAxisValueFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return format.format(value);
                }
            };
        }
        return mAxisValueFormatter;
    }

    /** Sets the range from the data wherever the caller has not fixed it. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max = max + 1f;
            min = min - 1f;
            range = 2f;
        }
        mAxisMinimum = mCustomAxisMin ? min : min - range * mSpacePercent;
        mAxisMaximum = mCustomAxisMax ? max : max + range * mSpacePercent;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    /** The label values from min to max, spaced by the label count and the granularity. */
    public float[] getLabelValues(float min, float max) {
        int count = mLabelCount;
        float range = Math.abs(max - min);
        if (range == 0f || count < 2) {
            return new float[]{min};
        }
        if (mForceLabels) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = min + range * i / (count - 1);
            }
            return values;
        }
        float step = range / (count - 1);
        if (mGranularityEnabled && step < mGranularity) {
            step = mGranularity;
        }
        if (mGranularityEnabled) {
            step = (float) Math.ceil(step / mGranularity) * mGranularity;
        }
        float first = (float) Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step) + 1;
        n = Math.max(0, Math.min(n, 25));
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = first + step * i;
        }
        return values;
    }
}
