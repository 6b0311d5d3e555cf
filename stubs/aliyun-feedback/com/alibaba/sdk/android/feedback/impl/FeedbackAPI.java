/*
 * Stand-in for Aliyun EMAS feedback (com.alibaba.sdk.android.feedback.impl) FeedbackAPI: not the
 * real SDK, only what this project calls. There is no feedback service behind it, so
 * openFeedbackActivity opens nothing and only logs.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";
    private static Application sApplication;
    private static String sUserNick = "";
    private static String sContactInfo = "";

    public static void init(Application application, String appKey, String appSecret) {
        sApplication = application;
    }

    public static void setUserNick(String userNick) {
        sUserNick = userNick == null ? "" : userNick;
    }

    public static void setDefaultUserContactInfo(String contactInfo) {
        sContactInfo = contactInfo == null ? "" : contactInfo;
    }

    public static void openFeedbackActivity() {
        Log.d(TAG, "openFeedbackActivity: no feedback service in this build (user " + sUserNick + ")");
    }
}
