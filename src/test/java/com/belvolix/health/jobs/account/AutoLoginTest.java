package com.belvolix.health.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvolix.health.R;
import com.belvolix.health.activity.LaunchActivity;
import com.belvolix.health.activity.LoginActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.database.pojo.SurveyMember;
import com.belvolix.health.database.util.LocalMember;
import com.belvolix.health.entity.SurveyMemberEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Automatic login with the saved account, its offline fallback and the expiry of an SMS login. */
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

    /** With no cloud to reach, the saved account opens offline with the members kept on the phone. */
    @Test
    public void withoutCloudOpensOfflineWithKeptMembers() {
        String cloudAddress = System.getProperty("belvolix.cloud");
        System.setProperty("belvolix.cloud", "127.0.0.1:1");
        try {
            rememberLogin(PHONE, PASSWORD);
            config().edit().putString("password_login_suceess", PASSWORD).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SurveyMember kept = new SurveyMember();
            kept.setDbid(7);
            kept.setShareid(-1);
            kept.setNickname("Grandpa");
            kept.setAvator("");
            LocalMember.save(kept);

            LaunchActivity launch = open(LaunchActivity.class, opened(LaunchActivity.class));
            waitFor("offline login", launch::isFinishing);
            boolean found = false;
            for (SurveyMemberEntity m : Constants.list_SurveyMember) found |= "Grandpa".equals(m.getNickname());
            assertTrue(found);
            assertEquals(View.VISIBLE, main.findViewById(R.id.tv_connectbreak).getVisibility());
        } finally {
            System.setProperty("belvolix.cloud", cloudAddress);
            Constants.parseSvrIP();
        }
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
