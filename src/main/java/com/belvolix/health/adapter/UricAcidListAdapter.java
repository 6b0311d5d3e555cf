/*
 * Lists the uric acid entries of one card, where each row is either a measurement or a custom
 * record, drawn with one of two layouts inside the same item view. Measurement rows show the time,
 * a save-type icon, the concentration and a level badge whose text and colour come from the level
 * table. Custom rows show the time and the record title. Each kind has its own checkbox, shown
 * only in multi-select mode, and events carry the card index and row position. update sets the
 * index, mode and rows; until then the list is null.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.belvolix.health.entity.UricAcidEventEntity;

import java.util.List;

public class UricAcidListAdapter extends RecyclerView.Adapter<UricAcidListAdapter.ViewHolder> {
    private Context mContext;
    private UricAcidListListener mListener;
    private List<UricAcidEventEntity> mList;

    /**
     * Position of the enclosing card, returned with every event so a listener shared across cards
     * can tell them apart.
     */
    private int mCardIndex = 0;
    private boolean bMulCheckEnable = false;

    public interface UricAcidListListener {
        void onItemClick(View view, int cardIndex, int position);
        void onItemLongClick(View view, int cardIndex, int position);
        void onCheckClick(View view, int cardIndex, int position, boolean ischecked);
    }

    public void setOnUricAcidListListener(UricAcidListListener listener) {
        this.mListener = listener;
    }

    public UricAcidListAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public UricAcidListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_uricacid_list_item, parent, false);
        UricAcidListAdapter.ViewHolder viewHolder = new UricAcidListAdapter.ViewHolder(view);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if(position >= 0 && position < mList.size()) {
                    if(mListener != null) {
                        mListener.onItemClick(v, mCardIndex, position);
                    }
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if(position >=0 && position < mList.size()){
                    if(mListener != null) {
                        mListener.onItemLongClick(v, mCardIndex, position);
                    }
                }
                // Consumes the long press, so the click listener does not also run.
                return true;
            }
        });
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        // Custom rows use a separate checkbox but report the same callback, so the listener is not
        // told which kind of row changed.
        viewHolder.customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull UricAcidListAdapter.ViewHolder holder, int position) {
        UricAcidEventEntity entity = mList.get(position);
        String date = entity.getSurveytime();

        // Save types 0 and 1 both render as a measurement. Any other value is treated as a custom
        // record, and its getCustomRecordEntity is read below.
        if(entity.getSavetype() == 0 || entity.getSavetype() == 1){
            // Every holder contains both layouts, so each bind sets both visibilities; otherwise a
            // recycled holder could show its previous row's layout.
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            Constants.setSaveTypeImage(entity.getSavetype(), entity.getDevdbid(), holder.ivSaveType);

            // Drops the first 11 characters of the survey time, which must therefore be at least
            // that long.
            holder.tvTime.setText(date.substring(11));
            holder.tvUricAcid.setText(""+entity.getConcentration());

            // Result text, value colour and badge come from the level entry, or are cleared when none is found.
            LevelInfo.LevelSetInfo info = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_URIC_ACID, entity.getLevel());
            if(info!=null) {
                holder.tvResult.setText(mContext.getString(info.GetResultRes()));
                holder.tvUricAcid.setTextColor(info.GetTextColor());
                // The badge is filled with the level's colour, matching the value text above.
                holder.tvResult.setBackground(Constants.getRoundRectDrawable(40, info.GetTextColor(), true, 10));
            }else {
                holder.tvResult.setText("");
                // Restores the colour captured when the holder was created, since a recycled
                // holder may still carry a previous row's level colour.
                holder.tvUricAcid.setTextColor(holder.defaultValueColors);
                holder.tvResult.setBackground(null);
            }
            // Checked state lives on the entity, so it follows the row through recycling.
            holder.checkBox.setChecked(entity.isChecked());
            if(bMulCheckEnable){
                holder.checkBox.setVisibility(View.VISIBLE);
            }else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }else{
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);
            holder.tvCustomRecordTime.setText(date.substring(11));
            holder.tvCustomRecordDetail.setText(entity.getCustomRecordEntity().getTitle());
            holder.customRecordCheckBox.setChecked(entity.isChecked());
            if(bMulCheckEnable){
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            }else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private ImageView ivSaveType;
        private TextView tvUricAcid;
        private TextView tvResult;
        private CheckBox checkBox;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;

        /**
         * Text colours of the value view as first inflated, kept so the level colouring can be
         * undone on rows that have no level entry.
         */
        private ColorStateList defaultValueColors;

        public ViewHolder(View view) {
            super(view);
            layoutSurveyRecord = (LinearLayout) view.findViewById(R.id.layout_surveyrecord);
            tvTime = (TextView) view.findViewById(R.id.tv_uricacid_list_time);
            ivSaveType = (ImageView) view.findViewById(R.id.iv_savetype);
            tvUricAcid = (TextView) view.findViewById(R.id.uricacid_list_item_value);
            defaultValueColors = tvUricAcid.getTextColors();
            tvResult = (TextView) view.findViewById(R.id.blood_list_item_result);
            checkBox = (CheckBox) view.findViewById(R.id.cb_record_select);

            layoutCustomRecord = (LinearLayout) view.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = (TextView) view.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = (TextView) view.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = (CheckBox) view.findViewById(R.id.cb_customrecord_select);
        }
    }

    /**
     * Must be called before the list is shown or clicked. It replaces the card index, mode and
     * rows together and rebinds all rows.
     */
    public void update(int cardIndex, boolean bMultiCheckEnable, List<UricAcidEventEntity> list) {
        mCardIndex = cardIndex;
        bMulCheckEnable = bMultiCheckEnable;
        mList = list;
        notifyDataSetChanged();
    }
}
