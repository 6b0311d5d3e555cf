/*
 * Shows blood-sugar records grouped by date as cards, each containing a nested vertical list run
 * by its own BloodSugarListAdapter. Binding a card passes its position, the multi-check flag and
 * that date's event list into the nested adapter. Row events therefore arrive at the
 * BloodSugarListCardListener carrying both the card index and the row position. Changes to a
 * card's own checkbox go to onCheckClick with the card position, while checks on nested rows go to
 * onItemCheckClick. Callers register the listener, then use update(list) to swap data or
 * update(boolean) to toggle the selection checkboxes on all cards.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.RecordDateEntity;

import java.util.List;

public class BloodSugarListCardAdapter extends RecyclerView.Adapter<BloodSugarListCardAdapter.ViewHolder> {
    /**
     * One card per date entry; a null list counts as zero cards.
     */
    private List<RecordDateEntity> mList;
    /**
     * Held per instance and read by this adapter's ViewHolders.
     */
    private BloodSugarListCardListener mListener;
    /**
     * Set by the constructor; this adapter's ViewHolders use this Context.
     */
    private Context mContext;
    /**
     * When true, checkboxes show on every card, and the flag is forwarded to each nested adapter
     * on bind.
     */
    private boolean bMulCheckEnable = false;

    public BloodSugarListCardAdapter(List<RecordDateEntity> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setOnBloodSugarListCardListener(BloodSugarListCardListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_bloodsugar_list_card, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecordDateEntity recordDateEntity = mList.get(position);
        // Save types 0 and 1 use the survey layout and others, such as 2, use the custom-record
        // layout. Both visibilities are set every time because holders are recycled.
        if (recordDateEntity.getSavetype() == 0 || recordDateEntity.getSavetype() == 1) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);

            holder.tvTime.setText(recordDateEntity.getDate());
            // If setChecked changes the state it fires the checked-change listener, so a rebind
            // can report onCheckClick.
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

        // Refills the nested list for both card types and gives it this card's position as the
        // index it reports back.
        holder.mAdapter.update(position, bMulCheckEnable, recordDateEntity.getBloodSugarEventList());

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Swaps the list reference and redraws all cards.
     */
    public void update(List<RecordDateEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Rebinding every card is what pushes the new flag into each nested adapter.
     */
    public void update(boolean bMulCheckEnable) {
        this.bMulCheckEnable = bMulCheckEnable;
        notifyDataSetChanged();
    }

    /**
     * An inner class rather than static, because its listeners read the adapter's mListener and
     * its constructor uses mContext.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private CheckBox checkBox;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;
        private RecyclerView mRecyclerView;
        private BloodSugarListAdapter mAdapter;

        public ViewHolder(View view) {
            super(view);

            layoutSurveyRecord = (LinearLayout) view.findViewById(R.id.layout_surveyrecord);

            tvTime = (TextView) view.findViewById(R.id.tv_date);
            checkBox = (CheckBox) view.findViewById(R.id.cb_record_select);

            layoutCustomRecord = (LinearLayout) view.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = (TextView) view.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = (CheckBox) view.findViewById(R.id.cb_customrecord_select);

            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_record);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // A new nested adapter per holder, kept across rebinds and refilled through update in
            // onBindViewHolder.
            mAdapter = new BloodSugarListAdapter(mContext);
            // Forwards nested row events unchanged; row checks become onItemCheckClick so they
            // stay distinct from card checks.
            mAdapter.setOnBloodSugarListListener(new BloodSugarListAdapter.BloodSugarListListener() {
                @Override
                public void onItemClick(View view, int index, int position) {
                    mListener.onItemClick(view, index, position);
                }

                @Override
                public void onItemLongClick(View view, int index, int position) {
                    mListener.onItemLongClick(view, index, position);
                }

                @Override
                public void onCheckClick(View view, int index, int position, boolean isChecked) {
                    mListener.onItemCheckClick(view, index, position, isChecked);
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The position may be RecyclerView.NO_POSITION (-1) while a layout is pending
                    // and is then not forwarded.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mListener.onCheckClick(itemView, position, isChecked);

                }
            });

            customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The same NO_POSITION guard applies to the custom-record checkbox.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mListener.onCheckClick(itemView, position, isChecked);
                }
            });
            mRecyclerView.setAdapter(mAdapter);

        }
    }

    /**
     * index is the card position and position is the row inside that card; in onCheckClick,
     * position is the card's own position.
     */
    public interface BloodSugarListCardListener {
        void onItemClick(View view, int index, int position);

        void onItemLongClick(View view, int index, int position);

        void onItemCheckClick(View view, int index, int position, boolean isChecked);

        void onCheckClick(View view, int position, boolean isChecked);
    }
}
