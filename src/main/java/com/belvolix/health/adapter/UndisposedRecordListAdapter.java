/*
 * Lists the measurement records of one card. Each row shows the time part of its survey time, the
 * survey type name, the result text, the source device icon, and a checkbox that appears only in
 * multi-select mode. Clicks, long clicks and checkbox changes reach the listener with the card
 * index from mCardIndex and the row position, so a listener shared across cards can tell them
 * apart. The owner calls update to set the card index, mode and rows together; the context-only
 * constructor leaves the list null and the count at zero until then.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.entity.OverviewEntity;

import java.util.List;

public class UndisposedRecordListAdapter extends RecyclerView.Adapter<UndisposedRecordListAdapter.ViewHolder> {
    private Context mContext;
    private List<OverviewEntity> mList;
    /**
     * Held per adapter instance; it receives only this adapter's events.
     */
    private UndisposedRecordListListener mListener;

    /**
     * Card index passed back with each event. For example, a click on row 3 of a card updated with
     * index 2 reports onItemClick(v, 2, 3).
     */
    private int mCardIndex = 0;
    /**
     * When true, every row's checkbox is visible. The change takes effect on the next bind, which
     * update triggers through notifyDataSetChanged.
     */
    private boolean bMulCheckEnable = false;

    public interface UndisposedRecordListListener {
        public void onItemClick(View view, int cardIndex, int position);
        public void onItemLongClick(View view, int cardIndex, int position);
        public void onCheckClick(View view, int cardIndex, int position, boolean ischecked);
    }

    public void setOnUndisposedRecordListListener(UndisposedRecordListListener listener) {
        this.mListener = listener;
    }

    public UndisposedRecordListAdapter(int cardIndex, List<OverviewEntity> list, Context context) {
        mCardIndex = cardIndex;
        this.mList = list;
        this.mContext = context;
    }

    public UndisposedRecordListAdapter(Context context) {
        this.mContext = context;
    }

    public void update(int cardIndex, boolean bMultiCheckEnable,  List<OverviewEntity> list) {
        mCardIndex = cardIndex;
        bMulCheckEnable = bMultiCheckEnable;
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UndisposedRecordListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_undisposed_record_list_item, parent, false);
        UndisposedRecordListAdapter.ViewHolder viewHolder = new UndisposedRecordListAdapter.ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // Rejects -1 (NO_POSITION) from a holder that is being removed, and any position
                // beyond the end of a list replaced since the last layout.
                if(position >=0 && position < mList.size()) {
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
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the event happens, so a recycled holder reports the
                // row it currently shows.
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull UndisposedRecordListAdapter.ViewHolder holder, int position) {
        OverviewEntity entity = mList.get(position);

        // Rows whose survey type is not found are shown blank and return here.
        DeviceModel.HealthSurveyType type = DeviceModel.FindHealthSurveyType(entity.getSurveytype());
        if(type == null){
            holder.tvTime.setText("");
            holder.tvType.setText("");
            holder.tvValue.setText("");
            holder.ivSource.setImageResource(R.mipmap.unknown);
            holder.checkBox.setChecked(entity.isChecked());
            // Checkbox state and visibility are still set on blank rows, so a recycled holder
            // keeps none of its previous row's state.
            holder.checkBox.setVisibility(bMulCheckEnable ? View.VISIBLE : View.GONE);
            return;
        }

        String date = entity.getSurveytime();
        // Keeps the characters from index 11 on, so the survey time must be at least 11 characters
        // long. A shorter string throws StringIndexOutOfBoundsException.
        holder.tvTime.setText(date.substring(11));
        holder.tvType.setText(mContext.getString(type.GetHealthSurveyTypeNameRes()));
        holder.tvValue.setText(entity.getSurveyRlt());

        // Looks up the device model by its model string. An unknown model falls back to the
        // generic unknown icon, as an unknown type does.
        DeviceModel.HealthDeviceModel model = DeviceModel.FindHealthDeviceModel_ByModel(entity.getDevmodel());
        Log.d("UndisDetail", "1:"+entity.getDevmodel());
        Log.d("UndisDetail", "2:"+entity.getSurveytime());
        if(model != null) {
            holder.ivSource.setImageResource(model.GetResourceID());
        }else{
            holder.ivSource.setImageResource(R.mipmap.unknown);
        }

        // Each row's checked state lives on the entity, not the holder, so it survives recycling
        // and scrolling.
        holder.checkBox.setChecked(entity.isChecked());
        if(bMulCheckEnable){
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvType;
        private TextView tvValue;
        private ImageView ivSource;
        private CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            tvTime = (TextView) view.findViewById(R.id.tv_undisposed_record_time);
            tvType = (TextView) view.findViewById(R.id.tv_undisposed_record_type);
            tvValue = (TextView) view.findViewById(R.id.tv_undisposed_record_value);
            ivSource = (ImageView) view.findViewById(R.id.iv_undisposed_record_source);
            checkBox = (CheckBox) view.findViewById(R.id.cb_undisposed_record_select);
        }
    }
}
