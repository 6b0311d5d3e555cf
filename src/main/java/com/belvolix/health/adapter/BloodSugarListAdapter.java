/*
 * Lists one date's blood-sugar events as rows inside a card, with each row showing either a
 * measured reading or a custom record. The owning card calls update with its card index, the
 * multi-check flag and the event list. Every row callback then reports that card index plus the
 * row's adapter position to a BloodSugarListListener. A reading row shows its time, a
 * concentration scaled down by 100, a level-based result label and color, and localized
 * meal-timing and medication labels. Listeners are attached once per holder in onCreateViewHolder
 * and look up the row position when an event fires.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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
import com.belvolix.health.entity.BloodSugarEventEntity;

import java.util.List;

public class BloodSugarListAdapter extends RecyclerView.Adapter<BloodSugarListAdapter.ViewHolder> {
    /**
     * Null until the first update, and getItemCount reports zero rows while it is null.
     */
    private List<BloodSugarEventEntity> mList;
    private BloodSugarListListener mListener;
    private Context mContext;
    /**
     * Position of the owning card, set by update and passed as the index argument of every
     * listener call.
     */
    private int mCardIndex = 0;
    /**
     * Controls checkbox visibility for both row kinds and is set only through update.
     */
    private boolean bMulCheckEnable = false;

    public BloodSugarListAdapter(Context context) {
        mContext = context;
    }

    public void setOnBloodSugarListListener(BloodSugarListListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public BloodSugarListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_bloodsugar_list_item, parent, false);
        BloodSugarListAdapter.ViewHolder viewHolder = new BloodSugarListAdapter.ViewHolder(view);
        // Attached here rather than in onBindViewHolder so each holder gets its listeners once.
        // Each listener reads getAdapterPosition when the event fires instead of capturing a
        // position at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // Skips the event when the position is NO_POSITION (-1), lies beyond the current
                // list, or when no listener is registered.
                if (position >= 0 && position < mList.size() && null != mListener) {
                    mListener.onItemClick(v, mCardIndex, position);
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (position >= 0 && position < mList.size() && null != mListener) {
                    mListener.onItemLongClick(v, mCardIndex, position);
                }
                // Returning true consumes the long press in every case, so no click is delivered
                // for the same touch.
                return true;
            }
        });

        // These checkbox callbacks pass the position through unchecked. Because onBindViewHolder
        // calls setChecked, a rebind that changes a box's state also fires them.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });

        viewHolder.customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BloodSugarListAdapter.ViewHolder holder, int position) {
        BloodSugarEventEntity bloodSugarEventEntity = mList.get(position);
        String surveyTime = bloodSugarEventEntity.getSurveytime();

        // Save types 0 and 1 are measured readings. Any other value is a custom record, whose text
        // comes from its attached custom record entity.
        if (bloodSugarEventEntity.getSavetype() == 0 || bloodSugarEventEntity.getSavetype() == 1) {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);

            Constants.setSaveTypeImage(bloodSugarEventEntity.getSavetype(), bloodSugarEventEntity.getDevdbid() , holder.ivSaveType);
            // Keeps the characters from index 11 onward, so the stored time must be at least 11
            // characters long. For example, a 16-character value shows its last 5 characters.
            holder.tvTime.setText(surveyTime.substring(11));
            // Concentration is stored as an integer scaled by 100: 565 becomes 5.65, and 500
            // becomes 5.0 because String.valueOf prints at least one decimal digit for a float.
            float fconcentration=(float)bloodSugarEventEntity.getConcentration()/100.0f;
            holder.tvBloodSugar.setText(String.valueOf(fconcentration));
            int level = bloodSugarEventEntity.getLevel();
            int dwSurveyState = bloodSugarEventEntity.getSurveyState();
            int medication = bloodSugarEventEntity.getMedication();
            // Looks up display info for this level under the blood-glucose device model; the
            // result may be null, which is handled below.
            LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE, level);
            // All three labels start empty on every bind so a recycled row never keeps text from
            // an earlier event, and codes that match nothing leave them empty.
            String strResult = "";
            String strSurveyState = "";
            String strmedication = "";
            // If no level info matches, the result text is empty. The value color and result
            // background are reset to the layout's defaults in that case.
            if (null != levelSetInfo) {
                strResult = mContext.getString(levelSetInfo.GetResultRes());
                holder.tvBloodSugar.setTextColor(levelSetInfo.GetTextColor());
                holder.tvResult.setBackground(Constants.getRoundRectDrawable(40, levelSetInfo.GetTextColor(), true, 10));

            } else {
                // Restores the defaults captured in the ViewHolder constructor. Without this, a
                // recycled row would keep the level color of the event it showed before.
                holder.tvBloodSugar.setTextColor(holder.defaultValueColors);
                holder.tvResult.setBackground(holder.defaultResultBackground);
            }
            // Survey-state codes 1 to 8 each pick a meal-timing label; 0, 9 or any other value
            // leaves the label empty.
            if (1 == dwSurveyState) {
                strSurveyState = mContext.getString(R.string.ac_breakfast);
            } else if (2 == dwSurveyState) {
                strSurveyState = mContext.getString(R.string.pc_breakfast);
            } else if (3 == dwSurveyState) {
                strSurveyState = mContext.getString(R.string.ac_lunch);
            } else if (4 == dwSurveyState) {
                strSurveyState = mContext.getString(R.string.pc_lunch);
            } else if (5 == dwSurveyState) {
                strSurveyState = mContext.getString(R.string.ac_dinner);
            } else if (6 == dwSurveyState) {
                strSurveyState = mContext.getString(R.string.pc_dinner);
            } else if (7 == dwSurveyState) {
                strSurveyState = mContext.getString(R.string.qn);
            } else if (8== dwSurveyState) {
                strSurveyState = mContext.getString(R.string.ra);
            }

            // Medication code 1 or 2 picks a label, and any other value shows nothing.
            if (1 == medication) {
                strmedication= mContext.getString(R.string.before_medicine);
            } else if (2 == medication) {
                strmedication= mContext.getString(R.string.after_medicine);
            }
            holder.tvResult.setText(strResult);
            holder.tvSurveyState.setText(strSurveyState);
            holder.tvMedicationState.setText(strmedication);
            holder.checkBox.setChecked(bloodSugarEventEntity.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

        } else {
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);
            holder.tvCustomRecordTime.setText(surveyTime.substring(11));
            // For save types other than 0 and 1, getCustomRecordEntity must return a non-null
            // entity, since its title is read directly.
            holder.tvCustomRecordDetail.setText(bloodSugarEventEntity.getCustomRecordEntity().getTitle());
            holder.customRecordCheckBox.setChecked(bloodSugarEventEntity.isChecked());
            if (bMulCheckEnable) {
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Called by the owning card on each bind. All three values are stored before
     * notifyDataSetChanged, so the rebind and any later events use the new card index, flag and
     * list together.
     */
    public void update(int index, boolean bmulcheckenable, List<BloodSugarEventEntity> list) {
        mCardIndex = index;
        bMulCheckEnable = bmulcheckenable;
        mList = list;
        notifyDataSetChanged();
    }


    /**
     * Static; it holds only view references and the default styling read from the inflated layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private ImageView ivSaveType;
        private TextView tvBloodSugar;
        private TextView tvResult;
        private TextView tvSurveyState;
        private TextView tvMedicationState;
        private CheckBox checkBox;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;
        private ColorStateList defaultValueColors;
        private Drawable defaultResultBackground;

        public ViewHolder(View view) {
            super(view);

            layoutSurveyRecord = (LinearLayout) view.findViewById(R.id.layout_surveyrecord);
            tvTime = (TextView) view.findViewById(R.id.tv_blood_sugar_list_time);
            ivSaveType = (ImageView) view.findViewById(R.id.iv_savetype);
            tvBloodSugar = (TextView) view.findViewById(R.id.blood_sugar_list_item_value);
            tvResult = (TextView) view.findViewById(R.id.blood_sugar_list_item_result);
            // Captured right after the views are looked up, before any bind recolors them, so
            // these hold the layout's original color list and background for use when no level
            // matches.
            defaultValueColors = tvBloodSugar.getTextColors();
            defaultResultBackground = tvResult.getBackground();
            tvSurveyState = (TextView) view.findViewById(R.id.blood_sugar_list_item_surveystate);
            tvMedicationState = (TextView) view.findViewById(R.id.blood_sugar_list_item_medicationstate);
            checkBox = (CheckBox) view.findViewById(R.id.cb_record_select);

            layoutCustomRecord = (LinearLayout) view.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = (TextView) view.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = (TextView) view.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = (CheckBox) view.findViewById(R.id.cb_customrecord_select);
        }
    }

    /**
     * index is the owning card's position and position is the row within that card.
     */
    public interface BloodSugarListListener {
        void onItemClick(View view, int index, int position);
        void onItemLongClick(View view, int index, int position);
        void onCheckClick(View view, int index, int position, boolean isChecked);
    }
}
