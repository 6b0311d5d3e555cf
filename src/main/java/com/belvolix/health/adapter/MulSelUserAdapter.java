/*
 * Lets the user pick survey members from Constants.list_SurveyMember, storing their database ids
 * in mMulSelUserIDList; the click handler edits that list in place, and onBindViewHolder reads it
 * to show check marks. Whether a member can be toggled depends on
 * Constants.surveyRecordEditPowerCheck for the current mSurveyType. Members that fail the check
 * get grey names, and clicking one shows the nopower toast. mMaxMulSelCount caps the selection,
 * and a limit of 1 makes each click replace the previous choice.
 */
package com.belvolix.health.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SurveyMemberEntity;

import java.util.ArrayList;

//多选用户
public class MulSelUserAdapter extends RecyclerView.Adapter<MulSelUserAdapter.MulSelUserViewHolder> {

    private Context mContext;
    /**
     * Public and held by reference, so the list the caller passes to the constructor or to update
     * holds the live selection.
     */
    public ArrayList<Integer> mMulSelUserIDList;
    private int mMaxMulSelCount = 1;
    /**
     * Passed to the edit-power check on every bind and click, so changing it through update can
     * change which members are selectable.
     */
    public int mSurveyType;

    public MulSelUserAdapter(Context context, int surveyType, ArrayList<Integer> mulSelUserIDList, int maxMulSelCount) {
        mContext = context;
        mSurveyType = surveyType;
        mMulSelUserIDList = mulSelUserIDList;
        mMaxMulSelCount = maxMulSelCount;
    }

    private MulSelUserListener mListener;

    public void setMulSelUserListener(MulSelUserListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Both values are replaced together and every row is rebound, because the grey names and the
     * check marks depend on the survey type and on the id list.
     */
    public void update(int surveyType, ArrayList<Integer> mulSelUserIDList) {
        mSurveyType = surveyType;
        mMulSelUserIDList = mulSelUserIDList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MulSelUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mulseluser, parent, false);
        MulSelUserViewHolder viewHolder = new MulSelUserViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewHolder.getAdapterPosition();
                // Rejects NO_POSITION (-1) from an unbound holder and any position at or past the
                // member count.
                if (position >= 0 && position < Constants.list_SurveyMember.size()) {
                    int selectIndex = FindSelected(Constants.getSurveyMember(position).getDbid());

                    SurveyMemberEntity smobj = Constants.getSurveyMember(position);
                    if (smobj != null && Constants.surveyRecordEditPowerCheck(smobj, mSurveyType)) {
                        // An already chosen member is deselected by index, since FindSelected
                        // returns a list position and remove(int) removes by index.
                        if (selectIndex >= 0) {
                            mMulSelUserIDList.remove(selectIndex);
                            viewHolder.ivSelected.setVisibility(View.INVISIBLE);
                        } else {
                            // Example: with the default limit of 1, picking B after A clears A,
                            // redraws all rows to hide A's mark, then adds B. With a limit of 2
                            // and two members chosen, a third click only shows the thanmax toast.
                            if (1 == mMaxMulSelCount) {
                                mMulSelUserIDList.clear();
                                notifyDataSetChanged();
                            }
                            if (mMaxMulSelCount > mMulSelUserIDList.size()) {
                                mMulSelUserIDList.add(Constants.getSurveyMember(position).getDbid());
                                viewHolder.ivSelected.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.thanmax), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Called after every permitted click, including one refused by the limit.
                        // Members without edit power are never reported.
                        mListener.onItemClick(view, position);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MulSelUserViewHolder holder, int position) {
        SurveyMemberEntity smobj = Constants.getSurveyMember(position);
        if (smobj != null) {
            holder.ivAvator.setImageBitmap(smobj.getBitmap());
            holder.tvNickName.setText(smobj.getNickname());
            if (FindSelected(smobj.getDbid()) >= 0) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.INVISIBLE);
            }
            // Members without edit power get grey names. Others get back the colours saved in the
            // holder, so a recycled holder that last showed a grey name is restored.
            if (smobj == null || !Constants.surveyRecordEditPowerCheck(smobj, mSurveyType)) {
                holder.tvNickName.setTextColor(mContext.getResources().getColor(R.color.gray_A1A7B2));
            } else {
                holder.tvNickName.setTextColor(holder.defaultNickNameColors);
            }
        }
    }

    @Override
    public int getItemCount() {
        return Constants.list_SurveyMember.size();
    }

    private int FindSelected(int dbid) {
        if (mMulSelUserIDList != null) {
            for (int i = 0; i < mMulSelUserIDList.size(); i++) {
                if (mMulSelUserIDList.get(i) == dbid) {
                    return i;
                }
            }
        }
        return -1;
    }

    class MulSelUserViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvator, ivSelected;
        TextView tvNickName;
        /**
         * Captured from the layout before any bind changes the colour, which gives
         * onBindViewHolder the original colours to restore.
         */
        ColorStateList defaultNickNameColors;

        public MulSelUserViewHolder(View view) {
            super(view);
            ivAvator = view.findViewById(R.id.iv_avator);
            ivSelected = view.findViewById(R.id.iv_selected);
            tvNickName = view.findViewById(R.id.tv_nickname);
            defaultNickNameColors = tvNickName.getTextColors();
        }
    }

    public interface MulSelUserListener {
        void onItemClick(View view, int position);
    }
}
