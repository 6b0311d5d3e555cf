/*
 * Registers each screen with ActivityCollector in onCreate and drops it again in onDestroy.
 */
package com.belvolix.health.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 界面基类：登记到 ActivityCollector，以便 finishAllActivities() 统一关闭。
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dropped from the list before super.onDestroy(), while this screen is still the one being
        // matched.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
