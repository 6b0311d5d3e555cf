/*
 * Adds a blood-pressure reminder through the reminder list and edit screens, then checks three
 * places it must reach: the list row, the reminder store read with querySurveyReminder, and the
 * calendar provider. A calendar provider defined here is registered under the com.android.calendar
 * authority before the app starts, so the app's calendar calls reach it. Turning the row's switch
 * off must then bring the stored open flag to 0.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.SurveyReminderActivity;
import com.belvolix.health.activity.SurveyReminderEditActivity;
import com.belvolix.health.fragment.BloodPressureFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A reminder added for blood pressure is stored and listed; its switch turns it off. */
public class SurveyReminderTest extends RecordsTestBase {

    /** The phone's calendar: it keeps the events the app adds. */
    public static class Calendar extends ContentProvider {
        /**
         * Holds the values of each inserted event in insertion order. An event's id is its
         * position plus one.
         */
        final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only inserts whose path starts with /events are kept. Any other insert still gets an
            // id back but is not stored.
            if (uri.getPath().startsWith("/events")) {
                events.add(values);
            }
            // The returned id is the event count after the insert, so the first event gets 1,
            // matching the _id that query reports as i + 1. The query part of the URI is dropped
            // from the result.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), events.size());
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Lookups match on title alone. Callers must pass the title as the first selection
            // argument, because args[0] is compared with each stored title.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "dtstart"});
            for (int i = 0; uri.getPath().startsWith("/events") && i < events.size(); i++) {
                if (args[0].equals(events.get(i).getAsString("title"))) {
                    c.addRow(new Object[]{i + 1, events.get(i).getAsLong("dtstart")});
                }
            }
            return c;
        }

        /**
         * A delete reports one row removed but leaves the list unchanged.
         */
        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void addAndSwitchOffAReminder() throws Exception {
        // The provider must be in place before the activity starts so that every calendar call the
        // app makes lands in this instance.
        Calendar calendar = Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        other();
        member("Ann", 1, "[1]");
        MainActivity main = startLoggedIn();
        waitFor("pressure page", () -> fragment(main, BloodPressureFragment.class) != null
                && fragment(main, BloodPressureFragment.class).getView() != null);
        click(fragment(main, BloodPressureFragment.class).getView(), R.id.layout_measure_reminder);
        SurveyReminderActivity reminders = next(main, SurveyReminderActivity.class);
        shadowOf(reminders).clickMenuItem(R.id.add);
        SurveyReminderEditActivity edit = next(reminders, SurveyReminderEditActivity.class);
        type(edit, R.id.et_surveyreminderedit_title, "Morning pressure");
        // Saving returns to the reminder list, which is why the list is read from the earlier
        // reminders activity.
        shadowOf(edit).clickMenuItem(R.id.save);

        RecyclerView list = reminders.findViewById(R.id.recycler_view_surveyreminder);
        waitFor("reminder listed", () -> list.getChildCount() == 1);
        assertEquals("Morning pressure", ((TextView) list.getChildAt(0).findViewById(R.id.tv_surveyreminder_title)).getText().toString());
        // A surveytype of 1 is the blood-pressure type the reminder was added from. An open value
        // of 1 shows that a new reminder starts switched on.
        JSONObject stored = stored().getJSONObject(0);
        assertEquals(1, stored.getInt("surveytype"));
        assertEquals(1, stored.getInt("open"));
        // The event is written after the save and not at once, so its arrival is waited for.
        waitFor("calendar event", () -> calendar.events.size() == 1);
        assertEquals("Morning pressure", calendar.events.get(0).getAsString("title"));

        list.getChildAt(0).findViewById(R.id.switch_open).performClick();
        // The flag changes only once the switch's update has been stored, so the store is polled.
        waitFor("reminder off", () -> stored().optJSONObject(0).optInt("open") == 0);
    }

    /**
     * Requests the first page of up to 100 reminders and returns that array. Failures become
     * AssertionError so that it works inside waitFor.
     */
    private JSONArray stored() {
        try {
            return call("querySurveyReminder", new JSONObject().put("pageno", 1).put("pagesize", 100)).getJSONArray("surveyreminders");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
