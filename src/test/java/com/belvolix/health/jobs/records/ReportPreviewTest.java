/*
 * Adds a reading an hour old for one member, then taps the medical report icon on the home page.
 * It waits for the preview's WebView to load a report page from the test cloud. That page is then
 * fetched directly to check that it names the member and holds the reading's systolic value.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.PrintPreviewActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Scanner;

/** The report preview loads the member's report of the last days from the cloud. */
public class ReportPreviewTest extends RecordsTestBase {

    @Test
    public void previewTheMedicalReport() throws Exception {
        other();
        int ann = member("Ann", 1, "[1]");
        addRecord(ann, Constants.getTime(new Date(System.currentTimeMillis() - 3600_000L)), DashboardTest.bp(133, 87, 2));
        MainActivity main = startLoggedIn();
        click(MainActivity.homeFragment.getView(), R.id.iv_medicalreport);
        PrintPreviewActivity preview = next(main, PrintPreviewActivity.class);
        WebView page = preview.findViewById(R.id.web_view_printpreview);
        // The shadow's last loaded URL tells which page the preview asked for; it must be a report
        // path on the test cloud.
        waitFor("report loaded", () -> shadowOf(page).getLastLoadedUrl() != null
                && shadowOf(page).getLastLoadedUrl().startsWith("http://" + cloud.getAddress() + "/report/"));
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            String report = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // The report must name Ann and carry 133 as "systolic" in its JSON.
            assertTrue(report, report.contains("Ann") && report.contains("\"systolic\":133"));
        }
    }
}
