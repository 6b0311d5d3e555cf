/*
 * Shows a selected member's blood-oxygen history in three tabbed fragments (statistics, list and
 * trend) that share one list held by the activity. A spinner picks a 7-, 30- or 90-day window,
 * saves the choice in preferences and turns it into a JSON filter. A REFRESH_HISTORY_ACTION
 * broadcast clears the list and queries the database with that filter. The database callback
 * parses each stored record, merges in the newest real-time reading and raises each fragment's
 * mBSetData. A 100 ms polling runnable asks the list fragment to refresh about half a second after
 * a record deletion or a BROAD_MODEVENT_RESPONSE broadcast resets its counter.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.BloodOxygenCountFragment;
import com.belvolix.health.fragment.BloodOxygenListFragment;
import com.belvolix.health.fragment.BloodOxygenTrendFragment;
import com.belvolix.health.utils.DateUtils;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodOxygenHistoryActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = "BloodOxygenHistoryActivity";
    private QMUITabSegment mTabSegment;
    private ViewPager mViewPager;
    private TextView tvStatusbar;
    private ImageView ivBack;
    private TextView tvBack;
    private SPUtils mSpUtils;
    private Spinner spinnerDay;
    private String[] mTitles = new String[3];   // 数组数量有几个tab页，就声明多长
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Labels for the day-window spinner; indexes 0, 1 and 2 map to the 7-, 30- and 90-day windows
     * in onItemSelected, and that index is what gets persisted.
     */
    private String[] arrSpinnerDay = new String[3];
    /**
     * JSON query built by the spinner listener and read by mRefreshHandler; it stays null until a
     * window has been selected, and keeps its last value when the member lookup fails.
     */
    private String filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_oxygen_history);

        mTitles[0] = getString(R.string.stat);
        mTitles[1] = getString(R.string.list);
        mTitles[2] = getString(R.string.trend);
        arrSpinnerDay[0] = getString(R.string.sevenday);
        arrSpinnerDay[1] = getString(R.string.thirtyday);
        arrSpinnerDay[2] = getString(R.string.ninetyday);

        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // The bar view gets the system status-bar height so that, once the window is made
        // translucent, its drawable fills the area behind the status bar.
        ViewGroup.LayoutParams lp = tvStatusbar.getLayoutParams();
        lp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        ivBack = (ImageView) findViewById(R.id.iv_back_bloodoxygen_history);
        tvBack = (TextView) findViewById(R.id.tv_back_bloodoxygen_history);
        spinnerDay = (Spinner) findViewById(R.id.spinner_bloodoxygen_history);
        mTabSegment = (QMUITabSegment) findViewById(R.id.tabSegmentBloodOxygenHistory);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_bloodoxygen_history);


        ivBack.setOnClickListener(this);

        mSpUtils = new SPUtils(this.getApplicationContext(), "config");
        // Spinner index saved on the previous visit, written back in onItemSelected under the same
        // key.
        int day = mSpUtils.getInt("queryevent_day_bloodoxygen");

        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
        // With no selected member the name stays empty, so the title is just the joined strings.
        String name = "";
        if(surveyMemberEntity != null){
            name = surveyMemberEntity.getNickname();
        }
        tvBack.setText(name + getString(R.string.of) + getString(R.string.bloodoxygen));

        // Kept in fields because the spinner listener, the database callback and the timer reach
        // these fragments directly.
        mBloodOxygenCountFragment = BloodOxygenCountFragment.newInstance(getString(R.string.stat), "");
        mBloodOxygenListFragment = BloodOxygenListFragment.newInstance(getString(R.string.list), "");
        mBloodOxygenTrendFragment = BloodOxygenTrendFragment.newInstance(getString(R.string.trend), "");
        mFragments.add(mBloodOxygenCountFragment);
        mFragments.add(mBloodOxygenListFragment);
        mFragments.add(mBloodOxygenTrendFragment);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, arrSpinnerDay);
        spinnerDay.setAdapter(adapter);
        // The selection is set before the listener is attached, but the Spinner still reports the
        // selected position to the listener once it is laid out, which builds the first filter.
        spinnerDay.setSelection(day);

        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Clears the shared list at once, before the chosen position has been checked.
                mBloodOxygenEntityList.clear();
                String endtime = DateUtils.getStringDate_V20(new Date(),false);
                mSpUtils.putInt("queryevent_day_bloodoxygen", position);
                Date date;
                // The (long) cast on the first factor makes the whole product long: 30 days is
                // 2,592,000,000 ms and 90 days is 7,776,000,000 ms, both above Integer.MAX_VALUE
                // (2,147,483,647), so int arithmetic would overflow; 7 days (604,800,000) would
                // fit either way.
                if(position == 0) {
                    date = new Date(new Date().getTime() - (long)1000*60*60*24*7);
                }else if(position == 1){
                    date = new Date(new Date().getTime() - (long)1000*60*60*24*30);
                }else if(position == 2){
                    date = new Date(new Date().getTime() - (long)1000*60*60*24*90);
                }else{
                    // Positions beyond the three entries stop here, after the list has been
                    // cleared and the index saved.
                    return;
                }
                SurveyMemberEntity surveyMemberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                // Without a member the filter is not rebuilt, so any earlier filter stays in
                // place.
                if(surveyMemberEntity == null){
                    Toast.makeText(BloodOxygenHistoryActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                    return;
                }
                String starttime = DateUtils.getStringDate_V20(date, true);
                JSONObject json = new JSONObject();
                try {
                    json.put("starttime", starttime);
                    json.put("endtime", endtime);
                    json.put("surveytype", 3);
                    json.put("surveymemberid", surveyMemberEntity.getDbid());
                    // The filter is stored before the list fragment is asked to refresh, so
                    // anything that reads it during that refresh sees the new window.
                    filter = json.toString();
                    mBloodOxygenListFragment.refreshList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        QMUITabBuilder tabBuilder = mTabSegment.tabBuilder();
        mTabSegment.addTab(tabBuilder
                .setText(getString(R.string.stat))
                .build(this));
        mTabSegment.addTab(tabBuilder
                .setText(getString(R.string.list))
                .build(this));
        mTabSegment.addTab(tabBuilder
                .setText(getString(R.string.trend))
                .build(this));
        int space = QMUIDisplayHelper.dp2px(this, 16);

        int indicatorWidth = QMUIDisplayHelper.dp2px(this, 2);
        QMUITabIndicator indicator = new QMUITabIndicator(indicatorWidth, false, true);
        mTabSegment.setIndicator(indicator);
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mViewPager);
        mTabSegment.setPadding(space, 0, space, 0);
        mTabSegment.addOnTabSelectedListener(new QMUIBasicTabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {

            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }

            @Override
            public void onDoubleTap(int index) {

            }
        });

        // Setting nTimer to 0 restarts the countdown in runnableTimer, which calls refreshList on
        // the fifth tick, roughly 500 ms later; this listener is set on HT2CResponse itself and is
        // cleared in onDestroy.
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] bytes) {
                nTimer = 0;
            }
        });

        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> surveyRecords) {
                // Records are appended in the order the database returns them, after whatever the
                // list already holds.
                if(surveyRecords.size() > 0) {
                    for (int j = 0; j < surveyRecords.size(); j++) {
                        LogUtil.d(TAG, "setOnEventListener2:"  + j);
                        SurveyRecord surveyRecord = surveyRecords.get(j);
                        JSONObject json = null;
                        // If the content is not valid JSON, json stays null and is still handed to
                        // the parser; only non-null results are added.
                        try {
                            json = new JSONObject(surveyRecord.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BloodOxygenEventEntity bloodOxygenEntity = EventJsonParse.EventJsonParse_BloodOxygen(json, 2);
                        if(bloodOxygenEntity != null) {
                            LogUtil.d(TAG, "setOnEventListener3:" + j);
                            mBloodOxygenEntityList.add(bloodOxygenEntity);
                        }
                    }
                }
                Log.d("realTimeToLog", "start");
                SurveyMemberEntity surveyMemberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if(surveyMemberEntity != null) {
                    // Each real-time entry whose type is blood oxygen and whose member ID matches
                    // the selected member contributes at most its newest reading, the last element
                    // of its list.
                    for(int i = 0; i < Constants.list_RealTimeSurveyEntity.size(); i++){
                        if(Constants.list_RealTimeSurveyEntity.get(i).getSurveyType() == DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN){
                            if(Constants.list_RealTimeSurveyEntity.get(i).getSurveyMemberID() == surveyMemberEntity.getDbid()){
                                if(Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.isEmpty()) {
                                    continue;
                                }
                                BloodOxygenEventEntity bloodOxygenEventEntity = Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.get(Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.size() - 1);
                                Log.d("realTimeToLog", "dbid1=" + bloodOxygenEventEntity.getDbid());
                                // 历史记录为空时，实时记录直接加入
                                if(mBloodOxygenEntityList.isEmpty()) {
                                    mBloodOxygenEntityList.add(bloodOxygenEventEntity);
                                    continue;
                                }
                                Log.d("realTimeToLog", "dbid2=" + mBloodOxygenEntityList.get(mBloodOxygenEntityList.size() - 1).getDbid());
                                Log.d("realTimeToLog", "dbid3=" + mBloodOxygenEntityList.get(0).getDbid());
                                // A real-time reading goes to the front only when its dbid exceeds
                                // both ends of the list, so the test holds whether the history
                                // runs oldest-first or newest-first; with history dbids 20 … 15,
                                // dbid 22 is inserted at index 0, while 20 or 18 is skipped, which
                                // keeps a reading already loaded from the database from appearing
                                // twice.
                                if(bloodOxygenEventEntity.getDbid() > mBloodOxygenEntityList.get(mBloodOxygenEntityList.size() - 1).getDbid() && bloodOxygenEventEntity.getDbid() > mBloodOxygenEntityList.get(0).getDbid()) {
                                    mBloodOxygenEntityList.add(0, bloodOxygenEventEntity);
                                }
                            }
                        }
                    }
                }
                Log.d("realTimeToLog", "end");
                LogUtil.d(TAG, "setOnEventListener4:" + mBloodOxygenEntityList.size());
                // The flags are raised only once the merged list is complete, after both the
                // database rows and the real-time readings are in.
                if(mBloodOxygenCountFragment != null)
                    mBloodOxygenCountFragment.mBSetData = true;
                if(mBloodOxygenListFragment != null)
                    mBloodOxygenListFragment.mBSetData = true;
                if(mBloodOxygenTrendFragment != null)
                    mBloodOxygenTrendFragment.mBSetData = true;
            }
        });
        registerRefreshHistory();

        // nTimer starts at 100, so nothing refreshes until a deletion or a BROAD_MODEVENT_RESPONSE
        // resets it to 0; the fifth tick after that calls refreshList exactly once.
        handlerTimer = new Handler();
        runnableTimer = new Runnable(){
            @Override
            public void run() {
                if(nTimer < 1000) {
                    nTimer++;
                    if(nTimer == 5) {
                        mBloodOxygenListFragment.refreshList();
                    }
                }
                // Counting stops at 1000, but the runnable keeps re-posting itself every 100 ms
                // until onDestroy removes it.
                handlerTimer.postDelayed(this, 100);
            }
        };
        handlerTimer.postDelayed(runnableTimer, 100);

    }

    /**
     * Assigned in onCreate; read by the spinner listener, the database callback and the timer.
     */
    private BloodOxygenCountFragment mBloodOxygenCountFragment = null;
    private BloodOxygenListFragment mBloodOxygenListFragment = null;
    private BloodOxygenTrendFragment mBloodOxygenTrendFragment = null;

    /*******************************************************************************
     ** 以下是ViewPager的适配器
     ******************************************************************************/
    private class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages come from mFragments and titles from mTitles by the same index, so both must keep
         * the same length and order as the three tabs added in onCreate.
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }

    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * Starts above the trigger value 5, so no timed refresh happens before the first reset.
     */
    int nTimer = 100;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_bloodoxygen_history) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending member IDs in waitSyncSurveyMemberID trigger a SURVEYRECORD_MOD_ACTION
        // broadcast, limited to this app's package, before the screen closes.
        if(Constants.waitSyncSurveyMemberID.size() > 0) {
            Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // The receiver, the deletion listener and the polling runnable are released before
        // super.onDestroy so none of them calls back into a finished activity; unregisterReceiver
        // relies on the registration made in onCreate.
        unregisterReceiver(refreshHistoryReceiver);
        HT2CResponse.setOnSurveyRecordDelListener(null);
        handlerTimer.removeCallbacks(runnableTimer);
        super.onDestroy();
    }

    private List<BloodOxygenEventEntity> mBloodOxygenEntityList = new ArrayList<>();
    /**
     * Returns the live list, not a copy, so every clear and refill here is seen by callers holding
     * it.
     */
    public List<BloodOxygenEventEntity> getBloodOxygenEntityList(){
        return mBloodOxygenEntityList;
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so queries start there.
     */
    private Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The list is cleared before queryRecord so the callback's appends start from empty;
            // filter is still null if no window has been selected yet.
            mBloodOxygenEntityList.clear();
            dataBase.queryRecord(filter);
        }
    };

    //通知更新广播接收器
    private RefreshHistoryReceiver refreshHistoryReceiver = null;

    //注册通知更新广播接收器
    public void registerRefreshHistory() {
        // The null check keeps repeated calls from registering the receiver twice.
        if (refreshHistoryReceiver == null) {
            refreshHistoryReceiver = new RefreshHistoryReceiver();
            IntentFilter intentFilter=new IntentFilter();
            // Priority only affects ordered broadcasts; normal broadcasts reach every receiver
            // regardless.
            intentFilter.setPriority(1000);//设置优先级
            intentFilter.addAction(Constants.REFRESH_HISTORY_ACTION);
            intentFilter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, intentFilter);//动态注册广播接收器
        }
    }

    //接收外部要求刷新ui的通知
    public class RefreshHistoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh request is posted through mRefreshHandler rather than queried here, while
            // BROAD_MODEVENT_RESPONSE only restarts the timer countdown.
            if(Constants.REFRESH_HISTORY_ACTION.equals(intent.getAction())) {
                Message msg = mRefreshHandler.obtainMessage();
                mRefreshHandler.sendMessage(msg);
            }else if(Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())) {
                nTimer = 0;
            }
        }

    }

}
