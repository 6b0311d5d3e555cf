package com.belvolix.health.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One firmware file offered by the devUpgradeCheck reply. fwfileflag 0 is the release firmware,
 * any other value a beta; fwfileenable 1 means the device may take it. The entry for the hub's
 * release firmware keeps the other offered files in devUpgradeCheckList.
 */
public class DevUpgradeCheck {
    private int devdbid;            // 设备ID
    private String fwfileversion;   // 固件版本
    private String fwfilemsg;       // 固件说明
    private int fwfileenable;       // 1 可升级
    private int fwfileflag;         // 0 正式版，其他为测试版
    private String devversion = ""; // 设备当前固件版本（应答顶层）

    public List<DevUpgradeCheck> devUpgradeCheckList = new ArrayList<>();

    public int getDevdbid() {
        return devdbid;
    }

    public void setDevdbid(int devdbid) {
        this.devdbid = devdbid;
    }

    public String getFwfileversion() {
        return fwfileversion;
    }

    public void setFwfileversion(String fwfileversion) {
        this.fwfileversion = fwfileversion;
    }

    public String getFwfilemsg() {
        return fwfilemsg;
    }

    public void setFwfilemsg(String fwfilemsg) {
        this.fwfilemsg = fwfilemsg;
    }

    public int getFwfileenable() {
        return fwfileenable;
    }

    public void setFwfileenable(int fwfileenable) {
        this.fwfileenable = fwfileenable;
    }

    public int getFwfileflag() {
        return fwfileflag;
    }

    public void setFwfileflag(int fwfileflag) {
        this.fwfileflag = fwfileflag;
    }

    public String getDevversion() {
        return devversion;
    }

    public void setDevversion(String devversion) {
        this.devversion = devversion;
    }
}
