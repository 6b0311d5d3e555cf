/*
 * First screen of the Bluetooth network setup flow. It shows a four-step progress bar at step 1,
 * requests a device bind token, and forwards that token to WifiActivity when Next is tapped. The
 * token arrives asynchronously through HT2CResponse and is stored in mSzToken. While this screen
 * exists the global login check is switched off; onDestroy turns it back on and clears the token
 * listener. The result from WifiActivity is passed straight back to whatever opened this activity.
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
import com.belvolix.health.common.Constants;
import com.belvolix.health.customview.progress.HorizontalStepView;
import com.belvolix.health.customview.progress.bean.StepBean;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BleConfigStepActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView btnNext;
    private HorizontalStepView mHorizontalStepView;
    private TextView tvStatusbar;
    /**
     * Empty until the bind-token reply arrives, so a tap on Next before then sends an empty token.
     */
    private String mSzToken="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_config_step);

        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams statusbarParams = tvStatusbar.getLayoutParams();
        statusbarParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        mHorizontalStepView = (HorizontalStepView) findViewById(R.id.softap_step_progress);
        Toolbar toolbar=(Toolbar) findViewById(R.id.tool_bar_back_bleconfigstep);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(getString(R.string.ble_config_network));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnNext = (TextView) findViewById(R.id.tv_soft_first_commit);
        btnNext.setOnClickListener(this);
        List<StepBean> stepsBeanList = new ArrayList<>();
        StepBean stepBean0 = new StepBean(getString(R.string.config_hardware));
        StepBean stepBean1 = new StepBean(getString(R.string.select_wifi));
        StepBean stepBean2 = new StepBean(getString(R.string.select_device));
        StepBean stepBean4 = new StepBean(getString(R.string.start_config_network));

        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean4);
        mHorizontalStepView.setCurrentStep(1);
        mHorizontalStepView.setStepViewTexts(stepsBeanList);
        mHorizontalStepView.setTextSize(12);

        // Registered before createDeviceBindToken is called, so the reply has a listener waiting.
        // A reply without "token", or one that isn't JSON, leaves mSzToken unchanged.
        HT2CResponse.setCreateDeviceBindTokenListener(new HT2CResponse.OnCreateDeviceBindTokenListener() {
            @Override
            public void createdevicebindtoken(byte[] createdevicebindtoken_result) {
                String response=new String(createdevicebindtoken_result);
                Log.d("Tencent","createdevicebindtoken"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mSzToken= jsonObject.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Passes an empty string as the request argument; the token comes back through the
        // listener above.
        HT2CApi.createDeviceBindToken("");

        // 配网期间暂停登录检查，onDestroy 中恢复
        Constants.loginCheckSetTag = 12;
        // Tag 12 is written with the flag off, and onDestroy writes 13 and turns it back on, so
        // these two assignments must stay paired.
        Constants.loginCheck = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_soft_first_commit:
                Intent intent = new Intent(this, WifiActivity.class);
                // 设备配网类型
                intent.putExtra("devconfigtype", 3);
                intent.putExtra("devnetconfigtoken", mSzToken);
                // Request code 2020 is the one matched in onActivityResult.
                startActivityForResult(intent, 2020);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2020) {
            Log.d("SmartConfigStepActivity", "onActivityResultresultCode:" + resultCode);
            Intent intent = getIntent();
            // Whatever code WifiActivity returns is handed to this activity's caller, and this
            // screen finishes either way.
            setResult(resultCode, intent);
            // Result 2005 carries the configured device. Its "dev_sn" and "dev_dbid" (0 if absent)
            // are copied onto the intent given to setResult before finish.
            if (resultCode == 2005) {
                String mDevSn = data.getStringExtra("dev_sn");
                int mDevDbId = data.getIntExtra("dev_dbid", 0);
                intent.putExtra("dev_sn", mDevSn);
                intent.putExtra("dev_dbid", mDevDbId);
                Log.d("SmartConfigStepActivity", "onActivityResultmDevSn:" + mDevSn);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs however this screen ends, re-enabling the login check paused in onCreate.
        Constants.loginCheckSetTag = 13;
        Constants.loginCheck = true;
        HT2CResponse.setCreateDeviceBindTokenListener(null);
        super.onDestroy();
    }
}
