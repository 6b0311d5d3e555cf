/*
 * Stand-in for Aliyun Mobile Analytics (MAN, com.alibaba.sdk.android.man) MANServiceProvider: not
 * the real SDK, only what this project calls.
 */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService sService = new MANService();

    public static MANService getService() {
        return sService;
    }
}
