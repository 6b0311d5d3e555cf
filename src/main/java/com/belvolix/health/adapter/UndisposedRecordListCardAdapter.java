/*
 * Shows records grouped into date cards, each with its own nested record list adapter and a
 * card-level checkbox. Binding a card passes its position as the card index, plus the shared
 * multi-select flag and that date's records, into the nested adapter. Nested row events therefore
 * reach this adapter's listener tagged with their card, mapped onto onItemClick, onItemLongClick
 * and onItemCheckClick. The card's own checkbox maps onto onCheckClick with only the card
 * position. update(list) replaces the cards, and update(boolean) switches multi-select for cards
 * and rows in one rebind.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.RecordDateEntity;

import java.util.List;

public class UndisposedRecordListCardAdapter extends RecyclerView.Adapter<UndisposedRecordListCardAdapter.ViewHolder>{
    /**
     * Used to inflate the cards. Holders take their context from their own item view.
     */
    private Context mContext;
    private List<RecordDateEntity> mList;

    /**
     * Held per adapter instance; the inner ViewHolder forwards nested events to it.
     */
    private UndisposedRecordListCardListener mListener;

    //是否在多选模式，默认false
    private boolean bMulCheckEnable = false;

    public interface UndisposedRecordListCardListener {
        void onItemClick(View view, int cardIndex, int position);
        void onItemLongClick(View view, int cardIndex, int position);
        void onItemCheckClick(View view, int cardIndex, int position, boolean ischecked);
        /**
         * Change of the card-level checkbox, carrying the card position but no row position.
         */
        void onCheckClick(View view, int position, boolean ischecked);
    }

    public void setOnUndisposedRecordListCardListener(UndisposedRecordListCardListener listener) {
        this.mListener = listener;
    }

    public UndisposedRecordListCardAdapter(List<RecordDateEntity> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public UndisposedRecordListCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_undisposed_record_list_card, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull UndisposedRecordListCardAdapter.ViewHolder holder, int position) {
        RecordDateEntity entity = mList.get(position);

        holder.tvTime.setText(entity.getDate());

        // Reuses the holder's own nested adapter. update rebinds the nested rows with this card's
        // index and records, replacing whatever a recycled holder showed before.
        holder.mAdapter.update(position, bMulCheckEnable, entity.getOverviewEntityList());

        holder.checkBox.setChecked(entity.isChecked());
        if(bMulCheckEnable){
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }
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
     * 修改该卡片内部适配器的多选状态
     */
    public void update(boolean enable) {
        bMulCheckEnable = enable;
        // Rebinding every card pushes the new flag into each nested adapter through
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    /**
     * Non-static, so the nested callbacks can reach the adapter's mListener. Each holder builds
     * its vertical RecyclerView and nested adapter once, when it is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private CheckBox checkBox;
        private RecyclerView mRecyclerView;
        private UndisposedRecordListAdapter mAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_date);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_undisposed_record);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_record);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            mAdapter = new UndisposedRecordListAdapter(itemView.getContext());
            mAdapter.setOnUndisposedRecordListListener(new UndisposedRecordListAdapter.UndisposedRecordListListener() {
                @Override
                public void onItemClick(View view, int cardIndex, int position) {
                    // Forwards the event unchanged; cardIndex comes from the nested adapter's last
                    // update. The adapter's listener must be set before events arrive, because it
                    // is called directly.
                    mListener.onItemClick(view, cardIndex, position);
                }

                @Override
                public void onItemLongClick(View view, int cardIndex, int position) {
                    mListener.onItemLongClick(view, cardIndex, position);
                }

                @Override
                public void onCheckClick(View view, int cardIndex, int position, boolean ischecked) {
                    mListener.onItemCheckClick(view, cardIndex, position, ischecked);
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads getAdapterPosition when the event happens, so a recycled holder
                    // reports the card it currently shows.
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });

            mRecyclerView.setAdapter(mAdapter);
        }
    }
}
