/*
 * Form for adding one cholesterol reading for the selected survey member. The value field is
 * bounded by InputFilterMinMax, and the time defaults to now and can be changed with a picker.
 * Saving checks that a value was entered and a member is selected. It then converts the value to
 * an integer in hundredths, derives a level from it, and sends a record JSON through
 * HT2CApi.addSurveyRecord before closing the screen.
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

public class CholesterolRecordEditActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tvStatusbar;
    private EditText etCholesterol;

    private TextView tvTime;
    private ImageView ivTime;
    private TextView tvSave;

    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cholesterol_record_edit);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams lp = tvStatusbar.getLayoutParams();
        // Sizes the placeholder view to the status bar height so that the translucent window does
        // not draw content under the status bar.
        lp.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        SurveyMemberEntity member = Constants.getSelectedSurveyMember();
        String nickname = "";
        if(member!=null) nickname = member.getNickname();

        Toolbar toolbar = findViewById(R.id.tool_bar_back_cholesterolrecordedit);
        setSupportActionBar(toolbar);

        // The title is built from add, nickname, of and cholesterol; the nickname is empty when no
        // member is selected.
        getSupportActionBar().setTitle(getString(R.string.add)+nickname+getString(R.string.of)+getString(R.string.cholesterol));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etCholesterol = findViewById(R.id.et_cholesterolrecordedit_cholesterol);

        // Typed input is bounded by InputFilterMinMax, with 0.0 and 50.0 as its limits.
        InputFilter[] filters = {new InputFilterMinMax(this, 0.0f, 50.0f, 2)};
        etCholesterol.setFilters(filters);

        tvTime = findViewById(R.id.tv_cholesterolrecordedit_time);
        ivTime = findViewById(R.id.iv_cholesterolrecordedit_time);
        tvSave = findViewById(R.id.tv_cholesterolrecordedit_save);
        Date date = new Date(System.currentTimeMillis());
        // The displayed text doubles as the stored value, because on save it is sent as surveytime
        // in the Constants.getTime format.
        tvTime.setText(Constants.getTime(date));

        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The picker only rewrites tvTime; the chosen Date itself is not kept anywhere else.
        pvTime = Constants.recordEdit_TimeSelector(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tvTime.setText(Constants.getTime(date));
            }
        },null);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_cholesterolrecordedit_time||v.getId()==R.id.iv_cholesterolrecordedit_time){
            pvTime.show(v);
        }else if(v.getId()==R.id.tv_cholesterolrecordedit_save){
            // Only emptiness is checked here; the value's range is left to the input filter.
            if(etCholesterol.getText().toString().length()==0){
                Constants.showToast(getString(R.string.inputparam),0);
                return;
            }

            // A missing member stops the save without closing the screen, so the typed value
            // stays.
            SurveyMemberEntity member = Constants.getSurveyMember(Constants.surveyMemberSelected);
            if(member==null){
                Toast.makeText(this,getString(R.string.illegaluser),Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject record = new JSONObject();

            JSONObject jo = new JSONObject();
            double dCholesterol = Double.parseDouble(etCholesterol.getText().toString());
            // Stored as an int in hundredths. Rounding absorbs binary float error: 1.15 * 100 is
            // 114.99999999999999, which a plain cast would turn into 114, but Math.round gives
            // 115.
            int nCholesterol = (int)Math.round(dCholesterol*100);
            // The level is derived from the hundredths value, not from the typed decimal.
            int level = LevelInfo.Level_Cholesterol(nCholesterol);
            try {
                jo.put("end",true);
                jo.put("start",true);

                // Type 10 is the same survey type the history screen filters on.
                jo.put("type",10);
                jo.put("subtype",0);
                jo.put("location",0);
                jo.put("concentration",nCholesterol);
                jo.put("level",level);

                // surveytime is the label text as shown, and surveymemberid ties the record to the
                // member checked above.
                record.put("surveytime",tvTime.getText());
                record.put("surveymsg",jo);
                record.put("surveymemberid",member.getDbid());
                HT2CApi.addSurveyRecord(record.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Finishes even when building the JSON failed; in that case nothing was sent.
            finish();
        }
    }
}
