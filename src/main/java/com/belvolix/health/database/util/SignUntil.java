/*
 * Packs a survey type and a six-digit millisecond stamp into one int: type 5 with stamp 123456
 * gives 5123456, and getType divides by 1000000 to get 5 back.
 */
package com.belvolix.health.database.util;

public class SignUntil {

    private static final int MAX_TYPE = 999;
    private static final int FACTOR = 1000000;

    public static int getTimeStamp() {
        // 最长得到的时间戳 999999
        return (int) (System.currentTimeMillis() % FACTOR);
    }

    public static int getSign(int type) {
        return getSign(type, getTimeStamp());
    }

    public static int getSign(int type, int timeStamp) {
        // 超过type 的最大值, 通过校验码查询时将变得不准确
        if (type > MAX_TYPE) {
            type %= (FACTOR / 100);
        }
        return type * FACTOR + timeStamp;
    }

    public static int getType(int sign) {
        return sign / FACTOR;
    }

}
