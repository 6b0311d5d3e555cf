/*
 * Shows the cholesterol events of one card, drawing each row either as a measurement with time,
 * value, level badge and save-type icon, or as a custom record with time and title. The caller
 * supplies the card index, the multi-select flag and the list together through update, and nothing
 * is shown until it is called. Row clicks, long clicks and checkbox changes are all reported to
 * CholesterolListListener with that card index and the row position. The checkboxes only report
 * their changes; updating the entity's checked state is left to the listener.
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
import com.belvolix.health.entity.CholesterolEventEntity;

import java.util.List;

public class CholesterolListAdapter extends RecyclerView.Adapter<CholesterolListAdapter.ViewHolder> {
    private Context mContext;
    private List<CholesterolEventEntity> mList;
    /**
     * Echoed back in every callback so one listener can tell which card's list the event came
     * from.
     */
    private int mCardIndex = 0;
    private boolean bMulCheckEnable = false;
    private CholesterolListListener mListener;

    /**
     * Caches the views of both row layouts once per inflated item, so binding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvCholesterol;
        private TextView tvResult;
        private ImageView ivSaveType;
        private CheckBox checkBox;
        private LinearLayout layoutSurveyRecord;
        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;
        private ColorStateList cholesterolDefaultColors;
        private Drawable resultDefaultBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = itemView.findViewById(R.id.tv_cholesterol_list_time);
            ivSaveType = (ImageView) itemView.findViewById(R.id.iv_savetype);
            tvCholesterol = itemView.findViewById(R.id.cholesterol_list_item_value);
            tvResult = itemView.findViewById(R.id.blood_list_item_result);
            // The default text colours and badge background are captured before any bind alters
            // them, so rows without a level can be restored to them.
            cholesterolDefaultColors = tvCholesterol.getTextColors();
            resultDefaultBackground = tvResult.getBackground();
            checkBox = itemView.findViewById(R.id.cb_record_select);
            layoutCustomRecord = (LinearLayout) itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = (TextView) itemView.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = (TextView) itemView.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = (CheckBox) itemView.findViewById(R.id.cb_customrecord_select);
        }
    }

    public CholesterolListAdapter(Context context) {
        mContext = context;
    }

    public void setOnCholesterolListListener(CholesterolListListener listener) {
        mListener = listener;
    }

    @Override
    public CholesterolListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflaterView = LayoutInflater.from(mContext).inflate(R.layout.layout_cholesterol_list_item, parent, false);
        final CholesterolListAdapter.ViewHolder viewHolder = new CholesterolListAdapter.ViewHolder(inflaterView);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = viewHolder.getAdapterPosition();
                // Unlike the checkbox handlers, the click handlers check both the position range
                // and that a listener has been set.
                if (adapterPosition >= 0 && adapterPosition < mList.size()) {
                    if (mListener != null) {
                        mListener.onItemClick(view, mCardIndex, adapterPosition);
                    }
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < mList.size()) {
                    if (mListener != null) {
                        mListener.onItemLongClick(view, mCardIndex, adapterPosition);
                    }
                }
                // Consuming the long press keeps the ordinary click from firing afterwards.
                return true;
            }
        });

        // Also runs when onBindViewHolder's setChecked changes the box's state, not only on user
        // taps.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        // Both checkboxes report through the same callback, because a row shows either the
        // measurement layout or the custom layout, never both.
        viewHolder.customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(CholesterolListAdapter.ViewHolder holder, int position) {
        CholesterolEventEntity data = mList.get(position);
        LevelInfo.LevelSetInfo levelInfo;

        String strTime;

        // Both branches drop the first 11 characters of this string, so it must be at least that
        // long or substring throws; with a yyyy-MM-dd HH:mm:ss form that leaves HH:mm:ss.
        strTime = data.getSurveytime();
        // Save types other than 0 and 1 are custom records
        if (data.getSavetype() != 0 && data.getSavetype() != 1){
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);

            holder.tvCustomRecordTime.setText(strTime.substring(11));

            // For custom save types the entity is expected to carry a custom record, whose title
            // becomes the row's detail text.
            holder.tvCustomRecordDetail.setText(data.getCustomRecordEntity().getTitle());

            holder.customRecordCheckBox.setChecked(data.isChecked());
            if (bMulCheckEnable){
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            }else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }

        }else{
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);

            Constants.setSaveTypeImage(data.getSavetype(), data.getDevdbid(), holder.ivSaveType);

            holder.tvTime.setText(strTime.substring(11));

            // The concentration is stored in hundredths, so 523 is shown as "5.23" and 500 as
            // "5.0".
            holder.tvCholesterol.setText(String.valueOf(data.getConcentration() / 100.0F));

            // When the level is found for the cholesterol model, it sets the result text, the
            // value's text colour and a rounded badge drawn in that same colour.
            levelInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL, data.getLevel());
            if (levelInfo != null) {
                holder.tvResult.setText(mContext.getString(levelInfo.GetResultRes()));

                holder.tvCholesterol.setTextColor(levelInfo.GetTextColor());
                holder.tvResult.setBackground(Constants.getRoundRectDrawable(40, levelInfo.GetTextColor(), true,10));
            } else {
                // Without a level, the captured defaults are restored so a recycled row does not
                // keep the previous item's colour or badge.
                holder.tvResult.setText("");
                holder.tvCholesterol.setTextColor(holder.cholesterolDefaultColors);
                holder.tvResult.setBackground(holder.resultDefaultBackground);
            }

            holder.checkBox.setChecked(data.isChecked());
            if (bMulCheckEnable){
                holder.checkBox.setVisibility(View.VISIBLE);
            }else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until update supplies a list, or when it supplies null.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Replaces the card index, the multi-select flag and the list together, then redraws every
     * row.
     */
    public void update(int index, boolean bEnable, List<CholesterolEventEntity> list){
        mCardIndex = index;
        bMulCheckEnable = bEnable;
        mList = list;
        notifyDataSetChanged();
    }

    public interface CholesterolListListener {
        void onItemClick(View view, int index, int position);
        void onItemLongClick(View view, int index, int position);
        void onCheckClick(View view, int index, int position, boolean isChecked);
    }
}
