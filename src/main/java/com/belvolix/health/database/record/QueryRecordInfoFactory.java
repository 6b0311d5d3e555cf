/*
 * Builds QueryRecordInfo objects for the common query shapes by choosing which builder fields to
 * set, so that QueryRecordType.getQueryType lands on the intended type. Two methods adjust the
 * result after build: newInitQueryInfo forces the type and sign, and the copying overload carries
 * the original's sign over. All methods propagate the builder's exception when context is null.
 */
package com.belvolix.health.database.record;

import android.content.Context;

public class QueryRecordInfoFactory {

    /**
     * With only times and a member set, getQueryType gives QUERY_UNASSIGNED for member 0 or
     * QUERY_ALL otherwise. That is why the type is forced to QUERY_INIT afterwards and sign is
     * replaced by the caller's value.
     */
    public static QueryRecordInfo newInitQueryInfo(String start, String end, int memberId, int sign, Context context) throws Exception {
        QueryRecordInfo queryRecordInfo = QueryRecordInfo.builder()
                .startTime(start)
                .endTime(end)
                .surveyMemberId(memberId)
                .context(context)
                .build();
        queryRecordInfo.setQueryType(QueryRecordType.QUERY_INIT);
        queryRecordInfo.setSign(sign);
        return queryRecordInfo;
    }

    /**
     * Copies every field except dbId into a new time window and recomputes the type, so an
     * original forced to QUERY_INIT comes back as whatever getQueryType derives; only sign is
     * copied as is.
     */
    public static QueryRecordInfo newQueryInfo(QueryRecordInfo originQueryInfo, String startTimeString, String endTimeString) throws Exception {
        QueryRecordInfo queryInfo = newQueryInfo(startTimeString,
                endTimeString,
                originQueryInfo.getSurveyType(),
                originQueryInfo.getSurveyMemberId(),
                originQueryInfo.getSaveType(),
                originQueryInfo.getRecycled(),
                originQueryInfo.getContext());
        queryInfo.setSign(originQueryInfo.getSign());
        return queryInfo;
    }

    public static QueryRecordInfo newQueryInfo(String startTimeString, String endTimeString, Integer surveyType, Integer surveyMemberId, Integer saveType, Integer recycled, Context context) throws Exception {
        return QueryRecordInfo.builder()
                .startTime(startTimeString)
                .endTime(endTimeString)
                .surveyType(surveyType)
                .surveyMemberId(surveyMemberId)
                .saveType(saveType)
                .recycled(recycled)
                .context(context)
                .build();
    }

    /**
     * A non-null dbId makes getQueryType return QUERY_COMMON_BY_ID whatever the other fields hold.
     */
    public static QueryRecordInfo newByIdQueryInfo(int dbid, Integer surveyMemberId, Context context) throws Exception {
        return QueryRecordInfo.builder()
                .dbId(dbid)
                .surveyMemberId(surveyMemberId)
                .context(context)
                .build();
    }

    /**
     * With dbId and surveyType left null, saveType 2 always selects QUERY_CUSTOM.
     */
    public static QueryRecordInfo newCustomQueryInfo(String startString, String endString, Integer surveyMemberId, Context context) throws Exception {
        return QueryRecordInfo.builder()
                .startTime(startString)
                .endTime(endString)
                .surveyMemberId(surveyMemberId)
                .saveType(2)
                .context(context)
                .build();
    }
}
