/*
 * Shows a bottom-docked, full-width dialog with a title and a RangeSeekBar for picking one whole
 * number between min and max, and hands the chosen value to a SeekbarListener when OK is tapped.
 */
package com.belvolix.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvolix.health.R;
import com.jaygoo.widget.RangeSeekBar;

public class SeekbarDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvOK;
    private TextView tvCancel;
    private RangeSeekBar rangeSeekBar;

    private String title;
    private int max;
    private int min;
    private int current;
    private Context context;
    private SeekbarListener mListener;


    /**
     * Receives the value picked when OK is tapped; cancel calls nothing.
     */
    public interface SeekbarListener {
        public abstract void onSaveClick(int set);
    }

    /**
     * themeResId goes to Dialog; the other values are kept until onCreate applies them to the
     * views.
     */
    public SeekbarDialog(Context context, int themeResId, String mTitle, int mMax, int mMin,
                         int curVal, SeekbarListener mSeekbarListener) {
        super(context, themeResId);
        this.context = context;
        title = mTitle;
        max = mMax;
        min = mMin;
        current = curVal;
        mListener = mSeekbarListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_seekbar);

        Window window = this.getWindow();
        //设置窗口停靠的位置
        window.setGravity(Gravity.BOTTOM);
        //获取对Window进行配置的参数
        WindowManager.LayoutParams windowParams = window.getAttributes();
        //设置窗口宽度为充满全屏
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // No vertical offset from the bottom edge.
        windowParams.y = 0;
        //将属性设置给窗体
        window.setAttributes(windowParams);

        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvOK = (TextView)findViewById(R.id.btn_ok);
        tvOK.setOnClickListener(this);
        tvCancel = (TextView)findViewById(R.id.btn_cancel);
        tvCancel.setOnClickListener(this);
        rangeSeekBar = (RangeSeekBar)findViewById(R.id.sb_set);
        rangeSeekBar.setRange(min,max);
        rangeSeekBar.setProgress(current);
        // The "0" pattern shows the indicator value with no decimals.
        rangeSeekBar.setIndicatorTextDecimalFormat("0");
    }

    @Override
    public void onClick(View view) {
        // Only OK and cancel are handled; clicks from any other view are ignored.
        if(view.getId() == R.id.btn_ok){
            // getProgress gives a float that Math.round turns into an int, e.g. 42.6 becomes 43.
            // The listener is optional, and the dialog closes either way.
            if (mListener != null)
                mListener.onSaveClick(Math.round(rangeSeekBar.getLeftSeekBar().getProgress()));
            this.dismiss();
        }else if(view.getId() == R.id.btn_cancel){
            this.dismiss();
        }
    }
}
