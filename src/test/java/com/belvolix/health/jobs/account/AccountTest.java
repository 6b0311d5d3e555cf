/*
 * Drives the account screens of a logged-in session through Robolectric: signing out from the Me
 * tab, editing the nickname and the avatar on the profile page, surviving an empty profile reply,
 * and the cancel-account warning. Each test starts from logIn() or register() and reaches screens
 * with the base class's click, tapDialog, opened and open helpers. It then checks the outcome both
 * in the "config" preferences and in the cloud's copy of the account, through userMsg or
 * cloudAccepts. Robolectric does not launch the screens the app starts, so a test takes the
 * started Intent with opened(), builds the activity with open(), and hands results back with
 * receiveResult.
 */
package com.belvolix.health.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belvolix.health.R;
import com.belvolix.health.activity.InformationActivity;
import com.belvolix.health.activity.LoginActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.NickNameActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.fragment.MeFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Sign out, profile (nickname, avatar), cancel account. */
public class AccountTest extends AccountTestBase {

    /** Signing out from Me asks first, then forgets the password and brings back the login screen. */
    @Test
    public void signOut() throws Exception {
        MainActivity main = logIn();

        // me() selects tab 4 and waits for the meFragment view; signing out first shows a
        // confirmation dialog, which tapDialog accepts by its OK label.
        click(me(main), R.id.sign_out);
        tapDialog(str(R.string.ok));
        Intent login = opened(LoginActivity.class);
        assertEquals(2, login.getIntExtra("loginactivity_type", 0));
        // Only the password is erased; the saved account stays, as the next assertion checks.
        assertEquals("", config().getString("password", ""));
        assertEquals(PHONE, config().getString("account", ""));
        assertFalse(Constants.loginCheck);
        // The bottom bar has moved back from the Me tab (position 4) to the first tab.
        assertEquals(0, ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).getCurrentSelectedPosition());
    }

    /** The profile shows the account; a new nickname (an empty one is refused) goes to the cloud and back. */
    @Test
    public void editNickname() throws Exception {
        InformationActivity info = profile(logIn());

        click(info, R.id.layout_item_nick_name);
        Intent request = opened(NickNameActivity.class);
        // The started Intent is only recorded, so the nickname screen is built from it here.
        NickNameActivity nick = open(NickNameActivity.class, request);
        // An empty nickname is refused on the screen itself: the error appears on the
        // TextInputLayout and the screen does not finish.
        type(nick, R.id.change_nick_input_layout, "");
        shadowOf(nick).clickMenuItem(R.id.save);
        assertEquals(str(R.string.nickisempty), ((TextInputLayout) nick.findViewById(R.id.change_nick_input_layout)).getError());
        type(nick, R.id.change_nick_input_layout, "Grandma");
        shadowOf(nick).clickMenuItem(R.id.save);
        // Saving goes through the cloud off the main thread, so the test polls until the screen
        // finishes instead of asserting at once.
        waitFor("nickname saved", nick::isFinishing);
        assertEquals(103, shadowOf(nick).getResultCode());
        // The result is delivered to the profile page with the same request Intent it started, as
        // the system would do.
        shadowOf(info).receiveResult(request, 103, shadowOf(nick).getResultIntent());
        assertEquals("Grandma", text(info, R.id.tv_item_nick_name));
        // The cloud's copy is read with the token saved at login, showing the nickname reached the
        // cloud and not only the screen.
        assertEquals("Grandma", userMsg(config().getString("access_token", "")).getString("nickname"));
    }

    /** A picture chosen from the gallery is uploaded and becomes the account's avatar. */
    @Test
    public void avatarFromGallery() throws Exception {
        InformationActivity info = profile(logIn());
        // A real 64x64 PNG in the cache dir gives the gallery result a readable file to upload.
        File picture = new File(context().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(info, R.id.layout_item_avator);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo).performClick();
        // The gallery pick is matched by its action, since it names no component and opened(Class)
        // could not match it.
        Intent pick = opened("gallery", i -> Intent.ACTION_PICK.equals(i.getAction()));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("avatar saved", () -> str(R.string.modify_success).equals(toast()));
        String avatar = userMsg(config().getString("access_token", "")).getString("avator");
        assertTrue(avatar.startsWith(Constants.UPLOAD_AVATOR));
        // The file may be served later than the profile changes, so the avatar URL is polled until
        // it answers 200; any exception counts as not yet.
        waitFor("avatar uploaded", () -> {
            try {
                return ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode() == 200;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Cancelling the account only warns; the dialog closes and the account stays. */
    /** Me asks for the profile when it opens; a reply with an empty body is ignored, and the app does not crash. */
    @Test
    public void emptyProfileReplyIsIgnored() throws Exception {
        MainActivity main = logIn();
        AtomicBoolean asked = new AtomicBoolean();
        // Port 0 lets the system choose a free port, bound to loopback only.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            asked.set(true);
            // A length of -1 sends the headers with no body, giving the empty reply under test.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected instead of ending the run; the old
        // handler comes back in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        String account = Constants.ACCOUNT_SYSTEM_BASE_URL;
        // Only the account service URL is redirected to the local server, so Me's profile request
        // gets the empty reply.
        Constants.ACCOUNT_SYSTEM_BASE_URL = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + empty.getAddress().getPort() + "/";
        try {
            me(main);
            // The request has ended once the server was asked and no thread still has a frame of
            // MeFragment or its nested classes (startsWith also covers names such as
            // MeFragment$1).
            waitFor("the profile request to end", () -> asked.get() && Thread.getAllStackTraces().values().stream()
                    .noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(MeFragment.class.getName()))));
        } finally {
            // Restored before assertions so later tests in the same JVM reach the real cloud even
            // if this one fails.
            Constants.ACCOUNT_SYSTEM_BASE_URL = account;
            Thread.setDefaultUncaughtExceptionHandler(handler);
            empty.stop(0);
        }
        assertEquals(List.of(), crashes);
    }

    /**
     * Cancelling the account only warns: the test registers the account and builds the profile
     * page directly, without logging in.
     */
    @Test
    public void cancelAccountOnlyWarns() throws Exception {
        register(PHONE, PASSWORD);
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();

        click(info, R.id.layout_item_destory);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.destoryaccountcheck)) != null);
        tapDialog(str(R.string.ok));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(info.isFinishing());
        // After OK, the cloud still accepts the original password, so the account was not removed.
        assertTrue(cloudAccepts(PHONE, PASSWORD));
    }
}
