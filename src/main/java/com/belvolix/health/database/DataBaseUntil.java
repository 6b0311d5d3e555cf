/*
 * Keeps an on-device store of survey members, measurement records, detail records, overview and
 * history overview records, query-time windows and user settings in step with data from the
 * server. Startup runs in a fixed order: initStart prunes old and duplicate data and releases
 * initStartLatch. resetMember then collects the server's members, and its empty tag-2 batch starts
 * the initial record query. initEnd starts one waiter thread that blocks on initLatch for up to
 * five minutes, then reconciles members and detail records. Instances carry a Context and two
 * listeners, pass themselves to the shared QueryRecord and QueryDetailRecord singletons, and
 * forward results through responseRecord and responseRecordDetail.
 */
package com.belvolix.health.database;

import android.content.Context;
import android.util.Log;

import com.belvolix.health.database.pojo.HistoryOverviewRecord;
import com.belvolix.health.database.pojo.OverviewRecord;
import com.belvolix.health.database.pojo.QueryTime;
import com.belvolix.health.database.pojo.SurveyMember;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.pojo.SurveyRecordDetail;
import com.belvolix.health.database.pojo.UserSet;
import com.belvolix.health.database.record.LocalRecord;
import com.belvolix.health.database.record.QueryRecordInfo;
import com.belvolix.health.database.record.QueryRecordInfoFactory;
import com.belvolix.health.database.record.QueryRecordType;
import com.belvolix.health.database.record_detail.DetailRecordRequestPromise;
import com.belvolix.health.database.record_detail.LocalDetailRecord;
import com.belvolix.health.database.record_detail.OnePageDetailRecord;
import com.belvolix.health.database.record_detail.QueryDetailRecordInfo;
import com.belvolix.health.database.record_detail.QueryDetailRecordInfoFactory;
import com.belvolix.health.database.util.LocalHistoryOverviewRecord;
import com.belvolix.health.database.util.LocalMember;
import com.belvolix.health.database.util.LocalOverviewRecord;
import com.belvolix.health.database.util.LocalQueryTime;
import com.belvolix.health.database.util.LocalUserSet;
import com.belvolix.health.database.util.OnlyIdUntil;
import com.belvolix.health.entity.SurveyHistoryOverviewEntity;
import com.belvolix.health.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseUntil {

    private static final String TAG = "DataBaseUntil";

    /**
     * True from initStart until the waiter thread's await returns, whether by signal or timeout;
     * initEnd starts a waiter only while it is true.
     */
    private static boolean dbInit = false;
    /**
     * Both latches are replaced on every initStart. initLatch is handed to QueryRecord.initStart
     * and counted down outside this class. initStartLatch is released at the end of initStart, so
     * the resetRecord thread from resetMember cannot start querying before pruning and
     * deduplication finish.
     */
    private static CountDownLatch initLatch, initStartLatch;
    /**
     * Set by initStart and cleared only by resetMember when a tag-2 call brings an empty array;
     * while true, members are gathered into initMemberList instead of updateMemberList.
     */
    private static boolean initResetMember;// 重新启动时，需比较目前数据库与当前服务器的备份成员信息，是否已改变。
    /**
     * One shared runnable for all inits; its exist flag keeps initEnd from starting a second
     * waiter while one is already waiting.
     */
    private static final InitEndRunnable initEndRunnable = new InitEndRunnable(false);
    /**
     * Filled by resetMember during init, read by resetRecord to choose which members to query,
     * reconciled and saved by the waiter thread, and cleared only after a successful await.
     */
    private static final List<SurveyMember> initMemberList = new ArrayList<>();
    /**
     * Members from resetMember calls made outside init; updateMember consumes the whole list and
     * then clears it.
     */
    private static final List<SurveyMember> updateMemberList = new ArrayList<>();

    /**
     * Receives the record list each time responseRecord is called.
     */
    public interface DataBaseRecordResponse {
        void events(List<SurveyRecord> surveyRecords);
    }

    /**
     * Receives one page of detail records each time responseRecordDetail is called.
     */
    public interface DataBaseRecordDetailResponse {
        void events(OnePageDetailRecord onePageDetailRecord);
    }

    /**
     * Waits for the end of init and then makes the local member table match the server's member
     * list.
     */
    public static class InitEndRunnable implements Runnable {

        /**
         * Set true by initEnd just before the thread starts and false by run after the await
         * returns. If the await is interrupted it stays true, and initEnd starts no new waiter
         * until initStart resets it.
         */
        private boolean exist;

        public InitEndRunnable(boolean exist) {
            this.exist = exist;
        }

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }

        @Override
        public void run() {
            try {
                // await returns false when the five minutes pass without a countdown.
                boolean result = initLatch.await(5L, TimeUnit.MINUTES);
                dbInit = false;
                if (result) {// 5分钟内收到停止信号方可修改SurveyMember
                    Log.d(TAG, "initEnd");

                    List<SurveyMember> list = LocalMember.findAllMember();
                    Comparator<SurveyMember> comparator = (SurveyMember o1, SurveyMember o2) ->
                            o1.getDbid() - o2.getDbid();
                    Collections.sort(list, comparator);
                    Collections.sort(initMemberList, comparator);

                    // Two-pointer merge over two ascending lists. Local [1,3,5] and server [3,4]:
                    // 1<3 moves i; 3==3 removes both, leaving [1,5] and [4]; 5>4 moves j past the
                    // end. Local members 1 and 5 are cleared, and server member 4 is saved.
                    int i = 0, j = 0;
                    while (i < list.size() && j < initMemberList.size()) {
                        int compare = list.get(i).getDbid() - initMemberList.get(j).getDbid();
                        if (compare == 0) {
                            // Neither index moves after a match, because removal shifts the next
                            // element into the same positions.
                            list.remove(i);
                            initMemberList.remove(j);
                        } else if (compare < 0) {
                            i++;
                        } else {
                            j++;
                        }
                    }
                    // What is left here exists only locally, so every table row for these members
                    // is deleted.
                    for (SurveyMember member : list) {
                        DataBaseUntil.clearDataBase(member.getDbid());
                    }
                    // What is left here came from the server with no local dbid. Members whose
                    // content changed were already saved by resetMember and matched above, so they
                    // are not saved again.
                    LocalMember.save(initMemberList);
                    initMemberList.clear();
                    // Runs last so that detail records of the members just cleared are also found
                    // unmatched and deleted.
                    DataBaseUntil.resetRecordDetail();
                }
                exist = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Process-wide singletons shared by every instance and by the static methods.
     */
    private static final QueryRecord queryRecord = QueryRecord.getInstance();
    private static final QueryDetailRecord queryDetailRecord = QueryDetailRecord.getInstance();

    /**
     * Forwarded to every foreground query; modRecord does nothing while it is false.
     */
    public static boolean network = true;
    public static final int MIN_DAY = 7;
    /**
     * Retention window in days: records and query-time windows older than this are pruned, and the
     * initial record query reaches back this far.
     */
    public static final int MAX_DAY = 90;

    private final Context context;
    /**
     * May be null; responseRecord then only prunes old records.
     */
    private DataBaseRecordResponse dataBaseRecordResponse;
    private DataBaseRecordDetailResponse dataBaseRecordDetailResponse;

    public DataBaseUntil(Context context) {
        this.context = context;
    }

    public void setDataBaseRecordResponse(DataBaseRecordResponse dataBaseRecordResponse) {
        this.dataBaseRecordResponse = dataBaseRecordResponse;
    }

    public void setDataBaseRecordDetailResponse(DataBaseRecordDetailResponse dataBaseRecordDetailResponse) {
        this.dataBaseRecordDetailResponse = dataBaseRecordDetailResponse;
    }

    /**
     * 在同步备份成员信息前，先启用进行数据库的内部重置。
     */
    public static void initStart(Context context) {
        // The flags and new latches are set before any pruning, so that initEnd and resetMember
        // calls made during this work see the current init.
        Log.d(TAG, "initStart");
        dbInit = true;
        initEndRunnable.setExist(false);
        initLatch = new CountDownLatch(1);
        initStartLatch = new CountDownLatch(1);
        initResetMember = true;

        // Drops records dated before the 90-day cutoff before any further cleanup.
        delRecordByDay(MAX_DAY, true);//在初始阶段删除MAX_DAY天前的记录。
        LocalOverviewRecord.init();
        LocalRecord.delRecords_BySurveyMemberId(0);//插入成员dbid一直大于等1，0代表历史备份成员

        List<QueryTime> queryTimes = LocalQueryTime.findAllQueryTime();
        // The cutoff is now minus 90 × 86,400,000 = 7,776,000,000 ms. The 24L promotes the product
        // to long; as an int it would exceed 2,147,483,647.
        String startTime = DateUtils.getStringDate_V20(new Date(new Date().getTime() - MAX_DAY * 24L * 60L * 60L * 1000L), true);
        for (QueryTime queryTime : queryTimes) {
            // Times are compared as strings, which gives date order only when stored times use the
            // same fixed-width format as getStringDate_V20. A window ending before the cutoff is
            // deleted. A window from 120 to 30 days ago has its start moved to the cutoff, and a
            // window inside the 90 days is left alone.
            if (startTime.compareTo(queryTime.getEndTime()) > 0) {
                queryTime.delete();
            } else if (startTime.compareTo(queryTime.getStartTime()) > 0) {
                queryTime.setStartTime(startTime);
                LocalQueryTime.updateQueryTime(queryTime);
            }

        }
        LocalUserSet.init();

        // Records are sorted by onlyId so that duplicates sit next to each other.
        List<SurveyRecord> allOnlyIdList = LocalRecord.findAllOnlyId();
        List<SurveyRecord> delQueryRecords = new ArrayList<>();
        Collections.sort(allOnlyIdList, (SurveyRecord o1, SurveyRecord o2) ->
                o1.getOnlyId().compareTo(o2.getOnlyId()));
        // 每组重复onlyId的记录只取第一条
        boolean record = true;
        {
            int i = 0;
            // record is true at the start of each run of equal ids, so each run adds exactly one
            // entry. For [a,b,b,b,c], only the first b is added. With zero or one record the loop
            // does not run.
            while (i < allOnlyIdList.size() - 1) {
                if (!allOnlyIdList.get(i).getOnlyId().equals(allOnlyIdList.get(i + 1).getOnlyId())) {
                    record = true;
                } else if (record) {
                    delQueryRecords.add(allOnlyIdList.get(i));
                    record = false;
                }
                i++;
            }
        }

        for (SurveyRecord delQueryRecord : delQueryRecords) {
            // The record is deleted by onlyId and then fetched again in the background by its dbid
            // and member id, so the local copy is rebuilt from the server.
            LocalRecord.delRecord(delQueryRecord.getOnlyId());
            queryRecord(delQueryRecord.getDbid(), delQueryRecord.getSurveymemberid(), context, 1);
        }
        // QueryRecord receives the new latch, which initEnd's waiter thread blocks on.
        QueryRecord.initStart(initLatch);
        initStartLatch.countDown();// 让resetMember函数继续执行
    }

    /**
     * 同步完备份成员信息后，在后台等待初始化完成（最多5分钟），清除不属于当前服务器的成员数据，并整理详细记录。
     */
    public static void initEnd() {
        // A waiter thread starts only while an init is in progress and none is marked running.
        // initStart clears the flag at its start.
        if (dbInit && !initEndRunnable.isExist()) {
            // Set before the thread starts, so that a second initEnd call in between sees it and
            // returns.
            initEndRunnable.setExist(true);
            new Thread(initEndRunnable).start();
        }
    }

    /**
     * 重置所有数据库信息。
     */
    public static void clearDataBase() {
        // Deletes every table, members included, without touching the init flags or latches.
        Log.d(TAG, "clearDataBase");
        LocalHistoryOverviewRecord.delAllHistoryOverviewRecord();
        LocalOverviewRecord.delAllOverviewRecord();
        LocalQueryTime.delAllQueryTime();

        LocalMember.delAllMember();
        LocalRecord.delAllRecord();
        LocalDetailRecord.delAllDetailRecord();

        LocalUserSet.delAllUserSet();
    }

    /**
     * 删除成员信息时，清空对应所有数据库信息。
     *
     * @param surveyMemberId 要删除的成员id
     */
    public static void clearDataBase(int surveyMemberId) {
        // Deletes every table's rows for one member id. The waiter thread calls it for members
        // that are no longer on the server.
        LocalRecord.delRecords_BySurveyMemberId(surveyMemberId);
        LocalDetailRecord.delDetailRecords(surveyMemberId);

        LocalHistoryOverviewRecord.delHistoryOverviewRecord(surveyMemberId);

        LocalMember.delMember(surveyMemberId);

        LocalOverviewRecord.delOverviewRecords(surveyMemberId);
        LocalQueryTime.delQueryTime(surveyMemberId);

        LocalUserSet.delUserSets(surveyMemberId);
    }

    /**
     * 重置成员信息，并删除不存在的成员及其对应记录。
     *
     * @param surveyMembers 服务器返回的成员记录
     * @param tag           调用来源标识
     */
    public static void resetMember(JSONArray surveyMembers, Context context, int tag) throws JSONException {
        // A missing required key throws JSONException. Members parsed before that point have
        // already been queued or saved.
        Log.d(TAG, "resetMember:[surveyMembers:" + surveyMembers.toString() + ",tag:" + tag + "]");
        if (surveyMembers.length() > 0) {
            for (int i = 0; i < surveyMembers.length(); i++) {
                JSONObject surveyMemberJSON = surveyMembers.getJSONObject(i);
                SurveyMember surveyMember = new SurveyMember();
                surveyMember.setGuid(surveyMemberJSON.getInt("guid"));
                surveyMember.setAvator(surveyMemberJSON.getString("avator"));
                surveyMember.setNickname(surveyMemberJSON.getString("nickname"));
                surveyMember.setSex(surveyMemberJSON.getInt("sex"));
                surveyMember.setHeight(surveyMemberJSON.getInt("height"));
                surveyMember.setWeight(surveyMemberJSON.getInt("weight"));
                int surveyMemberId;
                // When surveymemberid is present, the member is shared: its JSON dbid becomes
                // shareid and surveymemberid becomes the local dbid.
                // {"dbid":12,"surveymemberid":5} gives dbid 5 and shareid 12. Without it, dbid is
                // used directly and shareid is -1.
                if (surveyMemberJSON.has("surveymemberid")) {
                    surveyMemberId = surveyMemberJSON.getInt("surveymemberid");
                    surveyMember.setShareid(surveyMemberJSON.getInt("dbid"));
                } else {
                    surveyMemberId = surveyMemberJSON.getInt("dbid");
                    surveyMember.setShareid(-1);
                }
                surveyMember.setDbid(surveyMemberId);
                if (surveyMemberJSON.has("age")) {
                    surveyMember.setAge(surveyMemberJSON.getInt("age"));
                }
                if (surveyMemberJSON.has("birthdate_year") && surveyMemberJSON.has("birthdate_month") && surveyMemberJSON.has("birthdate_day")) {
                    surveyMember.setBirthdate_year(surveyMemberJSON.getInt("birthdate_year"));
                    surveyMember.setBirthdate_month(surveyMemberJSON.getInt("birthdate_month"));
                    surveyMember.setBirthdate_day(surveyMemberJSON.getInt("birthdate_day"));
                }
                // The full JSON text is stored so that later calls can detect a change by plain
                // string equality.
                surveyMember.setContent(surveyMemberJSON.toString());
                if (initResetMember) {
                    initMemberList.add(surveyMember);
                    SurveyMember member = LocalMember.findMember(surveyMember.getDbid());
                    // A changed member is saved before its old row is deleted. An unchanged or
                    // unknown member is not written here, and the waiter thread later adds unknown
                    // ones.
                    if (member != null && !surveyMember.getContent().equals(member.getContent())) {
                        surveyMember.save();
                        member.delete();
                    }
                } else {
                    updateMemberList.add(surveyMember);
                }
            }
        } else if (!initResetMember && tag == 2) {
            DataBaseUntil.updateMember();
        }
        // During init, an empty tag-2 array ends member collection and starts the initial 90-day
        // query on a separate thread.
        if (initResetMember && tag == 2 && surveyMembers.length() == 0) {
            initResetMember = false;
            new Thread(() -> {
                try {
                    // Blocks until initStart has finished pruning, so the query does not run
                    // against data that is still being cleaned.
                    initStartLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                resetRecord(MAX_DAY, context, 1);
            }).start();
        }
    }

    /**
     * Applies the queued server members in three passes: changed or new members are written, local
     * members missing from the batch are deleted, and records belonging to no remaining member are
     * deleted. Called with an empty queue, it deletes every member and then every record.
     */
    public static void updateMember() {
        Log.d(TAG, "updateMember");
        boolean isExist;
        List<SurveyMember> Oldmembers = LocalMember.findAllMember();
        for (SurveyMember surveyMember : updateMemberList) {
            isExist = false;
            // Linear search by dbid: an unchanged member is left alone, and a changed one replaces
            // the old row.
            for (SurveyMember member : Oldmembers) {
                if (surveyMember.getDbid() == member.getDbid()) {
                    if (!surveyMember.getContent().equals(member.getContent())) {
                        member.delete();
                        surveyMember.save();
                    }
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                surveyMember.save();
            }
        }
        for (SurveyMember member : Oldmembers) {
            isExist = false;
            for (SurveyMember surveyMember : updateMemberList) {
                if (surveyMember.getDbid() == member.getDbid()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                member.delete();
            }
        }
        updateMemberList.clear();
        List<SurveyMember> newMembers = LocalMember.findAllMember();
        List<SurveyRecord> surveyRecords = LocalRecord.findAllRecord();
        for (SurveyRecord record : surveyRecords) {
            isExist = false;
            for (SurveyMember member : newMembers) {
                // A record with member id 0 never matches, so history-backup records are always
                // deleted here.
                if (record.getSurveymemberid() == member.getDbid() && record.getSurveymemberid() != 0) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                record.delete();
            }
        }
    }

    /**
     * Builds a window from fromCurrentDays ago up to now and starts the initial query for the
     * members in initMemberList. tag is only logged, and query failures are only printed.
     */
    public static void resetRecord(int fromCurrentDays, Context context, int tag) {
        Log.d(TAG, "resetRecord:[day:" + fromCurrentDays + ",tag:" + tag + "]");
        String endTime = DateUtils.getStringDate(new Date());
        // For 90 days, the start lies 7,776,000,000 ms before now; the long literal keeps the
        // product from overflowing int.
        String startTime = DateUtils.getStringDate_V20(new Date(new Date().getTime() - fromCurrentDays * (24L * 60L * 60L * 1000L)), true);
        try {
            QueryRecord.initStartQuery(initMemberList, startTime, endTime, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置自定义项信息
     *
     * @param userSets 自定义项json
     */
    public static void resetUserSet(JSONArray userSets) throws JSONException {
        // All entries are parsed before any save, so one entry with a missing key aborts the whole
        // batch and nothing is stored.
        Log.d(TAG, "resetUserSet:[userSets:" + userSets.toString() + "]");
        List<UserSet> userSetList = new ArrayList<>();
        if (userSets.length() > 0) {
            for (int i = 0; i < userSets.length(); i++) {
                JSONObject UserSetJSON = userSets.getJSONObject(i);
                UserSet userSet = new UserSet();
                userSet.setDbid(UserSetJSON.getInt("dbid"));
                userSet.setGuid(UserSetJSON.getInt("guid"));
                userSet.setSurveymemberid(UserSetJSON.getInt("surveymemberid"));
                userSet.setSettype(UserSetJSON.getInt("settype"));
                userSet.setContent(UserSetJSON.toString());
                userSetList.add(userSet);
            }
        }
        // Called even with an empty list, so the stored state follows whatever saveUserSets does
        // with no entries.
        LocalUserSet.saveUserSets(userSetList);
    }

    /**
     * 删除没有对应记录的详细记录
     */
    public static void resetRecordDetail() {
        // Removes the onlyIds shared by the record list and the detail list from both lists, then
        // deletes the detail records whose onlyId is left over.
        Log.d(TAG, "resetRecordDetail");
        List<SurveyRecord> recordList = LocalRecord.findDetailRecords();
        List<SurveyRecordDetail> recordDetailList = LocalDetailRecord.findLastDetailRecords();
        List<String> recordOnlyIdList = SurveyRecord.getOnlyIdList(recordList);
        List<String> recordDetailOnlyIdList = SurveyRecordDetail.getOnlyIdList(recordDetailList);
        int i;
        if (recordDetailOnlyIdList.size() != 0) {
            for (i = 0; i < recordOnlyIdList.size(); i++) {
                String key = recordOnlyIdList.get(i);
                if (recordDetailOnlyIdList.contains(key)) {
                    // Removal shifts the list, so i-- makes the loop recheck the same index.
                    // Records [A,B] and details [B,C] leave details [C], and C is deleted.
                    recordOnlyIdList.remove(key);
                    recordDetailOnlyIdList.remove(key);
                    i--;
                }
            }
        }
        if (recordDetailOnlyIdList.size() != 0) {
            for (String key : recordDetailOnlyIdList) {
                LocalDetailRecord.delDetailRecords(key);
            }
        }
    }

    /**
     * 查询所有成员信息
     *
     * @return 按分享id和成员id排序的成员列表
     */
    public List<SurveyMember> queryMember() {
        Log.d(TAG, "queryMember");
        List<SurveyMember> surveyMembers = LocalMember.findAllMember();
        // Members sort by shareid, or by dbid when the shareids are equal. Own members all carry
        // shareid -1, so they group together by dbid. [(-1,3),(12,5),(-1,1)] becomes
        // [(-1,1),(-1,3),(12,5)].
        Collections.sort(surveyMembers, (SurveyMember o1, SurveyMember o2) -> {
            int o1Id, o2Id;
            if (o1.getShareid() == o2.getShareid()) {
                o1Id = o1.getDbid();
                o2Id = o2.getDbid();
            } else {
                o1Id = o1.getShareid();
                o2Id = o2.getShareid();
            }
            return o1Id - o2Id;
        });
        return surveyMembers;
    }

    /**
     * 根据条件查询记录
     *
     * @param filter 见接口文档
     */
    public void queryRecord(String filter) {
        // starttime and endtime are required. If either is missing, the exception is caught and
        // the optional fields stay null, because parsing stops at the first failure.
        Log.d(TAG, "queryRecord:[filter:" + filter + "]");
        String startTime = null;
        String tem;
        String endTime = null;
        Integer surveyType = null;
        Integer surveyMemberId = null;
        Integer savetype = null;
        Integer recycled = null;
        try {
            JSONObject filterJSON = new JSONObject(filter);
            startTime = filterJSON.getString("starttime");
            endTime = filterJSON.getString("endtime");
            if (filterJSON.has("surveytype"))
                surveyType = filterJSON.getInt("surveytype");
            if (filterJSON.has("surveymemberid"))
                surveyMemberId = filterJSON.getInt("surveymemberid");
            if (filterJSON.has("savetype"))
                savetype = filterJSON.getInt("savetype");
            if (filterJSON.has("recycled"))
                recycled = filterJSON.getInt("recycled");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tem = DateUtils.getStringDate(new Date());
        // An end time in the future, or none at all, is capped to now.
        if (endTime == null || tem.compareTo(endTime) < 0) {
            endTime = tem;
        }
        try {
            QueryRecordInfo queryRecordInfo = QueryRecordInfoFactory.newQueryInfo(
                    startTime,
                    endTime,
                    surveyType,
                    surveyMemberId,
                    savetype,
                    recycled,
                    context);
            // Only common queries are flagged with setModTime; other query types use the factory's
            // setting.
            if (queryRecordInfo.getQueryType() == QueryRecordType.QUERY_COMMON) {
                queryRecordInfo.setModTime(true);
            }
            // The instance passes itself so that results come back to its listeners.
            queryRecord.query(queryRecordInfo, this, network);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 后台根据记录id查询数据
     */
    public static void queryRecord(int dbid, int surveyMemberId, Context context, int tag) {
        // Background fetch of a single record by its dbid and member id. tag is only logged, and
        // failures are only printed.
        Log.d(TAG, "queryRecord:[dbId:" + dbid + ",surveyMemberId:" + surveyMemberId + "],tag=" + tag);
        try {
            QueryRecordInfo queryRecordInfo = QueryRecordInfoFactory.newByIdQueryInfo(dbid, surveyMemberId, context);
            queryRecord.backgroundQuery(queryRecordInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询某1条记录的详细记录
     *
     * @param filter 查询条件json
     */
    public void queryRecordDetail(String filter) {
        // All nine keys are required. A missing key stops parsing and leaves it and every later
        // field at 0.
        Log.d(TAG, "queryRecordDetail:[filter:" + filter + "]");
        int dbid = 0;
        int surveyType = 0;
        int surveyMemberId = 0;
        int pageNo = 0;
        int pageSize = 0;
        int subDevId = 0;
        int subDevUserId = 0;
        int logLevel = 0;
        int startDbId = 0;
        try {
            JSONObject filterJSON = new JSONObject(filter);
            dbid = filterJSON.getInt("dbid");
            surveyType = filterJSON.getInt("surveytype");
            surveyMemberId = filterJSON.getInt("surveymemberid");
            pageNo = filterJSON.getInt("pageno");
            pageSize = filterJSON.getInt("pagesize");
            subDevId = filterJSON.getInt("subdevid");
            subDevUserId = filterJSON.getInt("subdevuserid");
            logLevel = filterJSON.getInt("loglevel");
            startDbId = filterJSON.getInt("startdbid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SurveyRecord surveyRecord = null;
        // On the first page, a complete local record (start and end both set) is answered from the
        // database with no server query, and a response is sent only when logLevel is 0. A record
        // missing locally triggers a background fetch while the detail query still goes ahead.
        if (pageNo == 1) {
            surveyRecord = LocalRecord.findRecord(dbid, surveyMemberId);
            if (surveyRecord != null && surveyRecord.isStart() && surveyRecord.isEnd()) {
                if (logLevel == 0) {
                    List<SurveyRecord> records = new ArrayList<>();
                    records.add(surveyRecord);
                    List<SurveyRecordDetail> surveyRecordDetails = SurveyRecord.toSurveyRecordSDetail(records);
                    OnePageDetailRecord onePageDetailRecord = new OnePageDetailRecord(1, 1, 1, 0, dbid, surveyMemberId, null);
                    onePageDetailRecord.setRecordDetails(surveyRecordDetails);
                    responseRecordDetail(onePageDetailRecord, 2);
                }
                return;
            } else if (surveyRecord == null) {
                //本地没有该记录时，在后台按id查询
                queryRecord(dbid, surveyMemberId, context, 2);
            }
        }
        // Copies made so the lambda can capture values that are effectively final.
        int finalPageNo = pageNo;
        int finalStartDbId = startDbId;
        int finalDbid = dbid;
        int finalSurveyType = surveyType;
        int finalSurveyMemberId = surveyMemberId;
        int finalPageSize = pageSize;
        int finalSubDevId = subDevId;
        int finalSubDevUserId = subDevUserId;
        int finalLogLevel = logLevel;
        SurveyRecord finalSurveyRecord = surveyRecord;
        new Thread(() -> {
            QueryDetailRecordInfo queryDetailRecordInfo = null;
            try {
                // The first page builds fresh query info from the filter and the local record,
                // which may be null.
                if (finalPageNo == 1) {
                    queryDetailRecordInfo = QueryDetailRecordInfoFactory.newQueryDetailRecordInfo(
                            finalStartDbId,
                            finalDbid,
                            finalSurveyType,
                            finalSurveyMemberId,
                            finalPageNo,
                            finalPageSize,
                            finalSubDevId,
                            finalSubDevUserId,
                            finalLogLevel,
                            finalSurveyRecord,
                            context);
                } else {
                    // Later pages reuse the first-page query info saved for the same dbid and
                    // member. If none is found, queryDetailRecordInfo stays null and null is
                    // passed to query.
                    DetailRecordRequestPromise detailRecordRequestPromise = DetailRecordRequestPromise.
                            findByOnlyId(queryDetailRecord.getDetailRecordRequestPromiseList(),
                                    finalDbid,
                                    finalSurveyMemberId);
                    if (detailRecordRequestPromise != null) {
                        queryDetailRecordInfo = QueryDetailRecordInfoFactory.newQueryDetailRecordInfo(
                                detailRecordRequestPromise.getLastHomePageQueryDetailRecordInfo(),
                                finalStartDbId,
                                finalDbid,
                                finalSurveyMemberId,
                                finalPageNo,
                                finalPageSize,
                                finalLogLevel);
                    }
                }
                // Inside the lambda, this still refers to the DataBaseUntil instance, so results
                // reach its detail listener.
                queryDetailRecord.query(queryDetailRecordInfo, this, network);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 查询日轨迹记录
     *
     * @param surveyMemberId 成员id
     * @return 所有日轨迹记录
     */
    public String queryOverviewRecord(int surveyMemberId) {
        Log.d(TAG, "queryOverviewRecord:[surveyMemberId:" + surveyMemberId + "]");
        // Each stored content is already a JSON object string, so joining them inside the prefix
        // and suffix yields the events array without re-parsing.
        MyStringJoiner stringJoiner = new MyStringJoiner(",", "{\"events\": [", "]}");
        List<OverviewRecord> list = LocalOverviewRecord.findOverviewRecordBySurveyMemberId(surveyMemberId);
        for (OverviewRecord overviewRecord : list) {
            stringJoiner.add(overviewRecord.getContent());
        }
        Log.d(TAG, "queryOverviewRecord,return size:" + list.size());
        return stringJoiner.toString();
    }

    /**
     * 查询所有自定义项
     *
     * @return 包含自定义项数组的json字符串
     */
    public String queryUserSet() {
        Log.d(TAG, "queryUserSet");
        List<UserSet> userSetList = LocalUserSet.findUserSet();
        // Wraps the stored user-set JSON strings in a userset array in the same way.
        MyStringJoiner jsonArray = new MyStringJoiner(",", "{\"userset\": [", "]}");
        for (UserSet userSet : userSetList) {
            jsonArray.add(userSet.getContent());
        }
        return jsonArray.toString();
    }

    /**
     * 新增成员信息
     *
     * @param memberJSON 成员信息json
     */
    public static void addMember(JSONObject memberJSON) throws JSONException {
        // Only profile fields are set: dbid, guid, shareid and content keep their defaults. A
        // missing key throws before anything is saved.
        Log.d(TAG, "addMember:[memberJSON:" + memberJSON.toString() + "]");
        SurveyMember surveyMember = new SurveyMember();
        surveyMember.setAvator(memberJSON.getString("avator"));
        surveyMember.setNickname(memberJSON.getString("nickname"));
        surveyMember.setSex(memberJSON.getInt("sex"));
        surveyMember.setHeight(memberJSON.getInt("height"));
        surveyMember.setWeight(memberJSON.getInt("weight"));
        surveyMember.setBirthdate_year(memberJSON.getInt("birthdate_year"));
        surveyMember.setBirthdate_month(memberJSON.getInt("birthdate_month"));
        surveyMember.setBirthdate_day(memberJSON.getInt("birthdate_day"));
        surveyMember.save();
    }

    /**
     * 按测量时间在后台查询记录
     *
     * @param filter 见接口文档
     */
    public void addCustomRecord(String filter) {
        // Builds a custom background query for one member, with both bounds derived from the same
        // survey time through getStringDate_V20's boolean flag.
        Log.d(TAG, "addCustomRecord:[filter:" + filter + "]");
        String surveytime = null;
        int surveyMemberId = 0;
        try {
            JSONObject filterJSON = new JSONObject(filter);
            surveytime = filterJSON.getString("surveytime");
            surveyMemberId = filterJSON.getInt("surveymemberid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Date endTime = DateUtils.getDate(surveytime);
        try {
            QueryRecordInfo queryRecordInfo = QueryRecordInfoFactory.newCustomQueryInfo(
                    DateUtils.getStringDate_V20(endTime, true),
                    DateUtils.getStringDate_V20(endTime, false),
                    surveyMemberId,
                    context);
            queryRecord.backgroundQuery(queryRecordInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增总览记录，并同步数据库日轨迹数据。
     *
     * @param event 总览记录json
     */
    public void addOverviewRecord(String event) {
        // dbid, surveytime, surveymemberid and surveytype are required; savetype and guid are
        // optional. A bad entry aborts the call before either save, and an empty array saves
        // nothing.
        Log.d(TAG, "addOverviewRecord:[event:" + event + "]");
        try {
            JSONObject eventJSON = new JSONObject(event);
            JSONArray events = eventJSON.getJSONArray("events");
            List<OverviewRecord> overviewRecordList = new ArrayList<>();
            if (events.length() > 0) {
                for (int i = 0; i < events.length(); i++) {
                    JSONObject jsonObject = events.getJSONObject(i);
                    OverviewRecord overviewRecord = new OverviewRecord();
                    overviewRecord.setDbid(jsonObject.getInt("dbid"));
                    overviewRecord.setSurveytime(jsonObject.getString("surveytime"));
                    overviewRecord.setSurveymemberid(jsonObject.getInt("surveymemberid"));
                    overviewRecord.setSurveytype(jsonObject.getInt("surveytype"));

                    if (jsonObject.has("savetype")) {
                        overviewRecord.setSavetype(jsonObject.getInt("savetype"));
                    }
                    if (jsonObject.has("guid")) {
                        overviewRecord.setGuid(jsonObject.getInt("guid"));
                    }
                    overviewRecord.setContent(jsonObject.toString());
                    overviewRecordList.add(overviewRecord);
                }
                LocalOverviewRecord.saveOverviewRecord(overviewRecordList);
                // The same raw events are also stored as records under member id 0.
                LocalRecord.saveRecord(events, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除成员信息
     *
     * @param dbid 成员id
     */
    public static void delMember(int dbid) {
        // Removes only the member row; clearDataBase(int) is the call that also removes the
        // member's data.
        Log.d(TAG, "delMember:[dbId:" + dbid + "]");
        LocalMember.delMember(dbid);
    }

    /**
     * 删除记录
     *
     * @param dbid           记录id
     * @param delType        删除类型0：删除，1：回收站，2：未删除
     * @param surveyMemberId 成员id
     */
    public static void delRecord(int dbid, int surveyMemberId, int delType, Context context) throws JSONException {
        // Changes the local copy if there is one, then always fetches the record again by id in
        // the background, even when it is not held locally.
        Log.d(TAG, "delRecord:[dbid:" + dbid + ",delType:" + delType + "]");
        SurveyRecord surveyRecord = LocalRecord.findRecord(dbid, surveyMemberId);
        if (surveyRecord != null) {
            //在记录数据库中，可以删除，或删掉后再手动查询这一条记录的删除信息
            switch (delType) {
                case 1:
                    // Moved to the recycle bin and saved before the savetype check.
                    surveyRecord.setRecycled(1);
                    surveyRecord.save();
                    if (surveyRecord.getSavetype() == 2) {
                        //savetype为2的记录直接删除
                        delRecord(dbid, surveyMemberId, 0, context);
                        // The recursive call deletes the record and issues the background query
                        // itself, so returning here avoids a second query.
                        return;
                    }
                    break;
                case 2:
                    surveyRecord.setRecycled(0);
                    surveyRecord.save();
                    break;
                case 0:
                    surveyRecord.delete();
                    // Detail records are removed only for savetype 1 records that have an end but
                    // no start.
                    if (surveyRecord.getSavetype() == 1 && !surveyRecord.isStart() && surveyRecord.isEnd()) {
                        LocalDetailRecord.delDetailRecords(dbid, surveyMemberId);
                    }
                    break;
                default:
                    Log.d(TAG, "delRecord:[Do not operate]");
                    break;
            }
        }
        queryRecord(dbid, surveyMemberId, context, 3);
    }

    public static void delRecordByDay(int fromCurrentDays, boolean before) {
        Log.d(TAG, "delRecordByDay:[day:" + fromCurrentDays + ",before:" + before + "]");
        // Deletes records on one side of a cutoff set fromCurrentDays before now, with before
        // choosing the side. For 7 days, the cutoff is 604,800,000 ms before now.
        LocalRecord.delRecordByDay(DateUtils.getStringDate_V20(new Date(new Date().getTime() - fromCurrentDays * (24L * 60L * 60L * 1000L)), true), before);
    }

    public static void delAllOverviewRecord() {
        Log.d(TAG, "delAllOverviewRecord");
        LocalOverviewRecord.delAllOverviewRecord();
    }

    /**
     * 修改成员信息
     *
     * @param dbid 成员id
     * @param memberJSON 成员信息json
     */
    public static void modMember(int dbid, JSONObject memberJSON) throws JSONException {
        Log.d(TAG, "modMember:[dbId:" + dbid + ",memberJSON:" + memberJSON.toString() + "]");
        // Upsert: an unknown dbid creates a new member whose dbid is not set from the argument.
        SurveyMember surveyMember = LocalMember.findMember(dbid);
        if (surveyMember == null) {
            surveyMember = new SurveyMember();
        }
        surveyMember.setAvator(memberJSON.getString("avator"));
        surveyMember.setNickname(memberJSON.getString("nickname"));
        surveyMember.setSex(memberJSON.getInt("sex"));
        surveyMember.setHeight(memberJSON.getInt("height"));
        surveyMember.setWeight(memberJSON.getInt("weight"));
        surveyMember.setBirthdate_year(memberJSON.getInt("birthdate_year"));
        surveyMember.setBirthdate_month(memberJSON.getInt("birthdate_month"));
        surveyMember.setBirthdate_day(memberJSON.getInt("birthdate_day"));
        surveyMember.setContent(memberJSON.toString());
        surveyMember.save();
    }

    /**
     * 修改记录
     *
     * @param dbid                   新记录id
     * @param surveyMemberId         新成员id
     * @param originalDbid           正在修改记录id
     * @param originalSurveyMemberId 正在修改成员id
     */
    public static void modRecord(int dbid, int surveyMemberId, int originalDbid, int originalSurveyMemberId, Context context) throws JSONException {

        // Moves a local record to new keys. The onlyId is recomputed from the new dbid and member
        // id so that lookups by the new keys find it.
        Log.d(TAG, "modRecord:[dbId:" + dbid + ",surveyMemberId:" + surveyMemberId + ",originalDbId:" + originalDbid + ",originalSurveyMemberId:" + originalSurveyMemberId + "]");
        if (!network) {
            return;
        }
        SurveyRecord surveyRecord = LocalRecord.findRecord(originalDbid, originalSurveyMemberId);
        if (surveyRecord != null) {
            surveyRecord.setDbid(dbid);
            surveyRecord.setSurveymemberid(surveyMemberId);
            surveyRecord.setOnlyId(OnlyIdUntil.getOnlyId(dbid, surveyMemberId));
            surveyRecord.save();
        }
        // The new keys are fetched from the server whether or not the original record was found
        // locally.
        queryRecord(dbid, surveyMemberId, context, 4);
        // Detail records under the original keys are dropped only for savetype 1 records that have
        // an end but no start, the same rule delRecord uses.
        if (surveyRecord != null && surveyRecord.getSavetype() == 1 && !surveyRecord.isStart() && surveyRecord.isEnd()) {
            LocalDetailRecord.delDetailRecords(originalDbid, originalSurveyMemberId);
        }
    }

    /**
     * 修改自定义项
     *
     * @param userSet 自定义项json
     */
    public static void modUserSet(String userSet) {
        // If parsing fails, the defaults (member 0, type 0, empty content) are used for the
        // lookup.
        Log.d(TAG, "modUserSet:" + userSet);
        String content = "";
        int surveyMemberId = 0;
        int setType = 0;
        try {
            JSONObject userSetJSON = new JSONObject(userSet);
            surveyMemberId = userSetJSON.getInt("surveymemberid");
            content = userSetJSON.getString("setinfo");
            setType = userSetJSON.getInt("settype");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserSet userSetResult = LocalUserSet.findUserSet(surveyMemberId, setType);
        // Only an existing user set is changed, and none is created when it is missing.
        if (userSetResult != null) {
            //上一次该自定义项现存状态
            String lastContent = userSetResult.getContent();
            try {
                // Three fields are merged into the previous JSON and all other stored keys are
                // kept. If the old content is not valid JSON, it is saved again unchanged.
                JSONObject lastContentJSON = new JSONObject(lastContent);
                lastContentJSON.put("surveymemberid", surveyMemberId);
                lastContentJSON.put("setinfo", content);
                lastContentJSON.put("settype", setType);
                lastContent = lastContentJSON.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            userSetResult.setContent(lastContent);
            userSetResult.save();
        }
    }

    /**
     * 新增记录详情
     */
    public void addRecordReport(String details) {
    }

    /**
     * Each response is followed by pruning records older than 90 days, so the store stays within
     * the retention window.
     */
    protected void responseRecord(List<SurveyRecord> surveyRecords) {
        Log.d(TAG, "responseRecord:[size:" + surveyRecords.size() + "]");
        if (dataBaseRecordResponse != null) {
            dataBaseRecordResponse.events(surveyRecords);
        }
        delRecordByDay(MAX_DAY, true);
    }

    protected void responseRecordDetail(OnePageDetailRecord onePageDetailRecord, int tag) {
        // A null page is replaced by an empty list so that the log and the listener never receive
        // null. tag is only logged.
        if (onePageDetailRecord.getRecordDetails() == null) {
            onePageDetailRecord.setRecordDetails(new ArrayList<>());
        }
        Log.d(TAG, "responseRecordDetail:[size:" + onePageDetailRecord.getRecordDetails().size() +
                ",pageNo:" + onePageDetailRecord.getPageNo() + ",pageCount:" +
                onePageDetailRecord.getPageCount() + ",tag:" + tag + "]");
        if (dataBaseRecordDetailResponse != null)

       {
            dataBaseRecordDetailResponse.events(onePageDetailRecord);
        }
    }

    /* ====历史总览==== */
    public boolean isExistSurveyHistoryOverview(int dbid, int surveymemberid) {
        Log.d(TAG, "isExistSurveyHistoryOverview:[dbid:" + dbid + ",surveymemberid:" + surveymemberid + "]");
        // Reports true when at least one history overview row matches the dbid and member id.
        int count = LocalHistoryOverviewRecord.isExistHistoryOverviewRecord(dbid, surveymemberid);
        boolean exist = false;
        if (count > 0) {
            exist = true;
        }
        return exist;
    }

    /**
     * Upsert keyed by dbid and member id. Both paths recompute onlyId and return the save result.
     */
    public boolean insertSurveyHistoryOverview(int dbid, int devdbid, String surveytime, String surveyMsg,
                                               int surveytype, int surveyMemberId) {
        Log.d(TAG, "insertSurveyHistoryOverview:[dbId:" + dbid + ",devDbId:" + devdbid + ",surveyTime:" + surveytime + ",surveyMsg:" +
                surveyMsg + ",surveyType:" + surveytype + ",surveyMemberId:" + surveyMemberId + "]");
        // 先检查是否有记录，再进行插入或更新。
        HistoryOverviewRecord old = LocalHistoryOverviewRecord.findHistoryOverviewRecord(dbid, surveyMemberId);
        if (old == null) {
            HistoryOverviewRecord record = new HistoryOverviewRecord();
            record.setOnlyId(OnlyIdUntil.getOnlyId(dbid, surveyMemberId));
            record.setDbid(dbid);
            record.setDevdbid(devdbid);
            record.setSurveytime(surveytime);
            record.setSurveymsg(surveyMsg);
            record.setSurveytype(surveytype);
            record.setSurveymemberid(surveyMemberId);
            return LocalHistoryOverviewRecord.saveHistoryOverviewRecord(record);
        } else {
            old.setOnlyId(OnlyIdUntil.getOnlyId(dbid, surveyMemberId));
            old.setDevdbid(devdbid);
            old.setSurveytime(surveytime);
            old.setSurveymsg(surveyMsg);
            old.setSurveytype(surveytype);
            old.setSurveymemberid(surveyMemberId);
            return LocalHistoryOverviewRecord.saveHistoryOverviewRecord(old);
        }
    }

    /**
     * Stores the raw array as member-0 records first, then upserts each entry. A failure on one
     * entry leaves the earlier ones saved. surveytype is read from the nested surveymsg object,
     * which is stored as its JSON text.
     */
    public void saveSurveyHistoryOverview(JSONArray surveyHistoryOverviewArray) throws JSONException {
        Log.d(TAG, "insertSurveyHistoryOverview");
        LocalRecord.saveRecord(surveyHistoryOverviewArray, 0);
        if (surveyHistoryOverviewArray.length() > 0) {
            for (int i = 0; i < surveyHistoryOverviewArray.length(); i++) {
                JSONObject surveyHistoryOverviewJSON = surveyHistoryOverviewArray.getJSONObject(i);
                int dbid = surveyHistoryOverviewJSON.getInt("dbid");
                int devdbid = surveyHistoryOverviewJSON.getInt("devdbid");
                int surveymemberid = surveyHistoryOverviewJSON.getInt("surveymemberid");
                JSONObject surveyMsgJSON = surveyHistoryOverviewJSON.getJSONObject("surveymsg");
                int surveytype = surveyMsgJSON.getInt("type");
                boolean insertHistoryOverview = this.insertSurveyHistoryOverview(dbid, devdbid,
                        surveyHistoryOverviewJSON.getString("surveytime"), surveyMsgJSON.toString(),
                        surveytype, surveymemberid);
                Log.d("DBUntil", "insertSurveyHistoryOverview:" + insertHistoryOverview);
            }
        }
    }

    /**
     * Deletes history overviews by survey type and member; returns true if any row was removed.
     */
    public boolean delSurveyHistoryOverview(int type, int surveyMemberId) {
        Log.d(TAG, "deleteSurveyHistoryOverview:[surveyType:" + type + ",surveyMemberId:" + surveyMemberId + "]");
        int count = LocalHistoryOverviewRecord.delHistoryOverviewRecord(type, surveyMemberId);
        boolean result = false;
        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Deletes every history overview of one member; returns true if any row was removed.
     */
    public boolean clearSurveyHistoryOverview(int surveyMemberId) {
        Log.d(TAG, "clearSurveyHistoryOverview:[surveyMemberId:" + surveyMemberId + "]");
        int count = LocalHistoryOverviewRecord.delHistoryOverviewRecord(surveyMemberId);
        boolean result = false;
        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when nothing matches, so callers must check for null.
     */
    public List<SurveyHistoryOverviewEntity> querySurveyHistoryOverview(int surveyType, int surveyMemberId) {
        Log.d(TAG, "querySurveyHistoryOverview:[surveyType:" + surveyType + ",surveyMemberId:" + surveyMemberId + "]");
        List<HistoryOverviewRecord> recordList = LocalHistoryOverviewRecord.queryHistoryOverviewRecord(surveyType, surveyMemberId);
        if (recordList.size() > 0) {
            List<SurveyHistoryOverviewEntity> result = new ArrayList<>(recordList.size());
            for (HistoryOverviewRecord record : recordList) {
                result.add(LocalHistoryOverviewRecord.parseSurveyHistoryOverview(record));
            }
            return result;
        }
        return null;
    }

}
