/*
 * Screen for adding a custom record or modifying one passed in, chosen by the edittype extra: 1
 * adds, and 2 with a customrecord extra modifies. initView fills the title, detail, time and
 * member fields, either from the passed entity or from the currently selected member, and builds
 * the time picker. Saving checks the member's edit permission, then either sends a new record as
 * JSON through HT2CApi or hands an edited entity to Constants.RecordDisposed_CustomRecord, and
 * closes the screen. setSurveyMemberInfo shows the chosen member and hides saving for members
 * whose power type is not 0.
 */
package com.belvolix.health.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRecordEditActivity extends MyAppCompatActivity implements View.OnClickListener{

    private TextView tvStatusbar;

    private AutoCompleteTextView etTitle;
    private EditText etDetail;
    private TextView tvTime;
    private ImageView ivTime;
    private TimePickerView pvTime;
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    /**
     * Stays 0 until initView or the member dialog sets it; it is the member id saved with a new
     * record.
     */
    private int surveymemberid = 0;
    private TextView tvSave;
    /**
     * Nine suggested titles, filled from string resources in onCreate before initView binds them
     * to etTitle.
     */
    private String[] arrSpinnerTitle = new String[9];
    private CustomRecordEntity customRecordEntity;
    private int nEditType = 0;          //1添加  2修改




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_record_edit);

        Intent intent = getIntent();
        // A missing edittype defaults to 1, adding. In the list screen only item clicks pass
        // customrecord; the add button leaves it null.
        nEditType = intent.getIntExtra("edittype", 1);
        customRecordEntity = intent.getParcelableExtra("customrecord");

        arrSpinnerTitle[0] = getString(R.string.customrecordtitle1);
        arrSpinnerTitle[1] = getString(R.string.customrecordtitle2);
        arrSpinnerTitle[2] = getString(R.string.customrecordtitle3);
        arrSpinnerTitle[3] = getString(R.string.customrecordtitle4);
        arrSpinnerTitle[4] = getString(R.string.customrecordtitle5);
        arrSpinnerTitle[5] = getString(R.string.customrecordtitle6);
        arrSpinnerTitle[6] = getString(R.string.customrecordtitle7);
        arrSpinnerTitle[7] = getString(R.string.customrecordtitle8);
        arrSpinnerTitle[8] = getString(R.string.customrecordtitle9);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        //设置返回箭头
        Toolbar toolbar = findViewById(R.id.tool_bar_back_customrecord);
        setSupportActionBar(toolbar);

        if (1 == nEditType) {
            getSupportActionBar().setTitle(getString(R.string.addcustomrecord));
        }
        else {
            getSupportActionBar().setTitle(getString(R.string.modcustomrecord));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();





    }

    private void initView() {
        etTitle = findViewById(R.id.et_customrecordedit_title);
        etDetail = findViewById(R.id.et_customrecordedit_detail);
        tvTime = findViewById(R.id.tv_customrecordedit_time);
        ivTime = findViewById(R.id.iv_customrecordedit_time);
        ivSurveyMember = findViewById(R.id.iv_surveymember);
        tvSurveyMember = findViewById(R.id.tv_surveymember);
        tvSave = findViewById(R.id.tv_customrecordedit_save);

        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The nine strings become dropdown suggestions; clicking toggles the dropdown and gaining
        // focus opens it, so the suggestions show without typing.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, arrSpinnerTitle);
        etTitle.setAdapter(arrayAdapter);
        etTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("etTitle","etTitle onClick,isShown():"+etTitle.isShown()+","+etTitle.isPopupShowing());
                if (!etTitle.isPopupShowing()) {
                    etTitle.showDropDown();
                } else {
                    etTitle.dismissDropDown();
                }
            }
        });

        // 光标所在的区域获得焦点或失去焦点后的事件
        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.d("etTitle","etTitle onFocusChange:" + b + ",isPopupShowing():"+etTitle.isPopupShowing());
                if (b) {
                    // 此处为得到焦点时的处理内容
                    if (!etTitle.isPopupShowing()) {
                        etTitle.showDropDown();
                    }
                }
            }
        });

        // The time field starts at the current time; in modify mode the record's own time replaces
        // it below.
        final Date date = new Date(System.currentTimeMillis());
        tvTime.setText(com.belvolix.health.common.Constants.getTime(date));
        //时间选择器
        OnTimeSelectListener listener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                tvTime.setText(com.belvolix.health.common.Constants.getTime(date));
            }
        };
        // Stays null when adding, so the picker gets no preset date; in modify mode it holds the
        // record's time parsed back into a Date.
        Date selDate = null;
        if (2 == nEditType && customRecordEntity != null) {
            surveymemberid = customRecordEntity.getSurveyMemberID();
            etTitle.setText(customRecordEntity.getTitle());
            etDetail.setText(customRecordEntity.getDetail());
            tvTime.setText(customRecordEntity.getTime());
            setSurveyMemberInfo(customRecordEntity.getSurveyMemberID());
            selDate = com.belvolix.health.common.Constants.transferString2Date(customRecordEntity.getTime());
        }
        else {
            // Adding uses the currently selected member. If none is found, the time picker is
            // built and the method returns.
            SurveyMemberEntity mainSurveyMemberEntity = com.belvolix.health.common.Constants.getSurveyMember(com.belvolix.health.common.Constants.surveyMemberSelected);
            if (mainSurveyMemberEntity != null) {
                surveymemberid = mainSurveyMemberEntity.getDbid();
                setSurveyMemberInfo(surveymemberid);
            }
            else {
                Toast.makeText(CustomRecordEditActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                // Built on this path too, so the time views still have a picker to show when
                // clicked.
                pvTime = com.belvolix.health.common.Constants.recordEdit_TimeSelector(this,listener,selDate);
                return;
            }
        }

        // Applies the member display and permission state for the final surveymemberid; each
        // branch above has already done this once.
        pvTime = com.belvolix.health.common.Constants.recordEdit_TimeSelector(this,listener,selDate);
        setSurveyMemberInfo(surveymemberid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId() ){
            case R.id.tv_customrecordedit_time:
            case R.id.iv_customrecordedit_time:
                // initView builds pvTime on every path, so it is set by the time a click arrives.
                pvTime.show(view);
                break;
            case R.id.iv_surveymember:
            case R.id.tv_surveymember:
            {
                //跳转至调查者选择页面
                ArrayList<Integer> seluserid = new ArrayList<Integer>();
                // The current member is passed as the preselection in the dialog.
                seluserid.add(surveymemberid);
                MulSelUserDialog dialog = new MulSelUserDialog(this, R.style.BottomDialogStyle, 0, seluserid , 1,(v) -> {

                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Only a confirmed choice with at least one id replaces the member, and
                        // the first id is used; cancelling keeps the previous member.
                        if (dialog.bSet && dialog.mMulSelUserIDList.size() > 0) {
                            surveymemberid = dialog.mMulSelUserIDList.get(0);
                            setSurveyMemberInfo(surveymemberid);
                        }
                    }
                });
                dialog.show();
                break;
            }

            case R.id.tv_customrecordedit_save:
            {
                SurveyMemberEntity surveyMemberEntity = com.belvolix.health.common.Constants.findSurveyMember(surveymemberid);
                // Saving needs the member to be found and to pass surveyRecordEditPowerCheck;
                // otherwise a no-permission toast is shown and the screen stays open.
                if (surveyMemberEntity != null && com.belvolix.health.common.Constants.surveyRecordEditPowerCheck(surveyMemberEntity,0)) {
                    JSONObject json = new JSONObject();
                    JSONObject surveyMsg = new JSONObject();
                    try {
                        // The record body nests title and detail inside surveymsg, and surveytime
                        // is the displayed time text.
                        surveyMsg.put("title",etTitle.getText().toString());
                        surveyMsg.put("detail",etDetail.getText().toString());

                        json.put("surveytime",tvTime.getText().toString());
                        json.put("surveymemberid",surveymemberid);
                        json.put("surveymsg",surveyMsg);
                        // Modify path: the edited entity keeps the original member id and dbid,
                        // while the member chosen on screen reaches RecordDisposed_CustomRecord
                        // only as surveyMemberEntity.
                        if (2 == nEditType && customRecordEntity != null) {
                            json.put("dbid", customRecordEntity.getDbid());
                            json.put("originalsurveymemberid", customRecordEntity.getSurveyMemberID());
                            CustomRecordEntity editedRecord = new CustomRecordEntity();
                            editedRecord.setTitle(etTitle.getText().toString());
                            editedRecord.setDetail(etDetail.getText().toString());
                            editedRecord.setTime(tvTime.getText().toString());
                            editedRecord.setSurveyMemberID(customRecordEntity.getSurveyMemberID());
                            editedRecord.setDbid(customRecordEntity.getDbid());
                            com.belvolix.health.common.Constants.RecordDisposed_CustomRecord(this,editedRecord,surveyMemberEntity,false);
                        } else {
                            // Add path: savetype 2 is the same value the list screen filters its
                            // queries on, and the JSON string goes to HT2CApi.addSurveyRecord.
                            json.put("savetype", 2);
                            HT2CApi.addSurveyRecord(json.toString());
                        }

                    } catch (JSONException e) {
                        // A JSON error skips sending, yet finish below still closes the screen.
                        e.printStackTrace();
                    }
                    finish();
                }
                else {
                    Toast.makeText(CustomRecordEditActivity.this, getString(R.string.nopower), Toast.LENGTH_SHORT).show();
                    return;
                }

            }


        }
    }

    /**
     * Scans list_SurveyMember for the first entry with this dbid; with no match, nothing changes.
     * Power type 0 enables the member picker and the save button. Any other value greys the member
     * name, disables the picker and hides save, so that member's record can be viewed but not
     * saved here.
     */
    private void setSurveyMemberInfo(int seluserid) {
        for (int i = 0; i < com.belvolix.health.common.Constants.list_SurveyMember.size();i++) {
            if (com.belvolix.health.common.Constants.getSurveyMember(i).getDbid() == seluserid) {
                ivSurveyMember.setImageBitmap(com.belvolix.health.common.Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(com.belvolix.health.common.Constants.getSurveyMember(i).getNickname());
                if (com.belvolix.health.common.Constants.getSurveyMember(i).getPowertype() != 0) {
                    ivSurveyMember.setEnabled(false);
                    tvSurveyMember.setEnabled(false);
                    tvSurveyMember.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
                    tvSave.setEnabled(false);
                    tvSave.setVisibility(View.INVISIBLE);
                }
                else {
                    ivSurveyMember.setEnabled(true);
                    tvSurveyMember.setEnabled(true);
                    tvSurveyMember.setTextColor(getResources().getColor(R.color.black));
                    tvSave.setEnabled(true);
                    tvSave.setVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }
}
