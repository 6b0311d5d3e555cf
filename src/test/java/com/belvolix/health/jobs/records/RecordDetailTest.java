/*
 * Opens the detail of a blood pressure reading from the dashboard and gives the reading to another
 * member. Ann gets one reading of 150/95, and while the detail opens a newer one of 121/79
 * arrives. The detail must still show the reading that was tapped. Picking Bob in the member
 * picker and saving must move that same dbid to Bob, leaving Ann only the newer reading.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.fragment.BloodPressureFragment;
import com.belvolix.health.fragment.BloodPressureRecordDetailFragment;

import org.json.JSONObject;
import org.junit.Test;

/** The detail of a reading shows its values; giving it to another member and saving moves it there. */
public class RecordDetailTest extends RecordsTestBase {

    @Test
    public void moveAReadingToAnotherMember() throws Exception {
        other();
        int ann = member("Ann", 1, "[1]");
        int bob = member("Bob", 0, "[1]");
        // The dbid lets the final checks tell that Bob got this very reading.
        int dbid = addRecord(ann, "2024-03-01 08:00:00", DashboardTest.bp(150, 95, 3));
        MainActivity main = startLoggedIn();
        // The dashboard must show the reading's text before it is tapped.
        waitFor("dashboard", () -> fragment(main, BloodPressureFragment.class) != null
                && fragment(main, BloodPressureFragment.class).getView() != null
                && "150/95".contentEquals(((TextView) fragment(main, BloodPressureFragment.class).getView()
                .findViewById(R.id.tv_blood_value)).getText()));
        waitFor("history", () -> Constants.getList_Overview_BloodPressure().size() == 1);
        click(fragment(main, BloodPressureFragment.class).getView(), R.id.layout_dashboard);
        // While the detail opens, the hub reports a newer reading of Ann.
        addRecord(ann, "2024-03-02 08:00:00", DashboardTest.bp(121, 79, 2));
        // The newer reading now heads the history list, ahead of the 150/95 reading that was
        // tapped.
        waitFor("newer reading", () -> Constants.getList_Overview_BloodPressure().get(0).getSystolic() == 121);
        RecordDetailViewPagerActivity detail = next(main, RecordDetailViewPagerActivity.class);
        View page = fragment(detail, BloodPressureRecordDetailFragment.class).getView();
        assertEquals("150", ((TextView) page.findViewById(R.id.tv_blood_pressure_high)).getText().toString());
        assertEquals("95", ((TextView) page.findViewById(R.id.tv_blood_pressure_low)).getText().toString());
        assertEquals(main.getString(R.string.bloodpressurelevel3_descri), ((TextView) page.findViewById(R.id.blood_item_result)).getText().toString());
        assertEquals("Ann", ((TextView) page.findViewById(R.id.tv_surveymember)).getText().toString());

        click(page, R.id.tv_surveymember);
        // Position 1 must hold Bob, as the next line checks.
        pickMember(1);
        assertEquals("Bob", ((TextView) page.findViewById(R.id.tv_surveymember)).getText().toString());
        shadowOf(detail).clickMenuItem(R.id.save);
        waitFor("detail closed", detail::isFinishing);
        waitFor("reading moved", () -> {
            try {
                return records(new JSONObject().put("surveymemberid", bob)).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(dbid, records(new JSONObject().put("surveymemberid", bob)).getJSONObject(0).getInt("dbid"));
        // Ann had two readings and one moved to Bob, so one is left.
        assertEquals(1, records(new JSONObject().put("surveymemberid", ann)).length());
    }
}
