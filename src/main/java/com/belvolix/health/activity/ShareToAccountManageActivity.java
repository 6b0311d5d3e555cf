/*
 * Lists the accounts that one survey member's data is shared with and starts adding, editing or
 * deleting those shares. The adapter is built from the member's list_ShareEntity. Tapping a row
 * opens ShareToAccountEditActivity in mode 2 with that row's index, and the add button opens it in
 * mode 1. A left swipe with the delete action asks for confirmation, then sends
 * HT2CApi.delShareSet, and the delete reply triggers Constants.refreshShareSet. The
 * REFRESH_SHARESET broadcast rebinds the adapter to the member's list. onDestroy removes the
 * delete listener and the receiver.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.ShareToAccountListAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.SurveyMemberShareEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareToAccountManageActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvStatusbar;
    private RecyclerView mRecyclerView;
    private ShareToAccountListAdapter mAdapter;
    private Button mBtnAddShare;

    /**
     * Forwarded unchanged to the edit screen, so both screens resolve the same member through
     * Constants.getSurveyMember.
     */
    private int mSurveyMemberIndex = 0;
    private SurveyMemberEntity mSurveyMemberEntity;
    private QMUIRVItemSwipeAction mSwipeAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_account_manage);

        Intent curIntent = getIntent();
        mSurveyMemberIndex = curIntent.getIntExtra("surveymemberposition", 0);
        mSurveyMemberEntity = Constants.getSurveyMember(mSurveyMemberIndex);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        tvStatusbar.getLayoutParams().height = statusBarHeight;
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = findViewById(R.id.tool_bar_share_to_account_manage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mSurveyMemberEntity.getNickname() + getString(R.string.sharemanage));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view_share_account_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter and the edit screen both index list_ShareEntity, so an adapter position is
        // also a valid share index there.
        mAdapter = new ShareToAccountListAdapter(this, mSurveyMemberEntity.list_ShareEntity);
        mAdapter.setOnShareToAccountListListener(new ShareToAccountListAdapter.ShareToAccountListListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ShareToAccountManageActivity.this, ShareToAccountEditActivity.class);
                intent.putExtra("edittype", 2);
                intent.putExtra("surveymemberposition", mSurveyMemberIndex);
                // The row position becomes "selectindex", which the edit screen uses as the index
                // into list_ShareEntity.
                intent.putExtra("selectindex", position);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        mSwipeAction = new QMUIRVItemSwipeAction(false, new QMUIRVItemSwipeAction.Callback() {
            @Override
            public void onClickAction(QMUIRVItemSwipeAction swipeAction, RecyclerView.ViewHolder selected, QMUISwipeAction action) {
                super.onClickAction(swipeAction, selected, action);
                // For the delete action the row stays swiped open while the confirmation dialog is
                // shown, because DelShareToAccountCheck returns true; the dialog's cancel button
                // closes it. Any other action closes the row at once.
                if (action == mAdapter.mDeleteAction) {
                    if (!DelShareToAccountCheck(selected.getAdapterPosition())) {
                        swipeAction.clear();
                    }
                } else {
                    swipeAction.clear();
                }
            }

            @Override
            public int getSwipeDirection(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows can be swiped only to the left.
                return QMUIRVItemSwipeAction.SWIPE_LEFT;
            }
        });
        mSwipeAction.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.update(mSurveyMemberEntity.list_ShareEntity);

        mBtnAddShare = findViewById(R.id.btn_addshare);
        mBtnAddShare.setOnClickListener(this);

        // The reply bytes are not read: every delete reply leads to a refresh of the member's
        // share set.
        HT2CResponse.setDelShareSetListener(new HT2CResponse.OnDelShareSetListener() {
            @Override
            public void delshareset(byte[] data) {
                Constants.refreshShareSet(mSurveyMemberEntity);
            }
        });

        // The receiver is registered at the end of onCreate, and onDestroy unregisters it.
        registerRefreshShareSet();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_addshare) {
            //新增分享帐号
            Intent intent = new Intent(ShareToAccountManageActivity.this, ShareToAccountEditActivity.class);
            intent.putExtra("edittype", 1);
            intent.putExtra("surveymemberposition", mSurveyMemberIndex);
            startActivity(intent);
        }
    }

    /**
     * Shows a confirmation dialog. The delete request is sent only when the delete button is
     * pressed, and it uses the share captured when the dialog was opened.
     */
    private boolean DelShareToAccountCheck(int nPos) {
        final SurveyMemberShareEntity delShare = mSurveyMemberEntity.list_ShareEntity.get(nPos);
        new QMUIDialog.MessageDialogBuilder(ShareToAccountManageActivity.this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.delcheck))
                .setSkinManager(QMUISkinManager.defaultInstance(getApplicationContext()))
                .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // Cancel closes the swiped row, since the swipe callback left it open.
                        mSwipeAction.clear();
                        dialog.dismiss();
                    }
                })
                .addAction(0, getString(R.string.del), 2, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        try {
                            JSONObject objShareInfo = new JSONObject();
                            // Only the captured share's dbid is sent to identify the share to
                            // delete.
                            objShareInfo.put("dbid", delShare.getDbid());
                            HT2CApi.delShareSet(objShareInfo.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .create(R.style.QMUI_Dialog).show();

        // The shown code always returns true, so closing the row is left to the dialog's buttons.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistered without a null check, because onCreate always registers it through
        // registerRefreshShareSet.
        unregisterReceiver(refreshShareSetReceiver);
        HT2CResponse.setDelShareSetListener(null);

        super.onDestroy();
    }

    private RefreshShareSetReceiver refreshShareSetReceiver = null;

    public void registerRefreshShareSet() {
        // The null check keeps repeated calls from registering a second receiver.
        if (refreshShareSetReceiver == null) {
            refreshShareSetReceiver = new RefreshShareSetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(Constants.REFRESH_SHARESET);
            registerReceiver(refreshShareSetReceiver, filter);
        }
    }

    public class RefreshShareSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.REFRESH_SHARESET.equals(intent.getAction())) {
                // Rebinds the adapter to the member's current list_ShareEntity, so added, edited
                // or deleted shares appear once the refresh broadcast arrives.
                mAdapter.update(mSurveyMemberEntity.list_ShareEntity);
            }
        }
    }
}
