/*
 * Holds one bound hub. The ten binding and permission values passed to the constructor stay fixed
 * afterwards, except status. Other code fills in the rest later through setters: online status,
 * list selection, device settings and firmware upgrade results. Callers read the sub-device and
 * sync-result lists directly through their public fields; these start empty and this class never
 * reassigns them. Until a setter runs, the settings and firmware fields keep their defaults: false
 * flags, 0 percentages, an empty version string, and a null check object and firmware strings.
 */
package com.belvolix.health.pojo;

import com.belvolix.health.entity.SubDevSyncRltEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A hub bound to the account, as the getDevices reply lists it, with its Bluetooth sub-devices,
 * their sync results, its settings from getDevSet and its firmware check.
 */
public class DevManage {
    private int dbid;           // 绑定ID
    private int devdbid;        // 设备ID
    private int hosttype;       // 主机类型
    private int powertype;      // 权限类型，0 可管理设备
    private int power;          // 权限
    private int limittimetype;  // 限时类型
    private String limittime;   // 限时
    private int status;         // 1 在线
    private String name;        // 设备名称
    private String devsn;       // 设备序列号
    private boolean checked = false;    // 列表中是否被选中

    // 设备参数
    private boolean devAutoUpgrade = false; // 固件自动升级
    private int ledPercent;                 // 指示灯亮度百分比
    private int beepPercent;                // 蜂鸣器音量百分比
    private int boHBBeep;                   // bohbbeep 开关，1 开

    // 固件升级
    private String devVersion = "";         // 当前固件版本
    /**
     * Null until setDevUpgradeCheck is called, so a reader must handle null before the upgrade
     * check has been loaded.
     */
    private DevUpgradeCheck devUpgradeCheck;
    private boolean devUpdateEnable = false;  // 有正式版固件可升级
    private String devFwFileVersion;        // 可升级的固件版本
    private String devUpdateFwFileMsg;      // 可升级的固件说明

    /**
     * Public and mutable, so callers add and clear sub-devices on this list directly.
     */
    public ArrayList<BlueDev> mBlueDevList = new ArrayList<>();                     // 子设备
    public List<SubDevSyncRltEntity> subDevSyncRltEntityList = new ArrayList<>();    // 子设备同步结果

    /**
     * Sets only the binding fields and does not check them, so limittime, name and devsn keep
     * whatever the caller passes, null included.
     */
    public DevManage(int dbid, int devdbid, int hosttype, int powertype, int power, int limittimetype,
                     String limittime, int status, String name, String devsn) {
        this.dbid = dbid;
        this.devdbid = devdbid;
        this.hosttype = hosttype;
        this.powertype = powertype;
        this.power = power;
        this.limittimetype = limittimetype;
        this.limittime = limittime;
        this.status = status;
        this.name = name;
        this.devsn = devsn;
    }

    public int getDbid() {
        return dbid;
    }

    public int getDevdbid() {
        return devdbid;
    }

    public int getHosttype() {
        return hosttype;
    }

    public int getPowertype() {
        return powertype;
    }

    public int getPower() {
        return power;
    }

    public int getLimittimetype() {
        return limittimetype;
    }

    public String getLimittime() {
        return limittime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * status is the only constructor value with a setter, so the hub can be marked online or
     * offline without rebuilding the object.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getDevsn() {
        return devsn;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The boolean getters here are named get… rather than is…, so callers use getDevAutoUpgrade()
     * and getDevUpdateEnable().
     */
    public boolean getDevAutoUpgrade() {
        return devAutoUpgrade;
    }

    public void setDevAutoUpgrade(boolean devAutoUpgrade) {
        this.devAutoUpgrade = devAutoUpgrade;
    }

    public int getLedPercent() {
        return ledPercent;
    }

    public void setLedPercent(int ledPercent) {
        this.ledPercent = ledPercent;
    }

    public int getBeepPercent() {
        return beepPercent;
    }

    public void setBeepPercent(int beepPercent) {
        this.beepPercent = beepPercent;
    }

    public int getBoHBBeep() {
        return boHBBeep;
    }

    public void setBoHBBeep(int boHBBeep) {
        this.boHBBeep = boHBBeep;
    }

    public String getDevVersion() {
        return devVersion;
    }

    public void setDevVersion(String devVersion) {
        this.devVersion = devVersion;
    }

    public DevUpgradeCheck getDevUpgradeCheck() {
        return devUpgradeCheck;
    }

    public void setDevUpgradeCheck(DevUpgradeCheck devUpgradeCheck) {
        this.devUpgradeCheck = devUpgradeCheck;
    }

    public boolean getDevUpdateEnable() {
        return devUpdateEnable;
    }

    public void setDevUpdateEnable(boolean devUpdateEnable) {
        this.devUpdateEnable = devUpdateEnable;
    }

    public String getDevFwFileVersion() {
        return devFwFileVersion;
    }

    public void setDevFwFileVersion(String devFwFileVersion) {
        this.devFwFileVersion = devFwFileVersion;
    }

    public String getDevUpdateFwFileMsg() {
        return devUpdateFwFileMsg;
    }

    public void setDevUpdateFwFileMsg(String devUpdateFwFileMsg) {
        this.devUpdateFwFileMsg = devUpdateFwFileMsg;
    }
}
