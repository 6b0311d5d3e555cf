/*
 * Integer codes for the query kinds, plus the rule that picks one from which QueryRecordInfo
 * fields are set.
 */
package com.belvolix.health.database.record;

public class QueryRecordType {
	public static final int QUERY_INIT = 0;
	public static final int QUERY_COMMON = 1;
	public static final int QUERY_CUSTOM = 2;
	public static final int QUERY_UNASSIGNED = 3;
	public static final int QUERY_RECYCLED = 4;
	public static final int QUERY_ALL = 5;
	public static final int QUERY_COMMON_BY_ID = 6;

	/**
	 * Checks run in order and the first match wins. For example, member 0 with recycled 1 and
	 * everything else null yields QUERY_UNASSIGNED, not QUERY_RECYCLED.
	 */
	public static int getQueryType(QueryRecordInfo queryRecordInfo){
		if (queryRecordInfo.dbId != null) {
			return QueryRecordType.QUERY_COMMON_BY_ID;
		}else if(queryRecordInfo.surveyType != null && queryRecordInfo.surveyMemberId != null){
			return QueryRecordType.QUERY_COMMON;
		}else if (queryRecordInfo.saveType != null && queryRecordInfo.saveType == 2){
			return QueryRecordType.QUERY_CUSTOM;
		}else if (queryRecordInfo.surveyMemberId != null && queryRecordInfo.surveyMemberId == 0){
			return QueryRecordType.QUERY_UNASSIGNED;
		}else if (queryRecordInfo.recycled != null && queryRecordInfo.recycled == 1){
			return QueryRecordType.QUERY_RECYCLED;
		}else if (queryRecordInfo.surveyType == null && queryRecordInfo.surveyMemberId != null){
			return QueryRecordType.QUERY_ALL;
		}else{
			return QueryRecordType.QUERY_INIT;
		}
	}
}
