/*
 * Shows the latest blood pressure reading on a dial and in text fields, and opens other screens
 * from its tiles. initView wires the views, sets up the dial and the level legend colours, and
 * stores the text fields' default colours. setEntity and clearData replace the reading and post a
 * message, so setTextUpdate redraws on the handler's thread. setTextUpdate does nothing until the
 * views exist, which is why onResume posts one more update. A tap on the dial hands the current
 * reading to the detail screen through the shared Constants.list_RecordDetailEntity.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.util.ArrayList;

public class BloodPressureFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private static final String TAG = "BloodPressureFragment";

    /**
     * Filled in initView from getContext and later used by setTextUpdate to load the level text,
     * so it stays null until the view has been created.
     */
    private Context context = null;

    RelativeLayout layoutDashboard;
    BloodPressureDashboardView mDashboardView;

    /**
     * Current reading; null means nothing to show, which both blanks the dashboard and makes a
     * dial tap do nothing. It is written by setEntity and clearData and read on the handler's
     * thread.
     */
    private BloodPressureEventEntity entity;

    private TextView tvLevel_Dashboard;
    private TextView tvValue_Dashboard;
    private TextView tvPulse_Dashboard;
    private TextView tvTime_Dashboard;

    /**
     * Text colours captured right after inflation and restored when the reading is cleared, so
     * level-specific colours do not linger.
     */
    private ColorStateList defaultLevelColors;
    private ColorStateList defaultValueColors;
    private ColorStateList defaultPulseColors;

    private TextView tvColor_Level1;
    private TextView tvColor_Level2;
    private TextView tvColor_Level3;
    private TextView tvColor_Level4;
    private TextView tvColor_Level5;

    private LinearLayout layoutMeasure;
    private LinearLayout layoutReminder;
    private LinearLayout layoutEdit;


    public BloodPressureFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodPressureFragment.
     */
    public static BloodPressureFragment newInstance(String param1, String param2) {
        BloodPressureFragment fragment = new BloodPressureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment without an arguments bundle, so onCreate leaves mParam1 and mParam2
     * null.
     */
    public static BloodPressureFragment newInstance() {
        return new BloodPressureFragment();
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
        View view = inflater.inflate(R.layout.layout_blood_pressure,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        context = getContext();

        layoutDashboard = view.findViewById(R.id.layout_dashboard);
        // The dial tile opens the detail pager for the current reading. The shared list is cleared
        // first so the pager sees exactly one entry, which is why index 0 is passed as the
        // selected page.
        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity == null)
                    return;

                Constants.list_RecordDetailEntity.clear();

                OverviewEntity overviewEntity = new OverviewEntity();
                overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE);
                overviewEntity.setDbid(entity.getDbid());
                overviewEntity.setSavetype(entity.getSavetype());
                overviewEntity.setBloodPressureEventEntity(entity);
                // A reading whose end value is still 0 is flagged real-time; any non-zero end
                // marks it as not real-time.
                if(entity.getEnd() != 0)
                    overviewEntity.setRealTime(false);
                else
                    overviewEntity.setRealTime(true);
                overviewEntity.setCustomRecordEntity(entity.getCustomRecordEntity());
                overviewEntity.setSurveyRecordModPost(true);
                Constants.list_RecordDetailEntity.add(overviewEntity);

                Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                intent.putExtra("recorddetail_selindex",0);
                startActivity(intent);
            }
        });

        mDashboardView = (BloodPressureDashboardView)view.findViewById(R.id.bloodpressure_circle_view);

        // The three tiles below each delegate to a Constants helper with the current context and
        // the same second argument, 1.
        layoutMeasure = view.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterHistoryActivity(getContext(),1);
            }
        });

        layoutReminder = view.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterSurveyReminderActivity(getContext(),1);
            }
        });

        layoutEdit = view.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterRecordEditActivity(getContext(),1);
            }
        });

        // Level entries 1 through 5 supply the five colours, so the list must hold at least six
        // entries or get throws IndexOutOfBoundsException; entry 0 is never used for the dial or
        // the legend.
        ArrayList<LevelInfo.LevelSetInfo> list = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE);
        int dashvalues[] = {20,80,60,30,30};
        int dashcolor[] = {
                list.get(1).GetTextColorRes(),
                list.get(2).GetTextColorRes(),
                list.get(3).GetTextColorRes(),
                list.get(4).GetTextColorRes(),
                list.get(5).GetTextColorRes(),
        };

        // Initial dial layout, used until a reading arrives. setTextUpdate replaces it with a
        // different start and segment widths whenever a non-null reading is drawn, and clearData
        // does not restore this one.
        mDashboardView.initDash(30,dashvalues,dashcolor);

        tvLevel_Dashboard = (TextView) view.findViewById(R.id.tv_blood_level);
        tvValue_Dashboard = (TextView) view.findViewById(R.id.tv_blood_value);
        tvPulse_Dashboard = (TextView) view.findViewById(R.id.tv_blood_pulse);
        tvTime_Dashboard = (TextView) view.findViewById(R.id.tv_blood_surveytime);

        // These must be read before any setTextColor call; otherwise the stored defaults would
        // already be a level colour.
        defaultLevelColors = tvLevel_Dashboard.getTextColors();
        defaultValueColors = tvValue_Dashboard.getTextColors();
        defaultPulseColors = tvPulse_Dashboard.getTextColors();

        tvColor_Level1 = view.findViewById(R.id.tv_bloodpressure_level1_color);
        tvColor_Level2 = view.findViewById(R.id.tv_bloodpressure_level2_color);
        tvColor_Level3 = view.findViewById(R.id.tv_bloodpressure_level3_color);
        tvColor_Level4 = view.findViewById(R.id.tv_bloodpressure_level4_color);
        tvColor_Level5 = view.findViewById(R.id.tv_bloodpressure_level5_color);

        // Each legend swatch takes the colour of the matching level entry, in the same 1 to 5
        // order as the dial segments.
        tvColor_Level1.setBackground(Constants.getRoundRectDrawable(40,getResources().getColor(list.get(1).GetTextColorRes()),true,10));
        tvColor_Level2.setBackground(Constants.getRoundRectDrawable(40,getResources().getColor(list.get(2).GetTextColorRes()),true,10));
        tvColor_Level3.setBackground(Constants.getRoundRectDrawable(40,getResources().getColor(list.get(3).GetTextColorRes()),true,10));
        tvColor_Level4.setBackground(Constants.getRoundRectDrawable(40,getResources().getColor(list.get(4).GetTextColorRes()),true,10));
        tvColor_Level5.setBackground(Constants.getRoundRectDrawable(40,getResources().getColor(list.get(5).GetTextColorRes()),true,10));

    }

    /**
     * Can be called before the view exists: the value is kept and drawn once setTextUpdate finds
     * the text views, at the latest from onResume.
     */
    public void setEntity(BloodPressureEventEntity new_entity)
    {
        this.entity = new_entity;
        msgPostUpdate();
    }

    public void clearData()
    {
        this.entity = null;
        msgPostUpdate();
    }

   /**
    * Created in the field initialiser with the no-argument Handler constructor, so it is bound to
    * the Looper of the thread that constructs the fragment. All redraws run there, whichever
    * thread calls msgPostUpdate.
    */
   private Handler mHandlerUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setTextUpdate();
        }
    };

    /**
     * Each call queues a separate message, so several quick calls cause several redraws, each
     * using whatever entity holds when that message is handled.
     */
    public void msgPostUpdate()
    {
        Message msg = mHandlerUpdate.obtainMessage();
        mHandlerUpdate.sendMessage(msg);
    }

    public void setTextUpdate()
    {
        // Before onCreateView these fields are null; returning here keeps the reading pending
        // instead of failing.
        if(tvLevel_Dashboard == null || tvValue_Dashboard == null ||
                tvPulse_Dashboard == null || tvTime_Dashboard == null)
            return;

        String level = "";
        String blood_high = "";
        String blood_low = "";
        String pulse = "";
        String surveytime = "";

        if(entity != null) {

            blood_high = String.valueOf(entity.getSystolic());
            blood_low = String.valueOf(entity.getDiastolic());
            pulse = String.valueOf(entity.getPulserate());
            surveytime = entity.getSurveytime();

            // pos stays 0 when the level matches none of the five cases, so the needle goes to the
            // same place as when there is no reading.
            int pos = 0;

            ArrayList<LevelInfo.LevelSetInfo> list = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE);

            // Segment widths following the start value 70 passed below. The running sums give
            // segment starts 70, 89, 138, 158 and 178, which are exactly the base values added in
            // the switch cases, so these two places must change together.
            int dashvalues[] = {19,49,20,20,30};

            int dashcolor[] = {
                    list.get(1).GetTextColorRes(),
                    list.get(2).GetTextColorRes(),
                    list.get(3).GetTextColorRes(),
                    list.get(4).GetTextColorRes(),
                    list.get(5).GetTextColorRes(),
            };

            mDashboardView.initDash(70,dashvalues,dashcolor);

            // Needle position within the segment of the current level, clamped to the segment width
            switch (entity.getLevel()) {
                case LevelInfo.LEVEL_BLOODPRESSURE_LOW:
                {
                    // Example: systolic 85 and diastolic 65 give (5 + 5*19)/30 = 100/30 = 3 with
                    // integer division, so pos = 73. Readings above 90/70 make angle negative,
                    // which puts the needle at the segment start.
                    int angle = ((90 - entity.getSystolic()) + (70 - entity.getDiastolic()) * 19) / 30;
                    pos = 70 + ((angle < 0) ? 0 : ((angle > 19) ? 19 : angle));
                    break;
                }

                case LevelInfo.LEVEL_BLOODPRESSURE_NORMAL:
                {
                    // Example: 120/80 gives (19 + 9*49)/80 = 460/80 = 5, so pos = 94. The
                    // diastolic difference is multiplied by the segment width, so it outweighs the
                    // systolic difference.
                    int angle = ((139 - entity.getSystolic()) + (89 - entity.getDiastolic()) * 49) / 80;
                    pos = 89 + ((angle < 0) ? 0 : ((angle > 49) ? 49 : angle));
                    break;
                }

                case LevelInfo.LEVEL_BLOODPRESSURE_MILD:
                {
                    int angle = ((159 - entity.getSystolic()) + (99 - entity.getDiastolic()) * 20) / 30;
                    pos = 138 + ((angle < 0) ? 0 : ((angle > 20) ? 20 : angle));
                    break;
                }

                case LevelInfo.LEVEL_BLOODPRESSURE_MODERATE:
                {
                    int angle = ((179 - entity.getSystolic()) + (109 - entity.getDiastolic()) * 20) / 30;
                    pos = 158 + ((angle < 0) ? 0 : ((angle > 20) ? 20 : angle));
                    break;
                }

                case LevelInfo.LEVEL_BLOODPRESSURE_SEVERE: {
                    // Example: 190/120 gives (10 + 10*30)/30 = 310/30 = 10, so pos = 188, inside
                    // the last segment that starts at 178.
                    int angle = ((200-entity.getSystolic())+(130-entity.getDiastolic())*30)/30;
                    pos = 178+((angle<0)?0:((angle>30)?30:angle));
                    break;
                }
            }

            mDashboardView.setAngle(pos);


            //level
            LevelInfo.LevelSetInfo levelinfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE, entity.getLevel());
            // If no level entry is found, the level text stays empty and the three text colours
            // keep whatever they had after the previous redraw.
            if (levelinfo != null) {
                level = context.getString(levelinfo.GetResultRes());
                tvLevel_Dashboard.setTextColor(levelinfo.GetTextColor());
                tvValue_Dashboard.setTextColor(levelinfo.GetTextColor());
                tvPulse_Dashboard.setTextColor(levelinfo.GetTextColor());
            }
        } else {
            // With no reading, the dial keeps its last segment layout; only the needle is reset to
            // 0 and the colours to the stored defaults.
            mDashboardView.setAngle(0);
            tvLevel_Dashboard.setTextColor(defaultLevelColors);
            tvValue_Dashboard.setTextColor(defaultValueColors);
            tvPulse_Dashboard.setTextColor(defaultPulseColors);
        }


        tvLevel_Dashboard.setText(level);
        // With no reading this shows just "/", since both parts are empty strings.
        tvValue_Dashboard.setText(blood_high + "/" + blood_low);
        tvPulse_Dashboard.setText(pulse);
        tvTime_Dashboard.setText(surveytime);
    }

    @Override
    public void onResume() {
        // The message is handled later on the looper, after the view exists, so a reading passed
        // in while there was no view gets drawn on resume.
        msgPostUpdate();
        super.onResume();
    }
}
