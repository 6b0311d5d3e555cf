/*
 * Hosts the app's main screen: a bottom bar with four fragment tabs and a store entry, plus the
 * hub that turns HT2C library responses into shared state in Constants, local database writes and
 * in-app broadcasts. onCreate first loads stored credentials and registers callbacks for the
 * library's responses. It then starts background threads that resolve the server address, retry
 * login while disconnected, tick Bluetooth device timers every 100 ms, and log out when post-login
 * sync stalls for more than 30 s. A login counts as finished only after the device list, the
 * member lists and the user settings have all arrived. Each of those callbacks calls
 * checkAndSendBroadLoginSuc, whose handler waits for all three NetRequest flags. Bluetooth
 * scanning, pairing and GATT connections for directly attached devices are driven from
 * BroadReceiver, bleDevConnecetCheck and bleConnect.
 */
package com.belvolix.health.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.common.SurveyMemberParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyMember;
import com.belvolix.health.entity.BleDevice;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.SurveyReminderEntity;
import com.belvolix.health.fragment.ForumFragment;
import com.belvolix.health.fragment.HomeFragment;
import com.belvolix.health.fragment.MeFragment;
import com.belvolix.health.fragment.OverviewFragment;
import com.belvolix.health.pojo.UserSet;
import com.belvolix.health.utils.AppUtil;
import com.belvolix.health.utils.BleScanHelper;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.health.utils.SystemCalendarUtil;
import com.belvolix.ht2clib.HT2CApi;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetParse;
import com.belvolix.health.entity.BlueDevUserId;
import com.belvolix.health.entity.DevState;
import com.belvolix.health.entity.SubDevSyncRltEntity;
import com.belvolix.health.entity.SurveyMemberShareEntity;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.health.pojo.DevUpgradeCheck;
import com.belvolix.health.utils.DBUntil;
import com.belvolix.health.utils.DownloadUtil;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.graphics.Color;
import androidx.fragment.app.FragmentTransaction;
import com.belvolix.health.base.ActivityCollector;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.SurveyHistoryOverviewEntity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import android.os.Build;
import android.view.KeyEvent;
import com.belvolix.health.common.ClsUtils;
import com.belvolix.health.common.SurveyDevDataParse;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import java.util.UUID;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import com.belvolix.health.common.SurveyDataReport;
import com.belvolix.health.dialog.BlueDevAutoMatchDialog;
import com.belvolix.health.entity.ADStructure;
import com.belvolix.health.entity.ScanBlueDev;

public class MainActivity extends MyAppCompatActivity {
     /**
      * Static handle to the running instance, set in onCreate. Library callbacks use it to reach
      * initVersionInfo and to pass this activity to the NetParse helpers.
      */
     private static MainActivity mThis = null;
     private static final String TAG = "MainActivity";
     /**
      * Time of the last back press in milliseconds. onKeyDown compares the current time against
      * it, so leaving the app takes a second press within 2000 ms.
      */
     private long exitTime = 0;

     /**
      * Shared buffer for one overview payload. The overview callback and the offline-login handler
      * both write it, and surveyOverviewParse, which takes no argument, reads it. Each write must
      * therefore be followed directly by a call to surveyOverviewParse, before another payload
      * replaces it.
      */
     private static String overviewEvnet = "";
     // Relays account info as BROAD_GETACCOUNTINFO_RESPONES; screens that take the listener slot put it back at destroy.
     public static HT2CResponse.OnGetAccountInfoListener accountInfoRelay;
     /**
      * Static so that library callbacks and the static SurveyMemberSelectedChange can reach the
      * tabs. Both fields stay null until showTabItem first shows their tab, so every use below
      * checks for null first.
      */
     public static HomeFragment homeFragment;
     public static OverviewFragment overviewFragment;
     private ViewPager mViewPager;
     private BottomNavigationBar mBottomNavigationBar;
     private FrameLayout mFrameContainer;
     /**
      * Static copy of this activity, set in onCreate. Callbacks pass it as the Context for
      * database and BLE helpers.
      */
     private static Context context;
     private FragmentManager fragmentManager;
     /**
      * Preference store named "config", opened in onCreate before any handler or callback can run.
      * It holds credentials, the login type, the saved start tab, the selected member, and the
      * guide and privacy version markers.
      */
     private static SPUtils spUtils;
     /**
      * Reused across logins. The login-success handler shows it while any of the three sync flags
      * is unset and dismisses it once all three are true.
      */
     private QMUITipDialog syncDialog; // 同步小窗口
     private TextView tvSpace;
     private TextView tvStatusbar;
     int REQUEST_CODE_CONTACT = 101;
     /**
      * Body of the update-info response. The OkHttp callback thread writes it and then posts
      * mHandlerAppUpgradeCheck, which parses it on the main thread.
      */
     private String mSzUpdateRsp = "";
     /**
      * Update-info URL with its last path segment cut off. The apk link offered for download is
      * this base, plus "/", plus the appName from the response.
      */
     private String apkBaseUrl = "";
     private boolean bFirstCheck = true;
     /**
      * Set in onCreate when the stored guide version is below 2 or the test flag is on.
      * mParseSvrHandler consumes it once, after the server address resolves.
      */
     private boolean bShowGuid = false;
     /**
      * Set in onCreate when the stored privacy version is below 1. The GUIDERDISMISS branch then
      * shows the policy dialog, and login waits until the user agrees.
      */
     private boolean bShowPrivacy = false;
     /**
      * bJumpToBuy and nJumpPreSel let the store tab act as a link. showTabItem(3) opens the store
      * and sets bJumpToBuy without updating nJumpPreSel, and onResume then selects the tab that
      * was active before.
      */
     private boolean bJumpToBuy = false;
     /**
      * Guards the cloud-init broadcast so it goes out only on the first completed sync of this
      * activity instance, even across relogins.
      */
     private boolean bInitCloud = false;
     private int nJumpPreSel = 0;
     /**
      * Latest pairing request JSON from the library, read by mHandlerBtRequestPair.
      * mBReqPairWaitInput stays true while a passkey dialog is open, so requests arriving
      * meanwhile show no second dialog.
      */
     public String mSzReqPair = "";
     public boolean mBReqPairWaitInput = false;

     /**
      * Watches the adapter state; it is registered in the GUIDERDISMISS branch. Turning on starts
      * a fresh scan. Turning off runs the scan-finished path, which clears the scanning flag and
      * re-evaluates device connections.
      */
     public class BluetoothListenerReceiver extends BroadcastReceiver {

          @Override
          public void onReceive(Context context, Intent intent) {
               final String action = intent.getAction();
               switch(action){
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                         // 0 is the fallback when the extra is missing and matches none of the
                         // cases, so such an intent does nothing.
                         final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                         switch(state){
                              case BluetoothAdapter.STATE_OFF:
                                   break;
                              case BluetoothAdapter.STATE_ON:
                                   // Passing true lets ScanDevAction show its "scanning" toast if
                                   // a scan is already running.
                                   ScanDevAction(true);
                                   break;
                              case BluetoothAdapter.STATE_TURNING_ON:
                                   break;
                              case BluetoothAdapter.STATE_TURNING_OFF:
                                   // The adapter going away ends any scan the same way a completed
                                   // scan does, including a connection pass with whatever was
                                   // found.
                                   msgBlueScanFinish();
                                   break;
                         }
            break;
          }

          }

       }

    private ForumFragment forumFragment;
    private MeFragment meFragment;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * True when login was started from a saved account through LaunchActivity. The access-token
     * callback then skips refreshing time_lastverifylogin, so only an interactive login extends
     * the 30-day window for temporary passwords.
     */
    private boolean bLoginByLuanch = false;
    /**
     * Pending notification-open request, read from the launch intent and from the
     * EVENT_NOTIFYOPERN broadcast. It is acted on only when type, record id and member id are all
     * non-zero, and then reset to 0.
     */
    private int sysNoticeOpen_SurveyType = 0;
    private int sysNoticeOpen_SurveyRecordDBID = 0;
    private int sysNoticeOpen_SurveyMemberID = 0;
    /**
     * Set while a record is being fetched for a notification. BroadReceiver opens the first
     * BROAD_QUERYEVENT_RESPONSE event whose dbid equals nWaitToDetailDBID in detail, and clears
     * the flag.
     */
    private boolean bWaitToDetail = false;
    private int nWaitToDetailDBID = 0;
    /**
     * Static banner shown while the server connection is down; mConnectBreakHandler toggles it.
     */
    private static TextView tvConnectBreak;

