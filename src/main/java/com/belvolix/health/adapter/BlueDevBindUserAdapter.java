/*
 * Lists a device's user-id bindings, one swipeable row each, with a red delete swipe action and a
 * click that is forwarded to BlueDevBindUserListener with the row position. Each bind rebuilds the
 * device's user list from DeviceModel for the current model value, looks up the row's user id in
 * it to show a user name, and joins the nicknames of that row's survey members with commas. update
 * replaces only the list, while updateV20 also replaces the model value so names resolve against
 * another model's users.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.entity.BlueDevUserId;
import com.belvolix.health.entity.DevUser;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class BlueDevBindUserAdapter extends RecyclerView.Adapter<QMUISwipeViewHolder> {

    private Context mContext;
    /**
     * Model value passed to DeviceModel.GetDevUserList on every bind; it decides which user list
     * names are resolved from and whether the user-id row is hidden.
     */
    private int nDevModelValue;
    private List<BlueDevUserId> mBlueDevUserIdList;
    private BlueDevBindUserListener mListener;
    public final QMUISwipeAction mDeleteAction;

    public BlueDevBindUserAdapter(Context context, int nModelValue, List<BlueDevUserId> list) {
        QMUISwipeAction.ActionBuilder actionBuilder = new QMUISwipeAction.ActionBuilder()
                .textSize(QMUIDisplayHelper.sp2px(context, 14))
                .textColor(Color.WHITE)
                .paddingStartEnd(QMUIDisplayHelper.dp2px(context, 14));

        mContext = context;
        nDevModelValue = nModelValue;
        mBlueDevUserIdList = list;
        mDeleteAction = actionBuilder
                .text(context.getString(R.string.del))
                .backgroundColor(Color.RED)
                .build();
    }

    public void setBlueDevBindUserListener(BlueDevBindUserListener listener) {
        mListener = listener;
    }

    public void update(List<BlueDevUserId> list){
        mBlueDevUserIdList = list;
        notifyDataSetChanged();
    }

    /**
     * Changing the model value alters the names and the row visibility for every row, which is why
     * the whole data set is redrawn.
     */
    public void updateV20(int nModelValue, List<BlueDevUserId> list){
        nDevModelValue = nModelValue;
        mBlueDevUserIdList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public QMUISwipeViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View inflaterView = LayoutInflater.from(mContext).inflate(R.layout.item_bluedevbinduser, parent, false);
        final QMUISwipeViewHolder viewHolder = new QMUISwipeViewHolder(inflaterView);

        viewHolder.addSwipeAction(mDeleteAction);

        inflaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time because holders are recycled; negative or stale positions are
                // skipped by the range check.
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < mBlueDevUserIdList.size()) {
                    mListener.onItemClick(view, adapterPosition);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull QMUISwipeViewHolder viewHolder, int position) {
        LinearLayout layoutDevUserid = (LinearLayout) viewHolder.itemView.findViewById(R.id.layout_devuserid);
        View viewDevUserid = viewHolder.itemView.findViewById(R.id.view_devuserid);
        TextView tvDevUserid = (TextView) viewHolder.itemView.findViewById(R.id.tv_devuserid);
        TextView tvSurveyUser = (TextView) viewHolder.itemView.findViewById(R.id.tv_surveyuser);

        // A fresh list is built on every bind, so a change in the model value takes effect without
        // any cached state.
        ArrayList<DevUser> devUserList = new ArrayList<DevUser>();
        DeviceModel.GetDevUserList(mContext, nDevModelValue, devUserList, true);

        // When no user matches the row's id, the name is blanked so a recycled row does not show a
        // stale name.
        DevUser devUser = Constants.FindDevUser(devUserList, mBlueDevUserIdList.get(position).getDevUserid());
        if (devUser != null){
            tvDevUserid.setText(devUser.getUserName());
        } else {
            tvDevUserid.setText("");
        }

        int i;
        // Builds a comma-separated string: members named A, B and C give "A,B,C", a single member
        // gives just its nickname, and no members give an empty string.
        String str = "";
        for (i = 0; i < mBlueDevUserIdList.get(position).mSurveyMemberList.size(); i++){
            if (str.length() > 0) {
                str += ",";
            }
            str += mBlueDevUserIdList.get(position).mSurveyMemberList.get(i).getNickname();
        }

        tvSurveyUser.setText(str);

        // With exactly one device user, the user-id row and its divider are hidden. Zero or
        // several users show them.
        if (1 == devUserList.size()){
            layoutDevUserid.setVisibility(View.GONE);
            viewDevUserid.setVisibility(View.GONE);
        } else {
            layoutDevUserid.setVisibility(View.VISIBLE);
            viewDevUserid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mBlueDevUserIdList == null ? 0 : mBlueDevUserIdList.size();
    }

    public interface BlueDevBindUserListener {
        void onItemClick(View view, int index);
    }

}
