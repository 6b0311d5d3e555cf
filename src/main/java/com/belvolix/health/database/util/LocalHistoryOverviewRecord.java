/*
 * Wraps LitePal calls that read, count, delete and store HistoryOverviewRecord rows keyed by dbid,
 * surveymemberid and surveytype, and converts a stored row into a SurveyHistoryOverviewEntity.
 * Each method runs one query of its own on the caller's thread and keeps no state between calls.
 * Lookups by dbid go through the onlyId string that OnlyIdUntil builds.
 */
package com.belvolix.health.database.util;

import com.belvolix.health.database.pojo.HistoryOverviewRecord;
import com.belvolix.health.entity.SurveyHistoryOverviewEntity;

import java.util.List;

import org.litepal.LitePal;

public class LocalHistoryOverviewRecord {

    public static int delAllHistoryOverviewRecord() {
        return LitePal.deleteAll(HistoryOverviewRecord.class);
    }

    /**
     * Returns the number of matching rows rather than a flag, so callers compare it with zero.
     */
    public static int isExistHistoryOverviewRecord(int dbid, int surveymemberid) {
        return LitePal.where("dbid = ? and surveymemberid=?", String.valueOf(dbid), String.valueOf(surveymemberid)).count(HistoryOverviewRecord.class);
    }

    /**
     * 删除
     */
    public static int delHistoryOverviewRecord(int surveytype, int surveymemberid) {
        return LitePal.deleteAll(HistoryOverviewRecord.class, "surveytype = ? and surveymemberid=?", String.valueOf(surveytype), String.valueOf(surveymemberid));
    }

    /**
     * 删除
     */
    public static int delHistoryOverviewRecord(int surveymemberid) {
        return LitePal.deleteAll(HistoryOverviewRecord.class, "surveymemberid=?", String.valueOf(surveymemberid));
    }

    /**
     * 查询
     */
    public static List<HistoryOverviewRecord> queryHistoryOverviewRecord(int surveytype, int surveymemberid) {
        // Sorted on surveytime descending, so the row with the largest surveytime comes first.
        return LitePal.where("surveytype=? and surveymemberid=?", String.valueOf(surveytype), String.valueOf(surveymemberid)).order("surveytime desc").find(HistoryOverviewRecord.class);
    }

    public static HistoryOverviewRecord findHistoryOverviewRecord(int dbid, int surveymemberid) {
        // Matches the onlyId column rather than the dbid and surveymemberid columns; for example,
        // dbid 12 and member 5 look for "12,5".
        return LitePal.where("onlyId = ?", OnlyIdUntil.getOnlyId(dbid, surveymemberid)).findFirst(HistoryOverviewRecord.class);
    }

    public static boolean saveHistoryOverviewRecord(HistoryOverviewRecord record) {
        return record.save();
    }

    /**
     * Copies only these six fields, and a null record throws NullPointerException at the first
     * getter.
     */
    public static SurveyHistoryOverviewEntity parseSurveyHistoryOverview(HistoryOverviewRecord record) {
        SurveyHistoryOverviewEntity entity = new SurveyHistoryOverviewEntity();
        entity.setDbid(record.getDbid());
        entity.setDevdbid(record.getDevdbid());
        entity.setSurveytime(record.getSurveytime());
        entity.setSurveymsg(record.getSurveymsg());
        entity.setSurveytype(record.getSurveytype());
        entity.setSurveymemberid(record.getSurveymemberid());
        return entity;
    }

}
