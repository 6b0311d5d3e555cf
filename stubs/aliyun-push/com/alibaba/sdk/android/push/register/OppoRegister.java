/*
 * Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.register) OppoRegister, the OPPO
 * vendor channel: not the real SDK, only what this project calls.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    private static final String TAG = "OppoRegister";

    /** No OPPO push service is reachable from the stand-in: returns false (not registered). */
    public static boolean register(Context context, String appId, String appKey) {
        Log.d(TAG, "register: no OPPO push channel in this build");
        return false;
    }
}
