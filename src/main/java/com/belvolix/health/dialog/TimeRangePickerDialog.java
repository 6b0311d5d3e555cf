/*
 * Shows a dialog with two 24-hour time pickers for choosing a start and end time, and reports the
 * choice through ConfirmAction. The six-argument constructor stores the initial times, the
 * callback and a window width. onCreate then inflates the layout, finds the views, loads the times
 * into the pickers and wires the buttons, in that order. Picker change listeners copy each edit
 * back into the four time fields, which the submit button reads. Submit accepts only a start
 * strictly earlier than the end on the same day; otherwise it shows a toast and leaves the dialog
 * open.
 */
package com.belvolix.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belvolix.health.R;

import java.lang.reflect.Field;

public class TimeRangePickerDialog extends Dialog {

    private Context context;

    /**
     * These hold the initial times at first and then the latest picker values; hours run 0-23
     * because the pickers use 24-hour mode.
     */
    private int startTime_Hour, startTime_Minute, endTime_Hour, endTime_Minute;

    private TimePicker timePickerStart, timePickerEnd;

    private View cancelBtn, submitBtn;
    /**
     * Dialog window width in pixels, which is the screen width less 80dp; only the six-argument
     * constructor sets it, and the other constructors leave it 0.
     */
    private int screenWidth;

    private ConfirmAction confirmAction;

