/*
 * Shows a summary of grip-strength records taken from the hosting GripHistoryActivity: a total
 * count, the count at the normal level, and a three-bar chart of weak, normal and strong counts. A
 * Handler-driven Runnable, started in initView, polls every 100 ms for the mBSetData flag.
 * setUserVisibleHint(true) raises that flag, and the next tick calls setData once and lowers it.
 * onDestroyView removes the Runnable, so polling stops with the view. setData rebuilds the three
 * level lists from scratch on each call, so repeated refreshes never accumulate entries.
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
import com.belvolix.health.activity.GripHistoryActivity;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.GripEventEntity;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link GripCountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GripCountFragment extends Fragment {
    private TextView tvCountValue = null;
    private TextView tvStandard;
    /**
     * Per-level buckets filled by setData and cleared at the start of each call; their sizes
     * become the bar heights and the normal count.
     */
    private List<GripEventEntity> mListWeak = new ArrayList<>();
    private List<GripEventEntity> mListNormal = new ArrayList<>();
    private List<GripEventEntity> mListStrong = new ArrayList<>();
    private BarChart mBarChartLevel;
    /**
     * Refresh request flag polled by r. It is public so code outside the fragment can also ask for
     * a redraw, which takes effect on the next 100 ms tick while the view exists.
     */
    public Boolean    mBSetData = false;
    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the
     * fragment; setData touches views and relies on that being the main thread.
     */
    Handler mHandler = new Handler();
    Runnable r = new Runnable() {
        @Override
        public void run() {
            //每隔100毫秒运行本线程
            mHandler.postDelayed(this, 100);
            // Reposting before the check keeps the loop alive whether or not a refresh is pending;
            // the flag is lowered only after setData returns, so one request yields one redraw.
            if(mBSetData) {
                setData();
                mBSetData = false;
            }
        }
    };

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "GripCountFragment";

    private String mParam1;
    private String mParam2;

    public GripCountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GripCountFragment.
     */
    public static GripCountFragment newInstance(String param1, String param2) {
        GripCountFragment fragment = new GripCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static GripCountFragment newInstance() {
        GripCountFragment fragment = new GripCountFragment();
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
        View view = inflater.inflate(R.layout.fragment_grip_count, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        //释放运行时的Runnable资源
        mHandler.removeCallbacks(r);
        super.onDestroyView();
    }

    /**
     * Only the transition to visible requests a redraw, and becoming hidden leaves the flag alone.
     * The redraw waits for the polling Runnable, so a request made before initView still runs once
     * the chart is bound.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            mBSetData = true;
        }
    }

    private void initView(View view) {
        mBarChartLevel = (BarChart)view.findViewById(R.id.bar_chart_grip_level);
        tvCountValue = (TextView) view.findViewById(R.id.tv_grip_count_value);
        tvStandard = (TextView)view.findViewById(R.id.tv_grip_count_standard);

        // Starts the polling loop, which runs until onDestroyView removes r; each view creation
        // starts one fresh loop.
        mHandler.postDelayed(r, 100);
    }

    public void setData() {
        mListWeak.clear();
        mListNormal.clear();
        mListStrong.clear();
        int count = 0;
        // Requires the host context to be a GripHistoryActivity; any other host makes this cast
        // throw ClassCastException.
        List<GripEventEntity> list = ((GripHistoryActivity)getContext()).getGripEventEntityList();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            GripEventEntity entity = list.get(i);
            // Only save types 0 and 1 are counted. An entry whose level matches none of the three
            // cases is still counted but lands in no bucket: five counted entries with one weak,
            // three normal and one other level show a total of 5, a standard of 3 and bars of 1, 3
            // and 0.
            if(entity.getSavetype() == 0 || 1 == entity.getSavetype()) {
                count++;
                switch (entity.getLevel()) {
                    case LevelInfo.LEVEL_GRIP_WEAK:
                        mListWeak.add(entity);
                        break;
                    case LevelInfo.LEVEL_GRIP_NORMAL:
                        mListNormal.add(entity);
                        break;
                    case LevelInfo.LEVEL_GRIP_STRONG:
                        mListStrong.add(entity);
                        break;
                }
            }
        }
        tvCountValue.setText(String.valueOf(count));
        // The standard figure is the plain normal-level count, not a ratio.
        tvStandard.setText(String.valueOf(mListNormal.size()));
        //图表
        // no description text
        mBarChartLevel.getDescription().setEnabled(false);

        mBarChartLevel.setDrawValueAboveBar(true);

        mBarChartLevel.setDrawGridBackground(false);

        mBarChartLevel.setDrawBarShadow(false);

        mBarChartLevel.getLegend().setEnabled(false);

        mBarChartLevel.setScaleXEnabled(false);
        mBarChartLevel.setScaleYEnabled(false);

        XAxis xAxis = mBarChartLevel.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps labels on the whole positions 0, 1 and 2, which the formatter below
        // maps to the three level names by index.
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);


        final List<String> xLabel = new ArrayList<>();
        xLabel.add(getResources().getString(R.string.griplevel1_descri));
        xLabel.add(getResources().getString(R.string.griplevel2_descri));
        xLabel.add(getResources().getString(R.string.griplevel3_descri));
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return xLabel.get((int)value);
            }
        });
        YAxis leftAxis = mBarChartLevel.getAxisLeft();
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setGranularity(1f);
        // Counts are whole numbers, so the left axis prints integer labels.
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int)value);
            }
        });

        YAxis rightAxis = mBarChartLevel.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);



        List<BarEntry> yValues = new ArrayList<BarEntry>();
        // X positions 0 to 2 match the xLabel indexes and the color order set below.
        yValues.add(new BarEntry(0f, mListWeak.size()));
        yValues.add(new BarEntry(1f, mListNormal.size()));
        yValues.add(new BarEntry(2f, mListStrong.size()));

        BarDataSet set1;

        set1 = new BarDataSet(yValues, "");

        // Entries 1 to 3 of the level info give the weak, normal and strong colors in bar order;
        // entry 0 is not used here.
        ArrayList<LevelInfo.LevelSetInfo> listColor = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER);
        set1.setColors(listColor.get(1).GetTextColor(),
                listColor.get(2).GetTextColor(),
                listColor.get(3).GetTextColor());
        BarData data;
        data = new BarData(set1);
        data.setBarWidth(0.5f);

        // Formats the value drawn above each bar, placed there by setDrawValueAboveBar earlier.
        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(10f);

        mBarChartLevel.setData(data);


        // Forces the chart to redraw with the new data.
        mBarChartLevel.invalidate();

    }

}
