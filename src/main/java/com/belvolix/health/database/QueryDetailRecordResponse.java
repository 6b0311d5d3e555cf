/*
 * Turns JSON replies to survey record detail queries into SurveyRecordDetail lists and hands them
 * to QueryDetailRecord. serverResponse installs a listener on HT2CResponse that decodes each
 * reply's bytes with the platform default charset. The listener reads reqid, pageno, an optional
 * pagecount and an optional events array, then forwards the converted events with reqid as the
 * tag. If reqid or pageno is missing, or a JSONException is thrown further on, the exception is
 * printed and that reply is dropped.
 */
package com.belvolix.health.database;

import android.util.Log;

import com.belvolix.health.database.pojo.SurveyRecordDetail;
import com.belvolix.ht2clib.HT2CResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDetailRecordResponse {
    private static final String TAG = QueryDetailRecordResponse.class.getSimpleName();
    private final QueryDetailRecord queryDetailRecord;

    public QueryDetailRecordResponse(QueryDetailRecord queryDetailRecord) {
        this.queryDetailRecord = queryDetailRecord;
    }

    public void serverResponse() {
        HT2CResponse.setOnSurveyRecordDetailListener(bytes -> {
            String event = new String(bytes);
            Log.d(TAG, "OnEventListener:[event:" + event + "]");
            try {
                JSONObject jsonObject = new JSONObject(event);
                int reqid = jsonObject.getInt("reqid");
                int pageno = jsonObject.getInt("pageno");
                // A missing pagecount stays 0. QueryDetailRecord.response then treats the page as
                // the last one: for pageno 1, 1 < 0 is false, so no further page is requested and
                // the promise is saved.
                int pagecount = 0;
                if (jsonObject.has("pagecount")) {
                    pagecount = jsonObject.getInt("pagecount");
                }
                JSONArray eventsArray = jsonObject.optJSONArray("events");
                // A reply with no events array is still forwarded as an empty page, so paging can
                // go on.
                List<SurveyRecordDetail> eventsList = toList(eventsArray != null ? eventsArray : new JSONArray());
                queryDetailRecord.serverResponse(eventsList, pageno, pagecount, reqid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each array element is converted on its own. dbid, surveytime and surveymemberid are
     * required. The other numeric fields default to 0 when absent.
     */
    private static List<SurveyRecordDetail> toList(JSONArray jsonArray) throws JSONException {
        List<SurveyRecordDetail> eventsList = new ArrayList<>();

        if (jsonArray.length() > 0) {
            for (int j = 0; j < jsonArray.length(); j++) {

                try {
                JSONObject jo = jsonArray.getJSONObject(j);
                int dbid = jo.getInt("dbid");
                String surveytime = jo.getString("surveytime");
                int surveymemberid = jo.getInt("surveymemberid");
                // content keeps the whole raw JSON text of the event, including fields that are
                // not copied into their own columns.
                String content = jo.toString();
                int devdbid = 0;
                if (jo.has("devdbid")) {
                    devdbid = jo.getInt("devdbid");
                }
                int subdevid = 0;
                if (jo.has("subdevid")) {
                    subdevid = jo.getInt("subdevid");
                }
                int subdevuserid = 0;
                if (jo.has("subdevuserid")) {
                    subdevuserid = jo.getInt("subdevuserid");
                }
                int logsavetype = 0;
                if (jo.has("savetype")) {
                    logsavetype = jo.getInt("savetype");
                }
                int guid = 0;
                if (jo.has("guid")) {
                    guid = jo.getInt("guid");
                }
                int loglevel = 0;
                if (jo.has("loglevel")) {
                    loglevel = jo.getInt("loglevel");
                }

                // surveymsg is required on every event even when unused; if it is missing, the
                // event is skipped.
                JSONObject surveyMessage = jo.getJSONObject("surveymsg");
                // type, start and end are read only for save types 0 and 1. Other save types keep
                // 0 and false, and a missing field for types 0 or 1 throws and skips the event.
                int surveymsgtype = 0;
                boolean start = false;
                boolean end = false;
                if (logsavetype == 0 || logsavetype == 1) {
                    surveymsgtype = surveyMessage.getInt("type");
                    start = surveyMessage.getBoolean("start");
                    end = surveyMessage.getBoolean("end");
                }

                SurveyRecordDetail events = new SurveyRecordDetail();
                events.setDbid(dbid);
                events.setDevdbid(devdbid);
                events.setSurveytime(surveytime);
                events.setGuid(guid);
                events.setSurveymemberid(surveymemberid);
                events.setSubdevid(subdevid);
                events.setSubdevuserid(subdevuserid);
                events.setSavetype(logsavetype);
                events.setSurveyMsgType(surveymsgtype);
                events.setStart(start);
                events.setEnd(end);
                events.setLogLevel(loglevel);
                events.setContent(content);
                eventsList.add(events);
                } catch (JSONException e) {
                    // Catching here drops only the bad element, so the list may be shorter than
                    // the array but the rest of the page still goes through.
                    Log.w(TAG, "skipping malformed event at index " + j, e);
                }
            }
        }
        return eventsList;
    }

}
