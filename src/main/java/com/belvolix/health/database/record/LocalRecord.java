/*
 * Static helpers over the LitePal table of SurveyRecord rows: lookups by the onlyId key, by survey
 * time or by content text, bulk and filtered deletes, a row count, and an import path. saveRecord
 * turns a server JSON array into records, stamps each one's onlyId and recycled value, then hands
 * the list to SaveRecord. SaveRecord writes on its own background thread, so the rows may not be
 * stored yet when saveRecord returns.
 */
package com.belvolix.health.database.record;

import com.belvolix.health.database.QueryRecordResponse;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.util.OnlyIdUntil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.litepal.LitePal;

public class LocalRecord {
	public static List<SurveyRecord> findAllRecord(){
		return LitePal.findAll(SurveyRecord.class);
	}

	public static SurveyRecord findRecord(int devdbid,int subdevid){
		// OnlyIdUntil builds the string key from the two ints, and the lookup then runs through
		// the string overload.
		return findRecord(OnlyIdUntil.getOnlyId(devdbid, subdevid));
	}

	public static SurveyRecord findRecord(String onlyid){
		return LitePal.where("onlyId = ?", onlyid).findFirst(SurveyRecord.class);
	}

	public static List<SurveyRecord> findAllOnlyId() {
		// Only these three columns are loaded; the other fields of the returned records keep their
		// default values.
		return LitePal.select("onlyId,dbid,surveymemberid").find(SurveyRecord.class);
	}

	public static SurveyRecord findFirstRecord(){
		// Sorts ascending by surveytime, so this returns the earliest-surveyed row, or null when
		// the table is empty.
		return LitePal.order("surveytime").findFirst(SurveyRecord.class);
	}

	public static List<SurveyRecord> findDetailRecords(){
		// Matches by substring on the stored JSON text, so content must contain "start":false and
		// "end":true written exactly so, with no spaces.
		return LitePal.where("content LIKE '%\"start\":false%' AND content LIKE '%\"end\":true%'").find(SurveyRecord.class);
	}

	public static int delAllRecord(){
		return LitePal.deleteAll(SurveyRecord.class);
	}

	public static int delRecords_BySurveyMemberId(int surveymemberid){
		return LitePal.deleteAll(SurveyRecord.class, "surveymemberid = ?", "" + surveymemberid);
	}

	public static int delRecords_BySaveType(int savetype){
		return LitePal.deleteAll(SurveyRecord.class, "savetype = ?", "" + savetype);
	}

	public static int delRecord(String onlyid){
		return LitePal.deleteAll(SurveyRecord.class, "onlyId = ?", onlyid);
	}

	/**
	 * Both comparisons are strict, so rows whose surveytime equals day are kept in either mode.
	 */
	public static void delRecordByDay(String day, boolean isBefore){
		if (isBefore){
			LitePal.deleteAll(SurveyRecord.class, "surveytime < ?", day);
		}else{
			LitePal.deleteAll(SurveyRecord.class, "surveytime > ?", day);
		}
	}

	public static void saveRecord(JSONArray jsonArray, int recycled) throws JSONException {
		List<SurveyRecord> records = QueryRecordResponse.toList(jsonArray);
		for (SurveyRecord record : records){
			//计算OnlyId
			record.setOnlyId(OnlyIdUntil.getOnlyId(record));
			// This overrides any recycled value parsed from the JSON; passing 2 makes SaveRecord
			// delete these records locally instead of storing them.
			record.setRecycled(recycled);
		}
		// The save is queued with no latch, so this caller cannot wait for it or learn whether it
		// succeeded.
		SaveRecord.save(records);
	}

	public static int getRecordCount() {
		return LitePal.count(SurveyRecord.class);
	}
}
