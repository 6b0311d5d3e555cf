/*
 * Shows blood pressure trends in three variants (index 0 for all readings, 1 for morning, 2 for
 * night), each drawn twice: as an MPAndroidChart line chart of per-day averages, and as an ECharts
 * web view fed JSON built on a background thread. A runnable polling the main handler every 100 ms
 * reloads both when the fragment has become visible. The web path waits on a latch until all three
 * HTML pages have loaded. The averaged lists are shared with BloodTrendMarkView, which indexes
 * them by chart x value. Taps in a web chart post a record id that opens the record detail pager.
 */
package com.belvolix.health.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.BloodPressureEventEntity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodTrendFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final static String TAG = "BloodTrendFragment";
    private String mParam1;
    private String mParam2;
    /**
     * Chart order 0, 1, 2 matches the nType / type value used by SetPressureData, setRang and the
     * marker views.
     */
    private TrendLineChart mLineChart,mLineChartMorning,mLineChartNight;
    private ChartsWebView bloodPressureChartView;
    private ChartsWebView bloodPressureMorningChartView;
    private ChartsWebView bloodPressureNightChartView;
    /**
     * Created with count 3 in initView, one count per web page's onPageFinished; setData2's worker
     * thread blocks on it.
     */
    private CountDownLatch latch;
    /**
     * Volatile because the setData2 worker thread reads it after onDestroyView sets it on the main
     * thread.
     */
    private volatile boolean mViewDestroyed = false;
    /**
     * Per-day averages for chart 0; entry i is plotted at x = i, and the marker reads the same
     * index, so list order and chart order must stay in step.
     */
    List<BloodPressureEventEntity> mlistShow = new ArrayList<BloodPressureEventEntity>();
    List<BloodPressureEventEntity> mlistShowMorning = new ArrayList<BloodPressureEventEntity>();
    List<BloodPressureEventEntity> mlistShowNight = new ArrayList<BloodPressureEventEntity>();
    /**
     * Set by setUserVisibleHint and cleared by dataRunnable after one reload, so several
     * visibility changes between polls cause only one reload.
     */
    public Boolean mBSetData = false;
    public BloodTrendFragment() {
        // Required empty public constructor
    }

    /**
     * Passed to each marker (controls the record-count line) and to Constants.SetLineDataSet for
     * both data sets.
     */
    final boolean bShowAvg = true;

    public static BloodTrendFragment newInstance(String param1, String param2) {
        BloodTrendFragment fragment = new BloodTrendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static BloodTrendFragment newInstance() {
        return new BloodTrendFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    Handler mHandler = new Handler();
    /**
     * Reposts itself before checking the flag, so polling continues every 100 ms until
     * onDestroyView removes it; it runs on the handler's thread, the same one that sets the flag.
     */
    Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this,100);
            if(mBSetData==true){
                setData();
                setData2();
                mBSetData = false;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blood_trend, container, false);
        //数据设置
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stop polling first so no new setData2 worker is started after the view is gone.
        mHandler.removeCallbacks(dataRunnable);
        // Must be set before draining the latch, so a worker released below sees true and returns
        // without touching the destroyed views.
        mViewDestroyed = true;
        // Releases any worker blocked in latch.await even if some pages never finished loading.
        while (latch.getCount() > 0) {
            latch.countDown();
        }
        super.onDestroyView();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible schedules a reload; becoming hidden changes nothing.
        if (isVisibleToUser){
            mBSetData = true;
        }
    }

    private void initView(View view)
    {
        mLineChart = (TrendLineChart) view.findViewById(R.id.line_chart_blood_pressure_trend);
        mLineChartMorning = (TrendLineChart) view.findViewById(R.id.line_chart_blood_pressure_trend_morning);
        mLineChartNight = (TrendLineChart) view.findViewById(R.id.line_chart_blood_pressure_trend_night);
        // The type argument tells each marker which averaged list to read.
        setLineChart(mLineChart,0);
        setLineChart(mLineChartMorning,1);
        setLineChart(mLineChartNight,2);
        // Safe to start before the latch exists: the runnable runs at the earliest 100 ms later on
        // this same thread, after initView has returned.
        mHandler.postDelayed(dataRunnable, 100);
        mViewDestroyed = false;
        // A page reporting finished more than three times in total is harmless, because countDown
        // below zero has no effect.
        latch = new CountDownLatch(3);

        bloodPressureChartView = (ChartsWebView)view.findViewById(R.id.view_blood_pressure_chart);
        bloodPressureChartView.setUrl("file:///android_asset/EChartsModule/BloodPressureChart.html");
        bloodPressureChartView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });
        // The id travels in Message.what to gotoDetailHandle, so the navigation runs on that
        // handler's thread rather than in the web view callback.
        bloodPressureChartView.setGotoDetail((int dbid) -> {
            Message msg = gotoDetailHandle.obtainMessage();
            msg.what = dbid;
            gotoDetailHandle.sendMessage(msg);
        });

        bloodPressureMorningChartView = (ChartsWebView)view.findViewById(R.id.view_blood_pressure_morning_chart);
        bloodPressureMorningChartView.setUrl("file:///android_asset/EChartsModule/BloodPressureChart.html");
        bloodPressureMorningChartView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });
        bloodPressureMorningChartView.setGotoDetail((int dbid) -> {
            Message msg = gotoDetailHandle.obtainMessage();
            msg.what = dbid;
            gotoDetailHandle.sendMessage(msg);
        });

        bloodPressureNightChartView = (ChartsWebView)view.findViewById(R.id.view_blood_pressure_night_chart);
        bloodPressureNightChartView.setUrl("file:///android_asset/EChartsModule/BloodPressureChart.html");
        bloodPressureNightChartView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                latch.countDown();
            }
        });
        bloodPressureNightChartView.setGotoDetail((int dbid) -> {
            Message msg = gotoDetailHandle.obtainMessage();
            msg.what = dbid;
            gotoDetailHandle.sendMessage(msg);
        });
    }

    private void setLineChart(TrendLineChart lineChart,int type)
    {
        // The cast requires the fragment to be attached to a BloodHistoryActivity.
        BloodTrendMarkView marker = new BloodTrendMarkView((BloodHistoryActivity) getContext(),BloodTrendFragment.this,type,bShowAvg);
        marker.setChartView(lineChart);
        Constants.setLineChart(lineChart,LineChartGetBgColorUtils.LineChartGetBgColor_BloodPressure(),marker,true,210,30);
    }

    /**
     * Fits the left y axis to both systolic and diastolic values with a 10 mmHg margin. Starting
     * from 60..140 means narrow data still gets at least 50..150; e.g. systolic 165 and diastolic
     * 55 give 45..175. The lower bound is clamped at 0.
     */
    private void setRang(TrendLineChart lineChart,List<BloodPressureEventEntity> finalListTemp)
    {
        int max = 140;
        int min = 60;

        for(int i=0; i < finalListTemp.size(); i++)
        {
            BloodPressureEventEntity data = finalListTemp.get(i);
            if(min > data.getSystolic())
            {
                min = data.getSystolic();
            }
            if(min > data.getDiastolic())
            {
                min = data.getDiastolic();
            }
            if(max < data.getSystolic())
            {
                max = data.getSystolic();
            }
            if(max < data.getDiastolic())
            {
                max = data.getDiastolic();
            }
        }
        min-=10;max+=10;
        if(min < 0)
        {
            min = 0;
        }

        XAxis xAxis = lineChart.getXAxis();
        YAxis yAxisLeft = lineChart.getAxisLeft();
        YAxis yAxisRight = lineChart.getAxisRight();

        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setAxisMinimum(min);
        yAxisLeft.setAxisMaximum(max);

        yAxisRight.setDrawGridLines(false);
        yAxisRight.setEnabled(false);

        xAxis.setLabelCount(4);// 控制X轴显示大小
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        // Maps an x index back to that day's label in the same list; indices outside the list get
        // an empty label. The list is a field refilled in place, so the formatter always sees its
        // current contents.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int idx = (int)value;
                if(idx >= 0 && idx < finalListTemp.size())
                {
                    return finalListTemp.get(idx).getSurveytime();
                }
                return "";
            }
        });
    }

    /**
     * Builds per-day averages for one chart. It walks the activity's list from last to first, so x
     * order is the reverse of that list's order. It skips custom records, and merges only
     * consecutive records with the same day key (characters 5 to 9 of the survey time). Averages
     * use integer division: 120 and 131 give 125.
     */
    private void SetPressureData(int nType )
    {
        List<BloodPressureEventEntity> listTemp = null;
        List<BloodPressureEventEntity> finalListTemp = null;
        if(nType==0){
            listTemp = ((BloodHistoryActivity) getContext()).getBloodPressureEntityList();
            mlistShow.clear();
            finalListTemp = mlistShow;
        }
        else if( 1 == nType){
            listTemp = ((BloodHistoryActivity) getContext()).getBloodPressureEntityListMorning();
            mlistShowMorning.clear();
            finalListTemp = mlistShowMorning;
        }
        else if( 2 == nType){
            listTemp = ((BloodHistoryActivity) getContext()).getBloodPressureEntityListNight();
            mlistShowNight.clear();
            finalListTemp = mlistShowNight;
        }

        String old_date = "";
        BloodPressureEventEntity temp = null;
        int nCount=0;
        int devdbid=0;
        int nSystoli = 0;
        int nDiastolic = 0;
        int nPulserate = 0;
        for(int i = 0; i<listTemp.size();i++) {
            temp = listTemp.get(listTemp.size() - i - 1);
            // Only save types 0 and 1 count as measurements; every other type is left out of the
            // line chart.
            if( 0 != temp.getSavetype() && 1 != temp.getSavetype()){
                continue;
            }
            String date = temp.getSurveytime().substring(5,10);
            if(old_date.compareTo(date)==0)
            {
                nSystoli+=temp.getSystolic();
                nDiastolic+=temp.getDiastolic();
                nPulserate+=temp.getPulserate();
                nCount+=1;
            }else{

                // old_date is empty only before the first kept record, so a finished day is
                // flushed only when a different key appears.
                if( old_date.length() > 0 && nCount>0 ) {//新的一天出现
                    BloodPressureEventEntity bpet = new BloodPressureEventEntity();
                    // Dbid 0 marks a synthesized average. Devdbid comes from the last record
                    // processed for that day, because it is updated only after the flush.
                    bpet.setDbid(0);
                    bpet.setDevdbid(devdbid);
                    bpet.setSurveytime(old_date);
                    bpet.setSystolic(nSystoli / nCount);
                    bpet.setDiastolic(nDiastolic / nCount);
                    bpet.setPulserate(nPulserate / nCount);
                    bpet.setRecordcount(nCount);
                    finalListTemp.add(bpet);
                }

                nSystoli = temp.getSystolic();
                nDiastolic = temp.getDiastolic();
                nPulserate = temp.getPulserate();
                old_date = date;
                nCount=1;
            }
            devdbid = temp.getDevdbid();
        }
        // The last day has no following key to trigger a flush, so it is added here.
        if( old_date.length() > 0 && nCount>0 ) {//最后一天
            BloodPressureEventEntity bpet = new BloodPressureEventEntity();
            bpet.setDbid(0);
            bpet.setDevdbid(devdbid);
            bpet.setSurveytime(old_date);
            bpet.setSystolic(nSystoli/nCount);
            bpet.setDiastolic(nDiastolic/nCount);
            bpet.setPulserate(nPulserate/nCount);
            bpet.setRecordcount(nCount);
            finalListTemp.add(bpet);
        }

        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<Entry> yVals2 = new ArrayList<>();
        float x;
        BloodPressureEventEntity data = null;
        for(int i=0; i < finalListTemp.size(); i++)
        {
            data = finalListTemp.get(i);
            // The x value is the list index, which the axis formatter and the marker both rely on.
            x = i;
            yVals1.add(new Entry(x, data.getSystolic()));
            yVals2.add(new Entry(x, data.getDiastolic()));
        }
        if(nType==0){
            setRang(mLineChart,finalListTemp);
        } else if(1 == nType){
            setRang(mLineChartMorning,finalListTemp);
        } else if(2 == nType) {
            setRang(mLineChartNight, finalListTemp);
        }

        LineDataSet set1;
        LineDataSet set2;
        // Two data sets per chart: systolic first, diastolic second.
        set1 = new LineDataSet(yVals1, getResources().getString(R.string.bloodpressurehigh));
        Constants.SetLineDataSet(set1, getResources().getColor(R.color.trend_blood_pressure_systolic),bShowAvg,false);

        set2 = new LineDataSet(yVals2, getResources().getString(R.string.bloodpressurelow));
        set2.setHighlightEnabled(true);
        Constants.SetLineDataSet(set2, getResources().getColor(R.color.trend_blood_pressure_diastolic),bShowAvg,false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        LineData data2 = new LineData(dataSets);
        if(nType==0){
            mLineChart.setData(data2);
            // Keeps at least 3 x units in view so one or two points are not stretched across the
            // whole width.
            mLineChart.setVisibleXRangeMinimum(3);
            mLineChart.invalidate();
        } else if(1 == nType){
            mLineChartMorning.setData(data2);
            mLineChartMorning.setVisibleXRangeMinimum(3);
            mLineChartMorning.invalidate();
        } else if( 2 == nType){
            mLineChartNight.setData(data2);
            mLineChartNight.setVisibleXRangeMinimum(3);
            mLineChartNight.invalidate();

        }
    }

    /**
     * Writes the bitmap as a JPEG to the public Pictures directory and returns the file, or null
     * if the directory or file cannot be created.
     */
    public static File saveImage(Bitmap bitmap) throws IOException {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString());
        // 首先保证文件夹存在，如果不存在创建文件夹
        if (!appDir.exists()) {
            // 目录不存在 创建目录
            if (!appDir.mkdirs()) {
                Log.d("saveImage", "failed to create directory 目录创建失败");
                return null;
            }
        }
        // 生成文件名

        String tempFullName = "IMG_HT" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.SIMPLIFIED_CHINESE).format(new Date());
        // The name includes milliseconds, so saves in different milliseconds get distinct names;
        // an existing file of the same name would be truncated and rewritten.
        String filePath = appDir.getPath() + File.separator + tempFullName + ".jpg";
        //保存文件
        File file = new File(filePath);
        if (!file.exists()) {
            // file path does not exist
            if (!file.createNewFile()) {
                Log.d("saveImage", "failed to create file 文件创建失败");
                return null;
            }
        }
        // The stream is closed in finally even if compress or flush throws; the exception still
        // propagates to the caller.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); // quality:0-100
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Rebuilds the three line charts in order 0, 1, 2 on the calling thread.
     */
    private void setData() {
        SetPressureData(0);
        SetPressureData(1);
        SetPressureData(2);
    }

    /**
     * Any save type other than 0 or 1 counts as custom.
     */
    public boolean isCustom(BloodPressureEventEntity temp) {
        int nType = temp.getSavetype();
        if( 0 != nType && 1 != nType ){
            return true;
        }
        return false;
    }

    /**
     * Averages the non-custom records in listTarget from index start-cnt up to start-1; e.g.
     * start=3, cnt=3 covers indices 0..2. Records of save type 2 are collected as customs, while
     * other custom types are dropped. The systolic, diastolic and customs keys are omitted when
     * there is nothing to put in them.
     */
    private JSONObject parseEntity(List<BloodPressureEventEntity> listTarget,int start,int cnt,String sdate) throws JSONException {
        int nSystoli = 0;
        int nDiastolic = 0;
        int nCount = 0;
        List<CustomRecordEntity> customs = new ArrayList<CustomRecordEntity>();
        JSONObject obj = new JSONObject();
        for(int i =(start-cnt); i < start;i++){
            BloodPressureEventEntity temp = listTarget.get(i);
            int nType = temp.getSavetype();
            if( 0 != nType && 1 != nType ){
                if( 2 == nType ) {
                    customs.add(temp.getCustomRecordEntity());
                }
                continue;
            }
            nSystoli+=temp.getSystolic();
            nDiastolic+=temp.getDiastolic();
            nCount++;
        }
        obj.put("date", sdate);
        if(nCount > 0){
            obj.put("systolic", nSystoli/nCount);
            obj.put("diastolic", nDiastolic/nCount);
        }
        if(customs.size() > 0){
            obj.put("customs", Constants.CustomToJSON(customs));
        }
        return obj;
    }
    /**
     * Runs on the setData2 worker thread. It always starts from the activity's full list. Custom
     * records are kept for every type; nType 0 keeps all records, 1 keeps times before 09:00:00,
     * and 2 keeps times after 18:00:00. For types 1 and 2, non-custom records whose survey time is
     * shorter than 19 characters are dropped. The time text is compared as a string, which orders
     * correctly only because it is fixed-width.
     */
    private void setPressureData2(int nType) {

        List<BloodPressureEventEntity> listTemp = new ArrayList<BloodPressureEventEntity>();
        // This local shadows the field of the same name; the field used by the line chart is not
        // touched here.
        List<BloodPressureEventEntity> mlistShow = ((BloodHistoryActivity) requireContext()).getBloodPressureEntityList();
        ((BloodHistoryActivity) requireContext()).getBloodPressureEntityListMorning();
        mlistShow.forEach((BloodPressureEventEntity bpet)->{
            boolean bIsCustom = isCustom(bpet);
            if(bIsCustom){
                listTemp.add(bpet);
            } else if( 0 == nType){
                listTemp.add(bpet);
            } else {
                String timestr = bpet.getSurveytime();
                if(timestr.length() >= 19){
                    String time = timestr.substring(11,19);
                    if( 1 == nType && time.compareTo("09:00:00") < 0 ){
                        listTemp.add(bpet);
                    } else if( 2 == nType && time.compareTo("18:00:00") > 0 ){
                        listTemp.add(bpet);
                    }
                }
            }
        });
        List<List<BloodPressureEventEntity>> lists = new ArrayList<List<BloodPressureEventEntity>>();
        List<BloodPressureEventEntity> onelist = new ArrayList<BloodPressureEventEntity>();
        JSONArray mydata = new JSONArray();
        // Ascending by survey time, with ties broken by dbid so equal timestamps keep a stable
        // order.
        Collections.sort(listTemp,(BloodPressureEventEntity b1,BloodPressureEventEntity b2) -> {
            int ret = b1.getSurveytime().compareTo(b2.getSurveytime());
            if( 0 == ret ){
                return b1.getDbid() - b2.getDbid();
            }
            return ret;
        });
        String old_date = "";
        int nCount=0;
        boolean bLastCustom = false;
        for (BloodPressureEventEntity temp : listTemp) {
            String date = temp.getSurveytime().substring(0,10);
            // Consecutive non-custom records with the same date key (first 10 characters) share a
            // group, and every custom record gets its own group. For A 08:00, B 08:30, custom C
            // 09:00 and D 10:00 on one day, the groups are [A,B], [C], [D].
            if( old_date.compareTo(date) == 0 && bLastCustom == isCustom(temp) && ! isCustom(temp)){
                nCount+=1;
                onelist.add(temp);
            } else {
                if( old_date.length() > 0 && nCount>0 ) {
                    lists.add(onelist);
                    onelist = new ArrayList<BloodPressureEventEntity>();
                }

                bLastCustom = isCustom(temp);
                onelist.add(temp);
                old_date = date;
                nCount = 1;
            }
        }
        if( old_date.length() > 0 && nCount>0 ) {
            lists.add(onelist);
        }
        for(List<BloodPressureEventEntity> one : lists){
            int total = one.size();
            if( total > 0 ){
                // The label is the group's first survey time from character 5 onward.
                String date = one.get(0).getSurveytime().substring(5);
                try {
                    // Passing total as both start and count covers the whole group.
                    mydata.put(parseEntity(one, total, total, date));
                }catch (JSONException e ){
                    e.printStackTrace();
                }
            }
        }

        // Hands the JSON to refreshLineChartHandler so the web view is updated on that handler's
        // thread; what carries the chart index.
        Message msg = refreshLineChartHandler.obtainMessage();
        msg.what = nType;
        msg.obj = mydata;
        refreshLineChartHandler.sendMessage(msg);
    }
    private void setData2()
    {
        // Each call starts a new thread. Once the latch reaches zero, await returns immediately,
        // so later reloads run at once.
        new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mViewDestroyed) {
                return;
            }
            setPressureData2(0);
            setPressureData2(1);
            setPressureData2(2);
        }).start();
    }

    /**
     * msg.what selects the web view; a NullPointerException during the refresh is printed and the
     * message is dropped.
     */
    private final Handler refreshLineChartHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONArray mydata = (JSONArray) msg.obj;
                int nType = msg.what;
                if ( 0 == nType ){
                    bloodPressureChartView.refreshEchartsWithOption(mydata.toString());
                } else if ( 1 == nType ){
                    bloodPressureMorningChartView.refreshEchartsWithOption(mydata.toString());
                } else if ( 2 == nType ){
                    bloodPressureNightChartView.refreshEchartsWithOption(mydata.toString());
                }
            } catch ( NullPointerException e){
                e.printStackTrace();
            }
        }
    };
    /**
     * These getters return the live field lists, whose contents are replaced on each
     * SetPressureData call.
     */
    public List<BloodPressureEventEntity> getBloodPressureEntityList() {
        return mlistShow;
    }

    public List<BloodPressureEventEntity> getBloodPressureEntityListMorning() {
        return mlistShowMorning;
    }

    public List<BloodPressureEventEntity> getBloodPressureEntityListNight() {
        return mlistShowNight;
    }
    /**
     * Rebuilds Constants.list_RecordDetailEntity from the activity's full raw list, not the
     * averaged one, and locates the tapped record by dbid. If several records share the id, the
     * last one wins. The handler returns early when the fragment is detached and getContext is
     * null.
     */
    private final Handler gotoDetailHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int nId = msg.what;
            BloodHistoryActivity activity = (BloodHistoryActivity)getContext();
            if (activity == null) {
                return;
            }
            List<BloodPressureEventEntity> bplist = activity.getBloodPressureEntityList();
            Constants.list_RecordDetailEntity.clear();
            int selIndex = -1;
            for(int i =0 ;i< bplist.size();i++){
                OverviewEntity entity = new OverviewEntity();
                entity.setDbid(bplist.get(i).getDbid());
                entity.setSavetype(bplist.get(i).getSavetype());
                entity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE);
                entity.setBloodPressureEventEntity(bplist.get(i));
                entity.setCustomRecordEntity(bplist.get(i).getCustomRecordEntity());
                Constants.list_RecordDetailEntity.add(entity);
                if(nId == bplist.get(i).getDbid()) {
                    selIndex = i;
                }
            }
            // The list is rebuilt even when no record matches; only the navigation is skipped
            // then.
            if(isAdded() && selIndex != -1){
                Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                // The index points into Constants.list_RecordDetailEntity as just rebuilt, so the
                // pager opens on the tapped record.
                intent.putExtra("recorddetail_selindex", selIndex);
                startActivity(intent);//跳转
            }
        }
    };

}
