/*
 * Shows a vertical list of date cards for blood-oxygen records, where each card holds its own
 * nested RecyclerView of that date's events, driven by a BloodOxygenListAdapter. The caller passes
 * in the list and a Context, registers a BloodOxygenListCardListener, and then calls update(list)
 * to swap data or update(boolean) to show or hide the selection checkboxes on every card. Binding
 * a card copies its position and the multi-check flag into the nested adapter. Row callbacks from
 * the nested list therefore reach the card listener tagged with both the card index and the row
 * position. Changes to a card's own checkbox go to onCheckClick with the card position.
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

public class BloodOxygenListCardAdapter extends RecyclerView.Adapter<BloodOxygenListCardAdapter.ViewHolder> {
    /**
     * One card per date entry. The adapter keeps the given reference, and a null list is treated
     * by getItemCount as zero cards.
     */
    private List<RecordDateEntity> mList;
    /**
     * Held per adapter; the inner ViewHolder reads it through its enclosing adapter.
     */
    private BloodOxygenListCardListener mListener;
    /**
     * Context passed to the constructor, used to inflate the cards. Each ViewHolder takes its
     * Context from its own view.
     */
    private Context mContext;
    /**
     * When true, every bound card shows its checkbox and the flag is also passed down to each
     * card's nested adapter. When false, the checkboxes are hidden.
     */
    private boolean bMulCheckEnable = false;

    public BloodOxygenListCardAdapter(List<RecordDateEntity> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setOnBloodOxygenListCardListener(BloodOxygenListCardAdapter.BloodOxygenListCardListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public BloodOxygenListCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_bloodoxygen_list_card, parent, false);
        BloodOxygenListCardAdapter.ViewHolder viewHolder = new BloodOxygenListCardAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BloodOxygenListCardAdapter.ViewHolder holder, int position) {
        RecordDateEntity recordDateEntity = mList.get(position);
        // Save types 0 and 1 show the survey layout, and any other value, such as 2, shows the
        // custom-record layout. Both branches set the visibility of both layouts because a
        // recycled holder may still be showing the other one.
        if (recordDateEntity.getSavetype() == 0 || recordDateEntity.getSavetype() == 1) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);

            holder.tvTime.setText(recordDateEntity.getDate());
            // The checked-change listener is already attached when this runs, so if setChecked
            // changes the state, onCheckClick fires from the rebind as well as from a tap.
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

        // Runs for both card types and hands the nested adapter this card's position as its index,
        // so nested callbacks report which card they came from.
        holder.mAdapter.update(position, bMulCheckEnable, recordDateEntity.getBloodOxygenEventList());

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Replaces the list reference and rebinds every card; there is no diffing, so all cards
     * redraw.
     */
    public void update(List<RecordDateEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Changes only the checkbox mode. The full rebind then pushes the new flag into each visible
     * card's nested adapter through onBindViewHolder.
     */
    public void update(boolean bMulCheckEnable) {
        this.bMulCheckEnable = bMulCheckEnable;
        notifyDataSetChanged();
    }

    /**
     * Non-static so the callbacks read the adapter's mListener when an event fires; a listener set
     * after the holders exist is still the one used.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private CheckBox checkBox;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;
        private RecyclerView mRecyclerView;
        private BloodOxygenListAdapter mAdapter;

        public ViewHolder(View view) {
            super(view);

            layoutSurveyRecord = (LinearLayout) view.findViewById(R.id.layout_surveyrecord);

            tvTime = (TextView) view.findViewById(R.id.tv_date);
            checkBox = (CheckBox) view.findViewById(R.id.cb_record_select);

            layoutCustomRecord = (LinearLayout) view.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = (TextView) view.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = (CheckBox) view.findViewById(R.id.cb_customrecord_select);

            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_record);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
            // Each holder gets its own nested adapter, created once and refilled on every bind.
            mAdapter = new BloodOxygenListAdapter(view.getContext());
            // Row events from the nested list are relayed unchanged. The nested check event
            // becomes onItemCheckClick so it stays separate from the card's own onCheckClick.
            mAdapter.setOnBloodOxygenListListener(new BloodOxygenListAdapter.BloodOxygenListListener() {
                @Override
                public void onItemClick(View view, int position, int position2) {
                    mListener.onItemClick(view, position, position2);
                }

                @Override
                public void onItemLongClick(View view, int position, int position2) {
                    mListener.onItemLongClick(view, position, position2);
                }

                @Override
                public void onCheckClick(View view, int position, int position2, boolean isChecked) {
                    mListener.onItemCheckClick(view, position, position2, isChecked);
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Reports the holder's adapter position as read at the moment of the change,
                    // not the position it had when it was bound.
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);

                }
            });

            customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            mRecyclerView.setAdapter(mAdapter);

        }
    }

    /**
     * index is the card position and position is the row within that card, as relayed from the
     * nested adapter; onCheckClick carries only the card position.
     */
    public interface BloodOxygenListCardListener {
        void onItemClick(View view, int index, int position);

        void onItemLongClick(View view, int index, int position);

        void onItemCheckClick(View view, int index, int position, boolean isChecked);

        void onCheckClick(View view, int position, boolean isChecked);
    }
}
