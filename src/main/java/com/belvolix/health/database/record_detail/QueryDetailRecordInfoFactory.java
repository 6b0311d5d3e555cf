/*
 * Static helpers that build QueryDetailRecordInfo through its builder. One overload takes every
 * field. The other derives a new descriptor from an existing one: it replaces the ids, page and
 * log level, and keeps the survey type, sub-device fields, record, context, query type and sign.
 */
package com.belvolix.health.database.record_detail;

import android.content.Context;

import com.belvolix.health.database.pojo.SurveyRecord;

public class QueryDetailRecordInfoFactory {


    /**
     * The constructor recomputes queryType and sign, so both are copied back afterwards. The
     * derived request then keeps the sign the original was registered under, and
     * DetailRecordRequestPromise.findBySign can still route it.
     */
    public static QueryDetailRecordInfo newQueryDetailRecordInfo(QueryDetailRecordInfo info, Integer startDbId, Integer dbId, Integer surveyMemberId, Integer pageNo, Integer pageSize, Integer logLevel) throws Exception {
        QueryDetailRecordInfo newInfo = newQueryDetailRecordInfo(startDbId, dbId, info.getSurveyType(), surveyMemberId, pageNo, pageSize, info.getSubDevId(), info.getSubDevUserId(), logLevel, info.getRecord(), info.getContext());
        newInfo.setQueryType(info.getQueryType());
        newInfo.setSign(info.getSign());
        newInfo.setRecord(info.getRecord());
        return newInfo;
    }

    /**
     * Throws Exception when context is null, because build requires it.
     */
    public static QueryDetailRecordInfo newQueryDetailRecordInfo(Integer startDbid, Integer dbId, Integer surveyType, Integer surveyMemberId, Integer pageNo, Integer pageSize, Integer subDevId, Integer subDevUserId, Integer logLevel, SurveyRecord record, Context context) throws Exception {
        return QueryDetailRecordInfo.builder()
                .startDbId(startDbid)
                .lastDbId(dbId)
                .surveyType(surveyType)
                .surveyMemberId(surveyMemberId)
                .pageNo(pageNo)
                .pageSize(pageSize)
                .subDevId(subDevId)
                .subDevUserId(subDevUserId)
                .logLevel(logLevel)
                .record(record)
                .context(context)
                .build();
    }

}
