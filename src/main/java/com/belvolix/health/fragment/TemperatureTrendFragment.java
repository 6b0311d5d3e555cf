/*
 * Shows the hosting temperature history activity's readings in two charts: a native line chart
 * that plots each reading by position, and a web-page chart that gets one JSON point per day of
 * ordinary readings plus one per custom record. A main-thread runnable polls every 100 ms and
 * redraws both charts only after the fragment becomes visible, then clears the flag it checked.
 * The web chart is filled by a worker thread that waits on a latch until the page has loaded,
 * builds the JSON, and hands it back through a handler. A tap in the web chart sends back a record
 * id, which opens the record detail pager at that record.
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
import com.belvolix.health.activity.TemperatureHistoryActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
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

/**
 * 体温趋势图
 */
public class TemperatureTrendFragment extends Fragment {
    private static final String TAG = "BloodListFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private TrendLineChart mLineChart;

    private ChartsWebView temperatureChartView;

    /**
     * Set when the fragment becomes visible and cleared by the polling runnable after it redraws,
     * so the charts are rebuilt once per visibility change rather than on every tick.
     */
    public boolean mBSetData = false;

    /**
     * Readings plotted in the line chart, in the order of their x index; the marker view is given
     * this same list object and looks readings up in it by x value.
     */
    List<TemperatureEventEntity> mlistShow = new ArrayList<>();

    TemperatureTrendMarkView detailsMarkerView;
    /**
     * Always false here, so every ordinary reading is plotted on its own and the marker hides the
     * record count.
     */
    final boolean bShowAvg = false;	// 是否显示平均值

    Handler mHandler =new Handler();

    /**
     * Reposting itself before doing the work keeps the poll running until onDestroyView removes
     * it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, 100);
            if(mBSetData) {
                setData();
                setData2();
                mBSetData = false;
            }
        }
    };

    public TemperatureTrendFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments bundle so they survive recreation and are read back in
     * onCreate.
     */
    public static TemperatureTrendFragment newInstance(String param1, String param2) {
        TemperatureTrendFragment fragment = new TemperatureTrendFragment();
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
        View view = inflater.inflate(R.layout.fragment_temperature_trend,
                container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the polling so no redraw runs against a destroyed view.
        mHandler.removeCallbacks(refreshRunnable);
        // Lets any worker still waiting for the page to load finish.
        if (latch != null) {
            latch.countDown();
        }
        super.onDestroyView();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only flags the work; the redraw itself happens on the next poll tick, at most about 100
        // ms later.
        if (isVisibleToUser) {
            mBSetData = true;
        }
    }

    private void initView(View view) {
        mLineChart = (TrendLineChart) view
                .findViewById(R.id.line_chart_temperature_trend);
        setLineChart(mLineChart);

        // A fresh one-count latch per view: the worker in setData2 blocks on it until
        // onPageFinished or onDestroyView counts it down, after which later waits return at once.
        latch = new CountDownLatch(1);
        temperatureChartView =  (ChartsWebView) view.findViewById(R.id.view_temperature_chart);
        temperatureChartView.setUrl("file:///android_asset/EChartsModule/TemperatureChart.html");
        temperatureChartView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });
        // The web chart reports the tapped record's id; it is routed through gotoDetailHandle so
        // the detail screen is started from that handler's thread.
        temperatureChartView.setGotoDetail(what -> {
            Message message = gotoDetailHandle.obtainMessage();
            message.what = what;
            gotoDetailHandle.sendMessage(message);
        });

