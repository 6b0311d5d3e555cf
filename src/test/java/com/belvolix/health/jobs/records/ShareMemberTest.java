/*
 * Shares one member with another account through the share screens and checks what the cloud then
 * holds. The friend's account is registered first and the member is added by the second client.
 * From the Me tab the person opens sharing, picks the member and starts a new share. The edit
 * screen refuses an unknown account and the person's own with toasts, then accepts the friend, and
 * a share of blood pressure only is saved. Opening the share again and ticking blood sugar as well
 * must leave both types in the set.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.ShareManageActivity;
import com.belvolix.health.activity.ShareToAccountEditActivity;
import com.belvolix.health.activity.ShareToAccountManageActivity;
import com.belvolix.health.fragment.MeFragment;
import com.belvolix.health.fragment.ShareUserManageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A member is shared to another account with one survey type, then with a second one. */
public class ShareMemberTest extends RecordsTestBase {
    /**
     * This account is registered before the rest of the test, so the share screen can find it.
     */
    private static final String FRIEND = "13900139000";

    @Test
    public void shareAMemberToAnotherAccount() throws Exception {
        register(FRIEND, "friend123");
        other();
        int ann = member("Ann", 1, "[1]");
        MainActivity main = startLoggedIn();
        tab(main, 4);
        // Tab 4 of the main screen holds MeFragment.
        click(fragment(main, MeFragment.class).getView(), R.id.layout_item_sharemanage);
        ShareManageActivity shares = next(main, ShareManageActivity.class);
        RecyclerView members = fragment(shares, ShareUserManageFragment.class).getView().findViewById(R.id.recycler_view_share_user);
        // Row 0 is Ann, the only member added.
        members.getChildAt(0).performClick();
        ShareToAccountManageActivity accounts = next(shares, ShareToAccountManageActivity.class);
        click(accounts.getWindow().getDecorView(), R.id.btn_addshare);
        ShareToAccountEditActivity edit = next(accounts, ShareToAccountEditActivity.class);

        // An account nobody has, then the person's own: the screen says so and waits.
        type(edit, R.id.et_account, "13700000000");
        click(edit.getWindow().getDecorView(), R.id.btn_save);
        // The toast is polled for because the screen answers only after the account lookup
        // returns.
        waitFor("no such account", () -> edit.getString(R.string.notexistaacount).equals(ShadowToast.getTextOfLatestToast()));
        // PHONE is the person's own account.
        type(edit, R.id.et_account, PHONE);
        click(edit.getWindow().getDecorView(), R.id.btn_save);
        waitFor("not to oneself", () -> edit.getString(R.string.cantsharetoself).equals(ShadowToast.getTextOfLatestToast()));
        // After a refused account the member part of the screen stays shown; the account part
        // appears only once an account is found.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_surveymember).getVisibility());

        type(edit, R.id.et_account, FRIEND);
        click(edit.getWindow().getDecorView(), R.id.btn_save);
        waitFor("account found", () -> edit.findViewById(R.id.layout_account).getVisibility() == View.VISIBLE);
        RecyclerView types = edit.findViewById(R.id.recycler_view_surveytype_list);
        // The first row of the type list is blood pressure, type 1 in the set checked below.
        types.getChildAt(0).findViewById(R.id.cb_surveytype).performClick();   // blood pressure
        click(edit.getWindow().getDecorView(), R.id.btn_save);
        waitFor("share saved", edit::isFinishing);
        RecyclerView list = accounts.findViewById(R.id.recycler_view_share_account_list);
        // Saving returns to the account list, which must now show the friend.
        waitFor("account listed", () -> list.getChildCount() == 1);

        JSONArray set = call("getShareSet", new JSONObject().put("surveymemberid", ann)).getJSONArray("surveymembershares");
        assertEquals(1, set.length());
        assertEquals(FRIEND, set.getJSONObject(0).getJSONObject("sharemsg").getString("phonenum"));
        // Only type 1 is shared so far.
        assertEquals("[{\"surveytype\":1}]", set.getJSONObject(0).getJSONArray("surveytype").toString());

        // The share is changed: blood sugar is allowed too.
        list.getChildAt(0).performClick();
        ShareToAccountEditActivity change = next(accounts, ShareToAccountEditActivity.class);
        // The saved share must show its account before the type list is touched.
        waitFor("account shown", () -> change.findViewById(R.id.layout_account).getVisibility() == View.VISIBLE);
        ((RecyclerView) change.findViewById(R.id.recycler_view_surveytype_list)).getChildAt(1).findViewById(R.id.cb_surveytype).performClick();
        click(change.getWindow().getDecorView(), R.id.btn_save);
        waitFor("share changed", change::isFinishing);
        set = call("getShareSet", new JSONObject().put("surveymemberid", ann)).getJSONArray("surveymembershares");
        // The first tick stays as saved, so the set now holds types 1 and 2.
        assertEquals("[{\"surveytype\":1},{\"surveytype\":2}]", set.getJSONObject(0).getJSONArray("surveytype").toString());
    }
}
