/*
 * Shows blood-fat statistics: the number of counted readings, the number of normal readings, and a
 * three-bar chart for low, normal and high levels. The readings come from the hosting
 * BloodFatHistoryActivity's list. When the fragment becomes visible, setUserVisibleHint sets
 * mBSetData. A Handler loop, posted in initView every 100 ms and removed in onDestroyView, then
 * calls setData once and clears the flag. setData clears and refills the three level lists on each
 * call, then rebuilds the counters and the whole chart.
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
import com.belvolix.health.activity.BloodFatHistoryActivity;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodFatEventEntity;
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
 * 血脂统计
 */
public class BloodFatCountFragment extends Fragment {
    private static final String TAG = "BloodFatCountFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private BarChart mBarChartLevel;// 等级显示
    private TextView tvCountValue = null;//总量
    private TextView tvStandard;//达标量
    private List<BloodFatEventEntity> mListLow = new ArrayList<>();//过低列表
    private List<BloodFatEventEntity> mListNormal = new ArrayList<>();//正常列表
    private List<BloodFatEventEntity> mListHigh = new ArrayList<>();//过高列表
    private String mParam1;
    private String mParam2;
    /**
     * The pending-rebuild flag. It is raised when the fragment becomes visible and consumed by the
     * next tick of mUpdateRunnable.
     */
    public Boolean mBSetData = false;
    Handler mHandler = new Handler();
    Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself on every tick, so polling continues until onDestroyView
            // removes it.
            mHandler.postDelayed(this, 100);
            if (mBSetData) {
                setData();
                // Clearing the flag after setData limits each visibility event to one rebuild.
                mBSetData = false;
            }
        }
    };

    /**
     * The framework needs this no-argument constructor to re-create the fragment.
     */
    public BloodFatCountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodFatCountFragment.
     */
    public static BloodFatCountFragment newInstance(String param1, String param2) {
        // The strings are stored in the arguments Bundle so they survive re-creation, and onCreate
        // reads them back.
        BloodFatCountFragment fragment = new BloodFatCountFragment();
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
        View view = inflater.inflate(R.layout.fragment_blood_fat_count, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Ends the 100 ms loop with the view, so setData does not run against a destroyed layout.
        // A new onCreateView restarts it.
        mHandler.removeCallbacks(mUpdateRunnable);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only marks the data as stale. This method can be called before the views exist, so the
        // polling loop does the drawing.
        if (isVisibleToUser) {//可见
            mBSetData = true;
        }
    }

    private void initView(View view){
        mBarChartLevel = (BarChart)view.findViewById(R.id.bar_chart_blood_fat_level);
        tvCountValue = (TextView)view.findViewById(R.id.tv_blood_fat_count_value);//总量
        tvStandard = (TextView)view.findViewById(R.id.tv_blood_fat_count_standard);//达标量

        // Starts polling once the chart and both text views are bound.
        mHandler.postDelayed(mUpdateRunnable, 100);
    }

    /**
     * Works only when hosted by BloodFatHistoryActivity, because of the cast below. Clearing the
     * lists first keeps repeated calls from stacking counts.
     */
    public void setData(){
        mListLow.clear();
        mListNormal.clear();
        mListHigh.clear();
        List<BloodFatEventEntity> mBloodFatEventEntityList = ((BloodFatHistoryActivity)getContext()).getBloodFatEventEntityList();
        int number = mBloodFatEventEntityList.size();//总量
        int numberDel = 0;
        for(int i = 0; i < number; i++){
            BloodFatEventEntity loopBloodFatEventEntity = mBloodFatEventEntityList.get(i);
            // Readings whose savetype is neither 0 nor 1 are left out of the total and the bars.
            // For example, 5 readings with one savetype 2 show a total of 4.
            if(0 == loopBloodFatEventEntity.getSavetype() || 1 == loopBloodFatEventEntity.getSavetype()){
                numberDel++;
                // A reading with any other level counts toward the total but adds to no bar.
                switch(loopBloodFatEventEntity.getLevel()) {
                    case LevelInfo.LEVEL_BLOODFAT_LOW://过低
                        mListLow.add(loopBloodFatEventEntity);
                        break;
                    case LevelInfo.LEVEL_BLOODFAT_NORMAL://正常
                        mListNormal.add(loopBloodFatEventEntity);
                        break;
                    case LevelInfo.LEVEL_BLOODFAT_MILD://过高
                        mListHigh.add(loopBloodFatEventEntity);
                        break;
                    default:
                        break;
                }
            }
        }

        tvCountValue.setText(String.valueOf(numberDel));
        // Only normal readings count as meeting the standard.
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
        // A step of 1 keeps x labels on positions 0, 1 and 2, which index xLabel directly.
        xAxisLevel.setGranularity(1f);
        xAxisLevel.setDrawGridLines(false);
        final List<String> xLabel = new ArrayList<>();
        xLabel.add(getResources().getString(R.string.bloodfatlevel1_descri));
        xLabel.add(getResources().getString(R.string.bloodfatlevel2_descri));
        xLabel.add(getResources().getString(R.string.bloodfatlevel3_descri));
        xAxisLevel.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Label i belongs to the bar at x = i, so this list and the bar entries below must
                // stay in the same order.
                return xLabel.get((int) value);
            }
        });

        YAxis leftAxisLevel = mBarChartLevel.getAxisLeft();
        // Counts cannot be negative, so the axis starts at 0. Ticks are whole numbers shown as
        // ints.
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
        rightAxisLevel.setEnabled(false);

        List<BarEntry> barEntryList = new ArrayList<>();
        barEntryList.add(new BarEntry(0, mListLow.size()));
        barEntryList.add(new BarEntry(1, mListNormal.size()));
        // Three bars at x 0–2: low, normal, then high.
        barEntryList.add(new BarEntry(2, mListHigh.size()));

        BarDataSet set1 = new BarDataSet(barEntryList, "");
        // Bar i is colored from level set entry i+1, using entries 1–3.
        ArrayList<LevelInfo.LevelSetInfo> setInfo = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT);//血脂
        //setColors表示此集合中(set)显示的数据柱的颜色
        set1.setColors(setInfo.get(1).GetTextColor(), setInfo.get(2).GetTextColor(), setInfo.get(3).GetTextColor());
        //填充数据
        //设置TextSize
        //设置格式
        //设置表格数据源
        BarData data = new BarData(set1);
        // Each bar takes half of its 1-unit slot.
        data.setBarWidth(0.5f);//设置条形块的宽度
        data.setValueFormatter(new LargeValueFormatter());//设置可以显示数字
        data.setValueTextSize(10);
        mBarChartLevel.setData(data);
        // Redraws the chart right away with the rebuilt data.
        mBarChartLevel.invalidate();
    }

}
