/*
 * Shows a family member's blood-pressure history in three pager tabs and keeps the readings that
 * those tabs read. A spinner picks a 7, 30 or 90 day window and turns it into a JSON filter. A
 * refresh broadcast makes mRefreshHandler run a database query with that filter. The query results
 * arrive in the events callback, which fills one full list and two time-of-day lists. The
 * fragments read these lists through the public getters and are flagged through mBSetData. A 100
 * ms polling runnable asks the list fragment to refresh shortly after a record is deleted or
 * modified.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.BloodCountFragment;
import com.belvolix.health.fragment.BloodListFragment;
import com.belvolix.health.fragment.BloodTrendFragment;
import com.belvolix.health.utils.DateUtils;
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

public class BloodHistoryActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "BloodHistoryActivity";


    /**
     * Tab titles, indexed in the same order as mFragments so that getPageTitle and getItem agree
     * for each position.
     */
    private String[] mTitles = new String[3];
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private TextView tvStatusbar;
    private ViewPager mViewPager;
    private ImageView ivBack;
    private Spinner spinnerDay;
    private String[] arrSpinnerDay = new String[3];
    private TextView tvBack;
    private SPUtils mSpUtils;
    /**
     * JSON query built by the spinner listener. It stays null until that listener has run once,
     * and mRefreshHandler passes it to queryRecord as is.
     */
    private String filter;

    private QMUITabSegment mTabSegment;

    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * Tick counter for runnableTimer. It starts at 100 so no refresh fires at launch. Resetting it
     * to 0 arms a single refreshList call at the fifth tick.
     */
    int nTimer = 100;

    /**
     * Every parsed reading from the last query. The morning and night lists below hold subsets of
     * these same entity objects.
     */
    private List<BloodPressureEventEntity> mBloodPressureEntityList = new ArrayList<>();
    private List<BloodPressureEventEntity> mBloodPressureEntityListMorning = new ArrayList<>();
    private List<BloodPressureEventEntity> mBloodPressureEntityListNight = new ArrayList<>();

    // 广播接收器
    private RefreshHistoryReceiver refreshHistoryReceiver = null;

    BloodCountFragment mBloodCountFragment = null;
    BloodListFragment mBloodListFragment = null;
    BloodTrendFragment mBloodTrendFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitles[0] = getString(R.string.stat);
        mTitles[1] = getString(R.string.list);
        mTitles[2] = getString(R.string.trend);
        arrSpinnerDay[0] = getString(R.string.sevenday);
        arrSpinnerDay[1] = getString(R.string.thirtyday);
        arrSpinnerDay[2] = getString(R.string.ninetyday);

        setContentView(R.layout.activity_blood_history);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams lp = tvStatusbar.getLayoutParams();
        lp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        ivBack = findViewById(R.id.iv_back_blood_history);
        tvBack = findViewById(R.id.tv_back_blood_history);
        spinnerDay = findViewById(R.id.spinner_blood_history);
        mTabSegment = findViewById(R.id.tabSegmentBloodHistory);
        mViewPager = findViewById(R.id.view_pager_blood_history);
        ivBack.setOnClickListener(this);

        mSpUtils = new SPUtils(getApplicationContext(), "config");
        // Index of the last chosen spinner item, saved by the listener below, so the window is
        // restored the next time the screen opens.
        int nDay = mSpUtils.getInt("queryevent_day_bloodpressure");

        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
        String nickName = surveyMemberEntity != null ? surveyMemberEntity.getNickname() : "";
        // With no selected member the title falls back to an empty name rather than failing.
        tvBack.setText(nickName + getString(R.string.of) + getString(R.string.bloodpressure));

        mBloodCountFragment = BloodCountFragment.newInstance(getString(R.string.stat), "");
        mBloodListFragment = BloodListFragment.newInstance(getString(R.string.list), "");
        mBloodTrendFragment = BloodTrendFragment.newInstance(getString(R.string.trend), "");
        mFragments.add(mBloodCountFragment);
        mFragments.add(mBloodListFragment);
        mFragments.add(mBloodTrendFragment);

        // Spinner positions 0, 1 and 2 map to the 7, 30 and 90 day branches in onItemSelected.
        // Reordering arrSpinnerDay would change which window each label queries.
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_list_item, arrSpinnerDay);
        spinnerDay.setAdapter(arrayAdapter);
        spinnerDay.setSelection(nDay);

        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The lists are cleared before the new filter is built, so readings from the
                // previous window are not shown under the new one.
                mBloodPressureEntityList.clear();
                mBloodPressureEntityListMorning.clear();
                mBloodPressureEntityListNight.clear();
                String strEndTime = DateUtils.getStringDate_V20(new Date(), false);
                mSpUtils.putInt("queryevent_day_bloodpressure", i);
                Date dateStart;
                if (i == 0) {
                    // The day counts are multiplied as a long because 90 days is 7,776,000,000 ms,
                    // which is beyond the int maximum of 2,147,483,647. The 7 day case is
                    // 604,800,000 ms.
                    dateStart = new Date(new Date().getTime() - 1000L * 60 * 60 * 24 * 7);
                } else if (i == 1) {
                    dateStart = new Date(new Date().getTime() - 1000L * 60 * 60 * 24 * 30);
                } else if (i == 2) {
                    dateStart = new Date(new Date().getTime() - 1000L * 60 * 60 * 24 * 90);
                } else {
                    // Any index other than 0 to 2 leaves both filter and lists untouched.
                    return;
                }
                SurveyMemberEntity surveyMemberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                // Without a member id there is nothing to filter on, so the user gets a toast and
                // filter keeps its old value.
                if (surveyMemberEntity == null) {
                    Toast.makeText(BloodHistoryActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                    return;
                }

                String starttime = DateUtils.getStringDate_V20(dateStart, true);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("starttime", starttime);
                    jsonObject.put("endtime", strEndTime);
                    jsonObject.put("surveytype", 1);
                    jsonObject.put("surveymemberid", surveyMemberEntity.getDbid());
                    filter = jsonObject.toString();

                    // Only the filter is stored here. The database itself is queried later, in
                    // mRefreshHandler, when REFRESH_HISTORY_ACTION arrives.
                    mBloodListFragment.refreshList();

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
        mTabSegment.addTab(builder.setText(getString(R.string.stat)).build(this));
        mTabSegment.addTab(builder.setText(getString(R.string.list)).build(this));
        mTabSegment.addTab(builder.setText(getString(R.string.trend)).build(this));

        int space = QMUIDisplayHelper.dp2px(this, 16);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true));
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

        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] ids) {
                // A deleted record restarts the tick count, so runnableTimer calls refreshList
                // about 500 ms later.
                nTimer = 0;
            }
        });

        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> surveyRecords) {
                // Runs once per query result and only appends, because the lists were already
                // emptied by the spinner listener or by mRefreshHandler.
                if (surveyRecords.size() > 0) {
                    for (SurveyRecord surveyRecord : surveyRecords) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(surveyRecord.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BloodPressureEventEntity bloodPressureEntity = EventJsonParse.EventJsonParse_BloodPressure(jsonObject);
                        String strSurveyTime = surveyRecord.getSurveytime();
                        if (bloodPressureEntity != null) {
                            mBloodPressureEntityList.add(bloodPressureEntity);

                            // Expects the time at positions 11 to 18 of the survey time, as in
                            // "yyyy-MM-dd HH:mm:ss". Shorter strings still go into the full list
                            // but into neither time bucket.
                            if (strSurveyTime.length() >= 19) {
                                String strTime = strSurveyTime.substring(11, 11 + 8);
                                int nTime1 = strTime.compareTo("09:00:00");
                                int nTime2 = strTime.compareTo("18:00:00");
                                // The times are compared as strings, which works because both
                                // sides are zero-padded HH:mm:ss. For example, "08:59:59" is less
                                // than "09:00:00" and goes to morning, while "18:30:00" is past
                                // "18:00:00" and goes to night. Exactly "18:00:00", and anything
                                // from 09:00:00 on up to it, goes to neither bucket.
                                if (nTime1 < 0) {
                                    mBloodPressureEntityListMorning.add(bloodPressureEntity);
                                } else if (nTime2 > 0) {
                                    mBloodPressureEntityListNight.add(bloodPressureEntity);
                                }
                            }
                        }

                    }
                }

                // The fragments are flagged after all records have been added, so a fragment that
                // checks mBSetData sees complete lists.
                if (mBloodCountFragment != null) {
                    mBloodCountFragment.mBSetData = true;
                }
                if (mBloodListFragment != null) {
                    mBloodListFragment.mBSetData = true;
                }
                if (mBloodTrendFragment != null) {
                    mBloodTrendFragment.mBSetData = true;
                }

            }
        });

        // 注册广播接收器
        registerRefreshHistory();

        handlerTimer = new Handler();
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                // Counting stops at 1000 so an idle counter never wraps round to 5 again. A reset
                // to 0 fires refreshList once when the count reaches 5, at about 500 ms. Further
                // resets inside that window start the count again, so a burst of changes gives one
                // refresh.
                if (nTimer < 1000) {
                    nTimer++;
                    if (nTimer == 5) {
                        mBloodListFragment.refreshList();
                    }
                }
                // The runnable reposts itself every 100 ms for the whole life of the activity.
                // Only onDestroy removes it.
                handlerTimer.postDelayed(this, 100);
            }
        };
        handlerTimer.postDelayed(runnableTimer, 100);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back_blood_history) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Tells listeners in this app package that survey records changed while there are still
        // members waiting to sync.
        if (Constants.waitSyncSurveyMemberID.size() > 0) {
            Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        unregisterReceiver(refreshHistoryReceiver);

        // Removing the callback and clearing the static delete listener stops both from running
        // against a destroyed activity.
        handlerTimer.removeCallbacks(runnableTimer);
        HT2CResponse.setOnSurveyRecordDelListener(null);
        super.onDestroy();
    }

    /**
     * Returns the activity's own list instance, so a caller sees it emptied and refilled on each
     * refresh.
     */
    public List<BloodPressureEventEntity> getBloodPressureEntityList() {
        return mBloodPressureEntityList;
    }

    public List<BloodPressureEventEntity> getBloodPressureEntityListMorning() {
        return mBloodPressureEntityListMorning;
    }

    public List<BloodPressureEventEntity> getBloodPressureEntityListNight() {
        return mBloodPressureEntityListNight;
    }

    public void registerRefreshHistory() {
        // The null check keeps repeated calls from registering a second receiver.
        if (refreshHistoryReceiver == null) {
            refreshHistoryReceiver = new RefreshHistoryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.REFRESH_HISTORY_ACTION);
            intentFilter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, intentFilter);
        }
    }

    /**
     * 广播接收器
     */
    public class RefreshHistoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // REFRESH_HISTORY_ACTION goes through mRefreshHandler so that the query runs from the
            // handler's message queue. BROAD_MODEVENT_RESPONSE only re-arms the tick counter, as a
            // delete does.
            if (Constants.REFRESH_HISTORY_ACTION.equals(intent.getAction())) {
                Message message = mRefreshHandler.obtainMessage();
                mRefreshHandler.sendMessage(message);
            } else if (Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())) {
                nTimer = 0;
            }
        }
    }

    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears the previous results before queryRecord, because the events callback only
            // appends to the lists.
            mBloodPressureEntityList.clear();
            mBloodPressureEntityListMorning.clear();
            mBloodPressureEntityListNight.clear();
            dataBase.queryRecord(filter);
        }
    };

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Always three pages, which matches the three tabs added in onCreate that
            // setupWithViewPager links to this pager.
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
