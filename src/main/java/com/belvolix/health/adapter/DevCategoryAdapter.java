/*
 * Lists device categories by name, with the selected one drawn in red and all others in black.
 * Clicks and long clicks resolve the holder's current adapter position. They pass it to
 * DevCategoryListListener only when it is in range and a listener is set. update swaps the list
 * and rebinds every row, which is how a change of selection is shown.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.DevCategoryEntity;

import java.util.List;

/**
 * @Description 内容区域：平台-设备分类列表=《设备类型列表适配器》
 */
public class DevCategoryAdapter extends RecyclerView.Adapter<DevCategoryAdapter.ViewHolder> {
    /**
     * It can be null, which yields zero rows. The click handlers only run on bound rows, so they
     * don't meet the null case.
     */
    private List<DevCategoryEntity> mList;
    private Context mContext;
    private DevCategoryListListener mListener;

    public DevCategoryAdapter(List<DevCategoryEntity> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public void setOnDevCategoryListListener(DevCategoryListListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_devcategory_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The listeners are set once per holder, not in every bind, and they read the position
        // when tapped so recycled holders report the right row.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = vh.getAdapterPosition();
                // Position -1, which comes during removal, a position past a shorter new list, or
                // a missing listener each drop the tap.
                if (position >= 0 && (position < mList.size()) && (null != mListener)) {
                    mListener.onItemClick(v, position);
                }
            }
        });
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = vh.getAdapterPosition();
                if (position >= 0 && (position < mList.size()) && (null != mListener)) {
                    mListener.onItemLongClick(v, position);
                }
                // Returns true even when no listener ran, so a long press is always consumed and
                // never also fires the click.
                return true;
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DevCategoryEntity bean = mList.get(position);
        holder.tvName.setText(bean.getName());
        // Both branches set a colour, so a recycled holder never keeps the red of an earlier
        // selected category.
        if (bean.getSel() == true) {
            holder.tvName.setTextColor(Color.RED);
        } else {
            holder.tvName.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    /**
     * @Description 监听器
     */
    public interface DevCategoryListListener {
        public abstract void onItemClick(View v, int position);

        public abstract void onItemLongClick(View v, int position);
    }

    /**
     * @Description 更新设备分类列表
     */
    public void update(List<DevCategoryEntity> list) {
        // The list is stored as given and the whole list is redrawn. There are no per-item change
        // animations.
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Static, because it needs nothing from the adapter beyond the view it wraps.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_devcategory_name);
        }
    }

}
