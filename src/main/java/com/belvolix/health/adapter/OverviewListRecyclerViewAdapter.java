/*
 * Binds a list of OverviewEntity rows into a RecyclerView. Each row shows a survey icon, name,
 * time, result and unit, with the result and unit coloured by the row's level, plus a small trend
 * line chart. The single type field picks the layout for all rows: getItemViewType returns it,
 * onCreateViewHolder inflates a list or grid item from it, and onBindViewHolder casts the holder
 * by it again. Each row's chart is drawn from the event list that matches the row's survey type;
 * callers fill these lists through the setList_ setters alongside update. Clicks on any child view
 * of a row go through the holder back to the adapter and out to one
 * AdapterView.OnItemClickListener.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RopeSkipEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.health.entity.WeightEventEntity;
import com.belvolix.health.fragment.TrendLineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class OverviewListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows to display. update replaces the whole list, and null is allowed; getItemCount treats it
     * as zero rows.
     */
    private List<OverviewEntity> mList;
    /**
     * Used to look up strings and colour resources while binding rows.
     */
    private Context mContext;
    /**
     * Layout selector shared by every row: 0 means the list item layout and LinearViewHolder, any
     * other value the grid layout and GridViewHolder.
     */
    private int type = 0;
    /**
     * Event histories for the trend charts, one per measurement kind. Each may be null, in which
     * case that kind's chart gets no points and keeps its default axis range.
     */
    private List<BloodPressureEventEntity> list_BloodPressure;
    private List<BloodSugarEventEntity> list_BloodSugar;
    private List<BloodOxygenEventEntity> list_BloodOxygen;
    private List<WeightEventEntity> list_Weight;
    private List<GripEventEntity> list_Grip;
    private List<TemperatureEventEntity> list_Temperature;
    private List<CholesterolEventEntity> list_Cholesterol;
    private List<UricAcidEventEntity> list_UricAcid;
    private List<RopeSkipEventEntity> list_RopeSkip;
    private List<BloodFatEventEntity> list_BloodFat;

    /**
     * Single listener for row clicks; while it is null, clicks do nothing.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Replaces any earlier listener. No rebind is needed because each click reads this field at
     * that moment.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Both holder types call this on any child click. It passes null as the parent AdapterView
     * because there is none here. The position is the holder's current adapter position, which can
     * be RecyclerView.NO_POSITION if the row is being removed or the data was just reset.
     */
    private void onItemHolderClick(RecyclerView.ViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(),
                    itemHolder.getItemId());
        }
    }

    /**
     * Holder for the list layout. It looks up the row's views once and applies chart settings that
     * stay fixed across rebinding, so onBindViewHolder only has to supply data.
     */
    public static class LinearViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivSurveyType;
        private TextView tvSurveyType;
        private TextView tvSurveyTime;
        private TextView tvSurveyMsg;
        private TextView tvSurveyUnit;
        private TrendLineChart mLineChart;

        private OverviewListRecyclerViewAdapter mAdapter;
        public LinearViewHolder(@NonNull View itemView, OverviewListRecyclerViewAdapter adapter) {
            super(itemView);
            mAdapter = adapter;
            ivSurveyType = itemView.findViewById(R.id.imageview_surveytype);
            tvSurveyType = itemView.findViewById(R.id.tv_surveytype);
            tvSurveyTime = itemView.findViewById(R.id.tv_surveytime);
            tvSurveyMsg = itemView.findViewById(R.id.tv_surveymsg);
            tvSurveyUnit = itemView.findViewById(R.id.tv_surveyunit);
            mLineChart = itemView.findViewById(R.id.line_chart_overview_trend);
            // Makes the chart static: no description, no zoom on either axis, and no axes or grid
            // lines, leaving only the line and its point circles.
            mLineChart.getDescription().setEnabled(false);//设置描述
            mLineChart.setScaleYEnabled(false);//是否可以缩放 仅y轴
            mLineChart.setScaleXEnabled(false);

            mLineChart.getXAxis().setEnabled(false);//不现实x轴
            mLineChart.getAxisLeft().setEnabled(false);
            mLineChart.getAxisRight().setEnabled(false);

            mLineChart.getXAxis().setDrawGridLines(false);//不显示网格线
            mLineChart.getAxisLeft().setEnabled(false);//设置y左侧轴线
            mLineChart.getAxisRight().setEnabled(false);//设置Y右侧 轴线


            // Each child view gets this holder as its click listener rather than the item view
            // itself, so a tap on the icon, any of the texts or the chart reaches
            // onItemHolderClick.
            ivSurveyType.setOnClickListener(this);
            tvSurveyType.setOnClickListener(this);
            tvSurveyTime.setOnClickListener(this);
            tvSurveyMsg.setOnClickListener(this);
            tvSurveyUnit.setOnClickListener(this);
            mLineChart.setOnClickListener(this);
        }

        /**
         * Whichever child was tapped, the click reports the whole row.
         */
        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }

    /**
     * Same lookups, chart set-up and click wiring as LinearViewHolder, but against the grid
     * layout. A separate class lets onBindViewHolder tell the two apart by the type field and cast
     * accordingly.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivSurveyType;
        private TextView tvSurveyType;
        private TextView tvSurveyTime;
        private TextView tvSurveyMsg;
        private TextView tvSurveyUnit;
        private TrendLineChart mLineChart;

        private OverviewListRecyclerViewAdapter mAdapter;
        public GridViewHolder(@NonNull View itemView, OverviewListRecyclerViewAdapter adapter) {
            super(itemView);
            mAdapter = adapter;
            ivSurveyType = itemView.findViewById(R.id.imageview_surveytype);
            tvSurveyType = itemView.findViewById(R.id.tv_surveytype);
            tvSurveyTime = itemView.findViewById(R.id.tv_surveytime);
            tvSurveyMsg = itemView.findViewById(R.id.tv_surveymsg);
            tvSurveyUnit = itemView.findViewById(R.id.tv_surveyunit);
            mLineChart = itemView.findViewById(R.id.line_chart_overview_trend);
            mLineChart.getDescription().setEnabled(false);//设置描述
            mLineChart.setScaleYEnabled(false);//是否可以缩放 仅y轴
            mLineChart.setScaleXEnabled(false);

            mLineChart.getXAxis().setEnabled(false);//不现实x轴
            mLineChart.getAxisLeft().setEnabled(false);
            mLineChart.getAxisRight().setEnabled(false);

            mLineChart.getXAxis().setDrawGridLines(false);//不显示网格线
            mLineChart.getAxisLeft().setEnabled(false);//设置y左侧轴线
            mLineChart.getAxisRight().setEnabled(false);//设置Y右侧 轴线


            ivSurveyType.setOnClickListener(this);
            tvSurveyType.setOnClickListener(this);
            tvSurveyTime.setOnClickListener(this);
            tvSurveyMsg.setOnClickListener(this);
            tvSurveyUnit.setOnClickListener(this);
            mLineChart.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }

    /**
     * Stores the caller's list reference as given. Later changes the caller makes to that list
     * appear only after a notify call such as update.
     */
    public OverviewListRecyclerViewAdapter(List<OverviewEntity> list, Context context) {
        mList = list;
        mContext = context;
    }

    /**
     * Swaps in the new row list and forces every visible row to rebind.
     */
    public void update(List<OverviewEntity> list) {
        mList = list;
        this.notifyDataSetChanged();
    }

    /**
     * Each of these notifying setters stores a history list and calls notifyDataSetChanged, so
     * every visible chart is rebuilt from the current lists.
     */
    public void setList_BloodOxygen(List<BloodOxygenEventEntity> list){
        list_BloodOxygen = list;
        this.notifyDataSetChanged();
    }

    public void setList_BloodPressure(List<BloodPressureEventEntity> list){
        list_BloodPressure = list;
        this.notifyDataSetChanged();
    }

    public void setList_BloodSugar(List<BloodSugarEventEntity> list) {
        list_BloodSugar = list;
        this.notifyDataSetChanged();
    }

    public void setList_Grip(List<GripEventEntity> list_Grip) {
        this.list_Grip = list_Grip;
        this.notifyDataSetChanged();
    }

    public void setList_Temperature(List<TemperatureEventEntity> list_Temperature) {
        this.list_Temperature = list_Temperature;
        this.notifyDataSetChanged();
    }

    public void setList_Weight(List<WeightEventEntity> list_Weight) {
        this.list_Weight = list_Weight;
        this.notifyDataSetChanged();
    }

    /**
     * Unlike the setters above, this one and the three below only store the list. Charts using it
     * change the next time rows are rebound, for example after update or after one of the
     * notifying setters.
     */
    public void setList_Cholesterol(List<CholesterolEventEntity> list_Cholesterol) {
        this.list_Cholesterol = list_Cholesterol;
    }

    public void setList_UricAcid(List<UricAcidEventEntity> list_UricAcid) {
        this.list_UricAcid = list_UricAcid;
    }

    public void setList_RopeSkip(List<RopeSkipEventEntity> list_RopeSkip) {
        this.list_RopeSkip = list_RopeSkip;
    }

    public void setList_BloodFat(List<BloodFatEventEntity> list_BloodFat) {
        this.list_BloodFat = list_BloodFat;
    }

    /**
     * Changes which layout getItemViewType reports but does not notify. onBindViewHolder casts
     * holders by the current value, so it must match the value the holders were created under.
     */
    public void setType(int i) {
        type = i;
    }

    /**
     * Returns the same view type for every position, so at any given type value all rows share one
     * holder class.
     */
    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0 picks the list layout. Every other value, negative ones included, picks the grid
        // layout, matching the else branch in onBindViewHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_overview_list, parent, false);
            return new LinearViewHolder(view, this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_overview_list, parent, false);
            return new GridViewHolder(view, this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding has two stages: first the row's texts from the OverviewEntity, then the trend
        // chart from the matching event history list.
        OverviewEntity oe = mList.get(position);
        DeviceModel.HealthSurveyType hst = DeviceModel.FindHealthSurveyType(oe.getSurveytype());
        // For an unknown survey type, this returns before anything is set, so the holder keeps
        // whatever content it was last bound with.
        if(hst == null) return;
        // Result and unit text fall back to black when no level entry matches the row's survey
        // type and level.
        int txt_color = Color.rgb(0,0,0);
        LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(oe.getSurveytype(), oe.getLevel());
        if(levelSetInfo != null){
            txt_color = levelSetInfo.GetTextColor();
        }
        // The cast relies on the holder having been created while type had the same value.
        if (type == 0) {
            LinearViewHolder lvh = (LinearViewHolder)holder;
            //在这里进行真正的填充数据
            //设置图片
            lvh.ivSurveyType.setImageResource(hst.GetHealthSurveyTypeResourceID());
            //设置类型
            lvh.tvSurveyType.setText(mContext.getString(hst.GetHealthSurveyTypeNameRes()));
            //设置时间
            String s = oe.getSurveytime();
            lvh.tvSurveyTime.setText(s);
            //设置测量值
            lvh.tvSurveyMsg.setText(oe.getSurveyRlt());
            //设置单位
            lvh.tvSurveyUnit.setText(oe.getSurveyUnit());
            // Only the result and unit take the level colour; the type name and time keep the
            // layout's colour.
            lvh.tvSurveyMsg.setTextColor(txt_color);
            lvh.tvSurveyUnit.setTextColor(txt_color);
        } else {
            // The grid branch fills the same fields; it differs only in the line limit on the
            // result text.
            GridViewHolder gvh = (GridViewHolder)holder;
            //在这里进行真正的填充数据
            //设置图片
            gvh.ivSurveyType.setImageResource(hst.GetHealthSurveyTypeResourceID());
            //设置类型
            gvh.tvSurveyType.setText(mContext.getString(hst.GetHealthSurveyTypeNameRes()));
            //设置时间
            gvh.tvSurveyTime.setText(oe.getSurveytime());
            //设置测量值
            String rlt = oe.getSurveyRlt();
            // In the grid cell, blood pressure results may use two lines and every other type is
            // held to one. The limit is set on every bind because grid holders are reused across
            // types.
            if (oe.getSurveytype() == DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE) {
                gvh.tvSurveyMsg.setMaxLines(2);
            } else {
                gvh.tvSurveyMsg.setMaxLines(1);
            }
            gvh.tvSurveyMsg.setText(rlt);
            //设置单位
            gvh.tvSurveyUnit.setText(oe.getSurveyUnit());
            gvh.tvSurveyMsg.setTextColor(txt_color);
            gvh.tvSurveyUnit.setTextColor(txt_color);
        }

        //////折线图设置//////
        int color = Color.parseColor("#67BCFF");
        // Default colour for both series, kept when the switch below does not assign one. For
        // single-series types color2 stays at this value and also serves as the circle colour
        // fallback written into colors2.
        int color2 = Color.parseColor("#67BCFF");
        // Labels for the two LineDataSets. The legend that would show them is disabled further
        // down.
        String dataset1Name = "";
        String dataset2Name = "";
        // Takes the chart from whichever holder class the current type implies, using the same
        // cast as above.
        TrendLineChart mChart;
        if (type == 0) {
            LinearViewHolder lvh = (LinearViewHolder)holder;
            mChart = lvh.mLineChart;
        } else {
            GridViewHolder gvh = (GridViewHolder)holder;
            mChart = gvh.mLineChart;
        }
        // values and colors hold the first series and its per-point circle colours; values2 and
        // colors2 hold the second series, which only blood pressure fills with points.
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> values2 = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        ArrayList<Integer> colors2 = new ArrayList<Integer>();

        // Starting axis bounds for the branches below. Every branch overwrites both bounds except
        // uric acid and rope skip: for those, a member of sex 0 keeps this min and a member of sex
        // 1 keeps this max.
        float max = 360;
        float min = 200;
        // The row's survey type selects the history list, colours and default range for the chart;
        // the row's own result value is not plotted.
        switch (oe.getSurveytype()) {
            // Each case with a history sets colours and names, then a default range, then walks
            // its list from last element to first. The last element becomes x = 0: for a list [a,
            // b, c] the points are c at 0, b at 1 and a at 2. Readings widen the range, a fixed
            // margin is added, and min is clamped at zero.
            case DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE://血压
                color = mContext.getResources().getColor(R.color.trend_blood_pressure_systolic);
                color2 = mContext.getResources().getColor(R.color.trend_blood_pressure_diastolic);
                dataset1Name = mContext.getString(R.string.bloodpressurehigh);
                dataset2Name = mContext.getString(R.string.bloodpressurelow);
                min = 60;
                max = 140;
                if (list_BloodPressure != null) {
                    for (int i = 0; i < list_BloodPressure.size(); i ++) {
                        // Systolic and diastolic are plotted as two series sharing x positions and
                        // one range. For readings 150/55 on top of the default 60..140, min
                        // becomes 55 and max 150, and the margin then gives 45..160.
                        BloodPressureEventEntity bpe = list_BloodPressure.get( list_BloodPressure.size()-i-1);
                        values.add(new Entry(i, (float) (bpe.getSystolic())));
                        values2.add(new Entry(i, (float) (bpe.getDiastolic())));
                        if (min > (float) (bpe.getSystolic())) { min = (float) (bpe.getSystolic()); }
                        if (min > (float) (bpe.getDiastolic())) { min = (float) (bpe.getDiastolic()); }
                        if (max < (float) (bpe.getSystolic())) { max = (float) (bpe.getSystolic()); }
                        if (max < (float) (bpe.getDiastolic())) { max = (float) (bpe.getDiastolic()); }

                        // For each reading, both series' circles take the same level colour.
                        // Without a level entry, each series falls back to its own colour.
                        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE, bpe.getLevel());
                        if(lsi != null){
                            colors.add(lsi.GetTextColor());
                            colors2.add(lsi.GetTextColor());
                        }
                        else{
                            colors.add(color);
                            colors2.add(color2);
                        }
                    }
                    // Margin and clamp run only when the list is non-null; with a null list the
                    // bare default 60..140 is used. An empty list still gets the margin, giving
                    // 50..150.
                    min -= 10;
                    max += 10;
                    if (min < 0) { min = 0; }
                }
                break;
            // Heart rate has no history list in this adapter, so its chart has no points and a
            // 0..0 range.
            case DeviceModel.HTC_NET_HEALTH_HEART_RATE://心跳 只有曲线
                color = mContext.getResources().getColor(R.color.trend_heart_rate);
                min = 0;
                max = 0;
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE://血糖
                color = mContext.getResources().getColor(R.color.trend_blood_glucose);
                dataset1Name = mContext.getString(R.string.bloodsugar);
                // Default glucose range 420..770 with a margin of 100. A single reading of 300
                // lowers min to 300, and padding gives 200..870.
                min = 420;
                max = 770;
                if (list_BloodSugar != null) {
                    for (int i = 0; i < list_BloodSugar.size(); i ++) {
                        BloodSugarEventEntity bse = list_BloodSugar.get(list_BloodSugar.size()-i-1);
                        values.add(new Entry(i, (float) (bse.getConcentration())));
                        if (min > (float) (bse.getConcentration())) { min = (float) (bse.getConcentration()); }
                        if (max < (float) (bse.getConcentration())) { max = (float) (bse.getConcentration()); }

                        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE, bse.getLevel());
                        if(lsi != null){
                            colors.add(lsi.GetTextColor());
                            colors2.add(lsi.GetTextColor());
                        }
                        else{
                            colors.add(color);
                            colors2.add(color2);
                        }
                    }
                    min -= 100;
                    max += 100;
                    if (min < 0) { min = 0; }
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN://血氧
                color = mContext.getResources().getColor(R.color.trend_blood_oxygen);
                dataset1Name = mContext.getString(R.string.bloodoxygen);
                min = 95;
                max = 100;
                if (list_BloodOxygen != null) {
                    for (int i = 0; i < list_BloodOxygen.size(); i ++) {
                        BloodOxygenEventEntity boe = list_BloodOxygen.get(list_BloodOxygen.size()-i-1);
                        values.add(new Entry(i, (float) (boe.getSaturation())));
                        if (min > (float) (boe.getSaturation())) { min = (float) (boe.getSaturation()); }
                        if (max < (float) (boe.getSaturation())) { max = (float) (boe.getSaturation()); }

                        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN, boe.getLevel());
                        if(lsi != null){
                            colors.add(lsi.GetTextColor());
                            colors2.add(lsi.GetTextColor());
                        }
                        else{
                            colors.add(color);
                            colors2.add(color2);
                        }
                    }
                    // Only min gets a margin here; max stays at 100 or the highest reading. With
                    // readings of 97 and 92, min drops to 92 and then to 82, while max stays 100.
                    min -= 10;
                    if (min < 0) { min = 0; }
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_TEMPERATURE://体温探头
                color = mContext.getResources().getColor(R.color.trend_temperature);
                dataset1Name = mContext.getString(R.string.temperature);
                // Default 3600..3700 with a margin of 100 on both ends. A single reading of 3850
                // raises max to 3850, and padding gives 3500..3950.
                min = 3600;
                max = 3700;
                if (list_Temperature != null) {
                    for (int i = 0; i < list_Temperature.size(); i ++) {
                        TemperatureEventEntity te = list_Temperature.get(list_Temperature.size()-i-1);
                        values.add(new Entry(i, (float) (te.getTemperature())));
                        if (max < (float) (te.getTemperature())) { max = (float) (te.getTemperature()); }
                        if (min > (float) (te.getTemperature())) { min = (float) (te.getTemperature()); }

                        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_TEMPERATURE, te.getLevel());
                        if(lsi != null){
                            colors.add(lsi.GetTextColor());
                            colors2.add(lsi.GetTextColor());
                        }
                        else{
                            colors.add(color);
                            colors2.add(color2);
                        }
                    }
                    max += 100;
                    min -= 100;
                    if (min < 0) { min = 0; }
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_DYNAMOMETER://握力
                dataset1Name = mContext.getString(R.string.grip);
                color = mContext.getResources().getColor(R.color.trend_dynamometer);
                min = 0;
                max = 0;
                // Grip bounds depend on the selected survey member. With no member the range stays
                // 0..0, and no points are added even if list_Grip holds data.
                SurveyMemberEntity sme = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if (sme != null) {
                    // The two bounds from Level_Grip_Range are multiplied by 100 before readings
                    // widen them. A margin of 1000 on each side follows the loop.
                    double[] level = LevelInfo.Level_Grip_Range(Constants.getSurveyMember(Constants.surveyMemberSelected).getAge(), Constants.getSurveyMember(Constants.surveyMemberSelected).getSex());
                    min = (float) level[0] * 100;
                    max = (float) level[1] * 100;
                    if (list_Grip != null) {
                        for (int i = 0; i < list_Grip.size(); i ++) {
                            GripEventEntity ge = list_Grip.get(list_Grip.size()-i-1);
                            values.add(new Entry(i, (float) (ge.getGrip())));
                            if (min > (float) (ge.getGrip())) { min = (float) (ge.getGrip()); }
                            if (max < (float) (ge.getGrip())) { max = (float) (ge.getGrip()); }

                            LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER, ge.getLevel());
                            if(lsi != null){
                                colors.add(lsi.GetTextColor());
                                colors2.add(lsi.GetTextColor());
                            }
                            else{
                                colors.add(color);
                                colors2.add(color2);
                            }
                        }
                        min -= 1000;
                        max += 1000;
                        if (min < 0) { min = 0; }
                    }
                }
                break;
            // Like heart rate, the stethoscope plots nothing and uses 0..0.
            case DeviceModel.HTC_NET_HEALTH_STETHOSCOPE://听诊 只有曲线
                color = mContext.getResources().getColor(R.color.trend_stethoscope);
                min = 0;
                max = 0;
                break;
            case DeviceModel.HTC_NET_HEALTH_BODY_SCALE://体重秤
                dataset1Name = mContext.getString(R.string.weight);
                color = mContext.getResources().getColor(R.color.trend_body_scale);
                min = 0;
                max = 0;
                // For a member taller than 50, the default range is height squared times 18.5 and
                // times 23.9, divided by 10000 and multiplied by 100. For height 170 that gives
                // about 5346.5..6907.1, before readings widen it and the 500 margin is applied. A
                // shorter or missing member keeps 0..0.
                SurveyMemberEntity sme2 = Constants.getSelectedSurveyMember();
                if (sme2 != null && sme2.getHeight() > 50) {
                    min = (float) (sme2.getHeight() * 18.5 * sme2.getHeight()) / 10000 * 100;
                    max = (float) (sme2.getHeight() * 23.9 * sme2.getHeight()) / 10000 * 100;
                }
                // Unlike grip, the weight history is plotted whether or not a member is selected.
                if (list_Weight != null) {
                    for (int i = 0; i < list_Weight.size(); i ++) {
                        WeightEventEntity we = list_Weight.get(list_Weight.size()-i-1);
                        values.add(new Entry(i, (float) (we.getWeight())));
                        if (min > (float) (we.getWeight())) { min = (float) (we.getWeight()); }
                        if (max < (float) (we.getWeight())) { max = (float) (we.getWeight()); }

                        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BODY_SCALE, we.getLevel());
                        if(lsi != null){
                            colors.add(lsi.GetTextColor());
                            colors2.add(lsi.GetTextColor());
                        }
                        else{
                            colors.add(color);
                            colors2.add(color2);
                        }
                    }
                    min -= 500;
                    max += 500;
                    if (min < 0) { min = 0; }
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_CHOLESTEROL://胆固醇
                dataset1Name = mContext.getString(R.string.cholesterol);
                color = mContext.getResources().getColor(R.color.trend_cholesterol);
                min = 0;
                // Fixed default range of 0..517. Readings can only widen it, and a margin of 100
                // is added afterwards.
                max = 517;
                // These log lines show whether the cholesterol history was set and how many
                // entries it holds.
                Log.d("OverviewHistory", "HTC_NET_HEALTH_CHOLESTEROL,1");
                if (list_Cholesterol != null) {
                    Log.d("OverviewHistory", "HTC_NET_HEALTH_CHOLESTEROL,2," + list_Cholesterol.size());
                    for (int i = 0; i < list_Cholesterol.size(); i ++) {
                        CholesterolEventEntity ce = list_Cholesterol.get(list_Cholesterol.size()-i-1);
                        values.add(new Entry(i, (float) (ce.getConcentration())));
                        if (min > (float) (ce.getConcentration())) { min = (float) (ce.getConcentration()); }
                        if (max < (float) (ce.getConcentration())) { max = (float) (ce.getConcentration()); }

                        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL, ce.getLevel());
                        if(lsi != null){
                            colors.add(lsi.GetTextColor());
                            colors2.add(lsi.GetTextColor());
                        }
                        else{
                            colors.add(color);
                            colors2.add(color2);
                        }
                    }
                    min -= 100;
                    max += 100;
                    if (min < 0) { min = 0; }
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_URIC_ACID://尿酸
                color = mContext.getResources().getColor(R.color.trend_uric_acid);
                dataset1Name = mContext.getString(R.string.uricacid);
                // The range starts from the selected member's sex: sex 0 sets only max to 420, sex
                // 1 sets only min to 140, and any other value or no member gives 0..0. For sex 0
                // and one reading of 300, min stays at the initial 200, so padding yields
                // 100..520.
                SurveyMemberEntity smeUricAcid = Constants.getSelectedSurveyMember();
                if (smeUricAcid != null) {
                    if (smeUricAcid.getSex() == 0) {
                        max = (float)420;
                    } else if (1 == smeUricAcid.getSex()) {
                        min = (float)140;
                    } else {
                        min = 0;
                        max = 0;
                    }
                } else {
                    min = 0;
                    max = 0;
                }
                if (list_UricAcid != null) {
                    for (int i = 0; i < list_UricAcid.size(); i ++) {
                        UricAcidEventEntity uae = list_UricAcid.get(list_UricAcid.size()-i-1);
                        values.add(new Entry(i, (float) (uae.getConcentration())));
                        if (min > (float) (uae.getConcentration())) { min = (float) (uae.getConcentration()); }
                        if (max < (float) (uae.getConcentration())) { max = (float) (uae.getConcentration()); }

                        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_URIC_ACID, uae.getLevel());
                        if(lsi != null){
                            colors.add(lsi.GetTextColor());
                            colors2.add(lsi.GetTextColor());
                        }
                        else{
                            colors.add(color);
                            colors2.add(color2);
                        }
                    }
                    min -= 100;
                    max += 100;
                    if (min < 0) { min = 0; }
                }
                break;
            // Same sex-based range set-up as uric acid, here applied to jump counts.
            case DeviceModel.HTC_NET_HEALTH_ROPE_SKIP://跳绳
                color = mContext.getResources().getColor(R.color.trend_rope_skip);
                dataset1Name = mContext.getString(R.string.rope);
                SurveyMemberEntity smeRope = Constants.getSelectedSurveyMember();
                if (smeRope != null) {
                    if (smeRope.getSex() == 0) {
                        max = (float)420;
                    } else if (1 == smeRope.getSex()) {
                        min = (float)140;
                    } else {
                        min = 0;
                        max = 0;
                    }
                } else {
                    min = 0;
                    max = 0;
                }
                if (list_RopeSkip != null) {
                    for (int i = 0; i < list_RopeSkip.size(); i ++) {
                        RopeSkipEventEntity rse = list_RopeSkip.get(list_RopeSkip.size()-i-1);
                        values.add(new Entry(i, (float) (rse.getJumpnum())));
                        if (min > (float) (rse.getJumpnum())) { min = (float) (rse.getJumpnum()); }
                        if (max < (float) (rse.getJumpnum())) { max = (float) (rse.getJumpnum()); }

                        // Every rope skip point looks up the colour of the fixed normal level
                        // rather than the event's own level, so all circles share one colour.
                        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_ROPE_SKIP, LevelInfo.LEVEL_ROPESKIP_NORMAL);
                        if(lsi != null){
                            colors.add(lsi.GetTextColor());
                            colors2.add(lsi.GetTextColor());
                        }
                        else{
                            colors.add(color);
                            colors2.add(color2);
                        }
                    }
                    min -= 100;
                    max += 100;
                    if (min < 0) { min = 0; }
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_FAT://血脂
                color = mContext.getResources().getColor(R.color.trend_blood_fat);
                dataset1Name = mContext.getString(R.string.bloodfat);
                min = 0;
                max = 0;
                SurveyMemberEntity smeBloodFat = Constants.getSelectedSurveyMember();
                if (smeBloodFat != null) {
                    // max becomes 500 for sex 0 or 1; otherwise it stays 0 and the readings alone
                    // set the top.
                    if ((smeBloodFat.getSex() == 0) || (1 == smeBloodFat.getSex())){
                        max = (float)500;
                    }
                }
                if (list_BloodFat != null) {
                    // min is reset to 0 before the loop, so only negative readings could lower it,
                    // and the clamp after padding brings it back to 0. The blood fat chart
                    // therefore always starts at 0.
                    min = 0;
                    for (int i = 0; i < list_BloodFat.size(); i ++) {
                        BloodFatEventEntity bfe = list_BloodFat.get(list_BloodFat.size()-i-1);
                        values.add(new Entry(i, (float) (bfe.getCalc())));
                        if (min > (float) (bfe.getCalc())) { min = (float) (bfe.getCalc()); }
                        if (max < (float) (bfe.getCalc())) { max = (float) (bfe.getCalc()); }

                        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT, bfe.getLevel());
                        if(lsi != null){
                            colors.add(lsi.GetTextColor());
                            colors2.add(lsi.GetTextColor());
                        }
                        else{
                            colors.add(color);
                            colors2.add(color2);
                        }
                    }
                    min -= 100;
                    max += 100;
                    if (min < 0) { min = 0; }
                }
                break;
            // A survey type without a case gets a chart with no points and a 0..0 range.
            default:
                min = 0;
                max = 0;
                break;

        }
        // A null chart view skips only the chart part; the texts above are already bound.
        if (mChart != null) {
            YAxis yAxis = mChart.getAxisLeft();
            yAxis.setAxisMinimum(min);//坐标系最小值
            yAxis.setAxisMaximum(max);//坐标系最大值
            // Two data sets are always built; the second is empty for every type except blood
            // pressure. Each circle colour list has one entry per reading added in the loop.
            LineDataSet set1 = new LineDataSet(values, dataset1Name);
            Constants.SetLineDataSet(set1, color, false, false);
            set1.setCircleColors(colors);
            LineDataSet set2 = new LineDataSet(values2, dataset2Name);
            Constants.SetLineDataSet(set2, color2, false, false);
            set2.setCircleColors(colors2);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);

            LineData data = new LineData(dataSets);
            // Setting new LineData replaces whatever a reused holder showed before, and invalidate
            // then redraws the chart.
            mChart.setData(data);
            Legend mLegend = mChart.getLegend();
            // The legend text colour is set, but the legend is hidden straight after.
            mLegend.setTextColor(Color.CYAN);		//文字颜色
            mLegend.setEnabled(false);

            mChart.invalidate();
        }
    }
}
