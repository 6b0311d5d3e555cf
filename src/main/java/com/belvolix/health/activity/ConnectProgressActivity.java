/*
 * Runs one device network-configuration attempt and shows its progress on four status rows. The
 * launching intent chooses the method (1 SoftAP, 2 SmartConfig, 3 and 4 BLE through BluFi) and
 * carries the Wi-Fi credentials and an optional bind token; if the token is empty, one is
 * requested first. Callbacks from the config services, the GATT/BluFi stack and the bind-token
 * listener write the shared state field and post to mHandler, which redraws on the main thread and
 * opens the success screen at InitSuccess. Failures go through showfailedReason, and a
 * once-per-second timer turns them, or three minutes without a result, into the failure screen.
 * mbWaitNetRlt lets only one of the two result screens open.
 */
package com.belvolix.health.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import com.espressif.iot.esptouch.IEsptouchResult;
import com.belvolix.health.R;
import com.belvolix.health.customview.progress.HorizontalStepView;
import com.belvolix.health.customview.progress.bean.StepBean;
import com.belvolix.health.entity.ScanDev;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;
import com.tencent.iot.explorer.link.core.link.entity.LinkTask;
import com.tencent.iot.explorer.link.core.link.entity.SmartConfigStep;
import com.tencent.iot.explorer.link.core.link.entity.SoftAPStep;
import com.tencent.iot.explorer.link.core.link.exception.TCLinkException;
import com.tencent.iot.explorer.link.core.link.listener.SmartConfigListener;
import com.tencent.iot.explorer.link.core.link.listener.SoftAPListener;
import com.tencent.iot.explorer.link.core.link.service.SmartConfigService;
import com.tencent.iot.explorer.link.core.link.service.SoftAPService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectProgressActivity extends AppCompatActivity {

    private final static String TAG = ConnectProgressActivity.class.getSimpleName();

    /**
     * Device name, serial and database id from a successful bind-token reply; they go to the
     * success screen and, when that screen returns result code 2005, back to this activity's
     * caller.
     */
    private String mSzDefaultDevName;
    private String mDevSn;
    private int mDevDBID;

    private HorizontalStepView mHorizontalStepView;

    private ImageView mImgPhoneConnectDevice;
    private ImageView mImgPhoneSendDevice;
    private ImageView mImgInitSuccess;
    private ImageView mImgDeviceConnectCloud;

    private TextView mTvPhoneConnectDevice;
    private TextView mTvPhoneSendDevice;
    private TextView mTvDeviceConnectCloud;
    private TextView mTvInitSuccess;

    /**
     * True while an attempt is running and no result screen has opened yet. Each StartNetConfig
     * method sets it, and so does a failed token parse; whichever result screen opens first clears
     * it. waitNetRltTimer counts the seconds of that wait and is reset to 0 when a method starts.
     */
    private boolean mbWaitNetRlt = false;
    private int waitNetRltTimer = 0;

    private String mSSID;
    private String mBSSID;
    private String mPWD;
    private String mToken;
    /**
     * BLE target read from the "devnetconfig_selectdev" extra when BLE configuration starts; only
     * its device is used.
     */
    private ScanDev scanDev;

    /**
     * 1 SoftAP, 2 SmartConfig, 3 BLE, 4 BLE under the re-config title; any other value sets no
     * title and no steps, and starts nothing.
     */
    private int mDevNetConfigType;

    boolean bRecvFail;// 收到失败信息
    int nRecvFailTimer; // 收到失败信息后经过的秒数
    //执行延时任务
    Handler handlerTimer;
    Runnable runnableTimer;

    /**
     * Code and text of the latest reported failure, handed to the failure screen as
     * devnetconfig_errcode and devnetconfig_errdescri; a later failure overwrites both.
     */
    String recvFailAppendDescri;
    int recvFailErrCode;

    /**
     * One rotation instance is shared by every pending row's icon, so all spinning icons turn
     * together; refreshView attaches or detaches it row by row.
     */
    private RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Progress stages in the order the rows complete. For each stage refreshView marks that
     * stage's row and every earlier row done. Callbacks may skip or repeat stages because each
     * redraw starts again from the current state alone.
     */
    public enum ConnectProgressState
    {
        Init(0),
        MobileAndDeviceConnectSuccess(1),  // 手机与设备连接成功
        SendMessageToDeviceSuccess(2),  //发送消息给设备成功
        DeviceConnectServiceSuccess(3), //设备连接服务成功
        InitSuccess(4), //初始化成功
        ;
        private int nState;

        ConnectProgressState(int nState) {
            this.nState = nState;
        }

        /**
         * Returns the number given in the constant list, 0 for Init up to 4 for InitSuccess.
         */
        public int GetState()
        {
            return nState;
        }
    }

    /**
     * Written from SDK, GATT and JSON listener callbacks and read only by refreshView; each write
     * is followed by a message to mHandler, so the redraw runs on the main thread.
     */
    ConnectProgressState state = ConnectProgressState.Init;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_progress);
        // The spacer takes the status bar's height because the translucent status bar lets content
        // draw underneath it.
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        mHorizontalStepView = (HorizontalStepView) findViewById(R.id.softap_step_progress_connectprogress);

        // Defaults that are then replaced by the intent extras below and by the bind-token reply.
        mSzDefaultDevName = "";
        mDevSn = "";
        mDevDBID = 0;

        mSSID = "";
        mBSSID = "";
        mPWD = "";
        mToken = "";


        scanDev = null;
        mDevNetConfigType = 0;

        Intent intent = this.getIntent();
        // A missing type extra gives 0, which matches no method.
        mDevNetConfigType = intent.getIntExtra("devconfigtype", 0);
        //wifi信息
        mSSID = intent.getStringExtra("wifi_ssid");
        mBSSID = intent.getStringExtra("wifi_bssid");
        mPWD = intent.getStringExtra("wifi_pwd");
        mToken = intent.getStringExtra("devnetconfigtoken");

        Toolbar toolbar = findViewById(R.id.tool_bar_back_connectprogress);

        setSupportActionBar(toolbar);
        // The toolbar title follows the configuration type; types 3 and 4 run the same BLE path
        // but show different titles.
        if(2 == mDevNetConfigType)
        {
            getSupportActionBar().setTitle(getString(R.string.smart_config_config_network));
        }
        else if(1 == mDevNetConfigType) {
            getSupportActionBar().setTitle(getString(R.string.softap_config_network));
        }else if(3 == mDevNetConfigType) {
            getSupportActionBar().setTitle(getString(R.string.ble_config_network));
        }
        else if(4 == mDevNetConfigType) {
            getSupportActionBar().setTitle(getString(R.string.renetconfig));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImgPhoneConnectDevice = (ImageView) findViewById(R.id.iv_phone_connect_device);
        mImgPhoneSendDevice = (ImageView) findViewById(R.id.iv_phone_send_device);
        mImgInitSuccess = (ImageView) findViewById(R.id.iv_init_success);
        mImgDeviceConnectCloud = (ImageView) findViewById(R.id.iv_device_connect_cloud);


        mTvPhoneConnectDevice = (TextView) findViewById(R.id.tv_phone_connect_device);
        mTvPhoneSendDevice = (TextView) findViewById(R.id.tv_phone_send_device);
        mTvDeviceConnectCloud = (TextView) findViewById(R.id.tv_device_connect_cloud);
        mTvInitSuccess = (TextView) findViewById(R.id.tv_init_success);

        // The step bar lists the earlier setup screens. setCurrentStep points at the last entry: 3
        // of 3 for SmartConfig and re-config, 4 of 4 for SoftAP and BLE. This keeps configuring
        // shown as the current step.
        ArrayList<StepBean> stepsBeanList = new ArrayList<>();
        if(2 == mDevNetConfigType) {
            // 硬件准备完成
            stepsBeanList.add(new StepBean(getString(R.string.config_hardware)));
            // 选择WiFi
            stepsBeanList.add(new StepBean(getString(R.string.select_wifi)));
            // 开始配网
            stepsBeanList.add(new StepBean(getString(R.string.start_config_network)));
            mHorizontalStepView.setCurrentStep(3);
        }else if(1 == mDevNetConfigType)
        {
            // 硬件准备完成
            stepsBeanList.add(new StepBean(getString(R.string.config_hardware)));
            // 选择WiFi
            stepsBeanList.add(new StepBean(getString(R.string.select_wifi)));
            // 连接设备
            stepsBeanList.add(new StepBean(getString(R.string.connect_device)));
            // 开始配网
            stepsBeanList.add(new StepBean(getString(R.string.start_config_network)));
            mHorizontalStepView.setCurrentStep(4);
        }else if(3 == mDevNetConfigType)
        {
            // 硬件准备完成
            stepsBeanList.add(new StepBean(getString(R.string.config_hardware)));
            // 选择WiFi
            stepsBeanList.add(new StepBean(getString(R.string.select_wifi)));
            // 选择设备
            stepsBeanList.add(new StepBean(getString(R.string.select_device)));
            // 开始配网
            stepsBeanList.add(new StepBean(getString(R.string.start_config_network)));
            mHorizontalStepView.setCurrentStep(4);
        }else if(4 == mDevNetConfigType)
        {
            // 硬件准备完成
            stepsBeanList.add(new StepBean(getString(R.string.config_hardware)));
            // 选择WiFi
            stepsBeanList.add(new StepBean(getString(R.string.select_wifi)));
            // 开始配网
            stepsBeanList.add(new StepBean(getString(R.string.start_config_network)));
            mHorizontalStepView.setCurrentStep(3);
        }

        mHorizontalStepView.setStepViewTexts(stepsBeanList);

        mHorizontalStepView.setTextSize(12);//设置字体尺寸


        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);//设置动画持续时间
        rotate.setRepeatCount(RotateAnimation.INFINITE);//设置重复次数
        rotate.setFillAfter(true); //动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(10); //执行前的等待时间

        //注册监听器
        HT2CResponse.setOnDeviceBindTokenRegListener(new HT2CResponse.OnDeviceBindTokenRegListener() {
            @Override
            public void deviceBindTokenReg(byte[] data) {
                String szData = new String(data);
                Log.d("deviceBindTokenReg", szData);
                try {
                    JSONObject jsonObject = new JSONObject(szData);
                    jsonObject.getString("devicebindtoken");
                    if (jsonObject.getInt("errcode") == 0) //成功
                    {
                        state = ConnectProgressState.InitSuccess;
                        // A missing devname, devsn or devdbid key keeps the empty or 0 default set
                        // in onCreate.
                        if(jsonObject.has("devname")){
                            mSzDefaultDevName = jsonObject.getString("devname");
                        }
                        if(jsonObject.has("devsn")) {
                            mDevSn = jsonObject.getString("devsn");
                        }
                        if(jsonObject.has("devdbid")) {
                            mDevDBID = jsonObject.getInt("devdbid");
                        }
                        // Posting instead of calling refreshView directly moves the redraw and any
                        // activity start onto the main thread, whatever thread delivered this
                        // reply.
                        Message msg = mHandler.obtainMessage();
                        mHandler.sendMessage(msg);
                    } else {
                        showfailedReason(1, getString(R.string.invalidtoken));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // If the caller passed a token, configuration starts at once; otherwise HT2CApi is asked
        // for one, and configuration waits for the reply.
        if(mToken.length() > 0)
        {
            //启动配网
            Message msg = mHandlerNetConfig.obtainMessage();
            mHandlerNetConfig.sendMessage(msg);
        }else {
            HT2CResponse.setCreateDeviceBindTokenListener(new HT2CResponse.OnCreateDeviceBindTokenListener() {
                @Override
                public void createdevicebindtoken(byte[] data) {
                    String szData = new String(data);
                    Log.d("Tencent", "createdevicebindtoken");
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(szData);
                        // mToken is replaced before the message is posted because the handler
                        // reads mToken when it runs.
                        mToken = jsonObject.getString("token");
                        //启动配网
                        Message msg = mHandlerNetConfig.obtainMessage();
                        mHandlerNetConfig.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // No StartNetConfig method has run, so mbWaitNetRlt is still false.
                        // Setting it lets showFailedActivity open the failure screen when the
                        // countdown ends, instead of returning without action.
                        mbWaitNetRlt = true;
                        showfailedReason(1, getString(R.string.invalidtoken));
                    }
                }
            });
            // If the reply has no "token", config never starts and the attempt is reported as an
            // invalid token through the failure countdown.
            HT2CApi.createDeviceBindToken("");
        }


        // First draw in the Init state: all four icons spin and all labels are gray.
        refreshView();

        //定时查看网络是否正常
        handlerTimer = new Handler();
        // Ticks once a second on the main thread. A pending failure takes priority, and the
        // failure screen opens on the 31st tick after showfailedReason (nRecvFailTimer > 30).
        // Otherwise, while waiting, the 181st second without a result reports code 10, which
        // starts the same countdown. A silent attempt therefore reaches the failure screen about
        // 181 + 31 = 212 seconds after it started.
        runnableTimer=new Runnable(){
            @Override
            public void run() {
                //每次需要执行的代码放到这里面。
                if(bRecvFail)
                {
                    nRecvFailTimer++;
                    if(nRecvFailTimer > 30)  //30秒后显示失败界面
                    {
                        bRecvFail = false;
                        nRecvFailTimer = 0;

                        showFailedActivity();
                    }
                }else if (mbWaitNetRlt)
                {
                    waitNetRltTimer++;
                    if(waitNetRltTimer > 180) //3分钟超时
                    {
                        //超时。。。。
                        waitNetRltTimer = 0;
                        showfailedReason(10, getString(R.string.timeout));
                    }
                }
                // Posting again from inside run keeps the tick going until onDestroy removes it.
                // The tick also runs on after a result screen opens, but with mbWaitNetRlt false
                // it can no longer open any screen.
                handlerTimer.postDelayed(this, 1000);
            }
        };
        handlerTimer.postDelayed(runnableTimer, 1000);//每秒执行一次runnable.

    }

    @Override
    protected void onDestroy() {
        // Stops the tick and releases the BluFi client together with the activity.
        super.onDestroy();
        if (handlerTimer != null) {
            handlerTimer.removeCallbacks(runnableTimer);
        }
        if (null != mBlufiClient) {
            mBlufiClient.close();
            mBlufiClient = null;
        }
    }
    /**
     * Opens the failure screen with the last recorded code and text, but only while an attempt is
     * still waiting. Clearing mbWaitNetRlt first means a second call does nothing and a later
     * success cannot open its own screen. Request code 2005 sends the outcome to onActivityResult.
     */
    public void showFailedActivity() {
        {
            if(mbWaitNetRlt) {
                if (null != mBlufiClient) {
                    mBlufiClient.close();
                    mBlufiClient = null;
                }
                mbWaitNetRlt = false;
                Intent intent = new Intent(ConnectProgressActivity.this, ConfigNetFailActivity.class);
                intent.putExtra("devconfigtype", mDevNetConfigType);
                intent.putExtra("devnetconfig_errcode", recvFailErrCode);
                intent.putExtra("devnetconfig_errdescri", recvFailAppendDescri);
                startActivityForResult(intent, 2005);
            }
        }
    }

    /**
     * Only records the failure and starts, or restarts, the 30-second countdown; the timer opens
     * the screen. A second call within the countdown overwrites the code and text and restarts the
     * count, so the last failure is the one reported. Codes passed in this activity: 1 invalid
     * token, 2 device Wi-Fi failure, 3 SmartConfig, 4 SoftAP, 5 SoftAP reconnect, 6 GATT
     * disconnect, 7 device status, 8 custom data post, 9 BluFi error, 10 timeout, 11 GATT error
     * status.
     */
    public void showfailedReason(int failedcode, String appendDescri) {
        Log.d(TAG, "showfailedReason:"+failedcode+","+appendDescri);
        recvFailErrCode = failedcode;
        recvFailAppendDescri = appendDescri;
        nRecvFailTimer = 0;
        bRecvFail = true;
    }

    public void connectStep(int step)
    {
    }
    /**
     * The service's own error code is dropped; the stage number becomes the failure code and the
     * message becomes its text.
     */
    public void connectFail(String code, String msg, int stage)
    {
        showfailedReason(stage, msg);
    }

    // 根据配网方式启动配网
    private Handler mHandlerNetConfig = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(2 == mDevNetConfigType)
            {
                StartNetConfig_SmartConfig(mToken);
            }else if(1 == mDevNetConfigType)
            {
                StartNetConfig_SoftAp(mToken);
            }else if(3 == mDevNetConfigType){
                StartNetConfig_Ble(mToken);
            }else if(4 == mDevNetConfigType){
                StartNetConfig_Ble(mToken);
            }
        };
    };

    /**
     * Arms the three-minute wait, then starts SmartConfig with the stored SSID, BSSID, password
     * and token and a location at latitude and longitude 0. onSuccess is replayed as
     * STEP_DEVICE_BOUND, which only reaches DeviceConnectServiceSuccess. The last row completes on
     * STEP_LINK_SUCCESS or on the bind-token reply.
     */
    private void StartNetConfig_SmartConfig(String szToken)
    {
        mbWaitNetRlt = true;
        waitNetRltTimer = 0;
        Log.d("Tencent", "Get:WIFI=" +mSSID);
        Log.d("Tencent", "Get:SSID=" +mBSSID);
        Log.d("Tencent", "Get:PWD=***");
        Log.d("Tencent", "Get:szToken=***");
        SmartConfigService service = new SmartConfigService(this);
        Location location = new Location("temp");
        location.setLongitude(0.0);
        location.setLatitude(0.0);
        LinkTask task = new LinkTask();
        task.setMSsid(mSSID);
        task.setMBssid(mBSSID);
        task.setMPassword(mPWD);
        task.setMAccessToken(szToken);
        task.setMLocation(location);
        service.startConnect(task, new SmartConfigListener() {
            @Override
            public void onFail(TCLinkException e) {
                connectFail(e.getErrorCode(),e.getErrorMessage(),3);
                Log.d("Tencent", "NetSet:OnFail");

            }

            @Override
            public void deviceConnectToWifiFail() {
                Log.d("Tencent", "NetSet:deviceConnectToWifiFail");
                // The device could not join the Wi-Fi; this is reported as code 2 with empty text.
                showfailedReason(2, "");
            }

            @Override
            public void onStep(SmartConfigStep step) {
                connectStep(step.ordinal());
                Log.d("Tencent", "NetSet:onStep:" + step);
                // A step not listed here leaves state unchanged but still triggers a redraw, which
                // repeats the current stage.
                switch (step)
                {
                    case STEP_DEVICE_CONNECTED_TO_WIFI:
                        state = ConnectProgressState.MobileAndDeviceConnectSuccess;
                        break;
                    case STEP_GOT_DEVICE_INFO:
                        state = ConnectProgressState.SendMessageToDeviceSuccess;
                        break;
                    case STEP_DEVICE_BOUND:
                        state = ConnectProgressState.DeviceConnectServiceSuccess;
                        break;
                    case STEP_LINK_SUCCESS:
                        state = ConnectProgressState.InitSuccess;
                        break;
                }
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }

            @Override
            public void deviceConnectToWifi(IEsptouchResult esptouchResult) {
                Log.d("Tencent", "NetSet:deviceConnectToWifi");
            }

            @Override
            public void onSuccess(DeviceInfo result) {
                onStep(SmartConfigStep.STEP_DEVICE_BOUND);
                Log.d("Tencent", "NetSet:onSuccess");
            }
        });
    }

    /**
     * Builds the same task as SmartConfig plus a region string that is fixed for every SoftAP
     * attempt. Here STEP_DEVICE_BOUND, and so onSuccess, already completes the last row. onFail
     * reports code 4, reconnectedFail reports code 5, and reconnectedSuccess only logs.
     */
    private void StartNetConfig_SoftAp(String szToken)
    {
        mbWaitNetRlt = true;
        waitNetRltTimer = 0;
        Log.d("Tencent", "StartNetConfig_SoftApGet:WIFI=" +mSSID);
        Log.d("Tencent", "StartNetConfig_SoftApGet:SSID=" +mBSSID);
        Log.d("Tencent", "StartNetConfig_SoftApGet:PWD=***");
        Log.d("Tencent", "StartNetConfig_SoftApGet:szToken=***");
        SoftAPService service = new SoftAPService(this);
        Location location = new Location("temp");
        location.setLongitude(0.0);
        location.setLatitude(0.0);
        LinkTask task = new LinkTask();
        task.setMSsid(mSSID);
        task.setMBssid(mBSSID);
        task.setMPassword(mPWD);
        task.setMAccessToken(szToken);
        task.setMLocation(location);
        task.setMRegion("ap-guangzhou");
        service.startConnect(task, new SoftAPListener() {
            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                onStep(SoftAPStep.STEP_DEVICE_BOUND);
                Log.d("Tencent", "StartNetConfig_SoftApNetSet:onSuccess");
            }

            @Override
            public void onFail(String code, String msg) {
                Log.d("Tencent", "StartNetConfig_SoftApNetSet:OnFail");
                connectFail(code,msg,4);
            }

            @Override
            public void onStep(SoftAPStep step) {
                connectStep(step.ordinal());
                Log.d("Tencent", "StartNetConfig_SoftApNetSet:onStep:" + step);
                // No SoftAP step maps to DeviceConnectServiceSuccess, so the third row goes
                // straight to done together with the fourth.
                switch (step)
                {
                    case STEP_SEND_WIFI_INFO:

                        state = ConnectProgressState.MobileAndDeviceConnectSuccess;
                        break;
                    case STEP_GOT_DEVICE_INFO:
                        state = ConnectProgressState.SendMessageToDeviceSuccess;
                        break;
                    case STEP_DEVICE_BOUND:
                        state = ConnectProgressState.InitSuccess;
                        break;
                    case STEP_LINK_SUCCESS:
                        state = ConnectProgressState.InitSuccess;
                        break;
                }
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }
            @Override
            public void reconnectedFail(DeviceInfo deviceInfo, String msg) {
                Log.d("Tencent", "StartNetConfig_SoftApNetSet:reconnectedFail");
                connectFail("","",5);
            }

            @Override
            public void reconnectedSuccess(DeviceInfo deviceInfo) {
                Log.d("Tencent", "StartNetConfig_SoftApNetSet:reconnectedSuccess");
            }
        });
    }

    /**
     * BLE client of the current attempt. It is closed and cleared when a new BLE attempt starts,
     * when a result screen opens and in onDestroy, so this activity holds at most one.
     */
    private BlufiClient mBlufiClient;
    /**
     * Opens a BluFi connection to the selected device. Then: GATT connected marks row one,
     * onGattPrepared checks the service and requests an MTU, and onMtuChanged sends the station
     * settings and marks row two. Status 0 in onDeviceStatusResponse sends the token as custom
     * data. InitSuccess comes only from the bind-token listener registered in onCreate.
     */
    private void StartNetConfig_Ble(String szToken)
    {
        Log.d(TAG, "StartNetConfig_Ble,1");
        mbWaitNetRlt = true;
        waitNetRltTimer = 0;

        Intent intent = getIntent();
        Log.d(TAG, "StartNetConfig_Ble,2");
        scanDev = intent.getParcelableExtra("devnetconfig_selectdev");

        Log.d(TAG, "StartNetConfig_Ble,3");
        // An earlier client is closed before the new one is created, so a repeated start leaves
        // only the newest client.
        if (mBlufiClient != null) {
            mBlufiClient.close();
            mBlufiClient = null;
        }

        mBlufiClient = new BlufiClient(getApplicationContext(), scanDev.getDevice());
        mBlufiClient.setGattCallback(new GattCallback());
        mBlufiClient.setBlufiCallback(new BlufiCallbackMain());
        mBlufiClient.connect();
    }
    /**
     * GATT events of the BluFi connection; state changes reach the views through mHandler.
     */
    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String devAddr = gatt.getDevice().getAddress();
            Log.d(TAG, "BleNetConfig,onConnectionStateChange addr=" + devAddr
                    + ",status=" + status + ",newState=" + newState);
            // A successful status with STATE_DISCONNECTED still counts as a failure (code 6). Any
            // other status closes the GATT and reports code 11. Both use the device address as the
            // text. After a result screen has opened, these only start a countdown that cannot
            // act.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        state = ConnectProgressState.MobileAndDeviceConnectSuccess;
                        Message msg = mHandler.obtainMessage();
                        mHandler.sendMessage(msg);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        gatt.close();
                        showfailedReason(6, devAddr);
                        break;
                }
            }
            else
            {
                gatt.close();
                showfailedReason(11, devAddr);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "BleNetConfig,onMtuChanged status=" + status + ", mtu=" + mtu);
            // After a failed MTU change, each packet is limited to 20 bytes, the default ATT MTU
            // of 23 minus its 3-byte header.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // Set to default MTU
                mBlufiClient.setPostPackageLengthLimit(20);
            }
            // Station-mode settings are sent whether or not the MTU change succeeded, and row two
            // is marked as soon as configure is called, before any device reply. The SSID bytes
            // use the platform default charset, which is UTF-8 on Android.
            BlufiConfigureParams params = new BlufiConfigureParams();
            params.setOpMode(BlufiParameter.OP_MODE_STA);

            byte[] szssid = mSSID.getBytes();
            if(null == szssid) {
                szssid = mSSID.getBytes();
            }

            params.setStaSSIDBytes(szssid);
            params.setStaPassword(mPWD);
            mBlufiClient.configure(params);
            state = ConnectProgressState.SendMessageToDeviceSuccess;
            Message msg = mHandler.obtainMessage();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "BleNetConfig,onServicesDiscovered status=" + status);
            // A discovery error only disconnects; nothing is reported here.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "BleNetConfig,onDescriptorWrite status=" + status);
            if (descriptor.getUuid().equals(BlufiParameter.UUID_NOTIFICATION_DESCRIPTOR)) {
                descriptor.getCharacteristic().getUuid().equals(BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "BleNetConfig,onCharacteristicWrite,status=" + status);
            // A failed write disconnects the link instead of retrying.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
            }
        }
    }

    /**
     * BluFi protocol events. onGattPrepared, onDeviceStatusResponse, onPostCustomDataResult and
     * onError drive the attempt; the others only log.
     */
    private class BlufiCallbackMain extends BlufiCallback {
        @Override
        public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service,
                                   BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar) {
            Log.d(TAG, "BleNetConfig,onGattPrepared");
            // If the service, the write characteristic or the notify characteristic is missing,
            // the link is disconnected before the MTU request, so no settings are sent.
            if (service == null) {
                Log.d(TAG, "Discover service failed");
                gatt.disconnect();
                return;
            }
            if (writeChar == null) {
                Log.d(TAG, "Get write characteristic failed");
                gatt.disconnect();
                return;
            }
            if (notifyChar == null) {
                Log.d(TAG, "Get notification characteristic failed");
                gatt.disconnect();
                return;
            }

            // 512 is the largest ATT attribute value length. The result arrives in
            // GattCallback.onMtuChanged, which sends the settings. If requestMtu returns false,
            // only a log line is written.
            int mtu = 512;
            Log.d(TAG, "Request MTU " + mtu);
            boolean requestMtu = gatt.requestMtu(mtu);
            if (!requestMtu) {
                Log.d(TAG, "Request mtu failed");
            }
        }

        @Override
        public void onNegotiateSecurityResult(BlufiClient client, int status) {
            Log.d(TAG, "BleNetConfig,onNegotiateSecurityResult");
        }

        @Override
        public void onPostConfigureParams(BlufiClient client, int status) {
            Log.d(TAG, "BleNetConfig,onPostConfigureParams");
        }

        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
            Log.d(TAG, "BleNetConfig,onDeviceStatusResponse:status="+status);
            // Status 0 sends {"cmdType":3,"token":mToken} to the device as custom data. Any other
            // status reports code 7 with the status number as text.
            if (status == 0) {
                // 设备状态正常后把绑定token发给设备
                JSONObject object = new JSONObject();
                try {
                    object.put("cmdType", 3);
                    object.put("token", mToken);
                    String szSend = object.toString();
                    if (!TextUtils.isEmpty(szSend)) {
                        mBlufiClient.postCustomData(szSend.getBytes());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showfailedReason(7, ""+status);
            }
        }

        @Override
        public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
            Log.d(TAG, "BleNetConfig,onDeviceScanResult");
        }



        @Override
        public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
            Log.d(TAG, "BleNetConfig,onDeviceVersionResponse");
        }

        @Override
        public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
            Log.d(TAG, "BleNetConfig,onPostCustomDataResult,status="+status);

            String dataStr = new String(data);
            // Only a nonzero post status is acted on (code 8); after a successful post, nothing
            // changes until the bind-token reply arrives.
            if (status != 0) {
                showfailedReason(8, "");
            }
        }

        @Override
        public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
            Log.d(TAG, "BleNetConfig,onReceiveCustomData");
            if (status == 0) {
                String customStr = new String(data);
            }
        }

        @Override
        public void onError(BlufiClient client, int errCode) {
            Log.d(TAG, "BleNetConfig,onError");
            // BluFi errors are reported as code 9 with the error code as text.
            showfailedReason(9, ""+errCode);
        }
    }

    /**
     * Redraws all four rows from the current state. Rows up to the reached stage get the done
     * icon, dark text and no animation; later rows get the loading icon, gray text and the shared
     * rotation. Init sets only animations and colors, so the layout's images stay. Reaching
     * InitSuccess while still waiting closes the BLE client and opens the success screen once,
     * with request code 2004.
     */
    private void refreshView() {
        switch (state) {
            //初始化阶段
            case Init:
                mImgPhoneConnectDevice.setAnimation(rotate);
                mImgPhoneSendDevice.setAnimation(rotate);
                mImgDeviceConnectCloud.setAnimation(rotate);
                mImgInitSuccess.setAnimation(rotate);

                mTvPhoneConnectDevice.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                mTvPhoneSendDevice.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                mTvDeviceConnectCloud.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                mTvInitSuccess.setTextColor(getResources().getColor(R.color.gray_A1A7B2));

                break;
            //手机连接设备wifi成功
            case MobileAndDeviceConnectSuccess:
                mImgPhoneConnectDevice.setAnimation(null);

                mImgPhoneSendDevice.setAnimation(rotate);
                mImgDeviceConnectCloud.setAnimation(rotate);
                mImgInitSuccess.setAnimation(rotate);

                mImgPhoneConnectDevice.setImageResource(R.mipmap.task_selected);
                mImgPhoneSendDevice.setImageResource(R.mipmap.loading);
                mImgDeviceConnectCloud.setImageResource(R.mipmap.loading);
                mImgInitSuccess.setImageResource(R.mipmap.loading);

                mTvPhoneConnectDevice.setTextColor(getResources().getColor(R.color.black_15161A));
                mTvPhoneSendDevice.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                mTvDeviceConnectCloud.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                mTvInitSuccess.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                break;
            //发送数据给设备（WIFI&PWD）成功
            case SendMessageToDeviceSuccess:
                mImgPhoneConnectDevice.setAnimation(null);
                mImgPhoneSendDevice.setAnimation(null);

                mImgDeviceConnectCloud.setAnimation(rotate);
                mImgInitSuccess.setAnimation(rotate);

                mImgPhoneConnectDevice.setImageResource(R.mipmap.task_selected);
                mImgPhoneSendDevice.setImageResource(R.mipmap.task_selected);
                mImgDeviceConnectCloud.setImageResource(R.mipmap.loading);
                mImgInitSuccess.setImageResource(R.mipmap.loading);


                mTvPhoneConnectDevice.setTextColor(getResources().getColor(R.color.black_15161A));
                mTvPhoneSendDevice.setTextColor(getResources().getColor(R.color.black_15161A));
                mTvDeviceConnectCloud.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                mTvInitSuccess.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                break;
            //设备连接服务成功
            case DeviceConnectServiceSuccess:
                mImgPhoneConnectDevice.setAnimation(null);
                mImgPhoneSendDevice.setAnimation(null);
                mImgDeviceConnectCloud.setAnimation(null);
                mImgInitSuccess.setAnimation(rotate);

                mImgPhoneConnectDevice.setImageResource(R.mipmap.task_selected);
                mImgPhoneSendDevice.setImageResource(R.mipmap.task_selected);
                mImgDeviceConnectCloud.setImageResource(R.mipmap.task_selected);
                mImgInitSuccess.setImageResource(R.mipmap.loading);

                mTvPhoneConnectDevice.setTextColor(getResources().getColor(R.color.black_15161A));
                mTvPhoneSendDevice.setTextColor(getResources().getColor(R.color.black_15161A));
                mTvDeviceConnectCloud.setTextColor(getResources().getColor(R.color.black_15161A));
                mTvInitSuccess.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                break;
            //初始化成功
            case InitSuccess:
                mImgPhoneConnectDevice.setAnimation(null);
                mImgPhoneSendDevice.setAnimation(null);
                mImgDeviceConnectCloud.setAnimation(null);
                mImgInitSuccess.setAnimation(null);

                mImgPhoneConnectDevice.setImageResource(R.mipmap.task_selected);
                mImgPhoneSendDevice.setImageResource(R.mipmap.task_selected);
                mImgDeviceConnectCloud.setImageResource(R.mipmap.task_selected);
                mImgInitSuccess.setImageResource(R.mipmap.task_selected);

                mTvPhoneConnectDevice.setTextColor(getResources().getColor(R.color.black_15161A));
                mTvPhoneSendDevice.setTextColor(getResources().getColor(R.color.black_15161A));
                mTvDeviceConnectCloud.setTextColor(getResources().getColor(R.color.black_15161A));
                mTvInitSuccess.setTextColor(getResources().getColor(R.color.black_15161A));
                if (mbWaitNetRlt) {

                    // Cleared before the screen starts, so repeated redraws or a later failure
                    // cannot open a second result screen.
                    mbWaitNetRlt = false;
                    if (null != mBlufiClient) {
                        mBlufiClient.close();
                        mBlufiClient = null;
                    }
                    Intent intent = new Intent(ConnectProgressActivity.this, ConfigNetSuccessActivity.class);
                    intent.putExtra("devconfigtype", mDevNetConfigType);
                    intent.putExtra("dev_name", mSzDefaultDevName);
                    intent.putExtra("dev_sn", mDevSn);
                    intent.putExtra("dev_dbid", mDevDBID);
                    startActivityForResult(intent, 2004);
                }
                break;
        }
    }
    /**
     * Created on the main thread as a field, so a callback on any thread can post an empty message
     * and refreshView runs where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            refreshView();
        }
    };

    /**
     * Spacer under the translucent status bar, sized in onCreate.
     */
    private TextView tvStatusbar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2004  || requestCode == 2005) {
            Log.d("ConnectProgressActivity", "onActivityResultresultCode:"+resultCode);
            Intent intent = getIntent();
            this.setResult(resultCode, intent);
            if (resultCode == 2005) {
                intent.putExtra("dev_sn", mDevSn);
                intent.putExtra("dev_dbid", mDevDBID);
                Log.d("ConnectProgressActivity", "onActivityResultmDevSn:"+mDevSn);
            }
            finish();

        }
    }
}
