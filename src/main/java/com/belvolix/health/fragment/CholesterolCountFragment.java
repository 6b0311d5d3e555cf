/*
 * Shows a bar chart that counts cholesterol records at two levels, using the record list held by
 * the hosting CholesterolHistoryActivity. When the view is built, initView starts a Handler
 * runnable that reposts itself every 100 ms. Each tick checks the public mBSetData flag, which
 * setUserVisibleHint raises when the page becomes visible, and if it is set calls setData once and
 * clears it. setData filters the records by save type, tallies a total and two per-level lists,
 * writes two counts into text views and rebuilds the chart. onDestroyView removes the pending
 * runnable so the polling ends with the view.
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
import com.belvolix.health.activity.CholesterolHistoryActivity;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.CholesterolEventEntity;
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

public class CholesterolCountFragment extends Fragment {

    /**
     * Argument keys written by newInstance(String, String) and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "CholesterolCountFragment";

    private String mParam1;
    private String mParam2;

    private BarChart mBarChartLevel;
    private TextView tvCountValue = null;
    private TextView tvStandard;

    /**
     * Both lists are rebuilt on every setData call: mListNormal holds normal-level records,
     * mListHigh1 holds mild-level ones, and their sizes become the two bar heights.
     */
    private List<CholesterolEventEntity> mListNormal = new ArrayList<CholesterolEventEntity>();
    private List<CholesterolEventEntity> mListHigh1 = new ArrayList<CholesterolEventEntity>();

    /**
     * Refresh request flag: set by setUserVisibleHint, and read then cleared by mRunnable.
     */
    public Boolean mBSetData = false;
    public CholesterolCountFragment() {
    }

    public static CholesterolCountFragment newInstance(String param1, String param2) {
        CholesterolCountFragment fragment = new CholesterolCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves the arguments unset, so onCreate skips reading them and mParam1 and mParam2 stay
     * null.
     */
    public static CholesterolCountFragment newInstance() {
        CholesterolCountFragment fragment = new CholesterolCountFragment();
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
        View view = inflater.inflate(R.layout.fragment_cholesterol_count, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The runnable reposts itself, so it must be removed here or it would keep ticking after
        // the view is gone.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible raises the flag; becoming hidden leaves a pending request in
        // place.
        if (isVisibleToUser) {
            mBSetData = true;
        }
    }

    /**
     * Created without a Looper argument, so it posts to the thread that constructs the fragment.
     */
    Handler mHandler=new Handler();

    // Polls every 100 ms and refreshes the chart once data has been requested
    Runnable mRunnable = new Runnable(){
        @Override
        public void run() {
            // Rescheduling happens before the flag check, so polling continues until onDestroyView
            // removes it, and a request is served within about 100 ms.
            mHandler.postDelayed(this, 100);
            if (mBSetData){
                setData();
                // Cleared after the rebuild, so each request causes exactly one setData call.
                mBSetData = false;
            }
        }
    };

    private void initView(View view) {
        mBarChartLevel = (BarChart) view.findViewById(R.id.bar_chart_cholesterol_level);

        tvCountValue = (TextView) view.findViewById(R.id.tv_cholesterol_count_value);
        tvStandard = (TextView) view.findViewById(R.id.tv_cholesterol_count_standard);

        // If the flag was raised before the view existed, the first tick, 100 ms from now, renders
        // the chart.
        mHandler.postDelayed(mRunnable, 100);
    }

    public void setData() {
        // Clearing stops records from an earlier call from being counted twice.
        mListNormal.clear();
        mListHigh1.clear();

        // The fragment must be attached to a CholesterolHistoryActivity; otherwise this cast
        // throws.
        List<CholesterolEventEntity> listAll = ((CholesterolHistoryActivity)getContext()).getCholesterolEventEntityList();

        int cntData = 0;
        for (int i = 0, size = listAll.size(); i < size; i++) {
            CholesterolEventEntity entity = listAll.get(i);
            int saveType = entity.getSavetype();
            // Only save types 0 and 1 are counted; any other type is skipped and does not count
            // toward the total.
            if ((saveType != 0) && (1 != saveType)){
                continue;
            }
            // The total includes accepted records at any level, so it can exceed the sum of the
            // bars: 3 normal, 1 mild and 1 other give a total of 5 and bars of 3 and 1.
            cntData++;

            switch (entity.getLevel()){
                case LevelInfo.LEVEL_CHOLESTEROL_NORMAL:
                    mListNormal.add(entity);
                    break;
                case LevelInfo.LEVEL_CHOLESTEROL_MILD:
                    mListHigh1.add(entity);
                    break;
                default:
                    break;
            }
        }
        tvCountValue.setText(String.valueOf(cntData));
        tvStandard.setText(String.valueOf(mListNormal.size()));

        {
            mBarChartLevel.getDescription().setEnabled(false);
            mBarChartLevel.setDrawValueAboveBar(true);
            mBarChartLevel.setDrawGridBackground(false);
            mBarChartLevel.setDrawBarShadow(false);
            mBarChartLevel.getLegend().setEnabled(false);

            mBarChartLevel.setScaleXEnabled(false);
            mBarChartLevel.setScaleYEnabled(false);

            XAxis xAxis = mBarChartLevel.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // A granularity of 1 keeps the labels at x = 0 and 1, which the formatter truncates to
            // an int and uses as an index into xLabel.
            xAxis.setGranularity(1);
            xAxis.setDrawGridLines(false);
            final List<String> xLabel = new ArrayList<>();
            // The label order must match the BarEntry x values below: index 0 is the normal bar
            // and index 1 is the mild bar.
            xLabel.add(getResources().getString(R.string.cholesterollevel2_descri));
            xLabel.add(getResources().getString(R.string.cholesterollevel3_descri));
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    return xLabel.get((int) value);
                }
            });

            YAxis axisLeft = mBarChartLevel.getAxisLeft();
            // Bar heights are record counts, so the axis starts at zero, steps by whole numbers
            // and prints integers.
            axisLeft.setAxisMinimum(0f);
            axisLeft.setGranularity(1f);
            axisLeft.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });
            YAxis axisRight = mBarChartLevel.getAxisRight();
            axisRight.setDrawGridLines(false);
            axisRight.setEnabled(false);

            ArrayList<BarEntry> values = new ArrayList<>();
            values.add(new BarEntry(0, mListNormal.size()));
            values.add(new BarEntry(1, mListHigh1.size()));

            int[] colors = new int[2];
            BarDataSet set1;
            set1 = new BarDataSet(values, "");

            // Level entry 1 colours the normal bar and entry 2 colours the mild bar, the same
            // indices CholesterolFragment uses for its legend swatches.
            ArrayList<LevelInfo.LevelSetInfo> mList = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL);
            colors[0] = mList.get(1).GetTextColor();
            colors[1] = mList.get(2).GetTextColor();
            set1.setColors(colors);

            BarData data = new BarData(set1);
            // A width of half an x unit leaves a gap between the two bars.
            data.setBarWidth(0.5f);
            data.setValueFormatter(new LargeValueFormatter());
            data.setValueTextSize(10);
            mBarChartLevel.setData(data);
            // Forces a redraw with the new data.
            mBarChartLevel.invalidate();
        }
    }
}
