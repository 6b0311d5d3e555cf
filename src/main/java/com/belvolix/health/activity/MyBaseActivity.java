/*
 * Base activity that gives subclasses a DataBaseUntil bound to the activity and prepares the
 * LitePal database in onCreate. A listener is registered first, then LitePal is initialized and
 * the database opened. Because of that order, a schema upgrade found while opening empties the
 * survey, overview, member, setting, history, detail and query-time tables.
 */
package com.belvolix.health.activity;

import android.os.Bundle;

import com.belvolix.health.base.BaseActivity;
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

public class MyBaseActivity extends BaseActivity {

    /**
     * Built during construction with this activity as its argument, so it already exists before
     * onCreate runs.
     */
    protected DataBaseUntil dataBase = new DataBaseUntil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LitePal.registerDatabaseListener(new DatabaseListener() {
            @Override
            public void onCreate() {
                //系统框架初始化时候会执行该方法，一次
            }
            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                //每次部署升级，该库表修改或者增加字段时候会执行一次
                LitePal.deleteAll(SurveyRecord.class);
                LitePal.deleteAll(OverviewRecord.class);
                LitePal.deleteAll(SurveyMember.class);
                LitePal.deleteAll(UserSet.class);
                LitePal.deleteAll(HistoryOverviewRecord.class);
                LitePal.deleteAll(SurveyRecordDetail.class);
                LitePal.deleteAll(QueryTime.class);
            }
        });
        LitePal.initialize(this);
        // Opening the database here makes any pending create or upgrade run now, with the listener
        // above already in place.
        LitePal.getDatabase();
    }

}
