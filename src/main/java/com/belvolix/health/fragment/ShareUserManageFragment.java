package com.belvolix.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.ShareToAccountManageActivity;
import com.belvolix.health.adapter.ShareUserListAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SurveyMemberEntity;

/**
 * Member page of ShareManageActivity: every survey member with the accounts it is shared to. A
 * tap on an own member opens ShareToAccountManageActivity for it.
 */
public class ShareUserManageFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private ShareUserListAdapter mAdapter;
    private Context mContext = null;
    private RefreshReceiver mRefreshReceiver = null;

    public ShareUserManageFragment() {
        // Required empty public constructor
    }

    public static ShareUserManageFragment newInstance() {
        return new ShareUserManageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_user_manage, container, false);
        mContext = getContext();

        mRecyclerView = view.findViewById(R.id.recycler_view_share_user);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ShareUserListAdapter(mContext);
        mAdapter.setOnShareUserListListener(new ShareUserListAdapter.ShareUserListListener() {
            @Override
            public void onItemClick(View view, int pos) {
                SurveyMemberEntity entity = Constants.getSurveyMember(pos);
                // Only own members (powertype 0) can be shared on; a member shared from another
                // account is listed greyed out and does nothing.
                if (entity == null || entity.getPowertype() != 0) {
                    return;
                }
                Intent intent = new Intent(mContext, ShareToAccountManageActivity.class);
                intent.putExtra("surveymemberposition", pos);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int pos) {
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        registerRefresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shares changed on the account screens show when the page comes back.
        mAdapter.update();
    }

    @Override
    public void onDestroyView() {
        if (mRefreshReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
        super.onDestroyView();
    }

    private void registerRefresh() {
        if (mRefreshReceiver == null && mContext != null) {
            mRefreshReceiver = new RefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.REFRESH_SHARESET);
            filter.addAction(Constants.REFRESH_SURVEYMEMBERRECEIVER_ACTION);
            mContext.registerReceiver(mRefreshReceiver, filter);
        }
    }

    /**
     * Redraws the list when the members or their share settings change.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.update();
        }
    }
}
