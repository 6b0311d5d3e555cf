package com.belvolix.health.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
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

public class MainActivity extends MyAppCompatActivity {
     private static MainActivity mThis = null;
     private static final String TAG;
     private long exitTime = 0;

     private static String overviewEvnet;
     public static HomeFragment homeFragment;
     public static OverviewFragment overviewFragment;
     private ViewPager mViewPager;
     private BottomNavigationBar mBottomNavigationBar;
     private FrameLayout mFrameContainer;
     private static Context context;
     private FragmentManager fragmentManager;
     private static SPUtils spUtils;
     private QMUITipDialog syncDialog;
     private TextView tvSpace;
     private TextView tvStatusbar;
     int REQUEST_CODE_CONTACT = 101;
     private String mSzUpdateRsp = "";
     private String apkBaseUrl = "";
     private boolean bFirstCheck = true;
     private boolean bShowGuid = false;
     private boolean bShowPrivacy = false;
     private boolean bJumpToBuy = false;
     private boolean bInitCloud = false;
     private int nJumpPreSel = 0;
     public String mSzReqPair = "";
     public boolean mBReqPairWaitInput = false;

     /**
      * Receiver for Bluetooth adapter state changes. Turning the adapter on starts a scan, and the
      * start of turning off ends the scan before the radio is fully off. The action must not be
      * null, since a switch on a null String throws.
      */
     public class BluetoothListenerReceiver extends BroadcastReceiver {

