/*
 * Shows a settings list with two switches, "work" and "automatch", and a row that opens
 * BlueDevActivity. The switch states are loaded from Constants.softGateWayWork and
 * Constants.softGateWayAutoMatch when the screen opens. Any toggle calls saveSet, which sends both
 * current switch states together to the HT2C library through modUserSet. The listeners are
 * attached only after the initial setChecked calls, so opening the screen sends no request. The
 * Bluetooth device row is drawn in red with a dot when Constants.subDevListRequiredShowCheck
 * reports the device list in Constants.mBlueDevList.
 */
package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftGateWaySettingActivity extends AppCompatActivity {

    private static final String TAG = "SoftGateWaySettingActivity";

    private TextView tvStatusbar;

    QMUIGroupListView mGroupListView;

    /**
     * Switch row whose state saveSet sends as "work"; it is also the only switch that decides
     * whether reqBleStopScan is called.
     */
    QMUICommonListItemView itemBlue;//蓝牙开关
    /**
     * Switch row whose state saveSet sends as "automatch".
     */
    QMUICommonListItemView itemAutoMatch;//蓝牙设备自动匹配开关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_gate_way_setting);

        // 状态栏
        tvStatusbar =(TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        // 标题栏
        Toolbar toolbar = findViewById(R.id.tool_bar_back_softgateway_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.general_setting));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGroupListView= (QMUIGroupListView) findViewById(R.id.listview_devsetting);

        QMUICommonListItemView itemBlueDev = mGroupListView.createItemView(getString(R.string.bluedev));
        itemBlueDev.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Only colors the row and adds the dot; the row stays clickable either way.
        if(Constants.subDevListRequiredShowCheck(Constants.mBlueDevList)){
            itemBlueDev.getTextView().setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            itemBlueDev.getDetailTextView().setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            itemBlueDev.setTipPosition(QMUICommonListItemView.TIP_POSITION_RIGHT);
            itemBlueDev.showRedDot(true);
        }

        itemBlue = mGroupListView.createItemView(getString(R.string.bluework));
        itemBlue.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        itemAutoMatch = mGroupListView.createItemView(getString(R.string.blueautomatch));
        itemAutoMatch.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);

        // These switches are set before the listeners below are attached; setting them afterwards
        // would call saveSet and send a request on every screen open.
        if(Constants.softGateWayWork){
            itemBlue.getSwitch().setChecked(true);
        }else{
            itemBlue.getSwitch().setChecked(false);
        }

        if(Constants.softGateWayAutoMatch){
            itemAutoMatch.getSwitch().setChecked(true);
        }else{
            itemAutoMatch.getSwitch().setChecked(false);
        }

        // Both switches use saveSet, which reads both switches again, so one toggle always sends
        // the full pair.
        itemBlue.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                saveSet();
            }
        });

        itemAutoMatch.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                saveSet();
            }
        });

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three rows share this listener, but only the device row starts an activity;
                // taps on the switch rows do nothing here.
                if (v instanceof QMUICommonListItemView) {
                    if (v == itemBlueDev) {
                        Intent intent = new Intent(SoftGateWaySettingActivity.this,BlueDevActivity.class);
                        startActivity(intent);
                    }
                }
            }
        };

        // Display order is work switch, automatch switch, then the device row, which differs from
        // the order the views were created in.
        QMUIGroupListView.newSection(this).setUseTitleViewForSectionSpace(false)
                .addItemView(itemBlue, onClickListener)
                .addItemView(itemAutoMatch, onClickListener)
                .addItemView(itemBlueDev, onClickListener).addTo(mGroupListView);

    }

    private void saveSet(){
        JSONObject reqJson=null;
        JSONObject setJson=null;
        JSONObject setInfoJson=null;

        try {
            reqJson=new JSONObject();
            setJson=new JSONObject();
            setInfoJson=new JSONObject();

            // The JSON values are taken from the switches at call time, not from the isChecked
            // argument of the listener.
            setJson.put("work", itemBlue.getSwitch().isChecked());
            setJson.put("automatch", itemAutoMatch.getSwitch().isChecked());

            // The request body is
            // {"setinfo":{"softgateway":{"work":…,"automatch":…}},"settype":3}. For example, work
            // on and automatch off gives "work":true,"automatch":false.
            setInfoJson.put("softgateway",setJson);
            reqJson.put("setinfo",setInfoJson);
            reqJson.put("settype",3);
            Log.d("modUserSet", reqJson.toString());
            // Sent only when all the puts succeed, because a JSONException skips straight to the
            // catch.
            HT2CApi.modUserSet(reqJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when building the JSON failed. Turning the work switch off makes no call here.
        if(itemBlue.getSwitch().isChecked()){
            Constants.reqBleStopScan(this,false);
        }

    }

}
