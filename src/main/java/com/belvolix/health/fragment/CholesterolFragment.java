/*
 * Shows a single cholesterol record on a dashboard dial with its value, level and survey time, and
 * offers links to the history, reminder and record-editing screens. A record arrives through
 * setEntity or is cleared by clearData; both methods, and onResume, post a message to
 * mHandlerUpdate, whose handler calls setTextUpdate. setTextUpdate does nothing until initView has
 * bound the text views. When a record is present, tapping the dashboard packs it into an
 * OverviewEntity, stores that as the only entry in Constants.list_RecordDetailEntity and opens
 * RecordDetailViewPagerActivity at index 0.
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
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CholesterolFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CholesterolFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "CholesterolFragment";

    /**
     * A null value means no record is shown: setTextUpdate blanks the fields and a dashboard tap
     * does nothing.
     */
    private CholesterolEventEntity entity = null;
    RelativeLayout layoutDashboard;

    private LinearLayout layoutMeasure;
    private LinearLayout layoutReminder;
    private LinearLayout layoutEdit;

    private TextView tvColor_Level2;
    private TextView tvColor_Level3;

    private TextView tvLevel_Dashboard;
    private TextView tvValue_Dashboard;
    private TextView tvTime_Dashboard;

    BloodPressureDashboardView mDashboardView;

    private Context context=null;
    DecimalFormat df = new DecimalFormat("0.00");
    public CholesterolFragment() {
    }

    public static CholesterolFragment newInstance(String param1, String param2) {
        CholesterolFragment fragment = new CholesterolFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments; this fragment never reads its arguments in any case.
     */
    public static CholesterolFragment newInstance() {
        CholesterolFragment fragment = new CholesterolFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cholesterol, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        // Cached so that setTextUpdate can resolve level strings later.
        context = this.getContext();

        layoutDashboard = (RelativeLayout) view.findViewById(R.id.layout_dashboard);
        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != entity) {
                    // The shared list is cleared first so the detail screen receives exactly this
                    // record, matching the index 0 extra below.
                    Constants.list_RecordDetailEntity.clear();

                    OverviewEntity overViewEntity = new OverviewEntity();
                    overViewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL);

                    overViewEntity.setDbid(entity.getDbid());
                    overViewEntity.setSavetype(entity.getSavetype());

                    // save this entity into the overview entity
                    overViewEntity.setCholesterolEventEntity(entity);

                    // An end value of 0 marks the record as real-time; any nonzero end marks it as
                    // not real-time.
                    if (entity.getEnd() != 0){
                        overViewEntity.setRealTime(false);
                    }else {
                        overViewEntity.setRealTime(true);
                    }

                    overViewEntity.setCustomRecordEntity(entity.getCustomRecordEntity());
                    overViewEntity.setSurveyRecordModPost(true);

                    Constants.list_RecordDetailEntity.add(overViewEntity);

                    Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                    intent.putExtra("recorddetail_selindex", 0);
                    startActivity(intent);
                }
            }
        });
        ArrayList<LevelInfo.LevelSetInfo> mList =LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL);
        // circle view
        mDashboardView = (BloodPressureDashboardView) view.findViewById(R.id.cholesterol_circle_view);
        {
            // Initial dial ranges; setTextUpdate re-initialises the dial with its own ranges each
            // time a record is shown.
            int[] RangValue = {
                    517,
                    1000
            };

            // Colours come from level entries 1 and 2 as resource IDs, the same entries used for
            // the legend swatches below.
            int[] RangColor = {
                    mList.get(1).GetTextColorRes(),
                    mList.get(2).GetTextColorRes()
            };
            mDashboardView.initDash(0,RangValue,RangColor);
        }
        //define textview
        tvLevel_Dashboard = (TextView) view.findViewById(R.id.tv_cholesterol_level);
        tvValue_Dashboard = (TextView) view.findViewById(R.id.tv_cholesterol_value);
        tvTime_Dashboard = (TextView) view.findViewById(R.id.tv_cholesterol_surveytime);


        // level colors
        tvColor_Level2 = (TextView) view.findViewById(R.id.tv_cholesterol_level2_color);
        tvColor_Level3 = (TextView) view.findViewById(R.id.tv_cholesterol_level3_color);
        // The legend swatches resolve the same level colour resources to colours and use them as
        // rounded backgrounds.
        tvColor_Level2.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(mList.get(1).GetTextColorRes()), true, 10));
        tvColor_Level3.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(mList.get(2).GetTextColorRes()), true, 10));

        layoutMeasure = (LinearLayout) view.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three navigation links pass the same value, 10, to their Constants helpers.
                Constants.enterHistoryActivity(CholesterolFragment.this.getContext(), 10);
            }
        });

        layoutReminder = (LinearLayout) view.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterSurveyReminderActivity(CholesterolFragment.this.getContext(),10);
            }
        });

        layoutEdit = (LinearLayout) view.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterRecordEditActivity(CholesterolFragment.this.getContext(),10);
            }
        });
    }

    /**
     * May be called before the view exists; setTextUpdate then returns early, and the post from
     * onResume renders the record later.
     */
    public void setEntity(CholesterolEventEntity mCholesterolEventEntity) {
        entity = mCholesterolEventEntity;
        msgPostUpdate();
    }
    public void clearData() {
        entity = null;
        msgPostUpdate();
    }

    public void msgPostUpdate() {
        // Going through the handler defers the UI update to that handler's thread instead of
        // running it inline in the caller.
        Message message=mHandlerUpdate.obtainMessage();
        mHandlerUpdate.sendMessage(message);
    }

    /**
     * Created without a Looper argument, so messages are handled on the thread that constructed
     * the fragment.
     */
    private Handler mHandlerUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setTextUpdate();
        }
    };

    public void setTextUpdate(){
        // This guard covers updates posted before initView has run.
        if (null==tvLevel_Dashboard || null== tvValue_Dashboard || null==tvTime_Dashboard) {
            return;
        }
        String str_level = "";
        String str_value = "";
        String str_time = "";

        if (null != entity) {
            // Concentration is stored in hundredths: 523 is shown as "5.23" and 500 as "5.0".
            str_value = String.valueOf(entity.getConcentration() / 100f);
            str_time = entity.getSurveytime();
            {
                ArrayList<LevelInfo.LevelSetInfo> mList =LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL);
                int[] RangValue = {
                        518,
                        1000
                };

                int[] RangColor = {
                        mList.get(1).GetTextColorRes(),
                        mList.get(2).GetTextColorRes()
                };
                // The dial is re-initialised before the angle is set, each time a record is shown.
                mDashboardView.initDash(0,RangValue,RangColor);

                // The angle uses the raw, unscaled concentration, in the same units as the range
                // values.
                mDashboardView.setAngle(entity.getConcentration());
                LevelInfo.LevelSetInfo mLevelSetInfo =LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL,entity.getLevel());
                // If no level matches, the level text stays empty and the text colours keep their
                // previous values.
                if (null != mLevelSetInfo) {
                    str_level = context.getString(mLevelSetInfo.GetResultRes());
                    tvValue_Dashboard.setTextColor(mLevelSetInfo.GetTextColor());
                    tvLevel_Dashboard.setTextColor(mLevelSetInfo.GetTextColor());
                }
            }
        }

        // With a null record all three texts are cleared, but the colours set earlier stay.
        tvLevel_Dashboard.setText(str_level);
        tvValue_Dashboard.setText(str_value);
        tvTime_Dashboard.setText(str_time);
    }

    @Override
    public void onResume() {
        // Re-renders the current record whenever the fragment resumes.
        msgPostUpdate();
        super.onResume();
    }
}
