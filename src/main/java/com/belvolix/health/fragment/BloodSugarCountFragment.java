/*
 * Counts saved blood sugar readings per level and shows them as a four-bar chart, with the total
 * count and the normal-level count in two text views. onCreateView builds the chart and starts a
 * handler loop that reruns every 100 ms for as long as the view lives. Each tick checks the
 * mBSetData flag, which setUserVisibleHint raises when the page becomes visible, and if it is set
 * rebuilds the chart once from the host activity's event list. onDestroyView removes the pending
 * tick, which ends the loop.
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
import com.belvolix.health.activity.BloodSugarHistoryActivity;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodSugarEventEntity;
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
 * Use the {@link BloodSugarCountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BloodSugarCountFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public BloodSugarCountFragment() {
        // Required empty public constructor
    }

    private BarChart mBarChart;
    /**
     * Raised by setUserVisibleHint and lowered by the polling runnable after a redraw; because it
     * is public, any holder of the fragment can set it to request a redraw on the next tick.
     */
    public boolean mBSetData = false;
    private TextView tvStandard;
    private TextView tvCountValue = null;

    /**
     * Readings of levels 1 to 4, one list per level in that order; each setData call clears and
     * refills them, so they only hold the latest pass.
     */
    private List<BloodSugarEventEntity> mListLow = new ArrayList<>();
    private List<BloodSugarEventEntity> mListNormal = new ArrayList<>();
    private List<BloodSugarEventEntity> mListUptilted = new ArrayList<>();
    private List<BloodSugarEventEntity> mListVeryHigh = new ArrayList<>();



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodSugarCountFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static BloodSugarCountFragment newInstance(String param1, String param2) {
        BloodSugarCountFragment fragment = new BloodSugarCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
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
        View view = inflater.inflate(R.layout.fragment_blood_sugar_count, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the queued tick; each tick reposts itself, so without this the loop would keep
        // running and touching the chart after the view is gone.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible sets the flag; being hidden leaves any pending redraw in place.
        if (isVisibleToUser){
            mBSetData = true;
        }
    }

    private void initView(View view){
        tvCountValue = (TextView)view.findViewById(R.id.tv_blood_sugar_count_value);
        tvStandard = (TextView)view.findViewById(R.id.tv_blood_sugar_count_standard);
        mBarChart = view.findViewById(R.id.bar_chart_blood_sugar_level);
        mBarChart.getDescription().setEnabled(false);
        mBarChart.setDrawValueAboveBar(true);
        mBarChart.setDrawGridBackground(false);
        mBarChart.setDrawBarShadow(false);
        mBarChart.getLegend().setEnabled(false);
        mBarChart.setScaleXEnabled(false);
        mBarChart.setScaleYEnabled(false);
        // First tick comes 100 ms after the view is built; the view fields above must already be
        // set because setData reads them.
        mHandler.postDelayed(mRunnable, 100);
    }

    Handler mHandler = new Handler();

    // Polls every 100 ms and refreshes the chart once the page becomes visible
    Runnable mRunnable  = new Runnable() {
        @Override
        public void run() {
            // Reposts first, so the next check is queued whether or not the flag is set.
            mHandler.postDelayed(this, 100);
            if(mBSetData) {
                setData();
                mBSetData = false;
            }
        }
    };

    /**
     * Redoes the axis styling, bucket counts and dataset on every call, so repeated calls give the
     * same chart for the same event list.
     */
    private void setData(){
        mListLow.clear();
        mListNormal.clear();
        mListUptilted.clear();
        mListVeryHigh.clear();

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1.0f); // one label per level
        xAxis.setDrawGridLines(false);
        final List<String> xLabel = new ArrayList<>();
        xLabel.add(getString(R.string.bloodsugarlevel1_descri));
        xLabel.add(getString(R.string.bloodsugarlevel2_descri));
        xLabel.add(getString(R.string.bloodsugarlevel3_descri));
        xLabel.add(getString(R.string.bloodsugarlevel4_descri));
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Bars sit at x 0 to 3, so the integer cast picks the matching label; level 1 is
                // at x 0.
                return xLabel.get((int)value);
            }
        });

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        // Counts are whole numbers, so a granularity of 1 and the int cast keep the left axis to
        // integer ticks.
        leftAxis.setGranularity(1f);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int)value);
            }
        });


        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        // The host must be BloodSugarHistoryActivity; any other context makes this cast throw
        // ClassCastException.
        List<BloodSugarEventEntity> listBSE = ((BloodSugarHistoryActivity)this.getContext()).getBloodSugarEventEntityList();
        int countTotal = 0;
        int size = listBSE.size();
        for (int i = 0; i < size; i++) {
            BloodSugarEventEntity entity = listBSE.get(i);

            // Only save types 0 and 1 count; other entries add to neither the total nor any bar.
            if (entity.getSavetype() == 0 || (1 == entity.getSavetype())){
                countTotal++;

                // A counted reading whose level is outside 1 to 4 raises the total but lands in no
                // bucket. Example: save type 0 readings with levels 1, 2, 2 and 5 give a total of
                // 4, bars of 1, 2, 0, 0, and 2 as the standard count.
                int value = entity.getLevel();
                if(1 == value){
                    mListLow.add(entity);
                }else if(2 == value){
                    mListNormal.add(entity);
                }else if(3 == value){
                    mListUptilted.add(entity);
                }else if(4 == value){
                    mListVeryHigh.add(entity);
                }
            }
        }

        tvCountValue.setText(String.valueOf(countTotal));
        tvStandard.setText(String.valueOf(mListNormal.size()));


        // create a dataset and give it a type
        List<BarEntry> entries1 = new ArrayList<>();

        entries1.add(new BarEntry(0, mListLow.size()));
        entries1.add(new BarEntry(1, mListNormal.size()));
        entries1.add(new BarEntry(2, mListUptilted.size()));
        entries1.add(new BarEntry(3, mListVeryHigh.size()));

        BarDataSet set = new BarDataSet(entries1, "");
        ArrayList<LevelInfo.LevelSetInfo> listColor = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE);
        // Color list index 0 is skipped: indexes 1 to 4 color the bars in level order, matching
        // the buckets at x 0 to 3.
        set.setColors(listColor.get(1).GetTextColor(), listColor.get(2).GetTextColor(), listColor.get(3).GetTextColor(), listColor.get(4).GetTextColor());

        BarData data = new BarData(set);
        data.setBarWidth(0.5f);
        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(10);

        mBarChart.setData(data);
        mBarChart.invalidate();
    }
}
