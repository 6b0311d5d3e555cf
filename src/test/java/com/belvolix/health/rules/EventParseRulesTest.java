/*
 * Checks event parsing and report routing without starting the app. Before each test the shared
 * member list holds one member with dbid MEMBER and the real-time list is empty. event() builds
 * the envelope each parser reads: dbid, devdbid 0, surveytime, surveymemberid MEMBER and a
 * surveymsg made from key-value pairs. The tests cover single parsers and their defaults, the
 * blood-sugar meal state derived from the time of day, and overview text and units. They also
 * cover history placed into the member's list and the detail pager, live reports held until their
 * end report, and the reading of member options.
 */
package com.belvolix.health.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.common.NetParse;
import com.belvolix.health.common.SurveyMemberParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RopeSkipEventEntity;
import com.belvolix.health.entity.ShareSurveyTypeEntity;
import com.belvolix.health.entity.SurveyMemberEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Event JSON into entities (EventJsonParse), the routing of history and live reports (NetParse), member options (SurveyMemberParse). */
@RunWith(RobolectricTestRunner.class)
public class EventParseRulesTest {
    /**
     * Each event built here carries this member id. The history and report checks need it to match
     * the only member in the shared list.
     */
    private static final int MEMBER = 7;

    @Before
    public void oneMember() {
        Constants.list_SurveyMember.clear();
        Constants.list_RealTimeSurveyEntity.clear();
        SurveyMemberEntity me = new SurveyMemberEntity();
        me.setDbid(MEMBER);
        Constants.list_SurveyMember.add(me);
    }

    /**
     * msg alternates keys and values, so it needs an even length and a String at each even index.
     */
    private static JSONObject event(int dbid, String time, Object... msg) throws Exception {
        JSONObject m = new JSONObject();
        for (int i = 0; i < msg.length; i += 2) {
            m.put((String) msg[i], msg[i + 1]);
        }
        return new JSONObject().put("dbid", dbid).put("devdbid", 0).put("surveytime", time)
                .put("surveymemberid", MEMBER).put("surveymsg", m);
    }

    @Test
    public void readingsAndTheirDefaults() throws Exception {
        BloodPressureEventEntity bp = EventJsonParse.EventJsonParse_BloodPressure(
                event(1, "2024-05-01 08:00:00", "type", 1, "systolic", 150, "diastolic", 85, "pulserate", 70, "start", true));
        assertEquals(150, bp.getSystolic());
        // The message carries no level, so the parser works one out, and 150/85 comes out as 3.
        assertEquals(3, bp.getLevel());     // worked out when the message carries none
        // A start of true becomes 1, and a missing end becomes 0.
        assertEquals(1, bp.getStart());
        assertEquals(0, bp.getEnd());
        // The envelope needs dbid, surveytime, surveymemberid and surveymsg.
        JSONObject noMsg = event(2, "2024-05-01 08:00:00");
        noMsg.remove("surveymsg");
        // When any envelope key is missing, the parser returns null instead of a partly filled
        // entity.
        assertNull(EventJsonParse.EventJsonParse_BloodPressure(noMsg));
        // An oximeter reading without pulse or saturation is no reading.
        assertNull(EventJsonParse.EventJsonParse_BloodOxygen(event(3, "2024-05-01 08:00:00", "type", 3, "saturation", 97, "pulserate", 0), 2));
        // A custom record (savetype 2) keeps its title and detail, whatever the survey type.
        JSONObject custom = event(4, "2024-05-01 08:00:00", "title", "Pills", "detail", "two");
        custom.put("savetype", 2);
        // A savetype of 2 routes even the weight parser's input into a custom record, which is why
        // no type is set in the message.
        assertEquals("Pills", EventJsonParse.EventJsonParse_Weight(custom).getCustomRecordEntity().getTitle());
        // jumpsecond is split into hours, minutes and seconds: 3725 = 3600 + 120 + 5, which gives
        // 1, 2 and 5.
        RopeSkipEventEntity rope = EventJsonParse.EventJsonParse_RopeSkip(event(5, "2024-05-01 08:00:00", "type", 12, "jumpnum", 300, "jumpsecond", 3725));
        assertEquals(1, rope.getJumphour());
        assertEquals(2, rope.getJumpminute());
        assertEquals(5, rope.getJumpsecond());
    }

