/*
 * Shows the blood oxygen records of the hosting BloodOxygenHistoryActivity as date cards, each
 * holding a run of events, and lets the user open, reassign or delete them. A runnable reposts
 * itself every 100 ms and rebuilds the cards through setData whenever another class sets
 * mBSetData. A pull-to-refresh sends a history-refresh broadcast, and the spinner stays until
 * setData finishes it. A long press toggles multi-select mode; check changes update the shared
 * entities and then post to mHandlerUpdateList, which redraws the adapter and shows or hides the
 * action bar. The host must be BloodOxygenHistoryActivity, because getContext() is cast to it to
 * read the flat event list.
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
import com.belvolix.health.activity.BloodOxygenHistoryActivity;
import com.belvolix.health.activity.BloodOxygenRealTimeActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.adapter.BloodOxygenListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RecordDateEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.utils.LogUtil;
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

public class BloodOxygenListFragment extends Fragment implements View.OnClickListener{

    private String mParam1;
    private String mParam2;

    private ClassicsHeader mClassicsHeader;
    /**
     * Theme passed to builder.create() for the delete confirmation dialog.
     */
    private int mCurrentDialogStyle = com.qmuiteam.qmui.R.style.QMUI_Dialog;

    private static final String TAG = "BloodOxygenListFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView mRecyclerView;
    private BloodOxygenListCardAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Multi-select mode: flipped by a long press, then read by mHandlerUpdateList to switch the
     * adapter's checkboxes and the action bar together.
     */
    private boolean bMulCheckEnable = false;
    private TextView tvDisposed,tvDel;
    private LinearLayout layoutDisposed;

    public BloodOxygenListFragment() {
        // Required empty public constructor
    }

    /**
     * Handed to the adapter once in initView and then cleared and refilled in place by setData;
     * the index and subIndex in listener callbacks are the card position and the event position
     * inside that card.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodOxygenListFragment.
     */
    public static BloodOxygenListFragment newInstance(String param1, String param2) {
        BloodOxygenListFragment fragment = new BloodOxygenListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments, so onCreate finds getArguments() null and leaves both params null.
     */
    public static BloodOxygenListFragment newInstance() {
        BloodOxygenListFragment fragment = new BloodOxygenListFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blood_oxygen_list, container, false);
        // initView also starts the 100 ms polling loop, so the list fills only after the view
        // exists.
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The runnable reposts itself on every run, so without this removal it would keep firing
        // after the view is gone and setData would touch destroyed views.
        mHandler.removeCallbacks(mSetDataRunnable);
        super.onDestroyView();
    }

    private void initView(View view){

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        // Only pull-down refresh is used; the load-more listener below is empty.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Nothing is loaded here; the spinner keeps running until setData calls
                // finishRefresh.
                Constants.SendBroad_RefreshHistory(getContext(), 7);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }
        });

        mClassicsHeader = (ClassicsHeader)mRefreshLayout.getRefreshHeader();
        // Hides the last-updated time in the header.
        mClassicsHeader.setEnableLastTime(false);

        mRecyclerView = view.findViewById(R.id.recycler_view_bloodoxygen_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new BloodOxygenListCardAdapter(mRecordDateEntityList,getContext());
        mAdapter.setOnBloodOxygenListCardListener(new BloodOxygenListCardAdapter.BloodOxygenListCardListener() {
            @Override
            public void onItemClick(View view, int index, int subIndex) {
                // An end value of 0 marks a measurement still in progress, which opens the live
                // screen with that event instead of the detail pager.
                if( mRecordDateEntityList.get(index).getBloodOxygenEventList().get(subIndex).getEnd() == 0 ) {            //实时测量
                    Intent intent = new Intent(getContext(),BloodOxygenRealTimeActivity.class);
                    intent.putExtra("recorddetail_realtime",true);
                    intent.putExtra("surveyrecord",mRecordDateEntityList.get(index).getBloodOxygenEventList().get(subIndex));
                    startActivity(intent);
                }else {
                    // The pager list is built from the activity's full flat list, not from the
                    // grouped cards, so the detail screen can page across all records; realTime
                    // uses the same end == 0 rule as above.
                    List<BloodOxygenEventEntity> events = ((BloodOxygenHistoryActivity) getContext()).getBloodOxygenEntityList();
                    Constants.list_RecordDetailEntity.clear();
                    for (int loop = 0; loop < events.size(); ++loop) {
                        OverviewEntity overviewEntity = new OverviewEntity();
                        overviewEntity.setDbid(events.get(loop).getDbid());
                        overviewEntity.setSavetype(events.get(loop).getSavetype());
                        overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN);
                        overviewEntity.setBloodOxygenEventEntity(events.get(loop));
                        overviewEntity.setCustomRecordEntity(events.get(loop).getCustomRecordEntity());
                        if( events.get(loop).getEnd() != 0 ) {
                            overviewEntity.setRealTime(false);
                        }else{
                            overviewEntity.setRealTime(true);
                        }
                        Constants.list_RecordDetailEntity.add(overviewEntity);
                    }
                    // The pager index is found by matching dbid in the flat list; for example, if
                    // the tapped event is the third entry there, realIndex is 2. If no dbid
                    // matches, nothing opens.
                    if (isAdded()) {
                        int realIndex = 0;
                        for (; realIndex < Constants.list_RecordDetailEntity.size(); realIndex++) {
                            if (Constants.list_RecordDetailEntity.get(realIndex).getDbid() == mRecordDateEntityList.get(index).getBloodOxygenEventList().get(subIndex).getDbid()) {
                                Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                                intent.putExtra("recorddetail_selindex", realIndex);
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int index, int subIndex) {
                SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
                // Selection mode needs a selected member that passes edit-power check 3; a null
                // member or a failed check only shows a toast.
                if( surveyMemberEntity == null || !Constants.surveyRecordEditPowerCheck(surveyMemberEntity,3) ) {
                    Toast.makeText(getContext(),getResources().getString(R.string.nopower),Toast.LENGTH_SHORT).show();
                }else{
                    // The flag flips before the message is sent, so the handler redraws with the
                    // new mode.
                    bMulCheckEnable = !bMulCheckEnable;
                    Message msg = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(msg);
                }
            }

            @Override
            public void onItemCheckClick(View view, int index, int subIndex,boolean isChecked) {
                Log.d("onItemCheckClick","1:cardIndex="+index+",position="+subIndex);
                List<BloodOxygenEventEntity> list = mRecordDateEntityList.get(index).getBloodOxygenEventList();
                Log.d("onItemCheckClick","2:isChecked="+list.get(subIndex).isChecked()+",isChecked="+isChecked);
                // Callbacks that carry the state the event already has return early, so no extra
                // update is posted.
                if( list.get(subIndex).isChecked() == isChecked){
                    return;
                }
                list.get(subIndex).setChecked(isChecked);
                // The card becomes checked only if every event in it is checked; for checks [true,
                // false, true] the loop stops at index 1 with false.
                boolean bAllCheck = true;
                for (int loop = 0; loop < list.size(); ++loop) {
                    bAllCheck = list.get(loop).isChecked();
                    if( !bAllCheck ){
                        break;
                    }
                }
                Log.d("onItemCheckClick","3:bAllCheck="+bAllCheck);
                mRecordDateEntityList.get(index).setChecked(bAllCheck);
                Message msg = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(msg);
            }

            @Override
            public void onCheckClick(View view, int index, boolean isChecked) {
                // A card checkbox sets or clears all of its events at once, and repeated callbacks
                // with the same state are ignored.
                if( mRecordDateEntityList.get(index).isChecked() == isChecked){
                    return;
                }
                mRecordDateEntityList.get(index).setChecked(isChecked);
                List<BloodOxygenEventEntity> list = mRecordDateEntityList.get(index).getBloodOxygenEventList();
                for (int loop = 0; loop < list.size(); ++loop) {
                    list.get(loop).setChecked(isChecked);
                }
                Message msg = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(msg);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        layoutDisposed = view.findViewById(R.id.layout_disposed);
        tvDisposed = (TextView) view.findViewById(R.id.tv_edit_disposed);
        tvDel = (TextView)view.findViewById(R.id.tv_edit_del);
        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        mHandler.postDelayed(mSetDataRunnable, 100);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(TAG,"setUserVisibleHint:"+isVisibleToUser);
    }

    /**
     * Public request flag: other code sets it, and the next runnable tick consumes it, so several
     * requests within 100 ms give one rebuild.
     */
    public Boolean mBSetData = false;

    Handler mHandler = new Handler();
    Runnable mSetDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting comes first, so polling continues until onDestroyView removes the
            // callbacks.
            mHandler.postDelayed(this, 100);
            if( mBSetData ) {
                setData();
                mBSetData = false;
            }
        }
    };

    /**
     * Groups consecutive events into cards by the first 10 characters of the survey time plus
     * savetype, with savetype 1 treated the same as 0. Only adjacent events merge, so the activity
     * list's order decides the cards.
     */
    private void setData(){
        List<BloodOxygenEventEntity> events = ((BloodOxygenHistoryActivity)getContext()).getBloodOxygenEntityList();
        mRecordDateEntityList.clear();
        Log.d("BloodOxygenListFragment","setData1:"+events.size());
        String lastdate = "";
        RecordDateEntity entity = null;
        int savetype = 0;
        int total = events.size();
        for(int loop=0;loop<total;++loop){
            BloodOxygenEventEntity event = events.get(loop);
            // The survey time must be at least 10 characters long, or substring throws.
            String date = event.getSurveytime().substring(0,10);
            int save = event.getSavetype();
            // Normalizes 1 to 0 for the comparison only; the card stores the raw savetype of its
            // first event.
            if (save == 1) {
                save = 0;
            }
            Log.d("BloodOxygenListFragment","setData2:"+save+","+savetype);
            Log.d("BloodOxygenListFragment","setData3:"+date+","+lastdate);
            // A new card starts when the date or the normalized savetype changes. Same-day events
            // with savetypes 0, 1, 2 give two cards: 0 opens one, 1 normalizes to 0 and joins it,
            // and 2 opens another. The empty lastdate never equals a 10-character date, so the
            // first event always opens a card.
            if (!(lastdate.equals(date) && (savetype == save))) {
                savetype = event.getSavetype();
                entity = new RecordDateEntity();
                entity.setDate(date);
                entity.setSavetype(event.getSavetype());
                mRecordDateEntityList.add(entity);
                // The tracked savetype is stored normalized, so a following event of type 0 or 1
                // joins this card.
                if(savetype==1){
                    savetype = 0;
                }
                lastdate = date;
            }
            if( entity!=null ) {
                entity.getBloodOxygenEventList().add(event);
            }
        }
        Log.d("BloodOxygenListFragment","setData4:"+mRecordDateEntityList.size());
        // The adapter receives the same list object it already holds; finishRefresh ends a spinner
        // started by a pull or by refreshList.
        mAdapter.update(mRecordDateEntityList);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    // Handler,更新列表的多选状态以及处理栏的显示。
    private Handler mHandlerUpdateList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.update(bMulCheckEnable);
            if( bMulCheckEnable ){
                layoutDisposed.setVisibility(View.VISIBLE);
            }else {
                layoutDisposed.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View view){
        // The member picker starts with an empty selection list. On dismiss, it acts only if
        // dialog.bSet is true and at least one id was chosen, and it uses only the first chosen
        // id.
        if( view.getId() == R.id.tv_edit_disposed){
            ArrayList<Integer> list = new ArrayList<>();
            MulSelUserDialog dialog = new MulSelUserDialog(getContext(), R.style.BottomDialogStyle,3,list,1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    if( dialog.bSet ){
                        if( dialog.mMulSelUserIDList.size() > 0 ) {
                            int selIndex = -1;
                            int selID = dialog.mMulSelUserIDList.get(0);
                            for (int loop = 0; loop < Constants.list_SurveyMember.size(); ++loop) {
                                if (selID == Constants.getSurveyMember(loop).getDbid()) {
                                    selIndex = loop;
                                    break;
                                }
                            }
                            // An id not found in Constants.list_SurveyMember ends the dismiss
                            // handler without changing any record.
                            if( selIndex < 0){
                                return;
                            }
                            // Every checked event on every card is passed to
                            // RecordDisposed_BloodOxygen one at a time with the chosen member; the
                            // lists here are not rebuilt by this code.
                            for (int loop = 0; loop < mRecordDateEntityList.size(); ++loop) {
                                List<BloodOxygenEventEntity> list = mRecordDateEntityList.get(loop).getBloodOxygenEventList();
                                for (int subloop = 0; subloop < list.size(); ++subloop) {
                                    if (list.get(subloop).isChecked()) {
                                        Constants.RecordDisposed_BloodOxygen(getContext(),mRecordDateEntityList.get(loop).getBloodOxygenEventList().get(subloop),Constants.getSurveyMember(selIndex),false);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            dialog.show();
        }else if( view.getId() == R.id.tv_edit_del ) {
            // Confirmation dialog: Cancel only dismisses it, and the negative-styled action
            // deletes.
            final QMUIDialog.MessageDialogBuilder builder= new QMUIDialog.MessageDialogBuilder(getContext())
                    .setTitle(getResources().getString(R.string.warning))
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
                            // Each checked event across all cards is passed to
                            // RecordDel_BloodOxygen with flag 1; the local lists are not changed
                            // here, and the dialog closes after the loop.
                            for (int loop = 0; loop < mRecordDateEntityList.size(); ++loop) {
                                List<BloodOxygenEventEntity> list = mRecordDateEntityList.get(loop).getBloodOxygenEventList();
                                for (int subloop = 0; subloop < list.size(); ++subloop) {
                                    BloodOxygenEventEntity entity = list.get(subloop);
                                    if (entity.isChecked()) {
                                        Constants.RecordDel_BloodOxygen(getContext(),list.get(subloop),1);
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    });
            builder.create(mCurrentDialogStyle).show();
        }
    }

    /**
     * autoRefresh shows the spinner and fires the refresh listener, which sends the broadcast;
     * while a refresh is still running, a toast is shown instead of starting a second one.
     */
    public void refreshList(){
        if( !mRefreshLayout.isRefreshing() ) {
            mRefreshLayout.autoRefresh();
        }else{
            Toast.makeText(getContext(),getResources().getString(R.string.querying),Toast.LENGTH_LONG).show();
        }
    }
}
