/*
 * Stand-in for Aliyun Mobile Analytics (MAN, com.alibaba.sdk.android.man) analytics API: not the
 * real SDK, only what this project calls. Nothing is sent anywhere; the events are only logged.
 */
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class MANAnalytics {
    private static final String TAG = "MANAnalytics";
    private String mUserNick = "";

    public void init(Application application, Context context) {
        Log.d(TAG, "init");
    }

    /** The signed-in account the following events belong to; empty strings after sign-out. */
    public void updateUserAccount(String userNick, String userId) {
        mUserNick = userNick == null ? "" : userNick;
        Log.d(TAG, "updateUserAccount: " + mUserNick);
    }

    public void userRegister(String userNick) {
        Log.d(TAG, "userRegister: " + userNick);
    }
}
