/*
 * Shows temperature records grouped into date cards, and each card holds a nested list of that
 * date's events. Each card holder builds its own TemperatureListAdapter once. onBindViewHolder
 * then hands it the card position, the multi-select flag and the card's event list, so nested rows
 * report their card index. The holder forwards nested taps, long presses and row checks to this
 * adapter's listener, while the card's own checkbox reports through onCheckClick with the card
 * position. update(boolean) rebinds every card and so pushes the multi-select flag into every
 * nested list.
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

public class TemperatureListCardAdapter extends RecyclerView.Adapter<TemperatureListCardAdapter.ViewHolder> {
    /**
     * Read by the inner ViewHolder. Each adapter instance keeps its own listener and context.
     */
    private TemperatureListCardListener mListener;
    /**
     * This applies to the card checkboxes and, through each nested adapter, to the row checkboxes.
     */
    private boolean bMulCheckEnable = false;
    private List<RecordDateEntity> mList;
    private Context mContext;

    public static interface TemperatureListCardListener {
        void onItemClick(View view, int cardidx, int position);
        void onItemLongClick(View view, int cardidx, int position);
        void onItemCheckClick(View view, int cardidx, int position, boolean ischecked);
        void onCheckClick(View view, int cardidx, boolean ischecked);
    }
    public TemperatureListCardAdapter(List<RecordDateEntity> list, Context context) {
        this.mList = list;
        mContext = context;
    }
    public void setOnTemperatureListCardListener(TemperatureListCardListener listener) {
        this.mListener = listener;
    }
    @NonNull
    @Override
    public TemperatureListCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_temperature_list_card, parent, false);
        // Listeners are wired in the ViewHolder constructor, so a holder is ready as soon as it is
        // created.
        return new TemperatureListCardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemperatureListCardAdapter.ViewHolder holder, int position) {
        //设置数据源
        RecordDateEntity item = mList.get(position);
        // This logs the card position, save type and date on every bind.
        Log.d("TemperatureBind",""+position+","+item.getSavetype()+","+item.getDate());
        // Save type 0 or 1 selects the measurement header, and other values select the
        // custom-record header. Only that header's checkbox is shown.
        if(item.getSavetype() == 0 || item.getSavetype() == 1){
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            holder.tvTime.setText(item.getDate());
            holder.checkBox.setChecked(item.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }else{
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
        // Passing position as the card index makes nested callbacks name this card. Because
        // holders are reused, this call replaces the nested list on every bind.
        holder.mAdapter.update(position, bMulCheckEnable, item.getTemperatureEventList());
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
    public void update(List<RecordDateEntity> list) {
        this.mList = list;
        notifyDataSetChanged();
    }
    /**
     * This keeps the card list and redraws every card with the new flag.
     */
    public void update(boolean bMulCheck) {
        this.bMulCheckEnable = bMulCheck;
        notifyDataSetChanged();
    }

    //内部类，绑定控件
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private CheckBox checkBox;
        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private CheckBox customRecordCheckBox;
        private RecyclerView mRecyclerView;
        /**
         * The nested adapter is created once per card holder and reused for whichever card the
         * holder shows.
         */
        private TemperatureListAdapter mAdapter;

        /**
         * ViewHolder is an inner class, so the constructor uses the context of the adapter that
         * creates it.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutSurveyRecord = itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = itemView.findViewById(R.id.tv_date);
            checkBox = itemView.findViewById(R.id.cb_record_select);
            layoutCustomRecord = itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = itemView.findViewById(R.id.tv_customrecord_time);
            customRecordCheckBox = itemView.findViewById(R.id.cb_customrecord_select);
            mRecyclerView = itemView.findViewById(R.id.recycler_view_record);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mAdapter = new TemperatureListAdapter(mContext);
            // mListener is read when each event fires, so a listener set on this adapter after
            // holders exist still receives the calls. Row checks arrive as onItemCheckClick, kept
            // apart from card checks.
            mAdapter.setOnTemperatureListListener(new TemperatureListAdapter.TemperatureListListener() {
                @Override
                public void onItemClick(View view, int cardidx, int position) {
                    mListener.onItemClick(view, cardidx, position);
                }

                @Override
                public void onItemLongClick(View view, int cardidx, int position) {
                    mListener.onItemLongClick(view, cardidx, position);
                }

                @Override
                public void onCheckClick(View view, int cardidx, int position, boolean ischecked) {
                    mListener.onItemCheckClick(view, cardidx, position, ischecked);
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getAdapterPosition gives the card's current position, so the reported card
                    // index follows holder reuse.
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
            // The adapter is attached after its listener is set. It shows no rows until the first
            // bind supplies a list, because its getItemCount returns 0 for a null list.
            mRecyclerView.setAdapter(mAdapter);
        }

    }
}
