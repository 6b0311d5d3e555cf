/*
 * Checks the blood-pressure page of the home dashboard. One stored reading must be shown once the
 * page exists, while the pager stays on its first tab. A second reading added while the app runs
 * must replace value, level text and survey time. It must also move the pager to the pressure tab,
 * which is the second in the member's tab list.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.fragment.BloodPressureFragment;

import org.json.JSONObject;
import org.junit.Test;

/** The home dashboard shows the latest reading, and a reading pushed live replaces it and brings its tab forward. */
public class DashboardTest extends RecordsTestBase {

    @Test
    public void latestAndLiveReadings() throws Exception {
        other();
        // With tabs [3,1], blood pressure (type 1, as bp builds it) is the second tab, so pager
        // item 1 means the pressure page.
        int ann = member("Ann", 1, "[3,1]");
        addRecord(ann, "2024-03-01 08:00:00", bp(118, 76, 2));
        MainActivity main = startLoggedIn();
        ViewPager pager = MainActivity.homeFragment.getView().findViewById(R.id.view_pager_home);
        waitFor("pressure page", () -> fragment(main, BloodPressureFragment.class) != null
                && fragment(main, BloodPressureFragment.class).getView() != null);
        View bp = fragment(main, BloodPressureFragment.class).getView();
        waitFor("latest reading", () -> "118/76".contentEquals(((TextView) bp.findViewById(R.id.tv_blood_value)).getText()));
        // The pager must start on item 0, so the later move to item 1 can only come from the live
        // reading.
        assertEquals(0, pager.getCurrentItem());

        // This reading is newer and has level 4, so the dashboard must show level 4's description.
        addRecord(ann, "2024-03-02 09:30:00", bp(165, 102, 4));
        waitFor("live reading", () -> "165/102".contentEquals(((TextView) bp.findViewById(R.id.tv_blood_value)).getText()));
        assertEquals(main.getString(R.string.bloodpressurelevel4_descri), ((TextView) bp.findViewById(R.id.tv_blood_level)).getText().toString());
        assertEquals("2024-03-02 09:30:00", ((TextView) bp.findViewById(R.id.tv_blood_surveytime)).getText().toString());
        // The new reading must bring the pressure tab forward.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Builds a complete blood-pressure message of type 1: start and end are both true and pulse is
     * fixed at 70, so only pressure and level vary between readings.
     */
    static JSONObject bp(int systolic, int diastolic, int level) throws Exception {
        return new JSONObject().put("type", 1).put("systolic", systolic).put("diastolic", diastolic).put("pulserate", 70)
                .put("level", level).put("start", true).put("end", true);
    }
}
