/*
 * Checks the weight history screen, where each card shows BMI beside the weight. Two readings
 * three days and one day back are stored. The statistics page must count both, one as standard.
 * The list page must give each its own card, newest day first. Tapping the older card's reading
 * must give the detail screen the index of the 8000 entry.
 */
package com.belvolix.health.jobs.history;

import com.belvolix.health.JobTestBase;
import static com.belvolix.health.jobs.history.History.cards;
import static com.belvolix.health.jobs.history.History.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvolix.health.R;
import com.belvolix.health.activity.WeightHistoryActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;

import java.util.List;

/** Weight history: statistics, day cards with weight and BMI, a tap opens the reading. */
public class WeightHistoryJobTest extends JobTestBase {

    @Test
    public void historyCountsListsAndOpensAReading() throws Exception {
        MainActivity main = startLoggedIn();
        // Weight and BMI are both stored in hundredths: 6520 must show as 65.2 and 2129 as 21.29;
        // the second reading gives 80.0 and 26.12.
        History.add(1, "07:00:00", "type", 9, "weight", 6520, "bmi", 2129, "level", 2);
        History.add(3, "07:00:00", "type", 9, "weight", 8000, "bmi", 2612, "level", 3);
        WeightHistoryActivity history = History.open(main, 9, WeightHistoryActivity.class);

        waitFor("statistics", () -> "2".equals(text(history, R.id.tv_weight_count_value)));
        assertEquals("1", text(history, R.id.tv_weight_count_standard));

        History.page(history, R.id.view_pager_weight_history, 1);
        waitFor("day cards", () -> cards(history, R.id.recycler_view_weight_list).size() == 2);
        List<String> cards = cards(history, R.id.recycler_view_weight_list);
        // BMI is matched with contains and bars on both sides because its position among the
        // card's texts is not fixed by the prefix.
        assertTrue(cards.toString(), cards.get(0).startsWith(History.day(1) + " | 07:00:00 | 65.2 |") && cards.get(0).contains("| 21.29 |"));
        assertTrue(cards.toString(), cards.get(1).startsWith(History.day(3) + " | 07:00:00 | 80.0 |") && cards.get(1).contains("| 26.12 |"));
        // Card 1 holds the three-day-old reading, so its detail entity must carry 8000.
        Intent detail = History.tap(history, R.id.recycler_view_weight_list, 1, 0);
        assertEquals(8000, Constants.list_RecordDetailEntity.get(detail.getIntExtra("recorddetail_selindex", -1))
                .getWeightEventEntity().getWeight());
    }
}
