/*
 * Binds one card's rope-skip events to rows. Each row switches between a survey-record layout and
 * a custom-record layout depending on the save type. Save types 0 and 1 show the time, a save-type
 * icon and the jump count; any other value shows the time and the custom record's title. The
 * parent sets the card position, the multi-select flag and the list through update. Taps, long
 * presses and either checkbox are reported to the listener with the card position and the row's
 * adapter position.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.RopeSkipEventEntity;

import java.util.List;

public class RopeSkipListAdapter extends RecyclerView.Adapter<RopeSkipListAdapter.ViewHolder> {
    /**
     * Card position returned as cardIndex in every listener call. It is 0 until update sets it.
     */
    private int mCardIndex = 0;
    private boolean bMulCheckEnable = false;
    /**
     * Null until update. getItemCount treats null as no rows, and the click guards read its size
     * when a tap happens.
     */
    private List<RopeSkipEventEntity> mList;
    private Context mContext;
    private RopeSkipListListener mListener;

    /**
     * Takes only a context, so nothing is shown until update supplies the card index, the flag and
     * the list.
     */
    public RopeSkipListAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnRopeSkipListListener(RopeSkipListListener listener) {
        this.mListener = listener;
    }

    public interface RopeSkipListListener {
        void onItemClick(View view, int cardIndex, int index);

        void onItemLongClick(View view, int cardIndex, int index);

        void onCheckClick(View view, int cardIndex, int index, boolean bChecked);
    }

    /**
     * Holds the views for both layouts. Bind shows one layout and hides the other with GONE on
     * every call, so a recycled holder never keeps the wrong layout visible.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private ImageView ivSaveType;
        private TextView tvRopeSkip;
        private CheckBox checkBox;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;

        public ViewHolder(@NonNull View view) {
            super(view);

            layoutSurveyRecord = view.findViewById(R.id.layout_surveyrecord);
            tvTime = view.findViewById(R.id.tv_ropeskip_list_time);
            ivSaveType = view.findViewById(R.id.iv_savetype);
            tvRopeSkip = view.findViewById(R.id.ropeskip_list_item_value);
            checkBox = view.findViewById(R.id.cb_record_select);

            layoutCustomRecord = view.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = view.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = view.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = view.findViewById(R.id.cb_customrecord_select);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_ropeskip_list_item,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        //item的click监听
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbound holders report -1, which the range check rejects. The size comes from
                // the list set by the latest update.
                int nPosition = viewHolder.getAdapterPosition();
                if (nPosition >= 0 && nPosition < mList.size()) {
                    if (mListener != null) {
                        mListener.onItemClick(v, mCardIndex, nPosition);
                    }
                }
            }
        });
        //item的longclick监听
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int nPosition = viewHolder.getAdapterPosition();
                if (nPosition >= 0 && nPosition < mList.size()) {
                    if (mListener != null) {
                        mListener.onItemLongClick(v, mCardIndex, nPosition);
                    }
                }
                // Returns true to consume the long press, so no click follows it.
                return true;
            }
        });

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(),
                        isChecked);
            }
        });

        // Custom-record rows report through the same onCheckClick as survey rows. The listener can
        // tell them apart only by looking up the entry at the reported position.
        viewHolder.customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(),
                        isChecked);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RopeSkipEventEntity RopeSkipEvent = mList.get(position);
        // Read once and used by both branches. Each branch takes substring(11), so the time string
        // needs at least 11 characters.
        String strTime = RopeSkipEvent.getSurveytime();

        // 正常数据
        if (0 == RopeSkipEvent.getSavetype() || 1 == RopeSkipEvent.getSavetype()) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);

            // Hands the save type, the device id and the target ImageView to a shared helper that
            // sets the icon.
            Constants.setSaveTypeImage(RopeSkipEvent.getSavetype(), RopeSkipEvent.getDevdbid(),
                    holder.ivSaveType);
            holder.tvTime.setText(strTime.substring(11));
            // Concatenating with an empty string turns the integer jump count into text.
            holder.tvRopeSkip.setText(""+RopeSkipEvent.getJumpnum());

            // The colour comes from the fixed normal rope-skip level, not from this row's count,
            // so every survey row gets the same colour. If no level entry is found, the colour is
            // left unchanged.
            LevelInfo.LevelSetInfo setInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_ROPE_SKIP, LevelInfo.LEVEL_ROPESKIP_NORMAL);//取得等级和显示信息
            if (setInfo != null) {
                holder.tvRopeSkip.setTextColor(setInfo.GetTextColor());
            }

            //设置Item的checkbox状态
            holder.checkBox.setChecked(RopeSkipEvent.isChecked());
            // 设置多选框是否可用
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        // 自定义数据
        } else {
            // Every save type other than 0 and 1 lands here, and this branch reads the title from
            // getCustomRecordEntity.
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);

            holder.tvCustomRecordTime.setText(strTime.substring(11));
            holder.tvCustomRecordDetail.setText(RopeSkipEvent.getCustomRecordEntity().getTitle());
            //设置Item的checkbox状态
            holder.customRecordCheckBox.setChecked(RopeSkipEvent.isChecked());
            // 设置多选框是否可用
            if (bMulCheckEnable) {
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return null == mList? 0 : mList.size();
    }

    /**
     * Sets the card index, the flag and the list together, then rebinds all rows.
     */
    public void update(int index, boolean bEnable, List<RopeSkipEventEntity> list) {
        this.mCardIndex = index;
        this.bMulCheckEnable = bEnable;
        this.mList = list;
        notifyDataSetChanged();
    }
}
