/*
 * Keeps one start time and one end time for each pair of surveymemberid and surveytype as
 * QueryTime rows, and reads, deletes or rewrites them through LitePal. addQueryTime works as an
 * upsert: it reuses the row that findQueryTime returns, so repeated calls for the same pair change
 * that row instead of adding another.
 */
package com.belvolix.health.database.util;

import com.belvolix.health.database.pojo.QueryTime;

import java.util.List;

import org.litepal.LitePal;

public class LocalQueryTime {

    public static List<QueryTime> findAllQueryTime() {
        return LitePal.findAll(QueryTime.class);
    }

    public static List<QueryTime> findQueryTimes(int surveymemberid) {
        // Leaves out rows whose surveytype is 0, although findAllQueryTime and
        // findQueryTime(member, 0) still return them.
        return LitePal.where("surveymemberid=? AND surveytype<>0", surveymemberid + "").find(QueryTime.class);
    }

    public static QueryTime findQueryTime(int surveymemberid, int surveytype) {
        return LitePal.where("surveymemberid=? AND surveytype=?", surveymemberid + "", surveytype + "").findFirst(QueryTime.class);
    }

    public static int delQueryTime(int surveymemberid) {
        return LitePal.deleteAll(QueryTime.class, "surveymemberid=?", surveymemberid + "");
    }

    public static int delQueryTime(int surveymemberid, int surveytype) {
        return LitePal.deleteAll(QueryTime.class, "surveymemberid=? AND surveytype=?", surveymemberid + "", surveytype + "");
    }

    public static int delAllQueryTime() {
        return LitePal.deleteAll(QueryTime.class);
    }

    public static boolean addQueryTime(int surveymemberid, int surveytype, String startTime, String endTime) {
        // If several rows share the pair, only the first one found is updated.
        QueryTime time = findQueryTime(surveymemberid, surveytype);
        if (time == null) {
            time = new QueryTime();
            time.setSurveymemberid(surveymemberid);
            time.setSurveytype(surveytype);
        }
        time.setStartTime(startTime);
        time.setEndTime(endTime);
        // For a loaded row, save() updates it, and for a new row it inserts; the boolean reports
        // success.
        return time.save();
    }

    public static boolean updateQueryTime(QueryTime time) {
        return time.save();
    }

}
