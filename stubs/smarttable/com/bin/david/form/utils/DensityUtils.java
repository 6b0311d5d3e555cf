/*
 * Stand-in for SmartTable's com.bin.david.form.utils.DensityUtils (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.utils;

import android.content.Context;

public class DensityUtils {

    /** dp to whole pixels, rounded. */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
