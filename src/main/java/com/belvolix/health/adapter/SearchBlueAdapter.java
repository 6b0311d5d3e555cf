/*
 * Lists ScanBlueDev entries, each row showing an icon built from the entry's model list, its name
 * and its SSID, and passes row taps to one SearchBlueListener. An entry with exactly one model
 * shows that model's image directly. Any other count is drawn by the CombineBitmap library as a
 * single grid bitmap of all the model images, placed into the same ImageView. The list reference
 * is replaced by update, which rebinds everything, and a null list counts as zero rows.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.entity.ScanBlueDev;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnSubItemClickListener;

import java.util.List;

public class SearchBlueAdapter extends RecyclerView.Adapter<SearchBlueAdapter.SearchBlueViewHolder> {

    private static final String TAG = "SearchBlueAdapter";
    private Context mContext;
    private List<ScanBlueDev> mBlueDevList;
    private SearchBlueListener mListener;

    public SearchBlueAdapter(Context context, List<ScanBlueDev> ScanBlueDevList){
        this.mContext = context;
        this.mBlueDevList = ScanBlueDevList;
    }

    public void setSearchBlueListener(SearchBlueListener listener){
        mListener = listener;
    }

    /**
     * Keeps the given list object itself. A null list is accepted here and shows as no rows.
     */
    public void update(List<ScanBlueDev> list){
        mBlueDevList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchBlueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_blue, parent, false);
        SearchBlueViewHolder viewHolder = new SearchBlueViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time and range-checked against the current list.
                // This keeps a holder being removed (position -1), or an index past the end of a
                // list shortened by update, from reaching the listener.
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= mBlueDevList.size()){
                    return;
                }
                mListener.onItemClick(v,position);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchBlueViewHolder holder, int position) {
        // Every entry of the model list is read as a DeviceModel.HealthDeviceModel. Any other type
        // throws a ClassCastException here.
        if (mBlueDevList.get(position).getModelList().size()==1){
            DeviceModel.HealthDeviceModel healthDeviceModel;
            healthDeviceModel= mBlueDevList.get(position).getModelList().get(0);
            holder.ivBlue.setImageResource(healthDeviceModel.GetResourceID());
        }else {
            //多类型的蓝牙设备，采用九宫格图片
            int[] resourceId=new int[mBlueDevList.get(position).getModelList().size()];
            // Collects one drawable resource ID per model, in list order. For example, three
            // models give a three-element array, which the builder below tiles into one image.
            for (int i=0;i<mBlueDevList.get(position).getModelList().size();i++)
            {
                resourceId[i]=mBlueDevList.get(position).getModelList().get(i).GetResourceID();
            }
            // The composite is rebuilt on every bind, so a recycled holder's ImageView is
            // overwritten with this entry's images. The sub-item click listener only logs the
            // tapped tile's index and starts no other action.
            CombineBitmap.init(mContext)
                    .setLayoutManager(new WechatLayoutManager())
                    .setSize(180)
                    .setGap(3)
                    .setGapColor(Color.parseColor("#E8E8E8"))
                    .setResourceIds(resourceId)
                    .setImageView(holder.ivBlue)
                    .setOnSubItemClickListener(new OnSubItemClickListener() {
                        @Override
                        public void onSubItemClick(int index) {
                            Log.e("SubItemIndex", "--->"+ index);
                        }
                    })
                    .build();
        }
        // Name and SSID are set the same way for both icon branches.
        holder.tvBlueName.setText(mBlueDevList.get(position).getName());
        String ssid = mBlueDevList.get(position).getSsid();
        holder.tvBlueSn.setText(ssid);
    }

    @Override
    public int getItemCount() {
        return mBlueDevList == null ? 0 : mBlueDevList.size();
    }

    class SearchBlueViewHolder extends RecyclerView.ViewHolder {

        ImageView ivBlue;
        TextView tvBlueName, tvBlueSn;

        public SearchBlueViewHolder(@NonNull View itemView) {
            super(itemView);
            ivBlue = itemView.findViewById(R.id.iv_search_Blue);
            tvBlueName = itemView.findViewById(R.id.tv_search_Blue_name);
            tvBlueSn = itemView.findViewById(R.id.tv_search_Blue_sn);
        }
    }

    public interface SearchBlueListener {

        void onItemClick(View view, int pos);
    }
}
