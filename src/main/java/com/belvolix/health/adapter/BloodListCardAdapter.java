/*
 * Shows blood pressure records grouped by date as cards, each card holding a nested list driven by
 * its own BloodListAdapter. A card header shows the date and, in multi-select mode, a check box
 * for that whole date. Binding a card hands the nested adapter the card's event list, its position
 * as the card index and the multi-select flag. Events from the nested lists go up to one
 * BloodListCardListener: row check changes arrive as onItemCheckClick and card check changes as
 * onCheckClick. One update replaces the date list and the other switches multi-select mode.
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

public class BloodListCardAdapter extends RecyclerView.Adapter<BloodListCardAdapter.ViewHolder> {
    /**
     * Used for the card headers and, through bind, passed down to every nested row adapter.
     */
    private boolean bMulCheckEnable = false;

    private List<RecordDateEntity> mList;
    /**
     * These belong to this adapter instance; the inner ViewHolder reaches them through its
     * enclosing adapter in its constructor.
     */
    private Context mContext;
    private BloodListCardListener mListener;

    /**
     * Implementations receive the card position as dateIndex and, for row events, the row position
     * within that card as index.
     */
    public interface BloodListCardListener {
        public void onItemClick(View view, int dateIndex, int index);
        public void onItemLongClick(View view, int dateIndex, int index);
        public void onCheckClick(View view, int dateIndex, boolean bCheck);
        public void onItemCheckClick(View view, int dateIndex, int index, boolean bCheck);
    }

    /**
     * The list is stored as given; a null list shows no cards.
     */
    public BloodListCardAdapter(List<RecordDateEntity> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setOnBloodListCardListener(BloodListCardListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_blood_list_card, parent, false);
        // The holder wires its own nested list and check listeners in its constructor, so nothing
        // more is attached here.
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecordDateEntity recordDateEntity = mList.get(position);

        // save types 0 and 1 are measured records, anything else is a custom record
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
        // Passing the card position as the card index lets nested callbacks name their date, and
        // each rebind of a card also refreshes its nested list.
        holder.mAdapter.update(position, bMulCheckEnable, recordDateEntity.getBloodPressureEventList());
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    /**
     * Replaces the date list by reference and rebinds all cards, which in turn hands each nested
     * adapter its new event list.
     */
    public void update(List<RecordDateEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every card, and through each card's bind every nested list, so the flag reaches all
     * check boxes on screen.
     */
    public void update(boolean bMulEnable) {
        bMulCheckEnable = bMulEnable;
        notifyDataSetChanged();
    }

    /**
     * Each card holder owns one nested RecyclerView and one BloodListAdapter for as long as it
     * lives; binding only swaps the data inside them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private CheckBox checkBox;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;

        private RecyclerView mRecyclerView;
        private BloodListAdapter mAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = itemView.findViewById(R.id.tv_date);
            checkBox = itemView.findViewById(R.id.cb_record_select);

            layoutCustomRecord = itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = itemView.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = itemView.findViewById(R.id.cb_customrecord_select);

            mRecyclerView = itemView.findViewById(R.id.recycler_view_record);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            mAdapter = new BloodListAdapter(mContext);
            // The forwarding listener reads the outer mListener at event time, so a listener set
            // after the holders are created is still the one called.
            mAdapter.setOnBloodListListener(new BloodListAdapter.BloodListListener() {
                @Override
                public void onItemClick(View view, int dateIndex, int index) {
                    mListener.onItemClick(view, dateIndex, index);
                }

                @Override
                public void onItemLongClick(View view, int dateIndex, int index) {
                    mListener.onItemLongClick(view, dateIndex, index);
                }

                @Override
                public void onCheckClick(View view, int dateIndex, int index, boolean bCheck) {
                    // Row check changes keep both the card index and the row index, so they stay
                    // separate from the card's own check box.
                    mListener.onItemCheckClick(view, dateIndex, index, bCheck);
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A card-level check change reports only the card position, since it covers
                    // the whole date.
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });

            customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            // The nested adapter is attached only after its listener has been set.
            mRecyclerView.setAdapter(mAdapter);
        }
    }
}
