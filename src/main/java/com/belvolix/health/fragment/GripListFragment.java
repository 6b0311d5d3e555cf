/*
 * Shows the host activity's grip (dynamometer) events as cards grouped by date and save type, with
 * pull-to-refresh, opening a record detail on tap and a multi-select mode for disposing or
 * deleting records. A Handler polls every 100 ms and rebuilds the groups through setData whenever
 * mBSetData is true, reading the event list from GripHistoryActivity. Pull-to-refresh only sends a
 * broadcast; the spinner stops when setData next runs. Long-press toggles check mode, and the
 * check callbacks keep each card's checkbox in step with its events. Dispose and delete then act
 * on every checked event across all cards.
 */
package com.belvolix.health.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.GripHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.adapter.GripListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RecordDateEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the two floating-bar buttons, telling them apart by view id in onClick.
 */
public class GripListFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ClassicsHeader mClassicsHeader;

    /**
     * Setting this to true makes the polling runnable rebuild the groups on its next tick, at most
     * about 100 ms later; the runnable clears it after setData returns.
     */
    public boolean mBSetData = false;
    /**
     * When true, cards show check boxes and the dispose/delete bar is visible; only a long-press
     * that passes the power check flips it.
     */
    private boolean bMulCheckEnable = false;
    /**
     * The same list object is handed to the adapter constructor and is cleared and refilled in
     * place by setData, so the adapter and the check callbacks index into it with the card
     * position.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<RecordDateEntity>();
    private GripListCardAdapter mAdapter;

    Handler mHandler = new Handler();
    /**
     * Polling loop started at the end of initView and stopped in onDestroyView.
     */
    Runnable mSetDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the flag check keeps the loop running on every tick, whether or not
            // there is data to set.
            mHandler.postDelayed(this, 100);
            if(mBSetData){
                setData();
                mBSetData = false;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the creating thread; any message refreshes
     * the adapter with the current check mode and shows or hides the bar to match.
     */
    private Handler mHandlerUpdateList = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mAdapter.update(bMulCheckEnable);
            if(bMulCheckEnable) {
                layoutDisposed.setVisibility(View.VISIBLE);
            }else{
                layoutDisposed.setVisibility(View.GONE);
            }
        }
    };

    private LinearLayout layoutDisposed;
    private TextView tvDisposed;
    private TextView tvDel;

    private String mParam1;
    private String mParam2;

    public static GripListFragment newInstance(String param1, String param2) {
        GripListFragment fragment = new GripListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_grip_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Without this the self-reposting runnable would keep firing after the view is gone and
        // call setData on stale views.
        mHandler.removeCallbacks(mSetDataRunnable);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    //初始化view
    private void initView(View view){
        mRefreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);//启用下拉刷新
        mRefreshLayout.setEnableLoadMore(false);//禁用加载
        // Refreshing only broadcasts a request with code 9; the spinner keeps going until setData
        // runs and calls finishRefresh.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Constants.SendBroad_RefreshHistory(getContext(), 9);
            }
        });
        // Load-more is disabled above, so this listener is never needed and does nothing.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }
        });
        mClassicsHeader = (ClassicsHeader)mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);//不显示上次刷新的时间

        mRecyclerView = view.findViewById(R.id.recycler_view_grip_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(linearLayoutManager);//创建适配器
        mAdapter = new GripListCardAdapter(mRecordDateEntityList, getContext());//添加适配器的监听事件
        mAdapter.setOnGripListCardListener(new GripListCardAdapter.GripListCardListener() {
            @Override
            public void onItemClick(View caller, int pos, int subpos) {
                // Requires the host to be a GripHistoryActivity, otherwise the cast throws; the
                // shared detail list is rebuilt from the activity's full event list in its
                // original order.
                List<GripEventEntity> gripEventEntityList_tmp = ((GripHistoryActivity)getContext()).getGripEventEntityList();
                Constants.list_RecordDetailEntity.clear();
                for(int i=0;i<gripEventEntityList_tmp.size();i++) {
                    OverviewEntity overviewEntity_tmp = new OverviewEntity();
                    overviewEntity_tmp.setDbid(gripEventEntityList_tmp.get(i).getDbid());
                    overviewEntity_tmp.setSavetype(gripEventEntityList_tmp.get(i).getSavetype());
                    overviewEntity_tmp.setSurveytype(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER);
                    overviewEntity_tmp.setGripEventEntity(gripEventEntityList_tmp.get(i));
                    overviewEntity_tmp.setCustomRecordEntity(gripEventEntityList_tmp.get(i).getCustomRecordEntity());
                    Constants.list_RecordDetailEntity.add(overviewEntity_tmp);
                }
                // The shared list is already rebuilt at this point; only the navigation is skipped
                // when the fragment is detached.
                if(!isAdded())
                    return;
                // Finds the tapped event's position in the flat list by dbid, e.g. card 1, event 2
                // with dbid 57 at flat index 4 opens the pager at index 4; if no dbid matches,
                // nothing opens.
                for(int i=0;i< Constants.list_RecordDetailEntity.size();i++) {
                    if(Constants.list_RecordDetailEntity.get(i).getDbid()==mRecordDateEntityList.get(pos).getGripEventList().get(subpos).getDbid()) {
                        Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                        intent.putExtra("recorddetail_selindex", i);
                        startActivity(intent);
                        return;
                    }
                }
            }

            @Override
            public void onItemLongClick(View caller, int pos, int subpos) {
                SurveyMemberEntity surveyMemberEntity_tmp = Constants.getSelectedSurveyMember();
                if(null==surveyMemberEntity_tmp) {
                    Toast.makeText(getContext(), getResources().getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                }else {
                    // Without a selected survey member, or without edit power (checked with code
                    // 6), the user only sees the no-power toast.
                    if(Constants.surveyRecordEditPowerCheck(surveyMemberEntity_tmp,6)) {
                        // Each allowed long-press toggles the mode, so a second long-press leaves
                        // check mode.
                        bMulCheckEnable = !bMulCheckEnable;
                        Message msg = mHandlerUpdateList.obtainMessage();
                        mHandlerUpdateList.sendMessage(msg);
                    }else{
                        Toast.makeText(getContext(), getResources().getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onItemCheckClick(View caller, int pos, int childpos, boolean bCheck) {
                Log.d("onItemCheckClick","1:cardIndex="+pos+",position="+childpos);
                List<GripEventEntity> gripEventEntityList_tmp = mRecordDateEntityList.get(pos).getGripEventList();
                Log.d("onItemCheckClick","2:isChecked="+gripEventEntityList_tmp.get(childpos).isChecked()+",isChecked="+bCheck);
                // Ignores callbacks that report the state the event already has, so no redundant
                // adapter refresh is sent.
                if(gripEventEntityList_tmp.get(childpos).isChecked()!=bCheck) {
                    gripEventEntityList_tmp.get(childpos).setChecked(bCheck);
                    // A card counts as checked only if every event in it is checked: with three
                    // events, two checked, checking the third gives true, and unchecking any one
                    // gives false.
                    boolean bAllCheck = true;
                    for (int i = 0; i < gripEventEntityList_tmp.size(); i++) {
                        if (false == gripEventEntityList_tmp.get(i).isChecked()) {
                            bAllCheck = false;
                            break;
                        }
                    }
                    Log.d("onItemCheckClick","3:bAllCheck="+bAllCheck);
                    mRecordDateEntityList.get(pos).setChecked(bAllCheck);

                    Message msg = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(msg);
                }
            }

            @Override
            public void onCheckClick(View caller, int pos, boolean bCheck) {
                // Checking or unchecking a card sets all of its events to the same state.
                if(mRecordDateEntityList.get(pos).isChecked()!=bCheck){
                    mRecordDateEntityList.get(pos).setChecked(bCheck);
                    List<GripEventEntity> gripEventEntityList_tmp = mRecordDateEntityList.get(pos).getGripEventList();
                    for(int i=0;i<gripEventEntityList_tmp.size();i++){
                        gripEventEntityList_tmp.get(i).setChecked(bCheck);
                    }
                    Message msg = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(msg);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);


        /************************处置及删除悬浮框*****************************/
        layoutDisposed = (LinearLayout)view.findViewById(R.id.layout_disposed);
        tvDisposed = (TextView)view.findViewById(R.id.tv_edit_disposed);
        tvDel = (TextView)view.findViewById(R.id.tv_edit_del);


        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);

        // The first poll runs 100 ms after the view is built; since mBSetData starts false,
        // nothing is shown until it is set.
        mHandler.postDelayed(mSetDataRunnable, 100);
    }

    //更新数据
    private void setData(){
        // Rebuilds the cards from scratch each time; events are walked in the activity's order and
        // only adjacent events are merged into one card.
        List<GripEventEntity> gripEventEntityList_tmp = ((GripHistoryActivity)getContext()).getGripEventEntityList();
        mRecordDateEntityList.clear();
        String strDateOld = "";
        int savetypeOld = 0;
        RecordDateEntity recordDateEntity_tmp = null;
        String date_tmp;
        int savetype_tmp;
        for(int i=0;i<gripEventEntityList_tmp.size();i++){
            GripEventEntity gripEventEntity_tmp = gripEventEntityList_tmp.get(i);
            // The first ten characters of surveytime form the card's date key, so surveytime must
            // be at least ten characters long or substring throws.
            date_tmp = gripEventEntity_tmp.getSurveytime().substring(0,10);
            savetype_tmp = gripEventEntity_tmp.getSavetype();

            // save types 0 and 1 are grouped together under the same date
            if((0==savetype_tmp) || (1==savetype_tmp)){
                savetype_tmp=0;
            }

            // A new card starts when the date or the normalized save type changes: for save types
            // 1, 0, 2 on one date, the first two share one card and the 2 starts another.
            if((!strDateOld.equals(date_tmp))||(savetypeOld!=savetype_tmp)){
                // The raw save type is stored first and then folded to 0 below for types 0 and 1,
                // so the next comparison uses the normalized value.
                savetypeOld = gripEventEntity_tmp.getSavetype();
                recordDateEntity_tmp = new RecordDateEntity();
                recordDateEntity_tmp.setDate(date_tmp);
                // The card keeps the raw save type of its first event, so a merged card can carry
                // either 0 or 1.
                recordDateEntity_tmp.setSavetype(gripEventEntity_tmp.getSavetype());
                mRecordDateEntityList.add(recordDateEntity_tmp);

                if((0==savetypeOld) || (1==savetypeOld)){
                    strDateOld = date_tmp;
                    savetypeOld = 0;
                }else{
                    strDateOld = date_tmp;
                }
            }
            if(null!=recordDateEntity_tmp){
                recordDateEntity_tmp.getGripEventList().add(gripEventEntity_tmp);
            }
        }

        // The adapter is refreshed before the refresh and load-more indicators are closed, ending
        // any pull-to-refresh started earlier.
        mAdapter.update(mRecordDateEntityList);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_edit_disposed){
            ArrayList<Integer> userIDList = new ArrayList<Integer>();
            // The dialog starts with an empty ID list; the selection is read back from its fields
            // when it is dismissed.
            MulSelUserDialog dialog = new MulSelUserDialog(getContext(), R.style.BottomDialogStyle, 6, userIDList, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {   }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Acts only if the dialog reports a set selection; only the first selected ID
                    // is used even when several are chosen.
                    if(dialog.bSet){
                        if(dialog.mMulSelUserIDList.size()>0) {
                            int selUserDBID = dialog.mMulSelUserIDList.get(0);
                            int selectedSurveyMemberIndex = -1;
                            for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
                                if (selUserDBID == Constants.getSurveyMember(i).getDbid()) {
                                    selectedSurveyMemberIndex = i;
                                    break;
                                }
                            }
                            // If the selected ID matches no entry in the survey member list,
                            // nothing is disposed.
                            if (selectedSurveyMemberIndex < 0)
                                return;
                            for (int i = 0; i < mRecordDateEntityList.size(); i++) {
                                List<GripEventEntity> gripEventEntityList_tmp = mRecordDateEntityList.get(i).getGripEventList();
                                for (int j = 0; j < gripEventEntityList_tmp.size(); j++) {
                                    // Every checked event in every card is disposed, one call
                                    // each, all with the same member.
                                    if (true == gripEventEntityList_tmp.get(j).isChecked()) {
                                        Constants.RecordDisposed_Grip(getContext(),mRecordDateEntityList.get(i).getGripEventList().get(j), Constants.getSurveyMember(selectedSurveyMemberIndex), false);
                                    }
                                }
                            }
                        }
                    }
                }
            });

            dialog.show();
        }else if(v.getId()==R.id.tv_edit_del){
            // Deletion runs only after confirmation; cancelling just closes the dialog.
            final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getContext());
            builder.setTitle(getResources().getString(R.string.warning))
                    .setMessage(getString(R.string.record_del_check))
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(0, getResources().getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // This loop itself does not remove entries from mRecordDateEntityList,
                            // so the cards change only when setData runs again.
                            for(int i=0;i<mRecordDateEntityList.size();i++){
                                List<GripEventEntity> gripEventEntityList_tmp = mRecordDateEntityList.get(i).getGripEventList();
                                for(int j=0;j<gripEventEntityList_tmp.size();j++){
                                    GripEventEntity gripEventEntity = gripEventEntityList_tmp.get(j);
                                    if(true == gripEventEntity.isChecked()){
                                        Constants.RecordDel_Grip(getContext(),gripEventEntity,1);
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    })
                    .create(R.style.QMUI_Dialog).show();
        }
    }

    /**
     * Avoids starting a second refresh while one is still running; otherwise autoRefresh shows the
     * header and fires the refresh listener above, which sends the refresh broadcast.
     */
    public void refreshList(){
        if(mRefreshLayout.isRefreshing()){
            Toast.makeText(getContext(), getResources().getString(R.string.querying), Toast.LENGTH_LONG).show();
        }else {
            mRefreshLayout.autoRefresh();
        }
    }
}
