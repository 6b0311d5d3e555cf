/*
 * Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.noonesdk) PushServiceFactory: not the
 * real SDK, only what this project calls. There is no push server behind it: register reports that
 * the channel could not be opened, and getDeviceId stays null, so the app logs in with an empty
 * push device id.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static final String TAG = "PushServiceFactory";
    private static CloudPushService sService;

    public static synchronized void init(Context context) {
        if (sService == null) sService = new StandInPushService();
    }

    public static synchronized CloudPushService getCloudPushService() {
        if (sService == null) sService = new StandInPushService();
        return sService;
    }

    private static class StandInPushService implements CloudPushService {
        private int mLogLevel;

        @Override
        public void register(Context context, CommonCallback callback) {
            Log.d(TAG, "register: no push server in this build");
            if (callback != null) callback.onFailed("-1", "push service unavailable");
        }

        @Override
        public String getDeviceId() {
            return null;
        }

        @Override
        public void setLogLevel(int level) {
            mLogLevel = level;
        }
    }
}
