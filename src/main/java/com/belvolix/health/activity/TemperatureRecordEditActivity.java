/*
 * A form for adding a temperature reading by hand for the selected member. The toolbar title shows
 * the member's nickname, the temperature field limits input to 0.0–50.0, and the time field starts
 * at the current time, which a picker can change. On save, the code checks that a temperature is
 * entered and a member is selected. It then builds a JSON survey record, passes it to
 * HT2CApi.addSurveyRecord and closes the screen.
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

public class TemperatureRecordEditActivity extends MyAppCompatActivity implements View.OnClickListener{

    private TextView tvStatusbar;
    private TimePickerView pvTime;

    private EditText etTemperature;
    private TextView tvTime;
    private ImageView ivTime;
    private TextView tvSave;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_record_edit);


        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);  // 沉浸式状态栏


        SurveyMemberEntity surveyMemberEntity =  Constants.getSelectedSurveyMember();

        String   nickname = "";

        if( surveyMemberEntity != null)  {
            nickname = surveyMemberEntity.getNickname();
        }


        // Toolbar相关设置
        Toolbar topToolBar = (Toolbar)findViewById(R.id.tool_bar_back_temperaturerecordedit);
        setSupportActionBar(topToolBar);

        getSupportActionBar().setTitle(this.getString(R.string.add)  + nickname + getString(R.string.of) + getString(R.string.temperature));
        // 监听返回事件
        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // 控件设置
        etTemperature = (EditText)findViewById(R.id.et_temperaturerecordedit_temperature);
        // Bounds typed input to 0.0–50.0, so the save handler only parses text that passed this
        // filter.
        etTemperature.setFilters(new InputFilter[]{ new InputFilterMinMax(this, 0.0f, 50.0f, 1) });

        tvTime = (TextView)findViewById(R.id.tv_temperaturerecordedit_time);

        ivTime = (ImageView)findViewById(R.id.iv_temperaturerecordedit_time);
        tvSave = (TextView)findViewById(R.id.tv_temperaturerecordedit_save);

        // 当前日期
        Date currDate = new Date(System.currentTimeMillis());
        // The field is always written through Constants.getTime, here and in the picker callback,
        // so the text saved as surveytime has one format.
        tvTime.setText(Constants.getTime(currDate));


        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);



        // Builds the picker once; its callback writes the chosen date back into tvTime, which is
        // read again at save time.
        pvTime = Constants.recordEdit_TimeSelector(this,  new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tvTime.setText(Constants.getTime(date));
            }
        }, null);

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.tv_temperaturerecordedit_time:
            case R.id.iv_temperaturerecordedit_time:
                pvTime.show(view);
                break;
            case R.id.tv_temperaturerecordedit_save:

                // An empty field stops the save with a toast and leaves the screen open.
                if (etTemperature.getText().toString().length() == 0)
                {
                    Constants.showToast(this.getString(R.string.inputparam),Toast.LENGTH_SHORT );
                    return;
                }

                if (Constants.getSurveyMember(Constants.surveyMemberSelected) == null)
                {
                    Toast.makeText(TemperatureRecordEditActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject surveyrecord = new JSONObject();
                JSONObject surveymsg = new JSONObject();

                // Rounds to one decimal, then scales so the last digit is always 0: "36.57"
                // becomes 365.7, rounds to 366, and is stored as 3660.
                int nTemperature = ( (int)Math.round (Double.parseDouble(etTemperature.getText().toString()) * 10) ) * 10;
                // The level is derived from the same scaled value that is sent as temperature.
                int nLevel = LevelInfo.Level_Temperature(nTemperature);
                try {
                    surveymsg.put("end", true);
                    surveymsg.put("start", true);
                    // Type 5 is the same surveytype that the temperature history screen filters
                    // on.
                    surveymsg.put("type", 5);
                    surveymsg.put("subtype", 0);
                    surveymsg.put("location", 0);
                    surveymsg.put("temperature", nTemperature);
                    surveymsg.put("level", nLevel);
                    // The time is sent as the displayed text, not as a Date.
                    surveyrecord.put("surveytime", tvTime.getText());
                    surveyrecord.put("surveymsg", surveymsg);
                    surveyrecord.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());
                    HT2CApi.addSurveyRecord(surveyrecord.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the screen after the save attempt, even when building the JSON threw an
                // exception.
                finish();
                break;
        }
    }


}
