/*
 * Links MPAndroidChart charts. Attached as a source chart's gesture listener, it copies the
 * source's horizontal zoom and scroll onto each destination chart after every scale or translate
 * gesture and leaves their vertical state alone. It then calls onSyncCharts so the caller can
 * update anything else. The same sync listener also receives the source chart's value selections,
 * because the constructor registers it there.
 */
package com.belvolix.health.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * 联动图表：源图表缩放、平移时，把 X 方向的缩放和平移同步到其他图表，并回调 onSyncCharts()；
 * 源图表选中的数值通过 ChartSyncListener 回调。
 */
public class CoupleChartGestureListener implements OnChartGestureListener {

    private final Chart mSrcChart;
    private final Chart[] mDstCharts;
    private final ChartSyncListener mSyncListener;

    public interface ChartSyncListener extends OnChartValueSelectedListener {
        void onSyncCharts();
    }

    public CoupleChartGestureListener(Chart srcChart, Chart[] dstCharts, ChartSyncListener syncListener) {
        mSrcChart = srcChart;
        mDstCharts = dstCharts;
        mSyncListener = syncListener;
        // Registers the sync listener for selections at once; attaching this object as the chart's
        // gesture listener is done by the caller.
        srcChart.setOnChartValueSelectedListener(syncListener);
    }

    /**
     * Other gestures need no syncing, so these callbacks are empty.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    //缩放、平移时同步
    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        syncCharts();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        syncCharts();
    }

    private void syncCharts() {
        float[] srcVals = new float[9];
        // The touch matrix holds the user's zoom and pan of the source chart.
        mSrcChart.getViewPortHandler().getMatrixTouch().getValues(srcVals);
        // Reused for every target, since getValues overwrites all nine entries each time.
        float[] dstVals = new float[9];
        for (Chart dstChart : mDstCharts) {
            // Null entries in the target array are skipped.
            if (dstChart == null) {
                continue;
            }
            Matrix dstMatrix = dstChart.getViewPortHandler().getMatrixTouch();
            dstMatrix.getValues(dstVals);
            // Only X scale and X translation are copied, so each target keeps its own Y zoom and
            // pan. Example: a source zoomed 2× and shifted -300 px makes every target 2× and -300
            // px on X.
            dstVals[Matrix.MSCALE_X] = srcVals[Matrix.MSCALE_X];
            dstVals[Matrix.MTRANS_X] = srcVals[Matrix.MTRANS_X];
            dstMatrix.setValues(dstVals);
            // Applies the new matrix within the chart's limits and, with invalidate true, redraws
            // the chart.
            dstChart.getViewPortHandler().refresh(dstMatrix, dstChart, true);
        }
        if (mSyncListener != null) {
            // Called once per gesture event, after all targets have been updated.
            mSyncListener.onSyncCharts();
        }
    }
}
