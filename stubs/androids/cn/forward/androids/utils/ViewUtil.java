/*
 * Stand-in for Androids by 1993hzw (cn.forward.androids.utils) ViewUtil: not the real library,
 * only what this project calls.
 */
package cn.forward.androids.utils;

import android.view.View;

public class ViewUtil {
    /** The view's x in its parent, translation included. */
    public static float getX(View view) {
        return view.getX();
    }

    /** The view's y in its parent, translation included. */
    public static float getY(View view) {
        return view.getY();
    }
}
