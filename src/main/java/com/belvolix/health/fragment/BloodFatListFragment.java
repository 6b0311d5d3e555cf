/*
 * Shows the host activity's blood-fat records as cards, grouped by day and save type, with
 * pull-to-refresh, a detail view on tap and a long-press multi-select mode that can hand checked
 * records to another member or delete them. A runnable on mHandler repeats every 100 ms and polls
 * the public mBSetData flag. When the flag is set, setData rebuilds mRecordDateEntityList from
 * BloodFatHistoryActivity's event list and passes it to the adapter. Check and mode changes are
 * written into the shared entities, then a message to mHandlerUpdateList redraws the adapter and
 * shows or hides the edit bar. Pulling down only sends a broadcast, and new rows appear only once
 * mBSetData is set.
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
import com.belvolix.health.activity.BloodFatHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.adapter.BloodFatListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.BloodFatEventEntity;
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
 * Implements View.OnClickListener so that the two edit-bar buttons, tv_edit_disposed and
 * tv_edit_del, share one onClick handler.
 */
public class BloodFatListFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private RecyclerView mRecyclerView;
    private LinearLayout layoutDisposed;
    private TextView tvDisposed;
    private TextView tvDel;
    private BloodFatListCardAdapter mAdapter;

    /**
     * Rebuild request flag polled by r every 100 ms; setting it to true makes the next poll call
     * setData, after which the poll clears it, so each request yields one rebuild.
     */
    public boolean mBSetData = false;

    /**
     * Multi-select mode: a long press toggles it, mHandlerUpdateList passes it to the adapter, and
     * layout_disposed is visible only while it is true.
     */
    private boolean bMulCheckEnable = false;

    /**
     * One entry per card, each holding its events. The same instance is given to the adapter in
     * initView and again in setData, and setData clears and refills it rather than replacing it.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<>();

    public BloodFatListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodFatListFragment.
     */
    public static BloodFatListFragment newInstance(String param1, String param2) {
        // Stores both strings in the argument bundle so they survive fragment recreation; onCreate
        // reads them back.
        BloodFatListFragment fragment = new BloodFatListFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blood_fat_list, container, false);
        // initView wires the list and also starts the polling loop, so polling begins only after
        // the views exist.
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes pending posts of r; without this the runnable would keep re-posting itself and
        // setData could run against a destroyed view.
        mHandler.removeCallbacks(r);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    Handler mHandler = new Handler();
    Runnable r = new Runnable() {
        @Override
        public void run() {
            // Re-posted before the flag check, so polling continues at a fixed 100 ms interval
            // until onDestroyView removes it; a flag set at time 0 is seen within about 100 ms.
            mHandler.postDelayed(this, 100);

            if(mBSetData){
                setData();
                mBSetData = false;
            }
        }
    };

    private void initView(View view){
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Only pull-down is enabled; load-more is turned off and its listener is empty.
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        //下拉监听
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Only broadcasts; the spinner keeps running until setData calls finishRefresh.
                Constants.SendBroad_RefreshHistory(getContext(), 10);
            }
        });
        //加载更多
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });
        mClassicsHeader = (ClassicsHeader)mRefreshLayout.getRefreshHeader();
        //是否启用显示上次刷新时间
        mClassicsHeader.setEnableLastTime(false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_bloodfat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BloodFatListCardAdapter(mRecordDateEntityList, getContext());
        mAdapter.setOnBloodFatListCardListener(new BloodFatListCardAdapter.BloodFatListCardListener() {
            @Override
            public void onItemClick(View v, int cardindex, int position) {
                // Rebuilds the shared Constants.list_RecordDetailEntity from the activity's full
                // event list, one OverviewEntity per event in the same order, so that an index
                // into it matches the detail pager.
                List<BloodFatEventEntity> bloodFatEventEntityList = ((BloodFatHistoryActivity)getContext()).getBloodFatEventEntityList();

                Constants.list_RecordDetailEntity.clear();
                for(int i = 0; i < bloodFatEventEntityList.size(); i++){
                    OverviewEntity overviewEntity = new OverviewEntity();
                    overviewEntity.setDbid(bloodFatEventEntityList.get(i).getDbid());
                    overviewEntity.setSavetype(bloodFatEventEntityList.get(i).getSavetype());
                    overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT);

                    overviewEntity.setBloodFatEventEntity(bloodFatEventEntityList.get(i));
                    overviewEntity.setCustomRecordEntity(bloodFatEventEntityList.get(i).getCustomRecordEntity());

                    Constants.list_RecordDetailEntity.add(overviewEntity);
                }
                //当前fragment不再前台时拦截跳转
                if(!isAdded()) {
                    return ;
                }
                // Finds the tapped event by dbid. For example, if card 1, position 2 has dbid 57
                // and the sixth entry has dbid 57, the pager opens at index 5; if no dbid matches,
                // nothing opens.
                for(int i = 0; i < Constants.list_RecordDetailEntity.size(); i++){
                    if(Constants.list_RecordDetailEntity.get(i).getDbid() == mRecordDateEntityList.get(cardindex).getBloodFatEventList().get(position).getDbid()){
                        Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                        intent.putExtra("recorddetail_selindex", i);
                        startActivity(intent);
                        break;
                    }
                }
            }

            @Override
            public void onItemLongClick(View v, int cardIndex, int position) {
                // Toggling is allowed only when a member is selected and passes the edit power
                // check with code 13; otherwise a no-power toast is shown.
                SurveyMemberEntity memberEntity = Constants.getSelectedSurveyMember();
                if(memberEntity == null || !Constants.surveyRecordEditPowerCheck(memberEntity, 13)){
                    Toast.makeText(getContext(), getResources().getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                    return ;
                }

                //激活状态反转
                bMulCheckEnable = !bMulCheckEnable;
                //发送消息到UI线程更新数据
                Message message = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(message);
            }

            @Override
            public void onItemCheckClick(View v, int cardindex, int position, boolean bCheck) {
                Log.d("onItemCheckClick", "1:cardIndex=" + cardindex + ",position=" + position);
                boolean bAllCheck = true;
                List<BloodFatEventEntity> bloodFatEventList = mRecordDateEntityList.get(cardindex).getBloodFatEventList();
                Log.d("onItemCheckClick", "2:isChecked=" + bloodFatEventList.get(position).isChecked() + ",isChecked=" + bCheck);
                // Acts only when the state changes. The card's check then becomes the AND of all
                // its events: with three events and two checked, checking the third sets the card
                // to checked, and unchecking any one clears it.
                if(bloodFatEventList.get(position).isChecked() != bCheck) {
                    bloodFatEventList.get(position).setChecked(bCheck);
                    for (int detailindex = 0; detailindex < bloodFatEventList.size(); detailindex++) {
                        if (!bloodFatEventList.get(detailindex).isChecked()) {
                            bAllCheck = false;
                            break;
                        }
                    }
                    Log.d("onItemCheckClick", "3:bAllCheck=" + bAllCheck);

                    mRecordDateEntityList.get(cardindex).setChecked(bAllCheck);
                    //发送消息到UI线程更新数据
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
            }

            @Override
            public void onCheckClick(View v, int cardindex, boolean bCheck) {
                // A card checkbox sets every event on that card to the same value, the reverse of
                // onItemCheckClick.
                if(mRecordDateEntityList.get(cardindex).isChecked() != bCheck){
                    mRecordDateEntityList.get(cardindex).setChecked(bCheck);
                    List<BloodFatEventEntity>  bloodFatEventList = mRecordDateEntityList.get(cardindex).getBloodFatEventList();
                    for(int i = 0; i < bloodFatEventList.size(); i++){
                        bloodFatEventList.get(i).setChecked(bCheck);
                    }

                    //发送消息到UI线程更新数据
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        layoutDisposed = (LinearLayout)view.findViewById(R.id.layout_disposed);

        tvDisposed = (TextView) view.findViewById(R.id.tv_edit_disposed);
        tvDel = (TextView) view.findViewById(R.id.tv_edit_del);
        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        //data
        mHandler.postDelayed(r, 100);
    }

    /**
     * Handles any message the same way: it redraws the adapter with the current mode and shows the
     * edit bar only in multi-select mode.
     */
    private Handler mHandlerUpdateList = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mAdapter.update(bMulCheckEnable);

            if(bMulCheckEnable){
                layoutDisposed.setVisibility(View.VISIBLE);
            }else {
                layoutDisposed.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Groups only adjacent events, so a day that shows up again after another day starts a new
     * card; grouping relies on the activity's list order. Save types 0 and 1 count as one key, 0.
     * For example, types 0, 1, 2 on day A and then 0 on day B give three cards: A with two events,
     * A with one and B with one. brestart starts as true and date_old is empty, so the first event
     * always opens a card.
     */
    private void setData(){
        boolean brestart = true;
        int billtype_old = 0;
        String date_old = "";

        List<BloodFatEventEntity>  bloodFatEventEntityList = ((BloodFatHistoryActivity)getActivity()).getBloodFatEventEntityList();
        mRecordDateEntityList.clear();

        Log.d("BloodFatsetData", "1," + bloodFatEventEntityList.size());
        for(int i = 0; i < bloodFatEventEntityList.size(); i++ ) {
            BloodFatEventEntity bloodFatEventEntity = bloodFatEventEntityList.get(i);
            // Takes the first 10 characters of the survey time as the day key; a survey time
            // shorter than 10 characters throws.
            String date = bloodFatEventEntity.getSurveytime().substring(0, 10);
            int billtype = bloodFatEventEntity.getSavetype();
            if(billtype == 0 || billtype == 1) { //临时数据和提交数据同属一类
                billtype = 0;
            }
            if (!date_old.equals(date) || billtype_old != billtype){
                brestart = true;

                date_old = date;
                // Set to the raw save type here; the normalization inside the brestart block runs
                // right after, because brestart is always true whenever this branch runs.
                billtype_old = bloodFatEventEntity.getSavetype();
            }

            if(brestart) {
                brestart = false;

                RecordDateEntity recordDateEntity = new RecordDateEntity();
                recordDateEntity.setDate(date);
                // A card keeps the raw save type of its first event, so a card that starts with a
                // type 1 event is stored as 1 even though it also takes type 0 events.
                recordDateEntity.setSavetype(bloodFatEventEntity.getSavetype());
                mRecordDateEntityList.add(recordDateEntity);

                Log.d("BloodFatsetData", "2," + date_old + "," + date);
                Log.d("BloodFatsetData", "3," + billtype_old + "," + billtype);

                // Normalizes the stored key so the next comparison uses the grouped value. After a
                // type 1 event the key becomes 0, so a following type 0 event on the same day
                // joins the card instead of splitting it.
                if(billtype_old == 0 || billtype_old == 1) {
                    billtype_old = 0;
                }
            }
            // After the first iteration a card always exists, so every event is appended to the
            // most recent card.
            if(mRecordDateEntityList.size() > 0) {
                mRecordDateEntityList.get(mRecordDateEntityList.size() - 1).getBloodFatEventList().add(bloodFatEventEntity);
            }
        }

        Log.d("BloodFatsetData", "4," + mRecordDateEntityList.size());
        Log.d("BloodFatBind", "mRecordDateEntityList=" + mRecordDateEntityList.size());

        mAdapter.update(mRecordDateEntityList);

        // Ends the spinner started by a pull-down or by autoRefresh; load-more is disabled, so the
        // second call has nothing to finish.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void onClick(View v) {
        // The disposal dialog's result is read only when the dialog is dismissed, and only if
        // dialog.bSet is true and at least one member id was chosen.
        if(v.getId() == R.id.tv_edit_disposed){
            //select users
            final ArrayList<Integer> mSelUserIDList = new ArrayList<>();

            // The click callback passed here is empty; the selection is read from
            // dialog.mMulSelUserIDList in the dismiss listener.
            final MulSelUserDialog dialog = new MulSelUserDialog(getContext(), R.style.BottomDialogStyle, 13, mSelUserIDList, 1, new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog2) {
                    if(dialog.bSet){
                        if (dialog.mMulSelUserIDList.size() > 0) {
                            // Only the first selected id is used. It is looked up in
                            // Constants.list_SurveyMember, and an id that is not found ends the
                            // handler silently with no record touched.
                            int memberdbid = dialog.mMulSelUserIDList.get(0);
                            int pos = -1;
                            for(int i = 0; i < Constants.list_SurveyMember.size(); i++ ){
                                if(memberdbid == Constants.getSurveyMember(i).getDbid()){
                                    pos = i;
                                    break;
                                }
                            }
                            if(pos < 0){
                                return ;
                            }

                            // Each checked event in every card goes to RecordDisposed_BloodFat
                            // with the chosen member; the list itself is not rebuilt here.
                            for(int i = 0; i < mRecordDateEntityList.size(); i++){
                                List<BloodFatEventEntity> bloodFatEventList = mRecordDateEntityList.get(i).getBloodFatEventList();
                                for(int detailindex = 0; detailindex < bloodFatEventList.size(); detailindex++){
                                    if(bloodFatEventList.get(detailindex).isChecked()) {
                                        Constants.RecordDisposed_BloodFat(getContext(), mRecordDateEntityList.get(i).getBloodFatEventList().get(detailindex), Constants.getSurveyMember(pos), false);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            dialog.show();
        }else if(v.getId() == R.id.tv_edit_del){
            // Asks for confirmation first. Cancel only dismisses the dialog; the negative Delete
            // action sends every checked event to RecordDel_BloodFat with 1, then dismisses.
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
                    .addAction(0, getResources().getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int which) {

                            for (int i = 0; i < mRecordDateEntityList.size(); i++) {
                                List<BloodFatEventEntity> bloodFatEventList = mRecordDateEntityList.get(i).getBloodFatEventList();
                                for (int detailindex = 0; detailindex < bloodFatEventList.size(); detailindex++) {
                                    BloodFatEventEntity bloodFatEventEntity = bloodFatEventList.get(detailindex);
                                    if(bloodFatEventEntity.isChecked()) {
                                        Constants.RecordDel_BloodFat(getContext(), bloodFatEventEntity, 1);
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
     * Starts a refresh only if none is running; autoRefresh shows the header and fires the
     * onRefresh listener, which sends the broadcast. While a refresh is running, a toast is shown
     * and no second broadcast is sent.
     */
    public void refreshList(){
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.autoRefresh();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.querying), Toast.LENGTH_LONG).show();
        }
    }
}
