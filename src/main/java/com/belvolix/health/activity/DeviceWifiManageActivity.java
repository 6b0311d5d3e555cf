/*
 * Shows and edits the Wi-Fi configurations stored for one managed device, chosen by an index into
 * Constants.mManageDeviceList. Add, edit and delete each send a JSON request through HT2CApi
 * carrying the device's devdbid. Replies come back through the four HT2CResponse listeners set in
 * onCreate. A get reply rebuilds the shared list on the UI thread, and add, modify and delete
 * replies each trigger a new get. maxID tracks the highest entry id seen and supplies ids for new
 * entries. The four listeners are set to null in onDestroy.
 */
package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.DeviceWifiListAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.DeviceWifiCfgEntity;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceWifiManageActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = DeviceWifiManageActivity.class.getSimpleName();

    private TextView tvStatusbar;
    private RecyclerView mRecyclerView;
    private Button bntAdd;
    /**
     * Index into Constants.mManageDeviceList; it defaults to 0 when the extra is absent.
     */
    private int mDeviceIdex = 0;
    /**
     * When null, no request is sent for refresh, add, edit or delete; the dialogs still close.
     */
    private DevManage mDevManage;
    private String curWifiSSID = "";
    private DeviceWifiListAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and then passed to
     * update.
     */
    private List<DeviceWifiCfgEntity> listDeviceWifiCfg = new ArrayList<>();
    /**
     * Highest dbid seen in any get reply; a refresh clears the list but never lowers this value.
     * Ids 1 and 3 leave it at 3, so the next added entry gets 4.
     */
    private int maxID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wifi_manage);

        // Translucent status bar
        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        // 状态栏高度
        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        layoutParams.height = statusBarHeight;

        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = findViewById(R.id.tool_bar_back_devicewifimanage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.wifimanage));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_device_wifi_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);

        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new DeviceWifiListAdapter(this,listDeviceWifiCfg);
        mAdapter.setOnDeviceWifiListListener(new DeviceWifiListAdapter.DeviceWifiListListener() {
            @Override
            public void onItemClick(View view, int position) {
                editWifiCfg(listDeviceWifiCfg.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Captured before the dialog opens, so the delete targets the entry that was
                // pressed; the list only changes when the delete reply triggers a refresh.
                final DeviceWifiCfgEntity delCfg = listDeviceWifiCfg.get(position);
                new QMUIDialog.MessageDialogBuilder(DeviceWifiManageActivity.this)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.delcheck))
                        .setSkinManager(QMUISkinManager.defaultInstance(getApplicationContext()))
                        .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                if (mDevManage != null) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("devdbid",mDevManage.getDevdbid());
                                        jsonObject.put("dbid",delCfg.getDbid());
                                        HT2CApi.delWifiCfg(jsonObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                dialog.dismiss();
                            }
                        })
                        .create(R.style.QMUI_Dialog).show();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // First update runs with the empty list and an empty SSID, before the intent extras are
        // read.
        mAdapter.update(curWifiSSID, listDeviceWifiCfg);

        bntAdd = (Button) findViewById(R.id.btn_add);
        bntAdd.setOnClickListener(this);

        Intent tmpIntent = getIntent();
        if (tmpIntent != null) {
            mDeviceIdex = tmpIntent.getIntExtra("device_data", 0);
            // Expects the index to fall within Constants.mManageDeviceList.
            mDevManage = Constants.mManageDeviceList.get(mDeviceIdex);
            curWifiSSID = tmpIntent.getStringExtra("wifi_ssid");
        }

        HT2CResponse.setOnGetWifiCfgListener(new HT2CResponse.OnGetWifiCfgListener() {
            @Override
            public void getwificfg(byte[] data) {
                // The reply bytes are decoded with the platform default charset; parsing and list
                // changes run on the UI thread because the adapter is updated there.
                String wificfg = new String(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonDevWifiCfg;
                        try {
                            jsonDevWifiCfg = new JSONObject(wificfg);
                            // A reply without a "wificfg" array leaves the list untouched; an
                            // entry missing id, ssid or password keeps the entity's default for
                            // that field.
                            if (jsonDevWifiCfg.has("wificfg")) {
                                JSONArray wifiCfgArray = jsonDevWifiCfg.getJSONArray("wificfg");
                                listDeviceWifiCfg.clear();
                                for (int i = 0; i < wifiCfgArray.length(); i++) {
                                    JSONObject jsonWifiCfg = wifiCfgArray.getJSONObject(i);
                                    DeviceWifiCfgEntity deviceWifiCfg = new DeviceWifiCfgEntity();
                                    if (jsonWifiCfg.has("id")) {
                                        deviceWifiCfg.setDbid(jsonWifiCfg.getInt("id"));
                                    }
                                    if (jsonWifiCfg.has("ssid")) {
                                        deviceWifiCfg.setSsid(jsonWifiCfg.getString("ssid"));
                                    }
                                    if (jsonWifiCfg.has("password")) {
                                        deviceWifiCfg.setPassword(jsonWifiCfg.getString("password"));
                                    }
                                    if (maxID < deviceWifiCfg.getDbid()) {
                                        maxID = deviceWifiCfg.getDbid();
                                    }
                                    // Appends to the list cleared just before this loop.
                                    listDeviceWifiCfg.add(deviceWifiCfg);
                                }
                                mAdapter.update(curWifiSSID, listDeviceWifiCfg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Add, modify and delete replies ignore their payload and simply fetch the full list
        // again.
        HT2CResponse.setOnAddWifiCfgListener(new HT2CResponse.OnAddWifiCfgListener() {
            @Override
            public void addwificfg(byte[] data) {
                refreseWifiCfg();
            }
        });
        HT2CResponse.setOnModWifiCfgListener(new HT2CResponse.OnModWifiCfgListener() {
            @Override
            public void modwificfg(byte[] data) {
                refreseWifiCfg();
            }
        });
        HT2CResponse.setOnDelWifiCfgListener(new HT2CResponse.OnDelWifiCfgListener() {
            @Override
            public void delwificfg(byte[] data) {
                refreseWifiCfg();
            }
        });
        // Initial fetch; the list fills in when the get listener above receives its reply.
        refreseWifiCfg();
    }

    /**
     * Clears the list on the UI thread, then sends a get request for the current device; the list
     * stays empty until the reply arrives.
     */
    private void refreseWifiCfg() {
        // Cleared on the UI thread, before the reply arrives. Nothing is fetched when no device is loaded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listDeviceWifiCfg.clear();
                mAdapter.update(curWifiSSID, listDeviceWifiCfg);
            }
        });
        if (mDevManage != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("devdbid",mDevManage.getDevdbid());
                HT2CApi.getWifiCfg(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null argument opens the dialog in add mode with empty fields; otherwise the fields are
     * filled from the entry and saving sends a modify request.
     */
    private void editWifiCfg(DeviceWifiCfgEntity deviceWifiCfg) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Non-cancelable, so only the two buttons close it.
        dialog.setCancelable(false);

        final View view = View.inflate(this, R.layout.dialog_devicewificfg, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_wificfg);
        final EditText etSSID = (EditText) view.findViewById(R.id.et_ssid);
        final EditText etPwd = (EditText) view.findViewById(R.id.et_password);
        Button btnOK = (Button) view.findViewById(R.id.btn_wificfg_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_wificfg_cancel);
        if (deviceWifiCfg != null) {
            tvTitle.setText(getString(R.string.editwificonfig));
            etSSID.setText(deviceWifiCfg.getSsid());
            etPwd.setText(deviceWifiCfg.getPassword());
        } else {
            tvTitle.setText(getString(R.string.addwificonfig));
        }
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SSID and password are sent exactly as typed, empty strings included.
                String ssid = etSSID.getText().toString();
                String pwd = etPwd.getText().toString();

                if (mDevManage != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("devdbid",mDevManage.getDevdbid());
                        jsonObject.put("ssid",ssid);
                        jsonObject.put("password",pwd);
                        // Editing keeps the entry's own dbid, while adding uses the next id after
                        // maxID.
                        if (deviceWifiCfg != null) {
                            jsonObject.put("dbid",deviceWifiCfg.getDbid());
                            HT2CApi.modWifiCfg(jsonObject.toString());
                        } else {
                            jsonObject.put("dbid",(maxID + 1));
                            // Bumped right away so two adds sent before any reply still get
                            // distinct ids, for example 3, then 4, then 5.
                            maxID = maxID + 1;
                            HT2CApi.addWifiCfg(jsonObject.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Closes whether or not a request was sent.
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Each of the four listeners set in onCreate is set to null as this screen is destroyed.
        HT2CResponse.setOnGetWifiCfgListener(null);
        HT2CResponse.setOnAddWifiCfgListener(null);
        HT2CResponse.setOnModWifiCfgListener(null);
        HT2CResponse.setOnDelWifiCfgListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // The limit of five counts only the entries currently loaded; while a refresh is
                // pending the list is empty and counts as 0.
                if (listDeviceWifiCfg.size() >= 5) {
                    Toast.makeText(this, getString(R.string.thanmax), Toast.LENGTH_LONG).show();
                    return;
                }
                editWifiCfg(null);
                break;
            default:
                break;
        }
    }
}
