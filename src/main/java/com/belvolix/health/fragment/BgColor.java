package com.belvolix.health.fragment;

/**
 * One coloured level band behind a trend line: the left-axis values from start to end are
 * painted in color (ARGB). Built by LineChartGetBgColorUtils, drawn by TrendLineChart.
 */
public class BgColor {
    private float start;
    private float end;
    private int color;

    public BgColor(float start, float end, int color) {
        this.start = start;
        this.end = end;
        this.color = color;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public int getColor() {
        return color;
    }
}
