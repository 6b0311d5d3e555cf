/*
 * Shows the host activity's blood-sugar records as cards, one per run of records sharing a day and
 * save group, and lets the user open, dispose or delete them. Pull-to-refresh only broadcasts a
 * reload request. A 100 ms polling runnable calls setData once the public flag mBSetData is
 * raised, which rebuilds the cards and stops the spinner. Adapter callbacks change checked flags
 * on the shared card list and post to mHandlerUpdateList, which pushes the multi-select mode to
 * the adapter and shows or hides the action bar. The host must be a BloodSugarHistoryActivity,
 * because its record list is cast and read directly.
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
import com.belvolix.health.activity.BloodSugarHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.adapter.BloodSugarListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.BloodSugarEventEntity;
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

public class BloodSugarListFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys under which newInstance stores its two strings in the argument bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Public so other code can request a rebuild; the poll sees it within about 100 ms, calls
     * setData and clears it, so raise it only once the activity's record list is ready.
     */
    public boolean mBSetData = false;

    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;

    private RecyclerView mRecyclerView;
    private BloodSugarListCardAdapter mAdapter;

    /**
     * True while the list shows checkboxes and the dispose/delete bar; flipped on each permitted
     * long press.
     */
    private boolean bMulCheckEnable = false;

    private LinearLayout layoutDisposed;
    private TextView tvDisposed;
    private TextView tvDel;

    /**
     * The adapter is built on this same list instance, so the card and child indexes passed to its
     * callbacks index straight into it.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<>();

    Handler mHandler = new Handler();
    /**
     * Rescheduling first keeps the tick running every 100 ms for as long as the view exists, not
     * once; only onDestroyView stops it.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            // Handler的postDelayed()方法延时100毫秒后执行Runnable中的run()方法
            mHandler.postDelayed(this, 100);

            if (mBSetData) {
                setData();
                mBSetData = false;
            }
        }
    };

    public BloodSugarListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodSugarListFragment.
     */
    public static BloodSugarListFragment newInstance(String param1, String param2) {
        BloodSugarListFragment fragment = new BloodSugarListFragment();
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
        View view = inflater.inflate(R.layout.fragment_blood_sugar_list, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the runnable before the view goes stops later ticks from calling setData on a
        // destroyed layout.
        mHandler.removeCallbacks(r); // 将runnable对象从消息队列里面移除
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View root) {
        mRefreshLayout = (SmartRefreshLayout) root.findViewById(R.id.refreshLayout);

        mRefreshLayout.setEnableRefresh(true);
        // Paging is off; the load-more listener below does nothing, and setData's finishLoadMore
        // only resets state.
        mRefreshLayout.setEnableLoadMore(false);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // No data is loaded here; the spinner keeps running until setData calls
                // finishRefresh after the reload has filled the activity's list.
                Constants.SendBroad_RefreshHistory(BloodSugarListFragment.this.getContext(), 8); // 刷新血糖历史记录
            }

        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });

        // The cast requires the layout's refresh header to be a ClassicsHeader.
        mClassicsHeader = (ClassicsHeader)mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false); // 关闭上次更新时间的显示

        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view_blood_sugar_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);//创建布局管理,设置 vertical 方向，夹层不反转
        mRecyclerView.setLayoutManager(mLayoutManager);

        //创建适配器，将数据传递给适配器
        mAdapter = new BloodSugarListCardAdapter(mRecordDateEntityList, getContext());
        // Every callback below only changes flags and posts a message; the view is redrawn by
        // mHandlerUpdateList.
        mAdapter.setOnBloodSugarListCardListener(new BloodSugarListCardAdapter.BloodSugarListCardListener() {
            @Override
            public void onItemClick(View view, int index, int index2) {
                // Rebuilds the static detail list from the activity's full record list, one
                // OverviewEntity per record, tagged as blood glucose, so the detail pager can page
                // through every record, not only this card.
                List<BloodSugarEventEntity> bloodSugarEventEntityList = ((BloodSugarHistoryActivity)getContext()).getBloodSugarEventEntityList();
                Constants.list_RecordDetailEntity.clear();
                for(int i = 0; i < bloodSugarEventEntityList.size(); ++i) {
                    OverviewEntity overviewEntity = new OverviewEntity();
                    overviewEntity.setDbid(bloodSugarEventEntityList.get(i).getDbid());
                    overviewEntity.setSavetype(bloodSugarEventEntityList.get(i).getSavetype());
                    overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE);
                    overviewEntity.setBloodSugarEventEntity(bloodSugarEventEntityList.get(i));
                    overviewEntity.setCustomRecordEntity(bloodSugarEventEntityList.get(i).getCustomRecordEntity());
                    Constants.list_RecordDetailEntity.add(overviewEntity);
                }
                // 打开血糖详细界面
                if (BloodSugarListFragment.this.isAdded()){
                    // Maps the tapped card child to its position in the flat list by dbid; for
                    // example, if card 1 child 0 has the same dbid as the third entry, the pager
                    // opens at index 2. With no match nothing opens.
                    for (int i = 0; i < Constants.list_RecordDetailEntity.size(); ++i){
                        if (Constants.list_RecordDetailEntity.get(i).getDbid() == mRecordDateEntityList.get(index).getBloodSugarEventList().get(index2).getDbid()){
                            Intent intentTrends = new Intent(BloodSugarListFragment.this.getContext(), RecordDetailViewPagerActivity.class);
                            intentTrends.putExtra("recorddetail_selindex", i);
                            BloodSugarListFragment.this.startActivity(intentTrends);
                            return;
                        };
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int index, int index2) {
                // 获取当前选中的成员
                SurveyMemberEntity currentSurveyMemberEntity = Constants.getSelectedSurveyMember();
                // Multi-select toggles only for a selected member who passes the edit power check
                // with argument 2; without one a no-permission toast is shown and the mode is
                // unchanged.
                if (currentSurveyMemberEntity != null && Constants.surveyRecordEditPowerCheck(currentSurveyMemberEntity, 2)){
                    bMulCheckEnable = !bMulCheckEnable;
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onItemCheckClick(View view, int index, int index2, boolean bCheck) {
                Log.d("onItemCheckClick", "1:cardIndex=" + index + "," + "position=" + index2);
                List<BloodSugarEventEntity> bloodSugarEventList = mRecordDateEntityList.get(index).getBloodSugarEventList();
                Log.d("onItemCheckClick", "2:isChecked=" + bloodSugarEventList.get(index2).isChecked() + "," + "isChecked=" + bCheck);
                // 子项选择变化
                if (bloodSugarEventList.get(index2).isChecked() != bCheck) {
                    bloodSugarEventList.get(index2).setChecked(bCheck);
                    // 判断是否全选
                    boolean bAllCheck = true;
                    for (int i = 0; i < bloodSugarEventList.size(); ++i) {
                        if (!bloodSugarEventList.get(i).isChecked()) {
                            bAllCheck = false;
                            break;
                        }
                    }
                    Log.d("onItemCheckClick", "3:bAllCheck=" + bAllCheck);
                    mRecordDateEntityList.get(index).setChecked(bAllCheck);
                    // 刷新列表
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }

            }

            @Override
            public void onCheckClick(View view, int index, boolean bCheck) {
                // 判断checked是否变化
                if (mRecordDateEntityList.get(index).isChecked() != bCheck) {
                    mRecordDateEntityList.get(index).setChecked(bCheck);
                    // 主项和子项一起变化
                    List<BloodSugarEventEntity> bloodSugarEventList = mRecordDateEntityList.get(index).getBloodSugarEventList();
                    for (int i = 0; i < bloodSugarEventList.size(); ++i) {
                        bloodSugarEventList.get(i).setChecked(bCheck);
                    }
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
            }

        });
        mRecyclerView.setAdapter(mAdapter);

        layoutDisposed = (LinearLayout) root.findViewById(R.id.layout_disposed);
        tvDisposed = (TextView) root.findViewById(R.id.tv_edit_disposed);
        tvDel = (TextView) root.findViewById(R.id.tv_edit_del);
        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);

        mHandler.postDelayed(r, 100); // 开始执行
    }

    private void setData(){
        // The cast needs the host to be a BloodSugarHistoryActivity; each record's survey time
        // must have at least ten characters, or substring throws.
        List<BloodSugarEventEntity> bloodSugarEventEntityList = ((BloodSugarHistoryActivity)getActivity()).getBloodSugarEventEntityList();

        // Clearing and refilling the same list keeps the adapter's reference valid.
        mRecordDateEntityList.clear();
        String strLastRecordDate = "";
        RecordDateEntity recordDateEntityLast = null;
        int savetypeLast = 0;
        // Only consecutive records are grouped, so the activity's list must keep each day's
        // records next to each other; a day that reappears later in the list gets a second card.
        for (int i = 0; i < bloodSugarEventEntityList.size(); ++i) {

            BloodSugarEventEntity bloodSugarEventEntity = bloodSugarEventEntityList.get(i);
            String strRecordDate = bloodSugarEventEntity.getSurveytime().substring(0, 10);
            RecordDateEntity recordDateEntity;

            // savetype 0 与 1 归为同一组
            int savetype = bloodSugarEventEntity.getSavetype();
            // Save types 0 and 1 share one group; types 0 then 1 on the same day stay in one card,
            // while a following type 2 opens a new card.
            if (savetype == 0 || savetype == 1 ){
                savetype = 0;
            }

            // A new card starts whenever the date or the merged save type differs from the
            // previous record's.
            if (!strLastRecordDate.equals(strRecordDate) || savetypeLast != savetype ) {
                savetypeLast = savetype;
                strLastRecordDate = strRecordDate;
                recordDateEntity = new RecordDateEntity();
                recordDateEntity.setDate(strRecordDate);
                // The card keeps the raw save type of its first record, not the merged value, so a
                // card opened by a type-1 record reports 1.
                recordDateEntity.setSavetype(bloodSugarEventEntity.getSavetype());
                mRecordDateEntityList.add(recordDateEntity);
                recordDateEntityLast = recordDateEntity;
            } else {
                recordDateEntity = recordDateEntityLast;
            }
            if (recordDateEntity != null) {
                recordDateEntity.getBloodSugarEventList().add(bloodSugarEventEntity);
            }
        }

        // Hands the rebuilt cards to the adapter, then ends both refresh states so a pull or
        // autoRefresh spinner stops.
        mAdapter.update(mRecordDateEntityList);

        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void onClick(View v) {
        // Dispose: a single-user picker opens with an empty preselection; the work runs on dismiss
        // and only if the dialog reports a confirmed choice.
        if (v.getId() == R.id.tv_edit_disposed){
            ArrayList<Integer> MulSelList = new ArrayList<>();
            final MulSelUserDialog dialog = new MulSelUserDialog(getContext(), R.style.BottomDialogStyle, 2, MulSelList, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog2) {
                    if (dialog.bSet) {
                        // 当前只选一个用户
                        if (dialog.mMulSelUserIDList.size() > 0) {
                            // Only the first chosen id is used, even if the dialog returns more.
                            int iUserID = dialog.mMulSelUserIDList.get(0);
                            // 找到对应的surveymember
                            int iPos = -1;
                            // Resolves the chosen id to its position in the member list by dbid;
                            // an id with no matching member ends the dismiss handler without
                            // disposing anything.
                            for (int i = 0; i < Constants.list_SurveyMember.size(); ++i) {
                                if (iUserID == Constants.getSurveyMember(i).getDbid()) {
                                    iPos = i;
                                    break;
                                }
                            }
                            if (iPos < 0)
                                return;
                            // Every checked child in every card goes to the dispose call for that
                            // member; checks and multi-select mode are left as they are here.
                            for (int i = 0; i < mRecordDateEntityList.size(); ++i) {
                                List<BloodSugarEventEntity> bloodSugarEventList = mRecordDateEntityList.get(i).getBloodSugarEventList();
                                for (int j = 0; j < bloodSugarEventList.size(); ++j) {
                                    if (bloodSugarEventList.get(j).isChecked()) {
                                        Constants.RecordDisposed_BloodSugar(BloodSugarListFragment.this.getContext(), mRecordDateEntityList.get(i).getBloodSugarEventList().get(j), Constants.getSurveyMember(iPos), false);
                                    }
                                }
                            }
                        }
                    }
                }
            });

            dialog.show();


        } else if (v.getId() == R.id.tv_edit_del) {
            // 确定删除吗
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
                            // Sends each checked record to the delete call with argument 1; the
                            // card list itself is not changed here, so the display updates only
                            // after the next setData.
                            for (int i = 0; i < mRecordDateEntityList.size(); ++i) {
                                List<BloodSugarEventEntity> bloodSugarEventList = mRecordDateEntityList.get(i).getBloodSugarEventList();
                                for (int j = 0; j < bloodSugarEventList.size(); ++j) {
                                    BloodSugarEventEntity bloodSugarEventEntity = bloodSugarEventList.get(j);
                                    if (bloodSugarEventEntity.isChecked()) {
                                        Constants.RecordDel_BloodSugar(BloodSugarListFragment.this.getContext(), mRecordDateEntityList.get(i).getBloodSugarEventList().get(j), 1);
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
     * Runs on the looper of the thread that built the fragment; callers change the flags first,
     * then post, so this handler only syncs the adapter's mode and the bar's visibility to
     * bMulCheckEnable.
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

    // 查询
    public void refreshList() {
        // autoRefresh triggers the onRefresh listener above, which sends the reload broadcast;
        // while a refresh is already running, a toast is shown so no second request goes out.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.autoRefresh();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.querying), Toast.LENGTH_LONG).show();
        }
    }
}
