/*
 * Wraps one private SharedPreferences file chosen by name. Reads give a default for missing keys,
 * and every write is saved asynchronously with apply().
 */
package com.belvolix.health.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装，按名称打开（如 "config"）。
 * 未保存的键：getString 返回 ""，getInt 返回 0。
 */
public class SPUtils {

    private final SharedPreferences mSp;

    public SPUtils(Context context, String name) {
        // MODE_PRIVATE means only this app can read the file.
        mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key and a saved empty string both return "".
        return mSp.getString(key, "");
    }

    public int getInt(String key) {
        return mSp.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after already sees the new value.
        mSp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }
}
