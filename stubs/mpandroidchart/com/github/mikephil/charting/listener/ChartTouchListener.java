/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.ChartTouchListener (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.listener;

/** Only the gesture kinds passed to OnChartGestureListener; the stand-in charts handle touches themselves. */
public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
