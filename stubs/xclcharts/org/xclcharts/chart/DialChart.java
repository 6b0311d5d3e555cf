/*
 * Stand-in for XCLCharts' org.xclcharts.chart.DialChart (the XCLCharts jar is not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.axis.RoundAxis;
import org.xclcharts.renderer.plot.PlotAttrInfo;
import org.xclcharts.renderer.plot.Pointer;

import java.util.ArrayList;
import java.util.List;

/**
 * A dial (gauge) chart over a 270 degree arc opening downwards: round axes drawn in the order
 * added, then the main pointer (getPointer), the added pointers and the texts.
 */
public class DialChart {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private float mWidth = 0f;
    private float mHeight = 0f;
    private boolean mApplyBackgroundColor = false;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowRoundBorder = false;
    private final Pointer mPointer = new Pointer();
    private final List<RoundAxis> mPlotAxis = new ArrayList<>();
    private final List<Pointer> mPlotPointer = new ArrayList<>();
    private final PlotAttrInfo mPlotAttrInfo = new PlotAttrInfo();

    public DialChart() {
        mBackgroundPaint.setColor(Color.WHITE);
    }

    /** The drawing area, from the view's size. */
    public void setChartRange(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    public void showRoundBorder() {
        mShowRoundBorder = true;
    }

    public Pointer getPointer() {
        return mPointer;
    }

    public void addPointer() {
        mPlotPointer.add(new Pointer());
    }

    public List<Pointer> getPlotPointer() {
        return mPlotPointer;
    }

    /** A ring of segments: percentage holds each segment's share of the dial, color its colour. */
    public void addStrokeRingAxis(float radiusPercentage, float innerRadiusPercentage, List<Float> percentage, List<Integer> color) {
        mPlotAxis.add(new RoundAxis(radiusPercentage, innerRadiusPercentage, percentage, color));
    }

    public void addInnerTicksAxis(float radiusPercentage, List<String> labels) {
        mPlotAxis.add(new RoundAxis(radiusPercentage, labels));
    }

    public List<RoundAxis> getPlotAxis() {
        return mPlotAxis;
    }

    public PlotAttrInfo getPlotAttrInfo() {
        return mPlotAttrInfo;
    }

    /** Removes the added axes, pointers and texts (the main pointer stays). */
    public void clearAll() {
        mPlotAxis.clear();
        mPlotPointer.clear();
        mPlotAttrInfo.clear();
    }

    public boolean render(Canvas canvas) throws Exception {
        if (mWidth <= 0f || mHeight <= 0f) {
            return false;
        }
        float cx = mWidth / 2f;
        float cy = mHeight / 2f;
        float radius = Math.min(mWidth, mHeight) / 2f;
        if (mApplyBackgroundColor) {
            if (mShowRoundBorder) {
                canvas.drawRoundRect(0f, 0f, mWidth, mHeight, radius * 0.1f, radius * 0.1f, mBackgroundPaint);
            } else {
                canvas.drawRect(0f, 0f, mWidth, mHeight, mBackgroundPaint);
            }
        }
        for (RoundAxis axis : mPlotAxis) {
            axis.render(canvas, cx, cy, radius, START_ANGLE, SWEEP);
        }
        mPointer.render(canvas, cx, cy, radius, START_ANGLE, SWEEP);
        for (Pointer pointer : mPlotPointer) {
            pointer.render(canvas, cx, cy, radius, START_ANGLE, SWEEP);
        }
        mPlotAttrInfo.render(canvas, cx, cy, radius);
        return true;
    }
}
