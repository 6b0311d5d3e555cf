/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.List;

/**
 * Base of the charts with x and y axes. Values map linearly to the content area; the view port's
 * touch matrix zooms and scrolls horizontally. A drag scrolls, a tap highlights the nearest value
 * (and clicks the view). Subclasses draw their data in drawData.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    protected final Paint mGridBackgroundPaint = new Paint();
    private float mMinVisibleXRange = 0f;
    private float mMaxVisibleXRange = 0f;
    private final float[] mMaxVisibleYRange = new float[2];
    private float mDownX, mLastX;
    private boolean mDragging;
    private final int mTouchSlop;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        applyVisibleRange();
    }

    /** Axis ranges from the data, where the caller has not fixed them. */
    protected void calcMinMax() {
        if (mData.getEntryCount() == 0) {
            mXAxis.calculate(0f, 0f);
            mAxisLeft.calculate(0f, 0f);
            mAxisRight.calculate(0f, 0f);
            return;
        }
        mXAxis.calculate(mData.getXMin() - xSpace(), mData.getXMax() + xSpace());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /** Room left beside the first and last x (half a bar for bar charts). */
    protected float xSpace() {
        return 0f;
    }

    /** At least this x range stays visible: zooming in stops there. */
    public void setVisibleXRangeMinimum(float minXRange) {
        mMinVisibleXRange = minXRange;
        applyVisibleRange();
    }

    /** At most this x range is visible: the chart zooms in so that no more is shown. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mMaxVisibleXRange = maxXRange;
        applyVisibleRange();
    }

    /** Kept; the stand-in does not zoom vertically. */
    public void setVisibleYRangeMaximum(float maxYRange, YAxis.AxisDependency axis) {
        mMaxVisibleYRange[axis == YAxis.AxisDependency.LEFT ? 0 : 1] = maxYRange;
    }

    private void applyVisibleRange() {
        float range = mXAxis.mAxisRange;
        mViewPortHandler.setMaximumScaleX(mMinVisibleXRange > 0f && range > 0f ? range / mMinVisibleXRange : 0f);
        mViewPortHandler.setMinimumScaleX(mMaxVisibleXRange > 0f && range > 0f ? range / mMaxVisibleXRange : 1f);
    }

    /** Scrolls so that xValue is at the left edge of the content. */
    public void moveViewToX(float xValue) {
        float width = mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX();
        Matrix m = new Matrix(mViewPortHandler.getMatrixTouch());
        float[] v = new float[9];
        m.getValues(v);
        v[Matrix.MTRANS_X] = mXAxis.mAxisRange == 0f ? 0f : -(xValue - mXAxis.mAxisMinimum) / mXAxis.mAxisRange * width;
        m.setValues(v);
        mViewPortHandler.refresh(m, this, true);
    }

    /** Zooms by scaleX around the pixel point (x, y); the stand-in ignores scaleY. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        Matrix m = new Matrix(mViewPortHandler.getMatrixTouch());
        m.postScale(scaleX, 1f, x, y);
        mViewPortHandler.refresh(m, this, true);
    }

    /** Undoes all zooming and scrolling. */
    public void fitScreen() {
        mViewPortHandler.refresh(new Matrix(), this, true);
    }

    /** The pixel position of a value. */
    public MPPointD getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        return new MPPointD(xToPixel(x), yToPixel(y, axis));
    }

    /** The value at a pixel position. */
    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        return new MPPointD(pixelToX(x), pixelToY(y, axis));
    }

    /** The smallest x inside the content area (0 wide before layout: then the axis minimum). */
    public float getLowestVisibleX() {
        if (mViewPortHandler.contentWidth() <= 0f) {
            return mXAxis.mAxisMinimum;
        }
        return Math.max(mXAxis.mAxisMinimum, pixelToX(mViewPortHandler.contentLeft()));
    }

    public float getHighestVisibleX() {
        if (mViewPortHandler.contentWidth() <= 0f) {
            return mXAxis.mAxisMinimum;
        }
        return Math.min(mXAxis.mAxisMaximum, pixelToX(mViewPortHandler.contentRight()));
    }

    /** The x range shown; 0 until the chart has a size. */
    public float getVisibleXRange() {
        return Math.abs(getHighestVisibleX() - getLowestVisibleX());
    }

    protected float xToPixel(float x) {
        float range = mXAxis.mAxisRange == 0f ? 1f : mXAxis.mAxisRange;
        return mViewPortHandler.contentLeft() + (x - mXAxis.mAxisMinimum) / range
                * mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX() + mViewPortHandler.getTransX();
    }

    protected float pixelToX(float px) {
        float width = mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX();
        if (width <= 0f) {
            return mXAxis.mAxisMinimum;
        }
        return mXAxis.mAxisMinimum + (px - mViewPortHandler.contentLeft() - mViewPortHandler.getTransX()) / width * mXAxis.mAxisRange;
    }

    protected float yToPixel(float y, YAxis.AxisDependency axis) {
        YAxis a = getAxis(axis);
        float range = a.mAxisRange == 0f ? 1f : a.mAxisRange;
        return mViewPortHandler.contentBottom() - (y - a.mAxisMinimum) / range * mViewPortHandler.contentHeight();
    }

    protected float pixelToY(float py, YAxis.AxisDependency axis) {
        YAxis a = getAxis(axis);
        float height = mViewPortHandler.contentHeight();
        if (height <= 0f) {
            return a.mAxisMinimum;
        }
        return a.mAxisMinimum + (mViewPortHandler.contentBottom() - py) / height * a.mAxisRange;
    }

    /** The highlightable entry nearest a touch point, or null. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        float xValue = pixelToX(x);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarLineScatterCandleBubbleDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXValue(xValue);
            if (e == null) {
                continue;
            }
            float dist = Math.abs(xToPixel(e.getX()) - x) * 4f + Math.abs(yToPixel(e.getY(), set.getAxisDependency()) - y);
            if (dist < bestDist) {
                bestDist = dist;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        // Only one-finger drags and taps are handled: this method reads none of the scale or
        // double-tap flags, so there is no pinch or double-tap zoom, fling or long press as in
        // MPAndroidChart.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDragging = false;
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging && mDragEnabled) {
                    float dx = event.getX() - mLastX;
                    Matrix m = new Matrix(mViewPortHandler.getMatrixTouch());
                    m.postTranslate(dx, 0f);
                    mViewPortHandler.refresh(m, this, true);
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, dx, 0f);
                    }
                }
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // Tapping the value that is already highlighted highlights it again, whereas
                    // MPAndroidChart clears the highlight on that second tap.
                    highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()), true);
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                    performClick();
                }
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mDragging
                            ? ChartTouchListener.ChartGesture.DRAG : ChartTouchListener.ChartGesture.SINGLE_TAP);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            drawNoData(canvas);
            return;
        }
        calcMinMax();
        calculateOffsets();
        drawGridBackground(canvas);
        drawAxes(canvas);
        int saveId = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        drawHighlighted(canvas, false);
        canvas.restoreToCount(saveId);
        drawHighlighted(canvas, true);
        drawLegend(canvas);
    }

    /** Content area inside room for the axis labels, the legend and the extra offsets. */
    protected void calculateOffsets() {
        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float textH = mPaint.getFontSpacing();
        float left = dp(mExtraLeftOffset) + (mAxisLeft.isEnabled() ? labelWidth(mAxisLeft) + dp(8f) : dp(5f));
        float right = dp(mExtraRightOffset) + (mAxisRight.isEnabled() ? labelWidth(mAxisRight) + dp(8f) : dp(5f));
        boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float top = mXAxis.isEnabled() && !xBottom ? textH + dp(6f) : dp(10f);
        float bottom = mXAxis.isEnabled() && xBottom ? textH + dp(6f) : dp(5f);
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {
            mPaint.setTextSize(dp(mLegend.getTextSize()));
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                top += mPaint.getFontSpacing() + dp(4f);
            } else {
                bottom += mPaint.getFontSpacing() + dp(4f);
            }
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        applyVisibleRange();
    }

    private float labelWidth(YAxis axis) {
        ValueFormatter f = axis.getValueFormatter();
        return Math.max(mPaint.measureText(f.getAxisLabel(axis.mAxisMinimum, axis)),
                mPaint.measureText(f.getAxisLabel(axis.mAxisMaximum, axis)));
    }

    /** Fills the content area when asked and draws its border; subclasses paint more behind the data here. */
    protected void drawGridBackground(Canvas c) {
        if (mDrawGridBackground) {
            c.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(dp(1f));
            c.drawRect(mViewPortHandler.getContentRect(), mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
    }

    protected void drawAxes(Canvas c) {
        float left = mViewPortHandler.contentLeft();
        float right = mViewPortHandler.contentRight();
        float top = mViewPortHandler.contentTop();
        float bottom = mViewPortHandler.contentBottom();
        mPaint.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled()) {
            boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
            float y = xBottom ? bottom : top;
            mPaint.setColor(Color.GRAY);
            c.drawLine(left, y, right, y, mPaint);
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            float textY = xBottom ? bottom + mPaint.getFontSpacing() : top - dp(4f);
            for (float v : mXAxis.getLabelValues(getLowestVisibleX(), getHighestVisibleX())) {
                float px = xToPixel(v);
                drawGridLine(c, mXAxis, px, top, px, bottom);
                mPaint.setColor(mXAxis.getTextColor());
                c.drawText(mXAxis.getValueFormatter().getAxisLabel(v, mXAxis), px, textY, mPaint);
            }
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
        drawYAxis(c, mAxisLeft, left, Paint.Align.RIGHT, left - dp(4f));
        drawYAxis(c, mAxisRight, right, Paint.Align.LEFT, right + dp(4f));
    }

    private void drawYAxis(Canvas c, YAxis axis, float lineX, Paint.Align align, float textX) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setColor(Color.GRAY);
        c.drawLine(lineX, mViewPortHandler.contentTop(), lineX, mViewPortHandler.contentBottom(), mPaint);
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(align);
        for (float v : axis.getLabelValues(axis.mAxisMinimum, axis.mAxisMaximum)) {
            float py = yToPixel(v, axis.getAxisDependency());
            drawGridLine(c, axis, mViewPortHandler.contentLeft(), py, mViewPortHandler.contentRight(), py);
            mPaint.setColor(axis.getTextColor());
            c.drawText(axis.getValueFormatter().getAxisLabel(v, axis), textX, py + mPaint.getTextSize() / 3f, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawGridLine(Canvas c, AxisBase axis, float x1, float y1, float x2, float y2) {
        if (!axis.isDrawGridLinesEnabled()) {
            return;
        }
        // Grid lines always get this fixed colour and the stroke width already on the paint;
        // MPAndroidChart takes the grid colour and line width from the axis.
        mPaint.setColor(Color.LTGRAY);
        mPaint.setPathEffect(axis.getGridDashPathEffect());
        mPaint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        c.drawPath(path, mPaint);
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** Draws the data sets; called with the canvas clipped to the content area. */
    protected abstract void drawData(Canvas c);

    /** Draws line data sets as straight lines through their entries, with circles and values. */
    protected void drawLineSets(Canvas c, List<ILineDataSet> sets) {
        for (ILineDataSet set : sets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            YAxis.AxisDependency dep = set.getAxisDependency();
            Path path = new Path();
            // Entries are always joined by straight segments, whatever the data set's mode;
            // MPAndroidChart can also draw cubic and stepped lines.
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(xToPixel(e.getX()), yToPixel(e.getY(), dep));
                } else {
                    path.lineTo(xToPixel(e.getX()), yToPixel(e.getY(), dep));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                // The fill always reaches the bottom of the content area, where MPAndroidChart
                // lets the data set's fill formatter choose the level it fills to.
                fill.lineTo(xToPixel(set.getEntryForIndex(set.getEntryCount() - 1).getX()), mViewPortHandler.contentBottom());
                fill.lineTo(xToPixel(set.getEntryForIndex(0).getX()), mViewPortHandler.contentBottom());
                fill.close();
                mPaint.setColor(set.getFillColor());
                // The fill alpha is fixed at 85, MPAndroidChart's default, instead of the data
                // set's own fill alpha.
                mPaint.setAlpha(85);
                c.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            c.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = xToPixel(e.getX());
                float py = yToPixel(e.getY(), dep);
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor(i));
                    c.drawCircle(px, py, dp(set.getCircleRadius()), mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        // The hole is always white and half the circle radius; MPAndroidChart
                        // takes both the hole colour and the hole radius from the data set.
                        mPaint.setColor(Color.WHITE);
                        c.drawCircle(px, py, dp(set.getCircleRadius()) / 2f, mPaint);
                    }
                }
                drawValue(c, set, e.getY(), px, py - dp(6f));
            }
        }
    }

    protected void drawValue(Canvas c, IBarLineScatterCandleBubbleDataSet<?> set, float value, float px, float py) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        ValueFormatter f = set.getValueFormatter();
        mPaint.setTextSize(dp(set.getValueTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Values are always dark grey here; MPAndroidChart draws them in the data set's value text
        // colour.
        mPaint.setColor(Color.DKGRAY);
        c.drawText(f != null ? f.getFormattedValue(value) : String.valueOf(value), px, py, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** A vertical line at each highlighted value (inside the content area), or the marker there. */
    protected void drawHighlighted(Canvas c, boolean markers) {
        if (mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            IBarLineScatterCandleBubbleDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (set == null || e == null) {
                continue;
            }
            float px = xToPixel(e.getX());
            float py = yToPixel(e.getY(), set.getAxisDependency());
            if (px < mViewPortHandler.contentLeft() || px > mViewPortHandler.contentRight()) {
                continue;
            }
            // Only a vertical line is drawn, for every chart type; MPAndroidChart also draws the
            // horizontal line for line data by default and shades the whole bar for bar data.
            if (!markers) {
                mPaint.setColor(set.getHighLightColor());
                mPaint.setStrokeWidth(dp(1f));
                c.drawLine(px, mViewPortHandler.contentTop(), px, mViewPortHandler.contentBottom(), mPaint);
            } else if (mMarker != null) {
                mMarker.refreshContent(e, h);
                mMarker.draw(c, px, py);
            }
        }
    }

    protected void drawLegend(Canvas c) {
        if (!mLegend.isEnabled() || mLegend.getForm() == Legend.LegendForm.NONE) {
            return;
        }
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        float formSize = dp(8f);
        float width = 0f;
        // One legend entry is made per data set, in its single colour; MPAndroidChart gives a data
        // set with several colours one entry per colour.
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            String label = mData.getDataSetByIndex(i).getLabel();
            width += formSize + dp(4f) + mPaint.measureText(label == null ? "" : label) + dp(10f);
        }
        float x;
        if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
            x = mViewPortHandler.contentLeft();
        } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = mViewPortHandler.contentRight() - width;
        } else {
            x = (getWidth() - width) / 2f;
        }
        float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? mPaint.getFontSpacing() : getHeight() - dp(4f);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarLineScatterCandleBubbleDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            mPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.LINE) {
                mPaint.setStrokeWidth(dp(2f));
                c.drawLine(x, y - formSize / 2f, x + formSize, y - formSize / 2f, mPaint);
            } else {
                c.drawRect(x, y - formSize, x + formSize, y, mPaint);
            }
            x += formSize + dp(4f);
            mPaint.setColor(mLegend.getTextColor());
            String label = set.getLabel() == null ? "" : set.getLabel();
            c.drawText(label, x, y, mPaint);
            x += mPaint.measureText(label) + dp(10f);
        }
    }
}
