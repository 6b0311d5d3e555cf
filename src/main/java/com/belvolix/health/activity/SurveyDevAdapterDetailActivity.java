/*
 * Scans for Bluetooth devices and lists, under a radar animation, each newly seen device that
 * matches no known health device model. On the add button it sends a type-1 work order naming the
 * selected device, then closes. The scan is requested through Constants, and its progress comes
 * back as broadcasts that RefreshBlueDevReceiver routes to the radar and to msgBlueFind. While
 * this screen is open Constants.bAutoBlueScan is false; onDestroy sets it back to true and
 * unregisters the receiver.
 */
package com.belvolix.health.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.UnSupportBlueAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.entity.ScanBlueDev;
import com.belvolix.health.view.RadarView;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDevAdapterDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvStatusbar;
    private RadarView mRadarView;
    private RecyclerView mRecyclerView;
    /**
     * Devices shown in the list, in the order found; the adapter is built over this list, and
     * onClick reads the selected device from it.
     */
    ArrayList<ScanBlueDev> mSearchDeviceList = new ArrayList<ScanBlueDev>();
    private UnSupportBlueAdapter mAdapter;
    private TextView tvAdd;
    /**
     * Index of the tapped row; it stays 0 if nothing is tapped, so add then uses the first device.
     */
    private int mSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_dev_adapter_detail);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this); // 沉浸式状态栏

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_surveydvadapterdetail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bluescan));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        initData();
        Constants.PermissionCheck_BlueAndWifi(this);

        // Registering before any scan is requested means the start and find broadcasts of that
        // scan reach this screen.
        registerRefreshBlueDev();

        // If a scan is already running, only the radar is switched on and its results arrive
        // through the receiver; otherwise a new scan is started.
        if (Constants.bBlueScan)
            mRadarView.setSearching(true);
        else
            ScanBlueDevAction();
        Constants.bAutoBlueScan = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_device, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.menu_search_device) {
            ScanBlueDevAction();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds a found device unless its address is already listed or DeviceModel matches it to a
     * health model.
     */
    private void msgBlueFind(BluetoothDevice device, String manufacturerId) {
        Log.d("BlueScan", "Name:" + device.getName());
        Log.d("BlueScan", "Address:" + device.getAddress());
        Log.d("BlueScan", "manufacturerId:" + manufacturerId);

        String name = device.getName();
        // A null name becomes an empty string, so it can be passed to the model lookup and stored.
        if (name == null || name.length() == 0 || name.isEmpty()) {
            name = "";
        }

        boolean isExist = false;
        // Duplicates are found by comparing the address with each listed entry's getSsid(), the
        // same value that onClick later sends as devmac.
        for (ScanBlueDev searchDevice : mSearchDeviceList) {
            if (device.getAddress().compareTo(searchDevice.getSsid()) == 0) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            ArrayList<DeviceModel.HealthDeviceModel> alHDM = DeviceModel.FindHealthDeviceModel(0, name, manufacturerId);
            // only devices without a known health model are listed
            if (alHDM == null || alHDM.size() == 0) {
                ScanBlueDev searchDevice = new ScanBlueDev(
                        name,
                        device.getAddress(),
                        alHDM);
                // One radar point is added for each newly listed device.
                mRadarView.addPoint();
                mSearchDeviceList.add(searchDevice);
                mAdapter.update(mSearchDeviceList);
            } else {
                if (alHDM.size() == 1)
                    name = this.getString(alHDM.get(0).GetDeviceModelNameRes());
            }
        }
    }


    /**
     * Both a failed scan and a normal end only stop the radar animation; the found list is kept.
     */
    private void msgBlueScanFinish() {
        mRadarView.setSearching(false);
    }


    private void initData() {

    }

    private void initView() {
        mRadarView = (RadarView) findViewById(R.id.radar_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_search_blue);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UnSupportBlueAdapter(this, mSearchDeviceList);
        // Only records the tapped position; the add button acts on it.
        mAdapter.setUnSupportBlueListener(new UnSupportBlueAdapter.UnSupportBlueListener() {
            @Override
            public void onItemClick(View view, int position) {
                //设置选中状态
                mSelected = position;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        tvAdd = findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(this);
    }

    /**
     * Refuses with a toast while Constants.bBlueScan reports a scan in progress; otherwise it
     * clears the previous results and asks Constants.reqBleScan to start a scan.
     */
    public void ScanBlueDevAction() {
        if (Constants.bBlueScan) {
            Toast.makeText(this, getString(R.string.scaning), Toast.LENGTH_SHORT).show();
            return;
        }

        mSearchDeviceList.clear();
        mAdapter.update(mSearchDeviceList);
        Constants.reqBleScan(SurveyDevAdapterDetailActivity.this, true);
    }

    @Override
    protected void onDestroy() {
        // Turns automatic scanning back on, after onCreate turned it off.
        Constants.bAutoBlueScan = true;
        Constants.softGateWayCheckWorkState(this, false);

        if (refreshBlueDevReceiver != null) {
            unregisterReceiver(refreshBlueDevReceiver);
        }

        super.onDestroy();
    }


    /**
     * Routes scan broadcasts by action: start turns on the radar, find passes the device and
     * manufacturer id from the extras to msgBlueFind, and fail and finish stop the radar.
     */
    public class RefreshBlueDevReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.BROAD_BLUESCAN_START.equals(intent.getAction())) {
                mRadarView.setSearching(true);
            } else if (Constants.BROAD_BLUESCAN_FIND.equals(intent.getAction())) {
                String strManufacturerId = intent.getStringExtra("data_bluescan_manufacturerId");
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("data_bluescan_bluetoothdevice");
                msgBlueFind(device, strManufacturerId);
            } else if (Constants.BROAD_BLUESCAN_FAIL.equals(intent.getAction())) {
                msgBlueScanFinish();

            } else if (Constants.BROAD_BLUESCAN_FINISH.equals(intent.getAction())) {
                msgBlueScanFinish();
            }
        }
    }

    private RefreshBlueDevReceiver refreshBlueDevReceiver = null;
    /**
     * The null check means the receiver is registered at most once, for the four scan actions;
     * onDestroy unregisters it.
     */
    public void registerRefreshBlueDev() {
        if (refreshBlueDevReceiver == null) {
            refreshBlueDevReceiver = new RefreshBlueDevReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_BLUESCAN_START);
            intentFilter.addAction(Constants.BROAD_BLUESCAN_FIND);
            intentFilter.addAction(Constants.BROAD_BLUESCAN_FAIL);
            intentFilter.addAction(Constants.BROAD_BLUESCAN_FINISH);
            registerReceiver(refreshBlueDevReceiver, intentFilter);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add:
                // Guards against an empty list, or an index left over after a rescan cleared the
                // list; in that case nothing is sent and the screen stays open.
                if (mSelected >= mSearchDeviceList.size())
                    return;
                try {
                    JSONObject jo = new JSONObject();
                    JSONObject joWorkOrderMsg = new JSONObject();
                    // Work order body: type 1 with workordermsg holding devmodel (the listed name,
                    // possibly empty) and devmac, the same fields the list screen reads back.
                    jo.put("type", 1);
                    jo.put("workordermsg", joWorkOrderMsg);
                    joWorkOrderMsg.put("devmodel", mSearchDeviceList.get(mSelected).getName());
                    joWorkOrderMsg.put("devmac", mSearchDeviceList.get(mSelected).getSsid());

                    HT2CApi.addWorkOrder(jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes right after sending, without waiting for the reply.
                finish();
                break;
        }
    }
}
