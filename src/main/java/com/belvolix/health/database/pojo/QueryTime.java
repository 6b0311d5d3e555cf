package com.belvolix.health.database.pojo;

import org.litepal.crud.LitePalSupport;

/**
 * @Description: 查询时间表
 * One LitePal row per member and survey type (0 for all types): the time range whose records are
 * already held locally, so later queries only ask the server for what lies outside it.
 */
public class QueryTime extends LitePalSupport {

    private int surveymemberid;  //测量人ID
    private int surveytype;      //测量类型，0 为全部
    private String startTime;    //开始时间
    private String endTime;      //结束时间

    public void setSurveymemberid(int surveymemberid) {
        this.surveymemberid = surveymemberid;
    }

    public void setSurveytype(int surveytype) {
        this.surveytype = surveytype;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
