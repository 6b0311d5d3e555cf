/*
 * Lists a fixed soft gateway row first, then one row per DevManage entry, so adapter position n
 * maps to list index n - 1. Each device row shows its name with an online or offline status, a
 * required-marker icon, and either a detail arrow or a checkbox depending on multi-check mode.
 * Click, long click and checkbox changes report raw adapter positions to DevManageListener, so the
 * listener must apply the same offset of one.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.DevManage;

import java.util.List;

/**
 * @Description 内容区域：设备管理=《网关和设备列表适配器》
 */
public class DevManageAdapter extends RecyclerView.Adapter<DevManageAdapter.DevManageViewHolder> {
    private static final String TAG = DevManageAdapter.class.getSimpleName();
    private List<DevManage> mDevManageList;
    private Context mContext;
    private DevManageAdapter.DevManageListener mListener;
    /**
     * Chooses between the detail arrow and the checkbox on device rows. It has no effect on the
     * gateway row.
     */
    private boolean bMulCheckEnable = false;

    public DevManageAdapter(Context context, List<DevManage> list) {
        this.mContext = context;
        this.mDevManageList = list;
    }

    public void setDevManageListener(DevManageAdapter.DevManageListener listener) {
        this.mListener = listener;
    }

    /**
     * @Description 设置单条记录点击监听
     */
    public interface DevManageListener {
        public abstract void onItemClick(View v, int position);

        public abstract void onItemLongClick(View v, int position);

        public abstract void onCheckClick(View v, int position, boolean isChecked);
    }

    /**
     * @param bMulCheckEnable
     * @param list
     * @Description 更新设备管理列表
     */
    public void update(boolean bMulCheckEnable, List<DevManage> list) {
        // The flag and the list change together before one full rebind, so rows never mix old data
        // with the new mode.
        this.bMulCheckEnable = bMulCheckEnable;
        this.mDevManageList = list;
        notifyDataSetChanged();
    }

    @Override
    public DevManageAdapter.DevManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_devmanage, parent, false);
        DevManageAdapter.DevManageViewHolder viewHolder = new DevManageAdapter.DevManageViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // The upper bound is size + 1 because of the gateway row. With 3 devices there are
                // rows 0 to 3, and tapping row 2 reports position 2, which is list index 1.
                // Position 0 is passed on as the gateway.
                if (position >= 0 && (position < (mDevManageList.size() + 1))) {
                    mListener.onItemClick(v, position);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (position >= 0 && (position < (mDevManageList.size() + 1))) {
                    mListener.onItemLongClick(v, position);
                }
                return true;
            }
        });
        viewHolder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No bounds check is made here. The gateway row's checkbox is hidden, so changes
                // come from device rows, at positions of 1 or more.
                mListener.onCheckClick(viewHolder.itemView, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DevManageAdapter.DevManageViewHolder holder, int position) {
        // Row 0 is the soft gateway, the remaining rows map to mDevManageList shifted by one
        if (position == 0) {
            // The gateway row is fixed and drawn from resources. Unchecking it keeps a recycled
            // device holder's tick from showing if the box is ever visible.
            holder.tvDevManageName.setText(mContext.getString(R.string.softgateway));
            holder.ivRequired.setVisibility(View.GONE);
            holder.cbSelect.setChecked(false);
            holder.ivDetail.setVisibility(View.VISIBLE);
            holder.cbSelect.setVisibility(View.GONE);
            // The required marker was hidden a few steps earlier. It comes back only when the
            // check over the shared Constants.mBlueDevList returns true.
            if (Constants.subDevListRequiredShowCheck(Constants.mBlueDevList) == true) {
                holder.ivRequired.setVisibility(View.VISIBLE);
            }
        } else {
            String name = mDevManageList.get(position - 1).getName();
            // Only status 1 counts as online. Any other value shows the offline text, for example
            // "Hub (offline)".
            String status = (mDevManageList.get(position - 1).getStatus() == 1) ?
                    mContext.getString(R.string.online) : mContext.getString(R.string.offline);
            holder.tvDevManageName.setText(name + " (" + status + ")");

            // The marker shows when the device has an update available or its own sub-device list
            // passes the same check used for the gateway.
            if ((mDevManageList.get(position - 1).getDevUpdateEnable() == true) ||
                    (Constants.subDevListRequiredShowCheck(mDevManageList.get(position - 1).mBlueDevList) == true)) {
                holder.ivRequired.setVisibility(View.VISIBLE);
            } else {
                holder.ivRequired.setVisibility(View.GONE);
            }
            // The checked state comes from the entity, so any change the listener makes must be
            // written back to the DevManage for it to last across rebinds.
            holder.cbSelect.setChecked(mDevManageList.get(position - 1).isChecked());
            if (bMulCheckEnable) {
                holder.ivDetail.setVisibility(View.GONE);
                holder.cbSelect.setVisibility(View.VISIBLE);
            } else {
                holder.ivDetail.setVisibility(View.VISIBLE);
                holder.cbSelect.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list hides the gateway row too. An empty list still shows the single gateway row.
        if (mDevManageList == null) {
            return 0;
        } else {
            return mDevManageList.size() + 1;
        }
    }

    /**
     * Not static, but it reads nothing from the adapter. Its fields are package-private so the
     * adapter can reach them directly.
     */
    class DevManageViewHolder extends RecyclerView.ViewHolder {
        TextView tvDevManageName;
        ImageView ivRequired;
        ImageView ivDetail;
        CheckBox cbSelect;

        public DevManageViewHolder(View view) {
            super(view);
            tvDevManageName = view.findViewById(R.id.tv_devmanage_name);
            ivRequired = (ImageView) view.findViewById(R.id.iv_required);
            ivDetail = (ImageView) view.findViewById(R.id.iv_detail);
            cbSelect = (CheckBox) view.findViewById(R.id.cb_select);
        }

    }

}
