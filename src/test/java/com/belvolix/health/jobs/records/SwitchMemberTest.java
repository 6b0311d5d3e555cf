/*
 * Sets up two members with different tab lists and confirms the home page starts on the first. It
 * then picks the second member in the member dialog's picker and waits for both the nickname and
 * the tab count to follow. The choice must also be kept as index 1 in two places:
 * Constants.surveyMemberSelected and select_surveyuser in the config preferences.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.forward.androids.views.BitmapScrollPicker;

/** Picking another member on the home page shows that member and their tabs. */
public class SwitchMemberTest extends RecordsTestBase {

    @Test
    public void pickingAMemberShowsTheirTabs() throws Exception {
        other();
        member("Ann", 1, "[1,3]");
        member("Bob", 0, "[9,5,6]");
        MainActivity main = startLoggedIn();
        View home = MainActivity.homeFragment.getView();
        ViewPager pager = home.findViewById(R.id.view_pager_home);
        // Ann's list has two entries, so her pager has two pages. Bob's three entries give three
        // pages after the switch.
        waitFor("Ann's tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("Ann", ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());

        click(home, R.id.layout_self);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((BitmapScrollPicker) dialog.findViewById(R.id.picker_03_horizontal)).setSelectedPosition(1);
        click(dialog, R.id.btn_seluser_ok);

        // The name and the tab count are checked in one condition, because the adapter may be
        // replaced after the name changes.
        waitFor("Bob's tabs", () -> "Bob".equals(((TextView) home.findViewById(R.id.tv_nickname)).getText().toString())
                && pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Pages follow the order of the member's list, so Bob's first entry, 9, becomes the weight
        // tab.
        assertEquals(main.getString(R.string.weight), pager.getAdapter().getPageTitle(0));
        assertEquals(1, Constants.surveyMemberSelected);
        assertEquals(1, main.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("select_surveyuser", 0));
    }
}
