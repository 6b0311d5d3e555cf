package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.entity.EditCardEntity;

import java.util.ArrayList;

/**
 * Rows of EditCardActivity's DragListView: a header, the added cards (with the dl_plugin_move
 * drag handle), a second header and the cards not added. Row 0 is the first header, so added card
 * i sits at row i + 1. The +/- button carries its EditCardEntity as tag for the click listener.
 */
public class EditCardAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<EditCardEntity> mAddedList;
    private ArrayList<EditCardEntity> mNotAddedList;
    private View.OnClickListener mListener;

    public EditCardAdapter(Context context, ArrayList<EditCardEntity> addedList, ArrayList<EditCardEntity> notAddedList, View.OnClickListener listener) {
        mContext = context;
        mAddedList = addedList;
        mNotAddedList = notAddedList;
        mListener = listener;
    }

    /**
     * The added cards in their shown order, which EditCardActivity saves.
     */
    public ArrayList<EditCardEntity> getAddedPlugins() {
        return mAddedList;
    }

    public boolean isAdded(EditCardEntity entity) {
        return mAddedList.contains(entity);
    }

    public void addItem(EditCardEntity entity) {
        mNotAddedList.remove(entity);
        mAddedList.add(entity);
        notifyDataSetChanged();
    }

    public void removeItem(EditCardEntity entity) {
        mAddedList.remove(entity);
        mNotAddedList.add(entity);
        notifyDataSetChanged();
    }

    /**
     * Moves the dragged row from one place to another. Only rows of added cards move; any other
     * pair is refused.
     */
    public boolean exchange(int from, int to) {
        int nAdded = mAddedList.size();
        if (from < 1 || from > nAdded || to < 1 || to > nAdded) {
            return false;
        }
        if (from != to) {
            EditCardEntity entity = mAddedList.remove(from - 1);
            mAddedList.add(to - 1, entity);
            notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public int getCount() {
        return mAddedList.size() + mNotAddedList.size() + 2;
    }

    /**
     * Returns the card of the row, or null for a header.
     */
    @Override
    public Object getItem(int position) {
        int nAdded = mAddedList.size();
        if (position >= 1 && position <= nAdded) {
            return mAddedList.get(position - 1);
        } else if (position >= nAdded + 2) {
            return mNotAddedList.get(position - nAdded - 2);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_edit_card, parent, false);
            holder = new ViewHolder(convertView);
            holder.tvToggle.setOnClickListener(mListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EditCardEntity entity = (EditCardEntity) getItem(position);
        if (entity == null) {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText(mContext.getString(position == 0 ? R.string.editcard_added : R.string.editcard_notadded));
            holder.layoutItem.setVisibility(View.GONE);
            // The handle's own visibility is what canDrag reads, so it is hidden on headers too.
            holder.tvMove.setVisibility(View.GONE);
            holder.tvToggle.setTag(null);
        } else {
            boolean bAdded = position <= mAddedList.size();
            holder.tvHeader.setVisibility(View.GONE);
            holder.layoutItem.setVisibility(View.VISIBLE);
            holder.tvName.setText(entity.getName());
            holder.tvToggle.setText(bAdded ? "-" : "+");
            holder.tvToggle.setTextColor(bAdded ? 0xFFE53935 : 0xFF43A047);
            holder.tvToggle.setTag(entity);
            holder.tvMove.setVisibility(bAdded ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView tvHeader;
        private View layoutItem;
        private TextView tvToggle;
        private TextView tvName;
        private TextView tvMove;

        ViewHolder(View view) {
            tvHeader = view.findViewById(R.id.tv_editcard_header);
            layoutItem = view.findViewById(R.id.layout_editcard_item);
            tvToggle = view.findViewById(R.id.tv_editcard_toggle);
            tvName = view.findViewById(R.id.tv_editcard_name);
            tvMove = view.findViewById(R.id.dl_plugin_move);
        }
    }
}
