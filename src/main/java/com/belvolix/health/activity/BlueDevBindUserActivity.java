/*
 * Shows the users bound to one Bluetooth device and lets the user add, edit or delete a binding.
 * onCreate reads the device database id, list index and auto-add flag from the intent, takes the
 * device list from Constants, and fills a RecyclerView from the chosen device's mUserList. Adding
 * and editing open BlueDevBindUserEditActivity. Deleting goes through a swipe action, a
 * confirmation dialog and HT2CApi, then asks NetRequest for a refresh. When the refresh broadcast
 * arrives, the receiver posts to mHandler, which closes any open swipe menu and reloads the
 * adapter from the same list.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.BlueDevBindUserAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.entity.BlueDevUserId;
import com.belvolix.health.entity.DevUser;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueDevBindUserActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tvStatusbar;
    /**
     * Database id of the device, from the devdbid extra. It keys Constants.getBlueDevList and is
     * passed on to the edit screen.
     */
    private int mDevDBID = 0;
    private Button btnAdd;
    private RecyclerView mRecyclerView;
    private BlueDevBindUserAdapter mAdapter;
    private QMUIRVItemSwipeAction swipeAction;
    /**
     * Index into tempBludDevList of the device whose bindings are shown, from the selectindex
     * extra. Every list access in this class uses it as is.
     */
    private int mBlueDevIndex = 0;
    /**
     * When 1, onCreate opens the add flow at once.
     */
    private int mBlueDevBindAutoAdd = 0;
    /**
     * Null when Constants has no list for mDevDBID. In that case the adapter, the receiver and
     * auto-add are skipped, and both the add method and DelBlueDevBindUser return early.
     */
    private ArrayList<BlueDev> tempBludDevList=null;

    private RefreshBlueDevBindUserReceiver refreshBlueDevBindUserReceiver = null;

    /**
     * Runs on the thread that created the activity. Each message first closes any open swipe menu,
     * so a deleted row does not stay open, then hands the current mUserList to the adapter.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            swipeAction.clear();
            if (tempBludDevList != null) {
                mAdapter.update(tempBludDevList.get(mBlueDevIndex).mUserList);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_dev_bind_user);

        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        Drawable drawable = getResources().getDrawable(R.drawable.background_statusbar_home);
        tvStatusbar.setBackground(drawable);
        ViewGroup.LayoutParams layoutParams_statusbar = tvStatusbar.getLayoutParams();
        layoutParams_statusbar.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);



        Toolbar toolbarBack = (Toolbar) findViewById(R.id.tool_bar_back_bluedevbinduser);
        setSupportActionBar(toolbarBack);
        getSupportActionBar().setTitle(getResources().getString(R.string.surveymemberbind));
        toolbarBack.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mRecyclerView = findViewById(R.id.recycler_view_bluedevbinduser);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        btnAdd = (Button) findViewById(R.id.btn_add_bluedevbinduser);
        btnAdd.setOnClickListener(this);

        Intent intent = getIntent();
        mDevDBID = intent.getIntExtra("devdbid", 0);
        mBlueDevIndex = intent.getIntExtra("selectindex", 0);
        mBlueDevBindAutoAdd = intent.getIntExtra("bluedevbind_autoadd", 0);

        tempBludDevList = Constants.getBlueDevList(mDevDBID);

        // Only left swipes are allowed, and any action other than delete closes the menu
        // immediately.
        swipeAction = new QMUIRVItemSwipeAction(false,new QMUIRVItemSwipeAction.Callback() {
            @Override
            public void onClickAction(QMUIRVItemSwipeAction swipeAction, RecyclerView.ViewHolder selected, QMUISwipeAction action) {
                super.onClickAction(swipeAction, selected, action);
                if(action==mAdapter.mDeleteAction)
                {
                    // DelBlueDevBindUserCheck always returns true, so clear() here never runs. The
                    // open menu is closed by the refresh handler or the dialog's cancel action instead.
                    if(!DelBlueDevBindUserCheck(selected.getAdapterPosition(),true)) swipeAction.clear();
                }
                else {
                    swipeAction.clear();
                }
            }
            @Override
            public int getSwipeDirection(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return QMUIRVItemSwipeAction.SWIPE_LEFT;
            }
        });
        swipeAction.attachToRecyclerView(mRecyclerView);

        // Without a device list, no adapter is set on the RecyclerView and no refresh receiver is
        // registered.
        if (tempBludDevList != null){
            mAdapter = new BlueDevBindUserAdapter(this, tempBludDevList.get(mBlueDevIndex).getHealthDeviceModel().GetDeviceModelValue(), tempBludDevList.get(mBlueDevIndex).mUserList);
            mAdapter.setBlueDevBindUserListener(new BlueDevBindUserAdapter.BlueDevBindUserListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Intent intent = new Intent(BlueDevBindUserActivity.this, BlueDevBindUserEditActivity.class);
                    intent.putExtra("edittype", 2);
                    intent.putExtra("bluedev_selected", mBlueDevIndex);
                    intent.putExtra("bluedevuser_selected", position);
                    intent.putExtra("devdbid",mDevDBID);
                    startActivity(intent);
                }
            });
            mRecyclerView.setAdapter(mAdapter);

            // Registered only here, so onDestroy unregisters only when this branch ran.
            registerRefreshBlueDevBindUser();

            if(1==mBlueDevBindAutoAdd) {
                btnAction_AddBlueDevBindUser();
            }
        }
    }


    private void btnAction_AddBlueDevBindUser(){
        if(tempBludDevList == null){
            return;
        }

        ArrayList<DevUser> devUserList = new ArrayList<DevUser>();
        int idxBind=-1;
        DeviceModel.GetDevUserList(this,tempBludDevList.get(mBlueDevIndex).getHealthDeviceModel().GetDeviceModelValue(), devUserList, true);

        //查找第一个尚未绑定的设备用户
        for(int i=0;i<devUserList.size();i++) {
            DevUser devuser = devUserList.get(i);
            boolean isBinded = false;
            for (int j = 0; j < tempBludDevList.get(mBlueDevIndex).mUserList.size(); j++) {
                if (tempBludDevList.get(mBlueDevIndex).mUserList.get(j).getDevUserid() == devuser.getUserID()) {
                    isBinded = true;
                    break;
                }
            }
            if (!isBinded) {
                idxBind= i;
                break;
            }
        }
        // Every device user is already bound, so it shows a toast and stays on this screen.
        if(idxBind<0)
        {
            Toast.makeText(BlueDevBindUserActivity.this, getString(R.string.devuserallbind), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, BlueDevBindUserEditActivity.class);
        // Edit type 1 with idxBind, which indexes the device-user list built above rather than
        // mUserList.
        intent.putExtra("edittype", 1);
        intent.putExtra("bluedev_selected",mBlueDevIndex);
        intent.putExtra("bluedevuser_selected",idxBind);
        intent.putExtra("devdbid",mDevDBID);
        startActivity(intent);


    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_add_bluedevbinduser)
        {
            btnAction_AddBlueDevBindUser();
        }
    }

    /**
     * With alertDlg set, the deletion waits for the dialog; without it, the binding at idx is
     * deleted at once. Either way it returns true, so callers never see a refusal.
     */
    private boolean DelBlueDevBindUserCheck(int idx, boolean alertDlg){
        if(alertDlg)
        {
            // The user is captured now, so the deletion targets this same object even if the list
            // changes while the dialog is open.
            final BlueDevUserId delUser = tempBludDevList.get(mBlueDevIndex).mUserList.get(idx);
            new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.delcheck))
                    .setSkinManager(QMUISkinManager.defaultInstance(getApplicationContext()))
                    .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // Cancel closes the swipe menu itself, since the delete path left it
                            // open.
                            swipeAction.clear();
                            dialog.dismiss();
                        }
                    })
                    .addAction(0, getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE,
                            new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    DelBlueDevBindUser(delUser);
                                    dialog.dismiss();
                                }
                            })
                    .create(R.style.QMUI_Dialog).show();
        }
        else {
            DelBlueDevBindUser(tempBludDevList.get(mBlueDevIndex).mUserList.get(idx));
        }
        return true;
    }

    private void DelBlueDevBindUser(BlueDevUserId delUser){
        if(tempBludDevList == null){
            return;
        }

        JSONObject jsonObj = new JSONObject();
        try {
            // The binding is identified by the device's dbid and the bound user's devuserid.
            jsonObj.put("subdevid",tempBludDevList.get(mBlueDevIndex).getDbid());
            jsonObj.put("subdevuserid",delUser.getDevUserid());
            HT2CApi.delSurveyMemberBindSubDev(jsonObj.toString());
            // The success toast follows the call directly once it returns without a JSONException.
            Toast.makeText(BlueDevBindUserActivity.this, getString(R.string.delsuc), Toast.LENGTH_SHORT).show();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException. The list on screen is reloaded only when
        // REFRESH_BLUEDEVBINDUSERRECEIVER_ACTION arrives, not here.
        NetRequest.refreshSurveyMemberBindSubDev(1,0);

    }


    public class RefreshBlueDevBindUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the refresh action is handled, and the reload is posted to mHandler instead of
            // being done here.
            if (Constants.REFRESH_BLUEDEVBINDUSERRECEIVER_ACTION.equals(intent.getAction())) {
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (refreshBlueDevBindUserReceiver != null) {
            unregisterReceiver(refreshBlueDevBindUserReceiver);
        }
        super.onDestroy();
    }

    public void registerRefreshBlueDevBindUser() {
        if (refreshBlueDevBindUserReceiver == null) {
            refreshBlueDevBindUserReceiver = new RefreshBlueDevBindUserReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Priority 1000 only affects ordering among receivers of ordered broadcasts for this
            // action.
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.REFRESH_BLUEDEVBINDUSERRECEIVER_ACTION);
            registerReceiver(refreshBlueDevBindUserReceiver, intentFilter);
        }
    }


}
