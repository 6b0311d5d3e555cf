/*
 * Renders the temperature events of one card as rows, each row either a measurement or a custom
 * record. onBindViewHolder picks the layout from the event's save type. Measurements show the
 * time, a save-type icon, the temperature and a level badge, while custom records show the time
 * and a title. update sets the card index, the multi-select flag and the list together and then
 * redraws. Every listener callback carries that card index with the row position, so the caller
 * can tell which card's list a row belongs to.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.TemperatureEventEntity;

import java.util.List;

public class TemperatureListAdapter extends RecyclerView.Adapter<TemperatureListAdapter.ViewHolder> {
    private List<TemperatureEventEntity> mList;
    //点击事件
    private TemperatureListListener mListener;
    //上下文引用
    private Context mContext;
    /**
     * This is the position of the owning card in an outer list. It is only passed back through the
     * listener and is never used for lookup here.
     */
    private int mCardIndex = 0;
    /**
     * On each bind this shows or hides the row checkboxes. Changing it needs update, which redraws
     * all rows.
     */
    private boolean bMulCheckEnable = false;
    //接口，定义内部点击事件
    public interface TemperatureListListener {
        void onItemClick(View view, int cardidx, int position);
        void onItemLongClick(View view, int cardidx, int position);
        void onCheckClick(View view, int cardidx, int position, boolean ischecked);
    }

    public TemperatureListAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnTemperatureListListener(TemperatureListListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public TemperatureListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建View实例
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_temperature_list_item, parent, false);
        final TemperatureListAdapter.ViewHolder holder = new TemperatureListAdapter.ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // This rejects -1 from getAdapterPosition and any stale position beyond the
                // current list.
                if(position >= 0 && position < mList.size()) {
                    if (mListener != null) {
                        mListener.onItemClick(v, mCardIndex, position);
                    }
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if(position >= 0 && position < mList.size()) {
                    if (mListener != null) {
                        mListener.onItemLongClick(v, mCardIndex, position);
                    }
                }
                // This consumes the long press so no click is delivered after it.
                return true;
            }
        });
        // This is the checkbox of the measurement layout, and only one of the two checkboxes is
        // visible per row.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(holder.itemView, mCardIndex, holder.getAdapterPosition(), isChecked);
            }
        });
        // The custom-record checkbox reports through the same onCheckClick, so the call itself
        // does not tell the listener which layout was ticked.
        holder.customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(holder.itemView, mCardIndex, holder.getAdapterPosition(), isChecked);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TemperatureListAdapter.ViewHolder holder, int position) {
        //设置数据源
        TemperatureEventEntity item = mList.get(position);
        String time = item.getSurveytime();
        // Save types 0 and 1 are measurements. Any other value is a custom record and reads
        // getCustomRecordEntity.
        if(!(item.getSavetype() == 0 || item.getSavetype() == 1)){
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);
            // This drops the first 11 characters of the survey time, so the string must be at
            // least that long.
            holder.tvCustomRecordTime.setText(time.substring(11));
            holder.tvCustomRecordDetail.setText(item.getCustomRecordEntity().getTitle());
            // The checked state lives in the entity, so a reused holder shows the right box state
            // after scrolling.
            holder.customRecordCheckBox.setChecked(item.isChecked());
            if (bMulCheckEnable) {
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        }else {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            Constants.setSaveTypeImage(item.getSavetype(), item.getDevdbid(), holder.ivSaveType);
            holder.tvTime.setText(time.substring(11));
            // Temperature is stored in hundredths, so 3650 becomes 36.5, shown with Float's own
            // formatting.
            holder.tvTemperature.setText(String.valueOf(item.getTemperature() / 100.0f));
            // The result text and color come from the level table for the temperature kind, and a
            // level with no entry yields null.
            LevelInfo.LevelSetInfo set = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_TEMPERATURE, item.getLevel());
            if (set != null) {

                holder.tvResult.setText(mContext.getString(set.GetResultRes()));
                holder.tvTemperature.setTextColor(set.GetTextColor());
                // The badge background is rebuilt in the level's text color on every bind.
                holder.tvResult.setBackground(Constants.getRoundRectDrawable(40, set.GetTextColor(), true, 10));
            } else {
                // This resets to the colors captured in the ViewHolder constructor, because a
                // reused holder may still carry a previous row's level color and badge.
                holder.tvResult.setText("");
                holder.tvTemperature.setTextColor(holder.defaultTemperatureColors);
                holder.tvResult.setBackground(holder.defaultResultBackground);
            }
            holder.checkBox.setChecked(item.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * All three values change before the single refresh, so no row is bound with a new list under
     * an old card index or flag.
     */
    public void update(int index, boolean bMulCheck, List<TemperatureEventEntity> list) {
        this.mCardIndex = index;
        this.bMulCheckEnable = bMulCheck;
        this.mList = list;
        notifyDataSetChanged();
    }

    //内部类，绑定控件
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private ImageView ivSaveType;
        private TextView tvTemperature;
        private TextView tvResult;
        private CheckBox checkBox;
        /**
         * This and the default background are captured from the layout before any bind recolors
         * the views, so bind can restore the plain look for events without a level.
         */
        private ColorStateList defaultTemperatureColors;
        private Drawable defaultResultBackground;
        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;
        public ViewHolder(@NonNull View view) {
            super(view);
            layoutSurveyRecord = view.findViewById(R.id.layout_surveyrecord);
            tvTime = view.findViewById(R.id.tv_temperature_list_time);
            ivSaveType = view.findViewById(R.id.iv_savetype);
            tvTemperature = view.findViewById(R.id.temperature_list_item_value);
            tvResult = view.findViewById(R.id.blood_list_item_result);
            checkBox = view.findViewById(R.id.cb_record_select);
            defaultTemperatureColors = tvTemperature.getTextColors();
            defaultResultBackground = tvResult.getBackground();
            layoutCustomRecord = view.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = view.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = view.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = view.findViewById(R.id.cb_customrecord_select);
        }

    }
}
