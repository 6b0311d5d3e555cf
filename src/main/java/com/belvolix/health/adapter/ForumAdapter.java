/*
 * Binds one title per row from the list it holds and routes taps and long presses to ForumListener
 * with the row's adapter position. Each holder's click handlers are created once in
 * onCreateViewHolder and read the position when the event arrives, so they stay correct after
 * update() swaps lists.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.ForumEntity;

import java.util.ArrayList;

/**
 * Forum article titles of the type ForumFragment selected. update() swaps in the list of another
 * type, and the listener gets positions in the list shown.
 */
public class ForumAdapter extends RecyclerView.Adapter<ForumAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ForumEntity> mList;
    /**
     * May stay null; clicks are then ignored.
     */
    private ForumListener mListener;

    public ForumAdapter(Context context, ArrayList<ForumEntity> list) {
        mContext = context;
        mList = list;
    }

    public void setOnForumListener(ForumListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given list itself and redraws.
     */
    public void update(ArrayList<ForumEntity> list) {
        // Later changes the caller makes to this list only appear after the next notify.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_forum, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() is -1 while the holder is being removed, and such taps are
                // dropped.
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= getItemCount() || mListener == null) {
                    return;
                }
                mListener.onItemClick(v, position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (position >= 0 && position < getItemCount() && mListener != null) {
                    mListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTitle.setText(mList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    public interface ForumListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_forum_title);
        }
    }
}
