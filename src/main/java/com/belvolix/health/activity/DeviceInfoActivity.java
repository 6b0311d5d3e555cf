/*
 * Device information screen for one entry of the shared device list. The entry is chosen by the
 * index in the "device_data" extra, and the toolbar's back arrow closes the screen.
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
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.DevManage;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class DeviceInfoActivity extends AppCompatActivity {

    private DevManage mDevManage;
    private int mDeviceIdex = 0;
    private TextView tvStatusbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams params = tvStatusbar.getLayoutParams();

        params.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing extra falls back to index 0, the first device in the list.
            mDeviceIdex = intent.getIntExtra("device_data", 0);
        }
        // The index refers to Constants.mManageDeviceList, the same list the device manager screen
        // passes indices into.
        mDevManage = Constants.mManageDeviceList.get(mDeviceIdex);

        Toolbar toolbar = findViewById(R.id.tool_bar_device_info);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.device_info));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
