/*
 * Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push) HonorRegister, the Honor vendor
 * channel: not the real SDK, only what this project calls.
 */
package com.alibaba.sdk.android.push;

import android.app.Application;
import android.util.Log;

public class HonorRegister {
    private static final String TAG = "HonorRegister";

    /** No Honor push service is reachable from the stand-in: returns false (not registered). */
    public static boolean register(Application application) {
        Log.d(TAG, "register: no Honor push channel in this build");
        return false;
    }
}
