/*
 * Draws a gauge whose scale runs from startNum across the summed intervals, spread over totalAngle
 * degrees with the unused gap centred at the bottom. onDraw builds two concentric rectangles once
 * per size. It then paints a thin outer track tinted by the band holding the current value, a
 * brighter progress arc up to that value, and a thick inner ring with one coloured segment per
 * interval, split by white gaps. The value lives in angle, in scale units rather than degrees.
 * setAngle redraws at once, while setAngleWithAnim hands a target to animAngleRunnable, which
 * steps angle toward it.
 */
package com.belvolix.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belvolix.health.R;

/**
 * 血压表盘view
 */
public class BloodPressureDashboardView extends View {

    public static final int TOTAL_ANGLE = 220;
    //总共需要画弧度是多少,默认值220
    private int totalAngle = 220;
    //间隔
    private int[] intervals = {35, 10, 35};
    //当前状态的弧度 默认为0
    private int angle = 0;
    //仪表起始数字，默认为0
    private int startNum = 0;
    //仪表画笔
    private Paint mArcPaint;
    //仪表反光画笔
    private Paint mInvPaint;
    //仪表数字画笔
    private Paint mTextPaint;
    //仪表盘弧线颜色
    private int[] colorRes = {R.color.arc1, R.color.arc2, R.color.arc3};
    //数字的大小
    private float numberTextSize;
    //默认弧线宽度
    public static final int BORDER = 50;
    //仪表盘弧线宽度
    private int circleBorder = 50;
    //刷新的角度
    private int tempAngle = 0;
    //每一次刷新的角度，默认为5
    private int animAngle = 5;

    /**
     * Inner ring bounds, inset from mRectOuterArc by mArcSpacing on every side. While it is null,
     * the next draw rebuilds both rectangles.
     */
    private RectF oval;
    private static final int DEFAULT_OUTER_ARC_COLOR = Color.argb(80, 0, 255, 255);

    /**
     * Reset in every onDraw to the current band colour at alpha 80, so this default only lasts
     * until the first draw.
     */
    private int mOuterArcColor;

    private static final int DEFAULT_PROGRESS_ARC_COLOR = Color.argb(200, 0, 255, 255);

    /**
     * Likewise reset each draw, at alpha 200.
     */
    private int mProgressArcColor;

    private static final int DEFAULT_OUTER_ARC_WIDTH = 3;

    private static final int DEFAULT_ARC_SPACING = 15;

    private Paint mPaintOuterArc;

    private RectF mRectOuterArc;

    public BloodPressureDashboardView(Context context) {
        super(context);
        initView();
    }

