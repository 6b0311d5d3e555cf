/*
 * Shows blood fat records grouped into cards, one per date entry, each card holding its own nested
 * BloodFatListAdapter for that entry's records. Binding a card sets its header and check box, then
 * pushes the card position, the multi-select flag and the entry's record list into the nested
 * adapter. Events return to one listener: card check changes arrive as onCheckClick with the card
 * position. Nested row events arrive with the card position as CardIndex and the row position as
 * index.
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

public class BloodFatListCardAdapter extends RecyclerView.Adapter<BloodFatListCardAdapter.ViewHolder> {
    /**
     * Held per adapter; the inner ViewHolder reaches it through its enclosing adapter.
     */
    private BloodFatListCardListener mListener;
    /**
     * Read on every card bind and pushed into that card's nested adapter, so one flag drives both
     * card and row check boxes.
     */
    private boolean bMulCheckEnable = false;

    public interface BloodFatListCardListener {
        /**
         * @param view 被点击的View
         * @param index view position
         */
        void onItemClick(View view, int CardIndex, int index);

        /**
         * @param view 被点击的View
         * @param index view position
         */
        void onItemLongClick(View view, int CardIndex, int index);

        /**
         * Card-level check change: only the card position is passed, as no row is involved.
         */
        void onCheckClick(View view, int index, boolean isChecked);

        /**
         * Row-level check change from a nested list, forwarded from its onCheckClick.
         */
        void onItemCheckClick(View view, int CardIndex, int index, boolean isChecked);

    }

    /**
     * set Click Listener
     *
     * @param mListener The Click Listener
     */
    public void setOnBloodFatListCardListener(BloodFatListCardListener mListener) {
        this.mListener = mListener;
    }

    // the data
    private List<RecordDateEntity> mList;
    /**
     * Held per adapter: ViewHolder uses it to build its nested layout manager and
     * adapter.
     */
    private Context mContext;

    /**
     * The list may be null; getItemCount then reports 0.
     */
    public BloodFatListCardAdapter(List<RecordDateEntity> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate the item Layout
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_bloodfat_list_card, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecordDateEntity item = mList.get(position);
        // Debug log of the position, save type and date for each bind.
        Log.d("BloodFatBind", position + "," + item.getSavetype() + "," + item.getDate());
        // Save type 0 or 1 shows the survey header with the date, and other values show the
        // custom-record header. Both branches set check state and visibility, since a reused card
        // may have shown the other header.
        if ((item.getSavetype() == 0) || (item.getSavetype() == 1)) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            holder.tvTime.setText(item.getDate());
            holder.checkBox.setChecked(item.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);
            holder.tvCustomRecordTime.setText(item.getDate());
            holder.customRecordCheckBox.setChecked(item.isChecked());
            if (bMulCheckEnable) {
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        }
        // The position becomes the nested CardIndex: a click on the third row of card 2 reaches
        // the listener as onItemClick(view, 2, 2).
        holder.mAdapter.update(position, bMulCheckEnable, item.getBloodFatEventList());
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        }

        return mList.size();
    }

    public void update(List<RecordDateEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Rebinding all cards carries the new flag into each nested adapter through the update call in
     * onBindViewHolder.
     */
    public void update(boolean bMuiChecked) {
        bMulCheckEnable = bMuiChecked;
        notifyDataSetChanged();
    }

    /**
     * Inner rather than static, so its constructor and listeners read the adapter's mContext and
     * mListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private RecyclerView mRecyclerView;
        private BloodFatListAdapter mAdapter;
        private CheckBox checkBox;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutSurveyRecord = (LinearLayout) itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = (TextView) itemView.findViewById(R.id.tv_date);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_record_select);

            layoutCustomRecord = (LinearLayout) itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = (TextView) itemView.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = (CheckBox) itemView.findViewById(R.id.cb_customrecord_select);

            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_record);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            // One nested adapter per card holder, built once and refilled on each bind.
            mAdapter = new BloodFatListAdapter(mContext);
            // The outer listener is read when each event happens, so a listener set after the
            // holders exist is still used.
            mAdapter.setOnBloodFatListListener(new BloodFatListAdapter.BloodFatListListener() {
                @Override
                public void onItemClick(View view, int CardIndex, int index) {
                    mListener.onItemClick(view, CardIndex, index);
                }

                @Override
                public void onItemLongClick(View view, int CardIndex, int index) {
                    mListener.onItemLongClick(view, CardIndex, index);
                }

                @Override
                public void onCheckClick(View view, int CardIndex, int index, boolean isChecked) {
                    // A row check change is renamed onItemCheckClick so the outer listener can
                    // tell it apart from a card check change.
                    mListener.onItemCheckClick(view, CardIndex, index, isChecked);
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getAdapterPosition is read at event time, so a reused card reports its
                    // current position.
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });

            mRecyclerView.setAdapter(mAdapter);
        }
    }
}
