/*
 * Shows grip-strength history from the hosting GripHistoryActivity as two charts: an
 * MPAndroidChart line chart of each day's highest grip, and an ECharts page in a WebView that is
 * fed a JSON array of per-day averages and custom records. A Handler loop polls every 100 ms.
 * After the fragment becomes visible, it builds the line chart on the spot and starts a worker
 * thread. The worker waits on a latch until the page has loaded, builds the JSON and hands it back
 * through refreshLineChartHandler. A click on the web chart comes back as a record id through
 * gotoDetailHandle, which opens the record detail pager at that record.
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
import com.belvolix.health.activity.GripHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.GripEventEntity;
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

/*
 * 握力趋势图
 */
public class GripTrendFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "GripTrendFragment";
    private String mParam1;
    private String mParam2;

    /**
     * Set when the fragment becomes visible to the user and cleared by dataRunnable once both
     * charts have been rebuilt.
     */
    public boolean mBSetData = false;
    /**
     * Day summaries built by SetGripData, one per run of consecutive same-day records; x index i
     * in the line chart maps to element i, which GripTrendMarkView relies on.
     */
    List<GripEventEntity> mlistShow = new ArrayList<>();
    final boolean bShowAvg = true;
    private TrendLineChart mLineChart;
    /**
     * Released once the ECharts page has loaded or the view is destroyed; the background build in
     * setData2 waits on it before sending data to the page.
     */
    private CountDownLatch latch;
    private ChartsWebView gripChartView;

    public GripTrendFragment() {
        // Required empty public constructor
    }

    /**
     * 适用于使用给定参数创建此片段的新实例
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GripTrendFragment.
     */
    public static GripTrendFragment newInstance(String param1, String param2) {
        GripTrendFragment fragment = new GripTrendFragment();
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
        View view = inflater.inflate(R.layout.fragment_grip_trend, container,
                false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop so no rebuild runs against this destroyed view; initView restarts
        // it for the next view.
        mHandler.removeCallbacks(dataRunnable);
        // Releases a thread still waiting for this view's page; it sees the swapped latch and
        // returns without loading.
        CountDownLatch pageLatch = latch;
        // The new latch is installed before the old one is released, so the woken thread's
        // identity check already sees a different latch; in the reverse order it could pass the
        // check and drive the destroyed page.
        latch = new CountDownLatch(1);
        pageLatch.countDown();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible requests a rebuild; becoming hidden leaves a pending request in
        // place.
        if (isVisibleToUser) {
            mBSetData = true;
        }
    }

    private void initView(View view) {
        mLineChart = view.findViewById(R.id.line_chart_grip_trend);

        setLineChart(mLineChart);
        // A fresh latch for each view; onPageFinished counts down whichever latch is in the field
        // when it fires.
        latch = new CountDownLatch(1);
        gripChartView = view.findViewById(R.id.view_grip_chart);
        gripChartView.setUrl("file:///android_asset/EChartsModule/GripChart.html");

        gripChartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });
        // The web chart reports a click with an int that gotoDetailHandle treats as a record dbid;
        // sending it as a message moves the work onto that handler's thread.
        gripChartView.setGotoDetail(what -> {
            Message message = gotoDetailHandle.obtainMessage();
            message.what = what;
            gotoDetailHandle.sendMessage(message);
        });
        // Starts the polling loop; the first check happens 100 ms later.
        mHandler.postDelayed(dataRunnable, 100);
    }

    private void setLineChart(TrendLineChart lineChart) {
        // Type 0 makes the marker read day summaries from getGripEventEntityList().
        GripTrendMarkView mv = new GripTrendMarkView(
                (GripHistoryActivity) getContext(), this, 0, bShowAvg);
        mv.setChartView(lineChart);
        Constants.setLineChart(lineChart,
                LineChartGetBgColorUtils.LineChartGetBgColor_Grip(),
                mv, false, 0f, 0f);
    }

    /**
     * Despite their names, fMax ends as the lower axis bound and fMin as the upper: fMax starts at
     * g[0] and drops to the smallest grip, while fMin starts at g[1] and rises to the largest,
     * both taken from the range for the selected member's age and sex.
     */
    private void setRang(TrendLineChart lineChart, final List<GripEventEntity> finalListTemp) {
        double[] g = LevelInfo.Level_Grip_Range(Constants
                .getSurveyMember(Constants.surveyMemberSelected).getAge(), Constants
                .getSurveyMember(Constants.surveyMemberSelected).getSex());
        float fMax = (float) g[0];
        float fMin = (float) g[1];

        for (int ii = 0; ii < finalListTemp.size(); ii++) {
            GripEventEntity gripEventEntity = finalListTemp.get(ii);
            // This is integer division, so a grip of 3456 compares as 34, not 34.56.
            if (fMax > (gripEventEntity.getGrip() / 100)) {
                fMax = (gripEventEntity.getGrip() / 100);
            }
            if (fMin < (gripEventEntity.getGrip() / 100)) {
                fMin = (gripEventEntity.getGrip() / 100);
            }
        }

        // Pads both bounds by 10 and clamps the lower one at 0; with g = {25, 50} and grips of 30
        // to 45 kg, fMax stays 25 and fMin stays 50, giving an axis from 15 to 60.
        fMax -= 10;
        fMin += 10;
        if (fMax < 0) {
            fMax = 0;
        }

        // Configures mLineChart rather than the lineChart parameter; the only shown call passes
        // mLineChart itself.
        XAxis xAxis = mLineChart.getXAxis();
        YAxis leftAxis = mLineChart.getAxisLeft();
        YAxis rightAxis = mLineChart.getAxisRight();
        leftAxis.setDrawGridLines(false); //设置绘制此轴的网格线
        leftAxis.setAxisMinimum(fMax);
        leftAxis.setAxisMaximum(fMin);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        xAxis.setLabelCount(4);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1.0f);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int index = (int) value;
                // Positions outside the list get an empty label.
                if (index >= 0 && index < finalListTemp.size()) {
                    return finalListTemp.get(index).getSurveytime();
                }
                return "";
            }
        });
    }

    private void SetGripData() {
        // Walks the activity's list from its last element to its first, merging each run of
        // consecutive normal records (savetype 0 or 1) that share a month-day into one summary.
        // Each summary holds the run's highest grip, its size and the devdbid of its last record
        // in walk order. Summaries therefore come out in the reverse of the activity's order.
        List<GripEventEntity> listTemp = ((GripHistoryActivity) getActivity()).getGripEventEntityList();
        mlistShow.clear();
        List<GripEventEntity> listShow = mlistShow;

        String searchDate = "", date = "";
        int devdbid = 0;
        int nCount = 0, nConcentration = 0;

        for (int ii = 0; ii < listTemp.size(); ii++) {
            GripEventEntity gripEventEntity = listTemp.get(listTemp.size() - ii - 1);
            if (gripEventEntity.getSavetype() == 0 ||
                    1 == gripEventEntity.getSavetype()) {
                // The key drops the year, so the same month-day in different years merges when
                // adjacent, while non-adjacent runs of one day stay apart.
                date = gripEventEntity.getSurveytime().substring(5, 10);//只取月日，不取年份
                if (searchDate.compareTo(date) == 0) { //in the same day.
                    if (nConcentration < gripEventEntity.getGrip()) {
                        nConcentration = gripEventEntity.getGrip();
                    }
                    nCount++;
                } else {
                    // Skipped on the first record, where searchDate is still empty; otherwise
                    // closes the previous run before starting a new one.
                    if (searchDate.length() > 0 && nCount > 0) {
                        GripEventEntity daySummary = new GripEventEntity();
                        daySummary.setDbid(0);
                        daySummary.setDevdbid(devdbid);
                        daySummary.setSurveytime(searchDate);
                        daySummary.setGrip(nConcentration);
                        daySummary.setRecordcount(nCount);
                        listShow.add(daySummary);
                    }

                    nCount = 1;
                    nConcentration = gripEventEntity.getGrip();
                    searchDate = date;
                }
                // Updated after any flush above, so a flushed summary carries the devdbid of its
                // own run's last record.
                devdbid = gripEventEntity.getDevdbid();
            }
        }

        // Flushes the final run, which the loop never closes.
        if (searchDate.length() > 0 && nCount > 0) {
            GripEventEntity daySummary = new GripEventEntity();
            daySummary.setDbid(0);
            daySummary.setDevdbid(devdbid);
            daySummary.setSurveytime(searchDate);
            daySummary.setGrip(nConcentration);
            daySummary.setRecordcount(nCount);
            listShow.add(daySummary);
        }

        ArrayList<Entry> entries = new ArrayList<>();
        for (int ii = 0; ii < listShow.size(); ii++) {
            GripEventEntity gripEventEntity = listShow.get(ii);
            // x is the list index so the marker and axis labels can look a summary up by position;
            // y converts to kg as a float, keeping the hundredths.
            entries.add(new Entry(ii, ((float) gripEventEntity.getGrip()) / 100));
        }

        setRang(mLineChart, listShow);

        LineDataSet dataSet = new LineDataSet(entries, getResources().getString(R.string.grip)); // add entries to dataset
        int color = getResources().getColor(R.color.trend_dynamometer);
        Constants.SetLineDataSet(dataSet, color, true, false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        LineData lineData = new LineData(dataSets);
        mLineChart.setData(lineData);

        mLineChart.setVisibleXRangeMinimum(3);
        mLineChart.invalidate();
    }

    /**
     * Any savetype other than 0 or 1 counts as custom, though parseEntity only collects savetype
     * 2.
     */
    public boolean isCustom(GripEventEntity gripEventEntity) {
        int type = gripEventEntity.getSavetype();
        return type != 0 && type != 1;
    }


    /**
     * Summarises grips[from - last] through grips[from - 1] into one JSON object for the web
     * chart. It holds the date, the mean of the normal grips in kg rounded half-up to one place,
     * and the custom records with savetype 2; other types add nothing, and keys with no data are
     * omitted. For example, grips 3456 and 3400 average 3428, giving a gripStrength of 34.3.
     */
    private org.json.JSONObject parseEntity(List<? extends GripEventEntity> grips, int from, int last, String date) throws JSONException {
        //握力数据的个数与总和
        int gripCount = 0;
        int gripSum = 0;

        //自定义事件列表
        List<CustomRecordEntity> customList = new ArrayList<>();

        JSONObject result = new JSONObject();
        for (int i = from - last; i < from; i++) {
            GripEventEntity itemEntity = grips.get(i);
            int saveType = itemEntity.getSavetype();
            if (saveType == 0 || saveType == 1) {
                gripSum += itemEntity.getGrip();
                gripCount++;
            } else if (saveType == 2) {
                customList.add(itemEntity.getCustomRecordEntity());
            }
        }
        result.put("date", date);
        if (gripCount > 0) {
            result.put("gripStrength", new java.math.BigDecimal((double) gripSum / gripCount / 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        }
        if (customList.size() > 0) {
            result.put("customs", Constants.CustomToJSON(customList));
        }

        return result;
    }

    /**
     * Runs on the worker thread started by setData2 and returns without posting if the fragment no
     * longer has an activity. It sorts a copy so the activity's list keeps its order, ordering by
     * survey time with dbid as the tie-break.
     */
    private void SetGripData2() {
        GripHistoryActivity activity = (GripHistoryActivity) getActivity();
        if (activity == null) {
            return;
        }
        List<GripEventEntity> gripEventEntityList = activity.getGripEventEntityList();

        List<GripEventEntity> temp = new ArrayList<>(gripEventEntityList);

        List<GripEventEntity> tempList = new ArrayList<>();
        List<List<? extends GripEventEntity>> resultList = new ArrayList<>();

        //排序
        Collections.sort(temp, (o1, o2) -> {
            int result = o1.getSurveytime().compareTo(o2.getSurveytime());
            if (result == 0) {
                return o1.getDbid() - o2.getDbid();
            }
            return result;
        });
        //数根据日期分组
        String searchDate = "", date = "";
        int recordCount = 0;
        boolean lastCustom = false;//最后一次记录是否是自定义记录
        for (GripEventEntity itemEntity : temp) {
            // Groups on the full year-month-day, unlike SetGripData.
            date = itemEntity.getSurveytime().substring(0, 10);//取年月日
            // A record joins the current group only if it has the same date and both it and
            // the group are non-custom. Every custom record therefore gets a group of its own.
            if (0 == searchDate.compareTo(date) && lastCustom == isCustom(itemEntity) && !isCustom(itemEntity)) {
                recordCount++;
                tempList.add(itemEntity);
            } else {
                // Closes the previous group, skipped only for the first record; two normal
                // records, then a custom one, then another normal one, all on the same day, give
                // three groups: [N1, N2], [C], [N3].
                if (searchDate.length() > 0 && recordCount > 0) {
                    resultList.add(tempList);
                    tempList = new ArrayList<>();
                }
                lastCustom = isCustom(itemEntity);
                tempList.add(itemEntity);
                recordCount = 1;
                searchDate = date;

            }
        }

        if (searchDate.length() > 0 && recordCount > 0) {
            resultList.add(tempList);
        }

        JSONArray data = new JSONArray();
        for (List<? extends GripEventEntity> results : resultList) {
            int size = results.size();
            if (size > 0) {
                // Drops the first five characters, leaving out the year that substring(0, 10)
                // kept.
                String tmpDate = results.get(0).getSurveytime().substring(5);
                try {

                    // from and last both equal the size, so the whole group is summarised.
                    JSONObject item = parseEntity(results, size, size, tmpDate);
                    data.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Hands the array to refreshLineChartHandler so the WebView is driven from that handler's
        // thread instead of this worker.
        Message message = refreshLineChartHandler.obtainMessage();
        message.obj = data;
        refreshLineChartHandler.sendMessage(message);
    }


    private void setData() {
        SetGripData();
    }

    private void setData2() {
        // Captures the current latch so that a swap by onDestroyView during the wait can be
        // detected afterwards.
        final CountDownLatch pageLatch = latch;
        new Thread(() -> {
            try {
                //等待网页加载完成后再进行js交互
                pageLatch.await();
            } catch (InterruptedException e) {
                // An interrupted wait falls through to the check below and can build before the
                // page has loaded.
                e.printStackTrace();
            }
            // Stops if the view this latch belonged to has been destroyed.
            if (pageLatch != latch) {
                return;
            }
            SetGripData2();
        }).start();
    }

    /**
     * Returns the live day-summary list, not a copy; GripTrendMarkView indexes it by chart x
     * value.
     */
    public List<GripEventEntity> getGripEventEntityList() {
        return mlistShow;
    }


    /**
     * Posts dataRunnable and is the handler whose callbacks onDestroyView removes.
     */
    Handler mHandler = new Handler();
    Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before doing any work, keeping a 100 ms poll running until
            // onDestroyView removes it.
            mHandler.postDelayed(this, 100);

            // Rebuilds once per visibility request: the line chart right here, the web chart on a
            // worker.
            if (mBSetData == true) {
                setData();
                setData2();
                mBSetData = false;
            }
        }
    };

    /**
     * Passes the JSON array from SetGripData2 to the page as its option string; a missing array or
     * view surfaces as a NullPointerException and is skipped.
     */
    private final Handler refreshLineChartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONArray obj;
            try {
                obj = (JSONArray) msg.obj;
                gripChartView.refreshEchartsWithOption(obj.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    private final Handler gotoDetailHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = -1;
            // what carries the record dbid reported by the web chart.
            int selectedIndex = msg.what;
            // Ignores clicks that arrive after the fragment has been removed, since the cast of
            // getContext() below needs an attached host.
            if (!isAdded()) return;

            List<GripEventEntity> gripEventEntityList = ((GripHistoryActivity) getContext()).getGripEventEntityList();
            // Rebuilds the shared detail list from the activity's full record list in its order,
            // so the pager index matches position; this happens even when no record matches.
            Constants.list_RecordDetailEntity.clear();
            for (int ii = 0; ii < gripEventEntityList.size(); ii++) {
                OverviewEntity overviewEntity = new OverviewEntity();
                overviewEntity.setDbid(gripEventEntityList.get(ii).getDbid());
                overviewEntity.setSavetype(gripEventEntityList.get(ii).getSavetype());
                overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER);
                overviewEntity.setGripEventEntity(gripEventEntityList.get(ii));
                overviewEntity.setCustomRecordEntity(gripEventEntityList.get(ii).getCustomRecordEntity());
                Constants.list_RecordDetailEntity.add(overviewEntity);

                // If several records share the dbid, the last one wins.
                if (selectedIndex == gripEventEntityList.get(ii).getDbid()) {
                    position = ii;
                }
            }
            if (isAdded() && position != -1) {
                Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                intent.putExtra("recorddetail_selindex", position);
                startActivity(intent);
            }
        }
    };
}
