/*
 * Shows a member's weight history two ways: as a native line chart with one averaged point per
 * day, and as a chart drawn inside a web page by passing it JSON. Both are fed from the record
 * list held by the host activity, which must be a WeightHistoryActivity. A 100 ms polling runnable
 * watches a flag that is raised when the fragment becomes visible. It then rebuilds the native
 * chart on the main thread and starts a worker that waits on a latch for the page to load before
 * building the JSON. Tapping a point in the web chart sends back a record id, which opens a paged
 * detail screen positioned on that record.
 */
package com.belvolix.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.activity.WeightHistoryActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.WeightEventEntity;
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

public class WeightTrendFragment extends Fragment {

    private static final String TAG = WeightTrendFragment.class.getSimpleName();


    private TrendLineChart mLineChart;
    /**
     * Web view that loads the local chart page; it receives JSON through refreshEchartsWithOption
     * and reports taps through setGotoDetail.
     */
    private ChartsWebView weightChartView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Counted down once, when the chart page finishes loading or the view is destroyed. The worker
     * thread in setData2 waits on it so that JSON is never pushed into a page that has not loaded.
     */
    private CountDownLatch latch;

    /**
     * Raised by setUserVisibleHint and cleared by setDataRunnable after one rebuild. Nothing is
     * drawn until the fragment has been made visible at least once.
     */
    public boolean mBSetData = false;
    /**
     * Per-day averaged points shown on the native chart. Entry x values are indexes into this
     * list, and WeightTrendMarkView reads it through getWeightEventEntityList, so the list is
     * cleared and refilled in place rather than replaced.
     */
    List<WeightEventEntity> mlistShow = new ArrayList<>();
    /**
     * Passed to the marker view, where true keeps the record-count line visible.
     */
    final boolean bShowAvg = true;

    public WeightTrendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WeightTrendFragment.
     */
    public static WeightTrendFragment newInstance(String param1, String param2) {
        WeightTrendFragment fragment = new WeightTrendFragment();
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
        View view = inflater.inflate(R.layout.fragment_weight_trend, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the 100 ms polling loop before the view goes away.
        mHandler.removeCallbacks(setDataRunnable);
        // Releases a thread still waiting for this view's page; it sees the swapped latch and
        // returns without loading.
        CountDownLatch pageLatch = latch;
        latch = new CountDownLatch(1);
        pageLatch.countDown();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only requests a rebuild; the work happens on the next tick of setDataRunnable, at
            // most 100 ms later.
            mBSetData = true;

        }
    }

    Handler mHandler = new Handler();

    /**
     * Polls on the main thread. When a rebuild is pending it redraws the native chart
     * synchronously and starts the background JSON build for the web chart.
     */
    Runnable setDataRunnable = new Runnable() {
        @Override
        public void run() {
            // 再次调用此Runnable对象，实现每100毫秒一次的定时器操作

            mHandler.postDelayed(this, 100); // 100ms

            if (mBSetData) {
                setData();
                setData2();

                mBSetData = false;
            }
        }
    };


