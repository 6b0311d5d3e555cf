/*
 * Shows the selected survey member's uric acid history in a pager of count, list and trend
 * fragments, with a spinner that picks a 7, 30 or 90 day window. Picking a window builds a JSON
 * query filter, stores it in the public filter field and asks the list fragment to refresh. A
 * refresh-history broadcast clears mList and runs dataBase.queryRecord(filter); the database
 * callback parses each record into mList and sets mBSetData on all three fragments, which read the
 * list through getUricAcidEventEntityList. A 100 ms polling runnable counts nTimer upward, and a
 * record-delete response or modify-event broadcast resets it to 0 so the list is refreshed five
 * ticks later.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.health.fragment.UricAcidCountFragment;
import com.belvolix.health.fragment.UricAcidListFragment;
import com.belvolix.health.fragment.UricAcidTrendFragment;
import com.belvolix.health.utils.DateUtils;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UricAcidHistoryActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = "UricAcidHistoryActivity";

    private TextView tvStatusbar, tvBack;
    private ImageView ivBack;
    private Spinner spinnerDay;
    private SPUtils mSpUtils;

    private QMUITabSegment mTabSegment;
    private ViewPager mViewPager;

    /**
     * Page titles, indexed by pager position; the order must match mFragments, because
     * getPageTitle and getItem use the same position.
     */
    private String[] mTitles = new String[3];
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Spinner labels for the 7, 30 and 90 day windows; the selected position is saved to
     * preferences and restored on the next launch.
     */
    private String[] arrSpinnerDay = new String[3];
    /**
     * Shared result list, cleared before each query and filled by the database callback; fragments
     * get this same instance, not a copy.
     */
    private List<UricAcidEventEntity> mList = new ArrayList<UricAcidEventEntity>();
    private UricAcidCountFragment mUricAcidCountFragment;
    private UricAcidListFragment mUricAcidListFragment;
    private UricAcidTrendFragment mUricAcidTrendFragment;
    /**
     * Tick counter for the polling runnable. Starting at 100 means the refresh at tick 5 does not
     * fire until a delete or modify response resets it to 0.
     */
    int nTimer = 100;

    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * JSON query built by the spinner listener; the refresh handler passes whatever value the last
     * successful selection stored.
     */
    public String filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uric_acid_history);

        mTitles[0] = getString(R.string.stat);
        mTitles[1] = getString (R.string.list);
        mTitles[2] = getString(R.string.trend);

        arrSpinnerDay[0] = getString(R.string.sevenday);
        arrSpinnerDay[1] = getString(R.string.thirtyday);
        arrSpinnerDay[2] = getString(R.string.ninetyday);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        int statusHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        tvStatusbar.getLayoutParams().height = statusHeight;
        QMUIStatusBarHelper.translucent(this);

        ivBack = (ImageView)findViewById(R.id.iv_back_uricacid_history);
        tvBack = (TextView)findViewById(R.id.tv_back_uricacid_history);
        spinnerDay = (Spinner)findViewById(R.id.spinner_uricacid_history);
        ivBack.setOnClickListener(this);

        mSpUtils = new SPUtils(getApplicationContext(), "config");
        // Restores the last chosen window position, which is written back by the spinner listener.
        int day = mSpUtils.getInt("queryevent_day_uricacid");

        SurveyMemberEntity member = Constants.getSelectedSurveyMember();
        String name = "";
        if (member != null) {
            name = member.getNickname();
        }
        tvBack.setText(name + getString(R.string.of) + getString(R.string.uricacid));

        mTabSegment = findViewById(R.id.tabSegmenturicacidHistory);
        mViewPager = findViewById(R.id.view_pager_uricacid_history);

        mUricAcidCountFragment = UricAcidCountFragment.newInstance(getString(R.string.stat), "");
        mUricAcidListFragment = UricAcidListFragment.newInstance(getString(R.string.list), "");
        mUricAcidTrendFragment = UricAcidTrendFragment.newInstance(getString(R.string.trend), "");
        mFragments.add(mUricAcidCountFragment);
        mFragments.add(mUricAcidListFragment);
        mFragments.add(mUricAcidTrendFragment);

        ArrayAdapter<String> spinner_BTAdapter = new ArrayAdapter<String>(UricAcidHistoryActivity.this, R.layout.spinner_list_item, arrSpinnerDay);
        spinnerDay.setAdapter(spinner_BTAdapter);
        spinnerDay.setSelection(day);
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Date dtEnd = new Date();   //结束时间
                Date dtStart;    //开始时间

                String endTime_1= DateUtils.getStringDate_V20(dtEnd, false);
                // The position is saved before the switch, so it is stored even when the default
                // branch returns without building a filter.
                mSpUtils.putInt("queryevent_day_uricacid", position);
                long time = 0; //开始时间的毫秒数
                switch (position) {
                    case 0: //7天,一个星期
                        // Window length in milliseconds, for example 7 days = 1000*60*60*24*7 =
                        // 604,800,000. The 1000L keeps the arithmetic in long, since 90 days
                        // (7,776,000,000) would overflow int.
                        time = new Date().getTime() - 1000L*60*60*24*7;
                        dtStart = new Date(time);
                        break;
                    case 1: //30天
                        time = new Date().getTime() - 1000L*60*60*24*30;
                        dtStart = new Date(time);
                        break;
                    case 2: //90天
                        time = new Date().getTime() - 1000L*60*60*24*90;
                        dtStart = new Date(time);
                        break;
                    default:
                        return;
                }

                // Without a selected member no filter is built: a toast is shown, and the previous
                // filter and list stay as they were.
                SurveyMemberEntity entity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if(null == entity) {
                    Toast.makeText(UricAcidHistoryActivity.this, getString(R.string.illegaluser),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String startTime_1 = DateUtils.getStringDate_V20(dtStart, true);
                JSONObject jsonObj = new JSONObject();
                try {
                    // Clears the old window's entries before the list fragment refreshes, so the
                    // results of two windows are not mixed.
                    mList.clear();
                    jsonObj.put("starttime", startTime_1);
                    jsonObj.put("endtime", endTime_1);
                    // Survey type 11 matches the type the record edit screen writes for uric acid
                    // readings.
                    jsonObj.put("surveytype", 11);
                    jsonObj.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());
                    filter = jsonObj.toString();
                    mUricAcidListFragment.refreshList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        // 配置 TabSegment
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        mTabSegment.addTab(builder
                .setText(getString(R.string.list))
                .build(this));

        mTabSegment.addTab(builder
                .setText(getString(R.string.trend))
                .build(this));

        int space = QMUIDisplayHelper.dp2px(this, 16);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true));
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mViewPager);
        mTabSegment.setPadding(space, 0, space, 0);

        // A record-delete response resets the counter, so the polling runnable refreshes the list
        // about 500 ms later. The listener is static on HT2CResponse and is cleared in onDestroy.
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] bytes) {
                nTimer = 0;
            }
        });

        // Runs when a query finishes. A record whose content fails to parse leaves record null,
        // and only non-null parsed entities are added to mList.
        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> dtos) {
                if(dtos.size() > 0) {
                    for(int i=0;i<dtos.size();i++) {
                        SurveyRecord dto = dtos.get(i);
                        JSONObject record = null;
                        try {
                            record = new JSONObject(dto.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UricAcidEventEntity entity = EventJsonParse.EventJsonParse_UricAcid(record);
                        if(null != entity) {
                            mList.add(entity);
                        }
                    }
                }
                // The fragment flags are set even when the query returned nothing, so each
                // fragment still sees that fresh, possibly empty, data is ready.
                if (mUricAcidCountFragment!=null) {
                    mUricAcidCountFragment.mBSetData = true;
                }
                if (mUricAcidListFragment!=null) {
                    mUricAcidListFragment.mBSetData = true;
                }
                if (mUricAcidTrendFragment!=null) {
                    mUricAcidTrendFragment.mBSetData = true;
                }
            }
        });
        //注册刷新历史数据的广播接收器
        registerRefreshHistory();

        handlerTimer = new Handler();
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                // Trace after a reset to 0: ticks raise nTimer to 1 through 5, and at 5 (about 500
                // ms) the list refreshes once. Counting stops at 1000, but the runnable keeps
                // rescheduling until onDestroy removes it.
                if (nTimer < 1000) {
                    nTimer++;
                    if (nTimer == 5) {
                        mUricAcidListFragment.refreshList();
                    }
                }
                // Reposts itself every 100 ms, so this single runnable forms the whole polling
                // loop.
                handlerTimer.postDelayed(this, 100);
            }
        };
        handlerTimer.postDelayed(runnableTimer, 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_uricacid_history:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 有待同步的成员时发送同步广播
        if (Constants.waitSyncSurveyMemberID.size() > 0) {
            Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // The receiver is always registered in onCreate, so it is non-null here. The timer and
        // static listener are also removed, so neither keeps running against the destroyed
        // activity.
        unregisterReceiver(refreshHistoryReceiver);
        handlerTimer.removeCallbacks(runnableTimer);
        HT2CResponse.setOnSurveyRecordDelListener(null);
        super.onDestroy();
    }

    /**
     * Returns the live list that the database callback fills, so callers see later additions and
     * clears.
     */
    public List<UricAcidEventEntity> getUricAcidEventEntityList() {
        return mList;
    }

    /**
     * Serves the three fragments built in onCreate, in the same order as mTitles.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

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

    private RefreshHistoryReceiver refreshHistoryReceiver = null;

    // 刷新历史数据的广播接收器
    public class RefreshHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh request is queued to the handler instead of querying here. A modify-event
            // response only restarts the timer countdown.
            if (Constants.REFRESH_HISTORY_ACTION.equals(intent.getAction())) {
                Message message = mRefreshHandler.obtainMessage();
                mRefreshHandler.sendMessage(message);
            } else if (Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())) {
                nTimer = 0;
            }
        }
    }

    /**
     * Handler created during activity construction on the main thread. Each message clears mList
     * and requeries with the current filter, so the callback rebuilds the list from scratch.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mList.clear();
            dataBase.queryRecord(filter);
        }
    };

    public void registerRefreshHistory() {
        // The null check makes repeated calls register only one receiver for both actions.
        if(refreshHistoryReceiver==null) {
            refreshHistoryReceiver = new RefreshHistoryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1000); // 设置优先级
            filter.addAction(Constants.REFRESH_HISTORY_ACTION);
            filter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, filter);
        }
    }

}
