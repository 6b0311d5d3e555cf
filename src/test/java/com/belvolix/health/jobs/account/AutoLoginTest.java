package com.belvolix.health.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.belvolix.health.R;
import com.belvolix.health.activity.LoginActivity;
import com.belvolix.health.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Automatic login with the saved account and the expiry of an SMS login (the offline fallback: OfflineLoginTest). */
public class AutoLoginTest extends AccountTestBase {

    /** The saved account logs in behind the splash, which closes when the account's data is in. */
    @Test
    public void savedAccountLogsInBehindSplash() throws Exception {
        MainActivity main = logIn();

        waitFor("splash closed", splash::isFinishing);
        assertEquals(View.GONE, main.findViewById(R.id.tv_connectbreak).getVisibility());
        assertFalse(config().getString("access_token", "").isEmpty());
        assertEquals(PASSWORD, config().getString("password_login_suceess", ""));
    }

    /** An SMS login not confirmed for more than 30 days is forgotten: the login screen opens, not the splash. */
    @Test
    public void smsLoginExpiresAfterThirtyDays() {
        pastFirstRun();
        String longAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        config().edit().putString("account", PHONE).putInt("logintype", 1).putString("temppassword", "abcdefgh12345678")
                .putString("time_lastverifylogin", longAgo).commit();
        Robolectric.buildActivity(MainActivity.class).setup();

        opened(LoginActivity.class);
        assertEquals("", config().getString("temppassword", ""));
    }
}
