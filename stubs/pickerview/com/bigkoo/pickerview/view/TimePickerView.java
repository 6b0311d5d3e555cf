/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview.view) TimePickerView: not the real
 * library, only what this project calls. A plain bottom dialog with one NumberPicker per shown
 * field; confirm hands the picked time, kept inside the range, to OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    /** Calendar field of each wheel, in the order of the type flags. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;
    private final Calendar mDate;
    private final Calendar mStartDate;
    private final Calendar mEndDate;
    private final String mTitleText;
    private final NumberPicker[] mWheels = new NumberPicker[FIELDS.length];
    private Dialog mDialog;
    private View mClickView;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar date,
                          Calendar startDate, Calendar endDate, String titleText) {
        mContext = context;
        mListener = listener;
        mType = type == null ? new boolean[]{true, true, true, false, false, false} : type;
        mDate = date == null ? Calendar.getInstance() : (Calendar) date.clone();
        mStartDate = startDate;
        mEndDate = endDate;
        mTitleText = titleText == null ? "" : titleText;
    }

    public void show() {
        show(null);
    }

    /** v is handed back to onTimeSelect. */
    public void show(View v) {
        mClickView = v;
        if (mDialog == null) mDialog = createDialog();
        mDialog.show();
    }

    private Dialog createDialog() {
        // The picker is always shown as a Dialog here. The library, by default, adds it to the
        // activity's decor view and uses a dialog only when it is built as one.
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // The bar texts are the platform's Cancel and OK strings, and the builder offers no way to
        // change them. The library has its own default texts and setters for both.
        TextView cancel = barText(mContext.getString(android.R.string.cancel), 0);
        TextView title = barText(mTitleText, 1);
        title.setGravity(Gravity.CENTER);
        TextView confirm = barText(mContext.getString(android.R.string.ok), 0);
        bar.addView(cancel);
        bar.addView(title);
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= mType.length || !mType[i]) continue;
            NumberPicker wheel = new NumberPicker(mContext);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            switch (FIELDS[i]) {
                case Calendar.YEAR:
                    // Only the year wheel follows the range here. The month and day wheels keep
                    // their full spans, and a time outside the range is moved to the nearer end
                    // only on confirm, in picked(). The library instead narrows the month and day
                    // wheels at the ends of the range.
                    wheel.setMinValue(mStartDate != null ? mStartDate.get(Calendar.YEAR) : 1900);
                    wheel.setMaxValue(mEndDate != null ? mEndDate.get(Calendar.YEAR) : 2100);
                    wheel.setWrapSelectorWheel(false);
                    wheel.setOnValueChangedListener(fixDays);
                    break;
                case Calendar.MONTH:
                    wheel.setMinValue(1);
                    wheel.setMaxValue(12);
                    wheel.setOnValueChangedListener(fixDays);
                    break;
                case Calendar.DAY_OF_MONTH:
                    wheel.setMinValue(1);
                    wheel.setMaxValue(mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                    break;
                case Calendar.HOUR_OF_DAY:
                    wheel.setMaxValue(23);
                    break;
                default:
                    wheel.setMaxValue(59);
                    break;
            }
            if (FIELDS[i] != Calendar.YEAR) {
                wheel.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.format("%02d", value);
                    }
                });
            }
            int value = mDate.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
            wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), value)));
            mWheels[i] = wheel;
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        updateDayRange();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mListener != null) mListener.onTimeSelect(picked().getTime(), mClickView);
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView barText(String text, float weight) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(16);
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setLayoutParams(new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    /** Keeps the day wheel within the days of the chosen month. */
    private void updateDayRange() {
        NumberPicker day = mWheels[2];
        if (day == null) return;
        day.setMaxValue(wheelsTime().getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The picked time kept inside the range. */
    private Calendar picked() {
        Calendar c = wheelsTime();
        if (mStartDate != null && c.before(mStartDate)) c = (Calendar) mStartDate.clone();
        if (mEndDate != null && c.after(mEndDate)) c = (Calendar) mEndDate.clone();
        return c;
    }

    /** The start time with the wheels' values put in. */
    private Calendar wheelsTime() {
        Calendar c = (Calendar) mDate.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (mWheels[i] == null || FIELDS[i] == Calendar.DAY_OF_MONTH) continue;
            c.set(FIELDS[i], mWheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
        }
        int day = mWheels[2] != null ? mWheels[2].getValue() : mDate.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }
}
