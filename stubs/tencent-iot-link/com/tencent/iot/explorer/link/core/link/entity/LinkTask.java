/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link.entity)
 * LinkTask: not the real SDK, only what this project calls.
 */
package com.tencent.iot.explorer.link.core.link.entity;

import android.location.Location;

/** One network setup: the router's SSID, BSSID and password, the bind token, location and region. */
public class LinkTask {
    private String mSsid = "";
    private String mBssid = "";
    private String mPassword = "";
    private String mAccessToken = "";
    private Location mLocation;
    private String mRegion = "";

    public String getMSsid() {
        return mSsid;
    }

    public void setMSsid(String ssid) {
        mSsid = ssid;
    }

    public void setMBssid(String bssid) {
        mBssid = bssid;
    }

    public String getMPassword() {
        return mPassword;
    }

    public void setMPassword(String password) {
        mPassword = password;
    }

    public String getMAccessToken() {
        return mAccessToken;
    }

    public void setMAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setMLocation(Location location) {
        mLocation = location;
    }

    public void setMRegion(String region) {
        mRegion = region;
    }
}
