/*
 * Lets the user pick devices from a list whose first row is fixed, drawn with the phone icon and
 * the softgateway string. The remaining rows come from Constants.mManageDeviceList, shifted by
 * one. The selection is kept as device database ids in mMulSelDevIDList; the click handler edits
 * that list in place, and onBindViewHolder reads it to draw check marks. The row whose id equals
 * sourceDevDBID is greyed out and cannot be toggled, and mMaxMulSelCount caps how many ids may be
 * chosen.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.DevManage;

import java.util.ArrayList;

//多选设备
public class MulSelDevAdapter extends RecyclerView.Adapter<MulSelDevAdapter.MulSelDevViewHolder> {

    private Context mContext;
    /**
     * Public and held by reference, so the list the caller passes to the constructor or to update
     * is edited in place and always holds the current selection.
     */
    public ArrayList<Integer> mMulSelDevIDList;
    private int mMaxMulSelCount = 10;
    /**
     * The row with this id is disabled. With the default 0 the fixed first row is the disabled
     * one, because that row's id is taken as 0.
     */
    private int sourceDevDBID = 0;

    public MulSelDevAdapter(Context context, int sourceDevDBID, ArrayList<Integer> mulSelDevIDList, int maxMulSelCount) {
        mContext = context;
        this.sourceDevDBID = sourceDevDBID;
        mMulSelDevIDList = mulSelDevIDList;
        mMaxMulSelCount = maxMulSelCount;
    }

    private MulSelDevListener mListener;

    public void setMulSelDevListener(MulSelDevListener mListener) {
        this.mListener = mListener;
    }

    public void update(ArrayList<Integer> mulSelDevIDList) {
        mMulSelDevIDList = mulSelDevIDList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MulSelDevViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mulseldev, parent, false);
        MulSelDevViewHolder viewHolder = new MulSelDevViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewHolder.getAdapterPosition();
                int devdbid=0;
                // Row 0 and any out-of-range position keep devdbid 0. Row n maps to list index
                // n-1; for example, position 3 reads mManageDeviceList.get(2).
                if(position>0&&position<Constants.mManageDeviceList.size()+1)
                    devdbid =Constants.mManageDeviceList.get(position-1).getDevdbid();
                // position >= 0 drops NO_POSITION (-1) clicks from an unbound holder, and the
                // sourceDevDBID test keeps the disabled row from being toggled.
                if (devdbid != sourceDevDBID && position >= 0 && position < (Constants.mManageDeviceList.size()+1)) {
                    int selectIndex = FindSelected(devdbid);
                    // FindSelected returns an index, so remove(int) removes by position instead of
                    // searching for the id as an object.
                    if (selectIndex >= 0) {//已选中，则取消选择
                        mMulSelDevIDList.remove(selectIndex);
                        viewHolder.ivSelected.setVisibility(View.INVISIBLE);
                    } else {//未选中，则选中

                        // With a limit of 1, the old choice is cleared and every row is redrawn
                        // first, so a click swaps the selection instead of hitting the limit.
                        if (1 == mMaxMulSelCount) {
                            mMulSelDevIDList.clear();
                            notifyDataSetChanged();
                        }
                        // Example: with a limit of 3 and three ids chosen, a fourth click shows
                        // the thanmax toast and adds nothing, yet the listener below is still
                        // called.
                        if (mMaxMulSelCount > mMulSelDevIDList.size()) {
                            mMulSelDevIDList.add(devdbid);
                            viewHolder.ivSelected.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.thanmax), Toast.LENGTH_SHORT).show();
                        }

                    }
                    mListener.onItemClick(view, position);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MulSelDevViewHolder holder, int position) {
        // Row 0 and a null device entry both keep id 0 and are compared against sourceDevDBID with
        // that value.
        int devdbid=0;
        if(position>0) {
             DevManage devobj = Constants.mManageDeviceList.get(position-1);
             if (devobj != null) {
                 devdbid =devobj.getDevdbid();
                   holder.ivAvator.setImageResource(R.mipmap.devreport);
                   holder.tvNickName.setText(devobj.getName());
             }
        }else if (position==0){
            holder.ivAvator.setImageResource(R.mipmap.phone);
            holder.tvNickName.setText(mContext.getString(R.string.softgateway));
        }
        // The enabled state, text colour and check mark are set in both branches, so a recycled
        // holder never keeps the look of a row it showed earlier.
        if (devdbid != sourceDevDBID) {
            if (FindSelected(devdbid) >= 0) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.INVISIBLE);
            }
            //不能选自身
            holder.ivAvator.setEnabled(true);
            holder.tvNickName.setEnabled(true);
            holder.tvNickName.setTextColor(Color.BLACK);
        } else {
            holder.ivAvator.setEnabled(false);
            holder.tvNickName.setEnabled(false);
            holder.tvNickName.setTextColor(Color.GRAY);
            holder.ivSelected.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        // One more than the device list, to make room for the fixed first row.
        return Constants.mManageDeviceList.size()+1;
    }

    private int FindSelected(int devDbId) {
        if (mMulSelDevIDList != null) {
            for (int i = 0; i < mMulSelDevIDList.size(); i++) {
                // get(i) returns an Integer that == unboxes, so the ids are compared by value.
                if (mMulSelDevIDList.get(i) == devDbId) {
                    return i;
                }
            }
        }
        return -1;
    }

    class MulSelDevViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvator, ivSelected;
        TextView tvNickName;

        public MulSelDevViewHolder(View view) {
            super(view);
            ivAvator = view.findViewById(R.id.iv_avator);
            ivSelected = view.findViewById(R.id.iv_selected);
            tvNickName = view.findViewById(R.id.tv_nickname);
        }
    }

    public interface MulSelDevListener {
        void onItemClick(View view, int position);
    }
}
