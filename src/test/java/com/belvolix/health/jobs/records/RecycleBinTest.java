/*
 * Checks that a deleted reading can be restored from the recycle bin. The second client adds a
 * blood pressure reading two hours old and deletes it, so the bin, opened from the Me tab, lists
 * it as one card holding one row. The row's detail is opened twice with a close in between, and
 * after the second opening it must still hold a single page. Saving that detail must clear the
 * reading's recycled flag, finish the screen and empty the bin.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.activity.RecycledActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.fragment.MeFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

/** A deleted reading is listed in the recycle bin; saving its detail there restores it. */
public class RecycleBinTest extends RecordsTestBase {

    @Test
    public void restoreFromTheRecycleBin() throws Exception {
        other();
        int ann = member("Ann", 1, "[1]");
        // 7200_000 ms is two hours before now, formatted by Constants.getTime.
        int dbid = addRecord(ann, Constants.getTime(new Date(System.currentTimeMillis() - 7200_000L)), DashboardTest.bp(142, 91, 3));
        call("delSurveyRecord", new JSONObject().put("dbid", dbid).put("surveymemberid", ann).put("deltype", 1));
        MainActivity main = startLoggedIn();
        tab(main, 4);
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_recycled);
        RecycledActivity bin = next(main, RecycledActivity.class);
        RecyclerView cards = bin.findViewById(R.id.recycler_view_recycled_record_list);
        // The bin groups readings in cards that each hold an inner list; one card with one row
        // means only the deleted reading is there.
        waitFor("the deleted reading", () -> cards.getChildCount() == 1
                && ((RecyclerView) cards.getChildAt(0).findViewById(R.id.recycler_view_record)).getChildCount() == 1);

        // Looked at twice: the detail shows the bin's one reading, once.
        RecordDetailViewPagerActivity detail = null;
        // The second pass checks that opening the detail again does not list the reading twice.
        for (int look = 0; look < 2; look++) {
            if (detail != null) {
                close(detail);
            }
            ((RecyclerView) cards.getChildAt(0).findViewById(R.id.recycler_view_record)).getChildAt(0).performClick();
            detail = next(bin, RecordDetailViewPagerActivity.class);
        }
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.view_pager_record_detail)).getAdapter().getCount());
        // The first entry of the shared static detail list must be the deleted reading.
        assertEquals(dbid, Constants.list_RecordDetailEntity.get(0).getDbid());
        shadowOf(detail).clickMenuItem(R.id.save);
        // detail is reassigned in the loop, so the lambda below needs this effectively final copy.
        RecordDetailViewPagerActivity shown = detail;
        waitFor("restored", () -> recycled(dbid) == 0 && shown.isFinishing());
        waitFor("bin empty", () -> cards.getChildCount() == 0);
    }

    /**
     * Reads the recycled field of the first record with that dbid; the restore check waits for it
     * to reach 0.
     */
    private int recycled(int dbid) {
        try {
            return records(new JSONObject().put("dbid", dbid)).getJSONObject(0).getInt("recycled");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
