/*
 * Form for adding one grip-strength record by hand for the selected survey member. The strength
 * field only accepts values from 0.0 to 300.0 with one decimal. The time field starts at the
 * current time, and a time picker can change it by writing its formatted result back into the text
 * view. Saving checks that a value was entered and a member is selected, then scales the value and
 * computes a level. It wraps everything in a JSON record of type 6, hands it to
 * HT2CApi.addSurveyRecord and closes the page.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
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

public class GripRecordEditActivity extends MyAppCompatActivity implements View.OnClickListener {
    private TextView tvStatusbar;

    private EditText etGripStrength;
    private TextView tvTime;
    private ImageView ivTime;
    private TextView tvSave;

    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grip_record_edit);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams params = tvStatusbar.getLayoutParams();
        params.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        SurveyMemberEntity entity = Constants.getSelectedSurveyMember();
        String nickname = "";
        if (entity != null) nickname = entity.getNickname();
        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar_back_griprecordedit);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setTitle(getString(R.string.add) + nickname + getString(R.string.of) + getString(R.string.grip));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //使用自定义的InputFilter [0.0, 300.0]，保留1位小数
        etGripStrength = (EditText)findViewById(R.id.et_griprecordedit_strength);
        InputFilterMinMax minMax = new InputFilterMinMax(GripRecordEditActivity.this,
                0.0f, 300.0f, 1);
        etGripStrength.setFilters(new InputFilter[]{minMax});

        tvTime = (TextView)findViewById(R.id.tv_griprecordedit_time);
        ivTime = (ImageView)findViewById(R.id.iv_griprecordedit_time);
        tvSave = (TextView)findViewById(R.id.tv_griprecordedit_save);

        Date now = new Date(System.currentTimeMillis());
        tvTime.setText(Constants.getTime(now));
        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The picker is built once. Choosing a time overwrites the text that is later sent as
        // surveytime.
        pvTime = Constants.recordEdit_TimeSelector(GripRecordEditActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tvTime.setText(Constants.getTime(date));
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The time text and its icon both open the same picker.
        if (id == R.id.tv_griprecordedit_time || id == R.id.iv_griprecordedit_time) {
            pvTime.show(view);
        } else if (id == R.id.tv_griprecordedit_save) {
            String strGripStrength = etGripStrength.getText().toString();
            // Empty input is rejected with a toast. Non-empty text has already passed the min/max
            // filter set in onCreate.
            if (strGripStrength.length() == 0) {
                Constants.showToast(getString(R.string.inputparam), Toast.LENGTH_SHORT);
                return;
            }
            SurveyMemberEntity memberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
            if (memberEntity == null) {
                Toast.makeText(GripRecordEditActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject response = new JSONObject();
            JSONObject jsonMsg = new JSONObject();

            // The input is rounded to tenths, then multiplied by 10 again, so the stored value is
            // in hundredths: 25.3 becomes 253, then 2530. The level is computed from this scaled
            // value together with the member's age and sex.
            int dGripStrength = (int)Math.round(Double.parseDouble(etGripStrength.getText().toString()) * 10.0);
            dGripStrength *= 10;
            int level = LevelInfo.Level_Grip(Constants.getSurveyMember(Constants.surveyMemberSelected).getAge(), Constants.getSurveyMember(Constants.surveyMemberSelected).getSex(), dGripStrength);
            try {
                jsonMsg.put("end", true);
                jsonMsg.put("start", true);
                jsonMsg.put("type", 6);
                jsonMsg.put("gripstrength", dGripStrength);
                jsonMsg.put("level", level);

                // Surveytime is the displayed text exactly as Constants.getTime formatted it, so
                // that format is what gets stored.
                response.put("surveytime", tvTime.getText());
                response.put("surveymsg", jsonMsg);
                response.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());

                HT2CApi.addSurveyRecord(response.toString());

            } catch (JSONException e) {
                // A JSON error is only printed; the page still closes below without adding a
                // record.
                e.printStackTrace();
            }

            //关闭页面
            finish();
        }
    }
}
