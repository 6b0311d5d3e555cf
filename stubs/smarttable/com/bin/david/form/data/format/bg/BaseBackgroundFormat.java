/*
 * Stand-in for SmartTable's com.bin.david.form.data.format.bg.BaseBackgroundFormat (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.data.format.bg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Fills an area with one colour. */
public class BaseBackgroundFormat {

    private final int mBackgroundColor;

    public BaseBackgroundFormat(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void drawBackground(Canvas canvas, Rect rect, Paint paint) {
        int old = paint.getColor();
        paint.setColor(mBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
        paint.setColor(old);
    }
}