    public BloodPressureDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs);
        initView();
    }

    public BloodPressureDashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(attrs);
        initView();
    }

    /**
     * Reads DashboardView attributes by position, falling back to a 220-degree sweep, a 50 px ring
     * and 25 px text. It must run before initView, which copies circleBorder and numberTextSize
     * into the paints.
     */
    private void initAttr(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DashboardView);
        totalAngle = typedArray.getInteger(6, 220);
        circleBorder = typedArray.getDimensionPixelSize(1, BORDER);
        numberTextSize = typedArray.getDimension(4, 25f);
        typedArray.recycle();
    }

    private float mArcSpacing;

    /**
     * Rounds to the nearest pixel: 15 dp at density 2 gives 30.5, which becomes 30.
     */
    protected int dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * 初始化仪表盘画笔
     */
    protected void initView() {
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeWidth(circleBorder);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);

        mInvPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInvPaint.setAntiAlias(true);
        // One pixel wider than the segment stroke, so gap arcs drawn with it span the whole ring
        // width.
        mInvPaint.setStrokeWidth(circleBorder + 1);
        mInvPaint.setColor(Color.WHITE);
        mInvPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(getResources().getColor(R.color.arc_text));
        mTextPaint.setTextSize(numberTextSize);
        mTextPaint.setTypeface(Typeface.DEFAULT);

        mPaintOuterArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOuterArc.setAntiAlias(true);
        mPaintOuterArc.setStrokeWidth(dp2px(DEFAULT_OUTER_ARC_WIDTH));
        mPaintOuterArc.setStyle(Paint.Style.STROKE);
        mPaintOuterArc.setStrokeCap(Paint.Cap.ROUND);

        mOuterArcColor = DEFAULT_OUTER_ARC_COLOR;
        mProgressArcColor = DEFAULT_PROGRESS_ARC_COLOR;
        mArcSpacing = dp2px(DEFAULT_ARC_SPACING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing oval makes onDraw recompute both rectangles for the new size.
        oval = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //仪表盘 粗体线弧线 中线
        //绘制半径为borderWidth的仪表盘
        int screenWidth = getMeasuredWidth(); //控件宽度
        int centerX = screenWidth / 2; //圆心X
        int centerY = getMeasuredHeight() * 7 / 10; //圆心Y
        // For a 600x500 view: centerX 300, centerY 350, radius 300, gap 30, outer rect
        // (30,30,570,570), circle centred at (300,300).
        int borderWidth = Math.min(centerX, centerY); //仪表盘半径

        int gapWidth = borderWidth / 10;

        // Both rectangles are built when missing and reused until the view size changes.
        if (oval == null) {
            mRectOuterArc = new RectF(centerX - borderWidth + gapWidth,
                    gapWidth,
                    centerX - borderWidth + 2 * borderWidth - gapWidth,
                    2 * borderWidth - gapWidth);

            oval = new RectF(mRectOuterArc.left + mArcSpacing,
                    mRectOuterArc.top + mArcSpacing,
                    mRectOuterArc.right - mArcSpacing,
                    mRectOuterArc.bottom - mArcSpacing);
        }

        centerX = (centerX > borderWidth) ? centerX - borderWidth + borderWidth : centerX; //实际圆心x

        float sum = 0;
        for (int i : intervals) {
            sum += i;
        }
        // Degrees per scale unit: the default intervals sum to 80, so 220/80 = 2.75.
        float angleSum = (float) totalAngle / sum;//每一分值所对应的角度
        int paddingAngle = (360 - totalAngle) / 2;
        // Android angles run clockwise from 3 o'clock, so padding 70 starts the arc at 160 and
        // ends it at 380, leaving the gap around 90 (bottom).
        int currentAngle = paddingAngle + 90;//起始角度
        int color;
        float drawAngle = startNum;
        int currentScore = startNum; //累计刻度值

        //根据当前angle获取当前颜色，并判断分度线几的角度多少开始进行绘画
        int flag = 0;
        // Picks the last band whose start is at or below angle. With angle 40: band starts 0 and
        // 35 qualify, 45 does not, so flag is 1. Afterwards currentScore is the scale end.
        for (int i = 0; i < intervals.length; i++) {
            if (angle >= currentScore) {
                flag = i;
            }
            currentScore += intervals[i];
        }
        color = getResources().getColor(colorRes[flag]);
        // Clamps to the scale: below startNum the sweep stays 0, and above the end it stops at the
        // end.
        if (angle >= startNum) {
            drawAngle = (angle > currentScore) ? currentScore : angle;
        }
        // Angle 40 sweeps 40 × 2.75 = 110 degrees.
        drawAngle = (drawAngle - startNum) * angleSum;//当前需要画的弧度

        mOuterArcColor = Color.argb(80, Color.red(color), Color.green(color), Color.blue(color));
        mPaintOuterArc.setColor(mOuterArcColor);
        canvas.drawArc(mRectOuterArc,
                currentAngle,
                totalAngle,
                false,
                mPaintOuterArc);


        // 实现圆弧流动的效果
        Path path = new Path();
        // The progress arc shares the outer track's start and rectangle, so it fills the track
        // from its left end.
        path.addArc(mRectOuterArc,
                currentAngle,
                drawAngle);

        mProgressArcColor = Color.argb(200, Color.red(color), Color.green(color), Color.blue(color));
        mPaintOuterArc.setColor(mProgressArcColor);
        canvas.drawPath(path, mPaintOuterArc);

        //绘制各分段弧线及分隔线
        for (int i = 0; i < intervals.length; i++) {
            mArcPaint.setColor(ContextCompat.getColor(
                    getContext(),
                    i < colorRes.length ? colorRes[i] : colorRes[0]));
            // Truncation loses fractions: 96.25 becomes 96 and 27.5 becomes 27.
            int endAngle = (int) (intervals[i] * angleSum);
            if (i == intervals.length - 1) {
                // The last segment takes whatever is left up to start + totalAngle. With the
                // defaults that is 380 − 283 = 97, so the ring always closes exactly.
                endAngle = (360 - totalAngle) / 2 + 90 + totalAngle - currentAngle;
            }
            canvas.drawArc(oval, currentAngle, endAngle, false, mArcPaint);
            currentAngle += endAngle;

            mArcPaint.setColor(Color.WHITE);
            if (i != 0) {
                // Paints the 5 degrees just before each later segment in white, cutting a gap at
                // every band boundary.
                canvas.drawArc(oval, currentAngle - endAngle - 5, 5, false, mInvPaint);
            }
        }

        canvas.save();
        canvas.rotate(-totalAngle / 2, centerX, borderWidth);
        canvas.restore();
    }

    public int getAngle() {
        return angle;
    }

    /**
     * 设置当前的角度
     */
    public void setAngle(int currentAngle) {
        // Takes a scale value, not degrees, and does no range check; onDraw does the clamping.
        this.angle = currentAngle;
        invalidate();
    }

    public void setAngleWithAnim(int currentAngle) {
        // A target equal to startNum is set directly with no animation.
        if (currentAngle == startNum) {
            this.angle = currentAngle;
            invalidate();
        } else {
            tempAngle = currentAngle;
            // Restores the 5-unit step before the first tick.
            animAngle = 5;
            post(animAngleRunnable);
        }
    }

    private Runnable animAngleRunnable = new Runnable() {

        @Override
        public void run() {
            // Moves toward the target, 5 units per 50 ms tick. The runnable reposts itself on
            // every tick.
            if (tempAngle > angle) {
                angle += animAngle;
                // Stops overshoot, and zeroes tempAngle to mark the animation finished.
                if (angle > tempAngle) {
                    angle = tempAngle;
                    tempAngle = 0;
                }
            } else if (tempAngle != 0 && tempAngle < angle) {
                angle -= animAngle;
                if (angle <= tempAngle) {
                    angle = tempAngle;
                    tempAngle = 0;
                }
            }
            invalidate();
            postDelayed(this, 50);
        }
    };

    /**
     * 初始化表盘数据
     */
    public void initDash(int startNum, int[] intervals, int[] colorRes) {
        this.startNum = startNum;
        // Stores the caller's array itself, so later changes to it appear on the next draw. A null
        // colorRes keeps the previous colours.
        this.intervals = intervals;
        if (colorRes != null) {
            this.colorRes = colorRes;
        }
        invalidate();
    }

}
