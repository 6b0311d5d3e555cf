/*
 * Holds one survey history row: ids for the record, the device and the member, a time string, a
 * message string and an integer type. No constructor is declared, so new uses the Java default
 * one, leaving ints at 0 and strings null until setters or same-package code assign them.
 */
package com.belvolix.health.entity;

public class SurveyHistoryOverviewEntity {
    int dbid;
    int devdbid;
    int surveymemberid;
    String surveytime;
    String surveymsg;
    int surveytype;

    /**
     * Has a void return type, so it is an ordinary method called on an existing object; it fills
     * five fields and leaves surveymemberid as it was.
     */
    public void SurveyHistoryOverviewEntity(int dbid,int devdbid,String surveytime,String surveymsg,int surveytype){
        this.dbid=dbid;
        this.devdbid=devdbid;
        this.surveytime=surveytime;
        this.surveymsg=surveymsg;
        this.surveytype=surveytype;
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

    public int getSurveytype() {
        return surveytype;
    }

    public void setSurveytype(int surveytype) {
        this.surveytype = surveytype;
    }

    public int getSurveymemberid() {
        return surveymemberid;
    }

    public void setSurveymemberid(int surveymemberid) {
        this.surveymemberid = surveymemberid;
    }
}
