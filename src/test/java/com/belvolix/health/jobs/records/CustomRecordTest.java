/*
 * Walks a custom record through its whole life from the Me tab. It is added through the edit
 * screen, listed, opened from its row and renamed, then swiped and deleted. Each step is checked
 * both on screen and in the stored records through the records query, with stored() reading the
 * member's custom-record message. After deletion, the record must sit in the recycle bin with its
 * last title. A fresh custom record screen must list nothing.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.CustomRecordActivity;
import com.belvolix.health.activity.CustomRecordEditActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.fragment.MeFragment;

import org.json.JSONObject;
import org.junit.Test;

/** A custom record is added for the member, listed, its title changed, then deleted to the recycle bin. */
public class CustomRecordTest extends RecordsTestBase {

    @Test
    public void addAndEditACustomRecord() throws Exception {
        other();
        // member returns the new member's id, which stored later uses as the surveymemberid
        // filter.
        int ann = member("Ann", 1, "[1]");
        MainActivity main = startLoggedIn();
        tab(main, 4);
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_customrecord);
        CustomRecordActivity records = next(main, CustomRecordActivity.class);
        settle(records);
        click(records.getWindow().getDecorView(), R.id.btn_add);
        CustomRecordEditActivity add = next(records, CustomRecordEditActivity.class);
        type(add, R.id.et_customrecordedit_title, "Headache");
        type(add, R.id.et_customrecordedit_detail, "After lunch");
        // Saving closes the edit screen and the list on the first screen must refresh by itself;
        // no reload is triggered by the test.
        click(add.getWindow().getDecorView(), R.id.tv_customrecordedit_save);

        RecyclerView list = records.findViewById(R.id.recycler_view_custom_record_list);
        waitFor("record listed", () -> list.getChildCount() == 1);
        assertEquals("Headache", ((TextView) list.getChildAt(0).findViewById(R.id.tv_customrecord_title)).getText().toString());
        // The detail is not shown in the list row, so it is checked in the stored message instead.
        assertEquals("After lunch", stored(ann).getString("detail"));

        // A row tap reopens the edit screen for that record, so the save that follows changes it
        // instead of adding a second one.
        list.getChildAt(0).performClick();
        CustomRecordEditActivity edit = next(records, CustomRecordEditActivity.class);
        type(edit, R.id.et_customrecordedit_title, "Headache gone");
        click(edit.getWindow().getDecorView(), R.id.tv_customrecordedit_save);
        // The list is checked only after the store shows the new title, and it must still hold one
        // row, proving the edit replaced the record.
        waitFor("title changed", () -> "Headache gone".equals(stored(ann).optString("title")));
        waitFor("list shows it", () -> list.getChildCount() == 1 && "Headache gone".contentEquals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_customrecord_title)).getText()));

        swipeAndTapAction(list, 0);
        clickInDialog(records.getString(R.string.del));
        waitFor("list empty", () -> list.getChildCount() == 0);
        // The deleted record stays stored with recycled set to 1, and its title is the edited one.
        assertEquals("Headache gone", records(new JSONObject().put("recycled", 1)).getJSONObject(0).getJSONObject("surveymsg").getString("title"));
        // Reopening the screen checks that a fresh load also leaves out recycled records, not just
        // the open list.
        close(records);
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_customrecord);
        CustomRecordActivity again = next(main, CustomRecordActivity.class);
        settle(again);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recycler_view_custom_record_list)).getChildCount());
    }

    /**
     * Reads the member's first stored custom record, the one with savetype 2, and returns its
     * message. Checked exceptions become AssertionError so the method can be called inside waitFor
     * conditions.
     */
    private JSONObject stored(int member) {
        try {
            return records(new JSONObject().put("surveymemberid", member).put("savetype", 2)).getJSONObject(0).getJSONObject("surveymsg");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
