/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.CandleDataSet (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * Candles with their colours: a candle whose open is above its close is "decreasing", below is
 * "increasing", equal is "neutral"; the shadow is the line from low to high.
 */
public class CandleDataSet extends DataSet<CandleEntry> {

    private int mDecreasingColor = Color.RED;
    private int mIncreasingColor = Color.GREEN;
    private int mNeutralColor = Color.BLUE;
    private int mShadowColor = Color.DKGRAY;
    private Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;
    private Paint.Style mIncreasingPaintStyle = Paint.Style.STROKE;
    private float mBarSpace = 0.1f;

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    protected float entryLow(CandleEntry e) {
        return Math.min(e.getLow(), Math.min(e.getOpen(), e.getClose()));
    }

    @Override
    protected float entryHigh(CandleEntry e) {
        return Math.max(e.getHigh(), Math.max(e.getOpen(), e.getClose()));
    }

    public void setDecreasingColor(int color) {
        mDecreasingColor = color;
    }

    public int getDecreasingColor() {
        return mDecreasingColor;
    }

    public void setIncreasingColor(int color) {
        mIncreasingColor = color;
    }

    public int getIncreasingColor() {
        return mIncreasingColor;
    }

    public void setNeutralColor(int color) {
        mNeutralColor = color;
    }

    public int getNeutralColor() {
        return mNeutralColor;
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        mDecreasingPaintStyle = style;
    }

    public Paint.Style getDecreasingPaintStyle() {
        return mDecreasingPaintStyle;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        mIncreasingPaintStyle = style;
    }

    public Paint.Style getIncreasingPaintStyle() {
        return mIncreasingPaintStyle;
    }

    /** Space left free on each side of a candle body, as a share of one x step (0 to 0.45). */
    public void setBarSpace(float space) {
        mBarSpace = Math.max(0f, Math.min(0.45f, space));
    }

    public float getBarSpace() {
        return mBarSpace;
    }
}
