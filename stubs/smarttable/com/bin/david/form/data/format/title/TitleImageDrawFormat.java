/*
 * Stand-in for SmartTable's com.bin.david.form.data.format.title.TitleImageDrawFormat (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.data.format.title;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bin.david.form.data.column.Column;

/**
 * Draws a column title with an image (chosen per column by getResourceID; 0 for none) beside
 * the text. direction: 0 left, 1 top, 2 right, 3 bottom of the text.
 */
public abstract class TitleImageDrawFormat {

    private final int mImageWidth;
    private final int mImageHeight;
    private int mDirection;
    private final int mDrawPadding;

    public TitleImageDrawFormat(int imageWidth, int imageHeight, int direction, int drawPadding) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mDirection = direction;
        mDrawPadding = drawPadding;
    }

    protected abstract Context getContext();

    protected abstract int getResourceID(Column column);

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public int getImageWidth() {
        return mImageWidth + mDrawPadding;
    }

    public void draw(Canvas c, Column column, Rect rect, Paint paint) {
        int resId = getResourceID(column);
        Drawable d = resId == 0 ? null : loadDrawable(resId);
        String name = column.getColumnName();
        float textW = paint.measureText(name);
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float textX = cx;
        if (d != null) {
            float total = mImageWidth + mDrawPadding + textW;
            float start = cx - total / 2f;
            int left = (int) (mDirection == 2 ? start + textW + mDrawPadding : start);
            int top = (int) (cy - mImageHeight / 2f);
            if (mDirection == 1 || mDirection == 3) {
                left = (int) (cx - mImageWidth / 2f);
                top = mDirection == 1 ? rect.top : rect.bottom - mImageHeight;
            } else {
                textX = mDirection == 2 ? start + textW / 2f : start + mImageWidth + mDrawPadding + textW / 2f;
            }
            d.setBounds(left, top, left + mImageWidth, top + mImageHeight);
            d.draw(c);
        }
        Paint.Align old = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText(name, textX, cy + paint.getTextSize() / 3f, paint);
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