    /**
     * Runs on the main thread each time connectBreakPost posts to it. It mirrors
     * Constants.mBConnectSvrSuc into the banner's visibility and into DataBaseUntil.network,
     * writing the flag only when it differs.
     */
    private Handler mConnectBreakHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(Constants.mBConnectSvrSuc == false) {
                tvConnectBreak.setVisibility(View.VISIBLE);
                if(DataBaseUntil.network==true)DataBaseUntil.network=false;

            }else{
                tvConnectBreak.setVisibility(View.GONE);
                if(DataBaseUntil.network==false)DataBaseUntil.network=true;
            }
        }
    };
    /**
     * Receives the single message posted after the resolver thread in onCreate finishes. A
     * non-empty loginSvrIP counts as success; an empty one only shows a failure toast, and no
     * guide or login follows.
     */
    private Handler mParseSvrHandler = new Handler()
      {
          @Override
          public void handleMessage(Message msg)
          {
              super.handleMessage(msg);
            if(Constants.loginSvrIP.length() >0)
              {
                  // Restores the saved start tab. onTabSelected only ever stores 0 or 1 here, so
                  // the app starts on home or overview.
                  int page = spUtils.getInt("select_homepage");
                  mBottomNavigationBar.selectTab(page);
                  showTabItem(page);
                  // Showing the guide writes guid_version 2, so the version check in onCreate sees
                  // a value below 2 only until the guide has been shown once. The test flag still
                  // forces it on every start.
                  if(bShowGuid)
                  {
                      bShowGuid = false;
                      spUtils.putInt("guid_version", 2);
                      Intent in = new Intent(MainActivity.this, GuideActivity.class);
                      MainActivity.this.startActivity(in);
                  }else{
                      //发广播关闭引导
                      Intent i = new Intent(Constants.GUIDERDISMISS_ACTION);
                      // Restricting the broadcast to this package keeps it inside the app.
                      // BroadReceiver's GUIDERDISMISS branch then continues with Bluetooth setup,
                      // the privacy dialog and the move to login.
                      i.setPackage(getPackageName());
                      sendBroadcast(i);
                  }

              }
              else{
                  Toast.makeText(MainActivity.this, getString(R.string.getserviceinfofail), Toast.LENGTH_SHORT).show();
              }
          }
      };
     /**
      * Posted by loginSucAction so the permission request runs on the main thread. The method it
      * calls returns early after its first run.
      */
     private Handler mHandlerCheckPermission = new Handler()
     {
         @Override
         public void handleMessage(Message msg){
             super.handleMessage(msg);
             checkWriteStoragePermission();
         }
     };
    /**
     * Builds the passkey dialog for a Bluetooth pairing request. The btdevrequestpair callback
     * stores the request JSON in mSzReqPair and posts here, so the dialog is always created on the
     * main thread.
     */
    private Handler mHandlerBtRequestPair = new Handler()
    {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Log.d("ReqPair","mBReqPairWaitInput="+mBReqPairWaitInput);
            // The flag is cleared again on OK with a code, on Cancel, on data missing a required
            // key, and on a JSON parse error. Any request arriving while it is true is not shown.
            if(mBReqPairWaitInput == false){
                mBReqPairWaitInput = true;
                // 创建配对码输入框
                try {
                    JSONObject root = new JSONObject(mSzReqPair);
                    // devdbid, ssid and title must all be present and non-null. Otherwise no
                    // dialog appears and the flag is released at once.
                    if(!root.isNull("devdbid")&&
                            !root.isNull("ssid")&&
                                !root.isNull("title")){//如果是有效数据，就呼出匹配框
                        Log.d("ReqPair","2");
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
                        // Not cancelable, so only the two buttons can close it, and both reset the
                        // wait flag.
                        dialog.setCancelable(false);
                        View view = View.inflate(MainActivity.this, R.layout.dialog_bluematch, null);
                        TextView tvTitle = (TextView) view.findViewById(R.id.tv_bluematch);
                        EditText etMatchCode = (EditText) view.findViewById(R.id.et_bluematchcode);
                        Button btnOk = (Button)view.findViewById(R.id.btn_bluematchcode_ok);
                        Button btnCancel = (Button) view.findViewById(R.id.btn_bluematchcode_cancel);
                        tvTitle.setText(root.getString("title"));
                        Log.d("ReqPair","3");

                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String szCode = etMatchCode.getText().toString();
                                // An empty code keeps the dialog open with a toast, and the wait
                                // flag stays set until a code is given or Cancel is pressed.
                                if (TextUtils.isEmpty(szCode)) {
                                    Toast.makeText(MainActivity.this, getString(R.string.matchcodeempty), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // The reply carries the request's devdbid twice, once as
                                    // devdbid and once as binddev, plus its ssid and the typed
                                    // passkey as a decimal integer.
                                    JSONObject jsonParam = new JSONObject();
                                    try {
                                        jsonParam.put("devdbid", root.getInt("devdbid"));
                                        jsonParam.put("ssid", root.getString("ssid"));
                                        jsonParam.put("passkey", Integer.parseInt(szCode));
                                        jsonParam.put("binddev", root.getInt("devdbid"));
                                        HT2CApi.btDevRequestPair(jsonParam.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mBReqPairWaitInput = false;
                                    dialog.dismiss();
                                }
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBReqPairWaitInput = false;
                                dialog.dismiss();
                            }
                        });
                        Log.d("ReqPair","4");
                        dialog.setView(view);
                        Log.d("ReqPair","5");
                        // On Android 8 and later, with overlay permission granted, the dialog
                        // takes the application-overlay window type so it can appear above other
                        // apps. Without the permission it stays a normal dialog of this activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(MainActivity.this))
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        Log.d("ReqPair","6");
                        dialog.show();
                        Log.d("ReqPair","7");
                    }else{//如果是非法数据则不弹框
                        mBReqPairWaitInput = false;
                    }
                } catch (JSONException e) {
                    mBReqPairWaitInput = false;
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Scan duration handed to BleScanHelper.startScanBle, in milliseconds, so each scan runs 30
     * seconds unless stopped.
     */
    private int mScanTime = 30*1000;        // 扫描时间
    private BleScanHelper mBleScanHelper;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothListenerReceiver receiver;
    private boolean bBlueFindGateWay = false;
    /**
     * blueDevAddrList and blueDeviceList are added to together in onNext and cleared together in
     * ScanDevAction. Index i in one therefore always matches index i in the other, and
     * bleDevConnecetCheck relies on that pairing.
     */
    private List<String> blueDevAddrList = new ArrayList<>();
    private List<BleDevice> blueDeviceList = new ArrayList<>();//存储扫描到的蓝牙设备
    /**
     * Addresses already offered in the auto-match dialog. Nothing in this class clears it, so each
     * address is offered at most once while the activity lives, across scans.
     */
    private List<String> blueDevAutoMatchList = new ArrayList<>();

    /**
     * Fallback posted by the connection thread after twelve failed login attempts. It loads
     * members, user settings and overview records from the local database so cached data can be
     * shown without the server.
     */
    private Handler mHandlerOfflineLogin = new Handler()
    {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            // Runs only if the password recorded after the last successful password login equals
            // the one now stored for the current login type (password for type 0, temppassword
            // otherwise). Any other case returns without touching state.
            if(Constants.loginType == 0){//如果已经密码登录
                if(!spUtils.getString("password_login_suceess").equals(spUtils.getString("password"))) return;//非属于密码登录成功的，不往下执行
            }else{
                if(!spUtils.getString("password_login_suceess").equals(spUtils.getString("temppassword"))) return;//非属于密码登录成功的，不往下执行
            }

            // Member entities are built from database rows with powertype 0. Rows whose shareid is
            // not -1 came from another account, so their permitted survey types are read back from
            // the stored content JSON.
            List<SurveyMember> surveyMembers = dataBase.queryMember();
            if(surveyMembers != null) {
                if (surveyMembers.size() > 0) {
                    for (SurveyMember surveyMember : surveyMembers) {
                        SurveyMemberEntity surveyMemberEntity = new SurveyMemberEntity();
                        surveyMemberEntity.setDbid(surveyMember.getDbid());
                        surveyMemberEntity.setShareid(surveyMember.getShareid());
                        surveyMemberEntity.setAvator(surveyMember.getAvator());
                        surveyMemberEntity.setNickname(surveyMember.getNickname());
                        surveyMemberEntity.setSex(surveyMember.getSex());
                        surveyMemberEntity.setHeight(surveyMember.getHeight());
                        surveyMemberEntity.setWeight(surveyMember.getWeight());
                        surveyMemberEntity.setBirthDate_Year(surveyMember.getBirthdate_year());
                        surveyMemberEntity.setBirthDate_Month(surveyMember.getBirthdate_month());
                        surveyMemberEntity.setBirthDate_Day(surveyMember.getBirthdate_day());
                        surveyMemberEntity.setPowertype(0);

                        if (surveyMember.getShareid() != -1) {//分享过来的，要把权限显示出来
                            try {
                                JSONObject root = new JSONObject(surveyMember.getContent());
                                JSONArray array = root.getJSONArray("surveytype");
                                SurveyMemberParse.SurveyMember_Parse_SurveyType(array,surveyMemberEntity.shareSurveyTypeEntityList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // With no avatar bitmap available offline, the default image is picked by
                        // sex: 0 gives the male image, any other value the female one.
                        if (surveyMemberEntity.getBitmap() == null) {
                            if (surveyMemberEntity.getSex() == 0) {
                                surveyMemberEntity.setBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.male, null));
                            } else {
                                surveyMemberEntity.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.female, null));
                            }
                        }
                        Constants.list_SurveyMember.add(surveyMemberEntity);
                    }
                }

                /*处理成员专属的用户配置表*/
                try {
                    //用户设置
                    String userset = dataBase.queryUserSet();//查询出所有设置
                    // Stored settings keep the server's userset layout. Entries with a positive
                    // surveymemberid go to that member's list, entries for an unknown member are
                    // dropped, and the rest are parsed as account-level settings.
                    JSONObject root = new JSONObject(userset);
                    JSONArray array = root.getJSONArray("userset");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {//遍历
                            JSONObject jObj = array.getJSONObject(i);//获取一条设置
                            int setType = jObj.getInt("settype");//获取设置类型
                            JSONObject setInfo = jObj.getJSONObject("setinfo");//获取设置内容

                            UserSet userSet = new UserSet(setType, setInfo.toString());

                            int nSurveyMemberId = 0;
                            if(jObj.has("surveymemberid")){//有携带数据的，属于成员专有配置
                                nSurveyMemberId = jObj.getInt("surveymemberid");
                            }
                            if(nSurveyMemberId>0){
                                for(int index=0;index<Constants.list_SurveyMember.size();index++){
                                    if(nSurveyMemberId == Constants.getSurveyMember(index).getDbid()){
                                        Log.d("GetUserSet","4:"+setInfo.toString());
                                        Constants.getSurveyMember(index).mUserSetList.add(userSet);
                                        break;
                                    }

                                }

                            }else
                                Constants.accountUserSetParse(userSet);//账户级配置

                        }
                    }
                    // Marks settings as loaded from the cache, one of the three flags the
                    // login-success handler waits on. A JSON error leaves it unset.
                    NetRequest.bGetUserSetSuc = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //更新tab标题
                if (homeFragment != null) {
                    homeFragment.msgPostTabItemUpdate();
                }
                if (overviewFragment != null) {
                    overviewFragment.msgPostTabItemUpdate();
                }
                // 发广播退出登录界面
                Intent intent = new Intent(Constants.QUITLOGINACTIVITY_ACTION);
                // Closes the login screen, as the online path does after a full sync.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                // Each member's stored overview record is parsed in turn through the shared
                // overviewEvnet field, one assignment and parse per member.
                List<SurveyMember> surveyMemberList = surveyMembers;//获取所有就诊人
                for (SurveyMember _surveyMember : surveyMemberList) {//遍历
                    overviewEvnet = dataBase.queryOverviewRecord(_surveyMember.getDbid());//获取就诊人所有的监测日志
                    surveyOverviewParse();//获取事件并解析
                }
            }
            // The saved selection is restored only when no member refresh is queued. An index
            // beyond the list, for example 3 with two members, falls back to 0.
            if(!NetRequest.bWaitReqSurveyMember) {
                //恢复上次调查人员选择
                Constants.surveyMemberSelected = spUtils.getInt("select_surveyuser");
                if(Constants.surveyMemberSelected >= Constants.list_SurveyMember.size())
                    Constants.surveyMemberSelected = 0;
            }
        }
    };

    /**
     * resetLoginCheck arms a 30-second watchdog. The one-second thread in onCreate counts
     * resetLoginTimer up and, once it passes 30, logs out and marks the connection lost, so the
     * connection thread logs in again.
     */
    private boolean resetLoginCheck = false;
    private int resetLoginTimer = 0;
    /**
     * Posted by the connection thread when a login is due. The server call blocks, so it runs on
     * its own thread rather than on the main thread this handler uses.
     */
    private Handler mLoginCheckHandler = new Handler()
     {
         @Override
         public void handleMessage(Message msg){
             super.handleMessage(msg);
             // 登录前，重置获取状态
             new Thread(new Runnable() {
                 @Override
                 public void run() {
                     // Clearing the three sync flags before logging in makes the login-success
                     // handler wait for fresh device, member and setting data from this session.
                     NetRequest.bGetDevSuc = false;//初始化
                     NetRequest.bGetSurveyMemberSuc = false;//初始化
                     NetRequest.bGetUserSetSuc = false;//初始化
                     String password = "";
                 // loginType 0 logs in with the stored password and 1 with the temporary one. Any
                 // other type sends an empty password.
                 if(Constants.loginType == 0)password = Constants.loginPassword;
                 else if(Constants.loginType == 1)password = Constants.loginTempPassword;
                 if(!Constants.loginToSvr(spUtils, Constants.loginType, Constants.loginAccount,
                         password, Constants.loginVerifyCode, Constants.loginPasswordType)){
                         Constants.startLoginSetTag = 0x07;
                 }
                 // mBStartLogin is cleared whether or not the call succeeded, which lets the
                 // connection thread schedule the next attempt.
                 Constants.mBStartLogin = false;//登录结束
                 }
             }).start();
         }
     };

     /**
      * Makes checkWriteStoragePermission run once per activity instance, even though every
      * successful login posts it.
      */
     private boolean bPermissionHasCheck = false;

     /**
      * Parses the update-info JSON stored by initVersionInfo. It offers an update only when the
      * server's versionCode is higher than the installed one. A missing field throws JSONException
      * and silently cancels the check.
      */
     private Handler mHandlerAppUpgradeCheck = new Handler()
      {
          @Override
          public void handleMessage(Message msg)
          {
              super.handleMessage(msg);

              try {
                  String szResp = mSzUpdateRsp;
                  JSONObject jb = new JSONObject(szResp);
                  int nVersionCode = jb.getInt("versionCode");            // 服务器版本号
                  String sVersionName = jb.getString("versionName");      // 服务器版本名称
                  String sApkName = jb.getString("appName");
                  // describe is an object keyed "1", "2" and so on. Each value is prefixed with
                  // its number and joined with newlines, so {"1":"A","2":"B"} becomes 1:A, a line
                  // break, then 2:B. A gap in the keys throws and cancels the check.
                  JSONObject jbs = jb.getJSONObject("describe");          // 更新说明

                  String sTest = "";
                  int len = jbs.length();
                  StringBuilder sbInfo = new StringBuilder();
                  for (int i = 0; i < len; i++) {
                      sTest = jbs.getString(i + 1 + "");

                      if (i == len - 1) {
                          // 最后一条信息，不换行
                          sbInfo.append((i + 1) + ":" + sTest);
                      } else {
                          // 其他信息，换行
                          sbInfo.append((i + 1) + ":" + sTest + "\n");
                      }
                  }
                  String szUpdateInfo = sbInfo.toString();

                  LogUtil.i(TAG, "versionCode:" + nVersionCode);
                  LogUtil.i(TAG, "apk:" + apkBaseUrl + "/" + (sApkName));

                  Log.d("getAppUpdateUrl","versionCode:" + nVersionCode);

                  Log.d("getAppUpdateUrl","getAppVersionCode:" + AppUtil.getAppVersionCode(context.getApplicationContext()));
                  // Only a strictly higher server code opens the dialog. An equal or lower code
                  // shows nothing, and the stored response stays in mSzUpdateRsp.
                  if (nVersionCode > AppUtil.getAppVersionCode(context.getApplicationContext())) {
                      Constants.downloadUtil.showUpdateDialog(apkBaseUrl + "/" + (sApkName),
                              sVersionName, szUpdateInfo, false);
                  }
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }
      };

    /**
     * Created and registered once by registerBroadReceiver, which does nothing while this field is
     * non-null.
     */
    private BroadReceiver broadReceiver = null;

      /**
       * Keeps calendar events in step with reminder changes. msg.what 3 follows an add, modify or
       * delete and removes the calendar event matching the cached reminder's hour, minute and
       * title; the closing check then refetches the reminders. Any other value follows a reminder
       * list page and, if a sync is pending, adds an event for the refreshed reminder.
       */
      private Handler mSyncSurveyReminderHandler = new Handler()
      {
          @Override
          public void handleMessage(Message msg)
          {
              if(3 == msg.what)//删除采样提醒
              {
                  if(Constants.surveyReminderWaitSync){
                      // The lookup uses the reminder lists as they were before the refetch, so the
                      // event removed is the one for the old hour, minute and title.
                      SurveyReminderEntity surveyReminderEntity = Constants.findSurveyReminder(Constants.surveyReminderDBID);

                      if(surveyReminderEntity != null) {
                          long lRet = SystemCalendarUtil.findCalendarEvent(MainActivity.this, surveyReminderEntity.getHour(), surveyReminderEntity.getMinute(), surveyReminderEntity.getTitle());
                          // lRet is the event id from the calendar lookup. 0 or below means no
                          // match, so nothing is deleted.
                          if(lRet > 0)
                              SystemCalendarUtil.delCalendarEvent(MainActivity.this, lRet);
                      }
                  }
              }else
              if(Constants.surveyReminderWaitSync)
              {
                  // The flag is cleared before the lookup, so only the first reminder page after a
                  // change can add an event, even if more pages follow.
                  Constants.surveyReminderWaitSync = false;

                  SurveyReminderEntity surveyReminderEntity = Constants.findSurveyReminder(Constants.surveyReminderDBID);

                  //添加新的提醒
                  if(surveyReminderEntity != null && surveyReminderEntity.getOpen() == 1)
                  {
                      // The event description is the survey type's name followed by the reminder
                      // suffix. Types not listed in the switch get an empty description but still
                      // get an event.
                      String szCalendarAddTksz = "";
                      switch(surveyReminderEntity.getSurveyType()){
                          case DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE://血压
                              szCalendarAddTksz = getString(R.string.bloodpressure ) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE://血糖
                              szCalendarAddTksz = getString(R.string.bloodsugar) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN://血氧
                              szCalendarAddTksz = getString(R.string.bloodoxygen) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_HEART_RATE://心电/心率
                              szCalendarAddTksz = getString(R.string.heartrate) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_TEMPERATURE://体温
                              szCalendarAddTksz = getString(R.string.temperature) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_DYNAMOMETER://握力
                              szCalendarAddTksz = getString(R.string.grip) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_STETHOSCOPE://听诊器
                              szCalendarAddTksz = getString(R.string.stethoscope) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_ELECTROCARDIOGRAM://心电图
                              szCalendarAddTksz = getString(R.string.electrocardiogram) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_BODY_SCALE://体重
                              szCalendarAddTksz = getString(R.string.weight) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_CHOLESTEROL:
                              szCalendarAddTksz = getString(R.string.cholesterol) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_URIC_ACID:
                              szCalendarAddTksz = getString(R.string.uricacid) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_ROPE_SKIP:
                              szCalendarAddTksz = getString(R.string.rope) + getString(R.string.surveyreminder);
                              break;
                          case DeviceModel.HTC_NET_HEALTH_BLOOD_FAT:
                              szCalendarAddTksz = getString(R.string.bloodfat) + getString(R.string.surveyreminder);
                              break;
                          default:
                              szCalendarAddTksz = "";
                              break;
                      }
                      // Hour, minute, title and repeat setting come straight from the refreshed
                      // reminder entity; the calendar helper is given this activity as context.
                      SystemCalendarUtil.addCalendarEvent(MainActivity.this ,surveyReminderEntity.getHour(), surveyReminderEntity.getMinute(), surveyReminderEntity.getTitle(),szCalendarAddTksz,surveyReminderEntity.getRepeatSet());
                  }
              }

              // The flag is still set only after the delete branch, so the refetch happens once
              // per change. Its first page reply comes back here with a what other than 3 and
              // performs the add.
              if(Constants.surveyReminderWaitSync)
              refreshSurveyReminder();
          }
      };

    /***
	 * 用户信息同步完成，可以跳转到Home界面啦
	 */
	private Handler mHandlerSendBroad_LoginSuc = new Handler()
	{
		// Posted by checkAndSendBroadLoginSuc from each of the login, device, user-setting and
		// shared-member callbacks. It acts only when all three sync flags are true. Otherwise it
		// shows the sync dialog and restarts the 30-second logout watchdog.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			/**
			 * 3个同步标志全部收到了，才可以跳转
			 */
			if (((NetRequest.bGetDevSuc == true)&&(NetRequest.bGetSurveyMemberSuc==true))&&(NetRequest.bGetUserSetSuc==true))
			{

				// Disarms the watchdog so the one-second thread does not log out after a completed
				// sync.
				resetLoginTimer = 0;
				resetLoginCheck = false;
				syncDialog.dismiss();

				Log.d("AutoLogin","QUITLOGINACTIVITY_ACTION,2");

			Log.d("从通知栏打开一条推送通知","AutoLogin,sysNoticeOpen_SurveyType="+sysNoticeOpen_SurveyType);
			Log.d("从通知栏打开一条推送通知","AutoLogin,sysNoticeOpen_SurveyRecordDBID="+sysNoticeOpen_SurveyRecordDBID);
			Log.d("从通知栏打开一条推送通知","AutoLogin,sysNoticeOpen_SurveyMemberID="+sysNoticeOpen_SurveyMemberID);
			// A notification opened before login finished is handled here. The member with the
			// given id is selected, or index 0 if none matches, and the home tab switches to the
			// survey type. The record is then fetched so BroadReceiver's query-response branch can
			// open it in detail.
			if(sysNoticeOpen_SurveyType!=0 && sysNoticeOpen_SurveyRecordDBID!=0 &&  sysNoticeOpen_SurveyMemberID!=0){
				Constants.surveyMemberSelected = 0;
				for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
					if (Constants.list_SurveyMember.get(i).getDbid() == sysNoticeOpen_SurveyMemberID) {
						Constants.surveyMemberSelected = i;
						break;
					}
				}

				if (homeFragment != null) {
					homeFragment.setSelectFragment(sysNoticeOpen_SurveyType);
				}

				bWaitToDetail = true;
				nWaitToDetailDBID = sysNoticeOpen_SurveyRecordDBID;
				JSONObject jsonObject=new JSONObject();

				try {
					jsonObject.put("dbid", sysNoticeOpen_SurveyRecordDBID);
					jsonObject.put("surveytype", sysNoticeOpen_SurveyType);
					jsonObject.put("surveymemberid", sysNoticeOpen_SurveyMemberID);
					String surveyStr = jsonObject.toString();

					// The record is fetched by its dbid and member id. The three values are zeroed
					// just below, so the same notification is not handled again at the next login
					// success.
					dataBase.queryRecord(sysNoticeOpen_SurveyRecordDBID, sysNoticeOpen_SurveyMemberID, context, 7);//检索记录

				} catch (JSONException e) {
					e.printStackTrace();
				}

				sysNoticeOpen_SurveyRecordDBID = 0;
				sysNoticeOpen_SurveyType= 0;
				sysNoticeOpen_SurveyMemberID = 0;
			}

				// 发送退出登录界面广播
				Intent intent = new Intent(Constants.QUITLOGINACTIVITY_ACTION);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

				// Sent only on the first full sync of this activity; later relogins skip it.
				if(bInitCloud != true){
					bInitCloud = true;
				//发送初始化请求广播
					Intent iCloud = new Intent(Constants.REQ_INITALIEMAS);
					iCloud.setPackage(getPackageName());
					sendBroadcast(iCloud);
				}




					// 检查软网关工作状态
				Constants.softGateWayCheckWorkState(MainActivity.this, false);

			}
			else
			{
				//未收到全部同步信息
				if(syncDialog.isShowing() != true)
					syncDialog.show();

				// The timer restarts at 0 on every incomplete check, so the logout fires about 31
				// s after the most recent partial arrival, not after the first.
				resetLoginCheck = true;
				resetLoginTimer = 0;
			}


		}
	};

    /**
     * Order matters here. Constants, the database helper and the preference store are set up
     * first. Every library callback is registered next. Only then are the threads started that
     * resolve the server and begin login, so the responses that login triggers find their
     * callbacks in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The database helper and defaults must exist before anything in this method or the
        // callbacks reads Constants.
        Constants.dbUntil = new DBUntil(this);
        Constants.initDefault();
        Constants.createToast(this);

        // Posts the first banner update so the banner matches the starting connection flag before
        // any check runs.
        connectBreakPost();

        spUtils = new SPUtils(getApplicationContext(), "config");
        Constants.loginAccount = spUtils.getString("account"); // 获取登录账号
        Constants.loginPassword = spUtils.getString("password"); // 获取登录密码
        Constants.loginType = spUtils.getInt("logintype"); // 获取登录类型
        Constants.loginTempPassword = spUtils.getString("temppassword"); // 获取一次临时密码
        Constants.loginPasswordType = spUtils.getInt("passwordtype"); // 获取登录密码类型
        // A missing key reads as the default 0, so a first install shows both the guide and the
        // privacy dialog.
        int GUID_Version = spUtils.getInt("guid_version", 0); // 获取引导版本号
        int PrivacyVersion = spUtils.getInt("privacyversion", 0); // 获取隐私版本号

        if (GUID_Version < 2)
            bShowGuid = true;

        if (PrivacyVersion < 1)
            bShowPrivacy = true;

        if (Constants.bTest)
            bShowGuid = true;

        Date datenow = new Date(System.currentTimeMillis());
        // The same yyyy-MM-dd HH:mm:ss layout is used when the access-token callback writes
        // time_lastverifylogin, so stored and current times parse alike.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strTimeText = formatter.format(datenow);

        // 判断上次验证是否过期
        String strLastVerifyLogin = spUtils.getString("time_lastverifylogin");
        // Temporary passwords expire 30 days after time_lastverifylogin. Whole days come from
        // integer division by 86,400,000 ms, so 30 days and 23 hours gives 30 and is kept, while
        // 31 days gives 31 and the stored credentials are removed.
        if (strLastVerifyLogin.length() > 0) {
            SimpleDateFormat formatterCheck = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt1 = formatterCheck.parse(strLastVerifyLogin);
                long dateSub = formatterCheck.parse(strTimeText).getTime() - dt1.getTime();
                int nValidityDays = 30;
                if (dateSub / (1000 * 60 * 60 * 24) > nValidityDays){
                    // Only the temporary-password login type (1) loses its credentials on expiry.
                    // A password login keeps them.
                    if (1 == Constants.loginType){
                        Constants.loginTempPassword = "";
                        spUtils.remove("temppassword");
                        spUtils.remove("password");
                        spUtils.remove("passwordtype");
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            // Without a stored verification time the temporary password cannot be aged, so it is
            // discarded from memory and from the store.
            Constants.loginTempPassword = "";
            spUtils.remove("temppassword");
        }

        mThis = this;
        context = MainActivity.this;

        // The download helper must be initialised here because mHandlerAppUpgradeCheck calls
        // showUpdateDialog on it later.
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
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        tvSpace = findViewById(R.id.tv_space);
        tvConnectBreak = findViewById(R.id.tv_connectbreak);

        // Tab positions are 0 home, 1 overview, 2 forum, 3 store and 4 me. showTabItem treats 3 as
        // a link to the store, not a fragment.
        mBottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.home, getString(R.string.homepage)).setInactiveIconResource(R.mipmap.home_gray))
                .addItem(new BottomNavigationItem(R.mipmap.healthy, getString(R.string.overview)).setInactiveIconResource(R.mipmap.healthy_gray))
                .addItem(new BottomNavigationItem(R.mipmap.forum, getString(R.string.health)).setInactiveIconResource(R.mipmap.forum_gray))
                .addItem(new BottomNavigationItem(R.mipmap.nav_strore, getString(R.string.store)).setInactiveIconResource(R.mipmap.nav_strore_gray))
                .addItem(new BottomNavigationItem(R.mipmap.me, getString(R.string.my)).setInactiveIconResource(R.mipmap.me_gray))
                .initialise();

        // Built once and reused: shown while post-login sync is incomplete and dismissed when it
        // completes.
        syncDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.datasyncing))
                .create();

        // The first member is selected until the saved selection is restored after the members
        // load.
        Constants.surveyMemberSelected = 0;

        // 从启动系统消息窗口的检测参数
        Intent intent = getIntent();
        // Extras from a notification that launched the app. They wait in these fields until the
        // login-success handler can act on them.
        sysNoticeOpen_SurveyType = intent.getIntExtra("sysnoticeopen_surveytype", 0);
        sysNoticeOpen_SurveyRecordDBID = intent.getIntExtra("sysnoticeopen_eventpushid", 0);
        sysNoticeOpen_SurveyMemberID = intent.getIntExtra("sysnoticeopen_surveymemberid", 0);

        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Only home and overview are saved as the start tab. Choosing forum, store or me
                // saves 0, so the next start opens home.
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
            // First step of login, reporting the credential check. An error_code clears the stored
            // credentials and sends the app back to the login screen. Otherwise the token is
            // stored, the session is opened with HT2CApi.login and the account is recorded for
            // analytics and the account log.
            @Override
            public void accessToken(byte[] bytes) {
                // Payload bytes are decoded with the platform default charset, as in every
                // callback below.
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
                                spUtils.remove("password");
                                spUtils.remove("temppassword");
                                spUtils.remove("passwordtype");

                                Log.d("AutoLogin", "QUITLOGINACTIVITY_ACTION,1");
                                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
                                Log.d("AutoLogin", "QUITLOGINACTIVITY_ACTION,2" + cn.getClassName());
                                String strLocalClassName = cn.getClassName();
                                if (!strLocalClassName.equals("com.belvolix.health.activity.LoginActivity") || strLocalClassName.indexOf("LoginActivity") != -1)
                                {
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
                        // Starts the database load for this login. The shared-member callback
                        // calls DataBaseUntil.initEnd once both member lists are complete.
                        DataBaseUntil.initStart(context);
                        String strAccessToken = jsonObject.getString("accesstoken");
                        String strAccessTokenSalt = jsonObject.getString("salt");
                        spUtils.putString("access_token", strAccessToken);
                        // An empty salt leaves the previously stored apply_salt in place.
                        if (strAccessTokenSalt.length() > 0)
                            spUtils.putString("apply_salt", strAccessTokenSalt);
                        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
                        // The push service's device id is passed when it has one; otherwise an
                        // empty string is sent.
                        if (cloudPushService.getDeviceId() != null)
                            HT2CApi.login(strAccessToken, cloudPushService.getDeviceId(),"");
                        else
                            HT2CApi.login(strAccessToken, "","");

                        // Only an interactive temporary-password login restarts the 30-day window
                        // checked in onCreate.
                        if (bLoginByLuanch == false) {
                            if (1 == Constants.loginType) { // 登录类型是临时口令登录，需要更新一次检测口令的时间
                                Date datenow = new Date(System.currentTimeMillis());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String strTimeText = formatter.format(datenow);
                                spUtils.putString("time_lastverifylogin", strTimeText);
                            }
                        }

                        // Recording which password last logged in successfully lets the offline
                        // handler run only for credentials already accepted online.
                        if (Constants.loginType == 0) {
                            spUtils.putString("password_login_suceess", spUtils.getString("password"));
                        }

                        // Tags the analytics session with the account and its login type.
                        MANServiceProvider.getService().getMANAnalytics().updateUserAccount(Constants.loginAccount, "loginType=" + Constants.loginType);

                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean GpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        // The account log gets a position only when GPS is on, both location
                        // permissions are granted and a last GPS fix exists. Otherwise nothing is
                        // sent.
                        if (GpsEnabled && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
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

        HT2CResponse.setOnLoginListener(new HT2CResponse.OnLoginListener() {
            // Second step of login. error_code 0 resets request state, posts the first sync check
            // and starts the data requests in loginSucAction. Any other code shows the server
            // message and broadcasts sign-out. A payload without error_code is ignored.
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

                            // If any sync flag is still unset at this point, the check shows the
                            // sync dialog and starts the 30-second watchdog.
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

        HT2CResponse.setOnAppUpdateUrlCallback(new HT2CResponse.OnAppUpdateUrlCallback() {
            @Override
            public void appUpdateUrl(byte[] bytes) {
                // Stores the update-info URL and fetches it. The request for this URL is made
                // after the permission dialog in checkWriteStoragePermission returns.
                String strUrl = new String(bytes);
                spUtils.putString("app_update_url", strUrl);
                Log.d("getAppUpdateUrl", "response:" + strUrl);

                mThis.initVersionInfo(strUrl);
            }
        });

        HT2CResponse.setReLoginListener(new HT2CResponse.OnReLoginListener() {
            @Override
            public void relogin(byte[] bytes) {
                // A relogin notice marks the connection lost. The connection thread then sees the
                // change, updates the banner and, with loginCheck set, starts a new login.
                Constants.startLoginSetTag = 5;
                Constants.mBConnectSvrSuc = false;
            }
        });

        HT2CResponse.setOnSurveyReportListener(new HT2CResponse.OnSurveyReportListener() {
            @Override
            public void surveyReport(byte[] bytes) {
                String strSurveyReport = new String(bytes);
                Log.d(TAG, "surveyReport:" + strSurveyReport);
                // Parsing and storage of a pushed measurement are left to NetParse, with this
                // activity and the database passed along.
                NetParse.surveyReport(mThis, dataBase, strSurveyReport);
            }
        });

        HT2CResponse.setOnApplyDevBindListener(new HT2CResponse.OnApplyDevBindListener() {
            @Override
            public void bindResult(byte[] bytes) {
                // Confirms a device bind request. On error_code 0 the device list is fetched again
                // so the new device appears; a payload without error_code shows nothing.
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
            @Override
            public void devupgradecheck(byte[] bytes) {
                String strCheck = new String(bytes);
                Log.d("devUpgradeCheckUpdate", strCheck);
                Log.d("SubDevCheck", "CB,strCheck=" + strCheck);
                try {
                    JSONObject jsonCheck = new JSONObject(strCheck);
                    DevUpgradeCheck devUpgradeCheck = Constants.jsonToDevUpgradeCheck(jsonCheck);
                    // A null result from Constants.jsonToDevUpgradeCheck skips every update, but
                    // the broadcast below still goes out.
                    if (devUpgradeCheck != null) {
                        if (jsonCheck.has("devdbid")) {  // 关联设备升级固件检测参数
                            DevManage devManage = Constants.findDevManageByID(jsonCheck.getInt("devdbid"));
                            if (devManage != null) {
                                if (jsonCheck.has("subdev")) {
                                    JSONArray jaSubDev = jsonCheck.getJSONArray("subdev");
                                    for (int index = 0; index < jaSubDev.length(); index++) {
                                        JSONObject joSubDev = jaSubDev.getJSONObject(index);
                                        if (joSubDev.has("subdevid")) {
                                            // Sub-devices are looked up only within this host's
                                            // Bluetooth list, so an id belonging to another host
                                            // is ignored.
                                            BlueDev blueDev = Constants.findBlueDevByID(devManage.mBlueDevList, joSubDev.getInt("subdevid"));
                                            if (blueDev != null) {
                                                // Clearing before adding means the list holds only
                                                // this response's files, and an entry without
                                                // fwfilemsglist ends up empty.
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
                                    for (int indexSubSync = 0; indexSubSync < Constants.mManageDeviceList.get(indexTemp).subDevSyncRltEntityList.size(); indexSubSync++) {
                                        // Only the first entry with this MAC is removed before the
                                        // new one is added.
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
                    // The refresh broadcast is sent only when the whole payload parsed; a JSON
                    // error skips it.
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
                String strDevice = new String(bytes);
                try {
                    JSONObject jsonDevice = new JSONObject(strDevice);
                    int nOnline = jsonDevice.getInt("online");
                    int nDevDbId = jsonDevice.getInt("devdbid");
                    // refreshDevSet runs before the lookup, so settings are requested even for a
                    // devdbid not in the list.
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
                    // The nested lists are cleared first so the old DevManage objects no longer
                    // hold sub-devices after the outer list is dropped.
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
                            if (nOnline == 1)
                                szOnLine = getString(R.string.online);
                            else
                                szOnLine = getString(R.string.offline);
                            int nDevDbId = jsonDev.getInt("devdbid");
                            int nDBID = jsonDev.getInt("dbid");
                            // Any missing required field throws, which leaves the list partly
                            // built and bGetDevSuc unset for this reply.
                            int nPower = jsonDev.getInt("powertype");
                            int nHostType = jsonDev.getInt("hosttype");
                            int nPowerPercent = jsonDev.getInt("power");
                            int nLimitTimeType = jsonDev.getInt("limittimetype");
                            String szLimitTime = jsonDev.getString("limittime");
                            String szDevSn = "";
                            if (jsonDev.has("devsn")) {
                                szDevSn = jsonDev.getString("devsn");
                            }

                            DevManage devManage = new DevManage(nDBID, nDevDbId,nHostType, nPower, nPowerPercent, nLimitTimeType, szLimitTime, nOnline, szDevName, szDevSn);
                            Constants.mManageDeviceList.add(devManage);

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

                    // Requested only after the host list is rebuilt; getsubdevlistrsp attaches
                    // each sub-device to a host through Constants.getBlueDevList.
                    NetRequest.refreshSubDev();

                    checkAndSendBroadLoginSuc(2);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // HomeFragment receives the raw payload even when parsing above failed.
                if (homeFragment != null)
                    homeFragment.parseDevice(strDevices);
            }
        });

        HT2CResponse.setOnBtDevRequestPairListener(new HT2CResponse.OnBtDevRequestPairListener() {
            @Override
            public void btdevrequestpair(byte[] bytes) {
                String strReqPair = new String(bytes);
                mSzReqPair = strReqPair;
                Log.d("ReqPair", strReqPair);
                Message message = mHandlerBtRequestPair.obtainMessage();
                mHandlerBtRequestPair.sendMessage(message);
            }
        });

        // 获取用户设置信息
        HT2CResponse.setGetUserSetListener(new HT2CResponse.OnGetUserSetListener() {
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
                    // Stored before distribution so the offline handler can rebuild the same
                    // settings from the database later.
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
                            // A positive member id that is not in the list is dropped; 0 or a
                            // missing id goes to the account.
                            if (nMemberDBID > 0) {
                                for (int indexMember = 0; indexMember < Constants.list_SurveyMember.size(); indexMember++) {
                                    if (nMemberDBID == Constants.getSurveyMember(indexMember).getDbid()) {
                                        Constants.getSurveyMember(indexMember).mUserSetList.add(userSet);
                                        break;
                                    }
                                }
                            }
                            else {
                                Constants.accountUserSetParse(userSet);
                            }
                        }
                    }
                    Log.d("GetUserSet", "6:");
                    // A packet without lastpacket counts as not last, so settings stay incomplete
                    // until the flagged packet arrives.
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
                MainActivity.overviewEvnet = strOverview;
                Log.d("surveyoverview", strOverview);
                surveyOverviewParse();
                // Stored after parsing; the offline handler reads these records back per member.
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
                    int nSurveyTypeChange = -1;
                    if (jaEvents.length() > 0) {
                        for (int nEventIndex = 0; nEventIndex < jaEvents.length(); nEventIndex++) {
                            JSONObject jsonEvent = jaEvents.getJSONObject(nEventIndex);
                            nSurveyTypeChange = NetParse.surveyHistoryParse(mThis, jsonEvent, true, false, false, 2);

                            int nEventDBID = jsonEvent.getInt("dbid");
                            int nDevDBID = jsonEvent.getInt("devdbid");
                            int nSurveyMemberID = jsonEvent.getInt("surveymemberid");
                            String szSurveyTime = jsonEvent.getString("surveytime");
                            JSONObject jsurveymsg = jsonEvent.getJSONObject("surveymsg");
                            // The database insert happens inside this log call, so removing the
                            // log line would also remove the insert.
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

                    // -1 stays when surveymsg or its type is missing and is passed on as the
                    // overview's survey type.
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
                        if (bSurveyEnd) {
                            DataBaseUntil.queryRecord(jsonAdd.getInt("dbid"), jsonAdd.getInt("surveymemberid"), context, 5);
                        }
                    }

                    // With the history flag false, only the latest overview is re-requested, not
                    // the seven-point histories.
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
                            // Paging continues until a page comes back with no reminders, so the
                            // final request always returns an empty page.
                            HT2CApi.querySurveyReminder(nPageNo + 1, 100, true, "".getBytes());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With no sync pending this message does nothing; after a change, the first page
                // reply adds the calendar event.
                syncSurveyReminder(1);

                Log.d("surveyreminder", "REFRESH_SURVEYREMINDERRECEIVER_ACTION");
                Intent intent = new Intent(Constants.REFRESH_SURVEYREMINDERRECEIVER_ACTION);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });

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

                // Posted even on failure. With no sync pending the handler then does nothing.
                syncSurveyReminder(3);
            }
        });

        HT2CResponse.setOnModSurveyReminderListener(new HT2CResponse.OnModSurveyReminderListener() {
            // Same handling as the add reply; the cached entry for the dbid still holds the old
            // time and title when message 3 runs.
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
            // Same handling as the add reply; for a deleted reminder the refetch finds no entry,
            // so only the removal takes effect.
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
                                // Birth-date fields are set only when all three are present;
                                // otherwise the entity keeps its own values.
                                if (joRemider.has("birthdate_year") && joRemider.has("birthdate_month") && joRemider.has("birthdate_day")) {
                                    surveyMemberEntity.setBirthDate_Year(joRemider.getInt("birthdate_year"));
                                    surveyMemberEntity.setBirthDate_Month(joRemider.getInt("birthdate_month"));
                                    surveyMemberEntity.setBirthDate_Day(joRemider.getInt("birthdate_day"));
                                }
                                surveyMemberEntity.setPowertype(0);

                                if (joRemider.has("nodisturbing"))
                                    SurveyMemberParse.SurveyMember_Parse_NoDisturbing(surveyMemberEntity, joRemider.getJSONObject("nodisturbing"));

                                if (joRemider.has("eatinghabit"))
                                    SurveyMemberParse.SurveyMember_Parse_EatingHabit(surveyMemberEntity, joRemider.getJSONObject("eatinghabit"));

                                if (joRemider.has("unsurveyed"))
                                    SurveyMemberParse.SurveyMember_Parse_UnSurveyed(surveyMemberEntity, joRemider.getJSONObject("unsurveyed"));

                                // The avatar is fetched synchronously inside this callback. Any
                                // I/O failure or non-200 reply leaves the bitmap unset, and the
                                // default image below is used.
                                HttpURLConnection conn = null;
                                try {//该方法不能直接写在主线程里面,并且需要权限(<uses-permission android:name="android.permission.INTERNET" />)
                                    URL url = new URL(surveyMemberEntity.getAvator());
                                    //获取联接
                                    conn = (HttpURLConnection) url.openConnection();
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
                                } finally {
                                    // The connection is disconnected in finally whether or not the
                                    // download worked.
                                    if (conn != null)
                                        conn.disconnect();
                                }
                                // Members without a downloaded avatar get the default image by
                                // sex: 0 male, any other value female.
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
                            DataBaseUntil.resetMember(jaRemiders, context, 1); // 直接从家庭成员中获取检测成员
                            HT2CApi.querySurveyMember(nPageNo + 1, 100, true, "".getBytes());
                        }
                        else {
                            DataBaseUntil.resetMember(jaRemiders, context, 1); // 直接从家庭成员中获取检测成员
                            // An account with no members gets one. It is sent to the server and
                            // added locally, and the add reply then reloads the whole member list.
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
                            // Shared members are requested from page 1 once the own list ends, so
                            // both lists complete before the member sync flag is set.
                            HT2CApi.queryShareSurveyMember(1, 100, true, "".getBytes()); // 查询共享成员
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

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
            // Shared members, paged like own members but with powertype 1. The empty page closes
            // the database load, restores the saved selection, sets bGetSurveyMemberSuc, requests
            // user settings and each member's overview, and posts check 4.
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
                                // For a share, the member id comes from surveymemberid and the
                                // share's own dbid is kept as shareid.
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

                                // Shared members carry the survey types the sharing account
                                // allows; the overview code checks them through
                                // Constants.surveyPowerCheck.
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
                            // initEnd closes the database load that initStart opened in the
                            // access-token callback.
                            DataBaseUntil.initEnd();
                            DataBaseUntil.resetMember(jaRemiders, context, 2); // 从共享成员中获取检测成员
                            // When a member refresh was requested while this one ran, the
                            // selection and sync flag are left alone. The early return below
                            // restarts the refresh and skips check 4 and the broadcasts until it
                            // finishes.
                            if (!NetRequest.bWaitReqSurveyMember) {
                                Constants.surveyMemberSelected = spUtils.getInt("select_surveyuser");
                                // An out-of-range saved index, for example 3 with two members,
                                // falls back to the first member.
                                if (Constants.surveyMemberSelected >= Constants.list_SurveyMember.size())
                                    Constants.surveyMemberSelected = 0;
                                NetRequest.bGetSurveyMemberSuc = true;
                                NetRequest.refreshUserSet();
                                if (Constants.list_SurveyMember.size() != 0) {
                                    Log.d("surveymemberbindsubdevs", "refreshSubDev");
                                    for (int indexSort = 0; indexSort < Constants.list_SurveyMember.size(); indexSort++)
                                        queryOverview(false, -1, Constants.getSurveyMember(indexSort).getDbid(),true, 2);
                                }
                            }

                            NetRequest.bReqSurveyMember = false;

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
            // A successful edit reloads the whole member list, so the reply's own member data is
            // not used.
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
            // A successful delete reloads the member list; a failure changes nothing.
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
            // Share settings. Each share is attached to every member with the matching id,
            // together with the sharing account's name, phone and avatar. An empty avatar URL uses
            // a placeholder image instead of a download.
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
            // Sub-device bindings, in packets. Replies whose reqid differs from
            // NetRequest.reqID_GetSubDev are ignored; packet 0 clears the old bindings first. Each
            // complete entry becomes a BlueDev attached to its host (binddev, 0 if absent). The
            // last packet starts the member-binding fetch, upgrade checks for all hosts and a
            // connection pass.
            @Override
            public void getsubdevlistrsp(byte[] bytes) {
                String strEvent = new String(bytes);
                Log.d("getsubdevlistrsp", strEvent);

                try {
                    JSONObject jEvent = new JSONObject(strEvent);
                    int nReqId = 0;
                    if (jEvent.has("reqid"))
                        nReqId = jEvent.getInt("reqid");
                    if (nReqId == NetRequest.reqID_GetSubDev) {
                        if (jEvent.has("packetnum")){
                            if (0 == jEvent.getInt("packetnum"))
                                NetRequest.clearSubDev();
                        }
                        if (!jEvent.isNull("subdevbind")) {
                            JSONArray jaSubDevs = jEvent.getJSONArray("subdevbind");
                            int nBindSubDevs = jaSubDevs.length();
                            for (int nSubDevIndex = 0; nSubDevIndex < nBindSubDevs; nSubDevIndex++) {
                                JSONObject joSubDev = jaSubDevs.getJSONObject(nSubDevIndex);

                                // Entries missing any required field are skipped without error,
                                // and the rest of the packet is still read.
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

                                if (joSubDev.has("binddev")) nBondDevid = joSubDev.getInt("binddev");
                                BlueDev blueDev = new BlueDev(nDbid, strName, szMac, nAddrType, strDevModel, false, blueDevModelEnum);

                                if (joSubDev.has("extern")) {
                                    JSONObject joExtern = joSubDev.getJSONObject("extern");
                                    if (joExtern.has("autoupgrade"))
                                        blueDev.setDevAutoUpgrade(joExtern.getBoolean("autoupgrade"));
                                }

                                // A host id with no list leaves the sub-device unattached, so it
                                // appears nowhere.
                                ArrayList<BlueDev> blueDevList = Constants.getBlueDevList(nBondDevid);
                                if (blueDevList != null)
                                    blueDevList.add(blueDev);
                            }
                        }

                        boolean bLastPacket = false;
                        if (jEvent.has("lastpacket"))
                            bLastPacket = jEvent.getBoolean("lastpacket");

                        if (bLastPacket) {
                            // Page 1 with request id 0 starts a fresh member-binding fetch, whose
                            // replies are checked against NetRequest.reqID_SurveyMemberBindSubDev.
                            NetRequest.refreshSurveyMemberBindSubDev(1, 0);
                            for (int nDevIndex = 0; nDevIndex < Constants.mManageDeviceList.size(); nDevIndex++) {
                                HT2CApi.devUpgradeCheck(Constants.mManageDeviceList.get(nDevIndex).getDevdbid(), Constants.mManageDeviceList.get(nDevIndex).getHosttype());
                            }
                            //初始化所有蓝牙设备连接状态
                            bleDevConnecetCheck();
                        }
                        // Broadcast after each packet that matches and parses, not only the last.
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
            // Member bindings per sub-device user, paged. Only replies for the current request id
            // count, and page 1 clears earlier bindings. Each record finds its sub-device, reuses
            // or creates the user entry for subdevuserid and adds the members with the given id. A
            // non-empty page requests the next; an empty page stops.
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
                    if (reqId == NetRequest.reqID_SurveyMemberBindSubDev) {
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

                                    BlueDev blueDev = Constants.findBlueDev(nSubDevID);
                                    // A binding for a sub-device not in the local lists is
                                    // skipped.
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
                                        // An unknown subdevuserid gets a new user entry; a known
                                        // one is reused, so later pages add members to the same
                                        // entry.
                                        if (!bFindSubDevUserID) {
                                            blueDevUserId = new BlueDevUserId();
                                            blueDevUserId.setDevUserid(nSubDevUserID);
                                            blueDev.mUserList.add(blueDevUserId);
                                        }

                                        if (blueDevUserId != null) {
                                            for (int indexSurveyMember = 0; indexSurveyMember < Constants.list_SurveyMember.size(); indexSurveyMember++) {
                                                if (Constants.getSurveyMember(indexSurveyMember).getDbid() == nSurveyMemberID) {
                                                    Log.d("surveymemberbindsubdevs", "event8:nSubDevId=" + nSubDevID);
                                                    blueDevUserId.mSurveyMemberList.add(Constants.getSurveyMember(indexSurveyMember));
                                                }
                                            }
                                        }
                                    }
                                }
                                // The next page reuses the same request id, so its reply passes
                                // the check above.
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
                // Fragments redraw after every reply, including ignored and failed ones.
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
                                    // ip is read low byte first, so 16885952 (0x0101A8C0) becomes
                                    // 192.168.1.1.
                                    String strIp = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
                                    devState.setWlanIP(strIp);
                                }
                                if (jsonDevState.has("rssi")){
                                    int devRSSI = jsonDevState.getInt("rssi");
                                    int nSate = 0;
                                    String strDesci = "";
                                    // Signal level from RSSI: -55 or more is 4, above -66 is 3,
                                    // above -88 is 2, above -100 is 1, and anything lower is 0. So
                                    // -65 gives 3, -66 gives 2 and -100 gives 0.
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
                                // DevState travels as an intent extra, so it must be a Parcelable
                                // or Serializable type.
                                Intent intent = new Intent(Constants.BROAD_REFRESH_DEVSTATE);
                                intent.setPackage(getPackageName());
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
                // Byte 30 is logged only when the payload is long enough; otherwise an empty
                // string is logged.
                Log.d(TAG, "setDevCtrlListener:" + strCtrlRsp + ",leng=" + strCtrlRsp.length() + ",bytes[30]=" + (bytes.length > 30 ? String.valueOf(bytes[30]) : ""));
                Log.d(TAG, "setDevCtrlListener:byteToString=" + Constants.byteToString(bytes));
                Intent intent = new Intent(Constants.BROAD_DEVCTRL_RESPONES);
                intent.setPackage(getPackageName());
                intent.putExtra("data_devctrl_rsp", strCtrlRsp);
                sendBroadcast(intent);
            }
        });


        // Assigning inside the call stores the same instance that the library receives.
        HT2CResponse.setGetAccountInfoListener(accountInfoRelay = new HT2CResponse.OnGetAccountInfoListener() {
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
            // Events for measurements in progress, answering the querySurveying calls in
            // surveyOverviewParse. Each one is handled like a pushed survey report.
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
                            NetParse.surveyReport(mThis, dataBase, jsonEvent.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Registered before the threads start, so the GUIDERDISMISS broadcast sent after server
        // resolution is received.
        registerBroadReceiver();
        QMUIStatusBarHelper.translucent(this);

        // 解析服务器地址
        new Thread(new Runnable() {
            @Override
            public void run() {
                // do-while(false) runs the resolution exactly once; mParseSvrHandler reports the
                // outcome on the main thread.
                do {
                    Constants.parseSvrIP();
                    Message message = mParseSvrHandler.obtainMessage();
                    mParseSvrHandler.sendMessage(message);
                } while (false);
            }
        }).start();

        // 服务器连接检测线程
        new Thread(new Runnable() {
            // Connection watchdog, run every 500 ms. It posts a banner update when the connection
            // flag changes. While loginCheck is set and the server is not connected, it starts a
            // login if none is running.
            @Override
            public void run() {
                try {
                    // A 500 ms wait before the first check.
                    Thread.sleep(500);
                } catch (InterruptedException e) {e.printStackTrace();}
                boolean bRetryHandle = true; // 重试动作处理
                int nRetryDelay = 500;
                int nRetryTime = 10;
                while (true) {
                    // mPreConnectSvrSuc holds the last value shown, so the banner updates only on
                    // a change.
                    if (Constants.mPreConnectSvrSuc != Constants.mBConnectSvrSuc) {
                        Constants.mPreConnectSvrSuc = Constants.mBConnectSvrSuc;
                        connectBreakPost(); // 网络断开通知
                    }

                    if (!Constants.mBConnectSvrSuc)
                        Log.d("LoginSvrCheck", "1,loginCheck=" + Constants.loginCheck + ",mBConnectSvrSuc=" + Constants.mBConnectSvrSuc + ",loginCheckSetTag=" + Constants.loginCheckSetTag);

                    if (Constants.loginCheck && !Constants.mBConnectSvrSuc) {
                        if (!Constants.mBConnectSvrSuc)
                            Log.d("LoginSvrCheck", "2,mBStartLogin=" + Constants.mBStartLogin + ",startLoginSetTag=" + Constants.startLoginSetTag);
                        // mBStartLogin is cleared by the login thread when its attempt ends, so
                        // attempts do not overlap.
                        if (!Constants.mBStartLogin) {
                            Constants.startLoginSetTag = 6;
                            Constants.mBStartLogin = true;
                            Message message = mLoginCheckHandler.obtainMessage();
                            mLoginCheckHandler.sendMessage(message);
                            // nRetryTime is post-decremented: the comparisons see 10 down to 0 and
                            // fail, and the twelfth attempt sees -1. That attempt posts the
                            // offline handler, and bRetryHandle false stops the counting for this
                            // activity.
                            if (bRetryHandle) {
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
                // Hides the splash cover 500 ms after startup, on the main thread.
                tvSpace.setVisibility(View.GONE);
            }
        }, 500);


        // 蓝牙线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bluetooth timer loop, one tick per 100 ms over Constants.mBlueDevList. Report,
                // request and close counters stop at 1, which means due: the action runs and the
                // counter becomes 0, which means idle. A counter set to 5 fires on the fourth
                // tick, about 400 ms later.
                while (true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 所有蓝牙设备回调处理
                    for (int index = 0; index < Constants.mBlueDevList.size(); index++) {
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

                        // A partial receive buffer is dropped once recvTimeout passes 30 ticks,
                        // about 3.1 s, while recvSize is non-zero.
                        if (blueDev.recvSize != 0) {
                            blueDev.recvTimeout++;
                            if (blueDev.recvTimeout > 30) { // 缓冲接受超时
                                blueDev.recvTimeout = 0;
                                blueDev.recvSize = 0;
                            }
                        }

                        if (blueDev.u8ReportDelay == 1) {
                            blueDev.u8ReportDelay = 0;
                            if (blueDev.getHealthDeviceModel().getSurveyBlePost() != null) {
                                blueDev.getHealthDeviceModel().getSurveyBlePost().onPost(MainActivity.this, blueDev);
                            }
                        }
                        if (blueDev.u8RequestDelay == 1) {
                            blueDev.u8RequestDelay = 0;
                            if (blueDev.getHealthDeviceModel().getSurveyBleRequest() != null) {
                                blueDev.getHealthDeviceModel().getSurveyBleRequest().onRequest(MainActivity.this, blueDev);
                            }
                        }
                        if (blueDev.u8CloseDelay == 1) {
                            blueDev.u8CloseDelay = 0;
                            // After closing, a model with a check delay blocks reconnection for
                            // that value times 10 ticks. 3 gives 30 ticks, about 3 s, before
                            // bleDevConnecetCheck may connect again.
                            blueDev.getBluetoothClient().disconnect(blueDev.getSsid());
                            if (blueDev.getHealthDeviceModel().getCheckConnDelay() > 0)
                                blueDev.u16ConnDelay = blueDev.getHealthDeviceModel().getCheckConnDelay() * 10;
                        }
                    }
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Login watchdog, one tick per second. While resetLoginCheck is armed, more than
                // 30 ticks without a full sync log out and mark the connection lost, which makes
                // the connection thread start a new login.
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (resetLoginCheck) {
                        resetLoginTimer++;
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

    /**
     * Posts to mConnectBreakHandler, so the banner is updated on the main thread even when called
     * from the connection thread.
     */
    public void connectBreakPost(){
        Message message = mConnectBreakHandler.obtainMessage();
        mConnectBreakHandler.sendMessage(message);
    }

    /**
     * Runs after a successful login. It requests devices, reminders and members, refreshes the
     * forum if it has been shown, and posts the one-time permission check, whose result leads to
     * the app update check.
     */
    private void loginSucAction(){

        Log.d("AutoLogin","loginSucAction,1");
        //登录成功查询一下设备和预定信息
        Log.d("AutoLogin","loginSucAction,2");
        NetRequest.getDevices(6);
        Log.d("AutoLogin","loginSucAction,3");
        refreshSurveyReminder();
        //登录成功刷新家庭信息
        Log.d("AutoLogin","loginSucAction,4");
        NetRequest.refreshSurveyMember(true);
        Log.d("AutoLogin","loginSucAction,5");
        if(forumFragment != null)
            forumFragment.refreshData();

        // Posted rather than called, so the permission dialog is built on the main thread.
        Message message = mHandlerCheckPermission.obtainMessage();
        mHandlerCheckPermission.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        // Stops and closes the library, removes the Bluetooth state receiver if one was
        // registered, finishes every activity, and ends the process with System.exit(0), so no
        // state survives in memory.
        super.onDestroy();
        HT2CApi.stop();
        HT2CApi.close();
        if (receiver != null)
            unregisterReceiver(receiver);
        ActivityCollector.finishAllActivities();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2012 is the bind screen opened from the auto-match dialog, and result code
        // 2010 from it reloads the sub-device list. Any other request code is passed to
        // HomeFragment if it exists.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2012) {
            if (resultCode == 2010)
                NetRequest.refreshSubDev();
        }else if(null!=homeFragment)
            homeFragment.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Hides every tab fragment created so far inside the caller's transaction; the caller then
     * shows or adds the selected one.
     */
    private void hideFragments(FragmentTransaction transaction) {
        try {
            if(null!= homeFragment) transaction.hide(homeFragment);
            if(null!= overviewFragment) transaction.hide(overviewFragment);
            if(null!= forumFragment) transaction.hide(forumFragment);
            if(null!= meFragment) transaction.hide(meFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 3 opens the store and leaves nJumpPreSel unchanged, so onResume can return to the
     * previous tab. Other tabs create their fragment on first use, removing any fragment the
     * manager already holds under the same tag, and later just show it. An index with no case,
     * such as 5, only hides everything.
     */
    private void showTabItem(int tabItem) {
        if(3==tabItem)
        {
            bJumpToBuy = true;
            Constants.toBuy(3,this);
            return;
        }
        nJumpPreSel = tabItem;
        try {
            Log.d(TAG, "showTabItem1:" + tabItem);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragments(transaction); // 以前的 Fragment 实例隐藏掉
            switch (tabItem) {
                case 0:
                    Log.d(TAG, "showTabItem2:" + tabItem);
                    tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
                    Log.d(TAG, "showTabItem3:" + tabItem);
                    if (null == homeFragment) {
                        Log.d(TAG, "showTabItem4:" + tabItem);
                        homeFragment = HomeFragment.newInstance();
                        Log.d(TAG, "showTabItem5:" + tabItem);
                        // The manager can hold a fragment with this tag that the field does not
                        // point to; it is removed so only one copy is attached.
                        Fragment meFragment = fragmentManager.findFragmentByTag("homeFragment");
                        if (null != meFragment) {
                            transaction.remove(meFragment);
                        }
                        if (!homeFragment.isAdded()) {
                            Log.d(TAG, "showTabItem6:" + tabItem);
                            transaction.add(R.id.fl_frag_container, homeFragment, "homeFragment");
                            Log.d(TAG, "showTabItem7:" + tabItem);
                        }
                    } else {
                        Log.d(TAG, "showTabItem8:" + tabItem);
                        transaction.show(homeFragment);
                        Log.d(TAG, "showTabItem9:" + tabItem);
                    }
                    Log.d(TAG, "showTabItem10:" + tabItem);
                    break;
                case 1:
                    tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_overview));
                    if (null == overviewFragment) {
                        overviewFragment = OverviewFragment.newInstance();
                        Fragment meFragment = fragmentManager.findFragmentByTag("overviewFragment");
                        if (null != meFragment) {
                            transaction.remove(meFragment);
                        }
                        if (!overviewFragment.isAdded()) {
                            transaction.add(R.id.fl_frag_container, overviewFragment, "overviewFragment");
                        }
                    } else {
                        transaction.show(overviewFragment);
                    }
                    break;
                case 2:
                    tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_forum));
                    if (null == forumFragment) {
                        forumFragment = ForumFragment.newInstance();
                        Fragment meFragment = fragmentManager.findFragmentByTag("forumFragment");
                        if (null != meFragment) {
                            transaction.remove(meFragment);
                        }
                        if (!forumFragment.isAdded()) {
                            transaction.add(R.id.fl_frag_container, forumFragment, "forumFragment");
                        }
                    } else {
                        transaction.show(forumFragment);
                    }
                    break;
                case 4:
                    tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_me));
                    if (null == meFragment) {
                        meFragment = MeFragment.newInstance();
                        // This local shadows the meFragment field, so the field is reached through
                        // this.meFragment below.
                        Fragment meFragment = fragmentManager.findFragmentByTag("meFragment");
                        if (null != meFragment) {
                            transaction.remove(meFragment);
                        }
                        if (!this.meFragment.isAdded()) {
                            transaction.add(R.id.fl_frag_container, this.meFragment, "meFragment");
                        }
                    } else {
                        transaction.show(meFragment);
                    }
                    break;
            }
            // An exception anywhere before this commit is printed, and the transaction is dropped.
            transaction.commit();
        }catch (Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * Parses overviewEvnet into the overview list of one member, the one named by the first event;
     * all events are treated as that member's. Each event the member may see is kept, and its
     * in-progress measurement is queried. Each kept entry then has its history rebuilt from the
     * database, or cleared and requested again when not cached.
     */
    private void surveyOverviewParse() {
        Log.d(TAG,"surveyOverviewParseA:1:"+overviewEvnet);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject(overviewEvnet).getJSONArray("events");
            // An empty events array leaves the current overview untouched.
            if(jsonArray.length()<=0) {
                return ;
            }
            int nPreMemberIndex = -1;
            int nPreMemberId = 0;
            if(jsonArray.length()>0)
            {
                //查找第一个问诊人信息
                OverviewEntity item = EventJsonParse.surveyEventParse(this, jsonArray.getJSONObject(0));
                if(null != item) {
                    for(int i = 0;i< Constants.list_SurveyMember.size();i++)
                        if(Constants.getSurveyMember(i).getDbid() == item.getSurveymemberid())
                        {
                            nPreMemberId = item.getSurveymemberid();
                            nPreMemberIndex = i;
                            break;
                        }
                }
            }
            Log.d(TAG,"surveyOverviewParseA:2:"+overviewEvnet);
            // If the first event's member is not in the list, nothing is changed.
            if(nPreMemberIndex<0 || Constants.getSurveyMember(nPreMemberIndex)==null)
                return;
            Log.d(TAG,"surveyOverviewParseA:3:"+overviewEvnet);
            Constants.getSurveyMember(nPreMemberIndex).list_OverviewEntity.clear();
            for(int i = 0;i < jsonArray.length();i++)
            {
                JSONObject item = jsonArray.getJSONObject(i);
                Log.d(TAG,"surveyOverviewParseA:4:"+overviewEvnet);
                OverviewEntity entity = EventJsonParse.surveyEventParse(this, item);
                Log.d(TAG,"surveyOverviewParseA:5:"+overviewEvnet);
                // Unparsable events, and survey types that Constants.surveyPowerCheck rejects for
                // this member, are skipped.
                if(entity == null ||
                    !Constants.surveyPowerCheck(Constants.getSurveyMember(nPreMemberIndex),entity.getSurveytype()))
                    continue;
                Constants.getSurveyMember(nPreMemberIndex).list_OverviewEntity.add(entity);
                //查询问诊进行项目
                JSONObject jsonObject = new JSONObject();
                try {

                    // Asks for the single most recent in-progress record keyed by this entry's
                    // time, type and member. Replies arrive in the surveying callback.
                    jsonObject.put("modstarttime",entity.getSurveytime());
                    jsonObject.put("surveytype",entity.getSurveytype());
                    jsonObject.put("surveymemberid",entity.getSurveymemberid());
                    jsonObject.put("recycled",0);
                    String query = jsonObject.toString();
                    HT2CApi.querySurveying(1,1,true,query.getBytes());
                    Log.d("setOnSurveyingListener","query:"+query);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG,"surveyOverviewParseA:6:"+overviewEvnet);
            for(int i = 0; i< Constants.getSurveyMember(nPreMemberIndex).list_OverviewEntity.size(); i++)
            {
                OverviewEntity entity = Constants.getSurveyMember(nPreMemberIndex).list_OverviewEntity.get(i);
                Log.d(TAG,"surveyOverviewParseA:7:"+overviewEvnet);
                // If the database has no history for this entry's dbid, queryOverview clears that
                // type's cache and asks the server for it, without requesting another overview.
                if (false== dataBase.isExistSurveyHistoryOverview(entity.getDbid(),nPreMemberId))
                {
                    queryOverview(true,entity.getSurveytype(),nPreMemberId,false,3);
                    continue;
                }
                // Otherwise the in-memory history is rebuilt from the database rows; the list is
                // cleared first so rows are not added twice.
                clearOverviewHistoryBySurveyType(nPreMemberIndex,entity.getSurveytype());
                List<SurveyHistoryOverviewEntity> list_SurveyHistoryOverview= dataBase.querySurveyHistoryOverview(entity.getSurveytype(),nPreMemberId);
                for (int j = 0; j < list_SurveyHistoryOverview.size(); j++) {
                    SurveyHistoryOverviewEntity item = list_SurveyHistoryOverview.get(j);

                    // Each row is reshaped into the server's event layout, with sub-device ids 0,
                    // so the same parser handles cached and live data.
                    JSONObject new_jsonObject = new JSONObject();
                    new_jsonObject.put("dbid", item.getDbid());
                    new_jsonObject.put("devdbid", item.getDevdbid());
                    new_jsonObject.put("surveytime", item.getSurveytime());
                    new_jsonObject.put("surveymemberid", nPreMemberId);
                    new_jsonObject.put("subdevid", 0);//不传值即:0
                    new_jsonObject.put("subdevuserid", 0);//不传值即:0
                    new_jsonObject.put("surveymsg", new JSONObject(item.getSurveymsg()));

                    NetParse.surveyHistoryParse(mThis, new_jsonObject, true,false,false,3);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the listed permissions once per activity through PermissionX, explaining first and
     * offering the settings screen for permanent denials. Whether or not all are granted, the
     * result asks the library for the app update URL. The Bluetooth and Wi-Fi check starts at
     * once, without waiting for that result.
     */
    void checkWriteStoragePermission(){
        if(bPermissionHasCheck) return;
        bPermissionHasCheck = true;
        PermissionX.init(this) // 构建权限请求对象
                .permissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES,
                        Manifest.permission.SYSTEM_ALERT_WINDOW)
                .explainReasonBeforeRequest()
                .setDialogTintColor(Color.parseColor("#008577"),Color.parseColor("#83e8dd"))
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> list, boolean b) {
                        scope.showRequestReasonDialog(list,MainActivity.this.getString(R.string.reqpermissionreason),MainActivity.this.getString(R.string.understand),MainActivity.this.getString(R.string.cancel));
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        scope.showForwardToSettingsDialog(deniedList,MainActivity.this.getString(R.string.needmanualauth),MainActivity.this.getString(R.string.understand),MainActivity.this.getString(R.string.cancel));
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if(!allGranted)
                            Toast.makeText(MainActivity.this,getString(R.string.grantedpermission),Toast.LENGTH_LONG).show();
                        Log.d("getAppUpdateUrl","request");
                        HT2CApi.getAppUpdateUrl();
                    }
                });
        Constants.PermissionCheck_BlueAndWifi(this);
    }
    /**
     * Cuts the URL at its last '/' for apkBaseUrl (a/b/info.json gives a/b), then fetches it with
     * OkHttp. The body is stored in mSzUpdateRsp, and the handler parses it on the main thread.
     * Failures are ignored. The URL must contain '/', since otherwise substring throws.
     */
    private void initVersionInfo(String url){
        apkBaseUrl = url.substring(0,url.lastIndexOf('/'));
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        // 加入队列 异步操作
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful())
                {
                    Log.d("kwwl","response.code()=="+response.code());
                    // string() reads the whole body and closes it, so the response needs no
                    // separate close here.
                    mSzUpdateRsp = response.body().string();
                    Log.d("kwwl","mSzUpdateRsp="+mSzUpdateRsp);
                    Log.d("getAppUpdateUrl","mSzUpdateRsp:"+mSzUpdateRsp);

                    Message message = mHandlerAppUpgradeCheck.obtainMessage();
                    mHandlerAppUpgradeCheck.sendMessage(message);
                } else {
                    // Unsuccessful responses are only closed; no update check follows.
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }
    private void toLoginActivity(String tData)
    {
        // A missing account or password opens LoginActivity; with both present, LaunchActivity is
        // opened instead. bLoginByLuanch records the path for the access-token callback.
        if(TextUtils.isEmpty(Constants.loginAccount) || TextUtils.isEmpty(tData))
        {
            bLoginByLuanch = false;
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            return;
        }
        bLoginByLuanch = true;
        startActivity(new Intent(MainActivity.this, LaunchActivity.class));
    }
    /**
     * Registers BroadReceiver once; a second call does nothing. The second setPriority replaces
     * the first, so the filter ends with the maximum priority.
     */
    public void registerBroadReceiver(){
        if(broadReceiver == null){
            broadReceiver = new BroadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1000);
            filter.addAction(Constants.SIGN_OUT_RECEIVER_ACTION);
            filter.addAction(Constants.SURVEYRECORD_MOD_ACTION);
            filter.addAction(Constants.SURVEYRECORD_DEL_ACTION);
            filter.addAction(Constants.EVENT_NOTIFYOPERN);
            filter.addAction(Constants.GUIDERDISMISS_ACTION);
            filter.addAction(Constants.BROAD_BLUESCAN_REQUEST_START);
            filter.addAction(Constants.BROAD_BLUESCAN_REQUEST_STOP);
            filter.addAction(Constants.BROAD_QUERYEVENT_RESPONSE);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);//请求配对
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//绑定状态发生变化
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(broadReceiver,filter);
        }
    }


    /**
     * Connects one device on a new thread. It resets the device's buffers, attaches a fresh
     * BluetoothClient and, on the main thread, registers listeners and connects with 3 retries
     * each for connection and service discovery. On success, characteristics in services matching
     * the model's service prefix are paired with the request, notify and indicate prefixes.
     */
    private void bleConnect(final BlueDev blueDev) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // bConnecting makes bleDevConnecetCheck skip this device while the attempt runs.
                blueDev.bConnecting = true;
                Log.d("SoftGateWay", "bleConnect,1,blueDev:" + blueDev.getName());
                blueDev.setWritePos(0);
                blueDev.setReadPos(0);

                final DeviceModel.HealthDeviceModel gatt_device_cfg = blueDev.getHealthDeviceModel();
                final String[] tempCheckNotifyUUID = gatt_device_cfg.getNotifyCharUuid();
                final String[] tempCheckIndicateUUID = gatt_device_cfg.getIndicateCharUuid();
                Log.d("SoftGateWay", "bleConnect,2,blueDev:" + blueDev.getName());
                // devTmOut scales both timeouts below; setting it to 5 would halve each of them.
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

                // The client's listeners and the connect call are issued from the main thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mClient.registerConnectStatusListener(blueDev.getSsid(), new BleConnectStatusListener() {
                            @Override
                            public void onConnectStatusChanged(String mac, int status) {
                                // Connection state changes are handed to SurveyDevDataParse
                                // together with the device.
                                SurveyDevDataParse.connectStatus(MainActivity.this, blueDev, mac, status);
                            }
                        });

                        Log.d("SoftGateWay", "bleConnect,6,blueDev:" + blueDev.getName());
                        // The bond listener only logs; connecting after bonding is handled in
                        // BroadReceiver.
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
                                        String tempCheckServiceUUID = ("" + service.getUUID()).toLowerCase();

                                        // Matching uses lower-cased prefixes, so a model can list
                                        // a short UUID prefix instead of the full value.
                                        if (tempCheckServiceUUID.startsWith(gatt_device_cfg.getGattSvcUuid().toLowerCase())) {
                                            Log.d("SoftGateWay", "find service:" + blueDev.getName() + ":" + service.getUUID());

                                            for (BleGattCharacter character : service.getCharacters()) {
                                                String tempCheckCharacterUUID = ("" + character.getUuid()).toLowerCase();
                                                if (gatt_device_cfg.getRequestUUID().length() > 0) {
                                                    String tempCheckRequestUUID = gatt_device_cfg.getRequestUUID().toLowerCase();

                                                    // A characteristic matching the request prefix
                                                    // becomes the write target; a later match overwrites
                                                    // an earlier one.
                                                    if (tempCheckCharacterUUID.startsWith(tempCheckRequestUUID)) {
                                                        Log.d("SoftGateWay", "find request:" + blueDev.getName() + ":tempCheckRequestUUID=" + tempCheckRequestUUID);
                                                        Log.d("SoftGateWay", "find request:" + blueDev.getName() + ":character=" + character.getUuid());
                                                        blueDev.setBlueWriteNotifyUUID(character.getUuid());
                                                    }
                                                }
                                                if (null != tempCheckNotifyUUID) {
                                                    for (int i = 0; i < tempCheckNotifyUUID.length; i++) {
                                                        String tempCheckNotifyCharUuid = tempCheckNotifyUUID[i].toLowerCase();
                                                        // Empty entries in the model's UUID lists are
                                                        // skipped.
                                                        if (tempCheckNotifyCharUuid.length() <= 0) {
                                                            continue;
                                                        }
                                                        if (tempCheckCharacterUUID.startsWith(tempCheckNotifyCharUuid)) {
                                                            Log.d("SoftGateWay", "find notify:" + blueDev.getName() + ":service=" + service.getUUID());
                                                            Log.d("SoftGateWay", "find notify:" + blueDev.getName() + ":character=" + character.getUuid());
                                                            blueDev.setBlueServiceUUID(service.getUUID());
                                                            mClient.notify(blueDev.getSsid(), service.getUUID(), character.getUuid(), new BleNotifyResponse() {
                                                                @Override
                                                                public void onResponse(int code) {
                                                                    // Each successful subscription runs the model's
                                                                    // request hook, so a device with two subscribed
                                                                    // characteristics gets two requests.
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
                                                                    // Incoming values are handed to SurveyDevDataParse
                                                                    // with the device, service and characteristic.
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
                                    // This request runs right after the service scan, separate
                                    // from the subscription replies.
                                    if (gatt_device_cfg.getSurveyBleRequest() != null) {
                                        gatt_device_cfg.getSurveyBleRequest().onRequest(MainActivity.this, blueDev);
                                    }
                                } else {
                                    // Any non-zero code marks the device disconnected and reports
                                    // the change.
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
     * Decides which known Bluetooth devices to connect, only while the soft gateway is working.
     * Devices found by the last scan are marked found and get their scanned BleDevice. A device is
     * connected only if found (one model is exempt), its model names a service UUID and a notify
     * or indicate UUID, and it is neither connected, delayed nor already connecting.
     */
    private void bleDevConnecetCheck() {
        if (false == Constants.softGateWayWork) {
            return;
        }

        Log.d("SoftGateWay", "blueDevAddrList.size():" + blueDevAddrList.size());

        for (int i = 0; i < blueDevAddrList.size(); i++) {
            Log.d("SoftGateWay", "blueDevAddrList." + i + ":" + blueDevAddrList.get(i));

            for (int j = 0; j < Constants.mBlueDevList.size(); j++) {
                if (Constants.mBlueDevList.get(j).getSsid().equalsIgnoreCase(blueDevAddrList.get(i))) {
                    // blueDeviceList.get(i) relies on the two scan lists sharing indexes.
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
                // After more than one missed scan the reconnect delay is dropped, so the device
                // connects as soon as it is seen again.
                if (blueDev.getScanNotFindCount() > 1) {
                    blueDev.u16ConnDelay = 0;
                }
            }
            // The model compared here is treated as found even when the scan missed it.
            if (DeviceModel.HealthDeviceModel.HTC_HDM_BG_ROCHE_ACCU.GetDeviceModelValue() == gatt_device_cfg.GetDeviceModelValue()) {
                //罗氏血糖
                bCheck = true;
            }
            if (!bCheck) {
                // Missed devices count up; a scan that finds them resets the count to 0.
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
            if (gatt_device_cfg.isNeedPair() && blueDev.isScanFind()) {
                Log.d("SoftGateWay", "getBondState:" + blueDev.bleDevice.getDevice().getBondState());

                // An unbonded device gets a bond request instead of a connection.
                // BOND_STATE_CHANGED in BroadReceiver connects it once bonding completes.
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
     * End of a scan, reached from the scanner, a stop request or the adapter turning off. It
     * announces the end, clears the scanning flag and runs a connection pass with the devices just
     * found.
     */
    private void msgBlueScanFinish() {
        Intent intent = new Intent(Constants.BROAD_BLUESCAN_FINISH);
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
        // Starts a 30 s scan. If Bluetooth is off, the user is asked to enable it, and the method
        // returns after resetting the scan state. A scan already running only shows a toast when
        // clearShow is true.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);
        }

        if (Constants.bBlueScan) {
            if (clearShow) {
                Toast.makeText(this, getString(R.string.scaning), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        int i;
        // Every known device is marked not found before scanning, so bleDevConnecetCheck counts
        // this scan's misses.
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
        // The start or fail broadcast depends on whether the helper reports itself as scanning
        // after the call.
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
        // Returning from the store puts the selection back on the tab used before it.
        Log.d("MainActivity", "onResume");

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
        // nSurveyType -1 covers every supported type, while 0 or more names one; nTag is only
        // logged. With bSurveyHistoryOverview, cached history is deleted and up to 7 points per
        // permitted type requested. bQuerySurveyOverview requests the latest overview. An unknown
        // member id clears the database but requests nothing.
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
                    if(Constants.getSurveyMember(i).getDbid() == nSurveyMemberID)
                    {
                        //清空历史数据
                        clearOverviewHistoryBySurveyType(i, nSurveyType);

                        // A type the member has no permission for is cleared but not requested.
                        if(Constants.surveyPowerCheck(Constants.getSurveyMember(i), nSurveyType)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("surveytype", nSurveyType);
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

                        // Each supported type is checked separately, so a shared member only gets
                        // the histories its permitted types allow.
                        for(int j = 0; j < Constants.supportHealthSurveyType.size(); j++)
                        {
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
        // nSurveyType is used only as msg.what: 3 selects the calendar-delete branch of
        // mSyncSurveyReminderHandler, and any other value selects the add branch.
        Message msg = mSyncSurveyReminderHandler.obtainMessage();
        msg.what = nSurveyType;
        mSyncSurveyReminderHandler.sendMessage(msg);
    }

    /**
     * Empties every per-type reminder list and asks for page 1 with 100 per page. The reminder
     * callback refills the lists and pages onward.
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
        // Static so other screens can report a member change; fragments not yet created are
        // skipped.
        if (null != homeFragment) {
            homeFragment.msgPostTabItemUpdate();
        }
        if (null != overviewFragment) {
            overviewFragment.msgPostTabItemUpdate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits only on a second press within 2000 ms. Presses at 0 and 1500 ms exit; presses
        // at 0 and 2500 ms show the toast twice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, getString(R.string.dbclick_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Finishing every activity first means the exit closes the whole stack, not just
                // this screen.
                ActivityCollector.finishAllActivities();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears one type's in-memory history for the member at nIndex. Types without a case here, and
     * a null member, leave everything unchanged.
     */
    private void clearOverviewHistoryBySurveyType(int nIndex, int nSurveyType) {
        if (Constants.getSurveyMember(nIndex) == null) {
            return;
        }
        switch (nSurveyType) {
            case DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE:
                Constants.getSurveyMember(nIndex).list_Overview_BloodPressure.clear();
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE:
                Constants.getSurveyMember(nIndex).list_Overview_BloodSugar.clear();
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN:
                Constants.getSurveyMember(nIndex).list_Overview_BloodOxygen.clear();
                break;
            case DeviceModel.HTC_NET_HEALTH_TEMPERATURE:
                Constants.getSurveyMember(nIndex).list_Overview_Temperature.clear();
                break;
            case DeviceModel.HTC_NET_HEALTH_DYNAMOMETER:
                Constants.getSurveyMember(nIndex).list_Overview_Grip.clear();
                break;
            case DeviceModel.HTC_NET_HEALTH_BODY_SCALE:
                Constants.getSurveyMember(nIndex).list_Overview_Weight.clear();
                break;
            case DeviceModel.HTC_NET_HEALTH_CHOLESTEROL:
                Constants.getSurveyMember(nIndex).list_Overview_Cholesterol.clear();
                break;
            case DeviceModel.HTC_NET_HEALTH_URIC_ACID:
                Constants.getSurveyMember(nIndex).list_Overview_UricAcid.clear();
                break;
            case DeviceModel.HTC_NET_HEALTH_ROPE_SKIP:
                Constants.getSurveyMember(nIndex).list_Overview_RopeSkip.clear();
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_FAT:
                Constants.getSurveyMember(nIndex).list_Overview_BloodFat.clear();
                break;
            default:
                break;
        }
    }


    /**
     * nFrom only labels the log line: 1 login, 2 devices, 3 settings, 4 members. The decision is
     * made in the handler, on the main thread.
     */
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



    /**
     * Handles the app's internal broadcasts and the Bluetooth pairing events;
     * registerBroadReceiver registers it.
     */
    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sign-out returns to the home tab and turns loginCheck off, so the connection thread
            // stops retrying. It wipes the stored credentials and token, disables auto login, logs
            // out of the library and analytics, and opens LoginActivity with type 2.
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
                // Each member waiting for a resync after a record change has its cached history
                // cleared and its overview requested again. The waiting list is then emptied.
                for(int i=0;i<Constants.waitSyncSurveyMemberID.size();i++) {
                    dataBase.clearSurveyHistoryOverview(Constants.waitSyncSurveyMemberID.get(i));
                    queryOverview(false, -1, Constants.waitSyncSurveyMemberID.get(i), true, 4);
                }
                Constants.waitSyncSurveyMemberID.clear();

            }
            else if(Constants.EVENT_NOTIFYOPERN.equals(intent.getAction())) {
                // When all three values are non-zero, the record is fetched now and the values are
                // reset. Otherwise they stay for the login-success handler, which checks them the
                // same way.
                sysNoticeOpen_SurveyType = intent.getIntExtra("sysnoticeopen_surveytype", 0);
                sysNoticeOpen_SurveyRecordDBID = intent.getIntExtra("sysnoticeopen_eventpushid", 0);
                sysNoticeOpen_SurveyMemberID = intent.getIntExtra("sysnoticeopen_surveymemberid", 0);

                Log.d(TAG,"从通知栏打开一条推送通知 onNotificationOpened ："+" sysNoticeOpen_SurveyType="+sysNoticeOpen_SurveyType+", sysNoticeOpen_SurveyRecordDBID:"+sysNoticeOpen_SurveyRecordDBID+", sysNoticeOpen_SurveyMemberID:"+sysNoticeOpen_SurveyMemberID
                );

                if((sysNoticeOpen_SurveyType!=0)&&(sysNoticeOpen_SurveyRecordDBID!=0)&&(sysNoticeOpen_SurveyMemberID!=0)) {
                    bWaitToDetail = true;
                    nWaitToDetailDBID = sysNoticeOpen_SurveyRecordDBID;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("dbid",				sysNoticeOpen_SurveyRecordDBID);
                        jsonObj.put("surveytype",		sysNoticeOpen_SurveyType);
                        jsonObj.put("surveymemberid",	sysNoticeOpen_SurveyMemberID);
                        jsonObj.toString();
                        // The matching BROAD_QUERYEVENT_RESPONSE is handled further down this
                        // receiver.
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
                // Reached after the guide, or at once when no guide was shown. The password for
                // the current login type is chosen, the scanner and the Bluetooth state receiver
                // are set up, and the privacy dialog, if still needed, must be accepted before
                // login starts.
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

                        // Advertising data is split into structures. Only the first one with type
                        // "0xFF", the Bluetooth manufacturer data type, is read.
                        Constants.parseBleADData(structures,bleDevice.getScanRecordBytes());
                        for (int i=0; i<structures.size(); i++) {
                            ADStructure structure = structures.get(i);
                            if(structure.getType().equals("0xFF")) {
                                // The data is hex text. Dropping two characters leaves the
                                // payload, whose first two bytes give the manufacturer id with
                                // bytes swapped, so "3412..." yields "1234". The third byte, when
                                // present, is the config state, which otherwise defaults to "00".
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
                                                        // A weight is reported once seen 5 times in a row; a
                                                        // different value restarts the count at 1. After the
                                                        // report the count stays at 5 until the value
                                                        // changes or the 100 ms loop clears recvSize on its
                                                        // receive timeout.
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


                        // Every scanned device is announced to other screens, with or without a
                        // name.
                        Intent bIntent = new Intent(Constants.BROAD_BLUESCAN_FIND);
                        bIntent.setPackage(getPackageName());
                        bIntent.putExtra("data_bluescan_manufacturerId", manufacturerId);
                        bIntent.putExtra("data_bluescan_bluetoothdevice", bleDevice.getDevice());
                        bIntent.putExtra("data_bluescan_netconfigstate", netconfigstate);
                        MainActivity.this.sendBroadcast(bIntent);

                        // Devices without a name go no further.
                        if(bleDevice.getDevice().getName()==null) {
                            return;
                        }
                        String devName ;

                        // A recognised gateway model only sets bBlueFindGateWay. Other devices are
                        // tracked for the soft gateway.
                        DeviceModel.HtDeviceModel healthDeviceModel = DeviceModel.FindHtDeviceModel(bleDevice.getDevice().getName(), manufacturerId);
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
                            // First sighting in this scan: the address and the device are added at
                            // the same index of the two scan lists.
                            if(bAlreadyFind==false) {
                                blueDevAddrList.add(bleDevice.getDevice().getAddress());
                                blueDeviceList.add(bleDevice);

                                // 自动识别配对蓝牙设备
                                if(Constants.softGateWayAutoMatch) {
                                    // Auto-match offers each address once. A device not yet saved
                                    // locally whose name and manufacturer id match at least one
                                    // model gets a bind dialog; more than one match shows it as
                                    // unknown.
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

                                            // A null or empty name is passed as an empty string.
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
                                                                // Request code 2012 lets onActivityResult reload
                                                                // sub-devices when the bind screen returns 2010.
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
                                // Each new address triggers a connection pass, so a known device
                                // can connect before the scan ends.
                                bleDevConnecetCheck();
                            }
                        }

                    }
                });
                // Registered only when this branch runs; onDestroy unregisters it only if it
                // exists.
                receiver = new BluetoothListenerReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                MainActivity.this.registerReceiver(receiver, filter);
                // Cancel closes the app's activities. Agree stores privacy version 1 and continues
                // to login, so the dialog does not return on later starts.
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
                // blescan_request_notify defaults to true, which lets ScanDevAction show a toast
                // if a scan is already running.
                boolean bNotify = intent.getBooleanExtra("blescan_request_notify", true);
                ScanDevAction(bNotify);
            }
            else if(Constants.BROAD_BLUESCAN_REQUEST_STOP.equals(intent.getAction())) {
                mBleScanHelper.stopScanBle();
                msgBlueScanFinish();
            }
            else if(Constants.BROAD_QUERYEVENT_RESPONSE.equals(intent.getAction())) {
                // Replies to record queries. If a notification is waiting, its event is opened in
                // detail on the main thread.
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
                                        // The flag is checked inside the UI task, so only the
                                        // first matching event opens.
                                        if(bWaitToDetail && obj.optInt("dbid") == nWaitToDetailDBID) {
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
                    // Pairing requests are confirmed through ClsUtils without showing the system
                    // prompt; a failure is only printed.
                    ClsUtils.setPairingConfirmation(btDevice.getClass(), btDevice, true);
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int b = btDevice.getBondState();
                // When a device finishes bonding, the known device with the same address is
                // connected. This completes the bond path started in bleDevConnecetCheck.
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
