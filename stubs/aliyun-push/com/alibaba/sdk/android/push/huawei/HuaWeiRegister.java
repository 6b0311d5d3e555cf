/*
 * Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.huawei) HuaWeiRegister, the Huawei
 * vendor channel: not the real SDK, only what this project calls.
 */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    private static final String TAG = "HuaWeiRegister";

    /** No Huawei push service is reachable from the stand-in: returns false (not registered). */
    public static boolean register(Application application) {
        Log.d(TAG, "register: no Huawei push channel in this build");
        return false;
    }
}
