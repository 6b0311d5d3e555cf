/*
 * Shows blood sugar trends in four categories (before meal, after meal, fasting, random) in two
 * forms: MPAndroidChart line charts built from per-category lists on the host
 * BloodSugarHistoryActivity, and four WebView charts that load a local ECharts page and receive
 * JSON. A runnable on mHandler polls every 100 ms and, once mBSetData is set by the visibility
 * hint or by onDestroyView, rebuilds both. In that rebuild, setData averages each category per day
 * into the mlistShow_* lists that the line charts and BloodSugarTrendMarkView read. setData2
 * starts a thread that waits on a four-count latch until every WebView page has finished loading,
 * then builds one JSON array per category and hands it to refreshLineChartHandler, which pushes it
 * into the matching WebView. Tapping a point in a WebView chart sends its dbid through
 * gotoDetailHandle, which fills the shared Constants.list_RecordDetailEntity and opens
 * RecordDetailViewPagerActivity at that record.
 */
package com.belvolix.health.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodSugarHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarTrendFragment extends Fragment {
    private static final String TAG = "BloodSugarTrendFragment";
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    /**
     * Set true to request a redraw; refreshRunnable checks it on each 100 ms tick, runs both
     * setData and setData2, then clears it, so several requests between two ticks collapse into
     * one redraw.
     */
    public boolean mBSetData = false;

    private TrendLineChart mLineChart_ac;
    private TrendLineChart mLineChart_pc;
    private TrendLineChart mLineChart_fasting;
    private TrendLineChart mLineChart_ra;
    private ChartsWebView bloodSugarChartViewAc;
    private ChartsWebView bloodSugarChartViewPc;
    private ChartsWebView bloodSugarChartViewFasting;
    private ChartsWebView bloodSugarChartViewRa;
    /**
     * Counts down once per WebView onPageFinished; setData2 workers wait on it and compare it by
     * reference afterwards, so replacing it (in initView or onDestroyView) tells a waiting worker
     * that its pages are gone.
     */
    private CountDownLatch latch;

    /**
     * Per-day averaged points for each category, rebuilt by SetSugarData; the position in a list
     * equals the x value of its chart entry, which is how BloodSugarTrendMarkView finds the point
     * under a highlight.
     */
    List<BloodSugarEventEntity> mlistShow_ac = new ArrayList<BloodSugarEventEntity>();
    List<BloodSugarEventEntity> mlistShow_pc = new ArrayList<BloodSugarEventEntity>();
    List<BloodSugarEventEntity> mlistShow_fasting = new ArrayList<BloodSugarEventEntity>();
    List<BloodSugarEventEntity> mlistShow_ra = new ArrayList<BloodSugarEventEntity>();

    //只显示平均值
    final boolean bShowAvg = true;

    public BloodSugarTrendFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the argument bundle so onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static BloodSugarTrendFragment newInstance(String param1, String param2) {
        BloodSugarTrendFragment fragment = new BloodSugarTrendFragment();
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
        View view = inflater.inflate(R.layout.fragment_blood_sugar_trend, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop; refreshRunnable reschedules itself on every tick, so without
        // this it would keep running against the charts of the destroyed layout.
        mHandler.removeCallbacks(refreshRunnable);
        // Release any worker still waiting for the old pages; it sees the replaced latch and
        // stops. The redraw is requested again for the next view.
        CountDownLatch pageLatch = latch;
        latch = new CountDownLatch(4);
        if (pageLatch != null && pageLatch.getCount() > 0) {
            mBSetData = true;
            // Counts down until zero rather than once, since any number of the four pages may
            // still be unfinished; await then returns and the worker exits on the reference check
            // in setData2.
            while (pageLatch.getCount() > 0) {
                pageLatch.countDown();
            }
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        mLineChart_ac = (TrendLineChart) view.findViewById(R.id.line_chart_blood_sugar_trend_ac);
        mLineChart_pc = (TrendLineChart) view.findViewById(R.id.line_chart_blood_sugar_trend_pc);
        mLineChart_fasting = (TrendLineChart) view.findViewById(R.id.line_chart_blood_sugar_trend_fasting);
        mLineChart_ra = (TrendLineChart) view.findViewById(R.id.line_chart_blood_sugar_trend_ra);
        // Chart type indices 0 to 3 follow the category order used throughout: before meal, after
        // meal, fasting, random.
        setLineChart(mLineChart_ac, 0);
        setLineChart(mLineChart_pc, 1);
        setLineChart(mLineChart_fasting, 2);
        setLineChart(mLineChart_ra, 3);

        // 四个图表页面都加载完成后才刷新数据
        latch=new CountDownLatch(4);

        bloodSugarChartViewAc =view.findViewById(R.id.view_blood_sugar_chart_ac);
        bloodSugarChartViewAc.setUrl("file:///android_asset/EChartsModule/BloodSugarChart.html");
        // Each of the four WebViews counts the latch down when its page finishes; the field is
        // read at callback time, so the count goes to whichever latch is current then.
        bloodSugarChartViewAc.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });
        // A tapped point reports its record dbid; it travels as Message.what through
        // gotoDetailHandle, so the lookup and activity start run on that handler's thread instead
        // of inside the WebView callback.
        bloodSugarChartViewAc.setGotoDetail(dbid -> {
            Message message = gotoDetailHandle.obtainMessage();
            message.what =dbid;
            gotoDetailHandle.sendMessage(message);
        });

        bloodSugarChartViewPc =view.findViewById(R.id.view_blood_sugar_chart_pc);
        bloodSugarChartViewPc.setUrl("file:///android_asset/EChartsModule/BloodSugarChart.html");
        bloodSugarChartViewPc.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });
        bloodSugarChartViewPc.setGotoDetail(dbid -> {
            Message message = gotoDetailHandle.obtainMessage();
            message.what =dbid;
            gotoDetailHandle.sendMessage(message);
        });

        bloodSugarChartViewFasting =view.findViewById(R.id.view_blood_sugar_chart_fasting);
        bloodSugarChartViewFasting.setUrl("file:///android_asset/EChartsModule/BloodSugarChart.html");
        bloodSugarChartViewFasting.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });
        bloodSugarChartViewFasting.setGotoDetail(dbid -> {
            Message message = gotoDetailHandle.obtainMessage();
            message.what =dbid;
            gotoDetailHandle.sendMessage(message);
        });

        bloodSugarChartViewRa =view.findViewById(R.id.view_blood_sugar_chart_ra);
        bloodSugarChartViewRa.setUrl("file:///android_asset/EChartsModule/BloodSugarChart.html");
        bloodSugarChartViewRa.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });
        bloodSugarChartViewRa.setGotoDetail(dbid -> {
            Message message = gotoDetailHandle.obtainMessage();
            message.what =dbid;
            gotoDetailHandle.sendMessage(message);
        });
        // Starts the polling loop; the first tick comes 100 ms after the view is built, and
        // nothing is drawn until mBSetData becomes true.
        mHandler.postDelayed(refreshRunnable, 100);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible requests a redraw; becoming hidden leaves the charts as they are.
        if (isVisibleToUser) {
            mBSetData=true;
        }
    }

    //刷新控件使用
    Handler mHandler = new Handler();
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules before doing any work, so the loop keeps running at 100 ms intervals
            // until onDestroyView removes the callback.
            mHandler.postDelayed(this,100);
            if (mBSetData){
                setData();
                setData2();
                // Cleared once both calls return; setData2 only starts its thread, so the WebView
                // update may still be pending at this point.
                mBSetData=false;
            }
        }
    };

    private void setLineChart(TrendLineChart lineChart,int type) {
        // The marker gets the host cast to BloodSugarHistoryActivity and the same type index,
        // which it uses to pick the mlistShow_* list whose positions match this chart's x values.
        BloodSugarTrendMarkView mv = new BloodSugarTrendMarkView((BloodSugarHistoryActivity)getContext(), BloodSugarTrendFragment.this,type,bShowAvg);
        mv.setChartView(lineChart);  // For bounds control


        Constants.setLineChart(lineChart,
                LineChartGetBgColorUtils.LineChartGetBgColor_BloodSugar(type),
                mv, false,
                0,
                0);
    }

    /**
     * Concentrations are stored as integers a hundred times the plotted value, so the bounds start
     * at 420 and 770, widen to cover the data, get 100 of margin and are divided by 100 with
     * integer division: a lowest reading of 380 and a highest of 1250 give 280/100 = 2 and
     * 1350/100 = 13, and an empty list gives 3 to 8.
     */
    private void setRang(TrendLineChart chart, List<BloodSugarEventEntity> finalListTemp) {
        int nMin=420;
        int nMax=770;
        for (int i = 0; i < finalListTemp.size(); i++) {
            BloodSugarEventEntity entity= finalListTemp.get(i);
            if (nMin>entity.getConcentration()){
                nMin=entity.getConcentration();
            }
            if (nMax<entity.getConcentration()){
                nMax=entity.getConcentration();
            }
        }
        nMin=nMin-100;
        nMin=nMin/100;
        nMax=nMax+100;
        nMax=nMax/100;
        // A lowest reading below 100 makes the difference negative: 0 gives -100/100 = -1, clamped
        // here to 0, while 50 gives -50/100, which Java already truncates to 0.
        if (nMin<0){
            nMin=0;
        }
        XAxis xAxis;
        YAxis leftAxis;
        YAxis rightAxis;
        {   // // Chart Style // //
            xAxis = chart.getXAxis();

            leftAxis = chart.getAxisLeft();
            rightAxis = chart.getAxisRight();
            leftAxis.setDrawGridLines(false);
            leftAxis.setAxisMinimum(nMin);
            leftAxis.setAxisMaximum(nMax);

            rightAxis.setDrawGridLines(false);
            rightAxis.setEnabled(false);
        }

        xAxis.setLabelCount(4);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false); // 不绘制网格线
        // Maps each integer x back to the point at that position and shows the shortened date
        // SetSugarData stored in its surveytime; x values outside the list get an empty label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int index = (int) value; // 将浮点数转换为整数索引
                if (index >= 0 && index < finalListTemp.size()) {
                    BloodSugarEventEntity entity=finalListTemp.get((int) value);
                    return entity.getSurveytime(); // 返回自定义的标签
                } else {
                    return ""; // 防止数组越界
                }
            }
        });
    }

    /**
     * 根据所选时间,截取数据库中时间控件显示的数据/(画线的数据)
     *
     * @param type
     */
    private void SetSugarData(int type) {
        List<BloodSugarEventEntity> listTemp = null;
        List<BloodSugarEventEntity> finalListTemp;

        // Each type selects the activity's list for that category and clears the matching
        // mlistShow_* list that receives the new points; the marker view reads the same list, so
        // it stays empty until the loop below refills it.
        if (type == 0) {
            listTemp = ((BloodSugarHistoryActivity) getActivity()).getBloodSugarEventEntityList_AC();
            mlistShow_ac.clear();

            finalListTemp = mlistShow_ac;
        } else if (1 == type) {
            listTemp = ((BloodSugarHistoryActivity) getActivity()).getBloodSugarEventEntityList_PC();

            mlistShow_pc.clear();
            finalListTemp = mlistShow_pc;
        } else if (2 == type) {
            listTemp = ((BloodSugarHistoryActivity) getActivity()).getBloodSugarEventEntityList_Fasting();

            mlistShow_fasting.clear();
            finalListTemp = mlistShow_fasting;
        } else if (3 == type) {
            listTemp = ((BloodSugarHistoryActivity) getActivity()).getBloodSugarEventEntityList_RA();

            mlistShow_ra.clear();
            finalListTemp = mlistShow_ra;
        } else {
            finalListTemp = null;
        }


        String strLastDate = "";
        int nCount = 0;
        int nSum = 0;
        int nDevdbid = 0;
        // Walks the source list from its last element to its first, merging runs of consecutive
        // readings that share a date into one averaged point: readings 500 and 701 on one date,
        // then 600 on the next, give points 600 (1201/2 truncated, count 2) and 600 (count 1).
        // Only adjacent readings merge, so a date that reappears later in the walk yields a second
        // point.
        for (int i = 0; i < listTemp.size(); i++) {
            BloodSugarEventEntity entity = listTemp.get(listTemp.size() - i - 1);

            //只统计测量数据(savetype 为 0 或 1)
            if ((entity.getSavetype() == 0) || (1 == entity.getSavetype())) {

            } else {
                continue;
            }
            //日期名称只显示月日
            String strAxisDate = entity.getSurveytime().substring(5, 10);
            // The key is characters 5 to 9 of surveytime, the same text later used as the x-axis
            // label; the year is not part of it.
            if (strLastDate.compareTo(strAxisDate) != 0) {
                //保存
                if ((strLastDate.length() > 0) && (nCount > 0)) {

                    BloodSugarEventEntity tempEntity = new BloodSugarEventEntity();
                    tempEntity.setDbid(0);
                    tempEntity.setDevdbid(nDevdbid);
                    tempEntity.setSurveytime(strLastDate);
                    // Integer division truncates the average, which stays in the hundredfold
                    // integer unit; the point gets dbid 0 and the devdbid of the last reading
                    // merged into it.
                    tempEntity.setConcentration(nSum / nCount);
                    tempEntity.setRecordcount(nCount);
                    finalListTemp.add(tempEntity);
                }

                //转换到新日期的计数与设置
                nSum = entity.getConcentration();
                strLastDate = strAxisDate;
                nCount = 1;
            } else {
                nSum += entity.getConcentration();
                nCount++;
            }
            // Updated after every accepted reading, so a group carries the devdbid of its last
            // reading in walk order.
            nDevdbid = entity.getDevdbid();
        }
        //添加最后一个
        if ((strLastDate.length() > 0) && (nCount > 0)) {
            BloodSugarEventEntity tempEntity = new BloodSugarEventEntity();
            tempEntity.setDbid(0);
            tempEntity.setDevdbid(nDevdbid);
            tempEntity.setSurveytime(strLastDate);
            tempEntity.setConcentration(nSum / nCount);
            tempEntity.setRecordcount(nCount);
            finalListTemp.add(tempEntity);
        }


        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < finalListTemp.size(); i++) {
            BloodSugarEventEntity entity = finalListTemp.get(i);
            // x is the list position (0, 1, 2, ...) and y is the concentration divided by 100,
            // matching the unit setRang uses for the axis bounds.
            values.add(new Entry(i, (float) entity.getConcentration() / 100.0f));
        }
        if (type == 0) {
            setRang(mLineChart_ac, finalListTemp);
        } else if (1 == type) {
            setRang(mLineChart_pc, finalListTemp);
        } else if (2 == type) {
            setRang(mLineChart_fasting, finalListTemp);
        } else if (3 == type) {
            setRang(mLineChart_ra, finalListTemp);
        }


        LineDataSet lineDataSet = new LineDataSet(values, getResources().getString(R.string.bloodsugar));

        Constants.SetLineDataSet(lineDataSet, getResources().getColor(R.color.trend_blood_glucose), true, false);


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // set data
        if (type == 0) {
            mLineChart_ac.setData(data);
            mLineChart_ac.setVisibleXRangeMinimum(3);//至少显示三个数据
            // refresh
            mLineChart_ac.invalidate();
        } else if (1 == type) {
            mLineChart_pc.setData(data);
            mLineChart_pc.setVisibleXRangeMinimum(3);//至少显示三个数据

            mLineChart_pc.invalidate();
        } else if (2 == type) {
            mLineChart_fasting.setData(data);
            mLineChart_fasting.setVisibleXRangeMinimum(3);//至少显示三个数据

            mLineChart_fasting.invalidate();
        } else if (3 == type) {
            mLineChart_ra.setData(data);

            mLineChart_ra.setVisibleXRangeMinimum(3);//至少显示三个数据

            mLineChart_ra.invalidate();
        }
    }

    /**
     * A record counts as custom when its savetype is anything other than 0 or 1, the two values
     * the trend code treats as measurements.
     */
    public boolean isCustom(BloodSugarEventEntity entity) {
        int savetype = entity.getSavetype();
        return savetype != 0 && savetype != 1;
    }

    //2测完、1餐后、3测前、0餐前
    public int getSurveyState(BloodSugarEventEntity entity){
        // Maps the record's survey state to a category index: fasting breakfast to 2, the three
        // after-meal states to 1, before lunch, before dinner and QN to 0, RA to 3, and anything
        // else to -1, which no category in SetSugarData2 selects.
        int state = -1;
        if(LevelInfo.SURVEYSTATE_BLOODSUGAR_FASTING_BREAKFAST==entity.getSurveyState()){
            state= 2;
        } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_BREAKFAST==entity.getSurveyState()||LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_LUNCH==entity.getSurveyState()||LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_DINNER==entity.getSurveyState()) {
            state= 1;
        } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_AC_LUNCH==entity.getSurveyState()||LevelInfo.SURVEYSTATE_BLOODSUGAR_AC_DINNER==entity.getSurveyState()||LevelInfo.SURVEYSTATE_BLOODSUGAR_QN==entity.getSurveyState()) {
            state= 0;
        } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_RA==entity.getSurveyState()) {
            state= 3;
        }
        return state;
    }

    /**
     * Receives one message per category from the SetSugarData2 worker, with what as the category
     * index 0 to 3 and obj as the JSON array, and passes the array text and the index to the
     * matching WebView.
     */
    @SuppressLint("HandlerLeak")
    private final Handler refreshLineChartHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                JSONArray jsonArray= (JSONArray) msg.obj;
                int barToView=msg.what;
                if (barToView==0){
                    bloodSugarChartViewAc.refreshEchartsWithOption(jsonArray.toString(),0);
                }else if (1==barToView){
                    bloodSugarChartViewPc.refreshEchartsWithOption(jsonArray.toString(),1);
                } else if (2==barToView) {
                    bloodSugarChartViewFasting.refreshEchartsWithOption(jsonArray.toString(),2);
                } else if (3==barToView) {
                    bloodSugarChartViewRa.refreshEchartsWithOption(jsonArray.toString(),3);
                }

            }catch (NullPointerException e){
                // A null view or array is logged and the message is dropped, leaving that chart
                // unchanged.
                e.printStackTrace();
            }
        }
    };

    /**
     * 根据所选时间,截取数据库中时间控件显示的数据/(画线的数据)
     */
    private void SetSugarData2(int what) {
        // Runs on the setData2 worker thread; a detached fragment has no activity, so the method
        // returns without sending anything.
        BloodSugarHistoryActivity activity = (BloodSugarHistoryActivity) getActivity();
        if (activity == null) {
            return;
        }
        List<BloodSugarEventEntity> listTemp = activity.getBloodSugarEventEntityList();
        List<BloodSugarEventEntity> listComplete = new ArrayList<>();
        // Custom records pass the filter for every category, so each WebView chart shows them;
        // measurements are kept only when getSurveyState maps them to the requested category.
        for (BloodSugarEventEntity complete:listTemp){
            if (!isCustom(complete)){
                int nSurveyState = getSurveyState(complete);
                if(what==0){ //餐前过滤
                    if (nSurveyState == 0) {
                        listComplete.add(complete);
                    }
                }else if (1==what){//餐后过滤
                    if (1 == nSurveyState) {
                        listComplete.add(complete);
                    }
                } else if (2==what) {
                    if (2 == nSurveyState) {
                        listComplete.add(complete);
                    }
                } else if (3==what) {
                    if (3 == nSurveyState) {
                        listComplete.add(complete);
                    }
                }
            }else {
                listComplete.add(complete);
            }
        }
        List<List<BloodSugarEventEntity>> groupsComplete = new ArrayList<>();
        List<BloodSugarEventEntity> daily;

        String lastDate = "";
        int count = 0;
        boolean isLastEntityCustom = false;

        JSONArray jsonArray=new JSONArray();
        daily = new ArrayList<>();

        // 按时间排序
        Collections.sort(listComplete, (o1, o2) -> {
            // Orders by the surveytime string, then by dbid for equal times, so the grouping below
            // sees each date's records together and in a stable order.
            int dateDuff = o1.getSurveytime().compareTo(o2.getSurveytime());
            //如果时间一样通过唯一id判断（数据库中）
            if(dateDuff == 0){
                return o1.getDbid() - o2.getDbid();
            }else{
                return dateDuff;
            }
        });
        for (BloodSugarEventEntity entity : listComplete) {
            // A new group starts whenever the first ten characters of surveytime change, whenever
            // the record switches between custom and measurement, and at every custom record, so
            // each custom record forms its own group: on one date m1, m2, c1, m3 become [m1, m2],
            // [c1], [m3].
            String surveyDate = entity.getSurveytime().substring(0, 10);
            // 按日期和custom分组
            if(lastDate.compareTo(surveyDate)!= 0 || isLastEntityCustom != isCustom(entity) || isCustom(entity)){
                // 这一条和上一条不是同一组
                if ((lastDate.length() > 0) && (count > 0)) {
                    // count is at least 1 once lastDate is set, so this saves the previous group
                    // whenever one exists.
                    groupsComplete.add(daily);
                    daily = new ArrayList<>();
                }
                isLastEntityCustom = isCustom(entity);
                daily.add(entity);
                lastDate = surveyDate;
                count = 1;
            }else{
                // 这一条和上一条是同一组
                count++;
                daily.add(entity);
            }
        }
        // 添加最后一组
        if ((lastDate.length() > 0) && (count > 0)) {
            groupsComplete.add(daily);
        }

        // 计算平均值
        for (List<BloodSugarEventEntity> eachDay : groupsComplete) {
            // Each group becomes one JSON object; passing the size as both end and nCount makes
            // parseEntity read the whole group.
            int nCount= eachDay.size();
            if (nCount<=0) continue;
            String surveyTime = eachDay.get(0).getSurveytime().substring(5);//去掉年份

            try {
                JSONObject jsonObject = parseEntity(eachDay, nCount, nCount, surveyTime);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Hands the array to refreshLineChartHandler instead of touching the WebView from this
        // worker thread; the array is sent even when it is empty.
        Message message= refreshLineChartHandler.obtainMessage();
        message.what=what;
        message.obj=jsonArray;

        refreshLineChartHandler.sendMessage(message);
    }

    /**
     * Reads positions end-nCount to end-1 of the list. Readings with savetype 0 or 1 are averaged,
     * divided by 100 and rounded half up to one decimal: 560, 571 and 575 give 1706/3 = 568.67,
     * then 5.6867, then 5.7. Savetype 2 records add their CustomRecordEntity to customs, and other
     * savetypes are skipped. Each key is added only when there is something to put in it, so a
     * custom-only group carries just date and customs.
     */
    private JSONObject parseEntity(List<BloodSugarEventEntity> listInPeriod, int end, int nCount, String surveyTime) throws JSONException {
        int bgCount = 0;
        int bgSum = 0;
        List<CustomRecordEntity> customs = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        for (int i = end-nCount; i < end; i++) {
            BloodSugarEventEntity eventEntity = listInPeriod.get(i);
            int savetype = eventEntity.getSavetype();
            if ((savetype == 0) || (1 == savetype)) {
                bgSum += eventEntity.getConcentration();
                bgCount++;
                continue;
            }
            if (savetype == 2) {//自定义事件_2
                customs.add(eventEntity.getCustomRecordEntity());
            }
        }
        jsonObject.put("date", surveyTime);
        if (bgCount > 0) {
            jsonObject.put("concentration", new BigDecimal((double) bgSum / bgCount / 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        }
        if(customs.size()>0){
            jsonObject.put("customs", Constants.CustomToJSON(customs));
        }
        return jsonObject;
    }


    /**
     * 设置测量值
     */
    private void setData() {
        //ac 餐前、pc 餐后、fasting 空腹、ra 随机
        SetSugarData(0);
        SetSugarData(1);
        SetSugarData(2);
        SetSugarData(3);
    }

    /**
     * Snapshots the current latch, then starts a thread that blocks until all four pages have
     * loaded or onDestroyView releases it. The thread exits without drawing if the latch it waited
     * on is no longer current; otherwise it builds and sends all four categories in order.
     */
    private void setData2() {
        CountDownLatch pageLatch = latch;
        new Thread(()->{
            try {
                pageLatch.await();
            } catch (InterruptedException e) {
                // If interrupted, the worker prints the stack trace and continues to the check
                // below as if the pages had loaded.
                e.printStackTrace();
            }
            // A replaced latch means the view these pages belonged to was torn down or rebuilt.
            if (pageLatch != latch) {
                return;
            }
            SetSugarData2(0);
            SetSugarData2(1);
            SetSugarData2(2);
            SetSugarData2(3);
        }).start();
    }



    /**
     * These getters let BloodSugarTrendMarkView read the averaged point lists; each returns the
     * field itself, so its contents change whenever SetSugarData rebuilds it.
     */
    public List<BloodSugarEventEntity> getBloodSugarEventEntityList_AC() {
        return mlistShow_ac;
    }

    public List<BloodSugarEventEntity> getBloodSugarEventEntityList_PC() {
        return mlistShow_pc;
    }

    public List<BloodSugarEventEntity> getBloodSugarEventEntityList_Fasting() {
        return mlistShow_fasting;
    }

    public List<BloodSugarEventEntity> getBloodSugarEventEntityList_RA() {
        return mlistShow_ra;
    }
    /**
     * Rebuilds the shared Constants.list_RecordDetailEntity from the activity's full record list,
     * in that list's order, and opens RecordDetailViewPagerActivity at the position of the record
     * whose dbid arrived in msg.what.
     */
    @SuppressLint("HandlerLeak")
    private final Handler gotoDetailHandle = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int dbid=msg.what;
            // The message can arrive after the fragment has been detached, and the host lookup
            // below needs an attached fragment.
            if (!isAdded()) return;
            List<BloodSugarEventEntity> eventEntityList = ((BloodSugarHistoryActivity) getContext()).getBloodSugarEventEntityList();
            Constants.list_RecordDetailEntity.clear();
            int position = -1;
            for (int i = 0; i < eventEntityList.size(); i++) {

                OverviewEntity item = new OverviewEntity();
                item.setDbid(eventEntityList.get(i).getDbid());
                item.setSavetype(eventEntityList.get(i).getSavetype());
                item.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE);//血糖是2
                item.setBloodSugarEventEntity(eventEntityList.get(i));
                item.setCustomRecordEntity(eventEntityList.get(i).getCustomRecordEntity());
                Constants.list_RecordDetailEntity.add(item);
                // A dbid that matches more than one record leaves position at the last match; no
                // match leaves -1 and no activity is started, although the shared list has already
                // been replaced.
                if (dbid==eventEntityList.get(i).getDbid()){
                    position=i;//先插入所有数据，再记录要打开的血糖数据的位置
                }
            }
            if (isAdded()&&position!=-1){
                Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                intent.putExtra("recorddetail_selindex", position);
                startActivity(intent);
            }
        }
    };
}
