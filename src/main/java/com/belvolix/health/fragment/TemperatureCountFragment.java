/*
 * Shows how the hosting temperature history activity's events are spread across four temperature
 * levels: a bar chart plus the total count and the count at the normal level. A Handler repeats a
 * runnable every 100 ms from view creation until onDestroyView removes it. setUserVisibleHint only
 * raises the mBSetData flag, and the runnable rebuilds the chart through setData on its next tick,
 * then clears the flag. The host activity supplies the event list through
 * getTemperatureEventEntityList.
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
import com.belvolix.health.activity.TemperatureHistoryActivity;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.TemperatureEventEntity;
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

/**
 * 体温统计
 */
public class TemperatureCountFragment extends Fragment {

    private static final String TAG = TemperatureCountFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private BarChart mBarChartLevel;
    private TextView tvCountValue = null;
    private TextView tvStandard = null;

    /**
     * Buckets for normal, low fever, high fever and severe events; setData clears and refills them
     * on every rebuild.
     */
    private final List<TemperatureEventEntity> mListNormal = new ArrayList<>();
    private final List<TemperatureEventEntity> mListHigh1 = new ArrayList<>();
    private final List<TemperatureEventEntity> mListHigh2 = new ArrayList<>();
    private final List<TemperatureEventEntity> mListHigh3 = new ArrayList<>();

    /**
     * Set when the page becomes visible and cleared after setData runs, so each visibility change
     * causes exactly one rebuild on the next tick.
     */
    public Boolean mBSetData = false;

    Handler mHandler = new Handler();

