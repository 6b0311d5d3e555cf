/*
 * Backs a list of survey members read straight from the static Constants.list_SurveyMember, so the
 * adapter holds no data of its own. getView reuses row views through a tagged ViewHolder, fills
 * avatar and nickname, and shows the share mark, delete icon and selection mark from the member's
 * powertype and the static fields Constants.surveyMemberEdit and Constants.surveyMemberSelected.
 * Clicks go with the row index to an optional UserListener. Callers change those static values and
 * then call update to redraw.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SurveyMemberEntity;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserAdapter extends BaseAdapter{

    private Context mContext;
    private UserListener mListener;

    /**
     * Caches the row's child views so a reused row skips findViewById.
     */
    public class ViewHolder{
        CircleImageView ivAvator;
        TextView tvNickName;
        ImageView ivDel;
        ImageView ivSelected;
        ImageView ivShareMark;
    }

    public UserAdapter(Context context){
        mContext = context;
    }
    @Override
    public int getCount() {
        return Constants.list_SurveyMember.size();
    }

    @Override
    public Object getItem(int i) {
        return Constants.getSurveyMember(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return i;
    }

    public interface UserListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setUserListener(UserListener listener){
        this.mListener = listener;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null view means there is no row to reuse, so one is inflated and its holder stored as
        // the tag; otherwise the holder stored at inflation is read back.
        if(view == null) {
            view = View.inflate(mContext, R.layout.item_user, null);
            viewHolder = new ViewHolder();
            viewHolder.ivAvator = view.findViewById(R.id.iv_avator);
            viewHolder.ivDel = view.findViewById(R.id.iv_del);
            viewHolder.ivShareMark = view.findViewById(R.id.iv_sharemark);
            viewHolder.ivSelected = view.findViewById(R.id.iv_selected);
            viewHolder.tvNickName = view.findViewById(R.id.tv_nickname);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        SurveyMemberEntity survey = Constants.getSurveyMember(i);
        // A null member leaves avatar, name and share mark as the reused row last showed them.
        if(survey != null){
            viewHolder.ivAvator.setImageBitmap(survey.getBitmap());
            viewHolder.tvNickName.setText(survey.getNickname());
            // Powertype 0 hides the share mark; any other value shows it.
            if(survey.getPowertype() == 0)
                viewHolder.ivShareMark.setVisibility(View.INVISIBLE);
            else
                viewHolder.ivShareMark.setVisibility(View.VISIBLE);
        }
        if(Constants.surveyMemberEdit)
            viewHolder.ivDel.setVisibility(View.VISIBLE);
        else
            viewHolder.ivDel.setVisibility(View.INVISIBLE);
        // Only the row whose index equals surveyMemberSelected shows the selected mark; an index
        // matching no row marks none.
        if(i == Constants.surveyMemberSelected)
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
        else
            viewHolder.ivSelected.setVisibility(View.INVISIBLE);
        // New listeners are set on each call so a reused view reports its current index i, not the
        // one it was first made for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener!=null){
                    mListener.onItemClick(view, i);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mListener!=null){
                    mListener.onItemLongClick(view,i);
                    // Returns true only when a listener handled the long press; otherwise false
                    // leaves the event unconsumed.
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * The data lives in Constants, so this only redraws; callers must change the static list or
     * flags first.
     */
    public void update(){
        notifyDataSetChanged();
    }
}
