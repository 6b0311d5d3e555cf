package com.belvolix.health.fragment;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The blood oxygen line chart of the older one-record detail screen (BloodOxygenRecordDetail):
 * a TrendLineChart, with its level bands, under its own name for that screen's layout.
 */
public class BloodOxygenTrendLineChart extends TrendLineChart {

    public BloodOxygenTrendLineChart(Context context) {
        super(context);
    }

    public BloodOxygenTrendLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodOxygenTrendLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
