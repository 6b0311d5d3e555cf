/*
 * Tracks one detail-record request for a (lastDbId, surveyMemberId) pair: it registers the
 * page-one query descriptors and their signs, queues each received page for a consumer, and
 * gathers every received detail record. A producer calls offerRecord and a consumer blocks in
 * takeRecord, with an unbounded queue between them. setQueryDoneLogLevel records finished log
 * levels, and save writes the gathered records only once the latest of these is 3 and LocalRecord
 * has a matching record. The static finders pick a promise out of a list by sign or by the id
 * pair.
 */
package com.belvolix.health.database.record_detail;

import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecordDetail;
import com.belvolix.health.database.record.LocalRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DetailRecordRequestPromise {
    private static final String TAG = "DetailRecordRequestPromise";
    /**
     * The most recently added descriptor of any page number, overwritten by every
     * addQueryDetailRecordInfo call.
     */
    private QueryDetailRecordInfo queryDetailRecordInfo;
    private DataBaseUntil dataBaseUntil;

    /**
     * Fixed from the constructor's descriptor and never changed by later descriptors; findByOnlyId
     * matches on this pair, and offerRecord stamps it on every queued page.
     */
    int lastDbId;
    int surveyMemberId;

    /**
     * Signs of page-one descriptors only; being a set, a repeated sign is stored once.
     */
    private final Set<Integer> queryDetailRecordInfoSignList = new HashSet<>();
    /**
     * Finished log levels in call order; save reads only the last entry.
     */
    private final List<Integer> queryDoneLogLevelList = new ArrayList<>();
    /**
     * Page-one descriptors of every log level in arrival order; findByLogLevel scans it from the
     * end.
     */
    private final List<QueryDetailRecordInfo> queryDetailRecordInfoList_pageOne = new ArrayList<>();
    /**
     * Only the page-one descriptors whose log level is 0.
     */
    private final List<QueryDetailRecordInfo> queryDetailRecordInfoList = new ArrayList<>();
    /**
     * Every detail record offered, across all pages, in offer order; this is what save writes.
     */
    private final List<SurveyRecordDetail> queryDetailRecords = new ArrayList<>();
    /**
     * Unbounded, so offer never blocks and take waits until a page arrives.
     */
    private final BlockingQueue<OnePageDetailRecord> onePageDetailRecords = new LinkedBlockingQueue<>();

    private DetailRecordRequestPromise() {
    }

    /**
     * The id pair is unboxed from Integer getters, so a descriptor with a null lastDbId or
     * surveyMemberId throws NullPointerException here.
     */
    public DetailRecordRequestPromise(QueryDetailRecordInfo queryDetailRecordInfo, DataBaseUntil dataBaseUntil) {
        this();
        this.dataBaseUntil = dataBaseUntil;
        this.lastDbId = queryDetailRecordInfo.getLastDbId();
        this.surveyMemberId = queryDetailRecordInfo.getSurveyMemberId();
        addQueryDetailRecordInfo(queryDetailRecordInfo);
    }

    public DataBaseUntil getDataBaseUntil() {
        return dataBaseUntil;
    }

    /**
     * Returns the live list, so a caller's changes alter what getLastQueryDoneLogLevel and save
     * see.
     */
    public List<Integer> getQueryDoneLogLevel() {
        return queryDoneLogLevelList;
    }

    public int getLastDbId() {
        return lastDbId;
    }

    public int getSurveyMemberId() {
        return surveyMemberId;
    }

    public QueryDetailRecordInfo getFirstHomePageQueryDetailRecordInfo() {
        return queryDetailRecordInfo;
    }

    /**
     * Throws IndexOutOfBoundsException if no page-one descriptor has been added yet.
     */
    public QueryDetailRecordInfo getLastHomePageQueryDetailRecordInfo() {
        return queryDetailRecordInfoList_pageOne.get(queryDetailRecordInfoList_pageOne.size()-1);
    }

    public void setQueryDoneLogLevel(int logLevel) {
        queryDoneLogLevelList.add(logLevel);
    }

    /**
     * Returns -1 when nothing is recorded, and save treats -1 as not finished.
     */
    public int getLastQueryDoneLogLevel() {
        if (this.queryDoneLogLevelList.size() > 0) {
            return this.queryDoneLogLevelList.get(this.queryDoneLogLevelList.size()-1);
        }
        return -1;
    }

    /**
     * Every call replaces the latest descriptor, but only pageNo 1 is registered: a pageNo 2
     * descriptor is not searchable by findBySign or findByLogLevel. A null pageNo throws on
     * unboxing.
     */
    public void addQueryDetailRecordInfo(QueryDetailRecordInfo queryDetailRecordInfo) {
        this.queryDetailRecordInfo = queryDetailRecordInfo;
        final int pageNo = queryDetailRecordInfo.getPageNo();
        if (pageNo == 1) {
            int logLevel = queryDetailRecordInfo.getLogLevel();
            if (logLevel == 0) {
                this.queryDetailRecordInfoList.add(queryDetailRecordInfo);
            }
            this.queryDetailRecordInfoList_pageOne.add(queryDetailRecordInfo);
            this.queryDetailRecordInfoSignList.add(queryDetailRecordInfo.getSign());
        }
    }

    /**
     * Pages carry the promise's id pair rather than a caller-supplied one, and their records are
     * also added to the cumulative list that save writes.
     */
    public void offerRecord(List<SurveyRecordDetail> surveyRecordDetails, int pageSize, int pageNo, int pageCount, int logLevel) {
        OnePageDetailRecord record = new OnePageDetailRecord(pageSize, pageNo, pageCount, logLevel, lastDbId, surveyMemberId, surveyRecordDetails);
        onePageDetailRecords.offer(record);
        queryDetailRecords.addAll(surveyRecordDetails);
    }

    /**
     * On interrupt it restores the interrupt flag and returns null, so callers must handle a null
     * page.
     */
    public OnePageDetailRecord takeRecord() {
        OnePageDetailRecord record = null;
        try {
            record = onePageDetailRecords.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return record;
    }

    public boolean findBySign(int sign) {
        return this.queryDetailRecordInfoSignList.contains(sign);
    }

    /**
     * Returns false while the latest finished level is not 3, including -1. It returns true
     * without writing when no local record exists. Otherwise it hands the records to the
     * single-thread executor, so true means the write is queued, not that it is complete.
     */
    public boolean save() {
        int queryDoneLogLevel = getLastQueryDoneLogLevel();
        if (queryDoneLogLevel != 3) {
            return false;
        }
        if (LocalRecord.findRecord(lastDbId, surveyMemberId) == null) {
            return true;
        }
        SaveDetailRecord.save(queryDetailRecords);
        return true;
    }

    /**
     * Scans newest to oldest, so the latest matching page-one descriptor wins; a descriptor with a
     * null log level throws on unboxing.
     */
    public QueryDetailRecordInfo findByLogLevel(int logLevel) {
        for (int i = queryDetailRecordInfoList_pageOne.size()-1; i >= 0; i--) {
            if (logLevel == queryDetailRecordInfoList_pageOne.get(i).getLogLevel()) {
                return queryDetailRecordInfoList_pageOne.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first promise in list order that registered the sign, or null if none did.
     */
    public static DetailRecordRequestPromise findBySign(List<DetailRecordRequestPromise> promises, int sign) {
        for (DetailRecordRequestPromise promise : promises) {
            if (promise.findBySign(sign)) {
                return promise;
            }
        }
        return null;
    }

    /**
     * Returns the first promise whose id pair matches, or null.
     */
    public static DetailRecordRequestPromise findByOnlyId(List<DetailRecordRequestPromise> promises, int lastDbId, int surveyMemberId) {
        for (DetailRecordRequestPromise promise : promises) {
            if (lastDbId == promise.getLastDbId() && surveyMemberId == promise.getSurveyMemberId()) {
                return promise;
            }
        }
        return null;
    }

}
