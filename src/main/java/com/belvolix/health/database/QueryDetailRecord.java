/*
 * Runs paged queries for survey record details, keeping one DetailRecordRequestPromise per query
 * in a list held by the single shared instance. A query for page 1 with log level 0 replaces any
 * promise that has the same last db id and member id. A query for a later page attaches to an
 * existing promise, or is dropped if there is none. For page 1, records come from the server
 * through HT2CApi when fromServer is set and nothing matches locally; otherwise they come from the
 * LitePal database on a background thread. Server pages come back through serverResponse, which
 * finds the promise by its sign and requests the next page until the last one arrives.
 */
package com.belvolix.health.database;

import android.util.Log;

import com.belvolix.health.database.pojo.SurveyRecordDetail;
import com.belvolix.health.database.record_detail.DetailRecordRequestPromise;
import com.belvolix.health.database.record_detail.OnePageDetailRecord;
import com.belvolix.health.database.record_detail.QueryDetailRecordInfo;
import com.belvolix.health.database.util.OnlyIdUntil;
import com.belvolix.ht2clib.HT2CApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.litepal.LitePal;

public class QueryDetailRecord {
    private static final String TAG = "QueryDetailRecord";
    private final List<DetailRecordRequestPromise> detailRecordRequestPromiseList = new ArrayList<>();
    private final static QueryDetailRecord instance = new QueryDetailRecord();
    /**
     * The static fields are set up in declaration order, so instance already exists when it is
     * handed to the response handler here.
     */
    private static final QueryDetailRecordResponse queryDetailRecordResponse = new QueryDetailRecordResponse(instance);

    private QueryDetailRecord() {
    }

    public static QueryDetailRecord getInstance() {
        return instance;
    }

    public List<DetailRecordRequestPromise> getDetailRecordRequestPromiseList() {
        return detailRecordRequestPromiseList;
    }

    /**
     * tag is only logged here. The server reply is matched to its promise through the reqid in the
     * reply, not through this argument.
     */
    public static void QuerySurveyRecordDetail(QueryDetailRecordInfo info, int pageNo, int tag) throws JSONException {
        Log.d(TAG, "query:[" + "filter:" + info.getFilter(pageNo) + ",tag:" + tag + "]");
        HT2CApi.querySurveyRecordDetail(info.getFilter(pageNo).getBytes());
    }


    public void query(QueryDetailRecordInfo info, DataBaseUntil dataBaseUntil, boolean fromServer) throws JSONException {
        Log.d(TAG, "query:[" + "filter:" + info.getFilter() + ",network:" + fromServer + "]");
        // The lookup happens before the branch, so a new query can first remove the earlier
        // promise for the same ids.
        DetailRecordRequestPromise requestPromise = DetailRecordRequestPromise.findByOnlyId(detailRecordRequestPromiseList, info.getLastDbId(), info.getSurveyMemberId());
        if (info.getPageNo() == 1 && info.getLogLevel() == 0) {
            //新的查询
            if (requestPromise != null) {
                detailRecordRequestPromiseList.remove(requestPromise);
            }
            requestPromise = new DetailRecordRequestPromise(info, dataBaseUntil);
            detailRecordRequestPromiseList.add(requestPromise);
        } else {
            //继续查询
            if (requestPromise != null) {
                requestPromise.addQueryDetailRecordInfo(info);
            } else {
                // A continued query with no live promise returns without taking any page.
                return;
            }
        }
        if (info.getPageNo() == 1) {
            // Registers the server listener before a request can be sent below, so the reply has a
            // handler.
            queryDetailRecordResponse.serverResponse();
            // The existence check uses the judge conditions, while the local load counts and reads
            // with getConditions.
            boolean find = LitePal.where(info.getJudgeExistConditions()).order("surveytime").findFirst(SurveyRecordDetail.class) != null;
            if (fromServer && !find) {
                QuerySurveyRecordDetail(info, 1, 1);
            } else {
                offerLocalRecord(requestPromise);
            }
        }
        responseRecord(requestPromise);
    }

