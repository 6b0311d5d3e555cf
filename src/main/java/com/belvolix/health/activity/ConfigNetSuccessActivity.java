/*
 * Final screen of network setup. It reads the config type, database id and device name from the
 * launching intent, then titles the toolbar by type: 2 smart config, 1 SoftAP, 3 BLE, any other
 * value keeps the default title. When both location permissions are granted and GPS is enabled,
 * the last known GPS position is sent with the database id through HT2CApi.modDevInfo. Both the
 * back arrow and the finish button close the screen with result 2005 and the launch intent.
 */
package com.belvolix.health.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.belvolix.health.R;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigNetSuccessActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mTVFinish = null;
    private TextView tvDevName = null;
    private int mDevNetConfigType = 0;

    private int mDevDBID=0;

    private String mSzDefaultDevName="";

    private TextView tvStatusbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_net_success);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        layoutParams.height =QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Intent intent = getIntent();
        mDevNetConfigType = intent.getIntExtra("devconfigtype", 0);
        // A missing extra gives 0, which is then sent as the dbid below.
        mDevDBID = intent.getIntExtra("dev_dbid", 0);
        mSzDefaultDevName =intent.getStringExtra("dev_name");
        Toolbar toolbar=(Toolbar)findViewById(R.id.tool_bar_back_connectprogress_success);
        setSupportActionBar(toolbar);
        if( 2 == mDevNetConfigType ) {
            this.getSupportActionBar().setTitle(getString(R.string.smart_config_config_network));
        }else if( 1 == mDevNetConfigType ) {
            this.getSupportActionBar().setTitle(getString(R.string.softap_config_network));
        }else if( 3 == mDevNetConfigType ) {
            this.getSupportActionBar().setTitle(getString(R.string.ble_config_network));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2005,intent);
                finish();//返回
            }
        });
        this.mTVFinish = this.findViewById(R.id.tv_finish);
        this.mTVFinish.setOnClickListener(this);

        tvDevName=(TextView)this.findViewById(R.id.tv_config_net_sucess_reason_tip);
        // An empty name hides the tip view rather than showing blank text.
        if(mSzDefaultDevName.length()==0){
            tvDevName.setVisibility(View.INVISIBLE);
        }else {
            tvDevName.setVisibility(View.VISIBLE);
            tvDevName.setText(mSzDefaultDevName);
        }

        // Both fine and coarse location must already be granted; none are requested here, and
        // without them no position is sent.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Only the cached GPS fix is used and no new one is requested, so a null result
                // means nothing is sent.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    // The JSON has the form {"dbid":12,"lat":...,"lng":...}, using mDevDBID and
                    // the fix's coordinates.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("dbid", mDevDBID);
                        jsonObject.put("lat", latitude);
                        jsonObject.put("lng", longitude);
                        HT2CApi.modDevInfo(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Same result as the toolbar back arrow: code 2005 with the unchanged launch intent.
        switch (v.getId()){
            case R.id.tv_finish:
                Intent intent = getIntent();
                setResult(2005,intent);
                finish();//返回
                break;
        }
    }
}
