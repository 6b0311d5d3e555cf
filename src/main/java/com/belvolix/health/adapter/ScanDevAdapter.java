/*
 * Shows a RecyclerView list of ScanDev entries, one row per entry with the device model's image,
 * the entry name and its SSID, and forwards row taps to a single ScanDevListener. The list is held
 * by reference and replaced wholesale through update, which rebinds every row; getItemCount treats
 * a null list as empty. Click handlers are attached once per view holder and read the holder's
 * adapter position only when a tap happens.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.ScanDev;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ScanDevAdapter extends RecyclerView.Adapter<ScanDevAdapter.ScanDevViewHolder> {

    private static final String TAG = "ScanDevAdapter";
    private Context mContext;
    private List<ScanDev> mScanDevList;
    private ScanDevListener mListener;

    public ScanDevAdapter(Context context, List<ScanDev> scanDevList){
        this.mContext = context;
        this.mScanDevList = scanDevList;
    }

    public void setScanDevListener(ScanDevListener listener){
        mListener = listener;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later edits the caller makes to
     * that list are shown only after another notify call.
     */
    public void update(List<ScanDev> list){
        mScanDevList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ScanDevViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_scan_dev, parent, false);
        ScanDevViewHolder viewHolder = new ScanDevViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because a recycled holder may now show a
                // different entry. The range check drops taps on a holder with no position (-1,
                // for example while it is being removed) and taps past the end of a shorter list
                // swapped in by update.
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= mScanDevList.size()){
                    return;
                }
                mListener.onItemClick(v,position);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ScanDevViewHolder holder, int position) {
        holder.ivScanDev.setImageResource(mScanDevList.get(position).getDeviceModel().getResourceID());
        holder.tvScanName.setText(mScanDevList.get(position).getName());
        // The SSID is written into the view with the id tv_scan_dev_sn.
        String ssid = mScanDevList.get(position).getSsid();
        holder.tvScanSn.setText(ssid);
    }

    @Override
    public int getItemCount() {
        return mScanDevList == null ? 0 : mScanDevList.size();
    }

    class ScanDevViewHolder extends RecyclerView.ViewHolder{

        CircleImageView ivScanDev;
        TextView tvScanName, tvScanSn;

        public ScanDevViewHolder(@NonNull View itemView) {
            super(itemView);
            ivScanDev = itemView.findViewById(R.id.iv_scan_dev);
            tvScanName = itemView.findViewById(R.id.tv_scan_dev_name);
            tvScanSn = itemView.findViewById(R.id.tv_scan_dev_sn);
        }
    }

    public interface ScanDevListener{
        void onItemClick(View view, int pos);
    }
}
