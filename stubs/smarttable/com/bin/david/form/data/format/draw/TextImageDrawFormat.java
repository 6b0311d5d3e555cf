/*
 * Stand-in for SmartTable's com.bin.david.form.data.format.draw.TextImageDrawFormat (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.data.format.draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a cell as an image (chosen per value and row by getResourceID; 0 for none) beside the
 * text. direction: 0 left, 1 top, 2 right, 3 bottom of the text.
 */
public abstract class TextImageDrawFormat<T> {

    private final int mImageWidth;
    private final int mImageHeight;
    private final int mDirection;
    private final int mDrawPadding;

    public TextImageDrawFormat(int imageWidth, int imageHeight, int direction, int drawPadding) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mDirection = direction;
        mDrawPadding = drawPadding;
    }

    protected abstract Context getContext();

    protected abstract int getResourceID(T t, String value, int position);

    public int getImageWidth() {
        return mImageWidth + mDrawPadding;
    }

    /** Image and text centred in rect. */
    public void draw(Canvas c, Rect rect, T t, String value, int position, Paint paint) {
        int resId = getResourceID(t, value, position);
        Drawable d = resId == 0 ? null : loadDrawable(resId);
        float textW = paint.measureText(value);
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float textX = cx;
        float textY = cy + paint.getTextSize() / 3f;
        if (d != null) {
            int left;
            int top;
            if (mDirection == 1 || mDirection == 3) {
                left = (int) (cx - mImageWidth / 2f);
                top = mDirection == 1 ? (int) (cy - mImageHeight) : (int) (cy + mDrawPadding);
                textY = mDirection == 1 ? cy + paint.getTextSize() : cy - mDrawPadding;
            } else {
                float total = mImageWidth + mDrawPadding + textW;
                float start = cx - total / 2f;
                left = (int) (mDirection == 2 ? start + textW + mDrawPadding : start);
                top = (int) (cy - mImageHeight / 2f);
                textX = mDirection == 2 ? start + textW / 2f : start + mImageWidth + mDrawPadding + textW / 2f;
            }
            d.setBounds(left, top, left + mImageWidth, top + mImageHeight);
            d.draw(c);
        }
        Paint.Align old = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText(value, textX, textY, paint);
        paint.setTextAlign(old);
    }

    /** The drawable, or null when the context or resource is missing. */
    private Drawable loadDrawable(int resId) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getResources().getDrawable(resId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
