/*
 * Shows one rope-skip record. The host must call setData before the view is built, because
 * initView reads the record and flags only once. onCreateView first registers a receiver for
 * account-info replies, then initView fills the views. initView also starts a data-source request
 * and keeps its request id. The receiver applies only the reply carrying that id. onDestroyView
 * may broadcast a record-change notice, then unregisters the receiver.
 */
package com.belvolix.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.RopeSkipEventEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rope-skip page of RecordDetailViewPagerActivity (survey type 12): jump count, duration, time,
 * member and data source of one record. Rope skip has no dispose call, so the page only shows.
 */
public class RopeSkipRecordDetailFragment extends Fragment {

    private TextView tvTime;
    private TextView tvJumpnum;
    private TextView tvDuration;
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    /**
     * Set only through setData; while it is null, initView sets up the toolbar but leaves every
     * record field empty.
     */
    RopeSkipEventEntity mRopeSkipEventEntity;

    private boolean bSurveyRecordModPost = false;
    private boolean bRecover = false;
    /**
     * Holds the id returned by Constants.setDataSource; it stays 0 when no record was given.
     */
    private int setDataSourceReqID = 0;
    public Context mContext = null;
    /**
     * The field has the same name as its class, so BroadReceiver here means the instance; null
     * means not registered. registerBroad and onDestroyView both check it, so the receiver is
     * registered and unregistered at most once each.
     */
    private BroadReceiver BroadReceiver = null;

    public RopeSkipRecordDetailFragment() {
        // Required empty public constructor
    }

    public static RopeSkipRecordDetailFragment newInstance() {
        return new RopeSkipRecordDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rope_skip_record_detail, container, false);
        // Must be set before registerBroad, which does nothing while mContext is null.
        mContext = getContext();
        // Registered before initView so the receiver is already in place when the reply to the
        // data-source request sent from initView arrives.
        registerBroad();
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The host activity must be an AppCompatActivity, or the casts below throw
        // ClassCastException.
        Toolbar toolbar = view.findViewById(R.id.tool_bar_back_ropeskiprecorddetail);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.ropeskipdetail));
        // Back sends the exit broadcast, as on the other record pages.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.sendBroadRecorddetailExit(mContext);
            }
        });

        tvTime = view.findViewById(R.id.tv_ropeskip_time_frag);
        tvJumpnum = view.findViewById(R.id.tv_ropeskip_jumpnum);
        tvDuration = view.findViewById(R.id.tv_ropeskip_duration);
        ivSurveyMember = view.findViewById(R.id.iv_surveymember);
        tvSurveyMember = view.findViewById(R.id.tv_surveymember);
        ivDataSource = view.findViewById(R.id.iv_datasource);
        tvDataSource = view.findViewById(R.id.tv_datasource);

        if (mRopeSkipEventEntity != null) {
            tvTime.setText(mRopeSkipEventEntity.getSurveytime());
            tvJumpnum.setText(String.valueOf(mRopeSkipEventEntity.getJumpnum()));
            // Zero parts are left out, as on the rope-skip dashboard: 1 h 0 min 5 s shows
            // "1" + hour + "5" + second.
            String duration = "";
            if (mRopeSkipEventEntity.getJumphour() > 0)
                duration += mRopeSkipEventEntity.getJumphour() + getString(R.string.hour);
            if (mRopeSkipEventEntity.getJumpminute() > 0)
                duration += mRopeSkipEventEntity.getJumpminute() + getString(R.string.minute);
            if (mRopeSkipEventEntity.getJumpsecond() > 0)
                duration += mRopeSkipEventEntity.getJumpsecond() + getString(R.string.second);
            // When all three parts are 0 the string stays empty and the duration view is blank.
            tvDuration.setText(duration);

            // Linear search by member dbid in which the first match wins; when no member matches,
            // the avatar and nickname keep their layout defaults.
            for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
                if (Constants.getSurveyMember(i).getDbid() == mRopeSkipEventEntity.getSurveyMemberID()) {
                    ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                    tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                    break;
                }
            }

            // The returned id is what the receiver compares against reqid in account-info replies.
            setDataSourceReqID = Constants.setDataSource(mContext, mRopeSkipEventEntity.getSavetype(), mRopeSkipEventEntity.getDevmodel(), mRopeSkipEventEntity.getSubdevid(), mRopeSkipEventEntity.getGuid(), ivDataSource, tvDataSource);
        }
    }

    @Override
    public void onDestroyView() {
        // mContext is null only if onCreateView never ran, so there is then nothing to notify or
        // unregister.
        if (mContext != null) {
            // The change broadcast goes out only when the caller asked for it and members are
            // still waiting to sync.
            if (bSurveyRecordModPost == true && Constants.waitSyncSurveyMemberID.size() > 0) {
                Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
                // Setting the package limits delivery to receivers in this app.
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            if (BroadReceiver != null) {
                // Unregistered through the same context it was registered with; clearing the field
                // afterwards keeps a second call from unregistering twice.
                mContext.unregisterReceiver(BroadReceiver);
                BroadReceiver = null;
            }
        }
        super.onDestroyView();
    }

    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
                // The reply arrives as a JSON string in the account_info extra.
                String account_info = intent.getStringExtra("account_info");
                try {
                    JSONObject jsonObject = new JSONObject(account_info);
                    // Only the reply to this page's data source request is applied.
                    if (jsonObject.has("reqid") && jsonObject.getInt("reqid") == setDataSourceReqID) {
                        Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, account_info, ivDataSource, tvDataSource);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void registerBroad() {
        // A second call while registered, or a call made before mContext is set, does nothing.
        if (BroadReceiver == null && mContext != null) {
            BroadReceiver = new BroadReceiver();
            IntentFilter intentfilter = new IntentFilter();
            // Priority only affects the order of delivery for ordered broadcasts.
            intentfilter.setPriority(1000);
            intentfilter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
            Constants.registerAppReceiver(mContext, BroadReceiver, intentfilter);
        }
    }

    /**
     * Must be called before the view is created; initView reads these values once.
     */
    public void setData(RopeSkipEventEntity mRopeSkipEventEntity, boolean bSurveyRecordModPost, boolean bRecover) {
        // The record is stored by reference, so later changes to it by the caller show up if the
        // view is built after them.
        this.mRopeSkipEventEntity = mRopeSkipEventEntity;
        this.bSurveyRecordModPost = bSurveyRecordModPost;
        this.bRecover = bRecover;
    }
}
