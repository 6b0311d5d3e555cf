/*
 * Shows and edits the settings of one managed device, picked by an index into
 * Constants.mManageDeviceList that the caller passes in. onCreate builds a single list section of
 * rows and registers three HT2CResponse listeners; DelDeviceHandler carries the rename and delete
 * results to the UI thread, while the settings result is shown through runOnUiThread. User actions
 * are sent as HT2CApi or NetRequest requests, and their answers come back through those listeners
 * or through RefreshDevManageReceiver broadcasts. refreshDevInfo re-reads the shared device list
 * on resume and on refresh broadcasts, so the rows follow changes made in other screens. onDestroy
 * detaches the listeners only if this instance is still the one the static handler points to.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.dialog.SeekbarDialog;
import com.belvolix.health.entity.DevState;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.health.pojo.ErrorResult;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.google.gson.Gson;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen holds no copy of the device data; each action re-reads the shared list entry at
 * mDeviceIdex, so it sees whatever the latest device refresh has stored there.
 */
public class DeviceGeneralSettingActivity2 extends AppCompatActivity {
    private static final String TAG = "DeviceGeneralSettingActivity2";
    /**
     * Handler owned by this instance. onDestroy uses it to drop pending messages and to tell
     * whether the static mHandler still belongs to this screen.
     */
    private DelDeviceHandler mDelDeviceHandler;
    /**
     * Static so that the HT2CResponse callbacks, which outlive any one screen, post to the handler
     * of the newest instance. If a second instance opens, it replaces this reference, and the
     * older one then leaves the listeners in place when it is destroyed.
     */
    private static DelDeviceHandler mHandler;
    /**
     * The message codes tell dispatchMessage how to read msg.obj: the rename result, the delete
     * result, or no payload for a list refresh.
     */
    private static final int MSG_WHAT_MOD_DEV_BIND = 1;
    private static final int MSG_WHAT_DEL_DEV_BIND = 2;
    private static final int MSG_WHAT_REFRESH_DEV_BIND = 3;
    private TextView tvStatusbar;
    private DevManage mDevManage;
    private QMUICommonListItemView itemWithDeviceName;
    private QMUICommonListItemView itemBlueDev;
    private QMUICommonListItemView itemLight;
    private QMUICommonListItemView itemVol;
    private QMUICommonListItemView itemDeviceUpdate;
    private QMUICommonListItemView itemBlue;
    /**
     * Position of the device in Constants.mManageDeviceList. It stays 0 when the starting intent
     * has no "device_data" extra, and it is passed on unchanged to every child screen this one
     * opens.
     */
    private int mDeviceIdex = 0;
    QMUIGroupListView mGroupListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_general_setting2);

        // The status-bar placeholder view takes the real status-bar height. This is needed because
        // translucent() below lets the layout draw under the system bar.
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(DeviceGeneralSettingActivity2.this);

        Intent intent = getIntent();
        if (intent != null) {
            // The same "device_data" key is used below when child screens are started, so those
            // screens get the same index.
            mDeviceIdex = intent.getIntExtra("device_data", 0);
        }
        // This lookup has no bounds check, unlike refreshDevInfo, so the caller must pass an index
        // that exists in the list.
        mDevManage = Constants.mManageDeviceList.get(mDeviceIdex);


        // The handler is created here on the main thread. Messages sent to it from the library
        // callback threads are therefore processed on the UI thread, where the toasts and finish()
        // can run.
        mDelDeviceHandler = new DelDeviceHandler();

        mHandler = mDelDeviceHandler;

        Toolbar toolbar = findViewById(R.id.tool_bar_back_devicegeneralsetting2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.general_setting));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The rename result arrives as raw JSON bytes. It is forwarded unchanged, and
        // DelDeviceHandler decodes it.
        HT2CResponse.setOnModDevBindListener(new HT2CResponse.OnModDevBindListener() {
            @Override
            public void bindResult(byte[] json) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_WHAT_MOD_DEV_BIND;
                msg.obj = json;
                mHandler.sendMessage(msg);
            }
        });

        // The delete result arrives the same way. DelDeviceHandler finishes the screen on success.
        HT2CResponse.setOnDelDevBindListener(new HT2CResponse.OnDelDevBindListener() {
            @Override
            public void bindResult(byte[] json) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_WHAT_DEL_DEV_BIND;
                msg.obj = json;
                mHandler.sendMessage(msg);
            }
        });
        // Handles the result of every HT2CApi.modDevSet call made here: the auto-upgrade switch,
        // the heartbeat beep switch, and the LED and beep percentage dialogs.
        HT2CResponse.setModDevSetListener(new HT2CResponse.OnModDevSetListener() {
            @Override
            public void moddevset(byte[] json) {
                // The bytes are turned into a String on the callback thread, but the parse and the
                // toast run on the UI thread. If the JSON has no "errcode", the JSONException is
                // only printed and no toast appears.
                final String devset = new String(json);
                LogUtil.d(TAG, "setModDevSetListener:" + devset);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject ret = new JSONObject(devset);
                            int errcode = ret.getInt("errcode");
                            if (errcode == 0) {
                                Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.modsuc), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.modfail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The device list is re-fetched after every settings reply, whether it reports
                // success, failure or bad JSON. This runs on the callback thread without waiting
                // for the UI runnable.
                NetRequest.getDevices(1);
            }
        });

        mGroupListView = findViewById(R.id.listview_devsetting);

        itemWithDeviceName = mGroupListView.createItemView(getString(R.string.devname));
        // This is the starting value only. refreshDevInfo overwrites it in onResume and after each
        // refresh broadcast.
        itemWithDeviceName.setDetailText(mDevManage.getName());
        itemWithDeviceName.setOrientation(1);
        itemWithDeviceName.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);


        itemBlueDev = mGroupListView.createItemView(getString(R.string.bluedev));
        itemBlueDev.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // The row turns red with a red dot when the check on the device's bluetooth sub-device
        // list returns true. This is set only once here, and refreshDevInfo does not change it
        // later.
        if (Constants.subDevListRequiredShowCheck(mDevManage.mBlueDevList)) {
            itemBlueDev.getTextView().setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            itemBlueDev.getDetailTextView().setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            itemBlueDev.setTipPosition(1);
            itemBlueDev.showRedDot(true);
        }


        itemLight = mGroupListView.createItemView(getString(R.string.lights));
        // The detail text follows showLedOrBeepSet: 0 reads as the "close" string, and any other
        // value as a percentage.
        showLedOrBeepSet(itemLight, mDevManage.getLedPercent());
        itemLight.setOrientation(1);
        itemLight.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        itemVol = mGroupListView.createItemView(getString(R.string.beepvol));
        showLedOrBeepSet(itemVol, mDevManage.getBeepPercent());
        itemVol.setOrientation(1);
        itemVol.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);


        QMUICommonListItemView itemGetDeviceRS = mGroupListView.createItemView(getString(R.string.devgetsysres));
        itemGetDeviceRS.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        QMUICommonListItemView itemSetDevNet = mGroupListView.createItemView(getString(R.string.renetconfig));
        itemSetDevNet.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        itemDeviceUpdate = mGroupListView.createItemView(getString(R.string.device_update));
        itemDeviceUpdate.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemDeviceUpdate.setOrientation(0);

        // The row is highlighted with the firmware file version only while an update is available.
        // refreshDevInfo repeats this logic and also resets the row to black when no update is
        // available.
        if (mDevManage.getDevUpdateEnable()) {
            itemDeviceUpdate.setDetailText(mDevManage.getDevFwFileVersion());
            itemDeviceUpdate.getTextView().setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            itemDeviceUpdate.getDetailTextView().setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            itemDeviceUpdate.setTipPosition(1);
            itemDeviceUpdate.showRedDot(true);
        }

        final QMUICommonListItemView itemAutoUpdate = mGroupListView.createItemView(getString(R.string.autoupgrade));
        itemAutoUpdate.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        // The initial state is set before the listener is attached, so filling in the stored value
        // sends no modDevSet request.
        if (mDevManage.getDevAutoUpgrade()) {
            itemAutoUpdate.getSwitch().setChecked(true);
        } else {
            itemAutoUpdate.getSwitch().setChecked(false);
        }
        // Toggling the switch while the device is offline (status 0) undoes the change and shows a
        // toast. CompoundButton does not notify listeners again for a setChecked call made from
        // inside its own listener, so undoing the change does not loop. When the device is online,
        // the new boolean is sent as "set", for example
        // {"devdbid":…,"modtype":"devautoupgrade","set":true}.
        itemAutoUpdate.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DevManage devManage = Constants.mManageDeviceList.get(mDeviceIdex);
                if (devManage.getStatus() == 0) {
                    itemAutoUpdate.getSwitch().setChecked(!b);
                    Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.devoffline), Toast.LENGTH_LONG).show();
                } else {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("devdbid", devManage.getDevdbid());
                        result.put("modtype", "devautoupgrade");
                        result.put("set", b);
                        HT2CApi.modDevSet(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        final QMUICommonListItemView itemBoHBBeep = mGroupListView.createItemView(getString(R.string.bohbbeep));
        itemBoHBBeep.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        // The device stores this flag as an int, where 1 means on. Any other value shows the
        // switch as off.
        if (1 == mDevManage.getBoHBBeep()) {
            itemBoHBBeep.getSwitch().setChecked(true);
        } else {
            itemBoHBBeep.getSwitch().setChecked(false);
        }
        // Works like the auto-upgrade switch, but sends 1 or 0 instead of a boolean, matching how
        // getBoHBBeep() is read above.
        itemBoHBBeep.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DevManage devManage = Constants.mManageDeviceList.get(mDeviceIdex);
                if (devManage.getStatus() == 0) {
                    itemBoHBBeep.getSwitch().setChecked(!b);
                    Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.devoffline), Toast.LENGTH_LONG).show();
                } else {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("devdbid", devManage.getDevdbid());
                        result.put("modtype", "bohbbeep");
                        if (b) {
                            result.put("set", 1);
                        } else {
                            result.put("set", 0);
                        }

                        HT2CApi.modDevSet(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // This switch has no initial state here. It is set only when a BROAD_REFRESH_DEVSTATE
        // broadcast for this device arrives, in answer to the getDevState request made at the end
        // of onCreate.
        itemBlue = mGroupListView.createItemView(getString(R.string.bluework));
        itemBlue.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        // Uses a click listener rather than a checked-change listener. When the receiver calls
        // setChecked, no device-control request is sent; only a real user tap sends one.
        itemBlue.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs, the tap has already flipped the switch. When the
                // device is offline, flipping it again puts it back where it was.
                if (mDevManage == null || mDevManage.getStatus() == 0) {
                    itemBlue.getSwitch().setChecked(!itemBlue.getSwitch().isChecked());
                    Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.devoffline), Toast.LENGTH_LONG).show();
                } else {
                    // The two requests differ only in the third argument: 0 when the switch is now
                    // on and 1 when it is off. This is the same mapping the state broadcast uses
                    // for getBleClose. The returned request id is stored so the receiver can match
                    // the reply to this request.
                    if (itemBlue.getSwitch().isChecked()) {
                        devCtrlReqID = NetRequest.devCtrl(mDevManage.getDevdbid(), 1, 0, 0, 0);
                    } else {
                        devCtrlReqID = NetRequest.devCtrl(mDevManage.getDevdbid(), 1, 1, 0, 0);
                    }
                }
            }
        });
        itemBlue.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });


        QMUICommonListItemView itemNet = mGroupListView.createItemView(getString(R.string.netinfo));
        itemNet.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        QMUICommonListItemView itemDeleteDevice = mGroupListView.createItemView(getString(R.string.deldevice));
        itemDeleteDevice.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);

        // One listener serves every row. It tells the rows apart by comparing the clicked view
        // with each item reference, so each row must be added with this listener to respond.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    // The rename dialog checks the length before sending anything. For example, a
                    // 33-character name or an empty name only shows a toast and keeps the dialog
                    // open, while a name of 1 to 32 characters is sent.
                    if (v == itemWithDeviceName) {
                        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(DeviceGeneralSettingActivity2.this);
                        builder.setTitle(getString(R.string.device_name))
                                .setSkinManager(QMUISkinManager.defaultInstance(DeviceGeneralSettingActivity2.this))
                                .setPlaceholder(getString(R.string.inputbledevname))
                                .setDefaultText(mDevManage.getName())
                                .setInputType(InputType.TYPE_CLASS_TEXT)
                                .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .addAction(getString(R.string.ok), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        String devName = builder.getEditText().getText().toString();
                                        if (devName.length() > 32) {
                                            Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.namelencheck), Toast.LENGTH_SHORT).show();
                                            return;
                                        } else if (devName.length() == 0) {
                                            Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.nameisempty), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // A bind change sends every bind field, so the current
                                        // limit and power values are copied over unchanged and
                                        // only the name differs. The result returns through
                                        // OnModDevBindListener as MSG_WHAT_MOD_DEV_BIND.
                                        HT2CApi.ModDevBind modDevBind = new HT2CApi.ModDevBind();
                                        modDevBind.devname = devName.getBytes();
                                        modDevBind.devbindid = mDevManage.getDbid();
                                        modDevBind.limittime = mDevManage.getLimittime();
                                        modDevBind.limittimetype = mDevManage.getLimittimetype();
                                        modDevBind.power = mDevManage.getPower();
                                        modDevBind.powertype = mDevManage.getPowertype();
                                        HT2CApi.modDevBind(modDevBind, 1);
                                        dialog.dismiss();
                                    }
                                }).create(R.style.QMUI_Dialog).show();
                    } else if (v == itemBlueDev) {
                        // The same extras are sent when the newbie-guide highlight on this row is
                        // tapped, so both ways into BlueDevActivity behave the same.
                        Intent blueDevActivity = new Intent(DeviceGeneralSettingActivity2.this, BlueDevActivity.class);
                        blueDevActivity.putExtra("showsyncrlt", true);
                        blueDevActivity.putExtra("deviceindex", mDeviceIdex);
                        startActivity(blueDevActivity);
                    } else if (v == itemLight) {
                        // selectLedOrBeep uses 0 for the LED brightness and 1 for the beep volume.
                        selectLedOrBeep(0);
                    } else if (v == itemVol) {
                        selectLedOrBeep(1);
                    } else if (v == itemDeviceUpdate) {

                        final DevManage devManage = Constants.mManageDeviceList.get(mDeviceIdex);
                        // The offline check comes first. After it, powertype 1 shows a refusal
                        // toast, powertype 0 opens the update screen, and any other powertype does
                        // nothing.
                        if (devManage.getStatus() == 0) {
                            Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.devoffline), Toast.LENGTH_LONG).show();
                        } else {
                            if (devManage != null && devManage.getPowertype() == 1) {
                                Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.power_type_zero), Toast.LENGTH_SHORT).show();
                            } else if (devManage != null && devManage.getPowertype() == 0) {
                                Intent intent = new Intent(DeviceGeneralSettingActivity2.this, DeviceUpdateActivity.class);
                                intent.putExtra("device_data", mDeviceIdex);
                                startActivity(intent);
                            }
                        }
                    } else if (v == itemGetDeviceRS) {

                        final DevManage devManage = Constants.mManageDeviceList.get(mDeviceIdex);
                        if (devManage.getStatus() == 0) {
                            Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.devoffline), Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(DeviceGeneralSettingActivity2.this, DevGetSysResActivity.class);
                            intent.putExtra("device_data", mDeviceIdex);
                            startActivity(intent);
                        }
                    } else if (v == itemNet) {
                        if (mDevManage == null || mDevManage.getStatus() == 0) {
                            Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.devoffline), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(DeviceGeneralSettingActivity2.this, DeviceNetStateActivity.class);
                        intent.putExtra("device_data", mDeviceIdex);
                        startActivity(intent);
                    } else if (v == itemSetDevNet) {
                        // Reconfiguring the network needs bluetooth to be on, judged by the
                        // current state of the itemBlue switch. That state reflects the last state
                        // broadcast or the user's last tap.
                        if (itemBlue.getSwitch().isChecked()) {
                            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(DeviceGeneralSettingActivity2.this);
                            builder.setTitle(getString(R.string.warning))
                                    .setMessage(getString(R.string.netreconfigcheck))
                                    .setSkinManager(QMUISkinManager.defaultInstance(DeviceGeneralSettingActivity2.this))
                                    .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .addAction(0, getString(R.string.ok), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            Intent intent = new Intent(DeviceGeneralSettingActivity2.this, BleReConfigStepActivity.class);
                                            intent.putExtra("device_data", mDeviceIdex);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }).create(R.style.QMUI_Dialog).show();
                        } else {
                            Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.bluedevclose), Toast.LENGTH_SHORT).show();
                        }
                    } else if (v == itemDeleteDevice) {
                        // Deleting follows the same powertype rule as updating: 1 is refused, 0
                        // asks for confirmation, and any other value does nothing. Unlike
                        // updating, it does not check whether the device is online.
                        final DevManage devManage = Constants.mManageDeviceList.get(mDeviceIdex);
                        if (devManage != null && devManage.getPowertype() == 1) {
                            Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.power_type_zero), Toast.LENGTH_SHORT).show();
                        } else if (devManage != null && devManage.getPowertype() == 0) {
                            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(DeviceGeneralSettingActivity2.this);
                            builder.setTitle(getString(R.string.warning))
                                    .setMessage(getString(R.string.delcheck) + "(" + devManage.getName() + ")")
                                    .setSkinManager(QMUISkinManager.defaultInstance(DeviceGeneralSettingActivity2.this))
                                    .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .addAction(0, getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {

                                            // The reply to this request comes back through
                                            // OnDelDevBindListener. On success, DelDeviceHandler
                                            // refreshes the list and closes this screen.
                                            HT2CApi.delDevBind(devManage.getDbid(), devManage.getDevdbid());

                                            dialog.dismiss();
                                        }
                                    }).create(R.style.QMUI_Dialog).show();
                        }
                    }
                }
            }
        };
        // The order in which items are added here sets the order of the rows on screen,
        // independent of the order they were created above.
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(DeviceGeneralSettingActivity2.this);
        section.setUseTitleViewForSectionSpace(false);
        section.addItemView(itemWithDeviceName, onClickListener);
        section.addItemView(itemBlue, onClickListener);
        section.addItemView(itemBlueDev, onClickListener);
        section.addItemView(itemLight, onClickListener);
        section.addItemView(itemVol, onClickListener);
        section.addItemView(itemGetDeviceRS, onClickListener);
        section.addItemView(itemSetDevNet, onClickListener);
        section.addItemView(itemNet, onClickListener);
        section.addItemView(itemDeviceUpdate, onClickListener);
        section.addItemView(itemAutoUpdate, onClickListener);
        section.addItemView(itemBoHBBeep, onClickListener);
        section.addItemView(itemDeleteDevice, onClickListener);
        section.addTo(mGroupListView);

        if (intent != null) {
            // Shown only when the caller asks for it. alwaysShow(true) makes the guide appear
            // every time the flag is set, not just the first time.
            if (intent.getBooleanExtra("dev_showguid", false)) {
                // onCreate already runs on the UI thread, so this runnable runs at once rather
                // than later.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HighlightOptions highlightOptions = new HighlightOptions.Builder()
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        controllerGuid.remove();
                                        Intent blueDevActivity = new Intent(DeviceGeneralSettingActivity2.this, BlueDevActivity.class);
                                        blueDevActivity.putExtra("showsyncrlt", true);
                                        blueDevActivity.putExtra("deviceindex", mDeviceIdex);
                                        startActivity(blueDevActivity);
                                    }
                                })
                                .build();

                        controllerGuid = NewbieGuide.with(DeviceGeneralSettingActivity2.this)
                                .setLabel("devicegeneralsetting_view_guide")
                                .alwaysShow(true)
                                .addGuidePage(GuidePage.newInstance()
                                        .addHighLightWithOptions(itemBlueDev, highlightOptions)
                                        .setLayoutRes(R.layout.view_guide_rv1)
                                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                            @Override
                                            public void onLayoutInflated(View view, Controller controller) {
                                                TextView textView = view.findViewById(R.id.tv);
                                                textView.setText(getString(R.string.clicktoaddsurveydev));
                                            }
                                        }))
                                .show();
                    }
                });
            }
        }

        // Registers the broadcast receiver once. onDestroy unregisters it.
        registerRefreshDevManage();

        // Asks for the live device state. The reply arrives as a BROAD_REFRESH_DEVSTATE broadcast,
        // which sets the bluetooth switch.
        if (mDevManage != null) {
            NetRequest.getDevState(mDevManage.getDevdbid());
        }
    }

    /**
     * Shows a percentage row. For example, 0 shows the "close" string and 40 shows "40%".
     */
    private void showLedOrBeepSet(QMUICommonListItemView item, int value) {
        if (value == 0) {
            item.setDetailText(getString(R.string.close));
        } else {
            item.setDetailText(value + "%");
        }
    }

    /**
     * Opens a 0–100 slider for type 0 (LED brightness) or type 1 (beep volume), starting at the
     * device's stored value. Any other type gives an empty title and a starting value of 0, and
     * saving then does nothing.
     */
    private void selectLedOrBeep(final int type) {
        final DevManage devManage = Constants.mManageDeviceList.get(mDeviceIdex);
        if (devManage == null) {
            // Returns quietly when there is no device entry, and with an offline toast when the
            // device's status is 0, before any dialog is built.
            return;
        }
        if (devManage.getStatus() == 0) {
            Toast.makeText(this, getString(R.string.devoffline), Toast.LENGTH_LONG).show();
            return;
        }
        String titleStr = "";
        int max = 100;
        int min = 0;
        int defData = 0;
        if (type == 0) {
            titleStr = getString(R.string.lights);
            defData = devManage.getLedPercent();
        } else if (1 == type) {
            titleStr = getString(R.string.beepvol);
            defData = devManage.getBeepPercent();
        }

        SeekbarDialog dialog = new SeekbarDialog(DeviceGeneralSettingActivity2.this, R.style.BottomDialogStyle
                , titleStr, max, min, defData, new SeekbarDialog.SeekbarListener() {
            @Override
            public void onSaveClick(int data) {
                // The row text is updated right away with the chosen value, before the device
                // confirms it. The modDevSet reply only shows a success or failure toast and
                // re-fetches the device list.
                if (type == 0) {
                    showLedOrBeepSet(itemLight, data);
                    JSONObject result = new JSONObject();
                    try {
                        result.put("devdbid", devManage.getDevdbid());
                        result.put("modtype", "ledpercent");
                        result.put("set", data);
                        HT2CApi.modDevSet(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (1 == type) {
                    showLedOrBeepSet(itemVol, data);
                    JSONObject result = new JSONObject();
                    try {
                        result.put("devdbid", devManage.getDevdbid());
                        result.put("modtype", "beeppercent");
                        result.put("set", data);
                        HT2CApi.modDevSet(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Handles messages on the main thread. It overrides dispatchMessage, not handleMessage, so
     * every message goes through this switch directly.
     */
    class DelDeviceHandler extends Handler {
        public DelDeviceHandler() {
        }

        public DelDeviceHandler(Looper looper) {
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_DEL_DEV_BIND:
                    String jsonstr = new String((byte[]) msg.obj);
                    Gson gson = new Gson();
                    // Both results are decoded into ErrorResult, and error_code 0 counts as
                    // success.
                    ErrorResult errorResult = gson.fromJson(jsonstr, ErrorResult.class);
                    if (errorResult.getError_code() == 0) {
                        // After a successful delete the device list is re-fetched before the
                        // screen closes, so the screen shown next can pick up the smaller list.
                        NetRequest.getDevices(2);
                        Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.del_success), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.del_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_WHAT_MOD_DEV_BIND:
                    String jsonstr2 = new String((byte[]) msg.obj);
                    Gson gson2 = new Gson();
                    ErrorResult errorResult2 = gson2.fromJson(jsonstr2, ErrorResult.class);
                    if (errorResult2.getError_code() == 0) {
                        // After a successful rename the list is re-fetched. The new name then
                        // shows through a refresh broadcast and refreshDevInfo.
                        NetRequest.getDevices(10);
                        Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DeviceGeneralSettingActivity2.this, getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_WHAT_REFRESH_DEV_BIND:
                    // Comes from the receiver. It is routed through the handler so the refresh
                    // runs as a queued main-thread message.
                    refreshDevInfo();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back into view, including right after onCreate. This
        // picks up changes made in child screens such as the firmware update screen.
        refreshDevInfo();
    }

    /**
     * Re-reads the device entry from the shared list. If the index is now past the end of the
     * list, for example after a device was removed, mDevManage stays null and the rows are left
     * unchanged.
     */
    private void refreshDevInfo() {

        mDevManage = null;
        if (mDeviceIdex < Constants.mManageDeviceList.size()) {
            mDevManage = Constants.mManageDeviceList.get(mDeviceIdex);
        }
        if (mDevManage != null) {
            // Each item is null-checked before use, and the update row is fully repainted in both
            // branches. This means a pending-update highlight is also cleared once
            // getDevUpdateEnable() turns false.
            if (itemDeviceUpdate != null) {
                if (mDevManage.getDevUpdateEnable()) {
                    itemDeviceUpdate.setDetailText(mDevManage.getDevFwFileVersion());
                    itemDeviceUpdate.getTextView().setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    itemDeviceUpdate.getDetailTextView().setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    itemDeviceUpdate.setTipPosition(1);
                    itemDeviceUpdate.showRedDot(true);
                } else {
                    itemDeviceUpdate.setDetailText("");
                    itemDeviceUpdate.getTextView().setTextColor(getResources().getColor(android.R.color.black));
                    itemDeviceUpdate.getDetailTextView().setTextColor(getResources().getColor(android.R.color.black));
                    itemDeviceUpdate.setTipPosition(1);
                    itemDeviceUpdate.showRedDot(false);
                }
            }
            if (itemWithDeviceName != null) {
                itemWithDeviceName.setDetailText(mDevManage.getName());
            }
        }

    }

    /**
     * Created lazily by registerRefreshDevManage. Its non-null value is what blocks a second
     * registration.
     */
    private RefreshDevManageReceiver refreshDevManageReceiver = null;

    public void registerRefreshDevManage() {
        if (refreshDevManageReceiver == null) {
            refreshDevManageReceiver = new RefreshDevManageReceiver();
            IntentFilter filter = new IntentFilter();
            // The priority only matters for ordered broadcasts, where it lets this receiver run
            // early.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(Constants.REFRESH_DEVMANAGE_ACTION);
            filter.addAction(Constants.BROAD_REFRESH_DEVSTATE);
            filter.addAction(Constants.BROAD_DEVCTRL_RESPONES);
            registerReceiver(refreshDevManageReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering assumes registerRefreshDevManage ran in onCreate.
        unregisterReceiver(refreshDevManageReceiver);
        // Drops any queued result or refresh messages so none of them runs after the screen is
        // gone.
        mDelDeviceHandler.removeCallbacksAndMessages(null);
        // The global listeners are cleared only when no newer instance has taken over mHandler.
        // This way, destroying an older screen does not cut off callbacks meant for the current
        // one.
        if (mHandler == mDelDeviceHandler) {
            HT2CResponse.setOnModDevBindListener(null);
            HT2CResponse.setOnDelDevBindListener(null);
            HT2CResponse.setModDevSetListener(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Handles three broadcasts: device-list refreshes, live device state, and replies to
     * device-control requests.
     */
    public class RefreshDevManageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.REFRESH_DEVMANAGE_ACTION.equals(intent.getAction())) {
                // Passes the refresh to the handler instead of calling refreshDevInfo directly.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_WHAT_REFRESH_DEV_BIND;
                mHandler.sendMessage(msg);
            } else {
                if (Constants.BROAD_REFRESH_DEVSTATE.equals(intent.getAction())) {
                    // State broadcasts for other devices are ignored by comparing the devdbid. A
                    // bleClose value of 0 shows the bluetooth switch as on, and any other value
                    // shows it as off.
                    DevState devState = intent.getParcelableExtra("data_refreshdevstate_devstate");
                    if (devState != null && mDevManage != null) {
                        if (devState.getDevDBID() == mDevManage.getDevdbid()) {
                            if (devState.getBleClose() == 0) {
                                itemBlue.getSwitch().setChecked(true);
                            } else {
                                itemBlue.getSwitch().setChecked(false);
                            }
                        }
                    }
                } else if (Constants.BROAD_DEVCTRL_RESPONES.equals(intent.getAction())) {
                    String data = intent.getStringExtra("data_devctrl_rsp");
                    try {
                        // If data is null or not JSON, the exception is printed and the broadcast
                        // is ignored. Replies without "devdbid" are skipped.
                        JSONObject ret = new JSONObject(data);
                        if (ret.has("devdbid")) {
                            // Responses tagged with another request id are ignored
                            boolean devCtrl = false;
                            if (ret.has("reqid")) {
                                if (ret.getInt("reqid") == devCtrlReqID) {
                                    devCtrl = true;
                                }
                            } else {
                                // A reply with no request id is always accepted.
                                devCtrl = true;
                            }
                            if (devCtrl) {
                                Log.d(TAG, "setDevCtrlListener:getDevState,devdbid=" + ret.getInt("devdbid"));
                                // Each accepted reply triggers a new state request for that
                                // device. The answer then sets the bluetooth switch through the
                                // BROAD_REFRESH_DEVSTATE branch above.
                                NetRequest.getDevState(ret.getInt("devdbid"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Set when the newbie guide is shown. The highlight's click listener uses it to remove the
     * overlay.
     */
    Controller controllerGuid = null;
    /**
     * Request id returned by the last NetRequest.devCtrl call from the bluetooth switch. It is 0
     * until the first tap and is compared with "reqid" in device-control replies.
     */
    private int devCtrlReqID = 0;

}
