/*
 * Shows survey reminders as rows with a title, a "time,days" line and an on/off switch.
 * onBindViewHolder formats each SurveyReminderEntity from mList. Taps, long presses and switch
 * flips go by row position to the one listener set through setOnSurveyReminderListener. The list
 * from the constructor or from update is held by reference, and update redraws every row, so
 * callers replace the data through update.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.entity.SurveyReminderEntity;

import java.util.List;

public class SurveyReminderAdapter extends RecyclerView.Adapter<SurveyReminderAdapter.ViewHolder> {
    /**
     * The click handlers check positions against this list's current size. It may be null, and
     * getItemCount then reports no rows.
     */
    private List<SurveyReminderEntity> mList;
    //点击事件
    private SurveyReminderListener mListener;
    //上下文引用
    private Context mContext;
    private static final String TAG = "SurveyReminderAdapter";
    //接口，定义内部点击事件
    public interface SurveyReminderListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onCheckClick(View view, int position, boolean ischecked);
    }
    public SurveyReminderAdapter(Context context, List<SurveyReminderEntity> list){
        this.mList = list;
        this.mContext = context;
    }
    /**
     * This may be left unset, because the click and long-click handlers skip the call when the
     * listener is null.
     */
    public void setOnSurveyReminderListener(SurveyReminderListener listener){
        this.mListener = listener;
    }
    public void update(List<SurveyReminderEntity> list){
        this.mList = list;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public SurveyReminderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建View实例
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_surveyreminder, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed or a
                // refresh is pending. The range check drops such taps, and also any position past
                // the current list.
                int position = holder.getAdapterPosition();
                if(position >= 0 && position < mList.size()) {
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
                if(position >= 0 && position < mList.size()) {
                    if (mListener != null) {
                        mListener.onItemLongClick(v, position);
                    }
                }
                // Returning true consumes the long press, so the same gesture is not also reported
                // as a click.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SurveyReminderAdapter.ViewHolder holder, int position) {
        //设置数据源
        SurveyReminderEntity item = mList.get(position);
        holder.tvTitle.setText(item.getTitle());
        // repeatSet is read as a bit mask of weekdays. 0 means a single run, 127 (all seven low
        // bits set) means every day, and any other value lists the set days.
        int dayOfWeek = item.getRepeatSet();
        // Both parts are zero-padded to two digits, so hour 7 and minute 5 become "07:05".
        String timestr = String.format("%02d:%02d", item.getHour(), item.getMinute());
        String datestr = "";
        if(0 == dayOfWeek){
            datestr = mContext.getString(R.string.runonce);
        }else if(127 == dayOfWeek){
            datestr = mContext.getString(R.string.everyday);
        }else {
            // Bit i maps to the day strings from Sunday (bit 0) to Saturday (bit 6), and higher
            // bits add nothing. For example, 34 is binary 0100010, so bits 1 and 5 give the mon
            // and fri strings, each followed by a space.
            for (int i = 0; i < 8; i++) {
                if (((dayOfWeek >> i) & 0x01) == 0x01) {
                    if (i == 0) {
                        datestr += mContext.getString(R.string.sun) + " ";
                    } else if (1 == i) {
                        datestr += mContext.getString(R.string.mon) + " ";

                    } else if (2 == i) {
                        datestr += mContext.getString(R.string.tue) + " ";
                    } else if (3 == i) {
                        datestr += mContext.getString(R.string.wed) + " ";
                    } else if (4 == i) {
                        datestr += mContext.getString(R.string.thu) + " ";
                    } else if (5 == i) {
                        datestr += mContext.getString(R.string.fri) + " ";
                    } else if (6 == i) {
                        datestr += mContext.getString(R.string.sat) + " ";
                    }
                }
            }
        }
        // This gives, for example, "07:05," plus the day text, and the day list keeps its trailing
        // space.
        holder.tvTime.setText(timestr + "," + datestr);
        boolean open = false;
        // Only an open value of exactly 1 turns the switch on, and every other value shows it off.
        if ((1 == item.getOpen())) {
            open = true;
        }
        holder.swOpen.setChecked(open);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
        }

    //内部类，绑定控件
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvTitle;
        private TextView tvTime;
        private Switch swOpen;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_surveyreminder_title);
            tvTime = itemView.findViewById(R.id.tv_surveyreminder_time);
            swOpen = itemView.findViewById(R.id.switch_open);
            // The listener is set once per holder. The position is read when the switch changes,
            // so it follows the row the holder currently shows.
            swOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mListener.onCheckClick(itemView, getAdapterPosition(), isChecked);
                }
            });
        }
    }

}
