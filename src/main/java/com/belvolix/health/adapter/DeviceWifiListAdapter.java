/*
 * Lists saved WiFi configurations for device network setup, showing each one's SSID and password.
 * The row whose SSID equals the current network gets an extra label. Taps and long presses pass
 * the current adapter position to DeviceWifiListListener after range and null checks. update
 * replaces the current SSID and the list together, then rebinds every row.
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
import com.belvolix.health.entity.DeviceWifiCfgEntity;

import java.util.List;

/**
 * @Description 内容区域：配网页面WiFi列表适配器
 */
public class DeviceWifiListAdapter extends RecyclerView.Adapter<DeviceWifiListAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Empty means no current network is known, so no row is marked. It must never be null, because
     * bind calls length() on it.
     */
    private String curWifiSSID = "";
    private List<DeviceWifiCfgEntity> listDeviceWifiCfg;
    private DeviceWifiListListener mListener;

    public DeviceWifiListAdapter(Context context, List<DeviceWifiCfgEntity> listDeviceWifiCfg) {
        this.mContext = context;
        this.listDeviceWifiCfg = listDeviceWifiCfg;
    }

    public void setOnDeviceWifiListListener(DeviceWifiListListener listener) {
        this.mListener = listener;
    }

    @Override
    public DeviceWifiListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_device_wifi_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = vh.getAdapterPosition();
                // Guards against position -1 during removal, a list that has shrunk since layout,
                // and a missing listener.
                if (position >= 0 && (position < listDeviceWifiCfg.size()) && (null != mListener)) {
                    mListener.onItemClick(v, position);
                }
            }
        });
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = vh.getAdapterPosition();
                if (position >= 0 && (position < listDeviceWifiCfg.size()) && (null != mListener)) {
                    mListener.onItemLongClick(v, position);
                }
                // Always consumes the long press, so the click listener doesn't fire after it.
                return true;
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(DeviceWifiListAdapter.ViewHolder holder, int position) {
        DeviceWifiCfgEntity bean = listDeviceWifiCfg.get(position);
        // A null entry skips every set call, so those views keep whatever the holder last showed.
        if (bean != null) {
            holder.tvName.setText(bean.getSsid());
            holder.tvPassWord.setText(bean.getPassword());
            // Hidden first on every bind, so a recycled holder shows the label only for the
            // matching SSID.
            holder.tvCurWifi.setVisibility(View.GONE);
            // The match is exact and case-sensitive. For example, a current SSID of "Home" marks a
            // row whose SSID is "Home" but not one whose SSID is "home".
            if(curWifiSSID.length()>0){
                if(curWifiSSID.equals(bean.getSsid())){
                    holder.tvCurWifi.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (listDeviceWifiCfg == null) {
            return 0;
        } else {
            return listDeviceWifiCfg.size();
        }
    }

    public interface DeviceWifiListListener {
        public abstract void onItemClick(View v, int position);

        public abstract void onItemLongClick(View v, int position);
    }

    public void update(String curWifiSSID, List<DeviceWifiCfgEntity> list) {
        // Set before the list and before notifyDataSetChanged, so the rebind compares against the
        // new SSID.
        this.curWifiSSID = curWifiSSID;
        this.listDeviceWifiCfg = list;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivWifiLevel;
        private TextView tvName;
        private TextView tvPassWord;
        private TextView tvCurWifi;

        public ViewHolder(View itemView) {
            super(itemView);
            ivWifiLevel = (ImageView) itemView.findViewById(R.id.iv_wifi_level);
            tvName = (TextView) itemView.findViewById(R.id.tv_wifi_name);
            tvCurWifi = itemView.findViewById(R.id.tv_curwifi);
            tvPassWord = (TextView) itemView.findViewById(R.id.tv_wifi_password);
        }
    }

}
