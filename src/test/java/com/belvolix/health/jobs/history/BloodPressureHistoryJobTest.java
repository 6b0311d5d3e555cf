/*
 * Seeds three blood pressure readings over two days and opens the blood pressure history. It
 * checks the counters and the morning and night lists that the activity exposes. It also checks
 * the day cards on page 1 and the record that a row opens. Readings are placed by day and time, so
 * the morning/night split and the order of rows within a card follow from those times.
 */
package com.belvolix.health.jobs.history;

import com.belvolix.health.JobTestBase;
import static com.belvolix.health.jobs.history.History.cards;
import static com.belvolix.health.jobs.history.History.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodHistoryActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;

import java.util.List;

/** Blood pressure history: statistics, morning and night lists, day cards, a tap opens the reading. */
public class BloodPressureHistoryJobTest extends JobTestBase {

    @Test
    public void historyCountsListsAndOpensAReading() throws Exception {
        MainActivity main = startLoggedIn();
        History.add(1, "07:30:00", "type", 1, "systolic", 118, "diastolic", 76, "pulserate", 70, "level", 2);
        History.add(1, "20:00:00", "type", 1, "systolic", 168, "diastolic", 104, "pulserate", 88, "level", 4);
        // The readings at 07:30, 20:00 and 12:00 fall into morning, night and neither, as the
        // split checks below show.
        History.add(2, "12:00:00", "type", 1, "systolic", 125, "diastolic", 82, "pulserate", 72, "level", 2);
        BloodHistoryActivity history = History.open(main, 1, BloodHistoryActivity.class);

        waitFor("statistics", () -> "3".equals(text(history, R.id.tv_blood_count_value)));
        // Three readings at levels 2, 4 and 2 give a standard count of 2.
        assertEquals("2", text(history, R.id.tv_blood_count_standard));
        // Before 09:00 counts as morning, after 18:00 as night; the noon reading is in neither.
        assertEquals(1, history.getBloodPressureEntityListMorning().size());
        assertEquals(118, history.getBloodPressureEntityListMorning().get(0).getSystolic());
        assertEquals(1, history.getBloodPressureEntityListNight().size());
        assertEquals(168, history.getBloodPressureEntityListNight().get(0).getSystolic());

        History.page(history, R.id.view_pager_blood_history, 1);
        waitFor("day cards", () -> cards(history, R.id.recycler_view_blood_list).size() == 2);
        List<String> cards = cards(history, R.id.recycler_view_blood_list);
        // On the card, the level 4 text follows the 20:00 reading and comes before the 07:30 row.
        // So a row's level text comes after its values, and the later reading of a day is listed
        // first.
        String severe = context().getString(R.string.bloodpressurelevel4_descri);
        assertTrue(cards.toString(), cards.get(0).startsWith(History.day(1) + " | 20:00:00 | 168 |")
                && cards.get(0).contains("| 104 |") && cards.get(0).contains(severe + " | 07:30:00 | 118 |"));
        assertTrue(cards.toString(), cards.get(1).startsWith(History.day(2) + " | 12:00:00 | 125 |"));

        // A tap on the 168/104 reading opens its detail on that record.
        Intent detail = History.tap(history, R.id.recycler_view_blood_list, 0, 0);
        // Card 0, row 0 is the latest reading of day 1, 168/104. sel indexes
        // Constants.list_RecordDetailEntity.
        assertEquals(RecordDetailViewPagerActivity.class.getName(), detail.getComponent().getClassName());
        int sel = detail.getIntExtra("recorddetail_selindex", -1);
        assertEquals(168, Constants.list_RecordDetailEntity.get(sel).getBloodPressureEventEntity().getSystolic());
    }
}
