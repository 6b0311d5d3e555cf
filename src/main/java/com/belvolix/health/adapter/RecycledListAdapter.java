/*
 * Binds one date's OverviewEntity records to rows showing time, survey type, result, a source
 * icon, the member avatar and a selection checkbox. A parent supplies the card position, the
 * multi-select flag and the list through update, which redraws every row. Clicks, long presses and
 * checkbox changes go to the listener, tagged with that card position and the row's adapter
 * position. Rows are drawn by save type: 0 and 1 show a survey result, and 2 shows a custom
 * record.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.SurveyMemberEntity;

import java.util.List;

public class RecycledListAdapter extends RecyclerView.Adapter<RecycledListAdapter.ViewHolder> {
    /**
     * Card position set by update or the three-argument constructor. It is passed back unchanged
     * as cardIndex in every listener call, so the receiver can tell which card's list the row
     * belongs to. It stays 0 until one of those sets it.
     */
    private int mCardIndex = 0;
    /**
     * While false, every bind hides the row checkbox with GONE. Only update changes it.
     */
    private boolean bMulCheckEnable = false;
    /**
     * Null until update or the three-argument constructor supplies a list. getItemCount counts
     * null as no rows.
     */
    private List<OverviewEntity> mList;
    private Context mContext;
    /**
     * Held per adapter instance; setting it affects only this list.
     */
    private RecycledListListener mListener;

    public void setOnRecycledListListener(RecycledListListener listener) {
        mListener = listener;
    }

    public interface RecycledListListener {
        void onItemClick(View view, int cardIndex, int index);

        void onItemLongClick(View view, int cardIndex, int index);

        void onCheckClick(View view, int cardIndex, int index, boolean bChecked);
    }

    /**
     * Leaves the list null and the card index 0, so no rows appear until update is called.
     */
    public RecycledListAdapter(Context context) {
        this.mContext = context;
    }
    public RecycledListAdapter(int index, List<OverviewEntity> list, Context context) {
        this.mCardIndex = index;
        this.mList = list;
        this.mContext = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvType;
        private TextView tvValue;
        private ImageView ivSource;
        private ImageView ivMember;
        private CheckBox checkBox;

        public ViewHolder(@NonNull View view) {
            super(view);
            tvTime = view.findViewById(R.id.tv_recycled_time);
            tvType = view.findViewById(R.id.tv_recycled_type);
            tvValue = view.findViewById(R.id.tv_recycled_value);
            ivSource = view.findViewById(R.id.iv_recycled_source);
            ivMember = view.findViewById(R.id.iv_recycled_member);
            checkBox = view.findViewById(R.id.cb_recycled_select);
        }
    }

    /**
     * Replaces all three bind inputs at once and redraws every row with notifyDataSetChanged. The
     * list is held by reference, so later edits to it show only after another notify.
     */
    public void update(int index, boolean bEnable, List<OverviewEntity> list) {
        this.mCardIndex = index;
        this.bMulCheckEnable = bEnable;
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecycledListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_recycled_list_item,
                parent, false);
        RecycledListAdapter.ViewHolder viewHolder = new RecycledListAdapter.ViewHolder(view);
        //item的click监听
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 (NO_POSITION) while the holder is unbound or a
                // change is pending. The range check drops taps that can't be mapped to an entry.
                int nPosition = viewHolder.getAdapterPosition();
                if(nPosition >= 0 && nPosition < mList.size())
                {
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
                if(nPosition >= 0 && nPosition < mList.size())
                {
                    if (mListener != null) {
                        mListener.onItemLongClick(v, mCardIndex, nPosition);
                    }
                }
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on user taps and also when onBindViewHolder's setChecked changes the state.
                // The position is read at that moment.
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(),
                        isChecked);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecycledListAdapter.ViewHolder holder, int position) {
        OverviewEntity OverviewEntity = mList.get(position);
        // Save types 0 and 1 share the survey-result layout and 2 draws a custom record. Any other
        // value sets no text or source icon, so those views keep what the recycled row last
        // showed.
        if (0 == OverviewEntity.getSavetype() || 1 == OverviewEntity.getSavetype()) {
            DeviceModel.HealthSurveyType healthSurveyType =
                    DeviceModel.FindHealthSurveyType(OverviewEntity.getSurveytype());
            // An unknown survey type returns here, before the avatar and checkbox state are set.
            if (healthSurveyType == null) {
                return;
            }

            String strTime = OverviewEntity.getSurveytime();
            // Shows the survey time from index 11 onward. The string needs at least 11 characters,
            // or substring throws.
            holder.tvTime.setText(strTime.substring(11));
            holder.tvType.setText(mContext.getString(healthSurveyType.GetHealthSurveyTypeNameRes()));
            holder.tvValue.setText(OverviewEntity.getSurveyRlt());
            if (0 == OverviewEntity.getSavetype()) {
                // Type 0 takes its source icon from the matching device model. If no model
                // matches, the icon is left unchanged.
                DeviceModel.HealthDeviceModel deviceModel = DeviceModel.FindHealthDeviceModel_ByModel(
                                OverviewEntity.getDevmodel());
                if (deviceModel != null)
                    holder.ivSource.setImageResource(deviceModel.GetResourceID());
            }
            else if (1 == OverviewEntity.getSavetype()) {
                holder.ivSource.setImageResource(R.mipmap.userfill);
            }

        } else if (2 == OverviewEntity.getSavetype()) {
            String strTime = OverviewEntity.getSurveytime();
            holder.tvTime.setText(strTime.substring(11));
            holder.tvType.setText(mContext.getString(R.string.customrecord));
            holder.tvValue.setText(OverviewEntity.getCustomRecordEntity().getTitle());
            holder.ivSource.setImageResource(R.mipmap.customrecordv2);
        }

        // 头像显示
        SurveyMemberEntity MemberEntity = Constants.findSurveyMember(OverviewEntity.getSurveymemberid());
        // With no matching member the avatar keeps its previous bitmap.
        if (MemberEntity != null) {
            holder.ivMember.setImageBitmap(MemberEntity.getBitmap());
        }

        //设置Item的checkbox状态
        holder.checkBox.setChecked(OverviewEntity.isChecked());
        // 设置多选框是否可用
        if (bMulCheckEnable) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return null == mList? 0 : mList.size();
    }
}
