/*
 * Shows one blood oxygen survey record passed in the intent, draws a saturation trend chart from
 * paged detail queries, and lets a permitted user reassign the record to another survey member and
 * save it. onCreate registers response listeners on HT2CResponse before it sends the first HT2CApi
 * query. Each page response appends its events to mlistShow, asks for the next page while pages
 * remain, and posts a message to mHandler, which rebuilds the chart from the whole list. The
 * member picker updates surveyMemberID, and the save menu item sends it with the record's level
 * and ids. onDestroy hands the account info listener back to MainActivity.accountInfoRelay.
 */
package com.belvolix.health.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.BloodOxygenTrendLineChart;
import com.belvolix.health.fragment.BloodOxygenTrendMarkView;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodOxygenRecordDetail extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = BloodOxygenRecordDetail.class.getSimpleName();
    private TextView tvStatusbar;
    private TextView tvResult;
    private TextView tvTime;
    private TextView tvBloodOxygen;
    private TextView tvPulse;

    private BloodOxygenTrendLineChart mLineChart;
    BloodOxygenTrendMarkView detailsMarkerView; // 线性图:MarkView

    BloodOxygenEventEntity mBloodOxygenEventEntity;

    /**
     * Every detail event received so far, in arrival order; the page listener appends to it, the
     * chart handler and axis formatter read it, and getBloodOxygenEventEntityList returns it
     * directly.
     */
    List<BloodOxygenEventEntity> mlistShow = new ArrayList<>();
    /**
     * Paging request reused across pages: onCreate fills it once and each response only swaps its
     * pageno, so the other query fields stay the same for every page.
     */
    JSONObject reqObject = new JSONObject();

    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    private CircleImageView ivDataSource;
    private TextView tvDataSource;

    /**
     * Member the record is assigned to; it starts as the record's own member, changes when the
     * picker dialog confirms a choice, and is sent on save.
     */
    private int surveyMemberID = 0;
    /**
     * Result level taken from the record and not changed here; it selects the result text and
     * colors and is sent as is on save.
     */
    private int level = 0;

    /**
     * Built during activity construction with the no-argument constructor, so it is bound to that
     * thread's looper and redraws run there. Each message rebuilds the whole chart from mlistShow,
     * so the message sent after every page is harmless and the last one shows every event.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            ArrayList<Entry> yValues = new ArrayList<Entry>();

            // X is the list index, not a time, so the axis formatter below maps each index back to
            // that event's survey time.
            for (int i = 0; i < mlistShow.size(); i++) {
                BloodOxygenEventEntity item = mlistShow.get(i);
                yValues.add(new Entry(i, item.getSaturation()));
            }

            XAxis xAxis = mLineChart.getXAxis();
            YAxis leftAxis = mLineChart.getAxisLeft();
            YAxis rightAxis = mLineChart.getAxisRight();
            leftAxis.setDrawGridLines(false);
            // The effective left axis range is 60 to 100, since the later minimum call is the one
            // that stays set.
            leftAxis.setAxisMinimum(0f);
            leftAxis.setAxisMinimum(60f);
            leftAxis.setAxisMaximum(100);
            rightAxis.setDrawGridLines(false);
            rightAxis.setEnabled(false);
            xAxis.setLabelCount(4);//设置显示个数
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Granularity 1 keeps labels on whole indices, so each label belongs to exactly one
            // event.
            xAxis.setGranularity(1f);
            xAxis.setDrawGridLines(false);
            // Holds the same list object as mlistShow, so labels also cover events appended after
            // this point.
            final List<BloodOxygenEventEntity> finalList = mlistShow;
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    int intIndex = (int) value;
                    if (intIndex >= 0 && intIndex < finalList.size()) {
                        String time = finalList.get(intIndex).getSurveytime();
                        // Cuts from just after the first '-' to just before the last ':'; a time
                        // shaped like yyyy-MM-dd HH:mm:ss becomes MM-dd HH:mm. An empty time, or
                        // one without both marks, is shown unchanged.
                        if (time.length() > 0 && time.indexOf("-") > 0 && time.lastIndexOf(":") > 0) {
                            return time.substring(time.indexOf("-") + 1, time.lastIndexOf(":"));
                        } else {
                            return time;
                        }
                    } else {
                        // Indices outside the list, such as -1 or the list size, get an empty
                        // label.
                        return "";
                    }
                }
            });
            LineDataSet lineDataBloodOxygen = new LineDataSet(yValues, "血氧");
            lineDataBloodOxygen.setDrawCircles(false);
            // Applies the shared line styling with the blood oxygen trend color.
            Constants.SetLineDataSet(lineDataBloodOxygen, BloodOxygenRecordDetail.this.getResources().getColor(R.color.trend_blood_oxygen), false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            dataSets.add(lineDataBloodOxygen);

            LineData data = new LineData(dataSets);
            mLineChart.setData(data);
            mLineChart.invalidate();

            // Passes the marker the same list the chart entries were built from, so both use the
            // same index order.
            detailsMarkerView.update(mlistShow);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_oxygen_record_detail);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // Sizes the placeholder view to the status bar height so the content starts below the
        // translucent status bar set next.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        //透明状态栏
        QMUIStatusBarHelper.translucent(this);

        // ToolBar
        Toolbar toolbar = this.findViewById(R.id.tool_bar_back_bloodoxygenrecorddetail);
        setSupportActionBar(toolbar);
        //设置Title
        this.getSupportActionBar().setTitle(getString(R.string.bloodoxygendetail));
        //设置返回键
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        tvResult = findViewById(R.id.bloodoxygen_item_result);
        tvTime = findViewById(R.id.tv_blood_oxygen_time_frag);
        tvBloodOxygen = findViewById(R.id.tv_blood_oxygen);
        tvPulse = findViewById(R.id.tv_pulse);

        mLineChart = (BloodOxygenTrendLineChart) findViewById(R.id.line_chart_blood_oxygen_recorddetail_trend);
        mLineChart.getDescription().setEnabled(false);
        //禁止Y轴缩放
        mLineChart.setScaleYEnabled(false);
        detailsMarkerView = new BloodOxygenTrendMarkView(this, false);
        // The marker and the chart are linked both ways: the marker gets the chart view, and the
        // chart gets the marker it should draw.
        detailsMarkerView.setChartView(mLineChart);
        mLineChart.setMarker(detailsMarkerView);
        mLineChart.setDrawBgColor(true);
        mLineChart.setBgColor(com.belvolix.health.common.LineChartGetBgColorUtils.LineChartGetBgColor_BloodOxygen());


        // The record to show; most of onCreate reads it, so the intent must carry it under
        // "surveyrecord".
        mBloodOxygenEventEntity = getIntent().getParcelableExtra("surveyrecord");


        // Set before the first query below, so the response to page 1 already has a listener to
        // reach.
        HT2CResponse.setOnSurveyRecordDetailListener(new HT2CResponse.OnSurveyRecordDetailListener() {
            @Override
            public void surveyrecorddetails(byte[] response) {
                String event = new String(response);
                try {
                    JSONObject sourceObject = new JSONObject(event);
                    int pageno = sourceObject.getInt("pageno");
                    int pagecount = sourceObject.getInt("pagecount");
                    JSONArray jsonArrayEvents = sourceObject.getJSONArray("events");

                    if (jsonArrayEvents.length() > 0) {
                        for (int i = 0; i < jsonArrayEvents.length(); i++) {
                            // Events the parser returns null for are dropped, so the chart can
                            // have fewer points than the page had events.
                            BloodOxygenEventEntity temp = EventJsonParse.EventJsonParse_BloodOxygen(jsonArrayEvents.getJSONObject(i), 1);
                            if (temp != null) {
                                mlistShow.add(temp);

                            }
                        }
                    }

                    // Requests the next page until pageno reaches pagecount; with pagecount 3,
                    // pages 2 and 3 follow page 1, and each one appends to mlistShow.
                    if (pageno < pagecount) {
                        reqObject.remove("pageno");
                        reqObject.put("pageno", pageno + 1);
                        HT2CApi.querySurveyRecordDetail(reqObject.toString().getBytes());
                    }
                    // A redraw is posted after every page, not only the last, so the chart fills
                    // in as pages arrive.
                    Message message = mHandler.obtainMessage();
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "事件:" + event);
            }

        });

        // Cleared before the first request so the list holds only the pages of this query.
        mlistShow.clear();
        try {
            reqObject.put("dbid", mBloodOxygenEventEntity.getDbid());
            // Survey type 3 matches the value passed to the permission check, to the member picker
            // and to the save request's type field.
            reqObject.put("surveytype",3);
            reqObject.put("pageno", 1);
            // Pages of 20 events, so longer histories arrive over several responses.
            reqObject.put("pagesize", 20);
            // Queries with the currently selected member's id, not with the record's own member
            // id.
            reqObject.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());
            reqObject.put("subdevid", mBloodOxygenEventEntity.getSubdevid());
            reqObject.put("subdevuserid", mBloodOxygenEventEntity.getSubdevuserid());
            HT2CApi.querySurveyRecordDetail(reqObject.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tvBloodOxygen.setText("" + mBloodOxygenEventEntity.getSaturation());
        tvTime.setText(mBloodOxygenEventEntity.getSurveytime());
        tvPulse.setText("" + mBloodOxygenEventEntity.getPulserate());

        ivSurveyMember = findViewById(R.id.iv_surveymember);
        tvSurveyMember = findViewById(R.id.tv_surveymember);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);

        ivDataSource = findViewById(R.id.iv_datasource);
        tvDataSource = findViewById(R.id.tv_datasource);


        // Picker and save start from the record's own member and level.
        surveyMemberID = mBloodOxygenEventEntity.getSurveyMemberID();
        level = mBloodOxygenEventEntity.getLevel();

        // Replaces the account info listener with one that fills the data source views, moving to
        // the UI thread before it touches them; onDestroy puts MainActivity.accountInfoRelay back.
        HT2CResponse.setGetAccountInfoListener(new HT2CResponse.OnGetAccountInfoListener() {
            @Override
            public void getaccountinfo(byte[] response) {
                final String event = new String(response);
                Log.d("GetAccountInfo", "event=" + event);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constants.SurveyRecordDetail_ParseGetAccountInfo(BloodOxygenRecordDetail.this, event, ivDataSource, tvDataSource);
                    }
                });
            }
        });
        // Shows the record's current member and its level-based result before the user changes
        // anything.
        setSurveyMemberInfo(surveyMemberID);


        // Fills the data source views from the record's save type, device model and guid; the
        // account info listener can refill them later.
        Constants.setDataSource(mBloodOxygenEventEntity.getSavetype(), mBloodOxygenEventEntity.getDevmodel(), mBloodOxygenEventEntity.getGuid(), ivDataSource, tvDataSource);

        SurveyMemberEntity selectedSurveyMember = Constants.getSelectedSurveyMember();

        // Without a selected member, or without edit power for type 3, the member picker is
        // disabled; the save item checks the same rule again.
        if (selectedSurveyMember != null && (Constants.surveyRecordEditPowerCheck(selectedSurveyMember, 3))) {

        } else {
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }


    }

    /**
     * Returns the list itself, so callers see later pages as they are appended.
     */
    public List<BloodOxygenEventEntity> getBloodOxygenEventEntityList() {
        return mlistShow;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.save == item.getItemId()) {
            SurveyMemberEntity selectedSurveyMember = Constants.getSelectedSurveyMember();

            // Checked again because the save item stays enabled even when the picker is disabled;
            // without power nothing is sent.
            if (selectedSurveyMember == null || !(Constants.surveyRecordEditPowerCheck(selectedSurveyMember, 3))) {
                Toast.makeText(BloodOxygenRecordDetail.this, "无权限!", Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }

            // A local object, separate from the paging request field, so saving leaves the paging
            // state untouched.
            JSONObject reqObject = new JSONObject();
            try {
                reqObject.put("dbid", mBloodOxygenEventEntity.getDbid());
                reqObject.put("type", 3);
                reqObject.put("level", level);
                reqObject.put("subdevid", mBloodOxygenEventEntity.getSubdevid());
                reqObject.put("subdevuserid", mBloodOxygenEventEntity.getSubdevuserid());
                reqObject.put("surveymemberid", surveyMemberID);
                // Sends the record's ids with the current level and the chosen member.
                HT2CApi.modSurveyRecord(reqObject.toString());

                // When the member changed, both the new and the old member ids are queued for
                // sync.
                if (surveyMemberID != mBloodOxygenEventEntity.getSurveyMemberID()) {
                    Constants.fillWaitSyncSurveyMemberID(surveyMemberID);
                    Constants.fillWaitSyncSurveyMemberID(mBloodOxygenEventEntity.getSurveyMemberID());
                }
                // Finishes only after the request was built and sent; a JSONException leaves the
                // screen open.
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_surveymember || view.getId() == R.id.tv_surveymember) {
            final ArrayList<Integer> mulSelList = new ArrayList<>();
            // The picker opens with the current member preselected.
            mulSelList.add(this.surveyMemberID);
            final MulSelUserDialog dialog = new MulSelUserDialog(this, R.style.BottomDialogStyle, 3, mulSelList, 1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Only a confirmed choice with at least one id applies, and the first id is
                    // used; any other dismissal keeps the current member.
                    if (dialog.bSet == true && dialog.mMulSelUserIDList.size() > 0) {
                        surveyMemberID = dialog.mMulSelUserIDList.get(0);
                        setSurveyMemberInfo(surveyMemberID);
                    }
                }
            });
            dialog.show();
        }
    }

    private void setSurveyMemberInfo(int dbID) {
        // Linear search by dbid that stops at the first match; if no member has this id, the
        // avatar and name keep what they already showed.
        for (int i = 0; i < Constants.list_SurveyMember.size(); ++i) {
            if (Constants.getSurveyMember(i).getDbid() == dbID) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }
        // Result label and colors depend only on level, which stays fixed here; a level with no
        // setting leaves them as laid out.
        LevelInfo.LevelSetInfo info = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN, level);
        if (info != null) {
            tvResult.setText(info.GetResult());
            tvResult.setBackground(Constants.getRoundRectDrawable(40, info.GetTextColor(), true, 10));
            tvBloodOxygen.setTextColor(info.GetTextColor());
            tvPulse.setTextColor(info.GetTextColor());
        }
    }

    @Override
    protected void onDestroy() {
        // Restores the app-wide relay, because the listener set in onCreate writes into this
        // activity's views; without this, account info would keep going to a destroyed screen.
        HT2CResponse.setGetAccountInfoListener(MainActivity.accountInfoRelay);
        super.onDestroy();
    }

}
