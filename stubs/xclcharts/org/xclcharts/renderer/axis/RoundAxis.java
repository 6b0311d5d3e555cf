/*
 * Stand-in for XCLCharts' org.xclcharts.renderer.axis.RoundAxis (the XCLCharts jar is not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A round axis of a dial: either a ring of coloured segments (their shares of the dial and
 * colours) or a circle with tick labels. Both fill their inner circle with the fill paint.
 */
public class RoundAxis {

    private final float mRadiusPercentage;
    private final float mInnerRadiusPercentage;
    private final List<Float> mPercentage;
    private final List<Integer> mColors;
    private final List<String> mLabels;
    private final Paint mFillAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowAxisLine = true;
    private int mDetailModeSteps = 1;

    /** A ring from innerRadiusPercentage to radiusPercentage of the dial's radius. */
    public RoundAxis(float radiusPercentage, float innerRadiusPercentage, List<Float> percentage, List<Integer> colors) {
        mRadiusPercentage = radiusPercentage;
        mInnerRadiusPercentage = innerRadiusPercentage;
        mPercentage = percentage;
        mColors = colors;
        mLabels = new ArrayList<>();
        init();
    }

    /** A circle at radiusPercentage with the labels spread over the dial. */
    public RoundAxis(float radiusPercentage, List<String> labels) {
        mRadiusPercentage = radiusPercentage;
        mInnerRadiusPercentage = radiusPercentage;
        mPercentage = new ArrayList<>();
        mColors = new ArrayList<>();
        mLabels = labels;
        init();
    }

    private void init() {
        mFillAxisPaint.setColor(Color.TRANSPARENT);
        mTickLabelPaint.setColor(Color.BLACK);
        mTickLabelPaint.setTextAlign(Paint.Align.CENTER);
        mTickMarksPaint.setColor(Color.BLACK);
        mAxisPaint.setColor(Color.BLACK);
        mAxisPaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getFillAxisPaint() {
        return mFillAxisPaint;
    }

    public Paint getTickLabelPaint() {
        return mTickLabelPaint;
    }

    public Paint getTickMarksPaint() {
        return mTickMarksPaint;
    }

    public void hideAxisLine() {
        mShowAxisLine = false;
    }

    /** Tick marks between two labels. */
    public void setDetailModeSteps(int steps) {
        mDetailModeSteps = Math.max(1, steps);
    }

    /** Draws the axis around (cx, cy) over the dial's angles (startAngle, sweep, in degrees). */
    public void render(Canvas canvas, float cx, float cy, float radius, float startAngle, float sweep) {
        float outer = radius * mRadiusPercentage;
        float inner = radius * mInnerRadiusPercentage;
        if (!mPercentage.isEmpty()) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(outer - inner);
            float mid = (outer + inner) / 2f;
            RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
            float angle = startAngle;
            for (int i = 0; i < mPercentage.size(); i++) {
                float part = sweep * mPercentage.get(i);
                ring.setColor(i < mColors.size() ? mColors.get(i) : Color.GRAY);
                canvas.drawArc(oval, angle, part, false, ring);
                angle += part;
            }
        }
        canvas.drawCircle(cx, cy, inner, mFillAxisPaint);
        if (mShowAxisLine) {
            canvas.drawCircle(cx, cy, outer, mAxisPaint);
        }
        int n = mLabels.size();
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(startAngle + (n == 1 ? 0 : sweep * i / (n - 1)));
            float r = outer * 0.85f;
            canvas.drawText(mLabels.get(i), cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), mTickLabelPaint);
            if (i < n - 1) {
                for (int s = 0; s <= mDetailModeSteps; s++) {
                    double t = Math.toRadians(startAngle + sweep * (i + (float) s / mDetailModeSteps) / (n - 1));
                    canvas.drawLine(cx + (float) (outer * Math.cos(t)), cy + (float) (outer * Math.sin(t)),
                            cx + (float) (outer * 0.95f * Math.cos(t)), cy + (float) (outer * 0.95f * Math.sin(t)), mTickMarksPaint);
                }
            }
        }
    }
}
