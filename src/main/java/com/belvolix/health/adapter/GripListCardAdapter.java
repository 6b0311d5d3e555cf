/*
 * Shows a vertical list of record cards, one per RecordDateEntity, and gives every card a nested
 * RecyclerView that lists that record's grip events through a GripListAdapter. onBindViewHolder
 * picks one of two card layouts by save type. It then hands the card position, the multi-select
 * flag and the event list to the nested adapter. Clicks, long clicks and check changes from the
 * nested list, and check changes on the card itself, are all relayed to the one
 * GripListCardListener set on this adapter. The two update methods swap the data or toggle
 * multi-select, and each one redraws every card.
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

public class GripListCardAdapter extends RecyclerView.Adapter<GripListCardAdapter.ViewHolder> {
    /**
     * Held by reference and replaced by update(List). It may be null, which getItemCount reports
     * as zero cards.
     */
    private List<RecordDateEntity> mList;
    /**
     * Held per adapter; the inner ViewHolder reaches it through its enclosing adapter.
     */
    private Context mContext;
    //whether multi-select mode is enabled
    private boolean bMulCheckEnable = false;
    public GripListCardAdapter(List<RecordDateEntity> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    /**
     * Held per adapter like mContext; it receives this adapter's card and event callbacks.
     */
    private GripListCardListener mListener;
    /**
     * Must be set before cards are bound or touched, because every relay in ViewHolder calls
     * mListener without a null check, and binding itself can fire a checkbox relay.
     */
    public void setOnGripListCardListener(GripListCardListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_grip_list_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecordDateEntity recordDateEntity = mList.get(position);
        // Save types 0 and 1 use the survey layout with tvTime and checkBox; any other value, such
        // as 2, uses the custom layout with tvCustomRecordTime and customRecordCheckBox. The
        // unused layout is set GONE in each branch, so a recycled card never shows both.
        if (0 == recordDateEntity.getSavetype() || 1 == recordDateEntity.getSavetype()) {
            //数据为报告则显示调研信息
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            holder.tvTime.setText(recordDateEntity.getDate());
            // setChecked fires the listener attached in ViewHolder whenever the state actually
            // changes, so binding a card whose box differs from isChecked() also reports
            // onCheckClick for this position.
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
        // Called on every bind, so a recycled card's nested list is given this record's events,
        // its position and the current multi-select flag instead of those of the card it last
        // showed.
        holder.mAdapter.update(position, bMulCheckEnable, recordDateEntity.getGripEventList());
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void update(List<RecordDateEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * A full rebind is needed because the card checkboxes and every nested adapter read
     * bMulCheckEnable only inside onBindViewHolder.
     */
    public void update(boolean bMulCheckEnable) {
        this.bMulCheckEnable = bMulCheckEnable;
        notifyDataSetChanged();
    }

    /**
     * Each holder builds one nested RecyclerView and its GripListAdapter in the constructor and
     * reuses them for every record it is later bound to.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private CheckBox checkBox;
        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;
        private RecyclerView mRecyclerView;
        private GripListAdapter mAdapter;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = itemView.findViewById(R.id.tv_date);
            checkBox = itemView.findViewById(R.id.cb_record_select);
            layoutCustomRecord = itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = itemView.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = itemView.findViewById(R.id.cb_customrecord_select);
            mRecyclerView = itemView.findViewById(R.id.recycler_view_record);
            // Uses this adapter's mContext for the inner list.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            mAdapter = new GripListAdapter(mContext);
            // Nested events are passed on unchanged, except that the nested onCheckClick becomes
            // onItemCheckClick, so the listener can tell an event check from a whole-card check.
            mAdapter.setOnGripListListener(new GripListAdapter.GripListListener() {
                @Override
                public void onItemClick(View childView, int parentPosition, int childPosition) {
                    mListener.onItemClick(childView, parentPosition, childPosition);
                }

                @Override
                public void onItemLongClick(View childView, int parentPosition, int childPosition) {
                    mListener.onItemLongClick(childView, parentPosition, childPosition);
                }

                @Override
                public void onCheckClick(View view, int parentPosition, int childPosition, boolean isCheck) {
                    mListener.onItemCheckClick(view, parentPosition, childPosition, isCheck);
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the card is
                    // being removed or after a data reset before layout, so the listener may
                    // receive -1.
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            // Sends the same callback as the survey checkbox. The listener learns which layout was
            // used only by looking up the record at that position.
            customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public interface GripListCardListener {
        void onItemClick(View childView, int parentPosition, int childPosition);
        void onItemLongClick(View childView, int parentPositon, int childPosition);
        void onItemCheckClick(View view, int parentPosition, int childPosition, boolean isCheck);
        void onCheckClick(View view, int parentPosition, boolean isCheck);
    }
}
