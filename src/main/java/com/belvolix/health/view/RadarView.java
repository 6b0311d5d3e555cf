/*
 * Draws a radar made of four concentric circles and a cross, a rotating sweep while searching, and
 * one dot per addPoint call. setSearching starts or stops a runnable that reposts itself, moving
 * mDegrees forward and invalidating. onDraw reads mDegrees to rotate the sweep, and addPoint uses
 * it to place new dots just behind the sweep. Dots are stored relative to the radius, so they keep
 * their place when the view changes size.
 */
package com.belvolix.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 蓝牙扫描雷达：同心圆 + 旋转扫描扇面，每发现一个设备 addPoint() 加一个亮点。
 */
public class RadarView extends View {

    private static final int CIRCLE_COUNT = 4;
    //每帧旋转角度和帧间隔
    private static final int ROTATE_STEP = 3;
    /**
     * 3 degrees every 16 ms is a full turn in 120 frames, about 1.9 s.
     */
    private static final long FRAME_DELAY = 16;
    private static final int LINE_COLOR = Color.rgb(120, 170, 220);
    private static final int SWEEP_COLOR = Color.argb(160, 33, 150, 243);
    private static final int POINT_COLOR = Color.rgb(255, 152, 0);

    private Paint mLinePaint;
    private Paint mSweepPaint;
    private Paint mPointPaint;
    private final Matrix mMatrix = new Matrix();
    private final Random mRandom = new Random();
    //亮点位置：以半径为单位的相对坐标
    private final List<PointF> mPoints = new ArrayList<>();
    private int mDegrees = 0;
    private boolean mSearching = false;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(LINE_COLOR);
        mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(POINT_COLOR);
    }

    /**
     * 开始/停止扫描动画；开始新的扫描时清除上次的亮点
     */
    public void setSearching(boolean searching) {
        // Repeat calls with the same value return early, so a running loop is never posted twice.
        if (searching == mSearching) {
            return;
        }
        mSearching = searching;
        // Removing any queued frame first leaves at most one copy of the runnable queued.
        removeCallbacks(mRotateRunnable);
        if (searching) {
            mPoints.clear();
            post(mRotateRunnable);
        }
        invalidate();
    }

    //在扫描扇面附近随机位置添加一个亮点
    public void addPoint() {
        // nextInt(30) gives 0 to 29, so with mDegrees 90 the angle falls between 61 and 90
        // degrees, inside the trail the sweep just passed. The distance lies between 0.2 and 0.95
        // of the radius.
        double angle = Math.toRadians(mDegrees - mRandom.nextInt(30));
        float r = 0.2f + mRandom.nextFloat() * 0.75f;
        mPoints.add(new PointF((float) (r * Math.cos(angle)), (float) (r * Math.sin(angle))));
        invalidate();
    }

    private final Runnable mRotateRunnable = new Runnable() {
        @Override
        public void run() {
            mDegrees = (mDegrees + ROTATE_STEP) % 360;
            invalidate();
            // Once searching is false the loop ends by itself after this frame.
            if (mSearching) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag lets a later setSearching(true) restart the loop; otherwise its early
        // return would keep the loop stopped.
        removeCallbacks(mRotateRunnable);
        mSearching = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by the stroke width so the outer ring is not clipped, and it is zero
        // or less before layout.
        float radius = Math.min(cx, cy) - mLinePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        //同心圆和十字线
        for (int i = 1; i <= CIRCLE_COUNT; i++) {
            // With a radius of 200 the rings are 50, 100, 150 and 200.
            canvas.drawCircle(cx, cy, radius * i / CIRCLE_COUNT, mLinePaint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, mLinePaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, mLinePaint);
        //扫描扇面
        if (mSearching) {
            SweepGradient gradient = new SweepGradient(cx, cy,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, SWEEP_COLOR}, new float[]{0f, 0.75f, 1f});
            mMatrix.setRotate(mDegrees, cx, cy);
            gradient.setLocalMatrix(mMatrix);
            mSweepPaint.setShader(gradient);
            canvas.drawCircle(cx, cy, radius, mSweepPaint);
        }
        //发现的设备
        float pointRadius = Math.max(radius / 30f, 4f);
        for (PointF p : mPoints) {
            canvas.drawCircle(cx + p.x * radius, cy + p.y * radius, pointRadius, mPointPaint);
        }
    }
}
