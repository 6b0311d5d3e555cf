/*
 * Wi-Fi selection step of device network setup. The caller's "devconfigtype" extra (1 SoftAP, 2
 * SmartConfig, 3 BLE, 4 reconfigure) picks the title, the step bar and the next screen. Each
 * onResume reads the connected network into the SSID field and BSSID field, or disables Next and
 * offers the system Wi-Fi settings. Next forwards SSID, BSSID, password and the caller's token to
 * the type's activity under its own request code. onActivityResult relays that activity's result
 * code, plus device sn and dbid on code 2005, to the caller and finishes, so the whole chain
 * unwinds together.
 */
package com.belvolix.health.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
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
import com.belvolix.health.entity.ScanDev;
import com.google.android.material.textfield.TextInputEditText;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.iot.explorer.link.core.utils.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mEditSelectWifi;
    private TextInputEditText mPwdWifi;
    private TextView btnNext;
    private HorizontalStepView mHorizontalStepView;
    private ImageView mImgSelWifi;
    private TextView tvStatusbar;
    /**
     * Refreshed from the live connection in showWifiInfo and cleared when Wi-Fi is off; sent as
     * "wifi_bssid".
     */
    private String bssid = "";
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;

    private TextView tvMethod;
    private TextView tvMethodTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        mHorizontalStepView = (HorizontalStepView) findViewById(R.id.softap_step_progress_wifi);
        mEditSelectWifi = (EditText) findViewById(R.id.tv_select_wifi);
        mPwdWifi = (TextInputEditText) findViewById(R.id.edit_password_wifi);
        // The SSID field stays editable, so the user can overwrite the name filled in from the
        // current connection.
        mEditSelectWifi.setEnabled(true);
        tvMethod = (TextView) findViewById(R.id.tv_method);
        tvMethod.setVisibility(View.GONE);
        tvMethodTip = (TextView) findViewById(R.id.tv_method_tip);
        tvMethodTip.setVisibility(View.GONE);

        mImgSelWifi = (ImageView) findViewById(R.id.iv_select_wifi);
        // The icon opens the system Wi-Fi settings; returning from there triggers onResume, which
        // re-reads the connection.
        mImgSelWifi.setOnClickListener(this);
        btnNext = (TextView) findViewById(R.id.tv_wifi_commit);
        btnNext.setOnClickListener(this);

        //顶部标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_wifi);
        setSupportActionBar(toolbar);
        // The field is declared further down but its initializer runs before onCreate, so this
        // assignment holds; an absent extra leaves 0, which matches no branch here or in onClick.
        mDevNetConfigType = getIntent().getIntExtra("devconfigtype",0);
        if (2 == mDevNetConfigType) {
            getSupportActionBar().setTitle(getString(R.string.smart_config_config_network));
        }
        else if (1 == mDevNetConfigType) {
            getSupportActionBar().setTitle(getString(R.string.softap_config_network));
        }
        else if (3 == mDevNetConfigType) {
            getSupportActionBar().setTitle(getString(R.string.ble_config_network));
        }
        else if (4 == mDevNetConfigType) {
            getSupportActionBar().setTitle(getString(R.string.renetconfig));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Types 2 and 4 show three steps and types 1 and 3 show four, always with current step 2;
        // any other type leaves the list empty.
        List<StepBean> stepBeanList = new ArrayList<>();
        if (2 == mDevNetConfigType) {
            stepBeanList.add(new StepBean(getString(R.string.config_hardware)));
            stepBeanList.add(new StepBean(getString(R.string.select_wifi)));
            stepBeanList.add(new StepBean(getString(R.string.start_config_network)));
            mHorizontalStepView.setCurrentStep(2);
        }
        else if (1 == mDevNetConfigType) {
            stepBeanList.add(new StepBean(getString(R.string.config_hardware)));
            stepBeanList.add(new StepBean(getString(R.string.select_wifi)));
            stepBeanList.add(new StepBean(getString(R.string.connect_device)));
            stepBeanList.add(new StepBean(getString(R.string.start_config_network)));
            mHorizontalStepView.setCurrentStep(2);
        }
        else if (3 == mDevNetConfigType) {
            stepBeanList.add(new StepBean(getString(R.string.config_hardware)));
            stepBeanList.add(new StepBean(getString(R.string.select_wifi)));
            stepBeanList.add(new StepBean(getString(R.string.select_device)));
            stepBeanList.add(new StepBean(getString(R.string.start_config_network)));
            mHorizontalStepView.setCurrentStep(2);
        }
        else if (4 == mDevNetConfigType) {
            //重配网
            stepBeanList.add(new StepBean(getString(R.string.config_hardware)));
            stepBeanList.add(new StepBean(getString(R.string.select_wifi)));
            stepBeanList.add(new StepBean(getString(R.string.start_config_network)));
            mHorizontalStepView.setCurrentStep(2);
        }
        mHorizontalStepView.setStepViewTexts(stepBeanList);
        mHorizontalStepView.setTextSize(12);
        // The Bluetooth and Wi-Fi permission check runs on every creation, after the views are set
        // up.
        Constants.PermissionCheck_BlueAndWifi(this);

    }

    //网络配网类型：1-SoftAP配网，2-SmartConfig配网,3-BLE配网,4-重配网;0-默认值(尚未选择网络配网类型)
    private int mDevNetConfigType = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_select_wifi) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        }
        else if (id == R.id.tv_wifi_commit) {
            // SSID and BSSID are logged in clear but the password is masked.
            Log.d("WifiMsg", "Put:WIFI=" + mEditSelectWifi.getText().toString());
            Log.d("WifiMsg", "Put:SSID=" + bssid);
            Log.d("WifiMsg", "Put:PWD=******");

            // The token is passed on unchanged and is null if the caller did not supply it.
            String querytokenstr = getIntent().getStringExtra("devnetconfigtoken");
            final int devconfigtype = mDevNetConfigType;
            if (2 == devconfigtype) {
                //SmartConfig配网 -> 连接配置
                Intent intent = new Intent(this,ConnectProgressActivity.class);
                intent.putExtra("devconfigtype",2);

                intent.putExtra("wifi_ssid", mEditSelectWifi.getText().toString());
                intent.putExtra("wifi_bssid",bssid);
                intent.putExtra("wifi_pwd",mPwdWifi.getText().toString());
                intent.putExtra("devnetconfigtoken",querytokenstr);
                // Each branch uses its own request code (2003, 2010, 2020, 2021), and
                // onActivityResult accepts exactly these four.
                startActivityForResult(intent,2003);
            }
            else if (1 == devconfigtype) {
                //SoftAP配网 -> 连接热点
                Intent intent = new Intent(this,SoftHotspotActivity.class);
                intent.putExtra("devconfigtype",1);

                intent.putExtra("wifi_ssid", mEditSelectWifi.getText().toString());
                intent.putExtra("wifi_bssid",bssid);
                intent.putExtra("wifi_pwd",mPwdWifi.getText().toString());
                intent.putExtra("devnetconfigtoken",querytokenstr);
                startActivityForResult(intent,2010);
            }
            else if (3 == devconfigtype) {
                //BLE配网 -> 选择设备
                Intent intent = new Intent(this,ConfigNetSelectDevActivity.class);
                intent.putExtra("devconfigtype",3);

                intent.putExtra("wifi_ssid", mEditSelectWifi.getText().toString());
                intent.putExtra("wifi_bssid",bssid);
                intent.putExtra("wifi_pwd",mPwdWifi.getText().toString());
                intent.putExtra("devnetconfigtoken",querytokenstr);
                startActivityForResult(intent,2020);
            }
            else if (4 == devconfigtype) {
                //重配网
                Intent originintent = getIntent();
                Intent intent = new Intent(this,ConnectProgressActivity.class);
                intent.putExtra("devconfigtype",4);

                intent.putExtra("wifi_ssid", mEditSelectWifi.getText().toString());
                intent.putExtra("wifi_bssid",bssid);
                intent.putExtra("wifi_pwd",mPwdWifi.getText().toString());
                intent.putExtra("devnetconfigtoken",querytokenstr);
                intent.putExtra("devnetconfig_selectdev", (ScanDev) originintent.getParcelableExtra("devnetconfig_selectdev"));
                startActivityForResult(intent,2021);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume keeps the fields current after the user changes network in
        // settings or comes back from a later step.
        showWifiInfo();
    }

    private void showWifiInfo() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //  判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            // With Wi-Fi off, Next is disabled and both SSID and BSSID are cleared, so stale
            // values cannot be forwarded.
            btnNext.setEnabled(false);
            mEditSelectWifi.setText("");
            bssid = "";
            warnDialog();
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A null BSSID counts as not connected, even though Wi-Fi itself is on.
            if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                btnNext.setEnabled(true);
                String ssid = wifiInfo.getSSID();
                // Android returns SSIDs wrapped in double quotes when they decode as UTF-8, so
                // "\"Home\"" becomes Home.
                ssid = ssid.replace("\"", "");

                String curWIFI = "";
                // 没有开启位置服务，需要引导开启位置服务
                if (!LocationUtil.isLocationServiceEnable(this)) {
                    mEditSelectWifi.setHint(getString(R.string.open_location_tip));
                } else {
                    curWIFI =  ssid;
                }
                mEditSelectWifi.setText(curWIFI);
                // Android reports "<unknown ssid>" when location access is missing, so this case
                // also gets the location prompt.
                if (curWIFI.contains("<unknown ssid>")) {
                    Toast.makeText(this, getString(R.string.open_location_tip) ,Toast.LENGTH_SHORT).show();

                }
                // The BSSID is read from a fresh getConnectionInfo call rather than from the
                // wifiInfo checked above.
                bssid = wifiManager.getConnectionInfo().getBSSID();

            } else {
                //显示未找到网络
                mEditSelectWifi.setHint(getString(R.string.not_network));
                btnNext.setEnabled(false);
                mEditSelectWifi.setText("");
                warnDialog();
            }

        }
    }

    //跳转到设置，打开wifi
    public void warnDialog() {
        // The dialog cannot be dismissed by tapping outside; Yes opens Wi-Fi settings and No only
        // closes it. It reappears on each resume while the problem remains.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.openwifi));
        builder.setMessage(getString(R.string.jumptoset));
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));  // 打开设置界面
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2003 || requestCode == 2010 || requestCode == 2020 || requestCode == 2021) {
            //添加返回结果，向前返回
            Log.d("WifiActivity","onActivityResultresultCode:"+resultCode);
            // The incoming launch intent is reused as the result data, so its original extras
            // travel back to the caller along with any added below.
            Intent resultintent = getIntent();
            setResult(resultCode,resultintent);
            // Only result code 2005 carries the configured device's sn and database id, and
            // dev_dbid defaults to 0 when absent.
            if (resultCode == 2005) {
                String mDevSn = data.getStringExtra("dev_sn");
                int mDevDbId = data.getIntExtra("dev_dbid",0);
                resultintent.putExtra("dev_sn",mDevSn);
                resultintent.putExtra("dev_dbid",mDevDbId);
                Log.d("WifiActivity","onActivityResultmDevSn:"+mDevSn);
            }
            // This activity finishes for every result code from the four requests, including
            // cancellation, so backing out of a later step also leaves this screen.
            this.finish();
        }
    }

}
