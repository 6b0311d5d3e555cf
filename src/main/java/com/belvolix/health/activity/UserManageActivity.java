/*
 * Lists the survey members in a grid and lets the user add, edit or delete them. Edit mode is the
 * global flag Constants.surveyMemberEdit: the menu toggles it, and a tap on a cell then deletes
 * that member instead of opening UserEditActivity. A delete is confirmed in a dialog, which first
 * shifts the saved selection index and then sends a member or share-set delete through HT2CApi.
 * When the device library reports a changed or removed share set, the member list is requested
 * again, and a REFRESH_SURVEYMEMBERRECEIVER_ACTION broadcast redraws the grid.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.adapter.UserAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManageActivity extends AppCompatActivity implements View.OnClickListener {

    GridView gridView;
    Button btAddUser;
    private UserAdapter mAdapter;

    /**
     * Static, but reassigned on every onCreate to the "config" preferences. The delete dialog uses
     * it to store the selected member index under "select_surveyuser".
     */
    private static SPUtils spUtils;

    //状态栏
    private TextView tvStatusbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);

        //状态栏
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(UserManageActivity.this);
        QMUIStatusBarHelper.translucent(this);

        // Edit mode is global state that outlives the activity, so it is cleared here to make
        // every visit start in normal tap-to-edit mode with the menu title matching.
        Constants.surveyMemberEdit = false;
        Toolbar toolbar = findViewById(R.id.tool_bar_back_usermanage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.usermanage));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spUtils = new SPUtils(getApplicationContext(), "config");
        gridView = (GridView) findViewById(R.id.recycler_view_user);
        mAdapter = new UserAdapter(this);
        mAdapter.setUserListener(new UserAdapter.UserListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // In edit mode a tap deletes, so the same grid serves both modes. A long press
                // below deletes in either mode.
                if (Constants.surveyMemberEdit) {
                    delUser(pos);
                } else {
                    // While a member sync is running the list may be about to change, so opening
                    // the editor is refused with a short toast rather than passing a position that
                    // could go stale.
                    if (NetRequest.bReqSurveyMember) {
                        Toast.makeText(UserManageActivity.this, getString(R.string.membersyncing), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(UserManageActivity.this, UserEditActivity.class);
                    // Edit type 2 opens the editor on an existing member, which is found by its
                    // index in the member list. The add button uses type 1 with no position.
                    intent.putExtra("edittype", 2);
                    intent.putExtra("surveymemberposition", pos);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {
                delUser(pos);
            }
        });
        gridView.setAdapter(mAdapter);

        btAddUser = findViewById(R.id.btn_adduser);
        btAddUser.setOnClickListener(this);

        registerRefreshSurveyMember();

        // Modifying or deleting a share set on the library side invalidates the local member list,
        // so both callbacks re-request it. The byte payload is ignored.
        HT2CResponse.setModShareSetListener(new HT2CResponse.OnModShareSetListener() {
            @Override
            public void modshareset(byte[] bytes) {
                NetRequest.refreshSurveyMember(false);
            }
        });
        HT2CResponse.setDelShareSetListener(new HT2CResponse.OnDelShareSetListener() {
            @Override
            public void delshareset(byte[] bytes) {
                NetRequest.refreshSurveyMember(false);
            }
        });

    }

    /**
     * The position is passed straight to Constants.getSurveyMember, so it must be a valid index
     * into Constants.list_SurveyMember.
     */
    private void delUser(final int nTemp) {
        // At least one member must always remain, so with 0 or 1 members nothing is deleted and a
        // long toast explains why.
        if (Constants.list_SurveyMember.size() < 2) {
            Toast.makeText(this, getString(R.string.cantdelmember), Toast.LENGTH_LONG).show();
            return;
        }
        final SurveyMemberEntity entity = Constants.getSurveyMember(nTemp);
        String name = entity.getNickname();
        String strDel = getString(R.string.delmembercheck) + name + "?";
        new QMUIDialog.MessageDialogBuilder(UserManageActivity.this)
                .setTitle(getString(R.string.warning))
                .setMessage(strDel)
                .setSkinManager(QMUISkinManager.defaultInstance(getApplicationContext()))
                .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // Deleting the selected member moves the selection to index 0 and saves it
                        // under "select_surveyuser". A selected index after the deleted one moves down by one.
                        if (Constants.surveyMemberSelected == nTemp) {
                            Constants.surveyMemberSelected = 0;
                            spUtils.putInt("select_surveyuser", Constants.surveyMemberSelected);
                        } else if (Constants.surveyMemberSelected > nTemp) {
                            Constants.surveyMemberSelected--;
                            spUtils.putInt("select_surveyuser", Constants.surveyMemberSelected);
                        }

                        // A powertype of 0 marks a member owned by this account: it is deleted on
                        // the server by its dbid and its local database row is removed at once.
                        // Any other powertype is a shared member, so only the share set is
                        // deleted, with the shareid sent under the same "dbid" key. The local list
                        // then changes only through the delete-share callback set in onCreate.
                        JSONObject obj = new JSONObject();
                        if (entity.getPowertype() == 0) {
                            try {
                                obj.put("dbid", entity.getDbid());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HT2CApi.delSurveyMember(obj.toString());
                            DataBaseUntil.delMember(entity.getDbid());
                        } else {
                            try {
                                obj.put("dbid", entity.getShareid());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HT2CApi.delShareSet(obj.toString());
                        }

                        // The selection index has already been adjusted before the delete request
                        // goes out, so the grid and the saved index agree once the list is
                        // refreshed.
                        dialog.dismiss();
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (R.id.menu_edit == item.getItemId()) {
            // Flips global edit mode and relabels the item, "finish" while editing and "edit"
            // otherwise. The adapter update lets the cells redraw for the new mode.
            if (Constants.surveyMemberEdit == false) {
                Constants.surveyMemberEdit = true;
                item.setTitle(getString(R.string.finish));
            } else {
                Constants.surveyMemberEdit = false;
                item.setTitle(getString(R.string.edit));
            }
            mAdapter.update();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_adduser) {
            Intent intent = new Intent(UserManageActivity.this, UserEditActivity.class);
            intent.putExtra("edittype", 1);
            startActivity(intent);
        }
    }

    private RefreshSurveyMemberReceiver refreshSurveyMemberReceiver = null;

    /**
     * The null check makes repeated calls register only one receiver. onDestroy unregisters it
     * unconditionally, so this must have run once before the activity is destroyed.
     */
    public void registerRefreshSurveyMember() {
        if (refreshSurveyMemberReceiver == null) {
            refreshSurveyMemberReceiver = new RefreshSurveyMemberReceiver();
            IntentFilter intentFilter;
            intentFilter = new IntentFilter();
            // Priority only affects ordered broadcasts. It does not change delivery of ordinary
            // ones.
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            intentFilter.addAction(Constants.REFRESH_SURVEYMEMBERRECEIVER_ACTION);
            registerReceiver(refreshSurveyMemberReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops broadcasts from reaching an adapter that belongs to a destroyed
        // activity.
        unregisterReceiver(refreshSurveyMemberReceiver);
        super.onDestroy();
    }

    public class RefreshSurveyMemberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The action is checked even though the filter allows only this one, so any other
            // intent leaves the grid untouched.
            if (Constants.REFRESH_SURVEYMEMBERRECEIVER_ACTION.equals(action)) {
                mAdapter.update();
            }
        }
    };
}
