/*
 * Lets the user enter one blood sugar reading by hand for the selected survey member and passes it
 * to HT2CApi.addSurveyRecord as JSON. onCreate binds the views, fills the time field with the
 * current time, and wires the time picker and radio listeners. On save, onClick turns the checked
 * radio buttons into a measurement state (0–8) and a medication flag (0–2). It then scales the
 * typed concentration, grades it against the LevelInfo thresholds and builds the record. The
 * measurement buttons are split across two groups that clear each other, guarded by the
 * changeedGroup flag.
 */
package com.belvolix.health.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.view.InputFilterMinMax;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarRecordEditActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tvStatusbar;

    /**
     * Measurement-time buttons are spread across mes_1 and mes_2. A RadioGroup only keeps one
     * button checked inside itself, so radiogpChange_Mes clears the other group on each change.
     */
    public RadioGroup mRadioGroup_mes_1,mRadioGroup_mes_2,mRadioGroup_medicine;
    private RadioButton mRadio_fasting_breakfast,mRadio_pc_breakfast,mRadio_ac_lunch,mRadio_pc_lunch
                        ,mRadio_ac_dinner,mRadio_pc_dinner,mRadio_qn,mRadio_ra,
                        mRadio_before_medicine,mRadio_after_medicine;
    private TextView tvConcentration,tvTime,tvSave;
    private ImageView ivTime;

    private TimePickerView pvTime;
    /**
     * Re-entry guard for radiogpChange_Mes. It is set while one group clears the other, so the
     * callback that clearCheck fires on the second group is ignored instead of clearing the first
     * group back.
     */
    private Boolean changeedGroup = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sugar_record_edit);

        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        Drawable drawable = getResources().getDrawable(R.drawable.background_statusbar_home);
        tvStatusbar.setBackground(drawable);
        // The placeholder view takes the real status bar height and the window is made
        // translucent, so the placeholder and its drawable sit behind the system status bar.
        ViewGroup.LayoutParams layoutParams_statusbar = tvStatusbar.getLayoutParams();
        layoutParams_statusbar.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        // Stays empty when no member is selected, so the title then reads without a name.
        String SelectedSurveyMemberName = "";
        SurveyMemberEntity PresentSurveyMember = Constants.getSelectedSurveyMember();
        if(PresentSurveyMember !=null)
        {
            SelectedSurveyMemberName = PresentSurveyMember.getNickname();
        }
        Toolbar toolbarBack = (Toolbar) findViewById(R.id.tool_bar_back_bloodsugarrecordedit);
        setSupportActionBar(toolbarBack);
        getSupportActionBar().setTitle(getString(R.string.add)+SelectedSurveyMemberName+getString(R.string.of)+getString(R.string.bloodsugar));
        toolbarBack.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRadioGroup_mes_1 = (RadioGroup)findViewById(R.id.radio_bloodsugar_edit_mes_1);
        mRadioGroup_mes_2 = (RadioGroup)findViewById(R.id.radio_bloodsugar_edit_mes_2);
        mRadioGroup_medicine = (RadioGroup)findViewById(R.id.radio_bloodsugar_edit_medicine);

        mRadio_fasting_breakfast = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_fasting_breakfast);
        mRadio_pc_breakfast = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_pc_breakfast);
        mRadio_ac_lunch = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_ac_lunch);
        mRadio_pc_lunch = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_pc_lunch);
        mRadio_ac_dinner = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_ac_dinner);
        mRadio_pc_dinner = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_pc_dinner);
        mRadio_qn = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_qn);
        mRadio_ra = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_ra);
        mRadio_before_medicine = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_before_medicine);
        mRadio_after_medicine = (RadioButton)findViewById(R.id.radio_bloodsugar_edit_after_medicine);

        mRadioGroup_mes_1.setOnCheckedChangeListener(radiogpChange_Mes);
        mRadioGroup_mes_2.setOnCheckedChangeListener(radiogpChange_Mes);
        mRadioGroup_medicine.setOnCheckedChangeListener(radiogpChange_Medicine);


        tvConcentration = (TextView)findViewById(R.id.et_bloodsugarrecordedit_concentration);
        tvConcentration.setFilters(new InputFilter[]{new InputFilterMinMax(this,0,120,1)});
        tvTime = (TextView)findViewById(R.id.tv_bloodsugarrecordedit_time);
        ivTime = (ImageView)findViewById(R.id.iv_bloodsugarrecordedit_time);
        tvSave = (TextView)findViewById(R.id.tv_bloodsugarrecordedit_save);


        // The time field starts at the current time in the Constants.getTime format. Its text is
        // later sent unchanged as surveytime, and the picker callback writes through the same
        // formatter.
        Date date = new Date(System.currentTimeMillis());
        tvTime.setText(Constants.getTime(date));

        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The picker only writes back to tvTime, and save reads the time from there.
        pvTime = Constants.recordEdit_TimeSelector(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tvTime.setText(Constants.getTime(date));
            }
        },null);


    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_bloodsugarrecordedit_time || v.getId() == R.id.iv_bloodsugarrecordedit_time){
            pvTime.show(v);
        }else if(v.getId() == R.id.tv_bloodsugarrecordedit_save){
            // Stays 0 when no measurement button is checked, and that 0 is passed to
            // LevelInfo.Range_BloodSugar and stored as surveystate. Otherwise the codes are 1 for
            // fasting breakfast, 2/4/6 for after breakfast/lunch/dinner, 3/5 for before
            // lunch/dinner, and 7 and 8 for the qn and ra buttons.
            int surveyState=0;
            //确定测量类型
            if(mRadio_fasting_breakfast.isChecked()){
                surveyState = 1;
            }else if(mRadio_pc_breakfast.isChecked() || mRadio_pc_lunch.isChecked() || mRadio_pc_dinner.isChecked()){
                if(mRadio_pc_breakfast.isChecked()){
                    surveyState = 2;
                }else if(mRadio_pc_lunch.isChecked()){
                    surveyState = 4;
                }else if(mRadio_pc_dinner.isChecked()){
                    surveyState = 6;
                }
            }else if(mRadio_ac_lunch.isChecked() || mRadio_ac_dinner.isChecked() || mRadio_qn.isChecked() || mRadio_ra.isChecked()){
                if(mRadio_ac_lunch.isChecked()){
                    surveyState = 3;
                }else if(mRadio_ac_dinner.isChecked()){
                    surveyState = 5;
                }else if(mRadio_qn.isChecked()){
                    surveyState = 7;
                }else if(mRadio_ra.isChecked()){
                    surveyState = 8;
                }
            }
            //确定药物类型
            int medicalType=0;
            // 0 when neither medication button is checked, 1 for before and 2 for after.
            if(mRadio_before_medicine.isChecked()){
                medicalType = 1;
            }else if(mRadio_after_medicine.isChecked()){
                medicalType = 2;
            }

            //确定浓度(需自己判断浓度等级)
            if(tvConcentration.getText().toString().length() == 0){
                Constants.showToast(getString(R.string.inputparam),Toast.LENGTH_SHORT);
                return;
            }else {
                // The member is looked up through Constants.surveyMemberSelected, and its getDbid
                // is written as surveymemberid below.
                if(Constants.getSurveyMember(Constants.surveyMemberSelected) == null){
                    Toast.makeText(BloodSugarRecordEditActivity.this,getString(R.string.illegaluser),Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // Keeps one decimal and scales by 100: 5.63 becomes 56.3, rounds to 56, then
                    // becomes 560. The thresholds below are multiplied by 10 to match, so a
                    // threshold of 61 compares as 610, the same as an input of 6.1.
                    int iConcentration = (int) (Math.round((Double) Double.parseDouble(tvConcentration.getText().toString()) * 10) * 10);
                    int[] rBloodSugarLevelArry = LevelInfo.Range_BloodSugar(surveyState);
                    int lowLevM = rBloodSugarLevelArry[0], mediumLev = rBloodSugarLevelArry[1], highLev = rBloodSugarLevelArry[2], highLevM = rBloodSugarLevelArry[3];
                    // The level is the first band the value falls under: below the first threshold
                    // gives 1, below the second gives 2, below the third gives 3, and anything
                    // else gives 4. For example, with thresholds 40, 61 and 78, an input of 5.63
                    // (560) is not under 400 but is under 610, so the level is 2.
                    int level = 4;
                    if (iConcentration < lowLevM * 10) {
                        level = 1;
                    } else if (iConcentration < mediumLev * 10) {
                        level = 2;
                    } else if (iConcentration < highLev * 10) {
                        level = 3;
                    } else {
                        level = 4;
                    }
                    JSONObject surveyRecordObj = new JSONObject();

                    //添加修改
                    JSONObject surveyMsgObj = new JSONObject();
                    try {
                        // Both value and concentration carry the same scaled integer, and level is
                        // the band computed above.
                        surveyMsgObj.put("end", true);
                        surveyMsgObj.put("start", true);
                        surveyMsgObj.put("type", 2);
                        surveyMsgObj.put("subtype", 0);
                        surveyMsgObj.put("location", 0);
                        surveyMsgObj.put("level", level);
                        surveyMsgObj.put("value", iConcentration);
                        surveyMsgObj.put("medication", medicalType);
                        surveyMsgObj.put("surveystate", surveyState);
                        surveyMsgObj.put("concentration", iConcentration);
                        surveyMsgObj.put("hasedit",1);
                        surveyRecordObj.put("surveytime", tvTime.getText());
                        surveyRecordObj.put("surveymsg", surveyMsgObj);
                        surveyRecordObj.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());


                        // The record goes to HT2CApi as one JSON string holding surveytime, the
                        // nested surveymsg and surveymemberid.
                        HT2CApi.addSurveyRecord(surveyRecordObj.toString());


                    } catch (JSONException e) {
                        // A JSONException only logs its trace. The activity still finishes below,
                        // without addSurveyRecord having been reached.
                        e.printStackTrace();
                    }
                }
            }
            // Reached only from the save branch after a record was attempted; the early returns
            // above keep the screen open.
            BloodSugarRecordEditActivity.this.finish();
        }
    }


    //测量状态分两组显示，变化时清除另一组的选择，保证只能选中一个
    private RadioGroup.OnCheckedChangeListener radiogpChange_Mes = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // clearCheck on the other group fires this same listener with checkedId -1. The flag
            // makes that nested call do nothing, so it cannot clear the group the user just picked
            // in.
            if(!changeedGroup) {
                changeedGroup = true;
                if (group == mRadioGroup_mes_1)
                    mRadioGroup_mes_2.clearCheck();
                else if(group == mRadioGroup_mes_2)
                    mRadioGroup_mes_1.clearCheck();

                changeedGroup = false;
            }
        }
    };
    //服药状态（服药前，服药后）服药状态变化监听，保证只能单个
    private RadioGroup.OnCheckedChangeListener radiogpChange_Medicine = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Unchecks both buttons, then checks only the one whose id matches checkedId. For any
            // other id, such as -1 from a cleared group, both stay unchecked.
            mRadio_before_medicine.setChecked(false);
            mRadio_after_medicine.setChecked(false);
            if(checkedId==mRadio_before_medicine.getId())
                mRadio_before_medicine.setChecked(true);
            else if(checkedId==mRadio_after_medicine.getId())
                mRadio_after_medicine.setChecked(true);
        }
    };
}
