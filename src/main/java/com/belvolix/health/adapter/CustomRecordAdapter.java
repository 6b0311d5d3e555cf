/*
 * Lists custom records as swipeable rows, each with a title, a time and the survey member it
 * belongs to. A single red delete swipe action is built once in the constructor and added to every
 * holder. A row tap passes its adapter position to CustomRecordListener after a bounds check.
 * Binding looks up the member in Constants.list_SurveyMember by database id. A nonzero power type
 * on that member greys out the avatar and name.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.CustomRecordEntity;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * @Description 内容区域：自定义记录=《自定义记录适配器》
 */
public class CustomRecordAdapter extends RecyclerView.Adapter<QMUISwipeViewHolder> {

    private Context mContext;
    private List<CustomRecordEntity> mCustomRecordList;
    private CustomRecordListener mListener;

    /**
     * One instance is shared by every row. It is public so that code handling the swipe can
     * compare the triggered action against it.
     */
    public final QMUISwipeAction mDeleteAction;

    public CustomRecordAdapter(Context context, List<CustomRecordEntity> list) {
        // Text size and side padding are both 14, converted from sp and dp to pixels for this
        // context's display density.
        QMUISwipeAction.ActionBuilder builder = new QMUISwipeAction.ActionBuilder()
                .textSize(QMUIDisplayHelper.sp2px(context, 14))
                .textColor(Color.WHITE)
                .paddingStartEnd(QMUIDisplayHelper.dp2px(context, 14));

        mContext = context;
        this.mCustomRecordList = list;
        // Built after the context is stored. The label comes from string resources, so it follows
        // the app's locale.
        mDeleteAction = builder.text(context.getString(R.string.del)).backgroundColor(Color.RED).build();
    }

    /**
     * @Description 设置单条记录点击监听
     */
    public interface CustomRecordListener {
        public abstract void onItemClick(View v, int position);
    }

    public void setCustomRecordListener(CustomRecordListener listener) {
        this.mListener = listener;
    }

    /**
     * @Description 更新单条记录列表
     */
    public void update(List<CustomRecordEntity> list) {
        this.mCustomRecordList = list;
        notifyDataSetChanged();
    }

    @Override
    public QMUISwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_customrecord, parent, false);
        final QMUISwipeViewHolder viewHolder = new QMUISwipeViewHolder(view);
        // Every holder gets the same action object, so any row's swipe shows the same delete
        // button.
        viewHolder.addSwipeAction(mDeleteAction);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check drops taps on a row that is being removed, where the position
                // is -1, or that lies past a shorter replacement list. mListener is not checked
                // for null, so set it before rows can be tapped.
                int position = viewHolder.getAdapterPosition();
                if (position >= 0 && (position < mCustomRecordList.size())) {
                    mListener.onItemClick(v, position);
                }

            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(QMUISwipeViewHolder holder, int position) {
        // The views are looked up on every bind, because QMUISwipeViewHolder holds no fields for
        // them.
        TextView tvTitle = holder.itemView.findViewById(R.id.tv_customrecord_title);
        TextView tvTime = holder.itemView.findViewById(R.id.tv_customrecord_time);
        CircleImageView ivHead = (CircleImageView) holder.itemView.findViewById(R.id.iv_surveymember);
        TextView tvName = holder.itemView.findViewById(R.id.tv_surveymember);
        CustomRecordEntity customRecordEntity = mCustomRecordList.get(position);
        tvTitle.setText(customRecordEntity.getTitle());
        tvTime.setText(customRecordEntity.getTime());
        // Linear search of members by database id, where the first match wins. With no match, the
        // avatar and name views stay cleared.
        ivHead.setImageBitmap(null);
        tvName.setText("");
        // Enabled state and colour are reset together with the avatar and name. A recycled holder
        // may have been greyed out for a member with a nonzero power type.
        ivHead.setEnabled(true);
        tvName.setEnabled(true);
        tvName.setTextColor(mContext.getResources().getColor(R.color.black));
        for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
            if (Constants.getSurveyMember(i).getDbid() == customRecordEntity.getSurveyMemberID()) {
                ivHead.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvName.setText(Constants.getSurveyMember(i).getNickname());
                // For example, a member whose power type is 2 gets a disabled avatar and name in
                // gray_A1A7B2. A member with power type 0 stays enabled and black.
                if(Constants.getSurveyMember(i).getPowertype()!=0){
                    ivHead.setEnabled(false);
                    tvName.setEnabled(false);
                    tvName.setTextColor(mContext.getResources().getColor(R.color.gray_A1A7B2));
                }else{
                    ivHead.setEnabled(true);
                    tvName.setEnabled(true);
                    tvName.setTextColor(mContext.getResources().getColor(R.color.black));
                }
                // Stops at the first match, so a later member with the same database id is never
                // shown.
                break;
            }
        }


    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows. A tap can't then reach the size() check in the click
        // handler.
        if (mCustomRecordList == null) {
            return 0;
        } else {
            return mCustomRecordList.size();
        }
    }

}
