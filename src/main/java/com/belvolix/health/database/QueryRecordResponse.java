/*
 * Turns each raw event answer from the HT2C library into a page number, a page count, a request
 * sign and a list of SurveyRecord objects. It then hands them to QueryRecord.serverResponse for
 * routing.
 */
package com.belvolix.health.database;

import android.util.Log;

import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.util.ToPojo;
import com.belvolix.ht2clib.HT2CResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryRecordResponse {

	private static final String TAG = "QueryRecordResponse";

	private final QueryRecord queryRecord;

	public QueryRecordResponse(QueryRecord queryRecord) {
		this.queryRecord = queryRecord;
	}

	public void serverResponse() {
		HT2CResponse.setOnEventListener((data) -> {
			String json = new String(data);
			Log.d(TAG, "OnEventListener:[event:" + json + "]");

			try {
				JSONObject jsonObject = new JSONObject(json);

				//查询第几页数据
				int pageNo = jsonObject.getInt("pageno");
				//查询总页数
				int pageCount;
				if (jsonObject.has("pagecount")) {
					pageCount = jsonObject.getInt("pagecount");
				} else {
					int record = jsonObject.getInt("record");
					// Without pagecount, the total is derived from the record count, rounding up.
					// Record 250 gives 250/100 = 2, plus 1 for the remainder 50, so 3 pages.
					// Record 0 gives 0, which every flow treats as its last page because page 1 is
					// not below 0.
					pageCount = record / QueryRecord.QUERY_PAGE_SIZE + (record % QueryRecord.QUERY_PAGE_SIZE > 0 ? 1 : 0);
				}
				//查询标志
				int sign = jsonObject.getInt("reqid");
				Log.d(TAG, "serverResponse:[nPageNo:" + pageNo + ",nPageCount:" + pageCount + ",nReqId:" + sign + "]");

				//查询历史事件JSON对象列表
				JSONArray pastEvents = jsonObject.optJSONArray("events");
				// A missing events array becomes an empty list, so the flow still advances.
				List<SurveyRecord> surveyRecordList = toList(pastEvents != null ? pastEvents : new JSONArray());
				queryRecord.serverResponse(json, surveyRecordList, pageNo, pageCount, sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		});
	}

	/**
	 * JSONArray转换SurveyRecord列表
	 * 
	 * @param pastEvents
	 * @return
	 * @throws JSONException
	 */
	public static List<SurveyRecord> toList(JSONArray pastEvents) throws JSONException {

		final List<SurveyRecord> surveyRecordList = new ArrayList<>();

		if (pastEvents.length() > 0) {
			for (int i = 0; i < pastEvents.length(); i++) {
				try {
				JSONObject jsonObject = pastEvents.getJSONObject(i);
				SurveyRecord record = ToPojo.toRecord(jsonObject);
				surveyRecordList.add(record);
				} catch (JSONException e) {
					Log.w(TAG, "skipping malformed event at index " + i, e);
				}
			}
		}

		return surveyRecordList;
	}
}
