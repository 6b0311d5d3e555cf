/*
 * Shows records grouped by date as cards. Each card has a date label, a card checkbox and a nested
 * vertical RecyclerView whose rows are drawn by RecycledListAdapter. Each card holder builds its
 * nested adapter once, and bind feeds it the card position, the shared multi-select flag and that
 * date's OverviewEntity list. Row events from the nested adapter reach this adapter's listener
 * with the card position added. The card checkbox reports through onCheckClick with only the card
 * position.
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

public class RecycledListCardAdapter extends RecyclerView.Adapter<RecycledListCardAdapter.ViewHolder> {

    /**
     * Held by reference and replaced by update(List). getItemCount counts null as no cards.
     */
    private List<RecordDateEntity> mList;
    /**
     * The inner ViewHolder reads this to inflate views and build its nested adapter. Each
     * constructor call sets it for this adapter, and setOnRecycledListCardListener does the
     * same for the listener.
     */
    private Context mContext;
    private RecycledListCardListener mListener;
    /**
     * Used by both levels: bind hands it to each nested adapter, so update(boolean) switches the
     * card and row checkboxes together.
     */
    private boolean bMulCheckEnable = false; // 是否多选

    public void setOnRecycledListCardListener(RecycledListCardListener listener) {
        mListener = listener;
    }

    /**
     * The three onItem methods describe a row inside a card. onCheckClick is for the card's own
     * checkbox and carries no row index.
     */
    public interface RecycledListCardListener {
        void onItemClick(View view, int cardIndex, int index);
        void onItemLongClick(View view, int cardIndex, int index);
        void onItemCheckClick(View view, int cardIndex, int index, boolean bChecked);

        void onCheckClick(View view, int index, boolean bChecked);
    }

    public RecycledListCardAdapter(List<RecordDateEntity> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    /**
     * Non-static so it can read the outer mContext and mListener. Each holder creates its nested
     * adapter and that adapter's listener once and reuses them whenever the holder is rebound.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;
        private RecycledListAdapter mAdapter;
        private TextView tvTime;
        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTime = itemView.findViewById(R.id.tv_date);
            checkBox = itemView.findViewById(R.id.cb_recycled_record);
            mRecyclerView = itemView.findViewById(R.id.recycler_view_record);
            // 纵向布局
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL,
                    false));
            mAdapter = new RecycledListAdapter(mContext);
            mAdapter.setOnRecycledListListener(new RecycledListAdapter.RecycledListListener() {
                @Override
                public void onItemClick(View view, int cardIndex, int index) {
                    // mListener is read when the event happens, so a listener set after holders
                    // exist still receives events.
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
                    // getAdapterPosition gives the card's current position, or -1 when the holder
                    // has none.
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });

            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public RecycledListCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_recycled_list_card,
                parent, false);
        return new RecycledListCardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecycledListCardAdapter.ViewHolder holder, int position) {
        RecordDateEntity entity = mList.get(position);
        holder.tvTime.setText(entity.getDate());
        // The card position becomes the nested adapter's card index, so row events name both the
        // card and the row. The nested update also redraws all of its rows.
        holder.mAdapter.update(position, bMulCheckEnable, entity.getOverviewEntityList());
        // setChecked runs the card checkbox listener only when the state actually changes.
        holder.checkBox.setChecked(entity.isChecked());
        // 设置多选框是否可用
        if (bMulCheckEnable) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return null == mList ? 0 : mList.size();
    }

    //每次刷新都要更新mList里面的内容
    public void update(List<RecordDateEntity> list) {
        // Keeps the caller's list and rebinds every card, which refills every nested list through
        // onBindViewHolder.
        this.mList = list;
        notifyDataSetChanged();
    }

    // 更新是否为多选模式
    public void update(boolean bEnable) {
        // notifyDataSetChanged rebinds every card, and each bind passes the new flag down to its
        // nested adapter.
        this.bMulCheckEnable = bEnable;
        notifyDataSetChanged();
    }

}
