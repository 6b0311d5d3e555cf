/*
 * Sends paged event queries through HT2CApi and routes each answer that arrives later to one of
 * three flows, matched by its request sign. The static initial flow queues one query per member
 * and time frame and collects every page into initRecords. It then saves those records and the
 * covered time ranges on a worker thread before counting down the caller's latch. Foreground
 * queries build a RecordRequestPromise whose sub-queries are paged in turn, then merged with local
 * LitePal rows and handed to a DataBaseUntil. Background queries save each page as it arrives, and
 * every matched answer is rebroadcast to its query's own package.
 */
package com.belvolix.health.database;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvolix.health.common.Constants;
import com.belvolix.health.database.pojo.QueryTime;
import com.belvolix.health.database.pojo.SurveyMember;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.record.QueryRecordInfo;
import com.belvolix.health.database.record.QueryRecordInfoFactory;
import com.belvolix.health.database.record.QueryRecordType;
import com.belvolix.health.database.record.RecordRequestPromise;
import com.belvolix.health.database.record.SaveRecord;
import com.belvolix.health.database.util.LocalQueryTime;
import com.belvolix.health.database.util.OnlyIdUntil;
import com.belvolix.health.database.util.SaveQueryTime;
import com.belvolix.health.database.util.SignUntil;
import com.belvolix.health.database.util.TimeFrameUntil;
import com.belvolix.ht2clib.HT2CApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.litepal.LitePal;

public class QueryRecord {

	private static final String TAG = "QueryRecord";

	/**
	 * 每页查询的数量
	 */
	public static final int QUERY_PAGE_SIZE = 100;
	/**
	 * QueryEvent响应是否处于初始化阶段
	 */
	private static boolean init;
	/**
	 * 是否正在进行初始查询
	 */
	private static boolean initQuery;
	/**
	 * 初始查询标志
	 */
	private static int initSign;
	/**
	 * 初始查询倒记数
	 */
	private static CountDownLatch initLatch;

	/**
	 * Single instance shared by the static init flow and by QueryRecordResponse, which forwards
	 * every parsed page to it.
	 */
	private final static QueryRecord instance;
	private final static QueryRecordResponse queryRecordResponse;
	/**
	 * Records gathered from every page of every init sub-query; they are saved together in
	 * initEnd.
	 */
	private final static List<SurveyRecord> initRecords;
	/**
	 * Pending init sub-queries. The head is the one being paged, and it stays at index 0 until its
	 * last page arrives.
	 */
	private final static List<QueryRecordInfo> initQueryRecordInfoList;
	/**
	 * Init sub-queries whose pages have all arrived; their time ranges are stored as query times
	 * once the save succeeds.
	 */
	private final static List<QueryRecordInfo> initQueryRecordInfoList2;

	static {
		instance = new QueryRecord();
		queryRecordResponse = new QueryRecordResponse(instance);

		initRecords = new ArrayList<>();
		initQueryRecordInfoList = new ArrayList<>();
		initQueryRecordInfoList2 = new ArrayList<>();
	}

	/**
	 * Foreground requests still waiting for server pages; a promise leaves the list when
	 * responseRecord finishes it.
	 */
	private final List<RecordRequestPromise> recordRequestPromiseList = new ArrayList<>();
	/**
	 * Iteration runs on a snapshot, so an add from backgroundQuery during a lookup in
	 * serverResponse or backgroundResponse does not disturb it.
	 */
	private final List<QueryRecordInfo> backgroundQueryRecordInfoList = new CopyOnWriteArrayList<>();

