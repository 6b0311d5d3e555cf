/*
 * Shows rope-skip records grouped by date as cards. Each card either summarises the date's events
 * with a total jump count or, for a custom-record entry, shows only the date, and in both cases
 * hosts a nested RopeSkipListAdapter listing the events. Each holder builds its nested adapter
 * once, and bind pushes the card position, the shared multi-select flag and the event list into
 * it. Row events come back through the nested listener and are re-sent with the card position.
 * Both card-level checkboxes report onCheckClick.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.RecordDateEntity;

import java.util.List;

public class RopeSkipListCardAdapter extends RecyclerView.Adapter<RopeSkipListCardAdapter.ViewHolder> {

    /**
     * getItemCount counts null as no cards.
     */
    private List<RecordDateEntity> mList;
    /**
     * The inner ViewHolder reads these to inflate views and build its nested adapter. Each adapter
     * instance keeps its own context, and setOnRopeSkipListCardListener sets its own listener.
     */
    private Context mContext;
    private RopeSkipListCardListener mListener;
    /**
     * Controls the card checkboxes and, through bind, the checkboxes of every nested list.
     */
    private boolean bMulCheckEnable = false; // 是否多选

    public void setOnRopeSkipListCardListener(RopeSkipListCardListener listener) {
        mListener = listener;
    }

    /**
     * The row-level methods carry both the card and the row. onCheckClick is card-level and
     * carries no row index.
     */
    public interface RopeSkipListCardListener {
        void onItemClick(View view, int cardIndex, int index);
        void onItemLongClick(View view, int cardIndex, int index);
        void onItemCheckClick(View view, int cardIndex, int index, boolean bChecked);

        void onCheckClick(View view, int index, boolean bChecked);
    }

    public RopeSkipListCardAdapter(List<RecordDateEntity> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    /**
     * Inner so it can read the outer context and listener. The nested adapter outlives rebinding
     * and is refilled by each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;
        private RopeSkipListAdapter mAdapter;
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private TextView tvSum;
        private CheckBox checkBox;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);

            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = itemView.findViewById(R.id.tv_date);
            tvSum = itemView.findViewById(R.id.tv_sum);
            checkBox = itemView.findViewById(R.id.cb_record_select);

            layoutCustomRecord = itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = itemView.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = itemView.findViewById(R.id.cb_customrecord_select);

            mRecyclerView = itemView.findViewById(R.id.recycler_view_record);
            // 纵向布局
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL,
                    false));
            mAdapter = new RopeSkipListAdapter(mContext);
            mAdapter.setOnRopeSkipListListener(new RopeSkipListAdapter.RopeSkipListListener() {
                @Override
                public void onItemClick(View view, int cardIndex, int index) {
                    // Reads mListener when the event happens, so the listener may be set after
                    // holders are created.
                    mListener.onItemClick(view, cardIndex, index);
                }

                @Override
                public void onItemLongClick(View view, int cardIndex, int index) {
                    mListener.onItemLongClick(view, cardIndex, index);
                }

                @Override
                public void onCheckClick(View view, int cardIndex, int index, boolean bChecked) {
                    mListener.onItemCheckClick(view, cardIndex, index, bChecked);
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getAdapterPosition is the card's current position, or -1 if the holder has
                    // none.
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });

            customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Sends the same call as the survey checkbox, so the listener is not told
                    // which layout the change came from.
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });

            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public RopeSkipListCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_ropeskip_list_card,
                parent, false);
        return new RopeSkipListCardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RopeSkipListCardAdapter.ViewHolder holder, int position) {
        RecordDateEntity entity = mList.get(position);
        // Logs the position, save type and date on every bind.
        Log.d("RopeSkipBind", "" + position + "," + entity.getSavetype() + "," + entity.getDate());
        // Save types 0 and 1 use the summary layout; any other value uses the custom-record
        // layout.
        if (entity.getSavetype() == 0 || entity.getSavetype() == 1) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);

            holder.tvTime.setText(entity.getDate());
            // Adds jumpnum over all of the date's events. For counts 10 and 25, the label reads
            // the sumcount string, a colon and 35. An empty list gives 0, but getRopeSkipEventList
            // must not return null.
            int sum = 0;
            for (int i = 0; i < entity.getRopeSkipEventList().size(); i++) {
                sum += entity.getRopeSkipEventList().get(i).getJumpnum();
            }
            holder.tvSum.setText(mContext.getString(R.string.sumcount)+":"+sum);
            holder.checkBox.setChecked(entity.isChecked());
            // 设置多选框是否可用
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);

            holder.tvCustomRecordTime.setText(entity.getDate());
            holder.customRecordCheckBox.setChecked(entity.isChecked());
            // 设置多选框是否可用
            if (bMulCheckEnable) {
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        }
        // Runs for both layouts, so the nested list is filled even under a custom-record header.
        // The card position becomes the nested card index.
        holder.mAdapter.update(position, bMulCheckEnable, entity.getRopeSkipEventList());
    }

    @Override
    public int getItemCount() {
        return null == mList ? 0 : mList.size();
    }

    //每次刷新都要更新mList里面的内容
    public void update(List<RecordDateEntity> list) {
        // Keeps the list by reference and rebinds every card, and through bind every nested list.
        this.mList = list;
        notifyDataSetChanged();
    }

    // 更新是否为多选模式
    public void update(boolean bEnable) {
        // Rebinding all cards passes the new flag down to each nested adapter.
        this.bMulCheckEnable = bEnable;
        notifyDataSetChanged();
    }

}
