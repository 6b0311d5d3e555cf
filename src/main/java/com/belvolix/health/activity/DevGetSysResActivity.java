/*
 * Shows the live temperature of one device from the shared device list and refreshes it on a
 * timer. onCreate picks the device by the index in the "device_data" extra. It installs a reply
 * listener on HT2CResponse and builds a one-item group list to show the value. It then starts a
 * Handler loop that calls HT2CApi.getDevSysRes: first after 2 seconds, then every 5 seconds.
 * Replies arrive as JSON bytes and are parsed on the UI thread. onDestroy stops the loop and
 * clears the listener.
 */
package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DevGetSysResActivity extends AppCompatActivity {

    private DevManage mDevManage;
    /**
     * Index into Constants.mManageDeviceList; stays 0 when the intent has no "device_data" extra.
     */
    private int mDeviceIdex = 0;

    private TextView tvStatusbar;
    Handler handler;
    Runnable runnable;

    private QMUIGroupListView mGroupListView;
    private QMUICommonListItemView itemTemperature;

    /**
     * Two fixed decimals, e.g. 36.5 becomes "36.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_get_sys_res);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams params = tvStatusbar.getLayoutParams();

        // Sizes the placeholder view to the status bar height, so content starts below the
        // translucent bar set on the next line.
        params.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = findViewById(R.id.tool_bar_back_devgetsysres);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.devgetsysres));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent != null)
        {
            mDeviceIdex = intent.getIntExtra("device_data", 0);
        }
        // The chosen entry supplies the devdbid sent with every poll.
        mDevManage = Constants.mManageDeviceList.get(mDeviceIdex);

        // The listener is set on the HT2CResponse class rather than on this instance, which is why
        // onDestroy sets it back to null.
        HT2CResponse.setGetDevSysResListener(new HT2CResponse.OnGetDevSysResListener() {
            @Override
            public void getdevsysres(byte[] bytes) {
                // The bytes are decoded with the platform default charset; the callback thread is
                // not assumed to be the UI thread, so view work is posted below.
                String result = new String(bytes);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsnobj = new JSONObject(result);
                            int nres = jsnobj.getInt("reqslt");
                            // The text changes only on reqslt 0 with a "sysres" object. For
                            // example, {"reqslt":0,"sysres":{"temperature":36.5}} shows "36.50℃".
                            // Any other reply leaves the previous text in place.
                            if ((nres == 0) && (jsnobj.has("sysres"))){
                                JSONObject jsnsr = jsnobj.getJSONObject("sysres");
                                if (jsnsr.has("temperature")){
                                    double dValue = jsnsr.getDouble("temperature");
                                    itemTemperature.setDetailText(df.format(dValue) + "\u2103");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        mGroupListView = findViewById(R.id.listview_devsysres);
        itemTemperature = mGroupListView.createItemView(getString(R.string.temperature));
        itemTemperature.setOrientation(1);

        View.OnClickListener sectionOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置点击状态的监听
                if (v instanceof QMUICommonListItemView) {
                }
            }
        };

        QMUIGroupListView.newSection(this)
                .setUseTitleViewForSectionSpace(false)
                .addItemView(itemTemperature, sectionOnClickListener)
                .addTo(mGroupListView);

        // Created on the main thread, so the runnable and its view-free API call run on the main
        // looper.
        handler = new Handler();
        runnable= new Runnable(){
               @Override
                   public void run() {
					// Request the device's system resources every 5 seconds
					Log.d("GetSysResThread","1");

					JSONObject jsnobj = new JSONObject();

                    try {
                        jsnobj.put("devdbid",mDevManage.getDevdbid());
                        HT2CApi.getDevSysRes(jsnobj.toString());
					} catch (JSONException e) {
					        e.printStackTrace();
					}
					// Re-posting itself keeps polling going until removeCallbacks runs.
					handler.postDelayed(this, 5000);
				}
			};

         // The first request goes out 2 seconds after creation, not immediately.
         handler.postDelayed(runnable, 2000);
    }

    @Override
    protected void onDestroy() {
       // Removes the pending poll so the runnable no longer fires or holds this activity after it
       // is destroyed.
       handler.removeCallbacks(runnable);
       // Cleared so late replies no longer reach this destroyed activity's views.
       HT2CResponse.setGetDevSysResListener(null);
       super.onDestroy();
    }
}