    private void initView(View view) {

        mLineChart = view.findViewById(R.id.line_chart_weight_trend);

        setLineChart(mLineChart);

        // Created before the page load is requested, so a countDown from onPageFinished cannot be
        // lost. After the first load it stays at zero, and later setData2 calls proceed without
        // waiting.
        latch = new CountDownLatch(1);

        weightChartView = view.findViewById(R.id.view_weight_chart);
        weightChartView.setUrl("file:///android_asset/EChartsModule/WeightChart.html");
        weightChartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reads the field at call time. Extra finishes on a latch that is already at zero
                // have no effect.
                latch.countDown();
            }
        });
        // The callback's value is a record id. It is carried in Message.what to gotoDetailHandle,
        // which handles it on the fragment's handler thread.
        weightChartView.setGotoDetail(msg -> {
            Message message = gotoDetailHandle.obtainMessage();
            message.what = msg;
            gotoDetailHandle.sendMessage(message);
        });

        // Starts the polling loop; setUserVisibleHint decides when it does any work.
        mHandler.postDelayed(setDataRunnable, 100);

    }

    private void setLineChart(TrendLineChart mLineChart) {

        // The context is cast to WeightHistoryActivity, so this fragment can only be hosted by
        // that activity.
        WeightTrendMarkView mv = new WeightTrendMarkView((WeightHistoryActivity) getContext(), this, 0, bShowAvg);
        mv.setChartView(mLineChart); // For bounds control
        Constants.setLineChart(mLineChart, LineChartGetBgColorUtils.LineChartGetBgColor_Weight(), mv, false, 0, 0);
    }

    /**
     * Sets the left Y range so it covers both the normal-BMI weight band and every daily average,
     * with 5 kg of padding. It also makes the X labels show each point's day string.
     */
    private void setRang(TrendLineChart mLineChart, List<WeightEventEntity> finalListTemp) {

        float maxValue = 0;
        float minValue = 0;

        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();

        // Weight = BMI × height² / 10000 with height in cm. For 170 cm: 18.5 × 28900 / 10000 =
        // 53.465 and 23.9 × 28900 / 10000 = 69.071. Without a member or with height ≤ 50, both
        // bounds start at 0, so the axis minimum stays at 0.
        if(surveyMemberEntity!=null && surveyMemberEntity.getHeight()>50) {
            //BMI 18.5～23.9
            minValue = (float) (18.5 * surveyMemberEntity.getHeight() * surveyMemberEntity.getHeight()) / 10000;
            maxValue = (float) (23.9 * surveyMemberEntity.getHeight() * surveyMemberEntity.getHeight()) / 10000;
        }

        for (int i = 0; i < finalListTemp.size(); i++) {

            WeightEventEntity event = finalListTemp.get(i);
            // Weights are stored in hundredths of a kilogram, so dividing by 100 compares them in
            // kilograms with the BMI bounds.
            if (minValue > event.getWeight() / 100)
                minValue = event.getWeight() / 100;
            if (maxValue < event.getWeight() / 100)
                maxValue = event.getWeight() / 100;
        }

        // Adds 5 on each side and clamps the minimum at 0. With no points and no height, the range
        // is 0 to 5.
        minValue -= 5;
        if (minValue < 0) {
            minValue = 0;
        }
        maxValue += 5;

        XAxis xAxis = mLineChart.getXAxis();
        YAxis leftAxis = mLineChart.getAxisLeft();
        YAxis rightAxis = mLineChart.getAxisRight();

        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(minValue);
        leftAxis.setAxisMaximum(maxValue);

        // 不绘制右侧Y轴,有两个Y轴的时候需要设置这个属性
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        // 设置x轴标签的个数
        xAxis.setLabelCount(4);

        // 设置x轴显示的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setGranularity(1f);// 设置X轴坐标之间的最小间隔

        // 不显示格网线
        xAxis.setDrawGridLines(false);

        // X values are list indexes, so each label is the day string of that point. Out-of-range
        // indexes produced by the axis get an empty label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int index = (int) value;
                if (index >= 0 && index < finalListTemp.size()) {
                    return finalListTemp.get(index).getSurveytime();
                } else {
                    return "";
                }
            }
        });
    }

    /**
     * Rebuilds mlistShow and the native chart. Consecutive records that share a day key are folded
     * into one point holding their average weight and record count.
     */
    private void SetWeightData() {

        List<WeightEventEntity> listTemp = ((WeightHistoryActivity) getActivity()).getWeightEventEntityList();


        List<WeightEventEntity> finalListTemp = mlistShow;
        finalListTemp.clear();

        String strDate = "";
        int nWeight = 0;
        int nCount = 0;
        int dbid = 0;


        int savetype;
        WeightEventEntity record;
        for (int i1 = 0; i1 < listTemp.size(); i1++) {

            // Walks the activity's list from its last element to its first, so chart order is the
            // reverse of list order.
            record = listTemp.get(listTemp.size() - i1 - 1);

            savetype = record.getSavetype();

            // Only savetype 0 and 1 are weight measurements; every other type is a custom record
            // and is skipped here.
            if (savetype == 0 || 1 == savetype) {
            } else {
                continue;
            }

            // Characters 5 to 9 of the survey time form the day key; the year is not part of it.
            String strDate1 = record.getSurveytime().substring(5, 10);

            // Only adjacent records merge. The same key reappearing after a different one starts a
            // new point.
            if (strDate.compareTo(strDate1) == 0) {
                nWeight += record.getWeight();
                nCount++;
            } else {

                if (strDate.length() > 0 && nCount > 0) {
                    WeightEventEntity weightEventEntity = new WeightEventEntity();
                    weightEventEntity.setDbid(0);
                    weightEventEntity.setDevdbid(dbid);
                    weightEventEntity.setSurveytime(strDate);
                    // Integer average in hundredths: 6000 and 6050 give 12050 / 2 = 6025, which is
                    // plotted as 60.25. A remainder is dropped.
                    weightEventEntity.setWeight((nWeight / nCount));
                    weightEventEntity.setRecordcount(nCount);
                    finalListTemp.add(weightEventEntity);
                }
                nWeight = record.getWeight();
                strDate = strDate1;
                nCount = 1;
            }
            // After the loop, each point carries the devdbid of the last record that went into it.
            dbid = record.getDevdbid();
        }

        // The last group is never closed inside the loop, so it is flushed here.
        if (strDate.length() > 0 && nCount > 0) {
            WeightEventEntity weightEventEntity = new WeightEventEntity();
            weightEventEntity.setDbid(0);
            weightEventEntity.setDevdbid(dbid);
            weightEventEntity.setSurveytime(strDate);
            weightEventEntity.setWeight((nWeight / nCount));
            weightEventEntity.setRecordcount(nCount);
            finalListTemp.add(weightEventEntity);
        }

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < finalListTemp.size(); i++) {
            WeightEventEntity weightEventEntity = finalListTemp.get(i);
            // X is the index into mlistShow, which keeps the labels and the marker aligned with
            // the points.
            values.add(new Entry(i, weightEventEntity.getWeight()/100f));
        }

        setRang(mLineChart, finalListTemp);

        LineDataSet set1;
        set1 = new LineDataSet(values, getResources().getString(R.string.weight));

        Constants.SetLineDataSet(set1, getResources().getColor(R.color.trend_body_scale), true, false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // set data
        mLineChart.setData(data);
        // Keeps at least three points in view at a time.
        mLineChart.setVisibleXRangeMinimum(3);

        mLineChart.invalidate();

    }


    /**
     * True for any savetype other than 0 or 1.
     */
    public boolean isCustom(WeightEventEntity entity) {
        int savetype;
        savetype = entity.getSavetype();

        return  !(savetype == 0 || 1 == savetype);
    }

    /**
     * Builds one web-chart JSON object from entries [length − count, length): the date, the
     * half-up 1-decimal average of measurements as "weight" if there are any, and the custom
     * records of savetype 2 as "customs".
     */
    private JSONObject parseEntity(List<WeightEventEntity> entityList, int length, int count, String surveytime) throws JSONException {

        List<CustomRecordEntity> customRecordEntityList = new ArrayList<>();

        JSONObject jsonObject_Data = new JSONObject();


        // Callers pass count equal to length, so the range starts at 0 and covers the whole group.
        int dateTemp = length - count;

        WeightEventEntity weightEventEntity;

        int savetype;
        int nWeight = 0;
        int nCount = 0;


        for (int i1 = dateTemp; i1 < length; i1++) {


            weightEventEntity = entityList.get(i1);

            savetype = weightEventEntity.getSavetype();

            if (savetype == 0 || 1 == savetype) {
                nWeight += weightEventEntity.getWeight();
                nCount++;
            }else if (savetype == 2) {
                CustomRecordEntity customRecordEntity = weightEventEntity.getCustomRecordEntity();
                customRecordEntityList.add(customRecordEntity);
            }
        }

        double avgWeight = 0;

        jsonObject_Data.put("date", surveytime);
        if (nCount > 0) {
            // 6000 and 6050 average to 6025, which is 60.25 kg and rounds half-up to 60.3.
            avgWeight = (double) nWeight / nCount / 100.0;

            BigDecimal bigDecimal = new BigDecimal(avgWeight);
            jsonObject_Data.put("weight", bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        }

        if (customRecordEntityList.size() > 0) {

            JSONObject jsonObjectCustoms = Constants.CustomToJSON(customRecordEntityList);
            jsonObject_Data.put("customs", jsonObjectCustoms);
        }

        return jsonObject_Data;
    }


    /**
     * Runs on the worker thread. It groups the records by date, turns each group into JSON with
     * parseEntity, and hands the array to the main-thread handler.
     */
    private void SetWeightData2() {

        WeightHistoryActivity activity = (WeightHistoryActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Sorts a copy, so the activity's list and the native chart's order are left untouched.
        List<WeightEventEntity> listTemp = new ArrayList<>(activity.getWeightEventEntityList());

        String strDate = "";
        int count = 0;

        List<WeightEventEntity> todayEventList = new ArrayList<>();

        List<List<WeightEventEntity>> dayEventList = new ArrayList<>();

        JSONArray jsonArray = new JSONArray();

        boolean lastIsCustom = false;

        // Survey time as a string, then dbid ascending, so same-time records get a stable order.
        Collections.sort(listTemp, (weightEventEntity, t1) -> {
            int temp = weightEventEntity.getSurveytime().compareTo(t1.getSurveytime());
            if (temp == 0) {
                temp = weightEventEntity.getDbid() - t1.getDbid();
                return temp;
            } else {
                return temp;
            }
        });

        String strDate1;
        for (WeightEventEntity weightEventEntity : listTemp) {

            strDate1 = weightEventEntity.getSurveytime().substring(0, 10);

            // Measurements join the current group only when they share the 10-character date and
            // the group is also measurements. Each custom record always becomes a group of its
            // own.
            if (strDate.compareTo(strDate1) == 0 && lastIsCustom == isCustom(weightEventEntity) && !isCustom(weightEventEntity)) {
                count++;
                todayEventList.add(weightEventEntity);
            } else {

                if (strDate.length() > 0 && count > 0) {
                    dayEventList.add(todayEventList);
                    todayEventList = new ArrayList<>();
                }
                lastIsCustom = isCustom(weightEventEntity);
                todayEventList.add(weightEventEntity);
                strDate = strDate1;
                count = 1;
            }
        }

        if (strDate.length() > 0 && count > 0) {
            dayEventList.add(todayEventList);
        }

        for (List<WeightEventEntity> entity : dayEventList) {

            int length = entity.size();

            if (length > 0) {
                // The label drops the first five characters of the group's first survey time.
                String surveyTime = entity.get(0).getSurveytime().substring(5);
                try {
                    jsonArray.put(parseEntity(entity, length, length, surveyTime));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The web view must be driven from the handler's thread, so the array is posted rather
        // than applied here.
        Message message = refreshLineChartHandler.obtainMessage();
        message.obj = jsonArray;
        refreshLineChartHandler.sendMessage(message);
    }


    private void setData() {

        {
            SetWeightData();
        }
    }


    /**
     * Captures the current latch so the worker can tell whether the view it waited for still
     * exists.
     */
    private void setData2() {

        // 启动线程，用于获取原始数据并转化为可显示数据
        final CountDownLatch pageLatch = latch;
        new Thread(() -> {
            try {
                pageLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // onDestroyView swaps in a new latch before releasing the old one, so a mismatch means
            // the view was torn down and no JSON is built.
            if (pageLatch != latch) {
                return;
            }
            SetWeightData2();
        }).start();

    }


    /**
     * Its no-argument constructor binds it to the looper of the thread that created the fragment.
     * It pushes the JSON array into the web chart there.
     */
    private final Handler refreshLineChartHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);

            try {
                JSONArray jsonArray = (JSONArray) message.obj;
                weightChartView.refreshEchartsWithOption(jsonArray.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Receives a record id from the web chart. It rebuilds the shared detail list from the
     * activity's records and opens the detail pager at that record.
     */
    private final Handler gotoDetailHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int dbid = msg.what;
            // Stops here if the fragment is detached, because the activity cast and startActivity
            // both need a host.
            if (!isAdded()) return;

            List<WeightEventEntity> listTemp = ((WeightHistoryActivity) getContext()).getWeightEventEntityList();
            int targetIndex = -1;
            // The shared list is refilled with every record, even when the id is not found and no
            // screen is opened.
            Constants.list_RecordDetailEntity.clear();

            OverviewEntity overviewEntity;
            for (int i = 0; i < listTemp.size(); i++) {

                overviewEntity = new OverviewEntity();

                overviewEntity.setDbid(listTemp.get(i).getDbid());
                overviewEntity.setSavetype(listTemp.get(i).getSavetype());
                overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BODY_SCALE);
                overviewEntity.setWeightEventEntity(listTemp.get(i));
                overviewEntity.setCustomRecordEntity(listTemp.get(i).getCustomRecordEntity());
                Constants.list_RecordDetailEntity.add(overviewEntity);

                // The loop continues past a match, so if ids repeat, the last matching index wins.
                if (dbid == listTemp.get(i).getDbid()) {
                    targetIndex = i;
                }
            }

            if (isAdded() && targetIndex != -1) {
                Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                intent.putExtra("recorddetail_selindex", targetIndex);

                startActivity(intent);
            }
        }
    };


    /**
     * Returns the live per-day list that the marker view indexes by entry x.
     */
    public List<WeightEventEntity> getWeightEventEntityList() {
        return mlistShow;
    }
}
