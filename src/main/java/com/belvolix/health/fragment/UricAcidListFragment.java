/*
 * Shows a person's uric acid records as cards in a pull-to-refresh list, grouping entries by day
 * and save type. The host activity holds the record list; other code sets the public flag
 * mBSetData, and a 100 ms polling runnable then rebuilds the cards through setData. Card and item
 * taps open a detail pager or, in multi-select mode, change check state. The mHandlerUpdateList
 * handler redraws the adapter and shows the action bar. From that bar, checked entries are passed
 * to Constants for the disposed action or for deletion.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.activity.UricAcidHistoryActivity;
import com.belvolix.health.adapter.UricAcidListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RecordDateEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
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

public class UricAcidListFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and onCreate, so a recreated fragment reads back the same
     * two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private UricAcidListCardAdapter mAdapter;
    /**
     * Public so outside code can request a rebuild; the polling runnable reads it and resets it on
     * the main thread.
     */
    public boolean mBSetData = false;
    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private RecyclerView mRecyclerView;
    /**
     * The adapter keeps this same list instance, so setData clears and refills it in place rather
     * than replacing it.
     */
    private List<RecordDateEntity> mRecordDateEntityList=new ArrayList<>();
    /**
     * Multi-select mode; it is toggled by a long press and pushed to the adapter by
     * mHandlerUpdateList.
     */
    private boolean bMulCheckEnable=false;
    private LinearLayout layoutDisposed;
    private TextView tvDisposed;
    private TextView tvDel;


    public static UricAcidListFragment newInstance(String param1, String param2) {
        UricAcidListFragment fragment = new UricAcidListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public UricAcidListFragment() {
        // Required empty public constructor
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
        View view = inflater.inflate(R.layout.fragment_uric_acid_list, container, false);
        initView(view);
        return view;
    }

    Handler mHandler=new Handler();
    /**
     * Reschedules itself before checking the flag, so polling goes on every 100 ms until
     * onDestroyView removes it. A flag set several times between ticks causes one rebuild.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, 100);
            if(mBSetData){
                setData();
                mBSetData=false;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Stops the polling loop so it cannot call setData against a destroyed view.
        mHandler.removeCallbacks(r);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View view){
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        // Only pull-down is enabled, so the load-more listener below does nothing.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull (or autoRefresh from refreshList) sends a broadcast with code 10. The
                // spinner stays until setData calls finishRefresh after new data arrives.
                Constants.SendBroad_RefreshHistory(getContext(), 10);
            }

        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });

        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);

        mRecyclerView=view.findViewById(R.id.recycler_view_uricacid_list);
        LinearLayoutManager linearManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearManager);
        mAdapter=new UricAcidListCardAdapter(mRecordDateEntityList,getContext());
        mAdapter.setOnUricAcidListCardListener(new UricAcidListCardAdapter.UricAcidListCardListener() {
            @Override
            public void onItemClick(View v, int cardIndex, int itemIndex) {

                // Requires the host to be UricAcidHistoryActivity. The shared detail list is
                // rebuilt from the activity's full list in its order, so pager indexes match that
                // list and not the card layout.
                List<UricAcidEventEntity> uricAcidEventEntityList=((UricAcidHistoryActivity) (getContext())).getUricAcidEventEntityList();
                Constants.list_RecordDetailEntity.clear();
                for(int i=0;i<uricAcidEventEntityList.size();i++){
                    OverviewEntity overviewEntity=new OverviewEntity();
                    overviewEntity.setDbid(uricAcidEventEntityList.get(i).getDbid());
                    overviewEntity.setSavetype(uricAcidEventEntityList.get(i).getSavetype());
                    overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_URIC_ACID);
                    overviewEntity.setUricAcidEventEntity(uricAcidEventEntityList.get(i));
                    overviewEntity.setCustomRecordEntity(uricAcidEventEntityList.get(i).getCustomRecordEntity());
                    Constants.list_RecordDetailEntity.add(overviewEntity);
                }
                // Checked after the shared list is filled but before starting an activity, which
                // needs the fragment to be attached.
                if(!UricAcidListFragment.this.isAdded()){
                    return;
                }
                // Finds the clicked entry's position in the shared list by dbid and opens the
                // pager there. If no dbid matches, nothing opens.
                for(int i=0;i<Constants.list_RecordDetailEntity.size();i++){
                    if(Constants.list_RecordDetailEntity.get(i).getDbid()
                            ==mRecordDateEntityList.get(cardIndex).getUricAcidEventList().get(itemIndex).getDbid()){
                        Intent intent=new Intent(getContext(),RecordDetailViewPagerActivity.class);
                        intent.putExtra("recorddetail_selindex",i);
                        startActivity(intent);
                        break;
                    }
                }
            }

            @Override
            public void onItemLongClick(View v, int cardIndex, int itemIndex) {
                SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
                // Only a selected member passing edit-power check 11 may toggle multi-select mode;
                // otherwise a no-permission toast is shown.
                if (surveyMemberEntity != null && Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 11)){
                    bMulCheckEnable=!bMulCheckEnable;

                    // The redraw goes through the handler, so the adapter update runs after the
                    // current click callback returns.
                    Message message=mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemCheckClick(View v, int cardIndex, int itemIndex,boolean bCheckChecked) {
                Log.d("onItemCheckClick","1:cardIndex="+cardIndex+",position="+itemIndex);
                List<UricAcidEventEntity> uricAcidEventEntityList=mRecordDateEntityList.get(cardIndex).getUricAcidEventList();
                //判断是否改变了
                Log.d("onItemCheckClick","2:isChecked="+uricAcidEventEntityList.get(itemIndex).isChecked()+",isChecked="+bCheckChecked);
                // The adapter may report a state the entry already has; returning early avoids a
                // redundant redraw.
                if (uricAcidEventEntityList.get(itemIndex).isChecked()==bCheckChecked){
                    return;
                }

                //如果不一样，则表示改变了
                uricAcidEventEntityList.get(itemIndex).setChecked(bCheckChecked);
                // The card's box mirrors whether every item is checked. With three items, two
                // already checked, checking the third sets the card true; unchecking any one sets
                // it false.
                boolean bAllCheck=true;
                for(int i=0;i<uricAcidEventEntityList.size();i++){
                    if (!uricAcidEventEntityList.get(i).isChecked()){
                        bAllCheck=false;
                        break;
                    }
                }
                Log.d("onItemCheckClick","3:bAllCheck="+bAllCheck);
                mRecordDateEntityList.get(cardIndex).setChecked(bAllCheck);

                Message message=mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(message);
            }

            @Override
            public void onCheckClick(View v, int cardIndex, boolean bCardChecked) {
                //判断是否改变了
                if (mRecordDateEntityList.get(cardIndex).isChecked()==bCardChecked){
                    return;
                }

                //如果不一样，则表示只有用户点击的这种才需要处理
                mRecordDateEntityList.get(cardIndex).setChecked(bCardChecked);
                //设置所有子项
                List<UricAcidEventEntity> uricAcidEventEntityList=mRecordDateEntityList.get(cardIndex).getUricAcidEventList();
                // Copies the card state onto every entry in that card, keeping card and items
                // consistent with onItemCheckClick's rule.
                for(int i=0;i<uricAcidEventEntityList.size();i++){
                    uricAcidEventEntityList.get(i).setChecked(bCardChecked);
                }

                Message message=mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(message);
            }

        });
        mRecyclerView.setAdapter(mAdapter);

        layoutDisposed=view.findViewById(R.id.layout_disposed);
        tvDisposed=view.findViewById(R.id.tv_edit_disposed);
        tvDel=view.findViewById(R.id.tv_edit_del);
        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);

        mHandler.postDelayed(r, 100);
    }

    private void setData(){
        // Rebuilds the cards from the activity's list in its given order. Only consecutive entries
        // can share a card, so the list must already be sorted for grouping to hold.
        List<UricAcidEventEntity> uricAcidEventEntityList=((UricAcidHistoryActivity) (getActivity())).getUricAcidEventEntityList();
        RecordDateEntity recordDateEntity = null;
        String strDisplayDate="";
        String strPreDisplayDate="";
        mRecordDateEntityList.clear();
        Log.d("UricAcidsetData","1,"+uricAcidEventEntityList.size());
        // save types 0 and 1 are grouped into the same card
        int iPreSaveType = 0;
        int iSaveType = -1;
        for(int i=0;i<uricAcidEventEntityList.size();i++){
            UricAcidEventEntity uricAcidEventEntity = uricAcidEventEntityList.get(i);
            // The day key is the first ten characters of the survey time, so a shorter time string
            // would throw.
            strDisplayDate = uricAcidEventEntity.getSurveytime().substring(0, 10);
            iSaveType = uricAcidEventEntity.getSavetype();
            // Folding 1 into 0 means entries of types 0 and 1 on the same day stay in one card.
            // For example, types 0, 1, 2 on one day give two cards: {0,1} and {2}.
            if (iSaveType == 0 || iSaveType == 1){
                iSaveType = 0;
            }
            // A new card starts when the day key or the normalized type changes. The card records
            // the raw save type of its first entry.
            if(!strPreDisplayDate.equals(strDisplayDate) || iPreSaveType != iSaveType) {
                iPreSaveType = uricAcidEventEntity.getSavetype();
                recordDateEntity = new RecordDateEntity();
                recordDateEntity.setDate(strDisplayDate);
                recordDateEntity.setSavetype(uricAcidEventEntity.getSavetype());
                mRecordDateEntityList.add(recordDateEntity);
                Log.d("UricAcidsetData","2," + strDisplayDate + "," + strDisplayDate);
                Log.d("UricAcidsetData","3," + iPreSaveType + "," + iSaveType);
                strPreDisplayDate = strDisplayDate;
                // Folded again after reading the raw type, so the next entry's comparison uses the
                // same normalization.
                if (iPreSaveType == 0 || iPreSaveType == 1){
                    iPreSaveType = 0;
                }
            }
            // Guards the add in case no card has been opened yet.
            if (recordDateEntity != null){
                recordDateEntity.getUricAcidEventList().add(uricAcidEventEntity);
            }
        }
        Log.d("UricAcidsetData","4,"+mRecordDateEntityList.size());
        Log.d("UricAcidBind","mRecordDateEntityList="+mRecordDateEntityList.size());
        // Ends any pull refresh that was waiting on this data, and also ends a load-more.
        mAdapter.update(mRecordDateEntityList);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    /**
     * Built without a Looper argument, so it is bound to the thread that creates the fragment.
     * Every message only refreshes the adapter's selection mode and the visibility of the action
     * bar.
     */
    private Handler mHandlerUpdateList=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The bottom action bar is visible only while multi-select mode is on.
            mAdapter.update(bMulCheckEnable);
            if (bMulCheckEnable){
                layoutDisposed.setVisibility(View.VISIBLE);
            }else{
                layoutDisposed.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_edit_disposed){
            ArrayList<Integer> mulSelList=new ArrayList<>();
            // Opens the member picker with an empty starting selection and mode arguments 11 and
            // 1. Its click callback is empty, so the result is read on dismiss.
            MulSelUserDialog dialog=new MulSelUserDialog(getContext(),R.style.BottomDialogStyle,11,mulSelList,1,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Acts only if the dialog was confirmed and at least one id was chosen; only
                    // the first chosen id is used.
                    if ((dialog.bSet) && dialog.mMulSelUserIDList.size()>0){
                        int iSelDbid=dialog.mMulSelUserIDList.get(0);
                        int iSelIndex=-1;
                        // Maps the chosen dbid to an index in the shared member list. If it is not
                        // found, nothing is applied.
                        for(int i=0;i<Constants.list_SurveyMember.size();i++){
                            if (iSelDbid==Constants.getSurveyMember(i).getDbid()){
                                iSelIndex=i;
                                break;
                            }
                        }
                        if (iSelIndex<0){
                            return;
                        }

                        // Walks every card and item, so checked entries anywhere in the list are
                        // handled, each with the same chosen member.
                        for(int i=0;i<mRecordDateEntityList.size();i++){
                            List<UricAcidEventEntity> uricAcidEventEntityList=mRecordDateEntityList.get(i).getUricAcidEventList();
                            for(int j=0;j<uricAcidEventEntityList.size();j++){
                                if (uricAcidEventEntityList.get(j).isChecked()){
                                    Constants.RecordDisposed_UricAcid(getContext(),mRecordDateEntityList.get(i).getUricAcidEventList().get(j), Constants.getSurveyMember(iSelIndex), false);
                                }
                            }
                        }

                    }
                }
            });

            dialog.show();

        }else if(v.getId()==R.id.tv_edit_del){
            // Asks for confirmation before deleting; cancel only dismisses.
            new QMUIDialog.MessageDialogBuilder(getContext())
                    .setTitle(getResources().getString(R.string.warning))
                    .setMessage(getString(R.string.record_del_check))
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(0,getResources().getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // Each checked entry across all cards is passed to RecordDel_UricAcid
                            // with flag 1. The list here is not changed; it changes on the next
                            // setData.
                            for(int i=0;i<mRecordDateEntityList.size();i++){
                                List<UricAcidEventEntity> uricAcidEventEntityList=mRecordDateEntityList.get(i).getUricAcidEventList();
                                for(int j=0;j<uricAcidEventEntityList.size();j++){
                                    UricAcidEventEntity entity=uricAcidEventEntityList.get(j);
                                    if (entity.isChecked()){
                                        Constants.RecordDel_UricAcid(getContext(),entity,1);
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
     * Starts the same refresh path as a manual pull. If a refresh is already running, it shows a
     * querying toast instead of starting another.
     */
    public void refreshList(){
        if (!mRefreshLayout.isRefreshing()){
            mRefreshLayout.autoRefresh();
        }else {
            Toast.makeText(getContext(), getResources().getString(R.string.querying), Toast.LENGTH_LONG).show();
        }
    }

}
