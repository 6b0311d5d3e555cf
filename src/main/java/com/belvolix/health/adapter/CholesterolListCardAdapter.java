/*
 * Shows cholesterol records as date cards, where each card holds its own nested list of events.
 * onBindViewHolder chooses the survey layout or the custom layout from the record's save type. It
 * then gives the card's position, the shared multi-check flag and the record's event list to the
 * nested CholesterolListAdapter. Each inner ViewHolder reads the outer adapter's context and
 * listener. Card checkbox changes and nested-row callbacks both go out through the one
 * CholesterolListCardListener. Set that listener before any row is touched, because no callback
 * checks it for null.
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

/**
 * @Description 内容区域：日期=《胆固醇适配器》
 */
public class CholesterolListCardAdapter extends RecyclerView.Adapter<CholesterolListCardAdapter.ViewHolder> {
    /**
     * Record cards in display order; the adapter position is the list index. It can be null, which
     * getItemCount treats as empty.
     */
    private List<RecordDateEntity> mList;
    /**
     * The ViewHolder reads it directly. Each instance keeps its own context.
     */
    private Context mContext;
    /**
     * Read directly for the same reason. Each instance's rows report to the listener set on
     * that instance.
     */
    private CholesterolListCardListener mListener;
    /**
     * Turns on the checkbox of every card and is passed down to each nested adapter. It changes
     * only through update(boolean), which rebinds every row.
     */
    private boolean bMulCheckEnable = false;

    /**
     * The list is kept as given and not copied, so later changes to it show only after update or a
     * notify call.
     */
    public CholesterolListCardAdapter(List<RecordDateEntity> list, Context context) {
        this.mList = list;
        // Every ViewHolder of this adapter inflates and builds its inner list with this context.
        this.mContext = context;
    }

    /**
     * It can be replaced at any time, because the ViewHolder callbacks read the field when they
     * fire, not when they are created.
     */
    public void setOnCholesterolListCardListener(CholesterolListCardListener listener) {
        this.mListener = listener;
    }

    @Override
    public CholesterolListCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching it, so the RecyclerView can add the view
        // itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_cholesterol_list_card, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(CholesterolListCardAdapter.ViewHolder holder, int position) {
        RecordDateEntity recordDateEntity = mList.get(position);
        // Logs the position, save type and date of every bind, which traces which layout each card
        // gets.
        Log.d("CholesterolBind", position + "," + recordDateEntity.getSavetype() + "," + recordDateEntity.getDate());
        // Save types 0 and 1 are survey records, anything else is a custom record
        if ((recordDateEntity.getSavetype() == 0) ||
                (recordDateEntity.getSavetype() == 1)) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            holder.tvTime.setText(recordDateEntity.getDate());
            // setChecked runs before the visibility change, and it also fires the checkbox
            // listener set in ViewHolder whenever the state differs from the recycled one.
            holder.checkBox.setChecked(recordDateEntity.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            // The two layouts always swap together, so a recycled holder never shows both.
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
        // The nested adapter is refreshed on every bind, because holders are reused across cards.
        // Without this call, a reused card would keep the previous record's events.
        holder.mAdapter.update(position, bMulCheckEnable, recordDateEntity.getCholesterolEventList());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cards instead of a NullPointerException.
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    /**
     * @param list
     * @Description 更新记录列表
     */
    public void update(List<RecordDateEntity> list) {
        this.mList = list;
        // Rebinds every card, so each nested adapter is refreshed as well.
        notifyDataSetChanged();
    }

    /**
     * @param bMulCheckEnable 显示多选框
     * @Description 更新多选框显示状态
     */
    public void update(boolean bMulCheckEnable) {
        // Also reaches nested rows, because each rebind hands the new flag to that card's nested
        // adapter.
        this.bMulCheckEnable = bMulCheckEnable;
        notifyDataSetChanged();
    }

    /**
     * onCheckClick carries a card position for card checkboxes. onItemCheckClick carries card and
     * item positions for checkboxes inside nested rows.
     */
    public interface CholesterolListCardListener {
        public abstract void onItemClick(View v, int cardPos, int itemPos);

        public abstract void onItemLongClick(View v, int cardPos, int itemPos);

        public abstract void onCheckClick(View v, int position, boolean isChecked);

        public abstract void onItemCheckClick(View v, int cardPos, int itemPos, boolean isChecked);
    }

    /**
     * Not static, because its constructor and callbacks read mContext and mListener from the
     * enclosing adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private CheckBox checkBox;
        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;
        private RecyclerView mRecyclerView;
        private CholesterolListAdapter mAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = (TextView) itemView.findViewById(R.id.tv_date);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_record_select);
            layoutCustomRecord = itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = itemView.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = itemView.findViewById(R.id.cb_customrecord_select);
            // Each holder owns one nested RecyclerView and one CholesterolListAdapter, created
            // once here and fed fresh data in onBindViewHolder.
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_record);
            // Reads the context of the enclosing adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mAdapter = new CholesterolListAdapter(mContext);
            // Forwards nested events to the card listener unchanged. The nested onCheckClick is
            // renamed to onItemCheckClick here, so the outer onCheckClick is kept for card
            // checkboxes.
            mAdapter.setOnCholesterolListListener(new CholesterolListAdapter.CholesterolListListener() {
                @Override
                public void onItemClick(View v, int cardPos, int itemPos) {
                    mListener.onItemClick(v, cardPos, itemPos);
                }

                @Override
                public void onItemLongClick(View v, int cardPos, int itemPos) {
                    mListener.onItemLongClick(v, cardPos, itemPos);
                }

                @Override
                public void onCheckClick(View v, int cardPos, int itemPos, boolean isChecked) {
                    mListener.onItemCheckClick(v, cardPos, itemPos, isChecked);
                }

            });
            // getAdapterPosition is read at the moment of the change, so the reported index
            // follows the card's current place in mList.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            // Reports to the same onCheckClick as the survey checkbox, so the listener can't tell
            // which layout the change came from.
            customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            // The adapter is attached last, after its listener is in place.
            mRecyclerView.setAdapter(mAdapter);

        }
    }

}
