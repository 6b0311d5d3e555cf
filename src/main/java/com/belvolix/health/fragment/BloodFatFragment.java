/*
 * Shows the latest blood-fat reading as a dashboard gauge with its value, level text and
 * measurement time, plus shortcuts to history, reminders and record editing. The host passes a
 * reading through setEntity or removes it through clearData. Both post a message to
 * mHandlerUpdate, whose handler calls setTextUpdate, and onResume posts the same message.
 * setTextUpdate returns early until the views exist, so an update sent before onCreateView is
 * drawn by the onResume post. Tapping the dashboard while a reading is held places one
 * OverviewEntity in the shared Constants.list_RecordDetailEntity and opens
 * RecordDetailViewPagerActivity on it.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.util.ArrayList;

/**
 * 血脂仪
 */
public class BloodFatFragment extends Fragment {
    private static final String TAG = "BloodFatFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Captured in initView and used by setTextUpdate to resolve the level string.
     */
    private Context context = null;
    RelativeLayout layoutDashboard;
    BloodPressureDashboardView mDashboardView;
    private TextView tvValue_Dashboard;
    private TextView tvTime_Dashboard;
    private TextView tvLevel_Dashboard;
    private TextView tvColor_Level2;
    private TextView tvColor_Level3;
    private LinearLayout layoutMeasure;
    private LinearLayout layoutReminder;
    private LinearLayout layoutEdit;

