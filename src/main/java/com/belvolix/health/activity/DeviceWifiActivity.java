/*
 * Guides the phone through the Wi-Fi step of a device network setup. On create it registers for
 * network-state broadcasts, starts a Wi-Fi scan and joins the first scanned network whose SSID
 * starts with either of two fixed prefixes. It then polls showWifiInfo every 500 ms until the
 * phone reports a connected access point. showWifiInfo also runs on every resume and every
 * network-state broadcast; it fills the SSID field and enables or disables the next button. The
 * next button hands this screen's own start extras to ConnectProgressActivity under request code
 * 2010, and the result from that screen is passed back to the caller before this one finishes.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.customview.progress.HorizontalStepView;
import com.belvolix.health.customview.progress.bean.StepBean;
import com.belvolix.health.utils.WifiAdmin;
import com.google.android.material.textfield.TextInputEditText;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.iot.explorer.link.core.utils.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceWifiActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = DeviceWifiActivity.class.getSimpleName();

    private TextView tvStatusbar;
    private TextInputEditText mPwdWifi;
    private EditText mEditSelectWifi;
    private HorizontalStepView mHorizontalStepView;
    private TextView tvMethod;
    private TextView tvMethodTip;
    private ImageView mImgSelWifi;
    private TextView btnNext;

    /**
     * Set by showWifiInfo to the BSSID of the connected access point; stays empty until a
     * connection is seen.
     */
    private String bssid = "";

    /** Runs the Wi-Fi poll below on the main thread. Cleared in onDestroy. */
    private final Handler handlerWifi = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wifi);

        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        // The placeholder view is sized to the real status bar height, so the layout below it
        // clears the translucent bar set next.
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        // 状态栏高度
        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        layoutParams.height = statusBarHeight;

        QMUIStatusBarHelper.translucent(this);

        mHorizontalStepView = (HorizontalStepView) findViewById(R.id.softap_step_progress_wifi);
        mEditSelectWifi = (EditText) findViewById(R.id.tv_select_wifi);
        mPwdWifi = (TextInputEditText) findViewById(R.id.edit_password_wifi);
        tvMethod = (TextView) findViewById(R.id.tv_method);
        tvMethodTip = (TextView) findViewById(R.id.tv_method_tip);
        mImgSelWifi = (ImageView) findViewById(R.id.iv_select_wifi);
        mImgSelWifi.setOnClickListener(this);
        btnNext = (TextView) findViewById(R.id.tv_wifi_commit);
        btnNext.setOnClickListener(this);
        tvMethod.setVisibility(View.GONE);
        tvMethodTip.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.tool_bar_back_softap);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.softap_config_network));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Four labels in display order; the step view receives them after its current step is set
        // to 3.
        ArrayList<StepBean> stepBeanList= new ArrayList<>();
        StepBean step0 = new StepBean(getString(R.string.config_hardware));
        StepBean step1 = new StepBean(getString(R.string.select_wifi));
        StepBean step2 = new StepBean(getString(R.string.connect_device));
        StepBean step3 = new StepBean(getString(R.string.start_config_network));
        stepBeanList.add(step0);
        stepBeanList.add(step1);
        stepBeanList.add(step2);
        stepBeanList.add(step3);

        mHorizontalStepView.setCurrentStep(3);
        mHorizontalStepView.setStepViewTexts(stepBeanList);
        mHorizontalStepView.setTextSize(12);

        Constants.PermissionCheck_BlueAndWifi(this);

        // Registered here and unregistered in onDestroy, so each create has exactly one matching
        // unregister.
        IntentFilter netIt = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(netConnReceiver, netIt);
        //获取Wifi
        final WifiAdmin mWifiAdmin = new WifiAdmin(this);
        mWifiAdmin.startScan();
        // The list is read straight after the scan is started, so it holds whatever results
        // WifiAdmin returns at that moment; a null list skips auto-joining.
        List<ScanResult> mWifiList = mWifiAdmin.getWifiList();
        if (mWifiList != null)
        {
            for (int i = 0; i < mWifiList.size(); i++)
            {
                String curSSID = mWifiList.get(i).SSID;
                // Only the first SSID matching either prefix is joined; the break stops the loop
                // there.
                if (curSSID.startsWith("HT-HGW") || curSSID.startsWith("HT-BHG01"))
                {
                    WifiConfiguration tempConfig = mWifiAdmin.IsExsits(curSSID);
                    // With no saved configuration the network is joined as open with an empty
                    // password; otherwise the saved configuration is reused.
                    if(tempConfig==null)//无密码
                    {
                        mWifiAdmin.Connect(curSSID,"",WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
                    }else { //有密码
                        mWifiAdmin.Connect(tempConfig);
                    }
                    break;
                }
            }
        }
        // Polls every 500 ms, so the field fills in once the connection above comes up. The poll
        // ends when showWifiInfo returns true or the screen is destroyed.
        handlerWifi.post(new Runnable() {
            @Override
            public void run() {
                // A false result (Wi-Fi off, or no access point yet) reschedules this same
                // Runnable, so the poll retries until a connection appears.
                if (!showWifiInfo()) {
                    handlerWifi.postDelayed(this, 500);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // After the user returns from system settings, onResume refreshes the field.
            case R.id.iv_select_wifi:   //启动安卓系统的WIFI列表
                Intent wifiintent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiintent);
                break;
            case R.id.tv_wifi_commit:
                // The forwarded SSID, BSSID and password come from the intent that started this
                // screen, not from the fields on it; an absent extra is forwarded as null.
                Intent tmpIntent = getIntent();
                String wifi_ssid = tmpIntent.getStringExtra("wifi_ssid");
                String wifi_bssid = tmpIntent.getStringExtra("wifi_bssid");
                String wifi_pwd = tmpIntent.getStringExtra("wifi_pwd");
                String devnetconfigtoken = tmpIntent.getStringExtra("devnetconfigtoken");
                Intent intent = new Intent(this,ConnectProgressActivity.class);
                intent.putExtra("devconfigtype",1);
                intent.putExtra("wifi_ssid", wifi_ssid);
                intent.putExtra("wifi_bssid", wifi_bssid);
                intent.putExtra("wifi_pwd", wifi_pwd);
                intent.putExtra("devnetconfigtoken",devnetconfigtoken);
                // 2010 is the request code that onActivityResult matches.
                startActivityForResult(intent,2010);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the field each time the screen returns, for example after the user changed
        // networks in system settings.
        showWifiInfo();
    }

    /**
     * Returns true only when Wi-Fi is enabled and the connection info has a non-null BSSID; in
     * that case it also enables the next button and stores the BSSID.
     */
    private boolean showWifiInfo(){
        WifiManager wifiManager =
                (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        boolean bWiff = wifiManager.isWifiEnabled();
        // Wi-Fi off returns early and leaves the field and button exactly as they were.
        if(!bWiff)
            return false;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null
                && wifiInfo.getBSSID() != null)      // so device is connected to an AP
        {
            if (!btnNext.isEnabled())
                btnNext.setEnabled(true);
            // The platform wraps SSIDs in quotes, so "\"Home\"" becomes Home.
            String wifiName = wifiInfo.getSSID().replace("\"", "");
            boolean isOpen = LocationUtil.isLocationServiceEnable(this);
            // With location services off, the name is blanked and a hint asks the user to turn
            // location on.
            if (!isOpen) {
                wifiName = "";
                mEditSelectWifi.setHint(getString(R.string.open_location_tip));
            }
            mEditSelectWifi.setText(wifiName);
            // "<unknown ssid>" is the placeholder the platform reports when it withholds the name;
            // a toast repeats the location tip.
            if (wifiName.contains("<unknown ssid>")) {
                Toast.makeText(this, getString(R.string.open_location_tip), Toast.LENGTH_SHORT).show();
            }
            bssid = wifiManager.getConnectionInfo().getBSSID();
            return true;
        }
        else
        {
            // No access point: the field is cleared and the next button disabled, so setup can't
            // continue without Wi-Fi.
            mEditSelectWifi.setHint(getString(R.string.not_network));
            if (btnNext.isEnabled())
                btnNext.setEnabled(false);
            mEditSelectWifi.setText("");
        }
        return false;
    }

    /**
     * Refreshes the field on every network state change, so connects and disconnects show up
     * without polling.
     */
    private BroadcastReceiver netConnReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                showWifiInfo();
            }
        }

    };

    /**
     * Non-cancelable dialog: yes opens the system Wi-Fi settings, and no closes this screen.
     */
    public void warnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.openwifi));
        builder.setMessage(getString(R.string.jumptoset));
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {
                // 跳转到手机原生设置页面
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                DeviceWifiActivity.this.finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Any result for request 2010, whatever its code, is relayed to the caller through this
        // screen's own start intent, and this screen then finishes.
        if (requestCode == 2010) {
            Log.d(TAG,"onActivityResultresultCode:"+resultCode);
            Intent intent = getIntent();
            setResult(resultCode,intent);
            // Only result code 2005 carries the device serial and database id on to the caller; a
            // missing dev_dbid is passed as 0.
            if(resultCode == 2005)
            {
                String mDevSn = data.getStringExtra("dev_sn");
                int mDevDBID = data.getIntExtra("dev_dbid",0);
                intent.putExtra("dev_sn",mDevSn);
                intent.putExtra("dev_dbid",mDevDBID);
                Log.d(TAG,"onActivityResultmDevSn:"+mDevSn);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing every queued callback stops the 500 ms poll, so it can't run after the screen
        // is gone.
        unregisterReceiver(netConnReceiver);
        handlerWifi.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
