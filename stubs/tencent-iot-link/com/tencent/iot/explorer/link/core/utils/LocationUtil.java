/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.utils)
 * LocationUtil: not the real SDK, only what this project calls.
 */
package com.tencent.iot.explorer.link.core.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {
    /** Whether the phone's location service is on (GPS or network provider). */
    public static boolean isLocationServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
