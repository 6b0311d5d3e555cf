/*
 * Stand-in for the Aliyun carrier one-key login SDK (com.mobile.auth.gatewayauth)
 * TokenResultListener: not the real SDK, only what this project calls.
 */
package com.mobile.auth.gatewayauth;

/** Both methods receive a JSON text that TokenRet.fromJson reads. */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
