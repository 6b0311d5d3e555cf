/*
 * Adds a weight tab through the tab editor and checks the result twice. The home pager's adapter
 * must grow from one page to two, with the new page titled weight. The member's saved user setting
 * must list the tab types in order.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.R;
import com.belvolix.health.activity.EditCardActivity;
import com.belvolix.health.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Adding a measurement tab on the tab editor saves it and the home page shows it. */
public class HomeTabsTest extends RecordsTestBase {

    @Test
    public void addATabToTheHomePage() throws Exception {
        other();
        int ann = member("Ann", 1, "[1]");
        MainActivity main = startLoggedIn();
        View home = MainActivity.homeFragment.getView();
        ViewPager pager = home.findViewById(R.id.view_pager_home);
        // Ann was created with the tab list [1], so exactly one page is expected first.
        waitFor("one tab", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);

        click(home, R.id.iv_tabitem_edit2);
        EditCardActivity editor = next(main, EditCardActivity.class);
        // The weight card is toggled by its visible title, and the change is checked only after
        // the editor closes.
        toggleCard(editor, main.getString(R.string.weight));
        close(editor);

        waitFor("two tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(main.getString(R.string.weight), pager.getAdapter().getPageTitle(1));
        // getUserSet returns the stored settings; entry 1 is expected to be Ann's tab list, with
        // settype 2.
        JSONObject set = call("getUserSet", new JSONObject()).getJSONArray("userset").getJSONObject(1);
        assertEquals(ann, set.getInt("surveymemberid"));
        assertEquals(2, set.getInt("settype"));
        // The weight type, 9 as in the weight history tests, is appended after the existing tab.
        assertEquals("[1,9]", set.getJSONObject("setinfo").getJSONArray("setinfo").toString());
    }
}
