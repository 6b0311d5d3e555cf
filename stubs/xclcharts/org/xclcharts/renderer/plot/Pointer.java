/*
 * Stand-in for XCLCharts' org.xclcharts.renderer.plot.Pointer (the XCLCharts jar is not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.renderer.XEnum;

/** A dial pointer: where it points (share of the dial, 0 to 1), its length and look. */
public class Pointer {

    private float mPercentage = 0f;
    private float mLength = 0.8f;
    private XEnum.PointerStyle mStyle = XEnum.PointerStyle.LINE;
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBaseCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowBaseCircle = true;

    public Pointer() {
        mPointerPaint.setColor(Color.BLACK);
        mPointerPaint.setStrokeWidth(3f);
        mBaseCirclePaint.setColor(Color.BLACK);
    }

    public void setPercentage(float percentage) {
        mPercentage = percentage;
    }

    public float getPercentage() {
        return mPercentage;
    }

    /** Length as a share of the dial's radius. */
    public void setLength(float length) {
        mLength = length;
    }

    public void setPointerStyle(XEnum.PointerStyle style) {
        mStyle = style;
    }

    public Paint getPointerPaint() {
        return mPointerPaint;
    }

    public void hideBaseCircle() {
        mShowBaseCircle = false;
    }

    public void render(Canvas canvas, float cx, float cy, float radius, float startAngle, float sweep) {
        double a = Math.toRadians(startAngle + sweep * mPercentage);
        float len = radius * mLength;
        float tipX = cx + (float) (len * Math.cos(a));
        float tipY = cy + (float) (len * Math.sin(a));
        if (mStyle == XEnum.PointerStyle.TRIANGLE) {
            float half = radius * 0.05f;
            double side = a + Math.PI / 2;
            Path path = new Path();
            path.moveTo(tipX, tipY);
            path.lineTo(cx + (float) (half * Math.cos(side)), cy + (float) (half * Math.sin(side)));
            path.lineTo(cx - (float) (half * Math.cos(side)), cy - (float) (half * Math.sin(side)));
            path.close();
            canvas.drawPath(path, mPointerPaint);
        } else {
            canvas.drawLine(cx, cy, tipX, tipY, mPointerPaint);
        }
        if (mShowBaseCircle) {
            canvas.drawCircle(cx, cy, radius * 0.05f, mBaseCirclePaint);
        }
    }
}
