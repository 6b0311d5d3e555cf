/*
 * Stand-in for the Aliyun carrier one-key login SDK (com.mobile.auth.gatewayauth.model) TokenRet:
 * not the real SDK, only what this project calls.
 */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON a TokenResultListener receives: {"code":"…","msg":"…","token":"…"}. */
public class TokenRet {
    private String mCode = "";
    private String mMsg = "";
    private String mToken = "";

    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            JSONObject o = new JSONObject(json);
            ret.mCode = o.optString("code");
            ret.mMsg = o.optString("msg");
            ret.mToken = o.optString("token");
        } catch (JSONException | NullPointerException e) {
            // Not JSON: all fields stay empty.
        }
        return ret;
    }

    public String getCode() {
        return mCode;
    }

    public String getToken() {
        return mToken;
    }
}
