/*
 * Stand-in for the Aliyun carrier one-key login SDK (com.mobile.auth.gatewayauth)
 * PhoneNumberAuthHelper: not the real SDK, only what this project calls. No carrier gateway is
 * reachable from it, so the environment check and every token request are answered through
 * onTokenFailed ("service unavailable"); the password and SMS logins are the ways in.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    private static final String TAG = "PhoneNumberAuthHelper";
    /** The code the stand-in answers with: the one-key login service is not available. */
    private static final String CODE_UNAVAILABLE = "600099";
    private static PhoneNumberAuthHelper sInstance;

    private TokenResultListener mCheckListener;
    private TokenResultListener mAuthListener;
    private AuthUIConfig mUIConfig;
    private String mSdkInfo = "";
    private final Reporter mReporter = new Reporter();

    /** The check listener receives the result of checkEnvAvailable. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) sInstance = new PhoneNumberAuthHelper();
        sInstance.mCheckListener = listener;
        return sInstance;
    }

    public Reporter getReporter() {
        return mReporter;
    }

    public void setAuthSDKInfo(String info) {
        mSdkInfo = info == null ? "" : info;
    }

    public void checkEnvAvailable(int type) {
        if (mCheckListener != null) mCheckListener.onTokenFailed(unavailable());
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        mUIConfig = config;
    }

    public void setAuthListener(TokenResultListener listener) {
        mAuthListener = listener;
    }

    /** Would open the carrier page; here the listener set by setAuthListener hears the failure at once. */
    public void getLoginToken(Context context, int timeout) {
        Log.d(TAG, "getLoginToken: one-key login unavailable");
        if (mAuthListener != null) mAuthListener.onTokenFailed(unavailable());
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private static String unavailable() {
        try {
            return new JSONObject().put("code", CODE_UNAVAILABLE)
                    .put("msg", "one-key login service unavailable").toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Log switch of the SDK. */
    public static class Reporter {
        private boolean mLoggerEnable;

        public void setLoggerEnable(boolean enable) {
            mLoggerEnable = enable;
        }
    }
}
