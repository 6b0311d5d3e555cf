/*
 * Lists type-1 work orders, each carrying a device model and MAC, with pull-to-refresh and paged
 * load-more, and lets the user open the add screen or delete an entry by long press. A refresh
 * clears the list and sends a query for page 1 through HT2CApi. The reply arrives in the
 * work-order listener, which appends matching entries to the shared list and posts to mHandler, so
 * setData hands the list to the adapter and ends the refresh or load-more animation. Add, modify
 * and delete replies only reset nTimer, and a 100 ms polling runnable turns that reset into a
 * fresh refresh about half a second later.
 */
package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.SurveyDevAdapterListAdapter;
import com.belvolix.health.entity.SurveyDevAdapterEntity;
import com.belvolix.health.utils.DateUtils;
import com.belvolix.ht2clib.HT2CApi;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDevAdapterActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = SurveyDevAdapterActivity.class.getSimpleName();
    private TextView tvStatusbar;
    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private RecyclerView mRecyclerView;
    private SurveyDevAdapterListAdapter mAdapter;

    /**
     * Shared by the reply listener (which appends), onRefresh (which clears), DelCheck (which
     * reads by position) and the adapter, which is built over this same list.
     */
    private List<SurveyDevAdapterEntity> mSurveyDevAdapterEntitytList = new ArrayList<>();
    private TextView tvAdd;

    /**
     * JSON filter text, set on each refresh and reused by load-more so later pages use the same
     * criteria; it is null until the first refresh has run.
     */
    public String filter;
    /**
     * True while more pages may exist: set on refresh, cleared when a reply reports pageno >=
     * pagecount, and checked by onLoadMore.
     */
    boolean bWaitLoadMore = false;
    /**
     * Page number of the last reply; load-more asks for nCurPageNo + 1.
     */
    int nCurPageNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_dev_adapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_surveydvadapter);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.surveydevadapter));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        //沉浸式状态栏

        HT2CResponse.setOnWorkOrderListener(new HT2CResponse.OnWorkOrderListener() {
            @Override
            public void workorders(byte[] p) {
                String s = new String(p);
                Log.d(TAG, "setOnEventListener:" + s);
                try {
                    JSONObject jo = new JSONObject(s);
                    int pageno, pagecount;
                    pageno = jo.getInt("pageno");
                    pagecount = jo.getInt("pagecount");
                    nCurPageNo = pageno;
                    JSONArray ja = jo.getJSONArray("workorderlist");
                    if (ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i ++) {
                            JSONObject joWorkOrder = ja.getJSONObject(i);
                            if (joWorkOrder.has("type") && joWorkOrder.getInt("type") == 1) {
                                SurveyDevAdapterEntity entity = new SurveyDevAdapterEntity();
                                if (joWorkOrder.has("dbid"))
                                    entity.setDbid(joWorkOrder.getInt("dbid"));
                                if (joWorkOrder.has("addtime"))
                                    entity.setAddTime(joWorkOrder.getString("addtime"));
                                if (joWorkOrder.has("state"))
                                    entity.setState(joWorkOrder.getInt("state"));

                                if (joWorkOrder.has("workordermsg")) {
                                    JSONObject joWorkOrderMsg = joWorkOrder.getJSONObject("workordermsg");
                                    if (joWorkOrderMsg.has("devmodel"))
                                        entity.setSurveyDevModel(joWorkOrderMsg.getString("devmodel"));
                                    if (joWorkOrderMsg.has("devmac"))
                                        entity.setSurveyDevMac(joWorkOrderMsg.getString("devmac"));
                                }
                                // Entries are appended, not replaced, so successive pages build up
                                // until onRefresh clears the list.
                                mSurveyDevAdapterEntitytList.add(entity);
                            }
                        }
                    }
                    // For example, pageno 3 with pagecount 3 ends paging, and the next load-more
                    // gesture shows the no-more-data toast instead of querying.
                    if (pageno >= pagecount)
                        bWaitLoadMore = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The message is sent even after a parse error, so the refresh and load-more
                // indicators still get finished; setData runs on mHandler's thread, not on the
                // thread that delivered this callback.
                Message message = mHandler.obtainMessage();
                mHandler.sendMessage(message);
            }
        });

        // These replies are not parsed; setting nTimer to 0 restarts the count in runnableTimer,
        // which refreshes the list when the count reaches 5.
        HT2CResponse.setOnAddWorkOrderListener(new HT2CResponse.OnAddWorkOrderListener() {
            @Override
            public void addworkorders(byte[] p) {
                nTimer = 0;
            }
        });
        HT2CResponse.setOnModWorkOrderListener(new HT2CResponse.OnModWorkOrderListener() {
            @Override
            public void modworkorders(byte[] p) {
                nTimer = 0;
            }
        });
        HT2CResponse.setOnDelWorkOrderListener(new HT2CResponse.OnDelWorkOrderListener() {
            @Override
            public void delworkorders(byte[] p) {
                nTimer = 0;
            }
        });
        // initView must run before querySurveyDevAdapter, because the refresh it starts uses
        // mRefreshLayout, mAdapter and the refresh listener set there.
        initView();
        querySurveyDevAdapter();
    }

    private void initView() {
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.d(TAG, "onRefresh");
                // Paging state is reset and the list emptied before page 1 is requested, so the
                // reply rebuilds the list from scratch.
                bWaitLoadMore = true;
                nCurPageNo = 0;
                mSurveyDevAdapterEntitytList.clear();
                mAdapter.notifyDataSetChanged();
                Date end = new Date();
                DateUtils.getStringDate_V20(end, false);
                // 90 days back
                Date start = new Date(end.getTime() - 90L * 1000 * 3600 * 24);
                DateUtils.getStringDate_V20(start, true);

                JSONObject jo = new JSONObject();
                try {
                    // The filter limits the query to type 1, and each page holds up to 100 items.
                    jo.put("type", 1);
                    filter = jo.toString();
                    HT2CApi.queryWorkOrder(1, 100, true, filter.getBytes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.d(TAG, "onLoadMore");
                // bWaitLoadMore is false before the first refresh and after the last page; in that
                // case the animation is finished here, because no reply will come to finish it.
                if (bWaitLoadMore) {
                    HT2CApi.queryWorkOrder(nCurPageNo+1, 100, true, filter.getBytes());
                } else {
                    Toast.makeText(SurveyDevAdapterActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_surveydev_adapter_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SurveyDevAdapterListAdapter(mSurveyDevAdapterEntitytList, this);
        // A tap does nothing; a long press asks whether to delete the entry at that position.
        mAdapter.setOnSurveyDevAdapterListListener(new SurveyDevAdapterListAdapter.SurveyDevAdapterListListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
                DelCheck(position);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        tvAdd = findViewById(R.id.tv_edit_add);
        tvAdd.setOnClickListener(this);

        // Polling timer on the main thread: every 100 ms it advances nTimer up to 1000 and
        // refreshes exactly when the count reaches 5.
        handlerTimer = new Handler();
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                // handler自带方法实现定时器
                if (nTimer < 1000) {
                    nTimer++;
                    if (nTimer == 5)
                        querySurveyDevAdapter();
                }
                // 100是延时时长
                handlerTimer.postDelayed(this, 100);
            }
        };

        // The first tick comes 2 s after setup.
        handlerTimer.postDelayed(runnableTimer, 2000);
        //每100毫秒检查一次结果
    }

    /**
     * Created when the activity is constructed, so its messages are handled on the main thread;
     * any message leads to setData.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setData();
        }
    };

    /**
     * Hands the whole list to the adapter and closes both the refresh and load-more states,
     * whichever gesture started the query.
     */
    private void setData() {
        mAdapter.update(mSurveyDevAdapterEntitytList);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }


    /**
     * Starts a refresh through the layout's auto-refresh, which fires onRefresh. It is skipped
     * while a refresh is already running, so repeated timer triggers do not stack, and
     * runOnUiThread lets callers on any thread use it.
     */
    private void querySurveyDevAdapter() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!mRefreshLayout.isRefreshing()){
                    mRefreshLayout.autoRefresh();//自动刷新
                }
            }
        };
        runOnUiThread(runnable);
    }

    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * The starting value of 100 keeps the timer from reaching its trigger at 5 until a work-order
     * change reply resets it.
     */
    int nTimer = 100;
    @Override
    protected void onDestroy() {
        // Stops the self-rescheduling timer; without this it would keep posting after the activity
        // is gone.
        handlerTimer.removeCallbacks(runnableTimer);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit_add:
                // Opens the scan screen, whose add button sends a new work order; if that reply
                // reaches the listener set in onCreate, nTimer is reset and the list refreshes.
                Intent intent = new Intent(this, SurveyDevAdapterDetailActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Asks before deleting the entry at nPos. The delete request carries only its dbid, and the
     * list is left as it is until the delete reply resets nTimer and the next refresh reloads it.
     */
    private void DelCheck(int nPos) {
        // The entity is read before the dialog opens, so the later button click uses this object
        // even if the list changes in the meantime.
        SurveyDevAdapterEntity entity = mSurveyDevAdapterEntitytList.get(nPos);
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
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("dbid", entity.getDbid());
                            HT2CApi.delWorkOrder(jo.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }


}
