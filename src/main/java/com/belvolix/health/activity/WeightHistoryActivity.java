/*
 * Shows the selected member's weight history in stat, list and trend fragments that share one
 * event list. A spinner picks a window of the last 7, 30 or 90 days, and each choice is saved and
 * turned into a JSON query filter for weight records (survey type 9). A REFRESH_HISTORY_ACTION
 * broadcast clears the list and runs that filter against the inherited database helper. The
 * results are parsed into WeightEventEntity items, and each fragment's mBSetData flag is raised. A
 * 100 ms ticker refreshes the list fragment about half a second after a record-delete callback or
 * a BROAD_MODEVENT_RESPONSE broadcast resets its counter.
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
import com.belvolix.health.entity.WeightEventEntity;
import com.belvolix.health.fragment.WeightCountFragment;
import com.belvolix.health.fragment.WeightListFragment;
import com.belvolix.health.fragment.WeightTrendFragment;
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

public class WeightHistoryActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = WeightHistoryActivity.class.getSimpleName();

    private ImageView ivBack;
    private TextView tvBack;
    private QMUITabSegment mTabSegment;
    private ViewPager mViewPager;

    private WeightCountFragment mWeightCountFragment;
    private WeightListFragment mWeightListFragment;
    private WeightTrendFragment mWeightTrendFragment;
    /**
     * The titles are indexed by pager position and must stay in the same order as mFragments: 0
     * stat, 1 list, 2 trend.
     */
    private String[] mTitles = new String[3];

    private Spinner spinnerDay;
    private String[] arrSpinnerDay = new String[3];

    /**
     * Shared with the fragments through getWeightEventEntityList. It is cleared before each query
     * and refilled by the database callback, so the same list object is kept and only its contents
     * change.
     */
    private List<WeightEventEntity> mList = new ArrayList<WeightEventEntity>();

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * The JSON filter from the latest spinner choice. The refresh handler reuses it, so it must be
     * set before a REFRESH_HISTORY_ACTION broadcast arrives.
     */
    public String filter;

    private SPUtils mSpUtils;

    //状态栏
    private TextView tvStatusbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_history);

        mTitles[0] = getString(R.string.stat);
        mTitles[1] = getString(R.string.list);
        mTitles[2] = getString(R.string.trend);
        arrSpinnerDay[0] = getString(R.string.sevenday);
        arrSpinnerDay[1] = getString(R.string.thirtyday);
        arrSpinnerDay[2] = getString(R.string.ninetyday);

        //状态栏
        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(WeightHistoryActivity.this);
        QMUIStatusBarHelper.translucent(this);

        ivBack = (ImageView) findViewById(R.id.iv_back_weight_history);
        tvBack = (TextView) findViewById(R.id.tv_back_weight_history);
        spinnerDay = (Spinner) findViewById(R.id.spinner_weight_history);

        ivBack.setOnClickListener(this);

        mSpUtils = new SPUtils(getApplicationContext(), "config");
        // The saved window index (0 for 7 days, 1 for 30, 2 for 90) restores the spinner choice
        // from the last visit.
        int select = mSpUtils.getInt("queryevent_day_weight");

        // With no selected member the title starts with an empty nickname instead of failing.
        SurveyMemberEntity member = Constants.getSelectedSurveyMember();
        String nickname = "";
        if(member != null) nickname = member.getNickname();
        String name = nickname + getString(R.string.of) + getString(R.string.weight);
        tvBack.setText(name);

        mTabSegment = (QMUITabSegment) findViewById(R.id.tabSegmentWeightHistory);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_weight_history);

        mWeightCountFragment = WeightCountFragment.newInstance(getString(R.string.stat), "");
        mWeightListFragment = WeightListFragment.newInstance(getString(R.string.list), "");
        mWeightTrendFragment = WeightTrendFragment.newInstance(getString(R.string.trend), "");
        mFragments.add(mWeightCountFragment);
        mFragments.add(mWeightListFragment);
        mFragments.add(mWeightTrendFragment);


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, arrSpinnerDay);
        spinnerDay.setAdapter(adapter);
        spinnerDay.setSelection(select);
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The end of the window is now and the start is derived below. The boolean passed
                // to the formatter differs for the two ends.
                String enddate = DateUtils.getStringDate_V20(new Date(), false);
                Date sdate = null;
                mSpUtils.putInt("queryevent_day_weight", position);
                // Offsets are whole days in milliseconds. Position 0 gives 7 × 86,400,000 =
                // 604,800,000 ms, position 1 gives 30 days = 2,592,000,000 ms, and position 2
                // gives 90 days = 7,776,000,000 ms. Any other position changes nothing.
                if (position == 0) {
                    sdate = new Date(new Date().getTime() - 604800000L);
                } else if (position == 1) {
                    sdate = new Date(new Date().getTime() - 2592000000L);
                } else if (position == 2) {
                    sdate = new Date(new Date().getTime() - 7776000000L);
                } else {
                    return;
                }

                // The choice is saved before this check, so an invalid member still updates the
                // stored window but builds no filter.
                SurveyMemberEntity surveyMember = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if(surveyMember == null) {
                    Toast.makeText(WeightHistoryActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                    return;
                }

                String startdate = DateUtils.getStringDate_V20(sdate, true);

                JSONObject jsonObject = new JSONObject();

                try {
                    mList.clear();

                    jsonObject.put("starttime", startdate);
                    jsonObject.put("endtime", enddate);
                    jsonObject.put("surveytype", 9);
                    // Survey type 9 together with the selected member's dbid limits the query to
                    // that member's weight records in the window.
                    jsonObject.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());
                    filter = jsonObject.toString();

                    Log.d(TAG, "mRefreshHandler:refreshList1");
                    // The list is cleared at the start of the try block, so the list fragment is
                    // asked to refresh against an empty list and the new filter.
                    mWeightListFragment.refreshList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        QMUITabBuilder tabBuilder = mTabSegment.tabBuilder();
        mTabSegment.addTab(tabBuilder.setText(getString(R.string.list)).build(this));
        mTabSegment.addTab(tabBuilder.setText(getString(R.string.trend)).build(this));

        int space = QMUIDisplayHelper.dp2px(this, 16);
        QMUITabIndicator tabIndicator = new QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true);
        mTabSegment.setIndicator(tabIndicator);
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mViewPager);
        mTabSegment.setPadding(space, 0, space, 0);

        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] bytes) {
                Log.d(TAG, "surveyrecorddels");
                // Resetting the counter to 0 restarts the ticker's count, so the list refreshes
                // about 500 ms after a record is deleted.
                nTimer = 0;
            }
        });

        // Each returned record holds JSON text in its content. Entries that the weight parser
        // returns as null are skipped, and the rest are appended to the shared list.
        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> list) {
                Log.d(TAG, "mRefreshHandler:event:");

                if (list.size() > 0)
                for (int i = 0; i < list.size(); i++) {
                    SurveyRecord surveyRecord = list.get(i);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(surveyRecord.getContent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    WeightEventEntity weightEventEntity = EventJsonParse.EventJsonParse_Weight(json);
                    if (weightEventEntity != null) {
                        mList.add(weightEventEntity);
                    }
                }

                // The fragments are not told to redraw here. Raising each mBSetData flag marks
                // that new data is in mList for them to pick up.
                if(mWeightCountFragment != null)
                    mWeightCountFragment.mBSetData = true;
                if(mWeightListFragment != null)
                    mWeightListFragment.mBSetData = true;
                if(mWeightTrendFragment != null)
                    mWeightTrendFragment.mBSetData = true;
            }
        });


        registerRefreshHistory();

        // 每100ms计数一次，计数到5时刷新列表
        handlerTimer = new Handler();
        // The counter starts at 100, so no refresh happens until something resets it to 0. After
        // that the refresh fires exactly once, on the fifth tick (about 500 ms). Counting stops at
        // 1000, but the runnable keeps rescheduling itself every 100 ms until onDestroy removes
        // it.
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                if(nTimer < 1000) {
                    nTimer++;

                    if(nTimer == 5) {
                        Log.d(TAG, "mRefreshHandler:refreshList2");
                        mWeightListFragment.refreshList();
                    }
                }
                handlerTimer.postDelayed(this, 100);
            }
        };
        handlerTimer.postDelayed(runnableTimer, 100);
    }
    /**
     * Ticker counter. Read and written on the main thread by the runnable, the delete callback and
     * the broadcast receiver.
     */
    int nTimer = 100;
    Handler handlerTimer;
    Runnable runnableTimer;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_weight_history) {
            finish();
        }
    }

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

    @Override
    protected void onDestroy() {
        // If member IDs are still waiting to sync, a broadcast limited to this app's package
        // reports that survey records changed.
        if (Constants.waitSyncSurveyMemberID.size() > 0) {
            Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        unregisterReceiver(refreshHistoryReceiver);
        // Without removing the callback, the self-rescheduling runnable would keep running and
        // touch the fragments after the activity is gone.
        handlerTimer.removeCallbacks(runnableTimer);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. It empties the shared list, then queries with the current filter,
     * and the results come back through the DataBaseRecordResponse set in onCreate.
     */
    private Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "mRefreshHandler");
            mList.clear();
            dataBase.queryRecord(filter);
        };
    };

    /***
     * 传递参数mList
     */
    public List<WeightEventEntity> getWeightEventEntityList() {
        // The same list instance the activity fills, so callers see later clears and additions.
        return mList;
    }

    public class RefreshHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A history refresh goes through the handler, so the query starts from a posted
            // message rather than inside onReceive.
            if (Constants.REFRESH_HISTORY_ACTION.equals(action)) {
                Message msg = mRefreshHandler.obtainMessage();
                Log.d(TAG, "mRefreshHandler:RefreshHistoryReceiver");
                mRefreshHandler.sendMessage(msg);
            } else if(Constants.BROAD_MODEVENT_RESPONSE.equals(action)) {
                nTimer = 0;
            }
        }
    };

    private RefreshHistoryReceiver refreshHistoryReceiver = null;

    public void registerRefreshHistory() {
        // The null check prevents double registration. onDestroy unregisters without a check, so
        // this must run once in onCreate.
        if (refreshHistoryReceiver == null) {
            refreshHistoryReceiver = new RefreshHistoryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            intentFilter.addAction(Constants.REFRESH_HISTORY_ACTION);
            intentFilter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, intentFilter);
        }
    }

}
