/*
 * Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.register) VivoRegister, the vivo
 * vendor channel: not the real SDK, only what this project calls.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    private static final String TAG = "VivoRegister";

    /** No vivo push service is reachable from the stand-in: returns false (not registered). */
    public static boolean register(Context context) {
        Log.d(TAG, "register: no vivo push channel in this build");
        return false;
    }
}
