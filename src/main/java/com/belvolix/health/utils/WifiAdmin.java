/*
 * Wraps the system WifiManager, taken from the application context, to start scans, read their
 * results, look up a saved network by SSID and connect to it. It connects either to a saved
 * configuration or to a new one built from an SSID, a password and a cipher type. SSIDs and keys
 * are wrapped in double quotes, the form WifiConfiguration keeps for text values.
 */
package com.belvolix.health.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * 通过 WifiManager 扫描并连接 Wi-Fi（配网时连接设备热点）。
 */
public class WifiAdmin {

    private static final String TAG = "WifiAdmin";

    //加密方式
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
    }

    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        return mWifiManager.getScanResults();
    }

    //查找已保存的网络配置，没有返回 null
    public WifiConfiguration IsExsits(String ssid) {
        // The list can be null, for example when Wi-Fi is off, so that case returns null just like
        // a missing SSID.
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        // Saved SSIDs carry quotes, so a plain SSID Home is compared as "Home" with its quotes.
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration config : configs) {
            if (quoted.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    //连接已保存的网络
    public void Connect(WifiConfiguration config) {
        // Passing true lets the system try this network and disable the others; the result is only
        // logged.
        boolean ret = mWifiManager.enableNetwork(config.networkId, true);
        Log.d(TAG, "Connect:" + config.SSID + ",ret:" + ret);
    }

    //按 SSID、密码和加密方式新建网络并连接
    public void Connect(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // WEP puts the key in slot 0 with key management NONE and open or shared auth; WPA uses a
        // pre-shared key; any other type is an open network.
        switch (type) {
            case WIFICIPHER_WEP:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case WIFICIPHER_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        int netId = mWifiManager.addNetwork(config);
        Log.d(TAG, "Connect:" + ssid + ",netId:" + netId);
        // addNetwork returns -1 when it fails, and then nothing is enabled beyond the log line.
        if (netId != -1) {
            mWifiManager.enableNetwork(netId, true);
        }
    }
}
