/*
 * Edit screen for a custom health record, holding a title, a detail text, a time chosen with a
 * picker and the survey member the record belongs to. setData must run before the view is created,
 * because initView reads the edit type and the entity. It uses them to choose between filling the
 * form from an existing record (type 2) and starting a new one for the selected member. Saving
 * checks the chosen member's edit power. It then either hands an edited entity to
 * Constants.RecordDisposed_CustomRecord or sends a new record as JSON through
 * HT2CApi.addSurveyRecord, and then broadcasts the detail-exit event.
 */
package com.belvolix.health.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.ht2clib.HT2CApi;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CustomRecordDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CustomRecordDetailFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText etTitle,etDetail;
    private TextView tvTime,tvSurveyMember;
    private ImageView ivTime;
    private CircleImageView ivSurveyMember;
    private TimePickerView pvTime;

    /**
     * Database id of the member the record is saved under. It is set from the loaded record, the
     * selected member or the member picker, and the save handler's power check reads it.
     */
    private int surveymemberid = 0;
    /**
     * Only 1 selects the add title, and only 2 with a non-null entity loads the form for editing;
     * any other value, including the default 0, starts a new record.
     */
    private int nEditType = 0;//1 新增, 2 修改
    /**
     * Passed unchanged to Constants.RecordDisposed_CustomRecord when an edited record is saved.
     */
    private boolean bRecover = false;
    private CustomRecordEntity customRecordEntity;

    public CustomRecordDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CustomRecordDetailFragment.
     */
    public static CustomRecordDetailFragment newInstance(String param1, String param2) {
        CustomRecordDetailFragment fragment = new CustomRecordDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static CustomRecordDetailFragment newInstance() {
        return new CustomRecordDetailFragment();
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
        View view = inflater.inflate(R.layout.fragment_custom_record_detail, container, false);
        initView(view);
        return view;
    }

    /**
     * Only stores the values that initView reads, so a call made after onCreateView does not
     * refill the form. The entity must be non-null because its title is logged.
     */
    public void setData(CustomRecordEntity entity,int editType,boolean recover){
        Log.d("C","CustomRecordEntity,setData="+entity.getTitle());
        customRecordEntity = entity;
        nEditType = editType;
        bRecover = recover;
    }

    private void initView(View view) {
        // The layout's toolbar becomes the activity's action bar, so the titles set below appear
        // on it.
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.tool_bar_back_customrecorddetail);
        if (((AppCompatActivity) getActivity()) != null)
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_save);
        if (1 == nEditType)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.addcustomrecord));
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.modcustomrecord));
        // Back navigation broadcasts the same exit event that is sent after saving, instead of
        // popping the fragment itself.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.sendBroadRecorddetailExit(getContext());
            }
        });
        etTitle = (EditText) view.findViewById(R.id.et_customrecordedit_title);
        etDetail = (EditText) view.findViewById(R.id.et_customrecordedit_detail);
        tvTime = (TextView) view.findViewById(R.id.tv_customrecordedit_time);
        ivTime = (ImageView) view.findViewById(R.id.iv_customrecordedit_time);
        ivSurveyMember = (CircleImageView) view.findViewById(R.id.iv_surveymember);
        tvSurveyMember = (TextView) view.findViewById(R.id.tv_surveymember);
        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);

        // The current time is shown first; edit mode overwrites it with the record's time.
        Date nowDate = new Date(System.currentTimeMillis());
        tvTime.setText(Constants.getTime(nowDate));
        // Stays null for a new record; for an edit it holds the parsed record time, which is
        // handed to the picker as its starting date.
        Date date = null;
        OnTimeSelectListener listener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tvTime.setText(Constants.getTime(date));
            }
        };
        // Both conditions are needed, so type 2 without an entity falls through to the new-record
        // path.
        if (2 == nEditType && (customRecordEntity != null)) {
            surveymemberid = customRecordEntity.getSurveyMemberID();
            etTitle.setText(customRecordEntity.getTitle());
            etDetail.setText(customRecordEntity.getDetail());
            tvTime.setText(customRecordEntity.getTime());
            setSurveyMemberInfo(customRecordEntity.getSurveyMemberID());
            date = Constants.transferString2Date(customRecordEntity.getTime());
        } else {
            // New records belong to the member selected elsewhere in the app through
            // Constants.surveyMemberSelected.
            SurveyMemberEntity sme = Constants.getSurveyMember(Constants.surveyMemberSelected);
            if (sme != null) {
                surveymemberid = sme.getDbid();
                setSurveyMemberInfo(surveymemberid);
            }else {
                Toast.makeText(getContext(), getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                // Returning here skips building the picker and setHasOptionsMenu, so pvTime stays
                // null, time clicks do nothing and the fragment adds no save item.
                return;
            }
        }
        pvTime = Constants.recordEdit_TimeSelector(getContext(),listener,date);
        // Refreshes the member views after the picker is built; both branches above have already
        // called it for the same id.
        setSurveyMemberInfo(surveymemberid);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    /**
     * 选中Menu某项后的处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The power check uses surveymemberid, which the member picker may have changed. A null
        // member or a failed check shows a toast and leaves without saving or exiting.
        if(R.id.save == item.getItemId()) {
            SurveyMemberEntity member = Constants.findSurveyMember(surveymemberid);
            if (member == null || !Constants.surveyRecordEditPowerCheck(member,0)) {
                Toast.makeText(getContext(), getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            JSONObject jsonObject = new JSONObject();
            JSONObject surveymsg = new JSONObject();
            try {
                surveymsg.put("title", etTitle.getText().toString());
                surveymsg.put("detail", etDetail.getText().toString());
                jsonObject.put("surveytime", tvTime.getText().toString());
                jsonObject.put("surveymemberid", surveymemberid);
                jsonObject.put("surveymsg", surveymsg);
                // For an edit, the new entity copies the form's text and time but keeps the
                // record's original member and dbid. On this path the member picked in the dialog
                // only feeds the power check.
                if(2 == nEditType && (customRecordEntity != null)){
                    jsonObject.put("dbid", customRecordEntity.getDbid());
                    jsonObject.put("originalsurveymemberid", customRecordEntity.getSurveyMemberID());
                    CustomRecordEntity entity = new CustomRecordEntity();
                    entity.setTitle(etTitle.getText().toString());
                    entity.setDetail(etDetail.getText().toString());
                    entity.setTime(tvTime.getText().toString());
                    entity.setSurveyMemberID(customRecordEntity.getSurveyMemberID());
                    entity.setDbid(customRecordEntity.getDbid());
                    Constants.RecordDisposed_CustomRecord(getContext(),entity,member,bRecover);
                }else{
                    // A new record goes out as JSON: surveytime, surveymemberid and a nested
                    // surveymsg with title and detail, plus savetype 2.
                    jsonObject.put("savetype", 2);
                    HT2CApi.addSurveyRecord(jsonObject.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after either branch and also after a JSONException, so the screen is left
            // even when building the record failed.
            Constants.sendBroadRecorddetailExit(getContext());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_customrecordedit_time:
            case R.id.tv_customrecordedit_time://选择时间
                if (pvTime != null)
                    pvTime.show(v);
                break;
            case R.id.tv_surveymember:
            case R.id.iv_surveymember:
                if(true) {
                    ArrayList<Integer> arrayList = new ArrayList<>();
                    // The current member is passed to the dialog as its preselected entry.
                    arrayList.add(surveymemberid);
                    MulSelUserDialog dialog = new MulSelUserDialog(getContext(),R.style.BottomDialogStyle, 0,arrayList,1,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog1) {
                            // Only a confirmed selection (bSet) with at least one id changes the
                            // member, and the first id is taken. Dismissing without confirming
                            // keeps the old member.
                            if (true == dialog.bSet && dialog.mMulSelUserIDList.size() > 0) {
                                surveymemberid = dialog.mMulSelUserIDList.get(0);
                                setSurveyMemberInfo(surveymemberid);
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Searches Constants.list_SurveyMember one entry at a time for the matching dbid. If none
     * matches, the avatar and name keep their previous content.
     */
    private void setSurveyMemberInfo(int dbid) {
        for (int k = 0; k < Constants.list_SurveyMember.size(); k++) {
            if (dbid == Constants.getSurveyMember(k).getDbid()) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(k).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(k).getNickname());
                // A member with a non-zero powertype gets disabled, greyed views, so tapping them
                // no longer opens the picker; powertype 0 re-enables them.
                if (Constants.getSurveyMember(k).getPowertype() != 0) {
                    ivSurveyMember.setEnabled(false);
                    tvSurveyMember.setEnabled(false);
                    tvSurveyMember.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                } else {
                    ivSurveyMember.setEnabled(true);
                    tvSurveyMember.setEnabled(true);
                    tvSurveyMember.setTextColor(getResources().getColor(R.color.black));
                }
                // Stops at the first match, so duplicate dbids resolve to the earlier member in
                // the list.
                break;
            }
        }
    }

}
