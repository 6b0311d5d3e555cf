/*
 * Binds a list of blood pressure events into rows for one date card, showing either a measured
 * reading or a custom record. onCreateViewHolder attaches the click, long-click and check
 * listeners once per holder, and onBindViewHolder fills whichever of the two layouts fits the
 * event's save type. The list, the owning card index and the multi-select flag arrive together
 * through update. Every callback reports that card index along with the row position, so the
 * listener can find the event. Until update is first called the adapter shows no rows.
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

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodPressureEventEntity;

import java.util.List;

public class BloodListAdapter extends RecyclerView.Adapter<BloodListAdapter.ViewHolder> {
    /**
     * Index of the owning date card, set by update and sent as dateIndex in every callback; it
     * stays 0 until update runs.
     */
    private int mCardIndex = 0;
    /**
     * When true, bind shows the selection check box on each row; when false the check box is
     * hidden.
     */
    private boolean bMulCheckEnable = false;

    /**
     * Stored by reference as passed to update, so row positions index straight into the caller's
     * list.
     */
    private List<BloodPressureEventEntity> mList;
    private Context mContext;
    private BloodListListener mListener;

    public interface BloodListListener {
        void onItemClick(View view, int dateIndex, int index);
        void onItemLongClick(View view, int dateIndex, int index);
        void onCheckClick(View view, int dateIndex, int index, boolean bCheck);
    }

    public BloodListAdapter(Context context) {
        mContext = context;
    }

    public void setOnBloodListListener(BloodListListener listener) {
        mListener = listener;
    }

    /**
     * Listeners are attached here rather than in bind, so each holder gets them once; they read
     * the row position through getAdapterPosition at event time, which keeps them right after rows
     * move or are recycled.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_blood_list_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // getAdapterPosition gives -1 while the holder has no bound position, and the
                // upper bound drops taps on a row whose list has since shrunk; in both cases the
                // tap is ignored.
                if (position < 0 || position >= mList.size()) {
                    return;
                }
                if (mListener != null) {
                    mListener.onItemClick(v, mCardIndex, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= mList.size()) {
                    // Returning true marks the long press as consumed even when it is ignored, so
                    // no click is delivered after it.
                    return true;
                }
                if (mListener != null) {
                    mListener.onItemLongClick(v, mCardIndex, position);
                }
                return true;
            }
        });

        // Measured and custom rows each have their own check box, and both report through
        // onCheckClick with the card index and the row's current position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(holder.itemView, mCardIndex, holder.getAdapterPosition(), isChecked);
            }
        });

        holder.customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(holder.itemView, mCardIndex, holder.getAdapterPosition(), isChecked);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BloodPressureEventEntity eventEntity = mList.get(position);

        String timeStr = eventEntity.getSurveytime();
        // save types 0 and 1 are measured records, anything else is a custom record
        if (eventEntity.getSavetype() == 0 || eventEntity.getSavetype() == 1) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            Constants.setSaveTypeImage(eventEntity.getSavetype(), eventEntity.getDevdbid(), holder.ivSaveType);
            // Drops the first 11 characters, so a time string shaped like yyyy-MM-dd HH:mm:ss
            // shows as HH:mm:ss; a string shorter than 11 characters throws.
            holder.tvTime.setText(timeStr.substring(11));
            holder.tvSystolic.setText("" + eventEntity.getSystolic());
            holder.tvDiastolic.setText("" + eventEntity.getDiastolic());
            holder.tvPulse.setText("" + eventEntity.getPulserate());
            // A matching level set supplies the result text resource and one colour, which is used
            // for the systolic value, the diastolic value and the rounded result background.
            LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE, eventEntity.getLevel());
            // With no matching level set, the result text is cleared and the value colours and
            // result background return to the layout defaults.
            if (levelSetInfo != null) {
                holder.tvResult.setText(mContext.getString(levelSetInfo.GetResultRes()));
                holder.tvSystolic.setTextColor(levelSetInfo.GetTextColor());
                holder.tvDiastolic.setTextColor(levelSetInfo.GetTextColor());
                holder.tvResult.setBackground(Constants.getRoundRectDrawable(40, levelSetInfo.GetTextColor(), true, 10));
            } else {
                holder.tvResult.setText("");
                holder.tvSystolic.setTextColor(holder.systolicDefaultColors);
                holder.tvDiastolic.setTextColor(holder.diastolicDefaultColors);
                holder.tvResult.setBackground(holder.resultDefaultBackground);
            }
            // Check state and visibility are both set on every bind because a recycled holder may
            // still carry them from an earlier row.
            holder.checkBox.setChecked(eventEntity.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else  {
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);
            holder.tvCustomRecordTime.setText(timeStr.substring(11));
            // A custom record shows the title of its attached custom record entity in place of the
            // readings.
            holder.tvCustomRecordDetail.setText(eventEntity.getCustomRecordEntity().getTitle());
            holder.customRecordCheckBox.setChecked(eventEntity.isChecked());
            if (bMulCheckEnable) {
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list is null before the first update, which counts as no rows.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    public void update(int cardIndex, boolean bMulEnable, List<BloodPressureEventEntity> list) {
        mCardIndex = cardIndex;
        bMulCheckEnable = bMulEnable;
        mList = list;
        // notifyDataSetChanged rebinds every row, which is how a new multi-select flag reaches
        // rows already on screen.
        notifyDataSetChanged();
    }

    /**
     * Looks up both row layouts once per inflated view, so bind only toggles which of them is
     * visible.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private ImageView ivSaveType;
        private TextView tvSystolic;
        private TextView tvDiastolic;
        private TextView tvPulse;
        private TextView tvResult;
        private CheckBox checkBox;
        private ColorStateList systolicDefaultColors;
        private ColorStateList diastolicDefaultColors;
        private Drawable resultDefaultBackground;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = itemView.findViewById(R.id.tv_blood_pressure_time);
            ivSaveType = itemView.findViewById(R.id.iv_savetype);
            tvSystolic = itemView.findViewById(R.id.blood_list_item_pressure_systolic);
            tvDiastolic = itemView.findViewById(R.id.blood_list_item_pressure_diastolic);
            tvPulse = itemView.findViewById(R.id.blood_list_item_pulse);
            tvResult = itemView.findViewById(R.id.blood_list_item_result);
            checkBox = itemView.findViewById(R.id.cb_record_select);
            // The layout's own colours and background are saved before any bind changes them, so
            // bind can restore them for an event with no matching level.
            systolicDefaultColors = tvSystolic.getTextColors();
            diastolicDefaultColors = tvDiastolic.getTextColors();
            resultDefaultBackground = tvResult.getBackground();

            layoutCustomRecord = itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = itemView.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = itemView.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = itemView.findViewById(R.id.cb_customrecord_select);
        }
    }
}
