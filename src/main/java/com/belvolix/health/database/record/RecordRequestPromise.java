/*
 * Carries the state of one record request: a QueryTime, the current query, a list of queries and a
 * DataBaseUntil handle. It also collects the records returned for that request. findCommon
 * intersects two record lists by dbid.
 */
package com.belvolix.health.database.record;

import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.QueryTime;
import com.belvolix.health.database.pojo.SurveyRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordRequestPromise {
	private DataBaseUntil dataBaseUntil;

	private QueryRecordInfo queryRecordInfo;

	private List<QueryRecordInfo> queryRecordInfoList = new ArrayList<>();

	/**
	 * Only appended to, via addQueryRecords; getQueryRecords hands back this same list, not a
	 * copy.
	 */
	private final List<SurveyRecord> queryRecords = new ArrayList<>();

	private QueryTime queryTime;

	private RecordRequestPromise() {
	}

	public RecordRequestPromise(QueryTime queryTime, QueryRecordInfo queryRecordInfo, List<QueryRecordInfo> queryRecordInfoList, DataBaseUntil dataBaseUntil) {
		this();
		this.queryTime = queryTime;
		this.queryRecordInfo = queryRecordInfo;
		this.queryRecordInfoList = queryRecordInfoList;
		this.dataBaseUntil = dataBaseUntil;
	}

	public DataBaseUntil getDataBaseUntil() {
		return dataBaseUntil;
	}

	public QueryTime getQueryTime() {
		return queryTime;
	}

	public QueryRecordInfo getQueryRecordInfo() {
		return queryRecordInfo;
	}

	public List<QueryRecordInfo> getQueryRecordInfoList() {
		return queryRecordInfoList;
	}

	public void addQueryRecords(List<SurveyRecord> list) {
		queryRecords.addAll(list);
	}

	public List<SurveyRecord> getQueryRecords() {
		return queryRecords;
	}

	/**
	 * Sorts both inputs in place by dbid, then walks them with two indices, advancing the side
	 * with the smaller dbid and recording any match. For example, dbids [3,1,5] and [5,2,3] sort
	 * to [1,3,5] and [2,3,5], giving [3,5]. A null or empty input returns an empty list.
	 */
	public static List<Integer> findCommon(List<SurveyRecord> set1, List<SurveyRecord> set2) {
		List<Integer> common = new ArrayList<>();

		if (set1 == null || set2 == null || set1.size() == 0 || set2.size() == 0) return common;

		Comparator<SurveyRecord> cmp = (s1, s2) -> s1.getDbid() - s2.getDbid();

		Collections.sort(set1, cmp);
		Collections.sort(set2, cmp);

		for (int i = 0, j = 0; i < set1.size() && j < set2.size();) {
			if (set1.get(i).getDbid() == set2.get(j).getDbid()) {
				common.add(set1.get(i).getDbid());
				i++;
				j++;
			} else if (set1.get(i).getDbid() < set2.get(j).getDbid()) {
				i++;
			} else {
				j++;
			}
		}

		return common;
	}



}
