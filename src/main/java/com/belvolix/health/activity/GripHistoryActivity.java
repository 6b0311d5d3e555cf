/*
 * Shows one survey member's grip history on three pages (statistics, list, trend) that share one
 * list of grip events. A spinner picks a 7, 30 or 90 day window, saves the choice in preferences
 * and turns it into a JSON filter. A refresh-history broadcast makes the handler clear the list
 * and query the database with that filter. The database callback parses each record into the list
 * and sets each fragment's mBSetData flag. A 100 ms timer asks the list fragment to refresh about
 * half a second after a record delete or modify response.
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
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.GripCountFragment;
import com.belvolix.health.fragment.GripListFragment;
import com.belvolix.health.fragment.GripTrendFragment;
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

public class GripHistoryActivity extends MyAppCompatActivity implements View.OnClickListener {
    private static final String TAG = "GripHistoryActivity";
    private TextView tvStatusbar;
    private ImageView ivBack;
    private TextView tvBack;
    private Spinner spinnerDay;
    private QMUITabSegment mTabSegment;
    private ViewPager mViewPager;
    private SPUtils mSpUtils;

    private GripCountFragment mGripCountFragment;
    private GripListFragment mGripListFragment;
    private GripTrendFragment mGripTrendFragment;
    //  页面标题
    private String[] mTitles = new String[3];
    //  Fragment链表
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    //spinner列表
    private String[] arrSpinnerDay = new String[3];

    //定时刷新列表
    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * Tick counter for the timer. It counts up once per 100 ms tick until it reaches 1000, and the
     * list fragment is refreshed only on the tick that reaches 5. Starting at 100 therefore means
     * the timer causes no refresh until a delete or modify response resets it to 0.
     */
    int nTimer = 100;

    /**
     * JSON query filter. The spinner listener builds it and the refresh handler reads it. It stays
     * null until a spinner item in range has been handled for an existing member.
     */
    public String filter;

    private List<GripEventEntity> mList = new ArrayList<>();
    /**
     * Returns the same list instance that the database callback appends to and that the spinner
     * and refresh handler clear, so readers see its contents change in place.
     */
    public List<GripEventEntity> getGripEventEntityList() { return mList; }

    private RefreshHistoryReceiver refreshHistoryReceiver = null;
    /**
     * Handles the message posted for a refresh broadcast. It clears the list before querying, so
     * the callback's results replace the previous window's entries instead of being appended to
     * them.
     */
    private Handler mRefreshHandler = new Handler() {
    @Override
        public void  handleMessage(Message msg) {
            super.handleMessage(msg);
            mList.clear();
            dataBase.queryRecord(filter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grip_history);

        mTitles[0] = getString(R.string.stat);
        mTitles[1] = getString(R.string.list);
        mTitles[2] = getString(R.string.trend);

        arrSpinnerDay[0] = getString(R.string.sevenday);
        arrSpinnerDay[1] = getString(R.string.thirtyday);
        arrSpinnerDay[2] = getString(R.string.ninetyday);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams params = tvStatusbar.getLayoutParams();
        params.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        ivBack = (ImageView) findViewById(R.id.iv_back_grip_history);
        tvBack = (TextView) findViewById(R.id.tv_back_grip_history);
        spinnerDay = (Spinner) findViewById(R.id.spinner_grip_history);

        ivBack.setOnClickListener(this);

        mSpUtils = new SPUtils(getApplicationContext(), "config");
        // Restores the window index last saved by the spinner listener under the same key: 0 is 7
        // days, 1 is 30 and 2 is 90.
        int nSelDays = mSpUtils.getInt("queryevent_day_grip");

        SurveyMemberEntity entity = Constants.getSelectedSurveyMember();
        String nickname = "";
        if (entity != null)
            nickname = entity.getNickname();
        // The title is the member's nickname followed by the grip label. With no selected member,
        // the nickname part is empty.
        tvBack.setText(nickname + getString(R.string.of) + getString(R.string.grip));

        //获取tabsegment
        mTabSegment = (QMUITabSegment) findViewById(R.id.tabSegmentGripHistory);
        //获取viewpager
        mViewPager = (ViewPager) findViewById(R.id.view_pager_grip_history);

        mGripCountFragment = GripCountFragment.newInstance(getString(R.string.stat), "");
        mGripListFragment = GripListFragment.newInstance(getString(R.string.list), "");
        mGripTrendFragment = GripTrendFragment.newInstance(getString(R.string.trend), "");

        // The order of these adds fixes page positions 0, 1 and 2. It must match mTitles, because
        // the pager adapter indexes both by position.
        mFragments.add(mGripCountFragment);
        mFragments.add(mGripListFragment);
        mFragments.add(mGripTrendFragment);

        //适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, arrSpinnerDay);
        spinnerDay.setAdapter(adapter);

        //设置选中的是上次保存的项目
        spinnerDay.setSelection(nSelDays);

        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Date endDate = new Date();
                String strStartTime = "";
                String strEndTime = "";
                Date startDate = null;
                strEndTime = DateUtils.getStringDate_V20(endDate, false);
                // The index is saved before the range check, so even an index outside 0..2 is
                // stored.
                mSpUtils.putInt("queryevent_day_grip", i);
                if(i == 0){
                    // The long cast keeps the millisecond arithmetic out of int range: 90 days is
                    // 7,776,000,000 ms, above Integer.MAX_VALUE of 2,147,483,647. For i = 1 the
                    // start is now minus 2,592,000,000 ms.
                    startDate = new Date(endDate.getTime() - (long) 7 * 24 * 3600 * 1000);
                }else if (i == 1){
                    startDate = new Date(endDate.getTime() - (long) 30 * 24 * 3600 * 1000);
                }else if (i == 2){
                    startDate = new Date(endDate.getTime() - (long) 90 * 24 * 3600 * 1000);
                }else
                    return;

                SurveyMemberEntity memberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if (memberEntity == null) {
                    Toast.makeText(GripHistoryActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                    return;
                }

                strStartTime = DateUtils.getStringDate_V20(startDate, true);
                JSONObject jsonObject = new JSONObject();
                try {
                    // The shared list is cleared before the filter is rebuilt. Surveytype 6
                    // matches the type that GripRecordEditActivity writes for grip records.
                    mList.clear();
                    jsonObject.put("starttime", strStartTime);
                    jsonObject.put("endtime", strEndTime);
                    jsonObject.put("surveytype", 6);
                    jsonObject.put("surveymemberid", memberEntity.getDbid());
                    filter = jsonObject.toString();
                    // When the window changes, only the list fragment is told directly to refresh.
                    mGripListFragment.refreshList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        mTabSegment.addTab(builder.setText(getString(R.string.list)).build(this));
        mTabSegment.addTab(builder.setText(getString(R.string.trend)).build(this));

        int space = QMUIDisplayHelper.dp2px(this, 16);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true));
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mViewPager);

        mTabSegment.setPadding(space, 0, space, 0);

        // A record delete response resets the tick counter, so the list refreshes about 500 ms
        // later. This listener is registered on the HT2CResponse class itself and is cleared in
        // onDestroy.
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] resPackage) {
                nTimer = 0;
            }
        });

        /*
         * setting callback receiver.
         */
        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> surveyRecords) {
                // Each record's content is parsed as JSON and converted to a grip entity. Records
                // that convert to null are skipped, so the list can hold fewer entries than
                // records returned.
                if (surveyRecords.size() > 0) {
                    for (int i = 0; i < surveyRecords.size(); i ++) {
                        SurveyRecord surveyRecord = surveyRecords.get(i);
                        JSONObject jsonMsg = null;
                        try {
                            jsonMsg = new JSONObject(surveyRecord.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GripEventEntity gripEventEntity = EventJsonParse.EventJsonParse_Grip(jsonMsg);
                        if (gripEventEntity != null) {
                            mList.add(gripEventEntity);
                        }
                    }
                }
                // These flags are set even when no records came back, for every fragment that
                // exists.
                if (mGripCountFragment != null) mGripCountFragment.mBSetData = true;
                if (mGripListFragment != null) mGripListFragment.mBSetData = true;
                if (mGripTrendFragment != null) mGripTrendFragment.mBSetData = true;
            }
        });

        registerRefreshHistory();

        // The timer ticks every 100 ms for the activity's lifetime and always reschedules itself;
        // onDestroy removes it.
        handlerTimer = new Handler();
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                if (nTimer < 1000) {
                    nTimer ++;
                    // Trace after a reset to 0: the ticks raise it to 1, 2, 3 and 4, then to 5 on
                    // the fifth tick, about 500 ms later, which triggers one refresh. Later ticks
                    // go past 5 and stop counting at 1000. Another reset inside that window
                    // postpones the refresh again.
                    if (nTimer == 5) {
                        mGripListFragment.refreshList();
                    }
                }
                handlerTimer.postDelayed(this, 100);
            }
        };
        handlerTimer.postDelayed(runnableTimer, 100);
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        if (id == R.id.iv_back_grip_history) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // If any members are waiting to sync, a modify broadcast limited to this app's package is
        // sent before teardown.
        if (Constants.waitSyncSurveyMemberID.size() > 0) {
            Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        // Unregistering relies on registerRefreshHistory having run in onCreate. Removing the
        // timer callback and the delete listener stops both from touching this activity after it
        // is destroyed.
        unregisterReceiver(refreshHistoryReceiver);
        handlerTimer.removeCallbacks(runnableTimer);
        HT2CResponse.setOnSurveyRecordDelListener(null);
        super.onDestroy();
    }

    /*
     * 注册广播
     */
    public void registerRefreshHistory() {
        // The null check means repeated calls register only one receiver.
        if (refreshHistoryReceiver == null) {
            refreshHistoryReceiver = new RefreshHistoryReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.setPriority(1000);
            filter.addAction(Constants.REFRESH_HISTORY_ACTION);
            filter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, filter);
        }
    }

    /*
     * 刷新历史记录广播监听
     */
    public class RefreshHistoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refresh requests go through mRefreshHandler, which queries the database. Modify
            // responses only reset the tick counter, so the timer refreshes the list fragment.
            if (Constants.REFRESH_HISTORY_ACTION.equals(intent.getAction())) {
                Message message = mRefreshHandler.obtainMessage();
                mRefreshHandler.sendMessage(message);
            } else if (Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())) {
                nTimer = 0;
            }
        }
    }

    /**
     * Serves the fragments and their titles by position from mFragments and mTitles, so both must
     * keep the same length and order.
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
        public CharSequence getPageTitle(int position){
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position){
            return mFragments.get(position);
        }
    }
}
