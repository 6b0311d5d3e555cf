/*
 * Adds one weight record for the selected survey member. onCreate titles the screen with the
 * member's nickname, limits the weight input, sets the time to now and prepares a picker that
 * rewrites that time text. onClick either opens the picker or saves the entry. Saving turns the
 * weight into hundredths, derives BMI and level through LevelInfo, and packs them into JSON. That
 * JSON goes to HT2CApi.addSurveyRecord, and then the screen closes.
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

public class WeightRecordEditActivity extends MyAppCompatActivity implements View.OnClickListener {
    private TextView tvSave;
    private EditText etWeight;
    private TextView tvTime;
    private ImageView ivTime;
    private TextView tvStatusbar;
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_record_edit);
        tvStatusbar = (TextView) findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        // With no selected member the nickname stays empty, so the title simply omits a name.
        SurveyMemberEntity sme = Constants.getSelectedSurveyMember();
        String nickname = "";
        if (null != sme) {
            nickname = sme.getNickname();
        }

        // 顶部标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_back_weightrecordedit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.add) + nickname + getString(R.string.of) + getString(R.string.weight));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 体重输入
        etWeight = (EditText) findViewById(R.id.et_weightrecordedit_weight);
        // Keeps typed input within the 0 to 700 bounds given to InputFilterMinMax; the final
        // argument is interpreted by that filter.
        etWeight.setFilters(new InputFilter[]{new InputFilterMinMax(this, 0.0F, 700.0F, 2)});

        // 日期时间
        tvTime = (TextView) findViewById(R.id.tv_weightrecordedit_time);
        ivTime = (ImageView) findViewById(R.id.iv_weightrecordedit_time);
        tvSave = (TextView) findViewById(R.id.tv_weightrecordedit_save);

        Date date = new Date(System.currentTimeMillis());
        // The text in tvTime is the only source of the saved survey time, so both this default and
        // the picker callback write here.
        tvTime.setText(Constants.getTime(date));

        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The picker is built once and reused; each selection replaces tvTime's text in the same
        // format as the default.
        pvTime = Constants.recordEdit_TimeSelector(WeightRecordEditActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                tvTime.setText(Constants.getTime(date));
            }
        }, null);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_weightrecordedit_time || v.getId() == R.id.iv_weightrecordedit_time) {
            pvTime.show(v);
        }
        else if (v.getId() == R.id.tv_weightrecordedit_save) {
            // An empty field stops the save with a toast before any parsing happens.
            if (etWeight.getText().toString().length() == 0) {
                Constants.showToast(getString(R.string.inputparam), Toast.LENGTH_SHORT);
                return;
            }
            // The selected member is looked up again here rather than reusing the one read in
            // onCreate, and a missing member rejects the save.
            if (null == Constants.getSurveyMember(Constants.surveyMemberSelected)) {
                Toast.makeText(this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject surveyrecordentity = new JSONObject();
            JSONObject surveymsg_5 = new JSONObject();
            // Weight is stored as an integer count of hundredths: "65.37" gives 6537.0 and then
            // 6537, and "65.375" gives 6537.5, which rounds to 6538.
            int vweight = (int)Math.round(Double.parseDouble(etWeight.getText().toString()) * 100);
            // BMI comes from the member's height and the hundredths weight, and level takes that
            // BMI plus the same two inputs, so all three must use the same units.
            int bmi = LevelInfo.Level_Weight_GetBMI(Constants.getSurveyMember(Constants.surveyMemberSelected).getHeight(),vweight);
            int level = LevelInfo.Level_Weight(bmi,Constants.getSurveyMember(Constants.surveyMemberSelected).getHeight(),vweight);
            try {
                // Only weight is entered on this screen, so the fat rate and muscle mass fields
                // are written as 0, with type fixed at 9.
                surveymsg_5.put("end", true);
                surveymsg_5.put("start", true);
                surveymsg_5.put("type", 9);
                surveymsg_5.put("bmi", bmi);
                surveymsg_5.put("weight", vweight);
                surveymsg_5.put("fatrate", 0);
                surveymsg_5.put("musclemass", 0);
                surveymsg_5.put("level", level);
                // The survey time is saved as the displayed string, in the format produced by
                // Constants.getTime.
                surveyrecordentity.put("surveytime", tvTime.getText());
                surveyrecordentity.put("surveymsg", surveymsg_5);
                surveyrecordentity.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());

                HT2CApi.addSurveyRecord(surveyrecordentity.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The screen closes without setting a result, so callers learn nothing about whether
            // the save succeeded.
            finish();
        }
    }
}
