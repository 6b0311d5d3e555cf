/*
 * Stand-in for CombineBitmap (com.othershe.combinebitmap.layout) DingLayoutManager: not the real
 * library, only what this project calls.
 */
package com.othershe.combinebitmap.layout;

import android.graphics.Rect;

/** Up to four images in a circle: whole, two halves, a half and two quarters, or four quarters. */
public class DingLayoutManager implements ILayoutManager {
    @Override
    public Rect[] layout(int size, int gap, int count) {
        int n = Math.min(count, 4);
        int a = (size - gap) / 2;
        int b = (size + gap) / 2;
        switch (n) {
            case 0:
                return new Rect[0];
            case 1:
                return new Rect[]{new Rect(0, 0, size, size)};
            case 2:
                return new Rect[]{new Rect(0, 0, a, size), new Rect(b, 0, size, size)};
            case 3:
                return new Rect[]{new Rect(0, 0, a, size), new Rect(b, 0, size, a), new Rect(b, b, size, size)};
            default:
                return new Rect[]{new Rect(0, 0, a, a), new Rect(b, 0, size, a), new Rect(0, b, a, size), new Rect(b, b, size, size)};
        }
    }

    @Override
    public boolean isRound() {
        return true;
    }
}
