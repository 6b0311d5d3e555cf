/*
 * A mutable value holding one received page of detail records, with its page size, number and
 * count, its log level, and the (lastDbId, surveyMemberId) pair it belongs to.
 * DetailRecordRequestPromise builds these in offerRecord and passes them to a consumer through
 * takeRecord. getRecords converts the stored details into SurveyRecord objects.
 */
package com.belvolix.health.database.record_detail;

import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.pojo.SurveyRecordDetail;

import java.util.List;

public class OnePageDetailRecord {
    int pageSize;
    int pageNo;
    int pageCount;
    int logLevel;
    int lastDbId;
    int surveyMemberId;
    /**
     * Stored as given, not copied, so changing the list afterwards changes what getRecordDetails
     * and getRecords return.
     */
    List<SurveyRecordDetail> recordDetails;

    public OnePageDetailRecord(int pageSize, int pageNo, int pageCount, int logLevel, int lastDbId, int surveyMemberId, List<SurveyRecordDetail> recordDetails) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.pageCount = pageCount;
        this.logLevel = logLevel;
        this.lastDbId = lastDbId;
        this.surveyMemberId = surveyMemberId;
        this.recordDetails = recordDetails;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLastDbId() {
        return lastDbId;
    }

    public void setLastDbId(int lastDbId) {
        this.lastDbId = lastDbId;
    }

    public int getSurveyMemberId() {
        return surveyMemberId;
    }

    public void setSurveyMemberId(int surveyMemberId) {
        this.surveyMemberId = surveyMemberId;
    }

    public List<SurveyRecordDetail> getRecordDetails() {
        return recordDetails;
    }

    public void setRecordDetails(List<SurveyRecordDetail> recordDetails) {
        this.recordDetails = recordDetails;
    }

    /**
     * The conversion runs on every call and its result is not cached.
     */
    public List<SurveyRecord> getRecords() {
        return SurveyRecordDetail.toSurveyRecordS(this.recordDetails);
    }
}
