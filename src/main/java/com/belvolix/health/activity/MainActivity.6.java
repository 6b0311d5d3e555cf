package com.belvolix.health.activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belvolix.health.R;
import com.belvolix.health.common.ClsUtils;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetParse;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.common.SurveyDataReport;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.dialog.BlueDevAutoMatchDialog;
import com.belvolix.health.entity.ADStructure;
import com.belvolix.health.entity.BleDevice;
import com.belvolix.health.entity.ScanBlueDev;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.health.utils.BleScanHelper;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.ht2clib.HT2CApi;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MyAppCompatActivity {

    private static final String	TAG;

    private static MainActivity mThis;
    private static Context context;
    private static SPUtils spUtils;

    private BleScanHelper mBleScanHelper;
    private BluetoothAdapter mBluetoothAdapter;
    private BottomNavigationBar mBottomNavigationBar;

    private boolean bShowPrivacy=false;

    private boolean bLoginByLuanch=false;

    private int	sysNoticeOpen_SurveyType = 0;
    private int	sysNoticeOpen_SurveyRecordDBID = 0;
    private int	sysNoticeOpen_SurveyMemberID = 0;
    private boolean bWaitToDetail = false;

    private boolean bBlueFindGateWay = false;
    private List<String> blueDevAddrList = new ArrayList<>();
    private List<BleDevice> blueDeviceList = new ArrayList<>();
    private List<String> blueDevAutoMatchList = new ArrayList<>();


    private BluetoothListenerReceiver receiver;

    public class BluetoothListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction()){
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            ScanDevAction(true);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            msgBlueScanFinish();
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }


    private void checkAndSendBroadLoginSuc(int nFrom)
    {
        Log.d("AutoLogin", "checkAndSendBroadLoginSuc:" + nFrom);

        Log.d(TAG, "checkAndSendBroadLoginSuc,bGetDevSuc=" + NetRequest.bGetDevSuc +
                ",bGetSurveyMemberSuc=" + NetRequest.bGetSurveyMemberSuc +
                ",bGetUserSetSuc=" + NetRequest.bGetUserSetSuc);

        Message msg = mHandlerSendBroad_LoginSuc.obtainMessage();
        mHandlerSendBroad_LoginSuc.sendMessage(msg);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(TAG,"onSaveInstanceState");
    }



    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Constants.SIGN_OUT_RECEIVER_ACTION.equals(intent.getAction())) {
                mBottomNavigationBar.selectTab(0);
                showTabItem(0);
                Constants.loginCheckSetTag = 3;
                Constants.startLoginSetTag = 8;
                Constants.loginCheck = false;
                Constants.mBConnectSvrSuc = false;
                Constants.loginPassword = "";
                Constants.loginTempPassword = "";
                Constants.loginPasswordType = 0;
                spUtils.remove("access_token");
                spUtils.remove("password");
                spUtils.remove("passwordtype");
                spUtils.remove("temppassword");
                spUtils.remove("logintype");
                spUtils.putBoolean("auto_login", false);
                HT2CApi.logout();
                MANServiceProvider.getService().getMANAnalytics().updateUserAccount("", "");
                bLoginByLuanch = false;

                MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("loginactivity_type", 2));
            }
            else if(Constants.SURVEYRECORD_MOD_ACTION.equals(intent.getAction()) ||
                    Constants.SURVEYRECORD_DEL_ACTION.equals(intent.getAction())) {
                Log.d("DelRestoreCheck","Recv:"+intent.getAction());
                for(int i=0;i<Constants.waitSyncSurveyMemberID.size();i++) {
                    dataBase.clearSurveyHistoryOverview(Constants.waitSyncSurveyMemberID.get(i));
                    queryOverview(false, -1, Constants.waitSyncSurveyMemberID.get(i), true, 4);
                }
                Constants.waitSyncSurveyMemberID.clear();

            }
            else if(Constants.EVENT_NOTIFYOPERN.equals(intent.getAction())) {
                sysNoticeOpen_SurveyType = intent.getIntExtra("sysnoticeopen_surveytype", 0);
                sysNoticeOpen_SurveyRecordDBID = intent.getIntExtra("sysnoticeopen_eventpushid", 0);
                sysNoticeOpen_SurveyMemberID = intent.getIntExtra("sysnoticeopen_surveymemberid", 0);

                Log.d(TAG,"从通知栏打开一条推送通知 onNotificationOpened ："+" sysNoticeOpen_SurveyType="+sysNoticeOpen_SurveyType+", sysNoticeOpen_SurveyRecordDBID:"+sysNoticeOpen_SurveyRecordDBID+", sysNoticeOpen_SurveyMemberID:"+sysNoticeOpen_SurveyMemberID
                );

                if((sysNoticeOpen_SurveyType!=0)&&(sysNoticeOpen_SurveyRecordDBID!=0)&&(sysNoticeOpen_SurveyMemberID!=0)) {
                    bWaitToDetail = true;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("dbid",				(int)sysNoticeOpen_SurveyRecordDBID);
                        jsonObj.put("surveytype",		(int)sysNoticeOpen_SurveyType);
                        jsonObj.put("surveymemberid",	(int)sysNoticeOpen_SurveyMemberID);
                        jsonObj.toString();
                        DataBaseUntil.queryRecord(sysNoticeOpen_SurveyRecordDBID, sysNoticeOpen_SurveyMemberID, context, 6);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sysNoticeOpen_SurveyRecordDBID = 0;
                    sysNoticeOpen_SurveyType = 0;
                    sysNoticeOpen_SurveyMemberID = 0;
                }

            }
            else if(Constants.GUIDERDISMISS_ACTION.equals(intent.getAction())){
                String password = "";
                if(Constants.loginType==0){
                    password = Constants.loginPassword;
                }else if(Constants.loginType==1){
                    password = Constants.loginTempPassword;
                }
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                mBleScanHelper = new BleScanHelper(MainActivity.this);
                mBleScanHelper.setOnScanListener(new BleScanHelper.onScanListener() {

                    @Override
                    public void onFinish() {
                        msgBlueScanFinish();
                    }

                    @Override
                    public void onNext(BleDevice bleDevice) {
                        if(bleDevice==null){
                            return;
                        }
                        String manufacturerId = "";
                        String strScanRecord = null;
                        String netconfigstate = "00";
                        ArrayList<ADStructure> structures = new ArrayList<>();

                        Constants.parseBleADData(structures,bleDevice.getScanRecordBytes());
                        for (int i=0; i<structures.size(); i++) {
                            ADStructure structure = structures.get(i);
                            if(structure.getType().equals("0xFF")) {
                                strScanRecord = structure.getData().substring(2, structure.getData().length());
                                manufacturerId = strScanRecord.substring(2,4)+strScanRecord.substring(0,2);
                                if(strScanRecord.length()>=6) {
                                    netconfigstate = strScanRecord.substring(4, 6);
                                }
                                if(Constants.softGateWayWork) {
                                    for(int l=0;l<Constants.mBlueDevList.size();l++) {
                                        BlueDev blueDev = Constants.mBlueDevList.get(l);
                                        if(blueDev.getSsid().equalsIgnoreCase(bleDevice.getDevice().getAddress())) {
                                            // 是轮询广播找到的设备
                                            if(blueDev.getHealthDeviceModel().GetDeviceModelValue()==DeviceModel.HealthDeviceModel.HTC_HDM_BF_YM_MINI2S.GetDeviceModelValue() && (strScanRecord.length()==32)
                                            ) {
                                                int	dev_BroadcastAttributes = Integer.parseInt(strScanRecord.substring(20,22), 16);
                                                if((dev_BroadcastAttributes & (1))==1) {
                                                    int	weight = Integer.parseInt(strScanRecord.substring(22,24)+strScanRecord.substring(24,26), 16);	// 体重
                                                    // 连续5次收到相同体重后才上报
                                                    {
                                                        if(blueDev.value[0]!=weight) {
                                                            blueDev.value[0] = (short)weight;
                                                            blueDev.recvSize = 1;
                                                        }
                                                        else {
                                                            if(blueDev.recvSize<5) {
                                                                blueDev.recvSize++;
                                                                if(blueDev.recvSize>=5) {
                                                                    SurveyDataReport.weight(MainActivity.this, blueDev,
                                                                            0, weight, 0, 0, 0, 0, 0, 0);
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                            break;
                                        }
                                    }

                                }

                                break;
                            }
                        }


                        Intent bIntent = new Intent(Constants.BROAD_BLUESCAN_FIND);
                        bIntent.setPackage(getPackageName());
                        bIntent.putExtra("data_bluescan_manufacturerId", manufacturerId);
                        bIntent.putExtra("data_bluescan_bluetoothdevice", bleDevice.getDevice());
                        bIntent.putExtra("data_bluescan_netconfigstate", netconfigstate);
                        MainActivity.this.sendBroadcast(bIntent);

                        if(bleDevice.getDevice().getName()==null) {
                            return;
                        }
                        String devName ;

                        DeviceModel.HealthDeviceModel healthDeviceModel = DeviceModel.FindHtDeviceModel(bleDevice.getDevice().getName(), manufacturerId);
                        if(healthDeviceModel!=null) {
                            bBlueFindGateWay = true;

                        }
                        else if(Constants.softGateWayWork) {

                            boolean bAlreadyFind = false;
                            for(int i = 0; i< blueDevAddrList.size(); i++)
                            {
                                if(blueDevAddrList.get(i).equals(bleDevice.getDevice().getAddress())) {
                                    bAlreadyFind = true;
                                    break;
                                }
                            }
                            if(bAlreadyFind==false) {
                                blueDevAddrList.add(bleDevice.getDevice().getAddress());
                                blueDeviceList.add(bleDevice);

                                // 自动识别配对蓝牙设备
                                if(Constants.softGateWayAutoMatch) {
                                    bAlreadyFind = false;
                                    for(int i = 0; i< blueDevAutoMatchList.size(); i++)
                                    {
                                        if(blueDevAutoMatchList.get(i).equals(bleDevice.getDevice().getAddress())) {
                                            bAlreadyFind = true;
                                            break;
                                        }
                                    }
                                    if(bAlreadyFind==false) {
                                        blueDevAutoMatchList.add(bleDevice.getDevice().getAddress());

                                        BlueDev	tmpBlueDev = Constants.findBlueDevBySSID(bleDevice.getDevice().getAddress());
                                        if(tmpBlueDev==null) {
                                            // 本地不存在
                                            devName = bleDevice.getDevice().getName();

                                            ArrayList					healthDeviceModelList = DeviceModel.FindHealthDeviceModel(0, (devName==null||devName.length()==0||devName.isEmpty())?"":devName, manufacturerId);
                                            if((healthDeviceModelList!=null)&&(healthDeviceModelList.size()>0)) {
                                                int	iconId;
                                                String devNameRes;
                                                String devAddr;
                                                if(healthDeviceModelList.size()>1) {
                                                    // 多款机型
                                                    iconId = R.mipmap.unknown;
                                                    devNameRes = MainActivity.this.getString(R.string.unknown);
                                                    devAddr = bleDevice.getDevice().getAddress();

                                                }
                                                else {
                                                    // 定型
                                                    iconId = ((DeviceModel.HealthDeviceModel)healthDeviceModelList.get(0)).GetResourceID();
                                                    devNameRes = MainActivity.this.getString(((DeviceModel.HealthDeviceModel)healthDeviceModelList.get(0)).GetDeviceModelNameRes());
                                                    devAddr = bleDevice.getDevice().getAddress();

                                                }

                                                final String devNameResR = devNameRes;
                                                final String devAddrR = devAddr;
                                                final ArrayList healthDeviceModelListR = healthDeviceModelList;
                                                BlueDevAutoMatchDialog dialog = new BlueDevAutoMatchDialog(MainActivity.this, new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        switch (v.getId()) {
                                                            case R.id.btn_bind:
                                                                Constants.scanBlueDev = new ScanBlueDev(devNameResR, devAddrR, healthDeviceModelListR);
                                                                Intent intent = new Intent(MainActivity.this, BlueDevDetailActivity.class);
                                                                intent.putExtra("edittype", 1);
                                                                intent.putExtra("devdbid", 0);
                                                                startActivityForResult(intent, 2012);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                });

                                                dialog.setDevModel(iconId, devNameResR, devAddrR);
                                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {

                                                    }
                                                });
                                                dialog.show();

                                            }

                                        }
                                    }
                                }
                                bleDevConnecetCheck();
                            }
                        }

                    }
                });
                receiver = new BluetoothListenerReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                MainActivity.this.registerReceiver(receiver, filter);
                if (bShowPrivacy) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    View view = getLayoutInflater().inflate(R.layout.dialog_privacy_policy_popup, null);
                    builder.setView(view);
                    builder.setCancelable(false);
                    TextView tvPrivacyPolicy = (TextView) view.findViewById(R.id.tv_privacy_policy2);
                    tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, WebDocActivity.class);
                            intent.putExtra("webdoc_title", MainActivity.this.getString(R.string.privacy));
                            intent.putExtra("webdoc_url", Constants.URL_PRIVACY);
                            MainActivity.this.startActivity(intent);

                        }
                    });
                    TextView tvCompactPolicy = (TextView) view.findViewById(R.id.tv_compact_policy);
                    tvCompactPolicy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, WebDocActivity.class);
                            intent.putExtra("webdoc_title", MainActivity.this.getString(R.string.compact));
                            intent.putExtra("webdoc_url", Constants.URL_COMPACT);
                            MainActivity.this.startActivity(intent);

                        }
                    });

                    Button btnCancel = (Button) view.findViewById(R.id.button_privacy_policy_cancel);
                    Button btnAgree = (Button) view.findViewById(R.id.button_privacy_policy_agree);


                    final AlertDialog dialog = builder.show();
                    dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finishAffinity();
                        }
                    });
                    final String finalPassword = password;
                    btnAgree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            spUtils.putInt("privacyversion", 1);
                            toLoginActivity(finalPassword);
                            dialog.dismiss();
                        }
                    });
                } else {
                    toLoginActivity(password);
                }
            }
            else if(Constants.BROAD_BLUESCAN_REQUEST_START.equals(intent.getAction())) {
                boolean bNotify = intent.getBooleanExtra("blescan_request_notify", true);
                ScanDevAction(bNotify);
            }
            else if(Constants.BROAD_BLUESCAN_REQUEST_STOP.equals(intent.getAction())) {
                mBleScanHelper.stopScanBle();
                msgBlueScanFinish();
            }
            else if(Constants.BROAD_QUERYEVENT_RESPONSE.equals(intent.getAction())) {
                String strData = intent.getStringExtra("query_response");
                try {
                    JSONObject jsonObj = new JSONObject(strData);
                    jsonObj.getInt("pageno");
                    jsonObj.getInt("pagecount");

                    JSONArray jsonArr = jsonObj.getJSONArray("events");
                    if (jsonArr.length() > 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            final JSONObject obj = jsonArr.getJSONObject(i);


                            runOnUiThread(new Runnable(){
                                public void run(){
                                    {
                                        if(bWaitToDetail) {
                                            bWaitToDetail = false;

                                            NetParse.surveyHistoryParse(mThis, obj,
                                                    false, false, true, 4);

                                        }
                                    }
                                }
                            });
                        }
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                Log.d("SoftGateWay","BluetoothDevice.ACTION_PAIRING_REQUEST");
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", BluetoothDevice.ERROR);
                try {
                    ClsUtils.setPairingConfirmation(btDevice.getClass(), btDevice, true);
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int b = btDevice.getBondState();
                if(b == BluetoothDevice.BOND_BONDED) {
                    for(int i=0; i<Constants.mBlueDevList.size(); i++) {
                        if(btDevice.getAddress().equals(Constants.mBlueDevList.get(i).getSsid())) {
                            bleConnect(Constants.mBlueDevList.get(i));
                            break;
                        }
                    }
                }
            }
        }
    }


}
