/*
 * Checks the overview tab against readings that the second client adds for one member: one blood
 * pressure reading and three weight readings on consecutive days. The test waits for both cards to
 * show their latest values and checks the weight history kept in Constants. It then taps the
 * weight card, which must open the weight history screen.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.WeightHistoryActivity;
import com.belvolix.health.common.Constants;

import org.json.JSONObject;
import org.junit.Test;

/** The overview tab shows one card per chosen type with its latest reading and recent history; a card opens the history. */
public class OverviewTest extends RecordsTestBase {

    @Test
    public void overviewOfAllMeasurements() throws Exception {
        other();
        int ann = member("Ann", 1, "[1,9]");
        addRecord(ann, "2024-03-01 08:00:00", DashboardTest.bp(118, 76, 2));
        for (int day = 1; day <= 3; day++) {
            // The weights are 7025, 7050 and 7075 for days 1 to 3, kept in hundredths, as the card
            // text below shows.
            addRecord(ann, "2024-03-0" + day + " 07:00:00", new JSONObject().put("type", 9).put("weight", 7000 + day * 25)
                    .put("bmi", 2400).put("level", 3));
        }
        MainActivity main = startLoggedIn();
        tab(main, 1);
        RecyclerView cards = MainActivity.overviewFragment.getView().findViewById(R.id.recycler_view_overview);
        // Day 3 gives 7000 + 3 * 25 = 7075, the latest weight, which the second card shows as
        // "70.75".
        waitFor("readings on the cards", () -> cards.getChildCount() == 2
                && "70.75".contentEquals(((TextView) cards.getChildAt(1).findViewById(R.id.tv_surveymsg)).getText()));
        assertEquals("118/76", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_surveymsg)).getText().toString());
        waitFor("weight history", () -> Constants.getList_Overview_Weight().size() == 3);
        // The newest reading, 7075, comes first in the history list.
        assertEquals(7075, Constants.getList_Overview_Weight().get(0).getWeight());

        cards.getChildAt(1).findViewById(R.id.tv_surveymsg).performClick();
        assertTrue(next(main, WeightHistoryActivity.class) != null);
    }
}