    @Test
    public void bloodSugarMealStateFromTheTimeOfDay() throws Exception {
        // Each pair is a time of day and the meal state derived when the message has none. Both
        // 10:30 and 07:00 get 8.
        String[][] cases = {{"06:30:00", "1"}, {"08:00:00", "2"}, {"10:30:00", "8"}, {"11:30:00", "3"}, {"12:30:00", "4"},
                {"17:30:00", "5"}, {"18:30:00", "6"}, {"20:00:00", "7"}, {"07:00:00", "8"}};
        for (String[] c : cases) {
            BloodSugarEventEntity e = EventJsonParse.EventJsonParse_BloodSugar(event(1, "2024-05-01 " + c[0], "type", 2, "concentration", 900));
            assertEquals(c[0], Integer.parseInt(c[1]), e.getSurveyState());
        }
        BloodSugarEventEntity after = EventJsonParse.EventJsonParse_BloodSugar(event(1, "2024-05-01 08:00:00", "type", 2, "concentration", 900));
        // At 08:00 the derived state is 2, and 9.0 under it is level 3. With surveystate 1 given,
        // the same 9.0 is level 4, so a state in the message overrides the one from the time.
        assertEquals(3, after.getLevel());          // 9.0 after a meal is raised, not very high
        assertEquals(1, after.getMedication());     // no medication given counts as 1
        BloodSugarEventEntity stated = EventJsonParse.EventJsonParse_BloodSugar(
                event(1, "2024-05-01 08:00:00", "type", 2, "concentration", 900, "surveystate", 1));
        assertEquals(4, stated.getLevel());         // the same 9.0 fasting
    }

    @Test
    public void overviewTextsAndUnits() throws Exception {
        String[][] cases = {
                {"1", "120/80", "mmHg"}, {"2", "5.63", "mmol/L"}, {"3", "97", "%"}, {"5", "36.5", "℃"}, {"6", "25.34", "kg"},
                {"9", "65.2", "kg"}, {"10", "5.2", "mmol/L"}, {"11", "420", "umol/L"}, {"13", "3.45", ""}};
        Object[] msg = {"systolic", 120, "diastolic", 80, "pulserate", 70, "concentration", 563, "saturation", 97,
                "temperature", 3650, "gripstrength", 2534, "weight", 6520, "calc", 345, "jumpnum", 10};
        for (String[] c : cases) {
            int type = Integer.parseInt(c[0]);
            JSONObject ev = event(9, "2024-05-01 08:00:00", msg);
            // The level is set to 2 so that each overview must carry the given level through.
            ev.getJSONObject("surveymsg").put("type", type).put("level", 2);
            // Types 10 and 11 read the same concentration key as sugar, so it is overwritten for
            // them. 520 is shown as "5.2", while 420 is shown unchanged.
            if (type == 10) ev.getJSONObject("surveymsg").put("concentration", 520);
            if (type == 11) ev.getJSONObject("surveymsg").put("concentration", 420);
            OverviewEntity o = EventJsonParse.surveyEventParse(RuntimeEnvironment.getApplication(), ev);
            assertEquals(type, o.getSurveytype());
            assertEquals(c[1], o.getSurveyRlt());
            assertEquals(c[2], o.getSurveyUnit());
            assertEquals(2, o.getLevel());
        }
        JSONObject custom = event(9, "2024-05-01 08:00:00", "title", "Note");
        custom.put("savetype", 2);
        OverviewEntity o = EventJsonParse.surveyEventParse(RuntimeEnvironment.getApplication(), custom);
        // A custom record has survey type 0 in its overview and keeps its title.
        assertEquals(0, o.getSurveytype());
        assertEquals("Note", o.getCustomRecordEntity().getTitle());
    }

