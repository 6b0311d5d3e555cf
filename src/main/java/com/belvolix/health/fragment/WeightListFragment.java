/*
 * Shows the host activity's weight records as cards in a pull-to-refresh list, one card per run of
 * records that share a day and a save group, and lets the user multi-select records to reassign or
 * delete them. The records come from WeightHistoryActivity. A runnable repeats every 100 ms and
 * rebuilds the cards through setData whenever another part of the program sets mBSetData. A
 * pull-to-refresh does not load anything itself; it calls Constants.SendBroad_RefreshHistory, and
 * the spinner only stops when setData runs. The card adapter's callbacks change check flags on the
 * shared entities and then post to mHandlerUpdateList, which redraws the adapter and shows or
 * hides the bottom action panel.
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
import com.belvolix.health.activity.WeightHistoryActivity;
import com.belvolix.health.adapter.WeightListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RecordDateEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.WeightEventEntity;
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

public class WeightListFragment extends Fragment implements View.OnClickListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Polled by mSetDataRunnable on the handler's thread. Setting it to true causes exactly one
     * setData call on the next tick, after which the flag is cleared.
     */
    public boolean mBSetData = false;
    private ClassicsHeader mClassicsHeader;

    //下拉刷新列表
    private SmartRefreshLayout mRefreshLayout;
    //卡片列表
    private RecyclerView mRecyclerView;
    //卡片列表适配器
    private WeightListCardAdapter mAdapter;

    /**
     * Toggled by a long press on a record. It is pushed to the adapter and decides whether the
     * modify/delete panel is visible.
     */
    private boolean bMulCheckEnable = false;
    //底部控制选项
    private LinearLayout layoutDisposed;
    private TextView tvDisposed, tvDel;

    /**
     * The same list instance is handed to the adapter and is rebuilt in place by setData. The
     * cardIndex values in the adapter callbacks index into it.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<>();

    public WeightListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WeightListFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static WeightListFragment newInstance(String param1, String param2) {
        // onCreate reads these arguments back. With the empty constructor, getArguments is null
        // and both mParam fields stay null.
        WeightListFragment fragment = new WeightListFragment();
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
        View view = inflater.inflate(R.layout.fragment_weight_list, container, false);

        initView(view);
        return view;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Both
     * handlers must therefore be created on a looper thread, normally the main thread.
     */
    Handler mHandler =new Handler();
    Runnable mSetDataRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself before doing any work, so polling continues every
            // 100 ms until onDestroyView removes it, even if setData throws.
            mHandler.postDelayed(this,100);

            if(mBSetData)
            {
                setData();
                mBSetData=false;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Removing the callback stops the poll loop. Without this, setData could run against
        // destroyed views. Each onCreateView also posts the runnable again, so skipping the
        // removal would leave two loops running.
        mHandler.removeCallbacks(mSetDataRunnable);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the base class; visibility does not affect loading.
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View view) {

        //刷新控件
        mRefreshLayout = view.findViewById(R.id.refreshLayout);

        // Only pull-down refresh is active. Load-more is disabled, so its empty listener is never
        // reached.
        mRefreshLayout.setEnableRefresh(true);//启用刷新
        mRefreshLayout.setEnableLoadMore(false);//禁用上拉加载
        // The refresh callback only notifies the rest of the program. finishRefresh is called in
        // setData, so the spinner keeps turning until mBSetData is set and the poll picks it up.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //发送刷新历史记录广播
                Constants.SendBroad_RefreshHistory(getContext(),11);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });

        // The cast assumes the layout's refresh header is a ClassicsHeader; any other header type
        // throws ClassCastException here.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);//禁用ClassicsHeader中的最后更新时间

        //列表控件
        mRecyclerView = view.findViewById(R.id.recycler_view_weight_list);
        //横列为linearlayout
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.VERTICAL,//横列为vertical，竖列为horizontal
                false
        );
        mRecyclerView.setLayoutManager(layoutManager);

        //创建适配器
        mAdapter = new WeightListCardAdapter(mRecordDateEntityList,getContext());
        mAdapter.setOnWeightListCardListener(new WeightListCardAdapter.WeightListCardListener() {
            @Override
            public void onItemClick(View v, int cardIndex, int position) {
                // This uses the host's flat record list, not the grouped cards, and requires the
                // host to be a WeightHistoryActivity.
                List<WeightEventEntity> weightEventEntityList = ((WeightHistoryActivity) getContext()).getWeightEventEntityList();
                // The static detail list is cleared and rebuilt on every click, so the detail
                // screen can page through all records in the host's order.
                Constants.list_RecordDetailEntity.clear();
                for (int i = 0; i < weightEventEntityList.size(); i++) {
                    OverviewEntity overviewEntity = new OverviewEntity();
                    overviewEntity.setDbid(weightEventEntityList.get(i).getDbid());
                    overviewEntity.setSavetype(weightEventEntityList.get(i).getSavetype());
                    // Every entry is tagged with the body-scale survey type regardless of the
                    // record.
                    overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BODY_SCALE);
                    overviewEntity.setWeightEventEntity(weightEventEntityList.get(i));
                    overviewEntity.setCustomRecordEntity(weightEventEntityList.get(i).getCustomRecordEntity());
                    Constants.list_RecordDetailEntity.add(overviewEntity);
                }
                // The fragment must still be attached before it can start an activity.
                if(isAdded()){
                    for (int i = 0; i < Constants.list_RecordDetailEntity.size(); i++) {
                        // The clicked card item is mapped back to its flat index by dbid. For
                        // example, if card 1, position 0 holds the fourth record of the host list,
                        // index 3 is sent as recorddetail_selindex. If no dbid matches, nothing
                        // opens.
                        if (Constants.list_RecordDetailEntity.get(i).getDbid() ==
                                mRecordDateEntityList.get(cardIndex).getWeightEventList().get(position).getDbid()) {
                            Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                            intent.putExtra("recorddetail_selindex", i);
                            startActivity(intent);
                            return;
                        }
                    }
                }

            }

            @Override
            public void onItemLongClick(View v, int cardIndex, int position) {
                //进入长按操作状态(需要查看是否有权限选择)
                SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
                // Entering selection mode needs a selected member who passes the edit-power check
                // with the value 9. Otherwise a toast is shown and the mode is left unchanged.
                if(surveyMemberEntity==null|| !Constants.surveyRecordEditPowerCheck(surveyMemberEntity,9))
                {
                    Toast.makeText(getContext(),getResources().getString(R.string.nopower),Toast.LENGTH_SHORT).show();
                    return;
                }

                // A second long press leaves selection mode. The records' check flags are not
                // cleared when this happens.
                bMulCheckEnable = !bMulCheckEnable;
                // The message carries no data; the handler reads bMulCheckEnable when it runs.
                Message message = mHandlerUpdateList.obtainMessage();
                mHandlerUpdateList.sendMessage(message);
            }

            @Override
            public void onItemCheckClick(View v, int cardIndex, int position, boolean checked) {
                Log.d("onItemCheckClick", "1:cardIndex="+cardIndex+",position="+position);
                List<WeightEventEntity> weightEventEntityList = mRecordDateEntityList.get(cardIndex).getWeightEventList();
                Log.d("onItemCheckClick", "2:isChecked="+weightEventEntityList.get(position).isChecked()+",isChecked="+checked);
                // Work is done only on a real state change, so the adapter re-reporting an
                // unchanged box does not trigger another redraw.
                if (weightEventEntityList.get(position).isChecked() != checked) {
                    weightEventEntityList.get(position).setChecked(checked);

                    // A card counts as checked only if every record in it is checked. For example,
                    // with three records where two are checked, checking the third checks the
                    // card, and unchecking any one unchecks it again.
                    boolean bAllCheck = true;
                    for(int i=0;i<weightEventEntityList.size();i++)
                    {
                        if(!weightEventEntityList.get(i).isChecked())
                        {
                            bAllCheck = false;
                            break;
                        }
                    }
                    Log.d("onItemCheckClick", "3:bAllCheck="+bAllCheck);
                    mRecordDateEntityList.get(cardIndex).setChecked(bAllCheck);

                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
            }

            @Override
            public void onCheckClick(View v, int cardIndex, boolean checked) {
                // Checking a card pushes the same state to every record inside it, the reverse of
                // the rule in onItemCheckClick.
                if (mRecordDateEntityList.get(cardIndex).isChecked() != checked) {
                    mRecordDateEntityList.get(cardIndex).setChecked(checked);
                    List<WeightEventEntity> weightEventEntityList = mRecordDateEntityList.get(cardIndex).getWeightEventList();
                    for (int i = 0; i < weightEventEntityList.size(); i++) {
                        weightEventEntityList.get(i).setChecked(checked);
                    }
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);

                }
            }

        });
        //给RecyclerView设置适配器
        mRecyclerView.setAdapter(mAdapter);


        //修改、删除
        layoutDisposed = view.findViewById(R.id.layout_disposed);
        tvDisposed = view.findViewById(R.id.tv_edit_disposed);
        tvDel = view.findViewById(R.id.tv_edit_del);
        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);

        // This starts the poll loop; its first tick comes after 100 ms.
        mHandler.postDelayed(mSetDataRunnable,100);
    }

    private void setData() {
        // Only adjacent records are merged. The input order therefore decides the cards, and a day
        // whose records are interleaved with another save group produces several cards.
        List<WeightEventEntity> weightEventEntityList = ((WeightHistoryActivity) getActivity()).getWeightEventEntityList();
        mRecordDateEntityList.clear();
        String date = "";
        int savetype = 0;
        RecordDateEntity recordDateEntity = null;
        for (int i = 0; i < weightEventEntityList.size(); i++) {
            WeightEventEntity weightEventEntity = weightEventEntityList.get(i);
            String strTime = weightEventEntity.getSurveytime();
            // surveytime must be at least 10 characters long, or substring throws. Its first 10
            // characters are used as the day key.
            String strSurveyDate = strTime.substring(0, 10);//yyyy-MM-dd
            int iSaveType = weightEventEntity.getSavetype();
            //保存类型0和1归为同一组
            if(iSaveType==0 || iSaveType==1)
            {
                iSaveType = 0;
            }
            if (date.equals(strSurveyDate) && savetype==iSaveType) {
            } else {
                savetype = weightEventEntity.getSavetype();
                if(savetype==0 || savetype==1)
                {
                    savetype = 0;
                }
                date = strSurveyDate;
                recordDateEntity = new RecordDateEntity();
                recordDateEntity.setDate(date);
                // The card stores the raw save type of its first record, not the normalized value,
                // so a card that starts with a type-1 record reports 1.
                recordDateEntity.setSavetype(weightEventEntity.getSavetype());
                mRecordDateEntityList.add(recordDateEntity);
            }

            // The record is appended to the card that is currently open.
            if (recordDateEntity != null) {
                recordDateEntity.getWeightEventList().add(weightEventEntity);
            }

        }

        // After the adapter receives the rebuilt list, both refresh animations end; this is what
        // stops a spinner started by a pull or by refreshList.
        mAdapter.update(mRecordDateEntityList);
        mRefreshLayout.finishRefresh();//结束刷新动画
        mRefreshLayout.finishLoadMore();//结束加载更多动画
    }

    /**
     * Each message reapplies bMulCheckEnable to the adapter and toggles the bottom panel to match
     * it.
     */
    private Handler mHandlerUpdateList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
    public void onClick(View v) {
        // The modify button opens a member picker and reassigns every checked record to the chosen
        // member.
        if (v.getId() == R.id.tv_edit_disposed) {
            ArrayList<Integer> mMulSelUserIDList = new ArrayList<>();
            // The picker starts with an empty id list and a click listener that does nothing. Its
            // result is read in the dismiss listener through dialog.bSet and
            // dialog.mMulSelUserIDList.
            final MulSelUserDialog dialog = new MulSelUserDialog(getContext(),
                    R.style.BottomDialogStyle,
                    9,
                    mMulSelUserIDList,
                    1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    // Runs only when the picker confirmed a choice with at least one id, and only
                    // the first id is used.
                    if(dialog.bSet && dialog.mMulSelUserIDList.size()>0)
                    {
                        int memberIndex = -1;
                        int member_ID = dialog.mMulSelUserIDList.get(0);
                        // The chosen id is looked up among the survey members by dbid. If it is
                        // not found, nothing is reassigned.
                        for(int i=0;i<Constants.list_SurveyMember.size();i++)
                        {
                            if(member_ID == Constants.getSurveyMember(i).getDbid())
                            {
                                memberIndex = i;
                                break;
                            }
                        }
                        if(memberIndex<0)
                            return;

                        // Every checked record in every card is passed on with the flag false.
                        // Neither the check flags nor selection mode are reset afterwards.
                        for (int i = 0; i < mRecordDateEntityList.size(); i++) {
                            List<WeightEventEntity> weightEventEntityList = mRecordDateEntityList.get(i).getWeightEventList();
                            for (int j = 0; j < weightEventEntityList.size(); j++) {
                                if (weightEventEntityList.get(j).isChecked()) {
                                    Constants.RecordDisposed_Weight(getContext(), mRecordDateEntityList.get(i).getWeightEventList().get(j),
                                            Constants.getSurveyMember(memberIndex),false);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.tv_edit_del) {
            // Deleting asks for confirmation first; Cancel only closes the dialog.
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
                        public void onClick(QMUIDialog dialog, int index) {
                            // Each checked record across all cards is deleted with the value 1,
                            // and then the dialog closes. The local list is not changed here.
                            for (int i = 0; i < mRecordDateEntityList.size(); i++) {
                                List<WeightEventEntity> weightEventEntityList = mRecordDateEntityList.get(i).getWeightEventList();
                                for (int j = 0; j < weightEventEntityList.size(); j++) {
                                    WeightEventEntity weightEventEntityEntity = weightEventEntityList.get(j);
                                    if (weightEventEntityEntity.isChecked()) {
                                        Constants.RecordDel_Weight(getContext(), weightEventEntityEntity,1);
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    })
                    .create(com.qmuiteam.qmui.R.style.QMUI_Dialog).show();
        }
    }

    /**
     * 刷新列表
     */
    public void refreshList()
    {
        // autoRefresh fires the same onRefresh listener as a manual pull. While a refresh is still
        // running, a toast is shown instead of starting a second one.
        if(!mRefreshLayout.isRefreshing())
        {
            mRefreshLayout.autoRefresh();
        }
        else
        {
            Toast.makeText(getContext(),getResources().getString(R.string.querying),Toast.LENGTH_LONG).show();
        }
    }

}
