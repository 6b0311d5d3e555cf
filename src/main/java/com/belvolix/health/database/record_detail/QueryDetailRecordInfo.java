/*
 * Describes one paged request for detail records: the database id range, survey type, member,
 * sub-device, page, log level and an Android Context. Instances come from the builder, which
 * refuses a missing context. The constructor derives queryType and, from it, the request sign.
 * getFilter turns the fields into a JSON request body, and getConditions and
 * getJudgeExistConditions produce LitePal where arrays, with the clause first and bind arguments
 * after it. All three produce content only when queryType is QUERY_DETAIL; otherwise they give
 * "{}" or an empty array.
 */
package com.belvolix.health.database.record_detail;

import android.content.Context;

import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.util.OnlyIdUntil;
import com.belvolix.health.database.util.SignUntil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDetailRecordInfo {
    /**
     * Boxed Integers, so fields left unset in the builder stay null rather than becoming 0.
     */
    protected Integer startDbId;
    protected Integer lastDbId;
    protected Integer surveyType;
    protected Integer surveyMemberId;
    protected Integer pageNo;
    protected Integer pageSize;
    protected Integer subDevId;
    protected Integer subDevUserId;
    protected SurveyRecord record;
    protected Integer logLevel;
    private final Context context;

    /**
     * Derived in the constructor, but the factory overwrites it to carry over the source
     * descriptor's type.
     */
    private int queryType;
    /**
     * Computed by SignUntil from queryType; it is sent as "reqid" and is the key that
     * DetailRecordRequestPromise.findBySign looks up.
     */
    private int sign;

    /**
     * queryType is computed only after the request fields are set, because getQueryType receives
     * this; context is assigned after both, so it is still null at that point.
     */
    protected QueryDetailRecordInfo(Integer startDbId, Integer lastDbId, Integer surveyType, Integer surveyMemberId, Integer pageNo, Integer pageSize, Integer subDevId, Integer subDevUserId, Integer logLevel, SurveyRecord record, Context context) {
        this.startDbId = startDbId;
        this.lastDbId = lastDbId;
        this.surveyType = surveyType;
        this.surveyMemberId = surveyMemberId;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.subDevId = subDevId;
        this.subDevUserId = subDevUserId;
        this.record = record;
        this.logLevel = logLevel;
        this.queryType = QueryDetailRecordType.getQueryType(this);
        this.sign = SignUntil.getSign(this.queryType);
        this.context = context;
    }

    public void setStartDbId(Integer startDbId) {
        this.startDbId = startDbId;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public Integer getStartDbId() {
        return startDbId;
    }

    public Integer getLastDbId() {
        return lastDbId;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public SurveyRecord getRecord() {
        return record;
    }

    public void setRecord(SurveyRecord record) {
        this.record = record;
    }

    public void setLastDbId(Integer lastDbId) {
        this.lastDbId = lastDbId;
    }

    public Integer getSurveyType() {
        return surveyType;
    }

    public void setSurveyType(Integer surveyType) {
        this.surveyType = surveyType;
    }

    public Integer getSurveyMemberId() {
        return surveyMemberId;
    }

    public void setSurveyMemberId(Integer surveyMemberId) {
        this.surveyMemberId = surveyMemberId;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getSubDevId() {
        return subDevId;
    }

    public void setSubDevId(Integer subDevId) {
        this.subDevId = subDevId;
    }

    public Integer getSubDevUserId() {
        return subDevUserId;
    }

    public void setSubDevUserId(Integer subDevUserId) {
        this.subDevUserId = subDevUserId;
    }

    public Context getContext() {
        return context;
    }

    public Integer getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(Integer logLevel) {
        this.logLevel = logLevel;
    }

    public static QueryDetailRecordInfoExampleBuilder builder() {
        return new QueryDetailRecordInfoExampleBuilder();
    }

    /**
     * Mirrors the descriptor's fields; every one is optional except context.
     */
    public static class QueryDetailRecordInfoExampleBuilder {
        private Context context;
        protected Integer startDbId;
        protected Integer lastDbId;
        protected Integer surveyType;
        protected Integer surveyMemberId;
        protected Integer pageNo;
        protected Integer pageSize;
        protected Integer subDevId;
        protected Integer subDevUserId;
        protected SurveyRecord record;
        protected Integer logLevel;

        protected QueryDetailRecordInfoExampleBuilder() {
        }

        public QueryDetailRecordInfoExampleBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder startDbId(Integer startDbId) {
            this.startDbId = startDbId;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder lastDbId(Integer lastDbId) {
            this.lastDbId = lastDbId;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder surveyType(Integer surveyType) {
            this.surveyType = surveyType;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder surveyMemberId(Integer surveyMemberId) {
            this.surveyMemberId = surveyMemberId;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder pageNo(Integer pageNo) {
            this.pageNo = pageNo;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder pageSize(Integer pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder logLevel(Integer logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder subDevId(Integer subDevId) {
            this.subDevId = subDevId;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder subDevUserId(Integer subDevUserId) {
            this.subDevUserId = subDevUserId;
            return this;
        }

        public QueryDetailRecordInfoExampleBuilder record(SurveyRecord record) {
            this.record = record;
            return this;
        }

        /**
         * Only context is checked, so null ids pass here and fail later, for example when
         * getConditions calls intValue.
         */
        public QueryDetailRecordInfo build() throws Exception {
            if (context == null) {
                throw new Exception("context exist!");
            }
            return new QueryDetailRecordInfo(startDbId, lastDbId, surveyType, surveyMemberId, pageNo, pageSize, subDevId, subDevUserId, logLevel, record, context);
        }
    }

    /**
     * Unboxes the stored pageNo, so a null page throws NullPointerException.
     */
    public String getFilter() throws JSONException {
        return getFilter(pageNo);
    }

    /**
     * Lets a caller ask for another page without changing this descriptor: getFilter(3) writes
     * "pageno":3 while the pageNo field stays 1.
     */
    public String getFilter(int pageNo) throws JSONException {
        JSONObject filter = new JSONObject();
        if (queryType == QueryDetailRecordType.QUERY_DETAIL) {
            // org.json drops a key whose value is null, so fields left unset are missing from the
            // body rather than sent as null.
            filter.put("reqid", sign);
            filter.put("startdbid", startDbId);
            filter.put("dbid", lastDbId);
            filter.put("surveytype", surveyType);
            filter.put("pageno", pageNo);
            filter.put("pagesize", pageSize);
            filter.put("surveymemberid", surveyMemberId);
            filter.put("subdevid", subDevId);
            filter.put("subdevuserid", subDevUserId);
            filter.put("loglevel", logLevel);
        }
        return filter.toString();
    }

    /**
     * Returns {clause, onlyId, logLevel}; with logLevel 2 the third element is "2", and with a
     * null logLevel string concatenation gives "null".
     */
    public String[] getConditions() {
        List<String> conditions = new ArrayList<>();
        if (queryType == QueryDetailRecordType.QUERY_DETAIL) {
            conditions.add("lastOnlyId = ? AND logLevel = ?");
            conditions.add(OnlyIdUntil.getOnlyId(lastDbId.intValue(), surveyMemberId.intValue()));
            conditions.add(logLevel + "");
        }
        return conditions.toArray(new String[0]);
    }

    /**
     * Both bind arguments are the same onlyId built from the pair, so this matches only a row
     * whose own onlyId equals its lastOnlyId.
     */
    public String[] getJudgeExistConditions() {
        List<String> conditions = new ArrayList<>();
        if (queryType == QueryDetailRecordType.QUERY_DETAIL) {
            conditions.add("onlyId = ? AND lastOnlyId = ?");
            conditions.add(OnlyIdUntil.getOnlyId(lastDbId.intValue(), surveyMemberId.intValue()));
            conditions.add(OnlyIdUntil.getOnlyId(lastDbId.intValue(), surveyMemberId.intValue()));
        }
        return conditions.toArray(new String[0]);
    }
}
