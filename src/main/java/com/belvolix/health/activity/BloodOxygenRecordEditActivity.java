/*
 * Lets the user enter one blood oxygen reading by hand and submits it as a JSON survey record.
 * onCreate limits the two inputs, fills the time field with the current time and builds a picker
 * that rewrites that field. onClick either opens the picker or, on save, checks the inputs, builds
 * the record and passes its JSON text to HT2CApi.addSurveyRecord before closing the screen.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class BloodOxygenRecordEditActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvStatusbar;
    private EditText etSaturation;
    private EditText etPulserate;
    private TextView tvTime;
    private ImageView ivTime;
    private TextView tvSave;

    private TimePickerView pvTime;

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_oxygen_record_edit);

        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(this.getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        // The title carries the selected member's nickname, or no name when none is selected.
        String nickname = "";
        SurveyMemberEntity surveyMember = Constants.getSelectedSurveyMember();
        if(surveyMember!=null )
        {
            nickname = surveyMember.getNickname();
        }

        Toolbar toolbar = findViewById(R.id.tool_bar_back_bloodoxygenrecordedit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.add) + nickname + getString(R.string.of) + getString(R.string.bloodoxygen));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSaturation = findViewById(R.id.et_bloodoxygenrecordedit_saturation);
        etPulserate = findViewById(R.id.et_bloodoxygenrecordedit_pulserate);

        etSaturation.setFilters(new InputFilter[]{new InputFilterMinMax(this, 0, 99, 1)});
        etPulserate.setFilters(new InputFilter[]{new InputFilterMinMax(this, 0, 300, 1)});

        tvTime = findViewById(R.id.tv_bloodoxygenrecordedit_time);
        ivTime = findViewById(R.id.iv_bloodoxygenrecordedit_time);
        tvSave = findViewById(R.id.tv_bloodoxygenrecordedit_save);

        // Whatever text this field holds at save time becomes the record's surveytime.
        Date now = new Date(System.currentTimeMillis());
        tvTime.setText(Constants.getTime(now));

        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The picker only rewrites the time text; no date is kept elsewhere, so the saved time is
        // read back from tvTime.
        pvTime = Constants.recordEdit_TimeSelector(this,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tvTime.setText(Constants.getTime(date));
                    }
                },
                null);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_bloodoxygenrecordedit_time || view.getId() == R.id.iv_bloodoxygenrecordedit_time) {
            pvTime.show(view);
        }
        else if(view.getId() == R.id.tv_bloodoxygenrecordedit_save) {
            // Both fields must be non-empty before Integer.parseInt is called on them.
            if (etSaturation.getText().toString().length() == 0 || etPulserate.getText().toString().length() == 0) {
                Constants.showToast(getString(R.string.inputparam), Toast.LENGTH_SHORT);
                return;
            }

            // The member is found by the index Constants.surveyMemberSelected; a null result stops
            // the save with a toast.
            SurveyMemberEntity surveyMember = Constants.getSurveyMember(Constants.surveyMemberSelected);
            if(surveyMember==null) {
                Toast.makeText(this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject json = new JSONObject();
            JSONObject surveymsg = new JSONObject();

            // The level is derived from saturation alone and saved alongside the reading.
            int level = LevelInfo.Level_BloodOxygen(Integer.parseInt(etSaturation.getText().toString()));

            try {
                // For saturation 97 and pulse rate 72 this builds
                // {"end":true,"start":true,"type":3,"saturation":97,"pulserate":72,"level":L},
                // which is nested under "surveymsg" next to "surveytime" and "surveymemberid".
                surveymsg.put("end", true);
                surveymsg.put("start", true);
                surveymsg.put("type", 3);
                surveymsg.put("saturation", Integer.parseInt(etSaturation.getText().toString()));
                surveymsg.put("pulserate", Integer.parseInt(etPulserate.getText().toString()));
                surveymsg.put("level", level);

                json.put("surveytime", tvTime.getText());
                json.put("surveymsg", surveymsg);
                json.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());
                HT2CApi.addSurveyRecord(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The screen closes after every save that passed the checks above, whether or not the
            // record was sent.
            finish();
        }
    }
}
