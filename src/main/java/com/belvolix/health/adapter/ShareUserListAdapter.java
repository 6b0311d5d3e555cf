/*
 * Shows the global Constants.list_SurveyMember list rather than a list of its own; each row has
 * the member's avatar, nickname and a share line. update takes no argument and only rebinds, so
 * callers change that shared list first and then call update. For a member with powertype 0, the
 * share line lists the accounts the member is shared to, or a not-shared text. Any other powertype
 * shows a fixed text and grays both labels. Taps and long presses go to an optional
 * ShareUserListListener with the row position.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SurveyMemberEntity;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareUserListAdapter extends RecyclerView.Adapter<ShareUserListAdapter.ViewHolder> {
    private Context mContext;
    private ShareUserListListener mListener;
    public ShareUserListAdapter(Context context) {
        mContext = context;
    }

    public void setOnShareUserListListener(ShareUserListListener listener){
        mListener = listener;
    }

    public void update(){
        notifyDataSetChanged();
    }

    @Override
    public ShareUserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_share_user_list_item, parent, false);
        ShareUserListAdapter.ViewHolder viewHolder = new ShareUserListAdapter.ViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds come from the shared list's size at tap time, so a position past the
                // end of Constants.list_SurveyMember after a removal is not reported.
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= Constants.list_SurveyMember.size() ||
                        mListener == null) {
                    return;
                }
                mListener.onItemClick(v, position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed whether or not it is forwarded.
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= Constants.list_SurveyMember.size() ||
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
    public void onBindViewHolder(ShareUserListAdapter.ViewHolder holder, int position) {
        // The member is fetched through Constants.getSurveyMember rather than by indexing the list
        // directly, and the null check below covers a null result.
        SurveyMemberEntity surveyMember = Constants.getSurveyMember(position);
        if(surveyMember!=null){
            holder.ivSurveyMember.setImageBitmap(surveyMember.getBitmap());
            holder.tvNickName.setText(surveyMember.getNickname());
            if (surveyMember.getPowertype()==0) {
                if (surveyMember.list_ShareEntity.size() == 0) {
                    holder.tvShare.setText(mContext.getString(R.string.notshare));
                } else {
                    // Builds the shareto prefix followed by a comma-separated list of account
                    // names, each being the nickname or, when that is empty, the login name. For
                    // example, entries (nickname "x") and (nickname "", login "y") give the prefix
                    // followed by "x,y".
                    String account_string = mContext.getString(R.string.shareto);
                    for (int i = 0; i < surveyMember.list_ShareEntity.size(); i++) {
                        if (i > 0) {
                            account_string += ",";
                        }
                        if (surveyMember.list_ShareEntity.get(i).getAccount_nickname().length() > 0) {
                            account_string += surveyMember.list_ShareEntity.get(i).getAccount_nickname();
                        } else {
                            account_string += surveyMember.list_ShareEntity.get(i).getAccount_loginname();
                        }
                    }
                    holder.tvShare.setText(account_string);
                }
                // Colors are set in both branches because holders are recycled; without this, a
                // row last bound to a grayed member would stay gray.
                holder.tvNickName.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.tvShare.setTextColor(mContext.getResources().getColor(R.color.black));
            }else{
                holder.tvShare.setText(mContext.getString(R.string.beshareaccount));
                holder.tvNickName.setTextColor(mContext.getResources().getColor(R.color.gray_A1A7B2));
                holder.tvShare.setTextColor(mContext.getResources().getColor(R.color.gray_A1A7B2));
            }
        }
    }

    @Override
    public int getItemCount() {
        return (Constants.list_SurveyMember == null) ? 0 : Constants.list_SurveyMember.size();
    }

    public interface ShareUserListListener {

        void onItemClick(View view, int pos);

        void onItemLongClick(View view, int pos);
    }

    /**
     * Caches the three row views once per holder so that each bind reuses them instead of looking
     * them up again.
     */
    static class ViewHolder extends  RecyclerView.ViewHolder {
        private CircleImageView ivSurveyMember;
        private TextView tvNickName;
        private TextView tvShare;
        public ViewHolder(View itemView) {
            super(itemView);
            ivSurveyMember = itemView.findViewById(R.id.iv_surveymember);
            tvNickName = itemView.findViewById(R.id.tv_nickname);
            tvShare = itemView.findViewById(R.id.tv_share);
        }
    }
}
