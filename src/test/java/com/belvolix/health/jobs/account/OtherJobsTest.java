/*
 * Drives the account's secondary screens under Robolectric: each test builds MainActivity, mostly
 * through logIn, acts on a tab or a Me row, then checks the screen that was started, a toast, or
 * the views of the opened screen. A screen reached by an intent is built from that captured intent
 * with open, so it gets the extras the app sent. Cloud data such as articles is seeded before
 * logIn, and waitFor polls for the answers to arrive.
 */
package com.belvolix.health.jobs.account;

import com.belvolix.health.JobTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belvolix.health.R;
import com.belvolix.health.ViewTexts;
import com.belvolix.health.activity.ForumUrlActivity;
import com.belvolix.health.activity.LaunchActivity;
import com.belvolix.health.activity.LoginActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.SettingsActivity;
import com.belvolix.health.activity.doctor.DoctorConsultActivity;
import com.belvolix.health.activity.doctor.DoctorMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Forum, store, feedback, settings, doctor pages. */
public class OtherJobsTest extends AccountTestBase {

    /** The health tab lists the cloud's articles of the chosen kind; an article opens on a page of its own. */
    @Test
    public void forumArticles() throws Exception {
        // Two articles under different kinds (1 and 2); only the first kind shows at first, which
        // the assertFalse below relies on.
        cloud.addForum(1, "Lower your blood pressure", "Dr. Li", "<html><body>Walk daily.</body></html>");
        cloud.addForum(2, "Sugar and breakfast", "Dr. Wu", "<html><body>Eat slowly.</body></html>");
        MainActivity main = logIn();

        // Index 2 is the third bottom tab, the health tab.
        tab(main, 2);
        // The forum fragment exists only after the tab switch has been processed, so it is looked
        // up by tag only once it is there; getView on an absent fragment would fail.
        waitFor("health page", () -> main.getSupportFragmentManager().findFragmentByTag("forumFragment") != null);
        View page = main.getSupportFragmentManager().findFragmentByTag("forumFragment").getView();
        RecyclerView list = page.findViewById(R.id.recycler_view_forum);
        waitFor("articles", () -> ViewTexts.visibleTexts(list).contains("Lower your blood pressure"));
        assertFalse(ViewTexts.visibleTexts(list).contains("Sugar and breakfast"));
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.tabSegment)).getChildAt(0)).getChildAt(1).performClick();
        waitFor("sugar articles", () -> ViewTexts.visibleTexts(list).contains("Sugar and breakfast"));
        // After the switch, the first row is the sugar article, as the title extra checked below
        // confirms.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent article = opened(ForumUrlActivity.class);
        assertEquals("Sugar and breakfast", article.getStringExtra("forum_title"));
        ForumUrlActivity shown = open(ForumUrlActivity.class, article);
        // The article page loads the forum_url extra it was given into its WebView unchanged.
        assertEquals(article.getStringExtra("forum_url"), shadowOf((WebView) shown.findViewById(R.id.web_view_doc)).getLastLoadedUrl());
    }

    /** The store tab opens the store page in the browser; back in the app the former tab is selected again. */
    @Test
    public void storeTabOpensBrowser() {
        // There is no login here: the login screen the shell starts is matched first, so the next
        // check finds the browser intent.
        pastFirstRun();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        opened(LoginActivity.class);

        tab(app.get(), 3);
        // The store opens outside the app, so its intent is matched by the VIEW action rather than
        // by a class.
        Intent store = opened("store page", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("store.belvolix.com", store.getData().getHost());
        // The from parameter carries the index of the tapped tab, 3.
        assertEquals("3", store.getData().getQueryParameter("from"));
        // Pausing and resuming stands for coming back from the browser; idling runs the posted
        // work that selects tab 0 and shows the home fragment.
        app.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((BottomNavigationBar) app.get().findViewById(R.id.bottom_navigation_bar)).getCurrentSelectedPosition());
        assertTrue(app.get().getSupportFragmentManager().findFragmentByTag("homeFragment").isVisible());
    }

    /** Feedback is refused while the app has no connection, and goes ahead once logged in. */
    @Test
    public void feedbackNeedsConnection() throws Exception {
        // The account is registered and remembered, but only MainActivity runs, not the launch
        // screen, so the app has no connection yet.
        register(PHONE, PASSWORD);
        rememberLogin(PHONE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent launch = opened(LaunchActivity.class);
        View me = me(main);

        // While unconnected, the feedback row answers with the connection-limit toast.
        click(me, R.id.layout_item_feedback);
        assertEquals(str(R.string.connectbreaklimit), toast());
        // Running the captured launch intent performs the automatic login.
        open(LaunchActivity.class, launch);
        waitFor("login", JobTestBase::loggedIn);
        // The toasts are cleared so the null check sees only what the second click shows.
        ShadowToast.reset();
        click(me, R.id.layout_item_feedback);
        assertNull(toast());
    }

    /** Me opens the settings page: its title over an empty list. */
    @Test
    public void settingsPage() throws Exception {
        click(me(logIn()), R.id.layout_item_setting);

        SettingsActivity settings = open(SettingsActivity.class, opened(SettingsActivity.class));
        assertEquals(str(R.string.setting), settings.getSupportActionBar().getTitle());
        // A child count of 0 means the settings list laid out no rows.
        assertEquals(0, ((ViewGroup) settings.findViewById(R.id.listview_setting)).getChildCount());
    }

    /** The doctor screens, which nothing in the app opens, open: the main one on its home tab. */
    @Test
    public void doctorScreensOpen() {
        // Nothing in the app starts the doctor screens, so each is built directly.
        DoctorMainActivity doctor = Robolectric.buildActivity(DoctorMainActivity.class).setup().get();
        assertTrue(ViewTexts.visibleTexts(doctor.findViewById(R.id.fl_frag_container_doctor)).contains(str(R.string.homepage)));
        ((BottomNavigationBar) doctor.findViewById(R.id.bottom_navigation_bar_doctor)).selectTab(1);
        // Idling lets the fragment transaction commit; the home fragment is then hidden, not
        // removed, so it is still the first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = doctor.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home.isHidden());

        DoctorConsultActivity consult = Robolectric.buildActivity(DoctorConsultActivity.class).setup().get();
        assertTrue(ViewTexts.visibleTexts(root(consult)).contains(str(R.string.ls_doctor_consult)));
    }
}
