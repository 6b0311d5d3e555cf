/*
 * Shows a bar chart of weight records counted per weight level, plus the total record count and
 * the normal-level count. A Handler runnable, started in initView, runs every 100 ms and calls
 * setData once each time mBSetData is true. The flag is set when the fragment becomes visible to
 * the user, or by any caller that writes the public field. setData reads the record list from the
 * host WeightHistoryActivity. It keeps records whose savetype is 0 or 1 and sorts them by level
 * into four lists, whose sizes become the four bars. onDestroyView removes the runnable so the
 * polling stops along with the views.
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
import com.belvolix.health.activity.WeightHistoryActivity;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.WeightEventEntity;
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

//------------------------------------------------------------------------------------------
// 体重统计分析柱状图
//------------------------------------------------------------------------------------------
public class WeightCountFragment extends Fragment {

    // ---常量变量定义-----------------------------
    private static final String TAG = "WeightCountFragment";

    /**
     * Bundle keys written by newInstance(String, String) and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // ---变量------------------------------------
    private TextView tvCountValue = null;
    private TextView tvStandard;

    /**
     * Per-level buckets in bar order (x 0 to 3). They are cleared at the start of every setData so
     * counts never pile up across refreshes.
     */
    private List<WeightEventEntity> mListLow = new ArrayList<WeightEventEntity>();
    private List<WeightEventEntity> mListNormal = new ArrayList<WeightEventEntity>();
    private List<WeightEventEntity> mListHigh1 = new ArrayList<WeightEventEntity>();
    private List<WeightEventEntity> mListHigh2 = new ArrayList<WeightEventEntity>();

    // ---控件变量-------------------------------------
    private BarChart mBarChartLevel;

    // ---变换控制变量------------------------------
    public Boolean mBSetData = false;

    private String mParam1;
    private String mParam2;

    public WeightCountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WeightCountFragment.
     */
    public static WeightCountFragment newInstance(String param1, String param2) {
        // Passes both strings through the arguments Bundle so they are restored when the system
        // recreates the fragment.
        WeightCountFragment fragment = new WeightCountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments, so onCreate leaves both params null.
     */
    public static WeightCountFragment newInstance() {
        WeightCountFragment fragment = new WeightCountFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed because the no-argument factory leaves getArguments() null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_weight_count, container, false);

        // 控件初始化
        initView(view);

        return view;
    }

    /**
     * Removing the callback ends the self-reposting loop; otherwise it would keep running and
     * could call setData on views that are no longer shown.
     */
    @Override
    public void onDestroyView() {
        // 移除更新
        mHandler.removeCallbacks(mUpdateRunnable);

        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the visible case raises the flag; the chart is rebuilt on the next 100 ms tick.
        // Hiding the fragment does not clear a pending request.
        if(isVisibleToUser){
            mBSetData = true;
        }
    }


    //Handler 更新
    Handler mHandler = new Handler();
    /**
     * Shared by initView (start), onDestroyView (stop) and itself (repost). Each tick turns at
     * most one pending mBSetData request into a setData call.
     */
    Runnable mUpdateRunnable = new Runnable()
    {
        @Override
        public void run() {
            // Reposting first keeps the loop alive even if setData throws partway.
            mHandler.postDelayed(this, 100);
            if(mBSetData){
                setData();
                // Cleared after setData so one request gives exactly one rebuild; requests set
                // during setData on this thread are absorbed.
                mBSetData = false;
            }
        }
    };

    //-------------------------------------------------------------------------------------------
    // 初始化控件
    //-------------------------------------------------------------------------------------------
    private void initView(View view) {
        // 图控件初始化
        mBarChartLevel = (BarChart) view.findViewById(R.id.bar_chart_weight_level);
        tvCountValue = (TextView)view.findViewById(R.id.tv_weight_count_value);
        tvStandard = (TextView)view.findViewById(R.id.tv_weight_count_standard);

        // The loop starts only after the chart and text views are found, so setData never sees
        // these fields as null.
        mHandler.postDelayed(mUpdateRunnable, 100);

    }


    //-------------------------------------------------------------------------------------------
    // 设置柱图数据
    //-------------------------------------------------------------------------------------------
    public void setData() {

        mListLow.clear();
        mListNormal.clear();
        mListHigh1.clear();
        mListHigh2.clear();

        // The host must be a WeightHistoryActivity; any other host makes this cast throw
        // ClassCastException.
        WeightHistoryActivity activity = (WeightHistoryActivity) getContext();
        List<WeightEventEntity> weightEventEntityList = activity.getWeightEventEntityList();
        int sizeEventEntityList = weightEventEntityList.size();
        WeightEventEntity entity = null;
        int savetype;
        int recordCount = 0;
        for(int i = 0; i < sizeEventEntityList; i++){
            entity = weightEventEntityList.get(i);
            savetype = entity.getSavetype();
            // Records with any other savetype are left out of both the total and the bars.
            if(savetype == 0 || 1 == savetype) {
                recordCount++;
                // A record with a level outside these four is still counted in the total but added
                // to no bar. For example, 5 kept records with one unknown level show a total of 5
                // and bars summing to 4.
                switch (entity.getLevel()) {
                    case LevelInfo.LEVEL_WEIGHT_THIN:
                        mListLow.add(entity);
                        break;
                    case LevelInfo.LEVEL_WEIGHT_NORMAL:
                        mListNormal.add(entity);
                        break;
                    case LevelInfo.LEVEL_WEIGHT_OVERWEIGHT:
                        mListHigh1.add(entity);
                        break;
                    case LevelInfo.LEVEL_WEIGHT_FAT:
                        mListHigh2.add(entity);
                        break;
                    default:
                        break;
                }
            }
        }

        // Total kept records, and the size of the normal bucket as the second figure.
        tvCountValue.setText(String.valueOf(recordCount));
        tvStandard.setText(String.valueOf(mListNormal.size()));

        mBarChartLevel.getDescription().setEnabled(false);

        mBarChartLevel.setDrawValueAboveBar(true);
        mBarChartLevel.setDrawGridBackground(false);
        mBarChartLevel.setDrawBarShadow(false);

        // ----------Legend-----------------//
        Legend l = mBarChartLevel.getLegend();
        l.setEnabled(false);

        // Scaling is turned off on both axes so the four bars always fill the view.
        mBarChartLevel.setScaleXEnabled(false);
        mBarChartLevel.setScaleYEnabled(false);

        XAxis x = mBarChartLevel.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps x labels on whole positions, so the formatter below always gets
        // 0 to 3 as indexes.
        x.setGranularity(1f);
        x.setDrawGridLines(false);

        // Label order must match the bar x positions 0 to 3 set further down.
        final List<String> xLabel = new ArrayList<>();
        xLabel.add(getResources().getString(R.string.weightlevel1_descri));
        xLabel.add(getResources().getString(R.string.weightlevel2_descri));
        xLabel.add(getResources().getString(R.string.weightlevel3_descri));
        xLabel.add(getResources().getString(R.string.weightlevel4_descri));
        x.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Casting truncates the axis value to an index into the four labels.
                return xLabel.get((int) value);
            }
        });

        YAxis leftAxis = mBarChartLevel.getAxisLeft();
        // Counts are whole and never negative, so the axis starts at 0, steps by 1 and prints
        // integers (2.0 → "2").
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGranularity((float) 1.0);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });

        YAxis rightAxis = mBarChartLevel.getAxisRight();
        rightAxis.setDrawGridLines(false);
        // Only the left axis shows values; the right one is hidden.
        rightAxis.setEnabled(false);

        List<BarEntry> yVals1 = new ArrayList<>();
        // Each bar's height is the size of its bucket after the loop above.
        yVals1.add(new BarEntry(0, mListLow.size()));
        yVals1.add(new BarEntry(1, mListNormal.size()));
        yVals1.add(new BarEntry(2, mListHigh1.size()));
        yVals1.add(new BarEntry(3, mListHigh2.size()));

        BarDataSet barDataSet;
        // create a dataset and give it a type
        barDataSet = new BarDataSet(yVals1, "");

        // Entries 1 to 4 of the level info supply the bar colours in the same order as the bars;
        // entry 0 is not used here.
        ArrayList<LevelInfo.LevelSetInfo> listLevelSetInfo = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BODY_SCALE);
        //设置每个柱的颜色
        barDataSet.setColors(
                listLevelSetInfo.get(1).GetTextColor(),
                listLevelSetInfo.get(2).GetTextColor(),
                listLevelSetInfo.get(3).GetTextColor(),
                listLevelSetInfo.get(4).GetTextColor());

        // create a data object with the datasets
        BarData data = new BarData(barDataSet);
        // Each bar takes half of one x unit, leaving gaps between neighbours.
        data.setBarWidth(0.5f);

        // Formats the count shown above each bar; large numbers are shortened, for example 1500 as
        // "1.5k".
        data.setValueFormatter(new LargeValueFormatter());

        data.setValueTextSize(10);
        // set data
        mBarChartLevel.setData(data);
        // refresh
        mBarChartLevel.invalidate();
    }
}
