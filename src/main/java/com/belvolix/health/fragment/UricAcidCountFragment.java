/*
 * Sorts the uric acid records held by the hosting history activity into low, normal and mild
 * buckets, then shows the total, the normal count and a three-bar chart. Chart rebuilding is
 * driven by a handler loop that initView starts and that ticks every 100 ms. setUserVisibleHint
 * raises mBSetData when the fragment becomes visible. The next tick sees the flag, calls setData
 * once and clears it. onDestroyView removes the runnable, which ends the loop.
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
import com.belvolix.health.activity.UricAcidHistoryActivity;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.UricAcidEventEntity;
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

public class UricAcidCountFragment extends Fragment {

    private static final String TAG = "UricAcidCountFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private BarChart mBarChartLevel;

    private TextView tvCountValue = null;
    private TextView tvStandard;

    /**
     * Bucket lists are cleared and refilled on every setData call, so their sizes always match the
     * latest pass over the activity's list.
     */
    private List<UricAcidEventEntity> mListLow = new ArrayList<>();
    private List<UricAcidEventEntity> mListNormal = new ArrayList<>();
    private List<UricAcidEventEntity> mListHigh = new ArrayList<>();

    public UricAcidCountFragment() {
        // Required empty public constructor
    }

    public static UricAcidCountFragment newInstance(String param1, String param2) {
        UricAcidCountFragment fragment = new UricAcidCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static UricAcidCountFragment newInstance() {
        UricAcidCountFragment fragment = new UricAcidCountFragment();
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
        View view = inflater.inflate(R.layout.fragment_uric_acid_count, container, false);
        initView(view);
        return view;
    }

    Handler mHandler = new Handler();
    // Polls every 100 ms and rebuilds the chart once the fragment has become visible
    Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes before the flag check, so the loop continues on every tick
            // whether or not a rebuild happens. Only the removeCallbacks call in onDestroyView
            // ends it.
            mHandler.postDelayed(this, 100);
            if(mBSetData){
                setData();
                // The flag is cleared after the rebuild, so each visibility event produces one
                // setData call rather than one per tick.
                mBSetData = false;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Without this removal the loop would keep reposting itself after the fragment's views are
        // gone.
        mHandler.removeCallbacks(mRefreshRunnable);
        super.onDestroyView();
    }

    /**
     * Written by setUserVisibleHint and read and reset by mRefreshRunnable.
     */
    public Boolean mBSetData = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only becoming visible sets the flag; hiding the fragment does not clear a pending
        // rebuild.
        if(isVisibleToUser){
            mBSetData = true;
        }
    }

    private void initView(View view){

        mBarChartLevel = view.findViewById(R.id.bar_chart_uric_acid_level);
        tvCountValue = view.findViewById(R.id.tv_uric_acid_count_value);
        tvStandard = view.findViewById(R.id.tv_uric_acid_count_standard);

        // Starts the polling loop only after the chart and text views have been looked up, since
        // setData writes to all of them.
        mHandler.postDelayed(mRefreshRunnable, 100);
    }

    public void setData(){

        mListLow.clear();
        mListNormal.clear();
        mListHigh.clear();

        // Precondition: the fragment must be hosted by UricAcidHistoryActivity, otherwise this
        // cast fails.
        UricAcidHistoryActivity activity = (UricAcidHistoryActivity)getContext();
        List<UricAcidEventEntity> uricAcidEventEntityList = activity.getUricAcidEventEntityList();

        int allCount = 0;
        for(int i=0; i<uricAcidEventEntityList.size(); i++) {
            UricAcidEventEntity entity = uricAcidEventEntityList.get(i);
            // Records with any savetype other than 0 or 1 are skipped entirely: they count toward
            // neither the total nor any bar.
            if (entity.getSavetype() == 0 || 1 == entity.getSavetype()) {
                allCount ++;
                // A counted record whose level matches none of the three cases still raises
                // allCount but lands in no bar. For example, savetype-0 records with levels LOW,
                // NORMAL, NORMAL, MILD and one other give a total of 5, a standard of 2 and bars
                // of 1, 2, 1.
                switch ( entity.getLevel() ){
                    case LevelInfo.LEVEL_URICACID_LOW:
                        mListLow.add(entity);
                        break;
                    case LevelInfo.LEVEL_URICACID_NORMAL:
                        mListNormal.add(entity);
                        break;
                    case LevelInfo.LEVEL_URICACID_MILD:
                        mListHigh.add(entity);
                        break;
                }
            }
        }

        tvCountValue.setText(String.valueOf(allCount));
        tvStandard.setText(String.valueOf(mListNormal.size()));

        mBarChartLevel.getDescription().setEnabled(false);
        mBarChartLevel.setDrawValueAboveBar(true);
        mBarChartLevel.setDrawGridBackground(false);
        mBarChartLevel.setDrawBarShadow(false);
        mBarChartLevel.getLegend().setEnabled(false);

        mBarChartLevel.setScaleXEnabled(false);
        mBarChartLevel.setScaleYEnabled(false);

        XAxis xAxis = mBarChartLevel.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps axis labels on the integer positions 0 to 2, which the label
        // formatter below relies on.
        xAxis.setGranularity(1f);

        xAxis.setDrawGridLines(false);
        final List<String> xLabel = new ArrayList<>();
        xLabel.add(getResources().getString(R.string.uricacidlevel1_descri));
        xLabel.add(getResources().getString(R.string.uricacidlevel2_descri));
        xLabel.add(getResources().getString(R.string.uricacidlevel3_descri));
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {

                // The axis value is truncated to an int and used as an index, so label order must
                // match the BarEntry x positions 0, 1, 2.
                return xLabel.get((int)value);
            }
        });

        YAxis yLeft= mBarChartLevel.getAxisLeft();   //Y轴左侧
        yLeft.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        yLeft.setGranularity(1f);
        yLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Counts are whole numbers, so truncating removes the decimal part the default
                // formatter would show.
                int i = (int)value;
                return String.valueOf(i);
            }
        });

        YAxis yAxis = mBarChartLevel.getAxisRight();
        yAxis.setDrawGridLines(false);
        yAxis.setEnabled(false);

        List<BarEntry> entries = new ArrayList<>();
        // The x positions 0, 1, 2 line up with the low, normal and high entries of xLabel.
        entries.add(new BarEntry(0, mListLow.size()));
        entries.add(new BarEntry(1, mListNormal.size()));
        entries.add(new BarEntry(2, mListHigh.size()));

        BarDataSet set = new BarDataSet(entries, "");
        ArrayList<LevelInfo.LevelSetInfo> levelSetList = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_URIC_ACID);
        // Level set entries 1 to 3 colour the three bars in order; entry 0 of the list is not used
        // here.
        set.setColors(
                levelSetList.get(1).GetTextColor(),
                levelSetList.get(2).GetTextColor(),
                levelSetList.get(3).GetTextColor());    //数据颜色

        BarData data = new BarData(set);
        data.setBarWidth(0.5f); // set custom bar width
        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(10);
        // The chart is given new data on each call and then invalidated so it redraws with the new
        // counts.
        mBarChartLevel.setData(data);

        mBarChartLevel.invalidate();

    }
}
