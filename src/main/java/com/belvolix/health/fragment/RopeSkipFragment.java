/*
 * Shows one rope-skip record on a dial, with the jump count, level text, duration and survey time,
 * plus shortcuts to history, reminders and record editing. Callers pass a record with setEntity or
 * remove it with clearData. Those calls and onResume all post to mHandlerUpdate, which runs
 * setTextUpdate on the handler's Looper. setTextUpdate does nothing until initView has bound the
 * text views, so a record passed in earlier appears on the next resume. Tapping the dashboard
 * hands the record to RecordDetailViewPagerActivity through Constants.list_RecordDetailEntity.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RopeSkipEventEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RopeSkipFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RopeSkipFragment extends Fragment {
    private static final String TAG = "RopeSkipFragment";
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Captured in initView and used by setTextUpdate for string lookups; it is set in the same
     * pass that binds the views setTextUpdate checks first.
     */
    private Context context = null;

    RelativeLayout layoutDashboard;
    BloodPressureDashboardView mDashboardView;
    private TextView tvLevel_Dashboard;
    private TextView tvValue_Dashboard;
    private TextView tvSecond_Dashboard;
    private TextView tvTime_Dashboard;

    private LinearLayout layoutMeasure; //历史测量
    private LinearLayout layoutReminder;//提醒
    private LinearLayout layoutEdit;    //编辑

    public RopeSkipFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RopeSkipFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static RopeSkipFragment newInstance(String param1, String param2) {
        // Puts both strings into the arguments Bundle, so onCreate can restore them into mParam1
        // and mParam2 after the fragment is recreated.
        RopeSkipFragment fragment = new RopeSkipFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static RopeSkipFragment newInstance() {
        RopeSkipFragment fragment = new RopeSkipFragment();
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
        View viewFragment = inflater.inflate(R.layout.fragment_rope_skip, container, false);
        initView(viewFragment);
        return viewFragment;
    }

    private void initView(View viewFragment) {
        context = getContext();
        layoutDashboard = viewFragment.findViewById(R.id.layout_dashboard);
        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with no record does nothing. Otherwise the shared detail list is cleared
                // and given this single entry, so index 0 in recorddetail_selindex refers to this
                // record.
                if(entity != null) {
                    Constants.list_RecordDetailEntity.clear();
                    OverviewEntity oe = new OverviewEntity();
                    oe.setSurveytype(DeviceModel.HTC_NET_HEALTH_ROPE_SKIP);
                    oe.setDbid(entity.getDbid());
                    oe.setSavetype(entity.getSavetype());
                    oe.setRopeSkipEventEntity(entity);
                    // An end value of zero opens the detail view in real-time mode; any other
                    // value opens it as a stored record.
                    if(entity.getEnd() != 0)    //已经结束
                        oe.setRealTime(false);
                    else
                        oe.setRealTime(true);
                    oe.setCustomRecordEntity(entity.getCustomRecordEntity());
                    oe.setSurveyRecordModPost(true);
                    Constants.list_RecordDetailEntity.add(oe);
                    Intent intent = new Intent(getContext(),RecordDetailViewPagerActivity.class);
                    intent.putExtra("recorddetail_selindex",0);
                    startActivity(intent);
                }
            }
        });
        mDashboardView = viewFragment.findViewById(R.id.ropeskip_circle_view);
        // Sets up a one-segment dial so it can draw before any record arrives. This needs at least
        // one level entry, or get(0) throws.
        ArrayList<LevelInfo.LevelSetInfo> lsiList = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_ROPE_SKIP);
        int[] angle = new int[]{500};    //长度 必须与颜色的长度一致
        int colors[] = new int[]{lsiList.get(0).GetTextColorRes()};
        mDashboardView.initDash(0,  angle, colors);
        tvLevel_Dashboard=viewFragment.findViewById(R.id.tv_ropeskip_level);
        tvValue_Dashboard=viewFragment.findViewById(R.id.tv_ropeskip_value);
        tvSecond_Dashboard=viewFragment.findViewById(R.id.tv_ropeskip_second);
        tvTime_Dashboard=viewFragment.findViewById(R.id.tv_ropeskip_surveytime);


        layoutMeasure = viewFragment.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three shortcuts pass the same type code 12 to their Constants helpers.
                Constants.enterHistoryActivity(getContext(), 12);
            }
        });
        layoutReminder = viewFragment.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterSurveyReminderActivity(getContext(), 12);
            }
        });
        layoutEdit = viewFragment.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterRecordEditActivity(getContext(), 12);
            }
        });
    }


    /**
     * Record now on display, where null means blank text. It is read both by the dashboard click
     * handler and by setTextUpdate.
     */
    private RopeSkipEventEntity entity = null;
    /**
     * Only stores the record and queues a redraw, so it can be called before the view exists or
     * from another thread; the views change later in setTextUpdate.
     */
    public void setEntity(RopeSkipEventEntity entity) {
        this.entity = entity;
        Log.d(TAG, "setTextUpdate,B");
        msgPostUpdate();
    }
    public void clearData() {
        this.entity = null;
        Log.d(TAG, "setTextUpdate,C");
        msgPostUpdate();
    }

    /**
     * Each call queues one message, and each message redraws using whatever entity holds when it
     * runs, not when it was posted.
     */
    public void msgPostUpdate(){
        Message msg = mHandlerUpdate.obtainMessage();
        mHandlerUpdate.sendMessage(msg);
    }

    /**
     * Built without an explicit Looper, so it runs on the Looper of the thread that created the
     * fragment.
     */
    private Handler mHandlerUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setTextUpdate();
        }
    };

    /**
     * Builds the strings from entity, leaving all of them empty when it is null, and then writes
     * all four text views. The duration joins only the non-zero parts: 0 hours, 2 minutes and 5
     * seconds give "2" plus the minute string, then "5" plus the second string, and all zeros give
     * an empty string.
     */
    public void setTextUpdate(){
        Log.d(TAG, "setTextUpdate,1");
        if(tvLevel_Dashboard == null) return;
        if(tvValue_Dashboard == null) return;
        if(tvSecond_Dashboard == null) return;
        if(tvTime_Dashboard == null) return;
        Log.d(TAG, "setTextUpdate,2");
        String level = "";
        String value = "";
        String second = "";
        String second_str = "";
        String hour_str = "";
        String min_str = "";
        String time = "";
        if(entity != null) {
            value = String.valueOf(entity.getJumpnum());
            if(entity.getJumphour()>0) hour_str = entity.getJumphour() + context.getString(R.string.hour);
            if(entity.getJumpminute()>0) min_str = entity.getJumpminute() + context.getString(R.string.minute);
            if(entity.getJumpsecond()>0) second_str = entity.getJumpsecond() + context.getString(R.string.second);
            second = hour_str+min_str+second_str;
            time = entity.getSurveytime();
            ArrayList<LevelInfo.LevelSetInfo> lsiList = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_ROPE_SKIP);
            int[] angle = new int[]{500};    //长度 必须与颜色的长度一致
            int colors[] = new int[]{lsiList.get(0).GetTextColorRes()};
            // Rebuilds the same one-segment dial as initView before setAngle receives the raw jump
            // count.
            mDashboardView.initDash(0,  angle, colors);
            mDashboardView.setAngle(entity.getJumpnum());
            Log.d(TAG, "setTextUpdate,3,"+entity.getDbid());
            // The level is always looked up as LEVEL_ROPESKIP_NORMAL, so its text and colour do
            // not depend on the jump count. If no such level exists, the level text stays empty
            // and the text colours stay unchanged.
            LevelInfo.LevelSetInfo li = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_ROPE_SKIP,LevelInfo.LEVEL_ROPESKIP_NORMAL);
            if(li != null){
                Log.d(TAG, "setTextUpdate,5");
                level = context.getString(li.GetResultRes());
                tvValue_Dashboard.setTextColor(li.GetTextColor());
                tvLevel_Dashboard.setTextColor(li.GetTextColor());
            }
        }
        // These run even when entity is null, which is how clearData blanks the previous record's
        // text; the dial and the text colours keep their last state.
        tvLevel_Dashboard.setText(level);
        tvValue_Dashboard.setText(value);
        tvSecond_Dashboard.setText(second);
        tvTime_Dashboard.setText(time);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "setTextUpdate,A");
        // Redraws a record that was set before the views existed or while the fragment was not
        // resumed.
        msgPostUpdate();
        super.onResume();
    }
}
