/*
 * Runs the second step of a sub-device firmware upgrade. onCreate reads the host and sub-device
 * IDs from the intent, looks up the host's DevManage record, asks HT2CApi for an upgrade check,
 * and registers both an upgrade-response listener and a REFRESH_DEVUPGRADECHECK receiver. Each
 * refresh message makes mHandlerRefreshDevUpgradeCheck rebuild the two firmware radio buttons from
 * the sub-device's cached check list. The update button then sends devUpgradeReqV30 for the chosen
 * option. Upgrade replies arrive as JSON bytes, go through the static DeviceUpdateHandler, and
 * drive the progress ring while the controls stay locked. onDestroy unregisters the receiver,
 * detaches the listener and handler, and cancels the tip dialog.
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
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.customview.progress.HorizontalStepView;
import com.belvolix.health.customview.progress.bean.StepBean;
import com.belvolix.health.pojo.BlueDev;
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

import java.util.ArrayList;

public class SubDevUpgradeStepTwoActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The upgrade listener reads this field each time it fires, so replies are dropped while it is
     * null. It is static, so onDestroy clears it only when it still belongs to the instance being
     * destroyed.
     */
    private static DeviceUpdateHandler mHandler = null;

    private static final int MSG_WHAT_DEV_UPGRADE_RSP = 0x2;

    /**
     * Kept so onDestroy can dismiss a dialog that is still showing; mTipHandler holds the pending
     * 10-second auto-dismiss.
     */
    private QMUITipDialog mTipDialog = null;
    private final Handler mTipHandler = new Handler();

    private TextView tvStatusbar;
    private HorizontalStepView mHorizontalStepView;

    private DevUpgrade  mDevUpgrade = null;
    /**
     * Both IDs default to 0 when the extra is absent; a host ID of 0 leaves mDevManage null, which
     * disables the check and the update button.
     */
    private int devDBID = 0;
    private int subDevDBID = 0;

    private DonutProgress mDonutProgress;
    private TextView tvDescribe;
    private TextView tvCurrentVersion;
    private RadioButton radioDevUpgradeV10;
    private RadioButton radioDevUpgradeV20;
    private StateButton mBtnUpdate;

    private DevManage mDevManage = null;

    /**
     * Flag of the last enabled check entry with a non-zero flag; it is sent as the final argument
     * of devUpgradeReqV30 when the second option is chosen.
     */
    private int betaDevUpgradeFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_dev_upgrade_step_two);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(this.getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        mHorizontalStepView = findViewById(R.id.softap_step_progress);

        Toolbar toolbar = findViewById(R.id.tool_bar_back_subdevupgrade);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.getString(R.string.device_update));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        devDBID = intent.getIntExtra("subdevupgrade_devid", 0);
        subDevDBID = intent.getIntExtra("subdevupgrade_subdevid", 0);
        mDevManage = null;
        if ( devDBID > 0 ) {
            mDevManage = Constants.findDevManageByID(devDBID);
            if ( mDevManage != null ) {
                // This message is handled only after onCreate returns, so the views found below
                // are already set when the handler fills them from the cached check list.
                Message msg = mHandlerRefreshDevUpgradeCheck.obtainMessage();
                mHandlerRefreshDevUpgradeCheck.sendMessage(msg);
                HT2CApi.devUpgradeCheck(devDBID, mDevManage.getHosttype());
            }
        }
        ArrayList<StepBean> stepsBeanList = new ArrayList<StepBean>();
        StepBean stepBean0 = new StepBean(getString(R.string.config_hardware));
        StepBean stepBean1 = new StepBean(getString(R.string.startupgrade));

        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        mHorizontalStepView.setCurrentStep(2);
        mHorizontalStepView.setStepViewTexts(stepsBeanList);
        mHorizontalStepView.setTextSize(12);

        mDonutProgress = (DonutProgress) findViewById(R.id.donut_progress_device_update);

        tvDescribe = (TextView) findViewById(R.id.tv_version_describe_device_update);
        tvDescribe.setText("");
        tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version_device_update);
        radioDevUpgradeV10 = (RadioButton) findViewById(R.id.radio_devupgradev10);
        radioDevUpgradeV20 = (RadioButton) findViewById(R.id.radio_devupgradev20);
        // Both options stay hidden until the refresh handler finds an enabled firmware entry for
        // them.
        radioDevUpgradeV10.setVisibility(View.GONE);
        radioDevUpgradeV20.setVisibility(View.GONE);
        mBtnUpdate = (StateButton) findViewById(R.id.state_button_device_update);
        mBtnUpdate.setOnClickListener(this);
        HT2CResponse.setOnDevUpgradeListener(new HT2CResponse.OnDevUpgradeListener() {
            @Override
            public void devupgrade(byte[] rsp) {
                // Copied to a local so that a null check and the use below see the same handler
                // even if the field is cleared in between.
                DeviceUpdateHandler handler = mHandler;
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.obj = rsp;
                msg.what = MSG_WHAT_DEV_UPGRADE_RSP;
                handler.sendMessage(msg);
            }
        });
        // A reply that arrives before this assignment finds mHandler null and is ignored.
        mHandler = new DeviceUpdateHandler();

        registerRefreshDevManage();

        if ( mDevManage != null ) {
            HT2CApi.devUpgradeCheck(mDevManage.getDevdbid(), mDevManage.getHosttype());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.state_button_device_update) {
            // An upgrade is allowed only when the host record exists and its power type is 0;
            // otherwise only a toast is shown.
            if ( mDevManage != null && mDevManage.getPowertype() == 0 ) {
                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(getString(R.string.startupgrade))
                        .create();
                tipDialog.show();
                mTipDialog = tipDialog;
                // Dismisses the loading dialog after 10000 ms whatever the outcome; onDestroy
                // removes this runnable if it is still pending.
                mTipHandler.postDelayed(new Runnable() {
                    public void run() {
                        tipDialog.dismiss();
                    }
                }, 10000);
                // Both checked and visible are required, because a button hidden by a later
                // refresh can keep its checked state.
                if (radioDevUpgradeV10.isChecked() && radioDevUpgradeV10.getVisibility() == View.VISIBLE) {
                    HT2CApi.devUpgradeReqV30(devDBID, subDevDBID, 0, 0);
                } else if (radioDevUpgradeV20.isChecked() && radioDevUpgradeV20.getVisibility() == View.VISIBLE) {
                    HT2CApi.devUpgradeReqV30(devDBID, subDevDBID, 0, betaDevUpgradeFlag);
                } else {
                    // With no visible option selected, the dialog closes at once and no request is
                    // sent.
                    tipDialog.dismiss();
                    Toast.makeText(this, this.getString(R.string.select_bin), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, this.getString(R.string.no_dev_update_power), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created with the no-argument constructor in onCreate, so it runs on the thread of that call.
     */
    private class DeviceUpdateHandler extends Handler {

        public DeviceUpdateHandler() {
        }

        public DeviceUpdateHandler(Looper looper) {
        }

        /**
         * Reference comparison that lets onDestroy tell whether the static mHandler was created by
         * this activity instance.
         */
        private boolean isOwnedBy(Object activity) {
            return SubDevUpgradeStepTwoActivity.this == activity;
        }

        /**
         * Overrides dispatchMessage, so messages are handled here directly; any message code other
         * than MSG_WHAT_DEV_UPGRADE_RSP is ignored.
         */
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_WHAT_DEV_UPGRADE_RSP) {
                // The bytes are decoded with the platform default charset before JSON parsing; a
                // parse failure or a null result is caught and only logged below.
                String result = new String((byte[]) msg.obj);
                Gson gson = new Gson();
                try {
                    mDevUpgrade = gson.fromJson(result, DevUpgrade.class);
                    // Replies for any other host ID are ignored, though mDevUpgrade still holds
                    // the last parsed reply.
                    if (mDevUpgrade.getDevdbid() == devDBID) {
                        // Negative progress is shown as 0, e.g. -1 becomes 0; values of 0 and
                        // above are passed through unchanged.
                        if (mDevUpgrade.getProgress() < 0) {
                            mDonutProgress.setProgress(0);
                        } else {
                            mDonutProgress.setProgress(mDevUpgrade.getProgress());
                        }
                        tvDescribe.setText(mDevUpgrade.getDescribe());


                        // Once a reply for this host arrives, both options and the button are
                        // locked; only a later refresh that finds firmware enables them again.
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

    /**
     * Rebuilds the version text and the two options from the sub-device's devUpgradeCheckList.
     * Entries with fwfileenable 1 and flag 0 fill the first option, and enabled entries with a
     * non-zero flag fill the second. A later entry of the same kind overwrites the text of an
     * earlier one.
     */
    private Handler mHandlerRefreshDevUpgradeCheck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("SubDevCheck", "Handle,1");
            if ( mDevManage == null ) {
                return;
            }
            Log.d("SubDevCheck", "Handle,2");

            // Stops quietly when the sub-device ID is not in the host's Bluetooth device list,
            // leaving the options as they were.
            BlueDev dev = Constants.findBlueDevByID(mDevManage.mBlueDevList, subDevDBID);
            if ( dev == null ) {
                return;
            }
            Log.d("SubDevCheck", "Handle,3");

            // Both options are cleared first so that entries removed since the last refresh do not
            // stay on screen.
            radioDevUpgradeV10.setVisibility(View.GONE);
            radioDevUpgradeV10.setText("");
            radioDevUpgradeV20.setVisibility(View.GONE);
            radioDevUpgradeV20.setText("");
            tvCurrentVersion.setText(getString(R.string.current_version) + dev.getDevversion());

            Log.d("SubDevCheck", "Handle,4");

            boolean beta_visible = false;
            for ( int i = 0; i < dev.devUpgradeCheckList.size(); ++i ) {
                DevUpgradeCheck devUpgradeCheck = dev.devUpgradeCheckList.get(i);
                if (1 == devUpgradeCheck.getFwfileenable()) {
                    if  (devUpgradeCheck.getFwfileflag() == 0) {
                        radioDevUpgradeV10.setVisibility(View.VISIBLE);
                        radioDevUpgradeV10.setText(devUpgradeCheck.getFwfileversion() + "\r\n" + devUpgradeCheck.getFwfilemsg());
                    } else {
                        // If several enabled entries have non-zero flags, the last one wins, e.g.
                        // flags 1 then 2 leave betaDevUpgradeFlag at 2.
                        betaDevUpgradeFlag = devUpgradeCheck.getFwfileflag();
                        radioDevUpgradeV20.setVisibility(View.VISIBLE);
                        radioDevUpgradeV20.setText(devUpgradeCheck.getFwfileversion() + "\r\n" + devUpgradeCheck.getFwfilemsg());
                        beta_visible = true;
                    }
                }
            }
            if ( beta_visible ) {
                radioDevUpgradeV20.setVisibility(View.VISIBLE);
            } else {
                radioDevUpgradeV20.setVisibility(View.GONE);
            }

            Log.d("SubDevCheck", "Handle,5");
            // The button is shown and both options are enabled whenever at least one option is
            // visible.
            if ( radioDevUpgradeV10.getVisibility()==View.VISIBLE || radioDevUpgradeV20.getVisibility()==View.VISIBLE ) {
                mBtnUpdate.setVisibility(View.VISIBLE);
                mBtnUpdate.setEnabled(true);
                radioDevUpgradeV10.setEnabled(true);
                radioDevUpgradeV20.setEnabled(true);
            } else {
                mBtnUpdate.setVisibility(View.INVISIBLE);
                radioDevUpgradeV10.setEnabled(false);
                radioDevUpgradeV20.setEnabled(false);
            }

            Log.d("SubDevCheck", "Handle,6");
        }
    };

    /**
     * Created once by registerRefreshDevManage; a second call does not register it again.
     */
    private RefreshDevManageReceiver refreshDevManageReceiver = null;

    public void registerRefreshDevManage()
    {
        if (  refreshDevManageReceiver == null)
        {
            refreshDevManageReceiver = new RefreshDevManageReceiver();
            IntentFilter filter = new IntentFilter();
            // Priority only affects the delivery order of ordered broadcasts.
            filter.setPriority(1000);
            filter.addAction(Constants.REFRESH_DEVUPGRADECHECK);
            registerReceiver(refreshDevManageReceiver, filter);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Safe to call here because onCreate always registers the receiver.
        unregisterReceiver(refreshDevManageReceiver);
        if (mHandler != null && mHandler.isOwnedBy(this)) {
            HT2CResponse.setOnDevUpgradeListener(null);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Cancels the pending auto-dismiss before dismissing the dialog directly.
        mTipHandler.removeCallbacksAndMessages(null);
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Reacts only to REFRESH_DEVUPGRADECHECK and posts a refresh message instead of touching views
     * itself.
     */
    public class RefreshDevManageReceiver extends  BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Constants.REFRESH_DEVUPGRADECHECK.equals(intent.getAction())) {
                Log.d("SubDevCheck", "Broad,1");
                Message msg = mHandlerRefreshDevUpgradeCheck.obtainMessage();
                mHandlerRefreshDevUpgradeCheck.sendMessage(msg);
            }
        }
    }
}
