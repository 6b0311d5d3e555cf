package com.belvolix.health.jobs.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.JobTestBase;
import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.ht2clib.HT2CApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** What the history job tests share: readings sent as the hand-entry screens send them, the way in, and the screen's texts. */
final class History {
    private History() {}

    /** A reading of the selected member taken daysAgo days ago at clock ("HH:mm:ss"); msg holds the type and the values (the level as the entry screen works it out). */
    static void add(int daysAgo, String clock, Object... msg) throws Exception {
        JSONObject m = new JSONObject().put("start", true).put("end", true);
        for (int i = 0; i < msg.length; i += 2) {
            m.put((String) msg[i], msg[i + 1]);
        }
        HT2CApi.addSurveyRecord(new JSONObject().put("surveytime", day(daysAgo) + " " + clock).put("surveymsg", m)
                .put("surveymemberid", Constants.getSelectedSurveyMember().getDbid()).toString());
    }

    static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /** The dashboard's history link (Constants.enterHistoryActivity) and the screen it starts. */
    static <T extends Activity> T open(MainActivity main, int surveyType, Class<T> screen) {
        Constants.enterHistoryActivity(main, surveyType);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The person swipes the history screen to page (0 statistics, 1 list, then table or trend). */
    static void page(Activity a, int pagerId, int page) {
        ((ViewPager) a.findViewById(pagerId)).setCurrentItem(page, false);
    }

    /** Taps reading row of day card on a history list; returns the screen it starts. */
    static Intent tap(Activity a, int listId, int card, int row) {
        cards(a, listId);
        RecyclerView day = ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(card)
                .itemView.findViewById(R.id.recycler_view_record);
        day.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** Each day card of a history list as shown: its own texts, then the texts of its readings. */
    static List<String> cards(Activity a, int recyclerId) {
        RecyclerView rv = a.findViewById(recyclerId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            shown(rv.getChildAt(i), texts);
            out.add(String.join(" | ", texts));
        }
        return out;
    }

    private static void shown(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
