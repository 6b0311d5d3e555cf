/*
 * Share-management screen: a ViewPager of fragments with a SlidingTabLayout over it, under a
 * toolbar whose back arrow closes the screen. onCreate fills mTitles and mFragments in parallel,
 * at present with the single ShareUserManageFragment under the membershare title. MyPagerAdapter
 * reads both lists by position, so index i in each must describe the same page. The tab layout is
 * bound after the pager has its adapter and takes its tab labels from getPageTitle.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvolix.health.R;
import com.belvolix.health.fragment.ShareUserManageFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;

public class ShareManageActivity extends AppCompatActivity {

    private TextView tvStatusbar;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();
    private SlidingTabLayout mTabLayout = null;
    private ViewPager mViewPager = null;
    MyPagerAdapter mMyPagerAdapter;
    /**
     * Created once when the activity is constructed and reused as page 0.
     */
    ShareUserManageFragment mShareUserManageFragment = ShareUserManageFragment.newInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_manage);

        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams vlp = tvStatusbar.getLayoutParams();
        vlp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_sharemanage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.sharemanage));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTabLayout = (SlidingTabLayout) findViewById(R.id.tabSegment);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_sharemanage);

        mFragments.clear();
        // Titles and fragments are added in the same order; getPageTitle and getItem both index by
        // position, so the lists must stay the same length.
        mTitles.add(getString(R.string.membershare));
        mFragments.add(mShareUserManageFragment);

        mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyPagerAdapter);
        // Keeps up to five pages on each side alive off screen; with only one page this has no
        // visible effect.
        mViewPager.setOffscreenPageLimit(5);
        mMyPagerAdapter.notifyDataSetChanged();
        // false jumps straight to the first page with no scroll animation.
        mViewPager.setCurrentItem(0, false);

        // Must follow setAdapter, since the tab layout builds its tabs from the pager's adapter
        // and page titles.
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setCurrentTab(0);
    }

    /**
     * The state adapter can destroy fragments that leave the offscreen window and save their
     * state, then restore it when they come back.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages,
            // so changes to mFragments show up instead of the pager keeping old page objects.
            return POSITION_NONE;
        }

    }

}
