/*
 * Holds one stored history summary entry: the device, measuring time, summary text, measuring
 * member and a numeric summary type code. Extending LitePalSupport lets LitePal map these fields
 * to table columns and save or query instances. The class itself has only plain accessors and a
 * toString.
 */
package com.belvolix.health.database.pojo;

import org.litepal.crud.LitePalSupport;

/**
 * @Description: 历史概述表
 */

public class HistoryOverviewRecord extends LitePalSupport {

    /**
     * String identifier kept alongside the integer dbid; toString does not print it.
     */
    private String onlyId;        //唯一ID
    private int dbid;             //数据库ID
    private int devdbid;          //设备ID
    private String surveytime;    //测量时间
    private String surveymsg;     //测量概述内容
    private int surveymemberid;   //测量人ID
    private int surveytype;       //测量概述内容枚举Id

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public int getDevdbid() {
        return devdbid;
    }

    public void setDevdbid(int devdbid) {
        this.devdbid = devdbid;
    }

    public String getSurveytime() {
        return surveytime;
    }

    public void setSurveytime(String surveytime) {
        this.surveytime = surveytime;
    }

    public String getSurveymsg() {
        return surveymsg;
    }

    public void setSurveymsg(String surveymsg) {
        this.surveymsg = surveymsg;
    }

    public int getSurveymemberid() {
        return surveymemberid;
    }

    public void setSurveymemberid(int surveymemberid) {
        this.surveymemberid = surveymemberid;
    }

    public int getSurveytype() {
        return surveytype;
    }

    public void setSurveytype(int surveytype) {
        this.surveytype = surveytype;
    }

    @Override
    public String toString() {
        // Prints every field except onlyId, so two entries that differ only in onlyId look
        // identical in log output.
        return "HistoryOverviewRecord{" +
                "dbid=" + dbid +
                ", devdbid=" + devdbid +
                ", surveytime='" + surveytime + '\'' +
                ", surveymsg='" + surveymsg + '\'' +
                ", surveymemberid=" + surveymemberid +
                ", surveytype=" + surveytype +
                '}';
    }
}
