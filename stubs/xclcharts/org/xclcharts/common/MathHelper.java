/*
 * Stand-in for XCLCharts' org.xclcharts.common.MathHelper (the XCLCharts jar is not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package org.xclcharts.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Exact decimal arithmetic on floats. */
public class MathHelper {

    private static final MathHelper INSTANCE = new MathHelper();

    public static MathHelper getInstance() {
        return INSTANCE;
    }

    /** v1 / v2, rounded half-up to 10 decimals. */
    public float div(float v1, float v2) {
        return new BigDecimal(Float.toString(v1))
                .divide(new BigDecimal(Float.toString(v2)), 10, RoundingMode.HALF_UP).floatValue();
    }

    /** v rounded half-up to scale decimals: round(7.5049f, 2) gives 7.5f. */
    public float round(float v, int scale) {
        return new BigDecimal(Float.toString(v)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}
