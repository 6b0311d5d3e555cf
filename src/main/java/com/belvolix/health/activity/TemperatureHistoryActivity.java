/*
 * Shows the selected member's temperature history on three pager pages, using a 7, 30 or 90 day
 * range picked in a spinner. Choosing a range builds a JSON filter string and asks the list
 * fragment to refresh. A REFRESH_HISTORY_ACTION broadcast then makes mRefreshHandler clear mList
 * and query the database with that filter. The database callback fills mList from stored records,
 * puts a newer real-time reading in front, and raises the mBSetData flag on each fragment; the
 * fragments read the list through getTemperatureEventEntityList. A 100 ms repeating timer
 * refreshes the list again shortly after a delete or modify response resets nTimer.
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
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.health.fragment.TemperatureCountFragment;
import com.belvolix.health.fragment.TemperatureListFragment;
import com.belvolix.health.fragment.TemperatureTrendFragment;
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

public class TemperatureHistoryActivity extends MyBaseActivity implements View.OnClickListener{

    private static final String TAG = "TemperatureHistoryActivity";
    private TextView tvStatusbar;
    private ImageView ivBack;
    private TextView tvBack;
    private Spinner spinnerDay;
    private SPUtils mSpUtils;
    private QMUITabSegment mTabSegment;
    private TemperatureCountFragment mTemperatureCountFragment;
    private TemperatureListFragment mTemperatureListFragment;
    private TemperatureTrendFragment mTemperatureTrendFragment;
    private ViewPager mViewPager;
    private String[] mTitles = new String[3];
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private String[] arrSpinnerDay = new String[3];
    /**
     * JSON query built by the spinner listener, holding starttime, endtime, surveytype 5 and
     * surveymemberid; mRefreshHandler passes it unchanged to dataBase.queryRecord.
     */
    public String filter;

    /**
     * Shared result list: cleared on each range change and before each query, filled by the
     * database callback, and handed out live to the fragments.
     */
    private List<TemperatureEventEntity> mList = new ArrayList<>();
    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * Tick counter for the timer below; starting at 100 keeps the refresh at tick 5 from firing
     * until a delete or modify response resets it to 0.
     */
    int nTimer = 100;

    private RefreshHistoryReceiver refreshHistoryReceiver = null;//定义广播接受者

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_history);

        mTitles[0] = getString(R.string.stat);
        mTitles[1] = getString(R.string.list);
        mTitles[2] = getString(R.string.trend);

        arrSpinnerDay[0] = getString(R.string.sevenday);
        arrSpinnerDay[1] = getString(R.string.thirtyday);
        arrSpinnerDay[2] = getString(R.string.ninetyday);

        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);  // 沉浸式状态栏


        ivBack = (ImageView)findViewById(R.id.iv_back_temperature_history);
        tvBack = (TextView)findViewById(R.id.tv_back_temperature_history);
        spinnerDay = (Spinner)findViewById(R.id.spinner_temperature_history);

        // 设置
        ivBack.setOnClickListener(this);

        mSpUtils = new SPUtils(getApplicationContext(), "config");
        // Restores the range index stored by the listener below, so the spinner reopens on the
        // last chosen range.
        int selectDay = mSpUtils.getInt("queryevent_day_temperature");


        SurveyMemberEntity surveyMemberEntity =  Constants.getSelectedSurveyMember();
        String nickname = "";
        if (surveyMemberEntity != null)
        {
            nickname = surveyMemberEntity.getNickname();
        }
        tvBack.setText(nickname + getString(R.string.of) + getString(R.string.temperature));

        // view设置
        mTabSegment = (QMUITabSegment) findViewById(R.id.tabSegmenttemperatureHistory);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_temperature_history);


        mTemperatureCountFragment = TemperatureCountFragment.newInstance(this.getString(R.string.stat), "");
        mTemperatureListFragment = TemperatureListFragment.newInstance(this.getString(R.string.list), "");
        mTemperatureTrendFragment = TemperatureTrendFragment.newInstance(this.getString(R.string.trend), "");
        mFragments.add(mTemperatureCountFragment);
        mFragments.add(mTemperatureListFragment);
        mFragments.add(mTemperatureTrendFragment);
        // Spinner设置
        ArrayAdapter<String> adapterSpinnerDay=new ArrayAdapter<String>(this,R.layout.spinner_list_item,arrSpinnerDay);
        spinnerDay.setAdapter(adapterSpinnerDay);
        // Android reports the initial selection to the listener set below once the spinner is laid
        // out, so the first filter comes from this restored index.
        spinnerDay.setSelection(selectDay);

        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectedDay, long id) {

                // 当前时间
                Date currDate = new Date();
                String strCurrDate = DateUtils.getStringDate_V20(currDate,false);
                // The index is saved before the switch, so even an index the switch rejects is
                // stored.
                mSpUtils.putInt("queryevent_day_temperature",selectedDay);
                Date startDate;
                // The (long) cast makes the product long before it is computed: 30 days is
                // 2,592,000,000 ms and 90 days is 7,776,000,000 ms, both above the int maximum of
                // 2,147,483,647.
                switch(selectedDay){
                    case 0 : //七天
                        startDate = new Date(currDate.getTime() - (long) 7 * 24 * 3600 * 1000);
                        break;
                    case 1://三十天
                        startDate = new Date(currDate.getTime() - (long) 30 * 24 * 3600 * 1000);
                        break;
                    case 2://九十天
                        startDate = new Date(currDate.getTime() - (long) 90 * 24 * 3600 * 1000);
                        break;
                    // Any other index returns here, leaving filter and mList unchanged.
                    default:
                        return;
                }

                SurveyMemberEntity surveyMemberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if (surveyMemberEntity == null)
                {
                    Toast.makeText(TemperatureHistoryActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                    return;
                }

                String strStartDate = DateUtils.getStringDate_V20(startDate,true);
                JSONObject jsonObjectQuery = new JSONObject();
                try {


                    // Drops rows from the previous range at once, before the new query fills the
                    // list.
                    mList.clear();
                    jsonObjectQuery.put("starttime",strStartDate);
                    jsonObjectQuery.put("endtime",strCurrDate);
                    jsonObjectQuery.put("surveytype",5);
                    // The member was null-checked just above, so getDbid is reached only for an
                    // existing member.
                    jsonObjectQuery.put("surveymemberid",Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());
                    filter = jsonObjectQuery.toString();

                    // filter must already hold the new range here, because the query issued
                    // through mRefreshHandler reads it.
                    mTemperatureListFragment.refreshList();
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
        mTabSegment.addTab(
                builder.setText(this.getString(R.string.list))
                        .build(this)
        );
        mTabSegment.addTab(
                builder.setText(this.getString(R.string.trend))
                        .build(this)
        );

        int space = QMUIDisplayHelper.dp2px(this, 16);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true));
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mViewPager);
        mTabSegment.setPadding(space, 0, space, 0);

        // A delete response resets the counter, so the timer refreshes the list about five ticks
        // later.
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] data) {
                // 成功，启动定时器
                nTimer = 0;
            }
        });

        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> results)
            {  Log.d("TemperaturesetData", "callback,1"    );
                // Each record's content is parsed into a temperature event, and records whose
                // parse result is null are skipped.
                if (results.size() > 0) {
                    for (int i = 0; i < results.size(); i++) {
                        SurveyRecord surveyRecord = results.get(i);
                        JSONObject contentJsonObject = null;
                        try {
                            contentJsonObject = new JSONObject(surveyRecord.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TemperatureEventEntity temperatureEventEntity = EventJsonParse.EventJsonParse_Temperature(contentJsonObject);
                        if (temperatureEventEntity != null) {
                            mList.add(temperatureEventEntity);
                        }
                    }
                }
                Log.d("TemperaturesetData", "callback,2"    );
                // Merges the live reading. Only the first real-time entry with the temperature
                // type and this member's dbid is used, and the loop stops there even if that entry
                // has no events.
                SurveyMemberEntity surveyMemberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if (surveyMemberEntity != null) {
                    for (int i = 0; i < Constants.list_RealTimeSurveyEntity.size(); i++) {
                        if (Constants.list_RealTimeSurveyEntity.get(i).getSurveyType() == DeviceModel.HTC_NET_HEALTH_TEMPERATURE &&
                                Constants.list_RealTimeSurveyEntity.get(i).getSurveyMemberID() == surveyMemberEntity.getDbid()
                        ) {
                            if (Constants.list_RealTimeSurveyEntity.get(i).list_TemperatureEventEntity.isEmpty()) {
                                break;
                            }
                            TemperatureEventEntity temperatureEventEntity_final = Constants.list_RealTimeSurveyEntity.get(i).list_TemperatureEventEntity.get(Constants.list_RealTimeSurveyEntity.get(i).list_TemperatureEventEntity.size() - 1);

                            // 实时数据比已查询到的记录新时，插入到列表最前
                            if (mList.isEmpty() || (temperatureEventEntity_final.getDbid() > mList.get(mList.size() - 1).getDbid() &&
                                    temperatureEventEntity_final.getDbid() > mList.get(0).getDbid())
                            ) {
                                mList.add(0, temperatureEventEntity_final);
                            }
                            break;
                        }
                    }
                }
                Log.d("TemperaturesetData", "callback,3"    );

                // The callback only raises flags and never touches fragment views; the null checks
                // cover a callback that arrives before the fragments exist.
                if (mTemperatureCountFragment != null)
                {
                    mTemperatureCountFragment.mBSetData = true;
                }

                if (mTemperatureListFragment != null)
                {
                    mTemperatureListFragment.mBSetData = true;
                }

                if (mTemperatureTrendFragment != null)
                {
                    mTemperatureTrendFragment.mBSetData = true;
                }
            }
        });

        registerRefreshHistory();

        // 启动定时器
        handlerTimer = new Handler();
        // Increments nTimer every 100 ms while it is below 1000, and always reposts itself. After
        // a reset to 0, tick 5 comes about 500 ms later and refreshes the list once. At 1000 the
        // count stops but the reposting goes on until onDestroy removes it.
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                // handler自带方法实现定时器
                if (nTimer < 1000) {
                    nTimer++;
                    if (nTimer == 5) {
                        // 计时重置后稍等再查询
                        mTemperatureListFragment.refreshList();
                    }
                }
                handlerTimer.postDelayed(this, 100);
            }
        };
        handlerTimer.postDelayed(runnableTimer, 100);

    }


    @Override
    public void onClick(View view) {

        switch(view.getId())
        {
            case R.id.iv_back_temperature_history:
                finish();
                break;
        }

    }


    @Override
    protected void onDestroy() {
        // If member IDs are still waiting to sync, this sends SURVEYRECORD_MOD_ACTION, limited to
        // this app's package, before the screen closes.
        if (Constants.waitSyncSurveyMemberID.size() > 0 )
        {
            Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            intent.setPackage(getPackageName());
            this.sendBroadcast(intent);
        }

        // Pairs with the registration made in onCreate. Removing the runnable stops the
        // self-reposting timer, and clearing the static delete listener drops the link to this
        // activity.
        unregisterReceiver(this.refreshHistoryReceiver);
        handlerTimer.removeCallbacks(runnableTimer);
        HT2CResponse.setOnSurveyRecordDelListener(null);
        super.onDestroy();
    }
    /**
     * Returns the live list rather than a copy, so readers see every later clear and add.
     */
    public List<TemperatureEventEntity> getTemperatureEventEntityList()  {
        return mList;
    }


    /**
     * 注册广播接收者，初始化时候就调用
     */
    public void registerRefreshHistory() {
        // The null guard prevents a second registration of one receiver, which the single
        // unregister call in onDestroy could not undo.
        if (refreshHistoryReceiver == null) {
            refreshHistoryReceiver =
                    new RefreshHistoryReceiver();
            IntentFilter makefilter = new IntentFilter();
            makefilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            makefilter.addAction(Constants.REFRESH_HISTORY_ACTION);
            makefilter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, makefilter);

        }
    }

    /**
     * Created with no looper argument while the activity is being constructed, so its messages run
     * on that thread. It clears the list and queries; results come back through the
     * DataBaseRecordResponse set in onCreate.
     */
    private Handler mRefreshHandler = new Handler() {//处理刷新数据
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            mList.clear();
            Log.d("TemperaturesetData", "query"    );
            dataBase.queryRecord(filter);

        }
    };


    /**
     * A refresh action is routed through mRefreshHandler, so the query runs after onReceive
     * returns. A modify-event response only resets the timer counter.
     */
    public class RefreshHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.REFRESH_HISTORY_ACTION.equals(intent.getAction())) {
                Log.d("TemperaturesetData", "recv,REFRESH_HISTORY_ACTION"    );
                Message message = mRefreshHandler.obtainMessage();
                mRefreshHandler.sendMessage(message);//发送message信息
            }
            else if (Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction()))
            {
                // 成功，启动定时器
                nTimer = 0;
            }
        }
    }


    /**
     * Serves the three fragments and titles by position; mFragments and mTitles are filled in
     * onCreate in the same order, so position n matches both.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
