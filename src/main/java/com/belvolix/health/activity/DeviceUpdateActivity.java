/*
 * Lets the user pick and start a firmware upgrade for one managed device and shows its progress. A
 * refresh handler builds up to two options from the device's cached DevManage data. The first
 * option uses the DevManage firmware fields when an update is enabled. The second uses the first
 * DevUpgradeCheck entry that has a nonzero flag and is enabled, and the update button appears only
 * if at least one option is visible. The refresh runs once at start and again on each
 * REFRESH_DEVUPGRADECHECK broadcast. Pressing the button sends the request that matches the
 * checked option, and progress replies from HT2CResponse pass through the static handler to update
 * the donut and lock the controls.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.health.pojo.DevUpgrade;
import com.belvolix.health.pojo.DevUpgradeCheck;
import com.belvolix.health.view.StateButton;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/*
 * 固件更新
 * */
public class DeviceUpdateActivity extends AppCompatActivity {
    private final static String TAG = "DeviceUpdateActivity";
    private DonutProgress mDonutProgress;
    private TextView tvDescribe, tvCurrentVersion, tvStatusbar;
    private StateButton mBtnUpdate;
    private DevManage mDevManage;
    private int mDeviceIdex = 0;
    private RefreshDevManageReceiver refreshDevManageReceiver = null;
    private RadioButton radioDevUpgradeV10, radioDevUpgradeV20;
    /**
     * Static so the upgrade listener can reach it; onDestroy clears it only while it is still the
     * handler this instance created.
     */
    private static DeviceUpdateHandler mHandler;
    /**
     * The fwfileflag of the chosen second-option entry, sent with that request; it stays 0 until
     * an entry qualifies.
     */
    private int betaDevUpgradeFlag = 0;

    private static final int MSG_WHAT_DEV_UPGRADE_RSP = 2;
    private DeviceUpdateHandler mUpdateHandler;


