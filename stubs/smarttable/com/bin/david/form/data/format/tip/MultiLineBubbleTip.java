/*
 * Stand-in for SmartTable's com.bin.david.form.data.format.tip.MultiLineBubbleTip (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.data.format.tip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bin.david.form.data.style.FontStyle;

/**
 * A bubble of text lines shown over a tapped cell: isShowTip says whether column C at row
 * position has one, format gives its lines. The stand-in paints the bubble as a rounded
 * rectangle in the filter colour and alpha; the two drawable ids are kept only.
 */
public abstract class MultiLineBubbleTip<C> {

    private final Context mContext;
    private final int mBackgroundDrawableId;
    private final int mTriangleDrawableId;
    private final FontStyle mFontStyle;
    private int mColorFilter = 0xFF666666;
    private float mAlpha = 1f;

    public MultiLineBubbleTip(Context context, int backgroundDrawableId, int triangleDrawableId, FontStyle fontStyle) {
        mContext = context;
        mBackgroundDrawableId = backgroundDrawableId;
        mTriangleDrawableId = triangleDrawableId;
        mFontStyle = fontStyle;
    }

    public abstract boolean isShowTip(C c, int position);

    public abstract String[] format(C c, int position);

    public void setColorFilter(int color) {
        mColorFilter = color;
    }

    public void setAlpha(float alpha) {
        mAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    /** Draws lines in a bubble whose bottom centre is (x, y). */
    public void drawTip(Canvas canvas, float x, float y, String[] lines, Paint paint) {
        float density = mContext.getResources().getDisplayMetrics().density;
        float pad = 6 * density;
        float lineH = paint.getFontSpacing();
        float width = 0f;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        float height = lineH * lines.length + pad * 2;
        float left = Math.max(0f, x - width / 2f - pad);
        RectF rect = new RectF(left, Math.max(0f, y - height), left + width + pad * 2, Math.max(height, y));
        int oldColor = paint.getColor();
        paint.setColor(mColorFilter);
        paint.setAlpha((int) (mAlpha * 255));
        canvas.drawRoundRect(rect, pad, pad, paint);
        paint.setColor(mFontStyle != null ? mFontStyle.getTextColor() : 0xFFFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], rect.left + pad, rect.top + pad + lineH * (i + 1) - paint.descent(), paint);
        }
        paint.setColor(oldColor);
    }
}
