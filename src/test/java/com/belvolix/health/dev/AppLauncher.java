package com.belvolix.health.dev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.belvolix.cloud.CloudServer;
import com.belvolix.health.JobTestBase;
import com.belvolix.health.ViewTexts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test of the project (its name matches no surefire include pattern): run by {@link Start},
 * it starts the cloud stand-in on loopback, finds the LAUNCHER activity in the manifest, starts it in
 * Robolectric and prints the texts of each screen that comes up. Where a screen waits for the one
 * step forward a person takes on first start (the guide's start button, the privacy popup's agree
 * button), it takes that step and says so. With the system properties start.account and
 * start.password, that account is registered on the cloud stand-in and saved as the login screen
 * saves it, so the app logs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final String[] FORWARD = {"btn_guide_start", "button_privacy_policy_agree"};

    @Test
    public void launch() throws Exception {
        CloudServer cloud = CloudServer.startLocal();
        System.out.println("== cloud stand-in on " + cloud.getAddress());
        Context app = RuntimeEnvironment.getApplication();
        JobTestBase.knowPlatformPermissions();
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) {
            JobTestBase.register(cloud, account, System.getProperty("start.password", ""));
            JobTestBase.rememberLogin(account, System.getProperty("start.password", ""));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no LAUNCHER activity in the manifest");
        }
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity top = Robolectric.buildActivity(cls, main.setClassName(app, name)).setup().get();
        Dialog shownDialog = null;
        Activity printed = null;
        List<Activity> shown = new ArrayList<>();
        for (int step = 0; step < 8; step++) {
            idle(account.isEmpty() ? 1500 : 4000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
                shownDialog = dialog;
                print("dialog over " + top.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                if (forward(dialog.getWindow().getDecorView())) {
                    continue;
                }
            }
            Intent next = Shadows.shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (top != printed) {
                printed = top;
                print(top.getClass().getName() + " (title: " + top.getTitle() + ")", top.getWindow().getDecorView());
            }
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                shown.add(top);
                top = Robolectric.buildActivity(nextClass, next).setup().get();
                continue;
            }
            if (top.isFinishing() && !shown.isEmpty()) {
                top = shown.remove(shown.size() - 1);
                printed = null;
                continue;
            }
            if (!forward(top.getWindow().getDecorView())) {
                break;
            }
        }
        System.out.flush();
    }

    /** Runs the main looper for a while, so that the app's threads and the cloud's answers come in. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        for (String text : ViewTexts.visibleTexts(root)) {
            System.out.println("  " + text);
        }
    }

    /** Takes the one step forward a first start asks for, if this screen offers it. */
    private static boolean forward(View root) {
        for (String id : FORWARD) {
            int res = root.getResources().getIdentifier(id, "id", root.getContext().getPackageName());
            View button = res == 0 ? null : root.findViewById(res);
            if (button != null && button.isShown()) {
                System.out.println("  > " + (button instanceof android.widget.TextView ? ((android.widget.TextView) button).getText() : id));
                button.performClick();
                return true;
            }
        }
        return false;
    }
}
