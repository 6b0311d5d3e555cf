/*
 * Builds a per-day blood sugar table from the host activity's event list and shows it in a
 * SmartTable with level-colored cells and tap tips. A Handler tick every 100 ms checks mBSetData,
 * which setUserVisibleHint(true) raises, and on that tick setData rebuilds the rows, the columns,
 * the tip and the cell background format. setData groups adjacent events by their MM-dd date, sums
 * and counts readings for eight measurement states, and stores per day the averages, counts, the
 * last non-normal level and the raw events in one BloodSugarTableDataEntity. The tip and
 * background callbacks read mSugarTableDataList by row position, so that list and the column order
 * must stay in step with what the table draws.
 */
package com.belvolix.health.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.tip.MultiLineBubbleTip;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.PageTableData;
import com.belvolix.health.R;
import com.belvolix.health.activity.BloodSugarHistoryActivity;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.BloodSugarTableDataEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BloodSugarTableFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate; they stay null when the fragment was built with the
     * empty constructor and no arguments were set.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Found in initView during onCreateView; setData dereferences it, so a rebuild must not run
     * before the view exists.
     */
    private SmartTable<BloodSugarTableDataEntity> table;
    /**
     * Rebuild request read by the timer tick: true means setData runs on the next tick, after
     * which it is reset to false. It is public, so other code can request a rebuild the same way.
     */
    public boolean mBSetData = false;
    private PageTableData<BloodSugarTableDataEntity> tableData;
    /**
     * One entry per day, in table row order; setData clears and refills it, and the tip and
     * background callbacks index it with the table's row position.
     */
    private List<BloodSugarTableDataEntity> mSugarTableDataList = new ArrayList<>();

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed the
     * fragment; setData therefore runs on that thread, the same one that touches the views.
     */
    Handler mHandler = new Handler();

    /**
     * Polling task: it checks the rebuild flag every 100 ms for as long as it stays posted.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            // Reposting before the work keeps the polling going on every tick; it only stops when
            // onDestroyView removes the callbacks.
            mHandler.postDelayed(this, 100);
            if (mBSetData) {         // 需要更新数据
                setData();
                // Reset after the rebuild so one request produces one rebuild rather than one per
                // tick.
                mBSetData = false;
            }
        }
    };

    public BloodSugarTableFragment() {
        // Required empty public constructor
    }

    /*
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodSugarTableFragment.
     */
    public static BloodSugarTableFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so the framework can restore them when it recreates the
        // fragment with the empty constructor.
        BloodSugarTableFragment fragment = new BloodSugarTableFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their null default.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blood_sugar_table, container, false);

        // initView also starts the polling, so each new view starts its own timer chain.
        initView(view);

        return view;
    }

    /**
     * The removal here is the one place in this class that stops the polling; since r reposts
     * itself, leaving it would keep ticking after the view is gone, and a pending rebuild would
     * then run against a stale table.
     */
    @Override
    public void onDestroyView() {
        //在Fragment销毁的时候停止定时器
        mHandler.removeCallbacks(r);
        super.onDestroyView();
    }

    /**
     * Only the visible case requests a rebuild; becoming hidden leaves the table unchanged. The
     * actual work happens on the next tick, up to 100 ms later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mBSetData = true;
        }
    }

    /**
     * Binds the table view and starts the first tick; setData relies on the table field set here.
     */
    private void initView(View view) {
        // 血糖
        table = (SmartTable<BloodSugarTableDataEntity>) view.findViewById(R.id.table_view_blood_sugar);
        // 启动定时器
        mHandler.postDelayed(r, 100);
    }

    /**
     * Preconditions: the host activity must be a BloodSugarHistoryActivity returning a non-null
     * list, each survey time must be at least 19 characters in a "yyyy-MM-dd HH:mm:ss" style
     * layout, and events of the same day must be adjacent, because each event is compared only
     * with the date of the event before it.
     */
    private void setData() {
        // Cleared first so repeated rebuilds replace the rows instead of appending a second copy.
        mSugarTableDataList.clear();
        List<BloodSugarEventEntity> list = ((BloodSugarHistoryActivity) getActivity()).getBloodSugarEventEntityList();  // 血糖数据
        int nCount = list.size();
        // An empty value means no day has been started yet; the new-day branch uses its length to
        // skip flushing before the first day.
        String strLastDate = "";

        int nConcentration;
        // Per-day sums and counts for each measurement state; all of them are reset whenever a new
        // date starts.
        int nSugarSumFastingBreakfast = 0;  // 空腹
        int nSugarCountFastingBreakfast = 0;    // 空腹次数
        int nSugarSumPCBreakfast = 0;       // 餐后早餐
        int nSugarCountPCBreakfast = 0;         // 餐后早餐次数
        int nSugarSumACLunch = 0;   // 餐前午餐
        int nSugarCountACLunch = 0;         // 餐前午餐次数
        int nSugarSumPCLunch = 0;   // 餐后午餐
        int nSugarCountPCLunch = 0;         // 餐后午餐次数
        int nSugarSumACDinner = 0;
        int nSugarCountACDinner = 0;    // 餐前晚餐次数
        int nSugarSumPCDinner = 0;      // 餐后晚餐
        int nSugarCountPCDinner = 0;        // 餐后晚餐次数
        int nSugarSumQN = 0;
        int nSugarCountQN = 0;          // 夜间
        int nSugarSumRA = 0;
        int nSugarCountRA = 0;          // 随机
        // Each level starts normal and any non-normal reading overwrites it, so the last
        // non-normal reading of the day wins: levels low then high give high, while high then
        // normal keeps high.
        int nFastingLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL;  // 空腹
        int nPCBreakfastLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 餐后早餐
        int nACLunchLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 餐前午餐
        int nPCLunchLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 餐后午餐
        int nACDinnerLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 餐前晚餐
        int nPCDinnerLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 餐后晚餐
        int nQNLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 夜间
        int nRALevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 随机
        String strAvgFastingBreakfast; // 空腹
        String strAvgPCBreakfast; // 餐后早餐
        String strAvgACLunch; // 餐前午餐
        String strAvgPCLunch; // 餐后午餐
        String strAvgACDinner; // 餐前晚餐
        String strAvgPCDinner; // 餐后晚餐
        String strAvgQN; // 夜间
        String strAvgRA; // 随机

        // Pattern "0.00" forces two decimals and a leading zero, so 0.5 prints as "0.50" and 6 as
        // "6.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");    // 小数后两位有效

        // Stays null until the first event creates a row; the first event never flushes because
        // strLastDate is still empty, so the setters below never see null.
        BloodSugarTableDataEntity dayRow = null;
        for (int i = 0; i < nCount; i++) {  // 按日期
            BloodSugarEventEntity sugarEvent = list.get(i);
            int nSugarState = sugarEvent.getSurveyState();
            // Characters 5 to 9 give MM-dd and 11 to 18 give HH:mm:ss; the year is dropped, so the
            // same MM-dd from different years that sit next to each other merge into one row, and
            // a shorter string throws StringIndexOutOfBoundsException.
            String strDate = sugarEvent.getSurveytime().substring(5, 10);
            String strTime = sugarEvent.getSurveytime().substring(11, 19);
            // A date that differs from the previous event's date closes the current day; a date
            // that reappears later after another date starts a second row for it.
            if (strLastDate.compareTo(strDate) != 0) {  // 新的一天
                // Flushing the finished day happens here, before its counters are reset below.
                if (strLastDate.length() > 0) {     // 把上一日数据显示(非第一天)
                    if (nSugarCountFastingBreakfast > 0) {
                        // Concentrations are stored as hundredths, so the sum is divided by count
                        // times 100: readings 560 and 640 give 1200 / (2 * 100) = 6.00.
                        strAvgFastingBreakfast = decimalFormat.format((double) nSugarSumFastingBreakfast /
                                (double) (nSugarCountFastingBreakfast * 100));
                    } else {
                        // No reading for this state on that day leaves the cell blank.
                        strAvgFastingBreakfast = "";
                    }
                    if (nSugarCountPCBreakfast > 0) {
                        strAvgPCBreakfast = decimalFormat.format((double) nSugarSumPCBreakfast /
                                (double) (nSugarCountPCBreakfast * 100));
                    } else {
                        strAvgPCBreakfast = "";
                    }
                    if (nSugarCountACLunch > 0) {
                        strAvgACLunch = decimalFormat.format((double) nSugarSumACLunch /
                                (double) (nSugarCountACLunch * 100));
                    } else {
                        strAvgACLunch = "";
                    }
                    if (nSugarCountPCLunch > 0) {
                        strAvgPCLunch = decimalFormat.format((double) nSugarSumPCLunch /
                                (double) (nSugarCountPCLunch * 100));
                    } else {
                        strAvgPCLunch = "";
                    }
                    if (nSugarCountACDinner > 0) {
                        strAvgACDinner = decimalFormat.format((double) nSugarSumACDinner /
                                (double) (nSugarCountACDinner * 100));
                    } else {
                        strAvgACDinner = "";
                    }
                    if (nSugarCountPCDinner > 0) {
                        strAvgPCDinner = decimalFormat.format((double) nSugarSumPCDinner /
                                (double) (nSugarCountPCDinner * 100));
                    } else {
                        strAvgPCDinner = "";
                    }
                    if (nSugarCountQN > 0) {
                        strAvgQN = decimalFormat.format((double) nSugarSumQN /
                                (double) (nSugarCountQN * 100));
                    } else {
                        strAvgQN = "";
                    }
                    if (nSugarCountRA > 0) {
                        strAvgRA = decimalFormat.format((double) nSugarSumRA /
                                (double) (nSugarCountRA * 100));
                    } else {
                        strAvgRA = "";
                    }
                    // Counts are stored alongside the averages because the tip header and the
                    // background color both depend on them.
                    dayRow.setCount_fasting_breakfast(nSugarCountFastingBreakfast);    // 空腹次数
                    dayRow.setCount_pc_breakfast(nSugarCountPCBreakfast); // 餐后早餐次数
                    dayRow.setCount_ac_lunch(nSugarCountACLunch);  // 餐前午餐次数
                    dayRow.setCount_pc_lunch(nSugarCountPCLunch);       // 餐后午餐次数
                    dayRow.setCount_ac_dinner(nSugarCountACDinner); // 餐前晚餐次数
                    dayRow.setCount_pc_dinner(nSugarCountPCDinner); // 餐后晚餐次数
                    dayRow.setCount_qn(nSugarCountQN);         // 夜间次数
                    dayRow.setCount_ra(nSugarCountRA);         // 随机次数
                    // strLastDate still holds the finished day here; it is moved to the new date
                    // only after the row is added.
                    dayRow.setdate(strLastDate); // 日期
                    dayRow.setfasting_breakfast(strAvgFastingBreakfast);   // 空腹
                    dayRow.setpc_breakfast(strAvgPCBreakfast);   // 餐后早餐
                    dayRow.setac_lunch(strAvgACLunch);   // 餐前午餐
                    dayRow.setpc_lunch(strAvgPCLunch);   // 餐后午餐
                    dayRow.setac_dinner(strAvgACDinner);   // 餐前晚餐
                    dayRow.setpc_dinner(strAvgPCDinner);   // 餐后晚餐
                    dayRow.setqn(strAvgQN);     // 夜间
                    dayRow.setra(strAvgRA);     // 随机
                    dayRow.set_level_fasting_breakfast(nFastingLevel);   // 空腹
                    dayRow.set_level_pc_breakfast(nPCBreakfastLevel);   // 餐后早餐
                    dayRow.set_level_ac_lunch(nACLunchLevel);     // 餐前午餐
                    dayRow.set_level_pc_lunch(nPCLunchLevel);   // 餐后午餐
                    dayRow.set_level_ac_dinner(nACDinnerLevel);  // 餐前晚餐
                    dayRow.set_level_pc_dinner(nPCDinnerLevel);   // 餐后晚餐
                    dayRow.set_level_qn(nQNLevel);   // 夜间
                    dayRow.set_level_ra(nRALevel);     // 随机
                    // The finished row enters the list in the order days first appear in the event
                    // list.
                    mSugarTableDataList.add(dayRow);
                }

                // The new row is created while strLastDate still holds the previous date (or the
                // empty string for the first day); its real date is written by setdate when the
                // row is flushed.
                dayRow = new BloodSugarTableDataEntity(strLastDate);

                // From here on strLastDate is the day being accumulated.
                strLastDate = strDate;
                // Fresh counters for the new day, so no sums or levels carry over from the
                // previous one.
                nSugarSumFastingBreakfast = 0;  // 空腹
                nSugarCountFastingBreakfast = 0;    // 空腹次数
                nSugarSumPCBreakfast = 0;       // 餐后早餐
                nSugarCountPCBreakfast = 0;         // 餐后早餐次数
                nSugarSumACLunch = 0;   // 餐前午餐
                nSugarCountACLunch = 0;         // 餐前午餐次数
                nSugarSumPCLunch = 0;   // 餐后午餐
                nSugarCountPCLunch = 0;         // 餐后午餐次数
                nSugarSumACDinner = 0;
                nSugarCountACDinner = 0;    // 餐前晚餐次数
                nSugarSumPCDinner = 0;      // 餐后晚餐
                nSugarCountPCDinner = 0;        // 餐后晚餐次数
                nSugarSumQN = 0;
                nSugarCountQN = 0;              // 夜间次数
                nSugarSumRA = 0;
                nSugarCountRA = 0;              // 随机次数
                nFastingLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL;  // 正常(空腹)
                nPCBreakfastLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 正常(餐后早餐)
                nACLunchLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 正常(餐前午餐)
                nPCLunchLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 正常(餐后午餐)
                nACDinnerLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 正常(餐前晚餐)
                nPCDinnerLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 正常(餐后晚餐)
                nQNLevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 正常(夜间)
                nRALevel = LevelInfo.LEVEL_BLOODSUGAR_NORMAL; // 正常(随机)
            }

            // Integer hundredths, the same unit used for the sums and decoded by the division by
            // 100.
            nConcentration = sugarEvent.getConcentration(); // 血糖值
            // Exactly one branch can match; an event whose state matches none is not counted or
            // listed, though its date can still open a new row.
            if (LevelInfo.SURVEYSTATE_BLOODSUGAR_FASTING_BREAKFAST == nSugarState) {  // 空腹早餐
                nSugarCountFastingBreakfast++;  // 空腹次数
                nSugarSumFastingBreakfast += nConcentration;
                // The raw events are kept on the row so the tip can list each reading with its
                // time.
                dayRow.list_fasting_breakfast.add(sugarEvent);
                // 处理血糖等级
                if (sugarEvent.getLevel() != LevelInfo.LEVEL_BLOODSUGAR_NORMAL) {
                    nFastingLevel = sugarEvent.getLevel();
                }
            } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_BREAKFAST == nSugarState) {  // 餐后早餐
                nSugarCountPCBreakfast++;       // 餐后早餐次数
                nSugarSumPCBreakfast += nConcentration;
                dayRow.list_pc_breakfast.add(sugarEvent);
                // 处理血糖等级
                if (sugarEvent.getLevel() != LevelInfo.LEVEL_BLOODSUGAR_NORMAL) {
                    nPCBreakfastLevel = sugarEvent.getLevel();
                }
            } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_AC_LUNCH == nSugarState) {      // 餐前午餐
                nSugarCountACLunch++;           // 餐前午餐次数
                nSugarSumACLunch += nConcentration;
                dayRow.list_ac_lunch.add(sugarEvent);
                // 处理血糖等级
                if (sugarEvent.getLevel() != LevelInfo.LEVEL_BLOODSUGAR_NORMAL) {
                    nACLunchLevel = sugarEvent.getLevel();
                }
            } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_LUNCH == nSugarState) {        // 餐后午餐
                nSugarCountPCLunch++;       // 餐后午餐次数
                nSugarSumPCLunch += nConcentration;
                dayRow.list_pc_lunch.add(sugarEvent);
                // 处理血糖等级
                if (sugarEvent.getLevel() != LevelInfo.LEVEL_BLOODSUGAR_NORMAL) {
                    nPCLunchLevel = sugarEvent.getLevel();
                }
            } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_AC_DINNER == nSugarState) {        // 餐前晚餐
                nSugarCountACDinner++;  // 餐前晚餐次数
                nSugarSumACDinner += nConcentration;
                dayRow.list_ac_dinner.add(sugarEvent);
                // 处理血糖等级
                if (sugarEvent.getLevel() != LevelInfo.LEVEL_BLOODSUGAR_NORMAL) {
                    nACDinnerLevel = sugarEvent.getLevel();
                }
            } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_DINNER == nSugarState) {       // 餐后晚餐
                nSugarCountPCDinner++;      // 餐后晚餐次数
                nSugarSumPCDinner += nConcentration;
                dayRow.list_pc_dinner.add(sugarEvent);
                // 处理血糖等级
                if (sugarEvent.getLevel() != LevelInfo.LEVEL_BLOODSUGAR_NORMAL) {
                    nPCDinnerLevel = sugarEvent.getLevel();
                }
            } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_QN == nSugarState) {       // 夜间
                nSugarCountQN++;              // 夜间次数
                nSugarSumQN += nConcentration;
                dayRow.list_qn.add(sugarEvent);
                // 处理血糖等级
                if (sugarEvent.getLevel() != LevelInfo.LEVEL_BLOODSUGAR_NORMAL) {
                    nQNLevel = sugarEvent.getLevel();
                }
            } else if (LevelInfo.SURVEYSTATE_BLOODSUGAR_RA == nSugarState) {       // 随机
                nSugarCountRA++;              // 随机次数
                nSugarSumRA += nConcentration;
                dayRow.list_ra.add(sugarEvent);
                // 处理血糖等级
                if (sugarEvent.getLevel() != LevelInfo.LEVEL_BLOODSUGAR_NORMAL) {
                    nRALevel = sugarEvent.getLevel();
                }
            }
        }

        // Flushes the last day, which the loop never reaches because no later date follows it; if
        // that day has no event in the eight states it is dropped, and an empty event list adds
        // nothing here.
        if ((nSugarCountFastingBreakfast > 0) ||
                (nSugarCountPCBreakfast > 0) ||
                (nSugarCountACLunch > 0) ||
                (nSugarCountPCLunch > 0) ||
                (nSugarCountACDinner > 0) ||
                (nSugarCountPCDinner > 0) ||
                (nSugarCountQN > 0) ||
                (nSugarCountRA > 0)) {
            // 空腹
            if (nSugarCountFastingBreakfast > 0) {
                // Same averaging as in the loop: sum divided by count times 100, formatted to two
                // decimals.
                strAvgFastingBreakfast = decimalFormat.format((double) nSugarSumFastingBreakfast /
                (double) (nSugarCountFastingBreakfast * 100));
            } else {
                strAvgFastingBreakfast = "";
            }
            // 餐后早餐
            if (nSugarCountPCBreakfast > 0) {
                strAvgPCBreakfast = decimalFormat.format((double) nSugarSumPCBreakfast /
                (double) (nSugarCountPCBreakfast * 100));
            } else {
                strAvgPCBreakfast = "";
            }
            // 餐前午餐
            if (nSugarCountACLunch > 0) {
                strAvgACLunch = decimalFormat.format((double) nSugarSumACLunch /
                (double) (nSugarCountACLunch * 100));
            } else {
                strAvgACLunch = "";
            }
            // 餐后午餐
            if (nSugarCountPCLunch > 0) {
                strAvgPCLunch = decimalFormat.format((double) nSugarSumPCLunch /
                (double) (nSugarCountPCLunch * 100));
            } else {
                strAvgPCLunch = "";
            }
            // 餐前晚餐
            if (nSugarCountACDinner > 0) {
                strAvgACDinner = decimalFormat.format((double) nSugarSumACDinner /
                (double) (nSugarCountACDinner * 100));
            } else {
                strAvgACDinner = "";
            }
            // 餐后晚餐
            if (nSugarCountPCDinner > 0) {
                strAvgPCDinner = decimalFormat.format((double) nSugarSumPCDinner /
                (double) (nSugarCountPCDinner * 100));
            } else {
                strAvgPCDinner = "";
            }
            // 夜间
            if (nSugarCountQN > 0) {
                strAvgQN = decimalFormat.format((double) nSugarSumQN /
                (double) (nSugarCountQN * 100));
            } else {
                strAvgQN = "";
            }
            // 随机
            if (nSugarCountRA > 0) {
                strAvgRA = decimalFormat.format((double) nSugarSumRA /
                (double) (nSugarCountRA * 100));
            } else {
                strAvgRA = "";
            }

            dayRow.setCount_fasting_breakfast(nSugarCountFastingBreakfast);    // 空腹次数
            dayRow.setCount_pc_breakfast(nSugarCountPCBreakfast); // 餐后早餐次数
            dayRow.setCount_ac_lunch(nSugarCountACLunch);  // 餐前午餐次数
            dayRow.setCount_pc_lunch(nSugarCountPCLunch);       // 餐后午餐次数
            dayRow.setCount_ac_dinner(nSugarCountACDinner); // 餐前晚餐次数
            dayRow.setCount_pc_dinner(nSugarCountPCDinner); // 餐后晚餐次数
            dayRow.setCount_qn(nSugarCountQN);         // 夜间次数
            dayRow.setCount_ra(nSugarCountRA);         // 随机次数
            // strLastDate holds the last day seen, since no newer date followed it.
            dayRow.setdate(strLastDate); // 日期
            dayRow.setfasting_breakfast(strAvgFastingBreakfast);   // 空腹
            dayRow.setpc_breakfast(strAvgPCBreakfast);   // 餐后早餐
            dayRow.setac_lunch(strAvgACLunch);   // 餐前午餐
            dayRow.setpc_lunch(strAvgPCLunch);   // 餐后午餐
            dayRow.setac_dinner(strAvgACDinner);   // 餐前晚餐
            dayRow.setpc_dinner(strAvgPCDinner);   // 餐后晚餐
            dayRow.setqn(strAvgQN);     // 夜间
            dayRow.setra(strAvgRA);     // 随机
            dayRow.set_level_fasting_breakfast(nFastingLevel);   // 空腹
            dayRow.set_level_pc_breakfast(nPCBreakfastLevel);   // 餐后早餐
            dayRow.set_level_ac_lunch(nACLunchLevel);     // 餐前午餐
            dayRow.set_level_pc_lunch(nPCLunchLevel);   // 餐后午餐
            dayRow.set_level_ac_dinner(nACDinnerLevel);  // 餐前晚餐
            dayRow.set_level_pc_dinner(nPCDinnerLevel);   // 餐后晚餐
            dayRow.set_level_qn(nQNLevel);   // 夜间
            dayRow.set_level_ra(nRALevel);     // 随机

            mSugarTableDataList.add(dayRow);
        }
        // With no rows at all, a single row with an empty date is added so the table still has
        // content to draw.
        if (mSugarTableDataList.size() == 0) {
            dayRow = new BloodSugarTableDataEntity("");
            mSugarTableDataList.add(dayRow);
        }
        // The second argument names the entity field the column reads, so it must match the field
        // names in BloodSugarTableDataEntity; auto-count is off together with setShowCount(false)
        // below, so no totals row appears.
        Column<String> dateColumn = new Column<>(getResources().getString(R.string.date), "date");
        dateColumn.setAutoCount(false);     // 不自动统计
        dateColumn.setMinWidth(150);
        // Fixing the date column keeps it on screen while the other columns scroll horizontally.
        dateColumn.setFixed(true);          // 冻结
        Column<String> fastingColumn_breakfast = new Column<>(getResources().getString(R.string.ac_breakfast), "fasting_breakfast");  // 空腹(早餐)
        fastingColumn_breakfast.setAutoCount(false);
        Column<String> pcColumn_breakfast = new Column<>(getResources().getString(R.string.after), "pc_breakfast");                      // 餐后(早餐)
        pcColumn_breakfast.setAutoCount(false);
        Column<String> acColumn_lunch = new Column<>(getResources().getString(R.string.before), "ac_lunch");                              // 餐前(午餐)
        acColumn_lunch.setAutoCount(false);
        Column<String> pcColumn_lunch = new Column<>(getResources().getString(R.string.after), "pc_lunch");                               // 餐后(午餐)
        pcColumn_lunch.setAutoCount(false);
        Column<String> acColumn_dinner = new Column<>(getResources().getString(R.string.before), "ac_dinner");                              // 餐前(晚餐)
        acColumn_dinner.setAutoCount(false);
        Column<String> pcColumn_dinner = new Column<>(getResources().getString(R.string.after), "pc_dinner");                               // 餐后(晚餐)
        pcColumn_dinner.setAutoCount(false);
        Column<String> qnColumn = new Column<>(getResources().getString(R.string.qn), "qn");                                                // 夜间
        qnColumn.setAutoCount(false);
        Column<String> raColumn = new Column<>(getResources().getString(R.string.ra), "ra");                                                // 随机
        raColumn.setAutoCount(false);
        // 复合标题
        Column<String> breakfastColumn = new Column<>(getResources().getString(R.string.breakfast), fastingColumn_breakfast, pcColumn_breakfast);
        Column<String> lunchColumn = new Column<>(getResources().getString(R.string.lunch), acColumn_lunch, pcColumn_lunch);
        Column<String> dinnerColumn = new Column<>(getResources().getString(R.string.dinner), acColumn_dinner, pcColumn_dinner);
        // Column order here fixes the col indices: date 0, breakfast 1 and 2, lunch 3 and 4,
        // dinner 5 and 6, qnColumn 7, raColumn 8; reordering the columns without updating the
        // background switch colors the wrong cells.
        tableData = new PageTableData<>(getResources().getString(R.string.bloodsugar), mSugarTableDataList, dateColumn, breakfastColumn, lunchColumn, dinnerColumn, qnColumn, raColumn);

        tableData.setShowCount(false);
        // 不显示横向和纵向序号
        table.getConfig().setCountBackground(new BaseBackgroundFormat(0xFFF6F6F6)).setShowXSequence(false).setShowYSequence(false);
        // White text is drawn on the tinted bubble set up below.
        FontStyle fontStyle = new FontStyle();
        fontStyle.setTextColor(getResources().getColor(android.R.color.white));
        // The bubble needs a context, taken from the host activity with the same cast used for the
        // event list.
        MultiLineBubbleTip<Column> tip = new MultiLineBubbleTip<Column>((BloodSugarHistoryActivity) getActivity(), R.mipmap.round_rect, R.mipmap.triangle, fontStyle) {
            @Override
            public boolean isShowTip(Column cellColumn, int pos) {
                // Columns are matched by object identity, so only the eight value columns show a
                // tip; the date column and the group headers do not.
                return cellColumn ==  fastingColumn_breakfast || cellColumn == pcColumn_breakfast || cellColumn == acColumn_lunch || cellColumn == pcColumn_lunch || cellColumn == acColumn_dinner || cellColumn == pcColumn_dinner || cellColumn == qnColumn || cellColumn == raColumn;
            }
            @Override
            public String[] format(Column cellColumn, int pos) {
                // pos is the row position, which lines up with mSugarTableDataList because the
                // table was given this same list.
                BloodSugarTableDataEntity tableItem = mSugarTableDataList.get(pos);
                String strState = "";
                List<BloodSugarEventEntity> list = null;
                int nCount = 0;
                // Each branch picks the label, count and raw events of one state; if none matches,
                // nCount stays 0 and the no-record text is shown.
                if (cellColumn == fastingColumn_breakfast) {
                    strState = getResources().getString(R.string.ac_breakfast);
                    nCount = tableItem.getCount_fasting_breakfast();
                    list = tableItem.list_fasting_breakfast;
                } else if (cellColumn == pcColumn_breakfast) {
                    strState = getResources().getString(R.string.pc_breakfast);
                    nCount = tableItem.getCount_pc_breakfast();
                    list = tableItem.list_pc_breakfast;
                } else if (cellColumn == acColumn_lunch) {
                    strState = getResources().getString(R.string.ac_lunch);
                    nCount = tableItem.getCount_ac_lunch();
                    list = tableItem.list_ac_lunch;
                } else if (cellColumn == pcColumn_lunch) {
                    strState = getResources().getString(R.string.pc_lunch);
                    nCount = tableItem.getCount_pc_lunch();
                    list = tableItem.list_pc_lunch;
                } else if (cellColumn == acColumn_dinner) {
                    strState = getResources().getString(R.string.ac_dinner);
                    nCount = tableItem.getCount_ac_dinner();
                    list = tableItem.list_ac_dinner;
                } else if (cellColumn == pcColumn_dinner) {
                    strState = getResources().getString(R.string.pc_dinner);
                    nCount = tableItem.getCount_pc_dinner();
                    list = tableItem.list_pc_dinner;
                } else if (cellColumn == qnColumn) {
                    strState = getResources().getString(R.string.qn);
                    nCount = tableItem.getCount_qn();
                    list = tableItem.list_qn;
                } else if (cellColumn == raColumn) {
                    strState = getResources().getString(R.string.ra);
                    nCount = tableItem.getCount_ra();
                    list = tableItem.list_ra;
                }
                // Starts with one slot, which becomes the header or the no-record text; each
                // reading is appended after it.
                String[] tips = {""};
                if (nCount > 0) {
                    BloodSugarEventEntity item;
                    // Header line built from the row date, state label and count, e.g. a day with
                    // 2 fasting readings reports the count 2.
                    String strTip = tableItem.getdate() + strState + getResources().getString(R.string.surveyed) + String.valueOf(nCount) + getResources().getString(R.string.count);
                    tips[0] = strTip;
                    int nSize = list.size();
                    String strTime, strConcentration, strData;
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");    // 小数后两位有效
                    for (int i = 0; i < nSize; i++) {
                        item = list.get(i);
                        strTime = item.getSurveytime();
                        // Converts hundredths back to mmol/L, so a stored 735 prints as "7.35".
                        strConcentration = decimalFormat.format(item.getConcentration() / 100.0);        // 血糖值
                        // Characters 11 to 15 of the survey time give HH:mm, so each line reads
                        // the time, three spaces, then the value with its unit.
                        strData = strTime.substring(11, 16) + "   " + strConcentration + "mmol/L";
                        // Each append copies the whole array, which keeps the code short at the
                        // cost of one copy per reading.
                        tips = addDataToArray(tips, strData);
                    }
                } else {
                    // Shown when the cell has no readings, in place of the header.
                    tips[0] = getResources().getString(R.string.nosurveyrecord);
                }

                return tips;
            }
        };

        // Tints the bubble images and makes the bubble 80 percent opaque.
        tip.setColorFilter(Color.parseColor("#FA8072"));
        tip.setAlpha(0.8f);
        // The tip is installed on the table provider before the data is set, so it is in place for
        // the first draw.
        table.getProvider().setTip(tip);
        table.setTableData(tableData);
        // 为表格设置背景（按血糖等级）
        table.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {
            // Background per content cell, chosen from the stored level and count of the column's
            // state.
            @Override
            public int getBackGroundColor(CellInfo cellInfo) {
                // 第一列(日期)不设背景色
                if (cellInfo.col <= 0) {
                    // Column 0 is the fixed date column, which gets no background color.
                    return 0;
                }
                // Defaults match the normal level and no readings, so a col outside 1 to 8 ends up
                // with no color.
                int nLevel = 2, nCount = 0;
                BloodSugarTableDataEntity rowData = mSugarTableDataList.get( cellInfo.row);
                // These cases must follow the column order given to PageTableData above.
                switch (cellInfo.col)
                {
                    case 1:         // 空腹(早餐)
                        nLevel = rowData.get_level_fasting_breakfast();
                        nCount = rowData.getCount_fasting_breakfast();
                        break;
                    case 2:         // 餐后(早餐)
                        nLevel = rowData.get_level_pc_breakfast();
                        nCount = rowData.getCount_pc_breakfast();
                        break;
                    case 3:         // 餐前(午餐)
                        nLevel = rowData.get_level_ac_lunch();
                        nCount = rowData.getCount_ac_lunch();
                        break;
                    case 4:         // 餐后(午餐)
                        nLevel = rowData.get_level_pc_lunch();
                        nCount = rowData.getCount_pc_lunch();
                        break;
                    case 5:         // 餐前(晚餐)
                        nLevel = rowData.get_level_ac_dinner();
                        nCount = rowData.getCount_ac_dinner();
                        break;
                    case 6:         // 餐后(晚餐)
                        nLevel = rowData.get_level_pc_dinner();
                        nCount = rowData.getCount_pc_dinner();
                        break;
                    case 7:         // 夜间
                        nLevel = rowData.get_level_qn();
                        nCount = rowData.getCount_qn();
                        break;
                    case 8:         // 随机
                        nLevel = rowData.get_level_ra();
                        nCount = rowData.getCount_ra();
                        break;
                }
                // Level codes 1 to 4 map to low, normal, mild and severe colors; any other value
                // keeps the normal color.
                int color = LevelInfo.COLOR_TEXTBACKGROUND_NORMAL;
                switch (nLevel) {
                    case 1:
                        color = LevelInfo.COLOR_TEXTBACKGROUND_LOW;        // 低
                        break;
                    case 2:
                        color = LevelInfo.COLOR_TEXTBACKGROUND_NORMAL;        // 正常
                        break;
                    case 3:
                        color = LevelInfo.COLOR_TEXTBACKGROUND_MILD;        // 中
                        break;
                    case 4:
                        color = LevelInfo.COLOR_TEXTBACKGROUND_SEVERE;      // 高
                        break;
                }
                // A cell with no readings gets no color even though its level field holds a value,
                // so empty cells stay plain.
                if (nCount > 0) {
                    return color;
                }
                return 0;
            }

            @Override
            public int getTextColor(CellInfo cellInfo) {
                return 0;
            }
            }
        );
    }

    /**
     * Returns a new array one longer than the input with data in the last slot; the input array
     * itself is left unchanged.
     */
    public String[] addDataToArray(String[] array, String data) {
        // Arrays.copyOf pads the extra slot with null, which the next line fills.
        String[] newArray = Arrays.copyOf(array, array.length + 1);     // 创建一个长度大一个元素的新数组
        newArray[newArray.length - 1] = data;       // 将新元素添加到数组的末尾
        return newArray;
    }
}
