/*
 * Stand-in for CombineBitmap (com.othershe.combinebitmap.layout) layout manager type: not the real
 * library, only what this project calls.
 */
package com.othershe.combinebitmap.layout;

import android.graphics.Rect;

/** Where the small images go in a size x size picture. */
public interface ILayoutManager {
    /** The cells of the first images (as many as the layout takes), gap pixels apart. */
    Rect[] layout(int size, int gap, int count);

    /** Whether the combined picture is cut to a circle. */
    boolean isRound();
}
