/*
 * Reads this app's own version name and code from the package manager. A failed lookup gives an
 * empty name or code 0 instead of an exception.
 */
package com.belvolix.health.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 应用版本信息
 */
public class AppUtil {

    private static final String TAG = "AppUtil";

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be null when the manifest sets none, and that case also yields the empty
        // string.
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which already includes both version
            // fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getPackageInfo:" + e.getMessage());
            return null;
        }
    }
}