    @Test
    public void historyGoesIntoTheMembersListAndOptionallyToTheDetail() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();    // callers pass MainActivity
        SurveyMemberEntity me = Constants.getSurveyMember(0);
        for (int dbid = 1; dbid <= 3; dbid++) {
            // These three calls add the records in arrival order, so the list reads 1, 2, 3.
            NetParse.surveyHistoryParse(RuntimeEnvironment.getApplication(),
                    event(dbid, "2024-05-0" + dbid + " 08:00:00", "type", 1, "systolic", 120 + dbid, "diastolic", 80, "pulserate", 70), true, false, false, 2);
        }
        assertEquals(List.of(1, 2, 3), dbids(me.list_Overview_BloodPressure));
        // A new last record takes the head and the oldest drops out.
        assertEquals(1, NetParse.surveyHistoryParse(main,
                event(4, "2024-05-04 08:00:00", "type", 1, "systolic", 130, "diastolic", 80, "pulserate", 70), true, true, true, 4));
        assertEquals(List.of(4, 1, 2), dbids(me.list_Overview_BloodPressure));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordDetailViewPagerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("recorddetail_selindex", -1));
        assertEquals(4, Constants.list_RecordDetailEntity.get(0).getBloodPressureEventEntity().getDbid());
        // Another member's record, or a broken one, changes nothing.
        JSONObject other = event(5, "2024-05-05 08:00:00", "type", 1, "systolic", 130, "diastolic", 80, "pulserate", 70).put("surveymemberid", 8);
        // Member 8 is not in the list, so the call returns 1 but leaves the list and the detail
        // entries alone. An object without the envelope returns -1.
        assertEquals(1, NetParse.surveyHistoryParse(main, other, true, true, true, 4));
        assertEquals(-1, NetParse.surveyHistoryParse(main, new JSONObject().put("dbid", 6), true, true, true, 4));
        // The list still has three entries and the detail pager one, after both calls.
        assertEquals(3, me.list_Overview_BloodPressure.size());
        assertEquals(1, Constants.list_RecordDetailEntity.size());
    }

    @Test
    public void liveReportsTrackTheRunningSurveyUntilItEnds() throws Exception {
        DataBaseUntil db = new DataBaseUntil(RuntimeEnvironment.getApplication());
        JSONObject first = event(1, "2024-05-01 08:00:00", "type", 3, "saturation", 96, "pulserate", 70, "start", true, "end", false).put("subdevid", 5);
        // A report with start true and end false opens a running survey for sub-device 5. The next
        // report, with both false, joins it, so one running entry holds two oximeter readings.
        NetParse.surveyReport(RuntimeEnvironment.getApplication(), db, first.toString());
        JSONObject next = event(2, "2024-05-01 08:00:05", "type", 3, "saturation", 95, "pulserate", 71, "start", false, "end", false).put("subdevid", 5);
        NetParse.surveyReport(RuntimeEnvironment.getApplication(), db, next.toString());
        assertEquals(1, Constants.list_RealTimeSurveyEntity.size());
        assertEquals(2, Constants.list_RealTimeSurveyEntity.get(0).list_BloodOxygenEventEntity.size());
        // Only the last broadcast is checked: it must be a real-time report for survey type 3.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent live = sent.get(sent.size() - 1);
        assertEquals(Constants.BROAD_REALTIME_REPORT, live.getAction());
        assertEquals(3, live.getIntExtra("surveytype", 0));

        JSONObject end = event(3, "2024-05-01 08:01:00", "type", 3, "saturation", 97, "pulserate", 72, "start", false, "end", true, "level", 1).put("subdevid", 5);
        // The end report closes the running survey. Its reading, "97" with dbid 3, goes to the
        // head of the overview and of the oximeter history.
        NetParse.surveyReport(RuntimeEnvironment.getApplication(), db, end.toString());
        assertTrue(Constants.list_RealTimeSurveyEntity.isEmpty());
        SurveyMemberEntity me = Constants.getSurveyMember(0);
        assertEquals("97", me.list_OverviewEntity.get(0).getSurveyRlt());
        assertEquals(3, me.list_Overview_BloodOxygen.get(0).getDbid());
        // An end report without a reading adds nothing to the overview.
        int cards = me.list_OverviewEntity.size();
        JSONObject empty = event(4, "2024-05-01 08:02:00", "type", 3, "pulserate", 72, "start", false, "end", true).put("subdevid", 5);
        NetParse.surveyReport(RuntimeEnvironment.getApplication(), db, empty.toString());
        assertEquals(cards, me.list_OverviewEntity.size());
    }

    @Test
    public void memberOptionsAreReadKeyByKey() throws Exception {
        SurveyMemberEntity me = Constants.getSurveyMember(0);
        // Only the keys present are read. The second call sets the maximum and keeps the minimum
        // from the first.
        SurveyMemberParse.SurveyMember_Parse_NoDisturbing(me, new JSONObject("{\"bloodPressureSystolicMin\":100,\"bloodSugarMin\":40}"));
        assertEquals(100, me.getNoDisturbingBloodPressureSystolicMin());
        assertEquals(40, me.getNoDisturbingBloodSugarMin());
        SurveyMemberParse.SurveyMember_Parse_NoDisturbing(me, new JSONObject("{\"bloodPressureSystolicMax\":160}"));
        assertEquals(100, me.getNoDisturbingBloodPressureSystolicMin());   // a partial update keeps the rest
        assertEquals(160, me.getNoDisturbingBloodPressureSystolicMax());
        // The key is spelled bloodSurgar as the parser reads it.
        SurveyMemberParse.SurveyMember_Parse_UnSurveyed(me, new JSONObject("{\"bloodSurgar\":3,\"grip\":5}"));
        assertEquals(3, me.getUnSurveyed_BloodSugar());
        assertEquals(5, me.getUnSurveyed_Grip());
        int lunch = me.getLunchStart_Hour();
        // The JSON lacks breakfastend_hour, so parsing stops there. As a result
        // breakfastend_minute and lunchstart_hour are not applied, and lunch keeps its old hour.
        SurveyMemberParse.SurveyMember_Parse_EatingHabit(me, new JSONObject("{\"breakfaststart_hour\":6,\"breakfaststart_minute\":0,"
                + "\"breakfastend_minute\":0,\"lunchstart_hour\":" + (lunch + 1) + "}"));
        assertEquals(6, me.getBreakfastStart_Hour());
        assertEquals(lunch, me.getLunchStart_Hour());   // stops at the first missing key
        List<ShareSurveyTypeEntity> types = new ArrayList<>();
        // Entries without surveytype are skipped, which leaves types 1 and 9 in their order.
        SurveyMemberParse.SurveyMember_Parse_SurveyType(new JSONArray("[{\"surveytype\":1},{\"x\":2},{\"surveytype\":9}]"), types);
        assertEquals(2, types.size());
        assertEquals(9, types.get(1).getSurveyType());
    }

    /**
     * Reduces a blood-pressure list to its dbids in order, so it can be compared with List.of.
     */
    private static List<Integer> dbids(List<BloodPressureEventEntity> list) {
        List<Integer> out = new ArrayList<>();
        for (BloodPressureEventEntity e : list) out.add(e.getDbid());
        return out;
    }
}
