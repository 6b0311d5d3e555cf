/*
 * Shows one blood sugar reading on a colored gauge with its value, level text and survey time.
 * Below it sit a fixed reference table of the four level ranges and three rows that open the
 * history, reminder and record edit screens for measurement type 2. Callers pass a reading through
 * setEntity or remove it with clearData. Both calls, and onResume, only post a message; the
 * handler then runs setTextUpdate, which redraws from the current entity field. setTextUpdate does
 * nothing until onCreateView has found the three text views, so the repost in onResume shows any
 * reading set before then.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.draw.TextImageDrawFormat;
import com.bin.david.form.data.table.PageTableData;
import com.bin.david.form.utils.DensityUtils;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.BloodSugarLevelEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BloodSugarFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private static final String TAG = "BloodSugarFragment";

    public BloodSugarFragment() {
        // Required empty public constructor
    }

    private TextView tvLevel_Dashboard;
    private TextView tvValue_Dashboard;
    private TextView tvTime_Dashboard;
    private LinearLayout layoutMeasure;
    private LinearLayout layoutReminder;
    private LinearLayout layoutEdit;
    RelativeLayout layoutDashboard;
    /**
     * The reading on display, or null when there is none; read by the gauge click handler and by
     * setTextUpdate.
     */
    private BloodSugarEventEntity entity = null;

    private BloodPressureDashboardView mDashboardView;

    /**
     * Text colors captured at view creation so that clearing the reading can undo the level
     * coloring.
     */
    private ColorStateList defaultLevelColors;
    private ColorStateList defaultValueColors;

    private SmartTable<BloodSugarLevelEntity> table;
    private PageTableData<BloodSugarLevelEntity> tableData;
    private List<BloodSugarLevelEntity> mSugarTableDataList = new ArrayList<BloodSugarLevelEntity>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodSugarFragment.
     */
    public static BloodSugarFragment newInstance(String param1, String param2) {
        BloodSugarFragment fragment = new BloodSugarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment without arguments, so onCreate leaves both param fields null.
     */
    public static BloodSugarFragment newInstance() {
        BloodSugarFragment fragment = new BloodSugarFragment();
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
        View view = inflater.inflate(R.layout.fragment_blood_sugar, container, false);
        initView(view);
        return view;
    }

    private Context context = null;

    private void initView(View view){
        // Must be set before initTable runs, because initTable reads this field for the level
        // descriptions.
        context = getContext();
        mDashboardView = view.findViewById(R.id.bloodsugar_circle_view);
        layoutDashboard = view.findViewById(R.id.layout_dashboard);
        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the gauge opens the record detail only while a reading is shown.
                if(entity != null) {
                    Constants.jumpToRecordDetail_BloodSugar(getContext(), true, entity);
                }
            }
        });

        // Indexes 1 to 4 of this list line up with levels 1 to 4, both on the gauge and in the
        // table markers; index 0 is only the table marker's default.
        listColor = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE);

        // Starting gauge shown before any reading: four segments in level order, 30, 100, 60 and
        // 30 wide (220 in all), each in its level's color. setTextUpdate replaces them with
        // segments for the reading's survey state.
        int range[] = new int[]{30, 100, 60, 30};
        int color[] = new int[]{listColor.get(1).GetTextColorRes(), listColor.get(2).GetTextColorRes(), listColor.get(3).GetTextColorRes(), listColor.get(4).GetTextColorRes()};


        mDashboardView.initDash(30, range, color);

        tvLevel_Dashboard = (TextView)view.findViewById(R.id.tv_bloodsugar_level);
        tvValue_Dashboard = (TextView)view.findViewById(R.id.tv_bloodsugar_value);
        tvTime_Dashboard = (TextView)view.findViewById(R.id.tv_bloodsugar_surveytime);

        // Saved before any reading has recolored the texts.
        defaultLevelColors = tvLevel_Dashboard.getTextColors();
        defaultValueColors = tvValue_Dashboard.getTextColors();

        initTable(view);


        // All three rows pass the same type 2 to their screen openers, so the history, reminder
        // and edit screens open for the same measurement kind.
        layoutMeasure = view.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterHistoryActivity(getContext(),2);
            }
        });

        layoutReminder = view.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterSurveyReminderActivity(getContext(), 2);
            }
        });

        layoutEdit = view.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.enterRecordEditActivity(getContext(), 2);
            }
        });
    }

    private ArrayList<LevelInfo.LevelSetInfo> listColor;

    /**
     * Builds the static reference table: four rows, one per level, whose range texts are fixed
     * strings and whose descriptions come from string resources.
     */
    private void initTable(View view) {
        table = (SmartTable<BloodSugarLevelEntity>)view.findViewById(R.id.table_view_bloodsugar);
        mSugarTableDataList.clear();
        BloodSugarLevelEntity entity1 = new BloodSugarLevelEntity();
        entity1.setDescri(context.getString(R.string.bloodsugarlevel1_descri2));
        entity1.setRangFasting("< 4.1");
        entity1.setRangAc("< 4.1");
        entity1.setRangPc("< 4.3");
        mSugarTableDataList.add(entity1);
        BloodSugarLevelEntity entity2 = new BloodSugarLevelEntity();
        entity2.setDescri(context.getString(R.string.bloodsugarlevel2_descri2));
        entity2.setRangFasting("4.1-6.0");
        entity2.setRangAc("4.1-6.0");
        entity2.setRangPc("4.3-7.7");
        mSugarTableDataList.add(entity2);
        BloodSugarLevelEntity entity3 = new BloodSugarLevelEntity();
        entity3.setDescri(context.getString(R.string.bloodsugarlevel3_descri2));
        entity3.setRangFasting("6.0-6.9");
        entity3.setRangAc("6.0-6.9");
        entity3.setRangPc("7.7-11.0");
        mSugarTableDataList.add(entity3);
        BloodSugarLevelEntity entity4 = new BloodSugarLevelEntity();
        entity4.setDescri(context.getString(R.string.bloodsugarlevel4_descri));
        entity4.setRangFasting(">6.9");
        entity4.setRangAc(">6.9");
        entity4.setRangPc("11.0-15.0");
        mSugarTableDataList.add(entity4);

        int size = DensityUtils.dp2px(getContext(), 15);
        Context context = getContext();
        // First column shows each row's level description next to a 15 dp square color marker.
        Column<String> columnImage = new Column<>("", "descri", new TextImageDrawFormat<String>(size, size, 0, 1) {

            @Override
            protected Context getContext() {
                return context;
            }

            // Row position selects the color marker of the matching level
            @Override
            protected int getResourceID(String t, String value, int postion) {
                // Rows 0 to 3 take the markers of levels 1 to 4; any other row falls back to index
                // 0.
                switch (postion){
                    case 0:
                        return listColor.get(1).GetColorImage();
                    case 1:
                        return listColor.get(2).GetColorImage();
                    case 2:
                        return listColor.get(3).GetColorImage();
                    case 3:
                        return listColor.get(4).GetColorImage();
                }
                return listColor.get(0).GetColorImage();
            }
        });
        columnImage.setAutoCount(false);
        columnImage.setMinWidth(150);
        columnImage.setFixed(true);
        Column<String> column1 = new Column<>(context.getString(R.string.ac_breakfast), "rangFasting");
        column1.setAutoCount(false);

        Column<String> column2 = new Column<>(context.getString(R.string.ac), "rangAc");
        column2.setAutoCount(false);

        Column<String> column3 = new Column<>(context.getString(R.string.pc), "rangPc");
        column3.setAutoCount(false);


        tableData = new PageTableData<BloodSugarLevelEntity>("", mSugarTableDataList,
                columnImage,
                column1,
                column2,
                column3);

        tableData.setShowCount(false);
        table.getConfig().setCountBackground(new BaseBackgroundFormat(0xfff6f6f6));
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);
        table.getConfig().setShowTableTitle(false);
        table.getConfig().setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.gray_d7d7d7)));
        table.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>(){
            @Override
            public int getBackGroundColor(CellInfo cellInfo) {
                // Odd rows (the second and fourth) get gray; even rows return 0x000000, whose
                // alpha byte is zero, so they stay transparent.
                if (cellInfo.row%2 == 1){
                    return ContextCompat.getColor(context, R.color.gray_d7d7d7);
                }
                return 0x000000;
            }
        });
        table.setTableData(tableData);
    }

    /**
     * Stores the reading and queues a redraw; the views change later, when the handler runs, not
     * within this call.
     */
    public void setEntity(BloodSugarEventEntity entity){
        this.entity = entity;
        msgPostUpdate();
    }

    public void clearData(){
        // The posted update blanks the three texts, puts the needle back to 0 and restores the
        // default text colors. The dashboard keeps its last segments.
        entity = null;
        msgPostUpdate();
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the fragment; every message, whatever its content, just triggers setTextUpdate.
     */
    private Handler mHandlerUpdate = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            setTextUpdate();
        }
    };

    public void msgPostUpdate() {
        Message msg = mHandlerUpdate.obtainMessage();
        mHandlerUpdate.sendMessage(msg);
    }

    /**
     * Starts from empty strings, so with no reading all three texts end up blank.
     */
    public void setTextUpdate(){
        String sugarValue = "";
        String sugarLevel = "";
        String strTime = "";

        DecimalFormat df = new DecimalFormat("0.0");
        // Skipped until onCreateView has found the views; that message is then lost, and the
        // repost in onResume covers it.
        if(tvLevel_Dashboard != null && tvValue_Dashboard != null && tvTime_Dashboard != null) {
            if (entity != null) {
                // Concentration is stored in hundredths: 563 becomes 5.63 and prints as 5.6.
                sugarValue = df.format(entity.getConcentration()/100f);
                strTime = entity.getSurveytime();

                // Gauge segments follow the reading's survey state. range holds four limits, and
                // range1 turns them into segment widths, the first one measured from 20, the start
                // value passed to initDash. For example, limits 40, 60, 70, 110 give widths 20,
                // 20, 10, 40.
                int range[] = LevelInfo.Range_BloodSugar(entity.getSurveyState());

                int range1[] = new  int[]{range[0]-20, range[1]-range[0], range[2]-range[1], range[3]-range[2]};
                int color[] = new int[]{listColor.get(1).GetTextColorRes(), listColor.get(2).GetTextColorRes(), listColor.get(3).GetTextColorRes(), listColor.get(4).GetTextColorRes()};

                mDashboardView.initDash(20, range1, color);
                // Integer division drops the last digit: a concentration of 563 gives an angle of
                // 56.
                mDashboardView.setAngle(entity.getConcentration() / 10);

                LevelInfo.LevelSetInfo ls = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE, entity.getLevel());
                // An unknown level leaves the level text empty and keeps whatever colors the texts
                // already had.
                if(ls != null) {
                    sugarLevel = context.getString(ls.GetResultRes());
                    tvValue_Dashboard.setTextColor(ls.GetTextColor());
                    tvLevel_Dashboard.setTextColor(ls.GetTextColor());
                }
            } else {
                mDashboardView.setAngle(0);
                tvLevel_Dashboard.setTextColor(defaultLevelColors);
                tvValue_Dashboard.setTextColor(defaultValueColors);
            }
            tvLevel_Dashboard.setText(sugarLevel);
            tvValue_Dashboard.setText(sugarValue);
            tvTime_Dashboard.setText(strTime);
        }
    }

    @Override
    public void onResume() {
        // Posted before super.onResume; the redraw runs after this method returns, when the views
        // exist, so a reading set earlier is shown.
        msgPostUpdate();
        super.onResume();
    }
}
