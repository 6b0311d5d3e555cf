/*
 * Runs the first step of a four-step soft AP setup flow. It has the same structure as
 * SmartConfigStepActivity but adds a "connect device" step, sends config type 1 and uses request
 * code 2010. A bind token is requested from the HT2C library in onCreate, and the listener
 * registered just before that request stores it in mSzToken when the response arrives. The next
 * button forwards whatever token is held at that moment. The result from WifiActivity is passed
 * back to this screen's caller and the screen closes. The shared login flag is cleared while the
 * screen exists and restored in onDestroy.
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

public class SoftApStepActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView btnNext;
    private HorizontalStepView mHorizontalStepView;

    private TextView tvStatusbar;

    /**
     * Empty until the token callback fires, so a tap on next before then sends an empty token
     * extra.
     */
    private String mSzToken="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap_step);

        // 状态栏
        tvStatusbar =(TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        // The placeholder height equals the status bar height because the translucent call below
        // lets content draw under the status bar.
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        mHorizontalStepView = (HorizontalStepView) findViewById(R.id.softap_step_progress);

        // 标题栏
        Toolbar toolbar = findViewById(R.id.tool_bar_back_softapstep);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.softap_config_network));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnNext = (TextView) findViewById(R.id.tv_soft_first_commit);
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

        // With four labels, step 1 is current here, while SoftHotspotActivity shows the same four
        // labels with step 3 current.
        mHorizontalStepView.setCurrentStep(1);
        mHorizontalStepView.setStepViewTexts(stepsBeanList);
        mHorizontalStepView.setTextSize(12);

        // 腾讯SDK，响应
        HT2CResponse.setCreateDeviceBindTokenListener(new HT2CResponse.OnCreateDeviceBindTokenListener() {
            @Override
            public void createdevicebindtoken(byte[] data) {
                // Bytes are decoded with the default charset and must form a JSON object with a
                // "token" string. On JSONException, the trace is printed and mSzToken keeps its
                // previous value.
                String s1 = new String(data);
                Log.d("Tencent", "createdevicebindtoken");
                try {
                    JSONObject jsonObject = new JSONObject(s1);
                    SoftApStepActivity.this.mSzToken = jsonObject.getString("token");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });

        // 腾讯SDK，调用：请求设备绑定token
        HT2CApi.createDeviceBindToken("");

        // 限制登录,ap
        Constants.loginCheckSetTag=8;
        // Tags 8 and 9 belong to this screen; onDestroy writes 9 and true, undoing this write.
        Constants.loginCheck=false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_soft_first_commit){
            Intent intent = new Intent(SoftApStepActivity.this, WifiActivity.class);
            // Type 1 tells WifiActivity this is the soft AP flow; the smart config screen sends 2.
            intent.putExtra("devconfigtype",1);
            intent.putExtra("devnetconfigtoken",mSzToken);
            // The same code 2010 is also used by SoftHotspotActivity for its own request and
            // handled the same way there.
            startActivityForResult(intent,2010);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 2010){
            Log.d("SoftApStepActivity","onActivityResultresultCode:"+resultCode);
            // The result Intent is the one that started this screen, so the caller's original
            // extras come back with it.
            Intent intentReturn=getIntent();
            setResult(resultCode,intentReturn);
            // For result 2005 the device serial and database id are copied, and dev_dbid defaults
            // to 0 when absent. Other codes are forwarded without them.
            if(resultCode==2005){
                String mDevSn = data.getStringExtra("dev_sn");
                int mDevDbID=data.getIntExtra("dev_dbid",0);
                intentReturn.putExtra("dev_sn",mDevSn);
                intentReturn.putExtra("dev_dbid",mDevDbID);

                Log.d("SoftApStepActivity","onActivityResultmDevSn:"+mDevSn);
            }
            // Runs for every result of request 2010, closing this step whatever the outcome.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 限制登录,ap
        Constants.loginCheckSetTag=9;
        Constants.loginCheck=true;
        // Clears the listener registered in onCreate, which refers to this activity through its
        // anonymous class.
        HT2CResponse.setCreateDeviceBindTokenListener(null);
        super.onDestroy();
    }
}
