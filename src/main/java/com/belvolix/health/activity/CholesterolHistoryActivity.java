/*
 * Shows one survey member's cholesterol readings for the last 7, 30 or 90 days on three pager
 * pages: a count, a list and a trend fragment. Choosing a period saves it in preferences, builds a
 * JSON query filter and calls refreshList on the list fragment. A REFRESH_HISTORY_ACTION broadcast
 * clears mList and runs the stored filter against the database. The database callback then parses
 * each record into mList and sets mBSetData on every fragment. Delete and modify responses reset a
 * 100 ms tick counter, so the list fragment is refreshed again shortly after. The receiver, the
 * static delete listener and the timer are released in onDestroy.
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
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.CholesterolCountFragment;
import com.belvolix.health.fragment.CholesterolListFragment;
import com.belvolix.health.fragment.CholesterolTrendFragment;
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

public class CholesterolHistoryActivity extends MyBaseActivity implements View.OnClickListener{
    private static final String TAG = CholesterolHistoryActivity.class.getSimpleName();
    private TextView tvStatusbar;
    private ImageView ivBack;
    private TextView tvBack;
    private Spinner spinnerDay;
    private QMUITabSegment mTabSegment;
    private ViewPager mViewPager;
    private CholesterolCountFragment mCholesterolCountFragment;
    private CholesterolListFragment mCholesterolListFragment;
    private CholesterolTrendFragment mCholesterolTrendFragment;
    /**
     * Page titles in the same order as mFragments (statistics, list, trend); MyPagerAdapter relies
     * on the two arrays lining up by index.
     */
    private String[] mTitles = new String[3];
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Spinner labels. The chosen index is also the value saved under queryevent_day_cholesterol
     * and mapped to 7, 30 or 90 days in the listener.
     */
    private String[] arrSpinnerDay = new String[3];
    private SPUtils mSpUtils;

    /**
     * JSON query built by the spinner listener from starttime, endtime, surveytype 10 and
     * surveymemberid; mRefreshHandler passes it to dataBase.queryRecord.
     */
    public String filter;
    /**
     * Parsed readings for the current filter, exposed through getCholesterolEventEntityList. It is
     * cleared before each new query and appended to by the database callback.
     */
    private List<CholesterolEventEntity> mList = new ArrayList<CholesterolEventEntity>();

    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * Tick counter for runnableTimer: it rises by one per 100 ms tick, stops at 1000, and triggers
     * refreshList only when it reaches 5. Starting at 100 means the timer does not refresh at
     * launch; a reset to 0 causes one refresh about 500 ms later.
     */
    int nTimer = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cholesterol_history);
        mTitles[0] = getString(R.string.stat);
        mTitles[1] = getString(R.string.list);
        mTitles[2] = getString(R.string.trend);
        arrSpinnerDay[0] = getString(R.string.sevenday);
        arrSpinnerDay[1] = getString(R.string.thirtyday);
        arrSpinnerDay[2] = getString(R.string.ninetyday);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // Sizes the placeholder view to the status bar height, so once the window is made
        // translucent the content below it is not drawn under the status bar.
        ViewGroup.LayoutParams lp = tvStatusbar.getLayoutParams();
        lp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        ivBack = findViewById(R.id.iv_back_cholesterol_history);
        tvBack = findViewById(R.id.tv_back_cholesterol_history);
        spinnerDay = findViewById(R.id.spinner_cholesterol_history);
        ivBack.setOnClickListener(this);

        mSpUtils = new SPUtils(getApplicationContext(), "config");
        // Restores the last chosen period index, which is applied to the spinner below.
        int queryday = mSpUtils.getInt("queryevent_day_cholesterol");

        SurveyMemberEntity member = Constants.getSelectedSurveyMember();
        String nickname = "";
        if(member!=null) nickname = member.getNickname();
        tvBack.setText(nickname+getString(R.string.of)+getString(R.string.cholesterol));

        mTabSegment = findViewById(R.id.tabSegmentcholesterolHistory);
        mViewPager = findViewById(R.id.view_pager_cholesterol_history);

        mCholesterolCountFragment = CholesterolCountFragment.newInstance(getString(R.string.stat),"");
        mCholesterolListFragment= CholesterolListFragment.newInstance(getString(R.string.list),"");
        mCholesterolTrendFragment= CholesterolTrendFragment.newInstance(getString(R.string.trend),"");
        mFragments.add(mCholesterolCountFragment);
        mFragments.add(mCholesterolListFragment);
        mFragments.add(mCholesterolTrendFragment);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, arrSpinnerDay);
        spinnerDay.setAdapter(arrayAdapter);
        // The listener is attached after this call, but a Spinner still reports the restored
        // selection to it once laid out, and that is what builds the first filter.
        spinnerDay.setSelection(queryday);
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Date d = new Date();
                final String strEndTime = DateUtils.getStringDate_V20(d,false);
                // Saved before the position is range-checked, so even a position the branches
                // below reject is persisted.
                mSpUtils.putInt("queryevent_day_cholesterol",position);
                if(position==0){
                    // The L suffix on the last factor makes the final multiplication long. For 90
                    // days, 90*24*60*60 is 7,776,000 as an int, and times 1000L gives
                    // 7,776,000,000 ms, which is larger than an int can hold.
                    d = new Date(new Date().getTime() - 7 * 24 * 60 * 60 * 1000L);
                }else if(position==1){
                    d = new Date(new Date().getTime() - 30 * 24 * 60 * 60 * 1000L);
                }else if(position==2){
                    d = new Date(new Date().getTime() - 90 * 24 * 60 * 60 * 1000L);
                }else{
                    return;
                }
                // Looks the member up through Constants.surveyMemberSelected rather than
                // getSelectedSurveyMember, which is used for the title. A null result returns
                // before the filter is replaced, so the previous filter and list stay as they
                // were.
                SurveyMemberEntity member = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if(member==null){
                    Toast.makeText(CholesterolHistoryActivity.this,getString(R.string.illegaluser),Toast.LENGTH_SHORT).show();
                    return;
                }

                final String strStartTime = DateUtils.getStringDate_V20(d,true);
                JSONObject jo = new JSONObject();
                try {
                    // Cleared before the filter changes, so readings from the old range are not
                    // mixed with the results the database callback appends later.
                    mList.clear();
                    jo.put("starttime",strStartTime);
                    jo.put("endtime",strEndTime);
                    // Survey type 10 is the same type that CholesterolRecordEditActivity writes
                    // into new records.
                    jo.put("surveytype", 10);
                    jo.put("surveymemberid", member.getDbid());
                    filter = jo.toString();
                    mCholesterolListFragment.refreshList();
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
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true));
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mViewPager);
        mTabSegment.setPadding(space,0,space,0);

        // Any survey record delete response resets nTimer, so runnableTimer calls refreshList
        // about 500 ms later. The listener is held statically by HT2CResponse, which is why
        // onDestroy sets it back to null.
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] response) {
                nTimer = 0;
            }
        });
        // Query results arrive here. Each record's content is parsed as JSON and converted to an
        // entity, and records whose entity comes back null are skipped. mList is appended to
        // rather than replaced, so it depends on the clear done before each query.
        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> list) {
                if(list.size()>0){
                    for(int i=0;i<list.size();i++){
                        SurveyRecord sr = list.get(i);
                        JSONObject jo = null;
                        try {
                            // If the content is not valid JSON, jo stays null and is still handed
                            // to the parser.
                            jo = new JSONObject(sr.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CholesterolEventEntity entity1 = EventJsonParse.EventJsonParse_Cholesterol(jo);
                        if(entity1!=null){
                            mList.add(entity1);
                        }
                    }
                }

                // Every fragment is flagged after the batch, even when the result list was empty.
                if(mCholesterolCountFragment!=null){
                    mCholesterolCountFragment.mBSetData = true;
                }
                if(mCholesterolListFragment!=null){
                    mCholesterolListFragment.mBSetData = true;
                }
                if(mCholesterolTrendFragment!=null){
                    mCholesterolTrendFragment.mBSetData = true;
                }
            }
        });

        // Safe to call once here; the null check inside registerRefreshHistory prevents a second
        // registration.
        registerRefreshHistory();

        handlerTimer = new Handler();
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                // The 1000 cap keeps the counter from growing without end, because the runnable
                // keeps rescheduling itself every 100 ms until onDestroy removes it.
                if(nTimer<1000){
                    nTimer++;
                    if(nTimer==5){
                        mCholesterolListFragment.refreshList();
                    }
                }
                handlerTimer.postDelayed(this,100);
            }
        };
        handlerTimer.postDelayed(runnableTimer,100);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() ==R.id.iv_back_cholesterol_history){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // While any member is still waiting to sync, this sends a broadcast limited to this app's
        // package saying survey records changed. It goes out before the receiver and timer are
        // torn down.
        if(Constants.waitSyncSurveyMemberID.size()>0){
            Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // These three steps stop the receiver, the static delete listener and the timer from
        // reaching this activity after it is destroyed.
        unregisterReceiver(refreshHistoryReceiver);
        HT2CResponse.setOnSurveyRecordDelListener(null);
        handlerTimer.removeCallbacks(runnableTimer);
        super.onDestroy();
    }

    /**
     * getItem returns the same prebuilt fragment instances by position, and each page title comes
     * from mTitles at the same index.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter{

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

    /**
     * Returns the live list, not a copy, so callers see later clears and additions.
     */
    public List<CholesterolEventEntity> getCholesterolEventEntityList(){
        return mList;
    }

    /**
     * Created lazily by registerRefreshHistory and unregistered in onDestroy.
     */
    private RefreshHistoryReceiver refreshHistoryReceiver= null;
    public void registerRefreshHistory() {
        if(refreshHistoryReceiver==null){
            refreshHistoryReceiver = new RefreshHistoryReceiver();
            IntentFilter refreshHistoryFilter = new IntentFilter();
            // Priority only affects delivery order for ordered broadcasts.
            refreshHistoryFilter.setPriority(1000);
            refreshHistoryFilter.addAction(Constants.REFRESH_HISTORY_ACTION);
            refreshHistoryFilter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, refreshHistoryFilter);
        }
    }
    public class RefreshHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh request is handed to mRefreshHandler instead of querying here. A modify
            // response only resets nTimer, which leads to a list refresh about 500 ms later.
            if(Constants.REFRESH_HISTORY_ACTION.equals(intent.getAction())){
                Message msg = mRefreshHandler.obtainMessage();
                mRefreshHandler.sendMessage(msg);
            }else if(Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())){
                nTimer = 0;
            }
        }
    }

    /**
     * Created with the default constructor while the activity is being built, so it runs on the
     * main thread. It clears mList and re-runs the last filter; the results come back through the
     * database callback set in onCreate.
     */
    private Handler mRefreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mList.clear();
            dataBase.queryRecord(filter);
        }
    };
}