	/**
	 * 查询事件
	 * 
	 * @param pageNo           第几页
	 * @param pageSize         每页数量
	 * @param queryRecordInfo  事件查询信息
	 * @param response         调用位置标记
	 */
	public static void QueryEvent(int pageNo, int pageSize, QueryRecordInfo queryRecordInfo, int response) {
		// A JSONException from building the filter is only printed, so no request goes out and the
		// flow waiting on that page gets no answer.
		try {
			Log.d(TAG, "QueryEvent:[pageNo:" + pageNo + ",pageSize:" + pageSize + ",queryRecordInfo:" + queryRecordInfo.getFilter() + ",tag:" + response + "]");
			// Asks for one page; the answer comes back later through the listener set in
			// QueryRecordResponse, and its reqid is what serverResponse matches against a sign.
			// The filter string is sent as bytes in the platform default charset.
			HT2CApi.queryEvent(pageNo, pageSize, true, queryRecordInfo.getFilter().getBytes());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Private, so the static instance is the only one.
	 */
	private QueryRecord() {
	}

	public static QueryRecord getInstance() {
		return instance;
	}

	public static boolean isInit() {
		return QueryRecord.init;
	}

	public static List<SurveyRecord> getInitRecords() {
		return QueryRecord.initRecords;
	}

	private static void initPrepare() {
		// Resets all init state so a repeated run starts from empty lists; initSign stays 0 until
		// initStartQuery assigns a fresh sign.
		initSign = 0;
		initQueryRecordInfoList.clear();
		initQueryRecordInfoList2.clear();
		initRecords.clear();
		initQuery = true;
	}

	/**
	 * Must run before initStartQuery, which returns at once while init is false. The latch is
	 * counted down by the thread started in initEnd, or by initStartQuery when nothing is queried.
	 */
	public static void initStart(CountDownLatch initLatch) {
		QueryRecord.init = true;
		// Registers the listener that parses server pages and hands them to this class; it must be
		// in place before initStartQuery sends anything.
		queryRecordResponse.serverResponse();
		QueryRecord.initLatch = initLatch;
	}

	/**
	 * 初始查询
	 * 
	 * @param initMemberList
	 * @param startTime
	 * @param endTime
	 */
	public static void initStartQuery(List<SurveyMember> initMemberList, String startTime, String endTime, Context context) throws Exception {
		Log.d(TAG, "initStartQuery(initMemberList=" + initMemberList + ", startTime=" + startTime + ", endTime=" + endTime + ", context=" + context + ")");
		// Without a prior initStart the call does nothing and the latch is not counted down.
		if (init == false) {
			return;
		}

		initPrepare();

		if (initMemberList.size() > 0) {

			//查询标志
			initSign = SignUntil.getSign(0);

			// Every sub-query of every member shares initSign, so serverResponse can tell init
			// answers from other requests by that sign alone.
			for (SurveyMember _SurveyMember : initMemberList) {

				int memberId = _SurveyMember.getDbid();
				String startT = startTime;
				String endT = endTime;
				List<TimeFrame> timeFrameList = new ArrayList<>();

				//获取查询时间
				QueryTime queryTime = LocalQueryTime.findQueryTime(memberId, 0);
				//检查查询时间
				if (queryTime != null) {
					// Every frame from timeCalculation is queried for each member.
					timeFrameList = TimeFrameUntil.timeCalculation(new TimeFrame(queryTime.getStartTime(), queryTime.getEndTime(), true), new TimeFrame(startTime, endTime, false));
				} else {
					// No stored query time: the whole requested range becomes a single frame.
					timeFrameList.add(new TimeFrame(startT, endT, false));
				}

				for (TimeFrame timeFrame : timeFrameList) {
					startT = timeFrame.getStartTime();
					endT = timeFrame.getEndTime();
					//创建查询事件信息
					QueryRecordInfo initQueryRecordInfo = QueryRecordInfoFactory.newInitQueryInfo(startT, endT, memberId, initSign, context);
					if (queryTime != null) {
						initQueryRecordInfo.setModTime(true);
					}
					initQueryRecordInfoList.add(initQueryRecordInfo);
				}
			}

			QueryRecord.init = true;
		}

		if (initQueryRecordInfoList.size() > 0) {
			// Only the head is sent. initResponse sends each following sub-query after the
			// previous one's last page, so the queries run one at a time.
			QueryEvent(1, QUERY_PAGE_SIZE, initQueryRecordInfoList.get(0), 1);
		} else {
			// With nothing to query, no query is sent and the initial phase ends here.
			initQuery = false;
			init = false;
			initLatch.countDown();
		}
	}

	/**
	 * 初始查询时后台应答
	 * 
	 * @param records
	 * @param pageNo
	 * @param pageCount
	 * @param sign
	 */
	private static void initResponse(List<SurveyRecord> records, int pageNo, int pageCount, int sign) {
		Log.d(TAG, "initResponse(records=" + records + ", pageNo=" + pageNo + ", pageCount=" + pageCount + ", sign=" + sign + ")");
		Log.d(TAG, "initResponse(initQuery=" + initQuery + ", initSign=" + initSign + ")");

		// Answers arriving after initEnd, or carrying another sign, are ignored.
		if (initQuery == false) {
			return;
		}

		if (initSign != sign) {
			return;
		}

		// Pages are appended in arrival order; nothing is deduplicated here.
		initRecords.addAll(records);
		// Example: with pageCount 3, the answers for pages 1 and 2 each request the next page, and
		// page 3 moves on to the next sub-query.
		if (pageNo < pageCount) {
			//查询剩余几页
			QueryEvent(pageNo + 1, QUERY_PAGE_SIZE, initQueryRecordInfoList.get(0), 2);
		} else {
			//进行下一个成员的查询
			initQueryRecordInfoList2.add(initQueryRecordInfoList.get(0));
			// Removing the head makes the next sub-query current; when the queue empties, initEnd
			// runs from inside this answer.
			initQueryRecordInfoList.remove(0);
			if (initQueryRecordInfoList.size() > 0) {
				QueryEvent(1, QUERY_PAGE_SIZE, initQueryRecordInfoList.get(0), 3);
			} else {
				initEnd();
			}
		}
	}

	/**
	 * 初始查询结束
	 */
	public static void initEnd() {
		Log.d(TAG, "initEnd()");
		// Cleared first so that any later answer with initSign is ignored by initResponse and
		// routed elsewhere by serverResponse.
		initQuery = false;
		CountDownLatch saveLatch = new CountDownLatch(1);
		// A copy is handed to the save, so a later initPrepare that clears initRecords does not
		// change what is saved.
		SaveRecord.SaveRecordRunnable saveRecordRunnable = SaveRecord.save(new ArrayList<>(initRecords), saveLatch);
		new Thread(() -> {
			try {
				// Waits at most 60 seconds. Query times are stored only when the save finished in
				// time and reported success; otherwise none are stored, but init still ends and
				// the latch is released.
				boolean await = saveLatch.await(60L, TimeUnit.SECONDS);
				Log.d(TAG, "initEnd() await=" + await + ", success=" + saveRecordRunnable.isSuccess());
				if (await && saveRecordRunnable.isSuccess()) {
					List<Integer> statusList = new ArrayList<>();
					// Only status 0 is written, the same status that findQueryTime is asked for in
					// initStartQuery and getQueryRecordInfoList.
					statusList.add(0);
					for (QueryRecordInfo _QueryRecordInfo2 : initQueryRecordInfoList2) {
						for (Integer status : statusList) {
							SaveQueryTime.save(_QueryRecordInfo2.getSurveyMemberId(), status, _QueryRecordInfo2.getStartTime(), _QueryRecordInfo2.getEndTime());
						}
					}
				}
				// Resetting init and counting down come after the query times are written, so a
				// caller returning from await sees them stored.
				init = false;
				initLatch.countDown();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}).start();
	}

	/**
	 * 查询数据
	 * 
	 * @param queryRecordInfo
	 * @param dataBaseUntil
	 * @param isQueryNow
	 * @throws Exception
	 */
	public void query(QueryRecordInfo queryRecordInfo, DataBaseUntil dataBaseUntil, boolean isQueryNow) throws Exception {
		Log.d(TAG, "query(queryRecordInfo=" + queryRecordInfo.getFilter() + ", dataBaseUntil=" + dataBaseUntil + ", network=" + isQueryNow + ")");
		// Registers the listener again before sending, so foreground answers reach this instance.
		queryRecordResponse.serverResponse();

		RecordRequestPromise recordRequestPromise = getQueryRecordInfoList(queryRecordInfo, dataBaseUntil);
		// Added before any request goes out, so that serverResponse can match the answer's sign to
		// it.
		recordRequestPromiseList.add(recordRequestPromise);

		// With no sub-queries, or when isQueryNow is false, no server request is made and the
		// caller is answered at once through responseRecord.
		if (recordRequestPromise.getQueryRecordInfoList().size() != 0 && isQueryNow) {
			QueryEvent(1, QUERY_PAGE_SIZE, recordRequestPromise.getQueryRecordInfoList().get(0), 4);
		} else {
			responseRecord(recordRequestPromise, 1);
		}
	}

	/**
	 * 创建查询记录信息
	 * 
	 * @param queryRecordInfo
	 * @return
	 * @throws Exception
	 */
	private RecordRequestPromise getQueryRecordInfoList(QueryRecordInfo queryRecordInfo, DataBaseUntil dataBaseUntil) throws Exception {
		//获取查询记录的类型
		int queryType = queryRecordInfo.getQueryType();

		TimeFrame timeFrame = null;

		//检查查询时间
		if (queryType == QueryRecordType.QUERY_COMMON || queryType == QueryRecordType.QUERY_ALL) {
			// Only QUERY_COMMON and QUERY_ALL consult the stored query time; other types pass a
			// null frame to timeCalculation.
			QueryTime queryTime = LocalQueryTime.findQueryTime(queryRecordInfo.getSurveyMemberId(), 0);
			if (queryTime != null) {
				timeFrame = new TimeFrame(queryTime.getStartTime(), queryTime.getEndTime(), true);
			}
		}

		List<TimeFrame> timeFrameList = TimeFrameUntil.timeCalculation(timeFrame, new TimeFrame(queryRecordInfo.getStartTime(), queryRecordInfo.getEndTime(), false));
		List<QueryRecordInfo> queryRecordInfoList = new ArrayList<>();
		for (TimeFrame time : timeFrameList) {
			// Each frame becomes its own sub-query copying modTime. The promise keeps the original
			// info, whose sign response compares with each answer, plus the list it pages through.
			QueryRecordInfo newQueryRecordInfo = QueryRecordInfoFactory.newQueryInfo(queryRecordInfo, time.getStartTime(), time.getEndTime());
			newQueryRecordInfo.setModTime(queryRecordInfo.isModTime());
			queryRecordInfoList.add(newQueryRecordInfo);

		}
		return new RecordRequestPromise(null, queryRecordInfo, queryRecordInfoList, dataBaseUntil);
	}

	/**
	 * 响应记录
	 * 
	 * @param recordRequestPromise
	 * @param source
	 */
	private void responseRecord(RecordRequestPromise recordRequestPromise, int source) {
		Log.d(TAG, "responseRecord:[recordRequestPromise:" + recordRequestPromise + ",tag:" + source + "]");
		//查询记录信息
		QueryRecordInfo queryRecordInfo = recordRequestPromise.getQueryRecordInfo();
		//从服务器收到的记录
		List<SurveyRecord> fromServerRecordList = recordRequestPromise.getQueryRecords();
		//查询时间
		QueryTime queryTime = recordRequestPromise.getQueryTime();
		//数据响应接口
		DataBaseUntil dataBaseUntil = recordRequestPromise.getDataBaseUntil();

		//获取查询记录的类型
		int queryType = queryRecordInfo.getQueryType();
		//从本地收到的记录
		List<SurveyRecord> fromLocalRecordList = null;

		if (queryType == QueryRecordType.QUERY_COMMON || queryType == QueryRecordType.QUERY_CUSTOM || queryType == QueryRecordType.QUERY_UNASSIGNED || queryType == QueryRecordType.QUERY_RECYCLED || queryType == QueryRecordType.QUERY_ALL) {
			// Local rows are read for these five types only, newest survey time first; any other
			// type starts from an empty local list.
			fromLocalRecordList = LitePal.where(queryRecordInfo.getConditions()).order("surveytime desc").find(SurveyRecord.class);
		}

		if (fromLocalRecordList == null) {
			fromLocalRecordList = new ArrayList<>();
		}

		int nServerPreviousCount = fromServerRecordList.size();

		// Each value returned by findCommon is compared with local dbids, and the first local row
		// with that dbid is removed; a value matching no row removes nothing.
		List<Integer> deleteIndexList = RecordRequestPromise.findCommon(fromServerRecordList, fromLocalRecordList);
		for (Integer deleteIndex : deleteIndexList) {
			for (int i = 0; i < fromLocalRecordList.size(); i++) {
				if (deleteIndex.intValue() == fromLocalRecordList.get(i).getDbid()) {
					fromLocalRecordList.remove(i);
					break;
				}
			}
		}

		// screenRecord removes from the server list, in place, the records that do not fit this
		// query, before that list is merged into the local one.
		List<SurveyRecord> surveyRecordList = screenRecord(queryRecordInfo, fromServerRecordList);
		fromLocalRecordList.addAll(fromServerRecordList);

		//其他类型按自然顺序排序
		Comparator<SurveyRecord> comparator = null;
		if (queryType == QueryRecordType.QUERY_COMMON || queryType == QueryRecordType.QUERY_CUSTOM || queryType == QueryRecordType.QUERY_UNASSIGNED || queryType == QueryRecordType.QUERY_RECYCLED || queryType == QueryRecordType.QUERY_ALL) {
			comparator = (o1, o2) -> {
				return o2.getSurveytime().compareTo(o1.getSurveytime());
			};
		}
		// With a null comparator Collections.sort uses the records' natural ordering; the five
		// listed types get newest survey time first.
		Collections.sort(fromLocalRecordList, comparator);

		// The promise is dropped only after the caller has its merged list, so later answers with
		// its sign no longer match it.
		dataBaseUntil.responseRecord(fromLocalRecordList);

		recordRequestPromiseList.remove(recordRequestPromise);
	}

	/**
	 * 收到服务器响应
	 *
	 * @param surveyRecordList
	 * @param recordRequestPromise
	 * @param pageNo
	 * @param pageCount
	 * @param sign
	 * @throws JSONException
	 */
	public void response(List<SurveyRecord> surveyRecordList, RecordRequestPromise recordRequestPromise, int pageNo, int pageCount, int sign) throws JSONException {
		//查询记录信息
		QueryRecordInfo queryRecordInfo = recordRequestPromise.getQueryRecordInfo();
		//服务器查询记录信息列表
		List<QueryRecordInfo> queryRecordInfoList = recordRequestPromise.getQueryRecordInfoList();

		//检查回调标志
		if (queryRecordInfo.getSign() != sign) {
			// An answer with another sign leaves the promise untouched.
			return;
		}

		//添加记录
		recordRequestPromise.addQueryRecords(surveyRecordList);

		if (pageNo < pageCount) {
			// Pages of the current sub-query are fetched one after another; the head is removed
			// only after its last page.
			QueryEvent(pageNo + 1, QUERY_PAGE_SIZE, queryRecordInfoList.get(0), 5);
		} else {
			// This mutates the promise's own list, so the next request always uses index 0.
			queryRecordInfoList.remove(0);
			if (queryRecordInfoList.size() > 0) {
				QueryEvent(1, QUERY_PAGE_SIZE, queryRecordInfoList.get(0), 6);
			} else {
				// After the last page of the last sub-query, the gathered server records are
				// merged with local rows and returned.
				responseRecord(recordRequestPromise, 2);
			}
		}
	}

	/**
	 * 开始查询后台数据
	 * 
	 * @param queryRecordInfo
	 */
	public void backgroundQuery(QueryRecordInfo queryRecordInfo) {
		// Stored before the request goes out so the answer's sign can be matched.
		backgroundQueryRecordInfoList.add(queryRecordInfo);
		QueryEvent(1, QUERY_PAGE_SIZE, queryRecordInfo, 7);
	}

	public void backgroundResponse(List<SurveyRecord> surveyRecordList, int pageNo, int pageCount, int sign) throws JSONException {
		QueryRecordInfo queryRecordInfo = null;
		int index = -1;
		//回调对比
		for (int i = 0; i < backgroundQueryRecordInfoList.size(); i++) {
			QueryRecordInfo queryRecordInfo2 = backgroundQueryRecordInfoList.get(i);
			if (queryRecordInfo2.getSign() == sign) {
				queryRecordInfo = backgroundQueryRecordInfoList.get(i);
				index = i;
				break;
			}
		}
		if (queryRecordInfo == null) {
			return;
		}
		// Each page is saved as it arrives; the only notice to callers is the broadcast in
		// serverResponse.
		SaveRecord.save(surveyRecordList);

		if (pageNo < pageCount) {
			QueryEvent(pageNo + 1, QUERY_PAGE_SIZE, queryRecordInfo, 8);
		} else {
			backgroundQueryRecordInfoList.remove(index);
		}
	}

	/**
	 * 服务器推送数据
	 * 
	 * @param json
	 * @param surveyRecordList
	 * @param pageNo
	 * @param pageCount
	 * @param sign
	 * @throws JSONException
	 */
	public void serverResponse(String json, List<SurveyRecord> surveyRecordList, int pageNo, int pageCount, int sign) throws JSONException {
		Log.d(TAG, "serverResponse:[records:" + surveyRecordList.size() + ",pageNo:" + pageNo + ",pageCount:" + pageCount + ",sign:" + sign + ",event:" + json + "]");
		Context context = null;
		boolean isResponse = false;

		//给事件加上ONLYID
		setOnlyId(surveyRecordList);

		// Init answers are checked first. Apart from the moment inside initStartQuery before it
		// clears initQuery on an empty queue, initQuery is true only while entries are queued, so
		// get(0) has an entry. The context is read before initResponse, which may remove that
		// entry.
		if (initQuery && initSign == sign) {
			context = initQueryRecordInfoList.get(0).getContext();
			isResponse = true;
			initResponse(surveyRecordList, pageNo, pageCount, sign);
		} else {
			//回调对比
			for (RecordRequestPromise recordRequestPromise : recordRequestPromiseList) {
				QueryRecordInfo queryRecordInfo = recordRequestPromise.getQueryRecordInfo();
				if (sign != queryRecordInfo.getSign()) {
					continue;
				}

				context = queryRecordInfo.getContext();
				isResponse = true;
				response(surveyRecordList, recordRequestPromise, pageNo, pageCount, sign);
				// Breaking right after response matters: response can reach responseRecord, which
				// removes this promise from the list being iterated.
				break;
			}

			// Background queries are searched only when no foreground promise matched.
			if (!isResponse) {
				for (QueryRecordInfo queryRecordInfo : backgroundQueryRecordInfoList) {
					if (sign != queryRecordInfo.getSign()) {
						continue;
					}
					context = queryRecordInfo.getContext();
					backgroundResponse(surveyRecordList, pageNo, pageCount, sign);
					break;
				}
			}
		}

		// A broadcast goes out only when some flow matched the sign. It carries the raw JSON and
		// is limited to the context's own package.
		if (context != null) {
			Intent intent = new Intent(Constants.BROAD_QUERYEVENT_RESPONSE);
			intent.setPackage(context.getPackageName());
			intent.putExtra("query_response", json);
			context.sendBroadcast(intent);
		}
	}

	private void setOnlyId(List<SurveyRecord> surveyRecordList) {
		if (surveyRecordList == null || surveyRecordList.size() == 0) {
			return;
		}

		for (SurveyRecord record : surveyRecordList) {
			// Runs before routing, so every flow receives records that already have their id set.
			record.setOnlyId(OnlyIdUntil.getOnlyId(record));
		}
	}

	/**
	 * 筛选数据
	 * 
	 * @param queryRecordInfo
	 * @param testResultList
	 * @return
	 */
	private List<SurveyRecord> screenRecord(QueryRecordInfo queryRecordInfo, List<SurveyRecord> testResultList) {
		List<SurveyRecord> remoteResultList = new ArrayList<>();

		// Without modTime nothing is filtered and the server list is left unchanged.
		if (queryRecordInfo.isModTime() == false) {
			return remoteResultList;
		}

		int recycled = 0;
		// A null recycled value counts as 0.
		if (queryRecordInfo.getRecycled() != null) {
			recycled = queryRecordInfo.getRecycled();
		}

		String startTime = queryRecordInfo.getStartTime();
		String endTime = queryRecordInfo.getEndTime();

		// Times are compared as strings, so start, end and record times need a format whose text
		// order matches time order. A record is moved out when its recycled flag differs from the
		// query's, when its time is before start or after end, or when its message type differs
		// from the query's survey type and its savetype is not 2.
		if (startTime != null && endTime != null) {

			for (SurveyRecord record : testResultList) {

				// Example: the query has recycled 0 and a record has recycled 1, so the record is
				// moved out whatever its time.
				if (record.getRecycled() != recycled) {
					remoteResultList.add(record);
				} else {
					if (record.getSurveytime().compareTo(startTime) < 0 || record.getSurveytime().compareTo(endTime) > 0) {
						remoteResultList.add(record);
					} else {
						int surveyType = queryRecordInfo.getSurveyType();
						if (surveyType != record.getSurveyMsgType()) {
							if (record.getSavetype() != 2) {
								remoteResultList.add(record);
							}
						}
					}
				}
			}

			// removeAll strips the moved records from the caller's server list; that in-place
			// change is what responseRecord relies on.
			testResultList.removeAll(remoteResultList);
		}

		return remoteResultList;
	}
}
