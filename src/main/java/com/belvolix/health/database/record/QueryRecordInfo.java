/*
 * Holds the parameters of one survey-record query and renders them in two forms. getFilter builds
 * a JSON filter string carrying a reqid, and getConditions builds a LitePal where array: one SQL
 * clause followed by its bound arguments. The constructor, reached through the nested builder,
 * fixes queryType from whichever fields are non-null via QueryRecordType.getQueryType, then
 * derives sign from that type. The field setters recompute neither value, so fields changed after
 * build keep the type chosen at construction unless setQueryType is also called.
 */
package com.belvolix.health.database.record;

import android.content.Context;

import com.belvolix.health.database.MyStringJoiner;
import com.belvolix.health.database.util.SignUntil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRecordInfo {
	protected String startTime;
	protected String endTime;
	protected Integer surveyMemberId;
	protected Integer dbId;

	protected Integer surveyType;

	protected Integer saveType;

	protected Integer recycled;

	/**
	 * Fixed in the constructor and changed only by setQueryType; it picks the branch that runs in
	 * both getFilter and getConditions.
	 */
	private int queryType;

	/**
	 * Sent as reqid by getFilter; it starts as SignUntil's value for queryType, but
	 * QueryRecordInfoFactory may replace it.
	 */
	private int sign;

	private final Context context;

	private boolean modTime = false;

	protected QueryRecordInfo(String startTime, String endTime, Integer dbId, Integer surveyMemberId, Integer surveyType, Integer saveType, Integer recycled, Context context) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.surveyMemberId = surveyMemberId;
		this.dbId = dbId;
		this.surveyType = surveyType;
		this.saveType = saveType;
		this.recycled = recycled;
		// queryType has to be assigned before sign because sign is derived from it; context plays
		// no part in either.
		this.queryType = QueryRecordType.getQueryType(this);
		this.sign = SignUntil.getSign(queryType);
		this.context = context;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime){
		this.endTime = endTime;
	}

	public void setDbId(Integer dbId) {
		this.dbId = dbId;
	}

	public void setSurveyMemberId(Integer surveyMemberId) {
		this.surveyMemberId = surveyMemberId;
	}

	public void setSurveyType(Integer surveyType) {
		this.surveyType = surveyType;
	}

	public void setSaveType(Integer saveType) {
		this.saveType = saveType;
	}

	public void setRecycled(Integer recycled) {
		this.recycled = recycled;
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

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public Integer getSurveyMemberId() {
		return surveyMemberId;
	}

	public Integer getDbId() {
		return dbId;
	}

	public Integer getSurveyType() {
		return surveyType;
	}

	public Integer getSaveType() {
		return saveType;
	}

	public Integer getRecycled() {
		return recycled;
	}

	public Context getContext() {
		return context;
	}

	public boolean isModTime() {
		return modTime;
	}

	public void setModTime(boolean modTime) {
		this.modTime = modTime;
	}

	public static QueryRecordInfoExampleBuilder builder(){
		return new QueryRecordInfoExampleBuilder();
	}

	/**
	 * The time keys vary by type: QUERY_INIT and QUERY_COMMON send modstarttime/modendtime, while
	 * the custom, recycled, unassigned and all types send starttime/endtime. QUERY_COMMON_BY_ID
	 * sends no times at all. For example, dbId 42, member 7 and sign 3 give
	 * {"dbid":42,"surveymemberid":7,"reqid":3}.
	 */
	public String getFilter() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		switch (queryType) {
			//使用修改时间查询（0）（1）
			case QueryRecordType.QUERY_INIT:
				jsonObject.put("modstarttime", startTime);
				jsonObject.put("modendtime", endTime);
				break;
			case QueryRecordType.QUERY_COMMON:
				jsonObject.put("modstarttime", startTime);
				jsonObject.put("modendtime", endTime);
				jsonObject.put("surveytype", surveyType);
				break;
			//自定义查询（2）
			case QueryRecordType.QUERY_CUSTOM:
				jsonObject.put("starttime", startTime);
				jsonObject.put("endtime", endTime);
				jsonObject.put("savetype", saveType);
				break;
			//回收站查询(4)
			case QueryRecordType.QUERY_RECYCLED:
				jsonObject.put("starttime", startTime);
				jsonObject.put("endtime", endTime);
				jsonObject.put("recycled", recycled);
				break;
			case QueryRecordType.QUERY_COMMON_BY_ID:
				jsonObject.put("dbid", dbId);
				break;
			//未分配/查找全部(3)(5)
			case QueryRecordType.QUERY_UNASSIGNED:
			case QueryRecordType.QUERY_ALL:
				jsonObject.put("starttime", startTime);
				jsonObject.put("endtime", endTime);
				break;
		}
		// Added after the switch, so every query type carries the member id and reqid; org.json
		// drops a key whose value is null, so a null member id leaves surveymemberid out.
		jsonObject.put("surveymemberid", surveyMemberId);
		jsonObject.put("reqid", sign);
		return jsonObject.toString();
	}

	//gets the query conditions
	public String[] getConditions(){
		// Element 0 is the clause and the remaining elements fill its ? marks in order, the shape
		// LitePal.where(String...) takes. QUERY_INIT and QUERY_COMMON_BY_ID reach default and
		// return an empty array.
		List<String> filters = new ArrayList<>();

		MyStringJoiner result = new MyStringJoiner("where");

		switch (queryType) {
			case QueryRecordType.QUERY_COMMON:
				// A row passes if it has the requested surveyMsgType or savetype 2, whatever its
				// type; the time bounds are strict and recycled rows are excluded.
				filters.add("surveytime>? AND surveytime<? AND surveymemberid=? " +
						"AND (surveyMsgType = ? OR savetype= ? ) AND recycled = 0");
				filters.add(startTime);
				filters.add(endTime);
				filters.add(""+surveyMemberId);
				filters.add(""+surveyType);
				// Binds the savetype alternative to the constant 2, the same value
				// newCustomQueryInfo sets for custom queries.
				filters.add("2");
				break;
			case QueryRecordType.QUERY_CUSTOM:
				filters.add("surveymemberid=? AND surveytime>? AND surveytime<? " +
						"AND savetype=? AND recycled = 0");
				filters.add(""+surveyMemberId);
				filters.add(startTime);
				filters.add(endTime);
				filters.add(""+ saveType);
				break;
			case QueryRecordType.QUERY_ALL:
				// Restricted to savetype 0 or 1, so savetype 2 rows are left out of this query.
				filters.add("surveytime>? AND surveytime<? AND surveymemberid=? AND (savetype = 0 OR savetype = 1) AND recycled = 0");
				filters.add(startTime);
				filters.add(endTime);
				filters.add(""+surveyMemberId);
				break;
			case QueryRecordType.QUERY_UNASSIGNED:
				// No savetype filter is applied here: every non-recycled row for the member inside
				// the strict time window matches.
				filters.add("surveytime>? AND surveytime<? AND surveymemberid=? AND recycled = 0");
				filters.add(startTime);
				filters.add(endTime);
				filters.add(""+surveyMemberId);
				break;
			case QueryRecordType.QUERY_RECYCLED:
				// Ignores the time range, returning every recycled row for the member.
				filters.add("surveymemberid=? AND recycled = 1");
				filters.add(""+surveyMemberId);
				break;
			default:
				break;
		}

		return filters.toArray(new String[0]);
	}

	/**
	 * Every field left unset stays null, and the pattern of nulls decides the type that
	 * QueryRecordType.getQueryType assigns when build runs.
	 */
	public static class QueryRecordInfoExampleBuilder{

		private String startTime;
		private String endTime;
		private Integer surveyMemberId;
		private Integer dbId;
		private Integer surveyType;
		private Integer saveType;
		private Integer recycled;
		private Context context;

		protected QueryRecordInfoExampleBuilder(){

		}

		public QueryRecordInfoExampleBuilder context(Context context){
			this.context = context;
			return this;
		}

		public QueryRecordInfoExampleBuilder startTime(String startTime){
			this.startTime = startTime;
			return this;
		}

		public QueryRecordInfoExampleBuilder endTime(String endTime){
			this.endTime = endTime;
			return this;
		}

		public QueryRecordInfoExampleBuilder dbId(Integer dbId){
			this.dbId = dbId;
			return this;
		}

		public QueryRecordInfoExampleBuilder surveyMemberId(Integer surveyMemberId){
			this.surveyMemberId = surveyMemberId;
			return this;
		}

		public QueryRecordInfoExampleBuilder surveyType(Integer surveyType){
			this.surveyType = surveyType;
			return this;
		}

		public QueryRecordInfoExampleBuilder saveType(Integer saveType){
			this.saveType = saveType;
			return this;
		}

		public QueryRecordInfoExampleBuilder recycled(Integer recycled){
			this.recycled = recycled;
			return this;
		}

		public QueryRecordInfo build() throws Exception {
			// Context is the only required field; a missing one makes build throw a plain
			// Exception before any object is created.
			if (context == null) throw new Exception("context exist!");
			return new QueryRecordInfo(startTime, endTime, dbId, surveyMemberId, surveyType, saveType, recycled, context);
		}
	}
}