          @Override
          public void onReceive(Context context, Intent intent) {
               final String action = intent.getAction();
               switch(action){
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                         // A missing extra defaults to 0, which matches none of the four states,
                         // so nothing happens.
                         final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                         switch(state){
                              case BluetoothAdapter.STATE_OFF:
                                   break;
                              case BluetoothAdapter.STATE_ON:
                                   ScanDevAction(true);
                                   break;
                              case BluetoothAdapter.STATE_TURNING_ON:
                                   break;
                              case BluetoothAdapter.STATE_TURNING_OFF:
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
    private boolean bLoginByLuanch = false;
    private int sysNoticeOpen_SurveyType = 0;
    private int sysNoticeOpen_SurveyRecordDBID = 0;
    private int sysNoticeOpen_SurveyMemberID = 0;
    private boolean bWaitToDetail = false;
    private static TextView tvConnectBreak;

    /**
     * Mirrors the server connection flag into the banner visibility and DataBaseUntil.network.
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
     * After server info is fetched, restores the saved home tab and shows the guide once. An empty
     * loginSvrIP means the fetch failed.
     */
    private Handler mParseSvrHandler = new Handler()
      {
          @Override
          public void handleMessage(Message msg)
          {
              super.handleMessage(msg);
            if(Constants.loginSvrIP.length() >0)
              {
                  int page = spUtils.getInt("select_homepage");
                  // The bar selection and the shown fragment are set to the same page so they stay
                  // in step.
                  mBottomNavigationBar.selectTab(page);
                  showTabItem(page);
                  if(bShowGuid)
                  {
                      bShowGuid = false;
                      // Storing guide version 2 keeps the guide from showing again on later
                      // launches.
                      spUtils.putInt("guid_version", 2);
                      Intent in = new Intent(MainActivity.this, GuideActivity.class);
                      MainActivity.this.startActivity(in);
                  }else{
                      //发广播关闭引导
                      Intent i = new Intent(Constants.GUIDERDISMISS_ACTION);
                      // setPackage limits the broadcast to receivers in this app.
                      i.setPackage(getPackageName());
                      sendBroadcast(i);
                  }

              }
              else{
                  Toast.makeText(MainActivity.this, getString(R.string.getserviceinfofail), Toast.LENGTH_SHORT).show();
              }
          }
      };
     private Handler mHandlerCheckPermission = new Handler()
     {
         @Override
         public void handleMessage(Message msg){
             super.handleMessage(msg);
             checkWriteStoragePermission();
         }
     };
    /**
     * Shows at most one pairing-code dialog at a time. mBReqPairWaitInput works as a latch, and
     * every path that ends without a visible dialog must clear it, or later pair requests are
     * ignored.
     */
    private Handler mHandlerBtRequestPair = new Handler()
    {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Log.d("ReqPair","mBReqPairWaitInput="+mBReqPairWaitInput);
            if(mBReqPairWaitInput == false){
                mBReqPairWaitInput = true;
                // 创建配对码输入框
                try {
                    JSONObject root = new JSONObject(mSzReqPair);
                    // The dialog opens only when devdbid, ssid and title are all present and
                    // non-null.
                    if(!root.isNull("devdbid")&&
                            !root.isNull("ssid")&&
                                !root.isNull("title")){//如果是有效数据，就呼出匹配框
                        Log.d("ReqPair","2");
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
                        // The dialog cannot be cancelled by back or an outside tap, so only OK or
                        // Cancel clears the latch.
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
                                // An empty code keeps the dialog open and the latch set.
                                if (TextUtils.isEmpty(szCode)) {
                                    Toast.makeText(MainActivity.this, getString(R.string.matchcodeempty), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    JSONObject jsonParam = new JSONObject();
                                    try {
                                        jsonParam.put("devdbid", root.getInt("devdbid"));
                                        jsonParam.put("ssid", root.getString("ssid"));
                                        jsonParam.put("passkey", Integer.parseInt(szCode));
                                        // binddev is sent with the same value as devdbid.
                                        jsonParam.put("binddev", root.getInt("devdbid"));
                                        HT2CApi.btDevRequestPair(jsonParam.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The latch is cleared and the dialog closed even when
                                    // building the request fails.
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
                        // The overlay window type lets the dialog show above other apps. It needs
                        // the draw-over-other-apps permission, and the type exists only on Android
                        // 8.0 and later.
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        Log.d("ReqPair","6");
                        dialog.show();
                        Log.d("ReqPair","7");
                    }else{//如果是非法数据则不弹框
                        mBReqPairWaitInput = false;
                    }
                } catch (JSONException e) {
                    // A malformed request string must also release the latch.
                    mBReqPairWaitInput = false;
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Scan window in milliseconds: 30 * 1000 = 30000, or 30 seconds.
     */
    private int mScanTime = 30*1000;        // 扫描时间
    private BleScanHelper mBleScanHelper;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothListenerReceiver receiver;
    private boolean bBlueFindGateWay = false;
    private List<String> blueDevAddrList = new ArrayList<>();
    private List<BleDevice> blueDeviceList = new ArrayList<>();//存储扫描到的蓝牙设备
    private List<String> blueDevAutoMatchList = new ArrayList<>();

    /**
     * Loads members and user settings from the local database for offline login. It goes on only
     * if the stored successful-login password matches the stored password (loginType 0) or the
     * temporary password (any other type).
     */
    private Handler mHandlerOfflineLogin = new Handler()
    {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            if(Constants.loginType == 0){//如果已经密码登录
                if(!spUtils.getString("password_login_suceess").equals(spUtils.getString("password"))) return;//非属于密码登录成功的，不往下执行
            }else{
                if(!spUtils.getString("password_login_suceess").equals(spUtils.getString("temppassword"))) return;//非属于密码登录成功的，不往下执行
            }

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
                        // Members loaded locally always start with powertype 0.
                        surveyMemberEntity.setPowertype(0);

                        // shareid -1 marks a member of this account. Any other value is a shared
                        // member, and its allowed survey types are parsed from the stored content
                        // JSON.
                        if (surveyMember.getShareid() != -1) {//分享过来的，要把权限显示出来
                            try {
                                JSONObject root = new JSONObject(surveyMember.getContent());
                                JSONArray array = root.getJSONArray("surveytype");
                                SurveyMemberParse.SurveyMember_Parse_SurveyType(array,surveyMemberEntity.shareSurveyTypeEntityList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Falls back to a default avatar: sex 0 uses the male image, any other
                        // value the female one.
                        if (surveyMemberEntity.getBitmap() == null) {
                            if (surveyMemberEntity.getSex() == 0) {
                                surveyMemberEntity.setBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.male, null));
                            } else {
                                surveyMemberEntity.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.female, null));
                            }
                        }
                        // Appends to the shared list without clearing it first, so entries already
                        // present stay.
                        Constants.list_SurveyMember.add(surveyMemberEntity);
                    }
                }

                /*处理成员专属的用户配置表*/
                try {
                    //用户设置
                    String userset = dataBase.queryUserSet();//查询出所有设置
                    // Any JSON error stops the loop and leaves bGetUserSetSuc false, even if some
                    // settings were already applied.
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
                            // An absent or non-positive surveymemberid makes this an account-level
                            // setting. A positive id that matches no loaded member is dropped.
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
                    // Set only after every setting parsed without error.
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
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                // overviewEvnet is one static field overwritten per member, so surveyOverviewParse
                // must consume it before the next iteration.
                List<SurveyMember> surveyMemberList = surveyMembers;//获取所有就诊人
                for (SurveyMember _surveyMember : surveyMemberList) {//遍历
                    overviewEvnet = dataBase.queryOverviewRecord(_surveyMember.getDbid());//获取就诊人所有的监测日志
                    surveyOverviewParse();//获取事件并解析
                }
            }
            // The saved selection is clamped. For example, a saved index of 3 with 2 members
            // becomes 0.
            if(!NetRequest.bWaitReqSurveyMember) {
                //恢复上次调查人员选择
                Constants.surveyMemberSelected = spUtils.getInt("select_surveyuser");
                if(Constants.surveyMemberSelected >= Constants.list_SurveyMember.size())
                    Constants.surveyMemberSelected = 0;
            }
        }
    };

    private boolean resetLoginCheck = false;
    private int resetLoginTimer = 0;
    /**
     * Runs the login on a worker thread. The three success flags are reset first, so values from
     * an earlier login are not taken as current.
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
                     NetRequest.bGetDevSuc = false;//初始化
                     NetRequest.bGetSurveyMemberSuc = false;//初始化
                     NetRequest.bGetUserSetSuc = false;//初始化
                     String password = "";
                 // loginType 0 sends the password, 1 the temporary password, and any other type an
                 // empty string.
                 if(Constants.loginType == 0)password = Constants.loginPassword;
                 else if(Constants.loginType == 1)password = Constants.loginTempPassword;
                 if(!Constants.loginToSvr(spUtils, Constants.loginType, Constants.loginAccount,
                         password, Constants.loginVerifyCode, Constants.loginPasswordType)){
                         // 0x07 is recorded only when loginToSvr reports failure.
                         Constants.startLoginSetTag = 0x07;
                 }
                 // Cleared on success and on failure alike, so a new login can start.
                 Constants.mBStartLogin = false;//登录结束
                 }
             }).start();
         }
     };

     private boolean bPermissionHasCheck = false;

     /**
      * Offers an upgrade only when the server versionCode is strictly greater than the installed
      * one.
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
                  JSONObject jbs = jb.getJSONObject("describe");          // 更新说明

                  String sTest = "";
                  int len = jbs.length();
                  StringBuilder sbInfo = new StringBuilder();
                  for (int i = 0; i < len; i++) {
                      // Description keys must run "1" to "n" with no gaps. A missing key throws
                      // and no dialog is shown. For example, {"1":"a","2":"b"} gives "1:a\n2:b".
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
                  if (nVersionCode > AppUtil.getAppVersionCode(context.getApplicationContext())) {
                      Constants.downloadUtil.showUpdateDialog(apkBaseUrl + "/" + (sApkName),
                              sVersionName, szUpdateInfo, false);
                  }
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }
      };

    private BroadReceiver broadReceiver = null;

      /**
       * what 3 deletes the calendar event that matches the reminder's time and title. Any other
       * what adds an event for the reminder, but only when it is open (1).
       */
      private Handler mSyncSurveyReminderHandler = new Handler()
      {
          @Override
          public void handleMessage(Message msg)
          {
              // The delete branch leaves surveyReminderWaitSync set, so the refresh at the end
              // still runs.
              if(3 == msg.what)//删除采样提醒
              {
                  if(Constants.surveyReminderWaitSync){
                      SurveyReminderEntity surveyReminderEntity = Constants.findSurveyReminder(Constants.surveyReminderDBID);

                      if(surveyReminderEntity != null) {
                          long lRet = SystemCalendarUtil.findCalendarEvent(MainActivity.this, surveyReminderEntity.getHour(), surveyReminderEntity.getMinute(), surveyReminderEntity.getTitle());
                          // A result above 0 means a matching event was found. Otherwise nothing
                          // is deleted.
                          if(lRet > 0)
                              SystemCalendarUtil.delCalendarEvent(MainActivity.this, lRet);
                      }
                  }
              }else
              if(Constants.surveyReminderWaitSync)
              {
                  // Cleared before adding, so each pending sync adds at most one event.
                  Constants.surveyReminderWaitSync = false;

                  SurveyReminderEntity surveyReminderEntity = Constants.findSurveyReminder(Constants.surveyReminderDBID);

                  //添加新的提醒
                  if(surveyReminderEntity != null && surveyReminderEntity.getOpen() == 1)
                  {
                      String szCalendarAddTksz = "";
                      switch(surveyReminderEntity.getSurveyType()){
                          case 1://血压
                              szCalendarAddTksz = getString(R.string.bloodpressure ) + getString(R.string.surveyreminder);
                              break;
                          case 2://血糖
                              szCalendarAddTksz = getString(R.string.bloodsugar) + getString(R.string.surveyreminder);
                              break;
                          case 3://血氧
                              szCalendarAddTksz = getString(R.string.bloodoxygen) + getString(R.string.surveyreminder);
                              break;
                          case 4://心电/心率
                              szCalendarAddTksz = getString(R.string.heartrate) + getString(R.string.surveyreminder);
                              break;
                          case 5://体温
                              szCalendarAddTksz = getString(R.string.temperature) + getString(R.string.surveyreminder);
                              break;
                          case 6://握力
                              szCalendarAddTksz = getString(R.string.grip) + getString(R.string.surveyreminder);
                              break;
                          case 7://听诊器
                              szCalendarAddTksz = getString(R.string.stethoscope) + getString(R.string.surveyreminder);
                              break;
                          case 8://心电图
                              szCalendarAddTksz = getString(R.string.electrocardiogram) + getString(R.string.surveyreminder);
                              break;
                          case 9://体重
                              szCalendarAddTksz = getString(R.string.weight) + getString(R.string.surveyreminder);
                              break;
                          case 10:
                              szCalendarAddTksz = getString(R.string.cholesterol) + getString(R.string.surveyreminder);
                              break;
                          case 11:
                              szCalendarAddTksz = getString(R.string.uricacid) + getString(R.string.surveyreminder);
                              break;
                          case 12:
                              szCalendarAddTksz = getString(R.string.rope) + getString(R.string.surveyreminder);
                              break;
                          case 13:
                              szCalendarAddTksz = getString(R.string.bloodfat) + getString(R.string.surveyreminder);
                              break;
                          // Survey types outside 1 to 13 get an empty description, but the event
                          // is still added.
                          default:
                              szCalendarAddTksz = "";
                              break;
                      }
                      SystemCalendarUtil.addCalendarEvent(MainActivity.this ,surveyReminderEntity.getHour(), surveyReminderEntity.getMinute(), surveyReminderEntity.getTitle(),szCalendarAddTksz,surveyReminderEntity.getRepeatSet());
                  }
              }

              // The add branch has just cleared this flag, so in practice the refresh follows the
              // delete branch.
              if(Constants.surveyReminderWaitSync)
              refreshSurveyReminder();
          }
      };
}