    /**
     * Re-posts itself before doing any work, so polling continues every 100 ms whether or not a
     * rebuild is due.
     */
    Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, 100);
            if(mBSetData)
            {
                setData();

                mBSetData = false;
            }
        }
    };

    public static TemperatureCountFragment newInstance(String param1, String param2) {
        TemperatureCountFragment fragment = new TemperatureCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static TemperatureCountFragment newInstance() {
        TemperatureCountFragment fragment = new TemperatureCountFragment();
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
        View view = inflater.inflate(R.layout.fragment_temperature_count, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop so setData cannot run against the views of a destroyed layout.
        mHandler.removeCallbacks(mUpdateRunnable);
        super.onDestroyView();
    }

    /**
     * This may fire before onCreateView; the flag simply waits until initView has started the
     * polling.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            mBSetData = true;
        }
    }

    private void initView(View view) {
        //体温状态分布图
        mBarChartLevel = view.findViewById(R.id.bar_chart_temperature_level);
        tvCountValue = view.findViewById(R.id.tv_temperature_count_value);
        tvStandard = view.findViewById(R.id.tv_temperature_count_standard);

        mHandler.postDelayed(mUpdateRunnable,100);
    }

    /**
     * Counts only events with savetype 0 or 1 and sorts them by level into the four buckets. It
     * then fills the two text views and redraws the bar chart. For example, five events with
     * savetypes 0, 1, 1, 2 and 0 give a total of 4.
     */
    public void setData() {
        mListNormal.clear();
        mListHigh1.clear();
        mListHigh2.clear();
        mListHigh3.clear();

        // Casts the context, so the fragment must be hosted by TemperatureHistoryActivity or this
        // throws.
        List<TemperatureEventEntity> temperatureEventEntityList = ((TemperatureHistoryActivity)getContext()).getTemperatureEventEntityList();
        int iCount = temperatureEventEntityList.size();
        int iTotalCount = 0;
        for(int i = 0; i < iCount; i++) {
            TemperatureEventEntity temperatureEventEntity =  temperatureEventEntityList.get(i);
            if(!(temperatureEventEntity.getSavetype() == 0 || 1 == temperatureEventEntity.getSavetype()))
                continue;
            // The total is counted before the level switch, so an event whose level matches none
            // of the four cases raises the total but appears in no bar.
            iTotalCount++;
            switch (temperatureEventEntity.getLevel()) {
                case LevelInfo.LEVEL_TEMPERATURE_NORMAL:
                    mListNormal.add(temperatureEventEntity);
                    break;
                case LevelInfo.LEVEL_TEMPERATURE_LOWFEVER:
                    mListHigh1.add(temperatureEventEntity);
                    break;
                case LevelInfo.LEVEL_TEMPERATURE_HIGHFEVER:
                    mListHigh2.add(temperatureEventEntity);
                    break;
                case LevelInfo.LEVEL_TEMPERATURE_SEVERE:
                    mListHigh3.add(temperatureEventEntity);
                    break;
            }
        }

        tvCountValue.setText(String.valueOf(iTotalCount));
        // The "standard" figure is the normal-level count only.
        tvStandard.setText(String.valueOf(mListNormal.size()));

        //去掉图表描述
        mBarChartLevel.getDescription().setEnabled(false);
        mBarChartLevel.setDrawValueAboveBar(true);

        mBarChartLevel.setDrawGridBackground(false);
        //阴影
        mBarChartLevel.setDrawBarShadow(false);

        mBarChartLevel.getLegend().setEnabled(false);

        //设置图表不能拖拽缩放
        mBarChartLevel.setScaleXEnabled(false);
        mBarChartLevel.setScaleYEnabled(false);

        //获取X轴
        XAxis xAxis = mBarChartLevel.getXAxis();
        //将X轴放置到底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置分度线
        xAxis.setGranularity(1.0f);
        //不绘制分割线（网格）
        xAxis.setDrawGridLines(false);

        // Label order must match the bar x positions 0 to 3 below: normal, low fever, high fever,
        // severe.
        final List<String> xLabel = new ArrayList<>();
        xLabel.add(getResources().getString(R.string.temperaturelevel2_descri));
        xLabel.add(getResources().getString(R.string.temperaturelevel3_descri));
        xLabel.add(getResources().getString(R.string.temperaturelevel4_descri));
        xLabel.add(getResources().getString(R.string.temperaturelevel5_descri));

        //设置X轴值的格式化（显示标签）
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Granularity 1 keeps axis values whole numbers, so the cast maps 0 to 3 straight
                // onto the four labels.
                return xLabel.get((int)value);
            }
        });

        //******************************设置左轴********************************
        YAxis leftYAxis = mBarChartLevel.getAxisLeft();
        leftYAxis.setAxisMinimum(0f);
        leftYAxis.setGranularity(1f);

        // Bar heights are counts, so the axis shows integers only.
        leftYAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int)value);
            }
        });

        //******************************设置右轴********************************
        //获取右边Y轴
        YAxis rightYAxis = mBarChartLevel.getAxisRight();
        //不绘制网格
        rightYAxis.setDrawGridLines(false);
        //不显示右边Y轴
        rightYAxis.setEnabled(false);

        List<BarEntry> barEntries = new ArrayList<>();
        barEntries.add(new BarEntry(0, mListNormal.size()));
        barEntries.add(new BarEntry(1, mListHigh1.size()));
        barEntries.add(new BarEntry(2, mListHigh2.size()));
        barEntries.add(new BarEntry(3, mListHigh3.size()));

        BarDataSet barDataSet = new BarDataSet(barEntries, "");

        ArrayList<LevelInfo.LevelSetInfo> levelSetInfo = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_TEMPERATURE);
        // Colors come from level entries 1 to 4 of the temperature level table, one per bar in the
        // same order as the buckets; entry 0 is not used here.
        barDataSet.setColors(levelSetInfo.get(1).GetTextColor(), levelSetInfo.get(2).GetTextColor(), levelSetInfo.get(3).GetTextColor(), levelSetInfo.get(4).GetTextColor());

        BarData barData = new BarData(barDataSet);
        //bar宽度
        barData.setBarWidth(0.5f);
        barData.setValueFormatter(new LargeValueFormatter());
        barData.setValueTextSize(10);

        mBarChartLevel.setData(barData);
        mBarChartLevel.invalidate();
    }

}
