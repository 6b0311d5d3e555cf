/*
 * Failure screen for device network configuration. It reads the configuration mode, error code and
 * description from the launching intent, sets the toolbar title by mode, and shows the error in a
 * tip line. The toolbar back arrow and the finish button both return result code 2006 with the
 * launching intent. The other button opens SoftApStepActivity and is hidden when the mode was 1.
 */
package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * Program Description:配置网络失败
 */

public class ConfigNetFailActivity extends AppCompatActivity  implements View.OnClickListener{
    private TextView tvStatusbar;
    private TextView mTVFinish = null;
    private TextView mTVSoftFirstCommit = null;
    private TextView tvConfigNetFailedTip = null;

    private int mDevNetConfigType = 0; //1 Soft AP,2：Smart Link,3：BLE
    private int errCode = 0;
    private String errDescri = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_net_fail);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams lp = tvStatusbar.getLayoutParams();
        lp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Intent intent = getIntent();
        // A missing extra leaves the mode at 0, which matches no title branch, so no title is set
        // here.
        mDevNetConfigType = intent.getIntExtra("devconfigtype",0);
        errCode = intent.getIntExtra("devnetconfig_errcode",0);
        // getStringExtra returns null when the extra is absent, and the tip text then shows it as
        // "null".
        errDescri = intent.getStringExtra("devnetconfig_errdescri");
        Toolbar toolbar = findViewById(R.id.tool_bar_back_connectprogress_fail);
        setSupportActionBar(toolbar);
        if(2 == mDevNetConfigType){
            getSupportActionBar().setTitle(getString(R.string.smart_config_config_network));
        }else if(1 == mDevNetConfigType){
            getSupportActionBar().setTitle(getString(R.string.softap_config_network));
        }else if(3 == mDevNetConfigType){
            getSupportActionBar().setTitle(getString(R.string.ble_config_network));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the launching intent itself, unchanged, as the result data.
                setResult(2006,intent);
                finish();
            }
        });

        mTVFinish = findViewById(R.id.tv_finish);
        mTVFinish.setOnClickListener(this);

        mTVSoftFirstCommit = findViewById(R.id.tv_soft_first_commit);
        mTVSoftFirstCommit.setOnClickListener(this);
        if(1 == mDevNetConfigType){
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            mTVSoftFirstCommit.setVisibility(View.INVISIBLE);
        }
        tvConfigNetFailedTip = findViewById(R.id.tv_config_net_failed_tip);
        tvConfigNetFailedTip.setText(getString(R.string.config_net_failed)+"(errCode="+errCode+":"+errDescri+")");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id){
            case R.id.tv_finish:
                // Same result code and data as the toolbar back arrow, so the caller cannot tell
                // the two exits apart.
                setResult(2006,this.getIntent());
                finish();
                break;
            case R.id.tv_soft_first_commit:
                Intent intent = new Intent(this, SoftApStepActivity.class);
                // This screen is not finished, so it stays on the back stack under
                // SoftApStepActivity.
                startActivity(intent);
                break;
        }
    }
}
