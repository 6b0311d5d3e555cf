/*
 * Shows one weight record, lets the user move it to another survey member, and saves it. The
 * caller hands the record to setData before the view is built. onCreateView registers an
 * account-info receiver and then fills the views; the data-source lookup returns a request id that
 * the receiver later matches. Picking a member in a dialog recomputes the level and BMI from that
 * member's height and redraws them. The save menu item sends a rebuilt entity to
 * Constants.RecordDisposed_Weight, and onDestroyView may broadcast a change notice before
 * unregistering the receiver.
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
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.WeightEventEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightRecordDetailFragment extends Fragment implements View.OnClickListener {

    private TextView tvStatusbar;
    private TextView tvResult;
    private TextView tvWeight;
    private TextView tvBMI;
    private TextView tvTime;
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    /**
     * Set only through setData. While it is null the record fields stay empty and the save item
     * does nothing.
     */
    WeightEventEntity mWeightEventEntity;
    /**
     * Holds the currently chosen member plus the level and BMI derived for it. They start from the
     * record and change when another member is picked in the dialog.
     */
    private int surveyMemberID = 0;
    private int level = 0;
    private int bmi = 0;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * When true, onDestroyView broadcasts SURVEYRECORD_MOD_ACTION if members are still waiting to
     * sync.
     */
    private boolean bSurveyRecordModPost = false;
    /**
     * Passed unchanged to Constants.RecordDisposed_Weight on save.
     */
    private boolean bRecover = false;
    /**
     * Request id returned by Constants.setDataSource. Account-info responses whose reqid differs
     * from it are ignored.
     */
    private int setDataSourceReqID = 0;
    public Context mContext = null;
    /**
     * Null whenever no receiver is registered. The field shares its name with the inner receiver
     * class.
     */
    private BroadReceiver BroadReceiver = null;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WeightRecordDetailFragment.
     */
    public static WeightRecordDetailFragment newInstance(String param1, String param2) {
        WeightRecordDetailFragment fragment = new WeightRecordDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public WeightRecordDetailFragment() {
        // Required empty public constructor
    }

    public static WeightRecordDetailFragment newInstance() {
        return new WeightRecordDetailFragment();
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
        View view = inflater.inflate(R.layout.fragment_weight_record_detail, container, false);
        // mContext has to be set first, because registerBroad skips registration while it is null.
        mContext = getContext();
        registerBroad();
        initView(view);
        return view;
    }

    private void initView(View view){
        Toolbar toolbar = view.findViewById(R.id.tool_bar_back_weightrecorddetail);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_save);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.weightdetail));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.sendBroadRecorddetailExit(mContext);
            }
        });

        tvResult = view.findViewById(R.id.weight_item_result);
        tvWeight = view.findViewById(R.id.tv_weight);
        tvBMI = view.findViewById(R.id.tv_bmi);
        tvTime = view.findViewById(R.id.tv_weight_time_frag);
        ivSurveyMember = view.findViewById(R.id.iv_surveymember);
        tvSurveyMember = view.findViewById(R.id.tv_surveymember);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);
        ivDataSource = view.findViewById(R.id.iv_datasource);
        tvDataSource = view.findViewById(R.id.tv_datasource);

        // Only works if setData ran before the view was created. Otherwise every value keeps its
        // default of 0 and the time, weight and data source are left blank.
        if(mWeightEventEntity != null) {
            tvTime.setText(mWeightEventEntity.getSurveytime());
            // Weight is stored in hundredths. For example, 6550 becomes 65.5f and is shown as
            // "65.5".
            tvWeight.setText(String.valueOf((float)mWeightEventEntity.getWeight() / 100));

            surveyMemberID = mWeightEventEntity.getSurveyMemberID();
            level = mWeightEventEntity.getLevel();
            bmi = mWeightEventEntity.getBmi();
            // Also draws the BMI text and the level badge from the level and bmi just copied.
            setSurveyMemberInfo(surveyMemberID);

            // The source may be filled in later and asynchronously, through the matching
            // BROAD_GETACCOUNTINFO_RESPONES broadcast.
            setDataSourceReqID = Constants.setDataSource(mContext, mWeightEventEntity.getSavetype(), mWeightEventEntity.getDevmodel(), mWeightEventEntity.getSubdevid(), mWeightEventEntity.getGuid(), ivDataSource, tvDataSource);
        }

        boolean bEditable = false;
        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
        // Member reassignment is disabled unless a member is currently selected and passes the
        // edit-power check.
        if(surveyMemberEntity != null && Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 9)){
            bEditable = true;
        }
        if(bEditable == false){
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }

        // Needed so onCreateOptionsMenu runs and the save item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.save:
                // With no record there is nothing to save, so the event falls through to the
                // superclass.
                if(mWeightEventEntity == null){
                    break;
                }
                // Looks up the member entity from the possibly changed selection. It goes to the
                // save call alongside the rebuilt record.
                SurveyMemberEntity surveyMemberEntity = Constants.findSurveyMember(surveyMemberID);
                WeightEventEntity we = new WeightEventEntity();
                // Only the listed fields are copied into a fresh entity. Level and BMI come from
                // the fragment's state, so they reflect any member change.
                we.setDbid(mWeightEventEntity.getDbid());
                we.setWeight(mWeightEventEntity.getWeight());
                we.setLevel(level);
                we.setBmi(bmi);
                we.setSubdevid(mWeightEventEntity.getSubdevid());
                we.setSubdevuserid(mWeightEventEntity.getSubdevuserid());
                we.setSurveyMemberID(mWeightEventEntity.getSurveyMemberID());
                boolean bRslt = Constants.RecordDisposed_Weight(mContext, we, surveyMemberEntity, bRecover);
                // The detail view is closed only when the save call reports success. On failure
                // the user stays on this screen.
                if(bRslt == true) {
                    Constants.sendBroadRecorddetailExit(mContext);
                }
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_surveymember || v.getId() == R.id.tv_surveymember){
            ArrayList<Integer> list_id = new ArrayList<>();
            // The dialog opens with the current member preselected.
            list_id.add(surveyMemberID);
            final MulSelUserDialog dialog = new MulSelUserDialog(mContext, R.style.BottomDialogStyle, 9, list_id, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    // Nothing changes unless the dialog reports a selection with at least one id.
                    // Only the first id is used.
                    if(dialog.bSet == true && dialog.mMulSelUserIDList.size() > 0){
                        surveyMemberID = dialog.mMulSelUserIDList.get(0);

                        // Level falls back to 0 when the member is not found or there is no record,
                        // but bmi is not reset and keeps its previous value.
                        level = 0;
                        for(int i = 0; i < Constants.list_SurveyMember.size(); i ++){
                            if(mWeightEventEntity != null && Constants.getSurveyMember(i).getDbid() == surveyMemberID){
                                // Level is computed from the record's stored BMI, the member's
                                // height and the weight. BMI is then recomputed from height and
                                // weight alone.
                                level = LevelInfo.Level_Weight(mWeightEventEntity.getBmi(), Constants.getSurveyMember(i).getHeight(), mWeightEventEntity.getWeight());
                                bmi = LevelInfo.Level_Weight_GetBMI(Constants.getSurveyMember(i).getHeight(), mWeightEventEntity.getWeight());
                                break;
                            }
                        }

                        // Redraws the avatar, name, BMI and level badge for the new member.
                        setSurveyMemberInfo(surveyMemberID);
                    }
                }
            });
            dialog.show();
        }
    }

    private void setSurveyMemberInfo(int memberID){
        // Scans the shared member list for a matching dbid. If none matches, the avatar and name
        // keep their previous contents.
        for(int i = 0; i < Constants.list_SurveyMember.size(); i ++){
            if(Constants.getSurveyMember(i).getDbid() == memberID){
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }

        // BMI is also in hundredths, so 2210 is shown as "22.1".
        tvBMI.setText(String.valueOf((float)bmi/100));

        // Looks up the display settings for this level under the body-scale model. If the lookup
        // returns null, the result text and colours are left as they were.
        LevelInfo.LevelSetInfo info = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BODY_SCALE, level);
        if(info != null){
            tvResult.setText(getString(info.GetResultRes()));
            tvResult.setBackground(Constants.getRoundRectDrawable(40, info.GetTextColor(), true, 10));
            tvWeight.setTextColor(info.GetTextColor());
            tvBMI.setTextColor(info.GetTextColor());
        }
    }

    @Override
    public void onDestroyView() {
        if(mContext != null) {
            // The change notice is limited to this app's package and is sent only when setData
            // asked for it.
            if (bSurveyRecordModPost == true && Constants.waitSyncSurveyMemberID.size() > 0) {
                Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            // Unregisters with the same context used in registerBroad and clears the field so a
            // later registerBroad can register again.
            if (BroadReceiver != null) {
                mContext.unregisterReceiver(BroadReceiver);
                BroadReceiver = null;
            }
        }
        super.onDestroyView();
    }

    /**
     * Handles account-info responses and applies only the one answering this fragment's
     * data-source request.
     */
    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())){
                String account_info = intent.getStringExtra("account_info");
                try {
                    JSONObject jsonObject = new JSONObject(account_info);
                    // A response without reqid, or with a reqid from another request, is ignored.
                    // Unparseable JSON is only logged.
                    if(jsonObject.has("reqid") == true){
                        int reqID = jsonObject.getInt("reqid");
                        if(reqID == setDataSourceReqID){
                            Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, account_info, ivDataSource, tvDataSource);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void registerBroad(){
        // Guards against registering twice and against a missing context.
        if(BroadReceiver == null && mContext != null) {
            BroadReceiver = new BroadReceiver();
            IntentFilter intentfilter = new IntentFilter();
            // Priority 1000 puts this receiver ahead of lower-priority receivers when the
            // broadcast is delivered in order.
            intentfilter.setPriority(1000);
            intentfilter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
            Constants.registerAppReceiver(mContext, BroadReceiver, intentfilter);
        }
    }

    /**
     * Must be called before onCreateView, since initView reads these fields once when it builds
     * the view.
     */
    public void setData(WeightEventEntity mWeightEventEntity, boolean bSurveyRecordModPost, boolean bRecover){
        this.mWeightEventEntity = mWeightEventEntity;
        this.bSurveyRecordModPost = bSurveyRecordModPost;
        this.bRecover = bRecover;
    }
}
