/*
 * Shows survey records from the last 90 days in date-grouped cards, lets the user assign them to a
 * survey member or delete them, and reloads after outside changes. A pull to refresh builds a JSON
 * filter and hands it to dataBase.queryRecord. The database callback parses each record into the
 * flat mOverviewEntitytList and posts to mHandler, whose setData groups that list into the
 * RecordDateEntity cards the adapter shares. A 100 ms timer counts nTimer upward, and the delete
 * listener and the BROAD_MODEVENT_RESPONSE receiver reset it to 0, so a refresh runs about 500 ms
 * after either event. Member IDs chosen in a dialog are turned into indexes into
 * Constants.list_SurveyMember before recordDisposed uses them.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.UndisposedRecordListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.dialog.MulSelUserDialog;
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

public class UndisposedRecordActivity extends MyAppCompatActivity implements View.OnClickListener{
    private static final String TAG = UndisposedRecordActivity.class.getSimpleName();
    private TextView tvStatusbar;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private UndisposedRecordListCardAdapter mAdapter;
    private ClassicsHeader mClassicsHeader;

    /**
     * Toggled by any long click; while true the adapter shows check boxes and the bottom bar with
     * the assign and delete actions is visible.
     */
    private boolean bMulCheckEnable = false;
    private LinearLayout layoutDisposed;
    private TextView tvDisposed;
    private TextView tvDel;
    /**
     * Card list handed to the adapter at construction, so setData and the check handlers change
     * what the adapter shows; each entry holds the entities that share one date prefix.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<>();
    /**
     * Flat result of the latest database callback, in the order the query returned it; the
     * callback clears it before refilling.
     */
    private List<OverviewEntity> mOverviewEntitytList = new ArrayList<>();
    /**
     * Set true when a refresh query starts and false when its callback arrives, so a load-more
     * gesture only re-sends the query while an answer is still pending.
     */
    boolean bWaitLoadMore = false;
    int nCurPageNo = 0;
    /**
     * Index of the last entity of mOverviewEntitytList that setData has already placed in a card;
     * -1 means start from index 0, and only onRefresh resets it.
     */
    int nSetDataStartPos = -1;

    /**
     * JSON filter of the current refresh, kept so onLoadMore can send the same query again.
     */
    public String filter;

    Handler handlerTimer;
    Runnable runnableTimer;
    /**
     * Tick counter for runnableTimer; starting at 100 keeps it past 5, so no reload fires until a
     * delete or broadcast resets it to 0.
     */
    int nTimer = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_undisposed_record);

        Toolbar tool_bar = findViewById(R.id.tool_bar_about);
        setSupportActionBar(tool_bar);
        getSupportActionBar().setTitle(getString(R.string.undisposedrecord));
        tool_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // status 高度 动态设置
        tvStatusbar.getLayoutParams().height= QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        initView();


        // The callback may run off the main thread, so it only fills the flat list and leaves card
        // building and view updates to mHandler.
        dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> data) {
                Log.d(TAG,"setOnEventListener:"+data.toString());

                mOverviewEntitytList.clear();
                if (data.size() > 0) {
                    for(int i=0;i<data.size();i++) {
                        SurveyRecord item = data.get(i);
                        JSONObject json = null;
                        try {
                            // If the content is not valid JSON, json stays null and is still
                            // passed to surveyEventParse, so every record still adds one entity.
                            json = new JSONObject(item.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OverviewEntity entity = EventJsonParse.surveyEventParse(UndisposedRecordActivity.this, json);
                        mOverviewEntitytList.add(entity);
                    }
                }
                bWaitLoadMore = false;
                Message message = mHandler.obtainMessage();
                mHandler.sendMessage(message);
            }
        });
        // A finished delete resets nTimer, so the timer calls queryUndisposedRecord about five
        // ticks (500 ms) later and the list reloads.
        HT2CResponse.setOnSurveyRecordDelListener(new HT2CResponse.OnSurveyRecordDelListener() {
            @Override
            public void surveyrecorddels(byte[] ret) {
                nTimer = 0;
            }
        });
        // Starts the first load: autoRefresh invokes the onRefresh listener set in initView, which
        // sends the query.
        queryUndisposedRecord();
        registerRefreshHistory();
    }

    private void initView(){
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);
        // Each refresh rebuilds everything from scratch: cards, flat list and the setData start
        // position are all cleared before the new query is sent.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.d(TAG,"onRefresh");
                bWaitLoadMore = true;
                nCurPageNo = 0;
                nSetDataStartPos = -1;
                mRecordDateEntityList.clear();
                mOverviewEntitytList.clear();

                String curDate = DateUtils.getStringDate_V20(new Date(),false);
                // Start of the range is now minus 90 days: 90*24*3600 = 7,776,000 fits in an int,
                // and the L suffixes make the product with 1000 a long of 7,776,000,000 ms, which
                // an int would overflow.
                String extractDate = DateUtils.getStringDate_V20(new Date(new Date().getTime()-90*24*3600L*1000L),true);
                JSONObject json = new JSONObject();
                try {
                    mOverviewEntitytList.clear();
                    json.put("starttime", extractDate);
                    json.put("endtime", curDate);
                    json.put("surveymemberid", 0);  // 全部
                    filter = json.toString();
                    dataBase.queryRecord(filter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //刷新回调（底部拉动）
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.d(TAG,"onLoadMore");
                // With no query pending, nothing more can arrive, so the toast is shown and the
                // load-more animation must be stopped here, since no callback will reach setData
                // to stop it.
                if (bWaitLoadMore) {
                    dataBase.queryRecord(filter);
                }
                else {
                    Toast.makeText(UndisposedRecordActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
        mClassicsHeader =(ClassicsHeader) mRefreshLayout.getRefreshHeader();
        // Hides the last-updated time line in the pull-down header.
        mClassicsHeader.setEnableLastTime(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_undisposed_record_list);
        // 创建布局管理
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // 设置适配器
        mAdapter = new UndisposedRecordListCardAdapter(mRecordDateEntityList,this);
        mAdapter.setOnUndisposedRecordListCardListener(new UndisposedRecordListCardAdapter.UndisposedRecordListCardListener() {
            @Override
            public void onItemClick(View view, int cardIndex, int position) {
                // cardIndex selects the date card and position the entity inside it, matching the
                // nesting of mRecordDateEntityList.
                OverviewEntity overviewEntity = mRecordDateEntityList.get(cardIndex).getOverviewEntityList().get(position);
                ArrayList<Integer> listMulSelUser = new ArrayList<>();
                // A single-selection member dialog filtered by this record's survey type; the
                // click listener is empty because the result is read on dismiss.
                MulSelUserDialog dialog = new MulSelUserDialog(UndisposedRecordActivity.this, R.style.BottomDialogStyle, overviewEntity.getSurveytype(),listMulSelUser, 1,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // bSet and a non-empty mMulSelUserIDList mean the user confirmed a choice;
                        // cancelling leaves the record untouched.
                        if (dialog.bSet && dialog.mMulSelUserIDList.size() > 0) {
                            int memberID = dialog.mMulSelUserIDList.get(0);
                            int index = -1;
                            // The dialog returns a database ID, but recordDisposed takes a
                            // position in Constants.list_SurveyMember; e.g. if the member with
                            // dbid 7 is the third entry, index becomes 2.
                            for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
                                if (memberID == Constants.getSurveyMember(i).getDbid()) {
                                    index = i;
                                    break;
                                }
                            }
                            // An ID not found in the member list leaves index at -1, and the
                            // record is not assigned.
                            if (index < 0) {
                                return;
                            }
                            memberID = index;
                            recordDisposed(cardIndex,position,memberID);
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onItemLongClick(View view, int cardIndex, int position) {
                // The long-pressed item itself is not checked; the press only switches check mode
                // on or off for the whole list.
                bMulCheckEnable = !bMulCheckEnable;
                Message message = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(message);
            }

            @Override
            public void onItemCheckClick(View view, int cardIndex, int position, boolean isChecked) {
                List<OverviewEntity> listOverview = mRecordDateEntityList.get(cardIndex).getOverviewEntityList();
                // Acts only when the state actually changes, so repeated callbacks with the same
                // value cause no redraw.
                if (listOverview.get(position).isChecked() != isChecked) {
                    listOverview.get(position).setChecked(isChecked);
                    Log.d("onItemCheckClick","cardIndex=" + cardIndex + ",position=" + position);
                    Log.d("onItemCheckClick",listOverview.get(position).getSurveytime());
                    // The card is marked checked only if every entity in it is checked; e.g.
                    // checking the last of three items checks the card, and unchecking any one
                    // clears it.
                    boolean bChecked = true;
                    for (int i = 0; i < listOverview.size(); i++) {
                        if (!listOverview.get(i).isChecked()) {
                            bChecked = false;
                            break;
                        }
                    }
                    mRecordDateEntityList.get(cardIndex).setChecked(bChecked);
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
            }

            @Override
            public void onCheckClick(View view, int cardIndex, boolean isChecked) {
                // Checking or unchecking a card sets all of its entities to the same state.
                if (mRecordDateEntityList.get(cardIndex).isChecked() != isChecked) {
                    mRecordDateEntityList.get(cardIndex).setChecked(isChecked);
                    List<OverviewEntity> listOverview = mRecordDateEntityList.get(cardIndex).getOverviewEntityList();
                    for (int i = 0; i < listOverview.size(); i++) {
                        listOverview.get(i).setChecked(isChecked);
                    }
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        layoutDisposed = (LinearLayout) findViewById(R.id.layout_disposed);
        tvDisposed = (TextView) findViewById(R.id.tv_edit_disposed);
        tvDel = (TextView) findViewById(R.id.tv_edit_del);

        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);

        handlerTimer = new Handler();
        // Runs every 100 ms for the life of the activity; nTimer stops rising at 1000, so each
        // reset triggers exactly one reload, when the count reaches 5.
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                if (nTimer < 1000) {        // 计数到 1000 后不再刷新
                    ++nTimer;
                    if (nTimer == 5) {      // 500ms 后，刷新一次数据
                        queryUndisposedRecord();
                    }

                }
                handlerTimer.postDelayed(this, 100);    // 100ms 执行一次
            }
        };
        // First tick after 2 s; with nTimer starting at 100 this tick causes no reload.
        handlerTimer.postDelayed(runnableTimer,2000);       // 第一次 2 秒后检测一次
    }

    /**
     * Created on the main thread with the activity, so setData and its view updates run there even
     * when the database callback does not.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setData();
        }
    };

    /**
     * Only entities after nSetDataStartPos are placed, and consecutive ones with the same first
     * ten characters of surveytime share one new card; e.g. prefixes A, A, B give cards A with two
     * entities and B with one. cardDate starts empty on every call, so a call always opens a new
     * card for its first entity even if the previous card has the same date. surveytime must have
     * at least ten characters or substring throws.
     */
    private void setData() {
        Log.d(TAG,"mOverviewEntitytList.size()="+mOverviewEntitytList.size());
        String cardDate = "";
        RecordDateEntity record = null;
        for (int i = nSetDataStartPos+1; i < mOverviewEntitytList.size(); i++) {
            nSetDataStartPos = i;
            OverviewEntity entity = mOverviewEntitytList.get(i);
            String tempDate = entity.getSurveytime().substring(0,10);
            Log.d(TAG,"mRecordDateEntityList.date="+tempDate+",preDate="+cardDate);
            if (!cardDate.equals(tempDate)) {
                record = new RecordDateEntity();
                record.setDate(tempDate);
                mRecordDateEntityList.add(record);
                Log.d(TAG,"mRecordDateEntityList.add"+tempDate);
                cardDate = tempDate;
            }
            // record is null only before the first card of this call is made, which the first
            // iteration always creates, so each entity lands in a card.
            if (record != null) {
                record.getOverviewEntityList().add(entity);
            }
        }
        mAdapter.update(mRecordDateEntityList);
        // Stops both animations, because a refresh and a load-more both end in this one method.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    /**
     * Redraws the adapter in check or normal mode and shows the bottom action bar only in check
     * mode.
     */
    private Handler mHandlerUpdateList = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.update(bMulCheckEnable);
            if (bMulCheckEnable) {
                layoutDisposed.setVisibility(View.VISIBLE);
            }
            else {
                layoutDisposed.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Posted to the UI thread so it can be called from any thread; skipped while a refresh is
     * running so a pending query is not started twice.
     */
    private void queryUndisposedRecord() {
        runOnUiThread(new Runnable() {
            public void run() {
                if(!mRefreshLayout.isRefreshing()){
                    mRefreshLayout.autoRefresh();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 修改了成员记录或成员,需要更新标识
        if (Constants.waitSyncSurveyMemberID.size() > 0) {
            Intent intentUpdate = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
            intentUpdate.setPackage(getPackageName());
            sendBroadcast(intentUpdate);
        }
        // The receiver, timer and static delete listener all reference this activity, so each is
        // released here to stop callbacks after destruction.
        unregisterReceiver(refreshHistoryReceiver);
        handlerTimer.removeCallbacks(runnableTimer);
        HT2CResponse.setOnSurveyRecordDelListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_edit_disposed) {
            ArrayList<Integer> listMulSelUser = new ArrayList<>();
            // Member type 0 is passed here instead of a record's survey type, since several
            // records of any type may be checked.
            MulSelUserDialog dialog = new MulSelUserDialog(UndisposedRecordActivity.this, R.style.BottomDialogStyle, 0,listMulSelUser, 1,new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialog.bSet && dialog.mMulSelUserIDList.size() > 0) {
                        int memberID = dialog.mMulSelUserIDList.get(0);
                        int index = -1;
                        for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
                            if (memberID == Constants.getSurveyMember(i).getDbid()) {
                                index = i;
                                break;
                            }
                        }
                        if (index < 0) {
                            return;
                        }
                        memberID = index;
                        // Every checked entity in every card is assigned to the one chosen member.
                        for (int cardIndex = 0; cardIndex < mRecordDateEntityList.size(); cardIndex++) {
                            List<OverviewEntity> listOverview = mRecordDateEntityList.get(cardIndex).getOverviewEntityList();
                            for (int position = 0; position < listOverview.size(); position++) {
                                if (listOverview.get(position).isChecked()) {
                                    recordDisposed(cardIndex,position,memberID);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show();
        }
        else
        if (view.getId() == R.id.tv_edit_del) {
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
                    .addAction(0, getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE,
                            new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    // Deletes each checked entity; the list is not rebuilt here
                                    // and relies on the delete listener or broadcast resetting
                                    // nTimer to reload.
                                    for (int cardIndex = 0; cardIndex < mRecordDateEntityList.size(); cardIndex++) {
                                        List<OverviewEntity> listOverview = mRecordDateEntityList.get(cardIndex).getOverviewEntityList();
                                        for (int position = 0; position < listOverview.size(); position++) {
                                            if (listOverview.get(position).isChecked()) {
                                                Constants.RecordDel_Undisposed(UndisposedRecordActivity.this,mRecordDateEntityList.get(cardIndex).getOverviewEntityList().get(position),1);
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .create(R.style.QMUI_Dialog).show();
        }
    }

    public void registerRefreshHistory() {
        // The null check keeps the receiver from being registered twice; onDestroy unregisters it.
        if (refreshHistoryReceiver == null) {
            refreshHistoryReceiver = new RefreshHistoryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1000);
            filter.addAction(Constants.BROAD_MODEVENT_RESPONSE);
            registerReceiver(refreshHistoryReceiver, filter);
        }
    }

    private RefreshHistoryReceiver refreshHistoryReceiver = null;
    // 同步数据，更新得到Record数据
    public class RefreshHistoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A record-change broadcast resets nTimer, so the list reloads about 500 ms later.
            if (Constants.BROAD_MODEVENT_RESPONSE.equals(intent.getAction())) {
                nTimer = 0;
            }
        }
    }

    /**
     * memberID is a position in Constants.list_SurveyMember, not a database ID; callers convert
     * before calling. The survey type picks the matching Constants.RecordDisposed_* call and event
     * entity; a type with no case only reaches the sync marking below.
     */
    private void recordDisposed(int cardIndex,int position,int memberID) {
        OverviewEntity overviewEntity = mRecordDateEntityList.get(cardIndex).getOverviewEntityList().get(position);
        switch (overviewEntity.getSurveytype()) {
            // 血压
            case DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE: {
                Constants.RecordDisposed_BloodPressure(UndisposedRecordActivity.this, overviewEntity.getBloodPressureEventEntity(),Constants.getSurveyMember(memberID), false);
                break;
            }
            case DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE:{
                Constants.RecordDisposed_BloodSugar(UndisposedRecordActivity.this, overviewEntity.getBloodSugarEventEntity(),Constants.getSurveyMember(memberID), false);
                break;
            }
            case DeviceModel.HTC_NET_HEALTH_TEMPERATURE:{
                Constants.RecordDisposed_Temperature(UndisposedRecordActivity.this, overviewEntity.getTemperatureEventEntity(),Constants.getSurveyMember(memberID), false);
                break;
            }
            case DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN:{
                Constants.RecordDisposed_BloodOxygen(UndisposedRecordActivity.this, overviewEntity.getBloodOxygenEventEntity(),Constants.getSurveyMember(memberID), false);
                break;
            }
            case DeviceModel.HTC_NET_HEALTH_CHOLESTEROL: {
                Constants.RecordDisposed_Cholesterol(UndisposedRecordActivity.this, overviewEntity.getCholesterolEventEntity(),Constants.getSurveyMember(memberID), false);
                break;
            }
            case DeviceModel.HTC_NET_HEALTH_BODY_SCALE:{
                Constants.RecordDisposed_Weight(UndisposedRecordActivity.this, overviewEntity.getWeightEventEntity(),Constants.getSurveyMember(memberID), false);
                break;
            }
            case DeviceModel.HTC_NET_HEALTH_BLOOD_FAT: {
                Constants.RecordDisposed_BloodFat(UndisposedRecordActivity.this, overviewEntity.getBloodFatEventEntity(),Constants.getSurveyMember(memberID), false);
                break;
            }
            case DeviceModel.HTC_NET_HEALTH_URIC_ACID:	// 尿酸
            {
                Constants.RecordDisposed_UricAcid(UndisposedRecordActivity.this, overviewEntity.getUricAcidEventEntity(),Constants.getSurveyMember(memberID), false);
                break;
            }
            case DeviceModel.HTC_NET_HEALTH_DYNAMOMETER:    // 手握力
            {
                Constants.RecordDisposed_Grip(UndisposedRecordActivity.this, overviewEntity.getGripEventEntity(), Constants.getSurveyMember(memberID), false);
                break;
            }
        }
        // Records the member's database ID as waiting for sync, which onDestroy checks before
        // sending its update broadcast.
        Constants.fillWaitSyncSurveyMemberID(Constants.getSurveyMember(memberID).getDbid());        // 标识最新数据归属用户
    }
}
