/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview.listener) OnTimeSelectListener: not the
 * real library, only what this project calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Hears the confirmed time; v is the view passed to TimePickerView.show(View), or null. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
