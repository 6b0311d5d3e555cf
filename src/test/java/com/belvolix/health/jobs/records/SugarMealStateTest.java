/*
 * Adds a blood-sugar reading with no meal state while the sugar page is open, and the app opens
 * that reading's detail pager by itself. The test checks the preset state, picks after-dinner and
 * saves through the menu. It then polls the stored record by its dbid until the chosen state
 * appears, and checks the level and medication saved with it.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.fragment.BloodSugarFragment;
import com.belvolix.health.fragment.BloodSugarRecordDetailFragment;

import org.json.JSONObject;
import org.junit.Test;

/** A new blood-sugar reading without a meal state opens its detail; the person's choice is saved. */
public class SugarMealStateTest extends RecordsTestBase {

    @Test
    public void chooseTheMealStateOfANewReading() throws Exception {
        other();
        int ann = member("Ann", 1, "[2]");
        MainActivity main = startLoggedIn();
        waitFor("sugar page", () -> fragment(main, BloodSugarFragment.class) != null
                && fragment(main, BloodSugarFragment.class).getView() != null);
        // The concentration is kept in hundredths, so 620 is shown as "6.2" on the detail page.
        int dbid = addRecord(ann, "2024-03-05 10:30:00", new JSONObject().put("type", 2).put("concentration", 620)
                .put("start", true).put("end", true).put("hasedit", 0));
        // No click is needed, because adding the reading is what starts the detail activity.
        RecordDetailViewPagerActivity detail = next(main, RecordDetailViewPagerActivity.class);
        View page = fragment(detail, BloodSugarRecordDetailFragment.class).getView();
        assertEquals("6.2", ((TextView) page.findViewById(R.id.tv_blood_sugar)).getText().toString());
        // No state in the reading: 10:30 falls between the meal times, so "random" is preset.
        assertEquals(true, ((RadioButton) page.findViewById(R.id.radio_bloodsugar_edit_ra)).isChecked());

        page.findViewById(R.id.radio_bloodsugar_edit_pc_dinner).performClick();
        // Picking after-dinner grades the same 6.2 again, so the result text changes before
        // anything is saved. Level 2, asserted after the save, matches this description.
        assertEquals(main.getString(R.string.bloodsugarlevel2_descri), ((TextView) page.findViewById(R.id.bloodsugar_item_result)).getText().toString());
        shadowOf(detail).clickMenuItem(R.id.save);
        waitFor("detail closed", detail::isFinishing);
        // Saving is asynchronous and the detail closes first, so the stored state is polled. Here
        // 6 is the value the after-dinner choice is saved as.
        waitFor("state saved", () -> msg(dbid).optInt("surveystate") == 6);
        assertEquals(2, msg(dbid).getInt("level"));
        assertEquals(1, msg(dbid).getInt("medication"));
    }

    /**
     * Looks the record up by dbid and returns its surveymsg. Checked exceptions become
     * AssertionError so that it can be called inside waitFor lambdas.
     */
    private JSONObject msg(int dbid) {
        try {
            return records(new JSONObject().put("dbid", dbid)).getJSONObject(0).getJSONObject("surveymsg");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
