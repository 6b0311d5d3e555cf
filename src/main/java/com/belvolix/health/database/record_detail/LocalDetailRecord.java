/*
 * Static LitePal lookups and deletes over stored SurveyRecordDetail rows. Rows are selected by the
 * lastOnlyId string that OnlyIdUntil builds from a (lastDbId, surveyMemberId) pair, by member id,
 * or by a substring of their content.
 */
package com.belvolix.health.database.record_detail;

import com.belvolix.health.database.pojo.SurveyRecordDetail;
import com.belvolix.health.database.util.OnlyIdUntil;

import java.util.List;

import org.litepal.LitePal;

public class LocalDetailRecord {

    public static List<SurveyRecordDetail> findDetailRecords(int lastDbid, int surveyMemberId) {
        return findDetailRecords(OnlyIdUntil.getOnlyId(lastDbid, surveyMemberId));
    }

    public static List<SurveyRecordDetail> findDetailRecords(String lastOnlyId) {
        return LitePal.where("lastOnlyId = ?", lastOnlyId).find(SurveyRecordDetail.class);
    }

    public static List<SurveyRecordDetail> findLastDetailRecords() {
        // A LIKE substring match on the stored text "end":true, so it only finds rows whose JSON
        // is written without spaces around the colon.
        return LitePal.where("content LIKE '%\"end\":true%'").find(SurveyRecordDetail.class);
    }

    public static int delDetailRecords(int lastDbid, int surveyMemberId) {
        return delDetailRecords(OnlyIdUntil.getOnlyId(lastDbid, surveyMemberId));
    }

    public static int delDetailRecords(String lastOnlyId) {
        return LitePal.deleteAll(SurveyRecordDetail.class, "lastOnlyId = ?", lastOnlyId);
    }

    public static int delDetailRecords(int surveyMemberId) {
        // The member id is passed as a string bind argument; the return value is the number of
        // rows deleted.
        return LitePal.deleteAll(SurveyRecordDetail.class, "surveymemberid = ?", surveyMemberId + "");
    }

    /**
     * Deletes every SurveyRecordDetail row with no condition.
     */
    public static int delAllDetailRecord() {
        return LitePal.deleteAll(SurveyRecordDetail.class);
    }

}
