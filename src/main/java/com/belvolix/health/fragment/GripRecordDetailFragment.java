/*
 * Shows one grip-strength record and lets the user reassign it to another survey member before
 * saving it. The caller must call setData before the view is built, because initView reads
 * mGripEventEntity to fill the time, grip, member and data-source views. Picking a member in
 * MulSelUserDialog recomputes the level from that member's age and sex, and setSurveyMemberInfo
 * redraws the result badge. The save menu item hands a fresh entity to
 * Constants.RecordDisposed_Grip. A broadcast receiver, registered in onCreateView and unregistered
 * in onDestroyView, fills the data-source views when the account-info reply carrying this
 * fragment's request ID arrives.
 */
package com.belvolix.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 臂力测量详情
public class GripRecordDetailFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private TextView tvStatusbar;
    private TextView tvResult;
    private TextView tvGrip;
    private TextView tvTime;

    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    /**
     * Database ID of the member the record is shown under; it starts as the record's own member
     * and changes when another member is picked.
     */
    private int surveyMemberID = 0;
    /**
     * Grip level used for the result badge; it is reset and recomputed whenever a new member is
     * chosen.
     */
    private int level = 0;
    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    /**
     * Request ID returned by Constants.setDataSource, which BroadReceiver compares with the
     * "reqid" in account-info replies.
     */
    private int setDataSourceReqID = 0;

    /**
     * Set through setData; when true, onDestroyView broadcasts SURVEYRECORD_MOD_ACTION if members
     * are still waiting to sync.
     */
    private boolean bSurveyRecordModPost = false;
    /**
     * Set through setData from its bSync argument and passed unchanged to RecordDisposed_Grip on
     * save.
     */
    private boolean bRecover = false;

    GripEventEntity mGripEventEntity;

    public Context mContext = null;
    private BroadReceiver BroadReceiver = null;

    public GripRecordDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GripRecordDetailFragment.
     */
    public static GripRecordDetailFragment newInstance(String param1, String param2) {
        GripRecordDetailFragment fragment = new GripRecordDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment without arguments, so mParam1 and mParam2 stay null.
     */
    public static GripRecordDetailFragment newInstance() {
        GripRecordDetailFragment fragment = new GripRecordDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_grip_record_detail, container, false);
        // The context is stored before registerBroad, which skips registration while mContext is
        // null.
        mContext = this.getContext();
        registerBroad();
        initView(rootView);

        return rootView;
    }

    private void initView(View rootView){
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar_back_griprecorddetail);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_save);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.gripdetail));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is reported by broadcast rather than by popping the fragment directly.
                Constants.sendBroadRecorddetailExit(mContext);
            }
        });

        tvResult = (TextView) rootView.findViewById(R.id.grip_item_result);
        tvGrip = (TextView)rootView.findViewById(R.id.tv_grip);
        tvTime = (TextView)rootView.findViewById(R.id.tv_grip_time_frag);
        // Without data from setData, the member and data-source views are never looked up and stay
        // null.
        if(mGripEventEntity != null){
            tvTime.setText(mGripEventEntity.getSurveytime());
            // Grip is stored in hundredths, so a stored 3550 shows as "35.5".
            tvGrip.setText(String.valueOf(mGripEventEntity.getGrip()/100f));

            ivSurveyMember = (CircleImageView)rootView.findViewById(R.id.iv_surveymember);
            tvSurveyMember = (TextView)rootView.findViewById(R.id.tv_surveymember);
            ivSurveyMember.setOnClickListener(this);
            tvSurveyMember.setOnClickListener(this);

            ivDataSource = (CircleImageView)rootView.findViewById(R.id.iv_datasource);
            tvDataSource = (TextView)rootView.findViewById(R.id.tv_datasource);

            surveyMemberID = mGripEventEntity.getSurveyMemberID();
            level = mGripEventEntity.getLevel();
            setSurveyMemberInfo(surveyMemberID);

            setDataSourceReqID = Constants.setDataSource(mContext, mGripEventEntity.getSavetype(),
                    mGripEventEntity.getDevmodel(),
                    mGripEventEntity.getSubdevid(),mGripEventEntity.getGuid(),
                    ivDataSource, tvDataSource);
        }

        SurveyMemberEntity info = Constants.getSelectedSurveyMember();
        // The member views are disabled when no member is selected or the selected one fails
        // edit-power check 6. The null check covers the case where no record was set and the views
        // were never found.
        if(ivSurveyMember != null && (info == null || !Constants.surveyRecordEditPowerCheck(info, 6)))
        {
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }
        setHasOptionsMenu(true);
    }

    /**
     * Finds the member by database ID in Constants.list_SurveyMember and shows its avatar and
     * nickname. If no member matches, the old avatar and name stay. The result badge is then
     * looked up for the dynamometer model at the current level. When no level entry exists, the
     * badge and grip colour are left unchanged.
     */
    private void setSurveyMemberInfo(int SurveyMemberID){
        for(int i = 0 ; i< Constants.list_SurveyMember.size(); i++){
            if(Constants.getSurveyMember(i).getDbid() == SurveyMemberID){
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }

        LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_DYNAMOMETER,level);
        if(levelSetInfo != null){
            tvResult.setText(getString(levelSetInfo.GetResultRes()));
            tvResult.setBackground(Constants.getRoundRectDrawable(40,levelSetInfo.GetTextColor(),true,10));
            tvGrip.setTextColor(levelSetInfo.GetTextColor());
        }
    }

    @Override
    public void onClick(View v) {
        // Both the avatar and the nickname open the same single-choice member picker, preselected
        // with the current member.
        if (v.getId() == R.id.iv_surveymember || v.getId() == R.id.tv_surveymember) {
            ArrayList<Integer> list_IDs = new ArrayList<Integer>();
            list_IDs.add(surveyMemberID);// 默认为当前使用用户
            MulSelUserDialog dialog = new MulSelUserDialog(mContext, R.style.BottomDialogStyle, 6, list_IDs, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dlg) {
                    // Only a confirmed choice with at least one ID changes anything. The first ID
                    // in the list is taken as the new member.
                    if (dialog.bSet && dialog.mMulSelUserIDList.size() > 0) {
                        surveyMemberID = dialog.mMulSelUserIDList.get(0);
                        // Level falls back to 0 when the chosen ID is not in the member list.
                        // Otherwise it is graded from that member's age, sex and the record's raw
                        // grip value.
                        level = 0;
                        for(int i = 0 ; i< Constants.list_SurveyMember.size(); i++){
                            if(Constants.getSurveyMember(i).getDbid() == surveyMemberID){
                                level = LevelInfo.Level_Grip(Constants.getSurveyMember(i).getAge(),
                                        Constants.getSurveyMember(i).getSex(),mGripEventEntity.getGrip());
                                break;
                            }
                        }
                        setSurveyMemberInfo(surveyMemberID);
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving builds a new entity from the stored record plus the current level. The member ID
        // copied here is the record's original one, while the member found for the current
        // selection is passed separately as info. The screen closes only when RecordDisposed_Grip
        // returns true.
        if(R.id.save == item.getItemId()){
            SurveyMemberEntity info = Constants.findSurveyMember(surveyMemberID);

            GripEventEntity eventEntity = new GripEventEntity();
            eventEntity.setDbid(mGripEventEntity.getDbid());
            eventEntity.setLevel(level);
            eventEntity.setGrip(mGripEventEntity.getGrip());
            eventEntity.setSubdevid(mGripEventEntity.getSubdevid());
            eventEntity.setSubdevuserid(mGripEventEntity.getSubdevuserid());
            eventEntity.setSurveyMemberID(mGripEventEntity.getSurveyMemberID());

            if(Constants.RecordDisposed_Grip(mContext, eventEntity, info, bRecover)){
                Constants.sendBroadRecorddetailExit(mContext);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Without a context, neither the sync broadcast nor the unregister can be done.
        if(mContext != null) {
            if(bSurveyRecordModPost && Constants.waitSyncSurveyMemberID.size() > 0) {
                Intent intent_service = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
                // Setting the package limits the modification broadcast to this app's own
                // receivers.
                intent_service.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent_service);
            }

            // The field is cleared after unregistering, so a later onCreateView can register a new
            // receiver.
            if(BroadReceiver != null){
                mContext.unregisterReceiver(BroadReceiver);
                BroadReceiver = null;
            }
        }
        super.onDestroyView();
    }

    public void registerBroad(){
        // The null check stops the same fragment from registering a second receiver.
        if(BroadReceiver == null && mContext != null){
            BroadReceiver = new BroadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Priority 1000 orders this receiver ahead of lower-priority ones for ordered
            // broadcasts of this action.
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
            Constants.registerAppReceiver(mContext, BroadReceiver, intentFilter);
        }
    }

    public void setData(GripEventEntity eventEntity, boolean bPost, boolean bSync){
        mGripEventEntity = eventEntity;
        bSurveyRecordModPost = bPost;
        bRecover = bSync;
    }

    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
                String strAccountInfo = intent.getStringExtra("account_info");
                try {
                    JSONObject jsonObject = new JSONObject(strAccountInfo);

                    // Replies to other requests are ignored. Only the one whose reqid equals
                    // setDataSourceReqID updates this screen's data-source icon and text.
                    if (jsonObject.has("reqid") && jsonObject.getInt("reqid") == setDataSourceReqID) {
                        Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, strAccountInfo,
                                ivDataSource, tvDataSource);
                    }

                } catch (JSONException e) {
                    // A malformed account_info payload is only logged, and the data-source views
                    // keep their current state.
                    e.printStackTrace();
                }
            }
        }
    }
}
