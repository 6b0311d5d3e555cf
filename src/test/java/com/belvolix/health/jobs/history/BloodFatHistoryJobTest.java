/*
 * Seeds two blood fat readings a day apart and opens the blood fat history from the main screen.
 * It then checks the statistics counters, the day cards on page 1, and the record that a card row
 * opens. Card text and the detail lookup come from shared state filled in by History and
 * Constants, so each view is waited for before it is read.
 */
package com.belvolix.health.jobs.history;

import com.belvolix.health.JobTestBase;
import static com.belvolix.health.jobs.history.History.cards;
import static com.belvolix.health.jobs.history.History.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodFatHistoryActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;

import java.util.List;

/** Blood fat history: statistics, day cards with the five values, a tap opens the reading. */
public class BloodFatHistoryJobTest extends JobTestBase {

    @Test
    public void historyCountsListsAndOpensAReading() throws Exception {
        MainActivity main = startLoggedIn();
        // Values are stored in hundredths: tc 450, tg 120 and calc 346 appear on the card as 4.5,
        // 1.2 and 3.46.
        History.add(1, "09:00:00", "type", 13, "tc", 450, "tg", 120, "hdl", 130, "ldl", 250, "calc", 346, "level", 2);
        History.add(2, "09:00:00", "type", 13, "tc", 600, "tg", 200, "hdl", 100, "ldl", 400, "calc", 600, "level", 3);
        BloodFatHistoryActivity history = History.open(main, 13, BloodFatHistoryActivity.class);

        waitFor("statistics", () -> "2".equals(text(history, R.id.tv_blood_fat_count_value)));
        // Of the readings at levels 2 and 3, one counts as standard.
        assertEquals("1", text(history, R.id.tv_blood_fat_count_standard));

        History.page(history, R.id.view_pager_bloodfat_history, 1);
        waitFor("day cards", () -> cards(history, R.id.recycler_view_bloodfat_list).size() == 2);
        List<String> cards = cards(history, R.id.recycler_view_bloodfat_list);
        assertTrue(cards.toString(), cards.get(0).startsWith(History.day(1) + " | 09:00:00 |")
                && cards.get(0).contains("4.5") && cards.get(0).contains("1.2") && cards.get(0).contains("3.46"));
        assertTrue(cards.toString(), cards.get(1).startsWith(History.day(2) + " | 09:00:00 |") && cards.get(1).contains("6.0"));
        // Card 1, row 0 is the day-2 reading. Its detail index points into
        // Constants.list_RecordDetailEntity at the entry with tc 600.
        Intent detail = History.tap(history, R.id.recycler_view_bloodfat_list, 1, 0);
        assertEquals(600, Constants.list_RecordDetailEntity.get(detail.getIntExtra("recorddetail_selindex", -1))
                .getBloodFatEventEntity().getTc());
    }
}
