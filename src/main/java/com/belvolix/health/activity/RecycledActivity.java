/*
 * Shows the recycled survey records of every survey member from the last 90 days, grouped into one
 * card per day, and lets the user restore or permanently delete the checked ones. A refresh clears
 * both lists and issues one database query per member. Each query result is parsed into a flat
 * list kept newest first, and a pending-query counter is decremented. The result that brings the
 * counter to zero posts to a handler, which regroups the flat list into day cards for the adapter.
 * A 100 ms timer turns a reset of nTimer, done by the record-delete listener or the modify-event
 * broadcast, into a new refresh about half a second later.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.RecycledListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RecordDateEntity;
import com.belvolix.health.utils.DateUtils;
import com.belvolix.ht2clib.HT2CResponse;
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

public class RecycledActivity extends MyAppCompatActivity implements View.OnClickListener {
    private static final String TAG = RecycledActivity.class.getSimpleName();
    private TextView tvStatusbar;
    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private RecyclerView mRecyclerView;
    private RecycledListCardAdapter mAdapter;
    /**
     * True from the start of a refresh until setData ends it; item clicks and check changes are
     * ignored meanwhile, so they never act on lists that are being cleared and rebuilt.
     */
    private boolean bLoading = false;
    private LinearLayout layoutDisposed;
    private TextView tvDisposed;
    private TextView tvDel;
    /**
     * Multi-select mode, flipped by any long-press; the adapter and the bottom restore/delete bar
     * follow it through mHandlerUpdateList.
     */
    private boolean bMulCheckEnable = false;
    /**
     * Day cards built by setData from mOverviewEntitytList. The list is cleared and refilled in
     * place, then handed to the adapter again through update.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<>();
    /**
     * Parsed records of all members in one list, ordered by descending surveytime through the
     * insertion done in the query callback.
     */
    private List<OverviewEntity> mOverviewEntitytList = new ArrayList<>();
    /**
     * JSON filter of the latest query built during a refresh; with several members it holds only
     * the last member's filter, which load-more reissues.
     */
    public String filter;
    boolean bWaitLoadMore = false;
    int nCurPageNo = 0;
    /**
     * Timer tick count: it rises by one every 100 ms up to 1000, and a refresh starts on the tick
     * where it reaches 5. Starting at 100 means no timed refresh happens until something resets it
     * to 0.
     */
    int nTimer = 100;
    /**
     * Member queries still awaiting a result; the result that brings it back to 0 triggers
     * setData.
     */
    int nQueryCount = 0;
    Handler handlerTimer;
    Runnable runnableTimer;
    private RefreshHistoryReceiver refreshHistoryReceiver = null;   // 广播接收对象

    /**
     * Created during activity construction on the main thread, so setData, which touches views and
     * the adapter, runs there whichever thread delivers the last query result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            setData();
        }
    };
    /**
     * Pushes the multi-select flag to the adapter and shows the bottom bar only in that mode; it
     * is also posted after check changes so the list redraws.
     */
    private Handler mHandlerUpdateList = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            mAdapter.update(bMulCheckEnable);
            if (bMulCheckEnable) {
                layoutDisposed.setVisibility(View.VISIBLE);
            } else {
                layoutDisposed.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycled);
        Toolbar toolbar = findViewById(R.id.tool_bar_recycled);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.recycled));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // The placeholder view takes the status bar height while the bar is made translucent, so
        // content starts below the bar and the view's background shows through it.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        // Must run before queryRecycled, because the refresh path needs mRefreshLayout and the
        // listeners installed here.
        initView();

        //查询回收站信息
        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            // Each delivered result carries one member's recycled records; an empty result still
            // counts down the pending-query counter.
            @Override
            public void events(List<SurveyRecord> data) {
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        SurveyRecord record = data.get(i);
                        Log.d(TAG, "getSurveytime:" + record.getSurveytime() + ",getDbid=" + record.getDbid());
                        JSONObject jsonObject = null;
                        try {
                            // If the content is not valid JSON the error is only logged, and null
                            // is passed on to the parser.
                            jsonObject = new JSONObject(record.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OverviewEntity overviewEntity = EventJsonParse.surveyEventParse(RecycledActivity.this, jsonObject);
                        // Inserts before the first entry with an older surveytime, keeping newest
                        // first. Example: list [T3, T1] with T3 > T2 > T1; at j=0 T3 < T2 is
                        // false, at j=1 T1 < T2 is true, so T2 goes to index 1, giving [T3, T2,
                        // T1]. If no entry is older, it is appended.
                        boolean bAdd = false;
                        for (int j = 0; j < mOverviewEntitytList.size(); j++) {
                            if (mOverviewEntitytList.get(j).getSurveytime().compareTo(overviewEntity.getSurveytime()) < 0) {
                                mOverviewEntitytList.add(j, overviewEntity);
                                bAdd = true;
                                break;
                            }
                        }
                        if (!bAdd) {
                            mOverviewEntitytList.add(overviewEntity);
                        }
                    }
                }
                // Counting down even for an empty result lets a member with no recycled records
                // still complete the refresh.
                nQueryCount--;
                if (nQueryCount == 0) {
                    Message message = mHandler.obtainMessage();
                    mHandler.sendMessage(message);
                }
            }
        });

        // A delete response only resets the tick count; the timer starts the refresh about 500 ms
        // later, so responses arriving close together lead to a single refresh.
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] eventbs) {
                nTimer = 0;
            }
        });
        // The first load uses the same refresh path as a manual pull.
        queryRecycled();
        //注册广播
        registerRefreshHistory();
    }

    private void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        // Only pull-to-refresh is enabled, and each refresh loads the whole 90-day range.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Log.d(TAG, "onRefresh");
                bWaitLoadMore = true;
                bLoading = true;
                nCurPageNo = 0;
                // Both lists are emptied before any query is issued, so results from this round
                // are not mixed with the previous one.
                mRecordDateEntityList.clear();
                mOverviewEntitytList.clear();

                String endtime = "";
                String starttime = "";
                endtime = DateUtils.getStringDate_V20(new Date(), false);
                // The start time lies 7,776,000,000 ms back, that is 90 × 86,400,000 ms, or 90
                // days before now.
                starttime = DateUtils.getStringDate_V20(new Date(new Date().getTime() - 7776000000L), true);

                for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
                    // Counted before the query is issued, so a result that arrives immediately
                    // still finds its own query counted.
                    nQueryCount++;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("starttime", starttime);
                        jsonObject.put("endtime", endtime);
                        jsonObject.put("recycled", 1);
                        jsonObject.put("surveymemberid", Constants.list_SurveyMember.get(i).getDbid());
                        filter = jsonObject.toString();
                        dataBase.queryRecord(filter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // With no survey members, no query runs and no result will arrive, so setData is
                // triggered directly to end the refresh with an empty list.
                if (nQueryCount == 0) {
                    Message message = mHandler.obtainMessage();
                    mHandler.sendMessage(message);
                }
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.d(TAG, "onLoadMore");
                // Reissues only the filter stored last; otherwise the load-more animation is ended
                // at once with a toast.
                if (bWaitLoadMore) {
                    dataBase.queryRecord(filter);
                } else {
                    Toast.makeText(RecycledActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    mRefreshLayout.finishLoadMore();
                }
            }
        });

        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        // Hides the last-refresh time shown in the pull-down header.
        mClassicsHeader.setEnableLastTime(false);

        mRecyclerView = findViewById(R.id.recycler_view_recycled_record_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new RecycledListCardAdapter(mRecordDateEntityList, this);
        mAdapter.setOnRecycledListCardListener(new RecycledListCardAdapter.RecycledListCardListener() {
            @Override
            public void onItemClick(View view, int cardIndex, int position) {
                // Ignored during a refresh, because the card and record lists may be half rebuilt.
                if (bLoading) {
                    return;
                }
                OverviewEntity entity = mRecordDateEntityList.get(cardIndex).getOverviewEntityList().get(position);
                int mIndex = 0;
                // The shared list is rebuilt from this screen's records. The index sent to the
                // detail screen is the position whose dbid matches the clicked entry.
                Constants.list_RecordDetailEntity.clear();
                for (int i = 0; i < mOverviewEntitytList.size(); i++) {
                    Constants.list_RecordDetailEntity.add(mOverviewEntitytList.get(i));
                }
                for (int i = 0; i < Constants.list_RecordDetailEntity.size(); i++) {
                    if (Constants.list_RecordDetailEntity.get(i).getDbid() == mRecordDateEntityList.get(cardIndex).getOverviewEntityList().get(position).getDbid()) {
                        mIndex = i;
                        Intent intent = new Intent(RecycledActivity.this, RecordDetailViewPagerActivity.class);
                        intent.putExtra("recorddetail_selindex", mIndex);
                        intent.putExtra("recorddetail_recover", true);
                        startActivity(intent);
                        break;
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int cardIndex, int position) {
                // A long-press on any item toggles the whole mode and does not check the pressed
                // item.
                bMulCheckEnable = !bMulCheckEnable;
                Message message = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(message);
            }

            @Override
            public void onItemCheckClick(View view, int cardIndex, int position, boolean status) {
                if (bLoading) {
                    return;
                }
                List<OverviewEntity> list = mRecordDateEntityList.get(cardIndex).getOverviewEntityList();
                // A repeated report of the same state returns early, with no redraw.
                if (list.get(position).isChecked() == status) {
                    return;
                }
                list.get(position).setChecked(status);
                Log.d("onItemCheckClick", "cardIndex=" + cardIndex + ",position=" + position);
                Log.d("onItemCheckClick", list.get(position).getSurveytime());

                // A card counts as checked only when every record in it is checked. Example: with
                // three records and two checked it stays false; checking the third makes it true.
                boolean bCardChecked = true;
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).isChecked()) {
                        bCardChecked = false;
                        break;
                    }
                }
                mRecordDateEntityList.get(cardIndex).setChecked(bCardChecked);

                Message message = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(message);
            }

            @Override
            public void onCheckClick(View view, int cardIndex, boolean status) {
                if (bLoading) {
                    return;
                }
                // Card-level changes apply the same state to every record in the card, keeping
                // card and items consistent.
                if (mRecordDateEntityList.get(cardIndex).isChecked() == status) {
                    return;
                }
                mRecordDateEntityList.get(cardIndex).setChecked(status);
                List<OverviewEntity> list = mRecordDateEntityList.get(cardIndex).getOverviewEntityList();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(status);
                }
                Message message = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(message);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        layoutDisposed = findViewById(R.id.layout_disposed);
        tvDisposed = findViewById(R.id.tv_edit_recover);
        tvDel = findViewById(R.id.tv_edit_del);
        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);

        handlerTimer = new Handler();
        // A repeating timer: each run reposts itself 100 ms later until onDestroy removes it.
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                // handler自带方法实现定时器
                if (nTimer < 1000) {
                    nTimer++;
                    // Equality rather than a range makes a reset lead to exactly one refresh,
                    // because the count then moves past 5.
                    if (nTimer == 5) {
                        queryRecycled();
                    }
                }
                handlerTimer.postDelayed(this, 100);
            }
        };
        // The first tick comes 2000 ms after start; before any reset, the count only climbs from
        // 100 toward 1000.
        handlerTimer.postDelayed(runnableTimer, 2000);
    }

    private void setData() {
        Log.d(TAG, "mOverviewEntitytList.size()=" + mOverviewEntitytList.size());
        String date = "";
        // Cards are rebuilt from scratch each time. Because mOverviewEntitytList is sorted newest
        // first, records of one day are adjacent and form one card. Example: times starting with
        // days D2, D2, D1 give two cards, [D2: two records] and [D1: one record].
        mRecordDateEntityList.clear();
        RecordDateEntity recordDateEntity = null;
        for (int i = 0; i < mOverviewEntitytList.size(); i++) {
            OverviewEntity overviewEntity = mOverviewEntitytList.get(i);
            // The day key is the first 10 characters of surveytime, so each surveytime must be at
            // least 10 characters long.
            String surveytime = overviewEntity.getSurveytime().substring(0, 10);
            Log.d(TAG, "mRecordDateEntityList.date=" + surveytime + ",preDate=" + date);
            if (!date.equals(surveytime)) {
                date = surveytime;
                recordDateEntity = new RecordDateEntity();
                recordDateEntity.setDate(date);
                mRecordDateEntityList.add(recordDateEntity);
                Log.d(TAG, "mRecordDateEntityList.add" + date);
            }
            if (recordDateEntity != null) {
                recordDateEntity.getOverviewEntityList().add(overviewEntity);
            }
        }
        mAdapter.update(mRecordDateEntityList);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        // Clearing bLoading only here re-enables clicks once the adapter holds the new cards.
        bLoading = false;
    }

    private void queryRecycled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while a refresh is already running, so a timed trigger never starts a
                // second overlapping round of queries.
                if (!mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.autoRefresh();
                }
            }
        });
    }

    /**
     * 注册广播接收
     */
    public void registerRefreshHistory() {
        // The null check registers the receiver only once per activity.
        if (refreshHistoryReceiver == null) {
            refreshHistoryReceiver = new RefreshHistoryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("DelRestoreCheck", "size:" + Constants.waitSyncSurveyMemberID.size());
        // When member IDs are still waiting for sync, a broadcast limited to this app's package is
        // sent before the screen closes.
        if (Constants.waitSyncSurveyMemberID.size() > 0) {
            Intent sync = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            sync.setPackage(getPackageName());
            sendBroadcast(sync);
        }
        // The receiver and the timer are both released here; without removeCallbacks the runnable
        // would keep reposting itself after the activity is gone.
        unregisterReceiver(refreshHistoryReceiver);
        handlerTimer.removeCallbacks(runnableTimer);
        super.onDestroy();
    }

    //广播接收者
    public class RefreshHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())) {
                // A modify-event response restarts the tick count, which leads to a refresh about
                // 500 ms later.
                nTimer = 0;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Restore runs at once without confirmation for every checked record in every card.
        if (v.getId() == R.id.tv_edit_recover) {
            for (int i = 0; i < mRecordDateEntityList.size(); i++) {
                List<OverviewEntity> list = mRecordDateEntityList.get(i).getOverviewEntityList();
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).isChecked()) {
                        recordDisposed(i, j);
                    }
                }
            }
        } else if (v.getId() == R.id.tv_edit_del) {
            // Permanent deletion first asks for confirmation; cancelling only closes the dialog.
            new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.delcheck))
                    .setSkinManager(QMUISkinManager.defaultInstance(this))
                    .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(0, getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            for (int i = 0; i < mRecordDateEntityList.size(); i++) {
                                List<OverviewEntity> list = mRecordDateEntityList.get(i).getOverviewEntityList();
                                for (int j = 0; j < list.size(); j++) {
                                    if (list.get(j).isChecked()) {
                                        // Each checked record is passed with mode 0, whereas
                                        // restore passes mode 2 through recordDisposed.
                                        Constants.RecordDel_Undisposed(RecycledActivity.this, mRecordDateEntityList.get(i).getOverviewEntityList().get(j), 0);
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    })
                    .create(R.style.QMUI_Dialog)
                    .show();
        }
    }

    /**
     * Looks up the record by card and position and passes it with mode 2; the caller must pass
     * indexes that exist in mRecordDateEntityList.
     */
    private void recordDisposed(int cardIndex, int position) {
        OverviewEntity entity = mRecordDateEntityList.get(cardIndex).getOverviewEntityList().get(position);
        Constants.RecordDel_Undisposed(RecycledActivity.this, entity, 2);
    }
}
