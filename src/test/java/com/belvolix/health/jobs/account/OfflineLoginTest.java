package com.belvolix.health.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvolix.health.R;
import com.belvolix.health.activity.LaunchActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.database.pojo.SurveyMember;
import com.belvolix.health.database.util.LocalMember;
import com.belvolix.health.entity.SurveyMemberEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The offline fallback of the automatic login. A class of its own, so a JVM of its own: its
 * MainActivity goes on trying to log in for the life of the process, and a test after it in the same
 * JVM would race that login once the cloud is reachable again.
 */
public class OfflineLoginTest extends AccountTestBase {

    /** With no cloud to reach, the saved account opens offline with the members kept on the phone. */
    @Test
    public void withoutCloudOpensOfflineWithKeptMembers() {
        System.setProperty("belvolix.cloud", "127.0.0.1:1");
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
    }
}
