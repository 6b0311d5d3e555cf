/*
 * Shows the latest blood oxygen reading of a member on a gauge with a coloured level legend, and
 * opens the detail, real-time, history, reminder or edit screens when tapped. setEntity or
 * clearData changes the shared entity field and then posts a message to mHandlerUpdate, whose
 * handleMessage calls setTextUpdate to redraw. onResume posts the same message, so a reading
 * stored before initView has bound the views is drawn on a later resume. setTextUpdate does
 * nothing until onCreateView has run initView.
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
import com.belvolix.health.activity.BloodOxygenRealTimeActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.util.ArrayList;

public class BloodOxygenFragment extends Fragment {
    private static final String TAG = "BloodOxygenFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Null means no reading. It is read both by the dashboard click listener and by setTextUpdate,
     * so the screen a tap opens always matches what was last stored.
     */
    private BloodOxygenEventEntity entity = null;
    /**
     * Set in initView and used by setTextUpdate for level strings, so that method depends on
     * initView having run first, which its null check on the text views ensures.
     */
    private Context context = null;
    RelativeLayout layoutDashboard;

    BloodPressureDashboardView mDashboardView;
    private LinearLayout layoutMeasure;
    private LinearLayout layoutReminder;
    private LinearLayout layoutEdit;

    private TextView tvLevel_Dashboard;
    private TextView tvValue_Dashboard;
    private TextView tvPulse_Dashboard;
    private TextView tvTime_Dashboard;
    private TextView tvColor_Level2;
    private TextView tvColor_Level3;
    private TextView tvColor_Level4;
    private TextView tvColor_Level5;
    public BloodOxygenFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodOxygenFragment.
     */
    public static BloodOxygenFragment newInstance(String param1, String param2) {
        // Arguments are stored in the bundle so onCreate can read them back into mParam1 and
        // mParam2, also after the fragment is recreated.
        BloodOxygenFragment fragment = new BloodOxygenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments are set, so onCreate leaves mParam1 and mParam2 null.
     */
    public static BloodOxygenFragment newInstance() {
        BloodOxygenFragment fragment = new BloodOxygenFragment();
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
        View view = inflater.inflate(R.layout.fragment_blood_oxygen, container, false);
        initView(view);
        return  view;
    }
    /**
     * Binds all views and listeners once per created view; it must run before setTextUpdate can
     * draw anything.
     */
    private void initView(View view) {
        context = this.getContext();
        layoutDashboard = view.findViewById(R.id.layout_dashboard);
        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null) {
                    // A non-zero end marks a finished record, opened in the record detail pager;
                    // zero sends the entity to the real-time screen instead.
                    if (entity.getEnd() != 0) {
                        // The shared list is cleared so the detail pager holds only this one
                        // record, which the extra index 0 then selects.
                        Constants.list_RecordDetailEntity.clear();
                        OverviewEntity entity_overview = new OverviewEntity();
                        entity_overview.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN);
                        entity_overview.setDbid(entity.getDbid());
                        entity_overview.setSavetype(entity.getSavetype());
                        entity_overview.setBloodOxygenEventEntity(entity);
                        entity_overview.setRealTime(false);
                        entity_overview.setCustomRecordEntity(entity.getCustomRecordEntity());
                        entity_overview.setSurveyRecordModPost(true);
                        Constants.list_RecordDetailEntity.add(entity_overview);
                        Intent intent = new Intent(BloodOxygenFragment.this.getContext(), RecordDetailViewPagerActivity.class);
                        intent.putExtra("recorddetail_selindex", 0);
                        BloodOxygenFragment.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(BloodOxygenFragment.this.getContext(), BloodOxygenRealTimeActivity.class);
                        intent.putExtra("recorddetail_realtime", true);
                        intent.putExtra("surveyrecord", entity);
                        BloodOxygenFragment.this.startActivity(intent);
                    }
                }
            }
        });
        mDashboardView = view.findViewById(R.id.bloodoxygen_circle_view);
        ArrayList<LevelInfo.LevelSetInfo> list = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN);
        // Initial gauge layout used until a reading arrives; setTextUpdate replaces it with its
        // own start and sections on every update with an entity.
        int[] sections = new int[] { 40, 40, 100, 80 };
        // Colours run from list entry 4 down to entry 1, so the level list must hold at least five
        // entries or this indexing throws.
        int[] colors = new int[] { list.get(4).GetTextColorRes(), list.get(3).GetTextColorRes(),  list.get(2).GetTextColorRes(),
                list.get(1).GetTextColorRes()};
        mDashboardView.initDash(30, sections, colors);

        tvLevel_Dashboard = view.findViewById(R.id.tv_bloodoxygen_level);
        tvValue_Dashboard = view.findViewById(R.id.tv_bloodoxygen_value);
        tvPulse_Dashboard = view.findViewById(R.id.tv_bloodoxygen_pulse);
        tvTime_Dashboard = view.findViewById(R.id.tv_bloodoxygen_surveytime);
        tvColor_Level2 = view.findViewById(R.id.tv_bloodoxygen_level2_color);
        tvColor_Level3 = view.findViewById(R.id.tv_bloodoxygen_level3_color);
        tvColor_Level4 = view.findViewById(R.id.tv_bloodoxygen_level4_color);
        tvColor_Level5 = view.findViewById(R.id.tv_bloodoxygen_level5_color);
        // Each legend swatch tvColor_LevelN takes the colour of list entry N-1, the same colours
        // given to the gauge sections.
        tvColor_Level2.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(list.get(1).GetTextColorRes()), true, 10));
        tvColor_Level3.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(list.get(2).GetTextColorRes()), true, 10));
        tvColor_Level4.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(list.get(3).GetTextColorRes()), true, 10));
        tvColor_Level5.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(list.get(4).GetTextColorRes()), true, 10));
        layoutMeasure = view.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterHistoryActivity(BloodOxygenFragment.this.getContext(), 3);
            }
        });

        layoutReminder = view.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterSurveyReminderActivity(BloodOxygenFragment.this.getContext(), 3);
            }
        });

        layoutEdit = view.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterRecordEditActivity(BloodOxygenFragment.this.getContext(), 3);
            }
        });
    }

    /**
     * Created with the looper of the thread that constructs the fragment, so redraws run there
     * whichever thread calls msgPostUpdate.
     */
    private Handler mHandlerUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries nothing; every message simply triggers a full redraw from the
            // current entity.
            BloodOxygenFragment.this.setTextUpdate();
        }
    };
    /**
     * The argument must not be null, since its dbid is read right away; use clearData to show no
     * reading.
     */
    public void setEntity(BloodOxygenEventEntity entity) {
        this.entity = entity;
        Log.d(TAG,"setTextUpdate,B,"+entity.getDbid());
        // If no member matches the entity's member ID, the given entity is shown unchanged.
        SurveyMemberEntity surveyMemberEntity = Constants.findSurveyMember(entity.getSurveyMemberID());
        if (surveyMemberEntity != null) {
            // Prefer a newer real-time event of the same member, if one exists
            for (int i = 0; i < Constants.list_RealTimeSurveyEntity.size(); i++) {
                if (Constants.list_RealTimeSurveyEntity.get(i).getSurveyType()==DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN
                        && Constants.list_RealTimeSurveyEntity.get(i).getSurveyMemberID() == surveyMemberEntity.getDbid()) {
                    // A matching real-time entry with no event yet is skipped.
                    if (Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.isEmpty()) {
                        continue;
                    }
                    BloodOxygenEventEntity realtimeevent = Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.get(Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.size()-1);
                    // Newer is judged by the larger dbid: with a given dbid of 12, a last
                    // real-time event of 15 replaces it, while one of 10 keeps the given entity.
                    if (realtimeevent.getDbid() > entity.getDbid()) {
                        this.entity = realtimeevent;
                    }
                    // Only the first non-empty real-time entry of survey type 3 for this member is
                    // checked, even when its event is not newer.
                    break;
                }
            }
        }
        // Drawing is deferred through the handler, so this method may be called before the views
        // exist without failing.
        msgPostUpdate();
    }
    /**
     * With a null entity setTextUpdate blanks all four texts but leaves the gauge and the text
     * colours as they were last drawn.
     */
    public void clearData() {
        this.entity = null;
        Log.d(TAG,"setTextUpdate,C");
        msgPostUpdate();
    }
    public void msgPostUpdate() {
        // obtainMessage takes a message from the system pool instead of allocating a new one for
        // each update.
        Message msg = mHandlerUpdate.obtainMessage();
        mHandlerUpdate.sendMessage(msg);
    }
    public void setTextUpdate() {
        Log.d(TAG,"setTextUpdate,1");
        // Views are bound only by initView, so an update posted before onCreateView is dropped
        // here and redone by onResume.
        if (tvLevel_Dashboard == null
            || tvValue_Dashboard == null
            || tvPulse_Dashboard == null
            || tvTime_Dashboard == null) {

            return;
        }
        Log.d(TAG,"setTextUpdate,2");
        String strLevel = "";
        String strValue = "";
        String strPulse = "";
        String strTime = "";

        if (BloodOxygenFragment.this.entity != null) {
            strValue = String.valueOf(BloodOxygenFragment.this.entity.getSaturation());
            strPulse = String.valueOf(BloodOxygenFragment.this.entity.getPulserate());
            strTime = BloodOxygenFragment.this.entity.getSurveytime();
            ArrayList<LevelInfo.LevelSetInfo> list = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN);
            // The sections add up to 30, so from a start of 70 the gauge spans up to 100; the
            // gauge is set up again on each update before the needle is moved.
            int[] sections = new int[] { 10, 5, 5, 10 };
            int[] colors = new int[] { list.get(4).GetTextColorRes(), list.get(3).GetTextColorRes(),  list.get(2).GetTextColorRes(),
                    list.get(1).GetTextColorRes()};
            mDashboardView.initDash(70, sections, colors);

            // The saturation value itself is handed to the gauge to place its needle within the
            // range set just above.
            mDashboardView.setAngle(BloodOxygenFragment.this.entity.getSaturation());
            Log.d(TAG,"setTextUpdate,3,"+BloodOxygenFragment.this.entity.getDbid());
            Log.d(TAG,"setTextUpdate,4,"+BloodOxygenFragment.this.entity.getLevel());
            // When no level entry matches the entity's level, the level text stays empty and both
            // text colours keep their previous values.
            LevelInfo.LevelSetInfo setinfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN,BloodOxygenFragment.this.entity.getLevel());
            if (setinfo != null) {
                Log.d(TAG,"setTextUpdate,5");
                strLevel = context.getString(setinfo.GetResultRes());
                tvValue_Dashboard.setTextColor(setinfo.GetTextColor());
                tvLevel_Dashboard.setTextColor(setinfo.GetTextColor());
            }
        }
        // All four texts are set on every pass, so values from an earlier reading never linger
        // once the entity changes or is cleared.
        tvLevel_Dashboard.setText(strLevel);
        tvValue_Dashboard.setText(strValue);
        tvPulse_Dashboard.setText(strPulse);
        tvTime_Dashboard.setText(strTime);
    }
    @Override
    public void onResume() {
        Log.d(TAG,"setTextUpdate,A");
        // Redraws on each resume so that an entity stored while the view was absent, or changed
        // while the fragment was hidden, is shown.
        msgPostUpdate();
        super.onResume();
    }
}
