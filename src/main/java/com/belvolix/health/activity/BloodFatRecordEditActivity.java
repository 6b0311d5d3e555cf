/*
 * Form for adding one blood-fat reading for the selected member: TC, TG, HDL, LDL and a calculated
 * value, plus a time picked from a dialog. Editing TC or HDL recomputes the calculated field as TC
 * divided by HDL. Saving checks that all five fields are filled and that a member is selected,
 * converts each value to whole hundredths, gets a level from the member's sex and the values,
 * wraps everything in JSON for `HT2CApi.addSurveyRecord`, and closes the screen.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.view.InputFilterMinMax;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodFatRecordEditActivity extends MyAppCompatActivity implements View.OnClickListener{

    private TextView tvStatusbar;
    private EditText etBloodFatTc;
    private EditText etBloodFatTg;
    private EditText etBloodFatHdl;
    private EditText etBloodFatLdl;
    private EditText etBloodFatCalc;

    private TextView tvTime;
    private ImageView ivTime;
    private TextView tvSave;
    /**
     * Built in `onCreate` and shown from `onClick`; the chosen time is written into `tvTime`,
     * whose text is saved as the survey time.
     */
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_fat_record_edit);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        SurveyMemberEntity item = Constants.getSelectedSurveyMember();
        String str = "";
        if (item != null) {
            str = item.getNickname();
        }
        Toolbar  toolbar = findViewById(R.id.tool_bar_back_bloodfatrecordedit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.add) + str + getString(R.string.of) + getString(R.string.bloodfat));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etBloodFatTc = findViewById(R.id.et_bloodfatrecordedit_tc);
        etBloodFatTg = findViewById(R.id.et_bloodfatrecordedit_tg);
        etBloodFatHdl = findViewById(R.id.et_bloodfatrecordedit_hdl);
        etBloodFatLdl = findViewById(R.id.et_bloodfatrecordedit_ldl);
        etBloodFatCalc = findViewById(R.id.et_bloodfatrecordedit_calc);

        // All five fields get the same `InputFilterMinMax` arguments.
        etBloodFatTc.setFilters(new InputFilter[]{new InputFilterMinMax(BloodFatRecordEditActivity.this, 0.0F, 1000.0F, 2)});
        etBloodFatTg.setFilters(new InputFilter[]{new InputFilterMinMax(BloodFatRecordEditActivity.this, 0.0F, 1000.0F, 2)});
        etBloodFatHdl.setFilters(new InputFilter[]{new InputFilterMinMax(BloodFatRecordEditActivity.this, 0.0F, 1000.0F, 2)});
        etBloodFatLdl.setFilters(new InputFilter[]{new InputFilterMinMax(BloodFatRecordEditActivity.this, 0.0F, 1000.0F, 2)});
        etBloodFatCalc.setFilters(new InputFilter[]{new InputFilterMinMax(BloodFatRecordEditActivity.this, 0.0F, 1000.0F, 2)});

        /** 监听胆固醇 TC && HDL **/
        etBloodFatTc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes on every edit; the same call is made from the HDL watcher.
                updateCalc();
            }
        });
        etBloodFatHdl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCalc();
            }
        });

        tvTime = findViewById(R.id.tv_bloodfatrecordedit_time);
        ivTime = findViewById(R.id.iv_bloodfatrecordedit_time);
        tvSave = findViewById(R.id.tv_bloodfatrecordedit_save);
        // The time defaults to now until the picker changes it.
        Date date = new Date(System.currentTimeMillis());
        tvTime.setText(Constants.getTime(date));
        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        pvTime = Constants.recordEdit_TimeSelector(BloodFatRecordEditActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tvTime.setText(Constants.getTime(date));
            }
        }, null);

    }

    /**
     * Both values are rounded to integer hundredths before dividing, so the ratio is computed from
     * the values that will be saved. Example: TC 5.2 and HDL 1.5 give 520 / 150, so the field
     * shows "3.4666667". If either field is empty, or HDL rounds to 0, the method returns and the
     * previous calculated text stays.
     */
    private void updateCalc() {

        if (etBloodFatTc.getText().toString().length() == 0 || etBloodFatHdl.getText().toString().length() == 0) {
            return;
        }
        int tc = (int) Math.round(Double.parseDouble(etBloodFatTc.getText().toString()) * 100);
        int hdl = (int) Math.round(Double.parseDouble(etBloodFatHdl.getText().toString()) * 100);
        if (hdl == 0) {
            return;
        }

        // The float cast makes this real division rather than integer division, which would turn
        // 520 / 150 into 3.
        String retStr = String.valueOf((float)tc / hdl);
        etBloodFatCalc.setText(retStr);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_bloodfatrecordedit_time || v.getId() == R.id.iv_bloodfatrecordedit_time) {
            pvTime.show(v);
        } else if (v.getId() == R.id.tv_bloodfatrecordedit_save) {

            // All five values, including the calculated one, must be present before anything is
            // built.
            if (etBloodFatTc.getText().toString().length() == 0
                    || etBloodFatTg.getText().toString().length() == 0
                    || etBloodFatHdl.getText().toString().length() == 0
                    || etBloodFatLdl.getText().toString().length() == 0
                    || etBloodFatCalc.getText().toString().length() == 0) {
                Constants.showToast(getString(R.string.inputparam), Toast.LENGTH_SHORT);
                return;
            }

            SurveyMemberEntity item = Constants.getSurveyMember(Constants.surveyMemberSelected);
            if (item == null) {
                Toast.makeText(this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject jobject = new JSONObject();
            JSONObject surveyObject = new JSONObject();
            int tc, tg, hdl, ldl, calc;

            // Values are stored as integer hundredths, for example 5.2 becomes 520 and a
            // calculated value of 3.4666667 becomes 347.
            tc = (int)Math.round(Double.parseDouble(etBloodFatTc.getText().toString()) * 100);
            tg = (int)Math.round(Double.parseDouble(etBloodFatTg.getText().toString()) * 100);
            hdl = (int)Math.round(Double.parseDouble(etBloodFatHdl.getText().toString()) * 100);
            ldl = (int)Math.round(Double.parseDouble(etBloodFatLdl.getText().toString()) * 100);
            calc = (int)Math.round(Double.parseDouble(etBloodFatCalc.getText().toString()) * 100);

            BloodFatEventEntity entity = new BloodFatEventEntity();
            entity.setTc(tc);
            entity.setTg(tg);
            entity.setHdl(hdl);
            entity.setLdl(ldl);
            entity.setCalc(calc);

            // The level is computed from the member's sex and the entity's values, and it is
            // stored with the reading.
            int nLevel = LevelInfo.Level_BloodFat(item.getSex(), entity);

            try {
                // Type 13 is the value the history screen filters on as its survey type.
                surveyObject.put("end", true);
                surveyObject.put("start", true);
                surveyObject.put("type", 13);
                surveyObject.put("subtype", 0);
                surveyObject.put("location", 0);
                surveyObject.put("tc", tc);
                surveyObject.put("tg", tg);
                surveyObject.put("hdl", hdl);
                surveyObject.put("ldl", ldl);
                surveyObject.put("calc", calc);
                surveyObject.put("level", nLevel);

                // The survey time is the text currently shown in `tvTime`, in the
                // `Constants.getTime` format.
                jobject.put("surveytime", tvTime.getText());
                jobject.put("surveymsg", surveyObject);
                jobject.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());

                HT2CApi.addSurveyRecord(jobject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The screen closes after the try block whether or not the JSON was built.
            finish();
        }
    }
}
