/*
 * Stand-in for RangeSeekBar (com.jaygoo.widget) RangeSeekBar: not the real library, only what this
 * project calls. A single-thumb bar: dragging or tapping moves the thumb, and the value shows
 * above it in the indicator's number format.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {
    private final SeekBar mLeftSeekBar = new SeekBar();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDp;
    private float mMin = 0;
    private float mMax = 100;
    private DecimalFormat mFormat = new DecimalFormat("0.#");

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The XML attributes are passed to View only. The library reads its own range, mode, colour
     * and indicator attributes from them; here those are ignored, so range and format must be set
     * in code.
     */
    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDp = getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mTextPaint.setColor(Color.DKGRAY);
    }

    public void setRange(float min, float max) {
        mMin = min;
        mMax = Math.max(min, max);
        setProgress(mLeftSeekBar.mProgress);
    }

    public void setProgress(float value) {
        mLeftSeekBar.mProgress = Math.max(mMin, Math.min(mMax, value));
        invalidate();
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        mFormat = new DecimalFormat(pattern);
        invalidate();
    }

    public SeekBar getLeftSeekBar() {
        return mLeftSeekBar;
    }

    private float thumbRadius() {
        return 10 * mDp;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius() * 2;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (64 * mDp) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft();
        float right = trackRight();
        if (right <= left) return;
        float y = getHeight() - getPaddingBottom() - thumbRadius() * 1.5f;
        float fraction = mMax > mMin ? (mLeftSeekBar.mProgress - mMin) / (mMax - mMin) : 0;
        float x = left + (right - left) * fraction;
        mPaint.setStrokeWidth(3 * mDp);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(left, y, right, y, mPaint);
        mPaint.setColor(Color.rgb(0x11, 0xC0, 0xB9));
        canvas.drawLine(left, y, x, y, mPaint);
        canvas.drawCircle(x, y, thumbRadius(), mPaint);
        // The value is drawn above the thumb at all times, in a fixed size and colour. The library
        // shows its indicator according to its indicator show mode and style settings.
        canvas.drawText(mFormat.format(mLeftSeekBar.mProgress), x, y - thumbRadius() * 1.8f, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float left = trackLeft();
                float right = trackRight();
                if (right > left) {
                    float fraction = Math.max(0, Math.min(1, (event.getX() - left) / (right - left)));
                    setProgress(mMin + (mMax - mMin) * fraction);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