        // Starts the poll; nothing is drawn until mBSetData becomes true.
        mHandler.postDelayed(refreshRunnable, 100);
    }

    private void setLineChart(TrendLineChart mLineChart) {
        // The marker is given mlistShow now, while it is still empty, and is updated again after
        // each refill.
        detailsMarkerView = new TemperatureTrendMarkView(getContext(), bShowAvg);
        detailsMarkerView.setChartView(mLineChart); // For bounds control
        detailsMarkerView.update(mlistShow);
        // A fixed 35 to 45 range is handed to the shared chart setup; SetTemperatureData later
        // sets its own axis limits from the data.
        float max = 45;
        float min = 35;
        Constants.setLineChart(mLineChart, LineChartGetBgColorUtils.
                LineChartGetBgColor_Temperature(), detailsMarkerView, true, max, min);
    }


    /**
     * With filter 0, the one value setData passes, this reads the hosting activity's list and
     * refills mlistShow in place before rebuilding the chart.
     */
    private void SetTemperatureData(int iFilter) {
        List<TemperatureEventEntity> listTmp = null;
        List<TemperatureEventEntity> mlistShowTmp = null;
        if(iFilter==0) {
            listTmp = ((TemperatureHistoryActivity) getActivity()).getTemperatureEventEntityList();
            mlistShow.clear();
            mlistShowTmp = mlistShow;
        }

        // Walks the source list from its last element to its first, so mlistShow ends up in the
        // reverse order of the activity's list; each plotted reading is copied with a zero dbid
        // and a record count of 1, and any save type other than 0 or 1 is skipped.
        for(int i=0; i < listTmp.size(); i ++) {
            TemperatureEventEntity temperatureEventEntity = listTmp.get(listTmp.size() - i - 1);
            if(temperatureEventEntity.getSavetype() == 0) {
                if (!bShowAvg) {
                    TemperatureEventEntity ee = new TemperatureEventEntity();
                    ee.setDbid(0);
                    ee.setDevdbid(temperatureEventEntity.getDevdbid());
                    ee.setSurveytime(temperatureEventEntity.getSurveytime());
                    ee.setTemperature(temperatureEventEntity.getTemperature());
                    ee.setRecordcount(1);
                    mlistShowTmp.add(ee);
                    continue;
                }
            } else if(1 == temperatureEventEntity.getSavetype()) {
                TemperatureEventEntity ee = new TemperatureEventEntity();
                ee.setDbid(0);
                ee.setDevdbid(temperatureEventEntity.getDevdbid());
                ee.setSurveytime(temperatureEventEntity.getSurveytime());
                ee.setTemperature(temperatureEventEntity.getTemperature());
                ee.setRecordcount(1);
                mlistShowTmp.add(ee);
            } else {
                continue;
            }
        }


        // Temperatures are stored in hundredths of a degree, so 3650 plots as 36.5; x is simply
        // the reading's position in mlistShow.
        ArrayList<Entry> yVal = new ArrayList<>();
        // The range starts at 36 to 37, widens to cover the data, then gets one degree of padding
        // on each side: readings 36.5 and 38.2 give an axis of 35 to 39.2.
        float fmax = 37;
        float fmin = 36;
        float tmp = 0;
        for (int i = 0; i < mlistShowTmp.size(); i++) {
            TemperatureEventEntity temperatureEventEntity = mlistShowTmp.get(i);
            tmp = temperatureEventEntity.getTemperature() / 100.0f;
            yVal.add(new Entry(i, tmp));
            if (temperatureEventEntity.getTemperature() / 100.0f > fmax) {
                fmax = temperatureEventEntity.getTemperature() / 100.0f;
            }
            if (temperatureEventEntity.getTemperature() / 100.0f < fmin) {
                fmin = temperatureEventEntity.getTemperature() / 100.0f;
            }
        }
        fmax = (float) (fmax + 1.0);
        fmin = (float) (fmin - 1.0);
        // Keeps the lower bound from going negative for very low values.
        if (fmin < 0) {
            fmin = 0;
        }

        YAxis yAxis = null;
        XAxis xAxis = null;
        YAxis yAxisRight = null;
        if(iFilter == 0) {
            xAxis = mLineChart.getXAxis();
            yAxis = mLineChart.getAxisLeft();
            yAxisRight = mLineChart.getAxisRight();
        }

        yAxis.setDrawGridLines(false); //hide grid lines
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setEnabled(false);

        xAxis.setLabelCount(4);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);

        yAxis.setAxisMinimum(fmin);
        yAxis.setAxisMaximum(fmax);
        List<TemperatureEventEntity> finalListTemp = mlistShowTmp;
        // Labels show the part of surveytime between the first '-' and the last ':', so a
        // yyyy-MM-dd HH:mm:ss time becomes MM-dd HH:mm; strings lacking either mark are shown as
        // they are, and positions outside the list get an empty label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int index = (int) value;
                if (index >= 0 && index < finalListTemp.size()) {
                    String date = finalListTemp.get(index).getSurveytime();
                    if (date.length() > 0 && date.indexOf("-") > 0
                            && date.lastIndexOf(":") > 0) {
                        date = date.substring(date.indexOf("-") + 1,
                                date.lastIndexOf(":"));
                        return date;
                    }
                    return date;
                } else {
                    return "";
                }
            }
        });

        LineDataSet tmperatureDataSet = new LineDataSet(yVal, getResources().getString(R.string.temperature));
        Constants.SetLineDataSet(tmperatureDataSet, getResources().getColor(R.color.trend_temperature), true, false);

        // create a data object with the data sets
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(tmperatureDataSet);
        LineData data = new LineData(dataSets);
        if(iFilter ==0) {
            mLineChart.setData(data);
            // Re-binds the marker to the refilled list so its x-to-reading lookup matches the
            // entries just set.
            detailsMarkerView.update(mlistShow);
            // A minimum visible range of 3 stops zooming in past three points.
            mLineChart.setVisibleXRangeMinimum(3);
            // redraw
            mLineChart.invalidate();
        }
    }

    private void setData() {
        SetTemperatureData(0);
    }

    /**
     * Shared by initView, onDestroyView and the page-load callback; it is replaced each time the
     * view is created.
     */
    CountDownLatch latch;
    private void setData2() {
        // The wait runs on a new thread so the main thread is not blocked while the page loads;
        // each call starts a separate thread.
        new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupted wait still falls through and builds the data.
                e.printStackTrace();
            }
            SetTemperatureData2(0);
        }).start();
    }

    /**
     * Any save type other than 0 and 1 counts as a custom record.
     */
    public boolean isCustom(TemperatureEventEntity e) {
        int saveType = e.getSavetype();
        return saveType != 0 && saveType != 1;
    }

    /**
     * Averages the ordinary readings and gathers the custom records among the last
     * temperatureRecordCount entries before itemCount; the caller passes the group size for both,
     * so the whole group is used.
     */
    private JSONObject parseEntity(List<TemperatureEventEntity> data, int itemCount, int temperatureRecordCount,
                            String surveyTime)
            throws JSONException {
        int temperatureSum = 0;
        int temperatureCount = 0;
        List<CustomRecordEntity> customRecordEntities = new ArrayList<>();
        JSONObject item = new JSONObject();
        // Save types 0 and 1 count towards the average and type 2 adds its custom record; other
        // types are ignored.
        for (int c = itemCount - temperatureRecordCount; c < itemCount; c++) {
            TemperatureEventEntity entity = data.get(c);
            int saveType = entity.getSavetype();
            if (saveType == 0 || saveType == 1) {
                temperatureSum += entity.getTemperature();
                temperatureCount++;
            } else if (saveType == 2) {
                customRecordEntities.add(entity.getCustomRecordEntity());
            }
        }
        item.put("date", surveyTime);
        if (temperatureCount > 0) {
            // The mean in hundredths is divided by 100 and rounded half up to one decimal: 3650
            // and 3675 average 3662.5, giving 36.625 and then 36.6. The key is left out when the
            // group has no ordinary readings.
            item.put("temperature", new BigDecimal((double)temperatureSum / temperatureCount / 100).setScale(1, 4).doubleValue());
        }
        if (customRecordEntities.size() > 0) {
            item.put("customs", Constants.CustomToJSON(customRecordEntities));
        }
        return item;
    }

    /**
     * Runs on the worker thread; returns quietly if the fragment is no longer attached to an
     * activity.
     */
    private void SetTemperatureData2(int iFilter) {
        TemperatureHistoryActivity activity = (TemperatureHistoryActivity) getActivity();
        if (activity == null) {
            return;
        }
        List<TemperatureEventEntity> list = activity.getTemperatureEventEntityList();
        List<TemperatureEventEntity> listShow = new ArrayList<>();
        // With filter 0 every record is kept; any other filter would keep only custom records.
        for (TemperatureEventEntity entity : list) {
            if(isCustom(entity)) {
                listShow.add(entity);
            } else if(iFilter == 0) {
                listShow.add(entity);
            }
        }

        String date = "";
        int temperatureCount = 0;
        List<TemperatureEventEntity> list1 = new ArrayList<>();
        List<List<TemperatureEventEntity>> list2 = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        // Orders by the surveytime string and then by dbid; string comparison gives time order
        // only while all surveytime values share one fixed-width format.
        Collections.sort(listShow, (o1, o2) -> {
            int compare = o1.getSurveytime().compareTo(o2.getSurveytime());
            if (0 == compare) {
                return o1.getDbid() - o2.getDbid();
            } else {
                return compare;
            }
        });
        boolean custom = false;
        // 同一天的普通记录合为一组，自定义记录各自成组
        for (TemperatureEventEntity temperatureEventEntity : listShow) {
            // The first 10 characters of surveytime are the day key, so every surveytime must be
            // at least 10 characters long.
            String date1 = temperatureEventEntity.getSurveytime().substring(0, 10);
            // A record joins the current group only when its day matches and both it and the group
            // are ordinary; a custom record, or the first record of a new day, closes the current
            // group and starts another. Because date starts empty, the first record always starts
            // a group.
            if (date.compareTo(date1) == 0 && custom == isCustom(temperatureEventEntity) && !isCustom(temperatureEventEntity)) {
                temperatureCount++;
                list1.add(temperatureEventEntity);
            } else {
                if (date.length() > 0 && temperatureCount > 0) {
                    list2.add(list1);
                    list1 = new ArrayList<>();
                }
                custom = isCustom(temperatureEventEntity);
                list1.add(temperatureEventEntity);
                temperatureCount = 1;
                date = date1;
            }
        }
        // Flushes the last open group, which the loop never adds itself.
        if (date.length() > 0 && temperatureCount > 0) {
            list2.add(list1);
        }
        for(List<TemperatureEventEntity> l2 : list2) {
            int size = l2.size();
            if (size > 0) {
                try {
                    // Dropping the first five characters removes a leading yyyy- year, so each
                    // point is labelled by its first record's month, day and time.
                    String surveyTime = l2.get(0).getSurveytime().substring(5);
                    jsonArray.put(parseEntity(l2, size, size,
                            surveyTime));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The JSON is handed to refreshLineChartHandler so the WebView is touched from that
        // handler's thread rather than from this worker.
        Message msg = refreshLineChartHandler.obtainMessage();
        msg.what = iFilter;
        msg.obj = jsonArray;
        refreshLineChartHandler.sendMessage(msg);


    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the fragment.
     */
    private final Handler refreshLineChartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONArray jsonArray = (JSONArray) msg.obj;
                // A null array or view raises NullPointerException, which is only logged.
                temperatureChartView.refreshEchartsWithOption(jsonArray.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the live list, which the next redraw clears and refills.
     */
    public List<TemperatureEventEntity> getTemperatureEventEntityList() {
        return mlistShow;
    }

    private final Handler gotoDetailHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what field carries the record's dbid as sent by the web chart.
            int dbid = msg.what;
            if (getContext() == null) {
                return;
            }
            List<TemperatureEventEntity> list = ((TemperatureHistoryActivity) getContext()).getTemperatureEventEntityList();
            // The detail pager reads this shared static list, so it is rebuilt from the activity's
            // full list, in that list's order, before the pager opens.
            Constants.list_RecordDetailEntity.clear();
            int index = -1;
            for (int i = 0; i < list.size(); i ++) {
                OverviewEntity overviewEntity = new OverviewEntity();
                overviewEntity.setDbid(list.get(i).getDbid());
                overviewEntity.setSavetype(list.get(i).getSavetype());
                overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_TEMPERATURE);
                overviewEntity.setTemperatureEventEntity(list.get(i));
                overviewEntity.setCustomRecordEntity(list
                        .get(i)
                        .getCustomRecordEntity());
                Constants.list_RecordDetailEntity.add(overviewEntity);
                // There is no break, so with duplicate ids the last matching position wins.
                if (dbid == list.get(i).getDbid()) {
                    index = i;
                }
            }
            // The pager is started only if the fragment is still attached and the id was found.
            if(isAdded() && index != -1) {
                Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                intent.putExtra("recorddetail_selindex", index);
                startActivity(intent);
            }
        }
    };
}
