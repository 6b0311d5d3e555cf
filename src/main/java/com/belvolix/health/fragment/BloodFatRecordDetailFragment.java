/*
 * Shows one blood fat record supplied through setData, shows its lipid values with colour bands
 * and a level badge, and lets the user reassign the record to another survey member before saving
 * it. setData must run before onCreateView, because initView reads the record only once, when the
 * view is built. Saving copies the record into a new entity with the chosen level and passes it,
 * with the chosen member, to Constants.RecordDisposed_BloodFat. A receiver registered in
 * onCreateView fills the data-source row when an account-info response carries the request ID that
 * Constants.setDataSource returned. onDestroyView unregisters that receiver and may broadcast a
 * record-modified action.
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
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodFatRecordDetailFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys for the arguments bundle written by the two-argument newInstance and read back in
     * onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    private TextView tvSurveyMember;
    private CircleImageView ivSurveyMember;
    /**
     * The record being shown, set by setData; when it is null, initView leaves the value fields as
     * laid out and never binds the member views.
     */
    BloodFatEventEntity mBloodFatEventEntity;
    /**
     * Member the record is assigned to; it starts as the record's member and is replaced by a
     * confirmed dialog choice. Save uses it to look up the member.
     */
    private int surveyMemberID = 0;
    /**
     * Level written into the saved copy; setSurveyMemberInfo recomputes it from the chosen
     * member's sex.
     */
    private int level = 0;
    /**
     * When true, onDestroyView broadcasts SURVEYRECORD_MOD_ACTION if survey members are still
     * waiting to sync.
     */
    private boolean bSurveyRecordModPost = false;
    /**
     * Passed unchanged to RecordDisposed_BloodFat on save.
     */
    private boolean bRecover = false;

    /**
     * Request ID returned by Constants.setDataSource; BroadReceiver only handles responses whose
     * reqid equals it.
     */
    private int setDataSourceReqID = 0;

    /**
     * Assigned in onCreateView; while it is null, registerBroad and onDestroyView do nothing.
     */
    public Context mContext = null;
    private TextView tvTime;
    private TextView tvCalc;
    private TextView tvLDL;
    private TextView tvHDL;
    private TextView tvTG;
    private TextView tvTC;
    private TextView tvResult;

    private String mParam1;
    private String mParam2;

    public BloodFatRecordDetailFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodFatRecordDetailFragment.
     */
    public static BloodFatRecordDetailFragment newInstance(String param1, String param2) {
        BloodFatRecordDetailFragment fragment = new BloodFatRecordDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Sets no arguments bundle, so mParam1 and mParam2 stay null; the record comes through setData
     * instead.
     */
    public static BloodFatRecordDetailFragment newInstance(){
        BloodFatRecordDetailFragment fragment = new BloodFatRecordDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the no-argument factory was used.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_fat_record_detail, container, false);

        // Must be set before registerBroad, which registers nothing while the context is null.
        mContext = getContext();
        // Registering before initView lets the receiver match a response to the data-source
        // request that initView sends.
        registerBroad();
        initView(view);
        return view;

    }
    private void initView(View view) {
        //工具栏
        Toolbar toolbar = view.findViewById(R.id.tool_bar_back_bloodfatrecorddetail);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_save);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bloodfatdetail));
        // Back navigation does not pop the fragment itself; it sends the record-detail exit
        // broadcast and leaves closing to whoever receives it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送Broad
                Constants.sendBroadRecorddetailExit(mContext);
            }
        });
        //步骤1：血脂测量结果
        tvResult = view.findViewById(R.id.bloodfat_item_result);
        //步骤2：血脂结果内容填充
        tvTC = view.findViewById(R.id.tv_tc);
        tvTG = view.findViewById(R.id.tv_tg);
        tvHDL = view.findViewById(R.id.tv_hdl);
        tvLDL = view.findViewById(R.id.tv_ldl);
        tvCalc = view.findViewById(R.id.tv_calc);

        //测量时间
        tvTime = view.findViewById(R.id.tv_bloodfat_time_frag);

        // The member and data-source views are looked up only inside this branch, so with no
        // record ivSurveyMember stays null.
        if (mBloodFatEventEntity != null){
            tvTime.setText(mBloodFatEventEntity.getSurveytime());
            // Values are stored as integer hundredths, so getTc() of 518 is shown as "5.18".
            tvTC.setText(String.valueOf((float)mBloodFatEventEntity.getTc()/100.0));
            tvTG.setText(String.valueOf((float)mBloodFatEventEntity.getTg()/100.0));
            tvHDL.setText(String.valueOf((float)mBloodFatEventEntity.getHdl()/100.0));
            tvLDL.setText(String.valueOf((float)mBloodFatEventEntity.getLdl()/100.0));
            tvCalc.setText(String.valueOf((float)mBloodFatEventEntity.getCalc()/100.0));

            //增加血脂测量结果文字颜色
            if(300<=mBloodFatEventEntity.getTc() && mBloodFatEventEntity.getTc()<=518 ){
                tvTC.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color2));
            }else if(mBloodFatEventEntity.getTc()>518 ){
                tvTC.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color3));
            }else if(mBloodFatEventEntity.getTc()<300 ){
                tvTC.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color1));
            }

            // TG uses the same three colours with the inclusive range 56 to 169.
            if(56<=mBloodFatEventEntity.getTg() && mBloodFatEventEntity.getTg()<=169 ){
                tvTG.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color2));
            }else if(mBloodFatEventEntity.getTg()>169 ){
                tvTG.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color3));
            }else if(mBloodFatEventEntity.getTg()<56 ){
                tvTG.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color1));
            }

            // HDL uses the inclusive range 104 to 156; a value of 160 gives color3.
            if(104<=mBloodFatEventEntity.getHdl() && mBloodFatEventEntity.getHdl()<=156 ){
                tvHDL.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color2));
            }else if(mBloodFatEventEntity.getHdl()>156 ){
                tvHDL.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color3));
            }else if(mBloodFatEventEntity.getHdl()<104 ){
                tvHDL.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color1));
            }

            // LDL is color2 from 0 to 336, so color1 is reached only by a negative value.
            if(0<=mBloodFatEventEntity.getLdl() && mBloodFatEventEntity.getLdl()<=336 ){
                tvLDL.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color2));
            }else if(mBloodFatEventEntity.getLdl()>336 ){
                tvLDL.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color3));
            }else if(mBloodFatEventEntity.getLdl()<0 ){
                tvLDL.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color1));
            }

            // The calc threshold depends on the member's sex, and its upper bound is exclusive,
            // unlike the bands above. If no member is found, calc keeps its layout colour unless
            // the level lookup below sets one.
            SurveyMemberEntity mAccountSurveyMember = Constants.findSurveyMember(mBloodFatEventEntity.getSurveyMemberID());;
            if(mAccountSurveyMember != null){
                if(mAccountSurveyMember.getSex() == 0){
                    // Sex 0 uses 450 and any other sex uses 350; for example 420 gives color2 for
                    // sex 0 and color3 otherwise.
                    if(0<=mBloodFatEventEntity.getCalc() && mBloodFatEventEntity.getCalc()<450){
                        tvCalc.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color2));
                    }else if(mBloodFatEventEntity.getCalc()>=450 ){
                        tvCalc.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color3));
                    }else if(mBloodFatEventEntity.getCalc()<0 ){
                        tvCalc.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color1));
                    }
                }else {
                    if(0<=mBloodFatEventEntity.getCalc() && mBloodFatEventEntity.getCalc()<350){
                        tvCalc.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color2));
                    }else if(mBloodFatEventEntity.getCalc()>=350 ){
                        tvCalc.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color3));
                    }else if(mBloodFatEventEntity.getCalc()<0 ){
                        tvCalc.setTextColor(getResources().getColor(R.color.bloodpressure_dashboard_color1));
                    }
                }
            }

            // When a level entry exists, its colour drives the result badge and also overrides the
            // calc colour chosen above.
            LevelInfo.LevelSetInfo levelInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT, mBloodFatEventEntity.getLevel());
            if(levelInfo != null){
                tvResult.setText(getString(levelInfo.GetResultRes()));
                tvResult.setBackground(Constants.getRoundRectDrawable(40, levelInfo.GetTextColor(), true, 10));
                //血脂测量结果文字颜色
                tvCalc.setTextColor(levelInfo.GetTextColor());
            }

            ivSurveyMember = view.findViewById(R.id.iv_surveymember);
            tvSurveyMember = view.findViewById(R.id.tv_surveymember);
            ivSurveyMember.setOnClickListener(this);
            tvSurveyMember.setOnClickListener(this);

            ivDataSource = view.findViewById(R.id.iv_datasource);
            tvDataSource = view.findViewById(R.id.tv_datasource);
            // These come from the record, but setSurveyMemberInfo then recomputes level from the
            // member's sex whenever the member is found in the list.
            surveyMemberID = mBloodFatEventEntity.getSurveyMemberID();
            level = mBloodFatEventEntity.getLevel();
            setSurveyMemberInfo(surveyMemberID);
            // The returned ID is kept so the receiver can tell which account-info response belongs
            // to this request.
            setDataSourceReqID = Constants.setDataSource(mContext, mBloodFatEventEntity.getSavetype(), mBloodFatEventEntity.getDevmodel(),
                    mBloodFatEventEntity.getSubdevid(), mBloodFatEventEntity.getGuid(), ivDataSource, tvDataSource);
        }

        // 当切换用户后,查看记录不能更改
        SurveyMemberEntity loginSurveyMember = Constants.getSelectedSurveyMember();
        // ivSurveyMember is non-null only when a record was shown. Reassignment is disabled when
        // no member is selected or the edit-power check with code 13 fails.
        if(ivSurveyMember != null && (loginSurveyMember == null || !Constants.surveyRecordEditPowerCheck(loginSurveyMember, 13))){
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }

        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.menu_save,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds a new entity rather than changing the shown one, copying the DB id, lipid values,
        // device ids and member id from the record and the level from the field. A record from
        // setData is required here.
        if (R.id.save == item.getItemId()) {
            SurveyMemberEntity surveyMember = Constants.findSurveyMember(surveyMemberID);
            BloodFatEventEntity mBloodFatEventNew = new BloodFatEventEntity();
            mBloodFatEventNew.setDbid(mBloodFatEventEntity.getDbid());
            mBloodFatEventNew.setLevel(level);
            mBloodFatEventNew.setTc(mBloodFatEventEntity.getTc());
            mBloodFatEventNew.setTg(mBloodFatEventEntity.getTg());
            mBloodFatEventNew.setHdl(mBloodFatEventEntity.getHdl());
            mBloodFatEventNew.setLdl(mBloodFatEventEntity.getLdl());
            mBloodFatEventNew.setCalc(mBloodFatEventEntity.getCalc());
            mBloodFatEventNew.setSubdevid(mBloodFatEventEntity.getSubdevid());
            mBloodFatEventNew.setSubdevuserid(mBloodFatEventEntity.getSubdevuserid());
            mBloodFatEventNew.setSurveyMemberID(mBloodFatEventEntity.getSurveyMemberID());
            // The exit broadcast is sent only when RecordDisposed_BloodFat reports success.
            if (Constants.RecordDisposed_BloodFat(mContext, mBloodFatEventNew, surveyMember, bRecover)) {
                //发送Broad
                Constants.sendBroadRecorddetailExit(mContext);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the record and flags only; they take effect in the next initView and in
     * onDestroyView, so call this before the view is created.
     */
    public void setData(BloodFatEventEntity mBloodFatEvent, boolean bSurveyRecordModPost, boolean bRecover) {
        this.mBloodFatEventEntity = mBloodFatEvent;
        this.bSurveyRecordModPost = bSurveyRecordModPost;
        this.bRecover = bRecover;
    }

    @Override
    public void onClick(View view) {
        // The dialog opens with the current member preselected; its own click listener does
        // nothing, so the choice is read when the dialog is dismissed.
        if (view.getId() == R.id.iv_surveymember ||  view.getId() == R.id.tv_surveymember){
            ArrayList<Integer> mUserList = new ArrayList<Integer>();
            mUserList.add(surveyMemberID);
            MulSelUserDialog dialog = new MulSelUserDialog(mContext, R.style.BottomDialogStyle,
                    13, mUserList, 1, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    // A new member is taken only when the dialog was confirmed and returned at
                    // least one ID. The first ID then refreshes the avatar, the name and the
                    // level.
                    if(dialog.bSet){
                        if(dialog.mMulSelUserIDList.size() > 0){
                            surveyMemberID = dialog.mMulSelUserIDList.get(0);
                            setSurveyMemberInfo(surveyMemberID);
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Linear search of Constants.list_SurveyMember by dbid; with no match, the views and level
     * stay unchanged. It reads mBloodFatEventEntity, so it is only reached with a record set.
     */
    private void setSurveyMemberInfo(int iSurveyMemberID){
        for(int i=0; i< Constants.list_SurveyMember.size(); i++){
            if(Constants.getSurveyMember(i).getDbid() == iSurveyMemberID){
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                level = LevelInfo.Level_BloodFat(Constants.getSurveyMember(i).getSex(), mBloodFatEventEntity);
                break;
            }
        }
    }
    @Override
    public void onDestroyView() {
        // mContext is null if onCreateView never ran, and then there is no receiver to unregister.
        if(mContext != null){
            //发出更改信息。
            if(bSurveyRecordModPost){
                // setPackage limits delivery of the modified broadcast to this app's own
                // receivers.
                if(Constants.waitSyncSurveyMemberID.size() > 0){
                    Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);
                }
            }

            // Clearing the field lets registerBroad register again the next time the view is
            // created.
            if(BroadReceiver != null){
                mContext.unregisterReceiver(BroadReceiver);
                BroadReceiver = null;
            }
        }
        super.onDestroyView();
    }

    /**
     * The field has the same name as the inner class; inside this class, BroadReceiver refers to
     * the field in expressions and to the class in new and type positions.
     */
    private BroadReceiver BroadReceiver = null;
    public void registerBroad() {
        if (BroadReceiver == null && mContext != null){
            BroadReceiver = new BroadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Priority 1000 only affects ordered broadcasts.
            intentFilter.setPriority(1000);
            intentFilter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
            Constants.registerAppReceiver(mContext, BroadReceiver, intentFilter);
        }
    }

    /**
     * Parses the "account_info" extra as JSON and updates the data-source views only when its
     * reqid matches setDataSourceReqID. Responses to other requests, or without a reqid, are
     * ignored.
     */
    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
                String sMessage = intent.getStringExtra("account_info");
                try {
                    JSONObject jsonObject = new JSONObject(sMessage);
                    if( jsonObject.has("reqid") ) {
                        int iReqID = jsonObject.getInt("reqid");
                        if (iReqID == setDataSourceReqID){
                            Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, sMessage, ivDataSource, tvDataSource);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
