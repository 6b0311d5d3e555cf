/*
 * Checks the temperature history screen with two readings on different days. One is in the morning
 * and one late in the evening, so the card's time text is checked with two different clocks. The
 * statistics page must count two readings, one of them standard. The list page must show two day
 * cards, newest first, each starting with date, clock and temperature. The second card must carry
 * the level text the test names. Tapping the older card's reading must hand the detail screen the
 * index of the 3850 entry.
 */
package com.belvolix.health.jobs.history;

import com.belvolix.health.JobTestBase;
import static com.belvolix.health.jobs.history.History.cards;
import static com.belvolix.health.jobs.history.History.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvolix.health.R;
import com.belvolix.health.activity.TemperatureHistoryActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;

import java.util.List;

/** Temperature history: statistics, day cards, a tap opens the reading. */
public class TemperatureHistoryJobTest extends JobTestBase {

    @Test
    public void historyCountsListsAndOpensAReading() throws Exception {
        MainActivity main = startLoggedIn();
        // Temperatures are stored in hundredths: 3650 is expected on the card as 36.5 and 3850 as
        // 38.5, with no unit text.
        History.add(1, "09:00:00", "type", 5, "temperature", 3650, "level", 1);
        History.add(2, "22:00:00", "type", 5, "temperature", 3850, "level", 3);
        TemperatureHistoryActivity history = History.open(main, 5, TemperatureHistoryActivity.class);

        waitFor("statistics", () -> "2".equals(text(history, R.id.tv_temperature_count_value)));
        assertEquals("1", text(history, R.id.tv_temperature_count_standard));

        History.page(history, R.id.view_pager_temperature_history, 1);
        // The list is measured and laid out on every call to cards, so the children counted here
        // exist even though nothing on screen is drawn.
        waitFor("day cards", () -> cards(history, R.id.recycler_view_temperature_list).size() == 2);
        List<String> cards = cards(history, R.id.recycler_view_temperature_list);
        assertTrue(cards.toString(), cards.get(0).startsWith(History.day(1) + " | 09:00:00 | 36.5 |"));
        assertTrue(cards.toString(), cards.get(1).startsWith(History.day(2) + " | 22:00:00 | 38.5 |")
                && cards.get(1).contains(context().getString(R.string.temperaturelevel4_descri)));
        // The detail intent carries an index into Constants.list_RecordDetailEntity under
        // recorddetail_selindex; if that extra is absent, -1 is used and the get throws, failing
        // the test.
        Intent detail = History.tap(history, R.id.recycler_view_temperature_list, 1, 0);
        assertEquals(3850, Constants.list_RecordDetailEntity.get(detail.getIntExtra("recorddetail_selindex", -1))
                .getTemperatureEventEntity().getTemperature());
    }
}
