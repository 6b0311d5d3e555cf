/*
 * Shows stored measurement records one per page in a swipeable pager. It opens on the record the
 * caller chose and loads neighbouring records as the user reaches either end. Records come from
 * the shared static list in Constants, and onCreate builds up to three pages: the selected index
 * plus one on each side, in descending list order so higher indices sit to the left. A 100 ms
 * polling runnable waits until paging has settled after a selection, then posts to mHandler, which
 * prepends or appends up to five more pages and keeps the visible page in place. Each page is
 * built by createRecordDetailFragment from an entry's save type and survey type, and a broadcast
 * receiver closes the screen on an exit action.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.fragment.BloodFatRecordDetailFragment;
import com.belvolix.health.fragment.BloodOxygenRecordDetailFragment;
import com.belvolix.health.fragment.BloodPressureRecordDetailFragment;
import com.belvolix.health.fragment.BloodSugarRecordDetailFragment;
import com.belvolix.health.fragment.CholesterolRecordDetailFragment;
import com.belvolix.health.fragment.CustomRecordDetailFragment;
import com.belvolix.health.fragment.GripRecordDetailFragment;
import com.belvolix.health.fragment.RopeSkipRecordDetailFragment;
import com.belvolix.health.fragment.TemperatureRecordDetailFragment;
import com.belvolix.health.fragment.UricAcidRecordDetailFragment;
import com.belvolix.health.fragment.WeightRecordDetailFragment;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量记录详细信息
 */
public class RecordDetailViewPagerActivity extends AppCompatActivity {
    private final static String TAG = RecordDetailViewPagerActivity.class.getSimpleName();
    private TextView tvStatusbar;
    private ViewPager mViewPager;
    FragmentManager fragmentManager;
    /**
     * Backs the pager with mFragments and mTitles and keeps no list of its own, so both lists must
     * be updated before notifyDataSetChanged is called.
     */
    MyPagerAdapter mMyPagerAdapter = null;
    private RefreshDevManageReceiver refreshDevManageReceiver = null;
    /**
     * Pages in pager order, kept parallel to mTitles: index i in both lists is page i, so every
     * insert must go into both lists at the same position.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();
    /**
     * Entries the pages are built from; page order runs from the higher list index on the left to
     * the lower on the right.
     */
    private List<OverviewEntity> mOverviewEntityList = new ArrayList<OverviewEntity>();
    private int mSelect = 0;
    /**
     * Passed unchanged to the setData call of every detail fragment.
     */
    private boolean bRecover = false;

