/*
 * Checks the update offer built from the cloud's release records. Each test seeds
 * cloud.setAppRelease before logIn, waits for the dialog through updateOffer, then works on the
 * dialog, the About screen or the beta screen. A release is flagged as beta or not; joining the
 * beta changes which of the two seeded releases is offered. The title, notes and buttons of the
 * dialog are read by view id.
 */
package com.belvolix.health.jobs.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.activity.AboutActivity;
import com.belvolix.health.activity.BetaRequestActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.WebDocActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;

/** About / check for update, beta programme, update check after login. */
public class UpdateTest extends AccountTestBase {

    /**
     * The dialog must also be showing, because an earlier dismissed dialog can still be the latest
     * one.
     */
    private static AlertDialog updateOffer() {
        waitFor("update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** After login the app offers a newer version from the cloud with its notes; taking it downloads the package for the installer. */
    @Test
    public void newerVersionOfferedAfterLogin() throws Exception {
        // A non-beta release named 9.9.0 with two notes, whose package is the three bytes checked
        // at the end.
        cloud.setAppRelease(false, 99, "9.9.0", new byte[]{1, 2, 3}, "Faster sync", "New charts");
        logIn();

        AlertDialog offer = updateOffer();
        assertEquals(str(R.string.new_version) + "9.9.0", ((TextView) offer.findViewById(R.id.tv_title_update_layout)).getText().toString());
        // Notes are numbered from 1 and joined with newlines.
        assertEquals("1:Faster sync\n2:New charts", ((TextView) offer.findViewById(R.id.tv_message_update_layout)).getText().toString());
        // The download is written to ROOT_PATH's Download folder on mounted external storage, so
        // both are set up before the click.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Constants.ROOT_PATH, "Download").mkdirs();
        offer.findViewById(R.id.btn_ok_update_layout).performClick();
        // The installer intent is matched by the package MIME type; reading its data Uri must give
        // exactly the released bytes.
        Intent install = opened("installer", i -> "application/vnd.android.package-archive".equals(i.getType()));
        try (InputStream apk = context().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(new byte[]{1, 2, 3}, apk.readAllBytes());
        }
    }

    /** About shows the newer version, its update row offers it again, and its rows open the documents. */
    @Test
    public void aboutShowsUpdateAndDocuments() throws Exception {
        cloud.setAppRelease(false, 99, "9.9.0", new byte[]{1, 2, 3}, "Faster sync");
        MainActivity main = logIn();
        // The offer shown at login is dismissed, so the showing dialog checked after the
        // update-row click is a new one.
        updateOffer().dismiss();

        click(me(main), R.id.layout_item_about);
        AboutActivity about = open(AboutActivity.class, opened(AboutActivity.class));
        // About puts a V before the version name, which the login offer's title does not.
        waitFor("new version", () -> (str(R.string.new_version) + "V9.9.0").equals(text(about, R.id.tv_version_info_about)));
        click(about, R.id.setting_item_update_version);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(about, R.id.layout_userguid_about);
        Intent doc = opened(WebDocActivity.class);
        assertEquals(str(R.string.userguid), doc.getStringExtra("webdoc_title"));
        assertEquals(Constants.URL_USERGUID, doc.getStringExtra("webdoc_url"));
    }

    /** A wrong invite code is refused; a right one joins the beta, whose version is then offered; leaving is possible. */
    @Test
    public void betaProgramme() throws Exception {
        cloud.setAppRelease(false, 99, "9.9.0", new byte[]{1}, "Faster sync");
        // Two releases: 9.9.0 for everyone and 10.0-beta for beta members. The account is not in
        // the beta yet, so the first is offered.
        cloud.setAppRelease(true, 100, "10.0-beta", new byte[]{1}, "New home page");
        View me = me(logIn());
        // Declining closes the offer without downloading.
        updateOffer().findViewById(R.id.btn_no_update_layout).performClick();
        // Me showing the phone number means the account has loaded.
        waitFor("account on Me", () -> PHONE.equals(((TextView) me.findViewById(R.id.tv_profile_name)).getText().toString()));
        click(me, R.id.layout_item_about);
        AboutActivity about = open(AboutActivity.class, opened(AboutActivity.class));
        click(about, R.id.layout_beta_about);
        BetaRequestActivity beta = open(BetaRequestActivity.class, opened(BetaRequestActivity.class));
        assertEquals(View.VISIBLE, beta.findViewById(R.id.layout_beta_join).getVisibility());

        type(beta, R.id.et_invitecode, "nonsense");
        click(beta, R.id.btn_betarequest);
        // The refusal text is the cloud's own message, shown as a toast.
        waitFor("refusal", () -> "invalid invite code".equals(toast()));
        // newInviteCode gets a code that the cloud helper accepts.
        type(beta, R.id.et_invitecode, cloud.newInviteCode());
        click(beta, R.id.btn_betarequest);
        waitFor("joined", () -> beta.findViewById(R.id.layout_beta_exit).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.joinbetasuc), toast());
        // Joining makes the app offer the beta release.
        TextView offered = updateOffer().findViewById(R.id.tv_title_update_layout);
        assertEquals(str(R.string.new_version) + "10.0-beta", offered.getText().toString());
        click(beta, R.id.btn_betaexitrequest);
        // Leaving brings the join layout back.
        waitFor("left", () -> beta.findViewById(R.id.layout_beta_join).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.exitbetasuc), toast());
    }
}
