/*
 * Shows one scanned Bluetooth health device so it can be added (edit type 1) or modified (edit
 * type 2) under the device whose dbid arrives as devdbid. The user picks its model and name, and
 * chooses which survey members are bound to each of its device user slots; the button then sends
 * everything through HT2CApi.syncBlueDev. onCreate takes the scanned device from
 * Constants.scanBlueDev and the stored entry from Constants.getBlueDevList, fills the form, and
 * builds the slot list with selectChangeDevModel, which the adapter shows and the member dialog
 * edits in place. The sync reply comes back through the listener set on HT2CResponse: it rebinds
 * the members to the returned dbid, then offers to add the device's health category to each
 * member's settings before finishing with result 2010. A broadcast receiver refreshes the version
 * row, and onDestroy unregisters it and swaps the sync listener.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.BlueDevBindUserAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.BlueDevUserId;
import com.belvolix.health.entity.DevUser;
import com.belvolix.health.entity.ScanBlueDev;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.health.pojo.UserSet;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlueDevDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvStatusbar;

    /**
     * 1 means add and 2 means modify; any other value skips both setup branches, so the model,
     * name and button texts stay as the layout has them.
     */
    private int mEditType = 0;
    /**
     * Parent device dbid, 0 when the extra is missing; it picks the stored list, goes out as
     * binddev, sets the GetDevUserList flag and gates the auto-upgrade row.
     */
    private int nDevDBID = 0;
    /**
     * Position last picked in the model sheet; -1 until the user picks, so the sheet opens without
     * a check mark the first time.
     */
    private int selectDevModelIndex = -1;
    /**
     * Taken from Constants.scanBlueDev in both modes; when its model list has exactly one entry
     * the model is fixed, otherwise the user chooses from the sheet.
     */
    private ScanBlueDev scanBlueDev = null;
    /**
     * Read from the intent only in modify mode; in add mode it stays 0, so blueDev becomes the
     * first stored entry if one exists.
     */
    private int blueDevIndex = 0;
    private LinearLayout layoutDevmodel;
    private TextView     tvDevmodel;
    private ImageView    ivDevmodel;
    private ImageView    ivSelectDevmodel;
    private EditText etDevName;
    private View viewDevVersion;
    private LinearLayout layoutDevVersion;
    private TextView     tvDevVersion;
    private ImageView    ivDevUpgrade;
    private View viewAutoUpgrade;
    private LinearLayout layoutAutoUpgrade;
    private Switch switchAutoUpgrade;
    private TextView tvDevAddr;

    /**
     * Null until a model is known; the sync button and the member dialog both refuse with the
     * selecthosttype toast while it is null.
     */
    private DeviceModel.HealthDeviceModel selectedDeviceModel = null;

    private RecyclerView mRecyclerView;
    private BlueDevBindUserAdapter mAdapter;
    /**
     * Member dbids handed to the dialog as its preselection; it is replaced by a clone of the
     * dialog's list once the user confirms.
     */
    private ArrayList<Integer> mMulSelUserIDList = new ArrayList<>();

    private Button btnSync;
    private ArrayList<BlueDev> tempBludDevList = null;
    /**
     * Stays null when the stored list is null or too short; setDevCheckUpgrade,
     * selectChangeDevModel and the version row click all read it.
     */
    private BlueDev blueDev = null;

    /**
     * One entry per device user slot returned by GetDevUserList, each holding its bound members;
     * the adapter shows this same list, the dialog edits it and the sync reply reads it.
     */
    private List<BlueDevUserId>     mBlueDevUserIdList = new ArrayList<>();       //用户列表

    /**
     * Kept in a field so it is registered only once and can be unregistered in onDestroy.
     */
    private RefreshDevManageReceiver    refreshDevManageReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_dev_detail);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // The spacer view is sized to the status bar so content starts below the translucent bar
        // set next.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);

        QMUIStatusBarHelper.translucent(this);

        Intent intent = getIntent();
        // A missing edittype extra defaults to 1, which opens the screen in add mode.
        mEditType = intent.getIntExtra("edittype", 1);
        nDevDBID = intent.getIntExtra("devdbid", 0);
        // Loaded before the mode branch so the blueDev lookup below works for both modes.
        tempBludDevList = Constants.getBlueDevList(nDevDBID);

        Toolbar toolbar = findViewById(R.id.tool_bar_back_bluedevdetail);
        setSupportActionBar(toolbar);

        if (mEditType == 1) {
            getSupportActionBar().setTitle(getString(R.string.bluedev_add));
            scanBlueDev = Constants.scanBlueDev;
        }
        else {
            getSupportActionBar().setTitle(getString(R.string.bluedev_mod));
            scanBlueDev = Constants.scanBlueDev;
            // The selected index only matters here, because add mode has no stored entry to point
            // at.
            blueDevIndex = intent.getIntExtra("bluedev_selected", 0);
        }

        // blueDev stays null if there is no list or the index is past its end, for example index 3
        // with a list of 2.
        if (tempBludDevList != null) {
            if (blueDevIndex < tempBludDevList.size()) {
                blueDev = tempBludDevList.get(blueDevIndex);
            }
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutDevmodel = findViewById(R.id.layout_devmodel);
        tvDevmodel = findViewById(R.id.tv_devmodel);
        ivDevmodel = findViewById(R.id.iv_devmodel);
        ivSelectDevmodel = findViewById(R.id.iv_select_devmodel);
        etDevName = findViewById(R.id.et_devname);
        tvDevAddr = findViewById(R.id.tv_devaddr);
        viewDevVersion = findViewById(R.id.view_devversion);
        layoutDevVersion = findViewById(R.id.layout_devversion);
        tvDevVersion = findViewById(R.id.tv_devversion);
        ivDevUpgrade = findViewById(R.id.iv_required);

        layoutDevmodel.setOnClickListener(this);

        viewAutoUpgrade = findViewById(R.id.view_autoupgrade);
        layoutAutoUpgrade = findViewById(R.id.layout_autoupgrade);
        switchAutoUpgrade = findViewById(R.id.autoupgrade_switch);

        mRecyclerView = findViewById(R.id.recycler_view_bind_member);
        // 为RecyclerView设置LayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list object this activity fills; the 0 is replaced with the
        // real model value when selectChangeDevModel calls updateV20.
        mAdapter = new BlueDevBindUserAdapter(this, 0, mBlueDevUserIdList);
        mAdapter.setBlueDevBindUserListener(new BlueDevBindUserAdapter.BlueDevBindUserListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The dialog needs the model because its category and the maximum member count
                // both come from the model value.
                if (selectedDeviceModel != null) {
                    mMulSelUserIDList.clear();
                    // Preselects the members already bound to the clicked slot.
                    for (int i=0; i<mBlueDevUserIdList.get(position).mSurveyMemberList.size(); i++) {
                        mMulSelUserIDList.add(mBlueDevUserIdList.get(position).mSurveyMemberList.get(i).getDbid());
                    }
                    // The model value shifted right by 24 gives the category the dialog is built
                    // for; for example 0x05000001 passes 5. The click listener is empty, and the
                    // result is read on dismiss.
                    final MulSelUserDialog dialog = new MulSelUserDialog(BlueDevDetailActivity.this, R.style.BottomDialogStyle, selectedDeviceModel.GetDeviceModelValue() >> 24,
                            mMulSelUserIDList, DeviceModel.GetMaxMulSelUserCount(selectedDeviceModel.GetDeviceModelValue()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Only a confirmed dialog changes the slot; dismissing it any other
                            // way leaves the bound members as they were.
                            if (dialog.bSet) {
                                // Cloned so that later changes to the dialog's list cannot reach
                                // this one.
                                mMulSelUserIDList = (ArrayList<Integer>) dialog.mMulSelUserIDList.clone();
                                mBlueDevUserIdList.get(position).mSurveyMemberList.clear();
                                for (int i=0; i<mMulSelUserIDList.size(); i++) {
                                    // Each chosen dbid is mapped back to its entity in
                                    // Constants.list_SurveyMember, and the search stops at the
                                    // first match; dbids with no match are dropped.
                                    for (int j=0; j<Constants.list_SurveyMember.size(); j++) {
                                        if (Constants.list_SurveyMember.get(j).getDbid() == mMulSelUserIDList.get(i)) {
                                            mBlueDevUserIdList.get(position).mSurveyMemberList.add(Constants.list_SurveyMember.get(j));
                                            break;
                                        }
                                    }
                                }
                                mAdapter.update(mBlueDevUserIdList);
                            }
                        }
                    });
                    dialog.show();
                }
                else {
                    Toast.makeText(BlueDevDetailActivity.this, getString(R.string.selecthosttype), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        btnSync = findViewById(R.id.btn_sync_bluedev);
        btnSync.setOnClickListener(this);

        // The version, upgrade mark and auto-upgrade rows all start hidden and are shown only by
        // the branches below.
        viewDevVersion.setVisibility(View.GONE);
        layoutDevVersion.setVisibility(View.GONE);
        ivDevUpgrade.setVisibility(View.GONE);

        layoutDevVersion.setOnClickListener(this);

        viewAutoUpgrade.setVisibility(View.GONE);
        layoutAutoUpgrade.setVisibility(View.GONE);
        switchAutoUpgrade.setVisibility(View.GONE);

        if (mEditType == 1) {
            // A single-model scan fixes the model: the chooser arrow is hidden and the name
            // defaults to the model name.
            if ((scanBlueDev != null) && (scanBlueDev.getModelList().size() == 1)) {
                DeviceModel.HealthDeviceModel model = scanBlueDev.getModelList().get(0);
                tvDevmodel.setText(getString(model.GetDeviceModelNameRes()));
                ivDevmodel.setImageResource(model.GetResourceID());
                ivDevmodel.setVisibility(View.VISIBLE);
                etDevName.setText(getString(model.GetDeviceModelNameRes()));
                selectedDeviceModel = model;
                ivSelectDevmodel.setVisibility(View.INVISIBLE);

                // In add mode only the auto-upgrade row can appear, for the BO1 model under a
                // nonzero parent; the version row needs modify mode and setDevCheckUpgrade.
                if ((model == DeviceModel.HealthDeviceModel.HTC_HDM_BO_HT_BO1) && (nDevDBID != 0)) {
                    viewAutoUpgrade.setVisibility(View.VISIBLE);
                    layoutAutoUpgrade.setVisibility(View.VISIBLE);
                    switchAutoUpgrade.setVisibility(View.VISIBLE);
                }
            }
            else {
                // With zero or several candidate models the row shows a prompt, and the user must
                // pick from the sheet before syncing.
                tvDevmodel.setText(getString(R.string.selecthosttype));
                ivDevmodel.setImageResource(R.mipmap.unknown);
                ivDevmodel.setVisibility(View.GONE);
                etDevName.setText(getString(R.string.editdevname));
                selectedDeviceModel = null;
            }
            // The address label shows the scanned ssid, which is also the value sent as ssid on
            // sync.
            tvDevAddr.setText(scanBlueDev.getSsid());
            btnSync.setText(getString(R.string.addtogateway));
        }
        else if (mEditType == 2) {
            // Modify mode keeps the device's stored name rather than resetting it to the model
            // name.
            if ((scanBlueDev != null) && (scanBlueDev.getModelList().size() == 1)) {
                DeviceModel.HealthDeviceModel model = scanBlueDev.getModelList().get(0);
                // When the single model is null, selectedDeviceModel stays null and syncing is
                // refused.
                if (model != null) {
                    tvDevmodel.setText(getString(model.GetDeviceModelNameRes()));
                    ivDevmodel.setImageResource(model.GetResourceID());
                    etDevName.setText(scanBlueDev.getName());
                    selectedDeviceModel = model;
                }
                ivDevmodel.setVisibility(View.VISIBLE);
                ivSelectDevmodel.setVisibility(View.INVISIBLE);

                // Version and upgrade information is shown only for a single-model device in
                // modify mode.
                setDevCheckUpgrade();
            }
            else {
                tvDevmodel.setText(getString(R.string.unknown));
                ivDevmodel.setImageResource(R.mipmap.unknown);
                ivDevmodel.setVisibility(View.GONE);
                etDevName.setText(scanBlueDev.getName());
                selectedDeviceModel = null;
            }
            tvDevAddr.setText(scanBlueDev.getSsid());
            btnSync.setText(getString(R.string.savetogateway));
        }

        // Run even when no model is known, so the slot list is built with model value 0 before any
        // pick.
        selectChangeDevModel();

        // Setting this listener replaces whatever listener was set before; the UI steps inside are
        // wrapped in runOnUiThread rather than touching views directly.
        HT2CResponse.setSyncBlueDevListener(new HT2CResponse.OnSyncBlueDevListener() {
            @Override
            public void syncbluedev(byte[] response) {
                try {
                    JSONObject addSubDevResult = new JSONObject(new String(response));
                    // A nonzero error_code only shows the operatefail toast. A success without
                    // setdev, without exactly one element, or without dbid does nothing, and the
                    // screen stays open.
                    if (addSubDevResult.getInt("error_code") == 0) {
                        if (addSubDevResult.has("setdev")) {
                            JSONArray subDevBackDevJSONArray = addSubDevResult.getJSONArray("setdev");
                            if (subDevBackDevJSONArray.length() == 1) {
                                JSONObject subDevBackDevJSONObject = subDevBackDevJSONArray.getJSONObject(0);
                                if (subDevBackDevJSONObject.has("dbid")) {
                                    // Stored on the activity's own intent so the result intent
                                    // returned with 2010 carries the dbid.
                                    getIntent().putExtra("dbid", subDevBackDevJSONObject.getInt("dbid"));
                                    JSONObject delSurveyMemberBindSubDevJSONObject = new JSONObject();
                                    try {
                                        delSurveyMemberBindSubDevJSONObject.put("subdevid", subDevBackDevJSONObject.getInt("dbid"));
                                        // All existing member bindings for this dbid are deleted
                                        // before the loop re-adds the current ones, so members
                                        // removed in the dialog also disappear on the server side.
                                        HT2CApi.delSurveyMemberBindSubDev(delSurveyMemberBindSubDevJSONObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Sends one add call per slot and member pair; for example,
                                    // slot 1 with members 7 and 9 and an empty slot 2 gives two
                                    // calls, both carrying slot 1's user id.
                                    for (int i=0; i<mBlueDevUserIdList.size(); i++) {
                                        if (mBlueDevUserIdList.get(i).mSurveyMemberList.size() > 0) {
                                            for (int j=0; j<mBlueDevUserIdList.get(i).mSurveyMemberList.size(); j++) {
                                                JSONObject addSurveyMemberBindSubDevJSONObject = new JSONObject();
                                                try {
                                                    addSurveyMemberBindSubDevJSONObject.put("subdevid", subDevBackDevJSONObject.getInt("dbid"));
                                                    addSurveyMemberBindSubDevJSONObject.put("subdevuserid", mBlueDevUserIdList.get(i).getDevUserid());
                                                    addSurveyMemberBindSubDevJSONObject.put("surveymemberid", mBlueDevUserIdList.get(i).mSurveyMemberList.get(j).getDbid());

                                                    HT2CApi.addSurveyMemberBindSubDev(addSurveyMemberBindSubDevJSONObject.toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    BlueDevDetailActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both buttons end the screen with result 2010, whose
                                            // intent carries the synced device's dbid, and the
                                            // same success toast. Only the positive button also
                                            // writes the device's health category into each bound
                                            // member's settings.
                                            QMUIDialog.MessageDialogBuilder messageDialogBuilder = new QMUIDialog.MessageDialogBuilder(BlueDevDetailActivity.this);

                                            messageDialogBuilder.setTitle(getString(R.string.notify))
                                                    .setMessage(getString(R.string.devautouserset))
                                                    .setSkinManager(QMUISkinManager.defaultInstance(BlueDevDetailActivity.this))
                                                    .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                                        @Override
                                                        public void onClick(QMUIDialog dialog, int index) {
                                                            dialog.dismiss();

                                                            Toast.makeText(BlueDevDetailActivity.this, getString(R.string.addtogatewaysuc), Toast.LENGTH_SHORT).show();
                                                            Intent intent = getIntent();
                                                            setResult(2010, intent);
                                                            finish();
                                                        }
                                                    })
                                                    .addAction(0, getString(R.string.ok), QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                                        @Override
                                                        public void onClick(QMUIDialog dialog, int index) {
                                                            for (int i=0; i<mBlueDevUserIdList.size(); i++) {
                                                                if (mBlueDevUserIdList.get(i).mSurveyMemberList.size() > 0) {
                                                                    for (int j=0; j<mBlueDevUserIdList.get(i).mSurveyMemberList.size(); j++) {
                                                                        // Looks up each bound member's settings of type 2;
                                                                        // members without such settings are skipped.
                                                                        UserSet userSet = Constants.UserSet_Find(mBlueDevUserIdList.get(i).mSurveyMemberList.get(j).getDbid(), 2);
                                                                        if (userSet != null) {
                                                                            String userSetInfo = userSet.getSetInfo();
                                                                            try {
                                                                                JSONObject userSetJSONObject = new JSONObject();
                                                                                JSONArray userSetJSONArray = new JSONArray();
                                                                                // A setinfo that fails to parse throws to the outer
                                                                                // catch, which skips that member without stopping
                                                                                // the loop.
                                                                                JSONObject userSetInfoJSONObject = new JSONObject(userSetInfo);
                                                                                JSONArray userSetInfoJSONArray = userSetInfoJSONObject.getJSONArray("setinfo");
                                                                                int userSetInfoLength = userSetInfoJSONArray.length();
                                                                                boolean isFind = false;
                                                                                // Shifting by 24 and masking with 0xFF keeps the top
                                                                                // byte in 0 to 255 even when the value is negative,
                                                                                // before converting that category with
                                                                                // DevCategoryToHealth.
                                                                                int dbID = DeviceModel.DevCategoryToHealth(selectedDeviceModel.GetDeviceModelValue() >> 24 & 0xFF);
                                                                                // Copies the existing entries into a new array and
                                                                                // notes whether the category id is already among
                                                                                // them.
                                                                                for (int k=0; k<userSetInfoLength; k++) {
                                                                                    int devDBID = userSetInfoJSONArray.getInt(k);
                                                                                    userSetJSONArray.put(devDBID);
                                                                                    if (devDBID == dbID) {
                                                                                        isFind = true;
                                                                                    }
                                                                                }
                                                                                // Writes only when the id is missing: setinfo [1,4]
                                                                                // with id 6 becomes [1,4,6], while id 4 writes
                                                                                // nothing. The same JSON goes to the local database
                                                                                // and then to HT2CApi.
                                                                                if (!isFind) {
                                                                                    userSetJSONArray.put(dbID);

                                                                                    try {
                                                                                        userSetJSONObject.put("surveymemberid", mBlueDevUserIdList.get(i).mSurveyMemberList.get(j).getDbid());
                                                                                        userSetJSONObject.put("setinfo", userSetJSONArray);
                                                                                        userSetJSONObject.put("settype", 2);
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    Log.d("modUserSet", userSetJSONObject.toString());
                                                                                    DataBaseUntil.modUserSet(userSetJSONObject.toString());
                                                                                    HT2CApi.modUserSet(userSetJSONObject.toString());
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // Dismissing, toasting and finishing come after
                                                            // every member has been processed, matching the
                                                            // cancel path.
                                                            dialog.dismiss();
                                                            Toast.makeText(BlueDevDetailActivity.this, getString(R.string.addtogatewaysuc), Toast.LENGTH_SHORT).show();
                                                            Intent intent = getIntent();
                                                            setResult(2010, intent);
                                                            finish();
                                                        }
                                                    })
                                                    .create(R.style.QMUI_Dialog).show();
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        BlueDevDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BlueDevDetailActivity.this, getString(R.string.operatefail), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        registerRefreshDevManage();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_sync_bluedev) {
            // Nothing is sent until a model is chosen, because the title, type and model value all
            // come from it.
            if (selectedDeviceModel == null) {
                Toast.makeText(BlueDevDetailActivity.this, getString(R.string.selecthosttype), Toast.LENGTH_SHORT).show();

                return;
            }

            JSONObject setdevJSONObject = new JSONObject();
            JSONArray setSubDevJSONArray = new JSONArray();

            JSONObject setSubDevJSONObject = new JSONObject();
            try {
                // Builds {"setdev":[{...}]} holding exactly one device, which matches the reply
                // handler's check for a single returned element.
                setSubDevJSONObject.put("ssid", scanBlueDev.getSsid());
                setSubDevJSONObject.put("title", getString(selectedDeviceModel.GetDeviceModelNameRes()));
                setSubDevJSONObject.put("name", etDevName.getText().toString());
                setSubDevJSONObject.put("type", selectedDeviceModel.GetAddressType());
                setSubDevJSONObject.put("devicemodel", selectedDeviceModel.GetDeviceModelValue());

                setSubDevJSONObject.put("binddev", nDevDBID);
                // Sends the switch state even when the row is hidden.
                setSubDevJSONObject.put("autoupgrade", switchAutoUpgrade.isChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setSubDevJSONArray.put(setSubDevJSONObject);

            try {
                setdevJSONObject.put("setdev", setSubDevJSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The call returns without changing the UI; the outcome arrives later in the listener
            // set in onCreate.
            HT2CApi.syncBlueDev(setdevJSONObject.toString());
        }
        else if (v.getId() == R.id.layout_devmodel) {
            // A fixed single model cannot be changed, so the sheet is not opened.
            if ((scanBlueDev != null) && (scanBlueDev.getModelList().size() == 1)) {
                return;
            }

            QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
            builder
                    .setGravityCenter(true)
                    .setSkinManager(QMUISkinManager.defaultInstance(this))
                    .setTitle(getString(R.string.bledevtype))
                    .setAddCancelBtn(false)
                    .setAllowDrag(true)
                    .setNeedRightMark(true)
                    .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                        @Override
                        public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                            // The position maps straight into the model list because the items
                            // below are added in that list's order.
                            selectDevModelIndex = position;
                            selectedDeviceModel = scanBlueDev.getModelList().get(position);
                            selectChangeDevModel();
                            dialog.dismiss();
                        }
                    });
            // Marks the previous pick when the sheet is reopened.
            if (selectDevModelIndex >= 0) {
                builder
                        .setCheckedIndex(selectDevModelIndex);
            }
            for (int i=0; i<scanBlueDev.getModelList().size(); i++) {
                builder
                        .addItem(ContextCompat.getDrawable(BlueDevDetailActivity.this, scanBlueDev.getModelList().get(i).GetResourceID()),
                                getString(scanBlueDev.getModelList().get(i).GetDeviceModelNameRes()));
            }

            builder.build().show();
        }
        else if (v.getId() == R.id.layout_devversion) {
            // The upgrade screen gets the parent dbid and the stored device's dbid.
            Intent devUpgradeIntent = new Intent(BlueDevDetailActivity.this, SubDevUpgradeStepOneActivity.class);
            devUpgradeIntent.putExtra("subdevupgrade_devid", nDevDBID);
            devUpgradeIntent.putExtra("subdevupgrade_subdevid", blueDev.getDbid());
            startActivity(devUpgradeIntent);
        }
    }

    private void selectChangeDevModel() {
        // Cleared first so a rebuild does not duplicate slots; member choices made before a model
        // change are dropped.
        mBlueDevUserIdList.clear();
        // Stays 0 when no model is selected, and that 0 is passed both to GetDevUserList and to
        // the adapter.
        int deviceModelValue = 0;
        if (selectedDeviceModel != null) {
            tvDevmodel.setText(getString(selectedDeviceModel.GetDeviceModelNameRes()));
            ivDevmodel.setImageResource(selectedDeviceModel.GetResourceID());
            ivDevmodel.setVisibility(View.VISIBLE);

            // In add mode every model pick resets the name to the model name; in modify mode the
            // current name is kept.
            if (mEditType == 1) {
                etDevName.setText(getString(selectedDeviceModel.GetDeviceModelNameRes()));
            }
            deviceModelValue = selectedDeviceModel.GetDeviceModelValue();
        }

        ArrayList<DevUser> devUserList = new ArrayList<>();
        // The last argument is true exactly when a parent dbid is present.
        if (nDevDBID == 0) {
            DeviceModel.GetDevUserList(BlueDevDetailActivity.this, deviceModelValue, devUserList, false);
        }
        else {
            DeviceModel.GetDevUserList(BlueDevDetailActivity.this, deviceModelValue, devUserList, true);
        }
        for (int i=0; i<devUserList.size(); i++) {
            DevUser devUser = devUserList.get(i);
            BlueDevUserId blueDevUserId = new BlueDevUserId();
            blueDevUserId.setDevUserid(devUser.getUserID());
            if (mEditType == 1) {
                // In add mode each slot starts with the member returned by
                // Constants.getSurveyMember(0), when there is one.
                SurveyMemberEntity surveyMember = Constants.getSurveyMember(0);
                if (surveyMember != null) {
                    blueDevUserId.mSurveyMemberList.add(surveyMember);
                }
            }
            else if ((mEditType == 2) && (blueDev != null)) {
                // In modify mode each slot receives the members of every stored user entry whose
                // devuserid equals the slot's user id.
                for (int j=0; j<blueDev.mUserList.size(); j++) {
                    if (blueDev.mUserList.get(j).getDevUserid() == devUser.getUserID()) {
                        for (int k=0; k<blueDev.mUserList.get(j).mSurveyMemberList.size(); k++) {
                            blueDevUserId.mSurveyMemberList.add(blueDev.mUserList.get(j).mSurveyMemberList.get(k));
                        }
                    }
                }
            }
            mBlueDevUserIdList.add(blueDevUserId);
        }
        // The adapter gets the model value together with the rebuilt list.
        mAdapter.updateV20(deviceModelValue, mBlueDevUserIdList);
    }

    public void registerRefreshDevManage() {
        // The null check makes repeated calls register only once.
        if (refreshDevManageReceiver == null) {
            refreshDevManageReceiver = new RefreshDevManageReceiver();
            IntentFilter filter = new IntentFilter();
            // Both actions are delivered to the one receiver, which dispatches on the action.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(Constants.REFRESH_BLUEDEVRECEIVER_ACTION);
            filter.addAction(Constants.REFRESH_DEVUPGRADECHECK);

            registerReceiver(refreshDevManageReceiver, filter);
        }
    }

    /**
     * Shows the version row only for a single-model HTC_HDM_BO_HT_BO1. The auto-upgrade row also
     * needs a bind device id. This method never hides rows, only the upgrade mark, so calling
     * it again from the receiver refreshes the texts and the upgrade mark.
     */
    private void setDevCheckUpgrade()
    {
        if ((scanBlueDev != null) && (scanBlueDev.getModelList().size() == 1) &&
                scanBlueDev.getModelList().get(0) == DeviceModel.HealthDeviceModel.HTC_HDM_BO_HT_BO1) {
            viewDevVersion.setVisibility(View.VISIBLE);
            layoutDevVersion.setVisibility(View.VISIBLE);

            if (nDevDBID != 0) {
                viewAutoUpgrade.setVisibility(View.VISIBLE);
                layoutAutoUpgrade.setVisibility(View.VISIBLE);
                switchAutoUpgrade.setVisibility(View.VISIBLE);
            }
            if (blueDev != null) {
                tvDevVersion.setText(blueDev.getDevversion());
                switchAutoUpgrade.setChecked(blueDev.getDevAutoUpgrade());

                // Constants.subDevUpgradeRequiredShowCheck decides the mark, and the else branch
                // hides it again after an earlier refresh showed it.
                if (Constants.subDevUpgradeRequiredShowCheck(blueDev)) {
                    ivDevUpgrade.setVisibility(View.VISIBLE);
                } else {
                    ivDevUpgrade.setVisibility(View.GONE);
                }
            }
        }
    }

    public class RefreshDevManageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.REFRESH_BLUEDEVRECEIVER_ACTION.equals(intent.getAction())) {

            }
            else if (Constants.REFRESH_DEVUPGRADECHECK.equals(intent.getAction())) {

                // blueDev is not reloaded here; the refresh reads the same object fetched in
                // onCreate.
                setDevCheckUpgrade();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerRefreshDevManage in onCreate, which always leaves the field non-null.
        unregisterReceiver(refreshDevManageReceiver);
        // BlueDevActivity underneath set this listener once and refreshes its list on each sync reply.
        HT2CResponse.setSyncBlueDevListener(response -> NetRequest.refreshSubDev());

        super.onDestroy();
    }
}
