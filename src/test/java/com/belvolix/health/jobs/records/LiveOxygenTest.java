/*
 * Follows a blood-oxygen survey that is still running. A finished reading comes first, then
 * samples marked start or continuation with end false, which the dashboard shows as they arrive.
 * The dashboard click opens the live screen, which must show the latest sample and then follow the
 * next. Finally, a start message without a reading adds an empty live survey to
 * Constants.list_RealTimeSurveyEntity. The history screen must still open and count two.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodOxygenHistoryActivity;
import com.belvolix.health.activity.BloodOxygenRealTimeActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.fragment.BloodOxygenFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

/**
 * A blood-oxygen survey still going on opens the live view, which follows the readings pushed next; the
 * history opens while a survey has started without a reading yet.
 */
public class LiveOxygenTest extends RecordsTestBase {

    @Test
    public void followALiveOxygenSurvey() throws Exception {
        other();
        int ann = member("Ann", 1, "[3]");
        // sample leaves end false, so end is set to true here to make this a finished reading.
        addRecord(ann, "2024-03-01 08:00:00", sample(97, true).put("end", true));
        MainActivity main = startLoggedIn();
        waitFor("oxygen page", () -> fragment(main, BloodOxygenFragment.class) != null
                && fragment(main, BloodOxygenFragment.class).getView() != null);
        View dashboard = fragment(main, BloodOxygenFragment.class).getView();
        waitFor("last reading", () -> "97".contentEquals(((TextView) dashboard.findViewById(R.id.tv_bloodoxygen_value)).getText()));
        // start true with end false opens a survey still running, whose sample replaces 97 on the
        // dashboard.
        addRecord(ann, Constants.getTime(new Date()), sample(95, true));
        waitFor("first sample", () -> "95".contentEquals(((TextView) dashboard.findViewById(R.id.tv_bloodoxygen_value)).getText()));

        // While that survey runs, the dashboard click opens the live screen, which starts with the
        // latest sample.
        click(dashboard, R.id.layout_dashboard);
        BloodOxygenRealTimeActivity live = next(main, BloodOxygenRealTimeActivity.class);
        assertEquals("95", ((TextView) live.findViewById(R.id.tv_blood_oxygen)).getText().toString());
        // start false continues the same survey.
        addRecord(ann, Constants.getTime(new Date()), sample(91, false));
        waitFor("next sample", () -> "91".contentEquals(((TextView) live.findViewById(R.id.tv_blood_oxygen)).getText()));
        // sample sets pulse to saturation minus 15, so 91 gives 76.
        assertEquals("76", ((TextView) live.findViewById(R.id.tv_pulse)).getText().toString());

        // A new survey is reported started before its first reading; the history still lists the two readings.
        close(live);
        // A start with no saturation or pulse is a survey that has begun without any reading.
        addRecord(ann, Constants.getTime(new Date()), new JSONObject().put("type", 3).put("start", true).put("end", false));
        // The live list must hold exactly that survey with an empty reading list before the
        // history link is clicked.
        waitFor("a survey started with no reading yet", () -> Constants.list_RealTimeSurveyEntity.size() == 1
                && Constants.list_RealTimeSurveyEntity.get(0).list_BloodOxygenEventEntity.isEmpty());
        click(dashboard, R.id.layout_measure_history);
        BloodOxygenHistoryActivity history = next(main, BloodOxygenHistoryActivity.class);
        waitFor("history of the two readings",
                () -> "2".contentEquals(((TextView) history.findViewById(R.id.tv_blood_oxygen_count_value)).getText()));
    }

    /**
     * Builds a blood-oxygen sample of type 3 with level fixed at 1 and end false. The pulse is
     * tied to saturation, so a test can check it from the saturation alone.
     */
    private static JSONObject sample(int saturation, boolean start) throws Exception {
        return new JSONObject().put("type", 3).put("saturation", saturation).put("pulserate", saturation - 15)
                .put("level", 1).put("start", start).put("end", false);
    }
}
