/*
 * Stand-in for Aliyun EMAS crash reporting (com.alibaba.ha.adapter) AliHaAdapter: not the real SDK,
 * only what this project calls. No crash data is collected or sent; start only logs.
 */
package com.alibaba.ha.adapter;

import android.util.Log;

import java.util.EnumSet;

public class AliHaAdapter {
    private static final String TAG = "AliHaAdapter";
    private static final AliHaAdapter sInstance = new AliHaAdapter();
    private final EnumSet<Plugin> mPlugins = EnumSet.noneOf(Plugin.class);

    public static AliHaAdapter getInstance() {
        return sInstance;
    }

    public synchronized void addPlugin(Plugin plugin) {
        mPlugins.add(plugin);
    }

    public synchronized void start(AliHaConfig config) {
        Log.d(TAG, "start: " + mPlugins + ", version " + (config == null ? "" : config.appVersion));
    }
}
