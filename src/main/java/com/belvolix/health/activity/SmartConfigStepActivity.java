/*
 * Runs the first step of a three-step network setup flow. It shows the step bar, asks the HT2C
 * library for a device bind token and passes that token to WifiActivity when the user taps next.
 * The token comes back asynchronously through a listener that onCreate registers before it sends
 * the request. Until that callback runs, mSzToken stays empty, so an early tap forwards an empty
 * string. The result of request 2002 is passed back to this screen's caller. onCreate clears
 * Constants.loginCheck, and onDestroy sets it back and removes the listener, so the two stay
 * paired.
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

public class SmartConfigStepActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView btnNext;
    private HorizontalStepView mHorizontalStepView;

    private TextView tvStatusbar;

    /**
     * Starts as an empty string so the extra put in onClick is never null, even before the token
     * response arrives.
     */
    private String mSzToken="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_config_step);

        // 状态栏
        tvStatusbar =(TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        // The placeholder view takes the system status bar height because the translucent call
        // below lets content draw under the status bar.
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        mHorizontalStepView = (HorizontalStepView) findViewById(R.id.softap_step_progress);

        // 标题栏
        Toolbar toolbar = findViewById(R.id.tool_bar_back_smartconfigstep);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.smart_config_config_network));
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
        StepBean stepBean2 = new StepBean(getString(R.string.start_config_network));
        stepsBeanList.add(stepBean2);

        mHorizontalStepView.setCurrentStep(1);
        mHorizontalStepView.setStepViewTexts(stepsBeanList);
        mHorizontalStepView.setTextSize(12);

        // 腾讯SDK，响应
        HT2CResponse.setCreateDeviceBindTokenListener(new HT2CResponse.OnCreateDeviceBindTokenListener() {
            @Override
            public void createdevicebindtoken(byte[] data) {
                // The payload bytes are decoded with the platform default charset and parsed as
                // JSON, and only the "token" key is read. Malformed JSON or a missing key throws
                // JSONException, which is printed and leaves the earlier token in place.
                String s1 = new String(data);
                Log.d("Tencent", "createdevicebindtoken");
                try {
                    JSONObject jsonObject = new JSONObject(s1);
                    SmartConfigStepActivity.this.mSzToken = jsonObject.getString("token");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });

        // 腾讯SDK，调用：请求设备绑定token
        HT2CApi.createDeviceBindToken("");

        // 限制登录
        Constants.loginCheckSetTag=10;
        // onDestroy writes back 11 and true. This 10/11 pair differs from the 8/9 pair in
        // SoftApStepActivity, so the shared tag shows which screen last changed the flag.
        Constants.loginCheck=false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_soft_first_commit){
            Intent intent = new Intent(SmartConfigStepActivity.this, WifiActivity.class);
            // Config type 2 marks this flow; SoftApStepActivity sends 1 to the same WifiActivity.
            intent.putExtra("devconfigtype",2);
            intent.putExtra("devnetconfigtoken",mSzToken);
            startActivityForResult(intent,2002);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 2002){
            Log.d("SmartConfigStepActivity","onActivityResultresultCode:"+resultCode);
            // The starting Intent is reused as the result, so the caller gets back its own extras
            // plus any device extras added below.
            Intent intentReturn=getIntent();
            setResult(resultCode,intentReturn);
            // Only 2005 copies dev_sn and dev_dbid, and a missing dev_dbid becomes 0. Every other
            // code, cancel included, is forwarded with no device extras.
            if(resultCode==2005){
                String mDevSn = data.getStringExtra("dev_sn");
                int mDevDbID=data.getIntExtra("dev_dbid",0);
                intentReturn.putExtra("dev_sn",mDevSn);
                intentReturn.putExtra("dev_dbid",mDevDbID);

                Log.d("SmartConfigStepActivity","onActivityResultmDevSn:"+mDevSn);
            }
            // Closes for every result of request 2002, so after WifiActivity returns the user
            // lands on the caller and not on this step.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 限制登录,取消
        Constants.loginCheckSetTag=11;
        Constants.loginCheck=true;
        // Replaces the listener set in onCreate, whose anonymous class holds a reference to this
        // activity, with null.
        HT2CResponse.setCreateDeviceBindTokenListener(null);
        super.onDestroy();
    }
}
