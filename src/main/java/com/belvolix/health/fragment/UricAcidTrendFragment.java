/*
 * Draws a uric acid trend twice from the host UricAcidHistoryActivity's record list: once on a
 * native TrendLineChart, and once as JSON handed to an ECharts page in a WebView.
 * setUserVisibleHint(true) only raises mBSetData. A runnable polling every 100 ms picks up the
 * flag and runs both builds. The native chart is built on the handler thread; the web chart's JSON
 * is built on a worker thread that waits on the latch for the page to load, then posts the array
 * back through refreshLineChartHandler. A tapped web chart point comes back as a record dbid,
 * which gotoDetailHandle turns into Constants.list_RecordDetailEntity and a
 * RecordDetailViewPagerActivity launch.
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
import com.belvolix.health.activity.UricAcidHistoryActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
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

public class UricAcidTrendFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "UricAcidTrendFragment";

    /**
     * Count 1, released when the chart page finishes loading or the view is destroyed. setData2's worker thread waits on
     * it, so no option is pushed to an unloaded page. Once released, later waits return at once.
     */
    private CountDownLatch latch;
    private TrendLineChart mLineChart;

    private String mParam1;
    private String mParam2;

    /**
     * Raised by setUserVisibleHint(true) and cleared by the polling runnable once both builds have
     * been started.
     */
    public boolean mBSetData = false;

    /**
     * Standard records in plotted order for the native chart. The entry at x index i is position i
     * here, which the axis label formatter relies on.
     */
    List<UricAcidEventEntity> mlistShow = new ArrayList<UricAcidEventEntity>();
    /**
     * Always false. It is passed to the mark view and to Constants.SetLineDataSet.
     */
    final boolean bShowAvg = false;

    /**
     * The handlers in this class are made with the no-argument constructor during field
     * initialization. They therefore run on the Looper of the thread that constructs the fragment.
     */
    Handler mHandler = new Handler();
    /**
     * Re-posts itself before checking the flag, so polling continues until onDestroyView removes
     * it. Each flag raise causes one rebuild, however many raises arrive within one tick.
     */
    Runnable refreshRunnable = new Runnable () {
        @Override
        public void run() {
            mHandler.postDelayed(this, 100); // 100毫秒后再次执行
            if(mBSetData)
            {
                setData();
                setData2();
                mBSetData = false;
            }
        }
    };

    private ChartsWebView uricAcidChartView;

    /**
     * Takes the JSON array built on the worker thread and applies it to the WebView on this
     * handler's thread. what carries itemcnt, which is not used here.
     */
    private final android.os.Handler refreshLineChartHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONArray jsonArrayLineChartData = (JSONArray)msg.obj;
                int count = msg.what;
                uricAcidChartView.refreshEchartsWithOption(jsonArrayLineChartData.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * what is the dbid of the tapped point. The handler rebuilds Constants.list_RecordDetailEntity
     * from the activity's full list, in that list's order, and opens the pager at the index of the
     * matching record. If nothing matches, the list is still rebuilt but nothing is launched; with
     * duplicate dbids the last match wins.
     */
    private final android.os.Handler gotoDetailHandle = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int dbID = msg.what;
            // This check comes before getContext is cast, because a detached fragment has no host
            // to cast.
            if (!isAdded()) return;
            List<UricAcidEventEntity> uricAcidEventEntityList = ((UricAcidHistoryActivity)getContext()).getUricAcidEventEntityList();
            Constants.list_RecordDetailEntity.clear();
            int index = -1;
            for (int i = 0; i < uricAcidEventEntityList.size(); i++) {
                OverviewEntity recordDetailEntity = new OverviewEntity();
                recordDetailEntity.setDbid(uricAcidEventEntityList.get(i).getDbid());
                recordDetailEntity.setSavetype(uricAcidEventEntityList.get(i).getSavetype());
                recordDetailEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_URIC_ACID);
                recordDetailEntity.setUricAcidEventEntity(uricAcidEventEntityList.get(i));
                recordDetailEntity.setCustomRecordEntity(uricAcidEventEntityList.get(i).getCustomRecordEntity());
                Constants.list_RecordDetailEntity.add(recordDetailEntity);
                if(dbID == uricAcidEventEntityList.get(i).getDbid()) {
                    index = i;
                }
            }

            if(isAdded())
            {
                if(index != -1) {
                    Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                    intent.putExtra("recorddetail_selindex", index);
                    startActivity(intent);
                }
            }
        }
    };

    public UricAcidTrendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UricAcidTrendFragment.
     */
    public static UricAcidTrendFragment newInstance(String param1, String param2) {
        UricAcidTrendFragment fragment = new UricAcidTrendFragment();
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
        View view = inflater.inflate(R.layout.fragment_uric_acid_trend, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the poll. Counting down releases a worker still waiting on a page that never
        // loaded, so that thread does not block forever.
        mHandler.removeCallbacks(refreshRunnable);
        latch.countDown();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser)
        {
            mBSetData = true;
        }
    }

    private void initView(View view) {
        mLineChart = (TrendLineChart) view.findViewById(R.id.line_chart_uricacid_trend);
        setLineChart(mLineChart);

        // Each created view gets a fresh latch, so the new page load is awaited again.
        latch = new CountDownLatch(1);
        uricAcidChartView = view.findViewById(R.id.view_uric_acid_chart);
        uricAcidChartView.setUrl("file:///android_asset/EChartsModule/UricAcidChart.html");
        uricAcidChartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });

        // The page reports a tapped point's record id. It is forwarded through gotoDetailHandle so
        // the list rebuild and the activity launch run on that handler's Looper, whatever thread
        // calls back.
        uricAcidChartView.setGotoDetail(value -> {
            Message message = gotoDetailHandle.obtainMessage();
            message.what = value;
            gotoDetailHandle.sendMessage(message);
        });

        // Starts the first poll; the runnable re-posts the later ones.
        mHandler.postDelayed(refreshRunnable,100);
    }

    private void setLineChart(TrendLineChart chart) {
        // The mark view receives the host activity and this fragment. The values 45 and 35 are
        // passed as given to Constants.setLineChart along with the uric acid background colors.
        UricAcidTrendMarkView mv = new UricAcidTrendMarkView((UricAcidHistoryActivity)getContext(), this, 0, bShowAvg);
        mv.setChartView(chart); // For bounds control
        float fLabelCnt = 45f;
        float fYOffset = 35f;
        Constants.setLineChart(chart, LineChartGetBgColorUtils.LineChartGetBgColor_UricAcid(), mv, true, fLabelCnt, fYOffset);
    }

    /**
     * Called only with 0, from setData. That value selects the activity's list as source,
     * mlistShow as target and this chart's axes.
     */
    private void SetUricAcidData(int itemcnt)
    {
        XAxis xAxis = null;
        YAxis leftAxis = null;
        YAxis rightAxis = null;
        List<UricAcidEventEntity> listShows = null;
        List<UricAcidEventEntity> listTemp = null;
        if(0 == itemcnt) {
            listShows = ((UricAcidHistoryActivity) getActivity()).getUricAcidEventEntityList();
            mlistShow.clear();
            listTemp = mlistShow;
        }
        // Walks the source list from last to first, so the chart runs in the reverse of the
        // activity's order. Only savetype 0 and 1 are plotted; each copy gets dbid 0 and record
        // count 1.
        for (int i = 0; i < listShows.size(); i++) {
            UricAcidEventEntity uricAcidEventEntity = listShows.get(listShows.size() - i - 1);
            if((uricAcidEventEntity.getSavetype() == 0)
                    || (1 == uricAcidEventEntity.getSavetype()))
            {
                UricAcidEventEntity uricAcidEvent = new UricAcidEventEntity();
                uricAcidEvent.setDbid(0);
                uricAcidEvent.setDevdbid(uricAcidEventEntity.getDevdbid());
                uricAcidEvent.setSurveytime(uricAcidEventEntity.getSurveytime());
                uricAcidEvent.setConcentration(uricAcidEventEntity.getConcentration());
                uricAcidEvent.setRecordcount(1);
                listTemp.add(uricAcidEvent);
            }
        }
        final List<UricAcidEventEntity> finalListTemp = listTemp;
        ArrayList<Entry> rightYVaules = new ArrayList<>();
        // max starts at 140 and min at 420, so the axis always spans at least that band before
        // padding by 200 on each side. For example, values 300 and 500 give 100..700, and no
        // records give 220..340. A single value of 150 gives min -50, which is clamped to 0.
        float max = 140f;
        float min = 420f;
        for (int i = 0; i < finalListTemp.size(); i++) {
            UricAcidEventEntity uricAcidEvent = finalListTemp.get(i);
            rightYVaules.add(new Entry(i, uricAcidEvent.getConcentration()));
            if(uricAcidEvent.getConcentration() > max)
            {
                max = uricAcidEvent.getConcentration();
            }
            if(uricAcidEvent.getConcentration() < min)
            {
                min = uricAcidEvent.getConcentration();
            }
        }
        max += 200;
        min -= 200;
        if(min < 0) min = 0;
        if(0 == itemcnt) {
            xAxis = mLineChart.getXAxis();
            leftAxis = mLineChart.getAxisLeft();
            rightAxis = mLineChart.getAxisRight();
        }
        leftAxis.setDrawGridLines(false);
        //去掉右侧的y轴
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
        //设置显示的X坐标值得数量
        xAxis.setLabelCount(4);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);

        //设置最小值最大值
        leftAxis.setAxisMinimum(min);
        leftAxis.setAxisMaximum(max);
        // An index outside the list gives an empty label. For a time shaped like yyyy-MM-dd
        // HH:mm:ss, the label keeps MM-dd HH:mm. A string with no dash after position 0, or with
        // no colon, is shown whole.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int index = (int) value;
                if(index < 0 || index >= finalListTemp.size())
                {
                    return "";
                }else {
                    String date = finalListTemp.get(index).getSurveytime();
                    if((date.length() > 0) && (date.indexOf("-") > 0) && (date.lastIndexOf(":") > 0))
                    {
                        date = date.substring(date.indexOf("-")+1, date.lastIndexOf(":"));
                    }
                    return date;
                }
            }
        });
        LineDataSet LineDataSet_Level = new LineDataSet(rightYVaules, getResources().getString(R.string.uricacid));
        Constants.SetLineDataSet(LineDataSet_Level, getResources().getColor(R.color.trend_uric_acid), true, bShowAvg);
        List<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(LineDataSet_Level);

        LineData lineData = new LineData(lineDataSets);

        if(0 == itemcnt) {
            mLineChart.setData(lineData);
            // Keeps at least three x positions in view, so one or two points are not stretched
            // across the full width.
            mLineChart.setVisibleXRangeMinimum(3);
            mLineChart.invalidate();
        }
    }

    /**
     * Any savetype other than 0 and 1 counts as custom, which SetUricAcidData2 uses to keep such
     * records in points of their own.
     */
    public boolean isCustom(UricAcidEventEntity uricAcidEventEntity){
        return (uricAcidEventEntity.getSavetype() != 0)
                && (uricAcidEventEntity.getSavetype() != 1);
    }

    /**
     * Reads records from total - nullCount to total; SetUricAcidData2 passes size twice, so the
     * whole group is read. Savetype 0 and 1 are summed, savetype 2 contributes its custom record,
     * and any other savetype is skipped.
     */
    private JSONObject parseEntity(List<UricAcidEventEntity> records, int total, int nullCount, String date) throws JSONException {
        List<CustomRecordEntity> customList = new ArrayList<>();
        JSONObject itemData = new JSONObject();
        int uricAcid = 0;
        int count = 0;
        for (int i = total -nullCount; i < total; i++) {
            UricAcidEventEntity uricAcidEvent = records.get(i);
            if((uricAcidEvent.getSavetype() == 0)
                    || (1 == uricAcidEvent.getSavetype()))
            {
                uricAcid += uricAcidEvent.getConcentration();
                count++;
            }
            else
            if(2 == uricAcidEvent.getSavetype())
            {
                CustomRecordEntity customRecordEntity = uricAcidEvent.getCustomRecordEntity();
                customList.add(customRecordEntity);
            }
        }
        itemData.put("date", date);
        if(count > 0) {
            // Integer average: 310 and 325 give 635 / 2 = 317. The key is left out when the group
            // has no standard record, so a custom-only point carries just date and customs.
            itemData.put("concentration", uricAcid / count);
        }
        if(customList.size() > 0) {
            itemData.put("customs", Constants.CustomToJSON(customList));
        }
        return itemData;
    }

    /**
     * Runs on the worker thread that setData2 starts. If the fragment has no activity, it returns
     * without posting. The list is copied before sorting, so the activity's own order is unchanged
     * for gotoDetailHandle and the native chart.
     */
    private void SetUricAcidData2(int itemcnt) {

        List<UricAcidEventEntity> listShows = null;
        if (itemcnt == 0) {
            UricAcidHistoryActivity activity = (UricAcidHistoryActivity) getActivity();
            if (activity == null) {
                return;
            }
            listShows = new ArrayList<>(activity.getUricAcidEventEntityList());
        }
        List<UricAcidEventEntity> currentGroup = new ArrayList<>();
        List<List<UricAcidEventEntity>> groups = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        // Time strings are compared character by character; equal times fall back to ascending
        // dbid, which keeps the order stable.
        Collections.sort(listShows, (item1, item2) -> {
            int compare = item1.getSurveytime().compareTo(item2.getSurveytime());
            if(0 == compare){
                compare = item1.getDbid() - item2.getDbid();
            }
            return compare;
        });
        String lastDate = "";
        int total = 0;
        boolean lastIsCustom = false;
        // Consecutive standard records sharing the same date (characters 0..10) merge into one
        // point. Each custom record is its own point and ends a run.
        for (UricAcidEventEntity uricAcidEventEntity : listShows) {
            // Each time string needs at least 10 characters, or substring throws.
            String date = uricAcidEventEntity.getSurveytime().substring(0,10);
            boolean custom = isCustom(uricAcidEventEntity);
            boolean sameDay = lastDate.compareTo(date) == 0;
            boolean sameKind = lastIsCustom == custom;
            // Example on one day: standard at 08:00 and 12:00, custom at 13:00, standard at 18:00,
            // then a standard record the next day. This gives four points: [08:00, 12:00],
            // [13:00], [18:00] and [next day]. The custom record breaks the run, so 18:00 does not
            // rejoin the morning group.
            if(sameDay && sameKind && (!custom)){
                total++;
                currentGroup.add(uricAcidEventEntity);
            }else {
                // On the first record, lastDate is still empty. This keeps the empty initial group
                // out of groups.
                if(lastDate.length() > 0 && total > 0){
                    groups.add(currentGroup);
                    currentGroup = new ArrayList<>();
                }
                lastIsCustom = isCustom(uricAcidEventEntity);
                currentGroup.add(uricAcidEventEntity);
                lastDate = date;
                total = 1;
            }
        }
        // Flushes the last open group. An empty source list leaves groups empty, and an empty
        // array is still posted.
        if(lastDate.length() > 0 && total > 0){
            groups.add(currentGroup);
        }
        for (List<UricAcidEventEntity> group : groups) {
            int size = group.size();
            if(size > 0 ) {
                // The label is the first record's time from character 5 on, which drops the
                // leading year part.
                String date = group.get(0).getSurveytime().substring(5);
                try {
                    JSONObject itemData = parseEntity(group, size, size, date);
                    jsonArray.put(itemData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Message msg = refreshLineChartHandler.obtainMessage();
        msg.what = itemcnt;
        msg.obj = jsonArray;
        refreshLineChartHandler.sendMessage(msg);
    }

    private void setData() {
        SetUricAcidData(0);
    }

    /**
     * A new thread starts for each rebuild. Once the page has loaded, the latch wait returns at
     * once and the JSON is built straight away.
     */
    private void setData2() {
        new Thread(()->{
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SetUricAcidData2(0);
        }).start();
    }

    /**
     * Returns the live list rather than a copy. Each native rebuild clears and refills it.
     */
    public List<UricAcidEventEntity> getUricAcidEventEntityList() {
        return mlistShow;
    }
}
