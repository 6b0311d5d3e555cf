/*
 * Shows the selected member's blood-fat history in three fragment pages (count, list, trend) under
 * a tab strip, with a spinner that picks a 7, 30 or 90-day window. Picking a window builds a JSON
 * query into `filter` and asks the list fragment to refresh. A refresh broadcast makes
 * `mRefreshHandler` clear `mList` and query the database with that filter, and the database
 * callback parses each returned record into `mList` and flags every fragment with `mBSetData`. A
 * repeating 100 ms timer counts `nTimer` up to 1000, and resetting it to zero (on a delete or
 * mod-event response) makes the list refresh fire again about half a second later. `onDestroy`
 * unregisters the receiver and stops the timer.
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
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.BloodFatCountFragment;
import com.belvolix.health.fragment.BloodFatListFragment;
import com.belvolix.health.fragment.BloodFatTrendFragment;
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

public class BloodFatHistoryActivity extends MyBaseActivity implements View.OnClickListener {

   private static final String TAG = "BloodFatHistoryActivity";

    private ImageView ivBack;
    private TextView tvBack;
    private TextView tvStatusbar;
    private Spinner spinnerDay;
    private QMUITabSegment mTabSegment;
    private ViewPager mViewPager;

    /**
     * Page titles, indexed the same way as `mFragments` because `getPageTitle` reads them by
     * position, so both arrays must keep the same order and length.
     */
    private String[] mTitles = new String[3];
    private BloodFatCountFragment mBloodFatCountFragment;
    private BloodFatListFragment mBloodFatListFragment;
    private BloodFatTrendFragment mBloodFatTrendFragment;

    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Spinner labels; positions 0, 1 and 2 map to the 7, 30 and 90-day windows chosen in
     * `onItemSelected`.
     */
    private String[] arrSpinnerDay = new String[3];

    private SPUtils mSpUtils;
    /**
     * Shared result buffer that the database callback appends to and the fragments read through
     * `getBloodFatEventEntityList`; it is cleared before each new query so old results are not
     * mixed in.
     */
    private List<BloodFatEventEntity> mList = new ArrayList<BloodFatEventEntity>();
    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * Counts 100 ms ticks since the last reset. Starting at 100 keeps the refresh at tick 5 from
     * firing at startup, and setting it to 0 schedules one list refresh about 500 ms later.
     */
    int nTimer = 100;
    /**
     * JSON query text built by the spinner listener and later passed unchanged to
     * `dataBase.queryRecord` by `mRefreshHandler`.
     */
    public String filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_fat_history);

        mTitles[0] = getString(R.string.stat);
        mTitles[1] = getString(R.string.list);
        mTitles[2] = getString(R.string.trend);

        arrSpinnerDay[0] = getString(R.string.sevenday);
        arrSpinnerDay[1] = getString(R.string.thirtyday);
        arrSpinnerDay[2] = getString(R.string.ninetyday);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        ivBack = findViewById(R.id.iv_back_bloodfat_history);
        tvBack = findViewById(R.id.tv_back_bloodfat_history);
        spinnerDay = findViewById(R.id.spinner_bloodfat_history);
        ivBack.setOnClickListener(this);
        mSpUtils = new SPUtils(getApplicationContext(), "config");

        // Restores the last chosen window from the "config" preferences; `onItemSelected` writes
        // the position back on every choice.
        int index = mSpUtils.getInt("queryevent_day_bloodfat");

        SurveyMemberEntity item = Constants.getSelectedSurveyMember();
        String str = "";
        if (item != null) {
            str = item.getNickname();
        }
        tvBack.setText(str + getString(R.string.of) + getString(R.string.bloodfat));

        mTabSegment = findViewById(R.id.tabSegmentbloodfatHistory);
        mViewPager = findViewById(R.id.view_pager_bloodfat_history);

        mBloodFatCountFragment = BloodFatCountFragment.newInstance(getString(R.string.stat), "");
        mBloodFatListFragment = BloodFatListFragment.newInstance(getString(R.string.list), "");
        mBloodFatTrendFragment = BloodFatTrendFragment.newInstance(getString(R.string.trend), "");
        mFragments.add(mBloodFatCountFragment);
        mFragments.add(mBloodFatListFragment);
        mFragments.add(mBloodFatTrendFragment);

        ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, arrSpinnerDay);
        spinnerDay.setAdapter(dayAdapter);
        spinnerDay.setSelection(index);
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String endtime, starttime;
                Date d;
                // The end of the window is now; the start below uses the same formatter with the
                // flag set to true.
                endtime = DateUtils.getStringDate_V20(new Date(), false);
                mSpUtils.putInt("queryevent_day_bloodfat", position);
                if (position == 0) {
                    // 604800000 ms is 7 × 24 × 3600 × 1000, so seven days back; 2592000000 and
                    // 7776000000 are 30 and 90 days in the same way.
                    d = new Date(new Date().getTime() - 604800000L);
                } else if (position == 1) {
                    d = new Date(new Date().getTime() - 2592000000L);
                } else if (position == 2) {
                    d = new Date(new Date().getTime() - 7776000000L);
                } else {
                    // Any other position leaves `filter` as it was, although the position has
                    // already been saved.
                    return;
                }

                // Without a selected member no filter is built, so the previous query stays in
                // force.
                SurveyMemberEntity item = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if (item == null) {
                    Toast.makeText(BloodFatHistoryActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                    return;
                }

                starttime = DateUtils.getStringDate_V20(d, true);
                JSONObject jsonObject = new JSONObject();
                try {
                    mList.clear();
                    jsonObject.put("starttime", starttime);
                    jsonObject.put("endtime", endtime);
                    // 13 is the same survey type that `BloodFatRecordEditActivity` writes into new
                    // records, so the query returns only those.
                    jsonObject.put("surveytype", 13);
                    jsonObject.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());
                    filter = jsonObject.toString();
                    mBloodFatListFragment.refreshList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        // 把 TabSegment 和 ViewPager 关联起来，关联之后手势滑动 ViewPager 也能切换 TabSegment。
        QMUITabBuilder builder = mTabSegment.tabBuilder();

        mTabSegment.addTab(builder.setText(getString(R.string.list)).build(this));
        mTabSegment.addTab(builder.setText(getString(R.string.trend)).build(this));
        int space = QMUIDisplayHelper.dp2px(this, 16);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true));
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mViewPager);

        mTabSegment.setPadding(space, 0, space, 0);

        // A record-delete response resets the timer, so the list is refreshed again on the fifth
        // tick.
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] para) {
                nTimer = 0;
            }
        });

        // Receives query results: each record's content is parsed as JSON and turned into an
        // entity, and entities that come back null are skipped. Results are appended, so the list
        // depends on the clear that runs before each query.
        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> events) {
                if (events.size() > 0) {
                    for (int i = 0; i < events.size(); ++i) {
                        SurveyRecord record = events.get(i);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(record.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BloodFatEventEntity entity = EventJsonParse.EventJsonParse_BloodFat(json);
                        if (entity != null) {
                            mList.add(entity);
                        }
                    }
                }

                // 更新界面
                if (mBloodFatCountFragment != null) {
                    // All three fragments are flagged even when no record was added, so an empty
                    // window still updates each page.
                    mBloodFatCountFragment.mBSetData = true;
                }
                if (mBloodFatListFragment != null) {
                    mBloodFatListFragment.mBSetData = true;
                }
                if (mBloodFatTrendFragment != null) {
                    mBloodFatTrendFragment.mBSetData = true;
                }
            }
        });

        registerRefreshHistory();
        handlerTimer = new Handler();
        // The runnable reposts itself every 100 ms until `onDestroy` removes it; counting stops at
        // 1000, but the posting goes on.
        handlerTimer.postDelayed(runnableTimer = new Runnable() {
            @Override
            public void run() {
                if (nTimer < 1000) {
                    nTimer++;
                    // Fires only on the tick where the count reaches 5, so each reset gives
                    // exactly one refresh.
                    if (nTimer == 5) {
                        mBloodFatListFragment.refreshList();
                    }
                }
                handlerTimer.postDelayed(this, 100);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_bloodfat_history) {
            finish();
        }
    }

    /**
     * Serves pages and titles by position from the activity's shared lists, so its count follows
     * `mFragments`.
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

    @Override
    protected void onDestroy() {
        // If any members still wait for sync, tells the app through a broadcast limited to this
        // package.
        if (Constants.waitSyncSurveyMemberID.size() > 0) {
            Intent i = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            i.setPackage(BloodFatHistoryActivity.this.getPackageName());
            BloodFatHistoryActivity.this.sendBroadcast(i);
        }
        unregisterReceiver(refreshHistoryReceiver);
        // Removing the runnable stops the self-reposting timer from running after the activity is
        // gone.
        handlerTimer.removeCallbacks(runnableTimer);
        super.onDestroy();
    }

    /**
     * Returns the same list object the database callback fills, so callers see later updates in
     * place.
     */
    public List<BloodFatEventEntity> getBloodFatEventEntityList() {
        return mList;
    }

    private RefreshHistoryReceiver refreshHistoryReceiver = null;
    /**
     * Any message clears the buffer and reruns the query with the current `filter`; results arrive
     * through the callback set in `onCreate`.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mList.clear();
            dataBase.queryRecord(filter);
        }
    };

    public class RefreshHistoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh request is routed through the handler rather than querying here; a
            // mod-event response only resets the timer.
            if (Constants.REFRESH_HISTORY_ACTION.equals(intent.getAction())) {
                Message msg = mRefreshHandler.obtainMessage();
                mRefreshHandler.sendMessage(msg);
            } else if (Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())) {
                nTimer = 0;
            }
        }
    }

    public void registerRefreshHistory() {
        // The null check keeps repeated calls from registering a second receiver; `onDestroy`
        // unregisters this one.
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