    /**
     * List index of the leftmost loaded entry and of the rightmost one; -1 means no neighbour was
     * loaded on that side at start, which also stops any later loading on that side.
     */
    private int nStartIndex = -1;
    private int nEndIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail_view_pager);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);          //设置状态栏透明
        mViewPager = findViewById(R.id.view_pager_record_detail);

        fragmentManager = getSupportFragmentManager();
        mMyPagerAdapter = new MyPagerAdapter(fragmentManager);
        mViewPager.setAdapter(mMyPagerAdapter);
        // Page events drive the deferred loading: each selection arms the countdown and each
        // scroll callback pushes it back, so loading waits until the pager stops moving.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Reset to 3 ticks (about 300 ms at the 100 ms poll) on every scroll callback, so
                // the countdown cannot reach zero during a drag.
                nTimer = 3;
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
                Log.d(TAG,"addOnPageChangeListener:onPageScrollStateChanged:" + pos);
            }

            @Override
            public void onPageSelected(int pos) {
                Log.d(TAG,"addOnPageChangeListener:onPageSelected:" + pos + ",mFragments.size()=" + mFragments.size());
                // Arms the load check with a delay of two ticks.
                nTimer = 2;
                waitRefresh = true;
            }
        });


        Intent intent = getIntent();
        // This reference is the static list itself, so the activity reads whatever that list holds
        // at each access.
        mOverviewEntityList = Constants.list_RecordDetailEntity;
        mSelect = intent.getIntExtra("recorddetail_selindex", 0);
        bRecover = intent.getBooleanExtra("recorddetail_recover", false);

        // With no list the pager stays empty, but the timer and receiver are still set up.
        if (null != mOverviewEntityList) {
            Fragment fragment = null;
            OverviewEntity mOverviewEntity = null;
            boolean bRst = false;

            Log.d(TAG,"mOverviewEntityList:" + mOverviewEntityList.size());
            // Pages are added left to right as mSelect+1, mSelect, mSelect-1; e.g. with 10 entries
            // and mSelect 4, list indices 5, 4, 3 become pages 0, 1, 2, and nStartIndex and
            // nEndIndex become 5 and 3.
            if (mSelect < mOverviewEntityList.size()-1) {
                fragment = createRecordDetailFragment(mSelect+1);
                mOverviewEntity = mOverviewEntityList.get(mSelect+1);
                if (null != fragment) {
                    // Records that a left neighbour page exists, so the selected record sits at
                    // page 1 instead of page 0.
                    bRst = true;
                    mTitles.add(getRecordDetailTitle(mOverviewEntity));
                    mFragments.add(fragment);
                }
                // Set whether or not a fragment was built, so an entry with no matching fragment
                // type is simply skipped.
                nStartIndex = mSelect+1;
            }
            // mSelect must be a valid index here, since get throws for an index outside the list.
            fragment = createRecordDetailFragment(mSelect);
            mOverviewEntity = mOverviewEntityList.get(mSelect);
            if (fragment != null) {
                mTitles.add(getRecordDetailTitle(mOverviewEntity));
                mFragments.add(fragment);
            }
            if (mSelect > 0) {
                fragment = createRecordDetailFragment(mSelect-1);
                mOverviewEntity = mOverviewEntityList.get(mSelect-1);
                if (null != fragment) {
                    mTitles.add(getRecordDetailTitle(mOverviewEntity));
                    mFragments.add(fragment);
                }
                nEndIndex = mSelect-1;
            }
            // The adapter was attached before the lists were filled; notifying and reattaching
            // makes the pager read the new count before the current item is set.
            mMyPagerAdapter.notifyDataSetChanged();
            mViewPager.setAdapter(mMyPagerAdapter);
            mMyPagerAdapter.notifyDataSetChanged();
            if (bRst) {//select index
                mViewPager.setCurrentItem(1,false);
            }
            else {
                mViewPager.setCurrentItem(0,false);
            }
        }

        // Polls every 100 ms for the life of the activity, first after 500 ms, and acts only while
        // waitRefresh is set.
        handlerTimer = new Handler();
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                if (waitRefresh) {
                    if (nTimer>0) {
                        nTimer--;
                    }
                    // E.g. after onPageSelected sets nTimer to 2 with no further scrolling, two
                    // ticks bring it to 0 and the message goes out about 200 ms later; clearing
                    // the flag makes the load run once per settled selection until the next
                    // selection re-arms it.
                    if (0 == nTimer) {
                        nTimer=100;
                        waitRefresh = false;
                        Message msg = mHandler.obtainMessage();
                        mHandler.sendMessage(msg);
                    }
                }
                // Reschedules itself on every tick; onDestroy removes it.
                handlerTimer.postDelayed(this,100);
            }
        };
        handlerTimer.postDelayed(runnableTimer, 500);

        //注册广播接收器
        registerRefreshDevManage();
    }
    /**
     * Countdown in 100 ms ticks; its start value of 1000 is never counted down, because
     * waitRefresh stays false until a page is selected.
     */
    int nTimer = 1000;
    boolean waitRefresh = false;
    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * Bound to the looper of the thread constructing the activity; extends the page list at
     * whichever end the user has reached.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int cur = mViewPager.getCurrentItem();
            Log.d(TAG,"addOnPageChangeListener:mHandler:" + cur);

            boolean bUpdated = false;
            //第i页对应第i个Fragment
            Fragment fragment = null;
            OverviewEntity mOverviewEntity = null;
            // At most five records are added per load.
            int nCount = 5;
            //滑动到左边第一页
            if (cur == 0) {
                // Runs only if higher entries remain; e.g. size 10 and nStartIndex 7 leave 2
                // entries (8 and 9), so nCount drops from 5 to 2.
                if (nStartIndex >= 0 && nStartIndex < mOverviewEntityList.size()-1) {
                    if (nCount > (mOverviewEntityList.size() - nStartIndex-1)) {
                        nCount = mOverviewEntityList.size() - nStartIndex-1;
                    }
                    for (int i=0;i<nCount;i++) {
                        mOverviewEntity = mOverviewEntityList.get(nStartIndex+1);
                        fragment = createRecordDetailFragment(nStartIndex+1);
                        if (null != fragment) {
                            bUpdated = true;
                            // Each insert goes to the front, so after 8 and then 9 the left end
                            // reads 9, 8, 7 in descending order; cur rises by one per insert so it
                            // keeps pointing at the page in view.
                            mTitles.add(0,getRecordDetailTitle(mOverviewEntity));
                            mFragments.add(0,fragment);
                            cur++;
                        }
                        nStartIndex = nStartIndex + 1;
                    }
                }
            }
            else if (cur == mFragments.size()-1) {//滑动到右边最后一页
                if (nEndIndex > 0) {
                    // nEndIndex entries remain below (indices nEndIndex-1 down to 0); e.g.
                    // nEndIndex 3 caps nCount at 3 and appends 2, 1, 0.
                    if (nCount > nEndIndex) {
                        nCount = nEndIndex;
                    }
                    for (int i=0;i<nCount;i++) {
                        mOverviewEntity = mOverviewEntityList.get(nEndIndex-1);
                        fragment = createRecordDetailFragment(nEndIndex-1);
                        if (null != fragment) {
                            bUpdated = true;
                            mTitles.add(getRecordDetailTitle(mOverviewEntity));
                            mFragments.add(fragment);
                        }
                        // Moves on even when no fragment was built, so an unsupported entry is
                        // skipped rather than retried.
                        nEndIndex = nEndIndex - 1;
                    }
                }

            }

            // Because the adapter reports POSITION_NONE, this call rebuilds every page;
            // setCurrentItem then restores the page in view at its shifted position, e.g. 0
            // becomes 2 after two inserts at the front.
            if (bUpdated) {
                mMyPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(cur,false);
            }
        }
    };
    /**
     * Builds and fills the detail fragment for the entry at nIndex, or returns null when nothing
     * matches. Save types 0 and 1 pick a fragment by survey type among ten device types, and save
     * type 2 always gets the custom fragment. Any other save type or an unmatched survey type
     * gives null. Blood oxygen and temperature pages also get the real-time flag. Every page gets
     * bRecover; each device page gets the entry's mod-post flag, while the custom page is passed a
     * fixed 2 in that place.
     */
    private Fragment createRecordDetailFragment(int nIndex) {
        Fragment fragment = null;
        OverviewEntity overviewEntity = mOverviewEntityList.get(nIndex);
        if ((0 == overviewEntity.getSavetype())
                || (1 == overviewEntity.getSavetype())) {
            if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE) {
                BloodPressureRecordDetailFragment bloodPressureRecordDetailFragment = BloodPressureRecordDetailFragment.newInstance();
                if (null == bloodPressureRecordDetailFragment) {
                    return fragment;
                }
                fragment = bloodPressureRecordDetailFragment;
                bloodPressureRecordDetailFragment.setData(overviewEntity.getBloodPressureEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
            else if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE) {
                BloodSugarRecordDetailFragment bloodSugarRecordDetailFragment = BloodSugarRecordDetailFragment.newInstance();
                if (null == bloodSugarRecordDetailFragment) {
                    return fragment;
                }
                fragment = bloodSugarRecordDetailFragment;
                bloodSugarRecordDetailFragment.setData(overviewEntity.getBloodSugarEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
            else if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN) {
                BloodOxygenRecordDetailFragment bloodOxygenRecordDetailFragment = BloodOxygenRecordDetailFragment.newInstance();
                if (null == bloodOxygenRecordDetailFragment) {
                    return fragment;
                }
                fragment = bloodOxygenRecordDetailFragment;
                bloodOxygenRecordDetailFragment.setData(overviewEntity.isRealTime(), overviewEntity.getBloodOxygenEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
            else if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_TEMPERATURE) {
                TemperatureRecordDetailFragment temperatureRecordDetailFragment = TemperatureRecordDetailFragment.newInstance();
                if (null == temperatureRecordDetailFragment) {
                    return fragment;
                }
                fragment = temperatureRecordDetailFragment;
                temperatureRecordDetailFragment.setData(overviewEntity.isRealTime(), overviewEntity.getTemperatureEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
            else if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_BODY_SCALE) {
                WeightRecordDetailFragment weightRecordDetailFragment = WeightRecordDetailFragment.newInstance();
                if (null == weightRecordDetailFragment) {
                    return fragment;
                }
                fragment = weightRecordDetailFragment;
                weightRecordDetailFragment.setData(overviewEntity.getWeightEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
            else if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_URIC_ACID) {
                UricAcidRecordDetailFragment uricAcidRecordDetailFragment = UricAcidRecordDetailFragment.newInstance();
                if (null == uricAcidRecordDetailFragment) {
                    return fragment;
                }
                fragment = uricAcidRecordDetailFragment;
                uricAcidRecordDetailFragment.setData(overviewEntity.getUricAcidEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
            else if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_DYNAMOMETER) {
                GripRecordDetailFragment gripRecordDetailFragment = GripRecordDetailFragment.newInstance();
                if (null == gripRecordDetailFragment) {
                    return fragment;
                }
                fragment = gripRecordDetailFragment;
                gripRecordDetailFragment.setData(overviewEntity.getGripEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
            else if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_CHOLESTEROL) {
                CholesterolRecordDetailFragment cholesterolRecordDetailFragment = CholesterolRecordDetailFragment.newInstance();
                if (null == cholesterolRecordDetailFragment) {
                    return fragment;
                }
                fragment = cholesterolRecordDetailFragment;
                cholesterolRecordDetailFragment.setData(overviewEntity.getCholesterolEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
            else if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_ROPE_SKIP) {
                RopeSkipRecordDetailFragment ropeSkipRecordDetailFragment = RopeSkipRecordDetailFragment.newInstance();
                if (null == ropeSkipRecordDetailFragment) {
                    return fragment;
                }
                fragment = ropeSkipRecordDetailFragment;
                ropeSkipRecordDetailFragment.setData(overviewEntity.getRopeSkipEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
            else if (overviewEntity.getSurveytype() == DeviceModel.HTC_NET_HEALTH_BLOOD_FAT) {
                BloodFatRecordDetailFragment bloodFatRecordDetailFragment = BloodFatRecordDetailFragment.newInstance();
                if (null == bloodFatRecordDetailFragment) {
                    return fragment;
                }
                fragment = bloodFatRecordDetailFragment;
                bloodFatRecordDetailFragment.setData(overviewEntity.getBloodFatEventEntity(), overviewEntity.isSurveyRecordModPost(), bRecover);
            }
        }
        else if (2 == overviewEntity.getSavetype()) {
            CustomRecordDetailFragment customRecordDetailFragment = CustomRecordDetailFragment.newInstance();
            if (null == customRecordDetailFragment) {
                return fragment;
            }
            fragment = customRecordDetailFragment;
            customRecordDetailFragment.setData(overviewEntity.getCustomRecordEntity(), 2, bRecover);
        }
        return fragment;
    }
    /**
     * Joins save type, survey type and database id with colons; e.g. 0, 5 and 42 give "0:5:42".
     */
    private String getRecordDetailTitle(OverviewEntity overviewEntity) {
        String sTitle = overviewEntity.getSavetype() + ":" + overviewEntity.getSurveytype() + ":" + overviewEntity.getDbid();
        return sTitle;
    }
    /**
     * Serves pages straight from the activity's lists, so getItem returns the stored fragment
     * instance for a position rather than creating one.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.d(TAG,"viewpager:getPageTitl=" + position + ",mTitles=" + mTitles.get(position));
            return mTitles.get(position);
        }

        @Override
        public Fragment getItem(int arg0) {
            Log.d(TAG,"viewpager:getItem=" + arg0);
            return mFragments.get(arg0);
        }

        /**
         * Tells the pager that no current page keeps its position, so notifyDataSetChanged
         * destroys them all and fetches them again through getItem; inserts at the front shift
         * every existing position.
         */
        @Override
        public int getItemPosition(Object object) {
            Log.d(TAG,"viewpager:getItemPosition");
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            Log.d(TAG,"viewpager:getCount:" + mFragments.size());
            return mFragments.size();
        }

    }
    //接收退出广播
    public class RefreshDevManageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.BROAD_RECORDDETAIL_EXIT.equals(intent.getAction())) {
                //退出
                finish();
            }
        }
    }
    /**
     * Registers at most once per activity instance because of the null check; the priority only
     * orders this receiver among receivers of ordered broadcasts.
     */
    public void registerRefreshDevManage() {
        if (null == refreshDevManageReceiver) {
            refreshDevManageReceiver = new RefreshDevManageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_RECORDDETAIL_EXIT);
            registerReceiver(refreshDevManageReceiver,intentFilter);
        }
    }
    @Override
    protected void onDestroy() {
        // Clears the flag and removes the pending tick so the polling loop ends with the activity.
        waitRefresh = false;
        handlerTimer.removeCallbacks(runnableTimer);
        //注销广播接收器
        unregisterReceiver(refreshDevManageReceiver);
        super.onDestroy();
    }
}
