/*
 * Lists SurveyDevAdapterEntity records, showing each record's add time, model and MAC text in a
 * row. Taps and long presses are passed with the row position to an optional listener. The
 * context-only constructor leaves the list null, which counts as zero rows until update supplies
 * one. update swaps the list reference and rebinds every row.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.SurveyDevAdapterEntity;

import java.util.List;

public class SurveyDevAdapterListAdapter extends RecyclerView.Adapter<SurveyDevAdapterListAdapter.ViewHolder> {
    private Context mContext;

    /**
     * The listener belongs to this instance only, so setting it does not affect other instances of
     * this adapter.
     */
    private SurveyDevAdapterListListener mListener;

    private List<SurveyDevAdapterEntity> mList;
    /**
     * Callers using this constructor must call update before any rows appear.
     */
    public SurveyDevAdapterListAdapter(Context context) {
        mContext = context;
    }
    public SurveyDevAdapterListAdapter(List<SurveyDevAdapterEntity> list,Context context) {
        mList=list;
        mContext = context;
    }

    public void setOnSurveyDevAdapterListListener(SurveyDevAdapterListListener listener){
        mListener = listener;
    }

    public void update(List<SurveyDevAdapterEntity> list){
        mList=list;
        notifyDataSetChanged();
    }

    @Override
    public SurveyDevAdapterListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_surveydev_adapter_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time against the current list: a holder being removed (-1), an
                // index beyond a list shortened by update, or a missing listener all end the tap
                // without a callback.
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= mList.size() ||
                        mListener == null) {
                    return;
                }
                mListener.onItemClick(v, position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= mList.size() ||
                        mListener == null){
                    // Still returns true, so the ignored long press is consumed and no click
                    // follows.
                    return true;
                }
                mListener.onItemLongClick(v, position);
                return true;
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SurveyDevAdapterListAdapter.ViewHolder holder, int position) {
        // The entity's three values are written unchanged into their TextViews, with no formatting
        // of the time or the MAC text.
        SurveyDevAdapterEntity deviceModel = mList.get(position);

        holder.tvTime.setText(deviceModel.getAddTime());
        holder.tvModel.setText(deviceModel.getSurveyDevModel());
        holder.tvMac.setText(deviceModel.getSurveyDevMac());

    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

    public interface SurveyDevAdapterListListener {

        void onItemClick(View view, int pos);

        void onItemLongClick(View view, int pos);
    }

    /**
     * Looks up the row views once per holder so that each bind reuses them.
     */
    static class ViewHolder extends  RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvModel;
        private TextView tvMac;
        private TextView tvState;
        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvModel = itemView.findViewById(R.id.tv_devmodel);
            tvMac = itemView.findViewById(R.id.tv_devmac);
            tvState = itemView.findViewById(R.id.tv_state);
        }
    }
}
