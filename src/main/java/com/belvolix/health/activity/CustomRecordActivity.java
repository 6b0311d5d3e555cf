/*
 * Lists custom records of all survey members from the last 90 days, newest first, and lets the
 * user open, add or swipe-delete them. A pull to refresh clears the shared list and sends one
 * database query per member. Each reply to the DataBaseRecordResponse callback is merged into the
 * list in time order and decrements nQueryCount. The last reply posts to mRefreshHandler, which
 * redraws the adapter and stops the refresh animation. A library delete event and two broadcasts
 * start a new load.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.CustomRecordAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.utils.DateUtils;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRecordActivity extends MyAppCompatActivity implements View.OnClickListener{
    private static final String TAG = "CustomRecordActivity";


    private TextView tvStatusbar;
    private RecyclerView mRecyclerView;
    private CustomRecordAdapter mAdapter;
    private QMUIRVItemSwipeAction swipeAction;
    /**
     * Static and public, so this list outlives the activity and is shared with anything that reads
     * it; the adapter is built on this same instance, and queryCustomRecord clears it before each
     * reload.
     */
    public static  ArrayList<CustomRecordEntity> mCustomRecordEntityList = new ArrayList<>();
    private Button btnAdd;

    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * Set when a refresh starts and cleared by the first reply that brings records; while true,
     * load-more repeats the last query, otherwise it only reports that there is no more data.
     */
    boolean bWaitLoadMore = false;


    int nCurPageNo = 0; //当前页
    /**
     * Number of database queries sent but not yet answered: each query increments it, each events
     * callback decrements it, and the adapter is refreshed only when it returns to zero. Item
     * clicks are ignored while it is positive.
     */
    int nQueryCount = 0;
    /**
     * Filter JSON of the most recent query; with several members it holds the last member's
     * filter, and load-more reuses exactly that one.
     */
    private String filter = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_record);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        //设置返回箭头
        Toolbar toolbar = findViewById(R.id.tool_bar_back_customrecord);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.customrecord));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.d(TAG,"onRefresh");
                // Set before querying so that load-more can re-query until a reply with records
                // clears it in events.
                bWaitLoadMore = true;
                nCurPageNo = 0;
                // Asks for the 90 days ending now, as computed in queryCustomRecord.
                queryCustomRecord(90);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.d(TAG,"onLoadMore");
                if (bWaitLoadMore) {
                    // The count rises before the query so that the reply's decrement in events
                    // balances it and the handler still fires at zero.
                    nQueryCount++;
                    dataBase.queryRecord(filter);
                }
                else {
                    Toast.makeText(CustomRecordActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    // No query is sent on this branch, so no reply will stop the footer animation;
                    // it is stopped here instead.
                    mRefreshLayout.finishLoadMore();
                }
            }
        });

        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);

        mRecyclerView = findViewById(R.id.recycler_view_custom_record_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        btnAdd = findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);

        swipeAction = new QMUIRVItemSwipeAction(false, new QMUIRVItemSwipeAction.Callback() {
            @Override
            public void onClickAction(QMUIRVItemSwipeAction swipeAction, RecyclerView.ViewHolder selected, QMUISwipeAction action) {
                super.onClickAction(swipeAction, selected, action);
                if (action == mAdapter.mDeleteAction) {
                    // The adapter position is read at click time, so it indexes
                    // mCustomRecordEntityList as currently shown.
                    delRecord(selected.getAdapterPosition());
                } else {
                    swipeAction.clear();
                }
            }

            @Override
            public int getSwipeDirection(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return 1;
            }
        });
        swipeAction.attachToRecyclerView(mRecyclerView);

        mAdapter = new CustomRecordAdapter(this, mCustomRecordEntityList);
        mAdapter.setCustomRecordListener(new CustomRecordAdapter.CustomRecordListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Replies still pending insert rows and shift positions, so clicks wait until
                // nQueryCount is zero; the bounds check also rejects a position of -1 or one past
                // a list that changed size.
                if (nQueryCount > 0 || pos < 0 || pos >= mCustomRecordEntityList.size()) {
                    return;
                }
                Intent intent = new Intent(CustomRecordActivity.this, CustomRecordEditActivity.class);
                // edittype 2 makes the editor load the passed entity for modification.
                intent.putExtra("edittype", 2);
                intent.putExtra("customrecord", mCustomRecordEntityList.get(pos));
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> list) {
                Log.d(TAG,"setOnEventListener:" + list.toString());
                CustomRecordEntity customRecordEntity;
                JSONObject customRecordDb;

                try {

                    if (list.size() > 0) {
                        for (int j = 0; j < list.size();j++) {
                            SurveyRecord record = list.get(j);
                            // Each record's content is JSON whose surveymsg object holds an
                            // optional title and detail, each defaulting to an empty string.
                            // Malformed content or a missing surveymsg throws JSONException, which
                            // skips the rest of this batch but still reaches the decrement below.
                            customRecordDb = new JSONObject(record.getContent());
                            int dbid = record.getDbid();
                            String time = record.getSurveytime();
                            int surveymemberid = record.getSurveymemberid();

                            JSONObject msgObj = customRecordDb.getJSONObject("surveymsg");
                            String title = "";
                            if (msgObj.has("title")) {
                                title = msgObj.getString("title");
                            }

                            String detail = "";
                            if (msgObj.has("detail")) {
                                detail = msgObj.getString("detail");
                            }

                            //按照时间的从新到旧添加到List
                            customRecordEntity = new CustomRecordEntity();
                            customRecordEntity.setDbid(dbid);
                            customRecordEntity.setSurveyMemberID(surveymemberid);
                            customRecordEntity.setTime(time);
                            customRecordEntity.setTitle(title);
                            customRecordEntity.setDetail(detail);

                            boolean bInserted = false;
                            // Keeps the list newest first by plain string comparison of the time,
                            // so the time format has to sort lexically. Example: list T3, T1 and
                            // new T2; at i=0 T3 is not smaller, at i=1 T1 is, so T2 goes to index
                            // 1, giving T3, T2, T1. Equal times land after existing entries, and a
                            // time older than all is appended.
                            for (int i = 0; i < mCustomRecordEntityList.size(); i++) {
                                if (mCustomRecordEntityList.get(i).getTime().compareTo(time) < 0) {  //时间靠后，插入到顺序列表前面
                                    mCustomRecordEntityList.add(i, customRecordEntity);
                                    bInserted = true;
                                    break;
                                }
                            }

                            if (!bInserted) {
                                mCustomRecordEntityList.add(customRecordEntity);
                            }

                        }
                        // Any reply with at least one record ends load-more re-querying.
                        bWaitLoadMore = false;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Runs for empty, filled and failed batches alike, so every query sent is matched
                // by exactly one decrement.
                nQueryCount--;
                if (nQueryCount == 0) {
                    // The adapter update goes through the handler rather than being done inside
                    // this callback.
                    Message message = mRefreshHandler.obtainMessage();
                    mRefreshHandler.sendMessage(message);

                }

            }
        });

        //热数据库删除自定义纪录响应事件
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] data) {
                // Restarts the whole 90-day load through refreshQuery.
                refreshQuery();
            }
        });

        registerRspAddSurveyRecord();
        refreshQuery();

    }



    /**
     * Starts the refresh animation, which fires the onRefresh listener and therefore the queries.
     * It is skipped while a refresh is already running so queries are not sent twice.
     * runOnUiThread is used because this is called from library and broadcast callbacks.
     */
    private void refreshQuery() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.autoRefresh();
                }
            }
        });
    }

    /**
     * A Handler built without a Looper takes the looper of the thread that constructs it, here the
     * one creating the activity, so the swipe state, adapter and refresh layout are updated on
     * that thread whatever thread calls events.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            swipeAction.clear();
            mAdapter.update(mCustomRecordEntityList);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
        }
    };


    /**
     * 查询自定义记录
     * @param day
     */
    private void queryCustomRecord(int day) {
        Date currentTime = new Date();
        String enddate = DateUtils.getStringDate_V20(currentTime,false);
        // Example for day 90: beginTime is now minus 90 * 86,400,000 ms. The long literals keep
        // the product in long; computed as int it would overflow for anything beyond about 24
        // days.
        Date beginTime = new Date(currentTime.getTime() - day * 24L *60L * 60L * 1000L);
        String startdate = com.belvolix.health.utils.DateUtils.getStringDate_V20(beginTime,true);
        // Clearing here means the list is rebuilt only from the replies to the queries sent below.
        mCustomRecordEntityList.clear();
        // One query per survey member. With no members, nothing is sent and the refresh message is
        // posted directly.
        for (int i = 0; i < Constants.list_SurveyMember.size();i++) {
            nQueryCount++;
            JSONObject filterJsonObj = new JSONObject();
            try {
                filterJsonObj.put("starttime",startdate);
                filterJsonObj.put("endtime",enddate);
                filterJsonObj.put("savetype",2);
                filterJsonObj.put("surveymemberid",Constants.list_SurveyMember.get(i).getDbid());
                filter = filterJsonObj.toString();
                dataBase.queryRecord(filter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (nQueryCount == 0) {
            mRefreshHandler.sendMessage(mRefreshHandler.obtainMessage());
        }
    }

    private void delRecord(final int nTempPos){
        // The entity is taken before the dialog opens, so confirming deletes this record even if
        // the list is reloaded meanwhile; this method itself never changes the list or the
        // adapter.
        final CustomRecordEntity delEntity = mCustomRecordEntityList.get(nTempPos);

        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.record_del_check))
                .setSkinManager(QMUISkinManager.defaultInstance(this))
                .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, getString(R.string.del), 2, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        Log.d(TAG,"RecordDel_Custom:start");
                        Constants.RecordDel_Custom(CustomRecordActivity.this, delEntity,1);
                        Log.d(TAG,"RecordDel_Custom:end");
                        dialog.dismiss();
                    }
                })
                .create(R.style.QMUI_Dialog).show();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() ==R.id.btn_add) {
            Intent intent = new Intent(CustomRecordActivity.this, CustomRecordEditActivity.class);
            // edittype 1 opens the editor empty, for a new record.
            intent.putExtra("edittype", 1);
            startActivity(intent);
        }
    }




    /**
     * Created once by registerRspAddSurveyRecord and unregistered in onDestroy.
     */
    private RspAddSurveyRecordReceiver rspAddSurveyRecordReceiver = null;

    @Override
    protected void onDestroy() {
        // onCreate always registers the receiver, so it is non-null by the time the activity is
        // destroyed.
        unregisterReceiver(rspAddSurveyRecordReceiver);
        super.onDestroy();
    }

    public void registerRspAddSurveyRecord() {
        // The null guard keeps a second call from registering a duplicate receiver.
        if (rspAddSurveyRecordReceiver == null) {
            rspAddSurveyRecordReceiver = new RspAddSurveyRecordReceiver();
            IntentFilter filter = new IntentFilter();

            filter.setPriority(1000);

            filter.addAction(Constants.RSP_ADDSURVEYRECORD);
            filter.addAction(Constants.BROAD_MODEVENT_RESPONSE);

            registerReceiver(rspAddSurveyRecordReceiver, filter);
        }
    }

    public class RspAddSurveyRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( Constants.RSP_ADDSURVEYRECORD.equals(intent.getAction())) {
                // A newly added record runs the query directly, without the refresh animation and
                // without resetting bWaitLoadMore.
                queryCustomRecord(90);
            }
            else if (Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())){ //编辑信息时间，需要刷新热数据库
                refreshQuery();
            }
        }
    }

}
