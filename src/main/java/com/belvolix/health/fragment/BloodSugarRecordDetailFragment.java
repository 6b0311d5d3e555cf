/*
 * Shows one blood sugar reading for viewing or editing, and saves it through HT2CApi. The host
 * must call setData before the view is created, because initView reads the entity that setData
 * stores. After that, the radio buttons show the stored survey state and medication state. Each
 * change to the survey state recomputes the level, the result label and the text colour. Saving
 * either adds a new record (dbid 0) or changes an existing one, queues the affected member IDs for
 * sync, and broadcasts an exit. A receiver registered for the view's lifetime fills in the
 * data-source views when the matching account-info response arrives.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.ht2clib.HT2CApi;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarRecordDetailFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copied from the arguments in onCreate; stays null when the no-argument newInstance is used.
     */
    private String mParam1;
    private String mParam2;
    private CircleImageView ivSurveyMember, ivDataSource;
    private TextView tvSurveyMember, tvDataSource;
    private BloodSugarEventEntity mBloodSugarEventEntity;
    /**
     * Set in onCreateView before initView runs, so registerBroad and the Constants helpers get a
     * non-null context.
     */
    public Context mContext = null;

    /**
     * Raw concentration as stored in the entity; setData overwrites this default. It is shown
     * divided by 100, so 560 displays as "5.6".
     */
    private int mBloodSugarValue = 50;
    private int mSurveyRecordID = 0;
    /**
     * Passed through unchanged to Constants.RecordDisposed_BloodSugar when an existing record is
     * saved.
     */
    private boolean bRecover = false;
    private int nLevel = 0, nSurveyState = 0, nMedication = 0, surveyMemberID = 0;
    /**
     * When true, onDestroyView broadcasts SURVEYRECORD_MOD_ACTION, but only if member IDs are
     * waiting for sync.
     */
    private boolean bSurveyRecordModPost = false;
    private BroadReceiver BroadReceiver = null;
    /**
     * Request ID returned by Constants.setDataSource; the receiver only handles account-info
     * responses carrying this same reqid.
     */
    private int setDataSourceReqID = 0;

    private TextView tvValue, tvResult, tvTime;
    public RadioGroup mRadioGroup_mes_1, mRadioGroup_mes_2, mRadioGroup_medicine;
    private RadioButton mRadio_ac_dinner, mRadio_ac_lunch, mRadio_pc_dinner, mRadio_pc_lunch, mRadio_pc_breakfast, mRadio_fasting_breakfast, mRadio_after_medicine, mRadio_before_medicine;
    private RadioButton mRadio_qn, mRadio_ra;
    public BloodSugarRecordDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the argument bundle, which onCreate reads back.
     */
    public static BloodSugarRecordDetailFragment newInstance(String param1, String param2) {
        BloodSugarRecordDetailFragment fragment = new BloodSugarRecordDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public static BloodSugarRecordDetailFragment newInstance() {
        BloodSugarRecordDetailFragment fragment = new BloodSugarRecordDetailFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blood_sugar_record_detail, container, false);
        mContext = getContext();
        this.initView(view);
        return view;
    }

    private void initView(View view){
//      通过Toolbar显示Navigation图标和Menu
        Toolbar toolbar = view.findViewById(R.id.tool_bar_back_bloodsugarrecorddetail);
        // setSupportActionBar is called only when the host activity exists.
        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        if (parentActivity != null) {
            parentActivity.setSupportActionBar(toolbar);
        }
        toolbar.inflateMenu(R.menu.menu_save);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bloodsugardetail));
            // 监听回退按钮事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaving is signalled by broadcast; nothing is saved on this path.
                Constants.sendBroadRecorddetailExit(BloodSugarRecordDetailFragment.this.mContext);
            }
        });

        tvResult = view.findViewById(R.id.bloodsugar_item_result);
        tvValue = view.findViewById(R.id.tv_blood_sugar);
        tvTime = view.findViewById(R.id.tv_blood_sugar_time_frag);

        this.mRadioGroup_mes_1 = view.findViewById(R.id.radio_bloodsugar_edit_mes_1);
        this.mRadioGroup_mes_2 = view.findViewById(R.id.radio_bloodsugar_edit_mes_2);
        this.mRadioGroup_medicine = view.findViewById(R.id.radio_bloodsugar_edit_medicine);

        mRadio_fasting_breakfast = view.findViewById(R.id.radio_bloodsugar_edit_fasting_breakfast);
        mRadio_pc_breakfast = view.findViewById(R.id.radio_bloodsugar_edit_pc_breakfast);
        mRadio_ac_lunch = view.findViewById(R.id.radio_bloodsugar_edit_ac_lunch);
        mRadio_pc_lunch = view.findViewById(R.id.radio_bloodsugar_edit_pc_lunch);
        mRadio_ac_dinner = view.findViewById(R.id.radio_bloodsugar_edit_ac_dinner);
        mRadio_pc_dinner = view.findViewById(R.id.radio_bloodsugar_edit_pc_dinner);
        mRadio_qn = view.findViewById(R.id.radio_bloodsugar_edit_qn);
        mRadio_ra = view.findViewById(R.id.radio_bloodsugar_edit_ra);
        mRadio_before_medicine = view.findViewById(R.id.radio_bloodsugar_edit_before_medicine);
        mRadio_after_medicine = view.findViewById(R.id.radio_bloodsugar_edit_after_medicine);


        ivSurveyMember = view.findViewById(R.id.iv_surveymember);
        tvSurveyMember = view.findViewById(R.id.tv_surveymember);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);

        ivDataSource = view.findViewById(R.id.iv_datasource);
        tvDataSource = view.findViewById(R.id.tv_datasource);

        // Both meal groups share one listener, so that together they act as a single choice across
        // both rows.
        mRadioGroup_mes_1.setOnCheckedChangeListener(radiogpChange_Mes);
        mRadioGroup_mes_2.setOnCheckedChangeListener(radiogpChange_Mes);
        mRadioGroup_medicine.setOnCheckedChangeListener(radiogpChange_Medicine);

        // Registered before setDataSource sends its request, so the response for
        // setDataSourceReqID can be caught.
        registerBroad();

        // The listeners are already attached here, so the setChecked calls below also fire
        // radiogpChange_Mes. The explicit call after it then recomputes the state, level and
        // display in any case.
        setSurveyStateSelect();
        SurveyStateChangeSelect();

        // Shows the member taken from the entity in setData; the dialog in onClick can change it
        // later.
        setSurveyMemberInfo(surveyMemberID);

        setDataSourceReqID = Constants.setDataSource(mContext, mBloodSugarEventEntity.getSavetype(), mBloodSugarEventEntity.getDevmodel(), mBloodSugarEventEntity.getSubdevid(), mBloodSugarEventEntity.getGuid(), ivDataSource, tvDataSource);
        SurveyMemberEntity surveyMember = Constants.getSelectedSurveyMember();
        // Without edit permission the record is shown read-only
        if (surveyMember == null || !Constants.surveyRecordEditPowerCheck(surveyMember, 2)) {
            this.mRadioGroup_mes_1.setEnabled(false);
            this.mRadioGroup_mes_2.setEnabled(false);
            this.mRadioGroup_medicine.setEnabled(false);

            mRadio_fasting_breakfast.setEnabled(false);
            mRadio_pc_breakfast.setEnabled(false);
            mRadio_ac_lunch.setEnabled(false);
            mRadio_pc_lunch.setEnabled(false);
            mRadio_ac_dinner.setEnabled(false);
            mRadio_pc_dinner.setEnabled(false);
            mRadio_qn.setEnabled(false);
            mRadio_ra.setEnabled(false);
            mRadio_before_medicine.setEnabled(false);
            mRadio_after_medicine.setEnabled(false);
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }
        // Makes the fragment receive onCreateOptionsMenu and onOptionsItemSelected, where the save
        // item is handled.
        setHasOptionsMenu(true);
    }

    /**
     * Maps the stored state values onto the radio buttons. Any value not listed falls to the
     * default case, so an unknown survey state checks fasting-breakfast and an unknown medication
     * state checks before-medicine.
     */
    private void setSurveyStateSelect(){
        int nTmpSurveyState = nSurveyState;
        int nTmpMedication = nMedication;

        switch(nTmpSurveyState) {
            case LevelInfo.SURVEYSTATE_BLOODSUGAR_FASTING_BREAKFAST: default:
                mRadio_fasting_breakfast.setChecked(true);
                break;
            case LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_BREAKFAST:
                mRadio_pc_breakfast.setChecked(true);
                break;
            case LevelInfo.SURVEYSTATE_BLOODSUGAR_AC_LUNCH:
                mRadio_ac_lunch.setChecked(true);
                break;
            case LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_LUNCH:
                mRadio_pc_lunch.setChecked(true);
                break;
            case LevelInfo.SURVEYSTATE_BLOODSUGAR_AC_DINNER:
                mRadio_ac_dinner.setChecked(true);
                break;
            case LevelInfo.SURVEYSTATE_BLOODSUGAR_PC_DINNER:
                mRadio_pc_dinner.setChecked(true);
                break;
            case LevelInfo.SURVEYSTATE_BLOODSUGAR_QN:
                mRadio_qn.setChecked(true);
                break;
            case LevelInfo.SURVEYSTATE_BLOODSUGAR_RA:
                mRadio_ra.setChecked(true);
                break;
        }
        switch(nTmpMedication) {
            case LevelInfo.MEDICATIONSTATE_AC: default:
                mRadio_before_medicine.setChecked(true);
                break;
            case LevelInfo.MEDICATIONSTATE_PC:
                mRadio_after_medicine.setChecked(true);
                break;
        }
    }

    /**
     * Re-entry guard for radiogpChange_Mes: clearing the other group fires the listener again, and
     * this flag stops that nested call from clearing back.
     */
    private Boolean changeedGroup = false;
    /**
     * Reads the checked radio buttons back into nSurveyState (1 to 8) and nMedication (1 or 2). If
     * no button in a group is checked, the previous value stays. It then refreshes the value,
     * time, level and result views.
     */
    private void SurveyStateChangeSelect(){
        if(mRadio_fasting_breakfast.isChecked()) nSurveyState = 1;
        else if(mRadio_pc_breakfast.isChecked() || mRadio_pc_lunch.isChecked() || mRadio_pc_dinner.isChecked()) {
            if(mRadio_pc_breakfast.isChecked()) nSurveyState = 2;
            else if(mRadio_pc_lunch.isChecked()) nSurveyState = 4;
            else if(mRadio_pc_dinner.isChecked()) nSurveyState = 6;
        } else if (mRadio_ac_lunch.isChecked() || mRadio_ac_dinner.isChecked() || mRadio_qn.isChecked() || mRadio_ra.isChecked()){
            if(mRadio_ac_lunch.isChecked()) nSurveyState = 3;
            else if (mRadio_ac_dinner.isChecked()) nSurveyState = 5;
            else if (mRadio_qn.isChecked()) nSurveyState = 7;
            else if (mRadio_ra.isChecked()) nSurveyState = 8;
        }
        if(mRadio_before_medicine.isChecked()) nMedication = 1;
        else if (mRadio_after_medicine.isChecked()) nMedication = 2;
        // Float division for display: a value of 560 becomes 5.6f and is shown as "5.6".
        tvValue.setText(mBloodSugarValue / 100.f + "");
        tvTime.setText(mBloodSugarEventEntity.getSurveytime());
        // Level_BloodSugar gets the value divided by 10 with integer division, so 565 is passed as
        // 56.
        nLevel = LevelInfo.Level_BloodSugar(nSurveyState, mBloodSugarValue / 10);
        LevelInfo.LevelSetInfo lsi = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE, nLevel);
        // If no level info is found, the result text and colours keep whatever they showed before.
        if (null != lsi) {
            tvResult.setText(getString(lsi.GetResultRes()));
            tvResult.setBackground(Constants.getRoundRectDrawable(40, lsi.GetTextColor(), true, 10));
            tvValue.setTextColor(lsi.GetTextColor());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the selection dialog with the current member preselected; the click callback
            // passed in does nothing.
            case R.id.iv_surveymember:
            case R.id.tv_surveymember:
                ArrayList<Integer> surveymemberlistid = new ArrayList<>();
                surveymemberlistid.add(surveyMemberID);
                MulSelUserDialog dialog = new MulSelUserDialog(mContext, R.style.BottomDialogStyle, 2, surveymemberlistid, 1, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface di) {
                        // The member is taken only when the dialog reports it was set and returned
                        // at least one ID; then the first ID is used.
                        if(dialog.bSet && dialog.mMulSelUserIDList.size() > 0) {
                            surveyMemberID = dialog.mMulSelUserIDList.get(0);
                            BloodSugarRecordDetailFragment.this.setSurveyMemberInfo(surveyMemberID);
                        }
                    }
                });
                dialog.show();
                break;
        }
    }
    /**
     * Searches Constants.list_SurveyMember in order for a matching dbid and stops at the first
     * match. With no match, the image and name keep their previous content.
     */
    private void setSurveyMemberInfo(int id){
        for(int i = 0; i < Constants.list_SurveyMember.size(); i++){
            if(Constants.getSurveyMember(i).getDbid() == id){
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(R.id.save == item.getItemId()){
            SurveyMemberEntity surveyMember = Constants.getSelectedSurveyMember();
            if(surveyMember == null || !Constants.surveyRecordEditPowerCheck(surveyMember, 2)){
                Constants.showToast(getString(R.string.nopower), 0);
            }else{
                // Re-reads the radio buttons so the level and states sent are current.
                // radiogpChange_Medicine does not update nMedication itself, so this call is
                // needed.
                this.SurveyStateChangeSelect();
                JSONObject json = new JSONObject();
                try {
                    // dbid 0 marks a record that is not yet stored, so it is added with a nested
                    // surveymsg. Any other dbid is changed by its ID.
                    if (mBloodSugarEventEntity.getDbid() == 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("surveymemberid", this.surveyMemberID);
                        obj.put("surveytime", mBloodSugarEventEntity.getSurveytime());
                        obj.put("savetype", 0);
                        obj.put("subdevid", mBloodSugarEventEntity.getSubdevid());
                        obj.put("subdevuserid", mBloodSugarEventEntity.getSubdevuserid());
                        obj.put("devmodel", mBloodSugarEventEntity.getDevmodel());

                        JSONObject surveyMessage = new JSONObject();
                        surveyMessage.put("type", 2);
                        surveyMessage.put("start", true);
                        surveyMessage.put("end", true);
                        surveyMessage.put("level", this.nLevel);
                        // value and concentration both take the entity's concentration, not the
                        // member field mBloodSugarValue.
                        surveyMessage.put("value", mBloodSugarEventEntity.getConcentration());
                        surveyMessage.put("subtype", 0);
                        surveyMessage.put("location", 0);
                        surveyMessage.put("medication", this.nMedication);
                        surveyMessage.put("surveystate", this.nSurveyState);
                        surveyMessage.put("concentration", mBloodSugarEventEntity.getConcentration());
                        surveyMessage.put("hasedit", 1);

                        obj.put("surveymsg", surveyMessage);
                        HT2CApi.addSurveyRecord(obj.toString());
                    } else {
                        // mSurveyRecordID was copied from the entity's dbid in setData, so it
                        // matches the dbid tested above.
                        json.put("dbid", this.mSurveyRecordID);
                        json.put("type", 2);
                        json.put("level", this.nLevel);
                        json.put("value", this.mBloodSugarValue);
                        json.put("surveystate", this.nSurveyState);
                        json.put("medication", this.nMedication);
                        json.put("originalsurveymemberid", mBloodSugarEventEntity.getSurveyMemberID());
                        HT2CApi.modSurveyRecord(json.toString());

                        SurveyMemberEntity mmber = Constants.findSurveyMember(this.surveyMemberID);
                        // This local entity hides the field of the same name inside this block. It
                        // carries the new level and the original IDs into
                        // RecordDisposed_BloodSugar.
                        BloodSugarEventEntity mBloodSugarEventEntity = new BloodSugarEventEntity();
                        mBloodSugarEventEntity.setDbid(mSurveyRecordID);
                        mBloodSugarEventEntity.setLevel(this.nLevel);
                        mBloodSugarEventEntity.setSubdevid(this.mBloodSugarEventEntity.getSubdevid());
                        mBloodSugarEventEntity.setSubdevuserid(this.mBloodSugarEventEntity.getSubdevuserid());
                        mBloodSugarEventEntity.setSurveyMemberID(this.mBloodSugarEventEntity.getSurveyMemberID());
                        Constants.RecordDisposed_BloodSugar(mContext, mBloodSugarEventEntity, mmber, bRecover);
                    }
                    // Outside the else block the name refers to the field again. When the selected
                    // member differs from the record's original member, both are queued for sync.
                    if(this.surveyMemberID != mBloodSugarEventEntity.getSurveyMemberID()) {
                        Constants.fillWaitSyncSurveyMemberID(this.surveyMemberID);
                        Constants.fillWaitSyncSurveyMemberID(this.mBloodSugarEventEntity.getSurveyMemberID());
                    }
                    // The original member is always queued, even when it was already queued by the
                    // branch above.
                    Constants.fillWaitSyncSurveyMemberID(this.mBloodSugarEventEntity.getSurveyMemberID());
                    Constants.sendBroadRecorddetailExit(mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned for every item, including save, so the default handling still runs.
        return super.onOptionsItemSelected(item);
    }
    /**
     * The null check stops a second registration while one receiver is active. Nothing is
     * registered when mContext is null.
     */
    public void registerBroad(){
        if(this.BroadReceiver == null && mContext != null) {
            this.BroadReceiver = new BroadReceiver();
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.setPriority(1000);
            intentfilter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
            Constants.registerAppReceiver(mContext, this.BroadReceiver, intentfilter);
        }
    }
    /**
     * Inner class, so it can read setDataSourceReqID and the data-source views of the fragment
     * that owns it.
     */
    public class BroadReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction()))
            {
                String str = intent.getStringExtra("account_info");
                try {
                    JSONObject obj = new JSONObject(str);
                    // Responses without a reqid, or with a different one, are ignored because the
                    // broadcast may answer other requests.
                    if (obj.has("reqid") && obj.getInt("reqid") == setDataSourceReqID) {
                        Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, str, ivDataSource, tvDataSource);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onDestroyView() {
        if(mContext != null) {
            // The broadcast is limited to this app's package.
            if(this.bSurveyRecordModPost && Constants.waitSyncSurveyMemberID.size() > 0) {
                Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
            if(this.BroadReceiver != null) {
                // Set to null so that registerBroad can register a new receiver if the view is
                // created again.
                mContext.unregisterReceiver(this.BroadReceiver);
                this.BroadReceiver = null;
            }
        }
        super.onDestroyView();
    }

    /**
     * Makes the two meal groups behave as one. For example, checking pc-lunch in the second group
     * clears the first group; that clear fires this listener again with the guard set, so it does
     * not clear back. Each call then recomputes the state.
     */
    private RadioGroup.OnCheckedChangeListener radiogpChange_Mes = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(!changeedGroup){
                changeedGroup = true;
                if(group == mRadioGroup_mes_1) mRadioGroup_mes_2.clearCheck();
                else if(group == mRadioGroup_mes_2) mRadioGroup_mes_1.clearCheck();
                changeedGroup = false;
            }
            SurveyStateChangeSelect();
        }
    };
    /**
     * Unchecks both medication buttons and then checks only the one whose ID equals checkedId. An
     * ID matching neither, such as the -1 sent when a group is cleared, leaves both unchecked.
     */
    private RadioGroup.OnCheckedChangeListener radiogpChange_Medicine = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            mRadio_before_medicine.setChecked(false);
            mRadio_after_medicine.setChecked(false);
            if(checkedId == mRadio_before_medicine.getId()) mRadio_before_medicine.setChecked(true);
            else if(checkedId == mRadio_after_medicine.getId()) mRadio_after_medicine.setChecked(true);
        }
    };

    /**
     * Must be called before onCreateView, because initView dereferences the stored entity. Copies
     * the concentration, dbid, states, level and member ID into fields that the view and the save
     * code use.
     */
    public void setData(BloodSugarEventEntity BloodSugarEventEntity, boolean bSurveyRecordModPost, boolean bRecover){
        mBloodSugarEventEntity = BloodSugarEventEntity;
        this.bSurveyRecordModPost = bSurveyRecordModPost;
        this.bRecover = bRecover;
        this.mBloodSugarValue = mBloodSugarEventEntity.getConcentration();
        this.mSurveyRecordID = mBloodSugarEventEntity.getDbid();
        this.nSurveyState = mBloodSugarEventEntity.getSurveyState();
        this.nMedication = mBloodSugarEventEntity.getMedication();
        this.nLevel = mBloodSugarEventEntity.getLevel();
        this.surveyMemberID = mBloodSugarEventEntity.getSurveyMemberID();
    }
}
