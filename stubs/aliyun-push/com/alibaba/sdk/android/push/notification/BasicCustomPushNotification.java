/*
 * Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.notification)
 * BasicCustomPushNotification: not the real SDK, only what this project calls.
 */
package com.alibaba.sdk.android.push.notification;

/** A notification style: how a pushed notice reminds the user and which status-bar icon it shows. */
public class BasicCustomPushNotification {
    private int mRemindType;
    private int mStatusBarDrawable;

    public void setRemindType(int remindType) {
        mRemindType = remindType;
    }

    public void setStatusBarDrawable(int drawableId) {
        mStatusBarDrawable = drawableId;
    }
}
