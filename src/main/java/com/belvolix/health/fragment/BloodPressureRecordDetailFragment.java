/*
 * Shows one stored blood pressure reading, lets the user reassign its survey member, and saves
 * that change from the toolbar menu. setData must run before the view is created, because initView
 * reads the reading straight away. initView then fills the fields, registers a receiver and asks
 * Constants for the data source, remembering the request id so the receiver can match the reply.
 * Choosing a member in the dialog updates surveyMemberID and recomputes level, and the save item
 * builds a new entity with that level and hands it to Constants.RecordDisposed_BloodPressure.
 * onDestroyView unregisters the receiver and may broadcast that records changed.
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
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BloodPressureRecordDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BloodPressureRecordDetailFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private TextView tvBloodPressureHigh;
    private TextView tvBloodPressureLow;
    private TextView tvPulse;
    private TextView tvTime;
    private TextView tvResult;

    private CircleImageView ivDataSource;
    private CircleImageView ivSurveyMember;
    private TextView tvDataSource;
    private TextView tvSurveyMember;

    /**
     * Reading shown by this fragment, supplied through setData. initView dereferences it without a
     * check, so it must be non-null before onCreateView.
     */
    BloodPressureEventEntity mBloodPressureEventEntity;



    public BloodPressureRecordDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BloodPressureRecordDetailFragment.
     */
    public static BloodPressureRecordDetailFragment newInstance(String param1, String param2) {
        BloodPressureRecordDetailFragment fragment = new BloodPressureRecordDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment without an arguments bundle; the reading still has to be supplied
     * through setData.
     */
    public static BloodPressureRecordDetailFragment newInstance() {
        return new BloodPressureRecordDetailFragment();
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
        View view = inflater.inflate(R.layout.fragment_blood_pressure_record_detail, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Toolbar toolbar = view.findViewById(R.id.tool_bar_back_bloodpressurerecorddetail);

        // Makes the toolbar the activity's action bar before the title is set through
        // getSupportActionBar, so the title lands on this toolbar.
        if((AppCompatActivity)getActivity()!=null)
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        toolbar.inflateMenu(R.menu.menu_save);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.bloodpressuredetail));

        // The back arrow does not pop the fragment itself; it sends the record-detail exit
        // broadcast for the hosting screen to handle.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.sendBroadRecorddetailExit(mContext);
            }
        });

        tvBloodPressureHigh = (TextView) view.findViewById(R.id.tv_blood_pressure_high);
        tvBloodPressureLow = (TextView) view.findViewById(R.id.tv_blood_pressure_low);
        tvPulse = (TextView) view.findViewById(R.id.tv_pulse);
        tvTime = (TextView) view.findViewById(R.id.tv_blood_pressure_time_frag);


        tvBloodPressureHigh.setText(String.valueOf(mBloodPressureEventEntity.getSystolic()));
        tvBloodPressureLow.setText(String.valueOf(mBloodPressureEventEntity.getDiastolic()));
        tvPulse.setText(String.valueOf(mBloodPressureEventEntity.getPulserate()));
        tvTime.setText(mBloodPressureEventEntity.getSurveytime());

        tvResult = view.findViewById(R.id.blood_item_result);

        ivSurveyMember = (CircleImageView)view.findViewById(R.id.iv_surveymember);
        tvSurveyMember = (TextView)view.findViewById(R.id.tv_surveymember);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);

        ivDataSource = (CircleImageView)view.findViewById(R.id.iv_datasource);
        tvDataSource = (TextView)view.findViewById(R.id.tv_datasource);

        // surveyMemberID and level start from the stored reading; they are the working copies that
        // the member dialog changes and the save item reads. mContext is set before registerBroad,
        // which does nothing while it is null.
        surveyMemberID = mBloodPressureEventEntity.getSurveyMemberID();
        level = mBloodPressureEventEntity.getLevel();
        mContext = getContext();
        registerBroad();

        setSurveyMemberInfo(surveyMemberID);
        // The returned request id is stored so BroadReceiver can tell which account-info response
        // belongs to this fragment. The receiver is registered just before, so it is already
        // listening when the reply arrives.
        setDataSourceReqID = Constants.setDataSource(mContext,
                mBloodPressureEventEntity.getSavetype(),
                mBloodPressureEventEntity.getDevmodel(),
                mBloodPressureEventEntity.getSubdevid(),
                mBloodPressureEventEntity.getGuid(),
                ivDataSource,
                tvDataSource);

        //没有编辑权限，屏蔽家庭成员编辑功能
        SurveyMemberEntity innerData = Constants.getSelectedSurveyMember();
        // A missing selected member is treated the same as lacking edit rights.
        if (innerData == null || !Constants.surveyRecordEditPowerCheck(innerData, 1)) {
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }


        // Lets the host call onCreateOptionsMenu, which adds the save item that
        // onOptionsItemSelected handles.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds a fresh entity from the copied fields and the working level, and passes the
        // member looked up from the working surveyMemberID separately. The screen closes only when
        // the disposal helper returns true; a false result keeps the user on this screen.
        if (R.id.save == item.getItemId()) {
            SurveyMemberEntity surveyMemberEntity = Constants.findSurveyMember(surveyMemberID);

            BloodPressureEventEntity bloodPressureEventEntity = new BloodPressureEventEntity();
            bloodPressureEventEntity.setDbid(mBloodPressureEventEntity.getDbid());
            bloodPressureEventEntity.setLevel(level);
            bloodPressureEventEntity.setSystolic(mBloodPressureEventEntity.getSystolic());
            bloodPressureEventEntity.setDiastolic(mBloodPressureEventEntity.getDiastolic());
            bloodPressureEventEntity.setSubdevid(mBloodPressureEventEntity.getSubdevid());
            bloodPressureEventEntity.setSubdevuserid(mBloodPressureEventEntity.getSubdevuserid());
            bloodPressureEventEntity.setSurveyMemberID(mBloodPressureEventEntity.getSurveyMemberID());


            if (Constants.RecordDisposed_BloodPressure(mContext, bloodPressureEventEntity, surveyMemberEntity, bRecover)) {
                Constants.sendBroadRecorddetailExit(mContext);
            }
        }
        // Defers to the superclass even after handling save, so this method does not itself report
        // the item as consumed.
        return super.onOptionsItemSelected(item);
    }

    private int surveyMemberID = 0;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_surveymember || v.getId() == R.id.tv_surveymember) {
            // The dialog opens with the current member preselected. Its click callback is empty,
            // so the choice is read only when the dialog is dismissed.
            ArrayList<Integer> mMulSelUserIDList = new ArrayList<>();
            mMulSelUserIDList.add(surveyMemberID);


            MulSelUserDialog dialog = new MulSelUserDialog(mContext,
                    R.style.BottomDialogStyle,
                    1,
                    mMulSelUserIDList,
                    1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissal without bSet, or with an empty selection, leaves member and level
                    // untouched. Otherwise the first selected id wins and the level is recomputed
                    // from the reading's own systolic and diastolic values.
                    if (dialog.bSet) {
                        if (dialog.mMulSelUserIDList.size() > 0) {
                            surveyMemberID = dialog.mMulSelUserIDList.get(0);

                            level = LevelInfo.Level_BloodPressure(mBloodPressureEventEntity.getSystolic(), mBloodPressureEventEntity.getDiastolic());
                            setSurveyMemberInfo(surveyMemberID);
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    private int level = 0;

    /**
     * Linear search of the shared member list: the first matching dbid sets the avatar and
     * nickname, and if none matches, the previous avatar and name stay. The level styling below is
     * applied whether or not a member was found.
     */
    private void setSurveyMemberInfo(int id)
    {
        for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
            if (Constants.getSurveyMember(i).getDbid() == id) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }

        LevelInfo.LevelSetInfo levelinfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE, level);
        // An unknown level leaves the result text, its background and the value colours as they
        // were.
        if (levelinfo != null) {
            tvResult.setText(getString(levelinfo.GetResultRes()));
            tvResult.setBackground(Constants.getRoundRectDrawable(40, levelinfo.GetTextColor(),true,10));
            tvBloodPressureHigh.setTextColor(levelinfo.GetTextColor());
            tvBloodPressureLow.setTextColor(levelinfo.GetTextColor());
            tvPulse.setTextColor(levelinfo.GetTextColor());
        }
    }

    //以下部分为了记录详情


    public void registerBroad() {
        // The null check means repeated calls register only one receiver. onDestroyView resets the
        // field to null, so a recreated view registers again.
        if (BroadReceiver == null) {
            if (mContext != null) {
                BroadReceiver = new BroadReceiver();
                IntentFilter filter = new IntentFilter();
                // A high filter priority puts this receiver early when the action is sent as an
                // ordered broadcast.
                filter.setPriority(1000);
                filter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);

                Constants.registerAppReceiver(mContext, BroadReceiver, filter);
            }
        }
    }

    private BroadReceiver BroadReceiver = null;



    private int setDataSourceReqID = 0;
    public  Context mContext = null;


    @Override
    public void onDestroyView() {
        if(mContext != null) {
            // The change broadcast goes out only when setData asked for it and
            // Constants.waitSyncSurveyMemberID has pending entries; setPackage limits delivery to
            // this app's package.
            if (bSurveyRecordModPost && Constants.waitSyncSurveyMemberID.size() > 0) {
                Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            if (BroadReceiver != null) {
                mContext.unregisterReceiver(BroadReceiver);
                BroadReceiver = null;
            }
        }

        super.onDestroyView();
    }

    private boolean bRecover = false;

    /**
     * Must be called before the fragment's view is created. bSurveyRecordModPost is read in
     * onDestroyView, and bRecover is passed through unchanged on save.
     */
    public void setData(BloodPressureEventEntity mBloodPressureEventEntity, boolean bSurveyRecordModPost, boolean bRecover)
    {
        this.mBloodPressureEventEntity = mBloodPressureEventEntity;
        this.bSurveyRecordModPost = bSurveyRecordModPost;
        this.bRecover = bRecover;
    }

    private boolean bSurveyRecordModPost = false; //在结束时是否需发送记录修改广播。

    public class BroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Responses without reqid, or with another request's id, are ignored, so replies meant
            // for other screens do not overwrite this data source view.
            if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
                String data = intent.getStringExtra("account_info");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("reqid")) {
                        int reqid = jsonObject.getInt("reqid");
                        if (reqid == setDataSourceReqID) {
                            Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, data, ivDataSource, tvDataSource);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
