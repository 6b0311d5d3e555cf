package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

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

/** J49: a reading nobody was assigned is listed as undisposed; assigning it gives it to the chosen member. */
public class UndisposedRecordTest extends RecordsTestBase {

    @Test
    public void assignAnUndisposedReading() throws Exception {
        other();
        int ann = member("Ann", 1, "[9]");
        int dbid = addRecord(0, Constants.getTime(new Date(System.currentTimeMillis() - 7200_000L)),
                new JSONObject().put("type", 9).put("weight", 6480).put("start", true).put("end", true));
        MainActivity main = startLoggedIn();
        tab(main, 4);
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_undisposedrecord);
        UndisposedRecordActivity undisposed = next(main, UndisposedRecordActivity.class);
        RecyclerView cards = undisposed.findViewById(R.id.recycler_view_undisposed_record_list);
        waitFor("a card", () -> cards.getChildCount() == 1
                && ((RecyclerView) cards.getChildAt(0).findViewById(R.id.recycler_view_record)).getChildCount() == 1);
        RecyclerView rows = cards.getChildAt(0).findViewById(R.id.recycler_view_record);
        assertEquals("64.8", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_undisposed_record_value)).getText().toString());

        rows.getChildAt(0).performClick();
        pickMember(0);
        waitFor("given to Ann", () -> member(dbid) == ann);
        waitFor("list empty", () -> cards.getChildCount() == 0);
    }

    private int member(int dbid) {
        try {
            return records(new JSONObject().put("dbid", dbid)).getJSONObject(0).getInt("surveymemberid");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
