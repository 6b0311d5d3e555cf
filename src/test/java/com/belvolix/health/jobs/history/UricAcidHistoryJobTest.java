/*
 * Checks the uric acid history screen with two readings a day apart. The statistics page must
 * count both, one as standard. The list page must show one day card per reading, newest day first,
 * each starting with date, clock and concentration. The older card must also contain the level
 * description the test names. Tapping that card's reading must give the detail screen the index of
 * the 480 entry in Constants.list_RecordDetailEntity.
 */
package com.belvolix.health.jobs.history;

import com.belvolix.health.JobTestBase;
import static com.belvolix.health.jobs.history.History.cards;
import static com.belvolix.health.jobs.history.History.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvolix.health.R;
import com.belvolix.health.activity.UricAcidHistoryActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;

import java.util.List;

/** Uric acid history: statistics, day cards, a tap opens the reading. */
public class UricAcidHistoryJobTest extends JobTestBase {

    @Test
    public void historyCountsListsAndOpensAReading() throws Exception {
        MainActivity main = startLoggedIn();
        // Unlike grip and temperature, the concentration is shown exactly as stored: 350 is
        // expected on the card as 350, not scaled down.
        History.add(1, "09:00:00", "type", 11, "concentration", 350, "level", 2);
        History.add(2, "09:00:00", "type", 11, "concentration", 480, "level", 3);
        UricAcidHistoryActivity history = History.open(main, 11, UricAcidHistoryActivity.class);

        waitFor("statistics", () -> "2".equals(text(history, R.id.tv_uric_acid_count_value)));
        assertEquals("1", text(history, R.id.tv_uric_acid_count_standard));

        History.page(history, R.id.view_pager_uricacid_history, 1);
        // The older reading is two days back and the newer one day back, so each lands on its own
        // card and two cards are expected.
        waitFor("day cards", () -> cards(history, R.id.recycler_view_uricacid_list).size() == 2);
        List<String> cards = cards(history, R.id.recycler_view_uricacid_list);
        assertTrue(cards.toString(), cards.get(0).startsWith(History.day(1) + " | 09:00:00 | 350 |"));
        assertTrue(cards.toString(), cards.get(1).startsWith(History.day(2) + " | 09:00:00 | 480 |")
                && cards.get(1).contains(context().getString(R.string.uricacidlevel3_descri)));
        // Row 0 of card 1 is the 480 reading, which is what the detail entity must hold.
        Intent detail = History.tap(history, R.id.recycler_view_uricacid_list, 1, 0);
        assertEquals(480, Constants.list_RecordDetailEntity.get(detail.getIntExtra("recorddetail_selindex", -1))
                .getUricAcidEventEntity().getConcentration());
    }
}
