/*
 * Checks the grip history screen from stored readings to the detail screen. Two grip readings go
 * in through History.add, and History.open follows the dashboard's history link into
 * GripHistoryActivity. The statistics page must count both readings, with one of them standard.
 * The list page must show one day card per reading, newest day first. Tapping the older card's
 * reading must start a detail screen whose index points at the 20.0 kg entry in
 * Constants.list_RecordDetailEntity.
 */
package com.belvolix.health.jobs.history;

import com.belvolix.health.JobTestBase;
import static com.belvolix.health.jobs.history.History.cards;
import static com.belvolix.health.jobs.history.History.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvolix.health.R;
import com.belvolix.health.activity.GripHistoryActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;

import java.util.List;

/** Grip history: statistics, day cards, a tap opens the reading. */
public class GripHistoryJobTest extends JobTestBase {

    @Test
    public void historyCountsListsAndOpensAReading() throws Exception {
        MainActivity main = startLoggedIn();
        // Grip values are stored in hundredths: 3520 is expected on its card as 35.2kg and 2000 as
        // 20.0kg.
        History.add(1, "09:00:00", "type", 6, "gripstrength", 3520, "level", 2);
        History.add(2, "09:00:00", "type", 6, "gripstrength", 2000, "level", 1);
        GripHistoryActivity history = History.open(main, 6, GripHistoryActivity.class);

        // The total must read 2 before the standard count is checked, so both readings are loaded
        // when "1" is compared.
        waitFor("statistics", () -> "2".equals(text(history, R.id.tv_grip_count_value)));
        assertEquals("1", text(history, R.id.tv_grip_count_standard));

        History.page(history, R.id.view_pager_grip_history, 1);
        waitFor("day cards", () -> cards(history, R.id.recycler_view_grip_list).size() == 2);
        List<String> cards = cards(history, R.id.recycler_view_grip_list);
        // cards joins each card's visible, non-empty texts with " | ", so this prefix fixes date,
        // clock and value as the card's first three texts, in that order.
        assertTrue(cards.toString(), cards.get(0).startsWith(History.day(1) + " | 09:00:00 | 35.2kg |"));
        assertTrue(cards.toString(), cards.get(1).startsWith(History.day(2) + " | 09:00:00 | 20.0kg |")
                && cards.get(1).contains(context().getString(R.string.griplevel1_descri)));
        // Card 1 is the older day and row 0 is its only reading.
        Intent detail = History.tap(history, R.id.recycler_view_grip_list, 1, 0);
        assertEquals(2000, Constants.list_RecordDetailEntity.get(detail.getIntExtra("recorddetail_selindex", -1))
                .getGripEventEntity().getGrip());
    }
}