    /**
     * These three constructors set only the context; the times, callback and width that onCreate
     * and the buttons rely on come only from the six-argument constructor.
     */
    public TimeRangePickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TimeRangePickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public TimeRangePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }
    /**
     * @param context                                         上下文
     * @param startTime_Hour, startTime_Minute, endTime_Hour, endTime_Minute 开始结束时间
     * @param confirmAction
     */
    public TimeRangePickerDialog(Context context, int startTime_Hour, int startTime_Minute, int endTime_Hour,
                                 int endTime_Minute, ConfirmAction confirmAction){
        super(context, R.style.dialog);
        this.context = context;
        this.startTime_Hour = startTime_Hour;
        this.startTime_Minute = startTime_Minute;
        this.endTime_Hour = endTime_Hour;
        this.endTime_Minute = endTime_Minute;
        this.confirmAction = confirmAction;
        // For example, a 1080px-wide screen at density 2.75 gives 1080 - ceil(80 * 2.75) = 1080 -
        // 220 = 860px.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels - getDensityValue(80, context);

    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_time_range_picker, null));
        // This is applied after setContentView, so the window takes the computed width and a
        // height that fits the content.
        getWindow().setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // initView must run first, because initData and setEvent use the views it finds.
        initView();
        initData();
        setEvent();
    }

    private void initView(){
        timePickerStart = (TimePicker) findViewById(R.id.timePickerStart);
        timePickerEnd = (TimePicker) findViewById(R.id.timePickerEnd);
        cancelBtn = this.findViewById(R.id.cancelBtn);
        submitBtn = this.findViewById(R.id.submitBtn);
    }
    private void initData(){
        timePickerStart.setIs24HourView(true);
        timePickerEnd.setIs24HourView(true);
        // Blocking descendant focus keeps the inner number fields from taking focus, so values are
        // changed by scrolling rather than typing.
        timePickerStart.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePickerEnd.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        setTimePickerDividerColor(timePickerStart);
        setTimePickerDividerColor(timePickerEnd);

        // setHour and setMinute exist from API 23; older releases use setCurrentHour and
        // setCurrentMinute instead.
        if(Build.VERSION.SDK_INT >= 23){
            timePickerStart.setHour(startTime_Hour);
            timePickerStart.setMinute(startTime_Minute);
            timePickerEnd.setHour(endTime_Hour);
            timePickerEnd.setMinute(endTime_Minute);
        }else{
            timePickerStart.setCurrentHour(startTime_Hour);
            timePickerStart.setCurrentMinute(startTime_Minute);
            timePickerEnd.setCurrentHour(endTime_Hour);
            timePickerEnd.setCurrentMinute(endTime_Minute);
        }
        // These listeners keep the fields in step with the pickers, and submit reads only the
        // fields.
        timePickerStart.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            startTime_Hour = hourOfDay;
            startTime_Minute = minute;
        });
        timePickerEnd.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            endTime_Hour = hourOfDay;
            endTime_Minute = minute;
        });
    }

    private void setEvent(){
        // onLeftClick is called only from this button; closing the dialog by touching outside it
        // or by pressing back does not call it.
        cancelBtn.setOnClickListener(view -> {
            confirmAction.onLeftClick();
            dismiss();
        });
        submitBtn.setOnClickListener(view -> {
            int btime_Hour = startTime_Hour;
            int btime_Minute = startTime_Minute;
            int etime_Hour = endTime_Hour;
            int etime_Minute = endTime_Minute;
            // Times are compared as hour*100+minute, so 9:30 is 930 and 10:05 is 1005. Equal times
            // are rejected, and so are ranges that cross midnight: 22:00 to 06:00 gives 2200 >=
            // 600.
            if(btime_Hour*100+btime_Minute>=etime_Hour*100+etime_Minute){
                Toast.makeText(context,context.getString(R.string.timerangecheck),Toast.LENGTH_SHORT).show();
            }else {
                // Only a valid range reaches the callback, and the dialog closes after it.
                confirmAction.onRightClick(btime_Hour, btime_Minute, etime_Hour, etime_Minute);
                dismiss();
            }
        });
        this.setCanceledOnTouchOutside(true);
    }
    /**
     * 去掉TimePicker下的横线
     * @param mTimePicker
     */
    private void setTimePickerDividerColor(TimePicker mTimePicker){

        // This assumes the spinner-mode layout, where the first child is a LinearLayout whose
        // second child holds the hour and minute NumberPickers; a different layout makes these
        // casts or lookups throw.
        LinearLayout llFirst = (LinearLayout) mTimePicker.getChildAt(0);
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(1);

        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            Object child = mSpinners.getChildAt(i);
            if (child instanceof NumberPicker) {
                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                NumberPicker np = (NumberPicker) mSpinners.getChildAt(i);
                setPickerMargin(np);
                for (Field pf : pickerFields) {
                    // Reflection replaces NumberPicker's private mSelectionDivider drawable with
                    // an empty ColorDrawable, which draws transparent and hides the divider lines;
                    // if reflection fails, the error is only logged and the picker keeps its
                    // divider.
                    if (pf.getName().equals("mSelectionDivider")) {
                        pf.setAccessible(true);
                        try {
                            pf.set(mSpinners.getChildAt(i), new ColorDrawable());
                            break;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            // 资源未找到
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }
    /**
     * 设置每个item的左右边距
     *
     * @param mNumberPicker
     */
    private void setPickerMargin(NumberPicker mNumberPicker) {
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mNumberPicker.getLayoutParams();
        // Negative 16dp margins on both sides pull neighbouring pickers closer together; the
        // LayoutParams object is changed in place.
        mLayoutParams.setMargins(-getDensityValue(16, context),0,-getDensityValue(16, context),0);
        // Above API 17 the start and end margins are set as well, because those take precedence in
        // layout-direction-aware layout.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mLayoutParams.setMarginStart(-getDensityValue(16, context));
            mLayoutParams.setMarginEnd(-getDensityValue(16, context));
        }
    }

    public static int getDensityValue(float value, Context context) {
        // This rounds up, so a nonzero value never becomes 0px: 16dp at density 2.75 is ceil(44.0)
        // = 44, and at density 1.33 it is ceil(21.28) = 22.
        return (int) Math.ceil(value * context.getResources().getDisplayMetrics().density);
    }

    //点击确定/取消事件
    public interface ConfirmAction{
        /**
         * onLeftClick reports the cancel button, and onRightClick receives the accepted start and
         * end hour and minute.
         */
        void onLeftClick();
        void onRightClick(int btime_Hour, int btime_Minute, int etime_Hour, int etime_Minute);
    }
}
