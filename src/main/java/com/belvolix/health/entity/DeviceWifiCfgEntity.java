package com.belvolix.health.entity;

/**
 * One Wi-Fi network stored on a hub, as the getWifiCfg reply lists it.
 */
public class DeviceWifiCfgEntity {
    private int dbid;       // 配置ID，应答中的 "id"
    private String ssid;
    private String password;

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
