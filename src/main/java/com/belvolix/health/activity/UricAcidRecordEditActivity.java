/*
 * Adds one uric acid reading for the selected survey member. The value field is limited to 0–1000
 * by InputFilterMinMax, and a time picker fills tvTime, which defaults to the current time. Save
 * checks the input and the member, builds a JSON record of type 11 with the concentration and a
 * level from LevelInfo.Level_UricAcid, sends it with HT2CApi.addSurveyRecord, then closes the
 * screen.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.text.InputFilter;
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
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.view.InputFilterMinMax;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UricAcidRecordEditActivity extends MyAppCompatActivity implements View.OnClickListener {

    private TextView tvStatusbar, tvTime, tvSave;
    private EditText etUricAcid;
    private ImageView ivTime;

    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uric_acid_record_edit);

        //透明状态栏
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        int statusHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        tvStatusbar.getLayoutParams().height = statusHeight;
        QMUIStatusBarHelper.translucent(this);

        SurveyMemberEntity member = Constants.getSelectedSurveyMember();
        String name = "";
        if (member != null) {
            name = member.getNickname();
        }

        Toolbar toolbar = findViewById(R.id.tool_bar_back_uricacidrecordedit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.add) + name + getString(R.string.of) + getString(R.string.uricacid));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etUricAcid = (EditText)findViewById(R.id.et_uricacidrecordedit_uricacid);
        // Restricts typed input to the range 0 to 1000.
        etUricAcid.setFilters(new InputFilter[]{new InputFilterMinMax(this, (float) 0.0, (float) 1000.0, 1)});

        tvTime = (TextView)findViewById(R.id.tv_uricacidrecordedit_time);
        ivTime = (ImageView)findViewById(R.id.iv_uricacidrecordedit_time);
        tvSave = (TextView)findViewById(R.id.tv_uricacidrecordedit_save);
        // The displayed time string is what Save sends as surveytime, so it must stay in the
        // Constants.getTime format.
        Date date = new Date(System.currentTimeMillis());
        tvTime.setText(Constants.getTime(date));
        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The picker only rewrites tvTime. The saved time therefore always comes from the text
        // shown on screen.
        pvTime = Constants.recordEdit_TimeSelector(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tvTime.setText(Constants.getTime(date));
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_uricacidrecordedit_time:
            case R.id.iv_uricacidrecordedit_time:
                // The time text and its icon open the same picker, anchored to the view that was
                // tapped.
                pvTime.show(view);
                break;

            case R.id.tv_uricacidrecordedit_save:
                // Empty input shows a toast and keeps the screen open, so the user can enter a
                // value.
                if (etUricAcid.getText().toString().length() == 0) {
                    Constants.showToast(getString(R.string.inputparam), 0);
                } else {
                    SurveyMemberEntity entity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                    // Without a selected member nothing is sent and the screen stays open.
                    if(null == entity) {
                        Toast.makeText(UricAcidRecordEditActivity.this, getString(R.string.illegaluser),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObj = new JSONObject();
                        JSONObject surveyObj = new JSONObject();
                        int conc = Integer.parseInt(etUricAcid.getText().toString());
                        // The level is computed from the member's sex and the concentration, then
                        // stored with the reading, so the record carries its classification.
                        int level = LevelInfo.Level_UricAcid(Constants.getSurveyMember(Constants.surveyMemberSelected).getSex(), conc);
                        try {
                            // Fixed fields for every manual entry: start and end true, type 11,
                            // subtype 0 and location 0.
                            surveyObj.put("end", true);
                            surveyObj.put("start", true);
                            surveyObj.put("type", 11);
                            surveyObj.put("subtype", 0);
                            surveyObj.put("location", 0);
                            surveyObj.put("concentration", conc);
                            surveyObj.put("level", level);
                            jsonObj.put("surveytime", tvTime.getText());
                            jsonObj.put("surveymsg", surveyObj);
                            jsonObj.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());
                            HT2CApi.addSurveyRecord(jsonObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // finish runs even if building the JSON throws, so the screen closes
                        // whether or not the record was sent.
                        finish();
                    }
                }
                break;

            default:
                break;
        }
    }

}
