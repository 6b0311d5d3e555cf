/*
 * Shows blood-pressure statistics: the number of counted readings, the number of normal readings,
 * and a five-bar chart of readings per level. The readings come from the hosting
 * BloodHistoryActivity, so that activity's list must be ready before the fragment is shown.
 * setUserVisibleHint only raises mBSetData. A Handler loop, started in initView every 100 ms and
 * stopped in onDestroyView, sees that flag, runs setData once and clears it. setData sorts the
 * host's entries into the five level lists, writes the two counts and rebuilds the whole chart
 * from scratch on every call.
 */
package com.belvolix.health.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodHistoryActivity;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/***
 *
 * 血压统计
 */
public class BloodCountFragment extends Fragment {
    private static final String TAG = "BloodCountFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private BarChart mBarChartLevel;// 等级显示
    private TextView tvCountValue = null;//总量
    private TextView tvStandard;//达标量
    private List<BloodPressureEventEntity> mListLow = new ArrayList<>();//低血压列表
    private List<BloodPressureEventEntity> mListNormal = new ArrayList<>();//正常列表
    private List<BloodPressureEventEntity> mListHigh1 = new ArrayList<>();//偏高列表
    private List<BloodPressureEventEntity> mListHigh2 = new ArrayList<>();//高血压列表
    private List<BloodPressureEventEntity> mListHigh3 = new ArrayList<>();//很高血压列表
    private String mParam1;
    private String mParam2;
    /**
     * Set by setUserVisibleHint and cleared by mUpdateRunnable. While true, the next 100 ms tick
     * rebuilds the statistics; while false, ticks do nothing.
     */
    public Boolean mBSetData = false;
    Handler mHandler = new Handler();
    Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself before checking the flag, so the loop keeps ticking
            // whether or not there is work. Only removeCallbacks in onDestroyView ends it.
            mHandler.postDelayed(this, 100);
            if (mBSetData) {
                setData();
                // The flag is cleared after setData, so one visibility event gives one rebuild.
                // Both run on the handler's thread, so there is no race with setUserVisibleHint.
                mBSetData = false;
            }
        }
    };

    /**
     * The framework re-creates fragments through this no-argument constructor, so any setup must
     * go through arguments or lifecycle methods.
     */
    public BloodCountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodCountFragment.
     */
    public static BloodCountFragment newInstance(String param1, String param2) {
        // The strings are kept in the arguments Bundle so they survive re-creation. onCreate
        // copies them back into mParam1 and mParam2.
        BloodCountFragment fragment = new BloodCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * No arguments Bundle is set, so getArguments() is null and onCreate leaves both params null.
     */
    public static BloodCountFragment newInstance() {
        BloodCountFragment fragment = new BloodCountFragment();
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
        View view = inflater.inflate(R.layout.fragment_blood_count, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop that initView started, so setData is not called on views being
        // torn down. A later onCreateView starts the loop again.
        mHandler.removeCallbacks(mUpdateRunnable);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The flag can be raised before onCreateView has found the views. Redrawing is therefore
        // left to the polling loop, which only exists once initView has run.
        if (isVisibleToUser) {//可见
            mBSetData = true;
        }
    }

    private void initView(View view){
        mBarChartLevel = (BarChart)view.findViewById(R.id.bar_chart_blood_level);
        tvCountValue = (TextView)view.findViewById(R.id.tv_blood_count_value);//总量
        tvStandard = (TextView)view.findViewById(R.id.tv_blood_count_standard);//达标量


        // The first tick comes 100 ms after the views are bound, so a flag raised earlier is
        // handled then.
        mHandler.postDelayed(mUpdateRunnable, 100);
    }

    /**
     * The host context must be a BloodHistoryActivity, or the cast throws. The five lists are
     * cleared first, so repeated calls never add the same readings twice.
     */
    public void setData(){
        mListLow.clear();
        mListNormal.clear();
        mListHigh1.clear();
        mListHigh2.clear();
        mListHigh3.clear();
        List<BloodPressureEventEntity> mBloodPressureEntityList = ((BloodHistoryActivity)getContext()).getBloodPressureEntityList();
        int number = mBloodPressureEntityList.size();//总量
        int numberDel = 0;
        for(int i = 0; i < number; i++){
            BloodPressureEventEntity loopBloodPressureEventEntity = mBloodPressureEntityList.get(i);
            // Only readings with savetype 0 or 1 count. For example, with 10 readings of which 2
            // have savetype 2, the total shows 8 and those 2 appear in no bar.
            if(0 == loopBloodPressureEventEntity.getSavetype() || 1 == loopBloodPressureEventEntity.getSavetype()){
                numberDel++;
                // A reading with a level outside the five cases still adds to numberDel but to no
                // list. The bar heights can therefore sum to less than the total shown.
                switch(loopBloodPressureEventEntity.getLevel()) {
                    case LevelInfo.LEVEL_BLOODPRESSURE_LOW://低血压
                        mListLow.add(loopBloodPressureEventEntity);
                        break;
                    case LevelInfo.LEVEL_BLOODPRESSURE_NORMAL://正常
                        mListNormal.add(loopBloodPressureEventEntity);
                        break;
                    case LevelInfo.LEVEL_BLOODPRESSURE_MILD://偏高
                        mListHigh1.add(loopBloodPressureEventEntity);
                        break;
                    case LevelInfo.LEVEL_BLOODPRESSURE_MODERATE://高血压
                        mListHigh2.add(loopBloodPressureEventEntity);
                        break;
                    case LevelInfo.LEVEL_BLOODPRESSURE_SEVERE://很高血压
                        mListHigh3.add(loopBloodPressureEventEntity);
                        break;
                    default:
                        break;
                }
            }
        }

        tvCountValue.setText(String.valueOf(numberDel));
        // The standard count is the size of the normal list only.
        tvStandard.setText(String.valueOf(mListNormal.size()));

        mBarChartLevel.getDescription().setEnabled(false);
        mBarChartLevel.setDrawValueAboveBar(true);// 数值显示在柱体上面
        mBarChartLevel.setDrawGridBackground(false);
        mBarChartLevel.setDrawBarShadow(false);
        mBarChartLevel.getLegend().setEnabled(false);//设置比例图标示
        mBarChartLevel.setScaleXEnabled(false);
        mBarChartLevel.setScaleYEnabled(false);

        XAxis xAxisLevel = mBarChartLevel.getXAxis();
        xAxisLevel.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 places axis labels only at whole positions 0–4, which the formatter
        // below turns into list indexes.
        xAxisLevel.setGranularity(1f);
        xAxisLevel.setDrawGridLines(false);
        final List<String> xLabel = new ArrayList<>();
        xLabel.add(getResources().getString(R.string.bloodpressurelevel1_descri));
        xLabel.add(getResources().getString(R.string.bloodpressurelevel2_descri));
        xLabel.add(getResources().getString(R.string.bloodpressurelevel3_descri));
        xLabel.add(getResources().getString(R.string.bloodpressurelevel4_descri));
        xLabel.add(getResources().getString(R.string.bloodpressurelevel5_descri));
        xAxisLevel.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The label order must match the x positions of the bar entries below: 0 low, 1
                // normal, 2 mild, 3 moderate, 4 severe.
                return xLabel.get((int) value);
            }
        });

        YAxis leftAxisLevel = mBarChartLevel.getAxisLeft();
        // The axis starts at 0 with steps of 1, and the formatter truncates to int, so the tick
        // labels show whole reading counts.
        leftAxisLevel.setAxisMinimum(0f);
        leftAxisLevel.setGranularity(1f);
        leftAxisLevel.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int)value);
            }
        });

        YAxis rightAxisLevel = mBarChartLevel.getAxisRight();
        rightAxisLevel.setDrawGridLines(false);
        // Only the left axis is shown.
        rightAxisLevel.setEnabled(false);

        List<BarEntry> barEntryList = new ArrayList<>();
        // Each bar's height is the size of one level list, at the same x index as its label.
        barEntryList.add(new BarEntry(0, mListLow.size()));
        barEntryList.add(new BarEntry(1, mListNormal.size()));
        barEntryList.add(new BarEntry(2, mListHigh1.size()));
        barEntryList.add(new BarEntry(3, mListHigh2.size()));
        barEntryList.add(new BarEntry(4, mListHigh3.size()));

        BarDataSet set1 = new BarDataSet(barEntryList, "");
        // Bar i takes its color from level set entry i+1. Entries 1–5 are used, so that list must
        // hold at least six entries.
        ArrayList<LevelInfo.LevelSetInfo> setInfo = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE);//血压
        //setColors表示此集合中(set)显示的数据柱的颜色
        set1.setColors(setInfo.get(1).GetTextColor(), setInfo.get(2).GetTextColor(), setInfo.get(3).GetTextColor(), setInfo.get(4).GetTextColor(), setInfo.get(5).GetTextColor());
        //填充数据
        //设置TextSize
        //设置格式
        //设置表格数据源
        BarData data = new BarData(set1);
        // A bar width of 0.5 fills half of each 1-unit x slot.
        data.setBarWidth(0.5f);//设置条形块的宽度
        data.setValueFormatter(new LargeValueFormatter());//设置可以显示数字
        data.setValueTextSize(10);
        mBarChartLevel.setData(data);
        // The chart is redrawn immediately with the new data.
        mBarChartLevel.invalidate();
    }

}
