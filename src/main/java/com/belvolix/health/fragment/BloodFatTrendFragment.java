/*
 * Draws a blood-fat trend chart in an ECharts page loaded from the app's assets, using the record
 * list held by the host BloodFatHistoryActivity. When the fragment becomes visible it raises a
 * flag, and a 100 ms polling runnable on the main thread picks the flag up. It then starts a
 * worker thread that waits for the chart page to finish loading. That thread sorts and groups the
 * records, averages each group into a JSON point and posts the array back to a main-thread
 * handler, which pushes it into the WebView. Taps on chart points return a record dbid, which this
 * class turns into a detail screen opened at the matching record.
 */
package com.belvolix.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodFatHistoryActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.echarts.ChartsWebView;
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.OverviewEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodFatTrendFragment extends Fragment {

    private static final String TAG = "BloodFatTrendFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ChartsWebView bloodFatChartView;

    /**
     * Set by setUserVisibleHint each time the fragment becomes visible and cleared by the polling
     * runnable after it starts a reload, so each visible transition causes at most one reload.
     */
    public boolean mBSetData = false;
    List<BloodFatEventEntity> mlistShow = new ArrayList<>();

    final boolean bShowAvg = false;

    Handler mHandler = new Handler();
    // Polls every 100 ms and reloads the chart data once the fragment became visible
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes before the flag check, so polling keeps running until
            // onDestroyView removes the callback.
            mHandler.postDelayed(this, 100);
            if(mBSetData) {
                setData();
                setData2();
                mBSetData = false;
            }
        }
    };
    /**
     * Counts down once when the chart page finishes loading, or when the view is destroyed; null
     * while no view exists. Worker threads block on it so chart options are never pushed into a
     * page that has not loaded yet.
     */
    private CountDownLatch latch;

    /**
     * Created during fragment construction, so it runs on that thread's looper; the worker thread
     * in SetBloodFatData2 posts here because the WebView may only be updated from that thread.
     */
    private final Handler refreshLineChartHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                JSONArray jsonArray = (JSONArray) msg.obj;
                int what = msg.what;
                Log.d("jsonArray,Refresh", jsonArray.toString());
                bloodFatChartView.refreshEchartsWithOption(jsonArray.toString());

            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * msg.what carries the dbid of the tapped chart point, as forwarded by the setGotoDetail
     * callback in initView.
     */
    private final Handler gotoDetailHandle = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (!isAdded()) return;
            // The cast assumes the host activity is BloodFatHistoryActivity.
            List<BloodFatEventEntity> bloodFatEventEntityList = ((BloodFatHistoryActivity)getContext()).getBloodFatEventEntityList();
            // The shared detail list is rebuilt in the activity list's order, so index g below is
            // also the page index in RecordDetailViewPagerActivity.
            Constants.list_RecordDetailEntity.clear();
            int g = -1;
            for (int i = 0; i < bloodFatEventEntityList.size(); i++) {
                OverviewEntity overviewEntity = new OverviewEntity();
                overviewEntity.setDbid(bloodFatEventEntityList.get(i).getDbid());
                overviewEntity.setSavetype(bloodFatEventEntityList.get(i).getSavetype());
                overviewEntity.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT);
                overviewEntity.setBloodFatEventEntity(bloodFatEventEntityList.get(i));
                overviewEntity.setCustomRecordEntity(bloodFatEventEntityList.get(i).getCustomRecordEntity());
                Constants.list_RecordDetailEntity.add(overviewEntity);

                // If several records share the dbid, the last one wins; if none match, g stays -1
                // and no screen opens.
                if (what == bloodFatEventEntityList.get(i).getDbid())
                    g = i;
            }
            if (isAdded() && (g != -1)) {
                Intent intentRecordDetail = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                intentRecordDetail.putExtra("recorddetail_selindex", g);
                startActivity(intentRecordDetail);
            }
        }
    };

    public BloodFatTrendFragment() {
        // Required empty public constructor
    }

    public static BloodFatTrendFragment newInstance(String param1, String param2) {
        BloodFatTrendFragment fragment = new BloodFatTrendFragment();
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            return;
        }
        mBSetData = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blood_fat_trend, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Polling stops first so no new worker thread can pick up the latch after it has been
        // released.
        mHandler.removeCallbacks(refreshRunnable);
        // latch is cleared before countDown, so a thread woken by it sees l != latch in setData2
        // and returns without building chart data for a view that is gone.
        CountDownLatch l = latch;
        latch = null;
        l.countDown();
        super.onDestroyView();
    }

    private void initView(View view) {
        // Each new view gets its own latch. pageLatch ties this page's load event to this latch
        // even after the field is replaced.
        latch = new CountDownLatch(1);
        final CountDownLatch pageLatch = latch;
        bloodFatChartView = view.findViewById(R.id.view_blood_fat_chart);
        bloodFatChartView.setUrl("file:///android_asset/EChartsModule/BloodFatChart.html");
        bloodFatChartView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLatch.countDown();
            }
        });
        bloodFatChartView.setGotoDetail(what -> {
            Message msg = gotoDetailHandle.obtainMessage();
            msg.what = what;
            gotoDetailHandle.sendMessage(msg);
        });
        mHandler.postDelayed(refreshRunnable, 100);
    }

    /**
     * Save types 0 and 1 are treated as measured readings; every other save type counts as custom.
     */
    public boolean isCustom(BloodFatEventEntity bloodFatEventEntity)
    {
        int save_type = bloodFatEventEntity.getSavetype();
        return save_type != 0 && save_type != 1;
    }

    /**
     * Averages entries nCount - nIndex through nCount - 1 of the list; both callers pass the list
     * size, so the whole group is used. Stored values are divided by count * 100; for example tc
     * values 520 and 480 sum to 1000, and 1000 / 200 gives 5.00. calc is rounded to one decimal
     * place and the other four to two. With no measured records, the item holds only the date and
     * any customs.
     */
    private JSONObject parseEntity(final List<BloodFatEventEntity> list, int nCount, int nIndex, String date) throws JSONException {
        List<CustomRecordEntity> customRecordEntityList = new ArrayList<>();

        JSONObject jsonItem = new JSONObject();
        int tc = 0, tg = 0, hdl = 0, ldl = 0, calc = 0;
        int count = 0;
        for (int i = nCount - nIndex; i < nCount; i++) {
            BloodFatEventEntity r = list.get(i);
            Log.d("jsonArray,Calc", "getSurveytime=" + r.getSurveytime() + ",getLdl()=" + r.getLdl() + "getCalc=" + r.getCalc());
            int save_type = r.getSavetype();
            if ((save_type != 0)
                    && (save_type != 1)) {
                // Only save type 2 contributes custom entries; other custom save types are left
                // out of both the averages and the customs array.
                if (save_type == 2) {
                    customRecordEntityList.add(r.getCustomRecordEntity());
                }
            } else {
                tc += r.getTc();
                tg += r.getTg();
                hdl += r.getHdl();
                ldl += r.getLdl();
                calc += r.getCalc();
                count++;
            }
        }
        jsonItem.put("date", date);
        if (count > 0) {
            double ntc = BigDecimal.valueOf(tc)
                    .divide(BigDecimal.valueOf((long) count * 100), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            double ntg = BigDecimal.valueOf(tg)
                    .divide(BigDecimal.valueOf((long) count * 100), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            double nhdl = BigDecimal.valueOf(hdl)
                    .divide(BigDecimal.valueOf((long) count * 100), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            double nldl = BigDecimal.valueOf(ldl)
                    .divide(BigDecimal.valueOf((long) count * 100), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            double ncalc = BigDecimal.valueOf(calc)
                    .divide(BigDecimal.valueOf((long) count * 100), 1, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            jsonItem.put("tc", ntc);
            jsonItem.put("tg", ntg);
            jsonItem.put("hdl", nhdl);
            jsonItem.put("ldl", nldl);
            jsonItem.put("calc", ncalc);
        }

        if(customRecordEntityList.size() > 0){
            jsonItem.put("customs", Constants.CustomToJSON(customRecordEntityList));
        }
        return jsonItem;
    }

    private void SetBloodFatData2(int offset) {
        List<BloodFatEventEntity> list = null;
        // The activity's records are copied into a new list, so the sort below reorders only the
        // copy.
        if (offset == 0) {
            BloodFatHistoryActivity activity = (BloodFatHistoryActivity) getActivity();
            if (activity == null) {
                return;
            }
            list = new ArrayList<>();
            list.addAll(activity.getBloodFatEventEntityList());
        }
        List<BloodFatEventEntity> listDay = new ArrayList<>();
        List<List<BloodFatEventEntity>> listDays = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();

        // Records are ordered by the survey time string and then by ascending dbid, so records
        // with equal times keep a stable order.
        Collections.sort(list, (o1, o2) -> {
            int nCompare = o1.getSurveytime().compareTo(o2.getSurveytime());
            if (nCompare == 0) {
                return o1.getDbid() - o2.getDbid();
            }
            return nCompare;
        });

        // Group consecutive non-custom records of the same day; custom records stay single
        String sdate = "";
        // A record joins the current group only if it has the same date, the group is non-custom
        // and the record is non-custom. For example A(day1, type 0), B(day1, type 1), C(day1, type
        // 2), D(day1, type 0) gives [A, B], [C], [D]: C breaks the group because it is custom, and
        // D starts a new one because bcustom is still true from C.
        int scount = 0;
        boolean bcustom = false;
        for (BloodFatEventEntity r : list) {
            // Characters 0 to 9 of the survey time are the grouping key.
            String date = r.getSurveytime().substring(0, 10);
            int count = 0;
            if ((sdate.compareTo(date) == 0) && (bcustom == isCustom(r)) && (!isCustom(r))) {
                count = 1;
            }

            if (count == 0) {
                // The empty sdate guard stops the first record from flushing an empty group.
                if (sdate.length() > 0 && (scount > 0)) {
                    listDays.add(listDay);
                    listDay = new ArrayList<>();
                }
                bcustom = isCustom(r);
                scount = 0;
                count = 1;
            }

            listDay.add(r);
            sdate = date;
            scount += count;
        }

        // The group still open when the loop ends is flushed here.
        if (sdate.length() > 0 && (scount > 0)) {
            listDays.add(listDay);
        }

        for (List<BloodFatEventEntity> day : listDays) {
            int lsize = day.size();
            if (lsize > 0) {
                // The chart label is the survey time of the group's first record minus its first
                // five characters.
                String date = day.get(0).getSurveytime().substring(5);
                try {
                    // Passing lsize for both counts averages the whole group.
                    JSONObject jsonItem = parseEntity(day, lsize, lsize, date);
                    jsonArray.put(jsonItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // This method runs on a worker thread, so the array goes to the main-thread handler rather
        // than straight to the WebView.
        Message msg = refreshLineChartHandler.obtainMessage();
        msg.what = offset;
        msg.obj = jsonArray;
        refreshLineChartHandler.sendMessage(msg);
    }

    private void SetBloodFatData(int offset) {
    }
    private void setData()
    {
        SetBloodFatData(0);
    }
    private void setData2()
    {
        // The latch is captured at call time. If the view is destroyed or recreated while waiting,
        // the field no longer matches and the thread exits.
        final CountDownLatch l = latch;
        new Thread(()->{
            try {
                l.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (l != latch) {
                return;
            }
            SetBloodFatData2(0);
        }).start();
    }
    /**
     * Returns the field itself, so callers share and can modify the same list instance.
     */
    public List<BloodFatEventEntity> getBloodFatEventEntityList()
    {
        return mlistShow;
    }
}
