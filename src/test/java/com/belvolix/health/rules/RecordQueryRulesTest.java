/*
 * Exercises the record-query layer under Robolectric in three parts: overlap arithmetic on
 * TimeFrame ranges, the query kinds and JSON filters that QueryRecordInfoFactory builds, and a
 * round trip through DataBaseUntil and LocalRecord with the network flag off. The store test saves
 * JSON records with saveRecord and polls the record count, because the write can finish after the
 * call returns. It then calls queryRecord and idles the main looper, so the response callback has
 * filled the answer list before it is read. The after-test hook restores DataBaseUntil.network, a
 * static flag that outlives each test.
 */
package com.belvolix.health.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.TimeFrame;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.record.LocalRecord;
import com.belvolix.health.database.record.QueryRecordInfo;
import com.belvolix.health.database.record.QueryRecordInfoFactory;
import com.belvolix.health.database.record.QueryRecordType;
import com.belvolix.health.database.record.RecordRequestPromise;
import com.belvolix.health.database.util.SignUntil;
import com.belvolix.health.database.util.TimeFrameUntil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The record query plumbing (P-Q): time ranges, query kinds and filters, and the local LitePal store the history screens read. */
@RunWith(RobolectricTestRunner.class)
public class RecordQueryRulesTest {

    private static Context context() {
        // The Robolectric application is the Context handed to the factories, the store and
        // delRecord.
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void online() {
        // network is static, so a test that switches it off would otherwise leave every later test
        // offline.
        DataBaseUntil.network = true;
    }

    private static TimeFrame tf(String from, String to) {
        // All frames fall on the same day, so the ranges differ only by clock time.
        return new TimeFrame("2024-05-01 " + from, "2024-05-01 " + to, false);
    }

    private static String range(TimeFrame t) {
        // Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are HH:mm, so a frame prints as, for
        // example, "09:00-10:00".
        return t.getStartTime().substring(11, 16) + "-" + t.getEndTime().substring(11, 16);
    }

    @Test
    public void timeRanges() {
        // Second frame overlapping the end gives 12, entirely earlier gives 0, starting one second
        // after the end gives 22, inside gives 11, and identical gives 111.
        assertEquals(12, TimeFrameUntil.relation(tf("10:00:00", "12:00:00"), tf("11:00:00", "13:00:00")));
        assertEquals(0, TimeFrameUntil.relation(tf("10:00:00", "12:00:00"), tf("08:00:00", "09:00:00")));
        assertEquals(22, TimeFrameUntil.relation(tf("10:00:00", "12:00:00"), tf("12:00:01", "13:00:00")));
        assertEquals(11, TimeFrameUntil.relation(tf("10:00:00", "12:00:00"), tf("10:30:00", "11:00:00")));
        assertEquals(111, TimeFrameUntil.relation(tf("10:00:00", "12:00:00"), tf("10:00:00", "12:00:00")));
        // What lies outside the range already held is asked for: before it and after it.
        List<TimeFrame> missing = TimeFrameUntil.timeCalculation(tf("10:00:00", "12:00:00"), tf("09:00:00", "13:00:00"));
        assertEquals(Arrays.asList("09:00-10:00", "12:00-13:00"), Arrays.asList(range(missing.get(0)), range(missing.get(1))));
        // When the requested range lies inside the held one, nothing is missing, so the list is
        // empty.
        assertTrue(TimeFrameUntil.timeCalculation(tf("09:00:00", "13:00:00"), tf("10:00:00", "12:00:00")).isEmpty());
        // With nothing held (null), the whole request is returned as missing.
        assertEquals("09:00-13:00", range(TimeFrameUntil.timeCalculation(null, tf("09:00:00", "13:00:00")).get(0)));
        // The range held grows with a touching or overlapping range, and stays with a distant one.
        assertEquals("10:00-13:00", range(TimeFrameUntil.getNewLocalTimeFrame(tf("10:00:00", "12:00:00"), tf("12:00:00", "13:00:00"))));
        assertEquals("08:00-12:00", range(TimeFrameUntil.getNewLocalTimeFrame(tf("10:00:00", "12:00:00"), tf("08:00:00", "11:00:00"))));
        assertEquals("10:00-12:00", range(TimeFrameUntil.getNewLocalTimeFrame(tf("10:00:00", "12:00:00"), tf("14:00:00", "15:00:00"))));
        // The intersection is the shared part only, from the later start to the earlier end.
        assertEquals("11:00-12:00", range(TimeFrameUntil.intersectionTimeFrame(tf("10:00:00", "12:00:00"), tf("11:00:00", "13:00:00"))));
    }

    @Test
    public void queryKindsAndTheirFilters() throws Exception {
        // The arguments are start, end, survey type 1, member 7 and two nulls; a type together
        // with a member makes a QUERY_COMMON query.
        QueryRecordInfo history = QueryRecordInfoFactory.newQueryInfo("2024-05-01 00:00:00", "2024-05-07 23:59:59", 1, 7, null, null, context());
        assertEquals(QueryRecordType.QUERY_COMMON, history.getQueryType());
        JSONObject f = new JSONObject(history.getFilter());
        assertEquals("2024-05-01 00:00:00", f.getString("modstarttime"));
        assertEquals(1, f.getInt("surveytype"));
        assertEquals(7, f.getInt("surveymemberid"));
        // The filter's reqid is the sign, and SignUntil.getType recovers the query type from the
        // sign alone.
        assertEquals(history.getSign(), f.getInt("reqid"));
        assertEquals(QueryRecordType.QUERY_COMMON, SignUntil.getType(history.getSign()));
        // Checked from index 1 on: the range, then the member and the type as strings, then a
        // trailing "2".
        assertEquals(Arrays.asList("2024-05-01 00:00:00", "2024-05-07 23:59:59", "7", "1", "2"),
                Arrays.asList(history.getConditions()).subList(1, 6));
        // A new window keeps the request's sign, so the answer finds its way back.
        QueryRecordInfo part = QueryRecordInfoFactory.newQueryInfo(history, "2024-05-06 00:00:00", "2024-05-07 23:59:59");
        assertEquals(history.getSign(), part.getSign());

        // newByIdQueryInfo puts the record id into the filter as dbid.
        QueryRecordInfo byId = QueryRecordInfoFactory.newByIdQueryInfo(42, 7, context());
        assertEquals(QueryRecordType.QUERY_COMMON_BY_ID, byId.getQueryType());
        assertEquals(42, new JSONObject(byId.getFilter()).getInt("dbid"));
        QueryRecordInfo custom = QueryRecordInfoFactory.newCustomQueryInfo("2024-05-01 00:00:00", "2024-05-01 23:59:59", 7, context());
        assertEquals(QueryRecordType.QUERY_CUSTOM, custom.getQueryType());
        assertEquals(2, new JSONObject(custom.getFilter()).getInt("savetype"));
        // Without a type, member 0 gives UNASSIGNED and member 7 gives QUERY_ALL; with type 1,
        // member 0 still gives COMMON.
        assertEquals(QueryRecordType.QUERY_UNASSIGNED,
                QueryRecordInfoFactory.newQueryInfo("a", "b", null, 0, null, null, context()).getQueryType());
        assertEquals(QueryRecordType.QUERY_COMMON,
                QueryRecordInfoFactory.newQueryInfo("a", "b", 1, 0, null, null, context()).getQueryType());
        // The last argument 1 makes a recycled query, and its filter carries no member.
        QueryRecordInfo recycled = QueryRecordInfoFactory.newQueryInfo("a", "b", null, null, null, 1, context());
        assertEquals(QueryRecordType.QUERY_RECYCLED, recycled.getQueryType());
        assertFalse(new JSONObject(recycled.getFilter()).has("surveymemberid"));
        assertEquals(QueryRecordType.QUERY_ALL,
                QueryRecordInfoFactory.newQueryInfo("a", "b", null, 7, null, null, context()).getQueryType());

        // The dbids found in both lists come back in the first list's order: 3 and 5 from [3,1,5]
        // and [5,2,3].
        assertEquals(Arrays.asList(3, 5), RecordRequestPromise.findCommon(records(3, 1, 5), records(5, 2, 3)));
        assertTrue(RecordRequestPromise.findCommon(records(), records(1)).isEmpty());
    }

    private static List<SurveyRecord> records(int... dbids) {
        List<SurveyRecord> out = new ArrayList<>();
        for (int id : dbids) {
            SurveyRecord r = new SurveyRecord();
            r.setDbid(id);
            out.add(r);
        }
        return out;
    }

    private static String daysAgo(int days, String clock) {
        // The product is taken in long, because 100 days is 8640000000 ms, which overflows an int.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L)) + " " + clock;
    }

    private static JSONObject rec(int dbid, int member, int type, int saveType, String time) throws Exception {
        return new JSONObject().put("dbid", dbid).put("surveymemberid", member).put("surveytime", time).put("savetype", saveType)
                .put("surveymsg", new JSONObject().put("type", type).put("start", true).put("end", true).put("title", "t" + dbid));
    }

    private static void save(int recycled, JSONObject... recs) throws Exception {
        // The count is taken first so a change can be seen; a save that only updates a row never
        // changes it, so the loop then waits the full 5 seconds.
        int before = LocalRecord.getRecordCount();
        LocalRecord.saveRecord(new JSONArray(Arrays.asList(recs)), recycled);
        long end = System.currentTimeMillis() + 5000;
        // Polling stops at the first change in the count, and the extra 100 ms lets the rest of a
        // batch land.
        while (LocalRecord.getRecordCount() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    private static List<Integer> query(DataBaseUntil db, List<SurveyRecord> answer, int type) throws Exception {
        // The callback appends results, so the list is emptied before each query.
        answer.clear();
        db.queryRecord(new JSONObject().put("starttime", daysAgo(7, "00:00:00")).put("endtime", daysAgo(0, "23:59:59"))
                .put("surveytype", type).put("surveymemberid", 7).toString());
        // Idling the main looper runs the posted response, so answer is filled before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<Integer> out = new ArrayList<>();
        for (SurveyRecord r : answer) out.add(r.getDbid());
        return out;
    }

    @Test
    public void historyReadsTheLocalStore() throws Exception {
        LitePal.initialize(context());
        // With the network off, queries are answered from the local LitePal store.
        DataBaseUntil.network = false;
        DataBaseUntil db = new DataBaseUntil(context());
        List<SurveyRecord> answer = new ArrayList<>();
        db.setDataBaseRecordResponse(answer::addAll);

        // Record 2 is 10 days old and 8 is 100 days old, both outside the window; 6 belongs to
        // member 8; 4 has save type 2; 3 has type 2.
        save(0, rec(1, 7, 1, 0, daysAgo(2, "08:00:00")), rec(2, 7, 1, 0, daysAgo(10, "08:00:00")),
                rec(3, 7, 2, 0, daysAgo(1, "08:00:00")), rec(4, 7, 0, 2, daysAgo(1, "09:00:00")),
                rec(6, 8, 1, 0, daysAgo(1, "08:00:00")), rec(7, 7, 1, 1, daysAgo(1, "20:00:00")),
                rec(8, 7, 1, 0, daysAgo(100, "08:00:00")));
        // Record 5 is saved as recycled, so it counts as stored but is never listed.
        save(1, rec(5, 7, 1, 0, daysAgo(1, "10:00:00")));
        assertEquals(8, LocalRecord.getRecordCount());
        // The member's readings of the type in the window, with custom records, newest first; not recycled ones.
        assertEquals(Arrays.asList(7, 4, 1), query(db, answer, 1));
        // Record 4 with save type 2 appears under type 2 as well, while 7, saved with type 1, does
        // not.
        assertEquals(Arrays.asList(4, 3), query(db, answer, 2));
        // Each answer also drops local records older than 90 days.
        assertEquals(7, LocalRecord.getRecordCount());

        // Saving again updates a record in place; recycled 2 deletes it for good.
        save(0, rec(1, 7, 1, 0, daysAgo(3, "08:00:00")));
        // Updating record 1 adds no row, so the count stays at 7.
        assertEquals(7, LocalRecord.getRecordCount());
        assertEquals(daysAgo(3, "08:00:00"), LocalRecord.findRecord(1, 7).getSurveytime());
        // Called directly because a delete lowers the count, and save only waits for a change;
        // this loop waits until record 2 is gone.
        LocalRecord.saveRecord(new JSONArray().put(rec(2, 7, 1, 0, daysAgo(10, "08:00:00"))), 2);
        long end = System.currentTimeMillis() + 5000;
        while (LocalRecord.findRecord(2, 7) != null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(6, LocalRecord.getRecordCount());

        // Deleting from a list: a reading goes to the recycle bin, a custom record is gone.
        DataBaseUntil.delRecord(1, 7, 1, context());
        DataBaseUntil.delRecord(4, 7, 1, context());
        assertEquals(1, LocalRecord.findRecord(1, 7).getRecycled());
        assertEquals(null, LocalRecord.findRecord(4, 7));
        // Only 7 is left for type 1, since 1 is recycled and 4 is gone.
        assertEquals(Arrays.asList(7), query(db, answer, 1));
        // After delRecord with 2, the query lists record 1 again, newest first after 7.
        DataBaseUntil.delRecord(1, 7, 2, context());
        assertEquals(Arrays.asList(7, 1), query(db, answer, 1));
    }
}
