/*
 * Shows one pulse-oximeter record and, when opened in live mode, keeps a two-line chart of
 * saturation and pulse rate up to date. onCreate sets up the bars, then initView reads the record
 * from the launching intent, copies any samples already cached for the same sub-device into
 * mlistShow and fills the text fields, and only then does registerBroad start listening for live
 * reports. Both the cached copy and each matching broadcast append to mlistShow and post a message
 * to the Handler, which rebuilds the chart from that list. The list is only touched on the main
 * thread: lifecycle calls, the Handler built there and a receiver registered without a scheduler
 * thread all run on it.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.BloodOxygenTrendMarkView;
import com.belvolix.health.fragment.TrendLineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BloodOxygenRealTimeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "BloodOxygenRealTimeActivity";
    private TrendLineChart mLineChart;
    private TextView tvStatusbar;
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    /**
     * Samples in arrival order, shared by the Handler, the receiver, the axis formatter and the
     * marker view; each chart point's x value is its index here, and the formatter maps an x value
     * back to a sample by that same index.
     */
    List<BloodOxygenEventEntity> mlistShow=new ArrayList<>();

    private TextView tvBloodOxygen;
    private TextView tvPulse;
    private TextView tvPerfusionIndex;
    private TextView tvLessTime;
    private TextView tvBloodOxygenMin;
    private TextView tvFallCount;
    private TextView tvFallAvg;

    /**
     * Set from the intent extra "recorddetail_realtime"; when false, live broadcasts are ignored
     * and the chart shows only the samples copied at startup.
     */
    boolean bRealTime = false;
    private BroadReceiver broadReceiver = null;
    /**
     * Taken from the opening record in initView and not changed when live events arrive.
     */
    private int surveyMemberID = 0;
    /**
     * Also fixed at the opening record's value, so the value colours set in setSurveyMemberInfo
     * follow that record even while live samples replace the numbers.
     */
    private int level = 0;
    private int setDataSourceReqID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_oxygen_real_time);

        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(this.getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = findViewById(R.id.tool_bar_back_bloodoxygenrealtime);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.bloodoxygenrealtime));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        registerBroad();
    }

    /**
     * Built in an instance initializer, so it exists before onCreate runs; every message, whatever
     * its content, makes it rebuild the whole chart from mlistShow as the list stands when the
     * message is handled.
     */
    private Handler h;
    {
        h = new Handler(){

            public void handleMessage(android.os.Message msg)
            {
                super.handleMessage(msg);

                // only the most recent samples are drawn
                int value = mlistShow.size();
                // With 25 samples the loop covers indices 15 to 24; with 10 or fewer samples it
                // starts at 0 and draws them all.
                int drawtimes = 10;
                if(mlistShow.size()>drawtimes)
                {
                    value =  mlistShow.size()-drawtimes;
                }
                else
                {
                    value = 0;
                }

                ArrayList<Entry> values = new ArrayList<>();
                ArrayList<Entry> values_pulse = new ArrayList<>();
                for(int i=value;i<mlistShow.size();i++){
                    BloodOxygenEventEntity item =  mlistShow.get(i);
                    // Because x comes from i, a null sample leaves a gap in x values instead of
                    // shifting later points.
                    if(item==null)
                        continue;
                    float val = i;
                    Entry entry=new Entry(val,(float)item.getSaturation());
                    values.add(entry);

                    Entry entry1=new Entry(val,(float)item.getPulserate());
                    values_pulse.add(entry1);
                }

                YAxis yAxisLeft = mLineChart.getAxisLeft();
                YAxis yAxisRight = mLineChart.getAxisRight();
                XAxis xAxis = mLineChart.getXAxis();

                yAxisLeft.setDrawGridLines(false);
                // Saturation uses the left axis with a fixed range of 60 to 100, and pulse rate
                // the right axis with a fixed range of 30 to 150.
                yAxisLeft.setAxisMinimum(60);
                yAxisLeft.setAxisMaximum(100);

                yAxisRight.setDrawGridLines(false);
                yAxisRight.setAxisMinimum(30);
                yAxisRight.setAxisMaximum(150);

                xAxis.setLabelCount(4);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setGranularity(1f);
                xAxis.setDrawGridLines(false);
                // Same list object as mlistShow, not a copy, so labels look up whatever the list
                // holds when the chart draws.
                List<BloodOxygenEventEntity> finalListTemp = mlistShow;
                xAxis.setValueFormatter(new ValueFormatter() {

                    @Override
                    public String getAxisLabel(float value, AxisBase axis) {
                        int index = (int) value;
                        // Any x outside the list gets an empty label.
                        if (index < 0 || index >= finalListTemp.size())
                            return "";

                        String time = finalListTemp.get(index).getSurveytime();
                        // Keeps the text between the first "-" and the last ":", so "a-b c:d:e"
                        // becomes "b c:d"; a string with no dash after its first character, or
                        // with no colon, is shown whole.
                        if(time.length()>0 && time.indexOf("-")>0 && time.lastIndexOf(":")>0){
                            time = time.substring(time.indexOf("-")+1, time.lastIndexOf(":"));
                        }
                        return time;
                    }
                });

                // Each dataset is bound to its own axis, so both readings share x positions but
                // keep separate scales.
                LineDataSet set1 = new LineDataSet(values, getString(R.string.bloodoxygen));
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                Constants.SetLineDataSet(set1, getResources().getColor(R.color.trend_blood_oxygen), true, false);

                LineDataSet set2 = new LineDataSet(values_pulse, getString(R.string.pulserate));
                set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
                Constants.SetLineDataSet(set2, getResources().getColor(R.color.trend_blood_oxygen_pulserate), true, false);

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                dataSets.add(set2);


                LineData data=new LineData(dataSets);

                mLineChart.setData(data);
                // Stops zooming in below three x units.
                mLineChart.setVisibleXRangeMinimum(3);
                mLineChart.invalidate();

                // The marker receives the whole list, not only the drawn window; it is created in
                // initView before either sender posts a message.
                detailsMarkerView.update(mlistShow);

            };
        };
    };

    /**
     * Binds views, configures chart and marker, then loads the record named by the intent; the
     * marker must exist before the cached-sample loop below posts redraw messages.
     */
    private void initView() {
        tvBloodOxygen = findViewById(R.id.tv_blood_oxygen);
        tvPulse = findViewById(R.id.tv_pulse);
        tvPerfusionIndex = findViewById(R.id.tv_perfusionindex);
        tvLessTime = findViewById(R.id.tv_blood_oxygen_lesstime);
        tvBloodOxygenMin = findViewById(R.id.tv_blood_oxygen_min);
        tvFallCount = findViewById(R.id.tv_blood_oxygen_fall_count);
        tvFallAvg = findViewById(R.id.tv_blood_oxygen_fall_avg);

        ivSurveyMember = findViewById(R.id.iv_surveymember);
        tvSurveyMember = findViewById(R.id.tv_surveymember);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);

        ivDataSource = findViewById(R.id.iv_datasource);
        tvDataSource = findViewById(R.id.tv_datasource);

        mLineChart = findViewById(R.id.line_chart_blood_oxygen_realtime_trend);
        mLineChart.getDescription().setEnabled(false);
        mLineChart.setScaleYEnabled(false);

        detailsMarkerView = new BloodOxygenTrendMarkView(this, false);
        detailsMarkerView.setChartView(mLineChart);
        mLineChart.setMarker(detailsMarkerView);
        mLineChart.setDrawBgColor(true);
        mLineChart.setBgColor(LineChartGetBgColorUtils.LineChartGetBgColor_BloodOxygen());

        mlistShow.clear();

        Intent intent = getIntent();
        bRealTime = intent.getBooleanExtra("recorddetail_realtime", false);
        // Without a "surveyrecord" extra the method stops here: the chart stays empty, the text
        // fields keep their layout values, and the receiver later drops every event because it
        // compares against this field.
        mBloodOxygenEventEntity = intent.getParcelableExtra("surveyrecord");
        if(mBloodOxygenEventEntity==null)
            return;

        surveyMemberID = mBloodOxygenEventEntity.getSurveyMemberID();
        level = mBloodOxygenEventEntity.getLevel();

        // Takes the first cached real-time entry with the same sub-device id and the blood oxygen
        // survey type, copies its samples in order and stops; one message is posted per copied
        // sample, and since they are handled after onCreate returns, each one draws the full
        // copied list.
        for(int i=0; i< Constants.list_RealTimeSurveyEntity.size(); i++) {
            if(Constants.list_RealTimeSurveyEntity.get(i).getSubDevID() == mBloodOxygenEventEntity.getSubdevid() && Constants.list_RealTimeSurveyEntity.get(i).getSurveyType() == DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN) {
                for(int j=0;j<Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.size();j++)
                {
                    mlistShow.add(Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.get(j));
                    Message msg = h.obtainMessage();
                    h.sendMessage(msg);
                }
                break;
            }
        }

        ivSurveyMember.setEnabled(false);
        tvSurveyMember.setEnabled(false);

        setSurveyMemberInfo(surveyMemberID);

        setEventDetail(mBloodOxygenEventEntity);

        // Member views are also disabled when no member is selected or
        // Constants.surveyRecordEditPowerCheck rejects the selected one.
        SurveyMemberEntity surveyMember = Constants.getSelectedSurveyMember();
        if(surveyMember==null || !Constants.surveyRecordEditPowerCheck(surveyMember, 3)) {
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }
    }

    BloodOxygenTrendMarkView detailsMarkerView;
    BloodOxygenEventEntity mBloodOxygenEventEntity;

    /**
     * Used for the opening record and for every live event, so the fields always show the sample
     * passed in most recently.
     */
    private void setEventDetail(BloodOxygenEventEntity event) {
        tvBloodOxygen.setText("" + event.getSaturation());
        tvPulse.setText("" + event.getPulserate());
        // Perfusion index is held in tenths: a raw 25 is shown as 2.5.
        tvPerfusionIndex.setText("" + event.getPerfusionindex() / 10.0f);
        setDataSourceReqID = Constants.setDataSource(this, event.getSavetype(), event.getDevmodel(),
                event.getSubdevid(), event.getGuid(),
                ivDataSource, tvDataSource);
        // getTotallesstime is passed as seconds to Constants.SecondsToTime for display.
        tvLessTime.setText("" + Constants.SecondsToTime(this, event.getTotallesstime()));
        tvFallCount.setText("" + event.getTotalfallcount());
        tvFallAvg.setText("" + event.getAvgfallcount());
        tvBloodOxygenMin.setText("" + event.getMinsaturation());

        setSurveyMemberInfo(surveyMemberID);
    }
    /**
     * Shows the avatar and nickname of the first member whose dbid matches; if none matches, those
     * views keep their current content.
     */
    private void setSurveyMemberInfo(int surveyMemberID){
        for(int i=0;i< Constants.list_SurveyMember.size();i++) {
            if (Constants.getSurveyMember(i).getDbid() == surveyMemberID) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }

        LevelInfo.LevelSetInfo info = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN, level);
        // A level with no entry in LevelInfo leaves the default text colours.
        if(info!=null)
        {
            tvBloodOxygen.setTextColor(info.GetTextColor());
            tvPulse.setTextColor(info.GetTextColor());
            tvPerfusionIndex.setTextColor(info.GetTextColor());
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate, so the receiver lives exactly as long as
        // the activity.
        unregisterReceiver(broadReceiver);
        super.onDestroy();
    }

    public void registerBroad() {
        // The null check keeps a second call from registering a second receiver;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and the priority only
        // orders ordered broadcasts.
        if (broadReceiver == null) {
            broadReceiver = new BroadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1000);
            filter.addAction(Constants.BROAD_REALTIME_REPORT);
            registerReceiver(broadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(Constants.BROAD_REALTIME_REPORT.equals(action)) {
                if(bRealTime) {
                    int surveyType = intent.getIntExtra("surveytype", 0);
                    Log.d("BROAD_REALTIME_REPORT", "surveyType=" + surveyType);
                    if(surveyType == DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN) {
                        BloodOxygenEventEntity event = intent.getParcelableExtra("surveyrecord");
                        if(event==null)
                            return;

                        // Events from other sub-devices are ignored; a nonzero start flag clears
                        // earlier samples first, so the chart restarts from this event.
                        if(mBloodOxygenEventEntity!=null && event.getSubdevid()== mBloodOxygenEventEntity.getSubdevid()) {
                            if(event.getStart()!=0)
                                mlistShow.clear();
                            mlistShow.add(event);
                            setEventDetail(event);

                            Message msg = h.obtainMessage();
                            h.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * The member avatar and name are registered with this listener in initView; clicks reach here
     * and have no effect.
     */
    @Override
    public void onClick(View view) {

    }
}
