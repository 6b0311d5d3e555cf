/*
 * Shows weight records grouped by day as cards, each containing a nested RecyclerView whose
 * WeightListAdapter lists that day's measurements. Binding chooses the survey or custom-record
 * header from savetype, sets its checkbox from the day's checked state and the shared multi-select
 * flag, then passes the card position, flag and event list to the nested adapter. Nested clicks,
 * long clicks and checks are forwarded with card and item positions; the header checkboxes report
 * only the card position. The listener must be set before rows can fire events, since every relay
 * calls it directly.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.RecordDateEntity;

import java.util.List;

public class WeightListCardAdapter extends RecyclerView.Adapter<WeightListCardAdapter.ViewHolder>{

    /**
     * Day records shown one per card; when null, getItemCount reports zero.
     */
    private List<RecordDateEntity> mList;
    /**
     * Multi-select flag for both card headers and nested rows; set through update(boolean).
     */
    private boolean bMulCheckEnable = false;
    /**
     * Held per adapter; the inner ViewHolder reads them through its enclosing adapter. The
     * constructor must set the context before any holder is created.
     */
    private WeightListCardListener mListener;
    private Context mContext;

    /**
     * Each holder builds one nested WeightListAdapter and keeps it when recycled, so only its data
     * changes between days.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView mRecyclerView;
        private TextView tvTime;
        private CheckBox checkBox;
        private LinearLayout layoutSurveyRecord;
        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;
        private WeightListAdapter mAdapter;
        public ViewHolder(View itemView){
            super(itemView);
            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = itemView.findViewById(R.id.tv_date);
            checkBox = itemView.findViewById(R.id.cb_record_select);
            layoutCustomRecord = itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = itemView.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = itemView.findViewById(R.id.cb_customrecord_select);

            mRecyclerView = itemView.findViewById(R.id.recycler_view_record);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mAdapter = new WeightListAdapter(mContext);
            // The nested adapter already carries the card index from update, so the card and item
            // positions pass straight through; nested checks map to onItemCheckClick, leaving
            // onCheckClick for whole-day selection.
            mAdapter.setOnWeightListListener(new WeightListAdapter.WeightListListener() {
                @Override
                public void onItemClick(View view, int cardPosition, int itemPosition) {
                    mListener.onItemClick(view, cardPosition, itemPosition);
                }

                @Override
                public void onItemLongClick(View view, int cardPosition, int itemPosition) {
                    mListener.onItemLongClick(view, cardPosition, itemPosition);
                }

                @Override
                public void onCheckClick(View view, int cardPosition, int itemPosition, boolean isChecked) {
                    mListener.onItemCheckClick(view, cardPosition, itemPosition, isChecked);
                }
            });
            // Either header checkbox reports getAdapterPosition, which is -1 when the holder is
            // not bound at that moment.
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            customRecordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public interface WeightListCardListener{
        void onItemClick(View view, int cardPosition, int itemPosition);
        void onItemLongClick(View view, int cardPosition, int itemPosition);
        void onItemCheckClick(View view, int cardPosition, int itemPosition, boolean isChecked);
        void onCheckClick(View view, int position, boolean isChecked);

    }

    public void setOnWeightListCardListener(WeightListCardListener listener){
        this.mListener = listener;
    }

    public WeightListCardAdapter(List<RecordDateEntity> list, Context context) {
        mList = list;
        this.mContext = context;
    }

    @Override
    public WeightListCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_weight_list_card, parent, false);
        return new WeightListCardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeightListCardAdapter.ViewHolder holder, int position) {
        // Throws for a position outside mList; RecyclerView only asks for positions below
        // getItemCount.
        RecordDateEntity recordDateEntity = mList.get(position);

        // Savetype 0 or 1 selects the survey header; any other value the custom-record header, the
        // other being hidden.
        if (recordDateEntity.getSavetype() == 0 || recordDateEntity.getSavetype() == 1){
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            holder.tvTime.setText(recordDateEntity.getDate());
            holder.checkBox.setChecked(recordDateEntity.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

        } else {
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);
            holder.tvCustomRecordTime.setText(recordDateEntity.getDate());
            holder.customRecordCheckBox.setChecked(recordDateEntity.isChecked());
            if (bMulCheckEnable) {
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        }

        // Runs on every bind, so a recycled card's nested list shows this day's events with the
        // current flag and card position.
        holder.mAdapter.update(position, bMulCheckEnable, recordDateEntity.getWeightEventList());
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Replaces the whole list and redraws every card.
     */
    public void update(List<RecordDateEntity> items) {
        this.mList = items;
        notifyDataSetChanged();
    }

    /**
     * Rebinding all cards pushes the new flag down into every nested adapter.
     */
    public void update(boolean bMulCheckEnable) {
        this.bMulCheckEnable = bMulCheckEnable;
        notifyDataSetChanged();
    }
}
