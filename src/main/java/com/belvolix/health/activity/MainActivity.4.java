package com.belvolix.health.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.belvolix.health.R;
import com.belvolix.health.base.ActivityCollector;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.common.NetParse;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.SurveyHistoryOverviewEntity;
import com.belvolix.health.fragment.ForumFragment;
import com.belvolix.health.fragment.HomeFragment;
import com.belvolix.health.fragment.MeFragment;
import com.belvolix.health.fragment.OverviewFragment;
import com.belvolix.ht2clib.HT2CApi;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MyAppCompatActivity {
    private static final String TAG;

    private String mSzUpdateRsp = "";
    private String apkBaseUrl = "";
    private static MainActivity mThis = null;

    private TextView tvStatusbar ;

    private FragmentManager fragmentManager;
    public static HomeFragment homeFragment;
    public static OverviewFragment overviewFragment;
    private ForumFragment forumFragment;
    private MeFragment meFragment;

    private boolean bJumpToBuy = false;
    private int nJumpPreSel = 0;

    private static String overviewEvnet = null;

    private boolean bLoginByLuanch = false;

    private boolean bPermissionHasCheck = false;
    /**
     * The permission request goes through this handler, so it runs as a separate message on the
     * thread that created the activity.
     */
    private Handler mHandlerCheckPermission = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkWriteStoragePermission();
        }
    };

    /**
     * Only queues an empty message. The work happens when mConnectBreakHandler handles it, so this
     * can be called from any thread.
     */
    public void connectBreakPost(){
        Message message = mConnectBreakHandler.obtainMessage();
        mConnectBreakHandler.sendMessage(message);
    }

    /**
     * After login, the steps run in order: devices and reminders, then survey members, then the
     * forum if it has been created. Last comes the permission check, queued through the handler so
     * it runs after this call returns.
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

        Message message = mHandlerCheckPermission.obtainMessage();
        mHandlerCheckPermission.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HT2CApi.stop();
        HT2CApi.close();
        unregisterReceiver(receiver);
        ActivityCollector.finishAllActivities();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2012 is handled here and refreshes sub-devices only when the result code is
        // 2010. Other result codes for it are ignored. Every other request is passed to
        // homeFragment if it exists.
        if (requestCode == 2012) {
            if (resultCode == 2010)
                NetRequest.refreshSubDev();
        }else if(null!=homeFragment)
            homeFragment.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Hides every tab fragment created so far, so only the one shown by the caller stays visible.
     * An exception is only logged, and the caller still commits the transaction.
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
     * Switches the bottom tab. Tab 3 is not a fragment: it calls Constants.toBuy and returns
     * early, so nJumpPreSel keeps the last real tab. Values other than 0, 1, 2 and 4 commit a
     * transaction that only hides everything.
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
            // Hide before show or add, so a newly shown tab never stacks on a visible one.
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
                        // A fragment may already be registered under this tag, for example one
                        // kept by the FragmentManager. It is removed before the new instance is
                        // added, so two fragments never share the tag and container.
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
                        // This local shadows the field. From here on meFragment is the lookup by
                        // tag and this.meFragment is the new instance.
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
            transaction.commit();
        }catch (Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * Rebuilds one survey member's overview from overviewEvnet, a JSON object holding an "events"
     * array. The member is taken from the first event only, and every accepted event is stored
     * under that member.
     */
    private void surveyOverviewParse() {
        Log.d(TAG,"surveyOverviewParseA:1:"+overviewEvnet);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject(overviewEvnet).getJSONArray("events");
            // An empty array returns before anything is cleared, so the member keeps its previous
            // overview list.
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
            // If the first event's member is not in Constants.list_SurveyMember, nothing is
            // cleared or queried.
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
                if(entity == null ||
                    !Constants.surveyPowerCheck(Constants.getSurveyMember(nPreMemberIndex),entity.getSurveytype()))
                    continue;
                Constants.getSurveyMember(nPreMemberIndex).list_OverviewEntity.add(entity);
                //查询问诊进行项目
                JSONObject jsonObject = new JSONObject();
                // This try covers one event only, so a JSONException here skips that event's query
                // and the loop goes on.
                try {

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
            // Entities with no cached history in the local database are fetched with queryOverview
            // and skipped. The rest have their history for that survey type cleared and rebuilt
            // from the database.
            for(int i = 0; i< Constants.getSurveyMember(nPreMemberIndex).list_OverviewEntity.size(); i++)
            {
                OverviewEntity entity = Constants.getSurveyMember(nPreMemberIndex).list_OverviewEntity.get(i);
                Log.d(TAG,"surveyOverviewParseA:7:"+overviewEvnet);
                if (false== dataBase.isExistSurveyHistoryOverview(entity.getDbid(),nPreMemberId))
                {
                    queryOverview(true,entity.getSurveytype(),nPreMemberId,false,3);
                    continue;
                }
                clearOverviewHistoryBySurveyType(nPreMemberIndex,entity.getSurveytype());
                List<SurveyHistoryOverviewEntity> list_SurveyHistoryOverview= dataBase.querySurveyHistoryOverview(entity.getSurveytype(),nPreMemberId);
                for (int j = 0; j < list_SurveyHistoryOverview.size(); j++) {
                    SurveyHistoryOverviewEntity item = list_SurveyHistoryOverview.get(j);

                    JSONObject new_jsonObject = new JSONObject();
                    new_jsonObject.put("dbid", item.getDbid());
                    new_jsonObject.put("devdbid", item.getDevdbid());
                    new_jsonObject.put("surveytime", item.getSurveytime());
                    new_jsonObject.put("surveymemberid", nPreMemberId);
                    new_jsonObject.put("subdevid", 0);//不传值即:0
                    new_jsonObject.put("subdevuserid", 0);//不传值即:0
                    // A bad surveymsg throws a JSONException that reaches the outer catch and
                    // stops all remaining entities, not just this record.
                    new_jsonObject.put("surveymsg", new JSONObject(item.getSurveymsg()));

                    NetParse.surveyHistoryParse(mThis, new_jsonObject, true,false,false,3);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at most once per activity instance. The flag is set before the request, so a denial is
     * never asked again.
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
                        // The update check runs whether or not all permissions were granted.
                        if(!allGranted)
                            Toast.makeText(MainActivity.this,getString(R.string.grantedpermission),Toast.LENGTH_LONG).show();
                        Log.d("getAppUpdateUrl","request");
                        HT2CApi.getAppUpdateUrl();
                    }
                });
        // Runs as soon as the request has been started, without waiting for onResult.
        Constants.PermissionCheck_BlueAndWifi(this);
    }
    /**
     * apkBaseUrl is the URL up to its last '/', without the slash. For example, "a/b/ver.txt"
     * gives "a/b". A URL with no '/' makes substring throw.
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
                    mSzUpdateRsp = response.body().string();
                    Log.d("kwwl","mSzUpdateRsp="+mSzUpdateRsp);
                    Log.d("getAppUpdateUrl","mSzUpdateRsp:"+mSzUpdateRsp);

                    Message message = mHandlerAppUpgradeCheck.obtainMessage();
                    mHandlerAppUpgradeCheck.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }
    private void toLoginActivity(String tData)
    {
        // With no saved account or an empty tData, the user goes to the login screen. Otherwise
        // LaunchActivity is opened and bLoginByLuanch records that path.
        if(TextUtils.isEmpty(Constants.loginAccount) || TextUtils.isEmpty(tData))
        {
            bLoginByLuanch = false;
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            return;
        }
        bLoginByLuanch = true;
        startActivity(new Intent(MainActivity.this, LaunchActivity.class));
    }
    private BluetoothListenerReceiver receiver;

    private BroadReceiver broadReceiver = null;
    /**
     * The null check makes this safe to call more than once: the receiver is registered only the
     * first time.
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
            // This second setPriority replaces the 1000 set above, so the filter is registered
            // with Integer.MAX_VALUE.
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(broadReceiver,filter);
        }
    }
}
