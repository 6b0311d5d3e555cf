/*
 * Stand-in for RangeSeekBar (com.jaygoo.widget) SeekBar, one thumb of a RangeSeekBar: not the real
 * library, only what this project calls.
 */
package com.jaygoo.widget;

public class SeekBar {
    float mProgress;

    /** The value this thumb stands at, within the bar's range. */
    public float getProgress() {
        return mProgress;
    }
}
