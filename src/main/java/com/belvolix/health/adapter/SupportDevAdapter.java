/*
 * Lists HealthDeviceModel entries from DeviceModel, each row showing the model's drawable and its
 * name, which is resolved from a string resource through the adapter's Context. The list reference
 * is given at construction and replaced by update, which rebinds all rows; a null list shows
 * nothing. Taps and long presses go with the row position to an optional SupportDevListListener.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.DeviceModel;

import java.util.List;

public class SupportDevAdapter extends RecyclerView.Adapter<SupportDevAdapter.ViewHolder> {

    private Context mContext;
    private SupportDevListListener mListener;

    private List<DeviceModel.HealthDeviceModel> mList;

    public SupportDevAdapter(List<DeviceModel.HealthDeviceModel> list,Context context) {
        mList=list;
        mContext = context;
    }

    public void setOnSupportDevListListener(SupportDevListListener listener){
        mListener = listener;
    }


    @Override
    public SupportDevAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_supportdev_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is checked at tap time against the current list. A holder with no
                // position (-1), an index past a list swapped by update, or an unset listener ends
                // the tap without a callback.
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= mList.size() ||
                        mListener == null) {
                    return;
                }
                mListener.onItemClick(v, position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= mList.size() ||
                        mListener == null){
                    // Returning true consumes the long press even when nothing is forwarded, so it
                    // does not also produce a click.
                    return true;
                }
                mListener.onItemLongClick(v, position);
                return true;
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SupportDevAdapter.ViewHolder holder, int position) {
        DeviceModel.HealthDeviceModel deviceModel = mList.get(position);

        holder.ivModel.setImageResource(deviceModel.GetResourceID());
        // GetDeviceModelNameRes yields a string resource ID, which is resolved here so the text
        // follows the Context's current configuration.
        holder.tvName.setText(mContext.getString(deviceModel.GetDeviceModelNameRes()));

    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

    /**
     * Holds the caller's list object itself, so later edits to it are shown only after another
     * update call.
     */
    public void update(List<DeviceModel.HealthDeviceModel> list){
        mList=list;
        notifyDataSetChanged();
    }

    public interface SupportDevListListener {

        void onItemClick(View view, int pos);

        void onItemLongClick(View view, int pos);
    }

    static class ViewHolder extends  RecyclerView.ViewHolder {
        private ImageView ivModel;
        private TextView tvName;
        public ViewHolder(View itemView) {
            super(itemView);
            ivModel = itemView.findViewById(R.id.iv_supportdev_model);
            tvName = itemView.findViewById(R.id.tv_supportdev_name);
        }
    }
}
