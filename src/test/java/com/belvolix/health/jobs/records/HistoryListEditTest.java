/*
 * Checks the two edits on the blood-pressure history list. Ann gets two readings 24 hours apart,
 * so they fall on two day cards. A long press starts multi-select and the first card's checkbox
 * picks today's reading. That reading is moved to Bob, and its stored member must change with its
 * dbid kept. The remaining card is then selected and deleted through the confirm dialog. The
 * deleted reading must then be the only recycled record.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodHistoryActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.fragment.BloodListFragment;
import com.belvolix.health.fragment.BloodPressureFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

/** In a history list, checked readings are moved to another member, or deleted to the recycle bin. */
public class HistoryListEditTest extends RecordsTestBase {

    @Test
    public void moveOneReadingAndDeleteAnother() throws Exception {
        other();
        int ann = member("Ann", 1, "[1]");
        int bob = member("Bob", 0, "[1]");
        long now = System.currentTimeMillis();
        // One hour ago and 25 hours ago are 24 hours apart, so the two readings always fall on
        // different calendar days and make two cards.
        int today = addRecord(ann, Constants.getTime(new Date(now - 3600_000L)), DashboardTest.bp(130, 85, 2));
        int yesterday = addRecord(ann, Constants.getTime(new Date(now - 25 * 3600_000L)), DashboardTest.bp(120, 80, 2));
        MainActivity main = startLoggedIn();
        // Both readings must be in the overview list and the pressure page must exist before its
        // history link is clicked.
        waitFor("history loaded", () -> Constants.getList_Overview_BloodPressure().size() == 2
                && fragment(main, BloodPressureFragment.class) != null && fragment(main, BloodPressureFragment.class).getView() != null);
        click(fragment(main, BloodPressureFragment.class).getView(), R.id.layout_measure_history);
        BloodHistoryActivity history = next(main, BloodHistoryActivity.class);
        ((ViewPager) history.findViewById(R.id.view_pager_blood_history)).setCurrentItem(1);
        waitFor("list page", () -> fragment(history, BloodListFragment.class).getView() != null);
        View page = fragment(history, BloodListFragment.class).getView();
        RecyclerView cards = page.findViewById(R.id.recycler_view_blood_list);
        waitFor("two day cards", () -> cards.getChildCount() == 2);

        ((RecyclerView) cards.getChildAt(0).findViewById(R.id.recycler_view_record)).getChildAt(0).performLongClick();
        // The long press must show the edit bar before the card's checkbox is clicked.
        waitFor("multi-select", () -> page.findViewById(R.id.layout_disposed).getVisibility() == View.VISIBLE);
        // Card 0 is the newest day, so its checkbox picks today's reading.
        cards.getChildAt(0).findViewById(R.id.cb_record_select).performClick();
        click(page, R.id.tv_edit_disposed);
        // Member index 1 in the picker is Bob, the second member created.
        pickMember(1);
        waitFor("today's reading moved to Bob", () -> count("surveymemberid", bob) == 1);
        // The moved reading keeps its dbid; only its member changes.
        assertEquals(today, records(new JSONObject().put("surveymemberid", bob)).getJSONObject(0).getInt("dbid"));

        // With today's reading gone from Ann, only yesterday's card remains.
        waitFor("one card left", () -> cards.getChildCount() == 1);
        cards.getChildAt(0).findViewById(R.id.cb_record_select).performClick();
        click(page, R.id.tv_edit_del);
        clickInDialog(history.getString(R.string.del));
        waitFor("yesterday's reading in the recycle bin", () -> count("recycled", 1) == 1);
        // The recycled record is yesterday's, so deletion marks that reading instead of removing
        // it from the records.
        assertEquals(yesterday, records(new JSONObject().put("recycled", 1)).getJSONObject(0).getInt("dbid"));
    }

    /**
     * Counts stored records whose field equals the value, wrapping checked exceptions so the call
     * fits in waitFor conditions.
     */
    private int count(String key, int value) {
        try {
            return records(new JSONObject().put(key, value)).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
