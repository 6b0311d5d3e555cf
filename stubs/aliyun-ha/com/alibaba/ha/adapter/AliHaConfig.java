/*
 * Stand-in for Aliyun EMAS crash reporting (com.alibaba.ha.adapter) AliHaConfig: not the real SDK,
 * only what this project calls.
 */
package com.alibaba.ha.adapter;

import android.app.Application;
import android.content.Context;

/** Start-up settings, filled in field by field by the caller. */
public class AliHaConfig {
    public String appKey;
    public String appVersion;
    public String appSecret;
    public String channel;
    public Application application;
    public Context context;
    public boolean isAliyunos;
    public String userNick;
}
