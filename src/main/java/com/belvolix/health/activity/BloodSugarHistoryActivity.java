/*
 * Shows the selected member's blood-sugar history in four tab pages (stat, list, table, trend)
 * backed by fragments in a ViewPager. A spinner picks a 7, 30 or 90 day window, which is
 * remembered in the "config" SPUtils store. Each choice builds a JSON query string in the public
 * filter field and asks the list fragment to refresh. Query results arrive through the dataBase
 * record callback, which parses each record, sorts it into an all list and four per-meal lists
 * that the fragments read through the getters, and flags every fragment that new data is ready. A
 * REFRESH_HISTORY_ACTION broadcast clears the lists and re-runs the last query. Delete and modify
 * responses instead reset a 100 ms tick counter, so refreshList runs on the fifth tick.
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
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.BloodSugarCountFragment;
import com.belvolix.health.fragment.BloodSugarListFragment;
import com.belvolix.health.fragment.BloodSugarTableFragment;
import com.belvolix.health.fragment.BloodSugarTrendFragment;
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

public class BloodSugarHistoryActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "BloodSugarHistoryActivity";
    private ImageView ivBack;
    private TextView tvBack;
    private Spinner spinnerDay;
    private QMUITabSegment mTabSegment;
    private ViewPager mViewPager;
    /**
     * JSON query last built by the spinner listener and reused by mRefreshHandler for
     * dataBase.queryRecord; it stays null until a valid member and window have been selected.
     */
    public String filter;

    private BloodSugarCountFragment mBloodSugarCountFragment;
    private BloodSugarListFragment mBloodSugarListFragment;
    private BloodSugarTableFragment mBloodSugarTableFragment;
    private BloodSugarTrendFragment mBloodSugarTrendFragment;

    /**
     * The title order matches the order in which the fragments are added to mFragments and the
     * tabs are added below, so page index, title and tab line up.
     */
    private String[] mTitles = new String[4];
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private String[] arrSpinnerDay = new String[3];//只显示最近7天、最近30天、最近90天的血糖记录

    private List<BloodSugarEventEntity> mList = new ArrayList<BloodSugarEventEntity>();          //全部
    private List<BloodSugarEventEntity> mList_ac = new ArrayList<BloodSugarEventEntity>();       //餐前
    private List<BloodSugarEventEntity> mList_pc = new ArrayList<BloodSugarEventEntity>();       //餐后
    private List<BloodSugarEventEntity> mList_fasting = new ArrayList<BloodSugarEventEntity>();  //空腹
    private List<BloodSugarEventEntity> mList_ra = new ArrayList<BloodSugarEventEntity>();       //随机

    private SPUtils mSpUtils;
    private TextView tvStatusbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sugar_history);

        mTitles[0] = getString(R.string.stat);
        mTitles[1] = getString(R.string.list);
        mTitles[2] = getString(R.string.table);
        mTitles[3] = getString(R.string.trend);

        arrSpinnerDay[0] = getString(R.string.sevenday);
        arrSpinnerDay[1] = getString(R.string.thirtyday);
        arrSpinnerDay[2] = getString(R.string.ninetyday);

        //1、使状态栏透明并沉浸，也就是内容展示在状态栏之下
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        ivBack = (ImageView) findViewById(R.id.iv_back_blood_sugar_history);
        tvBack = (TextView)  findViewById(R.id.tv_back_blood_sugar_history);
        spinnerDay = (Spinner) findViewById(R.id.spinner_blood_sugar_history);
        ivBack.setOnClickListener(this);

        mSpUtils = new SPUtils(getApplicationContext(), "config");
        // Holds the index 0 to 2 that the spinner listener writes on every selection.
        int spinner_pos = mSpUtils.getInt("queryevent_day_bloodsugar");

        SurveyMemberEntity entity = Constants.getSelectedSurveyMember();
        String strUserName = "";
        if (entity != null) {
            strUserName = entity.getNickname();
        }
        tvBack.setText(strUserName + getString(R.string.of) + getString(R.string.bloodsugar));

        mTabSegment = (QMUITabSegment) findViewById(R.id.tabSegmentBloodSugarHistory);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_blood_sugar_history);

        mBloodSugarCountFragment = BloodSugarCountFragment.newInstance(getString(R.string.stat), "");
        mBloodSugarListFragment  = BloodSugarListFragment.newInstance(getString(R.string.list), "");
        mBloodSugarTableFragment = BloodSugarTableFragment.newInstance(getString(R.string.table), "");
        mBloodSugarTrendFragment = BloodSugarTrendFragment.newInstance(getString(R.string.trend), "");
        mFragments.add(mBloodSugarCountFragment);
        mFragments.add(mBloodSugarListFragment);
        mFragments.add(mBloodSugarTableFragment);
        mFragments.add(mBloodSugarTrendFragment);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(BloodSugarHistoryActivity.this, R.layout.spinner_list_item, arrSpinnerDay);
        spinnerDay.setAdapter(adapter);
        // Spinner reports its current selection to its listener once it is laid out, so the
        // listener set next still runs for this restored index and issues the first query.
        spinnerDay.setSelection(spinner_pos);//上次选择的查询天数
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Date now=new Date(System.currentTimeMillis());
                Date date;
                String strEndDate = DateUtils.getStringDate_V20(now, false);//结束时间
                mSpUtils.putInt("queryevent_day_bloodsugar", arg2);//保存用户选择的查询天数
                // The L suffix keeps the arithmetic in long: for index 2 the offset is 90 ×
                // 86,400,000 = 7,776,000,000 ms, which would overflow int (max 2,147,483,647).
                // Index 1 gives 2,592,000,000 ms. Any other index returns without querying.
                if (arg2 == 0) {
                    date = new Date(new Date().getTime() - 7L * 24 * 60 * 60 * 1000);//开始时间7天
                }
                else if (arg2 == 1) {
                    date = new Date(new Date().getTime() - 30L * 24 * 60 * 60 * 1000);//开始时间30天
                }
                else if (arg2 == 2) {
                    date = new Date(new Date().getTime() - 90L * 24 * 60 * 60 * 1000);//开始时间90天
                }
                else {
                    return;
                }

                //右侧内容按开始时间-结束时间过滤后重新绘图
                SurveyMemberEntity entity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                // With no member, only a toast is shown; filter and the current lists are left as
                // they were.
                if (null == entity) {//没有选中用户，提示错误
                    Toast.makeText(BloodSugarHistoryActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                }
                else {
                    String strStartDate =  DateUtils.getStringDate_V20(date, true);
                    JSONObject jsonData = new JSONObject();
                    try{
                        // All five lists are emptied before the new filter is stored; they are
                        // refilled only by the dataBase events callback below.
                        mList.clear();
                        mList_ac.clear();
                        mList_pc.clear();
                        mList_fasting.clear();
                        mList_ra.clear();
                        jsonData.put("starttime",strStartDate);
                        jsonData.put("endtime",strEndDate);
                        // surveytype 2 is the record type this query asks for.
                        jsonData.put("surveytype", 2);
                        jsonData.put("surveymemberid", entity.getDbid());
                        filter = jsonData.toString();
                        mBloodSugarListFragment.refreshList();//刷新mList
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // The adapter serves mFragments in stat, list, table, trend order. The tabs are added in
        // the same order, and setupWithViewPager binds each tab to the page at the same index.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        mTabSegment.addTab(builder.setText(getString(R.string.stat)).build(this));
        mTabSegment.addTab(builder.setText(getString(R.string.list)).build(this));
        mTabSegment.addTab(builder.setText(getString(R.string.table)).build(this));
        mTabSegment.addTab(builder.setText(getString(R.string.trend)).build(this));
        int space = QMUIDisplayHelper.dp2px(BloodSugarHistoryActivity.this, 16);
        QMUITabIndicator bgIndicator = new QMUITabIndicator(QMUIDisplayHelper.dp2px(BloodSugarHistoryActivity.this, 2), false, true);
        mTabSegment.setIndicator(bgIndicator);
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mViewPager);
        mTabSegment.setPadding(space, 0, space, 0);
        //接收设备删除血糖消息回复,则刷新mList
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener(){
            @Override
            public void surveyrecorddels(byte[] jsonMsg) {
                nTimer=0;
            }
        });
        //数据库查询返回事件
        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse(){
            @Override
            public void events(List<SurveyRecord> oRecords) {
                // If a record's content is not valid JSON, json stays null and is still passed to
                // the parser; only a null result is skipped. Fasting breakfast goes to the fasting
                // list. The three after-meal states go to mList_pc. Lunch, dinner and QN
                // before-meal states go to mList_ac. RA goes to mList_ra. Any other state appears
                // only in mList.
                if (oRecords.size()>0) {
                    for (int i=0; i<oRecords.size(); i++) {
                        SurveyRecord oRecord = oRecords.get(i);
                        JSONObject json = null;             //事件数据
                        try {
                            json = new JSONObject(oRecord.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BloodSugarEventEntity oBSEE = EventJsonParse.EventJsonParse_BloodSugar(json);
                        if (oBSEE != null)
                        {
                            mList.add(oBSEE);                               //added into all
                            if (LevelInfo.SURVEYSTATE_BLOODSUGAR_FASTING_BREAKFAST == oBSEE.getSurveyState()) {              //空腹
                                mList_fasting.add(oBSEE);
                            }
                            else if ((LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_BREAKFAST == oBSEE.getSurveyState()) || (LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_LUNCH == oBSEE.getSurveyState()) || (LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_DINNER == oBSEE.getSurveyState())) {
                                mList_pc.add(oBSEE);
                            }
                            else if ((LevelInfo.SURVEYSTATE_BLOODSUGAR_AC_LUNCH == oBSEE.getSurveyState()) || (LevelInfo.SURVEYSTATE_BLOODSUGAR_AC_DINNER == oBSEE.getSurveyState()) || (LevelInfo.SURVEYSTATE_BLOODSUGAR_QN == oBSEE.getSurveyState())) {
                                mList_ac.add(oBSEE);
                            }
                            else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_RA == oBSEE.getSurveyState()) {         //随机
                                mList_ra.add(oBSEE);
                            }
                        }
                    }
                }
                // The flags are set even when no records came back, so the fragments also treat an
                // empty result as new data.
                if (mBloodSugarCountFragment != null) {
                    mBloodSugarCountFragment.mBSetData = true;
                }
                if (mBloodSugarListFragment  != null) {
                    mBloodSugarListFragment.mBSetData  = true;
                }
                if (mBloodSugarTableFragment != null) {
                    mBloodSugarTableFragment.mBSetData = true;
                }
                if (mBloodSugarTrendFragment != null) {
                    mBloodSugarTrendFragment.mBSetData = true;
                }
            }
        });
        registerRefreshHistory();//注册接收历史记录刷新广播
        //每100毫秒计数一次，计数到5时刷新列表
        handlerTimer = new Handler();
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                if (nTimer < 1000){
                    nTimer++;
                    if (nTimer == 5) {
                        mBloodSugarListFragment.refreshList();
                    }
                }
                handlerTimer.postDelayed(this, 100);
            }
        };
        handlerTimer.postDelayed(runnableTimer, 100);
    }

    /**
     * Starting at 100, above 5, means the timer triggers no refresh on its own until a delete or
     * modify response resets it to 0.
     */
    int nTimer = 100;
    private class  MyPagerAdapter extends FragmentPagerAdapter {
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_blood_sugar_history) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // When Constants.waitSyncSurveyMemberID is not empty, SURVEYRECORD_MOD_ACTION is broadcast
        // on exit; setPackage limits delivery to this app's own package.
        if (Constants.waitSyncSurveyMemberID.size() > 0) {
            Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            intent.setPackage(this.getPackageName());
            sendBroadcast(intent);
        }
        // The receiver is never null here because onCreate always calls registerRefreshHistory.
        unregisterReceiver(refreshHistoryReceiver);
        handlerTimer.removeCallbacks(runnableTimer);
        HT2CResponse.setOnSurveyRecordDelListener(null);
        super.onDestroy();
    }

    //获取全部血糖数据
    public List<BloodSugarEventEntity> getBloodSugarEventEntityList() {
        // Each getter returns the live list, not a copy, so its contents change whenever the lists
        // are cleared and refilled.
        return mList;
    }
    //获取餐前血糖数据
    public List<BloodSugarEventEntity> getBloodSugarEventEntityList_AC() {
        return mList_ac;
    }
    //获取餐后血糖数据
    public List<BloodSugarEventEntity> getBloodSugarEventEntityList_PC() {
        return mList_pc;
    }
    //获取空腹血糖数据
    public List<BloodSugarEventEntity> getBloodSugarEventEntityList_Fasting() {
        return mList_fasting;
    }
    //获取随机血糖数据
    public List<BloodSugarEventEntity> getBloodSugarEventEntityList_RA() {
        return mList_ra;
    }

    //广播接收刷新
    private RefreshHistoryReceiver refreshHistoryReceiver = null;
    public class RefreshHistoryReceiver extends BroadcastReceiver {
        public RefreshHistoryReceiver() {
        }

        //接收返回数据广播
        @Override
        public void onReceive(Context context, Intent intent) {
            // REFRESH_HISTORY_ACTION is handed to mRefreshHandler to re-query;
            // BROAD_MODEVENT_RESPONSE just restarts the five-tick countdown.
            if (Constants.REFRESH_HISTORY_ACTION.equals(intent.getAction())) {
                Message msg = mRefreshHandler.obtainMessage();
                mRefreshHandler.sendMessage(msg);
            }
            else if (Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())) {
                nTimer=0;
            }
        }
    }
    //注册广播
    public void registerRefreshHistory() {
        // The null check keeps this activity instance from registering a second receiver.
        if (refreshHistoryReceiver == null) {
            refreshHistoryReceiver = new RefreshHistoryReceiver();
            IntentFilter filter = new IntentFilter();
            // The priority only affects ordering when the broadcast is sent as an ordered
            // broadcast.
            filter.setPriority(1000);
            filter.addAction(Constants.REFRESH_HISTORY_ACTION);
            filter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, filter);
        }
    }
    private Handler mRefreshHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            // The lists are cleared before the query so the events callback rebuilds them from
            // scratch rather than appending duplicates; if no spinner query has succeeded yet,
            // filter is still null when passed on.
            mList.clear();
            mList_ac.clear();
            mList_pc.clear();
            mList_fasting.clear();
            mList_ra.clear();
            dataBase.queryRecord(filter);//读数据，刷新本地mList
        }
    };
}