    private void offerLocalRecord(DetailRecordRequestPromise requestPromise) {
        QueryDetailRecordInfo info = requestPromise.getLastHomePageQueryDetailRecordInfo();
        int pageSize = info.getPageSize();
        // This rounds the chunk size down to a multiple of pageSize, so each database chunk holds
        // whole pages and page numbers stay aligned across chunks. For example, pageSize 30 gives
        // 2000 % 30 = 20 and a limit of 1980. pageSize must be positive.
        int limit = 2000 - 2000 % pageSize;
        int count = LitePal.where(info.getConditions()).count(SurveyRecordDetail.class);
        // pageCount is the number of database chunks and pageNo is the number of display pages.
        // With count 4000, limit 1980 and pageSize 30, there are 3 chunks (1980, 1980, 40) and 134
        // pages.
        int pageCount = count / limit + (count % limit > 0 ? 1 : 0);
        int pageNo = count / pageSize + (count % pageSize > 0 ? 1 : 0);
        Runnable runnable = () -> {
            if (count > 0) {
                // The page counter runs on across chunks and is not reset for each chunk.
                int pageNo1 = 1;
                for (int j = 0; j < pageCount; ++j) {
                    List<SurveyRecordDetail> surveyRecordDetailList = LitePal.where(info.getConditions())
                            .limit(limit).offset(j * limit).order("surveytime")
                            .find(SurveyRecordDetail.class);
                    List<SurveyRecordDetail> surveyRecordDetails = new ArrayList<>();
                    for (int i = 0; i < surveyRecordDetailList.size(); ++i) {
                        surveyRecordDetails.add(surveyRecordDetailList.get(i));
                        if ((i + 1) % pageSize == 0) {
                            offerRecord(requestPromise, surveyRecordDetails, pageSize, pageNo1++, pageNo, info.getLogLevel());
                            surveyRecordDetails = new ArrayList<>();
                        }
                    }
                    if (surveyRecordDetails.size() > 0) {
                        offerRecord(requestPromise, surveyRecordDetails, pageSize, pageNo1++, pageNo, info.getLogLevel());
                    }
                }
            } else {
                // An empty result still offers one empty page 1. Its total is 0, because pageNo is
                // 0 when count is 0.
                offerRecord(requestPromise, new ArrayList<>(), pageSize, 1, pageNo, info.getLogLevel());
            }
            // The query is marked done only after every page has been offered.
            requestPromise.setQueryDoneLogLevel(info.getLogLevel());

        };
        // Loading happens on a new thread, so query returns at once while pages are offered to the
        // promise from that thread.
        new Thread(runnable).start();
    }


    private void offerRecord(DetailRecordRequestPromise requestPromise, List<SurveyRecordDetail> surveyRecordDetails, int pageSize, int pageNo, int pageCount, int logLevel) {
        requestPromise.offerRecord(surveyRecordDetails, pageSize, pageNo, pageCount, logLevel);

    }

    private void saveRecord(DetailRecordRequestPromise requestPromise) {
        requestPromise.setQueryDoneLogLevel(requestPromise.getLastHomePageQueryDetailRecordInfo().getLogLevel());
        requestPromise.save();
    }


    private void responseRecord(DetailRecordRequestPromise requestPromise) {
        OnePageDetailRecord pageDetailRecord = requestPromise.takeRecord();
        requestPromise.getDataBaseUntil().responseRecordDetail(pageDetailRecord, 3);
        // The promise leaves the list only when the query is done at log level 3 and the page just
        // taken is the final page.
        if (requestPromise.getLastQueryDoneLogLevel() == 3) {
            //最后一页的数据已经被取走
            if (pageDetailRecord.getPageNo() == pageDetailRecord.getPageCount()) {
                detailRecordRequestPromiseList.remove(requestPromise);
            }
        }

    }

    public void response(DetailRecordRequestPromise requestPromise, List<SurveyRecordDetail> surveyRecordDetails, int pageNo, int pageCount, int tag) throws JSONException {
        QueryDetailRecordInfo info = requestPromise.getLastHomePageQueryDetailRecordInfo();
        // A reply whose tag no longer matches the current page-1 query's sign is thrown away as
        // stale.
        if (info.getSign() != tag) {
            return;
        }
        offerRecord(requestPromise, surveyRecordDetails, info.getPageSize(), pageNo, pageCount, info.getLogLevel());
        if (pageNo < pageCount) {
            // Pages are fetched one at a time, with each reply asking for the next one until
            // pageNo reaches pageCount.
            QuerySurveyRecordDetail(info, pageNo + 1, 2);
        } else {
            saveRecord(requestPromise);
        }
    }

    public void serverResponse(List<SurveyRecordDetail> surveyRecordDetails, int pageNo, int pageCount, int tag) throws JSONException {
        DetailRecordRequestPromise requestPromise = DetailRecordRequestPromise.findBySign(detailRecordRequestPromiseList, tag);
        if (requestPromise != null) {
            int onlyId = requestPromise.getLastHomePageQueryDetailRecordInfo().getLastDbId();
            setOnlyId(surveyRecordDetails, onlyId);
            response(requestPromise, surveyRecordDetails, pageNo, pageCount, tag);
        }

    }

    /**
     * Stamps each server record with the query's last db id and with only ids from OnlyIdUntil, so
     * the records can be matched to this query.
     */
    private void setOnlyId(List<SurveyRecordDetail> surveyRecordDetails, int onlyId) {
        for (SurveyRecordDetail surveyRecordDetail : surveyRecordDetails) {
            surveyRecordDetail.setLastDbid(onlyId);
            surveyRecordDetail.setOnlyId(OnlyIdUntil.getOnlyId(surveyRecordDetail));
            surveyRecordDetail.setLastOnlyId(OnlyIdUntil.getOnlyId(onlyId, surveyRecordDetail.getSurveymemberid()));
        }
    }


}
