/*
 * Shows one stored blood-sugar record for editing: onCreate reads it from the launching intent,
 * ticks the matching meal-time and medication buttons, and shows its value, time, level, member
 * and data source. The two meal-time radio groups act as one choice. Each change re-runs
 * SurveyStateChangeSelect, which turns the ticked buttons into state codes and a level. Save
 * re-checks edit rights, then sends two modSurveyRecord JSON payloads and queues member IDs for
 * sync. The activity takes over the global account-info listener while open and hands it back in
 * onDestroy.
 */
package com.belvolix.health.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Record passed in through the intent; its original member ID is later compared with
     * surveyMemberID to see whether the member changed.
     */
    private BloodSugarEventEntity mBloodSugarEventEntity;

    //血糖
    private TextView tvStatusbar;
    private TextView tvResult;
    private TextView tvValue;
    private TextView tvTime;
    public RadioGroup mRadioGroup_mes_1;
    public RadioGroup mRadioGroup_mes_2;
    public RadioGroup mRadioGroup_medicine;
    private RadioButton mRadio_fasting_breakfast;
    private RadioButton mRadio_pc_breakfast;
    private RadioButton mRadio_ac_lunch;
    private RadioButton mRadio_pc_lunch;
    private RadioButton mRadio_ac_dinner;
    private RadioButton mRadio_pc_dinner;
    private RadioButton mRadio_qn;
    private RadioButton mRadio_ra;
    private RadioButton mRadio_before_medicine;
    private RadioButton mRadio_after_medicine;

    //All
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    private CircleImageView ivDataSource;
    private TextView tvDataSource;
    private Button btnCancel;
    private Button btnSave;

    //私有
    private int mBloodSugarValue = 50;
    private int mSurveyRecordID = 0;
    /**
     * Recomputed from nSurveyState and the value each time SurveyStateChangeSelect runs, so the
     * saved level follows the current selection.
     */
    private int nLevel = 0;
    private int nSurveyState = 0;    //0未知 1空腹早餐 2餐后早餐 3空腹午饭 4餐后午饭 5空腹晚饭 6餐后晚饭 7夜宵 8随机
    private int nMedication = 0;     //0未知 1服药前 2服药后
    /**
     * Starts as the record's member and changes only through the member dialog; the change is only
     * sent when Save is pressed.
     */
    private int surveyMemberID = 0;
    /**
     * Re-entry guard for radiogpChange_Mes, set while one group clears the other.
     */
    private Boolean changeedGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blood_sugar_edit);

        //通用
        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        //血糖
        tvResult = (TextView) findViewById(R.id.bloodsugar_item_result);
        tvValue = (TextView) findViewById(R.id.tv_blood_sugar);
        tvTime = (TextView) findViewById(R.id.tv_blood_sugar_time_frag);
        mRadioGroup_mes_1 = (RadioGroup) findViewById(R.id.radio_bloodsugar_edit_mes_1);
        mRadioGroup_mes_2 = (RadioGroup) findViewById(R.id.radio_bloodsugar_edit_mes_2);
        mRadioGroup_medicine = (RadioGroup) findViewById(R.id.radio_bloodsugar_edit_medicine);
        mRadio_fasting_breakfast = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_fasting_breakfast);
        mRadio_pc_breakfast = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_pc_breakfast);
        mRadio_ac_lunch = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_ac_lunch);
        mRadio_pc_lunch = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_pc_lunch);
        mRadio_ac_dinner = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_ac_dinner);
        mRadio_pc_dinner = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_pc_dinner);
        mRadio_qn = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_qn);
        mRadio_ra = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_ra);
        mRadio_before_medicine = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_before_medicine);
        mRadio_after_medicine = (RadioButton) findViewById(R.id.radio_bloodsugar_edit_after_medicine);

        //All
        ivSurveyMember = (CircleImageView) findViewById(R.id.iv_surveymember);
        tvSurveyMember = (TextView) findViewById(R.id.tv_surveymember);
        ivSurveyMember.setOnClickListener(this);
        tvSurveyMember.setOnClickListener(this);

        ivDataSource = (CircleImageView) findViewById(R.id.iv_datasource);
        tvDataSource = (TextView) findViewById(R.id.tv_datasource);
        btnCancel = (Button) findViewById(R.id.btn_bloodsugar_edit_cancel);
        btnCancel.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btn_bloodsugar_edit_save);
        btnSave.setOnClickListener(this);

        mRadioGroup_mes_1.setOnCheckedChangeListener(radiogpChange_Mes);
        mRadioGroup_mes_2.setOnCheckedChangeListener(radiogpChange_Mes);
        mRadioGroup_medicine.setOnCheckedChangeListener(radiogpChange_Medicine);

        //toolbar设置
        Toolbar toolbar = findViewById(R.id.tool_bar_bloodsugar_edit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("血糖测量");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The intent must carry a parcelable under "surveyrecord": there is no null check, so a
        // missing extra throws on the next line.
        Intent intent = getIntent();
        mBloodSugarEventEntity = intent.getParcelableExtra("surveyrecord");
        mBloodSugarValue = mBloodSugarEventEntity.getConcentration();
        mSurveyRecordID = mBloodSugarEventEntity.getDbid();
        nSurveyState = mBloodSugarEventEntity.getSurveyState();
        nMedication = mBloodSugarEventEntity.getMedication();

        nLevel = mBloodSugarEventEntity.getLevel();
        surveyMemberID = mBloodSugarEventEntity.getSurveyMemberID();

        //增加数据源查询回调
        HT2CResponse.setGetAccountInfoListener(new HT2CResponse.OnGetAccountInfoListener() {
            @Override
            public void getaccountinfo(byte[] data) {
                // The bytes are decoded with the platform default charset. The parse runs through
                // runOnUiThread so the data-source views are changed on the UI thread, whatever
                // thread delivers the callback.
                final String event = new String(data);
                Log.d("GetAccountInfo", "event=" + event);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constants.SurveyRecordDetail_ParseGetAccountInfo(BloodSugarEditActivity.this, event, ivDataSource, tvDataSource);
                    }
                });
            }
        });

        // Order matters: the entity must be loaded first, because checking buttons here fires the
        // group listeners, which call SurveyStateChangeSelect and read mBloodSugarEventEntity.
        setSurveyStateSelect();
        // Called again directly so the value, time and level are filled in even if no listener
        // fired.
        SurveyStateChangeSelect();
        setSurveyMemberInfo(surveyMemberID);
        Constants.setDataSource(mBloodSugarEventEntity.getSavetype(), mBloodSugarEventEntity.getDevmodel(), mBloodSugarEventEntity.getGuid(), ivDataSource, tvDataSource);

        //判断修改数据权限
        SurveyMemberEntity msme = Constants.getSelectedSurveyMember();
        // With no selected member, or a failed check, every choice is disabled. Each RadioButton
        // is disabled on its own because disabling a RadioGroup does not disable its children.
        // Cancel and Save stay enabled, and Save checks the rights again.
        if (msme != null) {
            if (!Constants.surveyRecordEditPowerCheck(msme, 2)) {
                mRadioGroup_mes_1.setEnabled(false);
                mRadioGroup_mes_2.setEnabled(false);
                mRadioGroup_medicine.setEnabled(false);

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
        } else {
            mRadioGroup_mes_1.setEnabled(false);
            mRadioGroup_mes_2.setEnabled(false);
            mRadioGroup_medicine.setEnabled(false);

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
    }

    @Override
    protected void onDestroy() {
        // Restored before super.onDestroy so account-info responses go back to the shared relay
        // once this screen closes.
        HT2CResponse.setGetAccountInfoListener(MainActivity.accountInfoRelay);
        super.onDestroy();
    }

    //二选一，不能共同选择
    private RadioGroup.OnCheckedChangeListener radiogpChange_Mes
            = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (changeedGroup == false) {//这个变量是为了防止循环是变化的
                changeedGroup = true;
                if (group == mRadioGroup_mes_1) {
                    mRadioGroup_mes_2.clearCheck();
                } else if (group == mRadioGroup_mes_2) {
                    mRadioGroup_mes_1.clearCheck();
                }
                changeedGroup = false;
            }

            //在这个函数里把数据更新掉
            SurveyStateChangeSelect();
        }
    };

    /**
     * Unchecks both buttons and rechecks only the reported one, so a cleared group (-1) leaves
     * neither ticked. nMedication is not updated here; it is read when SurveyStateChangeSelect
     * next runs.
     */
    private RadioGroup.OnCheckedChangeListener radiogpChange_Medicine
            = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            mRadio_before_medicine.setChecked(false);
            mRadio_after_medicine.setChecked(false);

            if (checkedId == mRadio_before_medicine.getId()) {
                mRadio_before_medicine.setChecked(true);
            } else if (checkedId == mRadio_after_medicine.getId()) {
                mRadio_after_medicine.setChecked(true);
            }
        }
    };

    /**
     * Maps the stored codes onto buttons. Any unknown state falls back to fasting/breakfast, and
     * any unknown medication code falls back to before-medicine, so one button in each set is
     * always ticked on open.
     */
    private void setSurveyStateSelect() {
        switch (nSurveyState) {
            case LevelInfo.SURVEYSTATE_BLOODSUGAR_FASTING_BREAKFAST:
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
            default:
                mRadio_fasting_breakfast.setChecked(true);
                break;
        }

        switch (nMedication) {
            case LevelInfo.MEDICATIONSTATE_AC:
                mRadio_before_medicine.setChecked(true);
                break;
            case LevelInfo.MEDICATIONSTATE_PC:
                mRadio_after_medicine.setChecked(true);
                break;
            default:
                mRadio_before_medicine.setChecked(true);
                break;
        }
    }

    /**
     * Turns the ticked buttons into the numeric codes used in the save payload, then refreshes the
     * value text, time, level label and colours. It is called from the meal-time listener, from
     * onCreate and just before saving.
     */
    private void SurveyStateChangeSelect() {
        if (mRadio_fasting_breakfast.isChecked()) {
            nSurveyState = 1;
        } else if (mRadio_pc_breakfast.isChecked() || mRadio_pc_lunch.isChecked() || mRadio_pc_dinner.isChecked()) {
            if (mRadio_pc_breakfast.isChecked()) {
                nSurveyState = 2;
            } else if (mRadio_pc_lunch.isChecked()) {
                nSurveyState = 4;
            } else if (mRadio_pc_dinner.isChecked()) {
                nSurveyState = 6;
            }
        } else if (mRadio_ac_lunch.isChecked() || mRadio_ac_dinner.isChecked() || mRadio_qn.isChecked() || mRadio_ra.isChecked()) {
            if (mRadio_ac_lunch.isChecked()) {
                nSurveyState = 3;
            } else if (mRadio_ac_dinner.isChecked()) {
                nSurveyState = 5;
            } else if (mRadio_qn.isChecked()) {
                nSurveyState = 7;
            } else if (mRadio_ra.isChecked()) {
                nSurveyState = 8;
            }
        }

        // If neither medicine button is ticked, nMedication keeps its previous value.
        if (mRadio_before_medicine.isChecked()) {
            nMedication = 1;
        } else if (mRadio_after_medicine.isChecked()) {
            nMedication = 2;
        }


        // Example: a stored value of 560 shows as 5.6.
        tvValue.setText("" + ((float) mBloodSugarValue / 100));
        tvTime.setText(mBloodSugarEventEntity.getSurveytime());
        // The level lookup gets the value divided by 10 with integer division, so 565 is passed as
        // 56.
        nLevel = LevelInfo.Level_BloodSugar(nSurveyState, mBloodSugarValue / 10);

        LevelInfo.LevelSetInfo mLevelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE, nLevel);
        // If no level entry is found, the result label and colours stay as they were.
        if (mLevelSetInfo != null) {
            tvResult.setText(mLevelSetInfo.GetResult());
            tvResult.setBackground(Constants.getRoundRectDrawable(40, mLevelSetInfo.GetTextColor(), true, 10));
            tvValue.setTextColor(mLevelSetInfo.GetTextColor());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bloodsugar_edit_save:
                SurveyMemberEntity msme = Constants.getSelectedSurveyMember();
                // Rights are checked again at save time, since the selected member may differ from
                // the one checked in onCreate.
                if (msme == null || Constants.surveyRecordEditPowerCheck(msme, 2) == false) {
                    Toast.makeText(BloodSugarEditActivity.this, "无权限!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Re-read the buttons so the medication choice, which its own listener does not
                // store, reaches the payload.
                SurveyStateChangeSelect();

                JSONObject data = new JSONObject();
                try {
                    // First update: measurement fields (level, value, meal state, medication) for
                    // this record's dbid.
                    data.put("dbid", mSurveyRecordID);
                    data.put("type", 2);
                    data.put("level", nLevel);
                    data.put("value", mBloodSugarValue);
                    data.put("surveystate", nSurveyState);
                    data.put("medication", nMedication);
                    Log.d("生命体征数据", data.toString());
                    HT2CApi.modSurveyRecord(data.toString());
                    // Second update for the same dbid carries device and member fields. A
                    // JSONException here is only logged; the code then still queues the sync and
                    // finishes.
                    data = new JSONObject();
                    try {
                        data.put("dbid", mSurveyRecordID);
                        data.put("type", 2);
                        data.put("level", nLevel);
                        data.put("subdevid", mBloodSugarEventEntity.getSubdevid());
                        data.put("subdevuserid", mBloodSugarEventEntity.getSubdevuserid());
                        data.put("surveymemberid", surveyMemberID);
                        HT2CApi.modSurveyRecord(data.toString());

                        // When the record moved to another member, both the new and the old member
                        // are queued for sync.
                        if (surveyMemberID != mBloodSugarEventEntity.getSurveyMemberID()) {
                            Constants.fillWaitSyncSurveyMemberID(surveyMemberID);
                            Constants.fillWaitSyncSurveyMemberID(mBloodSugarEventEntity.getSurveyMemberID());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The original member is queued on every successful save, even when it was
                    // already queued above.
                    Constants.fillWaitSyncSurveyMemberID(mBloodSugarEventEntity.getSurveyMemberID());
                    // finish is inside the outer try, so a JSONException from the first payload
                    // leaves the screen open.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btn_bloodsugar_edit_cancel:
                finish();
                break;
            case R.id.iv_surveymember:
            case R.id.tv_surveymember:
                // The current member is passed in as the only preselected entry.
                final ArrayList<Integer> lt = new ArrayList<>();
                lt.add(surveyMemberID);
                final MulSelUserDialog dialog = new MulSelUserDialog(this,
                        R.style.BottomDialogStyle,
                        2,
                        lt,
                        1,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Only the first selected ID is used, and only when the dialog reports
                        // bSet with a non-empty list. Cancelling or an empty pick keeps the
                        // current member.
                        if (dialog.bSet) {
                            if (dialog.mMulSelUserIDList.size() > 0) {
                                surveyMemberID = dialog.mMulSelUserIDList.get(0);
                                setSurveyMemberInfo(surveyMemberID);
                            }
                        }
                    }
                });

                dialog.show();
                break;
        }
    }

    /**
     * Linear scan of the shared member list for a matching dbid; the first match sets the avatar
     * and nickname. If nothing matches, the views keep their previous contents.
     */
    private void setSurveyMemberInfo(int surveyMemberDbid) {
        for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
            SurveyMemberEntity sme = Constants.getSurveyMember(i);
            if (sme.getDbid() == surveyMemberDbid) {
                ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
                tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
                break;
            }
        }
    }
}
