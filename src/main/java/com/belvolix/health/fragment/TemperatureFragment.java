/*
 * Shows one body temperature record on a dial dashboard with level text, value and survey time,
 * and opens detail, history, reminder and edit screens from its tap areas. Callers push data
 * through setEntity or clearData. Those two methods, and onResume, post a message to a Handler
 * whose handleMessage calls setTextUpdate, which redraws the views from the current entity field.
 * initView runs from onCreateView, and setTextUpdate does nothing until it has found the text
 * views. Static state in Constants supplies real-time records and carries the chosen record to the
 * detail screen.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.util.ArrayList;

public class TemperatureFragment extends Fragment
{

    private static final String TAG = "TemperatureFragment";

    /**
     * Bundle keys used by newInstance(String, String) to store the two parameters and by onCreate
     * to read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context context = null;
    RelativeLayout layoutDashboard;
    BloodPressureDashboardView mDashboardView;
    /**
     * Record currently shown; null means the dashboard is shown empty.
     */
    private TemperatureEventEntity entity = null;
    private TextView tvLevel_Dashboard, tvValue_Dashboard,tvTime_Dashboard;
    /**
     * Captured in initView before any level colour is applied, so an empty dashboard can go back
     * to the layout's own colours.
     */
    private ColorStateList defaultLevelColors, defaultValueColors;
    private LinearLayout layoutMeasure, layoutReminder, layoutEdit;
    private TextView tvColor_Level2, tvColor_Level3,  tvColor_Level4, tvColor_Level5;
    /**
     * Messages carry no data: any message triggers a full refresh from the fields, so several
     * quick posts simply redraw the same state more than once.
     */
    private Handler mHandlerUpdate = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setTextUpdate();
        }
    };

    public TemperatureFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TemperatureFragment.
     */
    public static TemperatureFragment newInstance(String param1, String param2)
    {
        TemperatureFragment fragment = new TemperatureFragment();
        Bundle args = new Bundle();
        // Parameters go into the arguments Bundle rather than fields, so they are still there when
        // the fragment is re-created and onCreate reads them again.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments are set, so onCreate leaves mParam1 and mParam2 null.
     */
    public static TemperatureFragment newInstance()
    {
        TemperatureFragment fragment = new TemperatureFragment();
        return fragment;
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
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_temperature, container, false);
        initView(view);
        return view;
    }

    private void initView(View v)
    {
        // Kept for the getString call in setTextUpdate.
        context = getContext();
        layoutDashboard = v.findViewById(R.id.layout_dashboard);

        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while no record is shown.
                if(entity != null) {
                    // The shared list is cleared so the single record added below sits at index 0,
                    // the index passed in the intent extra.
                    Constants.list_RecordDetailEntity.clear();
                    OverviewEntity tempEntity = new OverviewEntity();
                    tempEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_TEMPERATURE);
                    tempEntity.setDbid(entity.getDbid());
                    tempEntity.setSavetype(entity.getSavetype());
                    tempEntity.setTemperatureEventEntity(entity);
                    // An end value of 0 marks the record as real-time; any other value marks it as
                    // not real-time.
                    if (entity.getEnd() != 0) {
                        tempEntity.setRealTime(false);
                    } else {
                        tempEntity.setRealTime(true);
                    }

                    tempEntity.setCustomRecordEntity(entity.getCustomRecordEntity());
                    tempEntity.setSurveyRecordModPost(true);
                    Constants.list_RecordDetailEntity.add(tempEntity);
                    Intent intent = new Intent(TemperatureFragment.this.getContext(), RecordDetailViewPagerActivity.class);
                    intent.putExtra("recorddetail_selindex", 0);
                    startActivity(intent);
                }
            }
        });
        // Indices 1 to 4 of this list are read here and below, so it must hold at least five
        // entries; index 0 is not used.
        ArrayList<LevelInfo.LevelSetInfo> list = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_TEMPERATURE);
        mDashboardView = v.findViewById(R.id.temperature_circle_view);
        // Starting dial segments shown until a record arrives. setTextUpdate re-initialises the
        // dial with other numbers only when an entity is present, so clearing data keeps the last
        // dial layout.
        int [] anglelist = {30,100,60,30};
        int [] colorlist = {list.get(1).GetTextColorRes(),list.get(2).GetTextColorRes(),
                list.get(3).GetTextColorRes(),list.get(4).GetTextColorRes()};
        mDashboardView.initDash(30, anglelist, colorlist);
        tvLevel_Dashboard = v.findViewById(R.id.tv_temperature_level);
        tvValue_Dashboard = v.findViewById(R.id.tv_temperature_value);
        tvTime_Dashboard = v.findViewById(R.id.tv_temperature_surveytime);
        defaultLevelColors = tvLevel_Dashboard.getTextColors();
        defaultValueColors = tvValue_Dashboard.getTextColors();
        tvColor_Level2 = v.findViewById(R.id.tv_temperature_level2_color);
        tvColor_Level3 = v.findViewById(R.id.tv_temperature_level3_color);
        tvColor_Level4 = v.findViewById(R.id.tv_temperature_level4_color);
        tvColor_Level5 = v.findViewById(R.id.tv_temperature_level5_color);
        // Legend swatches use the same four colour resources as the dial segments, in the same
        // order: list entries 1 to 4 for levels 2 to 5.
        tvColor_Level2.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(list.get(1).GetTextColorRes()), true, 10));
        tvColor_Level3.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(list.get(2).GetTextColorRes()), true, 10));
        tvColor_Level4.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(list.get(3).GetTextColorRes()), true, 10));
        tvColor_Level5.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(list.get(4).GetTextColorRes()), true, 10));
        layoutMeasure = v.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same code 5 is passed to all three Constants helpers.
                Constants.enterHistoryActivity(TemperatureFragment.this.getContext(), 5);
            }
        });

        layoutReminder = v.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterSurveyReminderActivity(TemperatureFragment.this.getContext(), 5);
            }
        });

        layoutEdit = v.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterRecordEditActivity(TemperatureFragment.this.getContext(), 5);
            }
        });
    }

    public void setEntity(TemperatureEventEntity entity)
    {
        this.entity =  entity;
        // The argument is dereferenced here, so setEntity must not be given null; use clearData to
        // empty the dashboard.
        Log.d(TAG, "TemperaturesetDataSourcesetEntity,1,devModel," + this.entity.getDevmodel());
        // If no member matches the record's member id, the given record is shown unchanged.
        SurveyMemberEntity surveyMemberEntity =  Constants.findSurveyMember(entity.getSurveyMemberID());
        if(surveyMemberEntity != null)
        {
            // Prefer the newest real-time temperature record of this member if it is more recent
            for(int i = 0; i < Constants.list_RealTimeSurveyEntity.size(); i++)
            {
                if(Constants.list_RealTimeSurveyEntity.get(i).getSurveyType() == DeviceModel.HTC_NET_HEALTH_TEMPERATURE &&
                        Constants.list_RealTimeSurveyEntity.get(i).getSurveyMemberID() == surveyMemberEntity.getDbid()) {
                    // Only the last element of the member's real-time temperature list is
                    // compared, and it replaces the given entity only when its dbid is strictly
                    // larger. A matching entry with an empty list is skipped; the loop stops at the
                    // first other matching entry even if it is not newer.
                    if(Constants.list_RealTimeSurveyEntity.get(i).list_TemperatureEventEntity.isEmpty()) {
                        continue;
                    }
                    TemperatureEventEntity entityTemp = Constants.list_RealTimeSurveyEntity.get(i).list_TemperatureEventEntity.get(
                            Constants.list_RealTimeSurveyEntity.get(i).list_TemperatureEventEntity.size() - 1
                    );
                    // Example: if the given record has dbid 10 and the real-time list ends with
                    // dbid 12, the real-time record is shown; if it ends with dbid 8, the given
                    // record stays.
                    if(entityTemp.getDbid() > entity.getDbid()) this.entity = entityTemp;
                    break;
                }
            }
        }
        Log.d(TAG, "TemperaturesetDataSourcesetEntity,2,devModel," + this.entity.getDevmodel());
        // Posted only after the final choice of record, so the refresh draws that choice.
        msgPostUpdate();
    }

    public void clearData() {
        entity = null;
        msgPostUpdate();
    }

    public void msgPostUpdate()
    {
        // obtainMessage takes a message from the shared pool instead of allocating a new one.
        Message message = mHandlerUpdate.obtainMessage();
        mHandlerUpdate.sendMessage(message);
    }
    public void setTextUpdate()
    {
        // These views are null until initView has run. A post made before the view exists just
        // returns, the entity field keeps its value, and the post from onResume draws it later.
        if(tvLevel_Dashboard != null && tvValue_Dashboard != null && tvTime_Dashboard != null) {
            String strLevel = "", strValue = "", strSurveyTime = "";
            // With no entity, all three texts are set to empty strings, the needle goes back to 0
            // and the text colours to their defaults.
            if (entity != null) {
                // Temperatures are stored in hundredths of a degree: 3650 becomes 36.5f, shown as
                // "36.5".
                strValue = String.valueOf(entity.getTemperature() / (float)100.0);
                strSurveyTime = entity.getSurveytime();
                ArrayList<LevelInfo.LevelSetInfo> list = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_TEMPERATURE);
                int [] anglelist = {220,70,190,190};
                int [] colorlist = {list.get(1).GetTextColorRes(),list.get(2).GetTextColorRes(),
                        list.get(3).GetTextColorRes(),list.get(4).GetTextColorRes()};
                // The dial is rebuilt on every update with a base of 3500 and four new segment
                // sizes. The needle is then set to the raw hundredths value, for example 3650.
                mDashboardView.initDash(3500, anglelist, colorlist);
                mDashboardView.setAngle(entity.getTemperature());
                // If no level entry matches, the level text stays empty and the value and level
                // colours are not changed, so they keep whatever colour they had before.
                LevelInfo.LevelSetInfo info = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_TEMPERATURE, entity.getLevel());
                if(info != null) {
                    strLevel = context.getString(info.GetResultRes());
                    tvValue_Dashboard.setTextColor(info.GetTextColor());
                    tvLevel_Dashboard.setTextColor(info.GetTextColor());
                }
            } else {
                mDashboardView.setAngle(0);
                tvLevel_Dashboard.setTextColor(defaultLevelColors);
                tvValue_Dashboard.setTextColor(defaultValueColors);
            }

            tvLevel_Dashboard.setText(strLevel);
            tvValue_Dashboard.setText(strValue);
            tvTime_Dashboard.setText(strSurveyTime);
        }
    }

    @Override
    public void onResume() {
        // The message is sent before super.onResume, but the Handler processes it only after this
        // method returns, so the refresh runs against the created views.
        msgPostUpdate();
        super.onResume();
    }
}
