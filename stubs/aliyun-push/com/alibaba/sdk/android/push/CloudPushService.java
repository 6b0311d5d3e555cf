/*
 * Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push) CloudPushService: not the real SDK,
 * only what this project calls.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

/** The push channel of this app, obtained from PushServiceFactory.getCloudPushService(). */
public interface CloudPushService {
    /** Opens the push channel; the outcome arrives through the callback. */
    void register(Context context, CommonCallback callback);

    /** The id the push server knows this install by, or null while no channel is open. */
    String getDeviceId();

    void setLogLevel(int level);
}
