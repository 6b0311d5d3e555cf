package com.belvolix.health.entity;

/**
 * One device adaptation request (a type-1 work order): when it was filed, the model and MAC of
 * the device asked for, and its state.
 */
public class SurveyDevAdapterEntity {
    private int dbid;               // 工单ID
    private String addTime;         // 提交时间
    private int state;              // 工单状态
    private String surveyDevModel;  // 设备型号
    private String surveyDevMac;    // 设备 MAC

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSurveyDevModel() {
        return surveyDevModel;
    }

    public void setSurveyDevModel(String surveyDevModel) {
        this.surveyDevModel = surveyDevModel;
    }

    public String getSurveyDevMac() {
        return surveyDevMac;
    }

    public void setSurveyDevMac(String surveyDevMac) {
        this.surveyDevMac = surveyDevMac;
    }
}
