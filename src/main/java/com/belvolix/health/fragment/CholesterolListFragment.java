/*
 * Shows the host CholesterolHistoryActivity's cholesterol records as cards grouped by day and save
 * type, and lets records be selected to hand over to another member or to delete. A 100 ms timer
 * polls the public flag mBSetData and, when it is set, rebuilds the card list from the activity's
 * event list. Pulling down does not load data here; it only sends a refresh broadcast, and the
 * spinner stops when setData next runs. A long press turns multi-select on or off after a
 * permission check, and the check callbacks keep each card's flag in step with its records' flags.
 * The dispose and delete buttons then act on every checked record.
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
import com.belvolix.health.activity.CholesterolHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.adapter.CholesterolListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.CholesterolEventEntity;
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

public class CholesterolListFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;

    private RecyclerView mRecyclerView;
    private CholesterolListCardAdapter mAdapter;

    private LinearLayout layoutDisposed;
    private TextView tvDisposed;
    private TextView tvDel;

    /**
     * Public so outside code can ask for a rebuild. mSetDataRunnable reads it on the next 100 ms
     * tick, calls setData, then clears it, so several requests within one tick cause only one
     * rebuild.
     */
    public boolean mBSetData = false;
    /**
     * Flipped by each permitted long press and pushed to the adapter by mHandlerUpdateList, which
     * also shows or hides the dispose/delete bar. Turning it off does not clear any check flags
     * already set.
     */
    private boolean bMulCheckEnable = false;//记录多选是否可用

    /**
     * The same list object goes to the adapter's constructor and to update. setData clears and
     * refills it in place, and the check callbacks index into it with the card positions the
     * adapter reports.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<>();

    public CholesterolListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CholesterolListFragment.
     */
    public static CholesterolListFragment newInstance(String param1, String param2) {
        // The strings go into the arguments Bundle, not into fields, so onCreate can read them
        // back after the system recreates the fragment.
        CholesterolListFragment fragment = new CholesterolListFragment();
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

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. setData
     * touches views, so that thread must be the UI thread.
     */
    Handler mHandler = new Handler();
    //定时检查是否需要刷新数据
    Runnable mSetDataRunnable = new Runnable() {
        public void run() {
            // 再次调用此Runnable对象，以实现每100毫秒一次的定时器操作
            mHandler.postDelayed(this, 100);

            if (mBSetData) {
                setData();
                mBSetData = false;
            }
        }
    };


    //更新列表的多选状态
    private Handler mHandlerUpdateList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            mAdapter.update(bMulCheckEnable);
            if(bMulCheckEnable){
                layoutDisposed.setVisibility(View.VISIBLE);
            }else{
                layoutDisposed.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cholesterol_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop along with the view. Otherwise the runnable would keep reposting
        // and setData could run against views and a host that are gone.
        mHandler.removeCallbacks(mSetDataRunnable);
        super.onDestroyView();
    }

    /************************************************************************
     *判断本fragment是否在向用户展示
     * @param isVisibleToUser 是否用户正在查看
     ************************************************************************/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only calls the superclass. Visibility changes trigger no loading here.
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View v) {
        //获取刷新控件以及刷新头部
        mRefreshLayout = v.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        // Load-more is off and its listener below is empty, so all records come in a single list.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reloading is done outside this fragment through the broadcast. The same value 10
                // is also passed to surveyRecordEditPowerCheck and MulSelUserDialog. The refresh
                // spinner keeps turning until setData calls finishRefresh.
                Constants.SendBroad_RefreshHistory(getContext(), 10);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        // Hides the last-updated time in the pull-down header.
        mClassicsHeader.setEnableLastTime(false);

        //获取控件
        mRecyclerView = v.findViewById(R.id.recycler_view_cholesterol_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //初始化数据
        mAdapter = new CholesterolListCardAdapter(mRecordDateEntityList, getContext());
        //为Adapter设置监听
        mAdapter.setOnCholesterolListCardListener(new CholesterolListCardAdapter.CholesterolListCardListener() {
            @Override
            public void onItemClick(View view, int index, int child) {
                // Rebuilds the global Constants.list_RecordDetailEntity from the activity's full
                // ungrouped list, so the detail pager can page through every record. This cast,
                // like the one in setData, needs the host to be CholesterolHistoryActivity.
                List<CholesterolEventEntity> cholesterolEventEntityList = ((CholesterolHistoryActivity)getContext()).getCholesterolEventEntityList();
                Constants.list_RecordDetailEntity.clear();
                for(int i=0;i<cholesterolEventEntityList.size();i++){
                    OverviewEntity overviewlistEntity = new OverviewEntity();
                    overviewlistEntity.setDbid(cholesterolEventEntityList.get(i).getDbid());
                    overviewlistEntity.setSavetype(cholesterolEventEntityList.get(i).getSavetype());
                    overviewlistEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL);
                    overviewlistEntity.setCholesterolEventEntity(cholesterolEventEntityList.get(i));
                    overviewlistEntity.setCustomRecordEntity(cholesterolEventEntityList.get(i).getCustomRecordEntity());
                    Constants.list_RecordDetailEntity.add(overviewlistEntity);
                }

                //确认Fragment已附加到Activity
                if (isAdded()) {
                    for(int i=0;i<Constants.list_RecordDetailEntity.size();i++){
                        // Turns the clicked card/child position into a position in the flat list
                        // by matching dbid. Example: if the clicked record's dbid is the third
                        // entry's, the pager opens at index 2.
                        if(Constants.list_RecordDetailEntity.get(i).getDbid() == mRecordDateEntityList.get(index).getCholesterolEventList().get(child).getDbid()){
                            Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                            intent.putExtra("recorddetail_selindex", i);
                            startActivity(intent);
                            // Only the first match is used. If nothing matches, no activity
                            // starts.
                            break;
                        }
                    }

                }
            }

            @Override
            public void onItemLongClick(View view, int index, int child) {
                //在此处判断是否有对此记录的修改权限
                SurveyMemberEntity selSurveyMemberEntity = Constants.getSelectedSurveyMember();
                // With no selected member, or without edit power for that member, only the toast
                // is shown and the mode stays as it was.
                if (selSurveyMemberEntity != null && Constants.surveyRecordEditPowerCheck(selSurveyMemberEntity, 10)) {
                    bMulCheckEnable = !bMulCheckEnable;
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                } else {
                    //显示没有此权利的提示
                    Toast.makeText(getContext(), getResources().getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemCheckClick(View view, int index, int child, boolean status) {
                Log.d("onItemCheckClick", "1:cardIndex="+index+",position="+child);
                List<CholesterolEventEntity> cholesterolEventList = mRecordDateEntityList.get(index).getCholesterolEventList();
                Log.d("onItemCheckClick", "2:isChecked="+cholesterolEventList.get(child).isChecked()+",isChecked="+status);
                // When the reported state equals the stored one, nothing changes and no message is
                // sent.
                if(cholesterolEventList.get(child).isChecked() != status) {
                    cholesterolEventList.get(child).setChecked(status);

                    //判断是否父节点上所有子均选中，是则父节点使能checkbox,否则不使能
                    boolean bAllCheck = true;
                    for (int i = 0; i < cholesterolEventList.size(); i++) {
                        if (!cholesterolEventList.get(i).isChecked()) {
                            bAllCheck = false;
                            break;
                        }
                    }
                    Log.d("onItemCheckClick", "3:bAllCheck="+bAllCheck);
                    mRecordDateEntityList.get(index).setChecked(bAllCheck);

                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
            }

            @Override
            public void onCheckClick(View view, int index, boolean status) {
                //更新checkbox状态
                if(mRecordDateEntityList.get(index).isChecked() != status) {
                    mRecordDateEntityList.get(index).setChecked(status);
                    //将父节点下全部子节点的checkbox更新为实际状态
                    List<CholesterolEventEntity> cholesterolEventList = mRecordDateEntityList.get(index).getCholesterolEventList();
                    for (int i = 0; i < cholesterolEventList.size(); i++) {
                        cholesterolEventList.get(i).setChecked(status);
                    }
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
        }
        });
        mRecyclerView.setAdapter(mAdapter);

        layoutDisposed = (LinearLayout) v.findViewById(R.id.layout_disposed);
        tvDisposed = (TextView) v.findViewById(R.id.tv_edit_disposed);
        tvDel = (TextView) v.findViewById(R.id.tv_edit_del);
        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);

        // Starts the first polling tick. Each onCreateView posts it once and each onDestroyView
        // removes it, so only one copy runs at a time.
        mHandler.postDelayed(mSetDataRunnable, 100);
    }

    private void setData() {

        // Groups records in the order the activity gives them, comparing each record only with the
        // one before it. The key is the first 10 characters of getSurveytime, so a shorter survey
        // time would make substring throw.
        List<CholesterolEventEntity> cholesterolEventEntityList = ((CholesterolHistoryActivity)getActivity()).getCholesterolEventEntityList();
        mRecordDateEntityList.clear();
        String lastDate = "";
        int lastSavetype = 0;
        RecordDateEntity recordDateEntity = null;
        Log.d("CholesterolsetData", "1,"+cholesterolEventEntityList.size());
        for(int i=0;i<cholesterolEventEntityList.size();i++){
            CholesterolEventEntity temp = cholesterolEventEntityList.get(i);
            String date = temp.getSurveytime().substring(0, 10);

            //存储类型0和1按同一类分组
            int savetype = temp.getSavetype();
            // Save types 0 and 1 count as one group, so records of these two types on the same day
            // share a card.
            if(savetype == 0 || savetype == 1){
                savetype = 0;
            }
            // A new card starts whenever the day or the normalized save type differs from the
            // previous record. A group that comes back after another group starts a second card,
            // not a merge with the first.
            if(!lastDate.equals(date) || lastSavetype != savetype){
                // lastSavetype takes the raw type here and is normalized just below. The card
                // itself keeps the raw type of its first record. Example: types 1, 0, 2 on one day
                // give card A (type 1) with the first two records, then card B (type 2).
                lastSavetype = temp.getSavetype();
                recordDateEntity = new RecordDateEntity();
                recordDateEntity.setDate(date);
                recordDateEntity.setSavetype(temp.getSavetype());
                mRecordDateEntityList.add(recordDateEntity);
                Log.d("CholesterolsetData", "2,"+date+","+date);
                Log.d("CholesterolsetData", "3,"+lastSavetype+","+savetype);
                if(lastSavetype == 0 || lastSavetype == 1){
                    lastDate = date;
                    lastSavetype = 0;
                }else {
                    lastDate = date;
                }
            }
            if (recordDateEntity != null) {

                recordDateEntity.getCholesterolEventList().add(temp);
            }
        }
        Log.d("CholesterolsetData", "4,"+mRecordDateEntityList.size());
        Log.d("CholesterolBind", "mRecordDateEntityList=" + mRecordDateEntityList.size());
        // The adapter gets the rebuilt cards. Check flags come from the event entities themselves,
        // which this method does not reset.
        mAdapter.update(mRecordDateEntityList);
        // Ends the spinner started by a pull-down or by refreshList. The load-more finish has no
        // effect while load-more is disabled.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_edit_disposed){
            // Passed to the dialog empty. The chosen member is read back from
            // dialog.mMulSelUserIDList when the dialog closes.
            ArrayList<Integer> surveyMemberDBIDList = new ArrayList<>();

            MulSelUserDialog dialog = new MulSelUserDialog(getContext(), R.style.BottomDialogStyle, 10, surveyMemberDBIDList,
                    1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // The outcome is read on dismiss, so closing without confirming (bSet false) or with
            // no selection does nothing. Only the first selected member id is used.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    //判断是否确认处理
                    if (dialog.bSet) {
                        if (dialog.mMulSelUserIDList.size() > 0) {
                            int surveyMemberDBID = dialog.mMulSelUserIDList.get(0);
                            int surveyMemberIndex = -1;

                            //遍历数据，查找成员列表中的索引
                            for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
                                // Maps the selected dbid to a position in
                                // Constants.list_SurveyMember. If no member matches, the index
                                // stays -1 and no record is handed over.
                                if (surveyMemberDBID == Constants.getSurveyMember(i).getDbid()) {
                                    surveyMemberIndex = i;
                                    break;
                                }
                            }

                            //将选中的记录处理给所选成员
                            if (surveyMemberIndex >= 0) {
                                for (int i = 0; i < mRecordDateEntityList.size(); i++) {
                                    List<CholesterolEventEntity> cholesterolEventList = mRecordDateEntityList.get(i).getCholesterolEventList();
                                    for (int j = 0; j < cholesterolEventList.size(); j++) {
                                            // Each checked record in every card is sent to
                                            // RecordDisposed_Cholesterol one at a time. The list
                                            // and its checks are not rebuilt here.
                                            if(cholesterolEventList.get(j).isChecked()){
                                                Constants.RecordDisposed_Cholesterol(getContext(), mRecordDateEntityList.get(i).getCholesterolEventList().get(j), Constants.getSurveyMember(surveyMemberIndex), false);
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
            });

            dialog.show();
        }else if(view.getId() == R.id.tv_edit_del){
            new QMUIDialog.MessageDialogBuilder(getContext()).setTitle(getResources().getString(R.string.warning)).setMessage(getString(R.string.record_del_check))
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }).addAction(0, getResources().getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            //删除选中的记录
                            for (int i = 0; i < mRecordDateEntityList.size(); i++) {
                                List<CholesterolEventEntity> cholesterolEventList = mRecordDateEntityList.get(i).getCholesterolEventList();
                                for (int j = 0; j < cholesterolEventList.size(); j++) {
                                    CholesterolEventEntity cholesterolEventEntity = cholesterolEventList.get(j);
                                    if(cholesterolEventEntity.isChecked()){
                                        Constants.RecordDel_Cholesterol(getContext(), cholesterolEventEntity, 1);
                                    }

                                }

                            }

                            dialog.dismiss();
                        }
                    })
                    .create(R.style.QMUI_Dialog).show();
        }
    }

    /************************************************************************
     *外部使用 刷新列表
     ************************************************************************/
    public void refreshList(){
        // While a refresh is running, the call only shows a toast and starts nothing. Otherwise
        // autoRefresh animates the header and calls the onRefresh listener, which sends the same
        // broadcast as a manual pull.
        if(mRefreshLayout.isRefreshing()){
            Toast.makeText(getContext(),getResources().getString(R.string.querying),Toast.LENGTH_LONG).show();
        }else{
            mRefreshLayout.autoRefresh();
        }
    }
}
