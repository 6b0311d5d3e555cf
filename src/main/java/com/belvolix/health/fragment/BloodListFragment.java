/*
 * Shows the current member's blood pressure records as date cards in a RecyclerView. Records can
 * be multi-selected, then deleted or handed to another survey member. The record list is read from
 * the host BloodHistoryActivity, so the fragment must sit in that activity. A self-rescheduling
 * runnable polls every 100 ms and rebuilds the cards once mBSetData has been set to true.
 * Pull-to-refresh only sends a refresh broadcast; the spinner stays up until setData ends it.
 * Check-box changes are written straight into the shared entities, and the delete and dispose
 * actions scan those flags.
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
import com.belvolix.health.activity.BloodHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.adapter.BloodListCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.BloodPressureEventEntity;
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

/**
 * Implements View.OnClickListener for the two edit-bar buttons, the dispose and delete actions,
 * which act on whichever records are checked.
 */
public class BloodListFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = BloodListFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView mRecyclerView;
    private BloodListCardAdapter mAdapter;
    /**
     * Backing list handed by reference to the adapter; setData clears and refills it, and the
     * check callbacks index into it with the adapter's card indices.
     */
    private List<RecordDateEntity> mRecordDateEntityList = new ArrayList<>();
    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private String mParam1;
    private String mParam2;
    /**
     * True while the list is in multi-select mode; the long-click callback toggles it and
     * mHandlerUpdateList pushes it to the adapter and the edit bar.
     */
    private boolean bMulCheckEnable = false;

    private LinearLayout layoutDisposed;

    private TextView tvDisposed;
    private TextView tvDel;

    /**
     * Flag read by mSetDataRunnable; set it to true to request a rebuild, and the runnable clears
     * it after running setData once.
     */
    public Boolean mBSetData = false;

    Handler mHandler = new Handler();
    /**
     * Polls instead of being triggered directly, so a rebuild request made before the view exists
     * is picked up by the first tick after initView starts the loop.
     */
    Runnable mSetDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules before checking the flag, so the loop keeps running every 100 ms until
            // onDestroyView removes the callback.
            mHandler.postDelayed(this, 100);
            if (mBSetData) {
                setData();
                mBSetData = false;
            }
        }
    };

    /**
     * Applies a multi-select change after the current callback returns, by posting a message
     * rather than touching the adapter inside the adapter's own listener.
     */
    private final Handler mHandlerUpdateList = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Passes the mode flag so the adapter can show or hide check boxes; the edit bar below
            // is shown only in multi-select mode.
            mAdapter.update(bMulCheckEnable);
            if (bMulCheckEnable) {
                layoutDisposed.setVisibility(View.VISIBLE);
            } else {
                layoutDisposed.setVisibility(View.GONE);
            }
        }
    };

    public BloodListFragment()
    {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the arguments Bundle so that onCreate can read them back.
     */
    public static BloodListFragment newInstance(String param1, String param2)
    {
        BloodListFragment fragment = new BloodListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static BloodListFragment newInstance()
    {
        return new BloodListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blood_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Stops the polling loop; without this the runnable would keep firing and call setData
        // against views that no longer exist.
        mHandler.removeCallbacks(mSetDataRunnable);

        super.onDestroyView();
    }

    private void initView(View view)
    {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        // Load-more is turned off, so the empty OnLoadMoreListener below is never reached; only
        // pull-down refresh is active.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                Log.d(TAG, "onRefresh");
                // Only broadcasts a refresh request; the refresh indicator keeps spinning until
                // setData calls finishRefresh.
                Constants.SendBroad_RefreshHistory(getContext(), 6);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout)
            {
            }
        });
        // The cast assumes the layout's refresh header is a ClassicsHeader, otherwise it throws
        // ClassCastException.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);

        mRecyclerView = view.findViewById(R.id.recycler_view_blood_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter and this fragment share mRecordDateEntityList, so the index values in every
        // callback refer to positions in that list.
        mAdapter = new BloodListCardAdapter(mRecordDateEntityList, getContext());
        mAdapter.setOnBloodListCardListener(new BloodListCardAdapter.BloodListCardListener()
        {
            @Override
            public void onItemClick(View view, int index, int pos)
            {
                // Rebuilds the shared detail list from the activity's full, ungrouped record list,
                // so the detail pager can swipe through every record and not just this card.
                List<BloodPressureEventEntity> bloodPressureEntityList = ((BloodHistoryActivity)getContext()).getBloodPressureEntityList();
                Constants.list_RecordDetailEntity.clear();
                for (int i=0; i<bloodPressureEntityList.size(); i++) {
                    OverviewEntity recordDetailEntity = new OverviewEntity();
                    recordDetailEntity.setDbid(bloodPressureEntityList.get(i).getDbid());
                    recordDetailEntity.setSavetype(bloodPressureEntityList.get(i).getSavetype());
                    recordDetailEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE);
                    recordDetailEntity.setBloodPressureEventEntity(bloodPressureEntityList.get(i));
                    recordDetailEntity.setCustomRecordEntity(bloodPressureEntityList.get(i).getCustomRecordEntity());
                    Constants.list_RecordDetailEntity.add(recordDetailEntity);
                }

                // Starts the activity only while the fragment is attached, since startActivity
                // needs a host.
                if (isAdded()) {
                    for (int i = 0; i < Constants.list_RecordDetailEntity.size(); i++) {
                        // Maps the tapped card and row to its position in the flat detail list by
                        // matching dbid. If no entry matches, nothing is launched.
                        if (Constants.list_RecordDetailEntity.get(i).getDbid() == mRecordDateEntityList.get(index).getBloodPressureEventList().get(pos).getDbid()) {
                            Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                            intent.putExtra("recorddetail_selindex", i);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int index, int pos)
            {
                // Multi-select can be toggled only when a member is selected and passes the
                // edit-power check with argument 1; otherwise a no-permission toast is shown.
                SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
                if ((surveyMemberEntity != null) && (Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 1))) {
                    // Each permitted long press flips the mode, so a second long press leaves
                    // multi-select.
                    bMulCheckEnable = !bMulCheckEnable;
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemCheckClick(View view, int cardIndex, int itemIndex, boolean bAllCheck)
            {
                Log.d("onItemCheckClick", "1:cardIndex="+cardIndex+",position="+itemIndex);
                // cardIndex selects the date card and itemIndex the record inside it.
                List<BloodPressureEventEntity> bloodPressureEntityList = mRecordDateEntityList.get(cardIndex).getBloodPressureEventList();
                Log.d("onItemCheckClick", "2:isChecked="+bloodPressureEntityList.get(itemIndex).isChecked()+","+"isChecked="+bAllCheck);
                // Acts only when the state really changes, so repeat callbacks with the same value
                // do not post redundant updates.
                if (bloodPressureEntityList.get(itemIndex).isChecked() != bAllCheck) {
                    bloodPressureEntityList.get(itemIndex).setChecked(bAllCheck);
                    // Recomputes the card's all-checked flag. Example: a card with three records,
                    // two already checked; checking the third makes every record checked, so the
                    // card becomes checked. Unchecking any one record makes it false again.
                    boolean bAllCheckLocal = true;
                    for (int i=0; i< bloodPressureEntityList.size(); i++) {
                        if (!bloodPressureEntityList.get(i).isChecked()) {
                            bAllCheckLocal = false;
                            break;
                        }
                    }
                    Log.d("onItemCheckClick", "3:bAllCheck="+bAllCheckLocal);
                    mRecordDateEntityList.get(cardIndex).setChecked(bAllCheckLocal);
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
            }

            @Override
            public void onCheckClick(View view, int index, boolean bAllCheck)
            {
                // A card-level check sets every record in that card to the same state, which keeps
                // the card flag and its rows consistent.
                if (mRecordDateEntityList.get(index).isChecked() != bAllCheck) {
                    mRecordDateEntityList.get(index).setChecked(bAllCheck);
                    List<BloodPressureEventEntity> bloodPressureEntityList = mRecordDateEntityList.get(index).getBloodPressureEventList();
                    for (int i=0; i< bloodPressureEntityList.size(); i++) {
                        bloodPressureEntityList.get(i).setChecked(bAllCheck);
                    }
                    Message message = mHandlerUpdateList.obtainMessage();
                    mHandlerUpdateList.sendMessage(message);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        layoutDisposed = view.findViewById(R.id.layout_disposed);
        tvDisposed = view.findViewById(R.id.tv_edit_disposed);
        tvDel = view.findViewById(R.id.tv_edit_del);
        tvDisposed.setOnClickListener(this);
        tvDel.setOnClickListener(this);

        // Starts the polling loop that runs for the view's lifetime and is stopped in
        // onDestroyView.
        mHandler.postDelayed(mSetDataRunnable, 100);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(TAG, "setUserVisibleHint:" + isVisibleToUser);
    }

    /**
     * Groups the activity's records into cards, then hands them to the adapter and ends any
     * pending refresh or load-more.
     */
    private void setData()
    {
        List<BloodPressureEventEntity> bloodPressureEntityList = ((BloodHistoryActivity)getContext()).getBloodPressureEntityList();
        mRecordDateEntityList.clear();
        RecordDateEntity recordDateEntity = null;
        String strDate = "";
        int normalsavetype = 0;
        // Only neighbouring records are grouped: a date that comes up again after a different date
        // or save type starts a new card. The cards therefore follow the order of the source list.
        for (int index=0; index<bloodPressureEntityList.size(); index++) {
            BloodPressureEventEntity bloodPressureEntity = bloodPressureEntityList.get(index);
            String strTemp = bloodPressureEntity.getSurveytime();
            // The card key is the first ten characters of the survey time; a survey time shorter
            // than ten characters makes substring throw.
            strTemp = strTemp.substring(0, 10);
            int savetype = bloodPressureEntity.getSavetype();
            // save types 0 and 1 are grouped together
            if (savetype == 0 || savetype == 1) {
                savetype = 0;
            }
            // Starts a new card when the date or the normalised save type changes. Example: three
            // records from one day with save types 0, 1 and 2 give two cards. Types 0 and 1 both
            // count as 0 and share the first card, and type 2 opens the second.
            if ((!strDate.equals(strTemp)) || (normalsavetype != savetype)) {
                strDate = strTemp;
                // The card stores the raw save type of its first record, while normalsavetype is
                // set to the normalised value just below so that later comparisons treat 0 and 1
                // alike.
                normalsavetype = bloodPressureEntity.getSavetype();
                recordDateEntity = new RecordDateEntity();
                recordDateEntity.setDate(strDate);
                recordDateEntity.setSavetype(bloodPressureEntity.getSavetype());
                mRecordDateEntityList.add(recordDateEntity);
                if (normalsavetype == 0 || normalsavetype == 1) {
                    normalsavetype = 0;
                }
            }
            // Only guards the null starting value. The first record always differs from the empty
            // starting date, so a card exists before any record is added.
            if (recordDateEntity != null) {
                recordDateEntity.getBloodPressureEventList().add(bloodPressureEntity);
            }
        }
        // Hands the same refilled list to the adapter; check states from earlier cards are not
        // kept, because new card objects are built each time.
        mAdapter.update(mRecordDateEntityList);


        // Ends the spinner started by pull-down or autoRefresh; finishLoadMore has no effect on
        // the flow here, as load-more is off.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.tv_edit_disposed) {
            // Starts empty, so the selection dialog opens with no member pre-chosen.
            ArrayList<Integer> mulSelUserIDList = new ArrayList<>();

            MulSelUserDialog dialog = new MulSelUserDialog(getContext(),  R.style.BottomDialogStyle,
                    1, mulSelUserIDList,
                    1, new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {

                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    // Acts only if the dialog reports a confirmed choice (bSet) and at least one
                    // ID; only the first selected ID is used.
                    if (dialog.bSet && dialog.mMulSelUserIDList.size() > 0) {
                        int userID = dialog.mMulSelUserIDList.get(0);
                        int nSel = -1;
                        // Turns the chosen member ID into an index in Constants.list_SurveyMember
                        // by matching dbid.
                        for (int i=0; i<Constants.list_SurveyMember.size(); i++) {
                            if (userID == Constants.getSurveyMember(i).getDbid()) {
                                nSel = i;
                                break;
                            }
                        }
                        // If the chosen ID is not among the known survey members, no record is
                        // disposed.
                        if (nSel < 0) {
                            return;
                        }
                        // Passes every checked record in every card, with the resolved member and
                        // false, to Constants.RecordDisposed_BloodPressure.
                        for (int i=0; i<mRecordDateEntityList.size(); i++) {
                            List<BloodPressureEventEntity> bloodPressureEntityList = mRecordDateEntityList.get(i).getBloodPressureEventList();
                            for (int j = 0; j < bloodPressureEntityList.size(); j++) {
                                if (bloodPressureEntityList.get(j).isChecked()) {
                                    Constants.RecordDisposed_BloodPressure(getContext(), mRecordDateEntityList.get(i).getBloodPressureEventList().get(j), Constants.getSurveyMember(nSel), false);
                                }
                            }
                        }
                    }
                }
            });

            dialog.show();
        } else if (v.getId() == R.id.tv_edit_del) {
            // Asks for confirmation first; Cancel only closes the dialog, and only the
            // negative-styled delete action removes records.
            new QMUIDialog.MessageDialogBuilder(getContext()).setTitle(getResources().getString(R.string.warning)).
                    setMessage(getString(R.string.record_del_check)).
                    setSkinManager(QMUISkinManager.defaultInstance(getContext())).
                    addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener()
                    {
                        @Override
                        public void onClick(QMUIDialog dialog, int index)
                        {
                            dialog.dismiss();
                        }
                    }).
                    addAction(0, getResources().getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE,
                            new QMUIDialogAction.ActionListener()
                            {
                                @Override
                                public void onClick(QMUIDialog dialog, int index)
                                {
                                    // Passes each checked record, across all cards, to
                                    // Constants.RecordDel_BloodPressure with argument 1. The list
                                    // on screen is not rebuilt here.
                                    for (int i=0; i<mRecordDateEntityList.size(); i++) {
                                        List<BloodPressureEventEntity> bloodPressureEntityList = mRecordDateEntityList.get(i).getBloodPressureEventList();
                                        for (int j = 0; j < bloodPressureEntityList.size(); j++) {
                                            BloodPressureEventEntity bloodPressureEventEntity = bloodPressureEntityList.get(j);
                                            if (bloodPressureEventEntity.isChecked()) {
                                                Constants.RecordDel_BloodPressure(getContext(), bloodPressureEventEntity, 1);
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            }).create(R.style.QMUI_Dialog).show();
        }
    }

    /**
     * Starts a pull-to-refresh that ends in the refresh broadcast; while one is already running,
     * it only shows a 'querying' toast instead of starting a second.
     */
    public void refreshList() {
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.autoRefresh();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.querying), Toast.LENGTH_LONG).show();
        }
    }

}
