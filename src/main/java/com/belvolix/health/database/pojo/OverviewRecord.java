/*
 * Holds one stored summary row, linked to a measurement record through the integer guid. It also
 * carries the member id, a savetype code, a surveytype code and a free-text content string.
 * Extending LitePalSupport lets LitePal persist and load instances. Apart from toString, the class
 * has no logic beyond field access.
 */
package com.belvolix.health.database.pojo;

import org.litepal.crud.LitePalSupport;

/**
 * @Description: 概述表
 */

public class OverviewRecord extends LitePalSupport {

    private String onlyId;      //唯一ID
    private int dbid;          //数据库ID
    private String surveytime; //测量时间
    /**
     * Integer link to a measurement record; the int type means an unset value reads as 0, not
     * null.
     */
    private int guid;     //测量记录ID
    private int surveymemberid;  //测量人ID
    /**
     * Plain int code; this class does not check it against any fixed set of values.
     */
    private int savetype;       //保存类型
    private int surveytype;     //测量概述内容枚举Id
    private String content;              //测量内容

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

    public String getSurveytime() {
        return surveytime;
    }

    public void setSurveytime(String surveytime) {
        this.surveytime = surveytime;
    }

    public int getGuid() {
        return guid;
    }

    public void setGuid(int guid) {
        this.guid = guid;
    }

    public int getSurveymemberid() {
        return surveymemberid;
    }

    public void setSurveymemberid(int surveymemberid) {
        this.surveymemberid = surveymemberid;
    }

    public int getSavetype() {
        return savetype;
    }

    public void setSavetype(int savetype) {
        this.savetype = savetype;
    }

    public int getSurveytype() {
        return surveytype;
    }

    public void setSurveytype(int surveytype) {
        this.surveytype = surveytype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // The output is labelled htsurveyrecord and shows surveytype under the key surveyMsgType,
        // so search logs for those labels. onlyId and content are not printed.
        return "htsurveyrecord{" +
                "dbid=" + dbid +
                ", surveytime='" + surveytime + '\'' +
                ", guid=" + guid +
                ", surveymemberid=" + surveymemberid +
                ", savetype=" + savetype +
                ", surveyMsgType=" + surveytype +
                '}';
    }

}
