/*
 * Binds a list of blood oxygen events into rows for one date card, showing either a measured
 * saturation and pulse reading or a custom record. onCreateViewHolder attaches the click,
 * long-click and check listeners once per holder, and onBindViewHolder fills whichever of the two
 * layouts suits the event's save type. The event list, the card index and the multi-select flag
 * are set together through update. Each callback passes that card index with the row position, so
 * the listener can find the event. Before the first update the adapter shows no rows.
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
import com.belvolix.health.entity.BloodOxygenEventEntity;

import java.util.List;

public class BloodOxygenListAdapter extends RecyclerView.Adapter<BloodOxygenListAdapter.ViewHolder> {
    /**
     * Position of the owning date card, set by update and reported as dateIndex from every
     * callback; it is 0 until update runs.
     */
    private int mCardIndex = 0;
    /**
     * Controls whether bind shows the selection check box on each row.
     */
    private boolean bMulCheckEnable = false;

    /**
     * Kept by reference from update, so row positions index into the caller's own list.
     */
    private List<BloodOxygenEventEntity> mList;
    private Context mContext;
    private BloodOxygenListListener mListener;

    public interface BloodOxygenListListener {
        void onItemClick(View view, int dateIndex, int index);
        void onItemLongClick(View view, int dateIndex, int index);
        void onCheckClick(View view, int dateIndex, int index, boolean bCheck);
    }

    public BloodOxygenListAdapter(Context context) {
        mContext = context;
    }

    public void setOnBloodOxygenListListener(BloodOxygenListListener listener) {
        mListener = listener;
    }

    /**
     * Listeners are attached once per holder here; each reads the holder's current position at
     * event time instead of the position it was bound with.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_bloodoxygen_list_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A position of -1 means the holder is not bound to a row, and a position past the
                // end means the list has shrunk; either tap is ignored.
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
                    // The long press is consumed by returning true even when it is ignored, so it
                    // never also counts as a click.
                    return true;
                }
                if (mListener != null) {
                    mListener.onItemLongClick(v, mCardIndex, position);
                }
                return true;
            }
        });

        // Both the measured-row and custom-row check boxes send onCheckClick with the card index
        // and the row's current position.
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
        BloodOxygenEventEntity eventEntity = mList.get(position);

        String timeStr = eventEntity.getSurveytime();
        // save types 0 and 1 are measured records, anything else is a custom record
        if (eventEntity.getSavetype() == 0 || eventEntity.getSavetype() == 1) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            Constants.setSaveTypeImage(eventEntity.getSavetype(), eventEntity.getDevdbid(), holder.ivSaveType);
            // Skips the first 11 characters, so a time shaped like yyyy-MM-dd HH:mm:ss is shown as
            // HH:mm:ss; a shorter string throws.
            holder.tvTime.setText(timeStr.substring(11));
            holder.tvSaturation.setText("" + eventEntity.getSaturation());
            holder.tvPulse.setText("" + eventEntity.getPulserate());
            // The event level is looked up in the blood oxygen level table; a match gives the
            // result text resource and one colour used for saturation, pulse and the rounded
            // result background.
            LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN, eventEntity.getLevel());
            // If no level set matches, the result text is cleared and the saturation and pulse
            // colours and the result background return to the layout defaults.
            if (levelSetInfo != null) {
                holder.tvResult.setText(mContext.getString(levelSetInfo.GetResultRes()));
                holder.tvSaturation.setTextColor(levelSetInfo.GetTextColor());
                holder.tvPulse.setTextColor(levelSetInfo.GetTextColor());
                holder.tvResult.setBackground(Constants.getRoundRectDrawable(40, levelSetInfo.GetTextColor(), true, 10));
            } else {
                holder.tvResult.setText("");
                holder.tvSaturation.setTextColor(holder.saturationDefaultColors);
                holder.tvPulse.setTextColor(holder.pulseDefaultColors);
                holder.tvResult.setBackground(holder.resultDefaultBackground);
            }
            // Check state and visibility are reset on every bind because recycled holders keep
            // whatever an earlier row left.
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
            // A custom record shows its custom record entity's title instead of readings.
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
        // The list stays null until update is first called, which counts as zero rows.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    public void update(int cardIndex, boolean bMulEnable, List<BloodOxygenEventEntity> list) {
        mCardIndex = cardIndex;
        bMulCheckEnable = bMulEnable;
        mList = list;
        // All rows are rebound, so a changed multi-select flag also reaches rows already on
        // screen.
        notifyDataSetChanged();
    }

    /**
     * Finds both row layouts once per inflated view; bind then only chooses which one is visible.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private ImageView ivSaveType;
        private TextView tvSaturation;
        private TextView tvPulse;
        private TextView tvResult;
        private CheckBox checkBox;
        private ColorStateList saturationDefaultColors;
        private ColorStateList pulseDefaultColors;
        private Drawable resultDefaultBackground;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;


        public ViewHolder(View itemView) {
            super(itemView);
            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = itemView.findViewById(R.id.tv_blood_oxygen_time);
            ivSaveType = itemView.findViewById(R.id.iv_savetype);
            tvSaturation = itemView.findViewById(R.id.bloodoxygen_list_item_saturation_value);
            tvPulse = itemView.findViewById(R.id.bloodoxygen_list_item_pulse_value);
            tvResult = itemView.findViewById(R.id.bloodoxygen_list_item_result);
            checkBox = itemView.findViewById(R.id.cb_record_select);
            // The layout's colours and background are saved before any bind recolours them, so a
            // row with no matching level can be put back to the defaults.
            saturationDefaultColors = tvSaturation.getTextColors();
            pulseDefaultColors = tvPulse.getTextColors();
            resultDefaultBackground = tvResult.getBackground();

            layoutCustomRecord = itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = itemView.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = itemView.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = itemView.findViewById(R.id.cb_customrecord_select);
        }
    }
}
