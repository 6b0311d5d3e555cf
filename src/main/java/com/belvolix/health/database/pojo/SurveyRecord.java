/*
 * Holds one stored measurement record: device and sub-device ids, the measuring member, save and
 * message type codes, a recycle marker, start/end flags and the data content. Static helpers turn
 * a list of records into a list of dbids, a list of onlyIds, or a list of new SurveyRecordDetail
 * copies. SurveyRecordDetail.toSurveyRecordS turns those copies back into records. Neither
 * direction carries recycled, so a round trip resets it to 0.
 */
package com.belvolix.health.database.pojo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class SurveyRecord extends LitePalSupport {

    private String onlyId;      //唯一ID
    private int dbid;          //数据库ID
    private int devdbid;       //设备ID
    private String surveytime; //测量时间
    private int guid;          //测量记录ID
    private int surveymemberid; //测量人ID
    private int subdevid;       //设备ID
    private int subdevuserid;   //设备中测量人ID
    private int savetype;         //数据、波形、图片
    private int surveyMsgType;    //具体类型
    /**
     * Stored as an int, not a boolean; toSurveyRecordSDetail does not copy it, because
     * SurveyRecordDetail has no such field.
     */
    private int recycled;       //回收站
    /**
     * start and end are two independent booleans, so no code here stops both from being true, or
     * both false, at once.
     */
    private boolean start;      //开始、结束
    private boolean end;
    private String content;              //数据内容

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

    public int getRecycled() {
        return recycled;
    }

    public void setRecycled(int recycled) {
        this.recycled = recycled;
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

    @Override
    public String toString() {
        return "SurveyRecord{" +
                "dbid=" + dbid +
                ", devdbid=" + devdbid +
                ", surveytime='" + surveytime + '\'' +
                ", guid=" + guid +
                ", surveymemberid=" + surveymemberid +
                ", subdevid=" + subdevid +
                ", subdevuserid=" + subdevuserid +
                ", savetype=" + savetype +
                ", surveyMsgType=" + surveyMsgType +
                ", recycled=" + recycled +
                ", start=" + start +
                ", end=" + end +
                ", content='" + content + '\'' +
                '}';
    }

    /**
     * Result order follows the input, and duplicate dbids are kept. An empty list gives an empty
     * result, and a null list throws at datas.size().
     */
    public static List<Integer> getDbIdList(List<SurveyRecord> datas) {
        List<Integer> dbids = new ArrayList<>();
        if (datas.size() != 0) {
            for (SurveyRecord data : datas) {
                dbids.add(data.getDbid());
            }
        }
        return dbids;
    }

    /**
     * One entry per record in input order; a record whose onlyId is null adds a null entry.
     */
    public static List<String> getOnlyIdList(List<SurveyRecord> datas) {
        List<String> onlyIds = new ArrayList<>();
        for (SurveyRecord data : datas) {
            onlyIds.add(data.getOnlyId());
        }
        return onlyIds;
    }

    /**
     * Builds a fresh SurveyRecordDetail for each record, so later setter calls on a detail leave
     * the source record unchanged. Every field that SurveyRecordDetail shares with this class is
     * copied, and recycled is dropped. lastOnlyId, lastDbid and logLevel keep their defaults:
     * null, 0 and 0. For example, a record with dbid 5 and recycled 1 becomes a detail with dbid 5
     * and lastDbid 0, with no recycle marker.
     */
    public static List<SurveyRecordDetail> toSurveyRecordSDetail(List<SurveyRecord> datas) {
        List<SurveyRecordDetail> details = new ArrayList<>();
        for (SurveyRecord data : datas) {
            SurveyRecordDetail detail = new SurveyRecordDetail();
            detail.setOnlyId(data.getOnlyId());
            detail.setDbid(data.getDbid());
            detail.setDevdbid(data.getDevdbid());
            detail.setSurveytime(data.getSurveytime());
            detail.setGuid(data.getGuid());
            detail.setSurveymemberid(data.getSurveymemberid());
            detail.setSubdevid(data.getSubdevid());
            detail.setSubdevuserid(data.getSubdevuserid());
            detail.setSavetype(data.getSavetype());
            detail.setSurveyMsgType(data.getSurveyMsgType());
            detail.setStart(data.isStart());
            detail.setEnd(data.isEnd());
            // content is copied by reference; Strings cannot change, so the copy still stays
            // independent of the source.
            detail.setContent(data.getContent());
            details.add(detail);
        }
        return details;
    }
}
