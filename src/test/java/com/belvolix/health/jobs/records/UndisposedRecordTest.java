/*
 * Stores two weight readings under member 0, which leaves them unassigned, and opens the
 * undisposed list from the Me tab. The readings show as one day card with two rows. The first row
 * is given to Ann, and the remaining one is deleted in multi-select mode. The deleted reading must
 * turn up among recycled records, and reopening the list must show nothing.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.UndisposedRecordActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.fragment.MeFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

/**
 * Readings nobody was assigned are listed as undisposed; assigning one gives it to the chosen
 * member, deleting the other moves it to the recycle bin and off the list.
 */
public class UndisposedRecordTest extends RecordsTestBase {

    @Test
    public void assignAnUndisposedReading() throws Exception {
        other();
        int ann = member("Ann", 1, "[9]");
        // Two readings a minute apart, two hours ago, on one day.
        long t = System.currentTimeMillis() - 7200_000L;
        // This keeps both readings on one day. If t is 00:00:30, then t minus a minute is 23:59:30
        // of the previous day, the date prefixes differ, and t moves to 00:01:30 so that both fall
        // on the new day.
        if (!Constants.getTime(new Date(t)).startsWith(Constants.getTime(new Date(t - 60_000L)).substring(0, 10))) t += 60_000L;
        // Weight is kept in hundredths of a kilogram, so 6480 is shown as "64.8".
        int dbid = addRecord(0, Constants.getTime(new Date(t)),
                new JSONObject().put("type", 9).put("weight", 6480).put("start", true).put("end", true));
        int older = addRecord(0, Constants.getTime(new Date(t - 60_000L)),
                new JSONObject().put("type", 9).put("weight", 7020).put("start", true).put("end", true));
        MainActivity main = startLoggedIn();
        tab(main, 4);
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_undisposedrecord);
        UndisposedRecordActivity undisposed = next(main, UndisposedRecordActivity.class);
        RecyclerView cards = undisposed.findViewById(R.id.recycler_view_undisposed_record_list);
        // Both readings share one day, so there is one card with two rows. The newer reading,
        // 64.8, comes first.
        waitFor("a card", () -> cards.getChildCount() == 1 && rows(cards).getChildCount() == 2);
        assertEquals("64.8", ((TextView) rows(cards).getChildAt(0).findViewById(R.id.tv_undisposed_record_value)).getText().toString());

        rows(cards).getChildAt(0).performClick();
        pickMember(0);
        // The assignment is checked in the store by the record's member id, not on screen.
        waitFor("given to Ann", () -> member(dbid) == ann);
        // The assigned reading leaves the list, and one row stays on the card.
        waitFor("one left", () -> cards.getChildCount() == 1 && rows(cards).getChildCount() == 1);

        // A long press enters multi-select and shows the bottom bar. The row's checkbox then has
        // to be ticked before delete acts on it.
        rows(cards).getChildAt(0).performLongClick();
        waitFor("multi-select", () -> undisposed.findViewById(R.id.layout_disposed).getVisibility() == View.VISIBLE);
        rows(cards).getChildAt(0).findViewById(R.id.cb_undisposed_record_select).performClick();
        click(undisposed.getWindow().getDecorView(), R.id.tv_edit_del);
        // Deletion only goes ahead after the confirming button in the dialog is clicked.
        clickInDialog(undisposed.getString(R.string.del));
        waitFor("list empty", () -> cards.getChildCount() == 0);
        // The deleted reading is found among recycled records under its own dbid, so deleting
        // moves it to the bin and does not erase it.
        assertEquals(older, records(new JSONObject().put("recycled", 1)).getJSONObject(0).getInt("dbid"));
        close(undisposed);
        // Reopening builds the list afresh, which shows that the empty result comes from the store
        // and not from the old screen.
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_undisposedrecord);
        UndisposedRecordActivity again = next(main, UndisposedRecordActivity.class);
        settle(again);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recycler_view_undisposed_record_list)).getChildCount());
    }

    /**
     * The rows of the first day card sit in a RecyclerView nested inside the card.
     */
    private static RecyclerView rows(RecyclerView cards) {
        return cards.getChildAt(0).findViewById(R.id.recycler_view_record);
    }

    /**
     * Returns the surveymemberid stored for a record. Errors become AssertionError so that it can
     * be polled inside waitFor.
     */
    private int member(int dbid) {
        try {
            return records(new JSONObject().put("dbid", dbid)).getJSONObject(0).getInt("surveymemberid");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
