/*
 * Shows one body-temperature event in detail: reading, result level, member, data source and a
 * trend of the event's readings. The trend is drawn both by an MPAndroidChart line chart and by an
 * ECharts page in a WebView. setData must run before the view is created, since initView reads the
 * event and flags it stores. Readings come from the shared real-time list plus later broadcasts,
 * or from paged database queries over log levels 0 to 3, and are merged into mlistQuery in dbid
 * order. A 100 ms polling runnable turns the nTimer and nTimer2 countdowns into delayed redraws of
 * both charts, and the WebView redraw waits on a latch until its page loads.
 */
package com.belvolix.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.MyStringJoiner;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.record_detail.OnePageDetailRecord;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TemperatureRecordDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TemperatureRecordDetailFragment extends Fragment implements View.OnClickListener {

    private TextView tvResult,tvTemperature,tvTime;
    private CircleImageView ivSurveyMember;//人员头像
    private TextView tvSurveyMember;//人员名字
    private CircleImageView ivDataSource;//数据来源头像
    private TextView tvDataSource;//数据来源名字

    /**
     * Line chart redrawn by setDataLineChart; it is hidden for events whose start and end flags
     * are both 1.
     */
    private TrendLineChart mLineChart;
    /**
     * Marker for the line chart; setDataLineChart hands it the same list the entries are built
     * from, so its details line up with entry indexes.
     */
    TemperatureTrendMarkView detailsMarkerView;

    /**
     * Readings shown by both charts, kept in ascending dbid order by addEntryToShow. The database
     * callback, the broadcast receiver, the axis label formatter and toJSON all read or change
     * this same list.
     */
    List<TemperatureEventEntity> mlistQuery = new ArrayList<>();
    TemperatureEventEntity mTemperatureEventEntity;
    /**
     * Request JSON reused across pages and log levels. queryDetail rewrites every key and the
     * callback only swaps pageno, so later pages keep the level and event ids of the current
     * query.
     */
    JSONObject reqObject = new JSONObject();

    boolean bRealTime = false;//是否实时报警
    private BroadReceiver broadReceiver = null;
    /**
     * Member shown and saved; it starts from the event and may be replaced by the member picker.
     */
    private int surveyMemberID = 0;
    /**
     * Level taken from the event in initView and passed unchanged into the save.
     */
    private int level = 0;

    private boolean bSurveyRecordModPost = false;//是否修复了什么数据，如果有，在退出时触发发送播报通知列表刷新，同时修复待同步人员队列
    private boolean bRecover = false;// 是否修复

    /**
     * The page callback steps this from 0 up to 3, querying each level only after the previous
     * level's last page has arrived.
     */
    int curqueryloglevel = 0;//当前查询的日志
    int curshowloglevel = 0;//当前显示的日志


    /**
     * Counted in 100 ms ticks of runnableTimer; reaching 0 fires one line chart redraw and parks
     * the value at 100 with waitRefresh cleared.
     */
    int nTimer=1000;//各种刷新的定时器
    boolean waitRefresh = false;//自动刷新等待
    /**
     * Id returned by Constants.setDataSource; account-info broadcasts are applied only when their
     * reqid equals it.
     */
    private int setDataSourceReqID = 0;

    /**
     * Polls every 100 ms, starting 500 ms after initView, until onDestroyView removes the
     * callback.
     */
    Handler handlerTimer;

    Runnable runnableTimer;

    /**
     * One-shot gate opened when the ECharts page finishes loading; each refreshLineChart thread
     * waits on it before posting the redraw.
     */
    private CountDownLatch latch;
    public Context mContext = null;
    protected DataBaseUntil dataBase = null;

    //the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ChartsWebView chartsWebView;
    private static final String TAG = "TemperatureRecordDetailFragment";




    /**
     * Filled from the arguments bundle in onCreate when the two-string newInstance was used.
     */
    private String mParam1;
    private String mParam2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         * 加载视图布局
         */
        View view = inflater.inflate(R.layout.fragment_temperature_record_detail,container,false);

        mContext = getContext();
        // The database helper is created per view, and the page callback registered in initView
        // belongs to this helper.
        dataBase = new DataBaseUntil(mContext);

        // A fresh latch per view, so a recreated WebView is waited on again instead of relying on
        // an earlier page load.
        latch = new CountDownLatch(1) ;

        // Runs after the latch and database exist, since it registers the page-finished countdown
        // and may start the first query.
        initView(view);
        return view;
    }
    private void initView(View view){

        //1. 设置Toolbar
        Toolbar toolbar = view.findViewById(R.id.tool_bar_back_temperaturerecorddetail);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_save);//显示保存菜单
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.temperaturedetail));
        // Back navigation broadcasts the record-detail exit request, the same one a successful
        // save sends.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭当前的页面
                Constants.sendBroadRecorddetailExit(mContext);
            }
        });

        //2. 获取各个控件的实例
        tvResult = view.findViewById(R.id.temperature_item_result);//判断结果显示
        tvTemperature = view.findViewById(R.id.tv_temperature);//体温读数
        tvTime = view.findViewById(R.id.tv_temperature_time_frag);//测量的时间
        // 人员信息修改
        ivSurveyMember = view.findViewById(R.id.iv_surveymember);
        tvSurveyMember = view.findViewById(R.id.tv_surveymember);
        // Tapping either member view opens the member picker in onClick, unless the checks below
        // disable them.
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);
        // 数据来源
        ivDataSource = view.findViewById(R.id.iv_datasource);
        tvDataSource = view.findViewById(R.id.tv_datasource);

        // 3. 绘制折线图显示在UI
        mLineChart = view.findViewById(R.id.line_chart_temperature_recorddetail_trend);
        // 3.1 设置无描述
        mLineChart.getDescription().setEnabled(false);
        // 3.2 Y轴值无法放大
        mLineChart.setScaleYEnabled(false);
        // 3.3 显示测量详情
        detailsMarkerView = new TemperatureTrendMarkView(mContext,false);
        detailsMarkerView.setChartView(mLineChart);
        mLineChart.setMarker(detailsMarkerView);
        mLineChart.setDrawBgColor(true);
        mLineChart.setBgColor(LineChartGetBgColorUtils.LineChartGetBgColor_Temperature());

        //4. 根据实时或离线类型，获取测量日志
        mlistQuery.clear();
        // Without an event set through setData nothing is displayed or queried, but the receiver
        // and timers are still started.
        if(null != mTemperatureEventEntity) {
            // An event flagged as both start and end hides the MPAndroidChart view; the WebView
            // chart is still refreshed.
            if(mTemperatureEventEntity.getStart() == 1 && mTemperatureEventEntity.getEnd() == 1){
                mLineChart.setVisibility(View.GONE);
            }

            // mlistQuery was just cleared, so the time shown here is the event's own survey time
            // rather than a range.
            setEventDetail(mTemperatureEventEntity);
            surveyMemberID = mTemperatureEventEntity.getSurveyMemberID();
            level = mTemperatureEventEntity.getLevel();
            setSurveyMemberInfo(surveyMemberID);
            if (bRealTime) {//实时报警，从实时列表中获取
                // Copies the readings of the first real-time entry matching this sub-device and
                // the temperature type; the break then stops the outer scan. No match leaves the
                // list empty.
                for (int ii=0;ii<Constants.list_RealTimeSurveyEntity.size();ii++){
                    if (Constants.list_RealTimeSurveyEntity.get(ii).getSubDevID() == mTemperatureEventEntity.getSubdevid()) {
                        if (Constants.list_RealTimeSurveyEntity.get(ii).getSurveyType() == DeviceModel.HTC_NET_HEALTH_TEMPERATURE) {
                            for (int j = 0; j < Constants.list_RealTimeSurveyEntity.get(ii).list_TemperatureEventEntity.size(); j++) {
                                // The shared real-time entries are added by reference, so setting
                                // recordcount here changes them in the app-wide list too.
                                Constants.list_RealTimeSurveyEntity.get(ii).list_TemperatureEventEntity.get(j).setRecordcount(1);
                                mlistQuery.add(Constants.list_RealTimeSurveyEntity.get(ii).list_TemperatureEventEntity.get(j));
                                //延时刷新
                                nTimer = 2;
                                waitRefresh = true;

                                // 准备刷新chart
                                nTimer2 = 2;
                                waitRefresh2 = true;
                            }
                            break;
                        }
                    }
                }
                //实时报警不用修改人员
                ivSurveyMember.setEnabled(false);
                tvSurveyMember.setEnabled(false);
            }
            else {//离线报警，异步从数据库中获取，注册回调函数
                // Called once per page: it parses each record's JSON content into an event and
                // merges it by dbid. It then either requests the next page or moves on to the next
                // log level.
                dataBase.setDataBaseRecordDetailResponse(new DataBaseUntil.DataBaseRecordDetailResponse() {
                    @Override
                    public void events(OnePageDetailRecord response) {
                        JSONObject job;
                        SurveyRecord surveyRecord;

                        List<SurveyRecord> list = response.getRecords();
                        if (list.size() > 0) {
                            for (int ii=0;ii<list.size();ii++) {
                                surveyRecord = list.get(ii);
                                job = null;
                                try {
                                    // Content that is not valid JSON leaves job null; only a
                                    // non-null parse result is added.
                                    job = new JSONObject(surveyRecord.getContent());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                TemperatureEventEntity temperatureEventEntity = EventJsonParse.EventJsonParse_Temperature(job);
                                if (null != temperatureEventEntity) {
                                    temperatureEventEntity.setRecordcount(1);//先设为1，后续有需要再统一
                                    addEntryToShow(temperatureEventEntity);
                                }
                            }
                        }

                        // 如果记录未加载完毕，则继续加载
                        try {
                            // Paging example: with pageCount 3, page 1 requests page 2 using the
                            // same reqObject, and after page 3 the level check below takes over.
                            if (response.getPageNo() < response.getPageCount()) {
                                //本页面已经处理完毕
                                reqObject.remove("pageno");
                                reqObject.put("pageno", response.getPageNo() + 1);
                                String s = reqObject.toString();

                                dataBase.queryRecordDetail(s);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (response.getPageNo() >= response.getPageCount()) {//本页面已经处理完毕
                            //从0开始查询，一直到本页面结束都没有3级数据，则curloglevel=3
                            if (curqueryloglevel < 3) {//0->1  1->2  2->3
                                curqueryloglevel++;
                                queryDetail(curqueryloglevel);
                            }
                        }

                        //延时刷新
                        if (!waitRefresh) {
                            // Armed only when no countdown is pending, so a run of pages does not
                            // keep pushing the redraw back; 3 ticks is about 300 ms.
                            nTimer = 3;
                            waitRefresh = true;
                        }

                        // 准备刷新chart
                        if(!waitRefresh2){
                            nTimer2 = 3;
                            waitRefresh2 = true;
                        }
                    }
                });

                // Starts the offline chain at log level 0, page 1.
                queryDetail(0);
            }
        }
        // 是否可编辑人员
        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
        // Editing the member needs a selected member that passes the edit-power check for survey
        // type 5, the temperature type used in queryDetail.
        if (null == surveyMemberEntity || Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 5) == false) {
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }

        // Registered before the countdowns start, so real-time reports arriving from now on reach
        // mlistQuery.
        registerBroad();
        // Both charts first redraw five ticks after the runnable starts. The first tick comes at
        // 500 ms, so the count reaches 0 on the fifth tick, about 900 ms after initView.
        nTimer = 5;
        waitRefresh = true;

        // 准备刷新chart
        nTimer2 = 5;
        waitRefresh2 = true;

        handlerTimer = new Handler();
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                // Each armed countdown drops by one per tick; at 0 it is parked at 100 and
                // disarmed, then fires exactly once. A value of 2 set by a broadcast therefore
                // redraws two ticks later.
                if (waitRefresh) {
                    if (nTimer > 0) {
                        nTimer--;
                    }
                    if (nTimer == 0) {
                        nTimer = 100;
                        waitRefresh = false;
                        Log.d("setDataLineChart", "mHandler,1");
                        Message message = mHandler.obtainMessage();
                        mHandler.sendMessage(message);
                    }
                }
                if(waitRefresh2){
                    if (nTimer2 > 0) {
                        nTimer2--;
                    }
                    if(nTimer2 == 0){
                        nTimer2 = 100;
                        waitRefresh2 = false;
                        // Returns at once; the WebView redraw happens only after the page-load
                        // latch opens.
                        refreshLineChart();
                    }
                }
                // Reschedules itself on every run; only removeCallbacks in onDestroyView stops it.
                handlerTimer.postDelayed(this, 100);//等待100ms后再次执行该线程
            }
        };
        handlerTimer.postDelayed(runnableTimer, 500); //第一次延时500毫秒

        setHasOptionsMenu(true);

        chartsWebView = (ChartsWebView) view.findViewById(R.id.view_temperature_detail_chart);
        chartsWebView.setUrl("file:///android_asset/EChartsModule/TemperatureDetailChart.html");
        chartsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Opens the latch so waiting refresh threads can push data into the page.
                latch.countDown();
            }
        });

        // Element-check results reported by the page are handed to checkElementHandle as message
        // objects.
        chartsWebView.setOnCheckElementListener((String result) -> {
            Message msg = Message.obtain();
            msg.obj = result;
            checkElementHandle.sendMessage(msg);
        });

    }

    /**
     * Builds the first-page request for one log level and hands it to the database helper; the
     * answer comes back through the callback registered in initView. It requires
     * mTemperatureEventEntity to be set.
     */
    private void queryDetail(int logLevel) {
        curqueryloglevel = logLevel;
        try {
            reqObject.put("dbid", mTemperatureEventEntity.getDbid());//事件dbid
            reqObject.put("surveytype", 5);//5=体温
            reqObject.put("pageno", 1);//第几页
            // 200 records per page; longer events arrive over several pages, chained by the
            // callback.
            reqObject.put("pagesize", 200);//每页多少条记录
            reqObject.put("surveymemberid", mTemperatureEventEntity.getSurveyMemberID());//事件发生的时候的人员id
            reqObject.put("subdevid", mTemperatureEventEntity.getSubdevid());
            reqObject.put("subdevuserid", mTemperatureEventEntity.getSubdevuserid());
            reqObject.put("loglevel", logLevel);
            reqObject.put("startdbid", mTemperatureEventEntity.getStartdbid());//该事件的起始dbid
            String s = reqObject.toString();

            dataBase.queryRecordDetail(s);
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Fills the time, reading, data-source and result views. With readings present, the time shows
     * characters 5 to 19 of the first reading's time and characters 11 to 19 of the last, so each
     * survey time must be at least 19 characters long. For a yyyy-MM-dd HH:mm:ss time this gives
     * MM-dd HH:mm:ss-HH:mm:ss.
     */
    private void setEventDetail(TemperatureEventEntity entity) {
        //获取测量时间
        if (mlistQuery.size()>0) {
            tvTime.setText(":" + mlistQuery.get(0).getSurveytime().substring(5,19) + "-" + mlistQuery.get(mlistQuery.size() - 1).getSurveytime().substring(11,19));
        }
        else {
            tvTime.setText(":" + entity.getSurveytime());
        }
        //返回体温
        float temperatureTemp = entity.getTemperature()/100.0f;
        tvTemperature.setText(String.valueOf(temperatureTemp));

        Log.d("TemperatureRecord","TemperaturesetDataSourcesetEventDetail,1,devModel,"+(mTemperatureEventEntity.getDevmodel()));
        // The returned request id is kept so that the matching account-info reply can fill
        // ivDataSource and tvDataSource.
        setDataSourceReqID = Constants.setDataSource(mContext, mTemperatureEventEntity.getSavetype(), mTemperatureEventEntity.getDevmodel(), mTemperatureEventEntity.getSubdevid(), mTemperatureEventEntity.getGuid(),
                ivDataSource, tvDataSource);



        // 获取判断信息
        LevelInfo.LevelSetInfo infoT1 = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_TEMPERATURE,entity.getLevel());
        // A level with no set info leaves the result text and colours as they were.
        if (null != infoT1) {
            tvResult.setText(getString(infoT1.GetResultRes()));
            tvResult.setBackground(Constants.getRoundRectDrawable(40,infoT1.GetTextColor(),true,10));
            tvTemperature.setTextColor(infoT1.GetTextColor());
        }
    }


    /**
     * Inserts before the first entry with a larger dbid and appends otherwise, keeping ascending
     * order. With dbids 3 and 7, a new 5 lands between them, a new 9 goes at the end, and an equal
     * dbid goes after the existing one.
     */
    private void addEntryToShow(TemperatureEventEntity temperatureEventEntity) {
        boolean bAdd = false;
        for (int ii=0;ii<mlistQuery.size();ii++){
            if (mlistQuery.get(ii).getDbid()>temperatureEventEntity.getDbid()){
                mlistQuery.add(ii,temperatureEventEntity);
                bAdd = true;
                break;
            }
        }
        if (bAdd==false){
            mlistQuery.add(temperatureEventEntity);
        }
    }

    /**
     * Receives the line chart countdown message and redraws with curshowloglevel and id 4.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setDataLineChart(curshowloglevel,4);

        }
    };


    /**
     * Rebuilds the MPAndroidChart data from mlistQuery: x is the list index and y is the reading
     * in degrees. It returns early when the fragment is not attached, since getString and
     * getResources need that.
     */
    void setDataLineChart(int temp_loglevel,int funid) {
        if(!isAdded()){
            return;
        }
        List<TemperatureEventEntity> listTemp = mlistQuery;
        ArrayList<Entry> values1 = new ArrayList<>();
        // fminShowRange starts at 37 and rises to the highest reading, becoming the axis maximum;
        // fmaxShowRange starts at 36 and falls to the lowest reading, becoming the minimum.
        float fminShowRange = 37.0f;
        float fmaxShowRange = 36.0f;
        float fTemp;

        for (int i = 0; i < listTemp.size(); i++) {
            TemperatureEventEntity entity = listTemp.get(i);
            if (null != entity) {
                values1.add(new Entry(i, (float) (entity.getTemperature()/100.0)));
                if (entity.getTemperature()/100.0f > fminShowRange) {
                    fminShowRange = entity.getTemperature()/100.0f;
                }
                if (entity.getTemperature()/100.0f < fmaxShowRange) {
                    fmaxShowRange = entity.getTemperature()/100.0f;
                }
            }
        }
        // Pads one degree each way and clamps the bottom at 0. Example: readings 36.5 and 38.2
        // give an axis from 35.0 to 39.2, and an empty list gives 35.0 to 38.0.
        fminShowRange = (float) (fminShowRange + 1.0);
        fTemp=(float) (fmaxShowRange - 1.0);
        if (fTemp>=0) {
            fmaxShowRange = fTemp;
        }
        else {
            fmaxShowRange = 0;
        }

        // 获取x轴线
        XAxis xAxis = mLineChart.getXAxis();
        // 获取Y轴
        YAxis yl = mLineChart.getAxisLeft();
        YAxis yr = mLineChart.getAxisRight();

        //不绘制纵坐标lines
        yl.setDrawGridLines(false);
        //设置纵坐标最小坐标，设置后0坐标位置后移
        yl.setAxisMinimum(fmaxShowRange);
        yl.setAxisMaximum(fminShowRange);

        //不绘制纵坐标lines
        yr.setDrawGridLines(false);
        yr.setEnabled(false);
        // x轴设置
        xAxis.setLabelCount(4);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //横坐标最小间隔
        xAxis.setGranularity(1f);

        //不绘制横坐标lines
        xAxis.setDrawGridLines(false);
        //设置横坐标显示数据标签
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // listTemp is mlistQuery itself, so later inserts are seen. The label is the text
                // between the first '-' and the last ':', so yyyy-MM-dd HH:mm:ss becomes MM-dd
                // HH:mm. Times lacking those characters are shown whole, and indexes outside the
                // list get an empty label.
                int nIndex = (int)value;
                if ((nIndex>=0)&&(nIndex<listTemp.size())){
                    String surveytime = listTemp.get(nIndex).getSurveytime();
                    if ((surveytime.length()>0)&&(surveytime.indexOf("-")>0)&&(surveytime.lastIndexOf(":")>0)){
                        return surveytime.substring(surveytime.indexOf("-")+1,surveytime.lastIndexOf(":"));
                    }
                    else {
                        return surveytime;
                    }
                }
                else {
                    return "";
                }
            }
        });

        //set1
        LineDataSet set1 = new LineDataSet(values1, getString(R.string.temperature));
        set1.setDrawCircles(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        Constants.SetLineDataSet(set1, getResources().getColor(R.color.trend_temperature), false, false);

        List<ILineDataSet> dataSets2 = new ArrayList<>();
        dataSets2.add(set1); // add the datasets
        LineData data = new LineData(dataSets2);
        mLineChart.setData(data);

        // Keeps at least three index steps visible when zoomed in.
        mLineChart.setVisibleXRangeMinimum(3.0f);
        mLineChart.invalidate();
        detailsMarkerView.update(mlistQuery);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds a new event carrying only the dbid, level, sub-device ids and the event's own
        // member id. The member chosen in the picker is passed separately as surveyMemberEntity,
        // along with bRecover, and the page closes only when the call returns true.
        if (R.id.save == item.getItemId())//保存
        {
            SurveyMemberEntity surveyMemberEntity = Constants.findSurveyMember(surveyMemberID);
            TemperatureEventEntity temperatureEventEntity = new TemperatureEventEntity();
            temperatureEventEntity.setDbid(mTemperatureEventEntity.getDbid());
            temperatureEventEntity.setLevel(level);
            temperatureEventEntity.setSubdevid(mTemperatureEventEntity.getSubdevid());
            temperatureEventEntity.setSubdevuserid(mTemperatureEventEntity.getSubdevuserid());
            temperatureEventEntity.setSurveyMemberID(mTemperatureEventEntity.getSurveyMemberID());

            if (Constants.RecordDisposed_Temperature(mContext,temperatureEventEntity, surveyMemberEntity, bRecover)){
                // 保存后关闭页面
                Constants.sendBroadRecorddetailExit(mContext);
            }
        }
        // Returns the superclass result for every item, including save.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.iv_surveymember) || (v.getId() == R.id.tv_surveymember)) {
            ArrayList<Integer> mMulSelUserIDList = new ArrayList<>();
            // The current member is preselected in the picker, which is opened for type 5 with a
            // count of 1; the choice is read back on dismiss.
            mMulSelUserIDList.add(surveyMemberID);
            MulSelUserDialog dialog = new MulSelUserDialog(mContext, R.style.BottomDialogStyle,5, mMulSelUserIDList, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog2) {
                    // Only a confirmed selection with at least one id changes the member, and the
                    // first id is taken.
                    if (dialog.bSet) {
                        if (dialog.mMulSelUserIDList.size() > 0) {
                            surveyMemberID = dialog.mMulSelUserIDList.get(0);
                            setSurveyMemberInfo(surveyMemberID);
                        }
                    }
                }
            });

            dialog.show();
        }
    }
    /**
     * Linear scan of Constants.list_SurveyMember for a dbid match; no match leaves the avatar and
     * name unchanged.
     */
    private void setSurveyMemberInfo(int surveyMemberID) {
        for (int ii = 0; ii< Constants.list_SurveyMember.size(); ii++) {
            if (Constants.getSurveyMember(ii).getDbid() == surveyMemberID) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(ii).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(ii).getNickname());
                break;
            }
        }
    }


    @Override
    public void onDestroyView() {
        // The timer is stopped first so that no tick redraws views that are being torn down.
        if (null != handlerTimer && null != runnableTimer) {
            handlerTimer.removeCallbacks(runnableTimer);
        }
        if (null != mContext) {
            if (null != broadReceiver) {
                mContext.unregisterReceiver(broadReceiver);
                broadReceiver = null;
            }

            // The refresh broadcast goes out only when setData asked for it and members still wait
            // for sync; setPackage keeps the intent inside this app.
            if (bSurveyRecordModPost && (Constants.waitSyncSurveyMemberID.size() > 0)) {
                Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
        }
        super.onDestroyView();
    }




    public void registerBroad(){
        // The null check stops double registration, and onDestroyView resets the field so that a
        // new view registers again.
        if(broadReceiver == null){
            broadReceiver = new BroadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_REALTIME_REPORT);//平台推送实时上报
            intentFilter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
            Constants.registerAppReceiver(mContext, broadReceiver, intentFilter);
        }
    }

    public class BroadReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject job;
            //1. 平台推送实时上报
            if (Constants.BROAD_REALTIME_REPORT.equals(intent.getAction())) {
                int surveyType = intent.getIntExtra("surveytype", 0);

                Log.d("BROAD_REALTIME_REPORT", "surveyType=" + surveyType);

                // Temperature reports are used only in real-time mode and only for this event's
                // sub-device.
                if (surveyType == DeviceModel.HTC_NET_HEALTH_TEMPERATURE) { //温度
                    if (!bRealTime) {//不是实时报警
                        return;
                    }
                    TemperatureEventEntity temperatureEventEntity = intent.getParcelableExtra("surveyrecord");

                    if (null != temperatureEventEntity) {
                        // 检查是否是当前的之前显示的那个
                        int nSubDevID = temperatureEventEntity.getSubdevid();
                        if (nSubDevID != mTemperatureEventEntity.getSubdevid()) {
                            return;
                        }

                        // A report flagged as a start begins a new event, so earlier readings are
                        // dropped before this one is added.
                        if (temperatureEventEntity.getStart() != 0) {//起始事件直接将之前事件一律删除
                            mlistQuery.clear();
                        }
                        // Runs before the insert. A start report therefore shows its own survey
                        // time, while a later report shows the range of readings received before
                        // it.
                        setEventDetail(temperatureEventEntity);

                        temperatureEventEntity.setRecordcount(1);//先设为1，后续有需要再统一
                        addEntryToShow(temperatureEventEntity);
                        //延时刷新
                        nTimer = 2;
                        waitRefresh = true;

                        // 准备刷新chart
                        nTimer2 = 2;
                        waitRefresh2 = true;
                    }
                }
            }//2. 获取设备用户信息
            else if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
                String dataString = intent.getStringExtra("account_info");
                try
                {
                    job = new JSONObject(dataString);
                    // Replies lacking a reqid, or answering another request, are ignored.
                    if (job.has("reqid")) {
                        if (job.getInt("reqid") == setDataSourceReqID) {
                            Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, dataString,ivDataSource, tvDataSource);
                        }
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the two strings as arguments, which onCreate reads back; setData must still be called
     * before the view is created.
     */
    public static TemperatureRecordDetailFragment newInstance(String param1, String param2) {
        TemperatureRecordDetailFragment fragment = new TemperatureRecordDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    public static TemperatureRecordDetailFragment newInstance() {
        return new TemperatureRecordDetailFragment();
    }


    /**
     * Must be called with a non-null entity before the view is created: the log line dereferences
     * it, and initView reads all four values.
     */
    public void setData(boolean bRealTime, TemperatureEventEntity entity, boolean bSurveyRecordModPost, boolean bRecover) {
        this.bRealTime = bRealTime;
        this.mTemperatureEventEntity = entity;
        this.bSurveyRecordModPost = bSurveyRecordModPost;
        this.bRecover = bRecover;
        Log.d("TemperatureRecord","TemperaturesetDataSourcesetData,1,devModel,"+(mTemperatureEventEntity.getDevmodel()));
    }

    /**
     * Countdown pair for the WebView chart, ticked by the same runnable as nTimer.
     */
    boolean waitRefresh2 = false;
    int nTimer2=1000;//折线图刷新的定时器

    /**
     * 异步刷新图表
     */
    private void refreshLineChart(){
        // Each refresh starts a thread that blocks on the latch; once the page has loaded, await
        // returns at once. The redraw is then posted to refreshLineChartHandler, on the thread
        // that created that handler.
        new Thread(() -> {
            try {
                // wait for JS has loaded
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // update chart
            Message msg = refreshLineChartHandler.obtainMessage();
            refreshLineChartHandler.sendMessage(msg);
        }).start();
    }
    /**
     * 刷新图表Handler
     */
    private final Handler refreshLineChartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // toJSON declares NullPointerException; catching it here makes a bad entry skip
                // this refresh.
                chartsWebView.refreshEchartsWithOption(toJSON(mlistQuery));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     *  生成折线图echarts
     * @param data
     * @return
     * @throws NullPointerException
     */
    public String toJSON(List<TemperatureEventEntity> data) throws NullPointerException{
            // Builds a JSON array of date and temperature objects. The reading is split into whole
            // and hundredths parts: 3655 gives 36.55 and 3605 gives 36.05, with %02d keeping the
            // leading zero, and Locale.US keeps the digits ASCII.
            MyStringJoiner joiner = new MyStringJoiner(",", "[", "]");
            for(int i = 0; i < data.size(); i++){
                String date = data.get(i).getSurveytime();
                int temp = data.get(i).getTemperature();

                joiner.add("{\"date\":\"" + date + "\",\"temperature\":" + temp / 100 + "." + String.format(Locale.US, "%02d", temp % 100) + "}");
            }
        return joiner.toString();
    }

    /**
     * Parses the element-check JSON from the page, reading the date, range, average and raw index
     * fields; a missing key or malformed text ends in the JSONException catch.
     */
    private final Handler checkElementHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(result);
                String dateTime = jsonObject.getString("date");
                String endDate = jsonObject.getString("endDate");
                int maxOxySat = jsonObject.getInt("maxOxygen");
                int minOxySat = jsonObject.getInt("minOxygen");
                int maxPr = jsonObject.getInt("maxPlusRate");
                int minPr = jsonObject.getInt("minPlusRate");
                double avgOxy = jsonObject.getDouble("averageOxygen");
                double avgPr = jsonObject.getDouble("averagePlusRate");
                int chartsDataStart = jsonObject.getInt("rawDataStartIndex");
                int chartsDataEnd = jsonObject.getInt("rawDataEndIndex");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
