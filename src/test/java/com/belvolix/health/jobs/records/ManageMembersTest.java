/*
 * Adds, renames and deletes a survey member through the member screen. Each change is checked in
 * the grid and in the members returned by querySurveyMember. Ann's two readings stored on the
 * phone, counted by kept, must survive the syncs that follow. Carla is then picked on the home
 * page before Ann, listed ahead of her, is deleted. The picked member must still be Carla
 * afterwards.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.UserEditActivity;
import com.belvolix.health.activity.UserManageActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.record.LocalRecord;
import com.belvolix.health.fragment.MeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import cn.forward.androids.views.BitmapScrollPicker;

/**
 * A member added on the member screen is stored and listed, a tap edits it, a long press deletes it; the
 * readings kept on the phone and the member picked on the home page stay.
 */
public class ManageMembersTest extends RecordsTestBase {

    @Test
    public void addChangeAndDeleteAMember() throws Exception {
        other();
        int ann = member("Ann", 1, "[1]");
        member("Bob", 0, "[1]");
        long now = System.currentTimeMillis();
        // The readings are 24 hours apart; only their member, Ann, matters for kept.
        addRecord(ann, Constants.getTime(new Date(now - 25 * 3600_000L)), DashboardTest.bp(120, 80, 2));
        addRecord(ann, Constants.getTime(new Date(now - 3600_000L)), DashboardTest.bp(130, 85, 2));
        MainActivity main = startLoggedIn();
        // kept counts LocalRecord entries, so this waits until both readings are on the phone
        // before anything is changed.
        waitFor("Ann's two readings kept on the phone", () -> kept(ann) == 2);
        tab(main, 4);
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_usermanage);
        UserManageActivity manage = next(main, UserManageActivity.class);
        GridView grid = manage.findViewById(R.id.recycler_view_user);

        click(manage.getWindow().getDecorView(), R.id.btn_adduser);
        UserEditActivity edit = next(manage, UserEditActivity.class);
        type(edit, R.id.et_useredit_nickname, "Cara");
        // The female button is clicked, and the stored member must then have sex 1.
        edit.findViewById(R.id.rb_useredit_female).performClick();
        shadowOf(edit).clickMenuItem(R.id.save);
        // Saving from the menu must finish the edit screen right away.
        assertTrue(edit.isFinishing());
        waitFor("Cara listed", () -> grid.getChildCount() == 3
                && "Cara".contentEquals(((TextView) grid.getChildAt(2).findViewById(R.id.tv_nickname)).getText()));
        // The new member is expected third, after Ann and Bob, both in the grid and in the stored
        // list.
        JSONObject cara = members().getJSONObject(2);
        assertEquals("Cara", cara.getString("nickname"));
        assertEquals(1, cara.getInt("sex"));

        waitFor("members synced", () -> !NetRequest.bReqSurveyMember);   // until then a tap only says "syncing"
        // The third grid cell is Cara, so the tap opens her for editing and the save renames her.
        grid.getChildAt(2).performClick();
        UserEditActivity change = next(manage, UserEditActivity.class);
        type(change, R.id.et_useredit_nickname, "Carla");
        shadowOf(change).clickMenuItem(R.id.save);
        waitFor("Carla listed", () -> grid.getChildCount() == 3
                && "Carla".contentEquals(((TextView) grid.getChildAt(2).findViewById(R.id.tv_nickname)).getText()));
        assertEquals("Carla", members().getJSONObject(2).getString("nickname"));
        waitFor("members and settings synced", () -> loggedIn());
        // Ann's readings must still number two after the member edits and the syncs that followed.
        assertEquals("Ann's readings kept on the phone", 2, kept(ann));

        // Carla is picked on the home page, then Ann, listed before her, is deleted.
        close(manage);
        tab(main, 0);
        // Opens the member picker dialog on the home page; position 2 is Carla.
        click(MainActivity.homeFragment.getView(), R.id.layout_self);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((BitmapScrollPicker) picker.findViewById(R.id.picker_03_horizontal)).setSelectedPosition(2);
        click(picker, R.id.btn_seluser_ok);
        tab(main, 4);
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_usermanage);
        UserManageActivity again = next(main, UserManageActivity.class);
        GridView left = again.findViewById(R.id.recycler_view_user);
        // Child 0 of the grid is Ann, listed before Carla.
        left.getChildAt(0).performLongClick();
        clickInDialog(again.getString(R.string.del));
        // The wait covers the in-memory list, the grid and the end of the member request, so the
        // stored count is read after the sync.
        waitFor("Ann deleted", () -> Constants.list_SurveyMember.size() == 2 && left.getChildCount() == 2
                && !NetRequest.bReqSurveyMember);
        assertEquals(2, members().length());
        // Deleting a member listed earlier must not move the selection off Carla.
        assertEquals("Carla", Constants.getSelectedSurveyMember().getNickname());
    }

    /** How many readings of the member the phone keeps (what its history screens read). */
    private static int kept(int member) {
        // Scans every locally stored record and counts those whose member id matches.
        int n = 0;
        for (SurveyRecord r : LocalRecord.findAllRecord()) {
            if (r.getSurveymemberid() == member) {
                n++;
            }
        }
        return n;
    }

    private JSONArray members() throws Exception {
        // Reads page 1 with up to 100 members, which covers the few members these tests create.
        return call("querySurveyMember", new JSONObject().put("pageno", 1).put("pagesize", 100)).getJSONArray("surveymembers");
    }
}
