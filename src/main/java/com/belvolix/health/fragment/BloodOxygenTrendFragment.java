/*
 * Shows a blood oxygen history as daily trends in three charts: a line chart of daily average
 * saturation, a candle chart of each day's minimum to maximum range, and an ECharts page in a
 * WebView. All three read the record list held by the hosting BloodOxygenHistoryActivity. A 100 ms
 * runnable that reposts itself redraws the two native charts, and starts a background thread,
 * whenever the fragment has been made visible. That thread waits on a latch, which the
 * page-finished callback releases, then builds a JSON array of day groups and hands it back
 * through a handler. A tap in the web chart sends back a record dbid, which is turned into the
 * detail entry list and opens the detail pager at the matching record.
 */
package com.belvolix.health.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodOxygenHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodOxygenTrendFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * One marker is shared by the line chart and the candle chart; it reads the day list passed in
     * setData, so its indices match the x values of the chart entries.
     */
    BloodOxygenTrendMarkView detailsMarkerView;
    /**
     * Raised when the fragment becomes visible and cleared by the refresh loop after one redraw,
     * so several visibility calls between two ticks cause a single redraw.
     */
    public boolean mBSetData = false;
    @SuppressWarnings("all")
    final boolean bShowAvg = true;
    /**
     * Per-day aggregates built by SetOxygenData; a record's list index is both the x value of its
     * chart entries and the marker's lookup index.
     */
    List<BloodOxygenEventEntity> mlistShow = new ArrayList<BloodOxygenEventEntity>();
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment, and the refresh loop runs on that thread.
     */
    Handler mHandler = new Handler();
    private TrendLineChart mLineChart;
    private CombinedChart mCombinedChart;
    private ChartsWebView bloodOxygenChartView;
    private String mParam1;
    private String mParam2;
    /**
     * Counted down once by the WebView's page-finished callback; replaced in onDestroyView so
     * threads waiting on the old one can tell they are stale.
     */
    private CountDownLatch latch;

    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Reposting before the check keeps the 100 ms polling going until onDestroyView
            // removes it, even on ticks that do nothing.
            mHandler.postDelayed(this, 100);
            //is VIsible
            if (mBSetData) {
                setData();
                setData2();
                // Cleared once both redraws have been started; setData2 returns as soon as its
                // thread starts, so the web refresh may finish later.
                mBSetData = false;
            }
        }
    };

    /**
     * Receives the JSON array built on the background thread, so the WebView call runs on the
     * thread that created this handler.
     */
    private final Handler refreshLineChartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONArray data = (JSONArray) msg.obj;
                // If the message carries no array, data is null and the resulting
                // NullPointerException is printed, so the refresh is dropped.
                bloodOxygenChartView.refreshEchartsWithOption(data.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles a tap forwarded from the web chart; msg.what carries the tapped record's dbid.
     */
    private final Handler gotoDetailHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int selindex = -1;
            int date = msg.what;
            // The fragment may have been detached between the tap and this message, and then
            // getContext returns null.
            if (!isAdded()) return;
            List<BloodOxygenEventEntity> bloodOxygenEntityList = ((BloodOxygenHistoryActivity) getContext()).getBloodOxygenEntityList();
            // The shared detail list is rebuilt from every record, not just the tapped one, so the
            // pager can page through the whole history; it is replaced even when no record
            // matches.
            Constants.list_RecordDetailEntity.clear();
            for (int i = 0; i < bloodOxygenEntityList.size(); i++) {
                OverviewEntity detailEntity = new OverviewEntity();
                detailEntity.setDbid(bloodOxygenEntityList.get(i).getDbid());
                detailEntity.setSavetype(bloodOxygenEntityList.get(i).getSavetype());
                detailEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN);
                detailEntity.setBloodOxygenEventEntity(bloodOxygenEntityList.get(i));
                detailEntity.setCustomRecordEntity(bloodOxygenEntityList.get(i).getCustomRecordEntity());
                Constants.list_RecordDetailEntity.add(detailEntity);
                // If several records share the dbid, the last match wins; with no match selindex
                // stays -1 and no activity is started.
                if (date == bloodOxygenEntityList.get(i).getDbid()) selindex = i;
            }
            if (isAdded()) {
                if (selindex != -1) {
                    Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                    intent.putExtra("recorddetail_selindex", selindex);
                    startActivity(intent);
                }
            }
        }
    };

    public BloodOxygenTrendFragment() {
        // Required empty public constructor
    }

    public static BloodOxygenTrendFragment newInstance(String param1, String param2) {
        BloodOxygenTrendFragment fragment = new BloodOxygenTrendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_oxygen_trend, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop so it no longer redraws charts of the destroyed layout.
        mHandler.removeCallbacks(refreshRunnable);
        // Releases a thread still waiting for this view's page; it sees the swapped latch and
        // returns without loading.
        CountDownLatch pageLatch = latch;
        latch = new CountDownLatch(1);
        // Counting down only after the swap matters: the woken thread compares its latch with the
        // field and must see the new one to return.
        pageLatch.countDown();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only a true value triggers a redraw; becoming hidden leaves the charts as they are.
            mBSetData = true;
        }
    }

    private void initView(View view) {
        mLineChart = view.findViewById(R.id.line_chart_blood_oxygen_trend);
        mCombinedChart = view.findViewById(R.id.line_chart_blood_oxygen_candle);
        setLineChart();

        // Each created view gets a fresh latch, and setData2 captures whichever latch is current
        // when it runs.
        latch = new CountDownLatch(1);
        bloodOxygenChartView = view.findViewById(R.id.view_blood_oxygen_chart);
        bloodOxygenChartView.setUrl("file:///android_asset/EChartsModule/BloodOxygenChart.html");
        bloodOxygenChartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reads the field when the page finishes, so after onDestroyView this counts down
                // the replacement latch.
                latch.countDown();
            }
        });
        // The dbid from the page is passed on as a message, so the detail screen is opened from
        // gotoDetailHandle's thread.
        bloodOxygenChartView.setGotoDetail(msg -> {
            Message message = gotoDetailHandle.obtainMessage();
            message.what = msg;
            gotoDetailHandle.sendMessage(message);
        });
        // The first tick comes after 100 ms, and from then on the runnable reposts itself.
        mHandler.postDelayed(refreshRunnable, 100);
    }

    private void setLineChart() {
        // The cast requires the fragment to be hosted by BloodOxygenHistoryActivity; any other
        // host throws ClassCastException.
        detailsMarkerView = new BloodOxygenTrendMarkView((BloodOxygenHistoryActivity) getContext(), true);
        detailsMarkerView.setChartView(mLineChart); // For bounds control
        ArrayList<BgColor> gradientBgID = LineChartGetBgColorUtils.LineChartGetBgColor_BloodOxygen();
        Constants.setLineChart(mLineChart, gradientBgID, detailsMarkerView, false, 0, 0);
        //not draw background and frame
        mCombinedChart.setDrawGridBackground(false);
        mCombinedChart.setDrawBorders(false);
        //touch,drag,scale
        mCombinedChart.setDragEnabled(true);
        mCombinedChart.setScaleEnabled(true);
        mCombinedChart.setTouchEnabled(true);
        //no description text
        mCombinedChart.setDescription(null);
        mCombinedChart.setExtraLeftOffset(10f);
        mCombinedChart.setExtraRightOffset(10f);
        //ledend setting
        Constants.SetLegend(mCombinedChart.getLegend());
        // Only horizontal zoom is allowed, so the y range set in setAxis stays fixed.
        mCombinedChart.setScaleYEnabled(false);
        mCombinedChart.setMarker(detailsMarkerView);
        Constants.SetLegend(mCombinedChart.getLegend());
    }

    /**
     * Gives both native charts the same y range and day labels, so their x indices line up.
     */
    private void setRang(List<BloodOxygenEventEntity> finalListTemp) {
        setAxis(mLineChart.getXAxis(), mLineChart.getAxisLeft(), mLineChart.getAxisRight(), finalListTemp);
        setAxis(mCombinedChart.getXAxis(), mCombinedChart.getAxisLeft(), mCombinedChart.getAxisRight(), finalListTemp);
    }

    private void setAxis(XAxis xAxis, YAxis leftAxis, YAxis rightAxis, final List<BloodOxygenEventEntity> finalListTemp) {
        // Starts from a 95–100 band and widens it to cover every day's min and max, then lowers
        // the bottom by 10, floored at 0. Example: minimums down to 88 and maximums up to 99 give
        // an axis of 78 to 100; an empty list gives 85 to 100.
        int max = 100;
        int min = 95;
        for (int i = 0; i < finalListTemp.size(); i++) {
            BloodOxygenEventEntity entity = finalListTemp.get(i);
            if (min > entity.getMinsaturation())
                min = entity.getMinsaturation();
            if (max < entity.getMaxsaturation())
                max = entity.getMaxsaturation();
        }
        min = min - 10;
        if (min < 0)
            min = 0;

        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(min);
        leftAxis.setAxisMaximum(max);

        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        xAxis.setLabelCount(4);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps labels on whole indices, and each index maps to one day in the
        // list.
        xAxis.setGranularity(1.0f);
        // vertical grid lines
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int v = (int) value;
                // Indices outside the list get an empty label.
                if (v >= 0 && v < finalListTemp.size())
                    return finalListTemp.get(v).getSurveytime();
                else return "";
            }
        });
    }

    @SuppressLint({"SimpleDateFormat", "UseCompatLoadingForColors"})
    private void SetOxygenData() {
        // Walks the activity's list from its last element to its first and merges adjacent device
        // records that share a day key into one aggregate in mlistShow.
        List<BloodOxygenEventEntity> bloodOxygenEntityList = ((BloodOxygenHistoryActivity) getActivity()).getBloodOxygenEntityList();
        mlistShow.clear();
        // Running accumulators for the current day, reset from the first record of each new day.
        int devdbid = 0;
        int surrateavg = 0;
        int maxSaturation = 0;
        int minSaturation = 0;
        int heartrateavg = 0;
        int perfusionindex = 0;
        String itemTime = "";
        int valueCount = 0;
        for (int i = 0; i < bloodOxygenEntityList.size(); i++) {
            BloodOxygenEventEntity surData = bloodOxygenEntityList.get(bloodOxygenEntityList.size() - i - 1);
            // only device records (save types 0 and 1) are aggregated per day
            if (surData.getSavetype() != 0
                    && 1 != surData.getSavetype()) {
                continue;
            }
            // The day key is characters 5 to 9 of the survey time. Only adjacent records with
            // equal keys are merged, so a key that reappears later starts a new point.
            String stTime = surData.getSurveytime().substring(5, 10);
            if (itemTime.compareTo(stTime) != 0) {
                // A day is flushed when the key changes; the empty starting key prevents a flush
                // before the first record.
                if (itemTime.length() > 0 && valueCount > 0) {
                    BloodOxygenEventEntity saveItem = new BloodOxygenEventEntity();
                    saveItem.setDbid(0);
                    saveItem.setDevdbid(devdbid);
                    saveItem.setSurveytime(itemTime);
                    // Averages use integer division and truncate: saturations 97, 98 and 96 sum to
                    // 291 and give 97; pulse rates 70 and 75 give 72.
                    saveItem.setSaturation(surrateavg / valueCount);
                    saveItem.setMaxsaturation(maxSaturation);
                    saveItem.setMinsaturation(minSaturation);
                    saveItem.setPulserate(heartrateavg / valueCount);
                    saveItem.setPerfusionindex(perfusionindex / valueCount);
                    saveItem.setRecordcount(valueCount);
                    mlistShow.add(saveItem);
                }
                surrateavg = surData.getSaturation();
                heartrateavg = surData.getPulserate();
                perfusionindex = surData.getPerfusionindex();
                maxSaturation = surData.getMaxsaturation();
                minSaturation = surData.getMinsaturation();
                itemTime = stTime;
                valueCount = 1;
            } else {
                surrateavg += surData.getSaturation();
                heartrateavg += surData.getPulserate();
                perfusionindex += surData.getPerfusionindex();
                if (surData.getMaxsaturation() > maxSaturation)
                    maxSaturation = surData.getMaxsaturation();
                if (surData.getMinsaturation() < minSaturation)
                    minSaturation = surData.getMinsaturation();
                valueCount++;
            }
            // Set after any flush, so a flushed day keeps the devdbid of its own last record.
            devdbid = surData.getDevdbid();
        }
        // The loop never flushes the final day, so it is added here; with no device records
        // mlistShow stays empty.
        if (itemTime.length() > 0 && valueCount > 0) {
            BloodOxygenEventEntity saveItem2 = new BloodOxygenEventEntity();
            saveItem2.setDbid(0);
            saveItem2.setDevdbid(devdbid);
            saveItem2.setSurveytime(itemTime);
            saveItem2.setSaturation(surrateavg / valueCount);
            saveItem2.setMaxsaturation(maxSaturation);
            saveItem2.setMinsaturation(minSaturation);
            saveItem2.setPulserate(heartrateavg / valueCount);
            saveItem2.setPerfusionindex(perfusionindex / valueCount);
            saveItem2.setRecordcount(valueCount);
            mlistShow.add(saveItem2);
        }

        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<CandleEntry> values2 = new ArrayList<>();
        for (int i = 0; i < mlistShow.size(); i++) {
            BloodOxygenEventEntity resultEntity = mlistShow.get(i);
            values.add(new Entry(i, resultEntity.getSaturation()));
            int valueMax = resultEntity.getMaxsaturation();
            int valueMin = resultEntity.getMinsaturation();
            // The candle body runs from max (open) down to min (close), and equal values lower the
            // close by one so the body stays visible. For example, 98/98 becomes open 98 and close
            // 97, while the shadow still spans 98 to 98.
            if (valueMax == valueMin) valueMin = valueMin - 1;
            values2.add(new CandleEntry(i, resultEntity.getMaxsaturation(), resultEntity.getMinsaturation(), valueMax, valueMin));
        }

        setRang(mlistShow);

        // create a dataset and give it a type
        LineDataSet bloodpressureLine = new LineDataSet(values, getResources().getString(R.string.bloodoxygen));
        Constants.SetLineDataSet(bloodpressureLine, getResources().getColor(R.color.trend_blood_oxygen), true, false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(bloodpressureLine); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // set data
        mLineChart.setData(data);
        // Zooming in always keeps at least three days in view.
        mLineChart.setVisibleXRangeMinimum(3);
        mLineChart.invalidate();

        CombinedData combinedData = new CombinedData();
        CandleData candleData = new CandleData();
        CandleDataSet set1 = new CandleDataSet(values2, getResources().getString(R.string.bloodoxygen));
        set1.setDecreasingColor(getResources().getColor(R.color.trend_blood_oxygen));
        // Both body colors are the same, so a candle's direction does not change how it looks.
        set1.setIncreasingColor(getResources().getColor(R.color.trend_blood_oxygen));
        set1.setShadowColor(Color.DKGRAY);
        set1.setBarSpace(0.3f);
        set1.setValueTextSize(10f);
        set1.setDrawValues(false);

        candleData.addDataSet(set1);
        combinedData.setData(candleData);
        mCombinedChart.setData(combinedData);
        mCombinedChart.invalidate();
    }

    /**
     * Any save type other than 0 and 1 counts as custom, including types that parseEntity skips.
     */
    public boolean isCustom(BloodOxygenEventEntity entity) {
        return !(entity.getSavetype() == 0
                || entity.getSavetype() == 1);
    }

    /**
     * Summarises list entries from total - size up to total into one JSON object. Types 0 and 1
     * give truncated averages under saturation and pulseRate, type 2 records are gathered under
     * customs, and any other type is skipped. Keys are written only when they have content, so a
     * group holding only custom records yields just date and customs.
     */
    @SuppressLint("DefaultLocale")
    private JSONObject parseEntity(List<BloodOxygenEventEntity> list, int total, int size, String date) throws JSONException {
        JSONObject jsonDayRecord = new JSONObject();
        List<CustomRecordEntity> customRecordEntities = new ArrayList<>();
        int surrateavg = 0;
        int heartrateavg = 0;
        int count = 0;

        for (int i = total - size; i < total; i++) {
            BloodOxygenEventEntity entity = list.get(i);
            int type = entity.getSavetype();
            if (type == 0
                    || type == 1) {
                surrateavg += entity.getSaturation();
                heartrateavg += entity.getPulserate();
                count++;
            } else if (type == 2) {
                CustomRecordEntity customRecord = entity.getCustomRecordEntity();
                customRecordEntities.add(customRecord);
            }
        }

        jsonDayRecord.put("date", date);
        if (count > 0) {
            jsonDayRecord.put("saturation", surrateavg / count);
            jsonDayRecord.put("pulseRate", heartrateavg / count);
        }
        if (customRecordEntities.size() > 0) {
            jsonDayRecord.put("customs", Constants.CustomToJSON(customRecordEntities));
        }
        return jsonDayRecord;
    }

    /**
     * Runs on the thread started by setData2: it copies and sorts the records, splits them into
     * groups, and turns each group into one JSON object.
     */
    private void SetOxygenData2() {
        BloodOxygenHistoryActivity historyActivity = (BloodOxygenHistoryActivity) getActivity();
        // Returns early if the fragment lost its activity while the thread was waiting.
        if (historyActivity == null) return;
        // Copying keeps the sort from reordering the activity's list, which the native charts and
        // the detail screen index by position.
        List<BloodOxygenEventEntity> temp = new ArrayList<>(historyActivity.getBloodOxygenEntityList());
        List<BloodOxygenEventEntity> templist = new ArrayList<>();
        List<List<BloodOxygenEventEntity>> list = new ArrayList<>();
        JSONArray bloodOxygenData = new JSONArray();

        // Sorted by survey time compared as a string, with dbid breaking ties between equal times.
        Collections.sort(temp, (o1, o2) -> {
            int compare = o1.getSurveytime().compareTo(o2.getSurveytime());
            if (compare == 0) {
                return o1.getDbid() - o2.getDbid();
            }
            return compare;
        });

        String itemTime = "";
        int valueCount = 0;
        boolean lastIsCustom = false;
        for (BloodOxygenEventEntity entity : temp) {

            String stTime = entity.getSurveytime().substring(0, 10);
            // A record joins the current group only if it is a device record with the same first
            // 10 characters, following another device record. So each custom record forms its own
            // group, and a custom record between device records splits that day: device A, custom
            // C, device B give groups [A], [C], [B].
            if (itemTime.compareTo(stTime) == 0 && lastIsCustom == isCustom(entity) && !isCustom(entity)) {
                valueCount++;
                templist.add(entity);
                continue;
            } else if (itemTime.length() > 0 && valueCount > 0) {
                list.add(templist);
                templist = new ArrayList<>();
            }
            lastIsCustom = isCustom(entity);
            templist.add(entity);
            itemTime = stTime;
            valueCount = 1;
        }


        // The last open group is added after the loop.
        if (itemTime.length() > 0 && valueCount > 0) {
            list.add(templist);
        }

        for (List<BloodOxygenEventEntity> li : list) {
            int count = li.size();
            if (count > 0) {
                // The label is the group's first survey time minus its first five characters.
                String date = li.get(0).getSurveytime().substring(5);
                try {
                    // total and size are both the group size, so the whole group is summarised.
                    JSONObject objEntity = parseEntity(li, count, count, date);
                    bloodOxygenData.put(objEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The array is posted even when it is empty.
        Message message = refreshLineChartHandler.obtainMessage();
        message.obj = bloodOxygenData;
        refreshLineChartHandler.sendMessage(message);
    }

    private void setData() {
        SetOxygenData();
        // The marker gets the same list instance the chart entries were built from, so highlighted
        // x values index it directly.
        detailsMarkerView.update(mlistShow);
    }

    private void setData2() {
        // Captured before the worker starts, so a swap in onDestroyView can be detected
        // afterwards.
        final CountDownLatch pageLatch = latch;
        new Thread(() -> {
            try {
                // Blocks until the page has loaded or the view is destroyed; an interrupt falls
                // through to the staleness check below.
                pageLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A different latch means the view was destroyed while the thread waited, so nothing
            // is loaded.
            if (pageLatch != latch) {
                return;
            }
            SetOxygenData2();
        }).start();
    }
}
