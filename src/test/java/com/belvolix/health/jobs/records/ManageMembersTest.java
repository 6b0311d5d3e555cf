package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.UserEditActivity;
import com.belvolix.health.activity.UserManageActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.fragment.MeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J17: a member added on the member screen is stored and listed, a tap edits it, a long press deletes it. */
public class ManageMembersTest extends RecordsTestBase {

    @Test
    public void addChangeAndDeleteAMember() throws Exception {
        other();
        member("Ann", 1, "[1]");
        MainActivity main = startLoggedIn();
        tab(main, 4);
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_usermanage);
        UserManageActivity manage = next(main, UserManageActivity.class);
        GridView grid = manage.findViewById(R.id.recycler_view_user);

        click(manage.getWindow().getDecorView(), R.id.btn_adduser);
        UserEditActivity edit = next(manage, UserEditActivity.class);
        type(edit, R.id.et_useredit_nickname, "Cara");
        edit.findViewById(R.id.rb_useredit_female).performClick();
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        waitFor("Cara listed", () -> grid.getChildCount() == 2
                && "Cara".contentEquals(((TextView) grid.getChildAt(1).findViewById(R.id.tv_nickname)).getText()));
        JSONObject cara = members().getJSONObject(1);
        assertEquals("Cara", cara.getString("nickname"));
        assertEquals(1, cara.getInt("sex"));

        waitFor("members synced", () -> !NetRequest.bReqSurveyMember);   // until then a tap only says "syncing"
        grid.getChildAt(1).performClick();
        UserEditActivity change = next(manage, UserEditActivity.class);
        type(change, R.id.et_useredit_nickname, "Carla");
        shadowOf(change).clickMenuItem(R.id.save);
        waitFor("Carla listed", () -> grid.getChildCount() == 2
                && "Carla".contentEquals(((TextView) grid.getChildAt(1).findViewById(R.id.tv_nickname)).getText()));
        assertEquals("Carla", members().getJSONObject(1).getString("nickname"));

        grid.getChildAt(1).performLongClick();
        clickInDialog(manage.getString(R.string.del));
        waitFor("Cara deleted", () -> Constants.list_SurveyMember.size() == 1 && grid.getChildCount() == 1);
        assertEquals(1, members().length());
    }

    private JSONArray members() throws Exception {
        return call("querySurveyMember", new JSONObject().put("pageno", 1).put("pagesize", 100)).getJSONArray("surveymembers");
    }
}
