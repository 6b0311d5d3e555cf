/*
 * Lists every survey type in Constants.supportHealthSurveyType with its icon, its name and a
 * checkbox. A type is checked when it appears in the ShareSurveyTypeEntity list given to update.
 * The row count and row content come from the constant list, while the entity list only decides
 * the checkbox states, so the two lists can differ in length. Taps, long presses and checkbox
 * changes go by row position to the listener.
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
import com.belvolix.health.entity.ShareSurveyTypeEntity;

import java.util.List;

public class SurveyTypeListAdapter extends RecyclerView.Adapter<SurveyTypeListAdapter.ViewHolder> {
    private Context mContext;
    private SurveyTypeListListener mListener;
    /**
     * This starts null, and update must supply it before rows are bound, because onBindViewHolder
     * reads its size.
     */
    private List<ShareSurveyTypeEntity> mList;

    public interface SurveyTypeListListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onCheckClick(View view, int position, boolean ischecked);
    }
    public SurveyTypeListAdapter(Context context){
        mContext = context;
    }
    public void setOnSurveyTypeListListener(SurveyTypeListListener listener){
        mListener = listener;
    }
    @NonNull
    @Override
    public SurveyTypeListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_surveytype_list_item, parent, false);
        final SurveyTypeListAdapter.ViewHolder holder = new SurveyTypeListAdapter.ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // Bounds are checked against the constant type list because rows match its
                // entries, not mList. The check also rejects the -1 that getAdapterPosition
                // returns during layout changes.
                if(position >= 0 && position < Constants.supportHealthSurveyType.size()) {
                    if (mListener != null) {
                        mListener.onItemClick(v, position);
                    }
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if(position >= 0 && position < Constants.supportHealthSurveyType.size()) {
                    if (mListener != null) {
                        mListener.onItemLongClick(v, position);
                    }
                }
                // This consumes the long press so no click follows it.
                return true;
            }
        });
        // The listener is attached once per created holder. holder.getAdapterPosition() is read
        // when the box changes, giving the row the holder shows now.
        holder.cbSurveyType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(holder.itemView, holder.getAdapterPosition(), isChecked);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SurveyTypeListAdapter.ViewHolder holder, int position) {
        //设置数据源
        DeviceModel.HealthSurveyType item = Constants.supportHealthSurveyType.get(position);
        // Set on every bind because holders are reused; otherwise a row could keep the checked state
        // of the type it showed before.
        boolean checked = false;
        // A linear search compares each entity's survey type with the type's value, and the first
        // match ends it. Duplicate entities therefore change nothing, and an empty list leaves
        // every box unchecked.
        for(int i = 0; i < mList.size(); i++){
            if(mList.get(i).getSurveyType() == item.GetHealthSurveyTypeValue()){
                checked = true;
                break;
            }
        }
        holder.cbSurveyType.setChecked(checked);
        // The icon and name resources both come from the type entry, not from mList.
        holder.ivSurveyType.setImageResource(item.GetHealthSurveyTypeResourceID());
        holder.tvSurveyType.setText(mContext.getString(item.GetHealthSurveyTypeNameRes()));
    }

    @Override
    public int getItemCount() {
        // The row count is the number of supported types, even when no entity list has been set.
        return Constants.supportHealthSurveyType.size();
    }
    public void update(List<ShareSurveyTypeEntity> list){
        this.mList = list;
        notifyDataSetChanged();
    }
    static class ViewHolder extends RecyclerView.ViewHolder{
        private CheckBox cbSurveyType;
        private ImageView ivSurveyType;
        private TextView tvSurveyType;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cbSurveyType = itemView.findViewById(R.id.cb_surveytype);
            ivSurveyType = itemView.findViewById(R.id.iv_surveytype);
            tvSurveyType = itemView.findViewById(R.id.tv_surveytype);
        }

    }
}
