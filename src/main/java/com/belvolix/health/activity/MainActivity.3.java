package com.belvolix.health.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetParse;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.common.SurveyMemberParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.entity.BlueDevUserId;
import com.belvolix.health.entity.DevState;
import com.belvolix.health.entity.SubDevSyncRltEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.SurveyMemberShareEntity;
import com.belvolix.health.entity.SurveyReminderEntity;
import com.belvolix.health.fragment.HomeFragment;
import com.belvolix.health.fragment.MeFragment;
import com.belvolix.health.fragment.OverviewFragment;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.health.pojo.DevUpgradeCheck;
import com.belvolix.health.pojo.UserSet;
import com.belvolix.health.utils.DBUntil;
import com.belvolix.health.utils.DownloadUtil;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录主界面
 */
public class MainActivity extends MyAppCompatActivity {
    /**
     * Hosts the five bottom tabs and registers every HT2CResponse callback. It also starts the
     * background threads that keep the server connection, the BLE timers and the login reset
     * running for as long as the process lives.
     */
    private static final String TAG;
    /*
     *声明接口成员变量
     */
    public static OverviewFragment overviewFragment; // 概览UI
    public static HomeFragment homeFragment; // 主页UI
    public String mSzReqPair = ""; // 被服务器请求返回的配对参数
    private static Context context; //声明一个静态上下文对象
    private static MainActivity mThis; //声明一个静态本类对象
    private static SPUtils spUtils;
    private static TextView tvConnectBreak; // 网络断开通知
    private static String overviewEvnet;
    private BottomNavigationBar mBottomNavigationBar; // Tab按钮
    private TextView tvStatusbar; //头部阴影
    private TextView tvSpace; // 空白区域
    private FrameLayout mFrameContainer; // 整个面板容器
    private FragmentManager fragmentManager; //Fragment管理器
    private MeFragment meFragment; //个人信息UI
    private boolean bShowGuid = false;  // 是否显示引导
    private boolean bShowPrivacy = false; // 是否显示隐私协议
    private boolean bLoginByLuanch = false; // 显示当前页面是否登录启动
    private int sysNoticeOpen_SurveyType = 0; // 打开系统消息窗口的检测类型
    private int sysNoticeOpen_SurveyRecordDBID = 0; // 打开系统消息窗口的检测记录数据库ID
    private int sysNoticeOpen_SurveyMemberID = 0; // 打开系统消息窗口的检测成员数据库ID
    private boolean resetLoginCheck = false;
    private int resetLoginTimer = 0;
    private QMUITipDialog syncDialog; // 同步小窗口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The database helper, defaults and toast helper go into Constants first, because later
        // steps and callbacks read shared state from there.
        Constants.dbUntil = new DBUntil(this);
        Constants.initDefault();
        Constants.createToast(this);

        connectBreakPost();

        spUtils = new SPUtils(getApplicationContext(), "config");
        Constants.loginAccount = spUtils.getString("account"); // 获取登录账号
        Constants.loginPassword = spUtils.getString("password"); // 获取登录密码
        Constants.loginType = spUtils.getInt("logintype"); // 获取登录类型
        Constants.loginTempPassword = spUtils.getString("temppassword"); // 获取一次临时密码
        Constants.loginPasswordType = spUtils.getInt("passwordtype"); // 获取登录密码类型
        int GUID_Version = spUtils.getInt("guid_version", 0); // 获取引导版本号
        int PrivacyVersion = spUtils.getInt("privacyversion", 0); // 获取隐私版本号

        // A stored guide version below 2, including the default 0 on a fresh install, shows the
        // guide. Raising this number shows the guide again to every earlier user.
        if (GUID_Version < 2)
            bShowGuid = true;

        // The same rule applies to the privacy notice: any stored version below 1, including a
        // missing key, shows it.
        if (PrivacyVersion < 1)
            bShowPrivacy = true;

        // Test builds always show the guide, whatever version is stored.
        if (Constants.bTest)
            bShowGuid = true;

        // Formatting the current time and parsing it back with the same pattern drops the
        // milliseconds. Both sides of the subtraction then have whole-second precision.
        Date datenow = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strTimeText = formatter.format(datenow);

