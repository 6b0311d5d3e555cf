/*
 * Stand-in for Aliyun Mobile Analytics (MAN, com.alibaba.sdk.android.man) service object: not the
 * real SDK, only what this project calls.
 */
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics mAnalytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return mAnalytics;
    }
}
