/*
 * Seeds three blood oxygen readings over two days, one not yet ended, then checks the counters,
 * the day cards, and where a tapped row leads. Each row is routed by whether its reading has
 * ended. A running reading goes to BloodOxygenRealTimeActivity with the realtime extra. A finished
 * one goes to RecordDetailViewPagerActivity with an index into Constants.list_RecordDetailEntity.
 */
package com.belvolix.health.jobs.history;

import com.belvolix.health.JobTestBase;
import static com.belvolix.health.jobs.history.History.cards;
import static com.belvolix.health.jobs.history.History.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodOxygenHistoryActivity;
import com.belvolix.health.activity.BloodOxygenRealTimeActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;

import java.util.List;

/** Blood oxygen history: statistics, day cards, a finished reading opens its detail and one still running the live view. */
public class BloodOxygenHistoryJobTest extends JobTestBase {

    @Test
    public void historyCountsListsAndOpensFinishedAndRunningReadings() throws Exception {
        MainActivity main = startLoggedIn();
        History.add(1, "10:00:00", "type", 3, "saturation", 97, "pulserate", 72, "level", 1);
        // end false marks this reading as still running. The other readings leave end unset.
        History.add(1, "21:00:00", "type", 3, "saturation", 95, "pulserate", 70, "level", 1, "end", false);
        History.add(2, "10:00:00", "type", 3, "saturation", 86, "pulserate", 80, "level", 2);
        BloodOxygenHistoryActivity history = History.open(main, 3, BloodOxygenHistoryActivity.class);

        waitFor("statistics", () -> "3".equals(text(history, R.id.tv_blood_oxygen_count_value)));
        // Three readings, two of them at level 1, give a standard count of 2.
        assertEquals("2", text(history, R.id.tv_blood_oxygen_count_standard));

        History.page(history, R.id.view_pager_bloodoxygen_history, 1);
        waitFor("day cards", () -> cards(history, R.id.recycler_view_bloodoxygen_list).size() == 2);
        List<String> cards = cards(history, R.id.recycler_view_bloodoxygen_list);
        // Within a day the later reading comes first, so day 1 lists 21:00 before 10:00. Each row
        // gives the time and then the saturation.
        assertTrue(cards.toString(), cards.get(0).startsWith(History.day(1) + " | 21:00:00 | 95 |") && cards.get(0).contains("10:00:00 | 97 |"));
        assertTrue(cards.toString(), cards.get(1).startsWith(History.day(2) + " | 10:00:00 | 86 |"));

        // Row 0 of card 0 is the running 21:00 reading, so the tap leads to the live view instead
        // of a detail.
        Intent live = History.tap(history, R.id.recycler_view_bloodoxygen_list, 0, 0);
        assertEquals(BloodOxygenRealTimeActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra("recorddetail_realtime", false));
        // Row 1 is the finished 10:00 reading, and its index selects saturation 97.
        Intent detail = History.tap(history, R.id.recycler_view_bloodoxygen_list, 0, 1);
        assertEquals(RecordDetailViewPagerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(97, Constants.list_RecordDetailEntity.get(detail.getIntExtra("recorddetail_selindex", -1))
                .getBloodOxygenEventEntity().getSaturation());
    }
}
