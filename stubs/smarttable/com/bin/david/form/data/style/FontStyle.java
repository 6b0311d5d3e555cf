/*
 * Stand-in for SmartTable's com.bin.david.form.data.style.FontStyle (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.data.style;

import android.graphics.Color;

/** Text colour (and size in px, 0 for the table's default) of table texts. */
public class FontStyle {

    private int mTextColor = Color.BLACK;
    private int mTextSize = 0;

    public FontStyle setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public FontStyle setTextSize(int textSize) {
        mTextSize = textSize;
        return this;
    }

    public int getTextSize() {
        return mTextSize;
    }
}
