/*
 * Binds one card's blood fat records into list rows. Each row shows either a measured record (five
 * values, a save-type icon and a level result) or a custom record (time and title). The owning
 * card pushes its index, the multi-select flag and the list through update. Each row event goes to
 * the listener tagged with that card index and the row position. Views are looked up once per
 * holder, and bind resets every view it may change, since holders are reused across rows.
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

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodFatEventEntity;

import java.util.List;

public class BloodFatListAdapter extends RecyclerView.Adapter<BloodFatListAdapter.ViewHolder> {
    /**
     * Set through setOnBloodFatListListener; row clicks and long presses skip the call when it is
     * null.
     */
    private BloodFatListAdapter.BloodFatListListener mListener;
    /**
     * Index of the card that owns this list, passed back as CardIndex in every callback; only
     * update changes it.
     */
    private int mCardIndex = 0;
    /**
     * When true, bind shows the check box of each row; when false it hides it.
     */
    private boolean bMulCheckEnable = false;

    public interface BloodFatListListener {
        /**
         * @param view 被点击的View
         * @param index view position
         */
        void onItemClick(View view, int CardIndex, int index);

        /**
         * @param view 被点击的View
         * @param index view position
         */
        void onItemLongClick(View view, int CardIndex, int index);

        /**
         * Sent whenever either check box of a row changes state, with the new state.
         */
        void onCheckClick(View view, int CardIndex, int index, boolean isChecked);
    }

    /**
     * set Click Listener
     *
     * @param mListener The Click Listener
     */
    public void setOnBloodFatListListener(BloodFatListAdapter.BloodFatListListener mListener) {
        this.mListener = mListener;
    }

    // the data
    private List<BloodFatEventEntity> mList;
    private Context mContext;

    /**
     * The list stays null until update, so getItemCount reports 0 and no row is bound before then.
     */
    public BloodFatListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Listeners are attached once per holder and read the position when the event happens, so a
     * recycled holder reports the row it now shows, not the one it was created for.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate the item Layout
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_bloodfat_list_item, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // getAdapterPosition returns -1 when the holder is no longer tied to a row, and
                // the list may have shrunk since binding; such clicks are dropped.
                if (position < 0 || position >= mList.size()) {
                    return;
                }
                if (mListener != null) {
                    mListener.onItemClick(v, mCardIndex, position);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= mList.size()) {
                    // Returning true consumes the long press even when the event is dropped, so no
                    // normal click follows it.
                    return true;
                }
                if (mListener != null) {
                    mListener.onItemLongClick(v, mCardIndex, position);
                }
                return true;
            }
        });
        // Fires for user taps, and also when onBindViewHolder calls setChecked with a value
        // different from the box's current state.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        viewHolder.customRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckClick(viewHolder.itemView, mCardIndex, viewHolder.getAdapterPosition(), isChecked);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BloodFatEventEntity item = mList.get(position);

        String time = item.getSurveytime();
        // Save types 0 and 1 are measurement records; every other value, negatives included, is
        // drawn as a custom record.
        if ((item.getSavetype() != 0 && item.getSavetype() != 1)) {
            holder.layoutSurveyRecord.setVisibility(View.GONE);
            holder.layoutCustomRecord.setVisibility(View.VISIBLE);
            // Drops the first 11 characters of the survey time, so a 16-character string shows its
            // last 5. A string shorter than 11 throws StringIndexOutOfBoundsException.
            holder.tvCustomRecordTime.setText(time.substring(11));
            holder.tvCustomRecordDetail.setText(item.getCustomRecordEntity().getTitle());
            holder.customRecordCheckBox.setChecked(item.isChecked());
            if (bMulCheckEnable) {
                holder.customRecordCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.customRecordCheckBox.setVisibility(View.GONE);
            }
        } else {
            holder.layoutSurveyRecord.setVisibility(View.VISIBLE);
            holder.layoutCustomRecord.setVisibility(View.GONE);
            Constants.setSaveTypeImage(item.getSavetype(), item.getDevdbid(), holder.ivSaveType);
            holder.tvTime.setText(time.substring(11));
            // Values are stored in hundredths: 520 becomes 520.0 / 100.0 = 5.2 and shows as "5.2",
            // while 500 shows as "5.0".
            holder.tvBloodFatTc.setText(String.valueOf((float) item.getTc() / 100.0));
            holder.tvBloodFatTg.setText(String.valueOf((float) item.getTg() / 100.0));
            holder.tvBloodFatHdl.setText(String.valueOf((float) item.getHdl() / 100.0));
            holder.tvBloodFatLdl.setText(String.valueOf((float) item.getLdl() / 100.0));
            // The calculated value is the one recoloured by the level lookup below.
            holder.tvBloodFatTcAnd.setText(String.valueOf((float) item.getCalc() / 100.0));
            // The level is looked up in set 13. When no entry matches, the result text is cleared
            // and the colours and result background return to the layout defaults.
            LevelInfo.LevelSetInfo info = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT, item.getLevel());
            if (info != null) {
                holder.tvResult.setText(mContext.getString(info.GetResultRes()));
                holder.tvBloodFatTcAnd.setTextColor(info.GetTextColor());
                holder.tvResult.setBackground(Constants.getRoundRectDrawable(40, info.GetTextColor(), true, 10));
            } else {
                holder.tvResult.setText("");
                // Holders are reused, so without this reset a row with no matching level would
                // keep the colour and badge of the row bound before it.
                holder.tvBloodFatTcAnd.setTextColor(holder.tcAndDefaultColors);
                holder.tvResult.setBackground(holder.resultDefaultBackground);
            }
            // Setting the state before the visibility still fires the check listener when the
            // stored state differs from that of the reused box.
            holder.checkBox.setChecked(item.isChecked());
            if (bMulCheckEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Null before the first update counts as an empty list.
        if (mList == null) {
            return 0;
        }

        return mList.size();
    }

    /**
     * Replaces the card index, multi-select flag and list together, then rebinds every row; the
     * list is kept by reference, not copied.
     */
    public void update(int CardIndex, boolean bMuiCheck, List<BloodFatEventEntity> list) {
        mCardIndex = CardIndex;
        bMulCheckEnable = bMuiCheck;
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Static, so it holds only views and has no reach into the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutSurveyRecord;
        private TextView tvTime;
        private ImageView ivSaveType;
        private TextView tvBloodFatTc;
        private TextView tvBloodFatTg;
        private TextView tvBloodFatHdl;
        private TextView tvBloodFatLdl;
        private TextView tvBloodFatTcAnd;
        private TextView tvResult;
        private CheckBox checkBox;
        private ColorStateList tcAndDefaultColors;
        private Drawable resultDefaultBackground;

        private LinearLayout layoutCustomRecord;
        private TextView tvCustomRecordTime;
        private TextView tvCustomRecordDetail;
        private CheckBox customRecordCheckBox;


        public ViewHolder(View itemView) {
            super(itemView);
            layoutSurveyRecord = (LinearLayout) itemView.findViewById(R.id.layout_surveyrecord);
            tvTime = (TextView) itemView.findViewById(R.id.tv_bloodfat_list_time);
            ivSaveType = (ImageView) itemView.findViewById(R.id.iv_savetype);
            tvBloodFatTc = (TextView) itemView.findViewById(R.id.bloodfat_list_item_tc);
            tvBloodFatTg = (TextView) itemView.findViewById(R.id.bloodfat_list_item_tg);
            tvBloodFatHdl = (TextView) itemView.findViewById(R.id.bloodfat_list_item_hdl);
            tvBloodFatLdl = (TextView) itemView.findViewById(R.id.bloodfat_list_item_ldl);
            tvBloodFatTcAnd = (TextView) itemView.findViewById(R.id.bloodfat_list_item_tcand);
            tvResult = (TextView) itemView.findViewById(R.id.blood_list_item_result);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_record_select);
            // Captured before any bind changes them, so these are the layout's own colour and
            // background, used to restore rows with no level match.
            tcAndDefaultColors = tvBloodFatTcAnd.getTextColors();
            resultDefaultBackground = tvResult.getBackground();

            layoutCustomRecord = (LinearLayout) itemView.findViewById(R.id.layout_customrecord);
            tvCustomRecordTime = (TextView) itemView.findViewById(R.id.tv_customrecord_time);
            tvCustomRecordDetail = (TextView) itemView.findViewById(R.id.tv_customrecord_detail);
            customRecordCheckBox = (CheckBox) itemView.findViewById(R.id.cb_customrecord_select);
        }
    }
}