        // 判断上次验证是否过期
        String strLastVerifyLogin = spUtils.getString("time_lastverifylogin");
        if (strLastVerifyLogin.length() > 0) {
            SimpleDateFormat formatterCheck = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt1 = formatterCheck.parse(strLastVerifyLogin);
                long dateSub = formatterCheck.parse(strTimeText).getTime() - dt1.getTime();
                int nValidityDays = 30;
                // Days are whole days from integer division by 86,400,000 ms, which fits in an
                // int. The test is strictly greater than 30, so 30 days 23 hours gives 30 and
                // keeps the login, while 31 days gives 31 and expires it.
                if (dateSub / (1000 * 60 * 60 * 24) > nValidityDays){
                    // Only login type 1, the temporary-password login, expires. The stored
                    // password keys are removed and the in-memory temporary password is cleared.
                    // Constants.loginPassword, already read above, keeps its value for this run.
                    if (1 == Constants.loginType){
                        Constants.loginTempPassword = "";
                        spUtils.remove("temppassword");
                        spUtils.remove("password");
                        spUtils.remove("passwordtype");
                    }
                }
            } catch (ParseException e) {
                // A stored time that does not match the pattern is only logged, and nothing is
                // cleared.
                e.printStackTrace();
            }
        }
        else {
            // With no recorded verify time, the temporary password never survives a restart. It is
            // kept only once the access-token callback has written time_lastverifylogin.
            Constants.loginTempPassword = "";
            spUtils.remove("temppassword");
        }

        // These are kept statically for the callbacks below, which reach the activity through
        // mThis and context. A new instance overwrites them.
        mThis = this;
        context = MainActivity.this;

        // The download helper is a singleton, initialised here with this activity.
        Constants.downloadUtil = DownloadUtil.getInstance();
        Constants.downloadUtil.init(this);

        //获取Fragment管理器，以使用Fragment的初始化
        fragmentManager = getSupportFragmentManager();

        // 初始化界面面板容器
        mFrameContainer = findViewById(R.id.fl_frag_container);

        mBottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // The spacer takes the status bar height because the status bar is made translucent at the
        // end of onCreate, and content is drawn beneath it.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        tvSpace = findViewById(R.id.tv_space);
        tvConnectBreak = findViewById(R.id.tv_connectbreak);

        // The tab order is fixed: 0 home, 1 overview, 2 health, 3 store, 4 me. The listener below
        // and the saved select_homepage value depend on these indexes.
        mBottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.home, getString(R.string.homepage)).setInactiveIconResource(R.mipmap.home_gray))
                .addItem(new BottomNavigationItem(R.mipmap.healthy, getString(R.string.overview)).setInactiveIconResource(R.mipmap.healthy_gray))
                .addItem(new BottomNavigationItem(R.mipmap.forum, getString(R.string.health)).setInactiveIconResource(R.mipmap.forum_gray))
                .addItem(new BottomNavigationItem(R.mipmap.nav_strore, getString(R.string.store)).setInactiveIconResource(R.mipmap.nav_strore_gray))
                .addItem(new BottomNavigationItem(R.mipmap.me, getString(R.string.my)).setInactiveIconResource(R.mipmap.me_gray))
                .initialise();

        // The dialog is built once here and reused for every sync.
        syncDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.datasyncing))
                .create();

        // The selection is reset to the first member until the shared-member list finishes
        // loading, where the saved choice is restored.
        Constants.surveyMemberSelected = 0;

        // 从启动系统消息窗口的检测参数
        Intent intent = getIntent();
        // These extras default to 0 when the activity was not opened from a system notice. The
        // record id is read from the sysnoticeopen_eventpushid key.
        sysNoticeOpen_SurveyType = intent.getIntExtra("sysnoticeopen_surveytype", 0);
        sysNoticeOpen_SurveyRecordDBID = intent.getIntExtra("sysnoticeopen_eventpushid", 0);
        sysNoticeOpen_SurveyMemberID = intent.getIntExtra("sysnoticeopen_surveymemberid", 0);

        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Only home and overview are remembered. Any other tab saves 0, so the next start
                // returns to home.
                if (position == 0 || 1 == position) {
                    spUtils.putInt("select_homepage", position);
                }
                else {
                    spUtils.putInt("select_homepage", 0);
                }
                showTabItem(position);
                }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        // 登录过程获取临时口令
        HT2CResponse.setOnAccessTokenListener(new HT2CResponse.OnAccessTokenListener() {
            // Reply to the access-token request. An error_code field means the token was refused:
            // stored credentials are removed and sign-out is broadcast. Otherwise the token is
            // saved and the login call is made with it.
            @Override
            public void accessToken(byte[] bytes) {
                // new String(bytes) decodes with the platform default charset, which is UTF-8 on
                // Android. The same holds for every callback below.
                String strAccessTokenCallback = new String(bytes);
                Log.d(TAG, "onAccessTokenCallback:" + strAccessTokenCallback);

                try {
                    JSONObject jsonObject = new JSONObject(strAccessTokenCallback);
                    if (jsonObject.has("error_code")){ // 登录口令错误

                        String strTips = jsonObject.getString("error_msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, strTips, Toast.LENGTH_SHORT).show();
                                // Removing these keys means the refused credentials are not read
                                // back on the next start.
                                spUtils.remove("password");
                                spUtils.remove("temppassword");
                                spUtils.remove("passwordtype");

                                Log.d("AutoLogin", "QUITLOGINACTIVITY_ACTION,1");
                                // getRunningTasks(1) returns only the top task, and on current
                                // Android versions only this app's own tasks.
                                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
                                Log.d("AutoLogin", "QUITLOGINACTIVITY_ACTION,2" + cn.getClassName());
                                String strLocalClassName = cn.getClassName();
                                if (!strLocalClassName.equals("com.belvolix.health.activity.LoginActivity") || strLocalClassName.indexOf("LoginActivity") != -1)
                                {
                                    // Like every broadcast in this activity, these are limited to
                                    // this package by setPackage.
                                    Intent intent = new Intent(Constants.QUITLOGINACTIVITY_ACTION);
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                    intent = new Intent(Constants.SIGN_OUT_RECEIVER_ACTION);
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }
                            }
                        });
                    }
                    else {
                        // The local database is started before the login call.
                        // DataBaseUntil.initEnd is called once the last shared-member page
                        // arrives.
                        DataBaseUntil.initStart(context);
                        String strAccessToken = jsonObject.getString("accesstoken");
                        String strAccessTokenSalt = jsonObject.getString("salt");
                        spUtils.putString("access_token", strAccessToken);
                        // An empty salt leaves the previously stored apply_salt in place.
                        if (strAccessTokenSalt.length() > 0)
                            spUtils.putString("apply_salt", strAccessTokenSalt);
                        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
                        // When the push service has no device id yet, an empty string is sent in
                        // its place.
                        if (cloudPushService.getDeviceId() != null)
                            HT2CApi.login(strAccessToken, cloudPushService.getDeviceId(),"");
                        else
                            HT2CApi.login(strAccessToken, "","");

                        if (bLoginByLuanch == false) {
                            // Refreshing time_lastverifylogin restarts the 30-day window that is
                            // checked at startup.
                            if (1 == Constants.loginType) { // 登录类型是临时口令登录，需要更新一次检测口令的时间
                                Date datenow = new Date(System.currentTimeMillis());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String strTimeText = formatter.format(datenow);
                                spUtils.putString("time_lastverifylogin", strTimeText);
                            }
                        }

                        // Login type 0 copies the saved password to password_login_suceess only
                        // after the server has accepted the token.
                        if (Constants.loginType == 0) {
                            spUtils.putString("password_login_suceess", spUtils.getString("password"));
                        }

                        MANServiceProvider.getService().getMANAnalytics().updateUserAccount(Constants.loginAccount, "loginType=" + Constants.loginType);

                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean GpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        // Location is logged only when the GPS provider is on and both location
                        // permissions are granted.
                        if (GpsEnabled && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            // getLastKnownLocation can return null, and then nothing is logged.
                            if (location != null) {
                                double latitude = location.getLatitude();  //获取纬度
                                double longitude = location.getLongitude(); //获取经度
                                JSONObject jsonOpenLog = new JSONObject();
                                try {
                                    jsonOpenLog.put("type", 1);
                                    jsonOpenLog.put("lat", latitude);
                                    jsonOpenLog.put("lng", longitude);
                                    HT2CApi.addAccountLog(jsonOpenLog.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Login reply. Only a reply that carries error_code is acted on. A code of 0 counts as
        // success; any other code shows error_msg and broadcasts sign-out. A reply without
        // error_code is ignored.
        HT2CResponse.setOnLoginListener(new HT2CResponse.OnLoginListener() {
            @Override
            public void login(byte[] bytes) {
                String strLogin = new String(bytes);
                Log.d(TAG, "setOnLoginListener:" + strLogin);
                try {
                    JSONObject jsonLogin = new JSONObject(strLogin);
                    if (jsonLogin.has("error_code")) {
                        int errorcode = jsonLogin.getInt("error_code");
                        if (errorcode == 0) { // 登录成功
                            NetRequest.resetReqState();

                            // checkAndSendBroadLoginSuc is called with 1 here, 2 after the device
                            // list, 3 after the last user-set packet, and 4 after the shared
                            // members finish.
                            checkAndSendBroadLoginSuc(1);

                            loginSucAction();
                        } else { // 登录失败
                            String strTips = jsonLogin.getString("error_msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, strTips, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(Constants.SIGN_OUT_RECEIVER_ACTION);
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The update address is saved before initVersionInfo runs.
        HT2CResponse.setOnAppUpdateUrlCallback(new HT2CResponse.OnAppUpdateUrlCallback() {
            @Override
            public void appUpdateUrl(byte[] bytes) {
                String strUrl = new String(bytes);
                spUtils.putString("app_update_url", strUrl);
                Log.d("getAppUpdateUrl", "response:" + strUrl);

                mThis.initVersionInfo(strUrl);
            }
        });

        // A relogin request does not log in directly. It marks the connection as lost, and the
        // connection thread then starts a new login through mLoginCheckHandler, as long as
        // loginCheck is set and no login is pending.
        HT2CResponse.setReLoginListener(new HT2CResponse.OnReLoginListener() {
            @Override
            public void relogin(byte[] bytes) {
                Constants.startLoginSetTag = 5;
                Constants.mBConnectSvrSuc = false;
            }
        });

        HT2CResponse.setOnSurveyReportListener(new HT2CResponse.OnSurveyReportListener() {
            @Override
            public void surveyReport(byte[] bytes) {
                String strSurveyReport = new String(bytes);
                Log.d(TAG, "surveyReport:" + strSurveyReport);
                NetParse.surveyReport(mThis, dataBase, strSurveyReport);
            }
        });

        // The reply is handled on the UI thread because it shows a toast. On success the device
        // list is fetched again. A reply without error_code shows nothing.
        HT2CResponse.setOnApplyDevBindListener(new HT2CResponse.OnApplyDevBindListener() {
            @Override
            public void bindResult(byte[] bytes) {
                String strResult = new String(bytes);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonBindRsp = new JSONObject(strResult);
                            if (jsonBindRsp.has("error_code")) {
                                int ret = jsonBindRsp.getInt("error_code");
                                jsonBindRsp.getString("error_msg");
                                if (ret == 0) {
                                    Toast.makeText(MainActivity.this, getString(R.string.bindsucnotify), Toast.LENGTH_LONG).show();
                                    NetRequest.getDevices(7);
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.bindfailnotify), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // 设备检测升级
        HT2CResponse.setOnDevUpgradeCheckListener(new HT2CResponse.OnDevUpgradeCheckListener() {
            // Firmware check reply for one host device. Nothing is stored when
            // jsonToDevUpgradeCheck returns null, but REFRESH_DEVUPGRADECHECK is broadcast in
            // every case, including a parse failure.
            @Override
            public void devupgradecheck(byte[] bytes) {
                String strCheck = new String(bytes);
                Log.d("devUpgradeCheckUpdate", strCheck);
                Log.d("SubDevCheck", "CB,strCheck=" + strCheck);
                try {
                    JSONObject jsonCheck = new JSONObject(strCheck);
                    DevUpgradeCheck devUpgradeCheck = Constants.jsonToDevUpgradeCheck(jsonCheck);
                    if (devUpgradeCheck != null) {
                        if (jsonCheck.has("devdbid")) {  // 关联设备升级固件检测参数
                            DevManage devManage = Constants.findDevManageByID(jsonCheck.getInt("devdbid"));
                            if (devManage != null) {
                                if (jsonCheck.has("subdev")) {
                                    JSONArray jaSubDev = jsonCheck.getJSONArray("subdev");
                                    for (int index = 0; index < jaSubDev.length(); index++) {
                                        JSONObject joSubDev = jaSubDev.getJSONObject(index);
                                        if (joSubDev.has("subdevid")) {
                                            BlueDev blueDev = Constants.findBlueDevByID(devManage.mBlueDevList, joSubDev.getInt("subdevid"));
                                            if (blueDev != null) {
                                                // Each listed sub-device's check list is replaced,
                                                // not appended to, so an entry without fwfilemsglist
                                                // leaves it empty. Sub-devices that are not listed
                                                // keep their old lists.
                                                blueDev.devUpgradeCheckList.clear();
                                                if (joSubDev.has("fwfilemsglist")) {
                                                    JSONArray jaFWfilemsg = joSubDev.getJSONArray("fwfilemsglist");
                                                    for (int fwindex = 0; fwindex < jaFWfilemsg.length(); fwindex++) {
                                                        JSONObject joSubFwfilemsg = jaFWfilemsg.getJSONObject(fwindex);
                                                        DevUpgradeCheck subDevUpgradeCheck = Constants.jsonToDevUpgradeCheck(joSubFwfilemsg);
                                                        if (subDevUpgradeCheck != null) {
                                                            blueDev.devUpgradeCheckList.add(subDevUpgradeCheck);
                                                        }
                                                    }
                                                }
                                                if (joSubDev.has("devversion")) {
                                                    blueDev.setDevversion(joSubDev.getString("devversion"));
                                                }
                                            }
                                        }
                                    }
                                }  // 关联设备升级固件检测参数
                            }
                        }

                        // The top-level file list is attached to the host's own check before
                        // devUpgradeCheckUpdate stores it.
                        if (jsonCheck.has("fwfilemsglist")) {
                            JSONArray jaFWfilemsg = jsonCheck.getJSONArray("fwfilemsglist");
                            for (int index = 0; index < jaFWfilemsg.length(); index++) {
                                JSONObject joFWfilemsg = jaFWfilemsg.getJSONObject(index);
                                DevUpgradeCheck subDevUpgradeCheck = Constants.jsonToDevUpgradeCheck(joFWfilemsg);
                                if (subDevUpgradeCheck != null) {
                                    devUpgradeCheck.devUpgradeCheckList.add(subDevUpgradeCheck);
                                }
                            }
                        }
                        Constants.devUpgradeCheckUpdate(devUpgradeCheck);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(Constants.REFRESH_DEVUPGRADECHECK);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });

        // Device settings reply. devdbid is required; without it the parse throws and nothing
        // changes. Each optional field is applied only when present, so absent fields keep their
        // previous value. Only the first device with a matching id is updated.
        HT2CResponse.setGetDevSetListener(new HT2CResponse.OnGetDevSetListener() {
            @Override
            public void getdevset(byte[] bytes) {
                String strResult = new String(bytes);

                /*
                { // 获取设备服务器参数返回事件
                    “devdbid”:int  // 必有
	                “autoupgrade”:bool	// 自动升级开关。没有该字段就不管。
                }
                */
                try {
                    JSONObject jGetDevSet = new JSONObject(strResult);
                    int nDevDbId = jGetDevSet.getInt("devdbid");
                    int nDevCount = Constants.mManageDeviceList.size();
                    for (int nDevIndex = 0; nDevIndex < nDevCount; nDevIndex++) {
                        DevManage devManage = Constants.mManageDeviceList.get(nDevIndex);
                        if (devManage.getDevdbid() == nDevDbId) {
                            if (jGetDevSet.has("autoupgrade")) {// 自动升级开关
                                devManage.setDevAutoUpgrade(jGetDevSet.getBoolean("autoupgrade"));
                            }
                            if (jGetDevSet.has("ledpercent")) {// 指示灯亮度百分比
                                devManage.setLedPercent(jGetDevSet.getInt("ledpercent"));
                            }
                            if (jGetDevSet.has("beeppercent")) {// 蜂鸣器鸣叫音量百分比
                                devManage.setBeepPercent(jGetDevSet.getInt("beeppercent"));
                            }
                            if (jGetDevSet.has("bohbbeep")) {
                                devManage.setBoHBBeep(jGetDevSet.getInt("bohbbeep"));
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        });

        // Sub-device sync results. Entries missing any of the six fields are skipped, and entries
        // for an unknown devdbid are dropped.
        HT2CResponse.setGetSubDevSyncRltRspListener(new HT2CResponse.OnGetSubDevSyncRltRspListener() {
            @Override
            public void getsubdevsyncrltrsp(byte[] bytes) {
                String strSync = new String(bytes);

                Log.d("getsubdevsyncrltrsp", strSync);
                try {
                    Log.d("getsubdevsyncrltrsp", "1");
                    JSONObject jsonObject = new JSONObject(strSync);
                    JSONArray jaSync = jsonObject.getJSONArray("subdevsync");
                    for (int indexSub = 0; indexSub < jaSync.length(); indexSub++) {
                        JSONObject joSync = jaSync.getJSONObject(indexSub);
                        if (joSync.has("dbid") && joSync.has("devdbid") && joSync.has("devmodel") && joSync.has("macaddr") && joSync.has("syncresult") && joSync.has("setreponse")) {
                            int nDbID = joSync.getInt("dbid");
                            int nDevDbId = joSync.getInt("devdbid");
                            int nModel = joSync.getInt("devmodel");
                            String strMacAddr = joSync.getString("macaddr");
                            int nSyncResult = joSync.getInt("syncresult");
                            int nSetReponse = joSync.getInt("setreponse");
                            Log.d("getsubdevsyncrltrsp", "2");
                            for (int indexTemp = 0; indexTemp < Constants.mManageDeviceList.size(); indexTemp++) {
                                if (Constants.mManageDeviceList.get(indexTemp).getDevdbid() == nDevDbId) {
                                    // An older result for the same MAC address, compared without
                                    // regard to case, is removed first. Each address thus keeps a
                                    // single result, and the new one goes to the end of the list.
                                    for (int indexSubSync = 0; indexSubSync < Constants.mManageDeviceList.get(indexTemp).subDevSyncRltEntityList.size(); indexSubSync++) {
                                        if (Constants.mManageDeviceList.get(indexTemp).subDevSyncRltEntityList.get(indexSubSync).getMacAddr().equalsIgnoreCase(strMacAddr)) {
                                            Constants.mManageDeviceList.get(indexTemp).subDevSyncRltEntityList.remove(indexSubSync);
                                            break;
                                        }
                                    }
                                    SubDevSyncRltEntity subDevSyncRltEntity = new SubDevSyncRltEntity(nDbID, nDevDbId, nModel, strMacAddr, nSyncResult, nSetReponse);
                                    Constants.mManageDeviceList.get(indexTemp).subDevSyncRltEntityList.add(subDevSyncRltEntity);
                                    break;
                                }
                            }
                            Log.d("getsubdevsyncrltrsp", "3");
                        }
                    }
                    Log.d("getsubdevsyncrltrsp", "4");
                    // The refresh is broadcast only when the whole reply parsed.
                    Intent intent = new Intent(Constants.REFRESH_SUBDEVSYNCRLT_ACTION);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    Log.d("getsubdevsyncrltrsp", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("getsubdevsyncrltrsp", "6");
            }
        });

        HT2CResponse.setOnSubBtDevNotifyListener(new HT2CResponse.OnSubBtDevNotifyListener() {
            @Override
            public void subbtdevnotify(byte[] bytes) {
                String strSubBtNotify = new String(bytes);

                try {
                    // Sub-device add notice. title, devdbid, ssid and errcode must all be present
                    // and non-null. Codes 0, 1 and 2 choose the toast; any other code shows
                    // nothing.
                    JSONObject jsonObject = new JSONObject(strSubBtNotify);
                    // 子设备添加通知
                    if (!jsonObject.isNull("title") && !jsonObject.isNull("devdbid") && !jsonObject.isNull("ssid") && !jsonObject.isNull("errcode")) {
                        final int nErrCode = jsonObject.getInt("errcode");
                        final String szTitle = jsonObject.getString("title");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (0 == nErrCode) {
                                    Toast.makeText(MainActivity.this, szTitle + getString(R.string.addsuc), Toast.LENGTH_SHORT).show();
                                } else if (1 == nErrCode) {
                                    Toast.makeText(MainActivity.this, szTitle + getString(R.string.connectfail), Toast.LENGTH_SHORT).show();
                                } else if (2 == nErrCode) {
                                    Toast.makeText(MainActivity.this, szTitle + getString(R.string.matchfail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        HT2CResponse.setOnDeviceStatusListener(new HT2CResponse.OnDeviceStatusListener() {
            @Override
            public void devices(byte[] bytes) {
                // Online-state change for one device. Settings are re-requested for this id even
                // when it is not in the list. Only a listed device gets its status, fragments and
                // firmware check updated.
                String strDevice = new String(bytes);
                try {
                    JSONObject jsonDevice = new JSONObject(strDevice);
                    int nOnline = jsonDevice.getInt("online");
                    int nDevDbId = jsonDevice.getInt("devdbid");
                    NetRequest.refreshDevSet(nDevDbId);
                    for (int indexDev = 0; indexDev < Constants.mManageDeviceList.size(); indexDev++) {
                        DevManage devManage = Constants.mManageDeviceList.get(indexDev);
                        if (devManage.getDevdbid() == nDevDbId) {
                            devManage.setStatus(nOnline);
                            if (homeFragment != null)
                                homeFragment.parseDeviceStatus(devManage);
                            if (homeFragment != null)
                                homeFragment.devManageNotifyUpdate();
                            if (meFragment != null)
                                meFragment.devManageNotifyUpdate();

                            HT2CApi.devUpgradeCheck(devManage.getDevdbid(), devManage.getHosttype());
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        HT2CResponse.setOnDevicesListener(new HT2CResponse.OnDevicesListener() {
            @Override
            public void devices(byte[] bytes) {
                String strDevices = new String(bytes);
                Log.d("setOnDevicesListener", strDevices);
                try {
                    // Everything is cleared before the reply is parsed, including each host's BLE
                    // list. A reply that fails to parse therefore leaves the device list empty,
                    // skips the broadcast and the success steps, and still reaches parseDevice
                    // below.
                    for (int indexDev = 0; indexDev < Constants.mManageDeviceList.size(); indexDev++) {
                        Constants.mManageDeviceList.get(indexDev).mBlueDevList.clear();
                    }
                    Constants.mManageDeviceList.clear();
                    JSONObject jsonDevices = new JSONObject(strDevices);
                    JSONArray jaDevices = jsonDevices.getJSONArray("devices");
                    if (jaDevices.length() > 0) {
                        for (int index = 0; index < jaDevices.length(); index++) {
                            JSONObject jsonDev = jaDevices.getJSONObject(index);
                            String szDevName = jsonDev.getString("devname");
                            int nOnline = jsonDev.getInt("status");
                            String szOnLine = "";
                            // A status of 1 is online; any other value counts as offline.
                            if (nOnline == 1)
                                szOnLine = getString(R.string.online);
                            else
                                szOnLine = getString(R.string.offline);
                            int nDevDbId = jsonDev.getInt("devdbid");
                            int nDBID = jsonDev.getInt("dbid");
                            int nPower = jsonDev.getInt("powertype");
                            int nHostType = jsonDev.getInt("hosttype");
                            int nPowerPercent = jsonDev.getInt("power");
                            int nLimitTimeType = jsonDev.getInt("limittimetype");
                            String szLimitTime = jsonDev.getString("limittime");
                            String szDevSn = "";
                            // devsn is optional and defaults to the empty string. Every other
                            // field is required, and a missing one aborts the rest of the list.
                            if (jsonDev.has("devsn")) {
                                szDevSn = jsonDev.getString("devsn");
                            }

                            DevManage devManage = new DevManage(nDBID, nDevDbId,nHostType, nPower, nPowerPercent, nLimitTimeType, szLimitTime, nOnline, szDevName, szDevSn);
                            Constants.mManageDeviceList.add(devManage);

                            // Each device triggers its own firmware check, sync-result request and
                            // settings request as it is added.
                            HT2CApi.devUpgradeCheck(jsonDev.getInt("devdbid"), nHostType);
                            NetRequest.refreshSubDevSyncRlt(nDevDbId);
                            NetRequest.refreshDevSet(nDevDbId);
                        }
                    }
                    Intent intent = new Intent(Constants.REFRESH_DEVMANAGE_ACTION);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    NetRequest.bGetDevSuc = true;
                    if (homeFragment != null)
                        homeFragment.devManageNotifyUpdate();
                    if (meFragment != null)
                        meFragment.devManageNotifyUpdate();

                    // The sub-device lists emptied above are requested again and refilled by the
                    // sub-device list reply.
                    NetRequest.refreshSubDev();

                    checkAndSendBroadLoginSuc(2);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // parseDevice receives the raw text even when the parse above failed.
                if (homeFragment != null)
                    homeFragment.parseDevice(strDevices);
            }
        });

        HT2CResponse.setOnBtDevRequestPairListener(new HT2CResponse.OnBtDevRequestPairListener() {
            @Override
            public void btdevrequestpair(byte[] bytes) {
                String strReqPair = new String(bytes);
                // Only the newest pair request is kept: each arrival overwrites mSzReqPair before
                // the handler message is sent.
                mSzReqPair = strReqPair;
                Log.d("ReqPair", strReqPair);
                Message message = mHandlerBtRequestPair.obtainMessage();
                mHandlerBtRequestPair.sendMessage(message);
            }
        });

        // 获取用户设置信息
        HT2CResponse.setGetUserSetListener(new HT2CResponse.OnGetUserSetListener() {
            // User settings arrive in packets, and DataBaseUntil.resetUserSet gets each packet's
            // array before it is parsed.
            @Override
            public void getuserset(byte[] bytes) {
                String strResult = new String(bytes);

                Log.d("GetUserSet", "1:" + strResult);
                try {
                    Log.d("GetUserSet", "2:");
                    JSONObject jGetUserSet = new JSONObject(strResult);
                    Log.d("GetUserSet", "3:");
                    JSONArray jaUserSet = jGetUserSet.getJSONArray("userset");
                    Log.d("GetUserSet", "4:");
                    DataBaseUntil.resetUserSet(jaUserSet);
                    Log.d("GetUserSet", "5:");
                    if (jaUserSet.length() > 0) {
                        for (int index = 0; index < jaUserSet.length(); index++) {
                            JSONObject joUserSet = jaUserSet.getJSONObject(index);
                            int nSetType = joUserSet.getInt("settype");
                            JSONObject jObject = joUserSet.getJSONObject("setinfo");
                            UserSet userSet = new UserSet(nSetType, jObject.toString());

                            int nMemberDBID = 0;
                            if (joUserSet.has("surveymemberid"))
                                nMemberDBID = joUserSet.getInt("surveymemberid");
                            // An id above 0 attaches the setting to that member, and an id that
                            // matches no loaded member drops it. Settings are requested only after
                            // the member list completes, so members are normally present.
                            if (nMemberDBID > 0) {
                                for (int indexMember = 0; indexMember < Constants.list_SurveyMember.size(); indexMember++) {
                                    if (nMemberDBID == Constants.getSurveyMember(indexMember).getDbid()) {
                                        Constants.getSurveyMember(indexMember).mUserSetList.add(userSet);
                                        break;
                                    }
                                }
                            }
                            else {
                                // No surveymemberid, or 0, means an account-wide setting.
                                Constants.accountUserSetParse(userSet);
                            }
                        }
                    }
                    Log.d("GetUserSet", "6:");
                    // Only the packet marked lastpacket sets bGetUserSetSuc and reports step 3. A
                    // missing flag counts as false.
                    boolean bLastPacket = false;
                    if (jGetUserSet.has("lastpacket"))
                        bLastPacket = jGetUserSet.getBoolean("lastpacket");
                    if (bLastPacket) {
                        NetRequest.bGetUserSetSuc = true;
                        if (homeFragment != null)
                            homeFragment.msgPostTabItemUpdate();
                        Log.d("GetUserSet", "8:");
                        if (overviewFragment != null)
                            overviewFragment.msgPostTabItemUpdate();
                        Log.d("GetUserSet", "9:");

                        checkAndSendBroadLoginSuc(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("GetUserSet", "7:");
            }
        });

        // Any change confirmation fetches the whole user-set list again rather than patching it.
        HT2CResponse.setModUserSetListener(new HT2CResponse.OnModUserSetListener() {
            @Override
            public void moduserset(byte[] bytes) {
                NetRequest.refreshUserSet();
            }
        });

        HT2CResponse.setOnSurveyOverviewListener(new HT2CResponse.OnSurveyOverviewListener() {
            @Override
            public void surveyoverviews(byte[] bytes) {
                String strOverview = new String(bytes);
                // surveyOverviewParse takes no argument and is called right after the text is put
                // in overviewEvnet, so keep this order.
                MainActivity.overviewEvnet = strOverview;
                Log.d("surveyoverview", strOverview);
                surveyOverviewParse();
                dataBase.addOverviewRecord(strOverview);
                if (homeFragment != null)
                    homeFragment.updateOverview();
                if (overviewFragment != null)
                    overviewFragment.updateOverview();
            }
        });

        HT2CResponse.setOnSurveyHistoryOverviewListener(new HT2CResponse.OnSurveyHistoryOverviewListener() {
            @Override
            public void surveyhistoryoverviews(byte[] bytes) {
                String strOverviews = new String(bytes);
                Log.d("surveyhistoryoverview", strOverviews);
                try {
                    // 更新各检测项历史数据
                    JSONObject jsonGetRecord = new JSONObject(strOverviews);
                    JSONArray jaEvents = jsonGetRecord.getJSONArray("events");
                    // After the loop this holds the type returned for the last event, so the line
                    // chart is refreshed for that type only. An empty events array leaves it at
                    // -1.
                    int nSurveyTypeChange = -1;
                    if (jaEvents.length() > 0) {
                        for (int nEventIndex = 0; nEventIndex < jaEvents.length(); nEventIndex++) {
                            JSONObject jsonEvent = jaEvents.getJSONObject(nEventIndex);
                            // The parse runs before the insert because its return value is stored
                            // with the record.
                            nSurveyTypeChange = NetParse.surveyHistoryParse(mThis, jsonEvent, true, false, false, 2);

                            int nEventDBID = jsonEvent.getInt("dbid");
                            int nDevDBID = jsonEvent.getInt("devdbid");
                            int nSurveyMemberID = jsonEvent.getInt("surveymemberid");
                            String szSurveyTime = jsonEvent.getString("surveytime");
                            JSONObject jsurveymsg = jsonEvent.getJSONObject("surveymsg");
                            Log.d("DBUntil", "insertSurveyHistoryOverview:" + dataBase.insertSurveyHistoryOverview(nEventDBID, nDevDBID, szSurveyTime, jsurveymsg.toString(), nSurveyTypeChange, nSurveyMemberID));
                        }
                    }
                    if (overviewFragment != null)
                        overviewFragment.updateLineChart(nSurveyTypeChange);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //  添加检测记录应答
        HT2CResponse.setAddSurveyRecordRspListener(new HT2CResponse.OnAddSurveyRecordRspListener() {
            @Override
            public void addsurveyrecordrsp(byte[] bytes) {
                String strRspEvent = new String(bytes);

                Log.d(TAG, "addsurveyrecordrsp,event=" + strRspEvent);

                try {
                    JSONObject jsonAdd = new JSONObject(strRspEvent);

                    // surveymsg is optional. type defaults to -1 and end defaults to true, so a
                    // reply without surveymsg is treated as a finished survey.
                    int nSurveyType = -1;
                    boolean bSurveyEnd = true;
                    JSONObject jSurveyMsg = null;
                    if (jsonAdd.has("surveymsg")) {
                        jSurveyMsg = jsonAdd.getJSONObject("surveymsg");
                        if (jSurveyMsg != null) {
                            if (jSurveyMsg.has("type"))
                                nSurveyType = jSurveyMsg.getInt("type");
                            if (jSurveyMsg.has("end"))
                                bSurveyEnd = jSurveyMsg.getBoolean("end");
                        }
                    }

                    if (jsonAdd.has("dbid")) {
                        // Intermediate results, where end is false, skip both the record query and
                        // the overview refresh.
                        if (bSurveyEnd) {
                            DataBaseUntil.queryRecord(jsonAdd.getInt("dbid"), jsonAdd.getInt("surveymemberid"), context, 5);
                        }
                    }

                    // surveymemberid is required when end is true. If it is missing, the exception
                    // skips the overview query, but RSP_ADDSURVEYRECORD is still broadcast below.
                    if (bSurveyEnd)
                        queryOverview(false, nSurveyType, jsonAdd.getInt("surveymemberid"), true, 1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(Constants.RSP_ADDSURVEYRECORD);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });

        // Reminders arrive page by page. Every non-empty page requests page pageno + 1, and the
        // chain stops at the first page whose surveyreminders array is empty or absent. Pages are
        // appended; these lists are not cleared here.
        HT2CResponse.setOnSurveyReminderListener(new HT2CResponse.OnSurveyReminderListener() {
            @Override
            public void surveyreminders(byte[] bytes) {
                String strSurveyReminder = new String(bytes);

                try {
                    JSONObject jsonReminder = new JSONObject(strSurveyReminder);
                    int nPageNo = jsonReminder.getInt("pageno");
                    if (jsonReminder.has("surveyreminders")) {
                        JSONArray jaRemiders = jsonReminder.getJSONArray("surveyreminders");
                        if (jaRemiders.length() > 0) {
                            for (int index = 0; index < jaRemiders.length(); index++) {
                                JSONObject joRemider = jaRemiders.getJSONObject(index);
                                SurveyReminderEntity surveyReminderEntity = new SurveyReminderEntity();
                                surveyReminderEntity.setDbid(joRemider.getInt("dbid"));
                                surveyReminderEntity.setSurveyType(joRemider.getInt("surveytype"));
                                surveyReminderEntity.setTitle(joRemider.getString("title"));
                                surveyReminderEntity.setHour(joRemider.getInt("reminderhour"));
                                surveyReminderEntity.setMinute(joRemider.getInt("reminderminute"));
                                surveyReminderEntity.setRepeatSet(joRemider.getInt("repeatset"));
                                surveyReminderEntity.setOpen(joRemider.getInt("open"));
                                // Types 1, 2, 3, 5, 6, 9, 10, 11, 12 and 13 each have a list. A
                                // reminder of any other type is parsed and then dropped.
                                if (joRemider.getInt("surveytype") == 1) {
                                    Constants.list_SurveyReminder_BloodPressure.add(surveyReminderEntity);
                                }
                                else if (joRemider.getInt("surveytype") == 2) {
                                    Constants.list_SurveyReminder_BloodSugar.add(surveyReminderEntity);
                                }
                                else if (joRemider.getInt("surveytype") == 3) {
                                    Constants.list_SurveyReminder_BloodOxygen.add(surveyReminderEntity);
                                }
                                else if (joRemider.getInt("surveytype") == 5) {
                                    Constants.list_SurveyReminder_Temperature.add(surveyReminderEntity);
                                }
                                else if (joRemider.getInt("surveytype") == 6) {
                                    Constants.list_SurveyReminder_Grip.add(surveyReminderEntity);
                                }
                                else if (joRemider.getInt("surveytype") == 9) {
                                    Constants.list_SurveyReminder_Weight.add(surveyReminderEntity);
                                }
                                else if (joRemider.getInt("surveytype") == 10) {
                                    Constants.list_SurveyReminder_Cholesterol.add(surveyReminderEntity);
                                }
                                else if (joRemider.getInt("surveytype") == 11) {
                                    Constants.list_SurveyReminder_UricAcid.add(surveyReminderEntity);
                                }
                                else if (joRemider.getInt("surveytype") == 12) {
                                    Constants.list_SurveyReminder_RopeSkip.add(surveyReminderEntity);
                                }
                                else if (joRemider.getInt("surveytype") == 13) {
                                    Constants.list_SurveyReminder_BloodFat.add(surveyReminderEntity);
                                }
                            }
                            HT2CApi.querySurveyReminder(nPageNo + 1, 100, true, "".getBytes());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // syncSurveyReminder(1) and the refresh broadcast run after every page, including
                // one that failed to parse.
                syncSurveyReminder(1);

                Log.d("surveyreminder", "REFRESH_SURVEYREMINDERRECEIVER_ACTION");
                Intent intent = new Intent(Constants.REFRESH_SURVEYREMINDERRECEIVER_ACTION);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });

        // On errcode 0 the returned dbid is kept and surveyReminderWaitSync is set.
        // syncSurveyReminder(3) runs whether or not the add succeeded. The modify and delete
        // replies below follow the same rule.
        HT2CResponse.setOnAddSurveyReminderListener(new HT2CResponse.OnAddSurveyReminderListener() {
            @Override
            public void addsurveyreminders(byte[] bytes) {
                String strSurveyReminder = new String(bytes);

                try {
                    JSONObject jsonReminder = new JSONObject(strSurveyReminder);

                    int nErrcode = jsonReminder.getInt("errcode");
                    if (nErrcode == 0) {
                        Constants.surveyReminderDBID = jsonReminder.getInt("dbid");
                        Constants.surveyReminderWaitSync = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                syncSurveyReminder(3);
            }
        });

        HT2CResponse.setOnModSurveyReminderListener(new HT2CResponse.OnModSurveyReminderListener() {
            @Override
            public void modsurveyreminders(byte[] bytes) {
                String strSurveyReminder = new String(bytes);

                Log.d("Calendar", "modsurveyreminders,event=" + strSurveyReminder);

                try {
                    JSONObject jsonReminder = new JSONObject(strSurveyReminder);

                    int nErrcode = jsonReminder.getInt("errcode");
                    if (nErrcode == 0) {
                        Constants.surveyReminderDBID = jsonReminder.getInt("dbid");
                        Constants.surveyReminderWaitSync = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                syncSurveyReminder(3);
            }
        });

        HT2CResponse.setOnDelSurveyReminderListener(new HT2CResponse.OnDelSurveyReminderListener() {
            @Override
            public void delsurveyreminders(byte[] bytes) {
                String strSurveyReminder = new String(bytes);

                try {
                    JSONObject jsonReminder = new JSONObject(strSurveyReminder);

                    int nErrcode = jsonReminder.getInt("errcode");
                    if (nErrcode == 0) {
                        Constants.surveyReminderDBID = jsonReminder.getInt("dbid");
                        Constants.surveyReminderWaitSync = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                syncSurveyReminder(3);
            }
        });

        // Own members arrive page by page, and every non-empty page requests the next. An empty
        // page ends the chain and starts the shared-member chain, so shared members are appended
        // after all own members.
        HT2CResponse.setOnSurveyMemberListener(new HT2CResponse.OnSurveyMemberListener() {
            @Override
            public void surveymembers(byte[] bytes) {
                String strSurveyMember = new String(bytes);

                try {
                    JSONObject jsonReminder = new JSONObject(strSurveyMember);
                    int nPageNo = jsonReminder.getInt("pageno");
                    if (jsonReminder.has("surveymembers")) {
                        JSONArray jaRemiders = jsonReminder.getJSONArray("surveymembers");
                        if (jaRemiders.length() > 0) {
                            for (int index = 0; index < jaRemiders.length(); index++) {
                                JSONObject joRemider = jaRemiders.getJSONObject(index);
                                SurveyMemberEntity surveyMemberEntity = new SurveyMemberEntity();
                                surveyMemberEntity.setDbid(joRemider.getInt("dbid"));
                                surveyMemberEntity.setAvator(joRemider.getString("avator"));
                                surveyMemberEntity.setNickname(joRemider.getString("nickname"));
                                surveyMemberEntity.setSex(joRemider.getInt("sex"));
                                surveyMemberEntity.setHeight(joRemider.getInt("height"));
                                surveyMemberEntity.setWeight(joRemider.getInt("weight"));
                                if (joRemider.has("birthdate_year") && joRemider.has("birthdate_month") && joRemider.has("birthdate_day")) {
                                    surveyMemberEntity.setBirthDate_Year(joRemider.getInt("birthdate_year"));
                                    surveyMemberEntity.setBirthDate_Month(joRemider.getInt("birthdate_month"));
                                    surveyMemberEntity.setBirthDate_Day(joRemider.getInt("birthdate_day"));
                                }
                                // Powertype 0 marks an own member; shared members get 1.
                                surveyMemberEntity.setPowertype(0);

                                if (joRemider.has("nodisturbing"))
                                    SurveyMemberParse.SurveyMember_Parse_NoDisturbing(surveyMemberEntity, joRemider.getJSONObject("nodisturbing"));

                                if (joRemider.has("eatinghabit"))
                                    SurveyMemberParse.SurveyMember_Parse_EatingHabit(surveyMemberEntity, joRemider.getJSONObject("eatinghabit"));

                                if (joRemider.has("unsurveyed"))
                                    SurveyMemberParse.SurveyMember_Parse_UnSurveyed(surveyMemberEntity, joRemider.getJSONObject("unsurveyed"));

                                try {//该方法不能直接写在主线程里面,并且需要权限(<uses-permission android:name="android.permission.INTERNET" />)
                                    // The avatar is fetched inline, one member after another, so a
                                    // page is finished only after every avatar has loaded or
                                    // failed. A malformed URL throws MalformedURLException, an
                                    // IOException, and falls through to the default picture.
                                    URL url = new URL(surveyMemberEntity.getAvator());
                                    //获取联接
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    conn.setRequestMethod("GET");
                                    //超时响应时间为10秒
                                    conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                                    conn.setConnectTimeout(10 * 1000);
                                    //通过联接的状态码来判断是否联结成功
                                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        //如果联结成功，从服务器中取出图片的源文件（是以流的方式取得）
                                        InputStream is = conn.getInputStream();
                                        //通过把从服务器获取的流转换为bitmap并保存到SurveyMemberEntity实体中。
                                        surveyMemberEntity.setBitmap(BitmapFactory.decodeStream(is));
                                        is.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // A failed download, a status other than 200 or an undecodable
                                // image leaves the bitmap null. Sex 0 then gets the male picture,
                                // and any other value gets the female one.
                                if (surveyMemberEntity.getBitmap() == null) {
                                    if (surveyMemberEntity.getSex() == 0) { // 男
                                        surveyMemberEntity.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.male, null));
                                    }
                                    else {
                                        surveyMemberEntity.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.female, null));
                                    }
                                }

                                Constants.list_SurveyMember.add(surveyMemberEntity);

                                Constants.refreshShareSet(surveyMemberEntity);
                            }
                            // resetMember also receives the empty final array, with the same type
                            // 1.
                            DataBaseUntil.resetMember(jaRemiders, context, 1); // 直接从家庭成员中获取检测成员
                            HT2CApi.querySurveyMember(nPageNo + 1, 100, true, "".getBytes());
                        }
                        else {
                            DataBaseUntil.resetMember(jaRemiders, context, 1); // 直接从家庭成员中获取检测成员
                            // An account with no members at all gets a default member named from
                            // R.string.me, sent to the server and to the local database. It is not
                            // put in list_SurveyMember here. The add reply triggers a full member
                            // refresh.
                            if (Constants.list_SurveyMember.size() == 0) { // 如果检测成员列表为空，至少添加一个家庭成员“我”。
                                JSONObject jsonMember = new JSONObject();
                                try {
                                    jsonMember.put("avator", Constants.DEFAULT_AVATOR_MALE);
                                    jsonMember.put("nickname", getString(R.string.me));
                                    jsonMember.put("sex", 0);
                                    jsonMember.put("height", 0);
                                    jsonMember.put("weight", 0);
                                    jsonMember.put("birthdate_year", 0);
                                    jsonMember.put("birthdate_month", 0);
                                    jsonMember.put("birthdate_day", 0);
                                    HT2CApi.addSurveyMember(jsonMember.toString());
                                    DataBaseUntil.addMember(jsonMember);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Shared members are requested only after the own-member chain ends.
                            HT2CApi.queryShareSurveyMember(1, 100, true, "".getBytes()); // 查询共享成员
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The broadcast and tab updates run after every page, not only the last one.
                Log.d("surveymember", "REFRESH_SURVEYMEMBERRECEIVER_ACTION");
                Intent intent = new Intent(Constants.REFRESH_SURVEYMEMBERRECEIVER_ACTION);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                if (homeFragment != null)
                    homeFragment.msgPostTabItemUpdate();
                if (overviewFragment != null)
                    overviewFragment.msgPostTabItemUpdate();
            }
        });

        HT2CResponse.setOnShareSurveyMemberListener(new HT2CResponse.OnShareSurveyMemberListener() {
            @Override
            public void sharesurveymembers(byte[] bytes) {
                String strSurveyShareMember = new String(bytes);

                try {
                    JSONObject jsonReminder = new JSONObject(strSurveyShareMember);
                    int nPageNo = jsonReminder.getInt("pageno");
                    if (jsonReminder.has("sharesurveymembers")) {
                        JSONArray jaRemiders = jsonReminder.getJSONArray("sharesurveymembers");
                        if (jaRemiders.length() > 0) {
                            for (int index = 0; index < jaRemiders.length(); index++) {
                                JSONObject joRemider = jaRemiders.getJSONObject(index);
                                SurveyMemberEntity surveyMemberEntity = new SurveyMemberEntity();
                                // In shared entries, dbid is the share record and surveymemberid
                                // is the member. They are swapped into shareid and dbid so that
                                // list_SurveyMember holds member ids for both kinds.
                                surveyMemberEntity.setDbid(joRemider.getInt("surveymemberid"));
                                surveyMemberEntity.setShareid(joRemider.getInt("dbid"));
                                surveyMemberEntity.setAvator(joRemider.getString("avator"));
                                surveyMemberEntity.setNickname(joRemider.getString("nickname"));
                                surveyMemberEntity.setSex(joRemider.getInt("sex"));
                                surveyMemberEntity.setHeight(joRemider.getInt("height"));
                                surveyMemberEntity.setWeight(joRemider.getInt("weight"));
                                if (joRemider.has("birthdate_year") && joRemider.has("birthdate_month") && joRemider.has("birthdate_day")) {
                                    surveyMemberEntity.setBirthDate_Year(joRemider.getInt("birthdate_year"));
                                    surveyMemberEntity.setBirthDate_Month(joRemider.getInt("birthdate_month"));
                                    surveyMemberEntity.setBirthDate_Day(joRemider.getInt("birthdate_day"));
                                }

                                if (joRemider.has("nodisturbing"))
                                    SurveyMemberParse.SurveyMember_Parse_NoDisturbing(surveyMemberEntity, joRemider.getJSONObject("nodisturbing"));

                                if (joRemider.has("eatinghabit"))
                                    SurveyMemberParse.SurveyMember_Parse_EatingHabit(surveyMemberEntity, joRemider.getJSONObject("eatinghabit"));

                                if (joRemider.has("unsurveyed"))
                                    SurveyMemberParse.SurveyMember_Parse_UnSurveyed(surveyMemberEntity, joRemider.getJSONObject("unsurveyed"));

                                // Only shared members carry the survey types they are shared for.
                                if (joRemider.has("surveytype"))
                                    SurveyMemberParse.SurveyMember_Parse_SurveyType(joRemider.getJSONArray("surveytype"), surveyMemberEntity.shareSurveyTypeEntityList);

                                surveyMemberEntity.setPowertype(1);

                                try {//该方法不能直接写在主线程里面,并且需要权限(<uses-permission android:name="android.permission.INTERNET" />)
                                    URL url = new URL(surveyMemberEntity.getAvator());
                                    //获取联接
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    conn.setRequestMethod("GET");
                                    //超时响应时间为10秒
                                    conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                                    conn.setConnectTimeout(10 * 1000);
                                    //通过联接的状态码来判断是否联结成功
                                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        //如果联结成功，从服务器中取出图片的源文件（是以流的方式取得）
                                        InputStream is = conn.getInputStream();
                                        //通过把从服务器获取的流转换为bitmap并保存到SurveyMemberEntity实体中。
                                        surveyMemberEntity.setBitmap(BitmapFactory.decodeStream(is));
                                        is.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (surveyMemberEntity.getBitmap() == null) {
                                    if (surveyMemberEntity.getSex() == 0) { // 男
                                        surveyMemberEntity.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.male, null));
                                    }
                                    else {
                                        surveyMemberEntity.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.female, null));
                                    }
                                }
                                Constants.list_SurveyMember.add(surveyMemberEntity);
                            }
                            DataBaseUntil.resetMember(jaRemiders, context, 2); // 从共享成员中获取检测成员
                            HT2CApi.queryShareSurveyMember(nPageNo + 1, 100, true, "".getBytes());
                        }
                        else {
                            // An empty page ends member loading. initEnd is called here, and
                            // initStart was called when the access token arrived.
                            DataBaseUntil.initEnd();
                            DataBaseUntil.resetMember(jaRemiders, context, 2); // 从共享成员中获取检测成员
                            // When another member refresh was asked for during loading, the
                            // selection and overview steps are skipped and the refresh restarts
                            // below.
                            if (!NetRequest.bWaitReqSurveyMember) {
                                Constants.surveyMemberSelected = spUtils.getInt("select_surveyuser");
                                // The saved selection is limited to the list size: a saved index
                                // of 3 with two members falls back to 0.
                                if (Constants.surveyMemberSelected >= Constants.list_SurveyMember.size())
                                    Constants.surveyMemberSelected = 0;
                                NetRequest.bGetSurveyMemberSuc = true;
                                // User settings are requested only now, once every member is in
                                // the list, so member-specific settings find their owner.
                                NetRequest.refreshUserSet();
                                if (Constants.list_SurveyMember.size() != 0) {
                                    Log.d("surveymemberbindsubdevs", "refreshSubDev");
                                    for (int indexSort = 0; indexSort < Constants.list_SurveyMember.size(); indexSort++)
                                        queryOverview(false, -1, Constants.getSurveyMember(indexSort).getDbid(),true, 2);
                                }
                            }

                            NetRequest.bReqSurveyMember = false;

                            // A refresh queued during loading starts now. The return skips step 4,
                            // the broadcast and the tab updates until that reload ends.
                            if (NetRequest.bWaitReqSurveyMember) {
                                NetRequest.bWaitReqSurveyMember = false;
                                NetRequest.refreshSurveyMember(false);
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                checkAndSendBroadLoginSuc(4);

                Log.d("surveymember", "REFRESH_SURVEYMEMBERRECEIVER_ACTION");
                Intent intent = new Intent(Constants.REFRESH_SURVEYMEMBERRECEIVER_ACTION);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                if (homeFragment != null)
                    homeFragment.msgPostTabItemUpdate();
                if (overviewFragment != null)
                    overviewFragment.msgPostTabItemUpdate();
            }
        });

        // 添加检测成员
        HT2CResponse.setOnAddSurveyMemberListener(new HT2CResponse.OnAddSurveyMemberListener() {
            // A successful add fetches the whole member list again. A non-zero errcode is silent.
            @Override
            public void addsurveymembers(byte[] bytes) {
                String strResult = new String(bytes);
                try {
                    JSONObject joResultReq = new JSONObject(strResult); //  添加检测成员应答
                    if (joResultReq.getInt("errcode") == 0)
                        NetRequest.refreshSurveyMember(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 修改检测成员信息
        HT2CResponse.setOnModSurveyMemberListener(new HT2CResponse.OnModSurveyMemberListener() {
            // Same rule as adding: a successful change fetches the whole member list again.
            @Override
            public void modsurveymembers(byte[] bytes) {
                String strEvent = new String(bytes);

                Log.d("Calendar", "modsurveymembers,event=" + strEvent);

                try {
                    JSONObject jsonEvent = new JSONObject(strEvent);
                    int nResult = jsonEvent.getInt("errcode");
                    // 修改信息成功
                    if (nResult == 0) {
                        NetRequest.refreshSurveyMember(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 删除检测成员
        HT2CResponse.setOnDelSurveyMemberListener(new HT2CResponse.OnDelSurveyMemberListener() {
            // A successful delete fetches the whole member list again.
            @Override
            public void delsurveymembers(byte[] bytes) {
                String strEvent = new String(bytes);
                try {
                    JSONObject joDelSurveyMember = new JSONObject(strEvent);
                    int nErrcode = joDelSurveyMember.getInt("errcode");
                    if (nErrcode == 0) {
                        NetRequest.refreshSurveyMember(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 获取共享设置
        HT2CResponse.setGetShareSetListener(new HT2CResponse.OnGetShareSetListener() {
            // Share settings. Each entry goes to every member whose dbid equals its
            // surveymemberid. There is no break, so an own member and a shared member with the
            // same id both receive it. Entries are appended.
            @Override
            public void getshareset(byte[] bytes) {
                String strShareSet = new String(bytes);
                Log.d("setGetShareSetListener", strShareSet);
                try {
                    JSONObject jsonShareSet = new JSONObject(strShareSet);
                    if (jsonShareSet.has("surveymembershares")) {
                        JSONArray jaShareResult = jsonShareSet.getJSONArray("surveymembershares");
                        if (jaShareResult.length() > 0) {
                            for (int index = 0; index < jaShareResult.length(); index++) {
                                JSONObject joShareSet = jaShareResult.getJSONObject(index);
                                for (int indexMember = 0; indexMember < Constants.list_SurveyMember.size(); indexMember++) {
                                    if (Constants.getSurveyMember(indexMember).getDbid() == joShareSet.getInt("surveymemberid")) {
                                        SurveyMemberShareEntity memberShareEntity = new SurveyMemberShareEntity();
                                        memberShareEntity.setDbid(joShareSet.getInt("dbid"));
                                        memberShareEntity.setSurveymemberid(joShareSet.getInt("surveymemberid"));
                                        memberShareEntity.setSharetype(joShareSet.getInt("sharetype"));
                                        JSONObject jshareMsg = joShareSet.getJSONObject("sharemsg");
                                        if (jshareMsg.has("loginname"))
                                            memberShareEntity.setAccount_loginname(jshareMsg.getString("loginname"));
                                        if (jshareMsg.has("nickname"))
                                            memberShareEntity.setAccount_nickname(jshareMsg.getString("nickname"));
                                        if (jshareMsg.has("phonenum"))
                                            memberShareEntity.setAccount_phonenum(jshareMsg.getString("phonenum"));
                                        if (jshareMsg.has("avator"))
                                            memberShareEntity.setAccount_avator(jshareMsg.getString("avator"));
                                        // avator is read here without a has check. A sharemsg
                                        // without it throws, which skips the remaining entries and
                                        // the REFRESH_SHARESET broadcast. An empty avator uses the
                                        // default photo.
                                        if (jshareMsg.getString("avator").length() > 0)
                                            memberShareEntity.setAccount_bitmap(Constants.getBitmapByUrl(jshareMsg.getString("avator")));
                                        else
                                            memberShareEntity.setAccount_bitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_photo, null));
                                        if (joShareSet.has("surveytype"))
                                            SurveyMemberParse.SurveyMember_Parse_SurveyType(joShareSet.getJSONArray("surveytype"), memberShareEntity.shareSurveyTypeEntityList);
                                        Constants.getSurveyMember(indexMember).list_ShareEntity.add(memberShareEntity);
                                    }
                                }
                            }
                        }
                    }

                    Intent intent = new Intent(Constants.REFRESH_SHARESET);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 获取子设备绑定列表应答
        HT2CResponse.setGetSubDevListRspListener(new HT2CResponse.OnGetSubDevListRspListener() {
            @Override
            public void getsubdevlistrsp(byte[] bytes) {
                String strEvent = new String(bytes);
                Log.d("getsubdevlistrsp", strEvent);

                try {
                    JSONObject jEvent = new JSONObject(strEvent);
                    int nReqId = 0;
                    if (jEvent.has("reqid"))
                        nReqId = jEvent.getInt("reqid");
                    // Replies whose reqid differs from the current NetRequest.reqID_GetSubDev are
                    // ignored as a whole, so an answer to an earlier request cannot mix into a
                    // newer list. A missing reqid counts as 0.
                    if (nReqId == NetRequest.reqID_GetSubDev) {
                        if (jEvent.has("packetnum")){
                            // Packet 0 starts a new list, so sub-devices are cleared only when it
                            // arrives.
                            if (0 == jEvent.getInt("packetnum"))
                                NetRequest.clearSubDev();
                        }
                        if (!jEvent.isNull("subdevbind")) {
                            JSONArray jaSubDevs = jEvent.getJSONArray("subdevbind");
                            int nBindSubDevs = jaSubDevs.length();
                            for (int nSubDevIndex = 0; nSubDevIndex < nBindSubDevs; nSubDevIndex++) {
                                JSONObject joSubDev = jaSubDevs.getJSONObject(nSubDevIndex);

                                // Entries lacking any of these five fields are skipped. devmodel
                                // is read without a check, and its absence aborts the rest of the
                                // packet.
                                if (joSubDev.isNull("dbid") || joSubDev.isNull("devname") ||
                                        joSubDev.isNull("macaddr") || joSubDev.isNull("addrtype") ||
                                        joSubDev.isNull("devtitle")) {
                                    continue;
                                }

                                final int nDbid = joSubDev.getInt("dbid");
                                final String strName = joSubDev.getString("devname");
                                final String szMac = joSubDev.getString("macaddr");
                                final int nAddrType = joSubDev.getInt("addrtype");
                                final String strDevModel = joSubDev.getString("devtitle");
                                DeviceModel.HealthDeviceModel blueDevModelEnum = DeviceModel.FindHealthDeviceModel_ByModel(joSubDev.getInt("devmodel"));
                                int nBondDevid = 0;

                                // binddev names the host device; without it, 0 is used. When
                                // getBlueDevList returns null for that id, the sub-device is
                                // dropped.
                                if (joSubDev.has("binddev")) nBondDevid = joSubDev.getInt("binddev");
                                BlueDev blueDev = new BlueDev(nDbid, strName, szMac, nAddrType, strDevModel, false, blueDevModelEnum);

                                if (joSubDev.has("extern")) {
                                    JSONObject joExtern = joSubDev.getJSONObject("extern");
                                    if (joExtern.has("autoupgrade"))
                                        blueDev.setDevAutoUpgrade(joExtern.getBoolean("autoupgrade"));
                                }

                                ArrayList<BlueDev> blueDevList = Constants.getBlueDevList(nBondDevid);
                                if (blueDevList != null)
                                    blueDevList.add(blueDev);
                            }
                        }

                        boolean bLastPacket = false;
                        if (jEvent.has("lastpacket"))
                            bLastPacket = jEvent.getBoolean("lastpacket");

                        // Only the last packet starts the member-bind chain at page 1, reruns the
                        // firmware check for every host once its sub-devices are attached, and
                        // rechecks BLE connection state. The list refresh below is broadcast for
                        // every packet.
                        if (bLastPacket) {
                            NetRequest.refreshSurveyMemberBindSubDev(1, 0);
                            for (int nDevIndex = 0; nDevIndex < Constants.mManageDeviceList.size(); nDevIndex++) {
                                HT2CApi.devUpgradeCheck(Constants.mManageDeviceList.get(nDevIndex).getDevdbid(), Constants.mManageDeviceList.get(nDevIndex).getHosttype());
                            }
                            //初始化所有蓝牙设备连接状态
                            bleDevConnecetCheck();
                        }
                        Intent intent = new Intent(Constants.REFRESH_BLUEDEVRECEIVER_ACTION);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 检测成员绑定设备列表应答
        HT2CResponse.setOnSurveyMemberBindSubDevListener(new HT2CResponse.OnSurveyMemberBindSubDevListener() {
            @Override
            public void surveymemberbindsubdevs(byte[] bytes) {
                String strEvent = new String(bytes);
                Log.d("surveymemberbindsubdevs", "event1:" + strEvent);
                try {
                    JSONObject jsonObject = new JSONObject(strEvent);
                    final int nPageNo = jsonObject.getInt("pageno");
                    int reqId = 0;
                    if (jsonObject.has("reqid"))
                        reqId = jsonObject.getInt("reqid");
                    // This uses the same reqid filter as the sub-device list.
                    if (reqId == NetRequest.reqID_SurveyMemberBindSubDev) {
                        // Page 1 clears the existing bindings, and later pages append to them.
                        if (jsonObject.has("pageno") && (1 == jsonObject.getInt("pageno"))) {
                            NetRequest.clearSurveyMemberBindSubDev();
                        }
                        if (jsonObject.has("surveymemberbindsubdevs")) {
                            JSONArray jaSubDevs = jsonObject.getJSONArray("surveymemberbindsubdevs");
                            if (jaSubDevs.length() > 0) {
                                for (int index = 0; index < jaSubDevs.length(); index++) { // 每个绑定记录
                                    JSONObject joBinSubDev = jaSubDevs.getJSONObject(index);
                                    final int nDbid = joBinSubDev.getInt("dbid");
                                    final int nSubDevID = joBinSubDev.getInt("subdevid");
                                    final int nSubDevUserID = joBinSubDev.getInt("subdevuserid");
                                    // 检测成员ID
                                    final int nSurveyMemberID = joBinSubDev.getInt("surveymemberid");

                                    // Bindings for sub-devices not found in any list are dropped.
                                    BlueDev blueDev = Constants.findBlueDev(nSubDevID);
                                    if (blueDev != null) {
                                        boolean bFindSubDevUserID = false;
                                        BlueDevUserId blueDevUserId = null;
                                        for (int indexUser = 0; indexUser < blueDev.mUserList.size(); indexUser++) {
                                            if (blueDev.mUserList.get(indexUser).getDevUserid() == nSubDevUserID) {
                                                bFindSubDevUserID = true;
                                                blueDevUserId = blueDev.mUserList.get(indexUser);
                                                break;
                                            }
                                        }
                                        Log.d("surveymemberbindsubdevs", "event6:nSubDevId=" + nSubDevID + ",bFindSubDevUserID=" + bFindSubDevUserID);
                                        // A sub-device user id is added the first time it is seen,
                                        // so each id appears once in mUserList.
                                        if (!bFindSubDevUserID) {
                                            blueDevUserId = new BlueDevUserId();
                                            blueDevUserId.setDevUserid(nSubDevUserID);
                                            blueDev.mUserList.add(blueDevUserId);
                                        }

                                        if (blueDevUserId != null) {
                                            // Every member with a matching dbid is attached. An id
                                            // shared by an own member and a shared member attaches
                                            // both.
                                            for (int indexSurveyMember = 0; indexSurveyMember < Constants.list_SurveyMember.size(); indexSurveyMember++) {
                                                if (Constants.getSurveyMember(indexSurveyMember).getDbid() == nSurveyMemberID) {
                                                    Log.d("surveymemberbindsubdevs", "event8:nSubDevId=" + nSubDevID);
                                                    blueDevUserId.mSurveyMemberList.add(Constants.getSurveyMember(indexSurveyMember));
                                                }
                                            }
                                        }
                                    }
                                }
                                // A non-empty page requests the next one with the same reqid. An
                                // empty or absent array ends the chain.
                                NetRequest.refreshSurveyMemberBindSubDev(nPageNo + 1, reqId);
                                Intent intent = new Intent(Constants.REFRESH_BLUEDEVRECEIVER_ACTION);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                            }
                        }
                        Log.d("surveymemberbindsubdevs", "event12:");
                        Intent intent = new Intent(Constants.REFRESH_BLUEDEVBINDUSERRECEIVER_ACTION);
                        Log.d("surveymemberbindsubdevs", "event13:");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        Log.d("surveymemberbindsubdevs", "event14:");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The fragments refresh for every reply, including ones ignored because of a
                // different reqid.
                if (homeFragment != null)
                    homeFragment.blueDevNotifyUpdate();
                if (meFragment != null)
                    meFragment.blueDevNotifyUpdate();
            }
        });

        // 添加检测成员绑定设备应答
        HT2CResponse.setOnAddSurveyMemberBindSubDevListener(new HT2CResponse.OnAddSurveyMemberBindSubDevListener() {
            @Override
            public void addsurveymemberbindsubdevs(byte[] bytes) {
            }
        });

        // 修改检测成员绑定设备应答
        HT2CResponse.setOnModSurveyMemberBindSubDevListener(new HT2CResponse.OnModSurveyMemberBindSubDevListener() {
            @Override
            public void modsurveymemberbindsubdevs(byte[] bytes) {
            }
        });

        // 删除检测成员绑定设备应答
        HT2CResponse.setOnDelSurveyMemberBindSubDevListener(new HT2CResponse.OnDelSurveyMemberBindSubDevListener() {
            @Override
            public void delsurveymemberbindsubdevs(byte[] bytes) {
            }
        });

        HT2CResponse.setModSurveyRecordRspListener(new HT2CResponse.OnModSurveyRecordRspListener() {
            @Override
            public void modsurveyrecordrsp(byte[] bytes) {
                String strResult = new String(bytes);
                Log.d("HT2CResponse", "modsurveyrecordrsp:" + strResult);

                try {
                    JSONObject jsonResult = new JSONObject(strResult);
                    // The record moves from its original id and member to the new ones. All four
                    // fields are required.
                    DataBaseUntil.modRecord(jsonResult.getInt("dbid"), jsonResult.getInt("surveymemberid"), jsonResult.getInt("originaldbid"), jsonResult.getInt("originalsurveymemberid"), context);
                    Intent intent = new Intent(Constants.BROAD_MODEVENT_RESPONSE);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        HT2CResponse.setDevAddBleDevNotifyListener(new HT2CResponse.onDevAddBleDevNotifyListener() {
            @Override
            public void devaddbledevnotify(byte[] bytes) {
                String strEvent = new String(bytes);
                // A BLE device added to a host is picked up by fetching the whole device list
                // again.
                NetRequest.getDevices(20); // 重新请求设备列表
            }
        });

        // 获取设备状态
        HT2CResponse.setOnGetDevStateListener(new HT2CResponse.OnGetDevStateListener() {
            @Override
            public void getdevstate(byte[] bytes) {
                final String strDevState = new String(bytes);
                Log.d("GetDevState", strDevState);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(strDevState);
                            if (jsonObject.has("devdbid") && jsonObject.has("devstate")){
                                JSONObject jsonDevState = jsonObject.getJSONObject("devstate");
                                final DevState devState = new DevState();
                                if (jsonObject.has("devdbid")) devState.setDevDBID(jsonObject.getInt("devdbid"));
                                if (jsonDevState.has("name")) devState.setWlanName(jsonDevState.getString("name"));
                                if (jsonDevState.has("ip")){
                                    long ip = jsonDevState.getLong("ip");
                                    // The device sends the address as one number with the first
                                    // octet in the lowest byte. For example, 0x0100A8C0 prints as
                                    // 192.168.0.1.
                                    String strIp = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
                                    devState.setWlanIP(strIp);
                                }
                                if (jsonDevState.has("rssi")){
                                    int devRSSI = jsonDevState.getInt("rssi");
                                    int nSate = 0;
                                    String strDesci = "";
                                    // Bands are tested from strongest down, so each branch covers
                                    // only what the earlier ones did not. Level 4 is -55 and
                                    // above, level 3 is -65 to -56, level 2 is -87 to -66, level 1
                                    // is -99 to -88, and level 0 is -100 or below. A reading of
                                    // -70 gives level 2.
                                    if (devRSSI >= -55) {
                                        nSate = 4;
                                        strDesci = getString(R.string.rssi_level4);
                                    }
                                    else if (devRSSI > -66) {
                                        nSate = 3;
                                        strDesci = getString(R.string.rssi_level3);
                                    }
                                    else if (devRSSI > -88) {
                                        nSate = 2;
                                        strDesci = getString(R.string.rssi_level2);
                                    }
                                    else if (devRSSI > -100) {
                                        nSate = 1;
                                        strDesci = getString(R.string.rssi_level1);
                                    }
                                    else {
                                        nSate = 0;
                                        strDesci = getString(R.string.rssi_level0);
                                    }
                                    devState.setRssi(devRSSI);
                                    devState.setRssiLevel(nSate);
                                    devState.setRssiDesci(strDesci);
                                }
                                if (jsonDevState.has("temperature"))
                                    devState.setTemperature(jsonDevState.getDouble("temperature"));
                                if (jsonDevState.has("resetreason"))
                                    devState.setResetReason(jsonDevState.getInt("resetreason"));
                                if (jsonDevState.has("freeheapsize"))
                                    devState.setFreeHeapSize(jsonDevState.getInt("freeheapsize"));
                                if (jsonDevState.has("minheapsize"))
                                    devState.setMinHeapSize(jsonDevState.getInt("minheapsize"));
                                if (jsonDevState.has("bleclose"))
                                    devState.setBleClose(jsonDevState.getInt("bleclose"));
                                Intent intent = new Intent(Constants.BROAD_REFRESH_DEVSTATE);
                                intent.setPackage(getPackageName());
                                // DevState travels as an intent extra, so it has to stay
                                // Parcelable or Serializable.
                                intent.putExtra("data_refreshdevstate_devstate", devState);
                                sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        // 设备控制应答反馈
        HT2CResponse.setDevCtrlListener(new HT2CResponse.OnDevCtrlListener() {
            @Override
            public void devctrl(byte[] bytes) {
                String strCtrlRsp = new String(bytes);
                Log.d(TAG, "setDevCtrlListener:" + strCtrlRsp + ",leng=" + strCtrlRsp.length() + ",bytes[30]=" +bytes[30]);
                Log.d(TAG, "setDevCtrlListener:byteToString=" + Constants.byteToString(bytes));
                Intent intent = new Intent(Constants.BROAD_DEVCTRL_RESPONES);
                intent.setPackage(getPackageName());
                intent.putExtra("data_devctrl_rsp", strCtrlRsp);
                sendBroadcast(intent);
            }
        });


        HT2CResponse.setGetAccountInfoListener(new HT2CResponse.OnGetAccountInfoListener() {
            @Override
            public void getaccountinfo(byte[] bytes) {
                String strCtrlRsp = new String(bytes);
                Intent intent = new Intent(Constants.BROAD_GETACCOUNTINFO_RESPONES);
                intent.setPackage(getPackageName());
                intent.putExtra("account_info", strCtrlRsp);
                sendBroadcast(intent);
            }
        });

        HT2CResponse.setOnSurveyingListener(new HT2CResponse.OnSurveyingListener() {
            @Override
            public void surveying(byte[] bytes) {
                String strEvents = new String(bytes);
                Log.d("setOnSurveyingListener", "Rsp:" + strEvents);
                try {
                    JSONObject jEvents = new JSONObject(strEvents);
                    JSONArray jaEvents = jEvents.getJSONArray("events");
                    if (jaEvents.length() > 0) {
                        for (int eventIndex = 0; eventIndex < jaEvents.length(); eventIndex++) {
                            JSONObject jsonEvent = jaEvents.getJSONObject(eventIndex);
                            // Each event is passed separately, as text, to the same parser the
                            // survey-report callback uses.
                            NetParse.surveyReport(mThis, dataBase, jsonEvent.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Receivers are registered only after every callback above is in place.
        registerBroadReceiver();
        // Content is drawn under the status bar from here on, which is why the spacer above took
        // its height.
        QMUIStatusBarHelper.translucent(this);

        // 解析服务器地址
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The do-while(false) runs its body once. The handler is notified after parseSvrIP
                // returns.
                do {
                    Constants.parseSvrIP();
                    Message message = mParseSvrHandler.obtainMessage();
                    mParseSvrHandler.sendMessage(message);
                } while (false);
            }
        }).start();

        // 服务器连接检测线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Connection watcher. It waits 500 ms before its first pass, posts
                // connectBreakPost on every change of connection state, and starts logins while
                // loginCheck is set and the server is not connected.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {e.printStackTrace();}
                boolean bRetryHandle = true; // 重试动作处理
                int nRetryDelay = 500;
                int nRetryTime = 10;
                while (true) {
                    // Comparing with the previous value means the notice is posted only on a
                    // change, not on every pass.
                    if (Constants.mPreConnectSvrSuc != Constants.mBConnectSvrSuc) {
                        Constants.mPreConnectSvrSuc = Constants.mBConnectSvrSuc;
                        connectBreakPost(); // 网络断开通知
                    }

                    if (!Constants.mBConnectSvrSuc)
                        Log.d("LoginSvrCheck", "1,loginCheck=" + Constants.loginCheck + ",mBConnectSvrSuc=" + Constants.mBConnectSvrSuc + ",loginCheckSetTag=" + Constants.loginCheckSetTag);

                    if (Constants.loginCheck && !Constants.mBConnectSvrSuc) {
                        if (!Constants.mBConnectSvrSuc)
                            Log.d("LoginSvrCheck", "2,mBStartLogin=" + Constants.mBStartLogin + ",startLoginSetTag=" + Constants.startLoginSetTag);
                        // mBStartLogin prevents a second login while one is pending. The loop
                        // keeps sleeping until something clears it.
                        if (!Constants.mBStartLogin) {
                            Constants.startLoginSetTag = 6;
                            Constants.mBStartLogin = true;
                            Message message = mLoginCheckHandler.obtainMessage();
                            mLoginCheckHandler.sendMessage(message);
                            if (bRetryHandle) {
                                // The counter is post-decremented from 10, so the test passes for
                                // 10 down to 0 and first fails on the twelfth started login. The
                                // offline message is then posted once, and bRetryHandle keeps it
                                // from being posted again.
                                if (nRetryTime-- < 0) {
                                    Message message_offline = mHandlerOfflineLogin.obtainMessage();
                                    mHandlerOfflineLogin.sendMessage(message_offline);
                                    bRetryHandle = false;
                                }
                            }
                        } else try {
                            Thread.sleep(nRetryDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else try {
                        Thread.sleep(nRetryDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // 延时关闭闪屏
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The blank cover view is hidden 500 ms after start.
                tvSpace.setVisibility(View.GONE);
            }
        }, 500);


        // 蓝牙线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // BLE timer thread. Every delay and timeout below counts in ticks of this
                        // 100 ms sleep.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 所有蓝牙设备回调处理
                    for (int index = 0; index < Constants.mBlueDevList.size(); index++) {
                        // The three 8-bit delays share one rule: 0 means idle, 1 means due, and n
                        // above 1 means n - 1 ticks of 100 ms remain. A report delay set to 5
                        // reaches 1 after four ticks, about 400 ms, and fires in that same pass.
                        // u16ConnDelay instead counts down to 0.
                        BlueDev blueDev = Constants.mBlueDevList.get(index);
                        // 延迟连接计时器
                        if (blueDev.u16ConnDelay > 0)
                            blueDev.u16ConnDelay--;
                        // 延迟上报计时器
                        if (blueDev.u8ReportDelay > 1)
                            blueDev.u8ReportDelay--;
                        // 延迟底层命令回复计时器
                        if (blueDev.u8RequestDelay > 1)
                            blueDev.u8RequestDelay--;
                        // 延迟关闭蓝牙连接计时器
                        if (blueDev.u8CloseDelay > 1)
                            blueDev.u8CloseDelay--;

                        if (blueDev.recvSize != 0) {
                            blueDev.recvTimeout++;
                            // recvTimeout grows once per tick while recvSize is non-zero. After 31
                            // ticks, about 3.1 seconds, the partial data is discarded by zeroing
                            // both.
                            if (blueDev.recvTimeout > 30) { // 缓冲接受超时
                                blueDev.recvTimeout = 0;
                                blueDev.recvSize = 0;
                            }
                        }

                        // The delay is cleared to 0 before onPost runs. A new delay that onPost
                        // sets is therefore kept rather than overwritten, and each arming fires
                        // exactly once.
                        if (blueDev.u8ReportDelay == 1) {
                            blueDev.u8ReportDelay = 0;
                            if (blueDev.getHealthDeviceModel().getSurveyBlePost() != null) {
                                blueDev.getHealthDeviceModel().getSurveyBlePost().onPost(MainActivity.this, blueDev);
                            }
                        }
                        // Same order as the report delay: cleared first, so onRequest may re-arm
                        // it.
                        if (blueDev.u8RequestDelay == 1) {
                            blueDev.u8RequestDelay = 0;
                            if (blueDev.getHealthDeviceModel().getSurveyBleRequest() != null) {
                                blueDev.getHealthDeviceModel().getSurveyBleRequest().onRequest(MainActivity.this, blueDev);
                            }
                        }
                        // Cleared before disconnecting, so the close runs once per arming.
                        if (blueDev.u8CloseDelay == 1) {
                            blueDev.u8CloseDelay = 0;
                            blueDev.getBluetoothClient().disconnect(blueDev.getSsid());
                            // checkConnDelay is multiplied by 10 because this loop ticks every 100
                            // ms. A value of 3 sets u16ConnDelay to 30 ticks, about 3 seconds.
                            // Models with no positive checkConnDelay leave u16ConnDelay as it was.
                            if (blueDev.getHealthDeviceModel().getCheckConnDelay() > 0)
                                blueDev.u16ConnDelay = blueDev.getHealthDeviceModel().getCheckConnDelay() * 10;
                        }
                    }
                }
            }
        }).start();

        // Login reset watcher. It does nothing until resetLoginCheck is set, then counts seconds
        // in resetLoginTimer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (resetLoginCheck) {
                        resetLoginTimer++;
                        // The watcher ticks once per second, so the logout comes on the 31st tick
                        // after resetLoginCheck is set, about 31 seconds later. Clearing
                        // mBConnectSvrSuc then lets the connection thread start a fresh login.
                        if (resetLoginTimer > 30) {
                            resetLoginCheck = false;
                            HT2CApi.logout();
                            Constants.loginCheckSetTag = 7;
                            Constants.startLoginSetTag = 9;
                            Constants.mBConnectSvrSuc = false;
                        }
                    }
                }
            }
        }).start();

    }

}
