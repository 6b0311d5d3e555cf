/*
 * Base activity that adds each instance to ActivityCollector and prepares the LitePal database. On
 * every create it registers a listener that, on a schema upgrade, deletes all rows from the seven
 * listed record tables and keeps nothing across a version change. It then calls initialize and
 * getDatabase, so the database is opened now and create or upgrade runs before subclasses use
 * dataBase.
 */
package com.belvolix.health.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belvolix.health.base.ActivityCollector;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.HistoryOverviewRecord;
import com.belvolix.health.database.pojo.OverviewRecord;
import com.belvolix.health.database.pojo.QueryTime;
import com.belvolix.health.database.pojo.SurveyMember;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.pojo.SurveyRecordDetail;
import com.belvolix.health.database.pojo.UserSet;

import org.litepal.LitePal;
import org.litepal.tablemanager.callback.DatabaseListener;

/**
 *  统一的数据库表格的创建和升级；
 */
public class MyAppCompatActivity extends AppCompatActivity {
    /**
     * Built while the activity is being constructed, before onCreate, and handed this activity.
     */
    protected DataBaseUntil dataBase = new DataBaseUntil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        // Registered before getDatabase, so an upgrade found while opening reaches this listener.
        LitePal.registerDatabaseListener(new DatabaseListener() {
            @Override
            public void onCreate() {
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                //清空数据
                LitePal.deleteAll(SurveyRecord.class);
                LitePal.deleteAll(OverviewRecord.class);
                LitePal.deleteAll(SurveyMember.class);
                LitePal.deleteAll(UserSet.class);
                LitePal.deleteAll(HistoryOverviewRecord.class);
                LitePal.deleteAll(SurveyRecordDetail.class);
                LitePal.deleteAll(QueryTime.class);
            }
        });
        // getDatabase opens the database now, and a pending create or upgrade runs at this point
        // instead of at the first query.
        LitePal.initialize(this);
        LitePal.getDatabase();

    }
}
