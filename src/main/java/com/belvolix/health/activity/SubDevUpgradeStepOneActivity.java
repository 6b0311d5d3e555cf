/*
 * Runs the first of two upgrade steps for a sub device. It keeps the next button disabled until a
 * device control reply confirms the device is ready. A Handler on the main thread polls with
 * NetRequest.devCtrl and keeps the returned request id in devCtrlReqID. A broadcast receiver on
 * the same thread accepts a reply only if its reqid matches that id, then enables or disables the
 * button from "reqslt". Polling runs every second while the button is disabled and every 30
 * seconds once it is enabled. It stops after onDestroy clears waitRefresh. Next opens
 * SubDevUpgradeStepTwoActivity, and its result is passed back to the caller.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.customview.progress.HorizontalStepView;
import com.belvolix.health.customview.progress.bean.StepBean;
import com.belvolix.health.view.StateButton;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubDevUpgradeStepOneActivity extends AppCompatActivity implements View.OnClickListener {

    private StateButton btnNext;
    private HorizontalStepView mHorizontalStepView;

    private TextView tvStatusbar;

    /**
     * Device and sub device database ids from the starting Intent; both default to 0 when the
     * extras are absent.
     */
    private int devDBID=0;
    private int subDevDBID=0;

    /**
     * Id of the latest poll only; each poll overwrites it, so replies to older polls are dropped.
     */
    private int devCtrlReqID=0;
    /**
     * Mirrors the button's enabled state and picks the polling interval.
     */
    private boolean nextEnable=false;

    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * Checked at the start of each timer run; once false the runnable stops re-posting itself, so
     * at most one more run happens after onDestroy.
     */
    boolean waitRefresh=true;

    private RefreshDevManageReceiver refreshDevManageReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_dev_upgrade_step_one);

        // 状态栏
        tvStatusbar =(TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        mHorizontalStepView = (HorizontalStepView) findViewById(R.id.softap_step_progress);

        // 标题栏
        Toolbar toolbar = findViewById(R.id.tool_bar_back_subdevupgrade);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.device_update));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent subUpgradeIntent=getIntent();
        devDBID=subUpgradeIntent.getIntExtra("subdevupgrade_devid",0);
        subDevDBID=subUpgradeIntent.getIntExtra("subdevupgrade_subdevid",0);

        btnNext = (StateButton) findViewById(R.id.state_button_device_update);
        btnNext.setOnClickListener(this);
        // Disabled until a matching reply with reqslt 0 arrives in the receiver.
        btnNext.setEnabled(false);
        nextEnable=false;

        List<StepBean> stepsBeanList = new ArrayList<>();
        StepBean stepBean0 = new StepBean(getString(R.string.config_hardware));
        stepsBeanList.add(stepBean0);
        StepBean stepBean1 = new StepBean(getString(R.string.startupgrade));
        stepsBeanList.add(stepBean1);

        mHorizontalStepView.setCurrentStep(1);
        mHorizontalStepView.setStepViewTexts(stepsBeanList);
        mHorizontalStepView.setTextSize(12);

        registerRefreshDevManage();

        //定时器
        handlerTimer= new Handler();
        // The Handler uses the main looper of onCreate, so the runnable and the receiver run on
        // one thread and share nextEnable and devCtrlReqID without locking.
        runnableTimer=new Runnable() {
            @Override
            public void run() {

                if(waitRefresh){
                    // Sends a new request with fixed arguments 2, 60 and 0, and stores its id for
                    // the reqid check in the receiver.
                    devCtrlReqID=NetRequest.devCtrl(devDBID,2,60,0,subDevDBID);

                    // For example, once a reply enables the button, the next poll comes 30 s later
                    // instead of 1 s. A later failing reply disables it and brings back the 1 s
                    // rate.
                    if(nextEnable==true){
                        //降低轮询频率
                        handlerTimer.postDelayed(this,30*1000);
                    }else{
                        handlerTimer.postDelayed(this,1*1000);
                    }
                }

            }
        };

        //开启定时器
        handlerTimer.postDelayed(runnableTimer,500);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.state_button_device_update){
            Intent subUpgradeIntent = new Intent(SubDevUpgradeStepOneActivity.this, SubDevUpgradeStepTwoActivity.class);
            subUpgradeIntent.putExtra("subdevupgrade_devid",devDBID);
            subUpgradeIntent.putExtra("subdevupgrade_subdevid",subDevDBID);
            // Both ids are passed on so step two addresses the same device and sub device; code
            // 2030 is matched below.
            startActivityForResult(subUpgradeIntent,2030);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 2030){
            Intent intentReturn=getIntent();
            // Passes on step two's result code with the starting Intent and closes for any code.
            setResult(resultCode,intentReturn);
            finish();
        }

    }

    /**
     * 注册刷新设备管理状态广播
     */
    public void registerRefreshDevManage() {
        // Ensures one receiver instance is registered, so onDestroy's single unregister matches
        // it.
        if (refreshDevManageReceiver == null) {
            refreshDevManageReceiver = new RefreshDevManageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Priority only orders receivers for ordered broadcasts; normal broadcasts ignore it.
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_DEVCTRL_RESPONES);
            registerReceiver(refreshDevManageReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {

        // Set before unregistering so a pending timer run neither polls again nor re-posts.
        waitRefresh=false;

        unregisterReceiver(refreshDevManageReceiver);
        super.onDestroy();
    }

    /**
     * 接收设备控制响应，更新下一步按钮状态
     */
    public class RefreshDevManageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JSONObject bodyJson=null;
            // Other actions are ignored.
            if(Constants.BROAD_DEVCTRL_RESPONES.equals(action)){
                String devCtrlRsp=intent.getStringExtra("data_devctrl_rsp");
                try {
                    bodyJson=new JSONObject(devCtrlRsp);
                    // The presence of devdbid is required, but its value is not compared with
                    // devDBID.
                    if(!bodyJson.has("devdbid")){
                        return;
                    }

                    // A reply without reqid passes this check. For example, with devCtrlReqID 6, a
                    // late reply carrying reqid 5 returns here.
                    if(bodyJson.has("reqid") && bodyJson.getInt("reqid")!=devCtrlReqID){
                        return;
                    }

                    // Replies with no result leave the button and polling rate unchanged.
                    if(!bodyJson.has("reqslt")){
                        return;
                    }

                    // Result 0 enables the button; any other value disables it again, even after
                    // an earlier success.
                    if(bodyJson.getInt("reqslt")==0){
                        btnNext.setEnabled(true);
                        nextEnable=true;
                    }else{
                        btnNext.setEnabled(false);
                        nextEnable=false;
                    }

                } catch (JSONException e) {
                    // A malformed reply is printed and leaves the state as it was.
                    e.printStackTrace();
                }
            }

        }
    }
}
