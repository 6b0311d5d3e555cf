/*
 * Carries one sub-device sync result: row and device ids, a model code, a MAC address string and
 * two integer outcome codes. The only constructor takes all six values, so every instance is
 * filled at creation and the field initializers are always overwritten by it.
 */
package com.belvolix.health.entity;

public class SubDevSyncRltEntity {
    /**
     * Fields are package-private, so code in this package can read and write them without going
     * through the accessors.
     */
    int dbid=0;
    int devDBID=0;
    int devModel=0;
    String macAddr="";
    int syncResult=0;
    int setReponse=0;

    /**
     * macAddr is stored exactly as passed, so a null argument replaces the empty-string default.
     */
    public SubDevSyncRltEntity(int dbid, int devDBID, int devModel, String macAddr, int syncResult, int setReponse) {
        this.dbid = dbid;
        this.devDBID = devDBID;
        this.devModel = devModel;
        this.macAddr = macAddr;
        this.syncResult = syncResult;
        this.setReponse = setReponse;
    }

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public int getDevDBID() {
        return devDBID;
    }

    public void setDevDBID(int devDBID) {
        this.devDBID = devDBID;
    }

    public int getDevModel() {
        return devModel;
    }

    public void setDevModel(int devModel) {
        this.devModel = devModel;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public int getSyncResult() {
        return syncResult;
    }

    public void setSyncResult(int syncResult) {
        this.syncResult = syncResult;
    }

    public int getSetReponse() {
        return setReponse;
    }

    public void setSetReponse(int setReponse) {
        this.setReponse = setReponse;
    }
}
