/*
 * Holds a measurement record like SurveyRecord, without the recycle marker. It adds lastOnlyId,
 * lastDbid and logLevel. Static helpers match those in SurveyRecord: a dbid list, an onlyId list,
 * and conversion back to new SurveyRecord objects. The conversion keeps only the shared fields, so
 * the three extra fields are lost. Records produced from SurveyRecord.toSurveyRecordSDetail start
 * with the extra fields at null or 0, and the callers must set them.
 */
package com.belvolix.health.database.pojo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class SurveyRecordDetail extends LitePalSupport {

    /**
     * Neither conversion in these classes sets this field, so it is null until setLastOnlyId is
     * called; toString also leaves it out.
     */
    private String lastOnlyId;
    private String onlyId;      //唯一ID
    /**
     * An int defaulting to 0; unlike lastOnlyId it is included in toString.
     */
    private int lastDbid;
    private int dbid;          //数据库ID
    private int devdbid;       //设备ID
    private String surveytime; //测量时间
    private int guid;          //测量记录ID
    private int surveymemberid; //测量人ID
    private int subdevid;       //设备ID
    private int subdevuserid;   //设备中测量人ID
    private int savetype;         //数据、波形、图片
    private int surveyMsgType;    //具体类型
    private boolean start;      //开始、结束
    private boolean end;
    private String content;              //数据内容

    /**
     * Not copied by either list conversion and not printed by toString; it is reachable only
     * through its getter and setter.
     */
    private int logLevel;

    public String getLastOnlyId() {
        return lastOnlyId;
    }

    public void setLastOnlyId(String lastOnlyId) {
        this.lastOnlyId = lastOnlyId;
    }

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public int getLastDbid() {
        return lastDbid;
    }

    public void setLastDbid(int lastDbid) {
        this.lastDbid = lastDbid;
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

    public int getSubdevid() {
        return subdevid;
    }

    public void setSubdevid(int subdevid) {
        this.subdevid = subdevid;
    }

    public int getSubdevuserid() {
        return subdevuserid;
    }

    public void setSubdevuserid(int subdevuserid) {
        this.subdevuserid = subdevuserid;
    }

    public int getSavetype() {
        return savetype;
    }

    public void setSavetype(int savetype) {
        this.savetype = savetype;
    }

    public int getSurveyMsgType() {
        return surveyMsgType;
    }

    public void setSurveyMsgType(int surveyMsgType) {
        this.surveyMsgType = surveyMsgType;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String toString() {
        // Prints lastDbid but not lastOnlyId, onlyId or logLevel, so those values must be read
        // through their getters when debugging.
        return "SurveyRecordDetail{" +
                "lastDbid=" + lastDbid +
                ", dbid=" + dbid +
                ", devdbid=" + devdbid +
                ", surveytime='" + surveytime + '\'' +
                ", guid=" + guid +
                ", surveymemberid=" + surveymemberid +
                ", subdevid=" + subdevid +
                ", subdevuserid=" + subdevuserid +
                ", savetype=" + savetype +
                ", surveyMsgType=" + surveyMsgType +
                ", start=" + start +
                ", end=" + end +
                ", content='" + content + '\'' +
                '}';
    }

    /**
     * Returns dbids in input order, keeping duplicates; an empty list gives an empty result, and a
     * null list throws at datas.size().
     */
    public static List<Integer> getDbIdList(List<SurveyRecordDetail> datas) {
        List<Integer> dbids = new ArrayList<>();
        if (datas.size() != 0) {
            for (SurveyRecordDetail data : datas) {
                dbids.add(data.getDbid());
            }
        }
        return dbids;
    }

    /**
     * One entry per detail in input order; null onlyIds are added as null.
     */
    public static List<String> getOnlyIdList(List<SurveyRecordDetail> datas) {
        List<String> onlyIds = new ArrayList<>();
        for (SurveyRecordDetail data : datas) {
            onlyIds.add(data.getOnlyId());
        }
        return onlyIds;
    }

    /**
     * Creates a new SurveyRecord for each detail, copying the fields shared with SurveyRecord.
     * lastOnlyId, lastDbid and logLevel are dropped, and recycled on the new record is 0. For
     * example, a detail with dbid 7 and lastDbid 3 gives a record with dbid 7, recycled 0 and no
     * trace of 3.
     */
    public static List<SurveyRecord> toSurveyRecordS(List<SurveyRecordDetail> details) {
        List<SurveyRecord> datas = new ArrayList<>();
        for (SurveyRecordDetail detail : details) {
            SurveyRecord data = new SurveyRecord();
            data.setOnlyId(detail.getOnlyId());
            data.setDbid(detail.getDbid());
            data.setDevdbid(detail.getDevdbid());
            data.setSurveytime(detail.getSurveytime());
            data.setGuid(detail.getGuid());
            data.setSurveymemberid(detail.getSurveymemberid());
            data.setSubdevid(detail.getSubdevid());
            data.setSubdevuserid(detail.getSubdevuserid());
            data.setSavetype(detail.getSavetype());
            data.setSurveyMsgType(detail.getSurveyMsgType());
            data.setStart(detail.isStart());
            data.setEnd(detail.isEnd());
            data.setContent(detail.getContent());
            datas.add(data);
        }
        return datas;
    }

}
