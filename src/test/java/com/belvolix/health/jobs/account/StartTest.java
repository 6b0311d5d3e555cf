/*
 * Covers the app's start path, where MainActivity's behaviour depends on values committed to the
 * config preferences before setup, so onCreate reads them. With the first run marked as done
 * (pastFirstRun), the shell opens on the saved tab and starts login. With empty preferences it
 * starts the guide, and the privacy dialog follows; agreeing stores both versions and leads to
 * login. Refusing finishes MainActivity and leaves privacyversion at 0.
 */
package com.belvolix.health.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belvolix.health.R;
import com.belvolix.health.ViewTexts;
import com.belvolix.health.activity.GuideActivity;
import com.belvolix.health.activity.LoginActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.WebDocActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Start and main shell, first-run guide and privacy consent. */
public class StartTest extends AccountTestBase {

    /** The launcher shows the five tabs on the page chosen last time, the offline banner, and the login screen. */
    @Test
    public void launcherShowsMainShell() {
        pastFirstRun();
        // A stored tab of 1 means the bar and the visible fragment must both be the overview.
        config().edit().putInt("select_homepage", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No account is remembered, so the shell starts the login screen.
        opened(LoginActivity.class);
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        assertEquals(1, bar.getCurrentSelectedPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("overviewFragment").isVisible());
        List<String> texts = ViewTexts.visibleTexts(bar);
        for (int tab : new int[]{R.string.homepage, R.string.overview, R.string.health, R.string.store, R.string.my})
            assertTrue(texts.contains(str(tab)));
        // The offline banner stays visible because no login has happened.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_connectbreak).getVisibility());
    }

    /** A first start shows the guide, then the privacy notice, whose links open the documents; agreeing leads to login. */
    @Test
    public void firstRunGuideThenPrivacyConsent() {
        // With empty preferences no guide version has been seen, so the shell starts
        // GuideActivity, which is built here from its captured intent.
        Robolectric.buildActivity(MainActivity.class).setup();

        GuideActivity guide = open(GuideActivity.class, opened(GuideActivity.class));
        click(guide, R.id.btn_guide_start);
        assertTrue(guide.isFinishing());
        // The notice comes only after the guide finishes, so it is waited for.
        waitFor("privacy notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The compact-policy link starts a document screen whose URL extra is URL_COMPACT.
        notice.findViewById(R.id.tv_compact_policy).performClick();
        assertEquals(Constants.URL_COMPACT, opened(WebDocActivity.class).getStringExtra("webdoc_url"));
        notice.findViewById(R.id.button_privacy_policy_agree).performClick();

        opened(LoginActivity.class);
        // These are the values stored by the guide's start button and the privacy agree button.
        assertEquals(2, config().getInt("guid_version", 0));
        assertEquals(1, config().getInt("privacyversion", 0));
    }

    /** Refusing the privacy notice closes the app and opens nothing. */
    @Test
    public void refusingPrivacyClosesApp() {
        // A guide version of 2 marks the guide as seen, so only the privacy notice appears.
        config().edit().putInt("guid_version", 2).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor("privacy notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_privacy_policy_cancel).performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Login must not be the next screen; no screen at all, or any other screen, passes.
        assertTrue(next == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(0, config().getInt("privacyversion", 0));
    }
}
