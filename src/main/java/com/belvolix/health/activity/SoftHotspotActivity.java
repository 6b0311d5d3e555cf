/*
 * Shows the third of four soft AP setup steps and forwards the network details collected earlier
 * to DeviceWifiActivity. The wifi SSID, BSSID, password and bind token are read from the Intent
 * that started this screen only when the user taps connect, then copied into a new Intent with
 * config type 1. The result of request 2010 is passed back to the caller through the starting
 * Intent, and the screen closes.
 */
package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.customview.progress.HorizontalStepView;
import com.belvolix.health.customview.progress.bean.StepBean;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class SoftHotspotActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView btnNext;
    private HorizontalStepView mHorizontalStepView;

    private TextView tvStatusbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_hotspot);

        // 状态栏
        tvStatusbar =(TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        mHorizontalStepView = (HorizontalStepView) findViewById(R.id.softap_step_progress);

        // 标题栏
        Toolbar toolbar = findViewById(R.id.tool_bar_back_softap);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.softap_config_network));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The connect button uses its own id, which differs from the next button id in the two
        // earlier step screens.
        btnNext = (TextView) findViewById(R.id.tv_soft_connect_hotspot);
        btnNext.setOnClickListener(this);

        List<StepBean> stepsBeanList = new ArrayList<>();
        StepBean stepBean0 = new StepBean(getString(R.string.config_hardware));
        stepsBeanList.add(stepBean0);
        StepBean stepBean1 = new StepBean(getString(R.string.select_wifi));
        stepsBeanList.add(stepBean1);
        StepBean stepBean2 = new StepBean(getString(R.string.connect_device));
        stepsBeanList.add(stepBean2);
        StepBean stepBean3 = new StepBean(getString(R.string.start_config_network));
        stepsBeanList.add(stepBean3);

        // Step 3 of the same four labels that SoftApStepActivity shows at step 1, so the bar moves
        // forward between the screens.
        mHorizontalStepView.setCurrentStep(3);
        mHorizontalStepView.setStepViewTexts(stepsBeanList);
        mHorizontalStepView.setTextSize(12);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_soft_connect_hotspot) {
            Intent currentIntent=getIntent();
            // Any of these extras missing from the starting Intent comes back as null and is
            // forwarded as null.
            String wifiSsid=currentIntent.getStringExtra("wifi_ssid");
            String wifiBssid=currentIntent.getStringExtra("wifi_bssid");
            String wifiPwd=currentIntent.getStringExtra("wifi_pwd");
            String deviceNetConfigToken=currentIntent.getStringExtra("devnetconfigtoken");

            Intent intent = new Intent(SoftHotspotActivity.this,DeviceWifiActivity.class);
            // Type 1 matches the soft AP value SoftApStepActivity sends, so DeviceWifiActivity
            // sees the same flow type.
            intent.putExtra("devconfigtype",1);
            intent.putExtra("wifi_ssid",wifiSsid);
            intent.putExtra("wifi_bssid",wifiBssid);
            intent.putExtra("wifi_pwd",wifiPwd);
            intent.putExtra("devnetconfigtoken",deviceNetConfigToken);
            // Code 2010 is checked below; the result of this request decides what this screen
            // returns.
            startActivityForResult(intent,2010);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 2010){
            Log.d("SoftHotspotActivity","onActivityResultresultCode:"+resultCode);
            // Returning the starting Intent gives the caller back the wifi extras it sent plus any
            // device extras added below.
            Intent intentReturn=getIntent();
            setResult(resultCode,intentReturn);
            // For 2005 the serial and database id are copied from the reply, and the id defaults
            // to 0 when absent. Every other code is passed on bare.
            if(resultCode==2005){
                String mDevSn = data.getStringExtra("dev_sn");
                int mDevDbID=data.getIntExtra("dev_dbid",0);
                intentReturn.putExtra("dev_sn",mDevSn);
                intentReturn.putExtra("dev_dbid",mDevDbID);

                Log.d("SoftHotspotActivity","onActivityResultmDevSn:"+mDevSn);
            }
            // Finishes for every result of request 2010, so the chain of step screens unwinds back
            // toward the first caller.
            finish();
        }

    }
}
