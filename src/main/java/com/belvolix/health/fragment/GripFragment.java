/*
 * Shows the latest grip-strength measurement on a dashboard gauge with its level, value and time,
 * above a reference table of weak, average and strong grip ranges by age and sex. initView binds
 * the views, draws an initial gauge, builds the table from LevelInfo.LevelRange_Grip and wires
 * click handlers for the detail, history, reminder and edit screens. Callers hand in a record
 * through setEntity or clearData; both post a message to mHandlerUpdate so setTextUpdate redraws
 * on that handler's thread. onResume posts the same message, so the display is rebuilt whenever
 * the fragment returns. Tapping the dashboard opens the detail pager for the current record only.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.bin.david.form.data.format.title.TitleImageDrawFormat;
import com.bin.david.form.data.table.PageTableData;
import com.bin.david.form.utils.DensityUtils;
import com.belvolix.health.R;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.GripLevelEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.view.BloodPressureDashboardView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GripFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GripFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "GripFragment";

    private String mParam1;
    private String mParam2;

    /**
     * Table widget and its data model, both bound in initTable each time the view is created.
     */
    private SmartTable<GripLevelEntity> table;
    private PageTableData<GripLevelEntity> tableData;
    /**
     * Rows of the reference table, one per LevelRange_Grip constant, cleared and rebuilt on every
     * initTable call.
     */
    private List<GripLevelEntity> mTableDataList = new ArrayList<>();

    RelativeLayout layoutDashboard;

    private LinearLayout layoutMeasure;
    private LinearLayout layoutReminder;
    private LinearLayout layoutEdit;

    private BloodPressureDashboardView mDashboardView;

    private TextView tvLevel_Dashboard;
    private TextView tvValue_Dashboard;
    private TextView tvTime_Dashboard;

    /**
     * Level display info for the dynamometer; entries 1 to 3 supply the weak, normal and strong
     * colors and icons used by the gauge and the table headers.
     */
    private ArrayList<LevelInfo.LevelSetInfo> listColor;

    /**
     * Record currently shown. Null means an empty dashboard and makes dashboard taps do nothing.
     */
    private GripEventEntity entity = null;

    private Context         context = null;

    /**
     * Formats range bounds with exactly one decimal, e.g. 30 becomes 30.0.
     */
    DecimalFormat df = new DecimalFormat("0.0");

    public GripFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GripFragment.
     */
    public static GripFragment newInstance(String param1, String param2) {
        GripFragment fragment = new GripFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static GripFragment newInstance() {
        GripFragment fragment = new GripFragment();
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
        View view = inflater.inflate(R.layout.fragment_grip, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View view) {
        context = getContext();
        layoutDashboard = (RelativeLayout) view.findViewById(R.id.layout_dashboard);
        layoutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen reads Constants.list_RecordDetailEntity, so the list is
                // cleared and refilled with this single record, and index 0 is passed as the
                // selection.
                if (entity != null) {
                    Constants.list_RecordDetailEntity.clear();
                    OverviewEntity overview = new OverviewEntity();
                    overview.setSurveytype(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER);
                    overview.setDbid(entity.getDbid());
                    overview.setSavetype(entity.getSavetype());
                    overview.setGripEventEntity(entity);
                    // A record with a non-zero end value is treated as finished history and shown
                    // statically; an end of 0 marks it for live updates.
                    if (0 != entity.getEnd()) {
                        // 历史数据不动态刷新
                        overview.setRealTime(false);
                    } else {
                        overview.setRealTime(true);
                    }
                    overview.setCustomRecordEntity(entity.getCustomRecordEntity());
                    overview.setSurveyRecordModPost(true);
                    Constants.list_RecordDetailEntity.add(overview);
                    Intent intent = new Intent(getContext(), RecordDetailViewPagerActivity.class);
                    int recorddetail_selindex = 0;
                    intent.putExtra("recorddetail_selindex", recorddetail_selindex);
                    startActivity(intent);

                }
            }
        });

        tvLevel_Dashboard = (TextView)view.findViewById(R.id.tv_grip_level);
        tvValue_Dashboard = (TextView)view.findViewById(R.id.tv_grip_value);
        tvTime_Dashboard = (TextView)view.findViewById(R.id.tv_grip_surveytime);

        listColor = LevelInfo.GetLevelSetInfo(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER);
        mDashboardView = (BloodPressureDashboardView)view.findViewById(R.id.grip_circle_view);
        // Initial gauge segments and start value, kept until setTextUpdate redraws the gauge for a
        // record whose member has a known range.
        int[] displayLevelValue = {40, 120, 80};
        // Segment colors follow the level order weak, normal, strong, taken from entries 1 to 3.
        int[] colorSet = {
                listColor.get(1).GetTextColorRes(),
                listColor.get(2).GetTextColorRes(),
                listColor.get(3).GetTextColorRes()
        };
        mDashboardView.initDash(30,
                displayLevelValue,
                colorSet);
        tvLevel_Dashboard = (TextView)view.findViewById(R.id.tv_grip_level);
        tvValue_Dashboard = (TextView)view.findViewById(R.id.tv_grip_value);
        tvTime_Dashboard = (TextView)view.findViewById(R.id.tv_grip_surveytime);

        // 初始化表格
        initTable(view);

        layoutMeasure = (LinearLayout)view.findViewById(R.id.layout_measure_history);
        layoutMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Constants.enterHistoryActivity(getContext(), 6);
            }
        });
        layoutReminder = (LinearLayout)view.findViewById(R.id.layout_measure_reminder);
        layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterSurveyReminderActivity(getContext(), 6);
            }
        });
        layoutEdit = (LinearLayout)view.findViewById(R.id.layout_measure_edit);
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.enterRecordEditActivity(getContext(), 6);
            }
        });
    }

    private void initTable(View view) {
        table = (SmartTable)view.findViewById(R.id.table_view_grip);
        // 生成表格列信息
        mTableDataList.clear();
        // One row per LevelRange_Grip constant, in enum order. With a male range of 30 to 40 the
        // male cells read <30.0, 30.0 -40.0 and >40.0; the female cells are built the same way
        // from the female bounds.
        for (LevelInfo.LevelRange_Grip grip: LevelInfo.LevelRange_Grip.values()) {
            GripLevelEntity gripLevelEntity = new GripLevelEntity();
            gripLevelEntity.setAge(grip.getStartAge() + "-" + grip.getEndAge());
            gripLevelEntity.setMaleWeak("<" + df.format(grip.getStartValueMale()));
            gripLevelEntity.setMaleAvg(df.format(grip.getStartValueMale()) + " -" + df.format(grip.getEndValueMale()));
            gripLevelEntity.setMaleStrong(">" + df.format(grip.getEndValueMale()));
            gripLevelEntity.setFemaleWeak("<" + df.format(grip.getStartValueFemale()));
            gripLevelEntity.setFemaleAvg(df.format(grip.getStartValueFemale()) + " -" + df.format(grip.getEndValueFemale()));
            gripLevelEntity.setFemaleStrong(">" + df.format(grip.getEndValueFemale()));
            mTableDataList.add(gripLevelEntity);
        }
        // Used as the padding around each header icon in the title format below.
        int minPadding = DensityUtils.dp2px(getContext(), 15);
        Context context = getContext();

        //第一列
        Column columnAge = new Column<String>(context.getString(R.string.age), "age");
        columnAge.setAutoCount(false);
        columnAge.setAutoCount(false);
        columnAge.setMinWidth(150);
        // Fixing the age column keeps it pinned while the table scrolls sideways.
        columnAge.setFixed(true);

        //第二列（Male分组）
        Column columnMaleWeak = new Column<String>(context.getString(R.string.griplevel1_descri), "maleWeak");
        columnMaleWeak.setAutoCount(false);
        Column columnMaleAvg = new Column<String>(context.getString(R.string.griplevel2_descri), "maleAvg");
        columnMaleAvg.setAutoCount(false);
        Column columnMaleStrong = new Column<String>(context.getString(R.string.griplevel3_descri), "maleStrong");
        columnMaleStrong.setAutoCount(false);
        // The parent column groups the three male leaf columns under one header; each leaf's
        // second constructor argument names the GripLevelEntity field whose text it shows.
        Column columnMale = new Column(context.getString(R.string.male2), columnMaleWeak, columnMaleAvg, columnMaleStrong);

        //第三列（Female分组）
        Column columnFemaleWeak = new Column<String>(context.getString(R.string.griplevel1_descri), "femaleWeak");
        columnFemaleWeak.setAutoCount(false);
        Column columnFemaleAvg = new Column<String>(context.getString(R.string.griplevel2_descri), "femaleAvg");
        columnFemaleAvg.setAutoCount(false);
        Column columnFemaleStrong = new Column<String>(context.getString(R.string.griplevel3_descri), "femaleStrong");
        columnFemaleStrong.setAutoCount(false);
        Column columnFemale = new Column(context.getString(R.string.female2), columnFemaleWeak, columnFemaleAvg, columnFemaleStrong);

        //组装数据model
        tableData = new PageTableData<GripLevelEntity>("", mTableDataList, columnAge, columnMale, columnFemale);
        tableData.setShowCount(false);

        //填充table空余区域填充色
        table.getConfig().setCountBackground(new BaseBackgroundFormat(0xfff6f6f6));

        //设置顶部序列不显示（横向）
        table.getConfig().setShowXSequence(false);
        //设置左侧序列不显示（竖向）
        table.getConfig().setShowYSequence(false);
        table.getConfig().setShowTableTitle(false);
        //表格标题填充色
        table.getConfig().setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.gray_d7d7d7)));
        TitleImageDrawFormat titleFormat;
        tableData.setTitleDrawFormat(titleFormat = new TitleImageDrawFormat(minPadding, minPadding, 2, 10) {
            @Override
            protected Context getContext() {
                return context;
            }

            @Override
            protected int getResourceID(Column column) {
                // Only leaf columns get an icon, and both sexes share the same icon for the same
                // level; group headers and the age column return 0 for no icon resource.
                if (!column.isParent()) {
                    setDirection(0);
                    if (column == columnMaleWeak || column == columnFemaleWeak) {
                        return listColor.get(1).GetColorImage();
                    } else if(column == columnMaleAvg || column == columnFemaleAvg) {
                        return listColor.get(2).GetColorImage();
                    } else if(column == columnMaleStrong || column == columnFemaleStrong) {
                        return listColor.get(3).GetColorImage();
                    }
                }
                return 0;
            }
        });

        //隔行换背景色
        table.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {

            @Override
            public int getBackGroundColor(CellInfo cellInfo) {
                // Odd rows (1, 3, 5 and so on) get the gray fill and even rows return 0, giving
                // alternating stripes.
                return (cellInfo.row % 2 == 1) ? ContextCompat.getColor(context, R.color.gray_d7d7d7) : 0;
            }
        });
        table.setTableData(tableData);
    }

    /**
     * May be called before the view exists; the posted update then returns early, and onResume
     * posts another so the record still appears.
     */
    public void setEntity(GripEventEntity entity) {
        this.entity = entity;
        msgPostUpdate();
    }
    public void clearData() {
        this.entity = null;
        msgPostUpdate();
    }

    /**
     * Posting instead of calling setTextUpdate directly moves the redraw onto mHandlerUpdate's
     * thread, so callers on other threads can change the record.
     */
    public void msgPostUpdate() {
        Message message = mHandlerUpdate.obtainMessage();

        mHandlerUpdate.sendMessage(message);
    }
    /**
     * Created without a Looper, so messages run on the looper of the thread that constructs the
     * fragment. Every message, whatever its content, triggers one redraw.
     */
    private Handler mHandlerUpdate = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            setTextUpdate();
        }
    };
    public void setTextUpdate() {
        // Before onCreateView the text views are null, so nothing is drawn yet.
        if (null == tvLevel_Dashboard || null == tvValue_Dashboard || null == tvTime_Dashboard) {
            return;
        }
        String descri = "";
        String grip = "";
        String time = "";
        if (entity != null) {
            // Grip is stored in hundredths, so a stored 3550 displays as 35.5.
            grip = String.valueOf(entity.getGrip() / 100f);
            time = entity.getSurveytime();
            SurveyMemberEntity surveyMember = Constants.getSelectedSurveyMember();
            if (surveyMember != null) {
                // The gauge is rebuilt only when a member is selected and both range bounds are
                // positive; otherwise it keeps its previous segments.
                double[] preValue = LevelInfo.Level_Grip_Range(surveyMember.getAge(), surveyMember.getSex());
                if (preValue[0] > 0.0 && preValue[1] > 0.0) {
                    // The bounds are scaled by 100 to match the stored grip units and offset by
                    // 1000, the same value passed as initDash's first argument. A range of 25.0 to
                    // 35.0 gives segments of 1500, 1000 and 1500.
                    int[] displayLevelValue = {
                            (int)(preValue[0]*100 - 1000),
                            (int)((preValue[1] - preValue[0])*100),
                            (int)(preValue[0]*100 - 1000)
                    };
                    int[] colorSet = {
                            listColor.get(1).GetTextColorRes(),
                            listColor.get(2).GetTextColorRes(),
                            listColor.get(3).GetTextColorRes()
                    };
                    mDashboardView.initDash(1000,
                            displayLevelValue,
                            colorSet);
                    // The needle takes the raw stored grip in hundredths, the same units as the
                    // scaled segment values.
                    mDashboardView.setAngle(entity.getGrip());
                }
            }
            // Level wording and text color come from the record's level. With no matching level
            // info the description stays empty and the previous colors remain.
            LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER, entity.getLevel());
            if (levelSetInfo != null) {
                descri = context.getString(levelSetInfo.GetResultRes());
                tvValue_Dashboard.setTextColor(levelSetInfo.GetTextColor());
                tvLevel_Dashboard.setTextColor(levelSetInfo.GetTextColor());
            }
        }
        // With no record, all three fields are set to empty strings.
        tvLevel_Dashboard.setText(descri);
        tvValue_Dashboard.setText(grip);
        tvTime_Dashboard.setText(time);
    }

    @Override
    public void onResume() {
        // Refreshes on every resume, so a record set while the view was absent, or a change of
        // selected member, shows up.
        msgPostUpdate();
        super.onResume();
    }
}
