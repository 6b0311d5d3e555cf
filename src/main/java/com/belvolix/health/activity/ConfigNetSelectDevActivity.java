/*
 * Lists nearby Bluetooth devices that are not yet network-configured, as one step of a four-step
 * setup flow, and hands the chosen one on to ConnectProgressActivity. Scans are started through
 * Constants.reqBleScan, and their progress comes back as broadcasts to RefreshBlueDevReceiver,
 * which drives the radar animation and feeds msgBlueFind. msgBlueFind drops duplicates and devices
 * that DeviceModel does not recognise. The screen shares the Constants flags bBlueScan and
 * bAutoBlueScan with the rest of the app. When the next screen returns under request code 2020,
 * its result is passed back to this screen's caller and this screen closes.
 */
package com.belvolix.health.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.ScanDevAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.customview.progress.HorizontalStepView;
import com.belvolix.health.customview.progress.bean.StepBean;
import com.belvolix.health.entity.ScanDev;
import com.belvolix.health.view.RadarView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;

public class ConfigNetSelectDevActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private RadarView mRadarView;

    private HorizontalStepView mHorizontalStepView;
    private ScanDevAdapter mAdapter;

    /**
     * Backing list given to ScanDevAdapter at construction and read by adapter position on item
     * click, so list order and adapter rows must stay in step; it is cleared at the start of each
     * new scan.
     */
    ArrayList<ScanDev > mScanDevList = new ArrayList<ScanDev>();


    private Button btnScan;
    private TextView tvStatusbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_net_select_dev);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        layoutParams.height =QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar=(Toolbar)findViewById(R.id.tool_bar_back_confignet_selectdev);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(getString(R.string.scandev));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//返回
            }
        });
        this.btnScan = this.findViewById(R.id.btn_scan);
        this.btnScan.setOnClickListener(this);

        initView();
        initData();

        Constants.PermissionCheck_BlueAndWifi(this);

        // The receiver is registered before any scan is requested below, so the START and FIND
        // broadcasts of that scan reach it.
        registerRefreshBlueDev();
        // If a scan is already running, only the radar is set sweeping and its broadcasts are
        // awaited; otherwise a fresh scan is started.
        if ((Constants.bBlueScan == true)){
            this.mRadarView.setSearching(true);
        }else{
            ScanDevAction();
        }
        // Kept false while this screen is open and set back to true in onDestroy.
        Constants.bAutoBlueScan = false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_scan:
                ScanDevAction();
                break;
        }
    }
    /**
     * While a scan is running, only a toast is shown. Otherwise the list is emptied and redrawn
     * before a new BLE scan is requested, so results from an earlier scan do not mix in.
     */
    public void ScanDevAction(){
        if(Constants.bBlueScan == true){
            Toast.makeText(this,getString(R.string.scaning), Toast.LENGTH_SHORT).show();
            return;
        }
        mScanDevList.clear();
        mAdapter.notifyDataSetChanged();
        Constants.reqBleScan(this,true);
    }
    /**
     * Runs for each FIND broadcast that passed the state check. A null or empty name becomes
     * "---", and that is also the name used in the model lookup. For example, a second broadcast
     * for an address already in the list sets bSame and is ignored. A device for which
     * FindHtDeviceModel returns null is never listed.
     */
    private void msgBlueFind(BluetoothDevice device,String manufacturerId){
        Log.d("BlueScan", "Name:"+device.getName());
        Log.d("BlueScan", "Address:"+device.getAddress());
        Log.d("BlueScan", "manufacturerId:"+manufacturerId);
        String devName = device.getName();
        if( (devName == null) ||(devName.length() == 0)||(devName.isEmpty())){
            devName = "---";
        }
        boolean bSame = false;
        int num = mScanDevList.size();
        for(int i=0;i<num;i++){
            ScanDev aa = mScanDevList.get(i);
            // Each entry's getSsid() is compared with the device address; entries are built below
            // with the address as their second constructor argument.
            if(device.getAddress().compareTo( aa.getSsid())==0){
                bSame = true;
                break;
            }
        }
        if(bSame == false) {
            DeviceModel.HtDeviceModel htDeviceModel = DeviceModel.FindHtDeviceModel( devName,manufacturerId);
            if(htDeviceModel != null) {
                ScanDev aa = new ScanDev(devName, device.getAddress(), device, htDeviceModel);

                // The radar gains one point per newly listed device, so its point count follows
                // the list size within a scan.
                mRadarView.addPoint();
                mScanDevList.add(aa);
                mAdapter.update(mScanDevList);
            }
        }
    }
    //扫描结束
    private void msgBlueScanFinish(){
        mRadarView.setSearching(false);
    }
    @Override
    protected void onDestroy() {
        // The receiver is unregistered only if registerRefreshBlueDev created it.
        Constants.bAutoBlueScan = true;
        Constants.softGateWayCheckWorkState(this,false);
        if(refreshBlueDevReceiver!=null){
            unregisterReceiver(refreshBlueDevReceiver);
        }
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 2020:
                Intent intent = getIntent();
                setResult(resultCode,intent);
                if(resultCode == 2005) {
                    String szSn = data.getStringExtra("dev_sn");
                    int nDevDbid = data.getIntExtra("dev_dbid", 0);
                    intent.putExtra("dev_sn", szSn);
                    intent.putExtra("dev_dbid", nDevDbid);
                }
                finish();
                break;
        }
    }
    private void initView() {
        mHorizontalStepView = findViewById(R.id.ble_step_progress_select_dev);;

        mRadarView = findViewById(R.id.radar_view);
        mRecyclerView = findViewById(R.id.recycler_view_search);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<StepBean> stepsBeanList = new ArrayList<>();

        StepBean stepBean0 = new StepBean(getString(R.string.config_hardware));
        StepBean stepBean1 = new StepBean(getString(R.string.select_wifi));
        StepBean stepBean2 = new StepBean(getString(R.string.select_device));
        StepBean stepBean3 = new StepBean(getString(R.string.start_config_network));

        stepsBeanList.add(stepBean0);
        stepsBeanList.add(stepBean1);
        stepsBeanList.add(stepBean2);
        stepsBeanList.add(stepBean3);

        // The current step is set to 3 of the four labels built above.
        mHorizontalStepView.setCurrentStep(3);
        //总步骤
        mHorizontalStepView.setStepViewTexts(stepsBeanList);
        mHorizontalStepView.setTextSize(12);//设置字体大小

        mAdapter = new ScanDevAdapter(this,mScanDevList);
        //设置适配器监听，主要进行跳转
        mAdapter.setScanDevListener(new ScanDevAdapter.ScanDevListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The Wi-Fi SSID, BSSID, password and config token received from the previous
                // screen are passed on unchanged, together with the tapped ScanDev. The request
                // code 2020 is the one onActivityResult handles.
                if (mScanDevList != null) {

                    Intent intent = getIntent();


                    String szSsid = intent.getStringExtra("wifi_ssid");
                    String szBssid = intent.getStringExtra("wifi_bssid");
                    String szPwd = intent.getStringExtra("wifi_pwd");
                    String szDevnetconfigToken = intent.getStringExtra("devnetconfigtoken");

                    Intent i = new Intent(ConfigNetSelectDevActivity.this, ConnectProgressActivity.class);
                    i.putExtra("devconfigtype", 3);
                    i.putExtra("wifi_ssid", szSsid);
                    i.putExtra("wifi_bssid", szBssid);
                    i.putExtra("wifi_pwd", szPwd);
                    i.putExtra("devnetconfigtoken", szDevnetconfigToken);
                    i.putExtra("devnetconfig_selectdev", mScanDevList.get(position));
                    startActivityForResult(i,2020);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }


    // 蓝牙扫描广播
    public class RefreshBlueDevReceiver extends BroadcastReceiver {
        public RefreshBlueDevReceiver() {}
        public void onReceive(Context context, Intent intent) {
            if(Constants.BROAD_BLUESCAN_START.equals(intent.getAction())) {
                ConfigNetSelectDevActivity.this.mRadarView.setSearching(true);
            } else if(Constants.BROAD_BLUESCAN_FIND.equals(intent.getAction())) {
                String szManufac = intent.getStringExtra("data_bluescan_manufacturerId");
                String szNetconfigstate = intent.getStringExtra("data_bluescan_netconfigstate");
                //state:未配网 00
                if(  szNetconfigstate.equals("00") ){
                    BluetoothDevice  devInfo =  intent.getParcelableExtra("data_bluescan_bluetoothdevice");
                    ConfigNetSelectDevActivity.this.msgBlueFind(devInfo,szManufac);
                }
            } else if(Constants.BROAD_BLUESCAN_FAIL.equals(intent.getAction())) {
                ConfigNetSelectDevActivity.this.msgBlueScanFinish();
            } else if(Constants.BROAD_BLUESCAN_FINISH.equals(intent.getAction())) {
                ConfigNetSelectDevActivity.this.msgBlueScanFinish();
            }
        }
    }
    private RefreshBlueDevReceiver refreshBlueDevReceiver = null;
    /**
     * The null check means repeated calls register only one receiver. Priority 1000 matters only
     * for ordered broadcasts.
     */
    public void registerRefreshBlueDev() {
        if(refreshBlueDevReceiver==null) {
            // 监听广播事件
            refreshBlueDevReceiver = new RefreshBlueDevReceiver();
            IntentFilter homeFilter = new  IntentFilter();
            homeFilter.setPriority(1000);
            homeFilter.addAction(Constants.BROAD_BLUESCAN_START);
            homeFilter.addAction(Constants.BROAD_BLUESCAN_FIND);
            homeFilter.addAction(Constants.BROAD_BLUESCAN_FAIL);
            homeFilter.addAction(Constants.BROAD_BLUESCAN_FINISH);
            registerReceiver(refreshBlueDevReceiver, homeFilter);
        }
    }

    private void initData() {
    }
}
