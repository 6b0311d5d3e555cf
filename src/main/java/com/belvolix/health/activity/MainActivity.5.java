package com.belvolix.health.activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belvolix.health.R;
import com.belvolix.health.base.ActivityCollector;
import com.belvolix.health.common.ClsUtils;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.SurveyDevDataParse;
import com.belvolix.health.entity.BleDevice;
import com.belvolix.health.fragment.HomeFragment;
import com.belvolix.health.fragment.OverviewFragment;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.health.utils.BleScanHelper;
import com.belvolix.ht2clib.HT2CApi;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功   能: 主页面
 */
public class MainActivity extends MyAppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static so that SurveyMemberSelectedChange can reach the fragments without an instance. They
     * are null until they are assigned.
     */
    public static HomeFragment homeFragment;        //健康测量页面
    public static OverviewFragment overviewFragment;//概览页面
    private static Context context;
    private long exitTime;

    private BluetoothAdapter mBluetoothAdapter; //蓝牙适配器
    private BleScanHelper mBleScanHelper;
    private BottomNavigationBar mBottomNavigationBar;

    private boolean bJumpToBuy = false;     //从测量页面跳转到商店
    private int nJumpPreSel = 0;            //跳转前Tab项

    /**
     * Scan length in milliseconds: 30 * 1000 = 30000, which is 30 s.
     */
    private int mScanTime = 30 * 1000;

    private boolean bBlueFindGateWay = false;

    /**
     * Parallel lists: the address at index i belongs to the device at index i. They must be filled
     * and cleared together, because the connect check reads both by the same index.
     */
    private List<String> blueDevAddrList = new ArrayList<>();
    private List<BleDevice> blueDeviceList = new ArrayList<>();


    private void bleConnect(final BlueDev blueDev) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Marks the device as connecting before any work starts, so the connect check does
                // not start a second connect for it.
                blueDev.bConnecting = true;
                Log.d("SoftGateWay", "bleConnect,1,blueDev:" + blueDev.getName());
                // Read and write positions are reset so a new connection starts from the beginning
                // of the device buffer.
                blueDev.setWritePos(0);
                blueDev.setReadPos(0);

                final DeviceModel.HealthDeviceModel gatt_device_cfg = blueDev.getHealthDeviceModel();
                final String[] tempCheckNotifyUUID = gatt_device_cfg.getNotifyCharUuid();
                final String[] tempCheckIndicateUUID = gatt_device_cfg.getIndicateCharUuid();
                Log.d("SoftGateWay", "bleConnect,2,blueDev:" + blueDev.getName());
                int devTmOut = 10;
                BleConnectOptions options = new BleConnectOptions.Builder()
                        .setConnectRetry(3)   // 连接失败重试3次
                        .setConnectTimeout(20 * devTmOut * 100)   // 连接超时20s
                        .setServiceDiscoverRetry(3)  // 发现服务失败重试3次
                        .setServiceDiscoverTimeout(10 * devTmOut * 100)  // 发现服务超时10s
                        .build();
                Log.d("SoftGateWay", "bleConnect,3,blueDev:" + blueDev.getName());

                final BluetoothClient mClient;
                mClient = new BluetoothClient(MainActivity.this);
                Log.d("SoftGateWay", "bleConnect,4,blueDev:" + blueDev.getName());

                blueDev.setBluetoothClient(mClient);
                Log.d("SoftGateWay", "bleConnect,5,blueDev:" + blueDev.getName());
                Log.d("SoftGateWay", "bleConnect,8,getSsid:" + blueDev.getSsid());

                // Only the client and options are built on the worker thread; the listeners and
                // the connect call are posted to the UI thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mClient.registerConnectStatusListener(blueDev.getSsid(), new BleConnectStatusListener() {
                            @Override
                            public void onConnectStatusChanged(String mac, int status) {
                                SurveyDevDataParse.connectStatus(MainActivity.this, blueDev, mac, status);
                            }
                        });

                        Log.d("SoftGateWay", "bleConnect,6,blueDev:" + blueDev.getName());
                        mClient.registerBluetoothBondListener(new BluetoothBondListener() {
                            @Override
                            public void onBondStateChanged(String mac, int bondState) {
                                // bondState = Constants.GATT_BOND_NONE, BOND_BONDING, BOND_BONDED
                                Log.d("SoftGateWay", "bleConnect,onBondStateChanged:" + bondState);
                            }
                        });

                        Log.d("SoftGateWay", "bleConnect,7,blueDev:" + blueDev.getName());
                        Log.d("SoftGateWay", "bleConnect,9,getSsid:" + blueDev.getSsid());

                        mClient.connect(blueDev.getSsid(), options, new BleConnectResponse() {
                            @Override
                            public void onResponse(int code, BleGattProfile data) {
                                Log.d("SoftGateWay", "bleConnect,10,getSsid:" + blueDev.getSsid() + ",code=" + code);

                                if (code == 0) {
                                    blueDev.setConnect(true);
                                    blueDev.setFirstRsp(true);
                                    Constants.BleDevConnectStateChange(context);
                                    for (BleGattService service : data.getServices()) {
                                        // UUIDs are matched as lowercase strings by prefix, so the
                                        // configured service and characteristic UUIDs may be
                                        // prefixes of the full ones.
                                        String tempCheckServiceUUID = ("" + service.getUUID()).toLowerCase();

                                        if (tempCheckServiceUUID.startsWith(gatt_device_cfg.getGattSvcUuid().toLowerCase())) {
                                            Log.d("SoftGateWay", "find service:" + blueDev.getName() + ":" + service.getUUID());

                                            for (BleGattCharacter character : service.getCharacters()) {
                                                String tempCheckCharacterUUID = ("" + character.getUuid()).toLowerCase();
                                                // An empty request UUID means no write
                                                // characteristic is looked up for this model.
                                                if (gatt_device_cfg.getRequestUUID().length() > 0) {
                                                    String tempCheckRequestUUID = gatt_device_cfg.getRequestUUID().toLowerCase();

                                                    if (tempCheckCharacterUUID.startsWith(tempCheckRequestUUID)) {
                                                        Log.d("SoftGateWay", "find request:" + blueDev.getName() + ":tempCheckRequestUUID=" + tempCheckRequestUUID);
                                                        Log.d("SoftGateWay", "find request:" + blueDev.getName() + ":character=" + character.getUuid());
                                                        blueDev.setBlueWriteNotifyUUID(character.getUuid());
                                                    }
                                                }
                                                if (null != tempCheckNotifyUUID) {
                                                    for (int i = 0; i < tempCheckNotifyUUID.length; i++) {
                                                        String tempCheckNotifyCharUuid = tempCheckNotifyUUID[i].toLowerCase();
                                                        // Empty entries are skipped, since startsWith with
                                                        // an empty prefix would match every characteristic.
                                                        if (tempCheckNotifyCharUuid.length() <= 0) {
                                                            continue;
                                                        }
                                                        if (tempCheckCharacterUUID.startsWith(tempCheckNotifyCharUuid)) {
                                                            Log.d("SoftGateWay", "find notify:" + blueDev.getName() + ":service=" + service.getUUID());
                                                            Log.d("SoftGateWay", "find notify:" + blueDev.getName() + ":character=" + character.getUuid());
                                                            // Each matching notify or indicate characteristic
                                                            // overwrites the stored service UUID, so the last
                                                            // match wins.
                                                            blueDev.setBlueServiceUUID(service.getUUID());
                                                            mClient.notify(blueDev.getSsid(), service.getUUID(), character.getUuid(), new BleNotifyResponse() {
                                                                @Override
                                                                public void onResponse(int code) {
                                                                    if (code == 0) {
                                                                        // notify success
                                                                        if (gatt_device_cfg.getSurveyBleRequest() != null) {
                                                                            Log.d("SoftGateWay", "surveyBleRequest,notify成功:" + blueDev.getName());
                                                                            gatt_device_cfg.getSurveyBleRequest().onRequest(MainActivity.this, blueDev);
                                                                        }
                                                                    } else {
                                                                        Log.d("SoftGateWay", "surveyBleRequest,notify失败:" + blueDev.getName());
                                                                    }
                                                                }

                                                                @Override
                                                                public void onNotify(UUID service, UUID character, byte[] value) {
                                                                    SurveyDevDataParse.notifyData_Recv(MainActivity.this, blueDev, service, character, value);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }

                                                if (null != tempCheckIndicateUUID) {
                                                    for (int i = 0; i < tempCheckIndicateUUID.length; i++) {
                                                        String tempCheckIndicateCharUuid = tempCheckIndicateUUID[i].toLowerCase();
                                                        if (tempCheckIndicateCharUuid.length() <= 0) {
                                                            continue;
                                                        }
                                                        if (tempCheckCharacterUUID.startsWith(tempCheckIndicateCharUuid)) {
                                                            Log.d("SoftGateWay", "find indicate:" + blueDev.getName() + ":service=" + service.getUUID());
                                                            Log.d("SoftGateWay", "find indicate:" + blueDev.getName() + ":character=" + character.getUuid());
                                                            blueDev.setBlueServiceUUID(service.getUUID());
                                                            mClient.indicate(blueDev.getSsid(), service.getUUID(), character.getUuid(), new BleNotifyResponse() {
                                                                @Override
                                                                public void onResponse(int code) {
                                                                    if (code == 0) {
                                                                        // indicate success
                                                                        if (gatt_device_cfg.getSurveyBleRequest() != null) {
                                                                            Log.d("SoftGateWay", "indicate成功:" + blueDev.getName());
                                                                            gatt_device_cfg.getSurveyBleRequest().onRequest(MainActivity.this, blueDev);
                                                                        }
                                                                    } else {
                                                                        Log.d("SoftGateWay", "indicate失败:" + blueDev.getName());
                                                                    }
                                                                }

                                                                @Override
                                                                public void onNotify(UUID service, UUID character, byte[] value) {
                                                                    // response notification
                                                                    SurveyDevDataParse.notifyData_Recv(MainActivity.this, blueDev, service, character, value);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // This runs once connection and discovery succeed, whether or
                                    // not a characteristic matched. Each notify or indicate
                                    // subscription that succeeds calls onRequest again, so it can
                                    // run more than once per connection.
                                    if (gatt_device_cfg.getSurveyBleRequest() != null) {
                                        gatt_device_cfg.getSurveyBleRequest().onRequest(MainActivity.this, blueDev);
                                    }
                                } else {
                                    // A failed connect clears the connected flag and reports the
                                    // state change. The connect check can then try again after a
                                    // later scan.
                                    blueDev.setConnect(false);
                                    Constants.BleDevConnectStateChange(context);
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Runs after every scan. It marks the configured devices that were found, counts misses for
     * the others, and starts a connect for each eligible device that is not connected. It does
     * nothing while the soft gateway is not working.
     */
    private void bleDevConnecetCheck() {
        if (false == Constants.softGateWayWork) {
            return;
        }

        Log.d("SoftGateWay", "blueDevAddrList.size():" + blueDevAddrList.size());

        for (int i = 0; i < blueDevAddrList.size(); i++) {
            Log.d("SoftGateWay", "blueDevAddrList." + i + ":" + blueDevAddrList.get(i));

            for (int j = 0; j < Constants.mBlueDevList.size(); j++) {
                // Addresses are compared ignoring case. Only the first configured device with that
                // address is updated.
                if (Constants.mBlueDevList.get(j).getSsid().equalsIgnoreCase(blueDevAddrList.get(i))) {
                    Constants.mBlueDevList.get(j).setScanNotFindCount(0);
                    Constants.mBlueDevList.get(j).setScanFind(true);
                    Constants.mBlueDevList.get(j).bleDevice = blueDeviceList.get(i);
                    break;
                }
            }
        }

        for (int i = 0; i < Constants.mBlueDevList.size(); i++) {
            BlueDev blueDev = Constants.mBlueDevList.get(i);
            DeviceModel.HealthDeviceModel gatt_device_cfg = blueDev.getHealthDeviceModel();
            boolean bCheck;
            if (blueDev.isScanFind()) {
                bCheck = true;
            } else {
                bCheck = false;
                // A device counts as missing only once it has been missed in more than one scan.
                // Only then is its connect delay cleared.
                if (blueDev.getScanNotFindCount() > 1) {
                    blueDev.u16ConnDelay = 0;
                }
            }
            // This model is always checked, even when the current scan did not find it.
            if (DeviceModel.HealthDeviceModel.HTC_HDM_BG_ROCHE_ACCU.GetDeviceModelValue() == gatt_device_cfg.GetDeviceModelValue()) {
                //罗氏血糖
                bCheck = true;
            }
            if (!bCheck) {
                blueDev.setScanNotFindCount(blueDev.getScanNotFindCount() + 1);
                continue;
            }
            Log.d("SoftGateWay", "blueDev,Name:" + blueDev.getName());
            Log.d("SoftGateWay", "isConnect:" + blueDev.isConnect());

            final String[] tempCheckNotifyUUID = gatt_device_cfg.getNotifyCharUuid();
            final String[] tempCheckIndicateUUID = gatt_device_cfg.getIndicateCharUuid();

            // 需有服务UUID及至少一个notify或indicate特征UUID
            if (!((gatt_device_cfg.getGattSvcUuid().length() > 0) && (((null != tempCheckNotifyUUID) && (tempCheckNotifyUUID.length > 0) && (tempCheckNotifyUUID[0].length() > 0)) || ((null != tempCheckIndicateUUID) && (tempCheckIndicateUUID.length > 0) && (tempCheckIndicateUUID[0].length() > 0))))) {
                continue;
            }
            // Skip devices that are already connected, still waiting out their connect delay, or
            // still connecting.
            if (blueDev.isConnect()) {
                continue;
            }
            if (blueDev.u16ConnDelay != 0) {
                continue;
            }
            if (blueDev.bConnecting) {
                continue;
            }
            Log.d("SoftGateWay", "isNeedPair:" + gatt_device_cfg.isNeedPair());

            boolean bConnectCheck = true;
            // Bond state is only read for devices found in this scan, because bleDevice is
            // refreshed only for those.
            if (gatt_device_cfg.isNeedPair() && blueDev.isScanFind()) {
                Log.d("SoftGateWay", "getBondState:" + blueDev.bleDevice.getDevice().getBondState());

                // An unbonded device is not connected in this pass. Bonding is started instead,
                // and a later check at scan finish can connect it once its state is no longer
                // BOND_NONE.
                if (blueDev.bleDevice.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                    bConnectCheck = false;

                    try {
                        ClsUtils.createBond(blueDev.bleDevice.getDevice().getClass(), blueDev.bleDevice.getDevice());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("SoftGateWay", "getBondState,Exception:" + e.getMessage());
                    }
                }
            }
            Log.d("SoftGateWay", "bConnectCheck:" + bConnectCheck);

            if (bConnectCheck) {
                bleConnect(blueDev);
            }
        }
    }

    /**
     * Ends a scan. It tells the app's own receivers, clears the scan flag so a new scan can start,
     * and then runs the connect check before the gateway work state is updated.
     */
    private void msgBlueScanFinish() {
        Intent intent = new Intent(Constants.BROAD_BLUESCAN_FINISH);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        MainActivity.this.sendBroadcast(intent);

        MainActivity.this.setProgressBarIndeterminateVisibility(false);
        Constants.bBlueScan = false;
        if (Constants.bTest) {
            bBlueFindGateWay = false;
        }
        Log.d("SoftGateWay", "msgBlueScanFinish:bBlueFindGateWay=" + bBlueFindGateWay);

        bleDevConnecetCheck();
        Constants.softGateWayCheckWorkState(MainActivity.this, false);
    }

    /**
     * 搜索手机所有的的蓝牙设备信息
     */
    private void ScanDevAction(boolean clearShow) {
        // Asking to enable Bluetooth does not wait for the user's answer. If the adapter is still
        // off when it is checked again below, no scan starts in this call.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);
        }

        // Only one scan runs at a time. clearShow only decides whether the user is told that a
        // scan is already running.
        if (Constants.bBlueScan) {
            if (clearShow) {
                Toast.makeText(this, getString(R.string.scaning), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Found flags and found lists are reset before scanning, so after the scan they reflect
        // only this scan.
        int i;
        for (i = 0; i < Constants.mBlueDevList.size(); i++) {
            Constants.mBlueDevList.get(i).setScanFind(false);
        }

        bBlueFindGateWay = false;
        blueDevAddrList.clear();
        blueDeviceList.clear();

        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            mBleScanHelper.startScanBle(mScanTime);
        } else {
            mBleScanHelper.startScanBle(mScanTime);
        }
        // The scan start state decides whether the start or the fail broadcast is sent. bBlueScan
        // is set only on success.
        if (mBleScanHelper.getScanState()) {
            Constants.bBlueScan = true;
            Intent intent = new Intent(Constants.BROAD_BLUESCAN_START);
            intent.setPackage(getPackageName());
            MainActivity.this.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(Constants.BROAD_BLUESCAN_FAIL);
            intent.setPackage(getPackageName());
            MainActivity.this.sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        Log.d("MainActivity", "onResume");

        // Coming back after a jump to the store puts back the tab that was selected before the
        // jump.
        if (bJumpToBuy) {
            bJumpToBuy = false;
            mBottomNavigationBar.selectTab(nJumpPreSel);
        }
        super.onResume();
    }

    /**
     * 清空数据库及内存中的历史概览数据，并向后台重新请求各检测项目的概览信息
     */
    public void queryOverview(boolean bSurveyHistoryOverview, int nSurveyType, int nSurveyMemberID, boolean bQuerySurveyOverview, int nTag) {
        Log.d(TAG, "queryOverview,bSurveyHistoryOverview=" + bSurveyHistoryOverview + ",nSurveyType=" + nSurveyType + ",nSurveyMemberID=" + nSurveyMemberID + ",bQuerySurveyOverview=" + bQuerySurveyOverview + ",nTag=" + nTag);
        if(bQuerySurveyOverview)
        {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("surveymemberid", nSurveyMemberID);
                HT2CApi.querySurveyOverview(jsonObject.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (bSurveyHistoryOverview) {
            if (nSurveyType >= 0) {
                dataBase.delSurveyHistoryOverview(nSurveyType, nSurveyMemberID);

                for(int i = 0; i < Constants.list_SurveyMember.size(); i++)
                {
                    // Members are matched by database id, and only the first match is handled.
                    if(Constants.getSurveyMember(i).getDbid() == nSurveyMemberID)
                    {
                        //清空历史数据
                        clearOverviewHistoryBySurveyType(i, nSurveyType);

                        if(Constants.surveyPowerCheck(Constants.getSurveyMember(i), nSurveyType)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("surveytype", nSurveyType);
                                // Each history request asks for 7 entries.
                                jsonObject.put("reqcount", 7);
                                jsonObject.put("surveymemberid", nSurveyMemberID);
                                HT2CApi.querySurveyHistoryOverview(jsonObject.toString().getBytes());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
            else
            {
                dataBase.clearSurveyHistoryOverview(nSurveyMemberID);
                for (int i = 0; i < Constants.list_SurveyMember.size(); i++)
                {
                    if(Constants.getSurveyMember(i).getDbid() == nSurveyMemberID)
                    {
                        //清空历史数据
                        Constants.getSurveyMember(i).list_Overview_BloodOxygen.clear();
                        Constants.getSurveyMember(i).list_Overview_BloodPressure.clear();
                        Constants.getSurveyMember(i).list_Overview_BloodSugar.clear();
                        Constants.getSurveyMember(i).list_Overview_Grip.clear();
                        Constants.getSurveyMember(i).list_Overview_Temperature.clear();
                        Constants.getSurveyMember(i).list_Overview_Weight.clear();
                        Constants.getSurveyMember(i).list_Overview_Cholesterol.clear();
                        Constants.getSurveyMember(i).list_Overview_UricAcid.clear();
                        Constants.getSurveyMember(i).list_Overview_RopeSkip.clear();
                        Constants.getSurveyMember(i).list_Overview_BloodFat.clear();

                        for(int j = 0; j < Constants.supportHealthSurveyType.size(); j++)
                        {
                            // A request is sent only for types the member has permission for.
                            // Types without it stay cleared.
                            if(Constants.surveyPowerCheck(Constants.getSurveyMember(i),
                                    Constants.supportHealthSurveyType.get(j).GetHealthSurveyTypeValue()))
                            {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("surveytype", Constants.supportHealthSurveyType.get(j).GetHealthSurveyTypeValue());
                                    jsonObject.put("reqcount", 7);
                                    jsonObject.put("surveymemberid", nSurveyMemberID);
                                    HT2CApi.querySurveyHistoryOverview(jsonObject.toString().getBytes());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        break;
                    }
                }
            }
        }
    }


    /**
     * 发送同步测量提醒消息
     */
    public void syncSurveyReminder(int nSurveyType) {
        // The survey type is carried in msg.what and handled on the handler's own thread.
        Message msg = mSyncSurveyReminderHandler.obtainMessage();
        msg.what = nSurveyType;
        mSyncSurveyReminderHandler.sendMessage(msg);
    }

    /**
     * Local reminder lists are cleared before the server is asked again, so reminders removed on
     * the server do not remain.
     */
    public void refreshSurveyReminder() {
        //清空JAVA数据
        Constants.list_SurveyReminder_BloodOxygen.clear();
        Constants.list_SurveyReminder_BloodPressure.clear();
        Constants.list_SurveyReminder_BloodSugar.clear();
        Constants.list_SurveyReminder_Grip.clear();
        Constants.list_SurveyReminder_Temperature.clear();
        Constants.list_SurveyReminder_Weight.clear();
        Constants.list_SurveyReminder_Cholesterol.clear();
        Constants.list_SurveyReminder_UricAcid.clear();
        Constants.list_SurveyReminder_RopeSkip.clear();
        Constants.list_SurveyReminder_BloodFat.clear();
        //请求服务器下发提醒
        HT2CApi.querySurveyReminder(1, 100, true, "".getBytes());
    }

    /**
     * 检测人员选择变化，通知更新界面
     */
    public static void SurveyMemberSelectedChange() {
        // The static fragments may be null before they are created, so each one is checked first.
        if (null != homeFragment) {
            homeFragment.msgPostTabItemUpdate();
        }
        if (null != overviewFragment) {
            overviewFragment.msgPostTabItemUpdate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second back press within 2000 ms of the first closes every activity. Any other back
        // press only shows a hint and restarts the window. Back is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // exitTime starts at 0, so the first press always shows the hint.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, getString(R.string.dbclick_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActivityCollector.finishAllActivities();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears one member's overview list for the given survey type code. A null member, or a code
     * with no case here, clears nothing.
     */
    private void clearOverviewHistoryBySurveyType(int nIndex, int nSurveyType) {
        if (Constants.getSurveyMember(nIndex) == null) {
            return;
        }
        switch (nSurveyType) {
            case 1:
                Constants.getSurveyMember(nIndex).list_Overview_BloodPressure.clear();
                break;
            case 2:
                Constants.getSurveyMember(nIndex).list_Overview_BloodSugar.clear();
                break;
            case 3:
                Constants.getSurveyMember(nIndex).list_Overview_BloodOxygen.clear();
                break;
            case 5:
                Constants.getSurveyMember(nIndex).list_Overview_Temperature.clear();
                break;
            case 6:
                Constants.getSurveyMember(nIndex).list_Overview_Grip.clear();
                break;
            case 9:
                Constants.getSurveyMember(nIndex).list_Overview_Weight.clear();
                break;
            case 10:
                Constants.getSurveyMember(nIndex).list_Overview_Cholesterol.clear();
                break;
            case 11:
                Constants.getSurveyMember(nIndex).list_Overview_UricAcid.clear();
                break;
            case 12:
                Constants.getSurveyMember(nIndex).list_Overview_RopeSkip.clear();
                break;
            case 13:
                Constants.getSurveyMember(nIndex).list_Overview_BloodFat.clear();
                break;
            default:
                break;
        }
    }

}
