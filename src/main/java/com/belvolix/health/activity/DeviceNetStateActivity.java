/*
 * Shows the Wi-Fi state of one managed device. onCreate takes a device index from the intent and
 * picks that entry from the shared Constants.mManageDeviceList. It then sets up a device-info
 * listener and a state broadcast receiver, and only after that sends the state and info requests.
 * The replies come back asynchronously: the broadcast fills the network name, IP, signal icon and
 * RSSI, and the info reply fills the MAC address. The manage button opens DeviceWifiManageActivity
 * with the same index and the displayed SSID, and onDestroy removes both callbacks.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.entity.DevState;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 设备网络状态
 * */
public class DeviceNetStateActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "DeviceNetStateActivity";
    private TextView tvStatusbar;
    private ImageView ivWlanLevel;
    private TextView tvWlanLevel, tvWlanName, tvWlanStrength, tvWlanRssi, tvWlanLossRate, tvWlanIP, tvWlanMac;
    private Button btnWlanManage;
    private DevManage mDevManage;
    /**
     * Position in Constants.mManageDeviceList, defaulting to 0 when the extra is absent; it is
     * passed on unchanged to the Wi-Fi manage screen.
     */
    private int mDeviceIdex = 0;
    /**
     * Created on first registration only; the null check in registerBroad keeps the receiver from
     * being registered twice.
     */
    private DeviceNetStateActivity.BroadReceiver broadReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_net_state);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        // The status bar spacer is sized to the system status bar height so content starts below
        // the translucent bar.
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams lp = tvStatusbar.getLayoutParams();
        lp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar tb = findViewById(R.id.tool_bar_back_devicenetstate);
        setSupportActionBar(tb);
        getSupportActionBar().setTitle(getString(R.string.net_state));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // The shared list must already hold an entry at this index, otherwise List.get throws
            // before any view is set up.
            mDeviceIdex = intent.getIntExtra("device_data", 0);
            mDevManage = Constants.mManageDeviceList.get(mDeviceIdex);
        }
        ivWlanLevel = findViewById(R.id.iv_wlan_level);
        tvWlanLevel = findViewById(R.id.tv_wlan_level);
        tvWlanName = findViewById(R.id.tv_wlan_name);

        tvWlanStrength = findViewById(R.id.tv_wlan_strength);
        tvWlanRssi = findViewById(R.id.tv_wlan_rssi);
        tvWlanLossRate = findViewById(R.id.tv_wlan_lossrate);
        tvWlanIP = findViewById(R.id.tv_wlan_ip);

        tvWlanMac = findViewById(R.id.tv_wlan_mac);
        btnWlanManage = findViewById(R.id.btn_manage);
        btnWlanManage.setOnClickListener(this);

        // Installed before the requests below are sent, so an info reply cannot arrive before
        // something is listening for it.
        HT2CResponse.setOnGetDevInfoListener(new HT2CResponse.OnGetDevInfoListener() {
            @Override
            public void getdevinfo(byte[] obj) {
                // The reply bytes are decoded with the platform default charset.
                String devinfo = new String(obj);

                // View updates are posted to the UI thread because the thread that runs this
                // callback is not assumed.
                DeviceNetStateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The expected shape is {"devinfo":{"stamac":...}}; a missing key
                            // leaves the MAC label unchanged, and malformed JSON is only logged.
                            JSONObject jo = new JSONObject(devinfo);
                            if (jo.has("devinfo")) {
                                JSONObject devinfoJO = jo.getJSONObject("devinfo");
                                if (devinfoJO.has("stamac")) {
                                    tvWlanMac.setText(devinfoJO.getString("stamac"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        // The receiver is registered before the state request so that a quick reply broadcast is
        // not missed.
        registerBroad();

        // With no device entry, no request is sent and the labels keep their layout text.
        if (null != mDevManage) {
            NetRequest.getDevState(mDevManage.getDevdbid());
            NetRequest.getDevInfo(mDevManage.getDevdbid());

        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_manage) {
            Intent intent = new Intent(this, DeviceWifiManageActivity.class);
            intent.putExtra("device_data", mDeviceIdex);
            // Passes whatever the name label shows, which is the layout's text until a state
            // broadcast has filled it.
            intent.putExtra("wifi_ssid", tvWlanName.getText().toString());

            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Both callbacks are removed here so that late replies do not reach views of a destroyed
        // activity.
        unregisterReceiver(broadReceiver);
        HT2CResponse.setOnGetDevInfoListener(null);
        super.onDestroy();
    }


    public void registerBroad() {
        if (broadReceiver == null) {
            broadReceiver = new DeviceNetStateActivity.BroadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The priority only affects delivery order for ordered broadcasts.
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_REFRESH_DEVSTATE);
            registerReceiver(broadReceiver, intentFilter);
        }
    }

    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (Constants.BROAD_REFRESH_DEVSTATE.equals(intent.getAction())) {
                DevState mDevState = intent.getParcelableExtra("data_refreshdevstate_devstate");
                if (null != mDevState) {
                    if (null != mDevManage) {
                        // Broadcasts about other devices are ignored by comparing database ids.
                        if (mDevState.getDevDBID() == mDevManage.getDevdbid()) {
                            tvWlanName.setText(mDevState.getWlanName());
                            tvWlanIP.setText(mDevState.getWlanIP());
                            // Levels 0 to 4 select the matching icon, so 3 shows wifi_level3; any
                            // other value leaves the previous icon in place.
                            int level = mDevState.getRssiLevel();

                            if (4 == level) {
                                ivWlanLevel.setImageResource(R.mipmap.wifi_level4);
                            } else if (3 == level) {
                                ivWlanLevel.setImageResource(R.mipmap.wifi_level3);
                            } else if (2 == level) {
                                ivWlanLevel.setImageResource(R.mipmap.wifi_level2);
                            } else if (1 == level) {
                                ivWlanLevel.setImageResource(R.mipmap.wifi_level1);
                            } else if (0 == level) {
                                ivWlanLevel.setImageResource(R.mipmap.wifi_level0);
                            }
                            tvWlanLevel.setText(mDevState.getRssiDesci());
                            // The RSSI is turned into text by concatenating it with an empty
                            // string.
                            tvWlanRssi.setText(mDevState.getRssi()+"");

                        }


                    }
                }
            }
        }
    }

}
