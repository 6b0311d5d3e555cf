/*
 * Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push) CommonCallback: not the real SDK,
 * only what this project calls.
 */
package com.alibaba.sdk.android.push;

/** Result of an asynchronous push-service call. */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
