/*
 * Shows scanned Bluetooth devices as a single-choice list, with each row giving the name, the SSID
 * and a selected or unselected mark. The index in mSelected decides which row gets the selected
 * image. A row click stores its position there, reports it to the registered listener and redraws
 * every row so the old mark clears. update swaps in a whole new list and redraws.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.ScanBlueDev;

import java.util.List;

public class UnSupportBlueAdapter extends RecyclerView.Adapter<UnSupportBlueAdapter.UnSupportBlueViewHolder> {
    private static final String TAG = "UnSupportBlueAdapter";
    private Context mContext;
    private List<ScanBlueDev> mBlueDevList;

    /**
     * Index of the marked row. Starting at 0 makes the first row look selected before any click.
     * update does not reset it, so after a shorter list is set it can point past the end, and then
     * no row is marked.
     */
    private int mSelected = 0;

    private UnSupportBlueListener mListener;

    public void setUnSupportBlueListener(UnSupportBlueListener listener) {
        mListener = listener;
    }

    public UnSupportBlueAdapter(Context context, List<ScanBlueDev> blueDevList) {
        mContext = context;
        mBlueDevList = blueDevList;
    }

    public void update(List<ScanBlueDev> blueDevList){
        mBlueDevList = blueDevList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UnSupportBlueAdapter.UnSupportBlueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_unsupport_blue, parent, false);
        UnSupportBlueViewHolder viewHolder = new UnSupportBlueViewHolder(view);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 (NO_POSITION) while the holder is being removed or
                // laid out, and the range check filters that out. A listener is expected to be set
                // before clicks arrive, because it is called here without a check.
                int position = viewHolder.getAdapterPosition();
                if(position >=0 && position < mBlueDevList.size()) {
                    mSelected = position;
                    mListener.onItemClick(v, position);
                    // Redraws every row because both the previously selected row and the newly
                    // selected row must change their image.
                    notifyDataSetChanged();

                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull UnSupportBlueAdapter.UnSupportBlueViewHolder holder, int position) {
        holder.tvBlueName.setText(mBlueDevList.get(position).getName());
        holder.tvBlueSn.setText(mBlueDevList.get(position).getSsid());

        if(position == mSelected){
            holder.ivSelect.setImageResource(R.mipmap.item_selected);
        }else{
            holder.ivSelect.setImageResource(R.mipmap.item_unselected);
        }
    }

    @Override
    public int getItemCount() {
        return mBlueDevList == null ? 0 : mBlueDevList.size();
    }

    class UnSupportBlueViewHolder extends RecyclerView.ViewHolder {
        TextView tvBlueName;
        TextView tvBlueSn;
        ImageView ivSelect;

        public UnSupportBlueViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBlueName = (TextView) itemView.findViewById(R.id.tv_unsupport_blue_name);
            tvBlueSn = (TextView) itemView.findViewById(R.id.tv_unsupport_blue_sn);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_unsupport_blue_select);
        }
    }

    public interface UnSupportBlueListener {
        void onItemClick(View view, int position);
    }
}
