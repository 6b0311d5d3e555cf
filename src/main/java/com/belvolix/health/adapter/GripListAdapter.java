/*
 * Binds one card's grip events, showing survey records with value, level colour and source icon,
 * and custom records with time and title. The outer card feeds each bind through update(), which
 * sets the card index, checkbox mode and rows in one step. Click, long-click and checkbox
 * listeners are attached once per holder and read mCardIndex and the adapter position when the
 * event fires, so events report the card currently bound. Every listener call carries both indexes
 * so the owner can find the record in its nested lists.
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
import com.belvolix.health.entity.GripEventEntity;

import java.util.List;

/**
 * Rows of one date card of grip records. mCardIndex tells listeners which outer card these rows
 * belong to.
 */
public class GripListAdapter extends RecyclerView.Adapter<GripListAdapter.ViewHolder> {

    /**
     * Changed only through update(); it stays 0 until the outer card binds.
     */
    private int mCardIndex = 0;
    /**
     * Null until update() runs; getItemCount() then reports 0 rows.
     */
    private List<GripEventEntity> mList;
    private GripListListener mListener;
    private Context mContext;
    /**
     * When true, every row shows its checkbox for multi-select; both layouts read it in
     * onBindViewHolder.
     */
    private boolean bMulCheckEnable = false;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private ImageView ivSaveType;
        private TextView tvGrip;
        private TextView tvResult;
        private CheckBox checkBox;
        /**
         * Both defaults are taken from the inflated layout before any bind. A recycled holder
         * whose record has no level entry gets them back, instead of the last level's colour and
         * background.
         */
        private ColorStateList defaultGripColors;
        private Drawable defaultResultBackground;

        private LinearLayout layoutSurveyRecord;
        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;

        public ViewHolder(View view) {
            super(view);

            layoutSurveyRecord = view.findViewById(R.id.layout_surveyrecord);
            tvTime = view.findViewById(R.id.tv_grip_list_time);
            ivSaveType = view.findViewById(R.id.iv_savetype);
            tvGrip = view.findViewById(R.id.grip_list_item_value);
            tvResult = view.findViewById(R.id.grip_list_item_result);
            checkBox = view.findViewById(R.id.cb_record_select);
            defaultGripColors = tvGrip.getTextColors();
            defaultResultBackground = tvResult.getBackground();

            layoutCustomRecord = view.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = view.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = view.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = view.findViewById(R.id.cb_customrecord_select);
        }
    }

    public interface GripListListener {
        void onItemClick(View view, int cardPosition, int itemPosition);
        void onItemLongClick(View view, int cardPosition, int itemPosition);
        void onCheckClick(View view, int cardPosition, int itemPosition, boolean isChecked);
    }

    public void setOnGripListListener(GripListListener listener) {
        this.mListener = listener;
    }

    public GripListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_grip_list_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // Reads mCardIndex when tapped, not when created, so a holder first made for card 0
        // reports card 3 after card 3's update().
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int nPosition = viewHolder.getAdapterPosition();
                // getAdapterPosition() is -1 while the holder is being removed or rebound.
                if (nPosition >= 0 && nPosition < mList.size()) {
                    if (mListener != null) {
                        mListener.onItemClick(view, mCardIndex, nPosition);
                    }
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int nPosition = viewHolder.getAdapterPosition();
                if (nPosition >= 0 && nPosition < mList.size()) {
                    if (mListener != null) {
                        mListener.onItemLongClick(view, mCardIndex, nPosition);
                    }
                }
                // Returning true consumes the long press so onItemClick does not also fire.
                return true;
            }
        });

        // Each layout has its own checkbox, and both report the whole row view. CompoundButton
        // also calls this listener when setChecked in onBindViewHolder changes a recycled box's
        // state, so the row's stored state is reported back.
        viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        viewHolder.customRecordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: a survey record with surveytime "2020-01-02 08:15:30", grip 3250 and a known
        // level shows "08:15:30", "32.5kg" in the level's colour and the level's result text.
        GripEventEntity gripEntity = mList.get(position);

        String surveytime = gripEntity.getSurveytime();

        // Savetype 0 or 1 uses the survey layout, any other value the custom-record layout.
        if (gripEntity.getSavetype() == 0 || gripEntity.getSavetype() == 1) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            // The icon depends on both the save type and the device's dbid.
            Constants.setSaveTypeImage(gripEntity.getSavetype(), gripEntity.getDevdbid(), holder.ivSaveType);
            // "yyyy-MM-dd HH:mm:ss" shows as "HH:mm:ss".
            holder.tvTime.setText(surveytime.substring(11));
            // Grip is stored in hundredths of a kilogram: 3250 shows as 32.5kg.
            holder.tvGrip.setText(gripEntity.getGrip() / 100f + "kg");
            // Levels are always looked up against the dynamometer model's table. Null means the
            // level has no entry there.
            LevelInfo.LevelSetInfo resultInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER, gripEntity.getLevel());
            if (resultInfo != null) {
                holder.tvResult.setText(mContext.getString(resultInfo.GetResultRes()));
                holder.tvGrip.setTextColor(resultInfo.GetTextColor());
                // The result label gets a rounded background in the same colour as the grip value.
                holder.tvResult.setBackground(Constants.getRoundRectDrawable(40, resultInfo.GetTextColor(), true, 10));
            } else {
                holder.tvResult.setText("");
                holder.tvGrip.setTextColor(holder.defaultGripColors);
                holder.tvResult.setBackground(holder.defaultResultBackground);
            }

            // The checked state is restored on each bind, whether or not the box is visible.
            holder.checkBox.setChecked(gripEntity.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);
            // Custom records use the same "yyyy-MM-dd HH:mm:ss" layout, and the time is cut from
            // position 11. A shorter string makes substring throw.
            holder.tvCustomRecordTime.setText(surveytime.substring(11));
            // This branch relies on every non-survey record having a CustomRecordEntity.
            holder.tvCustomRecordDetail.setText(gripEntity.getCustomRecordEntity().getTitle());
            holder.customRecordCheckBox.setChecked(gripEntity.isChecked());
            if (bMulCheckEnable) {
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Called by the outer card on each bind. It replaces the card index, checkbox mode and rows
     * together, then redraws.
     */
    public void update(int cardIndex, boolean bMultiCheckEnable, List<GripEventEntity> items) {
        // All three are set before the single notify, so the redraw never pairs the new rows with
        // the old card index.
        mCardIndex = cardIndex;
        bMulCheckEnable = bMultiCheckEnable;
        mList = items;
        notifyDataSetChanged();
    }
}
