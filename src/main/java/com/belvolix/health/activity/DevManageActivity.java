/*
 * Manages the user's devices, shown from the shared Constants.mManageDeviceList in a RecyclerView.
 * Row 0 is a header that opens soft gateway settings, so device rows sit one position past their
 * list index. A long press toggles multi-select mode, which swaps the add and delete buttons;
 * deleting unbinds each checked device through HT2CApi.delDevBind and then requests the list
 * again. A tap on add starts BleConfigStepActivity (request 2020) and a long press starts
 * SoftApStepActivity (request 2010). A result of 2005 marks a successful add and sends a message
 * to mHandler, which refreshes the list and highlights the new device's row with a guide overlay.
 * onResume and a REFRESH_DEVMANAGE_ACTION broadcast both re-sync the adapter.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.belvolix.health.R;
import com.belvolix.health.adapter.DevManageAdapter;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;

public class DevManageActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = DevManageActivity.class.getSimpleName();

    private TextView tvStatusbar;

    private TextView tvToBuy;
    private TextView tvSupportDev;
    private Button btnAddDev;
    private Button btnDelDev;

    private RecyclerView mRecyclerView;
    private DevManageAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Only seeds the adapter's constructor; rows actually come from Constants.mManageDeviceList
     * through update.
     */
    ArrayList<DevManage> deviceList = new ArrayList<DevManage>();
    /**
     * Set in onActivityResult and consumed once by mHandler, so the guide shows only for the add
     * that set it.
     */
    private boolean bAddSuc =false;
    private String szDevSn = "";
    /**
     * devdbid of the device just added, matched against the list entries in mHandler.
     */
    private int nDevDBID = 0;

    /**
     * Passed to every adapter update, so rows show checkboxes only while this is true.
     */
    private boolean bMulCheckEnable = false;

    private RefreshDevManageReceiver refreshDevManageReceiver = null;

    SPUtils spUtils;

    /**
     * Kept so the highlight's click handler can remove the guide it belongs to.
     */
    Controller controllerGuid = null;

    /**
     * Built on the main thread, so handleMessage runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Refreshes first, so the newly added device has a row before it is looked up.
            mAdapter.update(bMulCheckEnable, Constants.mManageDeviceList);
            if (bAddSuc){
                bAddSuc =false;
                // Linear search by devdbid. For example, a match at list index 2 becomes adapter
                // position 3 because of the header.
                for(int i = 0; i < Constants.mManageDeviceList.size(); i++){
                    int devdbid = Constants.mManageDeviceList.get(i).getDevdbid();

                    if (nDevDBID == devdbid) {
                        // The list has a header item at position 0
                        int guidePosition = i + 1;
                        // Brings the row on screen so the layout manager has a view for it.
                        mRecyclerView.scrollToPosition(guidePosition);
                        // Posting defers until after the scroll's layout pass; before that,
                        // findViewByPosition can return null for an off-screen row.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                HighlightOptions option = new HighlightOptions.Builder().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Converts the adapter position back to a list index and
                                        // opens the device with the guide flag set.
                                        devItemSelect(guidePosition - 1, true);
                                        controllerGuid.remove();
                                    }
                                }).build();
                                controllerGuid = NewbieGuide.with(DevManageActivity.this)
                                        .setLabel("grid_view_guide")//设置引导层标示区分多个引导层，必传！否则报错
                                        .alwaysShow(true)
                                        .addGuidePage(GuidePage.newInstance()
                                                .addHighLightWithOptions(layoutManager.findViewByPosition(guidePosition), option)
                                                .setLayoutRes(R.layout.view_guide_rv1)
                                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                                    @Override
                                                    public void onLayoutInflated(View view, Controller controller) {
                                                        TextView tvTipText = view.findViewById(R.id.tv);
                                                        tvTipText.setText(getString(R.string.seldevtoaddsurveydev));
                                                    }
                                                }))
                                        .show();
                            }
                        });
                        // Stops at the first match; if no entry matches nDevDBID, no guide is
                        // shown.
                        return;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_manage);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams params = tvStatusbar.getLayoutParams();

        params.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        spUtils = new SPUtils(getApplicationContext(), "config");

        Toolbar toolbar = findViewById(R.id.tool_bar_back_devmanage);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.devmanage));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();
        initData();
        registerRefreshDevManage();
    }

    //注册广播，刷新设备列表
    public  void registerRefreshDevManage(){

        // The null check keeps a second call from registering a second receiver.
        if (refreshDevManageReceiver == null) {
            refreshDevManageReceiver = new RefreshDevManageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1000);
            filter.addAction(Constants.REFRESH_DEVMANAGE_ACTION);
            registerReceiver(refreshDevManageReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerRefreshDevManage in onCreate, which always leaves a receiver
        // registered.
        unregisterReceiver(refreshDevManageReceiver);
        super.onDestroy();
    }

    public class RefreshDevManageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.REFRESH_DEVMANAGE_ACTION.equals(intent.getAction())){
                mAdapter.update(bMulCheckEnable, Constants.mManageDeviceList);
            }
        }
    }

    private void initData() {
    }

    private void initView() {
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView = findViewById(R.id.recycler_view_dev_list);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new DevManageAdapter(this, deviceList);

        mAdapter.setDevManageListener(new DevManageAdapter.DevManageListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the header row; any higher position maps to list index position -
                // 1.
                if (position > 0) {
                    devItemSelect(position - 1, false);
                }
                else{
                    Intent intent = new Intent(DevManageActivity.this, SoftGateWaySettingActivity.class);
                    DevManageActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Each long press flips the mode; the adapter redraws and exactly one of the two
                // buttons stays visible.
                bMulCheckEnable = !bMulCheckEnable;
                mAdapter.update(bMulCheckEnable, Constants.mManageDeviceList);
                if (bMulCheckEnable){
                    btnAddDev.setVisibility(View.GONE);
                    btnDelDev.setVisibility(View.VISIBLE);
                }
                else{
                    btnAddDev.setVisibility(View.VISIBLE);
                    btnDelDev.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCheckClick(View view, int position, boolean isCheck) {
                Log.d(TAG, "onCheckClick:position=" + position + ",isChecked=" + isCheck);
                if (position > 0) {
                    // The check state is stored on the shared model object, where the delete
                    // button later reads it.
                    Constants.mManageDeviceList.get(position - 1).setChecked(isCheck);
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        // First fill of the list from the shared data.
        mAdapter.update(bMulCheckEnable, Constants.mManageDeviceList);

        tvToBuy = findViewById(R.id.tv_tobuy);
        tvToBuy.setOnClickListener(this);
        tvSupportDev = findViewById(R.id.tv_supportdev);
        tvSupportDev.setOnClickListener(this);
        btnAddDev = findViewById(R.id.btn_add_dev);
        btnAddDev.setOnClickListener(this);
        btnAddDev.setOnLongClickListener(this);
        btnDelDev = findViewById(R.id.btn_del_dev);
        btnDelDev.setOnClickListener(this);
        btnDelDev.setOnLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs on return, since other screens read and change the shared list.
        mAdapter.update(bMulCheckEnable, Constants.mManageDeviceList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2002) {
            Log.d(TAG, "onActivityResult AAresultCode:" + resultCode);
            if (resultCode == 2005) {
                String mDevSn = data.getStringExtra("dev_sn");
                data.getIntExtra("dev_dbid",0);
                Log.d(TAG, "onActivityResult AAmDevSn:" + mDevSn);
            }
        }

        // 2010 and 2020 are the add flows started from this screen; a result code of 2005 means a
        // device was added and carries its serial and devdbid.
        if ((requestCode == 2002) || (requestCode == 2010) || (requestCode == 2020)){
            Log.d(TAG, "onActivityResultresultCode:" + resultCode);
            if (resultCode == 2005) {
                bAddSuc = true;
                szDevSn = data.getStringExtra("dev_sn");
                nDevDBID = data.getIntExtra("dev_dbid",0);
                Log.d(TAG, "onActivityResultszDevSn:" + szDevSn);
                // The message carries no data; it only triggers the refresh-and-guide logic in
                // mHandler.
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tobuy){
            Constants.toBuy(2, this);
        }
        else if (v.getId() == R.id.tv_supportdev){
            Intent intent = new Intent(DevManageActivity.this, SupportDevActivity.class);
            DevManageActivity.this.startActivity(intent);
        }
        else if(v.getId() == R.id.btn_add_dev){
            Intent intent = new Intent(DevManageActivity.this, BleConfigStepActivity.class);
            startActivityForResult(intent, 2020);
            return;
        }
        else if (v.getId() == R.id.btn_del_dev){
            // Two parallel lists: index i in both refers to the same checked device, so the two
            // IDs stay paired for delDevBind.
            ArrayList<Integer> devDBIDList = new ArrayList<>();
            ArrayList<Integer> DBIDList = new ArrayList<>();
            for (int i = 0; i < Constants.mManageDeviceList.size(); i++){
                DevManage mDevManage = Constants.mManageDeviceList.get(i);
                if(mDevManage.isChecked()){
                    DBIDList.add(mDevManage.getDbid());
                    devDBIDList.add(mDevManage.getDevdbid());
                }
            }

            // With nothing checked, the button does nothing and no dialog appears.
            if (devDBIDList.size() > 0) {
                QMUIDialog.MessageDialogBuilder mBuilder = new QMUIDialog.MessageDialogBuilder(this);
                mBuilder.setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.delcheck))
                        .setSkinManager(QMUISkinManager.defaultInstance(getApplicationContext()))
                        .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        }).addAction(0, getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // One unbind call per checked device, passing its dbid and devdbid
                                // together.
                                for (int i = 0; i < devDBIDList.size(); i++) {
                                    HT2CApi.delDevBind(DBIDList.get(i), devDBIDList.get(i));
                                }

                                // Requests a fresh device list instead of removing entries from
                                // the local list.
                                NetRequest.getDevices(2);

                                dialog.dismiss();
                            }
                        });
                QMUIDialog dialog = mBuilder.create(R.style.QMUI_Dialog);
                dialog.show();
            }
        }
    }

    /**
     * position is a list index, i.e. the adapter position minus one. A device with status 0 only
     * gets a toast and does not open.
     */
    private void devItemSelect(int position, boolean showGuide){
        int status = Constants.mManageDeviceList.get(position).getStatus();
        if (status == 0){
            Toast toast = Toast.makeText(DevManageActivity.this, getString(R.string.devoffline), Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        Intent intent = new Intent(DevManageActivity.this,DeviceGeneralSettingActivity2.class);
        // Passes the list index, which the next screen uses to look the device up in the shared
        // list.
        intent.putExtra("device_data",position);
        intent.putExtra("dev_showguid",showGuide);
        DevManageActivity.this.startActivity(intent);

    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.btn_add_dev){
            Intent intent = new Intent(DevManageActivity.this,SoftApStepActivity.class);
            startActivityForResult(intent, 2010);
        }
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }
}
