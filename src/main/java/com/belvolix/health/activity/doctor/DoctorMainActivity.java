/*
 * Hosts the doctor main screen: a two-tab bottom bar over one fragment container. onCreate builds
 * the bar, routes tab selection to showTabItem and opens tab 0 itself. showTabItem creates the
 * home fragment lazily. After recreation, onCreate refills the field from the container so that no
 * second copy is added.
 */
package com.belvolix.health.activity.doctor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.belvolix.health.R;
import com.belvolix.health.fragment.doctor.DoctorHomeFragment;

public class DoctorMainActivity extends AppCompatActivity {
    private BottomNavigationBar mBottomNavigationBar;
    /**
     * Null until the home tab is first shown or a fragment is restored; showTabItem uses it to
     * choose between adding and showing.
     */
    private DoctorHomeFragment homeFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_main);
        fragmentManager = getSupportFragmentManager();
        // Fragments restored by the manager are already in the container, so the field is taken
        // from there rather than created again.
        if (savedInstanceState != null) {
            homeFragment = (DoctorHomeFragment) fragmentManager.findFragmentById(R.id.fl_frag_container_doctor);
        }
        //初始化
        mBottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar_doctor);
        mBottomNavigationBar.setMode(1);//固定模式，在添加按钮之前设置
        mBottomNavigationBar.setBackgroundStyle(1);//按钮底部的背景样式
        //一个一个添加按钮：
        mBottomNavigationBar//首页、我的
                .addItem(new BottomNavigationItem(R.mipmap.home, getString(R.string.homepage)).setInactiveIconResource(R.mipmap.home_gray))
                .addItem(new BottomNavigationItem(R.mipmap.me, getString(R.string.my)).setInactiveIconResource(R.mipmap.me_gray))
                .initialise();//不能少，用来构造 BottomNavigationBar 的样式配置
        // Only a new selection navigates; unselect and reselect do nothing.
        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                showTabItem(position);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        // Shows the home tab on launch. The first call creates and adds the home fragment unless one was restored.
        showTabItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * A null field means nothing was created yet, so there is nothing to hide.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
    }

    /**
     * Hides first, then adds or shows, all in one transaction. Only index 0 has a fragment, so any
     * other index just hides the home fragment.
     */
    private void showTabItem(int index) {
        // 开启一个Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 先隐藏所有fragment
        hideFragments(fragmentTransaction);
        if (index == 0) {
            if (homeFragment == null) {
                // A fresh instance is not yet added, so it is added here; later calls find the
                // field set and take the show branch.
                homeFragment = DoctorHomeFragment.newInstance();
                if (!homeFragment.isAdded()) {
                    fragmentTransaction.add(R.id.fl_frag_container_doctor, homeFragment);
                }
            } else {
                fragmentTransaction.show(homeFragment);
            }
        }
        fragmentTransaction.commit();
    }
}
