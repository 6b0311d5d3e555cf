package com.belvolix.health.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.ArrayList;

/**
 * The line chart of the trend and detail screens. Besides the lines it paints the level bands
 * given by setBgColor (normal ranges from LineChartGetBgColorUtils) behind the data, across the
 * whole content width, once setDrawBgColor(true) is set.
 */
public class TrendLineChart extends LineChart {
    private ArrayList<BgColor> mBgColors = new ArrayList<>();
    private boolean mDrawBgColor = false;
    private final Paint mBgPaint = new Paint();

    public TrendLineChart(Context context) {
        super(context);
    }

    public TrendLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A null list clears the bands. */
    public void setBgColor(ArrayList<BgColor> bgColors) {
        mBgColors = bgColors != null ? bgColors : new ArrayList<BgColor>();
        invalidate();
    }

    public ArrayList<BgColor> getBgColor() {
        return mBgColors;
    }

    public void setDrawBgColor(boolean drawBgColor) {
        mDrawBgColor = drawBgColor;
        invalidate();
    }

    public boolean isDrawBgColor() {
        return mDrawBgColor;
    }

    @Override
    protected void drawGridBackground(Canvas c) {
        super.drawGridBackground(c);
        if (!mDrawBgColor) {
            return;
        }
        float left = mViewPortHandler.contentLeft();
        float right = mViewPortHandler.contentRight();
        for (BgColor bg : mBgColors) {
            // Bands follow the left axis; the part outside the content area is cut off.
            MPPointD p1 = getPixelForValues(0, bg.getStart(), YAxis.AxisDependency.LEFT);
            MPPointD p2 = getPixelForValues(0, bg.getEnd(), YAxis.AxisDependency.LEFT);
            float top = Math.max((float) Math.min(p1.y, p2.y), mViewPortHandler.contentTop());
            float bottom = Math.min((float) Math.max(p1.y, p2.y), mViewPortHandler.contentBottom());
            if (top < bottom) {
                mBgPaint.setColor(bg.getColor());
                c.drawRect(left, top, right, bottom, mBgPaint);
            }
        }
    }
}
