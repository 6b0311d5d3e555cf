package com.belvolix.health.pojo;

/**
 * A firmware upgrade progress report, read with Gson from the devUpgrade reply
 * {"devdbid":…,"progress":…,"describe":"…"}.
 */
public class DevUpgrade {
    private int devdbid;        // 设备ID
    private int progress;       // 升级进度百分比
    private String describe;    // 进度说明

    public int getDevdbid() {
        return devdbid;
    }

    public int getProgress() {
        return progress;
    }

    public String getDescribe() {
        return describe;
    }
}
