/*
 * Shows uric acid records grouped by day as cards in a RecyclerView, each card holding its own
 * nested RecyclerView of that day's events driven by a UricAcidListAdapter. onBindViewHolder picks
 * the survey or custom-record header from the day's savetype and sets that header's checkbox state
 * and visibility from the shared multi-select flag. It then hands the nested adapter the card
 * position, that flag and the day's event list. Clicks, long clicks and checks in the nested list
 * are relayed upward with both card and item positions, while the card's own checkboxes report
 * only the card position. setOnUricAcidListCardListener must be called before rows can fire
 * events, since every relay calls the listener directly.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.util.Log;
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

public class UricAcidListCardAdapter extends RecyclerView.Adapter<UricAcidListCardAdapter.ViewHolder>{

    /**
     * Day records shown one per card; when null, getItemCount reports zero and nothing is bound.
     */
    private List<RecordDateEntity> mList;
    /**
     * Multi-select flag; header checkboxes are visible only while it is true, and it is passed
     * into every nested adapter on bind so both levels switch together.
     */
    private boolean bMulCheckEnable = false;
    /**
     * Held per adapter instance; the inner ViewHolder reaches them through its adapter.
     */
    private UricAcidListCardListener mListener;
    private Context mContext;

    /**
     * Each holder owns one nested adapter, which is reused when the holder is recycled for another
     * day.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView mRecyclerView;
        private TextView tvTime;
        private CheckBox checkBox;
        private LinearLayout layoutSurveyRecord;
        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;
        private UricAcidListAdapter mAdapter;
        public ViewHolder(View itemView){
            super(itemView);
            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = itemView.findViewById(R.id.tv_date);
            checkBox = itemView.findViewById(R.id.cb_record_select);
            layoutCustomRecord = itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = itemView.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = itemView.findViewById(R.id.cb_customrecord_select);

            mRecyclerView = itemView.findViewById(R.id.recycler_view_record);
            // The vertical layout manager makes the nested list stack one day's events top to
            // bottom inside the card.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mAdapter = new UricAcidListAdapter(mContext);
            // The nested adapter reports the card position it was given in update, so these relays
            // pass both indices straight through; its check events become onItemCheckClick to keep
            // them apart from the card-level onCheckClick.
            mAdapter.setOnUricAcidListListener(new UricAcidListAdapter.UricAcidListListener() {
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
            // Both header checkboxes report the card's current adapter position, which is -1
            // (RecyclerView.NO_POSITION) if the holder is not bound at that moment.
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

    public interface UricAcidListCardListener{
        void onItemClick(View view, int cardPosition, int itemPosition);
        void onItemLongClick(View view, int cardPosition, int itemPosition);
        void onItemCheckClick(View view, int cardPosition, int itemPosition, boolean isChecked);
        void onCheckClick(View view, int position, boolean isChecked);

    }

    public void setOnUricAcidListCardListener(UricAcidListCardListener listener){
        this.mListener = listener;
    }

    public UricAcidListCardAdapter(List<RecordDateEntity> list, Context context) {
        mList = list;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_uricacid_list_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Throws if position is outside mList; RecyclerView only asks for positions below
        // getItemCount.
        RecordDateEntity recordDateEntity = mList.get(position);

        Log.d("UricAcidBind", "" + position + "," + recordDateEntity.getSavetype() + "," + recordDateEntity.getDate());
        // Savetype 0 or 1 shows the survey header; any other value shows the custom-record header.
        // Only one of the two layouts is visible at a time, and its checkbox carries the day's
        // checked state.
        if (recordDateEntity.getSavetype() == 0 || recordDateEntity.getSavetype() == 1) {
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
        // Runs on every bind, so a recycled holder's nested list is replaced with this day's
        // events, card position and flag.
        holder.mAdapter.update(position, bMulCheckEnable, recordDateEntity.getUricAcidEventList());
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Replaces the whole list and redraws every card; no item-level change notifications are sent.
     */
    public void update(List<RecordDateEntity> items) {
        this.mList = items;
        notifyDataSetChanged();
    }

    /**
     * Toggling the flag rebinds all cards, which in turn pushes the new flag into each nested
     * adapter.
     */
    public void update(boolean bMulCheckEnable) {
        this.bMulCheckEnable = bMulCheckEnable;
        notifyDataSetChanged();
    }
}
