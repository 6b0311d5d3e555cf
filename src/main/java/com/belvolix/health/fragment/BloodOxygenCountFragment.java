/*
 * Counts the blood oxygen records of the host BloodOxygenHistoryActivity by level and draws the
 * counts as a four-bar chart, with the total and the normal count as text. Only records with save
 * type 0 or 1 are counted. Each time the fragment becomes visible it sets mBSetData. A runnable
 * that polls every 100 ms then calls setData once, and onDestroyView stops the polling.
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
import com.belvolix.health.activity.BloodOxygenHistoryActivity;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BloodOxygenCountFragment extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private BarChart mBarChartLevel;
    private TextView tvCountValue = null;
    private TextView tvStandard;
    private String mParam1;
    private String mParam2;
    private static final String TAG = "BloodOxygenCountFragment";

    /**
     * One bucket per level; setData clears all four before refilling, so repeated calls do not
     * pile up counts.
     */
    private final List<BloodOxygenEventEntity> mListNormal = new ArrayList<>();
    private final List<BloodOxygenEventEntity> mListHigh1 = new ArrayList<>();
    private final List<BloodOxygenEventEntity> mListHigh2 = new ArrayList<>();
    private final List<BloodOxygenEventEntity> mListHigh3 = new ArrayList<>();

    /**
     * Set when the fragment becomes visible and cleared by the polling runnable after setData has
     * run once.
     */
    public Boolean mBSetData = false;

    Handler mHandler = new Handler();
    Runnable mSetDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every time, so the 100 ms poll runs from initView until
            // onDestroyView removes it.
            mHandler.postDelayed(this, 100);
            if (mBSetData) {
                setData();
                mBSetData = false;
            }
        }
    };

    public BloodOxygenCountFragment()
    {
        // Required empty public constructor
    }

    public static BloodOxygenCountFragment newInstance(String param1, String param2)
    {
        BloodOxygenCountFragment fragment = new BloodOxygenCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static BloodOxygenCountFragment newInstance()
    {
        return new BloodOxygenCountFragment();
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
        View view = inflater.inflate(R.layout.fragment_blood_oxygen_count, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        mHandler.removeCallbacks(mSetDataRunnable);

        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Only becoming visible requests a recount; hiding the fragment leaves the chart as it is.
        if (isVisibleToUser) {
            mBSetData = true;
        }
    }

    private void initView(View view)
    {
        mBarChartLevel = (BarChart) view.findViewById(R.id.bar_chart_blood_oxygen_level);
        tvCountValue = view.findViewById(R.id.tv_blood_oxygen_count_value);
        tvStandard = view.findViewById(R.id.tv_blood_oxygen_count_standard);

        // Starts the polling here, once the chart and text views are bound, so setData never runs
        // before they exist.
        mHandler.postDelayed(mSetDataRunnable, 100);
    }

    /**
     * Reads the activity's list, so it must be called while the fragment is attached to
     * BloodOxygenHistoryActivity.
     */
    public void setData()
    {
        mListNormal.clear();
        mListHigh1.clear();
        mListHigh2.clear();
        mListHigh3.clear();
        List<BloodOxygenEventEntity> bloodOxygenEntityList = ((BloodOxygenHistoryActivity) getContext()).getBloodOxygenEntityList();
        int validCount = 0;
        for (int i=0, dd=bloodOxygenEntityList.size(); i<dd; i++) {
            BloodOxygenEventEntity bloodOxygenEntity = bloodOxygenEntityList.get(i);
            // only records with save type 0 or 1 are counted
            if (bloodOxygenEntity.getSavetype() == 0 || 1 == bloodOxygenEntity.getSavetype()) {
                validCount++;
                switch (bloodOxygenEntity.getLevel()) {
                    case LevelInfo.LEVEL_BLOODOXYGEN_NORMAL:
                        mListNormal.add(bloodOxygenEntity);
                        break;
                    case LevelInfo.LEVEL_BLOODOXYGEN_MILD:
                        mListHigh1.add(bloodOxygenEntity);
                        break;
                    case LevelInfo.LEVEL_BLOODOXYGEN_MODERATE:
                        mListHigh2.add(bloodOxygenEntity);
                        break;
                    case LevelInfo.LEVEL_BLOODOXYGEN_SEVERE:
                        mListHigh3.add(bloodOxygenEntity);
                        break;
                }
            }
        }
        tvCountValue.setText(String.valueOf(validCount));
        // The second text shows how many of the counted records are at normal level.
        tvStandard.setText(String.valueOf(mListNormal.size()));

        mBarChartLevel.getDescription().setEnabled(false);
        mBarChartLevel.setDrawValueAboveBar(true);
        mBarChartLevel.setDrawGridBackground(false);
        mBarChartLevel.setDrawBarShadow(false);
        Legend l = mBarChartLevel.getLegend();
        l.setEnabled(false);
        mBarChartLevel.setScaleXEnabled(false);
        mBarChartLevel.setScaleYEnabled(false);
        XAxis xAxis = mBarChartLevel.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps axis labels on whole positions 0 to 3, which the formatter below
        // uses as indices into xLabel.
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        final List<String> xLabel = new ArrayList<>();
        xLabel.add(getResources().getString(R.string.bloodoxygenlevel2_descri));
        xLabel.add(getResources().getString(R.string.bloodoxygenlevel3_descri));
        xLabel.add(getResources().getString(R.string.bloodoxygenlevel4_descri));
        xLabel.add(getResources().getString(R.string.bloodoxygenlevel5_descri));
        xAxis.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getAxisLabel(float value, AxisBase axis)
            {
                // Truncates the axis value to an index into the four labels, in the same order as
                // the bars.
                return xLabel.get((int) value);
            }
        });
        YAxis leftAxis = mBarChartLevel.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGranularity(1f);
        leftAxis.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                // Counts are whole numbers, so the left-axis labels drop the decimal part.
                return String.valueOf((int) value);
            }
        });
        YAxis rightAxis = mBarChartLevel.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
        List<BarEntry> barEntries = new ArrayList<>();
        // Bar positions 0 to 3 hold the normal, mild, moderate and severe counts, matching the
        // label order.
        barEntries.add(new BarEntry(0.0f, (float)(mListNormal.size())));
        barEntries.add(new BarEntry(1, (float)(mListHigh1.size())));
        barEntries.add(new BarEntry(2, (float)(mListHigh2.size())));
        barEntries.add(new BarEntry(3, (float)(mListHigh3.size())));
        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        ArrayList<LevelInfo.LevelSetInfo> levelSetInfoList = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN);
        // Bar i takes the text color of level entry i+1, so the list must hold at least five
        // entries; entry 0 is not used.
        barDataSet.setColors(levelSetInfoList.get(1).GetTextColor(), levelSetInfoList.get(2).GetTextColor(),
                              levelSetInfoList.get(3).GetTextColor(), levelSetInfoList.get(4).GetTextColor());
        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.5f);
        barData.setValueFormatter(new LargeValueFormatter());
        barData.setValueTextSize(10f);

        mBarChartLevel.setData(barData);
        // Redraws the chart so the new counts show at once.
        mBarChartLevel.invalidate();
    }
}
