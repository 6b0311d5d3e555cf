/*
 * Shows a swipeable list of SurveyMemberShareEntity accounts, each row with an avatar bitmap and a
 * display name. It uses QMUI swipe view holders, and every holder carries the same red delete
 * action. Taps and long presses are passed with the row position to an optional
 * ShareToAccountListListener; both are ignored while no listener is set. update replaces the list
 * reference and rebinds all rows, and a null list shows nothing.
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
import com.belvolix.health.entity.SurveyMemberShareEntity;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ShareToAccountListAdapter extends RecyclerView.Adapter<QMUISwipeViewHolder> {
    private Context mContext;
    private List<SurveyMemberShareEntity> list_ShareEntity;
    //删除
    public final QMUISwipeAction mDeleteAction;

    private ShareToAccountListListener mListener;

    public ShareToAccountListAdapter(Context context,List<SurveyMemberShareEntity> list_ShareEntity) {
        QMUISwipeAction.ActionBuilder builder = new QMUISwipeAction.ActionBuilder()
                .textSize(QMUIDisplayHelper.sp2px(context, 14))
                .textColor(Color.WHITE)
                .paddingStartEnd(QMUIDisplayHelper.dp2px(context, 14));
        mContext = context;
        this.list_ShareEntity=list_ShareEntity;

        // The delete action takes its label from the del string and adds a red background to the
        // builder's 14sp white text and 14dp side padding. This single instance is attached to
        // every holder in onCreateViewHolder and stays reachable from outside the adapter as a
        // public final field.
        mDeleteAction = builder
                .text(mContext.getString(R.string.del))
                .backgroundColor(Color.RED)
                .build();
    }

    public void setOnShareToAccountListListener(ShareToAccountListListener listener){
        mListener = listener;
    }

    public void update(List<SurveyMemberShareEntity> list_ShareEntity){
        this.list_ShareEntity=list_ShareEntity;
        notifyDataSetChanged();
    }

    @Override
    public QMUISwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_share_to_account_list_item, parent, false);
        QMUISwipeViewHolder viewHolder = new QMUISwipeViewHolder(view);
        viewHolder.addSwipeAction(mDeleteAction);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time. A value of -1 (no position), an index beyond a
                // list replaced through update, or a missing listener ends the tap without a
                // callback.
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= list_ShareEntity.size() ||
                        mListener == null) {
                    return;
                }
                mListener.onItemClick(v, position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true even when the press is ignored, which consumes the long click so no
                // normal click follows on the same row.
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= list_ShareEntity.size() ||
                        mListener == null){
                    return true;
                }
                mListener.onItemLongClick(v, position);
                return true;
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(QMUISwipeViewHolder holder, int position) {
        // Both views are looked up on every bind, because this adapter keeps no per-holder
        // references to them.
        CircleImageView iv_account_avator=holder.itemView.findViewById(R.id.iv_avator);
        TextView tv_nickname=holder.itemView.findViewById(R.id.tv_nickname);
        SurveyMemberShareEntity shareEntity=list_ShareEntity.get(position);
        iv_account_avator.setImageBitmap(shareEntity.getAccount_bitmap());
        // An empty nickname falls back to the login name. For example, nickname "" with login name
        // "x" shows "x".
        if (shareEntity.getAccount_nickname().length()>0) {
            tv_nickname.setText(shareEntity.getAccount_nickname());
        }else{
            tv_nickname.setText(shareEntity.getAccount_loginname());
        }
    }

    @Override
    public int getItemCount() {
        return (list_ShareEntity == null) ? 0 : list_ShareEntity.size();
    }

    public interface ShareToAccountListListener {

        void onItemClick(View view, int pos);

        void onItemLongClick(View view, int pos);
    }
}
