/*
 * Shows the temperature records of the hosting TemperatureHistoryActivity as day cards in a
 * RecyclerView, with pull-to-refresh, a tap that opens a record's detail pager, and a multi-select
 * mode for marking records disposed or deleting them. A pull broadcasts a history refresh request.
 * New data is applied when outside code raises the public mBSetData flag, which a 100 ms polling
 * runnable sees before calling setData. setData regroups the activity's event list into
 * mRecordDateEntityList, the list the adapter shows, and ends the refresh spinner. Check state is
 * kept on the entity objects, and mHandlerUpdateList pushes mode changes to the adapter and the
 * bottom action bar.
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
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.activity.TemperatureHistoryActivity;
import com.belvolix.health.adapter.TemperatureListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RecordDateEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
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

public class TemperatureListFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private RecyclerView mRecyclerView;
    /**
     * Raised from outside the fragment to ask for a rebuild; updateDataRunnable reads it on its
     * next tick, calls setData, then clears it.
     */
    public boolean mBSetData = false;
    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private TemperatureListCardAdapter mAdapter;
    /**
     * Toggled by a long press; mHandlerUpdateList passes it to the adapter and uses it to show or
     * hide layoutDisposed.
     */
    private boolean bMulCheckEnable = false;
    private LinearLayout layoutDisposed;
    private TextView tvDisposed;
    private TextView tvDel;
    /**
     * The same list object is handed to the adapter and rebuilt in place by setData, so the
     * cardIndex values in adapter callbacks index into it.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<RecordDateEntity>();
    public TemperatureListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TemperatureListFragment.
     */
    public static TemperatureListFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they survive fragment recreation; onCreate reads them back
        // into mParam1 and mParam2.
        TemperatureListFragment fragment = new TemperatureListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments are set, so onCreate leaves mParam1 and mParam2 null.
     */
    public static TemperatureListFragment newInstance() {
        TemperatureListFragment fragment = new TemperatureListFragment();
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
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_temperature_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The runnable reposts itself every tick, so without this removal it would keep running
        // after the view is gone and setData would touch views of a destroyed layout.
        mHandler.removeCallbacks(updateDataRunnable);
        super.onDestroyView();
    }
    @Override
    public void	setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
    }
    private void initView(View view){
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        // Only pull-down refresh is offered; the load-more listener below is empty.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.d("TemperaturesetData", "send,REFRESH_HISTORY_ACTION");
                // The refresh does not load anything here; it broadcasts a request (argument 10),
                // and the spinner keeps running until setData calls finishRefresh.
                Constants.SendBroad_RefreshHistory(getContext(), 10);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });
        mClassicsHeader = (ClassicsHeader)mRefreshLayout.getRefreshHeader();
        // Hides the last-refresh-time line in the pull header.
        mClassicsHeader.setEnableLastTime(false);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_temperature_list);
        //改变布局为单列表或多列表 --- 默认为竖向
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mAdapter =  new TemperatureListCardAdapter(mRecordDateEntityList, getContext());
        mAdapter.setOnTemperatureListCardListener(new TemperatureListCardAdapter.TemperatureListCardListener() {
            @Override
            public void onItemClick(View view, int cardIndex, int position) {

                // The detail list is rebuilt from the activity's whole event list, not only the
                // tapped card, so the detail pager covers every record; a record counts as
                // real-time when its end value is 0.
                List<TemperatureEventEntity>temperatureEventEntityList =((TemperatureHistoryActivity) getContext()).getTemperatureEventEntityList();
                Constants.list_RecordDetailEntity.clear();
                for (int index = 0; index < temperatureEventEntityList.size(); index++) {
                    OverviewEntity overviewEntity = new OverviewEntity();
                    overviewEntity.setDbid(temperatureEventEntityList.get(index).getDbid());
                    overviewEntity.setSavetype(temperatureEventEntityList.get(index).getSavetype());
                    overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_TEMPERATURE);
                    overviewEntity.setTemperatureEventEntity(temperatureEventEntityList.get(index));
                    if(temperatureEventEntityList.get(index).getEnd() != 0)
                        overviewEntity.setRealTime(false);
                    else
                        overviewEntity.setRealTime(true);
                    overviewEntity.setCustomRecordEntity(temperatureEventEntityList.get(index).getCustomRecordEntity());
                    Constants.list_RecordDetailEntity.add(overviewEntity);
                }
                // Checked only after the shared list has been replaced, so a detached fragment
                // still leaves Constants.list_RecordDetailEntity rebuilt but starts no activity.
                if(isAdded() == false)
                    return;
                // The tapped record is found by dbid rather than by computing an offset; if no
                // entry matches, nothing is opened.
                for (int index = 0; index < Constants.list_RecordDetailEntity.size(); index++) {
                    if (Constants.list_RecordDetailEntity.get(index).getDbid() ==
                            mRecordDateEntityList.get(cardIndex).getTemperatureEventList().get(position).getDbid()) {
                        Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                        intent.putExtra("recorddetail_selindex", index);
                        startActivity(intent);
                        return;
                    }
                }
            }

            @Override
            public void onItemLongClick(View views, int cardIndex, int position) {

                SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
                // Permission code 5 is checked against the selected member; with no selected
                // member or a failed check, a toast is shown and the mode stays as it was.
                if(surveyMemberEntity == null || Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 5) == false) {
                    Toast.makeText(getContext(), getResources().getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each long press flips multi-select mode; the UI change goes through
                // mHandlerUpdateList instead of being made directly.
                bMulCheckEnable = !bMulCheckEnable;
                Message msg = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(msg);
            }
            @Override
            public void onItemCheckClick(View views, int cardIndex, int position, boolean bCheck) {
                Log.d("onItemCheckClick", "1:cardIndex="+cardIndex+",position="+position);
                List<TemperatureEventEntity> temperatureEventEntityList = mRecordDateEntityList.get(cardIndex).getTemperatureEventList();

                Log.d("onItemCheckClick", "2:isChecked="+temperatureEventEntityList.get(position).isChecked()+",isChecked="+bCheck);
                // A repeat of the current state returns early, so no redundant list update is
                // posted.
                if(temperatureEventEntityList.get(position).isChecked() == bCheck)
                    return;
                temperatureEventEntityList.get(position).setChecked(bCheck);
                // The card's check mirrors whether all its events are checked: with 3 events and 2
                // checked the card is unchecked, and checking the third makes it checked.
                boolean bAllCheck = true;
                for(int j=0;j<temperatureEventEntityList.size(); j++)
                    if(temperatureEventEntityList.get(j).isChecked() == false) {
                        bAllCheck = false;
                        break;
                    }
                Log.d("onItemCheckClick", "3:bAllCheck="+bAllCheck);
                mRecordDateEntityList.get(cardIndex).setChecked(bAllCheck);

                Message msg = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(msg);
            }

            @Override
            public void onCheckClick(View views, int cardIndex, boolean bCheck) {
                // A card checkbox sets the same state on every event in that card, keeping the
                // all-checked rule used by onItemCheckClick.
                if(mRecordDateEntityList.get(cardIndex).isChecked() == bCheck)
                    return;
                mRecordDateEntityList.get(cardIndex).setChecked(bCheck);

                List<TemperatureEventEntity> temperatureEventEntityList = mRecordDateEntityList.get(cardIndex).getTemperatureEventList();
                for(int j=0;j<temperatureEventEntityList.size(); j++)
                    temperatureEventEntityList.get(j).setChecked(bCheck);
                Message msg = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(msg);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        layoutDisposed = (LinearLayout)view.findViewById(R.id.layout_disposed);
        tvDisposed = view.findViewById(R.id.tv_edit_disposed);
        tvDel = view.findViewById(R.id.tv_edit_del);
        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);

        // Starts the polling loop 100 ms after the views exist, so setData never runs before
        // mAdapter and mRefreshLayout are assigned.
        mHandler.postDelayed(updateDataRunnable, 100);
    }
    /**
     * Created with the looper of the thread that constructs the fragment; updateDataRunnable and
     * setData run on that thread.
     */
    Handler mHandler = new Handler();
    // Polls every 100 ms and rebuilds the list once mBSetData is raised
    Runnable updateDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting comes before the flag check, so polling continues whether or not data is
            // ready; only onDestroyView stops it.
            mHandler.postDelayed(this, 100);
            if(mBSetData) {
                setData();
                mBSetData = false;
            }
        }
    };
    private void setData() {
        // Requires the host activity to be TemperatureHistoryActivity; any other host makes this
        // cast throw.
        List<TemperatureEventEntity> temperatureEventEntityList =((TemperatureHistoryActivity) getActivity()).getTemperatureEventEntityList();
        mRecordDateEntityList.clear();
        Log.d("TemperaturesetData","1,"+temperatureEventEntityList.size());
        RecordDateEntity recordDateEntity = null;
        String date ="";
        String datetemp = "";
        int iSaveType = 0;
        int iSaveTypetemp = 0;
        for(int i = 0; i < temperatureEventEntityList.size(); i++){
            TemperatureEventEntity temperatureEventEntity = temperatureEventEntityList.get(i);
            // The first 10 characters of the survey time are the day key, so every survey time
            // must be at least 10 characters long or substring throws.
            date = temperatureEventEntity.getSurveytime().substring(0, 10);
            // Save types 0 and 1 are grouped together
            if(temperatureEventEntity.getSavetype() == 0 || temperatureEventEntity.getSavetype() == 1)
                iSaveType = 0;
            else
                iSaveType = temperatureEventEntity.getSavetype();
            // A new card starts only when the day or the merged save type differs from the
            // previous record, so grouping follows input order: on one day, types 0, 1, 2, 0 yield
            // three cards holding [0,1], [2] and [0].
            if(datetemp.equals(date) == false || iSaveType != iSaveTypetemp) {
                datetemp = date;
                iSaveTypetemp = iSaveType;
                recordDateEntity = new RecordDateEntity();
                recordDateEntity.setDate(date);
                // The card keeps the raw save type of its first record, for example 1, not the
                // merged value 0 used for the comparison.
                recordDateEntity.setSavetype(temperatureEventEntity.getSavetype());
                mRecordDateEntityList.add(recordDateEntity);
            }
            // Null only before any card exists; the first record opens a card since its
            // 10-character day never equals the starting datetemp.
            if(recordDateEntity != null) {
                recordDateEntity.getTemperatureEventList().add(temperatureEventEntity);
            }
        }
        Log.d("TemperaturesetData","4,"+mRecordDateEntityList.size());
        Log.d("TemperatureBind", "mRecordDateEntityList=" + mRecordDateEntityList.size());
        // Hands the rebuilt list to the adapter, then stops both refresh and load-more indicators
        // so a pending pull or auto refresh ends.
        mAdapter.update(mRecordDateEntityList);
        Log.d("TemperatureBind", "5," + mRecordDateEntityList.size());
        mRefreshLayout.finishRefresh();
        Log.d("TemperatureBind", "6," + mRecordDateEntityList.size());
        mRefreshLayout.finishLoadMore();
        Log.d("TemperatureBind", "7," + mRecordDateEntityList.size());
    }
    /**
     * Message content is ignored; each message just pushes the current bMulCheckEnable to the
     * adapter so it redraws check boxes and current check states.
     */
    private Handler mHandlerUpdateList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.update(bMulCheckEnable);
            if(bMulCheckEnable){
                // The dispose and delete bar is visible only in multi-select mode.
                layoutDisposed.setVisibility(View.VISIBLE);
            }else {
                layoutDisposed.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_edit_disposed){
            ArrayList<Integer> mMulSelUserIDList = new ArrayList<Integer>();
            MulSelUserDialog mulSelUserDialog = new MulSelUserDialog(getContext(), R.style.BottomDialogStyle, 5, mMulSelUserIDList, 1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
            mulSelUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Nothing happens if the dialog closed without a confirmed choice or with no
                    // user picked; only the first picked user is used.
                    if(mulSelUserDialog.bSet == false || mulSelUserDialog.mMulSelUserIDList.size() <= 0)
                        return;
                    int userid = mulSelUserDialog.mMulSelUserIDList.get(0);
                    int index = -1;
                    // Maps the picked user's dbid to its index in Constants.list_SurveyMember; an
                    // unknown id ends the operation without changes.
                    for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
                        if (userid == Constants.getSurveyMember(i).getDbid()) {
                            index = i;
                            break;
                        }
                    }
                    if(index < 0)
                        return;
                    // Every checked event across all cards is marked disposed on behalf of the
                    // picked member, passing false as the last argument.
                    for(int i=0; i < mRecordDateEntityList.size(); i++){
                        List<TemperatureEventEntity>temperatureEventEntityList = mRecordDateEntityList.get(i).getTemperatureEventList();
                        for(int j=0; j < temperatureEventEntityList.size(); j++){
                            if(temperatureEventEntityList.get(j).isChecked() == true){
                                Constants.RecordDisposed_Temperature(getContext(), mRecordDateEntityList.get(i).getTemperatureEventList().get(j),
                                        Constants.getSurveyMember(index), false);
                            }
                        }
                    }
                }
            });
            mulSelUserDialog.show();
        }else if(v.getId() == R.id.tv_edit_del){
            // Deleting needs confirmation; the cancel action only closes the dialog.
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
                    .addAction(0, getResources().getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE,
                            new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    // Each checked event in every card is passed to
                                    // RecordDel_Temperature with argument 1; mRecordDateEntityList
                                    // itself is not changed by this loop.
                                    for (int i = 0; i < mRecordDateEntityList.size(); i++) {
                                        List<TemperatureEventEntity> temperatureEventEntityList = mRecordDateEntityList.get(i).getTemperatureEventList();
                                        for (int j = 0; j < temperatureEventEntityList.size(); j++) {
                                            TemperatureEventEntity temperatureEventEntity = temperatureEventEntityList.get(j);
                                            if (temperatureEventEntity.isChecked() == true) {
                                                Constants.RecordDel_Temperature(getContext(), temperatureEventEntity, 1);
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
     * Starts a refresh from code as if the user had pulled, which fires the same broadcast; while
     * a refresh is already running, a querying toast is shown instead of sending a second request.
     */
    public void refreshList() {
        Log.d("TemperaturesetData", "refreshList");
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.autoRefresh();
        }else{
            Toast.makeText(getContext(), getResources().getString(R.string.querying), Toast.LENGTH_LONG).show();
        }
    }
}
