/*
 * Shows one cholesterol record and lets the user move it to another survey member before saving
 * it. setData must run before the view is created, because initView reads the record to fill the
 * time, value, level badge, member and data source views. The data source lookup returns a request
 * id, and the receiver registered in onCreateView handles account-info replies only when they
 * carry that id. Saving sends a copy of the record, plus the member found from the current
 * selection, to Constants.RecordDisposed_Cholesterol, and a true result broadcasts the detail-exit
 * signal.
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
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CholesterolRecordDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Record on display; set through setData and read by initView and the save handler.
     */
    CholesterolEventEntity mCholesterolEventEntity;
    private TextView tvCholesterol, tvTime;
    private TextView tvResult;
    private TextView tvStatusbar;
    private CircleImageView ivSurveyMember, ivDataSource;

    /**
     * surveyMemberID starts as the record's member and is replaced by a choice made in the member
     * dialog; level is copied from the record and written back on save.
     */
    private int surveyMemberID = 0, level = 0;
    /**
     * When true, onDestroyView broadcasts SURVEYRECORD_MOD_ACTION, provided some members are
     * waiting to sync.
     */
    private boolean bSurveyRecordModPost = false;
    /**
     * Passed unchanged to Constants.RecordDisposed_Cholesterol on save.
     */
    private boolean bRecover = false;
    private TextView tvSurveyMember, tvDataSource;
    /**
     * Request id returned by Constants.setDataSource; BroadReceiver ignores account-info replies
     * whose reqid differs.
     */
    private int setDataSourceReqID = 0;
    /**
     * Captured in onCreateView; used for broadcasts and for registering and unregistering the
     * receiver.
     */
    public Context mContext = null;
    /**
     * Non-null only while registered; cleared in onDestroyView so registerBroad can register again
     * for a new view.
     */
    private BroadReceiver BroadReceiver = null;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public CholesterolRecordDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CholesterolRecordDetailFragment.
     */
    public static CholesterolRecordDetailFragment newInstance(String param1, String param2) {
        CholesterolRecordDetailFragment fragment = new CholesterolRecordDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates an instance with no arguments, so onCreate leaves mParam1 and mParam2 null.
     */
    public static CholesterolRecordDetailFragment newInstance() {
        return new CholesterolRecordDetailFragment();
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
        View view = inflater.inflate(R.layout.fragment_cholesterol_record_detail, container, false);
        // Must be set before registerBroad, which does nothing with a null context, and before
        // initView issues the data source request.
        mContext = getContext();
        // Registered before initView starts the data source lookup, so a receiver is already in
        // place for the reply.
        registerBroad();
        initView(view);
        return view;
    }

    private void initView(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tool_bar_back_cholesterolrecorddetail);
        //设置toolbar为actionbar
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The same menu is also inflated in onCreateOptionsMenu once setHasOptionsMenu is turned
        // on below.
        toolbar.inflateMenu(R.menu.menu_save);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.cholesteroldetail));
        //返回键点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {// 自定义导航点击事件
            @Override
            public void onClick(View view) {
                // Back navigation does not pop the fragment here; it broadcasts the exit through
                // Constants and leaves closing to the receiver of that broadcast.
                Constants.sendBroadRecorddetailExit(mContext);
            }
        });

        tvResult = (TextView) view.findViewById(R.id.cholesterol_item_result);
        tvCholesterol = (TextView) view.findViewById(R.id.tv_cholesterol);
        tvTime = (TextView) view.findViewById(R.id.tv_cholesterol_time_frag);

        if (null != mCholesterolEventEntity) {
            tvTime.setText(mCholesterolEventEntity.getSurveytime());
            // Concentration is held in hundredths; a stored 523 displays as 5.23.
            tvCholesterol.setText(String.valueOf(mCholesterolEventEntity.getConcentration() / 100.00f));
            LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_CHOLESTEROL, mCholesterolEventEntity.getLevel());
            // Without level info for this level, the result text, its background and the value
            // colour stay as the layout defines them.
            if (levelSetInfo != null) {
                tvResult.setText(getString(levelSetInfo.GetResultRes()));
                tvResult.setBackground(Constants.getRoundRectDrawable(40, levelSetInfo.GetTextColor(), true, 10));
                tvCholesterol.setTextColor(levelSetInfo.GetTextColor());
            }

            //所属成员头像和昵称
            ivSurveyMember = (CircleImageView) view.findViewById(R.id.iv_surveymember);
            tvSurveyMember = (TextView) view.findViewById(R.id.tv_surveymember);
            ivSurveyMember.setOnClickListener(this);
            tvSurveyMember.setOnClickListener(this);

            //数据来源头像和备注
            ivDataSource = (CircleImageView) view.findViewById(R.id.iv_datasource);
            tvDataSource = (TextView) view.findViewById(R.id.tv_datasource);

            surveyMemberID = mCholesterolEventEntity.getSurveyMemberID();
            level = mCholesterolEventEntity.getLevel();
            setSurveyMemberInfo(surveyMemberID);
            // The returned id is what BroadReceiver.onReceive compares with each account-info
            // reply.
            setDataSourceReqID = Constants.setDataSource(mContext,
                    mCholesterolEventEntity.getSavetype(), mCholesterolEventEntity.getDevmodel(), mCholesterolEventEntity.getSubdevid(),
                    mCholesterolEventEntity.getGuid(), ivDataSource, tvDataSource);
        }
        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
        // With no selected member, or when the edit-power check with 10 fails, the member views
        // are disabled so the member dialog cannot be opened.
        if (ivSurveyMember != null && (null == surveyMemberEntity ||
                !Constants.surveyRecordEditPowerCheck(surveyMemberEntity, 10))) {
            //无操作权限,成员头像和备注设为不能修改
            ivSurveyMember.setEnabled(false);
            tvSurveyMember.setEnabled(false);
        }

        setHasOptionsMenu(true);//显示菜单
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bExit = false;
        //保存按钮点击事件
        if (R.id.save == item.getItemId()) {
            // Looked up from surveyMemberID, which reflects any dialog choice; the copy below
            // keeps the record's original member id, so a new member reaches
            // RecordDisposed_Cholesterol only through this entity.
            SurveyMemberEntity surveyMemberEntity = Constants.findSurveyMember(surveyMemberID);
            // The copy carries only the db id, concentration, level, subdevice ids and member id;
            // its other fields keep their defaults.
            CholesterolEventEntity cholesterolEventEntity = new CholesterolEventEntity();
            cholesterolEventEntity.setDbid(mCholesterolEventEntity.getDbid());
            cholesterolEventEntity.setConcentration(mCholesterolEventEntity.getConcentration());
            cholesterolEventEntity.setLevel(level);
            cholesterolEventEntity.setSubdevid(mCholesterolEventEntity.getSubdevid());
            cholesterolEventEntity.setSubdevuserid(mCholesterolEventEntity.getSubdevuserid());
            cholesterolEventEntity.setSurveyMemberID(mCholesterolEventEntity.getSurveyMemberID());
            bExit = Constants.RecordDisposed_Cholesterol(mContext, cholesterolEventEntity, surveyMemberEntity, bRecover);
            if (bExit) {
                Constants.sendBroadRecorddetailExit(mContext);
            }
        }
        // Returns the superclass result even when the save item was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Avatar and nickname both open the single-member picker.
        if (view.getId() == R.id.iv_surveymember || view.getId() == R.id.tv_surveymember) {
            ArrayList<Integer> listSurveyMemberID = new ArrayList<>();
            // The current member is passed as the preselected id.
            listSurveyMemberID.add(surveyMemberID);
            // The dialog's own click listener is empty; the choice is read in the dismiss listener
            // below.
            final MulSelUserDialog dialog = new MulSelUserDialog(mContext, R.style.BottomDialogStyle,
                    10, listSurveyMemberID, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    // Only a dismissal with bSet true and a non-empty list changes the member;
                    // cancelling keeps the current one.
                    if (dialog.bSet && dialog.mMulSelUserIDList.size() > 0) {
                        surveyMemberID = dialog.mMulSelUserIDList.get(0);
                        setSurveyMemberInfo(surveyMemberID);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Scans Constants.list_SurveyMember for the first entry whose dbid matches; with no match the
     * avatar and nickname keep what they showed before.
     */
    private void setSurveyMemberInfo(int surveymemberID) {
        //根据id，找到对应头像显示
        for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
            if (Constants.getSurveyMember(i).getDbid() == surveymemberID) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Without a context nothing was registered and no broadcast can be sent.
        if (mContext != null) {
            if (bSurveyRecordModPost && Constants.waitSyncSurveyMemberID.size() > 0) {
                //发广播通知记录已修改
                Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
                // Setting the package limits delivery of the broadcast to this app.
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            if (BroadReceiver != null) {
                mContext.unregisterReceiver(BroadReceiver);
                // Clearing the field lets registerBroad register a fresh receiver if the view is
                // created again.
                BroadReceiver = null;
            }
        }
        super.onDestroyView();
    }

    /**
     * Parses the "account_info" extra as JSON and passes it to
     * Constants.SurveyRecordDetail_ParseGetAccountInfo only when its reqid equals
     * setDataSourceReqID; replies without a reqid are ignored, and malformed JSON is printed and
     * dropped.
     */
    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
                String content = intent.getStringExtra("account_info");
                try {
                    JSONObject jsonRoot = new JSONObject(content);
                    if (jsonRoot.has("reqid")) {
                        int iReqID = jsonRoot.getInt("reqid");
                        if (iReqID == setDataSourceReqID) {
                            //收到广播，处理数据源信息
                            Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, content,
                                    ivDataSource, tvDataSource);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Guarded so repeated calls register one receiver, and only once a context exists; the filter
     * carries priority 1000 and the single account-info action.
     */
    public void registerBroad() {
        if (null == BroadReceiver && null != mContext) {
            BroadReceiver = new BroadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);//系统最高为1000
            intentFilter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);//查询账号信息 广播
            Constants.registerAppReceiver(mContext, BroadReceiver, intentFilter);
        }
    }

    /**
     * Must be called before the view is created, because initView reads the record and
     * onDestroyView and the save handler read the flags.
     */
    public void setData(CholesterolEventEntity cholesterolEventEntity,
                        boolean bSurveyRecordModPost, boolean bRecover) {
        this.mCholesterolEventEntity = cholesterolEventEntity;
        this.bSurveyRecordModPost = bSurveyRecordModPost;
        this.bRecover = bRecover;
    }
}
