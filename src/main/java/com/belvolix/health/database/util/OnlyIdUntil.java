/*
 * Builds the onlyId key that identifies a record by its dbid and surveymemberid. Every overload
 * uses the same format, so keys stored for one record type match lookups made with raw ids.
 */
package com.belvolix.health.database.util;

import com.belvolix.health.database.pojo.OverviewRecord;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.pojo.SurveyRecordDetail;

public class OnlyIdUntil {

    private static String concat(int dbid, int surveymemberid) {
        // Gives the decimal dbid, a comma, then the member id; for example, dbid 12 and member 5
        // give "12,5", and a negative value keeps its sign, as in "-1,5".
        return dbid + "," + surveymemberid;
    }

    public static String getOnlyId(SurveyRecord sr) {
        return concat(sr.getDbid(), sr.getSurveymemberid());
    }

    public static String getOnlyId(SurveyRecordDetail srd) {
        return concat(srd.getDbid(), srd.getSurveymemberid());
    }

    public static String getOnlyId(OverviewRecord or) {
        return concat(or.getDbid(), or.getSurveymemberid());
    }

    public static String getOnlyId(int dbid, int surveymemberid) {
        return concat(dbid, surveymemberid);
    }

}
