/*
 * Draws a row of steps in equal-width cells across the padded width: a circle at each cell's
 * center, a line back to the previous circle, and the step's name below it. onDraw reads mSteps
 * and mCurrentStep on every pass, so the setters only store a value and ask for a redraw, plus a
 * new layout when the list or the text size changes. Height is built from padding, circle, gap and
 * text; width comes from the parent.
 */
package com.belvolix.health.customview.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belvolix.health.customview.progress.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平步骤条：圆点 + 连线 + 步骤名称。当前步骤从 1 开始计数，
 * 之前的步骤为已完成，之后的为未完成。
 */
public class HorizontalStepView extends View {

    private static final int COLOR_DONE = Color.rgb(33, 150, 243);
    private static final int COLOR_TODO = Color.rgb(200, 200, 200);
    private static final int COLOR_TEXT_TODO = Color.rgb(150, 150, 150);

    private final List<StepBean> mSteps = new ArrayList<>();
    /**
     * Counts from 1. A value of 0 marks nothing done and draws no ring; a value above the step
     * count marks every step done and also draws no ring.
     */
    private int mCurrentStep = 0;
    private Paint mLinePaint;
    private Paint mCirclePaint;
    private Paint mTextPaint;
    private float mCircleRadius;
    private float mLineWidth;
    private float mTextGap;

    public HorizontalStepView(Context context) {
        super(context);
        init();
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCircleRadius = dp2px(7);
        mLineWidth = dp2px(2);
        mTextGap = dp2px(8);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(mLineWidth);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(sp2px(12));
    }

    /**
     * A null list empties the view, and onDraw then draws nothing.
     */
    public void setStepViewTexts(List<StepBean> steps) {
        mSteps.clear();
        if (steps != null) {
            mSteps.addAll(steps);
        }
        requestLayout();
        invalidate();
    }

    /**
     * There is no range check, and the height doesn't depend on the step, so only a redraw is
     * asked for.
     */
    public void setCurrentStep(int step) {
        mCurrentStep = step;
        invalidate();
    }

    //文字大小，单位 sp
    public void setTextSize(int size) {
        // Layout is requested too, since the text height is part of the height onMeasure gives.
        mTextPaint.setTextSize(sp2px(size));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Example: with no padding, a 14 px radius, a 16 px gap and a 32 px text line, the height
        // is 28 + 16 + 32 = 76 px before resolveSize fits it to the parent.
        int height = (int) Math.ceil(getPaddingTop() + mCircleRadius * 2 + mTextGap
                + (fm.descent - fm.ascent) + getPaddingBottom());
        // Width takes the parent's size for both AT_MOST and EXACTLY specs.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mSteps.size();
        if (count == 0) {
            return;
        }
        //每个步骤占等宽的一格，圆点在格子中间
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float cy = getPaddingTop() + mCircleRadius;
        // The ascent is negative, so subtracting it lowers the baseline until the top of the text
        // sits mTextGap below the circle.
        float textY = cy + mCircleRadius + mTextGap - mTextPaint.getFontMetrics().ascent;
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + cellWidth * (i + 0.5f);
            boolean done = i < mCurrentStep;
            // The line runs from the previous circle's edge to this one's and takes this step's
            // color, so the line into the current step is drawn as done.
            if (i > 0) {
                mLinePaint.setColor(done ? COLOR_DONE : COLOR_TODO);
                canvas.drawLine(cx - cellWidth + mCircleRadius, cy, cx - mCircleRadius, cy, mLinePaint);
            }
            if (i == mCurrentStep - 1) {
                //当前步骤：实心圆外加一圈
                mCirclePaint.setStyle(Paint.Style.STROKE);
                mCirclePaint.setStrokeWidth(mLineWidth);
                mCirclePaint.setColor(COLOR_DONE);
                canvas.drawCircle(cx, cy, mCircleRadius, mCirclePaint);
                mCirclePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, mCircleRadius / 2, mCirclePaint);
            } else {
                mCirclePaint.setStyle(Paint.Style.FILL);
                mCirclePaint.setColor(done ? COLOR_DONE : COLOR_TODO);
                canvas.drawCircle(cx, cy, mCircleRadius, mCirclePaint);
            }
            // A null name skips the text, but the circle and the line are still drawn.
            String name = mSteps.get(i).getName();
            if (name != null) {
                mTextPaint.setColor(done ? COLOR_DONE : COLOR_TEXT_TODO);
                canvas.drawText(name, cx, textY, mTextPaint);
            }
        }
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
