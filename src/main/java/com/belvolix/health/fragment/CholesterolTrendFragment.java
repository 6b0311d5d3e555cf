/*
 * Draws cholesterol trends from the host CholesterolHistoryActivity's record list in two forms: a
 * native line chart of measured readings and an ECharts web page fed with grouped JSON. A runnable
 * repeating every 100 ms checks mBSetData, which becomes true when the fragment turns visible, and
 * then rebuilds both. The line chart is built on the handler's thread; the web JSON is built on a
 * background thread that first waits on a per-view latch released by onPageFinished, then posts
 * the result through refreshLineChartHandler to the WebView. Tapping a web chart point passes a
 * dbid to gotoDetailHandle, which fills Constants.list_RecordDetailEntity and opens the detail
 * pager at that record.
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
import com.belvolix.health.activity.CholesterolHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.CholesterolEventEntity;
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

public class CholesterolTrendFragment extends Fragment {
    /**
     * Set when the fragment becomes visible; refreshRunnable rebuilds both charts and then clears
     * it.
     */
    public boolean mBSetData = false;
    private static final String TAG = "CholesterolTrendFragment";
    private ChartsWebView cholesterolChartView;
    /**
     * Replaced for each view and on onDestroyView; setData2 compares identity with its captured
     * instance to tell whether its view is still current.
     */
    private CountDownLatch latch;
    private TrendLineChart mLineChart;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    final boolean bShowAvg = false;
    private String mParam1;
    private String mParam2;

    public CholesterolTrendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CholesterolTrendFragment.
     */
    public static CholesterolTrendFragment newInstance(String param1, String param2) {
        CholesterolTrendFragment fragment = new CholesterolTrendFragment();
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
        View view = inflater.inflate(R.layout.fragment_cholesterol_trend, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(refreshRunnable);
        // Releases a thread still waiting for this view's page. The latch is swapped first so that
        // thread sees it belongs to a view that is gone and returns without loading.
        CountDownLatch pageLatch = latch;
        latch = new CountDownLatch(1);
        pageLatch.countDown();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible sets the flag; hiding leaves any pending refresh in place.
        if (isVisibleToUser) {
            mBSetData = true;
        }
    }

    private void initView(View view) {
        mLineChart = view.findViewById(R.id.line_chart_cholesterol_trend);
        setLineChart(mLineChart);

        // A new latch is created per view and released by onPageFinished or onDestroyView. The background
        // thread in setData2 waits on it so options are not pushed before the page has loaded.
        latch = new CountDownLatch(1);
        cholesterolChartView = view.findViewById(R.id.view_cholesterol_chart);
        // The chart page is a local asset, and onPageFinished for it releases the latch.
        cholesterolChartView.setUrl("file:///android_asset/EChartsModule/CholesterolChart.html");
        cholesterolChartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reads the field when the callback runs, so it releases whichever latch is
                // current at that moment.
                latch.countDown();
            }
        });

        // The dbid travels in msg.what, so the lookup and activity start run on the handler's
        // thread rather than the web callback's.
        cholesterolChartView.setGotoDetail(dbid -> {
            Message msg = gotoDetailHandle.obtainMessage();
            msg.what = dbid;
            gotoDetailHandle.sendMessage(msg);
        });

        // Starts the polling loop; the first visibility check happens after 100 ms.
        mHandler.postDelayed(refreshRunnable, 100);
    }

    private void setLineChart(TrendLineChart linechart) {
        CholesterolTrendMarkView markerView = new CholesterolTrendMarkView(
                (CholesterolHistoryActivity) getContext(), this, 0, false);
        markerView.setChartView(linechart);

        ArrayList<BgColor> bkColor = LineChartGetBgColorUtils.LineChartGetBgColor_Cholesterol();
        Constants.setLineChart(linechart, bkColor, markerView, true, 45, 35);
    }

    /**
     * Readings drawn on the native chart; cleared and refilled by each SetCholesterolData call and
     * returned as-is by getCholesterolEventEntityList.
     */
    List<CholesterolEventEntity> mlistShow = new ArrayList<>();
    private void SetCholesterolData(int type){
        final List<CholesterolEventEntity> listTemp;
        List<CholesterolEventEntity> listShow;
        if (type == 0) {
            listTemp = ((CholesterolHistoryActivity) getActivity()).getCholesterolEventEntityList();

            mlistShow.clear();
            listShow = mlistShow;
        } else {
            listTemp = null;
            listShow = null;
        }

        // Walks the activity list from its end, so points appear in reverse of that list's order;
        // only savetype 0 or 1 records are kept, copied with dbid 0 and recordcount 1.
        for (int i = 0; i < listTemp.size(); i++) {
            CholesterolEventEntity temp = listTemp.get(listTemp.size() - i - 1);

            if (0 == temp.getSavetype() || 1 == temp.getSavetype()) {
                CholesterolEventEntity cholesterolEventEntity = new CholesterolEventEntity();
                cholesterolEventEntity.setDbid(0);
                cholesterolEventEntity.setDevdbid(temp.getDevdbid());
                cholesterolEventEntity.setSurveytime(temp.getSurveytime());
                cholesterolEventEntity.setConcentration(temp.getConcentration());
                cholesterolEventEntity.setRecordcount(1);
                listShow.add(cholesterolEventEntity);
            }
        }

        ArrayList<Entry> values = new ArrayList<>();
        // y轴最大值
        float maxX = 5.17f;
        // y轴最小值
        float minY = 3.0f;
        for (int i = 0; i < listShow.size(); i++) {
            CholesterolEventEntity st = listShow.get(i);
            values.add(new Entry(i, st.getConcentration() / 100.00f));

            if (st.getConcentration() / 100.00f > maxX) {
                maxX = st.getConcentration() / 100.00f;
            }
            if (st.getConcentration() / 100.00f < minY) {
                minY = st.getConcentration() / 100.00f;
            }
        }

        // 保持允许在range范围
        float yAxisMax = (float) (maxX + 1.0);
        float yAxisMin = (float) (minY - 1.0);
        if (yAxisMin < 0) {
            yAxisMin = 0;
        }

        XAxis xAxis = null;
        YAxis yAxisLeft = null, yAxisright = null;
        if (type == 0) {
            xAxis = mLineChart.getXAxis();
            yAxisLeft = mLineChart.getAxisLeft();
            yAxisright = mLineChart.getAxisRight();
        }

        yAxisLeft.setDrawGridLines(false);
        yAxisright.setDrawGridLines(false);
        yAxisright.setEnabled(false);
        xAxis.setLabelCount(4);
        // 设置x轴的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);
        xAxis.setDrawGridLines(false);
        yAxisLeft.setAxisMinimum(yAxisMin); // 设置Y轴坐标最小值
        yAxisLeft.setAxisMaximum(yAxisMax); // 设置Y轴坐标最大值
        List<CholesterolEventEntity> finalListTemp = listShow;
        // Labels cut the survey time from just after its first '-' up to its last ':'; times
        // lacking either character are shown whole, and positions outside the list get an empty
        // label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {

                int iIndex = (int) value;
                if (iIndex >= 0 && iIndex < finalListTemp.size()) {
                    CholesterolEventEntity cholesterolEventEntity = finalListTemp.get(iIndex);
                    String sTime = cholesterolEventEntity.getSurveytime();
                    if (sTime.length() > 0 && sTime.indexOf("-") > 0 && sTime.lastIndexOf(":") > 0) {
                        sTime = sTime.substring(sTime.indexOf("-") + 1, sTime.lastIndexOf(":"));
                    }
                    return sTime;
                }

                return "";//返回空字符串不显示坐标内容
            }
        });

        LineDataSet tempDataSet = new LineDataSet(values, getResources().getString(R.string.cholesterol));

        Constants.SetLineDataSet(tempDataSet, getResources().getColor(R.color.trend_cholesterol), true, false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(tempDataSet);

        LineData lineData = new LineData(dataSets);

        if (type == 0) {
            mLineChart.setData(lineData);
            // At least 3 X units stay visible, so the chart cannot be zoomed in further than that.
            mLineChart.setVisibleXRangeMinimum(3);
            mLineChart.invalidate();
        }
    }

    /**
     * Any savetype other than 0 or 1 counts as custom; parseEntity only collects savetype 2
     * entries into "customs".
     */
    public boolean isCustom(CholesterolEventEntity cee) {
        return !(cee.getSavetype() == 0 || cee.getSavetype() == 1);
    }

    /**
     * Covers the count records ending just before offset, which is the whole list when the caller
     * passes its size twice. Measured concentrations are averaged, divided by 100 and rounded
     * half-up to two places, so 510 and 534 give 522 and then 5.22. "concentration" is written
     * only when some measured record exists, and "customs" only when some savetype 2 record
     * exists.
     */
    private JSONObject parseEntity(List<CholesterolEventEntity> listTemp, int offset, int count, String date) throws JSONException {
        List<CustomRecordEntity> customList = new ArrayList<>();
        JSONObject result = new JSONObject();
        int totalConc = 0;
        int concCount = 0;
        for (int i = offset - count; i < offset; ++i) {
            CholesterolEventEntity cee = listTemp.get(i);
            int savetype = cee.getSavetype();
            if (savetype == 0 || savetype == 1) {
                totalConc += cee.getConcentration();
                ++concCount;
            } else if (savetype == 2) {
                customList.add(cee.getCustomRecordEntity());
            }
        }
        double resultConc = 0;
        result.put("date", date);
        if (concCount > 0) {
            resultConc = (double) totalConc / concCount;
            resultConc = resultConc / 100;
            BigDecimal bd = new BigDecimal(resultConc).setScale(2, BigDecimal.ROUND_HALF_UP);
            result.put("concentration", bd.doubleValue());
        }
        if (customList.size() > 0) {
            result.put("customs", Constants.CustomToJSON(customList));
        }
        return result;

    }

    /**
     * Runs on the background thread started by setData2. The activity list is copied so the sort
     * below does not reorder the activity's own list, and a detached host makes the method return
     * without posting anything.
     */
    private void SetCholesterolData2(int type) {
        final List<CholesterolEventEntity> listTemp;
        if (type == 0) {
            CholesterolHistoryActivity activity = (CholesterolHistoryActivity) getActivity();
            if (activity == null) {
                return;
            }
            listTemp = new ArrayList<>(activity.getCholesterolEventEntityList());
        } else {
            listTemp = null;
        }

        String lastDate = "";
        int recordCount = 0;
        boolean lastIsCustom = false;
        List<CholesterolEventEntity> nextlistTemp = new ArrayList<>();
        List<List<CholesterolEventEntity>> dailyRecord = new ArrayList<>();

        JSONArray result = new JSONArray();
        // Orders by the survey time string, then by dbid for equal times.
        Collections.sort(listTemp, (o1, o2) -> {
            int i = o1.getSurveytime().compareTo(o2.getSurveytime());
            if(i==0){
                return o1.getDbid()-o2.getDbid();
            }else{
                return i;
            }
        });

        // Consecutive measured records on the same day share a group, while each custom record
        // forms its own; two measured readings on one day, then a custom one, then another
        // measured one on that day give three groups, [m, m], [c] and [m].
        for (CholesterolEventEntity cee : listTemp) {
            // The first 10 characters of surveytime form the day key, so surveytime must have at
            // least 10 characters.
            String date = cee.getSurveytime().substring(0, 10);
            if (lastDate.compareTo(date) != 0 || lastIsCustom!=isCustom(cee) ||isCustom(cee)) {
                // Cut off
                if (lastDate.length() > 0 && recordCount > 0) {
                    // The first record arrives with lastDate empty, so nothing is closed before
                    // it; later cuts close the group built so far.
                    dailyRecord.add(nextlistTemp);
                    nextlistTemp = new ArrayList<>();
                }
                lastIsCustom = isCustom(cee);
                nextlistTemp.add(cee);
                lastDate = date;
                recordCount = 1;
            } else {
                ++recordCount;
                nextlistTemp.add(cee);
            }
        }
        // Closes the last group, which the loop leaves open.
        if (lastDate.length() > 0 && recordCount > 0) {
            dailyRecord.add(nextlistTemp);
        }
        for (List<CholesterolEventEntity> dayEntry : dailyRecord) {
            int size = dayEntry.size();
            if (size > 0) {
                // The label drops the first five characters of the group's first survey time.
                lastDate = dayEntry.get(0).getSurveytime().substring(5);
                try {
                    result.put(parseEntity(dayEntry, size, size, lastDate));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // Posted rather than applied here, because the WebView is updated from the handler's
        // thread and not from this background thread.
        Message msg = refreshLineChartHandler.obtainMessage();
        msg.what = type;
        msg.obj = result;
        refreshLineChartHandler.sendMessage(msg);
    }

    private void setData() {
        SetCholesterolData(0);
    }

    private void setData2() {
        // Captures the current view's latch; if onDestroyView swaps the field while this thread
        // waits, the identity check makes it return without building data.
        final CountDownLatch pageLatch = latch;
        new Thread(() -> {
            try {
                pageLatch.await();
            } catch (InterruptedException e) {
                // An interrupted wait is printed and execution continues to the identity check.
                e.printStackTrace();
            }
            if (pageLatch != latch) {
                return;
            }
            SetCholesterolData2(0);
        }).start();
    }

    /**
     * Created with no explicit looper, so it runs on the thread that constructed the fragment.
     */
    Handler mHandler = new Handler();
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before checking, so the loop repeats every 100 ms until onDestroyView
            // removes it.
            mHandler.postDelayed(this, 100);
            if (mBSetData) {
                setData();
                setData2();
                mBSetData = false;
            }
        }
    };

    /**
     * Receives the JSON array built off-thread and passes its text to the chart page; a null
     * result or chart view raises NullPointerException, which is printed and dropped.
     */
    private final Handler refreshLineChartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONArray result = (JSONArray) msg.obj;
                int type = msg.what;
                cholesterolChartView.refreshEchartsWithOption(result.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    public List<CholesterolEventEntity> getCholesterolEventEntityList() {
        return mlistShow;
    }

    /**
     * Rebuilds Constants.list_RecordDetailEntity from every record in the activity list, of all
     * save types, and records the index of the one whose dbid matches; with duplicate dbids the
     * last match wins. The pager opens only if the fragment is still attached and a match was
     * found.
     */
    private final Handler gotoDetailHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int dbid = msg.what;
            // Checked before getContext is cast, because the message can arrive after the fragment
            // is detached.
            if (!isAdded()) return;
            List<CholesterolEventEntity> listTemp = ((CholesterolHistoryActivity) getContext()).getCholesterolEventEntityList();
            Constants.list_RecordDetailEntity.clear();
            int index = -1;
            for (int i = 0; i < listTemp.size(); i++) {
                OverviewEntity overviewEntity = new OverviewEntity();
                overviewEntity.setDbid(listTemp.get(i).getDbid());
                overviewEntity.setSavetype(listTemp.get(i).getSavetype());
                overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL);
                overviewEntity.setCholesterolEventEntity(listTemp.get(i));
                overviewEntity.setCustomRecordEntity(listTemp.get(i).getCustomRecordEntity());
                Constants.list_RecordDetailEntity.add(overviewEntity);
                if (dbid == listTemp.get(i).getDbid()) {
                    index = i;
                }
            }
            if (isAdded() && index != -1) {
                Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                intent.putExtra("recorddetail_selindex", index);
                startActivity(intent);
            }
        }
    };
}
