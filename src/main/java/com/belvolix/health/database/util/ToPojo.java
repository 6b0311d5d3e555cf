/*
 * Builds a SurveyRecord from one JSON survey record, keeping the whole JSON text as its content.
 */
package com.belvolix.health.database.util;

import com.belvolix.health.database.pojo.SurveyRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class ToPojo {
    public static SurveyRecord toRecord(JSONObject record)
            throws JSONException {

        SurveyRecord mRecord = new SurveyRecord();

        // dbid, surveytime, surveymemberid and surveymsg are required: the org.json getters throw
        // JSONException when a key is missing or cannot be converted.
        int dbID = record.getInt("dbid");
        String surveyTime = record.getString("surveytime");
        int surveyMemberID = record.getInt("surveymemberid");
        // Captured from the input object itself, so content also keeps keys that are not mapped to
        // fields.
        String content = record.toString();

        // Each optional key below defaults to 0 when absent.
        int devDbId = 0;
        if (record.has("devdbid")) devDbId = record.getInt("devdbid");
        int subdevid = 0;
        if (record.has("subdevid")) subdevid = record.getInt("subdevid");
        int subdevuserid = 0;
        if (record.has("subdevuserid")) subdevuserid = record.getInt("subdevuserid");
        int savetype = 0;
        if (record.has("savetype")) savetype = record.getInt("savetype");
        int guid = 0;
        if (record.has("guid")) guid = record.getInt("guid");
        int recycled = 0;
        if (record.has("recycled")) recycled = record.getInt("recycled");

        JSONObject msg = record.getJSONObject("surveymsg");
        int surveyMsgType = 0;
        boolean bStart = false;
        boolean bEnd = false;
        // Type, start and end are read from surveymsg only for save types 0 and 1; other save
        // types keep 0 and false, though surveymsg must still be present because it is fetched
        // above.
        if (savetype == 0 || savetype ==1) {
            surveyMsgType = msg.getInt("type");
            bStart = msg.getBoolean("start");
            bEnd = msg.getBoolean("end");
        }

        mRecord.setDbid(dbID);
        mRecord.setDevdbid(devDbId);
        mRecord.setSurveytime(surveyTime);
        mRecord.setSurveymemberid(surveyMemberID);
        mRecord.setGuid(guid);
        mRecord.setSubdevid(subdevid);
        mRecord.setSubdevuserid(subdevuserid);
        mRecord.setSavetype(savetype);
        mRecord.setSavetype(savetype);
        mRecord.setRecycled(recycled);
        mRecord.setSurveyMsgType(surveyMsgType);
        mRecord.setStart(bStart);
        mRecord.setEnd(bEnd);
        mRecord.setContent(content);

        return mRecord;
    }
}