    /**
     * The reading on display; null means the gauge texts are shown blank.
     */
    private BloodFatEventEntity entity = null;
    public BloodFatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodFatFragment.
     */
    public static BloodFatFragment newInstance(String param1, String param2) {
        BloodFatFragment fragment = new BloodFatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public static BloodFatFragment newInstance() {
        BloodFatFragment fragment = new BloodFatFragment();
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
        View view = inflater.inflate(R.layout.fragment_blood_fat, container, false);

        initView(view);
        return view;
    }

    private void initView(View view) {
        context = this.getContext();
        layoutDashboard = (RelativeLayout)view.findViewById(R.id.layout_dashboard);
        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no reading, a tap on the dashboard does nothing.
                if(null != entity){
                    // The shared list is emptied first, so it holds only this record and index 0
                    // below points at it.
                    Constants.list_RecordDetailEntity.clear();
                    OverviewEntity en_bf = new OverviewEntity();
                    en_bf.setSurveytype(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT);
                    en_bf.setDbid(entity.getDbid());
                    en_bf.setSavetype(entity.getSavetype());
                    en_bf.setBloodFatEventEntity(entity);
                    // A nonzero end value marks the record as not real time; zero marks it as real
                    // time.
                    if(0 != entity.getEnd()){
                        en_bf.setRealTime(false);
                    }
                    else{
                        en_bf.setRealTime(true);
                    }
                    en_bf.setCustomRecordEntity(entity.getCustomRecordEntity());
                    en_bf.setSurveyRecordModPost(true);
                    Constants.list_RecordDetailEntity.add(en_bf);

                    Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                    // Opens the detail pager on the single entry just added.
                    intent.putExtra("recorddetail_selindex",0);
                    startActivity(intent);
                }
            }
        });

        ArrayList<LevelInfo.LevelSetInfo> setInfo = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT);//血脂
        mDashboardView =(BloodPressureDashboardView) view.findViewById(R.id.bloodfat_circle_view);
        // This is the same gauge setup as the sex-0 branch in setTextUpdate, so the gauge has it
        // before any reading arrives.
        int[] pattern = {450, 450};
        int[] color = {setInfo.get(2).GetTextColorRes(), setInfo.get(3).GetTextColorRes()};
        mDashboardView.initDash(0, pattern, color);

        tvLevel_Dashboard = (TextView)view.findViewById(R.id.tv_bloodfat_level);
        tvValue_Dashboard = (TextView)view.findViewById(R.id.tv_bloodfat_value);
        tvTime_Dashboard = (TextView)view.findViewById(R.id.tv_bloodfat_surveytime);

        tvColor_Level2 = (TextView)view.findViewById(R.id.tv_bloodfat_level2_color);
        tvColor_Level3 = (TextView)view.findViewById(R.id.tv_bloodfat_level3_color);

        // The two legend swatches use the same color resources (level entries 2 and 3) as the
        // gauge.
        tvColor_Level2.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(setInfo.get(2).GetTextColorRes()), true, 10));
        tvColor_Level3.setBackground(Constants.getRoundRectDrawable(40, getResources().getColor(setInfo.get(3).GetTextColorRes()), true, 10));

        layoutMeasure = (LinearLayout)view.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three shortcut listeners pass the same argument 13, so change them together.
                Constants.enterHistoryActivity(getContext(), 13);//血脂
            }
        });

        layoutReminder = (LinearLayout)view.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterSurveyReminderActivity(getContext(), 13);//血脂
            }
        });

        layoutEdit = (LinearLayout)view.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterRecordEditActivity(getContext(), 13);//血脂
            }
        });
    }


    /**
     * Safe to call before the views exist: the posted update does nothing until they are bound,
     * and onResume posts again.
     */
    public void setEntity(BloodFatEventEntity entity) {
        this.entity = entity;
        msgPostUpdate();
    }

    /**
     * After this, setTextUpdate writes empty strings to all three texts. Their text colors keep
     * whatever was last set.
     */
    public void clearData(){
        this.entity = null;
        msgPostUpdate();
    }

    /**
     * The update is queued rather than run inline. setTextUpdate then runs on the looper of the
     * thread that built this fragment, whichever thread calls this method.
     */
    public void msgPostUpdate(){
        Message msg = mHandlerUpdate.obtainMessage();
        mHandlerUpdate.sendMessage(msg);
    }

    private Handler mHandlerUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setTextUpdate();
        }
    };

    public void setTextUpdate(){
        // The views are null before onCreateView, so the update is skipped. The onResume post
        // refreshes them afterwards.
        if(null == tvLevel_Dashboard || null == tvValue_Dashboard || null == tvTime_Dashboard){
            return;
        }

        String mLevel = "";
        String strValue = "";
        String strTime = "";
        if(null != entity){
            // calc is stored in hundredths and shown as a double. For example, 523 gives "5.23",
            // and 500 gives "5.0".
            strValue = String.valueOf((((float)entity.getCalc()) / 100.0));
            strTime = entity.getSurveytime();
            SurveyMemberEntity currSurveyMemberEntity = Constants.getSelectedSurveyMember();//当前的测量人
            // The gauge is only reconfigured and moved when a member is selected and their sex is
            // 0 or 1. Otherwise it keeps its previous setup and angle.
            if(null != currSurveyMemberEntity){
                if(0 == currSurveyMemberEntity.getSex()){//男
                    ArrayList<LevelInfo.LevelSetInfo> setInfo = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT);//血脂
                    int[] pattern = {450, 450};
                    int[] color = {setInfo.get(2).GetTextColorRes(), setInfo.get(3).GetTextColorRes()};
                    mDashboardView.initDash(0, pattern, color);
                    mDashboardView.setAngle(entity.getCalc());
                }
                else if(1 == currSurveyMemberEntity.getSex()){//女
                    ArrayList<LevelInfo.LevelSetInfo> setInfo = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT);//血脂
                    // Sex 1 uses a {350, 350} pattern instead of {450, 450}, with the same colors.
                    // The angle receives the raw calc, not the divided value.
                    int[] pattern = {350, 350};
                    int[] color = {setInfo.get(2).GetTextColorRes(), setInfo.get(3).GetTextColorRes()};
                    mDashboardView.initDash(0, pattern, color);
                    mDashboardView.setAngle(entity.getCalc());
                }
            }
            Log.d(TAG, "getLevel()=" + entity.getLevel());
            // If no level entry matches, the level text stays empty and the text colors are left
            // unchanged.
            LevelInfo.LevelSetInfo findlevel = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT, entity.getLevel());//血脂
            if(null != findlevel){
                mLevel = context.getString(findlevel.GetResultRes());
                Log.d(TAG, "mLevel=" + mLevel);
                tvValue_Dashboard.setTextColor(findlevel.GetTextColor());
                tvLevel_Dashboard.setTextColor(findlevel.GetTextColor());
            }
        }

        // The texts are always written, so a null entity blanks them.
        tvLevel_Dashboard.setText(mLevel);
        tvValue_Dashboard.setText(strValue);
        tvTime_Dashboard.setText(strTime);
    }

    @Override
    public void onResume() {
        // Queues a refresh each time the fragment resumes, covering updates that arrived before
        // the views existed.
        msgPostUpdate();
        super.onResume();
    }
}
