/*
 * Shows the latest weight record as a gauge with level, weight, BMI and time text, a four-colour
 * legend, and rows that open history, reminder and edit screens with code 9. setEntity, clearData
 * and onResume each post a message to a Handler owned by the fragment. That handler calls
 * setTextUpdate, which redraws from the current entity field. setTextUpdate does nothing until
 * initView has found the views, so setEntity may be called before the view exists and the change
 * shows on the next update. Tapping the gauge with a record present puts a single OverviewEntity
 * into the shared Constants.list_RecordDetailEntity and opens RecordDetailViewPagerActivity at
 * index 0.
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
import com.belvolix.health.entity.WeightEventEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.util.ArrayList;

//-----------------------------------------------------------------------------------------------------------
//体重概览view
//-----------------------------------------------------------------------------------------------------------
public class WeightFragment extends Fragment {
    private static final String TAG = "WeightFragment";

    /**
     * Bundle keys written by newInstance(String, String) and read in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // ---常量变量定义-----------------------------
    private Context context = null;

    /**
     * The record on display; null means empty texts and no reaction to taps on the gauge.
     */
    private WeightEventEntity entity = null;

    private String mParam1;
    private String mParam2;

    // ---控件变量-------------------------------------
    BloodPressureDashboardView mDashboardView;
    /**
     * setTextUpdate writes only when all four of these are non-null, which holds only after
     * initView.
     */
    private TextView tvLevel_Dashboard;
    private TextView tvValue_Dashboard;
    private TextView tvBMI_Dashboard;
    private TextView tvTime_Dashboard;
    /**
     * Colour swatches of the legend, one per weight level.
     */
    private TextView tvColor_Level1;
    private TextView tvColor_Level2;
    private TextView tvColor_Level3;
    private TextView tvColor_Level4;

    private LinearLayout layoutMeasure;
    private LinearLayout layoutReminder;
    private LinearLayout layoutEdit;

    RelativeLayout layoutDashboard;

    public WeightFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WeightFragment.
     */
    public static WeightFragment newInstance(String param1, String param2) {
        // Passes both strings through the arguments Bundle so they survive recreation.
        WeightFragment fragment = new WeightFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments, so onCreate leaves both params null.
     */
    public static WeightFragment newInstance() {
        WeightFragment fragment = new WeightFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because the no-argument factory leaves getArguments() null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_weight, container, false);

        initView(view);

        return view;
    }

    private void initView(View view){
        // Cached for the getString call in setTextUpdate, which relies on initView having run.
        context = this.getContext();

        // Dashboard rootview
        layoutDashboard = (RelativeLayout) view.findViewById(R.id.layout_dashboard);
        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 启动详情viewpager
                if(entity != null){
                    // Clearing first leaves exactly one record in the shared list, which matches
                    // the selection index 0 passed to the activity.
                    Constants.list_RecordDetailEntity.clear();
                    OverviewEntity overviewEntity = new OverviewEntity();
                    overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BODY_SCALE);
                    overviewEntity.setDbid(entity.getDbid());
                    overviewEntity.setSavetype(entity.getSavetype());
                    overviewEntity.setWeightEventEntity(entity);
                    // A nonzero end value marks the record as not real-time; 0 marks it as
                    // real-time.
                    if(entity.getEnd() != 0)
                        overviewEntity.setRealTime(false);
                    else
                        overviewEntity.setRealTime(true);
                    overviewEntity.setCustomRecordEntity(entity.getCustomRecordEntity());
                    overviewEntity.setSurveyRecordModPost(true);
                    Constants.list_RecordDetailEntity.add(overviewEntity);

                    Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                    //向下个activity传递的数据
                    intent.putExtra("recorddetail_selindex", 0);
                    startActivity(intent);
                }
            }
        });

        // Entries 1 to 4 give the colours for the gauge segments and legend swatches, in level
        // order.
        ArrayList<LevelInfo.LevelSetInfo> list = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BODY_SCALE);

        mDashboardView = (BloodPressureDashboardView) view.findViewById(R.id.weight_circle_view);
        // The gauge's values before any record is shown. Each value pairs with the colour at the
        // same position in arrayColor; setTextUpdate replaces both arrays once a record arrives.
        int[] arrayLevel = {
                30,
                100,
                60,
                30
        };
        int[] arrayColor = {
                list.get(1).GetTextColorRes(),
                list.get(2).GetTextColorRes(),
                list.get(3).GetTextColorRes(),
                list.get(4).GetTextColorRes()
        };
        // Draws the empty gauge straight away so it has segments before the first update.
        mDashboardView.initDash(30, arrayLevel, arrayColor);

        tvLevel_Dashboard = (TextView) view.findViewById(R.id.tv_weight_level);
        tvValue_Dashboard = (TextView) view.findViewById(R.id.tv_weight_value);
        tvBMI_Dashboard = (TextView) view.findViewById(R.id.tv_weight_bmi);
        tvTime_Dashboard = (TextView) view.findViewById(R.id.tv_weight_surveytime);

        tvColor_Level1 = (TextView) view.findViewById(R.id.tv_weight_level1_color);
        tvColor_Level2 = (TextView) view.findViewById(R.id.tv_weight_level2_color);
        tvColor_Level3 = (TextView) view.findViewById(R.id.tv_weight_level3_color);
        tvColor_Level4 = (TextView) view.findViewById(R.id.tv_weight_level4_color);
        // Each swatch uses the same level-info entry as the gauge segment at that position, so the
        // legend matches the gauge colours.
        tvColor_Level1.setBackground(
                Constants.getRoundRectDrawable(
                        40,
                        getResources().getColor(list.get(1).GetTextColorRes()),
                        true,
                        10));
        tvColor_Level2.setBackground(
                Constants.getRoundRectDrawable(
                        40,
                        getResources().getColor(list.get(2).GetTextColorRes()),
                        true,
                        10));
        tvColor_Level3.setBackground(
                Constants.getRoundRectDrawable(
                        40,
                        getResources().getColor(list.get(3).GetTextColorRes()),
                        true,
                        10));
        tvColor_Level4.setBackground(
                Constants.getRoundRectDrawable(
                        40,
                        getResources().getColor(list.get(4).GetTextColorRes()),
                        true,
                        10));

        layoutMeasure = (LinearLayout)view.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same code 9 is passed to all three navigation helpers.
                Constants.enterHistoryActivity(getContext(), 9);
            }
        });

        layoutReminder = (LinearLayout)view.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterSurveyReminderActivity(getContext(), 9);
            }
        });

        layoutEdit = (LinearLayout)view.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterRecordEditActivity(getContext(), 9);
            }
        });
    }

    /**
     * Stores the record and only posts a refresh, so the screen changes when the handler runs
     * rather than during this call.
     */
    public void setEntity(WeightEventEntity entity) {
        this.entity = entity;
        msgPostUpdate();
    }

    /**
     * Clearing blanks the texts on the next refresh. The text colours keep those of the last
     * record, because they are set only when a record has a known level.
     */
    public void clearData() {
        this.entity = null;
        msgPostUpdate();
    }

    //------------------------------------
    //通过消息更新界面
    private Handler mHandlerUpdate = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever it holds, triggers a full redraw from the entity field.
            setTextUpdate();
        }
    };

    public void msgPostUpdate(){
        // obtainMessage reuses a pooled Message; no data is attached because the handler reads the
        // fields itself.
        Message msg = mHandlerUpdate.obtainMessage();
        mHandlerUpdate.sendMessage(msg);
    }

    public void setTextUpdate(){
        // Skips the update before the views exist, for example when setEntity is called before
        // onCreateView.
        if (tvLevel_Dashboard != null && tvValue_Dashboard != null && tvBMI_Dashboard != null && tvTime_Dashboard != null) {
            String level = "";
            String weight = "";
            String bmi = "";
            String surveytime = "";

            if (entity != null) {
                // Stored values are in hundredths: a weight of 6850 is shown as "68.5", and a BMI
                // of 2245 below as "22.45".
                weight = String.valueOf((float)entity.getWeight()/100.0);
                surveytime = entity.getSurveytime();
                bmi = String.valueOf((float)entity.getBmi()/100.0);

                //中间图的刻度
                ArrayList<LevelInfo.LevelSetInfo> list = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BODY_SCALE);
                // These values replace the initial ones from initView on every refresh that has a
                // record; the colours are the same entries 1 to 4.
                int[] arrayLevel = {
                        340,
                        540,
                        390,
                        390
                };
                int[] arrayColor = {
                        list.get(1).GetTextColorRes(),
                        list.get(2).GetTextColorRes(),
                        list.get(3).GetTextColorRes(),
                        list.get(4).GetTextColorRes()
                };
                // After this call the needle is set from the raw BMI value in hundredths, not the
                // divided value shown as text.
                mDashboardView.initDash(1500, arrayLevel, arrayColor);

                //根据BMI值，改变Dashboard的指标
                mDashboardView.setAngle(entity.getBmi());

                //bmi的水平文字
                LevelInfo.LevelSetInfo levelsetinfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BODY_SCALE, entity.getLevel());
                // An unknown level gives null here, which leaves the level text empty and the
                // colours unchanged.
                if(levelsetinfo != null){
                    // The level text comes from a string resource, so it follows the device
                    // locale.
                    level = context.getString(levelsetinfo.GetResultRes());//获取文字（国际化）
                    //设置Level的颜色
                    tvValue_Dashboard.setTextColor(levelsetinfo.GetTextColor());
                    tvLevel_Dashboard.setTextColor(levelsetinfo.GetTextColor());
                    tvBMI_Dashboard.setTextColor(levelsetinfo.GetTextColor());
                }
            }

            // The texts are written even without a record, so clearing shows empty strings.
            tvLevel_Dashboard.setText(level);
            tvValue_Dashboard.setText(weight);
            tvBMI_Dashboard.setText(bmi);
            tvTime_Dashboard.setText(surveytime);
        }
    }

    @Override
    public void onResume(){
        // Posting on resume redraws from the current entity once the fragment returns to the
        // screen.
        msgPostUpdate();
        super.onResume();
    }

}
