/*
 * Shows the current uric acid record on a dial with its level, value and time, and opens the
 * detail, history, reminder and edit screens. setEntity and clearData swap the displayed record
 * and post a message. The handler then runs setTextUpdate, which draws nothing until initView has
 * found the views. onResume posts the same message, so a record set before the view existed still
 * appears. Tapping the dial puts a single OverviewEntity into the shared
 * Constants.list_RecordDetailEntity and opens the detail pager on it.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UricAcidFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UricAcidFragment extends Fragment {

    private static final String TAG = "UricAcidFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    RelativeLayout layoutDashboard;
    BloodPressureDashboardView mDashboardView;

    /**
     * Captured in initView and later used by setTextUpdate to resolve the level's result string.
     */
    private Context context = null;

    private TextView tvLevel_Dashboard;
    private TextView tvValue_Dashboard;
    private TextView tvTime_Dashboard;

    private TextView tvColor_Level1;
    private TextView tvColor_Level2;
    private TextView tvColor_Level3;

    private LinearLayout layoutMeasure;
    private LinearLayout layoutReminder;
    private LinearLayout layoutEdit;

    /**
     * The record currently shown. When it is null the texts are blanked and tapping the dial does
     * nothing.
     */
    private UricAcidEventEntity entity = null;

    public UricAcidFragment() {
        // Required empty public constructor
    }

    public static UricAcidFragment newInstance(String param1, String param2) {
        UricAcidFragment fragment = new UricAcidFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static UricAcidFragment newInstance() {
        UricAcidFragment fragment = new UricAcidFragment();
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
        View view = inflater.inflate(R.layout.fragment_uric_acid, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){

        context = getContext();

        layoutDashboard = view.findViewById(R.id.layout_dashboard);
        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity != null) {

                    // The shared static list is cleared first, so the detail activity receives
                    // exactly one record, which matches the selected index 0 passed below.
                    Constants.list_RecordDetailEntity.clear();
                    OverviewEntity detailEntity = new OverviewEntity();

                    detailEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_URIC_ACID);
                    detailEntity.setDbid(entity.getDbid());
                    detailEntity.setSavetype(entity.getSavetype());
                    detailEntity.setUricAcidEventEntity(entity);
                    // A record with an end value of 0 is marked real-time, and any non-zero end
                    // marks it as not real-time.
                    if (entity.getEnd() != 0) {
                        detailEntity.setRealTime(false);
                    } else {
                        detailEntity.setRealTime(true);
                    }
                    detailEntity.setCustomRecordEntity(entity.getCustomRecordEntity());
                    detailEntity.setSurveyRecordModPost(true);

                    Constants.list_RecordDetailEntity.add(detailEntity);

                    Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                    intent.putExtra("recorddetail_selindex", 0);
                    startActivity(intent);
                }
            }
        });

        ArrayList<LevelInfo.LevelSetInfo> levelSetList = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_URIC_ACID);

        mDashboardView = view.findViewById(R.id.uricacid_circle_view);
        int[] mHighLightColors = { levelSetList.get(1).GetTextColorRes(),
                levelSetList.get(2).GetTextColorRes(),
                levelSetList.get(3).GetTextColorRes()};
        // This is the default dial configuration. setTextUpdate replaces it with a sex-specific
        // one once a record and a member with sex 0 or 1 are present.
        int[] mLabelPostion = { 200, 220, 180 };
        mDashboardView.initDash(0, mLabelPostion, mHighLightColors);

        tvLevel_Dashboard = view.findViewById(R.id.tv_uricacid_level);
        tvValue_Dashboard = view.findViewById(R.id.tv_uricacid_value);
        tvTime_Dashboard = view.findViewById(R.id.tv_uricacid_surveytime);

        tvColor_Level1 = (TextView)view.findViewById(R.id.tv_uricacid_level1_color);
        tvColor_Level2 = (TextView)view.findViewById(R.id.tv_uricacid_level2_color);
        tvColor_Level3 =(TextView)view.findViewById(R.id.tv_uricacid_level3_color);

        // The three legend swatches use level set entries 1 to 3, the same order as the dial's
        // highlight colours, so each swatch matches its dial segment.
        tvColor_Level1.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(levelSetList.get(1).GetTextColorRes()), true, 10));
        tvColor_Level2.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(levelSetList.get(2).GetTextColorRes()), true, 10));
        tvColor_Level3.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(levelSetList.get(3).GetTextColorRes()), true, 10));

        layoutMeasure = view.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same code, 11, is passed to the history, reminder and edit launchers.
                Constants.enterHistoryActivity(getContext(), 11);
            }
        });
        layoutReminder = view.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterSurveyReminderActivity(getContext(), 11);
            }
        });
        layoutEdit = view.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterRecordEditActivity(getContext(), 11);
            }
        });
    }

    /**
     * The update is posted rather than run directly, so setTextUpdate runs on the handler's looper
     * thread whatever thread calls this.
     */
    public void setEntity(UricAcidEventEntity entity){
        this.entity = entity;
        msgPostUpdate();
    }

    public void clearData(){
        this.entity = null;
        msgPostUpdate();
    }

    public void msgPostUpdate()
    {
        Message msg = mHandlerUpdate.obtainMessage();
        mHandlerUpdate.sendMessage(msg);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, which is where each posted update runs.
     */
    private Handler mHandlerUpdate = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setTextUpdate();
        }
    };

    public void setTextUpdate(){

        // The text views are null until initView runs. An update arriving earlier does nothing,
        // and onResume posts again later.
        if(tvLevel_Dashboard != null && tvValue_Dashboard != null && tvTime_Dashboard != null) {
            String strValue = "";
            String strLevel = "";
            String strTime = "";

            if (entity != null) {
                // Concentration is shown as plain string concatenation with no unit or rounding.
                strValue = "" + entity.getConcentration();
                strTime = entity.getSurveytime();

                SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
                // With no selected member, or a sex other than 0 or 1, the dial keeps its previous
                // configuration and its angle is not moved. Only the texts change.
                if (surveyMemberEntity != null) {
                    // Dashboard segments depend on the selected member's sex
                    if (surveyMemberEntity.getSex() == 0) {
                        ArrayList<LevelInfo.LevelSetInfo> levelSetList = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_URIC_ACID);
                        int[] mLabelPostion = { 201, 220, 80 };
                        int[] mHighLightColors = { levelSetList.get(1).GetTextColorRes(),
                                levelSetList.get(2).GetTextColorRes(),
                                levelSetList.get(3).GetTextColorRes()};
                        mDashboardView.initDash(0, mLabelPostion, mHighLightColors);
                        mDashboardView.setAngle(entity.getConcentration());
                    }
                    else if ( 1 == surveyMemberEntity.getSex() ) {
                        ArrayList<LevelInfo.LevelSetInfo> levelSetList = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_URIC_ACID);
                        int[] mLabelPostion = { 141, 220, 140 };
                        int[] mHighLightColors = { levelSetList.get(1).GetTextColorRes(),
                                levelSetList.get(2).GetTextColorRes(),
                                levelSetList.get(3).GetTextColorRes()};
                        mDashboardView.initDash(0, mLabelPostion, mHighLightColors);
                        mDashboardView.setAngle(entity.getConcentration());
                    }
                }

                // If no level set entry matches the record's level, the level text stays empty and
                // both text colours keep whatever they last held.
                LevelInfo.LevelSetInfo levelInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_URIC_ACID, entity.getLevel());
                if (levelInfo != null) {
                    strLevel = context.getString(levelInfo.GetResultRes());
                    tvValue_Dashboard.setTextColor(levelInfo.GetTextColor());
                    tvLevel_Dashboard.setTextColor(levelInfo.GetTextColor());
                }
            }

            // When entity is null all three texts become empty strings, but the dial and text
            // colours are left as they were.
            tvLevel_Dashboard.setText(strLevel);
            tvValue_Dashboard.setText(strValue);
            tvTime_Dashboard.setText(strTime);
        }
    }

    @Override
    public void onResume() {
        // Redraws on every resume, which picks up a record set while the views did not yet exist,
        // as well as any change in the selected member.
        msgPostUpdate();
        super.onResume();
    }
}
