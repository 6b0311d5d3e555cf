/*
 * Shows a list of Bluetooth devices in swipeable rows, each with a red delete swipe action, the
 * device name and SSID, a model image, a marker icon and a sync-status text. The sync text comes
 * from matching the device's SSID against the MAC addresses in a separate sync-result list. Clicks
 * and long clicks are forwarded to a BlueDevListener with the row position, while checkbox toggles
 * write the checked state straight back into the matching BlueDev item. update swaps both lists
 * and the multi-select flag and redraws every row, and setBlueDevListener must be called before
 * any row is clicked because the listener is invoked without a null check.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SubDevSyncRltEntity;
import com.belvolix.health.pojo.BlueDev;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class BlueDevAdapter extends RecyclerView.Adapter<QMUISwipeViewHolder> {

    private Context mContext;
    private List<BlueDev> mBlueDevList;
    private List<SubDevSyncRltEntity> subDevSyncRltEntityList;
    private BlueDevListener mListener;
    /**
     * Built once in the constructor and added to every view holder, so all rows share this one
     * action instance.
     */
    public final QMUISwipeAction mDeleteAction;
    /**
     * Controls only whether the row checkboxes are visible; it stays false until update passes
     * true.
     */
    private boolean bMulCheckEnable = false;

    public BlueDevAdapter(Context context, List<BlueDev> list, List<SubDevSyncRltEntity> list1) {
        // Common style for the swipe action: 14sp white text with 14dp padding at the start and
        // end, converted to pixels for this context.
        QMUISwipeAction.ActionBuilder actionBuilder = new QMUISwipeAction.ActionBuilder()
                .textSize(QMUIDisplayHelper.sp2px(context, 14))
                .textColor(Color.WHITE)
                .paddingStartEnd(QMUIDisplayHelper.dp2px(context, 14));

        mContext = context;
        mBlueDevList = list;
        subDevSyncRltEntityList = list1;
        mDeleteAction = actionBuilder
                .text(context.getString(R.string.del))
                .backgroundColor(Color.RED)
                .build();
    }

    public void setBlueDevListener(BlueDevListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given list references rather than copying them, so later changes to those lists
     * show up on the next bind.
     */
    public void update(List<BlueDev> list, boolean bMulCheckEnable, List<SubDevSyncRltEntity> list1){
        mBlueDevList = list;
        this.bMulCheckEnable = bMulCheckEnable;
        subDevSyncRltEntityList = list1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public QMUISwipeViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View inflaterView = LayoutInflater.from(mContext).inflate(R.layout.item_bluedev, parent, false);
        final QMUISwipeViewHolder viewHolder = new QMUISwipeViewHolder(inflaterView);

        // Every holder gets the same delete action, so each row reveals it when swiped.
        viewHolder.addSwipeAction(mDeleteAction);

        inflaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at creation because
                // holders are recycled across positions; it can be negative while the row is being
                // removed or laid out, hence the range check.
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < mBlueDevList.size()) {
                    mListener.onItemClick(view, adapterPosition, mBlueDevList.get(adapterPosition).isChecked());
                }
            }
        });

        inflaterView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < mBlueDevList.size()) {
                    mListener.onItemLongClick(view, adapterPosition);
                }
                // Returning true consumes the long press so the ordinary click listener does not
                // also fire.
                return true;
            }
        });

        CheckBox checkBox = (CheckBox) inflaterView.findViewById(R.id.cb_select);
        // Besides user taps, this also runs whenever onBindViewHolder's setChecked changes the
        // box's state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < mBlueDevList.size()) {
                    mBlueDevList.get(adapterPosition).setChecked(isChecked);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull QMUISwipeViewHolder viewHolder, int position) {
        CheckBox checkBox = (CheckBox) viewHolder.itemView.findViewById(R.id.cb_select);
        TextView tvName = (TextView) viewHolder.itemView.findViewById(R.id.tv_BlueDev_name);
        TextView tvSn = (TextView) viewHolder.itemView.findViewById(R.id.tv_BlueDev_sn);
        TextView tvSyncRlt = (TextView) viewHolder.itemView.findViewById(R.id.tv_syncrlt);
        ImageView ivImage = (ImageView) viewHolder.itemView.findViewById(R.id.iv_bluedev_model);
        ImageView ivRequired = (ImageView) viewHolder.itemView.findViewById(R.id.iv_required);

        // Restores the checked state from the model so a recycled row does not keep the previous
        // item's tick.
        checkBox.setChecked(mBlueDevList.get(position).isChecked());
        if (bMulCheckEnable){
            checkBox.setVisibility(View.VISIBLE);
        }else{
            checkBox.setVisibility(View.GONE);
        }

        tvName.setText(mBlueDevList.get(position).getName());
        tvSn.setText(mBlueDevList.get(position).getSsid());

        if (mBlueDevList.get(position).getHealthDeviceModel() != null) {
            ivImage.setImageResource(mBlueDevList.get(position).getHealthDeviceModel().GetResourceID());
        } else {
            // Clearing the image stops a recycled row from showing the previous device's model
            // picture.
            ivImage.setImageDrawable(null);
        }

        // The marker shows when the device has no users, or when
        // Constants.subDevUpgradeRequiredShowCheck reports true for it.
        if (mBlueDevList.get(position).mUserList.size() == 0 || Constants.subDevUpgradeRequiredShowCheck(mBlueDevList.get(position))) {
            ivRequired.setVisibility(View.VISIBLE);
        }else{
            ivRequired.setVisibility(View.GONE);
        }

        // A null list blanks the text; otherwise the first entry whose MAC equals the SSID,
        // ignoring case, decides the text. A result of 0 shows the synced string, a response of 91
        // shows the gateway-unsupported string, and any other response such as 5 shows "(" +
        // syncfail string + ":5)".
        if (subDevSyncRltEntityList != null) {
            boolean findflag = false;
            for (int i = 0; i < subDevSyncRltEntityList.size(); i++) {
                if (subDevSyncRltEntityList.get(i).getMacAddr().equalsIgnoreCase(mBlueDevList.get(position).getSsid())) {
                    findflag = true;
                    if (subDevSyncRltEntityList.get(i).getSyncResult() == 0) {
                        tvSyncRlt.setText(mContext.getString(R.string.synced));
                    } else {
                        if (subDevSyncRltEntityList.get(i).getSetReponse() == 91){
                            tvSyncRlt.setText(mContext.getString(R.string.gatewayunsupport));
                        }else{
                            tvSyncRlt.setText("(" + mContext.getString(R.string.syncfail) + ":" + subDevSyncRltEntityList.get(i).getSetReponse() + ")");
                        }
                    }
                    break;
                }
            }
            // No matching entry means the device has not been reported yet, so the waiting text is
            // shown.
            if (findflag == false){
                tvSyncRlt.setText(mContext.getString(R.string.waitsync));
            }
        } else {
            tvSyncRlt.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return mBlueDevList == null ? 0 : mBlueDevList.size();
    }

    public interface BlueDevListener {
        void onItemClick(View view, int index, boolean isChecked);
        void onItemLongClick(View view, int index);
    }

}
