/*
 * Checks what the weight chart page is handed. A weight reading and a custom record on the same
 * day are stored, and the weight history is opened on page 2. The chart's page load is finished by
 * hand, and the javascript: URL the chart then loads is taken apart. jsString unescapes the
 * single-quoted argument as a script engine would, and the result is parsed as a JSON array of
 * days. The array must give the day's weight and the custom record's title and detail unchanged,
 * quotes and line break included.
 */
package com.belvolix.health.jobs.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.belvolix.health.JobTestBase;
import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.WeightHistoryActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.ht2clib.HT2CApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Weight trend: the chart page gets the day's average weight and a point for the custom record, whatever its text. */
public class WeightTrendJobTest extends JobTestBase {

    @Test
    public void chartGetsTheDayAndTheCustomRecord() throws Exception {
        MainActivity main = startLoggedIn();
        History.add(1, "07:00:00", "type", 9, "weight", 6520, "bmi", 2129, "level", 2);
        // savetype 2 marks a custom record; the title holds both quote kinds and the detail a
        // newline, so a wrong escape in the javascript: string would either break the call or
        // change the text.
        HT2CApi.addSurveyRecord(new JSONObject().put("surveytime", History.day(1) + " 08:00:00").put("savetype", 2)
                .put("surveymsg", new JSONObject().put("title", "Mom's \"check\"").put("detail", "line 1\nline 2"))
                .put("surveymemberid", Constants.getSelectedSurveyMember().getDbid()).toString());
        WeightHistoryActivity history = History.open(main, 9, WeightHistoryActivity.class);
        History.page(history, R.id.view_pager_weight_history, 2);
        ChartsWebView chart = history.findViewById(R.id.view_weight_chart);
        // The shadow WebView loads no page by itself, so the client's onPageFinished is called
        // with the last loaded URL; after that the chart's data call is expected as the last
        // loaded URL.
        shadowOf(chart).getWebViewClient().onPageFinished(chart, shadowOf(chart).getLastLoadedUrl());
        waitFor("chart data", () -> shadowOf(chart).getLastLoadedUrl().startsWith("javascript:receiveParameters('"));

        // The argument must parse as JSON only after jsString has undone the script-level escapes;
        // a raw newline or stray quote would make either step fail.
        JSONArray days = new JSONArray(jsString(shadowOf(chart).getLastLoadedUrl()));
        assertEquals(65.2, days.getJSONObject(0).getDouble("weight"), 0.001);
        // The custom record is expected in the second element of the array, under customs.list.
        JSONObject custom = days.getJSONObject(1).getJSONObject("customs").getJSONArray("list").getJSONObject(0);
        assertEquals("Mom's \"check\"", custom.getString("title"));
        assertEquals("line 1\nline 2", custom.getString("detail"));
    }

    /** The single-quoted string that the javascript: call hands the page, read as the page's script engine reads it. */
    private static String jsString(String call) {
        StringBuilder out = new StringBuilder();
        // Reading starts just past "('"; the loop has no bound, so a string with no closing quote
        // runs off the end and charAt throws.
        for (int i = call.indexOf("('") + 2; ; i++) {
            char c = call.charAt(i);
            if (c == '\'') {
                // Any single quote that is not preceded by a backslash ends the string, so what
                // follows must be exactly "')". An unescaped apostrophe in the title would end the
                // string early and fail here.
                assertEquals("the string ends before the call does", "')", call.substring(i));
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
            } else if ((c = call.charAt(++i)) == 'n') {
                out.append('\n');
            } else if (c == 'u') {
                out.append((char) Integer.parseInt(call.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                // Any other escaped character, such as a quote or backslash, stands for itself.
                out.append(c);
            }
        }
    }
}
