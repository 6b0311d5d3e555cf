/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.CombinedChart (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;

/** A chart of candles with lines drawn over them. */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float xSpace() {
        return mData.getCandleData() != null ? 0.5f : 0f;
    }

    @Override
    protected void drawData(Canvas c) {
        // Only candle and line data are drawn, and candles come first so lines sit on top, while
        // the library's default draw order puts lines before candles and also draws bar, bubble
        // and scatter data.
        if (mData.getCandleData() != null) {
            for (CandleDataSet set : mData.getCandleData().getDataSets()) {
                drawCandles(c, set);
            }
        }
        if (mData.getLineData() != null) {
            drawLineSets(c, mData.getLineData().getDataSets());
        }
    }

    private void drawCandles(Canvas c, CandleDataSet set) {
        YAxis.AxisDependency dep = set.getAxisDependency();
        float half = 0.5f - set.getBarSpace();
        for (int i = 0; i < set.getEntryCount(); i++) {
            CandleEntry e = set.getEntryForIndex(i);
            float x = xToPixel(e.getX());
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(set.getShadowColor());
            c.drawLine(x, yToPixel(e.getHigh(), dep), x, yToPixel(e.getLow(), dep), mPaint);
            float open = yToPixel(e.getOpen(), dep);
            float close = yToPixel(e.getClose(), dep);
            float left = xToPixel(e.getX() - half);
            float right = xToPixel(e.getX() + half);
            if (e.getOpen() > e.getClose()) {
                mPaint.setColor(set.getDecreasingColor());
                mPaint.setStyle(set.getDecreasingPaintStyle());
                c.drawRect(left, open, right, close, mPaint);
            } else if (e.getOpen() < e.getClose()) {
                mPaint.setColor(set.getIncreasingColor());
                mPaint.setStyle(set.getIncreasingPaintStyle());
                c.drawRect(left, close, right, open, mPaint);
            } else {
                mPaint.setColor(set.getNeutralColor());
                c.drawLine(left, open, right, open, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            drawValue(c, set, e.getHigh(), x, yToPixel(e.getHigh(), dep) - dp(4f));
        }
    }
}