    private DevUpgrade mDevUpgrade;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_update);
        mHandler = new DeviceUpdateHandler();
        // Records this instance's own handler so onDestroy can tell whether the static mHandler
        // has since been replaced by another instance.
        mUpdateHandler=mHandler;
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams lp = tvStatusbar.getLayoutParams();
        lp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar tb = findViewById(R.id.tool_bar_device_update);
        setSupportActionBar(tb);
        getSupportActionBar().setTitle(getString(R.string.device_update));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            mDeviceIdex = intent.getIntExtra("device_data", 0);
        }
        // This runs even when there is no intent, falling back to entry 0, so the shared list must
        // not be empty.
        mDevManage = Constants.mManageDeviceList.get(mDeviceIdex);
        mDonutProgress = (DonutProgress) findViewById(R.id.donut_progress_device_update);
        tvDescribe = findViewById(R.id.tv_version_describe_device_update);
        tvDescribe.setText("");
        tvCurrentVersion = findViewById(R.id.tv_current_version_device_update);

        radioDevUpgradeV10 = findViewById(R.id.radio_devupgradev10);
        radioDevUpgradeV20 = findViewById(R.id.radio_devupgradev20);
        // The options and the button stay hidden until the refresh handler decides what is
        // available.
        radioDevUpgradeV10.setVisibility(View.GONE);
        radioDevUpgradeV20.setVisibility(View.GONE);
        mBtnUpdate = (StateButton) findViewById(R.id.state_button_device_update);
        mBtnUpdate.setVisibility(View.INVISIBLE);
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevManage != null) {
                    // A nonzero power type blocks the upgrade with a toast, and no request is
                    // sent.
                    if(mDevManage.getPowertype()!=0) {
                        Toast.makeText(DeviceUpdateActivity.this,getString(R.string.no_dev_update_power),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The loading tip closes after 10 * 1000 ms whether or not a reply arrives, or
                    // at once when no option is chosen.
                    final QMUITipDialog tipDialog = new QMUITipDialog.Builder(DeviceUpdateActivity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(getString(R.string.startupgrade)).create();
                    tipDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            tipDialog.dismiss();
                        }
                    }, 10 * 1000);
                    // An option counts only when it is both checked and visible, so a hidden
                    // option left checked is never sent.
                    if (radioDevUpgradeV10.isChecked() && radioDevUpgradeV10.getVisibility() == View.VISIBLE) {
                        HT2CApi.devUpgradeReq(mDevManage.getDevdbid(), mDevManage.getHosttype());
                    } else if (radioDevUpgradeV20.isChecked() && radioDevUpgradeV20.getVisibility() == View.VISIBLE) {
                        HT2CApi.devUpgradeReqV20(mDevManage.getDevdbid(), mDevManage.getHosttype(), betaDevUpgradeFlag);
                    } else {
                        tipDialog.dismiss();
                        Toast.makeText(DeviceUpdateActivity.this, getString(R.string.select_bin), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        HT2CResponse.setOnDevUpgradeListener(new HT2CResponse.OnDevUpgradeListener() {
            @Override
            public void devupgrade(byte[] obj) {
                // Replies are handed to the static handler, which was built on the main thread by
                // the no-argument Handler constructor, so parsing and view updates run there.
                Message message = mHandler.obtainMessage();
                message.obj = obj;
                message.what = MSG_WHAT_DEV_UPGRADE_RSP;
                mHandler.sendMessage(message);
            }
        });

        if (null != mDevManage) {
            // Builds the options from the cached values immediately; later refresh broadcasts
            // rebuild them.
            Message message = mHandlerRefreshDevUpgradeCheck.obtainMessage();
            mHandlerRefreshDevUpgradeCheck.sendMessage(message);
            HT2CApi.devUpgradeCheck(mDevManage.getDevdbid(), mDevManage.getHosttype());
        }
        registerRefreshDevManage();


    }

    public void registerRefreshDevManage() {
        if (refreshDevManageReceiver == null) {
            refreshDevManageReceiver = new DeviceUpdateActivity.RefreshDevManageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.REFRESH_DEVUPGRADECHECK);
            registerReceiver(refreshDevManageReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshDevManageReceiver);
        if (mHandler == mUpdateHandler) {
            HT2CResponse.setOnDevUpgradeListener(null);
            mHandler = null;
        }
        // Pending progress and refresh messages are dropped so none of them touch views after
        // destruction.
        mUpdateHandler.removeCallbacksAndMessages(null);
        mHandlerRefreshDevUpgradeCheck.removeCallbacksAndMessages(null);

        super.onDestroy();
    }
    private class DeviceUpdateHandler extends Handler {
        public DeviceUpdateHandler() { }
        public DeviceUpdateHandler(Looper L) { }
        @Override
        public void dispatchMessage(Message msg) {

            if (msg.what == MSG_WHAT_DEV_UPGRADE_RSP) {
                String devUpgradeRsp = new String((byte[]) msg.obj);
                Gson gson = new Gson();
                try {
                    // Any failure here, including an empty reply that makes Gson return null, is
                    // caught and only logged.
                    mDevUpgrade = gson.fromJson(devUpgradeRsp, DevUpgrade.class);
                    // Only replies for this device update the screen; they lock the options and
                    // hide the button until the refresh handler runs again.
                    if (mDevUpgrade.getDevdbid() == mDevManage.getDevdbid()) {
                        mDonutProgress.setProgress(mDevUpgrade.getProgress());
                        tvDescribe.setText(mDevUpgrade.getDescribe());
                        radioDevUpgradeV10.setEnabled(false);
                        radioDevUpgradeV20.setEnabled(false);
                        mBtnUpdate.setEnabled(false);
                        mBtnUpdate.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public class RefreshDevManageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.REFRESH_DEVUPGRADECHECK.equals(intent.getAction())) {
                Message message = mHandlerRefreshDevUpgradeCheck.obtainMessage();
                mHandlerRefreshDevUpgradeCheck.sendMessage(message);
            }
        }
    }


    /**
     * Created during field initialisation of an activity on the main thread, so its messages run
     * on the main looper.
     */
    private Handler mHandlerRefreshDevUpgradeCheck=new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The first option is shown only when the device reports an available update, and the
            // current version is shown in either case.
            if (false == mDevManage.getDevUpdateEnable()) {
                radioDevUpgradeV10.setVisibility(View.GONE);
                radioDevUpgradeV10.setText("");
                tvCurrentVersion.setText(getString(R.string.current_version) + mDevManage.getDevVersion());
            } else {
                radioDevUpgradeV10.setVisibility(View.VISIBLE);
                radioDevUpgradeV10.setText(mDevManage.getDevFwFileVersion() + "\r\n" + mDevManage.getDevUpdateFwFileMsg());
                tvCurrentVersion.setText(getString(R.string.current_version) + mDevManage.getDevVersion());
            }
            boolean devUpgradeFlagV20=false;
            DevUpgradeCheck devUpgradeCheck=mDevManage.getDevUpgradeCheck();
            if (null != devUpgradeCheck) {
                // The first qualifying entry wins: with entries (flag 0), (flag 2, enabled 1) and
                // (flag 3, enabled 1), flag 2 is chosen.
                for (int i = 0; i < devUpgradeCheck.devUpgradeCheckList.size(); i++) {
                    if (0 != devUpgradeCheck.devUpgradeCheckList.get(i).getFwfileflag() && 1 == devUpgradeCheck.devUpgradeCheckList.get(i).getFwfileenable()) {
                        betaDevUpgradeFlag = devUpgradeCheck.devUpgradeCheckList.get(i).getFwfileflag();
                        radioDevUpgradeV20.setText(devUpgradeCheck.devUpgradeCheckList.get(i).getFwfileversion() + "\r\n" + devUpgradeCheck.devUpgradeCheckList.get(i).getFwfilemsg());
                        devUpgradeFlagV20=true;
                        break;
                    }
                }

            }
            if (devUpgradeFlagV20) {
                radioDevUpgradeV20.setVisibility(View.VISIBLE);
            } else {
                radioDevUpgradeV20.setVisibility(View.GONE);
            }
            // If neither option is visible, the button is hidden and both radios disabled;
            // otherwise everything is enabled again.
            if (radioDevUpgradeV10.getVisibility() != View.VISIBLE
                    && radioDevUpgradeV20.getVisibility() != View.VISIBLE) {
                mBtnUpdate.setVisibility(View.INVISIBLE);
                radioDevUpgradeV10.setEnabled(false);
                radioDevUpgradeV20.setEnabled(false);
            } else {
                mBtnUpdate.setVisibility(View.VISIBLE);
                mBtnUpdate.setEnabled(true);
                radioDevUpgradeV10.setEnabled(true);
                radioDevUpgradeV20.setEnabled(true);
            }
        }

    };


}
