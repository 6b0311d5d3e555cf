/*
 * Shows the Bluetooth sub-devices bound to one managed device in a swipeable list, and lets the
 * user open, scan for, delete or copy entries to other devices; without the showsyncrlt extra the
 * list is the one stored under id 0. onCreate reads the intent, takes a list snapshot from
 * Constants.getBlueDevList and builds the views. Later changes arrive as broadcasts to
 * RefreshBlueDevReceiver, which reloads the list and posts a message to mHandler. mHandler redraws
 * the adapter and, after a scan returns a new device id, either binds that device's single user
 * automatically or opens the bind-user screen. Deletes and copies go out as JSON strings through
 * HT2CApi, followed by NetRequest refresh requests. syncBlueDevID and
 * autoAddBindMember_BlueDevDBID carry state from one of these steps to the next.
 */
package com.belvolix.health.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.BlueDevAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.dialog.MulSelDevDialog;
import com.belvolix.health.entity.DevUser;
import com.belvolix.health.entity.ScanBlueDev;
import com.belvolix.health.entity.SubDevSyncRltEntity;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method handles the scan button, the
 * supported-device link and the copy and delete items of the multi-select bar.
 */
public class BlueDevActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private BlueDevAdapter mAdapter;

    private TextView tvStatusbar;

    private TextView tvSupportDev;
    private Button btnBlueScan;

    /**
     * True while the list is in multi-select mode. A long press on any row toggles it, which swaps
     * the scan button for the copy/delete bar, and it is passed to every adapter update.
     */
    private boolean bMulCheckEnable = false;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Created and registered once in onCreate through registerRefreshBlueDev and unregistered in
     * onDestroy; the null check there prevents a second registration.
     */
    private RefreshBlueDevReceiver refreshBlueDevReceiver = null;

    /**
     * Database id of a device just added by ScanBlueActivity (result code 106). It is non-zero
     * only until the next mHandler run, which uses it to bind users and then resets it to 0.
     */
    private int syncBlueDevID = 0;

    /**
     * Id of the sub-device for which mHandler sent an automatic member bind. The bind-user
     * broadcast branch looks it up to open the edit screen and then clears it back to 0.
     */
    private int autoAddBindMember_BlueDevDBID = 0;

    private LinearLayout layoutManage;
    private TextView tvCopyTo;
    private TextView tvDel;

    /**
     * Taken from the showsyncrlt extra. When true, the list belongs to the managed device at
     * nDeviceIdex, and that device's sync results are shown beside each row.
     */
    private boolean bShowSyncRlt = false;
    private int nDeviceIdex = 0;
    /**
     * Database id of the owning managed device. It selects the list, is sent as binddev or devdbid
     * in requests and extras, and is 0 when no sync results are shown.
     */
    private int nDevDBID = 0;
    private DevManage mDevManage = null;
    /**
     * Holds the same list object as mDevManage's field, so later in-place changes to that list are
     * seen here and by the adapter.
     */
    private List<SubDevSyncRltEntity> subDevSyncRltEntityList = null;
    /**
     * Current snapshot of sub-devices. It is replaced on each REFRESH_BLUEDEVRECEIVER_ACTION
     * broadcast, and row positions in it are the positions passed to the detail and bind screens.
     */
    private ArrayList<BlueDev> tempBludDevList = null;
    /**
     * Swipe controller for the rows; clear() closes an open swipe and is called when a delete is
     * cancelled or refused.
     */
    private QMUIRVItemSwipeAction mSwipeAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_dev);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // The placeholder view is sized to the status bar height so the content starts below the
        // translucent status bar set on the next line.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar =  findViewById(R.id.tool_bar_back_bluedev);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bluedev));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registering before the refresh request below means the broadcasts that follow it can
        // reach this activity.
        registerRefreshBlueDev();

        Intent intent = getIntent();
        if(intent != null){
            bShowSyncRlt = intent.getBooleanExtra("showsyncrlt",false);
            if(bShowSyncRlt){
                nDeviceIdex = intent.getIntExtra("deviceindex",0);
                // deviceindex indexes the shared Constants.mManageDeviceList; an index outside
                // that list throws.
                mDevManage = Constants.mManageDeviceList.get(nDeviceIdex);
                nDevDBID = mDevManage.getDevdbid();
                subDevSyncRltEntityList = mDevManage.subDevSyncRltEntityList;
                // Requests fresh sync results for this device; RefreshBlueDevReceiver answers
                // REFRESH_SUBDEVSYNCRLT_ACTION by redrawing the adapter.
                NetRequest.refreshSubDevSyncRlt(nDevDBID);
            }
            else{
                nDevDBID = 0;
            }
            // If the activity has no intent, tempBludDevList stays null, and the click handlers
            // below check for that.
            tempBludDevList = Constants.getBlueDevList(nDevDBID);
        }

        // Unchecks every entry so the screen opens with nothing selected for copy or delete.
        if(tempBludDevList != null){
            for(int i = 0;i < tempBludDevList.size();i++)
                tempBludDevList.get(i).setChecked(false);
        }

        // initView must run after the list is loaded, because it hands tempBludDevList to the
        // adapter.
        initView();

        initData();
    }

    /**
     * Sends one delete request shaped as {"setdev":[{"ssid":…,"binddev":nDevDBID}]}, so the entry
     * is found by its ssid under the owning device, then requests the sync results again. A
     * JSONException is only printed, and the request is sent anyway with whatever was built. The
     * list itself is refreshed by DelSubDevFinish.
     */
    private void DelSubDev(BlueDev mBlueDev){
        JSONObject jsonObject = new JSONObject();
        JSONArray delarrayObj = new JSONArray();
        JSONObject delObj = new JSONObject();
        try {
            delObj.put("ssid", mBlueDev.getSsid());
            delObj.put("binddev",nDevDBID);
            delarrayObj.put(delObj);
            jsonObject.put("setdev",delarrayObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HT2CApi.delBtDev(jsonObject.toString());
        NetRequest.refreshSubDevSyncRlt(nDevDBID);
    }

    /**
     * Shows the success toast and requests the sub-device list again. The delete bar calls it once
     * after all of its DelSubDev calls, so a batch delete triggers only one refresh.
     */
    private void DelSubDevFinish(){
        Toast.makeText(BlueDevActivity.this,getString(R.string.delsuc),Toast.LENGTH_SHORT).show();
        NetRequest.refreshSubDev();
    }

    /**
     * Returns true when the device's model is one of the health-check models that may not be deleted.
     */
    private boolean isUndeletableModel(BlueDev mBlueDev){
        // Compares raw model values rather than enum identities, so any model with the same value
        // counts as undeletable.
        int nModel = mBlueDev.getHealthDeviceModel().GetDeviceModelValue();
        DeviceModel.HealthDeviceModel[] models = {
                DeviceModel.HealthDeviceModel.HTC_HDM_BLOOD_PRESSURE, DeviceModel.HealthDeviceModel.HTC_HDM_BLOOD_GLUCOSE,
                DeviceModel.HealthDeviceModel.HTC_HDM_BLOOD_OXYGEN, DeviceModel.HealthDeviceModel.HTC_HDM_HEART_RATE,
                DeviceModel.HealthDeviceModel.HTC_HDM_TEMPERATURE, DeviceModel.HealthDeviceModel.HTC_HDM_DYNAMOMETER,
                DeviceModel.HealthDeviceModel.HTC_HDM_STETHOSCOPE, DeviceModel.HealthDeviceModel.HTC_HDM_ELECTROCARDIOGRAM,
                DeviceModel.HealthDeviceModel.HTC_HDM_BODY_SCALE, DeviceModel.HealthDeviceModel.HTC_HDM_CHOLESTEROL,
                DeviceModel.HealthDeviceModel.HTC_HDM_URIC_ACID, DeviceModel.HealthDeviceModel.HTC_HDM_SKIP_ROPE,
                DeviceModel.HealthDeviceModel.HTC_HDM_BLOOD_FAT};
        for(DeviceModel.HealthDeviceModel model : models){
            if(nModel == model.GetDeviceModelValue())
                return true;
        }
        return false;
    }

    /**
     * Deletes the entry at position unless its model is one of the 13 health-check models (the
     * same set as isUndeletableModel). With bTips the delete waits for confirmation in a dialog;
     * otherwise it happens at once. Returns true for a deletable model, even if the dialog is
     * later cancelled, and false after a toast for a protected one.
     */
    private boolean DelSubDevCheck(final int position, boolean bTips){
        // 健康检测设备不允许删除
        if(tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_BLOOD_PRESSURE.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_BLOOD_GLUCOSE.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_BLOOD_OXYGEN.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_HEART_RATE.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_TEMPERATURE.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_DYNAMOMETER.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_STETHOSCOPE.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_ELECTROCARDIOGRAM.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_BODY_SCALE.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_CHOLESTEROL.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_URIC_ACID.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_SKIP_ROPE.GetDeviceModelValue()
                && tempBludDevList.get(position).getHealthDeviceModel().GetDeviceModelValue() != DeviceModel.HealthDeviceModel.HTC_HDM_BLOOD_FAT.GetDeviceModelValue()){
            if(bTips) {
                // Captured before the dialog opens, so confirming deletes the device that was
                // swiped even if a broadcast replaces tempBludDevList while the dialog is showing.
                final BlueDev delBlueDev = tempBludDevList.get(position);
                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.delcheck))
                        .setSkinManager(QMUISkinManager.defaultInstance(this.getApplicationContext()))
                        .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // Cancelling closes the open swipe so the row returns to its
                                // normal state.
                                mSwipeAction.clear();
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {

                                // Sends the delete, then shows the toast and refreshes the list.
                                DelSubDev(delBlueDev);
                                DelSubDevFinish();

                                dialog.dismiss();
                            }
                        });
                builder.create(mCurrentDialogStyle).show();
            }
            else{
                DelSubDev(tempBludDevList.get(position));
                DelSubDevFinish();
            }

            // Returning true makes the swipe callback leave the row open; the dialog's buttons are
            // responsible for closing it.
            return true;
        }
        else{
            Toast.makeText(BlueDevActivity.this,getString(R.string.selfdevdel),Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_bluedev);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        tvSupportDev = findViewById(R.id.tv_supportdev);
        tvSupportDev.setOnClickListener(this);

        btnBlueScan = findViewById(R.id.btn_sync_scanbluedev);
        btnBlueScan.setOnClickListener(this);

        layoutManage = findViewById(R.id.layout_manage);

        tvCopyTo = findViewById(R.id.tv_edit_copyto);
        tvCopyTo.setOnClickListener(this);
        tvDel = findViewById(R.id.tv_edit_del);
        tvDel.setOnClickListener(this);

        mSwipeAction = new QMUIRVItemSwipeAction(false, new QMUIRVItemSwipeAction.Callback() {
            @Override
            public int getSwipeDirection(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Every row returns the same direction value, so all rows swipe the same way.
                return 1;
            }

            @Override
            public void onClickAction(QMUIRVItemSwipeAction action, RecyclerView.ViewHolder selected, QMUISwipeAction swipeAction) {
                super.onClickAction(action, selected, swipeAction);
                // Only the adapter's delete action can delete. Any other action, or a delete
                // refused by DelSubDevCheck, just closes the swipe.
                if (swipeAction == mAdapter.mDeleteAction) {
                    if(!DelSubDevCheck(selected.getAdapterPosition(),true))
                        action.clear();
                } else {
                    action.clear();
                }
            }
        });
        mSwipeAction.attachToRecyclerView(mRecyclerView);

        // The adapter gets the current list and sync results. Later refreshes pass new references
        // through update rather than creating a new adapter.
        mAdapter = new BlueDevAdapter(this, tempBludDevList,subDevSyncRltEntityList);
        mAdapter.setBlueDevListener(new BlueDevAdapter.BlueDevListener() {
            @Override
            public void onItemClick(View view, final int position, boolean ischecked) {
                if(tempBludDevList != null){
                    ArrayList<DeviceModel.HealthDeviceModel> mHealthDevModelList = new ArrayList<>();
                    mHealthDevModelList.add(tempBludDevList.get(position).getHealthDeviceModel());
                    Constants.scanBlueDev = new ScanBlueDev(tempBludDevList.get(position).getName(), tempBludDevList.get(position).getSsid(), mHealthDevModelList);
                    Intent intent = new Intent(BlueDevActivity.this, BlueDevDetailActivity.class);
                    intent.putExtra("edittype",2);
                    intent.putExtra("bluedev_selected", position);
                    intent.putExtra("devdbid",nDevDBID);

                    startActivityForResult(intent, 2012);
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
                // A long press on any row toggles multi-select for the whole list; the pressed
                // position is not used.
                bMulCheckEnable = !bMulCheckEnable;
                mAdapter.update(tempBludDevList,bMulCheckEnable,subDevSyncRltEntityList);
                if(bMulCheckEnable){
                    btnBlueScan.setVisibility(View.GONE);
                    layoutManage.setVisibility(View.VISIBLE);
                }
                else{
                    btnBlueScan.setVisibility(View.VISIBLE);
                    layoutManage.setVisibility(View.GONE);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        // Every sync-blue-dev response from HT2CApi just requests the sub-device list again; the
        // response bytes are not read.
        HT2CResponse.setSyncBlueDevListener(new HT2CResponse.OnSyncBlueDevListener() {
            @Override
            public void syncbluedev(byte[] response) {
                NetRequest.refreshSubDev();
            }
        });
    }


    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        switch (viewID){
            case R.id.btn_sync_scanbluedev:
                // Cleared before the scan so that an id from an earlier scan is not acted on if
                // this scan returns no new device.
                syncBlueDevID = 0;

                Intent intent = new Intent(this, ScanBlueActivity.class);
                intent.putExtra("devdbid",nDevDBID);
                // Request code 1006; onActivityResult reads the new device's dbid only when the
                // result code is 106.
                startActivityForResult(intent, 1006);
                break;
            case R.id.tv_edit_copyto: {
                if (tempBludDevList != null) {
                    // Starts empty, so the target-device dialog opens with nothing preselected.
                    ArrayList<Integer> mSelIDList = new ArrayList<>();

                    final MulSelDevDialog dialog = new MulSelDevDialog(this,R.style.BottomDialogStyle,nDevDBID,mSelIDList,5,
                            new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    /* 当this.dismiss()时此处调用 */
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog1) {
                            // 由于窗口尚未被销毁，所以可以获取对象
                            if(dialog.bSet){
                                Log.d("BlueDevCopyTo","mMulSelDevIDList="+dialog.mMulSelDevIDList.size());
                                // Sends one setdev request per chosen target. Each checked entry
                                // is copied with ssid, title, name, type, model value and the
                                // target id as binddev, plus bindsurveymember pairs of
                                // (subdevuserid, surveymemberid), one pair for each survey member
                                // of each user. For example, 2 checked devices and 3 targets give
                                // 3 syncBlueDev calls of 2 entries each, and nCopyToCount ends at
                                // 6.
                                if (dialog.mMulSelDevIDList.size() > 0){
                                    int nCopyToCount = 0;
                                    for(int j=0;j<dialog.mMulSelDevIDList.size();j++){
                                        JSONObject jsonObject = new JSONObject();
                                        JSONArray arrayObj = new JSONArray();

                                        for(int i = 0;i<tempBludDevList.size();i++){
                                            Log.d("BlueDevCopyTo","i="+i+",isChecked="+tempBludDevList.get(i).isChecked());
                                            if(tempBludDevList.get(i).isChecked()){
                                                nCopyToCount++;
                                                JSONObject addObj = new JSONObject();
                                            try {
                                                addObj.put("ssid", tempBludDevList.get(i).getSsid());
                                                addObj.put("title", tempBludDevList.get(i).getTitle());
                                                addObj.put("name", tempBludDevList.get(i).getName());
                                                addObj.put("type", tempBludDevList.get(i).getType());
                                                addObj.put("devicemodel", tempBludDevList.get(i).getHealthDeviceModel().GetDeviceModelValue());
                                                addObj.put("binddev", dialog.mMulSelDevIDList.get(j));

                                                //-----------------Sub_Dev_User_List-------------------
                                                JSONArray subdevuserArray = new JSONArray();

                                                // Flattens users and their survey members into
                                                // pairs. A user with 2 members adds 2 pairs; a user
                                                // with none adds nothing.
                                                for(int i1 = 0;i1 < tempBludDevList.get(i).mUserList.size();i1++){
                                                    for(int j1 = 0;j1 < tempBludDevList.get(i).mUserList.get(i1).mSurveyMemberList.size();j1++){
                                                        JSONObject jsonObject1 = new JSONObject();
                                                        try {
                                                            jsonObject1.put("subdevuserid",tempBludDevList.get(i).mUserList.get(i1).getDevUserid());
                                                            jsonObject1.put("surveymemberid",tempBludDevList.get(i).mUserList.get(i1).mSurveyMemberList.get(j1).getDbid());
                                                            subdevuserArray.put(jsonObject1);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                addObj.put("bindsurveymember",subdevuserArray);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            arrayObj.put(addObj);
                                        }
                                        }

                                        Log.d("BlueDevCopyTo","nCopyToCount="+nCopyToCount);
                                        // With no checked entries nothing is sent for this target,
                                        // and the success toast below is also skipped.
                                        if(nCopyToCount > 0){
                                            try {
                                                jsonObject.put("setdev",arrayObj);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            HT2CApi.syncBlueDev(jsonObject.toString());
                                        }
                                    }

                                    if(nCopyToCount > 0){
                                        Toast.makeText(BlueDevActivity.this,getString(R.string.copysuc),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });

                    dialog.show();
                }

                break;
            }
            case R.id.tv_edit_del:
                if(tempBludDevList != null){
                    // Deletes every checked entry that is not a health-check model, each with its
                    // own request and without a confirmation dialog. For example, 3 checked
                    // entries, one of them a blood-pressure device, give 2 delete requests, one
                    // warning toast, one success toast and one list refresh.
                    int nDelCount = 0;
                    boolean bSkipped = false;
                    for(int i = 0;i < tempBludDevList.size();i++){
                        if(tempBludDevList.get(i).isChecked()){
                            if(isUndeletableModel(tempBludDevList.get(i))){
                                bSkipped = true;
                                continue;
                            }
                            DelSubDev(tempBludDevList.get(i));
                            nDelCount++;
                        }
                    }
                    if(bSkipped)
                        Toast.makeText(BlueDevActivity.this,getString(R.string.selfdevdel),Toast.LENGTH_SHORT).show();
                    if(nDelCount > 0)
                        DelSubDevFinish();
                }
                break;
            case R.id.tv_supportdev:
                startActivity(new Intent(this, SupportDevActivity.class));
                break;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posts an empty message so mHandler redraws the list and handles any pending scan result.
        // onActivityResult runs before onResume, so syncBlueDevID is already set when the message
        // is handled.
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            mAdapter.update(tempBludDevList,bMulCheckEnable,subDevSyncRltEntityList);

            // Searches from the end of the list for the newly scanned device. If its model has
            // exactly one device user and nothing is bound yet, that user is bound to the first
            // survey member and the id is kept for the follow-up broadcast. If the model has any
            // other number of users, the bind-user screen opens for that row. Either way the id is
            // cleared, so this happens only once.
            if(syncBlueDevID != 0){
                for (int i = tempBludDevList.size()-1;i >=0;i--){
                    if(tempBludDevList.get(i).getDbid() == syncBlueDevID){

                        ArrayList< DevUser> mDevUserList = new ArrayList<> ();
                        DeviceModel.GetDevUserList(BlueDevActivity.this,tempBludDevList.get(i).getHealthDeviceModel().GetDeviceModelValue(),mDevUserList,true);

                        if(mDevUserList.size() == 1){
                            // 添加唯一成员
                            if(tempBludDevList.get(i).mUserList.size() == 0){
                                JSONObject addObj = new JSONObject();
                                // 自动添加绑定
                                autoAddBindMember_BlueDevDBID = tempBludDevList.get(i).getDbid();
                                try {
                                    addObj.put("subdevid", tempBludDevList.get(i).getDbid());
                                    addObj.put("subdevuserid", mDevUserList.get(0).getUserID());
                                    // Requires at least one survey member in
                                    // Constants.list_SurveyMember; an empty list throws here.
                                    addObj.put("surveymemberid", Constants.list_SurveyMember.get(0).getDbid());

                                    HT2CApi.addSurveyMemberBindSubDev(addObj.toString());

                                    // RefreshBlueDevReceiver's bind-user branch later uses
                                    // autoAddBindMember_BlueDevDBID to open the edit screen for
                                    // this new binding.
                                    NetRequest.refreshSurveyMemberBindSubDev(1,0);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else{
                            Intent intent = new Intent(BlueDevActivity.this, BlueDevBindUserActivity.class);
                            intent.putExtra("selectindex",i);
                            intent.putExtra("bluedevbind_autoadd",1);

                            intent.putExtra("devdbid",nDevDBID);

                            startActivity(intent);
                        }
                        break;
                    }
                }
                syncBlueDevID = 0;
            }
            // Every handler run also requests fresh sync results for the owning device.
            NetRequest.refreshSubDevSyncRlt(nDevDBID);
        }
    };

    public void registerRefreshBlueDev(){
        if (refreshBlueDevReceiver == null)
        {
            refreshBlueDevReceiver = new RefreshBlueDevReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

            intentFilter.addAction(Constants.REFRESH_BLUEDEVRECEIVER_ACTION);
            intentFilter.addAction(Constants.REFRESH_BLUEDEVBINDUSERRECEIVER_ACTION);
            intentFilter.addAction(Constants.REFRESH_SUBDEVSYNCRLT_ACTION);
            this.registerReceiver(refreshBlueDevReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the single registration made in onCreate.
        this.unregisterReceiver(refreshBlueDevReceiver);

        super.onDestroy();
    }

    public class RefreshBlueDevReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(Constants.REFRESH_BLUEDEVRECEIVER_ACTION.equals(intent.getAction())){

                // Reloads the snapshot for the same owner id and lets mHandler redraw it and
                // handle any pending scan id.
                tempBludDevList = Constants.getBlueDevList(nDevDBID);

                Message message = mHandler.obtainMessage();
                mHandler.sendMessage(message);
            }
            else if(Constants.REFRESH_BLUEDEVBINDUSERRECEIVER_ACTION.equals(intent.getAction())){
                // Follows up an automatic bind. If the device still has exactly one possible user
                // and now exactly one bound user, the edit screen opens for binding 0 of that row.
                // The id is cleared once the row is found, and syncBlueDevID is cleared as well.
                if(autoAddBindMember_BlueDevDBID != 0){
                    for (int i = tempBludDevList.size()-1;i >=0;i--){
                        if(tempBludDevList.get(i).getDbid() == autoAddBindMember_BlueDevDBID){
                            ArrayList<DevUser> mDevUserList = new ArrayList<>();
                            DeviceModel.GetDevUserList(BlueDevActivity.this,tempBludDevList.get(i).getHealthDeviceModel().GetDeviceModelValue(),mDevUserList,true);

                            if(mDevUserList.size() == 1){
                                // 添加唯一成员
                                if(tempBludDevList.get(i).mUserList.size() == 1){
                                    Intent intent1 = new Intent(BlueDevActivity.this, BlueDevBindUserEditActivity.class);
                                    intent1.putExtra("edittype",2);
                                    intent1.putExtra("bluedev_selected", i);
                                    intent1.putExtra("bluedevuser_selected", 0);

                                    intent1.putExtra("devdbid",nDevDBID);

                                    startActivity(intent1);
                                }
                            }
                            autoAddBindMember_BlueDevDBID = 0;
                            break;
                        }
                    }
                    syncBlueDevID = 0;
                }
            }
            else if(Constants.REFRESH_SUBDEVSYNCRLT_ACTION.equals(intent.getAction())){

                Log.d("getsubdevsyncrltrsp","REFRESH_SUBDEVSYNCRLT_ACTION");
                // Redraws with the current list and sync results without reloading the list.
                mAdapter.update(tempBludDevList,bMulCheckEnable,subDevSyncRltEntityList);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1006 && resultCode == 106) {
            // Stores the new device's dbid for the mHandler run triggered by the onResume that
            // follows.
            syncBlueDevID = data.getIntExtra("dbid",0);
        }
        else if (requestCode == 2012 && resultCode == 2010) {
            // Result 2010 from the detail screen means its changes need a fresh sub-device list.
            NetRequest.refreshSubDev();
        }
    }

    /**
     * Returns the current snapshot itself rather than a copy.
     */
    public ArrayList<BlueDev> getBlueDevList(){
        return tempBludDevList;
    }
}
