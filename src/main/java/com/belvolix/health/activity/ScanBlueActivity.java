/*
 * Shows nearby Bluetooth devices that are not yet bound to the parent device whose id arrives as
 * the "devdbid" extra, and lets the user open a detail screen for one of them. onCreate loads the
 * bound list, registers RefreshBlueDevReceiver and starts a scan unless Constants.bBlueScan says
 * one is already running. Scan broadcasts feed msgBlueFind, which drops bound or already-listed
 * addresses and keeps only those DeviceModel recognises. Sync replies from HT2CResponse pass
 * through SyncBlueDevHandler, and both that path and onActivityResult refresh sub-devices and
 * close with result 106. Constants.bAutoBlueScan is cleared on create and set again on destroy.
 */
package com.belvolix.health.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.SearchBlueAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.entity.ScanBlueDev;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.health.view.RadarView;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanBlueActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tvStatusbar;
    SPUtils spUtils;

    private RadarView mRadarView;
    private @Nullable RecyclerView mRecyclerView;
    private @Nullable SearchBlueAdapter mAdapter;
    /**
     * The adapter is built over this same list object, so each change here is followed by
     * mAdapter.update to redraw it.
     */
    ArrayList<ScanBlueDev> mSearchDeviceList = new ArrayList<>();
    
    private RefreshBlueDevReceiver refreshBlueDevReceiver = null;
    /**
     * Parent device id from the "devdbid" extra (0 when absent); it selects the bound-device list
     * and is passed on to the detail screen.
     */
    private int nDevDBID = 0;
    /**
     * Devices already bound to nDevDBID; any scan result whose address matches one of their ssids
     * is hidden. May be null, which msgBlueFind treats as empty.
     */
    private ArrayList<BlueDev> tempBludDevList = null;

    private static final int MSG_WHAT_SYNC_BLUEDEV = 1;
    private SyncBlueDevHandler mSyncBlueDev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_blue);

        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams vlp = tvStatusbar.getLayoutParams();
        // Sizes the spacer view to the real status bar height so content starts below the
        // translucent bar set on the next line.
        vlp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        spUtils = new SPUtils(getApplicationContext(), "config");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_scanblue);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bluescan));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created on the main thread in onCreate, so the no-argument Handler binds to the main
        // looper and sync replies are handled on the UI thread.
        mSyncBlueDev = new SyncBlueDevHandler();
        Intent itn = getIntent();
        nDevDBID = itn.getIntExtra("devdbid", 0);
        tempBludDevList = Constants.getBlueDevList(nDevDBID);

        initView();

        initData();

        // The check runs before registerRefreshBlueDev and the scan request below.
        Constants.PermissionCheck_BlueAndWifi(this);

        registerRefreshBlueDev();

        // If a scan is already running, only the radar animation is turned on and results arrive
        // through the receiver; otherwise a fresh scan is requested.
        if(Constants.bBlueScan){
            mRadarView.setSearching(true);
        }else {
            ScanBlueDevAction();
        }
        // Automatic scanning stays off while this screen is open; onDestroy sets the flag back to
        // true.
        Constants.bAutoBlueScan = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_device, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_search_device) {
            ScanBlueDevAction();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends system discovery broadcasts into the same find and finish paths as
     * RefreshBlueDevReceiver, with an empty manufacturer id.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // Get the BluetoothDevice object from the Intent

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                msgBlueFind(device, "");
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                 msgBlueScanFinish();

            }
        }
    };

    //发现蓝牙设备
    private void msgBlueFind(BluetoothDevice device, String manufacturerId){
        int i = -1;


        Log.d("BlueScan", "Name:" + device.getName());
        Log.d("BlueScan", "Address:" + device.getAddress());
        Log.d("BlueScan", "manufacturerId:" + manufacturerId);

        String bluename = device.getName();
        // A null or empty name becomes "", so DeviceModel matching and the list entry never get
        // null.
        if(bluename == null || bluename.length() == 0 || bluename.isEmpty()){
            bluename = "";
        }

        //判断是否已经绑定
        boolean bisbind = false;
        int nMaxCount = 0;
        if(tempBludDevList != null) {
            nMaxCount = tempBludDevList.size();
        }
        for (int j = 0; j < nMaxCount; j++) {
            BlueDev devblue = tempBludDevList.get(j);
            // compareTo returns 0 only for identical strings, so an address matches an ssid only
            // when both are exactly the same, including letter case.
            i = device.getAddress().compareTo(devblue.getSsid());
            if (i == 0) {
                bisbind = true;
                break;
            }
        }

        //判断是否已存在当前扫描列表中
        if(bisbind == false) {
            // Second pass: an address already in the current results is skipped too, so repeated
            // find broadcasts for one device add it once.
            int size = mSearchDeviceList.size();
            for (int j = 0; j < size; j++) {
                ScanBlueDev devblue = mSearchDeviceList.get(j);
                i = device.getAddress().compareTo(devblue.getSsid());
                if (i == 0) {
                    bisbind = true;
                    break;
                }
            }
        }

        if(bisbind == false) {

            // Only devices that match at least one known model are listed. With exactly one match
            // the display name becomes that model's localized name; with several, the advertised
            // name stays and all candidates go into the ScanBlueDev entry.
            ArrayList<DeviceModel.HealthDeviceModel> deviceModels = DeviceModel.FindHealthDeviceModel(0, bluename, manufacturerId);
            if(deviceModels != null && deviceModels.size() > 0) {
                if (deviceModels.size() == 1) {
                    bluename = getString(deviceModels.get(0).GetDeviceModelNameRes());
                }

                ScanBlueDev sbdev = new ScanBlueDev(bluename, device.getAddress(), deviceModels);
                // Each newly listed device adds one radar point, so the point count tracks the
                // number of list entries added during the scan.
                mRadarView.addPoint();
                mSearchDeviceList.add(sbdev);
                mAdapter.update(mSearchDeviceList);
            }
        }
    }

    //发现蓝牙设备结束
    private void msgBlueScanFinish(){
        // Called both for a normal finish and for a failed scan, so either way the radar stops.
        mRadarView.setSearching(false);
    }

    private void initData(){
        // Hands the raw reply bytes to mSyncBlueDev, so parsing, toasts and finish() run on the
        // handler's looper rather than in the callback's context.
        HT2CResponse.setSyncBlueDevListener(new HT2CResponse.OnSyncBlueDevListener() {
            @Override
            public void syncbluedev(byte[] data) {

                Message msg = mSyncBlueDev.obtainMessage();
                msg.what = MSG_WHAT_SYNC_BLUEDEV;
                msg.obj = data;
                mSyncBlueDev.sendMessage(msg);
            }
        });
    }

    private void initView(){
        mRadarView = (RadarView) findViewById(R.id.radar_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_search_blue);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new SearchBlueAdapter(this, mSearchDeviceList);
        mAdapter.setSearchBlueListener(new SearchBlueAdapter.SearchBlueListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(mSearchDeviceList != null) {
                    // The chosen entry goes into the static Constants.scanBlueDev instead of the
                    // intent. Request code 2012 is the one onActivityResult checks for.
                    Constants.scanBlueDev = mSearchDeviceList.get(position);

                    Intent bluedev = new Intent(ScanBlueActivity.this, BlueDevDetailActivity.class);
                    bluedev.putExtra("edittype", 1);
                    bluedev.putExtra("devdbid", nDevDBID);
                    startActivityForResult(bluedev, 2012);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Collects only the location permissions not yet granted and requests them in a single call
     * with request code 1; nothing is requested when all are granted.
     */
    private void checkPermission() {
        mPermissionList.clear();

        //判断哪些权限未授予
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);

            }
        }
        //申请权限
        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
        }
    }

    /**
     * 扫描蓝牙设备
     */
    public void ScanBlueDevAction(){

        // Refuses to start a second scan while Constants.bBlueScan is set and only shows a toast.
        if(Constants.bBlueScan){
            Toast.makeText(this, getString(R.string.scaning), Toast.LENGTH_SHORT).show();
        }else {

            // Old results are cleared and redrawn before the new scan starts, so the list shows
            // only devices found in this run.
            mSearchDeviceList.clear();
            mAdapter.update(mSearchDeviceList);
            Constants.reqBleScan(this, true);
        }
    }

    @Override
    protected void onDestroy() {

        Constants.bAutoBlueScan = true;
        Constants.softGateWayCheckWorkState(this, false);

        // BlueDevActivity underneath set this listener once and refreshes its list on each sync reply.
        HT2CResponse.setSyncBlueDevListener(response -> NetRequest.refreshSubDev());
        // Drops any queued sync reply so the handler cannot toast or finish after this activity is
        // destroyed.
        mSyncBlueDev.removeCallbacksAndMessages(null);

        // Registered unconditionally in onCreate, so the receiver is non-null here.
        unregisterReceiver(refreshBlueDevReceiver);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2010 from the detail screen means the device was saved. The sub-device list is
        // refreshed and this screen closes as well, with result 106 carrying the saved device's
        // dbid (0 when the detail screen gave none).
        if (requestCode == 2012 && resultCode == 2010) {
            NetRequest.refreshSubDev();
            setResult(106, getIntent().putExtra("dbid", data.getIntExtra("dbid", 0)));
            finish();
        }
    }

    class SyncBlueDevHandler extends Handler {

        public SyncBlueDevHandler() {
        }

        public SyncBlueDevHandler(Looper looper) {
        }

        @Override
        public void dispatchMessage(Message msg)
        {
            // Reply bytes are decoded with the platform default charset and parsed as JSON. A
            // non-zero error_code does nothing, and a JSON error is only printed, so the screen
            // stays open in both cases.
            byte[] bt_data;
            switch(msg.what){
                case MSG_WHAT_SYNC_BLUEDEV: {
                    bt_data = (byte[]) msg.obj;
                    String strjson = new String(bt_data);
                    try {
                        JSONObject jsonObject=new JSONObject(strjson);
                        int nerror = jsonObject.getInt("error_code");
                        if(nerror == 0){

                            Toast.makeText(ScanBlueActivity.this, getString(R.string.opersuc), Toast.LENGTH_SHORT).show();

                            if(jsonObject.has("setdev")){//已经成功绑定

                                JSONArray add_dbid = jsonObject.getJSONArray("setdev");
                                // Result 106 carries a dbid only when "setdev" holds exactly one
                                // object that has a dbid. Otherwise the screen still finishes,
                                // with whatever result was set before.
                                if(add_dbid.length() == 1){
                                    JSONObject deviceobj = add_dbid.getJSONObject(0);
                                    if(deviceobj.has("dbid")){
                                        Intent intent = getIntent();
                                        intent.putExtra("dbid", deviceobj.getInt("dbid"));
                                        setResult(106, intent);
                                    }
                                }

                            }

                            NetRequest.refreshSubDev();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    public void registerRefreshBlueDev(){
        // 实例化broadcast
        if (refreshBlueDevReceiver == null) {
            refreshBlueDevReceiver = new RefreshBlueDevReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Priority affects only ordered broadcasts; the four scan actions are the only ones
            // this receiver accepts.
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_BLUESCAN_START);
            intentFilter.addAction(Constants.BROAD_BLUESCAN_FIND);
            intentFilter.addAction(Constants.BROAD_BLUESCAN_FAIL);
            intentFilter.addAction(Constants.BROAD_BLUESCAN_FINISH);
            registerReceiver(refreshBlueDevReceiver, intentFilter);
        }
    }

    public class RefreshBlueDevReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // START turns the radar on; FIND passes the device and manufacturer id from the extras
            // to msgBlueFind; FAIL and FINISH both stop the radar.
            if(Constants.BROAD_BLUESCAN_START.equals(intent.getAction())) {
                mRadarView.setSearching(true);

            }else if(Constants.BROAD_BLUESCAN_FIND.equals(intent.getAction())){

                String manufacturerId = intent.getStringExtra("data_bluescan_manufacturerId");
                BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("data_bluescan_bluetoothdevice");
                msgBlueFind(device, manufacturerId);

            }else if(Constants.BROAD_BLUESCAN_FAIL.equals(intent.getAction())){

                msgBlueScanFinish();

            }else if(Constants.BROAD_BLUESCAN_FINISH.equals(intent.getAction())){

                msgBlueScanFinish();
            }
        }
    }

}
