/*
 * Shows one blood-oxygen record in detail: saturation and pulse-rate line charts, two
 * candle-plus-average charts, an ECharts web chart and summary texts. Records come either from the
 * in-memory real-time list and realtime broadcasts, or from paged database queries for log levels
 * 0 to 3. Every record is inserted into mlistQuery in dbid order. A 100 ms polling runnable
 * debounces the work through countdown flags: one rebuilds the native charts via setShowData, one
 * refreshes the web chart once its page has loaded, and one applies the visible x range
 * afterwards. setData must be called before the view is created.
 */
package com.belvolix.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.utils.CoupleChartGestureListener;
import com.github.mikephil.charting.charts.Chart;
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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the survey member avatar and name, which open a member
 * picker.
 */
public class BloodOxygenRecordDetailFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "BloodOxygenRecordDetailFragment";

	/**
	 * Bundle keys written by newInstance(String, String) and read back into mParam1 and mParam2 in
	 * onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Per-record saturation line. Its gestures are mirrored to mLineChartPlusRate, and its visible
	 * x range is what setShowData reads to choose the grouping size.
	 */
	private TrendLineChart mLineChart;
	private TrendLineChart mLineChartPlusRate;
	/**
	 * Candle charts. Each candle covers a group of passCount consecutive records, with its body
	 * spanning the group's minimum to maximum; the group average is drawn as a line over it.
	 */
	private CombinedChart mCombinedChartOxygen;
	private CombinedChart mCombinedChartPlusRate;
	private String mParam1;
	private String mParam2;

	private CircleImageView ivSurveyMember;
	private TextView tvSurveyMember;
	private CircleImageView ivDataSource;
	private TextView tvDataSource;
	private LinearLayout layout_keeptime;
	private LinearLayout layout_lesstime;
	private LinearLayout layout_fall_count;
	private LinearLayout layout_fall_avg;
	private LinearLayout layout_oxygen_min;
	private LinearLayout layout_select_time;
	private LinearLayout layout_select_detail;
	private View view_keeptime;
	private View view_lesstime;
	private View view_fall_count;
	private View view_fall_avg;
	private View view_oxygen_min;
	private TextView tvStatusbar;
	private TextView tvResult;
	private TextView tvBloodOxygen;
	private TextView tvPulse;
	private TextView tvTime;
	private TextView tvKeepTime;
	private TextView tvLessTime;
	private TextView tvFallCount;
	private TextView tvFallAvg;
	private TextView tvBloodOxygenPulseRateAvg;
	private TextView tvBloodOxygenAvg;
	private TextView tvBloodOxygenMin;

	private TextView tvTimeSelect;
	private TextView tvBloodOxygenSelect;
	private TextView tvBloodOxygenPulseRateSelect;

	private LinearLayout layout_select_detail2;
	private TextView tvTimeSelect2;
	private TextView tvOxygenSelect2;
	private TextView tvAverageOxygenSelect2;
	private TextView tvAverageOxygenSelect2Key;
	private TextView tvPulserateSelect2;
	private TextView tvAveragePulserateSelect2;
	private TextView tvAveragePulserateSelect2Key;

	/**
	 * Record opened in this screen. It is set through setData and read throughout initView, so it
	 * must be set before onCreateView runs.
	 */
	BloodOxygenEventEntity mBloodOxygenEventEntity;
	/**
	 * Every loaded record in ascending dbid order, which addEntryToShow maintains. It is the
	 * source for grouping and for the web chart JSON.
	 */
	private List<BloodOxygenEventEntity> mlistQuery = new ArrayList<BloodOxygenEventEntity>();
	/**
	 * Records currently plotted. The index in this list equals the x value of the line chart
	 * entries, which the axis formatters and selectedValue1 rely on. It is cleared and refilled in
	 * place rather than reassigned, because the x axis formatters hold this same list object.
	 */
	private List<BloodOxygenEventEntity> mlistShow = new ArrayList<BloodOxygenEventEntity>();
	BloodOxygenTrendMarkView  detailsMarkerView;
	/**
	 * Request reused across pages: queryDetail fills all of its fields, and the database callback
	 * only bumps pageno.
	 */
	JSONObject reqObject = new JSONObject();
	/**
	 * Flags from setData. Realtime mode feeds from broadcasts and skips database queries; bRecover
	 * is passed through to the save call.
	 */
	boolean bRealTime = false;
	boolean bRecover = false;
	private BroadReceiver broadReceiver = null;

	/**
	 * Countdowns in 100 ms timer ticks. While waitRefresh is true, nTimer drops by one each tick
	 * and setShowData is posted when it reaches 0; nTimer2 with waitRefresh2 does the same for the
	 * web chart. Setting a flag with a count of 2 therefore runs the work about 200 ms later.
	 */
	int nTimer = 1000;
	int nTimer2 = 1000;
	boolean waitRefresh = false;
	boolean waitRefresh2 = false;

	/**
	 * Pending visible-range move. After a rebuild, nMoveTimer counts down and then the window
	 * nMoveStartX..nMoveEndX (indices into mlistShow) is applied to all four charts. It only fires
	 * when started above 0, which both setters ensure by using 5.
	 */
	int nMoveTimer = 0;
	int nMoveStartX = 0;
	int nMoveEndX = 0;
	boolean waitMove = false;

	/**
	 * Editable copies of the record's member and level. The member picker changes surveyMemberID,
	 * and the save action reads both.
	 */
	private int surveyMemberID = 0;
	private int level = 0;

	/**
	 * When true, destroying the view broadcasts a survey-record modification if member syncs are
	 * pending.
	 */
	private boolean bSurveyRecordModPost = false;

	/**
	 * dbid of the last tapped line-chart point, or -1 before any tap. Chart rebuilds highlight the
	 * displayed point whose dbid is closest to it.
	 */
	private int nSelectDBID = -1;

	/**
	 * Timestamp used only to log elapsed milliseconds between stages of the database callback.
	 */
	long checkTime = System.currentTimeMillis();
	/**
	 * curqueryloglevel is the log level of the query in flight, advanced from 0 to 3 by the
	 * database callback. curshowloglevel records the level last drawn by setDataLineChart.
	 */
	int curqueryloglevel = 0;
	int curshowloglevel = 0;
	/**
	 * Group size set by setShowData, at least 1. The sync listeners treat a value above 1 as
	 * meaning the line charts show grouped samples.
	 */
	int passCount = 0;
	Handler handlerTimer;
	Runnable runnableTimer;
	/**
	 * Added above each candle's maximum and subtracted below its minimum to form the shadow; at 0,
	 * shadow and body coincide.
	 */
	int candleShadow = 0;
	/**
	 * Request id returned by Constants.setDataSource. Only an account-info broadcast carrying this
	 * reqid updates the data-source widgets.
	 */
	private int setDataSourceReqID = 0;
	/**
	 * Starts at a count of 1 and is released when the web chart page finishes loading or the view
	 * is destroyed; refreshLineChart threads block on it.
	 */
	private CountDownLatch latch ;



	// Rebuilds the charts when the refresh timer fires
	private Handler mHandler = new Handler() {
		// Handler() binds to the looper of the thread that constructs the fragment, so setShowData
		// runs there and not on the timer's stack. A NullPointerException thrown while rebuilding
		// is logged and dropped, so later messages are still handled.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long time = System.currentTimeMillis();
			try {
				setShowData();
				time = System.currentTimeMillis() - time;
			}catch (NullPointerException e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only logs; all state comes from setData and the lifecycle callbacks.
	 */
	public BloodOxygenRecordDetailFragment() {
		// Required empty public constructor
		Log.d(TAG, "BloodOxygenRecordDetailFragment()");
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment BloodOxygenRecordDetailFragment.
	 */
	public static BloodOxygenRecordDetailFragment newInstance(String param1, String param2) {
		Log.d(TAG, "newInstance");
		// The arguments are only kept in mParam1 and mParam2; setData must still be called before
		// the view is created.
		BloodOxygenRecordDetailFragment fragment = new BloodOxygenRecordDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates the fragment without arguments. Callers must still call setData before it is shown,
	 * because initView reads the record.
	 */
	public static BloodOxygenRecordDetailFragment newInstance()  {
		Log.d(TAG, "newInstance");
		BloodOxygenRecordDetailFragment fragment = new BloodOxygenRecordDetailFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null when the no-argument newInstance was used.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	public Context mContext = null;
	protected DataBaseUntil dataBase = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext and dataBase are set before registerBroad and initView, which both use them. A
		// new latch per view makes the web chart wait for this view's own page.
		View view = inflater.inflate(R.layout.fragment_blood_oxygen_record_detail, container, false);
		mContext = getContext();
		dataBase = new DataBaseUntil(mContext);
		latch = new CountDownLatch(1);
		// register broadcast receiver
		registerBroad();

		initView(view);

		return view;
	}

	/**
	 * Binds views, configures the charts and their coupled gestures, starts the polling timer, and
	 * starts loading data either from the real-time list or from the database. It needs
	 * mBloodOxygenEventEntity to be set and the host to be an AppCompatActivity, since the
	 * activity is cast to install the toolbar.
	 */
	private void initView(View view) {

		Toolbar toolbar = view.findViewById(R.id.tool_bar_back_bloodoxygenrecorddetail);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		toolbar.inflateMenu(R.menu.menu_save);

		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setTitle(getString(R.string.bloodoxygendetail));

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation only sends the record-detail exit broadcast; nothing is popped
				// here.
				Constants.sendBroadRecorddetailExit(mContext);
			}
		});

		tvResult = (TextView)view.findViewById(R.id.bloodoxygen_item_result);
		tvTime = (TextView)view.findViewById(R.id.tv_blood_oxygen_time_frag);
		tvKeepTime = (TextView)view.findViewById(R.id.tv_blood_oxygen_keeptime);
		tvLessTime = (TextView)view.findViewById(R.id.tv_blood_oxygen_lesstime);
		tvFallCount = (TextView)view.findViewById(R.id.tv_blood_oxygen_fall_count);
		tvFallAvg = (TextView)view.findViewById(R.id.tv_blood_oxygen_fall_avg);
		tvBloodOxygenAvg = (TextView)view.findViewById(R.id.tv_blood_oxygen_avg);
		tvBloodOxygenMin = (TextView)view.findViewById(R.id.tv_blood_oxygen_min);
		tvBloodOxygenPulseRateAvg = (TextView)view.findViewById(R.id.tv_blood_oxygen_pulserate_avg);
		tvBloodOxygen = (TextView) view.findViewById(R.id.tv_blood_oxygen);
		tvPulse = (TextView) view.findViewById(R.id.tv_pulse);

		tvTimeSelect = (TextView)view.findViewById(R.id.tv_blood_oxygen_time_select);
		tvBloodOxygenSelect = (TextView)view.findViewById(R.id.tv_blood_oxygen_select);
		tvBloodOxygenPulseRateSelect = (TextView)view.findViewById(R.id.tv_blood_oxygen_pulserate_select);


		mLineChart = (TrendLineChart) view.findViewById(R.id.line_chart_blood_oxygen_recorddetail_trend);
		mLineChartPlusRate = (TrendLineChart) view.findViewById(R.id.line_chart_blood_plusrate_recorddetail_trend);
		mCombinedChartOxygen = (CombinedChart) view.findViewById(R.id.line_chart_blood_oxygen_recorddetail_candle);
		mCombinedChartPlusRate = (CombinedChart) view.findViewById(R.id.line_chart_blood_plusrate_recorddetail_candle);

		setTrendCombinedChartDefault(mCombinedChartOxygen);
		setTrendCombinedChartDefault(mCombinedChartPlusRate);
		setTrendLineChartDefault(mLineChart);
		setTrendLineChartDefault(mLineChartPlusRate);
		mLineChart.setDragDecelerationEnabled(false);
		mLineChartPlusRate.setDragDecelerationEnabled(false);
		// Gestures on either line chart are mirrored to the other through
		// CoupleChartGestureListener, and a tap on either selects a record via selectedValue1.
		mLineChart.setOnChartGestureListener(new CoupleChartGestureListener(mLineChart, new Chart[]{mLineChartPlusRate},
				new CoupleChartGestureListener.ChartSyncListener() {
					@Override
					public void onSyncCharts() {
						ViewPortHandler handler = mLineChart.getViewPortHandler();
						mLineChart.getValuesByTouchPoint(
								handler.contentLeft(), handler.contentTop(), YAxis.AxisDependency.LEFT);

						mLineChart.getValuesByTouchPoint(
								handler.contentRight(), handler.contentBottom(), YAxis.AxisDependency.LEFT);
						double nXRange = mLineChart.getVisibleXRange();

						// Regroups when the visible span leaves the useful range: under 5 points
						// while records are grouped (passCount > 1), or over 30 points. A span of
						// 3.2 rounds up to 4 and triggers a rebuild if passCount is 3. A span of
						// exactly 30.0 does not, but 30.5 rounds to 31 and does. Every qualifying
						// gesture event resets the countdown to 2 ticks, so a continuous gesture
						// produces one rebuild after it settles.
						if ((int)Math.ceil(nXRange) > 0){
							if  (((int) Math.ceil(nXRange) < 5 && passCount >1)
										|| (int) Math.ceil(nXRange) > 30) {
								nTimer = 2;
								waitRefresh = true;
							}
						}
					}

					@Override
					public void onValueSelected(Entry entry, Highlight h) {
						selectedValue1(entry, h);
					}

					@Override
					public void onNothingSelected() {
					}
				}));

		mLineChartPlusRate.setOnChartGestureListener(new CoupleChartGestureListener(mLineChartPlusRate, new Chart[]{mLineChart},
				new CoupleChartGestureListener.ChartSyncListener() {
					@Override
					public void onSyncCharts() {
						mLineChartPlusRate.getViewPortHandler();
						// Same regrouping rule as the saturation chart, so zooming either line
						// chart reschedules the rebuild.
						double nXRange = mLineChartPlusRate.getVisibleXRange();

						if ((int)Math.ceil(nXRange) > 0){
							if  (((int) Math.ceil(nXRange) < 5 && passCount >1)
										|| (int) Math.ceil(nXRange) > 30) {
								nTimer = 2;
								waitRefresh = true;
							}
						}
					}

					@Override
					public void onValueSelected(Entry entry, Highlight h) {
						selectedValue1(entry, h);
					}

					@Override
					public void onNothingSelected() {

					}
				}));

		// The combined charts only mirror gestures to each other. Their callbacks start no
		// rebuild, and taps on them select nothing; highlighting is also disabled on their candle
		// data.
		mCombinedChartOxygen.setOnChartGestureListener(new CoupleChartGestureListener(mCombinedChartOxygen,  new Chart[]{mCombinedChartPlusRate},
				new CoupleChartGestureListener.ChartSyncListener() {
					@Override
					public void onSyncCharts() {
						double nXRange = Math.ceil(mCombinedChartOxygen.getVisibleXRange());
					}

					@Override
					public void onValueSelected(Entry entry, Highlight h) {
					}

					@Override
					public void onNothingSelected() {

					}
				}));

		mCombinedChartPlusRate.setOnChartGestureListener(new CoupleChartGestureListener(mCombinedChartPlusRate, new Chart[]{mCombinedChartOxygen},
				new CoupleChartGestureListener.ChartSyncListener() {
					@Override
					public void onSyncCharts() {
						double nXRange = Math.ceil(mCombinedChartPlusRate.getVisibleXRange());
					}

					@Override
					public void onValueSelected(Entry entry, Highlight h) {

					}

					@Override
					public void onNothingSelected() {

					}
				}));

		// Background bands from LineChartGetBgColor_BloodOxygen are drawn only behind the
		// saturation chart.
		mLineChart.setDrawBgColor(true);
		mLineChart.setBgColor(LineChartGetBgColorUtils.LineChartGetBgColor_BloodOxygen());

		// Both lists start empty for this view, so records from an earlier view of this fragment
		// are not carried over.
		mlistQuery.clear();
		mlistShow.clear();

		// The first native and web refreshes come after five ticks. The first tick runs 500 ms
		// after posting, so they come after about 900 ms, and data arriving earlier is folded into
		// them.
		nTimer = 5;
		waitRefresh = true;

		nTimer2 = 5;
		waitRefresh2 = true;

		// handlerTimer is created on the thread running initView. The runnable reposts itself at
		// the end, outside the try, so a NullPointerException inside does not stop the loop;
		// onDestroyView removes it.
		handlerTimer = new Handler();
		runnableTimer = new Runnable() {
			@Override
			public void run() {
				try {

					if (waitRefresh){
						if (nTimer > 0) {
							--nTimer;
						}
						// Setting the count to 100 is only a reset. The flag is false afterwards,
						// so nothing counts until a caller sets both again.
						if (nTimer == 0) {
							nTimer = 100;
							waitRefresh = false;
							Log.d("setDataLineChart", "mHandler,1");

							Message m = mHandler.obtainMessage();
							mHandler.sendMessage(m);
						}
					}

					if (waitRefresh2){
						if (nTimer2 > 0) {
							--nTimer2;
						}
						if (nTimer2 == 0) {
							nTimer2 = 100;
							waitRefresh2 = false;
							// Starts a thread that waits for the web page before posting the
							// refresh.
							refreshLineChart();
						}
					}

					// Runs five ticks after setShowData or setDataLineChart scheduled it, once the
					// rebuilt data is in the charts.
					if (waitMove) {
						if (nMoveTimer > 0) {
							--nMoveTimer;
							if (nMoveTimer == 0) {
								nMoveTimer = 100;
								waitMove = false;

								Constants.setVisibleRange(mLineChart, mlistShow.size(), nMoveStartX, nMoveEndX);
								Constants.setVisibleRange(mLineChartPlusRate, mlistShow.size(), nMoveStartX, nMoveEndX);

								// The candle set can be one entry shorter than mlistShow, because
								// setShowData appends a trailing record only to the line lists;
								// the end index is therefore clamped to the candle count. For
								// example, 8 records with passCount 3 give 3 candles but 4 line
								// points, so a window of 0..4 becomes 0..3 on the combined charts.
								CandleDataSet set = null;
								CombinedData data = mCombinedChartOxygen.getData();
								for (int i = 0; i < data.getDataSetCount(); ++i) {
									IBarLineScatterCandleBubbleDataSet dataSet = (IBarLineScatterCandleBubbleDataSet) data.getDataSetByIndex(i);
									if (dataSet instanceof CandleDataSet) {
										set = (CandleDataSet) dataSet;
									}
								}
								if (set != null){
									int nCount = set.getEntryCount();

									Constants.setVisibleRange(mCombinedChartOxygen, nCount, nMoveStartX, Math.min(nCount,nMoveEndX));
									Constants.setVisibleRange(mCombinedChartPlusRate, nCount, nMoveStartX, Math.min(nCount,nMoveEndX));
								}
							}
						}
					}

				}catch (NullPointerException e){
					e.printStackTrace();
				}
				handlerTimer.postDelayed(this, 100);
			}
		};
		handlerTimer.postDelayed(runnableTimer, 500);

		ivSurveyMember = (CircleImageView) view.findViewById(R.id.iv_surveymember);
		tvSurveyMember = (TextView) view.findViewById(R.id.tv_surveymember);
		ivSurveyMember.setOnClickListener(this);
		tvSurveyMember.setOnClickListener(this);
		ivDataSource = (CircleImageView) view.findViewById(R.id.iv_datasource);
		tvDataSource = (TextView) view.findViewById(R.id.tv_datasource);

		layout_keeptime = (LinearLayout)view.findViewById(R.id.layout_keeptime);
		layout_lesstime = (LinearLayout)view.findViewById(R.id.layout_lesstime);
		layout_fall_count = (LinearLayout)view.findViewById(R.id.layout_fall_count);
		layout_fall_avg = (LinearLayout)view.findViewById(R.id.layout_fall_avg);
		layout_oxygen_min = (LinearLayout)view.findViewById(R.id.layout_oxygen_min);
		layout_select_time = (LinearLayout)view.findViewById(R.id.layout_select_time);
		layout_select_detail = (LinearLayout)view.findViewById(R.id.layout_select_detail);
		view_keeptime = view.findViewById(R.id.view_keeptime);
		view_lesstime = view.findViewById(R.id.view_lesstime);
		view_fall_count = view.findViewById(R.id.view_fall_count);
		view_fall_avg = view.findViewById(R.id.view_fall_avg);
		view_oxygen_min = view.findViewById(R.id.view_oxygen_min);

		layout_select_detail2 = (LinearLayout)view.findViewById(R.id.layout_blood_oxygen_select_detail2);
		tvTimeSelect2 = (TextView)view.findViewById(R.id.tv_blood_oxygen_time_select2);
		tvOxygenSelect2 = (TextView)view.findViewById(R.id.tv_blood_oxygen_oxygen_select2);
		tvAverageOxygenSelect2 = (TextView)view.findViewById(R.id.tv_blood_oxygen_average_oxygen_select2);
		tvAverageOxygenSelect2Key = (TextView)view.findViewById(R.id.tv_blood_oxygen_average_oxygen_select2_key);
		tvPulserateSelect2 = (TextView)view.findViewById(R.id.tv_blood_oxygen_pulserate_select2);
		tvAveragePulserateSelect2 = (TextView)view.findViewById(R.id.tv_blood_oxygen_average_pulserate_select2);
		tvAveragePulserateSelect2Key = (TextView)view.findViewById(R.id.tv_blood_oxygen_average_pulserate_select2_key);

		// Level and member are copied into fields, so edits in this screen leave the record object
		// passed to setData unchanged.
		surveyMemberID = mBloodOxygenEventEntity.getSurveyMemberID();
		level = mBloodOxygenEventEntity.getLevel();

		// When the record's start and end flags are both 1, the duration statistics, the two line
		// charts and the selection panels are hidden; the candle charts and the web chart stay
		// visible.
		if ((mBloodOxygenEventEntity.getStart() == 1)
				&& (mBloodOxygenEventEntity.getEnd() == 1)) {
			layout_keeptime.setVisibility(View.GONE);
			layout_lesstime.setVisibility(View.GONE);
			layout_fall_count.setVisibility(View.GONE);
			layout_fall_avg.setVisibility(View.GONE);
			layout_oxygen_min.setVisibility(View.GONE);
			view_keeptime.setVisibility(View.GONE);
			view_lesstime.setVisibility(View.GONE);
			view_fall_count.setVisibility(View.GONE);
			view_fall_avg.setVisibility(View.GONE);
			view_oxygen_min.setVisibility(View.GONE);

			mLineChart.setVisibility(View.GONE);
			mLineChartPlusRate.setVisibility(View.GONE);
			layout_select_time.setVisibility(View.GONE);
			layout_select_detail.setVisibility(View.GONE);
			layout_select_detail2.setVisibility(View.GONE);
		}

		// Copies the buffered events of the real-time entry with the same sub-device id and the
		// blood-oxygen survey type, then schedules both refreshes two ticks out. Only the first
		// match is used, and member selection is disabled in this mode.
		if (bRealTime){
			for (int i = 0; i < Constants.list_RealTimeSurveyEntity.size(); ++i) {
				if ((Constants.list_RealTimeSurveyEntity.get(i).getSubDevID() == mBloodOxygenEventEntity.getSubdevid())
						&& Constants.list_RealTimeSurveyEntity.get(i).getSurveyType() == DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN) {
					for (int j = 0; j < Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.size(); ++j) {
						addEntryToShow(Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.get(j));
					}
					nTimer = 2;
					waitRefresh = true;
					nTimer2 = 2;
					waitRefresh2 = true;
					break;
				}
			}
			ivSurveyMember.setEnabled(false);
			tvSurveyMember.setEnabled(false);
		}else{
			// The response listener is installed before the first query is sent. Each record's
			// content is parsed as JSON into an event, and events the parser returns as null are
			// skipped.
			dataBase.setDataBaseRecordDetailResponse(new DataBaseUntil.DataBaseRecordDetailResponse() {
				@Override
				public void events(OnePageDetailRecord detailRecord) {
					checkTime = System.currentTimeMillis() - checkTime;
					Log.d("checkTime","setDataBaseRecordDetailResponse,0,checkTime="+checkTime);
					checkTime = System.currentTimeMillis();
					List<SurveyRecord> surveyRecord = detailRecord.getRecords();
					if (surveyRecord.size() > 0) {
						for (int i = 0; i < surveyRecord.size(); ++i) {
							SurveyRecord record = surveyRecord.get(i);
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(record.getContent());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							BloodOxygenEventEntity bloodO2 = EventJsonParse.EventJsonParse_BloodOxygen(jsonObject, 1);
							if (bloodO2 != null) {
								addEntryToShow(bloodO2);
							}
						}
					}
					checkTime = System.currentTimeMillis() - checkTime;
					Log.d("checkTime","setDataBaseRecordDetailResponse,1,checkTime="+checkTime);
					checkTime = System.currentTimeMillis();
					try {
						// While more pages remain at this log level, the next page is requested
						// with the same filters. reqObject is shared with queryDetail, so only
						// pageno changes.
						if (detailRecord.getPageNo() < detailRecord.getPageCount()) {
							reqObject.remove("pageno");
							reqObject.put("pageno", detailRecord.getPageNo()+1);	//page no start with 1
							String reqString = reqObject.toString();
							dataBase.queryRecordDetail(reqString);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					checkTime = System.currentTimeMillis() - checkTime;
					Log.d("checkTime","setDataBaseRecordDetailResponse,2,checkTime="+checkTime);
					checkTime = System.currentTimeMillis();
					// On the last page of a level (or when the level has no pages), shows the
					// summary of the highest-dbid record on the UI thread and then queries the
					// next log level. Levels 0, 1, 2 and 3 are therefore loaded one after another,
					// each starting again at page 1 via queryDetail.
					if(detailRecord.getPageNo() >= detailRecord.getPageCount()){
						FragmentActivity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (mlistQuery.size() > 0) {
										// mlistQuery is sorted by dbid, so its last element is the
										// record with the highest dbid.
										setEventDetail(mlistQuery.get(mlistQuery.size() - 1));
									}
								}catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						});

						if (curqueryloglevel < 3){
							++curqueryloglevel;
							queryDetail(curqueryloglevel);
						}
					}
					checkTime = System.currentTimeMillis() - checkTime;
					Log.d("checkTime","setDataBaseRecordDetailResponse,3,checkTime="+checkTime);
					checkTime = System.currentTimeMillis();
					// Schedules both refreshes three ticks out unless one is already pending, so a
					// steady stream of pages does not keep pushing an earlier refresh back.
					if (!waitRefresh) {
						nTimer = 3;
						waitRefresh = true;
					}
					if (!waitRefresh2) {
						nTimer2 = 3;
						waitRefresh2 = true;
					}

					checkTime = System.currentTimeMillis() - checkTime;
					Log.d("checkTime","setDataBaseRecordDetailResponse,4,checkTime="+checkTime);
					checkTime = System.currentTimeMillis();
				}
			});

			// Starts with log level 0, page 1.
			queryDetail(0);
		}

		// The initial texts come from the record passed in; the database path later replaces them
		// with the last loaded record.
		setSurveyMemberInfo(surveyMemberID);
		setEventDetail(mBloodOxygenEventEntity);

		// Member editing stays enabled only when a member is selected and
		// surveyRecordEditPowerCheck with 3 passes; in realtime mode it was already disabled
		// above.
		SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
		if (surveyMemberEntity == null
				|| Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 3) == false) {
			ivSurveyMember.setEnabled(false);
			tvSurveyMember.setEnabled(false);
		}

		// Needed for onCreateOptionsMenu to be called with the save menu.
		setHasOptionsMenu(true);

		// The web chart loads a bundled page, and onPageFinished releases the latch so that
		// waiting refreshLineChart threads can post.
		bloodOxygenDetailChartView = view.findViewById(R.id.view_blood_oxygen_chart);
		bloodOxygenDetailChartView.setUrl("file:///android_asset/EChartsModule/BloodOxygenDetailChart.html");
		bloodOxygenDetailChartView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				latch.countDown();
			}
		});



		// Results of tapping an element in the web chart arrive as a JSON string. They are handed
		// to checkElementHandle on its looper, which parses them and fills the second selection
		// panel.
		bloodOxygenDetailChartView.setOnCheckElementListener(result->{
			Message message = Message.obtain();
			message.obj = result;
			checkElementHandle.sendMessage(message);
		});

	}

	private ChartsWebView bloodOxygenDetailChartView;

	/**
	 * Resets every request field for the given log level (pageno 1, pagesize 200, starting from
	 * the record's startdbid) and submits it; the answer arrives in the listener set in initView.
	 * surveytype 3 matches the value the realtime receiver filters on.
	 */
	private void queryDetail(int loglevel){
		curqueryloglevel = loglevel;
		try {
			reqObject.put("dbid", mBloodOxygenEventEntity.getDbid());
			reqObject.put("surveytype", 3);
			reqObject.put("pageno", 1);
			reqObject.put("pagesize", 200);
			reqObject.put("surveymemberid", mBloodOxygenEventEntity.getSurveyMemberID());
			reqObject.put("subdevid", mBloodOxygenEventEntity.getSubdevid());
			reqObject.put("subdevuserid", mBloodOxygenEventEntity.getSubdevuserid());
			reqObject.put("loglevel", loglevel);

			reqObject.put("startdbid", mBloodOxygenEventEntity.getStartdbid());
			String reqString = reqObject.toString();
			Log.d("checkTime","setDataBaseRecordDetailResponse,queryDetail="+reqString);
			dataBase.queryRecordDetail(reqString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the summary texts from one record. When records are loaded, the time text spans the
	 * first to the last of them, which needs survey times of at least 19 characters because
	 * substring throws otherwise. For a yyyy-MM-dd HH:mm:ss time it reads MM-dd HH:mm:ss-HH:mm:ss.
	 * The data-source lookup and the duration texts need resources and are filled only while the
	 * fragment is added; otherwise the durations show dashes.
	 */
	private void setEventDetail(BloodOxygenEventEntity bloodOxygenEventEntity) throws NullPointerException {
		tvBloodOxygen.setText(""+ bloodOxygenEventEntity.getSaturation());
		if (mlistQuery.size() > 0){
			tvTime.setText(":"+mlistQuery.get(0).getSurveytime().substring(5, 19)
					+"-"+
					mlistQuery.get(mlistQuery.size() - 1).getSurveytime().substring(11, 19));
		}else {
			tvTime.setText(":"+bloodOxygenEventEntity.getSurveytime());
		}
		tvPulse.setText(""+bloodOxygenEventEntity.getPulserate());
		if (isAdded()) {
			// The returned request id is kept so that the later account-info broadcast for this
			// lookup can be matched.
			setDataSourceReqID = Constants.setDataSource(mContext, bloodOxygenEventEntity.getSavetype(), bloodOxygenEventEntity.getDevmodel(),
					bloodOxygenEventEntity.getSubdevid(), bloodOxygenEventEntity.getGuid(), ivDataSource, tvDataSource);

			tvKeepTime.setText("" + Constants.SecondsToTime(mContext,
					bloodOxygenEventEntity.getTotalrecordtime()));
			tvLessTime.setText("" + Constants.SecondsToTime(mContext,
					bloodOxygenEventEntity.getTotallesstime()));
		}else{
			tvKeepTime.setText("-----");
			tvLessTime.setText("-----");
		}
		tvFallCount.setText(""+bloodOxygenEventEntity.getTotalfallcount());
		tvFallAvg.setText(""+bloodOxygenEventEntity.getAvgfallcount());
		tvBloodOxygenAvg.setText(""+bloodOxygenEventEntity.getAvgsaturation());
		tvBloodOxygenMin.setText(""+bloodOxygenEventEntity.getMinsaturation());
		tvBloodOxygenPulseRateAvg.setText(""+bloodOxygenEventEntity.getAvgpulserate());

		// Reapplies the member header and level colors after new data has been shown.
		setSurveyMemberInfo(surveyMemberID);
	}

	/**
	 * Rebuilds all four native charts from mlistQuery, sampling it in groups so that about ten
	 * groups cover the span the saturation chart currently shows. It keeps the selection
	 * highlighted and schedules the visible window to be restored. It does nothing while detached
	 * or when no records are loaded.
	 */
	void setShowData() throws  NullPointerException{
		if (!isAdded()){
			return;
		}
		if (mlistQuery.size() == 0) {
			return;
		}
		// The visible x window is mapped to dbids via mlistShow, with both ends clamped to its
		// bounds. When nothing is visible or nothing has been shown yet, the whole query range is
		// used.
		int nXRange = (int) Math.ceil(mLineChart.getVisibleXRange());

		int nLowestX = (int) Math.floor(mLineChart.getLowestVisibleX());
		int nHighestX = (int) Math.ceil(mLineChart.getHighestVisibleX());

		Log.d("setShowData", "nXRange=" + nXRange);
		Log.d("setShowData", "nLowestX=" + nLowestX);
		Log.d("setShowData", "nHighestX=" + nHighestX);
		Log.d("setShowData", "mlistShow=" + mlistShow.size());
		Log.d("setShowData", "mlistQuery=" + mlistQuery.size());


		int startDBid = -1;
		int endDBid = -1;

		if (nXRange > 0 && mlistShow.size() > 0) {
			if (nLowestX < 0) {
				nLowestX = 0;
			} else if (nLowestX >= mlistShow.size()) {
				nLowestX = mlistShow.size() - 1;
			}
			startDBid = mlistShow.get(nLowestX).getDbid();
			if (nHighestX < 0) {
				nHighestX = 0;
			} else if (nHighestX >= mlistShow.size()) {
				nHighestX = mlistShow.size() - 1;
			}
			endDBid = mlistShow.get(nHighestX).getDbid();
		} else {
			if (mlistQuery.size() > 0) {
				startDBid = mlistQuery.get(0).getDbid();
				endDBid = mlistQuery.get(mlistQuery.size() - 1).getDbid();
			}
		}
		Log.d("setDataLineChart", "nStartDBID=" + startDBid);
		Log.d("setDataLineChart", "nEndDBID=" + endDBid);
		int nStart = -1;
		int nEnd = -1;
		int i;
		float avgOxygen;
		float avgPlusRate;
		int nMaxOxygen;
		int nMinOxygen;
		int nMaxPlusRate;
		int nMinPlusRate;
		BloodOxygenEventEntity bloodEntity;
		int nCountTemp;
		int nHigh;
		int nLow;
		int tag;

		// nStart ends as the last query index whose dbid is at most startDBid, and nEnd as the
		// first index whose dbid is at least endDBid. If nEnd stays below nStart, it becomes the
		// last index.
		for (i = 0; i < mlistQuery.size(); ++i) {
			bloodEntity = mlistQuery.get(i);
			if ((startDBid >= 0) && (endDBid >= 0)) {
				if (bloodEntity.getDbid() <= startDBid) {
					nStart = i;
				}
				if (bloodEntity.getDbid() >= endDBid) {
					if (nEnd < 0) {
						nEnd = i;
					}
				}
			}
			if ((nEnd >= 0) && (nStart >= 0)) {
				break;
			}
		}

		if (nEnd < nStart){
			nEnd = mlistQuery.size()-1;
		}
		nCountTemp = nEnd - nStart;

		// The group size is a tenth of the visible record count, at least 1. A window from query
		// index 40 to 290 gives 250 / 10 = 25 records per candle. A window of 9 records gives 0,
		// which is raised to 1, so every record is drawn.
		passCount = nCountTemp/10;
		if (passCount < 1){
			passCount = 1;
		}
		Log.d("setShowData", "passCount=" + passCount);

		mlistShow.clear();
		ArrayList<Entry> listOxygenTemp = new ArrayList<Entry>();
		ArrayList<Entry> listPulseTemp = new ArrayList<Entry>();
		ArrayList<CandleEntry> candleOxygenTemp = new ArrayList<CandleEntry>();
		ArrayList<CandleEntry> candlePulseRateTemp = new ArrayList<CandleEntry>();
		ArrayList<Entry> listOxygenTempCom = new ArrayList<Entry>();
		ArrayList<Entry> listPulseTempCom = new ArrayList<Entry>();
		int nAddIndex = 0;
		boolean bNeedAdd = true;
		// Groups start at multiples of passCount across the whole list, not only the visible part.
		// Each group covers indices i to min(i + passCount, size) - 1. The candle gets the group's
		// max and min, the combined line its mean, and the plain line charts the first record's
		// raw values; that first record is also the one added to mlistShow.
		for (i = 0; i < mlistQuery.size(); i += passCount) {
			bloodEntity = mlistQuery.get(i);

			nMaxOxygen = nMinOxygen = bloodEntity.getSaturation();
			nMaxPlusRate = nMinPlusRate = bloodEntity.getPulserate();
			avgOxygen = bloodEntity.getSaturation();
			avgPlusRate = bloodEntity.getPulserate();

			nHigh = Math.min(i + passCount, mlistQuery.size());
			nLow = i;
			for (int j = i + 1; j < nHigh; ++j) {
				tag = j;
				BloodOxygenEventEntity groupEntity = mlistQuery.get(tag);
				nMaxOxygen = Math.max(nMaxOxygen,  groupEntity.getSaturation());
				nMinOxygen = Math.min(nMinOxygen,  groupEntity.getSaturation());
				nMaxPlusRate = Math.max(nMaxPlusRate,  groupEntity.getPulserate());
				nMinPlusRate = Math.min(nMinPlusRate,  groupEntity.getPulserate());
				avgOxygen += (float) groupEntity.getSaturation();
				avgPlusRate += (float) groupEntity.getPulserate();
			}

			// Divides by the group's real length, so a short last group is averaged correctly.
			// With 7 records and passCount 3, the last group is index 6 alone and divides by 1.
			avgOxygen /= (float) (nHigh - nLow);
			avgPlusRate /= (float) (nHigh - nLow);

			if ((i % passCount) == 0) {
				Log.d("SetComRange", "Add,addIndex=" + nAddIndex+",nMaxOxygen="+nMaxOxygen+", nMinOxygen="+nMinOxygen);
				Log.d("SetComRange", "Add,addIndex=" + nAddIndex+",nMaxPlusRate="+nMaxPlusRate+", nMinPlusRate="+nMinPlusRate);
				// CandleEntry takes x, shadow high, shadow low, open and close. Here open is the
				// group maximum and close the minimum, which setAxis relies on when it reads the
				// range back.
				candleOxygenTemp.add(new CandleEntry(nAddIndex, nMaxOxygen + candleShadow, nMinOxygen - candleShadow,
						nMaxOxygen, nMinOxygen));
				candlePulseRateTemp.add(new CandleEntry(nAddIndex, nMaxPlusRate + candleShadow, nMinPlusRate - candleShadow,
						nMaxPlusRate, nMinPlusRate));

				listOxygenTempCom.add(new Entry(nAddIndex, avgOxygen));
				listPulseTempCom.add(new Entry(nAddIndex, avgPlusRate));
				listOxygenTemp.add(new Entry(nAddIndex, bloodEntity.getSaturation()));
				listPulseTemp.add(new Entry(nAddIndex, bloodEntity.getPulserate()));

				mlistShow.add(bloodEntity);
				++nAddIndex;

				// No extra point is needed when the last record already starts a group.
				if (i == mlistQuery.size()-1){
					bNeedAdd = false;
				}
			}
		}

		// Make sure the last record is always shown
		if (bNeedAdd){
			// The trailing record goes only into the plain line charts and mlistShow, not into the
			// candles. With 8 records and passCount 3, groups start at 0, 3 and 6, and record 7
			// becomes a fourth line point at x 3.
			bloodEntity = mlistQuery.get(mlistQuery.size() - 1);
			listOxygenTemp.add(new Entry(nAddIndex, bloodEntity.getSaturation()));
			listPulseTemp.add(new Entry(nAddIndex, bloodEntity.getPulserate()));
			mlistShow.add(bloodEntity);
			++nAddIndex;
		}

		Log.d("setShowData", "mlistShow=" + mlistShow.size());

		int nTag = -1;
		int nMinDiff = -1;
		int nStartTemp = -1;
		int nEndTemp = -1;

		// Finds, in the new mlistShow, the point nearest the last selected dbid and the indices
		// that now bound the previous visible window, using the same dbid rules as above.
		for (i = 0; i < mlistShow.size(); ++i) {
			bloodEntity = mlistShow.get(i);
			if (nSelectDBID >= 0) {
				if ((nMinDiff < 0) || (Math.abs(bloodEntity.getDbid() - nSelectDBID) < nMinDiff)) {
					nMinDiff = Math.abs(bloodEntity.getDbid() - nSelectDBID);
					nTag = i;
				}
			}
			if ((startDBid >= 0) && (endDBid >= 0)) {
				if (bloodEntity.getDbid() <= startDBid) {
					nStartTemp = i;
				}
				if (bloodEntity.getDbid() >= endDBid) {
					if (nEndTemp < 0) {
						nEndTemp = i;
					}
				}
			}
		}

		// Without a selection, the first point is highlighted.
		if (mlistShow.size() > 0) {
			if (nTag < 0) {
				nTag = 0;
			}
		}

		LineData data;
		LineDataSet set;
		// Existing data sets are updated in place so their styling stays; data sets are created
		// and styled only on the first rebuild.
		if ((mLineChart.getData() != null) &&
				(mLineChart.getData().getDataSetCount() > 0)) {
			set = (LineDataSet) mLineChart.getData().getDataSetByIndex(0);
			set.setValues(listOxygenTemp);
			set.notifyDataSetChanged();
			mLineChart.getData().notifyDataChanged();
			mLineChart.notifyDataSetChanged();
		}else {
			set = new LineDataSet(listOxygenTemp, getString(R.string.bloodoxygen));
			set.setDrawCircles(true);

			set.setAxisDependency(YAxis.AxisDependency.LEFT);
			Constants.SetLineDataSet(set, getResources().getColor(R.color.trend_blood_oxygen), false, true);

			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set);

			data = new LineData(dataSets);

			mLineChart.setData(data);
		}

		if (nTag >= 0) {
			// Highlights the point nearest the selection on data set 0.
			mLineChart.highlightValue(nTag, 0);
		}

		// At least 3 x units stay visible when zooming in.
		mLineChart.setVisibleXRangeMinimum(3);
		mLineChart.invalidate();

		if ((mLineChartPlusRate.getData() != null) &&
				(mLineChartPlusRate.getData().getDataSetCount() > 0)) {
			set = (LineDataSet) mLineChartPlusRate.getData().getDataSetByIndex(0);
			set.setValues(listPulseTemp);
			set.notifyDataSetChanged();
			mLineChartPlusRate.getData().notifyDataChanged();
			mLineChartPlusRate.notifyDataSetChanged();
		}else {
			set = new LineDataSet(listPulseTemp, getString(R.string.pulserate));
			set.setDrawCircles(true);

			set.setAxisDependency(YAxis.AxisDependency.LEFT);
			Constants.SetLineDataSet(set, getResources().getColor(R.color.trend_blood_oxygen_pulserate), false, true);

			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set);

			data = new LineData(dataSets);

			mLineChartPlusRate.setData(data);
		}

		if (nTag >= 0) {
			mLineChartPlusRate.highlightValue(nTag, 0);
		}

		mLineChartPlusRate.setVisibleXRangeMinimum(3);
		mLineChartPlusRate.invalidate();

		nXRange = (int) Math.ceil(mLineChart.getVisibleXRange());

		nLowestX = (int) Math.floor(mLineChart.getLowestVisibleX());
		nHighestX = (int) Math.ceil(mLineChart.getHighestVisibleX());

		Log.d("setShowData", "mlistShow=" + mlistShow.size());
		Log.d("setShowData", "nXRange=" + nXRange);
		Log.d("setShowData", "nLowestX=" + nLowestX);
		Log.d("setShowData", "nHighestX=" + nHighestX);
		Log.d("setShowData", "nStartShowX=" + nStartTemp);
		Log.d("setShowData", "nEndShowX=" + nEndTemp);

		// If the old window could not be found in the new list, the whole list is targeted. The
		// move is applied by the timer five ticks later.
		if ((nStartTemp < 0) || (nEndTemp < 0)) {
			nStartTemp = 0;
			nEndTemp = mlistShow.size();
		}
		if (nStartTemp >=0 && nEndTemp >= 0) {
			nMoveTimer = 5;
			nMoveStartX = nStartTemp;
			nMoveEndX = nEndTemp;
			waitMove = true;
		}

		CandleDataSet candleSet;
		// The combined data holds a candle set and a line set. Each is found by type and given the
		// new values.
		if ((mCombinedChartOxygen.getData() != null) &&
				(mCombinedChartOxygen.getData().getDataSetCount() > 0)) {
			candleSet = null;
			LineDataSet lineSet = null;
			CombinedData combinedData = mCombinedChartOxygen.getData();
			for (i = 0; i < combinedData.getDataSetCount(); ++i) {
				IBarLineScatterCandleBubbleDataSet dataSet = (IBarLineScatterCandleBubbleDataSet) combinedData.getDataSetByIndex(i);
				if (dataSet instanceof CandleDataSet){
					candleSet = (CandleDataSet) dataSet;
				}else if (dataSet instanceof LineDataSet){
					lineSet = (LineDataSet) dataSet;
				}
			}

			if (candleSet != null) {
				candleSet.setValues(candleOxygenTemp);
				candleSet.notifyDataSetChanged();
			}
			if (lineSet != null){
				lineSet.setValues(listOxygenTempCom);
				lineSet.notifyDataSetChanged();
			}

			mCombinedChartOxygen.getData().notifyDataChanged();
			mCombinedChartOxygen.notifyDataSetChanged();
		} else {
			CombinedData combinedData = new CombinedData();
			CandleDataSet candleDataSet;

			CandleData candleData = new CandleData();
			candleDataSet = new CandleDataSet(candleOxygenTemp, getResources().getString(R.string.oxygen));
			setCandleDateSetDefault(candleDataSet, getResources().getColor(R.color.trend_blood_oxygen));
			candleData.addDataSet(candleDataSet);
			// Candles are not highlightable, so taps on the combined charts select nothing.
			candleData.setHighlightEnabled(false);
			combinedData.setData(candleData);

			LineDataSet lineDataSet = new LineDataSet(listOxygenTempCom, getString(R.string.oxygen));

			lineDataSet.setDrawCircles(true);
			lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			Constants.SetLineDataSet(lineDataSet, getResources().getColor(R.color.trend_blood_oxygen), true, true);
			LineData lineData = new LineData(lineDataSet);
			combinedData.setData(lineData);
			mCombinedChartOxygen.setData(combinedData);
		}
		// The y range is recomputed from the candles on every rebuild.
		setAxis(mCombinedChartOxygen, mlistShow, candleOxygenTemp);
		mCombinedChartOxygen.setVisibleXRangeMinimum(3);
		mCombinedChartOxygen.invalidate();

		if ((mCombinedChartPlusRate.getData() != null) &&
				(mCombinedChartPlusRate.getData().getDataSetCount() > 0)) {
			candleSet = null;
			LineDataSet lineSet = null;
			CombinedData combinedData = mCombinedChartPlusRate.getData();
			for (i = 0; i < combinedData.getDataSetCount(); ++i) {
				IBarLineScatterCandleBubbleDataSet dataSet = (IBarLineScatterCandleBubbleDataSet) combinedData.getDataSetByIndex(i);
				if (dataSet instanceof CandleDataSet){
					candleSet = (CandleDataSet) dataSet;
				}else if (dataSet instanceof LineDataSet){
					lineSet = (LineDataSet) dataSet;
				}
			}

			if (candleSet != null) {
				candleSet.setValues(candlePulseRateTemp);
				candleSet.notifyDataSetChanged();
			}
			if (lineSet != null){
				lineSet.setValues(listPulseTempCom);
				lineSet.notifyDataSetChanged();
			}

			mCombinedChartPlusRate.getData().notifyDataChanged();
			mCombinedChartPlusRate.notifyDataSetChanged();
		} else {
			CombinedData combinedData = new CombinedData();
			CandleDataSet candleDataSet;

			CandleData candleData = new CandleData();
			candleDataSet = new CandleDataSet(candlePulseRateTemp, getResources().getString(R.string.pulserate));
			setCandleDateSetDefault(candleDataSet, getResources().getColor(R.color.trend_blood_oxygen_pulserate));
			candleData.addDataSet(candleDataSet);
			candleData.setHighlightEnabled(false);
			combinedData.setData(candleData);

			LineDataSet lineDataSet = new LineDataSet(listPulseTempCom, getString(R.string.pulserate));

			lineDataSet.setDrawCircles(true);
			lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			Constants.SetLineDataSet(lineDataSet, getResources().getColor(R.color.trend_blood_oxygen_pulserate), true, true);
			LineData lineData = new LineData(lineDataSet);
			combinedData.setData(lineData);
			mCombinedChartPlusRate.setData(combinedData);
		}
		setAxis(mCombinedChartPlusRate, mlistShow, candlePulseRateTemp);
		mCombinedChartPlusRate.setVisibleXRangeMinimum(3);
		mCombinedChartPlusRate.invalidate();
	}

    /**
     * An alternative line-chart rebuild that filters by log level instead of grouping: only
     * records whose loglevel is at most showlevel are drawn, one point each. The previous visible
     * window is mapped to the new indices as in setShowData, and tag only labels the log output.
     */
    void setDataLineChart(int showlevel, int retry, int tag){
		if (!isAdded()){
			return;
		}
		curshowloglevel = showlevel;
		int nXRange = (int) Math.ceil(mLineChart.getVisibleXRange());
		int nLowestX = (int) Math.floor(mLineChart.getLowestVisibleX());
		int nHighestX = (int) Math.ceil(mLineChart.getHighestVisibleX());

		Log.d("setDataLineChart", "Start,tag="+tag);
		Log.d("setDataLineChart", "nXRange="+nXRange);
		Log.d("setDataLineChart", "nLowestX="+nLowestX);
		Log.d("setDataLineChart", "nHighestX="+nHighestX);
		Log.d("setDataLineChart", "mlistShow="+mlistShow.size());
		Log.d("setDataLineChart", "mlistQuery="+mlistQuery.size());
		int startDBid = -1;
		int endDBid = -1;

		if (nXRange > 0 && mlistShow.size()>0){
			if (nLowestX < 0){
				nLowestX = 0;
			}else if (nLowestX >= mlistShow.size()){
				nLowestX = mlistShow.size()-1;
			}
			startDBid = mlistShow.get(nLowestX).getDbid();
			if (nHighestX < 0){
				nHighestX = 0;
			}else if (nHighestX >= mlistShow.size()){
				nHighestX = mlistShow.size()-1;
			}
			endDBid = mlistShow.get(nHighestX).getDbid();
		}else {
			if (mlistQuery.size() > 0) {
				startDBid = mlistQuery.get(0).getDbid();
				endDBid = mlistQuery.get(mlistQuery.size() - 1).getDbid();
			}
		}
		Log.d("setDataLineChart", "nStartDBID="+startDBid);
		Log.d("setDataLineChart", "nEndDBID="+endDBid);
		ArrayList<Entry> listOxygenTemp = new ArrayList<Entry>();
		ArrayList<Entry> listPulseTemp = new ArrayList<Entry>();
		int nCountTemp;
		BloodOxygenEventEntity bloodEntity;
		nCountTemp = mlistShow.size();
		mlistShow.clear();
		int nAddIndex = 0;
		int nTag = -1;
		int nMinDiff = -1;
		int nStartTemp = -1;
		int nEndTemp = -1;
		for (int i = 0; i < mlistQuery.size(); ++i) {
			bloodEntity = mlistQuery.get(i);
			if (showlevel < bloodEntity.getLoglevel() ){
				continue;
			}
			if ((startDBid >= 0) && (endDBid >= 0)) {
				if (nSelectDBID >= 0) {
					if ((nMinDiff < 0) || (Math.abs(bloodEntity.getDbid() - nSelectDBID) < nMinDiff)) {
						nMinDiff = Math.abs(bloodEntity.getDbid() - nSelectDBID);
						nTag = nAddIndex;
					}
				}
				if (bloodEntity.getDbid() <= startDBid) {
					nStartTemp = nAddIndex;
				}
				if (bloodEntity.getDbid() >= endDBid) {
					if (nEndTemp < 0) {
						nEndTemp = nAddIndex;
					}
				}
			}
			listOxygenTemp.add(new Entry(nAddIndex, bloodEntity.getSaturation()));
			listPulseTemp.add(new Entry(nAddIndex, bloodEntity.getPulserate()));
			mlistShow.add(bloodEntity);
			++nAddIndex;
		}

		// If the window's end was not found after its start, the window runs to the last drawn
		// point.
		if (nEndTemp < nStartTemp){
			nEndTemp = nAddIndex-1;
		}

		if (mlistShow.size() > 0) {
			if (nTag < 0) {
				nTag = 0;
			}
		}

		LineData data;
		LineDataSet set;
		if ((mLineChart.getData() != null) &&
				(mLineChart.getData().getDataSetCount() > 0)) {
			set = (LineDataSet) mLineChart.getData().getDataSetByIndex(0);
			set.setValues(listOxygenTemp);
			set.notifyDataSetChanged();
			mLineChart.getData().notifyDataChanged();
			mLineChart.notifyDataSetChanged();
		}else {
			set = new LineDataSet(listOxygenTemp, getString(R.string.bloodoxygen));
			set.setDrawCircles(true);

			set.setAxisDependency(YAxis.AxisDependency.LEFT);
			Constants.SetLineDataSet(set, getResources().getColor(R.color.trend_blood_oxygen), false, true);

			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set);

			data = new LineData(dataSets);

			mLineChart.setData(data);
		}

		if (nTag >= 0){
			mLineChart.highlightValue(nTag, 0);
		}

		mLineChart.setVisibleXRangeMinimum(3);
		mLineChart.invalidate();

		if ((mLineChartPlusRate.getData() != null) &&
				(mLineChartPlusRate.getData().getDataSetCount() > 0)) {
			set = (LineDataSet) mLineChartPlusRate.getData().getDataSetByIndex(0);
			set.setValues(listPulseTemp);
			set.notifyDataSetChanged();
			mLineChartPlusRate.getData().notifyDataChanged();
			mLineChartPlusRate.notifyDataSetChanged();
		}else {
			set = new LineDataSet(listPulseTemp, getString(R.string.pulserate));
			set.setDrawCircles(true);

			set.setAxisDependency(YAxis.AxisDependency.LEFT);
			Constants.SetLineDataSet(set, getResources().getColor(R.color.trend_blood_oxygen_pulserate), false, true);

			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set);

			data = new LineData(dataSets);

			mLineChartPlusRate.setData(data);
		}

		if (nTag >= 0){
			mLineChartPlusRate.highlightValue(nTag, 0);
		}

		mLineChartPlusRate.setVisibleXRangeMinimum(3);
		mLineChartPlusRate.invalidate();

		Log.d("setDataLineChart", "showlevel="+showlevel);

		nXRange = (int) Math.ceil(mLineChart.getVisibleXRange());
		nLowestX = (int) Math.floor(mLineChart.getLowestVisibleX());
		nHighestX = (int) Math.ceil(mLineChart.getHighestVisibleX());

		Log.d("setDataLineChart", "mlistShow="+mlistShow.size());
		Log.d("setDataLineChart", "nXRange="+nXRange);
		Log.d("setDataLineChart", "nLowestX="+nLowestX);
		Log.d("setDataLineChart", "nHighestX="+nHighestX);
		Log.d("setDataLineChart", "nStartShowX="+nStartTemp);
		Log.d("setDataLineChart", "nEndShowX="+nEndTemp);
		Log.d("setDataLineChart", "showlevel="+showlevel);

		if ((nStartTemp < 0) || (nEndTemp < 0)){
			nStartTemp = 0;
			nEndTemp = mlistShow.size();
		}
		// Switch to a finer or coarser log level when too few or too many points are visible
		--retry;
		// retry is decremented first, so a call with retry 1 never recurses and retry 3 allows at
		// most two level changes. Under 10 visible points moves to a higher level, which admits
		// more records; over 100 moves to a lower one. For example, level 1 showing 6 points with
		// retry 3 redraws at level 2 with retry 2.
		if (retry > 0) {
			if ((nStartTemp >= 0) && (nEndTemp >= 0)) {
				if ((nEndTemp - nStartTemp) < 10) {
					if (showlevel < 3) {
						setDataLineChart(showlevel + 1, retry, 2);
						return;
					}
				}else if ((nEndTemp - nStartTemp) > 100) {
					if (showlevel > 0) {
						setDataLineChart(showlevel - 1, retry, 3);
						return;
					}
				}
			}
		}

		// Only the final pass, the one that does not recurse, schedules the window move.
		if ((nStartTemp >=0) && (nEndTemp >= 0)) {
			nMoveTimer = 5;
			nMoveStartX = nStartTemp;
			nMoveEndX = nEndTemp;
			waitMove = true;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Adds the save menu to the activity's options menu; initView also inflates it into the
		// toolbar directly.
		inflater.inflate(R.menu.menu_save, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.save:{
				if (bRealTime){
					Constants.sendBroadRecorddetailExit(mContext);
				}else{
					SurveyMemberEntity surveyMemberEntity = Constants.findSurveyMember(surveyMemberID);
					BloodOxygenEventEntity bloodOxygenEventEntity = new BloodOxygenEventEntity();
					bloodOxygenEventEntity.setDbid(mBloodOxygenEventEntity.getDbid());
					bloodOxygenEventEntity.setLevel(level);
					bloodOxygenEventEntity.setSaturation(mBloodOxygenEventEntity.getSaturation());
					bloodOxygenEventEntity.setSubdevid(mBloodOxygenEventEntity.getSubdevid());
					bloodOxygenEventEntity.setSubdevuserid(mBloodOxygenEventEntity.getSubdevuserid());
					bloodOxygenEventEntity.setSurveyMemberID(mBloodOxygenEventEntity.getSurveyMemberID());
					if (Constants.RecordDisposed_BloodOxygen(mContext, bloodOxygenEventEntity, surveyMemberEntity, bRecover)) {
						Constants.sendBroadRecorddetailExit(mContext);
					}
				}
				break;
			}
		}
		// Every item, save included, is then passed on to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Opens the member picker with the current member preselected. On dismiss, if the dialog
		// reports a choice, the first chosen id replaces surveyMemberID and the header is
		// refreshed. Nothing is stored until save.
		if (v.getId() == R.id.iv_surveymember || v.getId() == R.id.tv_surveymember){
			ArrayList<Integer> surveyMemberIDs = new ArrayList<>();
			surveyMemberIDs.add(surveyMemberID);
			MulSelUserDialog dialog = new MulSelUserDialog(mContext, R.style.BottomDialogStyle, 3, surveyMemberIDs, 1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (dialog.bSet){
						if (dialog.mMulSelUserIDList.size()>0){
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
	 * Shows the avatar and nickname of the member with this dbid, leaving them unchanged if none
	 * matches. It then colors the result badge and the two main values with the text color of the
	 * blood-oxygen level entry for level. The result text needs resources, so it is set only while
	 * the fragment is added.
	 */
	private void setSurveyMemberInfo(int surveyMemberID){
		for (int i = 0; i < Constants.list_SurveyMember.size(); ++i) {
			if (Constants.getSurveyMember(i).getDbid() == surveyMemberID) {
				ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
				tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
				break;
			}
		}

		LevelInfo.LevelSetInfo levelInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN, level);
		if (levelInfo != null){
			if (isAdded()){
				tvResult.setText(getString(levelInfo.GetResultRes()));
			}
			tvResult.setBackground(Constants.getRoundRectDrawable(40,
					levelInfo.GetTextColor(), true, 10));
			tvBloodOxygen.setTextColor(levelInfo.GetTextColor());
			tvPulse.setTextColor(levelInfo.GetTextColor());
		}
	}

	// Keeps mlistQuery sorted by dbid
	private void addEntryToShow(BloodOxygenEventEntity bloodEntity) {
		// Inserts before the first element with a larger dbid, so equal dbids are all kept and a
		// new one lands after the existing ones. For example, dbids 3, 5, 9 plus a new 5 give 3,
		// 5, 5, 9. Each insert scans the list linearly.
		boolean bAdd = false;
		for (int i = 0; i < mlistQuery.size(); ++i) {
			if (mlistQuery.get(i).getDbid() > bloodEntity.getDbid()) {
				mlistQuery.add(i, bloodEntity);
				bAdd = true;
				break;
			}
		}
		if (bAdd == false) {
			mlistQuery.add(bloodEntity);
		}
	}

	/**
	 * Styles a line chart: no description, horizontal zoom only, a fixed left axis, and an x
	 * formatter reading mlistShow. The range is chosen by comparing the chart with mLineChart, so
	 * mLineChart must already be assigned: it gets 60 to 100, and any other chart 30 to 150.
	 */
	private void setTrendLineChartDefault(TrendLineChart lineChart){
		lineChart.getDescription().setEnabled(false);

		lineChart.setScaleYEnabled(false);
		lineChart.setDoubleTapToZoomEnabled(false);

		XAxis xAxis = lineChart.getXAxis();
		YAxis yAxisLeft = lineChart.getAxisLeft();
		YAxis yAxisRight = lineChart.getAxisRight();

		yAxisLeft.setDrawGridLines(false);
		if (lineChart == mLineChart)
		{
			yAxisLeft.setAxisMinimum((float)60);
			yAxisLeft.setAxisMaximum((float)100);
		}else {
			yAxisLeft.setAxisMinimum((float) 30);
			yAxisLeft.setAxisMaximum((float) 150);
		}
		yAxisLeft.setDrawGridLines(true);
		yAxisLeft.enableGridDashedLine(10, 10, 0);

		yAxisRight.setDrawGridLines(false);
		yAxisRight.setEnabled(false);


		xAxis.setLabelCount(4);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setGranularity(1f);
		xAxis.setDrawGridLines(false);

		// The formatter keeps this list object, which works because mlistShow is only ever cleared
		// and refilled.
		List<BloodOxygenEventEntity> finalListTemp = mlistShow;
		xAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getAxisLabel(float value, AxisBase axis) {
				int nTag = (int) value;
				int n = finalListTemp.size();
				if ((nTag >= 0) && (nTag < n)) {
					String timeString = finalListTemp.get(nTag).getSurveytime();
					// Keeps the text between the first '-' and the last ':', so a yyyy-MM-dd
					// HH:mm:ss time becomes MM-dd HH:mm. Times lacking either character are shown
					// unchanged, and x values outside mlistShow get an empty label.
					if ((timeString.length() > 0)
							&& (timeString.indexOf("-") > 0)
							&& (timeString.lastIndexOf(":") > 0)) {
						timeString = timeString.substring(timeString.indexOf("-") + 1, timeString.lastIndexOf(":"));
					}
					return timeString;
				}
				return "";
			}
		});

	}


	/**
	 * Maps the tapped x back to its mlistShow record and remembers its dbid for re-highlighting
	 * after rebuilds. It shows the record's time, its saturation as a float (97 shows as 97.0) and
	 * its pulse rate. An x at or past the end of the list is ignored.
	 */
	private void selectedValue1(Entry e, Highlight h) {
		int nTag = (int) e.getX();
		if (nTag >= mlistShow.size()){
			return;
		}
		BloodOxygenEventEntity bloodEntity = mlistShow.get(nTag);
		nSelectDBID = bloodEntity.getDbid();

		tvTimeSelect.setText(bloodEntity.getSurveytime());
		tvBloodOxygenSelect.setText(""+((float)bloodEntity.getSaturation()));
		tvBloodOxygenPulseRateSelect.setText(""+bloodEntity.getPulserate());
	}

	/**
	 * Fills the second selection panel from a web-chart selection. With more than one record, the
	 * time and both values are shown as ranges with one-decimal averages (96.47 shows as 96.5).
	 * With one record or fewer, the averages are hidden and the minimum oxygen and maximum pulse
	 * rate stand as the single values.
	 */
	private void selectedValue2(String startDate, String endDate, int nMaxOxygen, int nMinOxygen, int nMaxPlusRate, int nMinPlusRate, double avgOxygen, double avgPlusRate, int nCount) {
		if (nCount > 1){
			tvAverageOxygenSelect2.setVisibility(View.VISIBLE);
			tvAverageOxygenSelect2Key.setVisibility(View.VISIBLE);
			tvAveragePulserateSelect2.setVisibility(View.VISIBLE);
			tvAveragePulserateSelect2Key.setVisibility(View.VISIBLE);
			tvTimeSelect2.setText(startDate+"-"+endDate);
			tvOxygenSelect2.setText(nMinOxygen+"-"+nMaxOxygen);
			tvAverageOxygenSelect2.setText(String.format(Locale.CHINA, "%.1f",avgOxygen));
			tvPulserateSelect2.setText(nMinPlusRate + "-"+nMaxPlusRate);
			tvAveragePulserateSelect2.setText(String.format("%.1f",avgPlusRate));
		}else{
			tvAverageOxygenSelect2.setVisibility(View.GONE);
			tvAverageOxygenSelect2Key.setVisibility(View.GONE);
			tvAveragePulserateSelect2.setVisibility(View.GONE);
			tvAveragePulserateSelect2Key.setVisibility(View.GONE);
			tvTimeSelect2.setText(startDate);
			tvOxygenSelect2.setText(""+nMinOxygen);
			tvAverageOxygenSelect2.setText("");
			tvPulserateSelect2.setText(""+nMaxPlusRate);
			tvAveragePulserateSelect2.setText("");
		}

	}

	/**
	 * Common setup for both combined charts: drag and horizontal zoom only, extra side offsets,
	 * and the legend styled through Constants.SetLegend.
	 */
	private void setTrendCombinedChartDefault(CombinedChart combinedChart){
		combinedChart.setDrawGridBackground(false);
		combinedChart.setDrawBorders(false);

		// enable scaling and dragging
		combinedChart.setDragEnabled(true);
		combinedChart.setScaleEnabled(true);

		// enable touch gestures
		combinedChart.setTouchEnabled(true);

		combinedChart.setDescription(null);
		combinedChart.setExtraLeftOffset(10f);
		combinedChart.setExtraRightOffset(10f);
		Constants.SetLegend(combinedChart.getLegend());

		combinedChart.setScaleYEnabled(false);

		Constants.SetLegend(combinedChart.getLegend());

		combinedChart.setDoubleTapToZoomEnabled(false);
	}

	/**
	 * Uses one color with filled bodies for increasing, decreasing and neutral candles. Since open
	 * is the group maximum and close the minimum, the candle direction carries no meaning here.
	 */
	private void setCandleDateSetDefault(CandleDataSet candleDataSet, int nColor){

		candleDataSet.setDecreasingColor(nColor);
		candleDataSet.setIncreasingColor(nColor);
		candleDataSet.setNeutralColor(nColor);
		candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
		candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
		candleDataSet.setShadowColor(Color.DKGRAY);
		candleDataSet.setBarSpace(0.3f);
		candleDataSet.setValueTextSize(10f);
		candleDataSet.setDrawValues(false);
	}

	/**
	 * Sets the y bounds from the candles' positive minimum (close) and maximum (open), rounded
	 * outward to the next step and always at least one step beyond. The oxygen chart uses steps of
	 * 5 capped at 100; any other chart uses steps of 10.
	 */
	private void setAxis(CombinedChart combinedChart, final List<BloodOxygenEventEntity> finalListTemp, ArrayList<CandleEntry> candleEntry) {
		int nMax = -1;
		int nMin = -1;
		CandleEntry candle;
		int nTag = 0;
		for (nTag = 0; nTag < candleEntry.size(); ++nTag){
			candle = candleEntry.get(nTag);
			Log.d("SetComRange", "getLow="+candle.getClose()+",getHigh="+candle.getOpen());
			if ((candle.getClose() > 0) && ((nMin < 0) || (nMin > candle.getClose()))) {
				nMin = (int) candle.getClose();
			}
			if ((candle.getOpen() > 0) && ((nMax < 0) || (nMax < candle.getOpen()))) {
				nMax = (int) candle.getOpen();
			}
		}

		int nMin2;
		int nMax2;

		// Round the value range outwards to the next step
		if (combinedChart == mCombinedChartOxygen){
			// Oxygen examples: min 92 gives 90 and min 90 gives 85, while max 97 and max 95 both
			// give 100. With no candles, both values stay -1, and Java's remainder of -1 makes the
			// axis run from 0 to 5.
			int n = nMin%5;
			if (n == 0){
				n = 5;
			}
			nMin2 = nMin - n;
			n = nMax%5;
			if (n != 0){
				n = 5 - n;
			}else {
				n = 5;
			}
			nMax2 = Math.min(nMax+n, 100);
		}else {
			// Pulse examples: min 72 gives 70 and min 70 gives 60; max 88 gives 90 and max 90
			// gives 100. With no candles, the axis runs from 0 to 10.
			int n = nMin%10;
			if (n == 0){
				n = 10;
			}
			nMin2 = nMin - n;
			n = nMax%10;
			if (n != 0){
				n = 10 - n;
			}else {
				n = 10;
			}
			nMax2 = nMax + n;
		}

		Log.d("SetComRange", "nMin="+nMin2+",nMax="+nMax2);

		XAxis xAxis = combinedChart.getXAxis();
		YAxis yAxisLeft = combinedChart.getAxisLeft();
		YAxis yAxisRight = combinedChart.getAxisRight();

		yAxisLeft.setDrawGridLines(false);
		yAxisLeft.setAxisMinimum((float)nMin2);
		yAxisLeft.setAxisMaximum((float)nMax2);
		yAxisLeft.setGranularity((float) 1);
		// Y labels are shown as whole numbers.
		yAxisLeft.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.valueOf((int)value);
			}});

		yAxisRight.setDrawGridLines(false);
		yAxisRight.setEnabled(false);

		xAxis.setLabelCount(4);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setGranularity(1f);
		// Leaves one empty slot on each side of the candles: x runs from -1 to the candle count +
		// 1.
		xAxis.setAxisMaximum(candleEntry.size()+1);
		xAxis.setAxisMinimum(-1);
		xAxis.setDrawGridLines(false);

		// Same label rule as the line charts. It indexes mlistShow by candle x, which matches
		// because candle x values and mlistShow indices are assigned together in setShowData.
		xAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getAxisLabel(float value, AxisBase axis) {
				int nTag = (int) value;
				int n = finalListTemp.size();
				if ((nTag >= 0) && (nTag < n)){
					String timeString = finalListTemp.get(nTag).getSurveytime();
					if ((timeString.length() > 0)
							&& (timeString.indexOf("-")>0)
							&& (timeString.lastIndexOf(":")>0)) {
						timeString = timeString.substring(timeString.indexOf("-") + 1, timeString.lastIndexOf(":"));
					}
					return timeString;
				}
				return "";
			}
		});

	}

	@Override
	public void onDestroyView() {
		handlerTimer.removeCallbacks(runnableTimer);
		// Releases any refresh threads still waiting on the chart page.
		latch.countDown();
		if (mContext != null) {
			if (broadReceiver != null) {
				// unregister broadcast receiver
				mContext.unregisterReceiver(broadReceiver);
				broadReceiver = null;
			}
			if (bSurveyRecordModPost){
				if (Constants.waitSyncSurveyMemberID.size() > 0){
					Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
					intent.setPackage(mContext.getPackageName());	//显式广播
					mContext.sendBroadcast(intent);
				}
			}
		}
		super.onDestroyView();
	}

	/**
	 * Registers one receiver for realtime reports and account-info responses through
	 * Constants.registerAppReceiver. The null check prevents a second registration, and
	 * onDestroyView clears the field so the next view registers again.
	 */
	public void registerBroad(){
		if (broadReceiver == null) {
			// 注册广播接收器
			broadReceiver = new BroadReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1000);		//设置接收器的优先级，值越大优先级越高
			filter.addAction(Constants.BROAD_REALTIME_REPORT);
			filter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
			Constants.registerAppReceiver(mContext, broadReceiver, filter);
		}
	}

	/**
	 * Receives the two broadcasts registered in registerBroad and feeds them into the fragment's
	 * lists and widgets.
	 */
	public class BroadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Realtime reports are taken only for survey type 3, only in realtime mode, and only
			// for the open record's sub-device. A record with a nonzero start flag begins a new
			// series, so both lists are cleared first. Both refreshes are then scheduled two ticks
			// out.
			if (Constants.BROAD_REALTIME_REPORT.equals(intent.getAction())) {
				int nSurveyType = intent.getIntExtra("surveytype", 0);
				Log.d("BROAD_REALTIME_REPORT", "surveyType="+nSurveyType);
				if(nSurveyType != 3){
					return;
				}
				if (bRealTime){
					BloodOxygenEventEntity bloodEntity = intent.getParcelableExtra("surveyrecord");
					if (bloodEntity != null && bloodEntity.getSubdevid() == mBloodOxygenEventEntity.getSubdevid()) {
						if (bloodEntity.getStart() != 0) {
							mlistShow.clear();
							mlistQuery.clear();
						}
						addEntryToShow(bloodEntity);
						setEventDetail(bloodEntity);

						nTimer = 2;
						waitRefresh = true;

						nTimer2 = 2;
						waitRefresh2 = true;
					}
				}

			} else if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
				// Only the response to this screen's own setDataSource request (matching reqid)
				// updates the data-source widgets; unparsable text is logged.
				String strAccountInfo = intent.getStringExtra("account_info");
				try {
					JSONObject jsonObject = new JSONObject(strAccountInfo);
					if(jsonObject.has("reqid")&&jsonObject.getInt("reqid")==setDataSourceReqID) {
						Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, strAccountInfo,
								ivDataSource, tvDataSource);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Must be called before the view is created, because initView, the save action and the
	 * receiver all read these values. The logging dereferences the entity, so it must not be null.
	 */
	public void setData(boolean bRealTime, BloodOxygenEventEntity mBloodOxygenEventEntity, boolean bSurveyRecordModPost, boolean bRecover) {
		this.bRealTime = bRealTime;
		this.mBloodOxygenEventEntity = mBloodOxygenEventEntity;
		this.bSurveyRecordModPost = bSurveyRecordModPost;
		this.bRecover = bRecover;

		Log.d(TAG, "bRealTime=" + bRealTime);
		Log.d(TAG, "dbid=" + mBloodOxygenEventEntity.getDbid());
		Log.d(TAG, "surveymemberid=" + mBloodOxygenEventEntity.getSurveyMemberID());
		Log.d(TAG, "subdevid=" + mBloodOxygenEventEntity.getSubdevid());
		Log.d(TAG, "subdevuserid=" + mBloodOxygenEventEntity.getSubdevuserid());
	}

	/**
	 * Serializes all of mlistQuery, not only the displayed sample, and hands it to the web chart.
	 */
	private final Handler refreshLineChartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				bloodOxygenDetailChartView.refreshEchartsWithOption(toJSON(mlistQuery));
			}catch (NullPointerException e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Parses the web chart's selection. The record count is rawDataEndIndex minus
	 * rawDataStartIndex, so a start and end of 4 count as 0 and show the single-value layout. A
	 * missing key raises JSONException, which is logged, and the panel is left as it was.
	 */
	private final Handler checkElementHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject = null;
			String jsonStr = (String) msg.obj;
			try {
				jsonObject = new JSONObject(jsonStr);
				String date = jsonObject.getString("date");
				String endDate = jsonObject.getString("endDate");
				int maxOxygen = jsonObject.getInt("maxOxygen");
				int minOxygen = jsonObject.getInt("minOxygen");
				int maxPlusRate = jsonObject.getInt("maxPlusRate");
				int minPlusRate = jsonObject.getInt("minPlusRate");
				double averageOxygen = jsonObject.getDouble("averageOxygen");
				double averagePlusRate = jsonObject.getDouble("averagePlusRate");
				int dataStartIndex = jsonObject.getInt("rawDataStartIndex");
				int dataEndIndex = jsonObject.getInt("rawDataEndIndex");
				int count =  dataEndIndex - dataStartIndex;
				selectedValue2(date, endDate, maxOxygen, minOxygen, maxPlusRate, minPlusRate, averageOxygen, averagePlusRate, count);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Waits until the chart page has loaded, then refreshes it on the main thread.
	 */
	private void refreshLineChart(){

		// Each call starts a thread that blocks until the latch opens; once the latch has counted
		// down, later calls post immediately. An interrupt is logged and the refresh is posted
		// anyway.
		new Thread(()->{
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = refreshLineChartHandler.obtainMessage();
			refreshLineChartHandler.sendMessage(message);
		}).start();

	}

	/**
	 * Builds a JSON array with one object per event, in list order, holding date, pulserate and
	 * saturation. For example, one event with pulse 72 and saturation 97 gives
	 * [{"date":"<time>","pulserate":72,"saturation":97}], with the time string inserted as it is.
	 */
	public String toJSON(List<BloodOxygenEventEntity> oxygenEvents) throws NullPointerException {
		MyStringJoiner joiner = new MyStringJoiner(",", "[", "]");
		for (int i = 0; i < oxygenEvents.size(); ++i) {
			String filterRecord = ("{\"date\":\""+oxygenEvents.get(i).getSurveytime()+"\""+
					",\"pulserate\":"+oxygenEvents.get(i).getPulserate()+""+
					",\"saturation\":"+oxygenEvents.get(i).getSaturation()+"" +
					"}");
			joiner.add(filterRecord);
		}
		return joiner.toString();
	}


}
