/*
 * Seeds three blood sugar readings over two days in two meal states and opens the blood sugar
 * history. It checks the counters and the fasting and after-meal lists. It then checks the day
 * cards on page 1, the per-day average table on page 2, and, back on page 1, the record a row
 * opens. Each page is filled asynchronously after it is shown, so each check waits first.
 */
package com.belvolix.health.jobs.history;

import com.belvolix.health.JobTestBase;
import static com.belvolix.health.jobs.history.History.cards;
import static com.belvolix.health.jobs.history.History.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodSugarHistoryActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.BloodSugarTableDataEntity;
import com.bin.david.form.core.SmartTable;

import org.junit.Test;

import java.util.List;

/** Blood sugar history: statistics, meal-state lists, day cards, the per-day table, a tap opens the reading. */
public class BloodSugarHistoryJobTest extends JobTestBase {

    @Test
    public void historyCountsListsTablesAndOpensAReading() throws Exception {
        MainActivity main = startLoggedIn();
        // Concentration is stored in hundredths: 560 shows as 5.6 on the card and 5.60 in the
        // table. The sizes checked below show that surveystate 1 goes to the fasting list and 2 to
        // the after-meal list.
        History.add(1, "07:00:00", "type", 2, "concentration", 560, "surveystate", 1, "medication", 0, "level", 2);
        History.add(1, "08:30:00", "type", 2, "concentration", 900, "surveystate", 2, "medication", 0, "level", 3);
        History.add(2, "07:10:00", "type", 2, "concentration", 640, "surveystate", 1, "medication", 0, "level", 3);
        BloodSugarHistoryActivity history = History.open(main, 2, BloodSugarHistoryActivity.class);

        waitFor("statistics", () -> "3".equals(text(history, R.id.tv_blood_sugar_count_value)));
        // Readings at levels 2, 3 and 3 give one standard reading.
        assertEquals("1", text(history, R.id.tv_blood_sugar_count_standard));
        assertEquals(2, history.getBloodSugarEventEntityList_Fasting().size());
        assertEquals(1, history.getBloodSugarEventEntityList_PC().size());

        History.page(history, R.id.view_pager_blood_sugar_history, 1);
        waitFor("day cards", () -> cards(history, R.id.recycler_view_blood_sugar_list).size() == 2);
        List<String> cards = cards(history, R.id.recycler_view_blood_sugar_list);
        // Day 1 lists 08:30 before 07:00, and the after-breakfast reading carries the pc_breakfast
        // label.
        assertTrue(cards.toString(), cards.get(0).startsWith(History.day(1) + " | 08:30:00 | 9.0 |")
                && cards.get(0).contains("07:00:00 | 5.6 |") && cards.get(0).contains(context().getString(R.string.pc_breakfast)));
        assertTrue(cards.toString(), cards.get(1).startsWith(History.day(2) + " | 07:10:00 | 6.4 |"));

        // The table has one row per day with the average of each meal state.
        History.page(history, R.id.view_pager_blood_sugar_history, 2);
        SmartTable<BloodSugarTableDataEntity> table = history.findViewById(R.id.table_view_blood_sugar);
        // The table fills after its page is shown, so the wait checks both that data exists and
        // that there is one row per day.
        waitFor("table", () -> table.getTableData() != null && table.getTableData().getT().size() == 2);
        BloodSugarTableDataEntity yesterday = table.getTableData().getT().get(0);
        // The date column holds the day string with its first five characters removed.
        assertEquals(History.day(1).substring(5), yesterday.getdate());
        assertEquals("5.60", yesterday.getfasting_breakfast());
        assertEquals("9.00", yesterday.getpc_breakfast());
        // Each day has a single reading per meal state, so each average equals that reading. Day
        // 2's fasting value of 640 shows as 6.40.
        assertEquals("6.40", table.getTableData().getT().get(1).getfasting_breakfast());

        // Page 1 is shown again before the tap. Row 0 of card 0 is the 900 reading taken at 08:30.
        History.page(history, R.id.view_pager_blood_sugar_history, 1);
        Intent detail = History.tap(history, R.id.recycler_view_blood_sugar_list, 0, 0);
        assertEquals(900, Constants.list_RecordDetailEntity.get(detail.getIntExtra("recorddetail_selindex", -1))
                .getBloodSugarEventEntity().getConcentration());
    }
}
