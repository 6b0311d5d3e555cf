/*
 * Lists one day's weight measurements inside a card, as the nested adapter that
 * WeightListCardAdapter creates per card holder. The owning card pushes data in through update,
 * which sets the card index, the multi-select flag and the event list together and redraws. Each
 * row shows, chosen by savetype, either a measurement layout with time, weight, BMI and a level
 * result colored from LevelInfo, or a custom-record layout with time and title. Clicks, long
 * clicks and checkbox changes go to WeightListListener with the stored card index and the row
 * position, so the listener can locate an event by card and item.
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
import com.belvolix.health.entity.WeightEventEntity;

import java.util.List;

public class WeightListAdapter  extends RecyclerView.Adapter<WeightListAdapter.ViewHolder> {

    /**
     * Position of the owning card, echoed in every listener call; 0 until the first update.
     */
    private int mCardIndex = 0;
    /**
     * Null until update is called; getItemCount then reports zero.
     */
    private List<WeightEventEntity> mList;
    private WeightListListener mListener;
    private Context mContext;
    /**
     * Controls checkbox visibility on both row layouts; set only through update.
     */
    private boolean bMulCheckEnable = false;

    static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvTime;
        private ImageView ivSaveType;
        private TextView tvWeight;
        private TextView tvBmi;
        private TextView tvResult;
        private CheckBox checkBox;

        private LinearLayout layoutSurveyRecord;
        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;

        /**
         * Captured from the freshly inflated layout before any bind changes them, so a row whose
         * level has no LevelInfo entry can be reset to these instead of keeping the colors of the
         * record it showed before being recycled.
         */
        private ColorStateList defaultWeightColors;
        private ColorStateList defaultBmiColors;
        private Drawable defaultResultBackground;

        public ViewHolder(View view){
            super(view);

            layoutSurveyRecord = view.findViewById(R.id.layout_surveyrecord);
            tvTime = view.findViewById(R.id.tv_weight_list_time);
            ivSaveType = view.findViewById(R.id.iv_savetype);
            tvWeight = view.findViewById(R.id.weight_list_item_value);
            tvBmi = view.findViewById(R.id.weight_list_item_bmi);
            tvResult = view.findViewById(R.id.blood_list_item_result);
            checkBox = view.findViewById(R.id.cb_record_select);
            defaultWeightColors = tvWeight.getTextColors();
            defaultBmiColors = tvBmi.getTextColors();
            defaultResultBackground = tvResult.getBackground();

            layoutCustomRecord = view.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = view.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = view.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = view.findViewById(R.id.cb_customrecord_select);
        }
    }

    public interface WeightListListener{
        void onItemClick(View view, int cardPosition, int itemPosition);
        void onItemLongClick(View view, int cardPosition, int itemPosition);
        void onCheckClick(View view, int cardPosition, int itemPosition, boolean isChecked);
    }

    public void setOnWeightListListener(WeightListListener listener){
        this.mListener = listener;
    }

    public WeightListAdapter(Context context){
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_weight_list_item, parent, false);
        // Listeners are attached once per holder here rather than in onBindViewHolder, and read
        // the position only when the event fires.
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int nPosition = viewHolder.getAdapterPosition();
                // getAdapterPosition is -1 while the holder is unbound or the list is changing,
                // and the list may have been replaced since the bind, so the range check keeps
                // stale positions from reaching the listener.
                if(nPosition >= 0 && nPosition < mList.size()){
                    if(mListener != null){
                        mListener.onItemClick(view, mCardIndex, nPosition);
                    }
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                int nPosition = viewHolder.getAdapterPosition();
                if(nPosition >= 0 && nPosition < mList.size()){
                    if(mListener != null){
                        mListener.onItemLongClick(view, mCardIndex, nPosition);
                    }
                }
                // Always consumes the long press, so a normal click does not follow it, even when
                // no listener is set or the position is out of range.
                return true;
            }
        });

        // Check changes pass the position without the range check used for clicks, so the listener
        // can receive -1.
        viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        viewHolder.customRecordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WeightEventEntity weightEntity = mList.get(position);

        String surveytime = weightEntity.getSurveytime();

        // Savetype 0 or 1 is a measurement with device values; any other value is a custom record
        // whose title comes from getCustomRecordEntity, so that entity must be non-null for such
        // rows.
        if(weightEntity.getSavetype() == 0 || weightEntity.getSavetype() == 1) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            // Constants.setSaveTypeImage picks the icon from this savetype and device db id.
            Constants.setSaveTypeImage(weightEntity.getSavetype(), weightEntity.getDevdbid(), holder.ivSaveType);
            // Keeps the characters from index 11 on as the row time; a surveytime shorter than 11
            // characters throws StringIndexOutOfBoundsException.
            holder.tvTime.setText(surveytime.substring(11));
            // Weight and BMI are stored in hundredths; for example a weight of 6550 shows as 65.5
            // and a BMI of 2215 as 22.15.
            holder.tvWeight.setText(String.valueOf(weightEntity.getWeight() / 100f));
            holder.tvBmi.setText(String.valueOf(weightEntity.getBmi() / 100f));
            // The level of every measurement row is looked up in the table for the same
            // DeviceModel constant, whatever device recorded it.
            LevelInfo.LevelSetInfo resultInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BODY_SCALE, weightEntity.getLevel());
            if (resultInfo != null) {
                holder.tvResult.setText(mContext.getString(resultInfo.GetResultRes()));
                holder.tvWeight.setTextColor(resultInfo.GetTextColor());
                holder.tvBmi.setTextColor(resultInfo.GetTextColor());
                // The result badge's rounded background and the weight and BMI text all share the
                // level's text color.
                holder.tvResult.setBackground(Constants.getRoundRectDrawable(40, resultInfo.GetTextColor(), true, 10));
            } else {
                // With no matching level the result is blanked and the captured defaults restored.
                holder.tvResult.setText("");
                holder.tvWeight.setTextColor(holder.defaultWeightColors);
                holder.tvBmi.setTextColor(holder.defaultBmiColors);
                holder.tvResult.setBackground(holder.defaultResultBackground);
            }

            holder.checkBox.setChecked(weightEntity.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }else{
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);
            holder.tvCustomRecordTime.setText(surveytime.substring(11));
            holder.tvCustomRecordDetail.setText(weightEntity.getCustomRecordEntity().getTitle());
            holder.customRecordCheckBox.setChecked(weightEntity.isChecked());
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
     * Sets all three fields before the single notifyDataSetChanged, so every row rebinds with the
     * new card index, flag and list together; the card adapter calls this on each bind.
     */
    public void update(int cardIndex, boolean bMultiCheckEnable, List<WeightEventEntity> items){
        mCardIndex = cardIndex;
        bMulCheckEnable = bMultiCheckEnable;
        mList = items;
        notifyDataSetChanged();
    }
}
