/*
 * Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.notification)
 * CustomNotificationBuilder: not the real SDK, only what this project calls.
 */
package com.alibaba.sdk.android.push.notification;

import android.util.SparseArray;

/** Keeps the notification styles by id; a pushed message names the id of the style it uses. */
public class CustomNotificationBuilder {
    private static final CustomNotificationBuilder sInstance = new CustomNotificationBuilder();
    private final SparseArray<BasicCustomPushNotification> mStyles = new SparseArray<>();

    public static CustomNotificationBuilder getInstance() {
        return sInstance;
    }

    public boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        if (notification == null) return false;
        mStyles.put(id, notification);
        return true;
    }
}
